/*
 * A signed-in user's name and login token, as the login callbacks deliver them.
 */
package com.privilin.loginplugin;

public class ZHPayUserInfo {
	public String userName;
	public String loginToken;

	public ZHPayUserInfo(String userName, String loginToken) {
		this.userName = userName;
		this.loginToken = loginToken;
	}
}
