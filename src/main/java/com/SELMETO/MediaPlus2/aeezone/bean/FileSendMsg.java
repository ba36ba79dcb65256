/*
 * Builds the JSON text for a file-send request, describing the local file at sendFilePath by its
 * length and MD5 checksum alongside the message id, session token and offset.
 */
package com.SELMETO.MediaPlus2.aeezone.bean;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSendMsg extends SendMsg {

    private int offset;
    private String sendFilePath;

    public FileSendMsg(int msg_id, String param, String type, int offset, String sendFilePath) {
        super(msg_id, param, type);
        this.offset = offset;
        this.sendFilePath = sendFilePath;
    }


    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        String str = "";

        try {
            object.put("msg_id", msg_id);
            object.put("token", AeeApplication.getInstance().token);
            // Unlike the receive message, no type key is written, and a null param is simply
            // omitted.
            if (param != null)
                object.put("param", param);
            object.put("offset", this.offset);

            // Size and md5sum appear only when the file exists; otherwise the JSON carries just
            // the id, token, param and offset.
            File file = new File(sendFilePath);
            if (file.exists()) {
                object.put("size", file.length());
                object.put("md5sum", AppUtil.getFileMD5(file));
            }

            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
}
