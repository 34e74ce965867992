/*
 * Result of an order lookup: the order on success, an error otherwise.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

public interface OnCheckOrderListener {
	void onCheckOrderSuccess(ZHPayOrderInfo payOrderInfo);

	void onCheckOrderFailed(ZHErrorInfo errorInfo);
}
