/*
 * Outcome of an update check; a failure also carries a mode for showing it.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnCheckUpdateListener {
	void onCheckUpdateFailed(ZHErrorInfo errorInfo, int failedShowMode);

	void onCheckUpdateSuccess(boolean first, boolean second, boolean third);
}
