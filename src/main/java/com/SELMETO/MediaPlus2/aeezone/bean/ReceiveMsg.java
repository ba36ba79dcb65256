package com.SELMETO.MediaPlus2.aeezone.bean;

/**
 * Reply of the aeezone protocol, built by fastjson (aeezone ResolveJson); same fields as
 * bean.ReceiveMsg.
 */
public class ReceiveMsg extends com.SELMETO.MediaPlus2.bean.ReceiveMsg {
}
