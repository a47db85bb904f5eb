package quamerex.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipOperations {

	private static final String TAG = "ZipOperations";
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Extracts a zip file to a specified directory.
	 *
	 * @param zipFilePath source zipped file path
	 * @param destDirPath destination directory path.
	 */
	public static void unzip(String zipFilePath, String destDirPath) {
		try {
			extract(zipFilePath, destDirPath);
		} catch (IOException e) {
			// An IOException ends extraction early, leaving files written so far in place.
			Log.e(TAG, "Unziping is failed " + e);
		}

		//Deleting the zipped file from the file path
		File zipFile = new File(zipFilePath);
		// Runs whether or not extraction succeeded, so the archive is always gone afterwards.
		zipFile.delete();

	}

	/**
	 * Extracts every entry of the zip into destDirPath, skipping entries that would resolve outside
	 * it; an IOException stops the extraction and is passed on.
	 */
	public static void extract(String zipFilePath, String destDirPath) throws IOException {
		File destDir = new File(destDirPath);
		if (!destDir.exists()) {
			destDir.mkdir();
		}

		// The trailing separator keeps a sibling such as "out2" from passing a prefix check
		// against "out".
		String destRoot = destDir.getCanonicalPath() + File.separator;
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		try {
		ZipEntry entry = zipIn.getNextEntry();

		// Iterate all the entries in the zipped file and extract each entry.
		while (entry != null) {
			// Entry names may contain "../". The canonical check below drops any entry that
			// resolves outside destRoot.
			String filePath = destDirPath + File.separator + entry.getName();
			// Skip entries that would resolve outside the destination directory.
			if (new File(filePath).getCanonicalPath().startsWith(destRoot)) {
				if (!entry.isDirectory()) {
					//Extracting the file.
					extractFile(zipIn, filePath);
				} else {
					File dir = new File(filePath);
					dir.mkdir();
				}
			}
			// Closing the entry also skips any unread data, including that of dropped entries.
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		} finally {
			zipIn.close();
		}
	}

	/**
	 * Utility method to extract a particular file.
	 * @param zipIn zipInputStream
	 * @param filePath file path
	 * @throws IOException
	 */
	private static void extractFile(ZipInputStream zipIn, String filePath)
			throws IOException {

		File file = new File(filePath);
		// Parents are created here because archives need not list directory entries before their
		// files.
		File parent = new File(file.getParent());
		if (!parent.exists()) {
			parent.mkdirs();
		}
		file.createNewFile();
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		try {
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read;

		// The read returns -1 at the end of the current entry, not the whole archive.
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		} finally {
			bos.close();
		}
	}

	/**
	 * Calculates the file checksum using the MD5 algorithm
	 *
	 * @param file File
	 * @return file check sum
	 */
	public static String calclateCheckSum(File file) {
		// Stays empty on any failure, so callers get "" rather than an exception.
		String fileHash = "";
		InputStream inputStream = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			inputStream = new FileInputStream(file);

			byte[] buffer = new byte[512];
			while (true) {
				int bytesRead = inputStream.read(buffer, 0, 512);
				if (bytesRead == -1)
					break;
				md5.update(buffer, 0, bytesRead);
			}

			// Signum 1 keeps the digest non-negative. toString drops leading zeros, so the result
			// is left-padded to MD5's 32 hex digits.
			BigInteger bigInt = new BigInteger(1, md5.digest());
			fileHash = bigInt.toString(16);
			int checksumLength = 32;
			if (fileHash.length() < checksumLength) {
				int currentLength = fileHash.length();
				int zerosToAdd = checksumLength - currentLength;
				for (int i = 0; i < zerosToAdd; i++) {
					fileHash = "0" + fileHash;
				}
			}
		} catch (Exception ex) {
			System.out.println("Error " + ex.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					System.out.println("Error " + ex.toString());
				}
			}
		}
		return fileHash;
	}


}
