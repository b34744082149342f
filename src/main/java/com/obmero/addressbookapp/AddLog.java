/*
 * Collects a new medical log entry for one contact and stores it with any chosen pictures.
 * onCreate prefills the date with the current time and reads contactId from the launching intent.
 * The pictures live in the list held by SelectedImageClass.getInstance(), which onResume redraws
 * each time the screen comes back to the front. addNewLog copies the text fields into the string
 * fields and starts AddToLog. Its background step inserts the log row, links each picture to the
 * id from returnLastLogId and resets the shared selection; its UI step closes the spinner and
 * opens PatientsLog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class AddLog extends Activity{
	
	EditText date, condition, dignosis, medication;
	/**
	 * Copies of the fields, taken by addNewLog on the UI thread, so AddToLog's background thread
	 * never reads the EditText views.
	 */
	String dateStrign, conditionString, diagnosisString, medicationString, contactId;
	DBTools dbTools = new DBTools(this); 
	/**
	 * Assigned only in onResume, so minusPicture and AddToLog depend on onResume having run before
	 * them.
	 */
	SelectedImageClass SIC;
	Button submitButton;
	LinearLayout insertPictureHere;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.add_log);
		
		
		date = (EditText) findViewById(R.id.date); 
		condition = (EditText) findViewById(R.id.condition); 
		dignosis = (EditText) findViewById(R.id.dignosis); 
		medication = (EditText) findViewById(R.id.medication);
		submitButton = (Button) findViewById(R.id.submitButton);
		insertPictureHere = (LinearLayout) findViewById(R.id.insertPictureHere);
		
		Calendar cal = Calendar.getInstance();//Get time
		// The pattern gives a 24-hour time, then the short weekday, day of month, short month name
		// and four-digit year, in the device's default locale; the text stays editable and is
		// saved as typed.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm E d MMM yyyy"); // formats the current time for the date field
		String nowDate = formatter.format(cal.getTime());//current date
		
		date.setText(nowDate);
		
		//Get reference form previous activity 			
		Intent theIntent = getIntent();
		// Used by AddToLog and callPatientsLog; null when the intent carries no such extra.
		contactId =  theIntent.getStringExtra("contactId");
	}
	
	
	
	/**
	 * Takes a View so it can serve as a click handler. Only the date is required; the other three
	 * fields may be empty and are then saved as empty strings.
	 */
	public void addNewLog(View theview) { 
		
		/**
		 * adding new entry to log
		 */

		if (!date.getText().toString().isEmpty()) {
			dateStrign = date.getText().toString();
			conditionString = condition.getText().toString();
			diagnosisString = dignosis.getText().toString();
			medicationString = medication.getText().toString();
			
			AddToLog addToLog = new AddToLog();
			addToLog.execute();
		}
		else {
			// The error dialog has no button; it holds a single TextView and closes on back or an
			// outside touch.
			Dialog d = new Dialog(this);
			d.setTitle("ERROR !");
			TextView tv = new TextView(this);
			tv.setText("Cannot Proceed without a date");
			d.setContentView(tv);
			d.show();
		}	
	}
	
	public void callPatientsLog(){
		/**
		 * calling the patient's log screen to see changes made
		 */
		
		Intent theIntent = new Intent(getApplicationContext(), PatientsLog.class);
		theIntent.putExtra("contactId", contactId);
		startActivity(theIntent);
	}
		
	class AddToLog extends AsyncTask {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog dialog;

		/**
		 * before starting background thread show progress dialog
		 */
		protected void onPreExecute() {

			// Outside touches cannot close the spinner, so the form stays covered while the save
			// runs.
			dialog = new ProgressDialog(AddLog.this);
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

			// The "dignosis" key is the same one EditLog reads back from getPatientHistory.
			final HashMap<String, String> queryValuesMap = new HashMap<String, String>();
			//queryValuesMap actually contains SQL entries
			queryValuesMap.put("date", dateStrign);
			queryValuesMap.put("contactId", contactId);		
			queryValuesMap.put("condition", conditionString);
			queryValuesMap.put("dignosis", diagnosisString);
			queryValuesMap.put("medication", medicationString);
			dbTools.insertLog(queryValuesMap);
			Bitmap bitmap;
			// One map serves every picture; each pass overwrites its three keys, so only the note
			// differs between insertPicture calls.
			final HashMap<String, String> queryValuesMap1 = new HashMap<String, String>();
			
			// Must run after insertLog, so the id is read once the new row exists; every picture
			// of this save is linked to it.
			String logIdLocal = dbTools.returnLastLogId();
			int x=0;
			for(Iterator<Bitmap> it = SIC.selectedImageSafe.iterator(); it.hasNext();) {
				bitmap =  it.next();
				queryValuesMap1.put("contactId", contactId);
				queryValuesMap1.put("logId", logIdLocal);
				// The file name joins the ids with "_", e.g. contact "7", log "12", index 0 gives
				// "7_12_0", then "7_12_1"; without it contact "71", log "2" would give the same name.
				String picturePath = SelectedImageClass.saveImageToSD(bitmap, contactId+"_"+logIdLocal+"_"+x++);	
				queryValuesMap1.put("note", picturePath);
				// Each picture is stored in two forms: its saved file path as "note" and its bytes
				// from getBitmapAsByteArray.
				dbTools.insertPicture(queryValuesMap1, DBTools.getBitmapAsByteArray(bitmap));
			}
			// Called only after the loop has finished walking selectedImageSafe.
			SelectedImageClass.reset();
			return null;
		}

		/**
		 * manipulating UI after background thread is finished
		 */

		protected void onPostExecute(Object result) {

			dialog.cancel();
			// Runs after the spinner is closed; this activity is not finished, so it stays below
			// PatientsLog.
			callPatientsLog();
		}
	}
	
	
///////////////////////////////image handling////////////////////////
	
	public void addPicture(View theView) { 
		// Whatever is picked there shows up here when this activity resumes, because onResume
		// rebuilds the strip from the shared list.
		Intent addPicIntent = new Intent(getApplicationContext(), InsertPictureActivity.class);
		startActivity(addPicIntent);
	}
	
	/**
	 * Removes the last picture from both the strip and the list. With three pictures, the third
	 * ImageView and the third bitmap go, and onResume redraws two. With none, an "Its empty :)"
	 * note is added and stays, since onResume is not reached.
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
			// Called directly only to rebuild the strip from the shortened list, which also clears
			// any leftover note view.
			onResume();
		}
		
		
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Clearing first keeps repeated resumes from adding the same pictures twice.
		insertPictureHere.removeAllViews();
		SIC = SelectedImageClass.getInstance();
		
		for(final Bitmap bitmap : SIC.selectedImageSafe) {

			final ImageView newIV = new ImageView(this);
			newIV.setImageBitmap(bitmap);
			newIV.setOnLongClickListener(new View.OnLongClickListener() {  //implement onLongClickListener
				
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AddLog.this);
		        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	// The view and its bitmap leave together; remove(Object) drops the first
		            	// list element equal to this bitmap.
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
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Drops the selection when the user leaves without saving, after the default back
	    // handling.
	    SelectedImageClass.reset();

	}
	
}
