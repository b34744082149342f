/*
 * Checks PatientsLog for one contact: which detail rows it shows or hides, and its list of log
 * entries with a picture icon. It also checks where each button and the back key lead. Two further
 * tests cover the notes dialog, which saves to the contact's history column, and the call action,
 * which needs a phone number.
 */
package com.obmero.addressbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientsLogTest {

	static PatientsLog open(String contactId) {
		return Robolectric.buildActivity(PatientsLog.class,
				new Intent().putExtra("contactId", contactId)).setup().get();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheContactAndItsLogAndOpensWhatItsButtonsName() {
		// Age and sex are empty, so their labels and values must be GONE while the phone row stays
		// visible.
		String id = TestData.contact("Ann", "", "555", "");
		// Two entries, only the second with a picture; the list is ordered by logId, so the plain
		// one is row 0.
		String plain = TestData.log(id, "Flu", "");
		String pictured = TestData.log(id, "Cut", "", TestData.bitmap(8, 8));
		PatientsLog patientsLog = open(id);
		View root = patientsLog.getWindow().getDecorView();

		assertEquals("Ann", text(root, R.id.firstNameTV));
		assertEquals("555", text(root, R.id.phoneNumberTV));
		assertEquals(View.VISIBLE, root.findViewById(R.id.textPhone).getVisibility());
		for (int hidden : new int[] { R.id.lastNameTV, R.id.textAge, R.id.patientSex, R.id.textSex })
			assertEquals(View.GONE, root.findViewById(hidden).getVisibility());

		ListView list = patientsLog.getListView();
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Flu", text(first, R.id.diseaseNameEntry));
		// The icon follows imageBoolean: it is hidden for the entry without pictures and shown for
		// the one with a picture.
		assertEquals(View.GONE, first.findViewById(R.id.imageIcon).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.imageIcon).getVisibility());

		// Tapping row 1 opens ViewPatientsLogTabbedActivity with that row's logId.
		list.performItemClick(second, 1, 1);
		Intent view = shadowOf(patientsLog).getNextStartedActivity();
		assertEquals(ViewPatientsLogTabbedActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(pictured, view.getStringExtra("logId"));
		// Each row binds its logId into logIdEntry as text.
		assertEquals(plain, text(first, R.id.logIdEntry));

		patientsLog.findViewById(R.id.addLogButton).performClick();
		Intent addLog = shadowOf(patientsLog).getNextStartedActivity();
		assertEquals(AddLog.class.getName(), addLog.getComponent().getClassName());
		assertEquals(id, addLog.getStringExtra("contactId"));

		// Both the Back button and the system back key return by starting MainActivity.
		TestData.click(patientsLog, "Back");
		assertEquals(MainActivity.class.getName(),
				shadowOf(patientsLog).getNextStartedActivity().getComponent().getClassName());
		patientsLog.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(patientsLog).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notesShowAHintUntilAddedThenTheSavedNotes() {
		PatientsLog patientsLog = open(TestData.contact("Ann", "30", "555", "F"));
		TestData.click(patientsLog, "Notes");
		// With no history saved, Notes shows a hint that names the ADD button.
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Add your patient notes here. You can do this by pressing the ADD button.",
				shadowOf(notes).getMessage().toString());

		// ADD opens a second dialog whose view is an EditText; confirming it saves the typed text
		// as the contact's notes.
		notes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestData.idle();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("Allergic to penicillin");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestData.idle();

		// Reopening Notes now shows the saved text in place of the hint.
		TestData.click(patientsLog, "Notes");
		assertEquals("Allergic to penicillin",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void callsTheNumberAndNothingWithoutOne() {
		PatientsLog withNumber = open(TestData.contact("Ann", "30", "555", "F"));
		TestData.click(withNumber, "Call");
		Intent call = shadowOf(withNumber).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call uses a tel: Uri built from the stored number.
		assertEquals(Uri.parse("tel:555"), call.getData());

		PatientsLog withoutNumber = open(TestData.contact("Bob", "40", "", "M"));
		TestData.click(withoutNumber, "Call");
		// With an empty number, Call starts nothing.
		assertNull(shadowOf(withoutNumber).getNextStartedActivity());
	}
}
