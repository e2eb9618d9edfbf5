/*
 * Exception that records the object where a failure happened, an optional underlying exception and
 * a message text. writeLog logs that text under a tag built from the object's class name.
 */
package com.velbetix.comm.Exception;

import com.velbetix.comm.tools.Log;

public class SceException extends Exception {

	private static final long serialVersionUID = 1L;
	private Exception beginEx;
	private Object happenExObj;
	private String exMsg;

	public SceException(Object happenExObj) {
		this.happenExObj = happenExObj;
	}

	public void setBeginEx(Exception ex) {
		this.beginEx = ex;
	}

	/**
	 * Also stores errorInfo as the message that getMessage returns. happenExObj must be non-null,
	 * or building the tag throws NullPointerException.
	 */
	public void writeLog(String errorInfo) {
		exMsg = errorInfo;
		StringBuffer sb = new StringBuffer(exMsg);
		sb.append("\n");
		if (null != beginEx) {
			beginEx.printStackTrace();
		}
		Log.i("SceEx" + happenExObj.getClass().getName(), sb.toString());
	}

	public void setExMsg(String exMsg) {
		this.exMsg = exMsg;
	}

	@Override
	public String getMessage() {
		// The only constructor passes no message to Exception, so super.getMessage() is null and
		// the result is exMsg alone, or the text "null" before any message is set.
		StringBuffer sb = new StringBuffer();
		if (super.getMessage() != null) {
			sb.append(super.getMessage());
			sb.append("\n");
		}
		sb.append(exMsg);
		return sb.toString();
	}
}
