package com.velbevel.bulbul.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {

	public static final int MAX_SIZE = 768;

	/**
	 * Returns a bitmap sampled by a power of two. Scale doubles while one more halving keeps both
	 * sides at least size. Returns null on any exception or OutOfMemoryError.
	 */
	public static Bitmap decodeFile(File f, int size) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This pass reads only the dimensions and allocates no pixels. The other flags on o
			// apply just to this pass, since the real decode uses the fresh o2.
			o.inJustDecodeBounds = true;
			o.inScaled = true;
			o.inDither = false;
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			o.inPreferQualityOverSpeed = false;
			o.inPurgeable = true;
			o.inInputShareable = true;
			FileInputStream boundsIn = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(boundsIn, null, o);
			} finally {
				closeQuietly(boundsIn);
			}

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// The first side to drop below size stops the loop. Example: 3000x2000 with size
				// 768 gives scale 2 and a 1500x1000 result, because one more halving gives 1000
				// for the height.
				if (width_tmp / scale / 2 < size
						|| height_tmp / scale / 2 < size)
					break;
				scale *= 2;
			}
			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream decodeIn = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(decodeIn, null, o2);
			} finally {
				closeQuietly(decodeIn);
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		return null;
	}

	/**
	 * This method returns scaled bitmap for given file and size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(File file,
			int reqWidth, int reqHeight) throws FileNotFoundException {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A missing file throws FileNotFoundException to the caller here. Decode failures are not
		// caught.
		FileInputStream boundsIn = new FileInputStream(file);
		try {
			BitmapFactory.decodeStream(boundsIn, null, options);
		} finally {
			closeQuietly(boundsIn);
		}
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		FileInputStream decodeIn = new FileInputStream(file);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(decodeIn, null, options);
		} finally {
			closeQuietly(decodeIn);
		}

		return bitmap;
	}

	/**
	 * Calculate an inSampleSize for use in a {@link BitmapFactory.Options}
	 * object when decoding bitmaps using the decode* methods from
	 * {@link BitmapFactory}. This implementation calculates the closest
	 * inSampleSize that is a power of 2 and will result in the final decoded
	 * bitmap having a width and height equal to or larger than the requested
	 * width and height.
	 * 
	 * @param options
	 *            An options object with out* params already populated (run
	 *            through a decode* method with inJustDecodeBounds==true
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @return The value to be used for inSampleSize
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: 1000x800 with 200x200 requested gives halves of 500x400. Scale 2 passes, but
		// 400/2 = 200 is not greater than 200, so 2 is returned and the result is 500x400. An
		// image already within bounds returns 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private static void closeQuietly(FileInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}
	
}
