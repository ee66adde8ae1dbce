package com.zennobex.android.jgxcore;

import android.graphics.BitmapFactory;

public class JNIGraphUtils {

	/**
	 * The sample size that brings an image of the given bounds down to about minSideLength on its
	 * shorter side and within maxNumOfPixels: a power of two up to 8, a multiple of 8 above.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// Example: a 4000x3000 image with minSideLength 500 and maxNumOfPixels 1000000 gives lower
		// = ceil(sqrt(12)) = 4, upper = min(8, 6) = 6, size 6, and a sample of 8.
		int size = Math.max(1, Math.max(lower, upper));
		if (size > 8) {
			// Rounds up to a multiple of 8, so a size of 10 gives 16.
			return (size + 7) / 8 * 8;
		}
		int sample = 1;
		while (sample < size) {
			sample <<= 1;
		}
		return sample;
	}
}
