/*
 * Builds the JSON text for a file-receive request: toJson writes the message fields together with
 * the session token read from the application instance, and getParamJson separately formats a byte
 * count and checksum pair as a JSON object string.
 */
package com.SELMETO.MediaPlus2.aeezone.bean;

import com.SELMETO.MediaPlus2.AeeApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class FileReceiveMsg extends SendMsg {


    private int offset;


    public FileReceiveMsg(int msg_id, String param, String type, int offset) {
        super(msg_id, param, type);
        this.offset = offset;
    }



    /**
     * Returns an empty string instead of throwing if the JSON object rejects a value, and toJson
     * below does the same.
     */
    public static String getParamJson(int bytesend, String md5sum){
        JSONObject object = new JSONObject();
        String str = "";
        try {
            object.put("bytessent", bytesend);
            object.put("md5sum", md5sum);
            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;

    }



    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        String str = "";

        try {
            object.put("msg_id", msg_id);
            object.put("token", AeeApplication.getInstance().token);
            // A null param or type is left out of the object rather than written as JSON null.
            if (param != null)
                object.put("param", param);
            if (type != null)
                object.put("type", type);
            object.put("offset", this.offset);
            object.put("fetch_size", 0);
            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
}
