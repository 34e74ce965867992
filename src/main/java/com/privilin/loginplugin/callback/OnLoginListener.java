/*
 * Login outcome callbacks, plus a notice when the signed-in user logs out.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;

public interface OnLoginListener {
	void onLoginFailed(ZHErrorInfo info);

	void onLoginSuccess(ZHPayUserInfo userInfo);

	void onLogOut();
}
