package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：the answer of every user-centre call is JSON {code, notice, ...}: code 1 means success
 * (point!updatePoint also answers 2 for a share that earned its points before), any other code a
 * refusal; notice is the text to show the user. The Out* beans add their own fields.
 */
public class BaseResponse {
	public static final int CODE_SUCCESS = 1;

	private int code;
	private String notice;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * Only code 1 counts as success. The 2 from point!updatePoint reads as false here, so callers
	 * that accept it must check getCode.
	 */
	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}
}
