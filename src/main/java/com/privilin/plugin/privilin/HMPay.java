/*
 * Wraps the login and payment SDKs in static methods so callers need no instances. Each method
 * forwards to a singleton or entry point. ZHLoginSDK handles init, update checks, login state,
 * user info, lifecycle and login listeners. PayManager handles order and token checks and
 * pay-cancel listeners, and PluginEntry starts login and payment. The only state it sets itself is
 * the Logger.enabled flag.
 */
package com.privilin.plugin.privilin;

import android.app.Activity;
import android.content.Context;

import com.privilin.lib.Utils.Logger;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnCheckTokenListener;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginCancelListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.callback.OnRegistCancelListener;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.PluginEntry;
import com.privilin.payPlugin.callback.OnCheckOrderListener;
import com.privilin.payPlugin.callback.OnPayCancelListener;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

public class HMPay {
	/**
	 * Values for the failedShowMode argument of init and checkUpdate, which pass it on unchanged.
	 */
	public static final short CHECKUPDATE_FAILED_SHOW_NONE = 1;
	public static final short CHECKUPDATE_FAILED_SHOW_SURE = 2;
	public static final short CHECKUPDATE_FAILED_SHOW_CANCLEANDSURE = 3;

	/**
	 * Order and token checks report through their listeners rather than through return values.
	 */
	public static void checkOrder(String orderNo, OnCheckOrderListener listener) {
		PayManager.getInstance().getOrderService().checkOrder(orderNo, listener);
	}

	public static void checkTokenLegal(Context context,
			OnCheckTokenListener listener) {
		PayManager.getInstance().getTokenService().checkToken(listener);
	}

	public static void checkUpdate(Context context,
			OnCheckUpdateListener listener,
			boolean updateFlag, int failedShowMode) {
		ZHLoginSDK.getInstance().checkUpdate(context, listener,
				updateFlag, failedShowMode);
	}

	public static ZHPayUserInfo getUserInfo() {
		return ZHLoginSDK.getInstance().getUserInfo();
	}

	/**
	 * The delegated call takes appId before isPortrait, the reverse of this method's parameter
	 * order, and returns the SDK's result as is.
	 */
	public static boolean init(Activity activity, boolean isPortrait,
			String appId,
			OnCheckUpdateListener listener,
			boolean updateFlag, int failedShowMode) {
		return ZHLoginSDK.getInstance().init(activity, appId, isPortrait,
				listener, updateFlag, failedShowMode);
	}

	public static boolean isLogined() {
		return ZHLoginSDK.getInstance().isLogined();
	}

	public static boolean logOut() {
		return ZHLoginSDK.getInstance().logOut();
	}

	/**
	 * Login starts through PluginEntry with the listener before the context, while
	 * setLoginListener registers on ZHLoginSDK instead.
	 */
	public static void login(Context context,
			OnLoginListener listener) {
		PluginEntry.login(listener, context);
	}

	public static void onPause() {
		ZHLoginSDK.getInstance().onPause();
	}

	public static void onResume(Activity activity) {
		ZHLoginSDK.getInstance().onResume(activity);
	}

	public static void pay(ZHPayOrderInfo orderInfo, Activity activity,
			OnPayListener listener) {
		PluginEntry.pay(orderInfo, activity, listener);
	}

	public static void removeLoginCancelListener(
			OnLoginCancelListener listener) {
		ZHLoginSDK.getInstance().removeLoginCancelListener(listener);
	}

	public static void removeLoginListener(
			OnLoginListener listener) {
		ZHLoginSDK.getInstance().removeLoginListener(listener);
	}

	public static void removePayCancelListener(
			OnPayCancelListener listener) {
		PayManager.getInstance().removePayCancelListener(listener);
	}

	public static void removeRegistCancelListener(
			OnRegistCancelListener listener) {
		ZHLoginSDK.getInstance().removeRegistCancelListener(listener);
	}

	/**
	 * Writes a static field on Logger, so the setting is shared rather than tied to one call or
	 * instance.
	 */
	public static void setLogEnable(boolean enable) {
		Logger.enabled = enable;
	}

	public static void setLoginCancelListener(
			OnLoginCancelListener listener) {
		ZHLoginSDK.getInstance().setLoginCancelListener(listener);
	}

	public static void setLoginListener(OnLoginListener listener) {
		ZHLoginSDK.getInstance().setLoginListener(listener);
	}

	public static void setPayCancelListener(
			OnPayCancelListener listener) {
		PayManager.getInstance().setPayCancelListener(listener);
	}

	public static void setRegistCancelListener(
			OnRegistCancelListener listener) {
		ZHLoginSDK.getInstance().setRegistCancelListener(listener);
	}

	public static boolean startUserCenter(Context context) {
		// Opens the user center only when logged in and PluginEntry is not busy, passing null as
		// the first argument; otherwise it returns false and opens nothing.
		if ((ZHLoginSDK.getInstance().isLogined()) && (!PluginEntry.isBusy())) {
			ZHLoginSDK.getInstance().startUserCenter(null, context);
			return true;
		}
		return false;
	}

	/**
	 * Unlike startUserCenter, this runs no login or busy check before delegating.
	 */
	public static void switchAccount(Context context) {
		ZHLoginSDK.getInstance().switchAccount(context);
	}
}
