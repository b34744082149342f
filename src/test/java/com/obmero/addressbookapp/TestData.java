package com.obmero.addressbookapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Data put in through DBTools as the screens store it, and what the screen tests share. */
final class TestData {

	static DBTools db() {
		return new DBTools(RuntimeEnvironment.getApplication());
	}

	static String contact(String name, String age, String phone, String sex) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("firstName", name);
		map.put("lastName", age);
		map.put("phoneNumber", phone);
		map.put("emailAddress", "");
		map.put("patientSex", sex);
		db().insertContact(map);
		for (HashMap<String, String> contact : db().getAllContacts())
			if (contact.get("firstName").equals(name))
				return contact.get("contactId");
		throw new AssertionError(name);
	}

	/** A log entry with medication "Rest" and the pictures saved as AddLog saves them. */
	static String log(String contactId, String condition, String diagnosis, Bitmap... pictures) {
		DBTools db = db();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("date", "10:00 Mon 5 Jan 2026");
		map.put("contactId", contactId);
		map.put("condition", condition);
		map.put("dignosis", diagnosis);
		map.put("medication", "Rest");
		db.insertLog(map);
		String logId = db.returnLastLogId();
		picturesFolder();
		for (int x = 0; x < pictures.length; x++) {
			map.put("logId", logId);
			map.put("note", SelectedImageClass.saveImageToSD(pictures[x], contactId + "_" + logId + "_" + x));
			db.insertPicture(map, DBTools.getBitmapAsByteArray(pictures[x]));
		}
		return logId;
	}

	static Bitmap bitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	/** A device has the public Pictures folder; Robolectric's storage does not. */
	static void picturesFolder() {
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
	}

	/** Clicks the view showing this text, so that the layout's onClick is used. */
	static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		idle();
	}

	static boolean dialogShows(String text) {
		ArrayList<View> views = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return !views.isEmpty();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done, while background work (AsyncTask, Picasso) goes on. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Advances the clock too: Picasso's dispatcher waits on it between batches.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
