/*
 * Provides static file helpers: copying a file through NIO channels, collecting a folder's files
 * to build preview bitmaps, and computing an MD5 hex string. The bitmap helpers call
 * getLastThirdFiles. It flattens one level of subfolders through SortFiles and keeps the first
 * three files. PublicUtils.thisFileType then picks a video thumbnail, a scaled image or a drawable
 * placeholder for each file.
 */
package com.SELMETO.MediaPlus2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus3.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * 使用FileChannel复制文件
	 * */
	public static boolean fileChannelCopy(File src,File dst){
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(src);
		    // FileOutputStream creates or truncates dst at once, so an existing destination is
		    // emptied even if the copy then fails.
		    fo = new FileOutputStream(dst);
		    in = fi.getChannel();//得到对应的文件通道
		    out = fo.getChannel();//得到对应的文件通道
		    long size = in.size();
		    long pos = 0;
		    // transferTo may move fewer bytes than requested, so the loop resumes from pos. A
		    // return of zero or less ends it, and the result is true only if every byte moved: for
		    // example, 10000 bytes sent as 8192 and then 1808 take pos to 10000.
		    while (pos < size) {
		    	long n = in.transferTo(pos, size - pos, out);//连接两个通道，并且从in通道读取，然后写入out通道
		    	if (n <= 0) break;
		    	pos += n;
		    }
		    return pos == size;
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }finally {
		        try {
		        	if (fi != null) fi.close();
		        	if (in != null) in.close();
		        	if (fo != null) fo.close();
		        	if (out != null) out.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }           
		    }
		return false;	
	}
	
	
	/*
	 * 根据路径，获取当前路径下的最后三个文件
	 * */
	public static File[] getLastThirdFiles(String path) {
		File[] fileLists = new File[0];
		List<File> fileList = new ArrayList<File>();
		File[] fileArray = null;
		File file = new File(path);
		// listFiles returns null when path is not a readable directory, and that case gives the
		// empty array.
		File[] tempFile = file.listFiles();
		if (tempFile == null) {
			return fileLists;
		}
		int length = tempFile.length;
		if (length > 0) {
			for (File mFile : tempFile) {
				// A subfolder is replaced by its files in the order SortFiles returns. Plain files
				// are added in listFiles order, which Java does not define.
				if (mFile.isDirectory()) {
					File[] files = SortFiles.sortFolderCreateTimeToFiles(mFile
							.getAbsolutePath());
					for (File listFile : files) {
						fileList.add(listFile);
					}
				} else {
					fileList.add(mFile);
				}
			}
		} else {
			return fileLists;
		}

		fileArray = new File[fileList.size()];
		int i = 0;
		for (File list : fileList) {
			fileArray[i++] = list;
		}
		length = fileArray.length;
		if (length == 0) {
			return fileLists;
		} else if (length >= 3) {
			fileLists = new File[3];
			System.arraycopy(fileArray, 0, fileLists, 0, 3);
		} else if (length == 2) {
			fileLists = new File[2];
			System.arraycopy(fileArray, 0, fileLists, 0, 2);
		} else if (length == 1) {
			// A single file still yields a two-slot array whose second slot is null; the bitmap
			// methods skip null slots.
			fileLists = new File[2];
			System.arraycopy(fileArray, 0, fileLists, 0, 1);
		}

		return fileLists;
	}

	
	
	/**
	 * 获取当前文件夹下的最后一个文件
	 * 
	 * @param path 文件夹路径
	 */
	public static File getLastFile(String path) {
		List<File> fileList = new ArrayList<File>();
		File mFolder = new File(path);
		File[] mTempFolders = mFolder.listFiles();
		if (mTempFolders == null) {
			return null;
		}
		int length = mTempFolders.length;
		if (length > 0) {
			for (File mFile : mTempFolders) {
				if (mFile.isDirectory()) {
					File[] files = SortFiles.sortFolderCreateTimeToFiles(mFile.getAbsolutePath());
					for (File listFile : files) {
						fileList.add(listFile);
					}
				} else {
					fileList.add(mFile);
				}
			}
		} else {
			return null;
		}

		// Returns the final entry of the combined list, so a subfolder listed last supplies its
		// last sorted file.
		return (fileList.isEmpty()) ? null : fileList.get(fileList.size() - 1);
	}

	/**
	 * 获取最后三个缩略的图片
	 * 
	 * @param path 文件夹路径
	 */
	public static Bitmap[] getLastThirdBitmap(String path) {
		File[] fileList = getLastThirdFiles(path);
		int fileListLength = 0;
		fileListLength = (fileList != null) ? fileList.length : 0;
		
		// All three slots start as the placeholder, so any slot with no file keeps it.
		Bitmap[] bitmapList = new Bitmap[3];
		bitmapList[0] = BitmapFactory.decodeResource(AeeApplication.getAppResources(), R.drawable.logo_pic);
		bitmapList[1] = BitmapFactory.decodeResource(AeeApplication.getAppResources(), R.drawable.logo_pic);
		bitmapList[2] = BitmapFactory.decodeResource(AeeApplication.getAppResources(), R.drawable.logo_pic);
		for (int i = 0; i < fileListLength; i++) {
			if (fileList[i] != null) {
				String fileName = fileList[i].getName();
				String filePath = fileList[i].getAbsolutePath();
				String fileType = PublicUtils.thisFileType(fileName);
				if (fileType.equals("video/*")) {// 视频
					bitmapList[i] = ThumbnailUtils.createVideoThumbnail(
							filePath, MediaStore.Images.Thumbnails.MINI_KIND);
				} else if (fileType.equals("image/*")) {// 图片
					bitmapList[i] = BitmapUtils.getImageThumbnail(filePath, 400, 400);
				} else {
					bitmapList[i] = BitmapFactory.decodeResource(AeeApplication.getAppResources(), R.drawable.logo_pic);
				}

			}
			if (i >= 2) {
				break;
			}
		}
		// Swapping slots 0 and 2 reverses the order: files A, B, C give thumbnails C, B, A, and a
		// lone file A lands in slot 2.
		Bitmap tempBitmap = bitmapList[2];
		bitmapList[2] = bitmapList[0];
		bitmapList[0] = tempBitmap;
		return bitmapList;
	}

	/**
	 * 获取最后一个图片
	 * 
	 * @param path 文件夹路径
	 */

	public static Bitmap getLastBitmap(String path) {
		File[] fileList = getLastThirdFiles(path);
		int fileListLength = 0;
		fileListLength = (fileList != null) ? fileList.length : 0;
		Bitmap lastBitmap = BitmapFactory.decodeResource(
				AeeApplication.getAppResources(), R.drawable.icon_lib_bg);
		for (int i = 0; i < fileListLength; i++) {
			if (fileList[i] != null) {
				String fileName = fileList[i].getName();
				String filePath = fileList[i].getAbsolutePath();
				String fileType = PublicUtils.thisFileType(fileName);
				if (fileType.equals("video/*")) {// 视频
					lastBitmap = ThumbnailUtils.createVideoThumbnail(filePath,
							MediaStore.Images.Thumbnails.MINI_KIND);
				} else if (fileType.equals("image/*")) {// 图片
					lastBitmap = BitmapUtils.getImageThumbnail(filePath, 400,400);
				} else {
					lastBitmap = BitmapFactory.decodeResource(
							AeeApplication.getAppResources(),
							R.drawable.icon_lib_bg);
				}

				// i is never negative, so the loop stops at the first non-null entry, which is
				// slot 0 of getLastThirdFiles.
				if (i >= 0) {
					break;
				}
			}
		}

		return lastBitmap;
	}

	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Only len bytes go into the digest each time, so a short final read adds no stale
			// bytes from the buffer.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}
		// Signum 1 reads the 16 digest bytes as a positive number, so a first byte above 0x7f
		// gives no minus sign.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Padded with leading zeros to the 32 hex characters of the standard MD5 text.
		return String.format("%032x", bigInt);
	}
}
