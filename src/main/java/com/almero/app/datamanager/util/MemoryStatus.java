/*
 * Reports whether the two SD roots are mounted and how many bytes each storage area holds in total
 * and has free. Every size call builds a new StatFs on its path, so nothing is cached and each
 * figure is current at the time of the call.
 */
package com.almero.app.datamanager.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage roots and their sizes. The phone's internal SD is the platform's external storage
 * directory; the external SD card is mounted beside it. Internal memory is the data partition.
 */
public class MemoryStatus {
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean externalMemory2Available() {
		// Asks the platform for the state of the derived second root; a path the platform does not
		// know as a volume gets a state other than mounted, so this returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(getExternalMemory2RootDir())));
	}

	public static String getExternalMemoryRootDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * For a primary directory /storage/emulated/0 this gives /storage/emulated/external_sd.
	 */
	public static String getExternalMemory2RootDir() {
		return new File(Environment.getExternalStorageDirectory().getParentFile(), "external_sd").getPath();
	}

	public static long getTotalInternalMemorySize() {
		return getTotalSize(Environment.getDataDirectory().getPath());
	}

	public static long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory().getPath());
	}

	public static long getTotalExternalMemorySize() {
		return getTotalSize(getExternalMemoryRootDir());
	}

	public static long getAvailableExternalMemorySize() {
		return getAvailableSize(getExternalMemoryRootDir());
	}

	public static long getTotalExternalMemory2Size() {
		return getTotalSize(getExternalMemory2RootDir());
	}

	public static long getAvailableExternalMemory2Size() {
		return getAvailableSize(getExternalMemory2RootDir());
	}

	private static long getTotalSize(String path) {
		StatFs stat = new StatFs(path);
		// Bytes are block count times block size, in long arithmetic: 1,000,000 blocks of 4096
		// bytes give 4,096,000,000.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	private static long getAvailableSize(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
