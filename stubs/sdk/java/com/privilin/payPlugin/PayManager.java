/*
 * Stand-in for the Privilin channel's billing services, which are not rebuilt here: orders are
 * known from what the stand-in's PluginEntry saw paid, tokens from ZHLoginSDK's signed-in user.
 * Only the members HMPay calls.
 */
package com.privilin.payPlugin;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnCheckTokenListener;
import com.privilin.payPlugin.callback.OnCheckOrderListener;
import com.privilin.payPlugin.callback.OnPayCancelListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance that owns an order service and a token service. checkOrder
 * succeeds only for order numbers recorded through the package-private paid, and checkToken
 * succeeds only while ZHLoginSDK has a signed-in user.
 */
public class PayManager {
	private static PayManager instance;

	private final OrderService orderService = new OrderService();
	private final TokenService tokenService = new TokenService();
	private OnPayCancelListener payCancelListener;

	public static synchronized PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	public OrderService getOrderService() {
		return orderService;
	}

	public TokenService getTokenService() {
		return tokenService;
	}

	public void setPayCancelListener(OnPayCancelListener listener) {
		payCancelListener = listener;
	}

	public void removePayCancelListener(OnPayCancelListener listener) {
		if (payCancelListener == listener) payCancelListener = null;
	}

	public static class OrderService {
		private final Map<String, ZHPayOrderInfo> paidOrders = new HashMap<>();

		void paid(ZHPayOrderInfo orderInfo) {
			paidOrders.put(orderInfo.orderNo, orderInfo);
		}

		public void checkOrder(String orderNo, OnCheckOrderListener listener) {
			ZHPayOrderInfo orderInfo = paidOrders.get(orderNo);
			if (orderInfo != null) {
				listener.onCheckOrderSuccess(orderInfo);
			} else {
				listener.onCheckOrderFailed(new ZHErrorInfo(-2, "订单未支付：" + orderNo));
			}
		}
	}

	public static class TokenService {
		public void checkToken(OnCheckTokenListener listener) {
			ZHPayUserInfo user = ZHLoginSDK.getInstance().getUserInfo();
			if (user != null) {
				listener.onCheckTokenSuccess(user);
			} else {
				listener.onCheckTokenFailed(new ZHErrorInfo(-3, "未登录"));
			}
		}
	}
}
