package com.almero.app.datamanager.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileUtil {
	/**
	 * The entries of a directory, files and directories alike; empty when it cannot be listed.
	 */
	public static ArrayList<File> getFileList(File dir) {
		ArrayList<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null)
			Collections.addAll(list, files);
		return list;
	}
}
