/*
 * Turns JSON text into beans with fastjson and judges a reply by its rval field. resolveNormalInfo
 * returns null when parsing throws, and checkRval treats null or a non-zero rval as failure, first
 * restarting the session through ControlCMD when rval is -4.
 */
package com.SELMETO.MediaPlus2.utils;

import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.alibaba.fastjson.JSON;

import java.util.List;

public class ResolveJson {

	/**
	 * 解析json 生成bean列表
	 *
	 * @param jsonObject
	 *            json string
	 * @param jsonBean
	 *            bean class
	 * @return bean list
	 */
	private static <T> List<T> getArrayList(String jsonObject, Class<T> jsonBean) {
		return JSON.parseArray(jsonObject.toString(), jsonBean);
	}

	/**
	 * 解析json 生成bean
	 *
	 * @param params
	 *            json string
	 * @param jsonBean
	 *            bean class
	 * @return bean
	 */
	private static <T> T getClass(String params, Class<T> jsonBean) {
		return JSON.parseObject(params, jsonBean);
	}

	public static <T> T resolveNormalInfo (String info, Class<T> jsonBean) {
		try {
			T reSend = getClass(info, jsonBean);
			return reSend;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Objects that are not ReceiveMsg pass as true, and an exception raised while reading rval is
	 * printed and also ends in true.
	 */
	public static boolean checkRval(Object object, int serviceType) {

		if (object == null) {
			return false;
		}

		try {
			if (object instanceof ReceiveMsg) {
				ReceiveMsg info = (ReceiveMsg) object;
				if (info.getRval() != 0) {
					// -4: 会话失效，重新建立会话
					if (info.getRval() == -4) {
						ControlCMD.getInstance().startSesstion(null);
					}
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

}
