package com.obmero.addressbookapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewPatientsLogTabbedActivity extends Activity {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every
	 * loaded fragment in memory. If this becomes too memory intensive, it
	 * may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	
	DBTools dbtools=new DBTools(this);
	String contactId,logId;
	TextView name,condition,dignosis,medication,titleC,titleD,titleM;
	
	/**
	 * This activity's pictures. The PlaceholderFragment reads them through getActivity(), so each
	 * instance keeps its own log's pictures.
	 */
	ArrayList<String> imagePathList;
	ArrayList<Bitmap> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_patients_log_tabbed);
		
		

		name=(TextView)findViewById(R.id.titleTV);
		condition=(TextView)findViewById(R.id.conditionTV);
		dignosis=(TextView)findViewById(R.id.dignosisTV);
		medication=(TextView)findViewById(R.id.medicationTV);
		
		titleC=(TextView)findViewById(R.id.titleCondition);
		titleD=(TextView)findViewById(R.id.titleDiagnosis);
		titleM=(TextView)findViewById(R.id.titleMedication);
		
		
		
		logId=getIntent().getStringExtra("logId");
		
		HashMap<String, String> logMap=dbtools.getPatientHistory(logId);
		contactId=logMap.get("contactId");
		
		HashMap<String, String> contactMap= dbtools.getContactInfo(contactId);
		name.setText(contactMap.get("firstName"));
		condition.setText(logMap.get("condition"));
		if(condition.getText().toString().trim().isEmpty())
			titleC.setVisibility(View.GONE);
		
		
		dignosis.setText(logMap.get("dignosis"));
		if(dignosis.getText().toString().trim().isEmpty())
			titleD.setVisibility(View.GONE);
		
		medication.setText(logMap.get("medication"));
		if(medication.getText().toString().trim().isEmpty())
			titleM.setVisibility(View.GONE);
		
		
		ArrayList<HashMap<String, Object>> picturesList=	dbtools.getPictures(logId,this);
		
		imageList=new ArrayList<Bitmap>();
		imagePathList=new ArrayList<String>();
		for (HashMap<String, Object> hashMap : picturesList) {
			
			String imagePath;
			Bitmap selectedPicture=null;
			
			
			
			imagePath=(String) hashMap.get("note");
			// Path-backed pictures go to imagePathList and inline bitmaps to imageList. When a log
			// has both kinds, the pages show the paths first, then the inline bitmaps.
			if(!imagePath.trim().isEmpty())
				
				imagePathList.add(imagePath);
			else
			selectedPicture= (Bitmap)hashMap.get("picture");
			
			
			
			if(selectedPicture!=null)
			imageList.add(selectedPicture);
			
			
		}
		
		
		

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		
		// With no pictures the pager is hidden and no adapter is attached.
		if(imageList.isEmpty() && imagePathList.isEmpty()){
			
			
			mViewPager.setVisibility(View.GONE);
			
		}
		else{
			mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

			mViewPager.setAdapter(mSectionsPagerAdapter);
		
		}
		
		
		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_view_patients_log_tabbed, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	public void back(View view){
		
		
		Intent intent=new Intent(getApplication(), PatientsLog.class);
		intent.putExtra("contactId", contactId);
		
		startActivity(intent);
		
		
	}
	
	
	public void edit(View view){		
		
		
		Intent intent=new Intent(getApplication(), EditLog.class);
		intent.putExtra("logId", logId);
		
		startActivity(intent);
		
		
	}


	

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			

			// The position counts the paths first, then the inline bitmaps.
			return PlaceholderFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// one page per stored image, image paths first
			
			if(!imagePathList.isEmpty())
			return imagePathList.size() + imageList.size();
			if(!imageList.isEmpty())
			return imageList.size();
			
			// Reached only when both lists are empty, and in that case onCreate never attaches
			// this adapter.
			return 5;
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Only the first three positions get a title; later positions return null.
			switch (position) {
			case 0:
				return "SECTION 1";
			case 1:
				return "SECTION 2";
			case 2:
				return "SECTION 3";
			}
			return null;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		
		
		
		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			// The position is stored in the arguments so it survives when the FragmentManager
			// recreates the fragment.
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_view_patients_log_tabbed,
					container, false);
			final ImageView insertPicture = (ImageView) rootView
					.findViewById(R.id.insertPictureHere);
			
			// Uses the same order as getCount: positions past the paths index the inline bitmaps.
			ViewPatientsLogTabbedActivity activity = (ViewPatientsLogTabbedActivity) getActivity();
			ArrayList<String> imagePathList = activity.imagePathList;
			ArrayList<Bitmap> imageList = activity.imageList;
			int position = getArguments().getInt(ARG_SECTION_NUMBER);
			if(position < imagePathList.size()){
				// Picasso loads the file off the main thread. It shows the placeholder while
				// loading and the error drawable if the load fails.
				Picasso.with(rootView.getContext())
				.load(Uri.fromFile(new File(imagePathList.get(position)))).placeholder(R.drawable.placeholder).error(R.drawable.error)
				.into(insertPicture);
			}
			else if (!imageList.isEmpty()) {
				
				insertPicture.setImageBitmap(imageList.get(position - imagePathList.size()));
				
				
			}
				
			return rootView;
		}
	}

}
