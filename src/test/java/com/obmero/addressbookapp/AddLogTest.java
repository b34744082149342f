/*
 * Drives the AddLog screen under Robolectric against the real DBTools database. A fake media store
 * is registered under MediaStore.AUTHORITY, so InsertPictureActivity's gallery lookup resolves to
 * a file the test wrote. Each test starts with an emptied SelectedImageClass selection and one new
 * contact, then opens AddLog with that contactId. Pictures reach AddLog only through that shared
 * selection: either the test or the picker fills it, and a pause followed by a resume makes the
 * screen redraw its thumbnails from it.
 */
package com.obmero.addressbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AddLogTest {

	/** Stands in for the device's media store: every image Uri names the file in path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets the value
		 * before setupContentProvider, and every query then answers with it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection as its column names, so
			// InsertPictureActivity's cursor.getString(0) reads path whatever column it asked for.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Only query takes part in picking; the other members return fixed answers to satisfy the
		 * abstract ContentProvider.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	String contactId;
	ActivityController<AddLog> controller;
	AddLog addLog;

	@Before
	public void openAddLog() {
		// Reset first: the selection is a process-wide singleton, so pictures left by an earlier
		// test would otherwise show as thumbnails and be saved with the entry.
		SelectedImageClass.reset();
		contactId = TestData.contact("Ann", "30", "555", "F");
		// setup() runs create, start and resume, so the screen is laid out before any click.
		controller = Robolectric.buildActivity(AddLog.class, new Intent().putExtra("contactId", contactId)).setup();
		addLog = controller.get();
	}

	/**
	 * AddLog fills this layout with one child per selected picture, or with a single "Its empty
	 * :)" text when there is none.
	 */
	LinearLayout thumbnails() {
		return addLog.findViewById(R.id.insertPictureHere);
	}

	@Test
	public void picksAPictureScaledToFitTheScreen() throws Exception {
		TestData.picturesFolder();
		// saveImageToSD returns the saved file's path, and that path becomes the fake provider's
		// answer to the picker's query.
		MediaStoreProvider.path = SelectedImageClass.saveImageToSD(TestData.bitmap(100, 50), "picked");
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

		TestData.click(addLog, "+ Picture");
		// "+ Picture" starts InsertPictureActivity; Robolectric only records started activities,
		// so the test builds the picker itself from the captured intent.
		Intent insert = shadowOf(addLog).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(InsertPictureActivity.class, insert).setup().get();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Any image Uri under the external content Uri will do, because the fake provider ignores
		// it; the picker passes the returned path to SelectedImageClass and finishes.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		assertTrue(picker.isFinishing());

		// Pausing and resuming stands for the return from the picker, which is when AddLog shows
		// the selection.
		controller.pause().resume();
		ArrayList<Bitmap> selection = SelectedImageClass.getInstance().selectedImageSafe;
		assertEquals(1, selection.size());
		Point screen = new Point();
		addLog.getWindowManager().getDefaultDisplay().getSize(screen);
		// 100x50 fits the screen less 100 px by its width, keeping 2:1.
		assertEquals(screen.x - 100, selection.get(0).getWidth());
		// For example, on a 480-px-wide screen the 100 x 50 picture becomes 380 x 190.
		assertEquals((screen.x - 100) / 2, selection.get(0).getHeight());
		assertEquals(1, thumbnails().getChildCount());
	}

	@Test
	public void submitSavesTheEntryAndItsPicturesThenOpensPatientsLog() throws Exception {
		// AddLog fills in the date itself, so submit passes the date check without the test typing
		// one.
		assertFalse(((EditText) addLog.findViewById(R.id.date)).getText().toString().isEmpty());
		// The two widths, 10 and 20, tell the pictures apart; getPictures orders by pictureId, so
		// the 20-wide one must come back second.
		SelectedImageClass.getInstance().setSelectedImage(TestData.bitmap(10, 10));
		SelectedImageClass.getInstance().setSelectedImage(TestData.bitmap(20, 10));
		controller.pause().resume();
		assertEquals(2, thumbnails().getChildCount());
		((EditText) addLog.findViewById(R.id.condition)).setText("Flu");
		TestData.picturesFolder();

		TestData.click(addLog, "Submit");
		final Intent[] next = new Intent[1];
		// Submit does not start the next screen at once, so the test polls; next is an array so
		// that the lambda can keep the intent it found.
		TestData.waitFor(() -> (next[0] = shadowOf(addLog).getNextStartedActivity()) != null);
		assertEquals(PatientsLog.class.getName(), next[0].getComponent().getClassName());
		assertEquals(contactId, next[0].getStringExtra("contactId"));

		ArrayList<HashMap<String, String>> log = TestData.db().getPatientLogWithImageBoolean(contactId, addLog);
		assertEquals(1, log.size());
		assertEquals("Flu", log.get(0).get("condition"));
		// "true" because the saved picture rows carry this entry's logId.
		assertEquals("true", log.get(0).get("imageBoolean"));
		ArrayList<HashMap<String, Object>> pictures = TestData.db().getPictures(log.get(0).get("logId"), addLog);
		assertEquals(2, pictures.size());
		for (HashMap<String, Object> picture : pictures)
			assertTrue(new File((String) picture.get("note")).isFile());
		assertEquals(20, ((Bitmap) pictures.get(1).get("picture")).getWidth());
		// A successful submit leaves the shared selection empty for the next entry.
		assertTrue(SelectedImageClass.getInstance().selectedImageSafe.isEmpty());
	}

	@Test
	public void anEmptyDateSavesNothing() {
		((EditText) addLog.findViewById(R.id.date)).setText("");
		TestData.click(addLog, "Submit");
		assertTrue(TestData.dialogShows("Cannot Proceed without a date"));
		// No started activity means AddLog stayed open; the empty log shows that nothing was
		// written.
		assertNull(shadowOf(addLog).getNextStartedActivity());
		assertTrue(TestData.db().getPatientLogWithImageBoolean(contactId, addLog).isEmpty());
	}

	@Test
	public void removesTheLastPictureOrALongPressedOne() {
		// Widths 10, 20 and 30 identify the pictures: "- Picture" drops the 30, and the confirmed
		// long press on thumbnail 0 drops the 10, leaving only the 20.
		Bitmap first = TestData.bitmap(10, 10);
		SelectedImageClass.getInstance().setSelectedImage(first);
		SelectedImageClass.getInstance().setSelectedImage(TestData.bitmap(20, 10));
		SelectedImageClass.getInstance().setSelectedImage(TestData.bitmap(30, 10));
		controller.pause().resume();
		ArrayList<Bitmap> selection = SelectedImageClass.getInstance().selectedImageSafe;

		TestData.click(addLog, "- Picture");
		assertEquals(2, selection.size());
		assertEquals(20, selection.get(1).getWidth());
		assertEquals(2, thumbnails().getChildCount());

		thumbnails().getChildAt(0).performLongClick();
		// The removal happens only on the positive button; idle lets the click, which is delivered
		// through the main looper, run before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestData.idle();
		assertEquals(1, selection.size());
		assertFalse(selection.contains(first));
		assertEquals(1, thumbnails().getChildCount());

		// The first click empties the selection, the second runs on an empty one and must not
		// fail, and the layout then holds the lone empty-text view.
		TestData.click(addLog, "- Picture");
		TestData.click(addLog, "- Picture");
		assertTrue(selection.isEmpty());
		assertEquals("Its empty :)", ((TextView) thumbnails().getChildAt(0)).getText().toString());
	}
}
