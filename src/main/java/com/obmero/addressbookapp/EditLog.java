/*
 * Shows one stored log entry, chosen by the "logId" extra, and lets the user change, save or
 * delete it. onCreate fills the four fields and contactId from getPatientHistory, resets the
 * shared SelectedImageClass list and refills it with the entry's pictures. Each picture is loaded
 * from its saved file path or, when that path is blank, from the stored bitmap. onResume draws the
 * list, and addPicture, minusPicture and the long-press dialog change it. saveLog starts AddToLog,
 * which replaces the entry's stored pictures with the current list, updates the log row and
 * returns to PatientsLog; delete removes the entry after a confirmation.
 */
package com.obmero.addressbookapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EditLog extends Activity {

	EditText date, condition, dignosis, medication;
	/**
	 * contactId is taken from the stored log row, not from the intent, so callPatientsLog returns
	 * to the entry's owner.
	 */
	String dateStrign, conditionString, diagnosisString, medicationString, logId, contactId;
	DBTools dbTools = new DBTools(this); 
	SelectedImageClass SIC;
	LinearLayout insertPictureHere;
	/**
	 * Rows from getPictures, each read for a "note" path and a "picture" bitmap.
	 */
	ArrayList<HashMap<String, Object>> picturesList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState); 
		
		/**
		 * Shows a specific entry of patients medical log
		 */
		
		setContentView(R.layout.edit_log);
		
		date = (EditText) findViewById(R.id.Editdate); 
		condition = (EditText) findViewById(R.id.Editcondition); 
		dignosis = (EditText) findViewById(R.id.Editdignosis); 
		medication = (EditText) findViewById(R.id.Editmedication); 
		insertPictureHere = (LinearLayout) findViewById(R.id.insertPictureHere);
		
		Intent theIntent = getIntent();
		logId =  theIntent.getStringExtra("logId");
		HashMap<String, String> logMap = dbTools.getPatientHistory(logId);
		
		date.setText(logMap.get("date"));
		condition.setText(logMap.get("condition"));
		dignosis.setText(logMap.get("dignosis"));
		medication.setText(logMap.get("medication"));
		contactId = logMap.get("contactId");
		
		// Reset must come before getInstance and the fill below, so the list holds this entry's
		// pictures and nothing left over from an earlier screen.
		SelectedImageClass.reset();
		SIC = SelectedImageClass.getInstance();
		
		picturesList =  dbTools.getPictures(logId,this); 
		Bitmap selectedPicture;
		for(HashMap<String, Object> pictureMap : picturesList){
			
			String imagePath = (String) pictureMap.get("note");
			// A path of only spaces counts as blank: "  " trims to "", and the stored bitmap is
			// used instead.
			if(!imagePath.trim().isEmpty()){
				selectedPicture = SelectedImageClass.fetchImageFromSD(imagePath);
			}else{
				selectedPicture = (Bitmap)pictureMap.get("picture");
			}
			SIC.selectedImageSafe.add(selectedPicture);
		}	
		// Called here to draw the strip at once; the system calls onResume again after onCreate,
		// which does no harm because onResume clears the strip before redrawing.
		onResume();
	}
	
	public void saveLog(View v){
		
		// Only the date is required; the other fields are saved even when empty.
		if (!date.getText().toString().isEmpty()) {
		dateStrign = date.getText().toString();
		conditionString = condition.getText().toString();
		diagnosisString = dignosis.getText().toString();
		medicationString = medication.getText().toString();
		
		AddToLog addToLog = new AddToLog();
		addToLog.execute();
		}
		else {
			Dialog d = new Dialog(this);
			d.setTitle("ERROR !");
			TextView tv = new TextView(this);
			tv.setText("Cannot Proceed without a date");
			d.setContentView(tv);
			d.show();
		}
	}
	
	/**
	 * Follows the same steps as AddLog's task, but updates an existing row instead of inserting
	 * one.
	 */
	class AddToLog extends AsyncTask {

		ProgressDialog dialog;

		/**
		 * before starting background thread show progress dialog
		 */
		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(EditLog.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Saving. Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		/**
		 * adding into database
		 */

		@Override
		protected Object doInBackground(Object... params) {

			final HashMap<String, String> queryValuesMap = new HashMap<String, String>();
			//queryValuesMap actually contains SQL entries
			queryValuesMap.put("logId", logId);
			queryValuesMap.put("date", dateStrign);
			queryValuesMap.put("contactId", contactId);		
			queryValuesMap.put("condition", conditionString);
			queryValuesMap.put("dignosis", diagnosisString);
			queryValuesMap.put("medication", medicationString);
			// The stored pictures are dropped before the loop stores the current list again.
			// Pictures removed on screen therefore disappear, and kept ones are not stored twice.
			dbTools.deletePictures(logId);
			dbTools.editLog(queryValuesMap);
			Bitmap bitmap;
			int x=0;
			for(Iterator<Bitmap> it = SIC.selectedImageSafe.iterator(); it.hasNext();) {
				bitmap =  it.next();
				// The log map is reused, so every insertPicture call also receives the date,
				// condition, dignosis and medication keys; only note changes from one pass to the
				// next.
				queryValuesMap.put("contactId", contactId);
				queryValuesMap.put("logId", logId);
				// The index restarts at 0 on every save, so names repeat those of the last save,
				// e.g. "7_12_0".
				String picturePath = SelectedImageClass.saveImageToSD(bitmap, contactId+"_"+logId+"_"+x++);	
				queryValuesMap.put("note", picturePath);
		
				// Both the file path and the bitmap bytes are stored, as in AddLog.
				dbTools.insertPicture(queryValuesMap, DBTools.getBitmapAsByteArray(bitmap));
			}
			// Runs after the loop, so the list is not reset while it is being walked.
			SelectedImageClass.reset();
			return null;
		}

		/**
		 * manipulating UI after background thread is finished
		 */

		@Override
		protected void onPostExecute(Object result) {
			// The spinner is closed before callPatientsLog, which also finishes this screen.
			dialog.cancel();
			callPatientsLog();
			
		}
			
		}
	
	public void callPatientsLog(){
		/**
		 * calling the patient's log screen to see changes made
		 */
		Intent theIntent = new Intent(getApplicationContext(), PatientsLog.class);
		theIntent.putExtra("contactId", contactId);
		startActivity(theIntent);
		// Closes this screen after the start request. Both save and delete leave the screen
		// through here.
		finish();
		
	}
	
	/**
	 * Asks for confirmation, then deletes the log by id and leaves through callPatientsLog.
	 */
	public void delete(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(EditLog.this);
    	// Only this button deletes; Cancel just closes the dialog.
    	builder.setPositiveButton("Yes Delete it", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
    	dbTools.deleteLog(logId);
    	callPatientsLog();
        
    	}
        });

    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
        });
    	builder.setTitle("ARE YOU SURE?");
    	builder.setMessage("Anything deleted can not be recovered!");
    	AlertDialog ad = builder.create();
		ad.show(); 
	}
	
	
	///////////////////////////////image handling////////////////////////
	
	public void addPicture(View theView) { 
		// New picks show up when this screen resumes, since onResume redraws from the shared list.
		Intent addPicIntent = new Intent(getApplicationContext(), InsertPictureActivity.class);
		startActivity(addPicIntent);
	}
	
	/**
	 * Works as in AddLog: the last picture leaves both the strip and the list, and onResume
	 * redraws. With none, an "Its empty :)" note is added instead.
	 */
	public void minusPicture(View theView) {
		/*
		 * This is removing the last image. I need to make it remove selected image.
		 */
		if (insertPictureHere.getChildCount()!= 0) {
			insertPictureHere.removeViewAt(insertPictureHere.getChildCount()-1);
		}else {
			TextView ttvv = new TextView(this);
			ttvv.setText("Its empty :)");
			insertPictureHere.addView(ttvv);	
		}
		
		if(SIC.selectedImageSafe.size()>0) {
			SIC.selectedImageSafe.remove(SIC.selectedImageSafe.size()-1);
			onResume();
		}

	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Clearing first keeps the direct call in onCreate and the later lifecycle call from
		// showing each picture twice.
		insertPictureHere.removeAllViews();
		SIC = SelectedImageClass.getInstance();
		
		for(final Bitmap bitmap : SIC.selectedImageSafe) {

			final ImageView newIV = new ImageView(this);
			newIV.setImageBitmap(bitmap);
			newIV.setOnLongClickListener(new View.OnLongClickListener() {  //implement onLongClickListener
				
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EditLog.this);
		        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	// The change lives only in memory until saveLog runs; remove(Object) drops
		            	// the first list element equal to this bitmap.
		            	insertPictureHere.removeView(newIV);
		        		SIC.selectedImageSafe.remove(bitmap);
		            }
		        });
		        	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	
		           }
		        });
		        	builder.setTitle("ARE YOU SURE?");
		        	builder.setMessage("Do you want to delete this picture?");
		        	AlertDialog ad = builder.create();
		    	ad.show(); 
				return true;
				}
			});
			
			//set layout parameters for each image (location, size, etc.)
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			//set layout margins of image (left, top, right, bottom)
			buttonLayoutParams.setMargins(20, 50, 20, 50);
			
			//add layout parameters
			newIV.setLayoutParams(buttonLayoutParams);	
			
			//add to Linearlayout
			insertPictureHere.addView(newIV);
		}     	 

	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Leaving by back writes nothing, so the stored entry and its pictures stay as they were;
	    // the reset drops the loaded list and any edits made to it.
	    SelectedImageClass.reset();

	}
}
