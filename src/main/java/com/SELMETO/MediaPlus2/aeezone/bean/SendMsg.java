package com.SELMETO.MediaPlus2.aeezone.bean;

/**
 * Command of the aeezone protocol (ids in AeeConstants). The JSON is built as in
 * bean.SendMsg: {"msg_id":N,"token":T[,"param":P][,"type":K]}.
 */
public class SendMsg extends com.SELMETO.MediaPlus2.bean.SendMsg {

    public SendMsg(int msg_id, String param, String type) {
        super(msg_id, param, type);
    }

    public SendMsg(int msg_id, int token, String param, String type) {
        super(msg_id, token, param, type);
    }

    public SendMsg(String msgName, int msg_id, String param, String type, int tag) {
        super(msgName, msg_id, param, type, tag);
    }
}
