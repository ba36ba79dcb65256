// Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): the error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/** The HTTP status code, or 0 when the request failed before a response came. */
	private int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
