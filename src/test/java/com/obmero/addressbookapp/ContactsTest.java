/*
 * Covers the contact screens end to end against the real database: the launcher list, adding
 * through EditContact, and editing from PatientsLog. Each test checks both the intents that were
 * started and the rows that were stored. Robolectric records started activities without running
 * them, so each test builds the next screen itself from the intent it captured.
 */
package com.obmero.addressbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** Starts the app as the launcher does; tapping a contact opens it in PatientsLog. */
	@Test
	public void launcherListsContactsAndOpensTheTappedOne() {
		// Bob is added first, yet Ann must be row 0, because getAllContacts sorts by firstName
		// ignoring case, not by id.
		TestData.contact("Bob", "40", "555", "M");
		String annId = TestData.contact("Ann", "30", "556", "F");
		// Asking the package manager for the launch intent checks that the manifest makes
		// MainActivity the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obmero.addressbookapp");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		ListView list = main.getListView();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.firstNameEntry)).getText().toString());
		// MainActivity's listener reads the id from the row's contactIdEntry text, not from the
		// position, so the extra must equal Ann's stored id.
		list.performItemClick(row, 0, 0);

		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(PatientsLog.class.getName(), opened.getComponent().getClassName());
		assertEquals(annId, opened.getStringExtra("contactId"));
	}

	@Test
	public void addsAContactAndRefusesAnEmptyName() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This intent carries no contactId, so EditContact opens blank and a save inserts a new
		// row.
		TestData.click(main, "Add Contact");
		Intent add = shadowOf(main).getNextStartedActivity();
		EditContact edit = Robolectric.buildActivity(EditContact.class, add).setup().get();

		TestData.click(edit, "Save");
		// With an empty name, saveContact shows a plain Dialog titled "ERROR !" and returns before
		// any write, so the list stays empty.
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("ERROR !", shadowOf(error).getTitle().toString());
		assertTrue(TestData.db().getAllContacts().isEmpty());

		((EditText) edit.findViewById(R.id.EditfirstName)).setText("Cleo");
		TestData.click(edit, "Save");
		assertEquals(MainActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// get(0) is Cleo, because she is the only contact.
		String id = TestData.db().getAllContacts().get(0).get("contactId");
		// Empty fields are stored as empty strings: PatientsLog calls isEmpty() on them.
		assertEquals("Cleo", TestData.db().getContactInfo(id).get("firstName"));
		assertEquals("", TestData.db().getContactInfo(id).get("phoneNumber"));
	}

	@Test
	public void editsAContactFromPatientsLog() {
		// "50" is the age, which is stored in lastName and shown in EditlastName and lastNameTV.
		String id = TestData.contact("Dan", "50", "557", "M");
		Intent intent = new Intent().putExtra("contactId", id);
		PatientsLog patientsLog = Robolectric.buildActivity(PatientsLog.class, intent).setup().get();
		patientsLog.findViewById(R.id.editPatientButton).performClick();
		Intent editIntent = shadowOf(patientsLog).getNextStartedActivity();
		assertEquals(id, editIntent.getStringExtra("contactId"));
		EditContact edit = Robolectric.buildActivity(EditContact.class, editIntent).setup().get();

		EditText age = edit.findViewById(R.id.EditlastName);
		assertEquals("50", age.getText().toString());
		age.setText("51");
		((EditText) edit.findViewById(R.id.EditphoneNumber)).setText("999");
		// The intent holds contactId, so this save updates the existing row; the count of one at
		// the end shows that no second contact was made.
		TestData.click(edit, "Save");

		// A freshly built PatientsLog rereads the row, so it shows the stored values rather than
		// the old screen's text.
		patientsLog = Robolectric.buildActivity(PatientsLog.class, intent).setup().get();
		assertEquals("51", ((TextView) patientsLog.findViewById(R.id.lastNameTV)).getText().toString());
		assertEquals("999", ((TextView) patientsLog.findViewById(R.id.phoneNumberTV)).getText().toString());
		assertEquals(1, TestData.db().getAllContacts().size());
	}
}
