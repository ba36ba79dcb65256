/*
 * Lists directory entries and orders them by name, by modification time or by a stored time
 * string. getLocalFiles builds FileAttr records from sortFolderCreateTimeToFiles, so its lists
 * come out newest first. The sort helpers create a missing folder with mkdir before reading it,
 * and return an empty result for a null path or an empty folder.
 */
package com.SELMETO.MediaPlus2.utils;

import com.SELMETO.MediaPlus2.bean.FileAttr;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件列表排序
 *
 */
public class SortFiles {


    /**
     * With isFolder true, only the subdirectories of path are read, and their entries are
     * flattened in subdirectory listing order, each group newest first; plain files sitting
     * directly in path are skipped. For example, a path holding A/{x,y} and f.txt yields x and y
     * only. With isFolder false, the entries of path itself are used.
     */
    public static List<FileAttr> getLocalFiles(boolean isFolder, String path){
        List<FileAttr> files = new ArrayList<FileAttr>();
        if (isFolder) { // 处理文件夹列表
            File[] tempFileFloder = new File(path).listFiles();
            // listFiles returns null when path is missing or is not a directory, so both cases
            // give an empty list here.
            if (tempFileFloder == null || tempFileFloder.length <= 0) {
                return files;
            }
            for (File floder : tempFileFloder) {
                if (floder.isDirectory()) {
                    File[] tempFiles = sortFolderCreateTimeToFiles(floder
                            .getAbsolutePath());
                    for (File fb : tempFiles) {
                        String fileName = fb.getName();
                        // createTime holds lastModified in milliseconds as a decimal string, which
                        // is what sortCreateTime later compares.
                        String creatTime = "" + fb.lastModified();
                        boolean isDIR = fb.isDirectory();
                        String filePath = fb.getAbsolutePath();
                        FileAttr fileAttr = new FileAttr(fileName, creatTime, isDIR, filePath);
                        files.add(fileAttr);
                    }
                }
            }
        } else {
            // 处理单个列表
            File[] tempFiles = SortFiles
                    .sortFolderCreateTimeToFiles(path);
            for (File fb : tempFiles) {
                String fileName = fb.getName();
                String creatTime = "" + fb.lastModified();
                boolean isDIR = fb.isDirectory();
                String filePath = fb.getAbsolutePath();
                FileAttr fileAttr = new FileAttr(fileName, creatTime, isDIR, filePath);
                files.add(fileAttr);
            }
        }
        return files;
    }


    /**
     * Returns the absolute paths of every entry in path, sorted ascending by plain String order,
     * so upper-case names sort before lower-case ones. A missing folder is created first and
     * yields an empty list.
     */
    public static List<String> sortFolder(String path){
        List<String> listFolder = new ArrayList<String>();
        if (path == null) {
            return listFolder;
        }
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        if (folder.exists()) {
            if (folder.isDirectory()) {
                if (folder.listFiles().length == 0) {
                    return listFolder;
                }
            }
            File lFiles[] = folder.listFiles();
            int lFileCount = folder.listFiles().length;
            listFolder.clear();
            String absolutePathString = null;
            if (lFileCount > 0) {
                for (int lIndex = 0; lIndex < lFileCount; lIndex++) {
                    absolutePathString = lFiles[lIndex].getAbsolutePath();
                    listFolder.add(absolutePathString);
                }
                Collections.sort(listFolder);
            }
        }
        return listFolder;
    }

    /**
     * 文件按名称倒序排序
     *
     * @param fileFloder 路径
     *
     */
    public static File[] sortFolderToFiles(String fileFloder) {
        File[] tempFiles = {};
        if (fileFloder == null) {
            return tempFiles;
        }

        File folder = new File(fileFloder);
        if (!folder.exists()) {
            folder.mkdir();
        }
        if (folder.exists()) {
            if (folder.isDirectory()) {
                if (folder.listFiles().length == 0) {
                    return tempFiles;
                }
            }
           tempFiles = folder.listFiles();
            if (folder.listFiles().length > 0) {
                Arrays.sort(tempFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // The arguments are swapped so names sort descending, e.g. b, a, c becomes
                        // c, b, a.
                        return file2.getName().compareTo(file1.getName());
                    }
                });
            }
        }

        return tempFiles;
    }

    /**
     * 根据创建时间最新文件排序
     *
     * @param fileFloder 路径
     * */

    public static File[] sortFolderCreateTimeToFiles(String fileFloder) {
        File[] tempFiles = {};
        if (fileFloder == null) {
            return tempFiles;
        }

        File folder = new File(fileFloder);
        if (!folder.exists()) {
            folder.mkdir();
        }
        if (folder.exists()) {
            if (folder.isDirectory()) {
                if (folder.listFiles().length == 0) {
                    return tempFiles;
                }
            }
            tempFiles = folder.listFiles();
            if (folder.listFiles().length > 0) {
                Arrays.sort(tempFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // Returning an explicit -1, 0 or 1 keeps newer files first without
                        // narrowing the long difference of timestamps to int, which could flip its
                        // sign for gaps past about 24 days.
                        if (file2.lastModified() - file1.lastModified() > 0) {
                            return 1;
                        } else if (file2.lastModified() == file1.lastModified()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }
        }

        return tempFiles;
    }

    /**
     *    根据创建时间（list）排序
     * */

    public static List<FileAttr> sortCreateTime(List<FileAttr> filesList) {
        // Sorts the given list in place by comparing createTime strings in reverse, and returns
        // that same list object rather than a copy.
        Collections.sort(filesList, new Comparator<FileAttr>() {
            @Override
            public int compare(FileAttr lhs, FileAttr rhs) {
                return rhs.getCreateTime().compareTo(lhs.getCreateTime());
            }
        });
        return filesList;
    }


}
