/*
 * Tests SelectedImageClass on its own: the history of selected pictures with its undo and redo
 * index, and the static TrimBitmap and rotation helpers. Each test starts from a reset singleton
 * filled with eleven pictures 1 px high, whose widths 1 to 11 identify them.
 */
package com.obmero.addressbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectedImageClassTest {

	SelectedImageClass images;
	Bitmap[] added = new Bitmap[11];

	@Before
	public void addElevenPictures() {
		SelectedImageClass.reset();
		images = SelectedImageClass.getInstance();
		for (int i = 0; i < added.length; i++)
			images.setSelectedImage(added[i] = TestData.bitmap(i + 1, 1));
	}

	@Test
	public void historyKeepsTheLastTenAndUndoRedoStopAtItsEnds() {
		// Eleven additions keep ten: the oldest, width 1, is dropped, so added[1] comes first and
		// the index points at the newest, position 9.
		assertEquals(10, images.selectedImageSafe.size());
		assertSame(added[1], images.selectedImageSafe.get(0));
		assertEquals(9, images.imageSafeIndex);

		// Redo at the newest entry leaves the current picture unchanged.
		images.getNextFromSafe();
		assertSame(added[10], images.getSelectedImage());
		// Twelve steps is more than the ten entries, so the index must stop at 0 and at 9 instead
		// of wrapping or throwing.
		for (int i = 0; i < 12; i++)
			images.getPreviousFromSafe();
		assertEquals(0, images.imageSafeIndex);
		assertSame(added[1], images.getSelectedImage());
		for (int i = 0; i < 12; i++)
			images.getNextFromSafe();
		assertEquals(9, images.imageSafeIndex);
		assertSame(added[10], images.getSelectedImage());
	}

	@Test
	public void trimCutsTransparentBordersAndRotationSwapsSides() {
		Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
		// A blue square covering columns 0 to 3 and rows 2 to 5 of a transparent 10 x 8 bitmap.
		for (int x = 0; x <= 3; x++)
			for (int y = 2; y <= 5; y++)
				bitmap.setPixel(x, y, Color.BLUE);
		Bitmap trimmed = SelectedImageClass.TrimBitmap(bitmap);
		// Content on the left edge and its last column and row are kept.
		assertEquals(4, trimmed.getWidth());
		assertEquals(4, trimmed.getHeight());
		assertEquals(0, SelectedImageClass.startWidth);
		// TrimBitmap records the crop's top-left corner in the static startWidth and startHeight.
		assertEquals(2, SelectedImageClass.startHeight);
		assertEquals(Color.BLUE, trimmed.getPixel(0, 0));
		assertEquals(Color.BLUE, trimmed.getPixel(3, 3));
		// A fully transparent picture has nothing to cut to and stays whole.
		assertEquals(10, SelectedImageClass.TrimBitmap(Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888)).getWidth());

		images.setSelectedImage(TestData.bitmap(4, 2));
		// Rotating the current 4 x 2 picture by 90 degrees swaps its sides to 2 x 4.
		images.move90DegreesRight();
		assertEquals(2, images.getSelectedImage().getWidth());
		assertEquals(4, images.getSelectedImage().getHeight());
	}
}
