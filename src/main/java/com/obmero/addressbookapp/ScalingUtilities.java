package com.obmero.addressbookapp;

import android.graphics.Bitmap;

/**
 * Scales pictures without stretching them.
 */
public class ScalingUtilities {

	/** Scale the whole picture to fit inside the box; the only logic the app uses. */
	public static final int FIT = 0;

	/**
	 * The bitmap scaled by one factor on both sides, so that it fits inside dstWidth x dstHeight
	 * and touches the box on at least one side.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, int scalingLogic) {
		float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(),
				(float) dstHeight / unscaledBitmap.getHeight());
		int width = Math.max(1, Math.round(unscaledBitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(unscaledBitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
	}
}
