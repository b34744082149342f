package com.obmero.addressbookapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's database: contacts, their log entries and the pictures of each entry. Screens create
 * it in a field initialiser, before they have a base context, so the database opens only when a
 * method is called, and each method closes it again.
 */
public class DBTools extends SQLiteOpenHelper {

	/** Id of the log row that insertLog last added, for returnLastLogId. */
	String lastLogId;

	public DBTools(Context applicationContext) {
		super(applicationContext, "addressbook.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE contacts (contactId INTEGER PRIMARY KEY, firstName TEXT, "
				+ "lastName TEXT, phoneNumber TEXT, emailAddress TEXT, patientSex TEXT, history TEXT)");
		database.execSQL("CREATE TABLE log (logId INTEGER PRIMARY KEY, contactId INTEGER, date TEXT, "
				+ "condition TEXT, dignosis TEXT, medication TEXT)");
		database.execSQL("CREATE TABLE pictures (pictureId INTEGER PRIMARY KEY, logId INTEGER, "
				+ "contactId INTEGER, note TEXT, picture BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS contacts");
		database.execSQL("DROP TABLE IF EXISTS log");
		database.execSQL("DROP TABLE IF EXISTS pictures");
		onCreate(database);
	}

	/** Every row of the query as a map from column name to its text; NULL stays null. */
	private ArrayList<HashMap<String, String>> query(String sql, String... args) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				row.put(cursor.getColumnName(i), cursor.getString(i));
			rows.add(row);
		}
		cursor.close();
		close();
		return rows;
	}

	/** The first row of the query, or an empty map when there is none. */
	private HashMap<String, String> queryOne(String sql, String... args) {
		ArrayList<HashMap<String, String>> rows = query(sql, args);
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	private static ContentValues values(HashMap<String, String> map, String... keys) {
		ContentValues values = new ContentValues();
		for (String key : keys)
			values.put(key, map.get(key));
		return values;
	}

	//////////////////////////////// contacts ////////////////////////////////

	public ArrayList<HashMap<String, String>> getAllContacts() {
		return query("SELECT contactId, firstName FROM contacts ORDER BY firstName COLLATE NOCASE");
	}

	public void insertContact(HashMap<String, String> queryValues) {
		getWritableDatabase().insert("contacts", null, values(queryValues,
				"firstName", "lastName", "phoneNumber", "emailAddress", "patientSex"));
		close();
	}

	public void updateContact(HashMap<String, String> queryValues) {
		getWritableDatabase().update("contacts", values(queryValues,
				"firstName", "lastName", "phoneNumber", "emailAddress", "patientSex"),
				"contactId = ?", new String[] { queryValues.get("contactId") });
		close();
	}

	public HashMap<String, String> getContactInfo(String id) {
		return queryOne("SELECT firstName, lastName, phoneNumber, emailAddress, patientSex, history "
				+ "FROM contacts WHERE contactId = ?", id);
	}

	public void addHistory(String contactId, String notes) {
		ContentValues values = new ContentValues();
		values.put("history", notes);
		getWritableDatabase().update("contacts", values, "contactId = ?", new String[] { contactId });
		close();
	}

	//////////////////////////////// log ////////////////////////////////

	/** The contact's log entries; imageBoolean is "true" for an entry with a picture row. */
	public ArrayList<HashMap<String, String>> getPatientLogWithImageBoolean(String contactId, Context context) {
		return query("SELECT logId, date, condition, CASE WHEN EXISTS (SELECT 1 FROM pictures "
				+ "WHERE pictures.logId = log.logId) THEN 'true' ELSE 'false' END AS imageBoolean "
				+ "FROM log WHERE contactId = ? ORDER BY logId", contactId);
	}

	public void insertLog(HashMap<String, String> queryValues) {
		lastLogId = String.valueOf(getWritableDatabase().insert("log", null, values(queryValues,
				"date", "contactId", "condition", "dignosis", "medication")));
		close();
	}

	public String returnLastLogId() {
		return lastLogId;
	}

	public HashMap<String, String> getPatientHistory(String logId) {
		return queryOne("SELECT logId, contactId, date, condition, dignosis, medication "
				+ "FROM log WHERE logId = ?", logId);
	}

	public void editLog(HashMap<String, String> queryValues) {
		getWritableDatabase().update("log", values(queryValues,
				"date", "contactId", "condition", "dignosis", "medication"),
				"logId = ?", new String[] { queryValues.get("logId") });
		close();
	}

	public void deleteLog(String logId) {
		getWritableDatabase().delete("log", "logId = ?", new String[] { logId });
		close();
	}

	//////////////////////////////// pictures ////////////////////////////////

	/** Takes contactId, logId and note from the map; other keys are ignored. */
	public void insertPicture(HashMap<String, String> queryValues, byte[] picture) {
		ContentValues values = values(queryValues, "contactId", "logId", "note");
		values.put("picture", picture);
		getWritableDatabase().insert("pictures", null, values);
		close();
	}

	/** One map per picture of the entry: "note", the saved file's path, and "picture", a Bitmap. */
	public ArrayList<HashMap<String, Object>> getPictures(String logId, Context context) {
		ArrayList<HashMap<String, Object>> pictures = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT note, picture FROM pictures WHERE logId = ? ORDER BY pictureId", new String[] { logId });
		while (cursor.moveToNext()) {
			HashMap<String, Object> picture = new HashMap<String, Object>();
			byte[] bytes = cursor.getBlob(1);
			picture.put("note", cursor.getString(0));
			picture.put("picture", BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			pictures.add(picture);
		}
		cursor.close();
		close();
		return pictures;
	}

	public void deletePictures(String logId) {
		getWritableDatabase().delete("pictures", "logId = ?", new String[] { logId });
		close();
	}

	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		return outputStream.toByteArray();
	}
}
