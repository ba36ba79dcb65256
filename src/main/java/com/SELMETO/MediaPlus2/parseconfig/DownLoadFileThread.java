/*
 * Builds the application's shared file lists by scraping the camera's HTTP directory listings for
 * numbered media folders on a background thread. It walks the folders one number at a time and
 * parses each listing page's table with jsoup. Each file becomes a FileContent placed in one of
 * two shared lists without duplicate names. isReadFinish is false while the scan runs and is set
 * true when it ends.
 */
package com.SELMETO.MediaPlus2.parseconfig;

import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus3.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownLoadFileThread extends Thread {
	private String TAG = "ParseConfigThread";
	private File file = null;
	private URL url = null;
	private FileWriter fw = null;

	public DownLoadFileThread() {
		// Set at construction, before start, so readers see the scan as unfinished from the moment
		// the thread exists.
		AeeApplication.getInstance().isReadFinish = false;
	}

	public void run() {
		Log.d(TAG, " ParseConfigThread start ...... ");
		int num = 100;
		try {
			List<FileContent> listFiles = AeeApplication.getInstance().fileslist;
			List<FileContent> listFilesPer = AeeApplication.getInstance().preFileslist;
			
			while (true) {
				url = new URL("http://" + System.getProperty("camera.host", "192.168.42.1") + "/DCIM/" + num + "MEDIA/");
				URLConnection connection = url.openConnection();
				// Opening a folder that cannot be read throws IOException, which ends the loop
				// through the catch below.
				InputStream in = connection.getInputStream();
				if (in != null) {
					in.close();
					// The listing is fetched a second time through jsoup, as a POST with a
					// 60-second timeout, and parsed as HTML.
					Connection conn = HttpConnection.connect(url);
					conn.timeout(60000);
					Document doc = conn.post();
					// This matches every cell after the second in each row, so one row can match
					// several times; the name check below drops the repeats.
					Elements velms = doc.select("table tr td:gt(1)");
					int i = 0;
					for (Element element : velms) {
						// i is never reset, so only the first matched cell of each folder is
						// skipped.
						if (i == 0) {i++;continue;}
						if (element.parent().select("td a").text().toLowerCase().endsWith(".thm")) {
							continue;
						}
						FileContent file = new FileContent();
						file.setUrl(url.toString());
						file.setDown(AeeApplication.getStr(R.string.downLoad));
						file.setName(element.parent().select("td a").text());
						file.setSize(element.parent().select("td:eq(2)").text());
						
						// Names containing "_thm" go to preFileslist and all others to fileslist.
						if (element.parent().select("td a").text().contains("_thm")) {
							boolean isNew = true;
							for (FileContent f : listFilesPer) {
								if (f.getName().equals(file.getName())) {
									isNew = false;
									break;
								}
							}
							if(isNew) listFilesPer.add(file);
						} else {
							boolean isNew = true;
							for (FileContent f : listFiles) {
								if (f.getName().equals(file.getName())) {
									isNew = false;
									break;
								}
							}
							if(isNew) listFiles.add(file);
						}
					}
				} else {
					AeeApplication.getInstance().isReadFinish = true;
					return;
				}
				num ++;
			}
		} catch (MalformedURLException e) {
			AeeApplication.getInstance().isReadFinish = true;
		} catch (IOException e) {
			AeeApplication.getInstance().isReadFinish = true;
		}
	}
}
