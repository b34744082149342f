package com.obmero.addressbookapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: lists every contact by name. Tapping a row opens that contact in PatientsLog.
 */
public class MainActivity extends ListActivity {

	DBTools dbTools = new DBTools(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ArrayList<HashMap<String, String>> contactList = dbTools.getAllContacts();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in PatientsLog, the id is read from the row's bound TextView.
				TextView contactId = (TextView) view.findViewById(R.id.contactIdEntry);
				Intent theIndent = new Intent(getApplication(), PatientsLog.class);
				theIndent.putExtra("contactId", contactId.getText().toString());
				startActivity(theIndent);
			}
		});

		setListAdapter(new SimpleAdapter(this, contactList, R.layout.contact_entry,
				new String[] { "contactId", "firstName" },
				new int[] { R.id.contactIdEntry, R.id.firstNameEntry }));
	}

	/** Opens EditContact without a contactId, so that it adds a new contact. */
	public void addContact(View v) {
		Intent theIndent = new Intent(getApplication(), EditContact.class);
		startActivity(theIndent);
	}
}
