package com.SELMETO.MediaPlus2.aeezone.utils;

import com.SELMETO.MediaPlus2.utils.MyToast;

/**
 * MyToast under the name the aeezone screens use: callable from any thread.
 */
public class ToastUtil extends MyToast {
}
