/*
 * Shows one contact, chosen by the "contactId" extra, with that contact's log entries as a list.
 * onCreate fills the header from getContactInfo and hides each value view, together with the view
 * paired with it, when the value is empty. It binds the rows from getPatientLogWithImageBoolean to
 * the history_entry layout through a SimpleAdapter, whose MyViewBinder shows or hides each row's
 * picture icon. Tapping a row opens ViewPatientsLogTabbedActivity with that row's logId. The
 * buttons open EditContact or AddLog for the same contact, viewHistory shows and saves the
 * contact's notes, and callPatient dials the stored number.
 */
package com.obmero.addressbookapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PatientsLog extends ListActivity {

	Button logButton, editButton;
	TextView firstName, lastName, phoneNumber, backTV, textAge, textPhone, textSex, patientSex;
	/**
	 * id keeps the contact id for viewHistory; dbPhone stays null when no contact is found, which
	 * callPatient checks.
	 */
	String history, id, dbPhone, dbSex, dbEmail;
	DBTools dbTools = new DBTools(this); 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState); 
		setContentView(R.layout.display_patient);
		
		firstName = (TextView) findViewById(R.id.firstNameTV); 
		lastName = (TextView) findViewById(R.id.lastNameTV); 
		phoneNumber = (TextView) findViewById(R.id.phoneNumberTV); 
		editButton = (Button) findViewById(R.id.editPatientButton); 
		logButton = (Button) findViewById(R.id.addLogButton);
		textAge = (TextView) findViewById(R.id.textAge); 
		textPhone = (TextView) findViewById(R.id.textPhone); 
		textSex = (TextView) findViewById(R.id.textSex); 
		patientSex = (TextView) findViewById(R.id.patientSex); 
		
		
		
		Intent theIntent = getIntent();
		// Declared final so the click listeners below can capture it.
		final String contactId =  theIntent.getStringExtra("contactId");
		HashMap<String, String> contactList = dbTools.getContactInfo(contactId);
		// An empty map means no contact row was found; the header views then keep their layout
		// text and nothing is hidden.
		if(contactList.size() != 0) {
			String n = contactList.get("firstName");
			String a = contactList.get("lastName");
			dbPhone = contactList.get("phoneNumber");
			dbEmail = contactList.get("emailAddress");
			dbSex = contactList.get("patientSex");
			firstName.setText(n);
			lastName.setText(a);
			phoneNumber.setText(dbPhone);
			patientSex.setText(dbSex);
			
			// Each check hides a value view together with the view paired with it, so the two
			// disappear as a unit.
			if (a.isEmpty()){
				lastName.setVisibility(View.GONE);
				textAge.setVisibility(View.GONE);
			}
			
			if (dbPhone.isEmpty()){
				phoneNumber.setVisibility(View.GONE);
				textPhone.setVisibility(View.GONE);
			}
			
			if (dbSex.isEmpty()){
				patientSex.setVisibility(View.GONE);
				textSex.setVisibility(View.GONE);
			}
		}
		
		editButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				edit(v, contactId);		
			}
		});
		
		logButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), AddLog.class);
		    	intent.putExtra("contactId", contactId);
		    	startActivity(intent);
			}
		});
		
		id = contactId;
		ArrayList<HashMap<String, String>> LogList = dbTools.getPatientLogWithImageBoolean(contactId, this);
		
		// With no entries, neither the adapter nor the item click listener is set.
		if(LogList.size() != 0) {
			
			ListView lv = getListView();
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) { 
				    // getting values from selected ListItem  				    
				    TextView logId = (TextView) view.findViewById(R.id.logIdEntry); 
				    // The id comes from the row's logIdEntry view, which the adapter fills from
				    // the "logId" key, so that view must stay in history_entry for taps to work.
				    String logIdValue = logId.getText().toString(); 	    
				    // Starting log view activity 
				    Intent theIndent = new Intent(getApplication(), 
				            ViewPatientsLogTabbedActivity.class);
				    theIndent.putExtra("logId", logIdValue); 
				    startActivity(theIndent); 
					}
				});
			
			// Keys and view ids pair by position: "logId" fills logIdEntry, "date" fills
			// dateEntry, "condition" fills diseaseNameEntry, and "imageBoolean" goes to imageIcon,
			// where MyViewBinder handles it.
			SimpleAdapter adapt = new SimpleAdapter( 
					this,
					LogList, 
					R.layout.history_entry,
					new String[] { "logId", "date", "condition", "imageBoolean" }, 
					new int[] { R.id.logIdEntry, R.id.dateEntry, R.id.diseaseNameEntry, R.id.imageIcon }); 
			
			adapt.setViewBinder(new MyViewBinder());
			setListAdapter(adapt); 
		}
	}
	
	
	public void edit(View v, String contactIdValue) {
		Intent theIndent = new Intent(getApplication(), EditContact.class);
		theIndent.putExtra("contactId", contactIdValue); // put contact id
		startActivity(theIndent);	
	}
	
	public void back(View v){
		// Starts MainActivity without finishing this screen, unlike onBackPressed.
		Intent theIndent = new Intent(getApplication(), MainActivity.class);
		startActivity(theIndent);	
	}
	
	public void viewHistory(View v){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PatientsLog.this);
		builder.setTitle("Patient Notes");
		// The notes are read from the database each time, so notes saved from the dialog below
		// show on the next opening; null selects the placeholder text.
		history = dbTools.getContactInfo(id).get("history");
		if(history == null){
			builder.setMessage("Please Add your patient notes here. You can do this by pressing the ADD button.");
		}else{builder.setMessage(history);}
		
    	builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	// The ADD button closes the first dialog and opens an editor prefilled with the
	        	// current notes.
	        	AlertDialog.Builder b = new AlertDialog.Builder(PatientsLog.this);
	        	final EditText et = new EditText(PatientsLog.this);
	        	b.setView(et);
	        	et.setText(history);
	        	b.setTitle("Patient Notes");
	        	b.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	// The listener's int parameter named id hides the field, so the save call
			        	// uses PatientsLog.this.id.
			        	String s = et.getText().toString();
			        	//send a query to add s into history
			        	dbTools.addHistory(PatientsLog.this.id, s);
			        	
			        }
	        	});
	        	AlertDialog dd = b.create();
	    		dd.show();
	    	}
		});

    	builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
        });
    	AlertDialog ad = builder.create();
		ad.show(); 
	}
	
	

	
	public void callPatient(View v){
		// Nothing happens for an empty number, or for none when no contact was found. ACTION_CALL
		// dials straight away and needs the CALL_PHONE permission.
		if (dbPhone != null && !dbPhone.isEmpty()) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + dbPhone));
			startActivity(callIntent);
		}
	}
	
	/**
	 * Returns true only for an ImageView given a String, taking over that binding; otherwise it
	 * returns false and SimpleAdapter binds the view as usual. "true" in any letter case makes the
	 * icon visible; "false", or any other text, removes it with GONE.
	 */
	class MyViewBinder implements SimpleAdapter.ViewBinder
	{
	    public boolean setViewValue(View view, Object data, String textRepresentation)
	    {
	        boolean imageIsVisible = false;
	        if (    (view instanceof ImageView) & (data instanceof String) )
	        {
	        	imageIsVisible = Boolean.parseBoolean((String)data);
	        	ImageView IV = (ImageView) view;
	            if ( imageIsVisible )
	                IV.setVisibility(View.VISIBLE);
	            else
	            	IV.setVisibility(View.GONE);
	            return true;
	        }
	        else
	            return false;
	    }
	}

	@Override
	public void onBackPressed() {
	    // The default back handling is replaced: this screen finishes and MainActivity is started.
	    finish();
	    Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);
	}
	
	
}
