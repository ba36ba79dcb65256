package com.lannotix.wcmapp3.Tool;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the files of a local gallery folder as paths, newest first. A missing folder gives an
 * empty list.
 */
public class FileTools {
	/** The S91 gallery: downloads are written under their final name. */
	public static String[] getUrls(String dirPath) {
		return list(dirPath, false);
	}

	/** The series gallery: a download in progress is a ".tmp" file, which is left out. */
	public static String[] geSeriesUrls(String dirPath) {
		return list(dirPath, true);
	}

	private static String[] list(String dirPath, boolean skipPartial) {
		File[] all = new File(dirPath).listFiles();
		if (all == null) {
			return new String[0];
		}
		File[] files = new File[all.length];
		int count = 0;
		for (File file : all) {
			if (file.isFile() && !(skipPartial && file.getName().endsWith(".tmp"))) {
				files[count++] = file;
			}
		}
		files = Arrays.copyOf(files, count);
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		String[] urls = new String[count];
		for (int i = 0; i < count; i++) {
			urls[i] = files[i].getPath();
		}
		return urls;
	}
}
