package com.SELMETO.MediaPlus2.aeezone.widge;

/**
 * One cell of the date-sectioned library grid: the file's uri, its date ("yyyy-MM-dd") and the id
 * of the date header it sits under.
 */
public class GridItem {

    private String path;
    private String time;
    private int section;

    public GridItem(String path, String time) {
        this.path = path;
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public long getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
