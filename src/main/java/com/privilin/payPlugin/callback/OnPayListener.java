/*
 * Pay outcome callbacks; a failure reports both the order and the error.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

public interface OnPayListener {
	void onPayFailed(ZHPayOrderInfo payOrderInfo, ZHErrorInfo errorInfo);

	void onPaySuccess(ZHPayOrderInfo payOrderInfo);
}
