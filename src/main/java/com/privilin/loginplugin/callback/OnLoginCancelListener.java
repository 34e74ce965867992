/*
 * Told when the user backs out of the login screen.
 */
package com.privilin.loginplugin.callback;

public interface OnLoginCancelListener {
	void onLoginCancel();
}
