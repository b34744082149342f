package com.obmero.addressbookapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Asks the gallery for a picture and puts it into the SelectedImageClass selection, which the
 * calling AddLog or EditLog shows when it resumes.
 */
public class InsertPictureActivity extends Activity {

	static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick adds nothing.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					SelectedImageClass.getInstance().setSelectedImage(cursor.getString(0), this);
				cursor.close();
			}
		}
		finish();
	}
}
