/*
 * Holds one camera file's download bookkeeping, meaning its total size, bytes received and
 * progress, plus the views that display them, all as public mutable fields.
 */
package com.SELMETO.MediaPlus2.aeezone.bean;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotix.wificam.customer.type.ICatchFile;

public class S91DownloadBean {
    public ICatchFile file = null;
    public long fileSize = 0;
    public long curFileLength = 0;
    public long progress = 0;
    public int downloadState = 1;
    public ProgressBar progressBar = null;
    public TextView tv_progress = null;
    public TextView tv_downloadState = null;

    /**
     * The int progress widens to the long field, and downloadState keeps its default of 1.
     */
    public S91DownloadBean(ICatchFile file, long fileSize, long curFileLength, int progress) {
        super();
        this.file = file;
        this.fileSize = fileSize;
        this.curFileLength = curFileLength;
        this.progress = progress;
    }


}
