/*
 * Result of a login token check: the user on success, an error otherwise.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;

public interface OnCheckTokenListener {
	void onCheckTokenSuccess(ZHPayUserInfo userInfo);

	void onCheckTokenFailed(ZHErrorInfo errorInfo);
}
