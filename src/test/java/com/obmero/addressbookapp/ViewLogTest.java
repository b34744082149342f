/*
 * Robolectric tests for the two log-entry screens, the tabbed ViewPatientsLogTabbedActivity and
 * the older ViewPatientsLog. Before each test the contact "Ann" is stored; each test then stores a
 * log entry through TestData, opens a screen with that entry's logId and checks the shown text,
 * the picture pages and the intents that Back and Edit start.
 */
package com.obmero.addressbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ViewLogTest {

	String contactId;

	@Before
	public void addContact() {
		// Kept in a field because log entries and the Back intent refer to this id.
		contactId = TestData.contact("Ann", "30", "555", "F");
	}

	static <T extends Activity> T open(Class<T> screen, String logId) {
		// setup() runs the activity through create, start and resume, so the screen is filled
		// before any assertion.
		return Robolectric.buildActivity(screen, new Intent().putExtra("logId", logId)).setup().get();
	}

	/**
	 * Callers store a blank diagnosis (" " or ""), so the diagnosis title must be gone while the
	 * condition and medication ("Rest" from TestData.log) titles show.
	 */
	static void assertShowsTheEntry(Activity view) {
		assertEquals("Ann", ((TextView) view.findViewById(R.id.titleTV)).getText().toString());
		assertEquals("Flu", ((TextView) view.findViewById(R.id.conditionTV)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.titleCondition).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.titleDiagnosis).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.titleMedication).getVisibility());
	}

	@Test
	public void tabbedViewShowsTheEntryAPagePerPictureAndOpensBackAndEdit() throws Exception {
		// Widths 40 and 50 differ so that each page can be told apart by its bitmap width.
		String logId = TestData.log(contactId, "Flu", " ", TestData.bitmap(40, 30), TestData.bitmap(50, 30));
		final ViewPatientsLogTabbedActivity view = open(ViewPatientsLogTabbedActivity.class, logId);
		assertShowsTheEntry(view);

		ViewPager pager = view.findViewById(R.id.container);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		// The first page's picture is loaded by Picasso from the saved file.
		TestData.waitFor(() -> pageWidth(view, 0) == 40);
		assertEquals(2, pager.getChildCount());
		assertEquals(40, pageWidth(view, 0));

		Menu menu = new RoboMenu(view);
		// The RoboMenu gets the inflated menu, so the settings item can be looked up and handled.
		assertTrue(view.onCreateOptionsMenu(menu));
		assertTrue(view.onOptionsItemSelected(menu.findItem(R.id.action_settings)));

		TestData.click(view, "Back");
		// getNextStartedActivity takes the intent off the queue, so the later Edit check sees only
		// the Edit intent.
		Intent back = shadowOf(view).getNextStartedActivity();
		assertEquals(PatientsLog.class.getName(), back.getComponent().getClassName());
		assertEquals(contactId, back.getStringExtra("contactId"));
		TestData.click(view, "Edit");
		Intent edit = shadowOf(view).getNextStartedActivity();
		assertEquals(EditLog.class.getName(), edit.getComponent().getClassName());
		assertEquals(logId, edit.getStringExtra("logId"));
	}

	/**
	 * Returns -1 while the page view is not created yet or its drawable is not yet a bitmap, which
	 * lets waitFor poll until Picasso delivers, e.g. 40 for the 40x30 picture.
	 */
	static int pageWidth(Activity view, int page) {
		ViewPager pager = view.findViewById(R.id.container);
		if (pager.getChildCount() <= page)
			return -1;
		Drawable drawable = ((ImageView) pager.getChildAt(page)).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	@Test
	public void tabbedViewPagesSavedAndInlinePicturesAndKeepsThemWhenAnotherLogOpens() throws Exception {
		String logId = TestData.log(contactId, "Flu", "", TestData.bitmap(40, 30));
		HashMap<String, String> inline = new HashMap<String, String>();
		inline.put("logId", logId);
		inline.put("note", "");
		// An inline picture has an empty note and only its bytes in the database, no saved file.
		TestData.db().insertPicture(inline, DBTools.getBitmapAsByteArray(TestData.bitmap(60, 30)));
		ViewPatientsLogTabbedActivity view = open(ViewPatientsLogTabbedActivity.class, logId);
		ViewPager pager = view.findViewById(R.id.container);
		assertEquals(2, pager.getAdapter().getCount());
		// Checked without waiting, so the inline picture must be set on page 1 at once.
		assertEquals(60, pageWidth(view, 1));

		open(ViewPatientsLogTabbedActivity.class, TestData.log(contactId, "Cold", "", TestData.bitmap(10, 10)));
		// The first screen's pager still counts 2 after another entry with one picture opens.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void tabbedViewHidesThePagerWithoutPictures() {
		ViewPatientsLogTabbedActivity view = open(ViewPatientsLogTabbedActivity.class,
				TestData.log(contactId, "Flu", ""));
		// An entry with no pictures hides the pager entirely.
		assertEquals(View.GONE, view.findViewById(R.id.container).getVisibility());
	}

	@Test
	public void olderViewShowsTheEntryAndItsPictures() {
		String logId = TestData.log(contactId, "Flu", "", TestData.bitmap(40, 30));
		ViewPatientsLog view = open(ViewPatientsLog.class, logId);
		assertShowsTheEntry(view);
		LinearLayout pictures = view.findViewById(R.id.insertPictureHere);
		assertEquals(1, pictures.getChildCount());
		assertTrue(((ImageView) pictures.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		TestData.click(view, "Edit");
		assertEquals(logId, shadowOf(view).getNextStartedActivity().getStringExtra("logId"));
	}
}
