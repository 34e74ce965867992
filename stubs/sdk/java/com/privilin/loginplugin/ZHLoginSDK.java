/*
 * Stand-in for the Privilin channel's sign-in service, which is not rebuilt here: it signs in guest
 * accounts on this device through LoginPasswordDialog and keeps the signed-in user in memory.
 * Only the members HMPay calls.
 */
package com.privilin.loginplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginCancelListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.callback.OnRegistCancelListener;
import com.privilin.payPlugin.PluginEntry;

/**
 * Keeps one lazily created shared instance that holds the signed-in user and one listener of each
 * kind. signIn and logOut update the user and notify the login listener, and switchAccount logs
 * out and then starts a new sign-in through PluginEntry.
 */
public class ZHLoginSDK {
	private static ZHLoginSDK instance;

	private ZHPayUserInfo userInfo;
	private OnLoginListener loginListener;
	private OnLoginCancelListener loginCancelListener;
	private OnRegistCancelListener registCancelListener;

	public static synchronized ZHLoginSDK getInstance() {
		if (instance == null) {
			instance = new ZHLoginSDK();
		}
		return instance;
	}

	public boolean init(Activity activity, String appId, boolean isPortrait, OnCheckUpdateListener listener,
			boolean updateFlag, int failedShowMode) {
		checkUpdate(activity, listener, updateFlag, failedShowMode);
		return true;
	}

	/** There is never an update. */
	public void checkUpdate(Context context, OnCheckUpdateListener listener, boolean updateFlag, int failedShowMode) {
		if (listener != null) {
			listener.onCheckUpdateSuccess(false, false, false);
		}
	}

	public ZHPayUserInfo getUserInfo() {
		return userInfo;
	}

	public boolean isLogined() {
		return userInfo != null;
	}

	/** Called by the sign-in dialog. */
	public void signIn(ZHPayUserInfo user) {
		userInfo = user;
		if (loginListener != null) {
			loginListener.onLoginSuccess(user);
		}
	}

	/** Called by the sign-in dialog. */
	public void cancelLogin() {
		if (loginCancelListener != null) {
			loginCancelListener.onLoginCancel();
		}
	}

	public boolean logOut() {
		if (userInfo == null) {
			return false;
		}
		userInfo = null;
		if (loginListener != null) {
			loginListener.onLogOut();
		}
		return true;
	}

	public void switchAccount(Context context) {
		logOut();
		PluginEntry.login(loginListener, context);
	}

	public void onPause() {
	}

	public void onResume(Activity activity) {
	}

	public void setLoginListener(OnLoginListener listener) {
		loginListener = listener;
	}

	public void removeLoginListener(OnLoginListener listener) {
		if (loginListener == listener) loginListener = null;
	}

	public void setLoginCancelListener(OnLoginCancelListener listener) {
		loginCancelListener = listener;
	}

	public void removeLoginCancelListener(OnLoginCancelListener listener) {
		if (loginCancelListener == listener) loginCancelListener = null;
	}

	public void setRegistCancelListener(OnRegistCancelListener listener) {
		registCancelListener = listener;
	}

	public void removeRegistCancelListener(OnRegistCancelListener listener) {
		if (registCancelListener == listener) registCancelListener = null;
	}

	/** Shows the signed-in account. */
	public void startUserCenter(Activity activity, Context context) {
		new AlertDialog.Builder(context).setTitle("用户中心").setMessage("账号：" + userInfo.userName)
				.setPositiveButton("确定", null).show();
	}
}
