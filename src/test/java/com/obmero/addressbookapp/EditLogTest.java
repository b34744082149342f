/*
 * Exercises EditLog on one saved entry that has two pictures. Opening it loads the entry's fields
 * into the form and its pictures into the shared selection. Saving replaces both, an empty date is
 * refused, and deleting needs a confirmation. After a save or a delete the screen must finish and
 * open PatientsLog for the entry's contact, which assertLeftForPatientsLog checks.
 */
package com.obmero.addressbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EditLogTest {

	String contactId, logId;
	EditLog editLog;

	@Before
	public void openEditLog() {
		SelectedImageClass.reset();
		contactId = TestData.contact("Ann", "30", "555", "F");
		// The widths 10 and 20 tell the two stored pictures apart after a removal.
		logId = TestData.log(contactId, "Flu", "Virus", TestData.bitmap(10, 10), TestData.bitmap(20, 10));
		// The intent holds only logId; the contactId that EditLog later sends to PatientsLog must
		// therefore come from the stored entry.
		editLog = Robolectric.buildActivity(EditLog.class, new Intent().putExtra("logId", logId)).setup().get();
	}

	EditText field(int id) {
		return editLog.findViewById(id);
	}

	void assertLeftForPatientsLog() {
		assertTrue(editLog.isFinishing());
		Intent next = shadowOf(editLog).getNextStartedActivity();
		assertEquals(PatientsLog.class.getName(), next.getComponent().getClassName());
		assertEquals(contactId, next.getStringExtra("contactId"));
	}

	@Test
	public void saveReplacesTheFieldsAndPicturesThenLeaves() throws Exception {
		assertEquals("Flu", field(R.id.Editcondition).getText().toString());
		assertEquals("Virus", field(R.id.Editdignosis).getText().toString());
		ArrayList<Bitmap> selection = SelectedImageClass.getInstance().selectedImageSafe;
		// Opening EditLog put both stored pictures into the selection and showed them as two
		// thumbnails.
		assertEquals(2, selection.size());
		assertEquals(2, ((LinearLayout) editLog.findViewById(R.id.insertPictureHere)).getChildCount());

		// This drops the last picture, the 20-wide one; with only the 10-wide picture left
		// afterwards, saving must replace the entry's pictures with the selection rather than add
		// to them.
		TestData.click(editLog, "- Picture");
		field(R.id.Editcondition).setText("Cold");
		TestData.click(editLog, "Save");
		// The save completes later, so the test waits until the screen is finishing.
		TestData.waitFor(editLog::isFinishing);
		assertLeftForPatientsLog();

		HashMap<String, String> entry = TestData.db().getPatientHistory(logId);
		assertEquals("Cold", entry.get("condition"));
		// contactId is unchanged, because the save writes it back together with the other fields.
		assertEquals(contactId, entry.get("contactId"));
		ArrayList<HashMap<String, Object>> pictures = TestData.db().getPictures(logId, editLog);
		assertEquals(1, pictures.size());
		assertEquals(10, ((Bitmap) pictures.get(0).get("picture")).getWidth());
	}

	@Test
	public void anEmptyDateChangesNothing() {
		field(R.id.Editdate).setText("");
		field(R.id.Editcondition).setText("Cold");
		TestData.click(editLog, "Save");
		assertTrue(TestData.dialogShows("Cannot Proceed without a date"));
		// The condition stays "Flu", so the refused save wrote nothing.
		assertEquals("Flu", TestData.db().getPatientHistory(logId).get("condition"));
	}

	@Test
	public void deleteRemovesTheEntryOnceConfirmedThenLeaves() throws Exception {
		TestData.click(editLog, "Delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes Delete it", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs the confirmation click, which is delivered through the main looper, before the
		// checks.
		TestData.idle();
		assertLeftForPatientsLog();
		// getPatientHistory returns an empty map when no row has the id, so the entry is gone.
		assertTrue(TestData.db().getPatientHistory(logId).isEmpty());
	}
}
