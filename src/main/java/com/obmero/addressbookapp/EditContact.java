package com.obmero.addressbookapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Edits the contact named by the "contactId" extra, or adds a new one when there is none. The age
 * is kept in lastName, as PatientsLog shows it.
 */
public class EditContact extends Activity {

	EditText firstName, lastName, phoneNumber, emailAddress, patientSex;
	String contactId;
	DBTools dbTools = new DBTools(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_contact);

		firstName = (EditText) findViewById(R.id.EditfirstName);
		lastName = (EditText) findViewById(R.id.EditlastName);
		phoneNumber = (EditText) findViewById(R.id.EditphoneNumber);
		emailAddress = (EditText) findViewById(R.id.EditemailAddress);
		patientSex = (EditText) findViewById(R.id.EditpatientSex);

		contactId = getIntent().getStringExtra("contactId");
		if (contactId != null) {
			HashMap<String, String> contactList = dbTools.getContactInfo(contactId);
			firstName.setText(contactList.get("firstName"));
			lastName.setText(contactList.get("lastName"));
			phoneNumber.setText(contactList.get("phoneNumber"));
			emailAddress.setText(contactList.get("emailAddress"));
			patientSex.setText(contactList.get("patientSex"));
		}
	}

	/**
	 * Click handler for the save button. Only the name is required; the other fields are saved as
	 * empty strings, never null.
	 */
	public void saveContact(View v) {
		if (firstName.getText().toString().isEmpty()) {
			Dialog d = new Dialog(this);
			d.setTitle("ERROR !");
			TextView tv = new TextView(this);
			tv.setText("Cannot Proceed without a name");
			d.setContentView(tv);
			d.show();
			return;
		}
		HashMap<String, String> queryValuesMap = new HashMap<String, String>();
		queryValuesMap.put("contactId", contactId);
		queryValuesMap.put("firstName", firstName.getText().toString());
		queryValuesMap.put("lastName", lastName.getText().toString());
		queryValuesMap.put("phoneNumber", phoneNumber.getText().toString());
		queryValuesMap.put("emailAddress", emailAddress.getText().toString());
		queryValuesMap.put("patientSex", patientSex.getText().toString());
		if (contactId == null)
			dbTools.insertContact(queryValuesMap);
		else
			dbTools.updateContact(queryValuesMap);

		// The contact list shows the change.
		Intent theIntent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(theIntent);
		finish();
	}
}
