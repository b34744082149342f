/*
 * Shows one patient log: it loads the log record named by the "logId" intent extra, then the
 * contact it belongs to for the name, fills the condition, diagnosis and medication texts, and
 * adds one ImageView per stored picture. The back and edit handlers reuse the contactId and logId
 * that onCreate stored.
 */
package com.obmero.addressbookapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPatientsLog extends Activity {

	DBTools dbtools=new DBTools(this);
	String contactId,logId;
	TextView name,condition,dignosis,medication,titleC,titleD,titleM;
	LinearLayout insertPictureHere;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_log);
		
		name=(TextView)findViewById(R.id.titleTV);
		condition=(TextView)findViewById(R.id.conditionTV);
		dignosis=(TextView)findViewById(R.id.dignosisTV);
		medication=(TextView)findViewById(R.id.medicationTV);
		
		titleC=(TextView)findViewById(R.id.titleCondition);
		titleD=(TextView)findViewById(R.id.titleDiagnosis);
		titleM=(TextView)findViewById(R.id.titleMedication);
		
		insertPictureHere=(LinearLayout)findViewById(R.id.insertPictureHere);
		
		logId=getIntent().getStringExtra("logId");
		
		HashMap<String, String> logMap=dbtools.getPatientHistory(logId);
		// The contact is found through the log record, so the log must be read before the contact.
		contactId=logMap.get("contactId");
		
		HashMap<String, String> contactMap= dbtools.getContactInfo(contactId);
		name.setText(contactMap.get("firstName"));
		condition.setText(logMap.get("condition"));
		// Because of trim(), text of only spaces also hides the title.
		if(condition.getText().toString().trim().isEmpty())
			titleC.setVisibility(View.GONE);
		
		
		dignosis.setText(logMap.get("dignosis"));
		if(dignosis.getText().toString().trim().isEmpty())
			titleD.setVisibility(View.GONE);
		
		medication.setText(logMap.get("medication"));
		if(medication.getText().toString().trim().isEmpty())
			titleM.setVisibility(View.GONE);
		
		
		ArrayList<HashMap<String, Object>> picturesList=	dbtools.getPictures(logId,this);
		
		for (HashMap<String, Object> hashMap : picturesList) {
			
			String imagePath;
			Bitmap selectedPicture;
			
			
			
			// A non-blank "note" is read as a file path and decoded from storage; otherwise the
			// bitmap kept in the record's "picture" entry is shown.
			imagePath=(String) hashMap.get("note");
			if(!imagePath.trim().isEmpty())
				selectedPicture=SelectedImageClass.fetchImageFromSD(imagePath);
			else
				selectedPicture= (Bitmap)hashMap.get("picture");
			
			
			ImageView newIV = new ImageView(this);
			newIV.setImageBitmap(selectedPicture);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 20 left and right, 50 top and bottom, spacing the pictures
			// apart.
			buttonLayoutParams.setMargins(20, 50, 20, 50);
			
			newIV.setLayoutParams(buttonLayoutParams);
			
			
			
			insertPictureHere.addView(newIV);
			
			
		}
		
		
		
	}
	
	
	public void back(View view){
		
		
		// Starts a new PatientsLog for this log's contact, passing the contactId taken from the
		// log record.
		Intent intent=new Intent(getApplication(), PatientsLog.class);
		intent.putExtra("contactId", contactId);
		
		startActivity(intent);
		
		
	}
	
	
	public void edit(View view){		
		
		
		// EditLog gets the same logId, so it edits the log shown here.
		Intent intent=new Intent(getApplication(), EditLog.class);
		intent.putExtra("logId", logId);
		
		startActivity(intent);
		
		
	}
	
	
	
}
