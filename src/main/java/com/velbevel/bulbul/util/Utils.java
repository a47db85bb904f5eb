/*
 * Static helpers for copying streams, decoding a downsampled bitmap, saving a URL's content to a
 * file, and converting between strings and numbers. The parse helpers log a NumberFormatException
 * through Logger and return 0 instead of throwing. The stream and file helpers catch their errors
 * and return normally, so failures show only in logs, or as a null from DecodeFile.
 */
package com.velbevel.bulbul.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velbevel.bulbul.parentialcheck.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Utils {

	/**
	 * Reads up to 2048 bytes per pass and writes exactly the count read, until read returns -1.
	 * Any exception ends the copy silently and leaves partial output. Neither stream is closed
	 * here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 2048;
			byte[] bytes = new byte[buffer_size];
			int count = 0;
			while (true) {
				count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ignored) {
		}
	}

	

	public static Bitmap DecodeFile(File f, int size) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// The scale doubles while both sides at the next scale stay at least size. Example:
			// 1600×1200 with size 300 stops at scale 4, because 1600/4/2 = 200 < 300, giving a
			// 400×300 bitmap.
			while (true) {
				if (width_tmp / scale / 2 < size
						|| height_tmp / scale / 2 < size)
					break;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream in2 = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(in2, null, o2);
			} finally {
				in2.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The whole response is read byte by byte into a buffer that starts at 50 bytes and grows. It
	 * is then written in one call, so the body is held in memory, and the file is opened for
	 * writing only after the full read succeeds.
	 */
	public static void DownloadFromUrl(String imageURL, String fileName) {

		try {
			URL url = new URL(imageURL);
			File file = new File(fileName);

			System.currentTimeMillis();

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			try {
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			if (baf != null) {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			}

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			} finally {
				is.close();
			}

		} catch (IOException e) {
			Log.d("ImageManager", "Error: " + e);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null, malformed or out-of-range text such as "9223372036854775808" gives 0, the same value
	 * that "0" gives.
	 */
	public static long longValueOf(String source) {
		try {
			return Long.valueOf(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return 0;
	}

	/**
	 * Returns the argument unchanged; boxing and unboxing a long can't throw.
	 */
	public static long longValueOf(long source) {
		try {
			return Long.valueOf(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return 0;
	}

	/**
	 * Integer.parseInt doesn't trim, so " 5" is malformed and gives 0.
	 */
	public static int parseInt(String source) {
		try {
			return Integer.parseInt(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return 0;
	}

	/**
	 * Float.parseFloat trims whitespace and accepts forms such as "1e3", so " 1e3" gives 1000.0.
	 */
	public static float parseFloat(String source) {
		try {
			return Float.parseFloat(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return 0;
	}

	public static int intValueOf(String source) {
		try {
			return Integer.valueOf(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return 0;
	}

	/**
	 * String.valueOf on a number always returns its text, so the fallback isn't reached.
	 */
	public static String stringValueOf(int source) {
		try {
			return String.valueOf(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return "";
	}

	public static String stringValueOf(double source) {
		try {
			return String.valueOf(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return "";
	}

	public static String stringValueOf(long source) {
		try {
			return String.valueOf(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return "'";
	}

	/**
	 * Double.valueOf also accepts "NaN" and "Infinity", which return those values rather than 0.
	 */
	public static double doubleValueOf(String source) {
		try {
			return Double.valueOf(source);
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
		}
		return 0;
	}
}
