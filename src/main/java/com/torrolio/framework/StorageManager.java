/*
 * Finds where installed files live. init must run first: it records the internal files directory
 * and then each mounted, non-emulated external files directory. getDirectoryForInstall picks the
 * directory with the most usable space, and getInstalledDirectory finds the first one that holds a
 * given manifest file. Both record the chosen path, with a trailing slash, in sInstalledPath,
 * which getInstalledPath returns. Calling init again appends the same entries a second time.
 */
package com.torrolio.framework;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.torrolio.jbgplayer.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManager {

	/**
	 * Pairs a directory with whether it is internal; the flag is used only by toString.
	 */
	private class mountPoint {
		public File directory;
		public Boolean internal;

		public mountPoint(File mDirectory, Boolean isInternal) {
			this.directory = mDirectory;
			this.internal = isInternal;
		}

		@Override
		public String toString() {
			return directory.getAbsolutePath() + " (" + ((internal) ? "Internal" : "External") + ")";
		}
	}

	private static List<mountPoint> mountPoints;

	private static String sInstalledPath;

	public static StorageManager instance = new StorageManager();

	private static String LOG_TAG = "StorageManager";

	private StorageManager() {
		mountPoints = new ArrayList<mountPoint>();
	}

	public void init() {
		Context context = MainActivity.getContext();

		mountPoints.add(new mountPoint(context.getFilesDir(), true));

		try {
			// A NullPointerException in this loop, for example from a null entry in the array,
			// ends the scan. Entries after that point are not added.
			final File[] files = context.getExternalFilesDirs(null);

			for (final File file : files) {
				final String state = Environment.getExternalStorageState(file);

				if (Environment.MEDIA_MOUNTED.equals(state)) {
					boolean emulated = Environment.isExternalStorageEmulated(file);

					if (!emulated) {
						mountPoints.add(new mountPoint(file, false));
					}

				}
			}
		} catch (final NullPointerException e) {
			// external storage is skipped when unavailable
		}
	}

	public File getDirectoryForInstall() {
		File ret = null;
		// The search starts at 0 and needs a strictly greater value to take over, so a directory
		// with no usable space is never chosen. On a tie the earlier directory wins, which puts
		// internal storage first. If nothing has free space, the method returns null and leaves
		// sInstalledPath unchanged.
		long freeSpace = 0;

		for (mountPoint mountPoint : mountPoints) {
			long localFreeSpace = mountPoint.directory.getUsableSpace();

			if (localFreeSpace > freeSpace) {
				freeSpace = localFreeSpace;
				ret = mountPoint.directory;
				sInstalledPath = ret.getAbsolutePath() + "/";
			}
		}

		return ret;
	}

	public File getInstalledDirectory(String sManifest) {
		for (mountPoint mountPoint : mountPoints) {
			// Directories are checked in list order, so internal storage is checked first. A miss
			// on every directory sets sInstalledPath to an empty string.
			if (fileExists(mountPoint.directory, sManifest)) {
				sInstalledPath = mountPoint.directory.getAbsolutePath() + "/";
				return mountPoint.directory;
			}
		}

		// if we get here, then it was not found on any mount point, return null
		sInstalledPath = "";
		return null;
	}

	public String getInstalledPath() {
		return sInstalledPath;
	}

	private void deleteRecursive(File fileOrDirectory) {
		// list() returns null when the directory cannot be read. In that case its children are
		// skipped and only the delete of the directory itself is tried.
		if (fileOrDirectory.isDirectory() && fileOrDirectory.list() != null) {
			for (String child : fileOrDirectory.list()) {
				File temp = new File(fileOrDirectory, child);
				if (temp.isDirectory()) {
					deleteRecursive(temp);
				} else {
					if (!temp.delete()) {
						Log.e("DeleteRecursive", "Delete failed for " + temp.getPath());
					}
				}
			}
		}

		// A directory is deleted only after its contents are gone, because delete() fails on a
		// non-empty directory. The result of this final delete is not checked.
		fileOrDirectory.delete();
	}

	/**
	 * Each registered directory is deleted, including the internal files directory itself.
	 */
	public void deleteInstalledFiles() {
		for (mountPoint mountPoint : mountPoints) {
			deleteRecursive(mountPoint.directory);
		}
	}

	private boolean fileExists(File parentDir, String sFile) {
		return new File(parentDir, sFile).exists();
	}
}
