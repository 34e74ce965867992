/*
 * Error code and description passed to the SDK's failure callbacks.
 */
package com.privilin.loginplugin;

public class ZHErrorInfo {
	public int code;
	public String desc;

	public ZHErrorInfo(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}
}
