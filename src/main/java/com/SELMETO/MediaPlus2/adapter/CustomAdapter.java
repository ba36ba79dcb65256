/*
 * Builds the rows of a remote media file list, each with a select checkbox, name, size, a download
 * button and a play button. For each row, getView compares the file with
 * PlayBackActivity.localRemoteFiles and PlayBackActivity.isDowns, and with the file's own download
 * text, to choose between a download, a loading and a finished state. Checkbox clicks toggle the
 * adapter's selected list and mirror the position into PlayBackActivity.checkDowns. Download
 * clicks start a thread that waits for a free slot under AeeApplication's curdown/maxdown counters
 * before calling AeeApplication.downLoadFile. Play clicks look up a matching entry in the
 * application's preFileslist, then fileslist, and open an image or video viewer.
 */
package com.SELMETO.MediaPlus2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.photoview.ImageViewActivity;
import com.SELMETO.MediaPlus2.photoview.VideoViewActivity;
import com.SELMETO.MediaPlus2.playback.PlayBackActivity;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus3.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CustomAdapter extends BaseAdapter implements Handler.Callback {
    /**
     * Selection state per position, read by getView and exposed live through getSelect; it must
     * hold an entry for every shown position, or getView's get throws and the catch returns the
     * unfilled view.
     */
    private final LinkedList<Boolean> selected = new LinkedList();
    private Context context;
    private List<FileContent> hashlist;
    /**
     * Scratch results for the current getView call: flag means the file is on the device and not
     * being downloaded, isDo means its name is in isDowns.
     */
    private boolean flag = false;
    private boolean isDo = false;
    private LayoutInflater inflater;

    public CustomAdapter(Context context, List<FileContent> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.hashlist = list;
    }

    public List<FileContent> getHashlist() {
        return this.hashlist;
    }

    public int getCount() {
        List<FileContent> list = this.hashlist;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public Object getItem(int i) {
        return this.hashlist.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Handles no messages; returning false lets the Handler deal with every message itself.
     */
    public boolean handleMessage(Message message) {
        return false;
    }

    public LinkedList<Boolean> getSelect() {
        return this.selected;
    }

    /**
     * Recycled rows reuse their ViewHolder from the tag, so every field and listener below is set
     * again on each call to wipe the previous row's state.
     */
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            ViewHolder viewHolder;
            View inflate;
            if (view == null) {
                inflate = this.inflater.inflate(R.layout.listview_item, null);
                view = inflate;
                viewHolder = new ViewHolder();
                viewHolder.cbSelect = (CheckBox) inflate.findViewById(R.id.cbSelect);
                viewHolder.tvContent = (TextView) inflate.findViewById(R.id.tvContent);
                viewHolder.tvsize = (TextView) inflate.findViewById(R.id.tvsize);
                viewHolder.btClick = (ImageView) inflate.findViewById(R.id.btClick);
                viewHolder.btdis = (ImageView) inflate.findViewById(R.id.btdisplay);
                viewHolder.progress = (TextView) inflate.findViewById(R.id.progress);
                inflate.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                inflate = view;
            }
            // Both fields are shared across calls, so they are cleared before each row is checked.
            this.flag = false;
            this.isDo = false;
            final FileContent fileContent = this.hashlist.get(i);
            // Only the first button seen for a name is stored; later calls never replace it, even
            // after that view is recycled for another row.
            if (!AeeApplication.checkViews.containsKey(fileContent.getName())) {
                AeeApplication.checkViews.put(fileContent.getName(), viewHolder.btClick);
            }
            viewHolder.tvsize.setText(fileContent.getSize());
            viewHolder.tvContent.setText(fileContent.getName());
            // The icon test is case-sensitive for only "JPG" and "jpg", while the play click tests
            // the upper-cased name, so "x.Jpg" gets the video icon but opens the image viewer.
            if (!fileContent.getName().endsWith("JPG") && !fileContent.getName().endsWith("jpg")) {
                viewHolder.btdis.setImageResource(R.drawable.playp);
            } else {
                viewHolder.btdis.setImageResource(R.drawable.playf);
            }
            // the three characters before "MEDIA" name the folder, compared with the local file's parent folder
            String substring = fileContent.getUrl().substring(fileContent.getUrl().indexOf("MEDIA") - 3, fileContent.getUrl().indexOf("MEDIA"));
            Iterator<FileAttr> it;
            // Stops at the first local file whose name and parent folder both match; with no local
            // list, both fields stay false.
            if (PlayBackActivity.localRemoteFiles != null) {
                it = PlayBackActivity.localRemoteFiles.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    FileAttr next = it.next();
                    String name = next.getName();
                    // Takes the second-to-last path segment, the parent folder: "a/b/c.mp4" splits
                    // to ["a", "b", "c.mp4"], giving "b".
                    String str = next.getUri().split("/")[next.getUri().split("/").length - 2];
                    if (name.equals(fileContent.getName()) && substring.equals(str)) {
                        Iterator<String> it2 = PlayBackActivity.isDowns.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            } else if (it2.next().equals(name)) {
                                this.isDo = true;
                                break;
                            }
                        }
                        // Local and not queued counts as finished, and the row's FileContent is
                        // marked with the downLoaded text so later calls see it too.
                        if (!this.isDo) {
                            fileContent.setDown(AeeApplication.getStr(R.string.downLoaded));
                            this.flag = true;
                        }
                        break;
                    }
                }
            }
            if (this.flag || this.isDo) {
                // Inside this branch flag is false only when isDo is true, so this test is simply
                // flag: local and not queued shows the finished icon with progress hidden.
                if (this.flag || !this.isDo) {
                    viewHolder.btClick.setEnabled(false);
                    viewHolder.btClick.setImageResource(R.drawable.down_finish);
                    viewHolder.progress.setText(AeeApplication.getStr(R.string.downLoad));
                    viewHolder.progress.setVisibility(4);
                } else if (fileContent.getDown().equals(AeeApplication.getStr(R.string.downLoaded))) {
                    viewHolder.btClick.setEnabled(false);
                    viewHolder.btClick.setImageResource(R.drawable.down_finish);
                    viewHolder.progress.setVisibility(4);
                } else {
                    viewHolder.btClick.setEnabled(false);
                    viewHolder.btClick.setImageResource(R.drawable.down_loading);
                    viewHolder.progress.setText(fileContent.getDown());
                    viewHolder.progress.setVisibility(0);
                }
            } else if (fileContent.getDown().equals(AeeApplication.getStr(R.string.downLoad))) {
                viewHolder.btClick.setEnabled(true);
                viewHolder.btClick.setImageResource(R.drawable.download_btn_n);
                viewHolder.progress.setVisibility(4);
            } else {
                viewHolder.btClick.setEnabled(false);
                viewHolder.btClick.setImageResource(R.drawable.down_loading);
                viewHolder.progress.setText(fileContent.getDown());
                viewHolder.progress.setVisibility(0);
            }
            // The checkbox reflects selected, not its own state, because a recycled checkbox still
            // holds the previous row's tick.
            viewHolder.cbSelect.setChecked(this.selected.get(i).booleanValue());
            viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Flips the stored value for this position; the click toggles the box itself,
                    // so both stay in step.
                    CustomAdapter.this.selected.set(i, Boolean.valueOf(!((Boolean) CustomAdapter.this.selected.get(i)).booleanValue()));
                    if (((Boolean) CustomAdapter.this.selected.get(i)).booleanValue()) {
                        PlayBackActivity.checkDowns.add(Integer.valueOf(i));
                    } else {
                        // A boxed Integer makes remove match the value i rather than treat i as an
                        // index.
                        PlayBackActivity.checkDowns.remove(new Integer(i));
                    }
                }
            });
            viewHolder.btClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Runs off the UI thread because the slot wait below blocks with sleep.
                    new Thread(new Runnable() {
                        public void run() {
                            // The increment is locked on the application instance so that
                            // concurrent clicks each count; the new count may exceed maxdown,
                            // which makes this thread wait.
                            synchronized (AeeApplication.getInstance()) {
                                AeeApplication.getInstance().curdown++;
                            }
                            // wait until the number of running downloads drops to the limit
                            while (true) {
                                AeeApplication instance = AeeApplication.getInstance();
                                // Polls every 100 ms; with maxdown at 2 and three clicks, the
                                // third thread sees curdown at 3 and waits until it drops to 2.
                                if (instance.curdown <= AeeApplication.getInstance().maxdown) {
                                    // The file is read by index when the slot frees, so it is
                                    // whatever sits at position i at that moment.
                                    String name = ((FileContent) CustomAdapter.this.hashlist.get(i)).getName();
                                    String url = ((FileContent) CustomAdapter.this.hashlist.get(i)).getUrl();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(url);
                                    sb.append(name);
                                    String sb2 = sb.toString();
                                    // Recording the name before starting lets getView show this
                                    // row as loading rather than as downloadable.
                                    PlayBackActivity.isDowns.add(name);
                                    AeeApplication.downLoadFile(sb2, name, i);
                                    return;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            });
            viewHolder.btdis.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    boolean z;
                    // Starts from Constants.AMBA_URL plus the name and replaces it with a matching
                    // entry's URL and name from preFileslist, or failing that from fileslist;
                    // names must contain a dot, since split index 1 is read.
                    FileContent fileContent = (FileContent) CustomAdapter.this.hashlist.get(i);
                    String name = fileContent.getName();
                    String url = fileContent.getUrl();
                    StringBuilder sb = new StringBuilder();
                    sb.append(Constants.AMBA_URL);
                    sb.append(name);
                    String sb2 = sb.toString();
                    Iterator it = AeeApplication.getInstance().preFileslist.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            z = false;
                            break;
                        }
                        FileContent fileContent2 = (FileContent) it.next();
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(name.split("\\.")[0]);
                        sb3.append("");
                        // The candidate's base name must contain this base name, with the same
                        // extension and URL: for "A01.MP4", "A01_S.MP4" in the same folder
                        // matches.
                        if (fileContent2.getName().split("\\.")[0].contains(sb3.toString())) {
                            if (fileContent2.getName().split("\\.")[1].equals(name.split("\\.")[1]) && fileContent2.getUrl().equals(url)) {
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append(fileContent2.getUrl());
                                sb4.append(fileContent2.getName());
                                sb2 = sb4.toString();
                                z = true;
                                break;
                            }
                        }
                    }
                    // z set means preFileslist gave a match, so fileslist is not searched; if
                    // neither list matches, the AMBA_URL path is kept.
                    if (!z) {
                        Iterator it2 = AeeApplication.getInstance().fileslist.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            FileContent fileContent3 = (FileContent) it2.next();
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append(name.split("\\.")[0]);
                            sb5.append("");
                            if (fileContent3.getName().split("\\.")[0].contains(sb5.toString())) {
                                if (fileContent3.getName().split("\\.")[1].equals(name.split("\\.")[1]) && fileContent3.getUrl().equals(url)) {
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append(fileContent3.getUrl());
                                    sb6.append(fileContent3.getName());
                                    sb2 = sb6.toString();
                                    break;
                                }
                            }
                        }
                    }
                    // The upper-cased name makes the JPG test case-insensitive; every other
                    // extension opens the video viewer.
                    Intent intent = name.toUpperCase().endsWith("JPG") ? new Intent(CustomAdapter.this.context, ImageViewActivity.class) : new Intent(CustomAdapter.this.context, VideoViewActivity.class);
                    intent.putExtra("fileURL", sb2);
                    intent.putExtra("fileName", name);
                    CustomAdapter.this.context.startActivity(intent);
                }
            });
            return inflate;
        } catch (Exception unused) {
            return view;
        }
    }

    public class ViewHolder {
        public ImageView btClick;
        public ImageView btdis;
        public CheckBox cbSelect;
        public TextView progress;
        public TextView tvContent;
        public TextView tvsize;

        public ViewHolder() {
        }
    }
}
