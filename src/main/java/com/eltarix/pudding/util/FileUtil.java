/*
 * Wraps java.io file work: single-file and recursive deletion, copying, pruning a folder to its
 * newest files, reading text lines, and installing zip bundles. Copy and unzip both funnel through
 * writeStream, which creates the destination folder and streams in 8 KB chunks. Every method that
 * opens a stream closes it through closeQuietly in a finally block. The two zip installers first
 * place the archive inside the target folder and then call unzip on that same folder and name, so
 * unzip always expects the archive next to where it unpacks. Failures are logged and reported as
 * false or null rather than thrown.
 */
package com.eltarix.pudding.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: copy, delete, cache trimming, reading a text file by lines, and the HTML and image
 * zip bundles that are copied next to their target folder and unpacked there.
 */
public class FileUtil {
	private static final PLog Log = new PLog("FileUtil");

	/**
	 * Size of each read and write chunk in writeStream.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Deletes one file. A folder or a missing path gives false.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		// isFile is false both for a folder and for a missing path, so neither of them is deleted
		// here.
		if (f.isFile()) {
			return f.delete();
		}
		return false;
	}

	/**
	 * Deletes the folder with everything under it, the folder itself included. A missing folder
	 * gives false.
	 */
	public static boolean deleteDir(String path) {
		if (path == null) {
			return false;
		}
		return deleteRecursive(new File(path));
	}

	/**
	 * Deletes children depth first, since File.delete fails on a non-empty folder; a child's
	 * failure is ignored and shows only as the final delete returning false.
	 */
	private static boolean deleteRecursive(File f) {
		if (!f.exists()) {
			return false;
		}
		// listFiles returns null for a plain file or an unreadable folder, in which case only f
		// itself is deleted.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return f.delete();
	}

	/**
	 * Copies src to dst, replacing dst and creating its folder. Returns false when the copy fails.
	 */
	public static boolean copy(String src, String dst) {
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			return writeStream(in, new File(dst));
		} catch (IOException e) {
			Log.e("copy " + src + " -> " + dst + " : " + e.getMessage());
			return false;
		} finally {
			// Closed here because writeStream leaves its input stream open.
			closeQuietly(in);
		}
	}

	/**
	 * Keeps the keepCount most recently modified files directly in dir and deletes the older ones.
	 * Sub folders are left alone.
	 */
	public static void deleteOldFile(String dir, int keepCount) {
		File[] children = new File(dir).listFiles();
		if (children == null) {
			return;
		}
		List<File> files = new ArrayList<File>();
		for (File child : children) {
			if (child.isFile()) {
				files.add(child);
			}
		}
		// Nothing is deleted when the count is already within the limit, which includes a folder
		// with no files.
		if (files.size() <= keepCount) {
			return;
		}
		File[] sorted = files.toArray(new File[files.size()]);
		// newest first
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The sign of the long difference is returned instead of casting it, since a gap
				// over about 24.8 days would overflow int and flip the order.
				long diff = b.lastModified() - a.lastModified();
				return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
			}
		});
		// A negative keepCount is treated as 0, so every file goes; with keepCount 3 and five
		// files, indexes 3 and 4, the two oldest, are deleted. Failed deletions are ignored.
		for (int i = Math.max(keepCount, 0); i < sorted.length; i++) {
			sorted[i].delete();
		}
	}

	/**
	 * Reads a UTF-8 text file line by line. A missing or unreadable file gives null.
	 */
	public static List<String> getContentFromFile(String path) {
		BufferedReader reader = null;
		try {
			// Lines come back without their terminators; an empty file gives an empty list, not
			// null.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			List<String> list = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
			return list;
		} catch (IOException e) {
			Log.e("getContentFromFile " + path + " : " + e.getMessage());
			return null;
		} finally {
			closeQuietly(reader);
		}
	}

	/**
	 * Copies the asset zipFileName to targetDir/zipFileName and unpacks it into targetDir. The
	 * copied zip is left in place for the caller to delete.
	 */
	public static boolean copyAssetsZipFileToLocalFileByExtract(Context context, String zipFileName, String targetDir) {
		InputStream in = null;
		try {
			in = context.getAssets().open(zipFileName);
			// Written under targetDir with the asset's own name, which is exactly where unzip
			// looks for it.
			if (!writeStream(in, new File(targetDir, zipFileName))) {
				return false;
			}
		} catch (IOException e) {
			Log.e("asset " + zipFileName + " : " + e.getMessage());
			return false;
		} finally {
			closeQuietly(in);
		}
		// The asset stream is already closed by the finally block before unpacking starts.
		return unzip(context, targetDir, zipFileName);
	}

	/**
	 * Copies the zip at sourceFilePath to destDir/zipFileName and unpacks it into destDir. The
	 * copied zip is left in place for the caller to delete.
	 */
	public static boolean copySdcardZipFileToLocalFileByExtract(Context context, String sourceFilePath, String zipFileName, String destDir) {
		// copy creates destDir when it is missing, through writeStream.
		if (!copy(sourceFilePath, destDir + "/" + zipFileName)) {
			return false;
		}
		return unzip(context, destDir, zipFileName);
	}

	/**
	 * Unpacks dir/zipFileName into dir, keeping the folders of the entries and replacing files of
	 * the same name. An entry that would land outside dir fails the unpack.
	 */
	public static boolean unzip(Context context, String dir, String zipFileName) {
		ZipInputStream zis = null;
		try {
			File target = new File(dir);
			// The trailing separator makes the prefix test exact, so a sibling folder such as dir2
			// cannot pass as being inside dir.
			String targetPath = target.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new FileInputStream(new File(target, zipFileName)));
			ZipEntry entry;
			int count = 0;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(target, entry.getName());
				// Canonical paths resolve "..", so an entry such as "../x" is caught here; entries
				// unpacked before it stay written.
				if (!out.getCanonicalPath().startsWith(targetPath)) {
					Log.e("unzip entry outside " + dir + " : " + entry.getName());
					return false;
				}
				if (entry.isDirectory()) {
					// The result of mkdirs is not checked; a file entry under a folder that could
					// not be made then fails in writeStream.
					out.mkdirs();
				} else if (!writeStream(zis, out)) {
					return false;
				}
				zis.closeEntry();
				count++;
			}
			// a file that is not a zip reads as one with no entries
			return count > 0;
		} catch (IOException e) {
			Log.e("unzip " + dir + "/" + zipFileName + " : " + e.getMessage());
			return false;
		} finally {
			closeQuietly(zis);
		}
	}

	/**
	 * Writes the rest of in to the file, creating its folder. in is left open.
	 */
	private static boolean writeStream(InputStream in, File dst) {
		OutputStream out = null;
		try {
			File parent = dst.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e("write " + dst + " : " + e.getMessage());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Close errors are dropped because the data has already been read or written by then.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
