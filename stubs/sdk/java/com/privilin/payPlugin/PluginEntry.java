/*
 * Stand-in for the Privilin channel's sign-in and billing entry, which is not rebuilt here. Sign-in
 * makes a new guest account on this device; billing answers unpaid unless a test's own call to
 * setPayAllowed(true) says otherwise. Only the members HMPay calls, and that switch.
 */
package com.privilin.payPlugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.views.LoginPasswordDialog;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

import java.util.UUID;

public class PluginEntry {
	private static LoginPasswordDialog dialog;
	private static boolean payAllowed = false;

	/** For tests only: whether the stand-in's billing pays. */
	public static void setPayAllowed(boolean allowed) {
		payAllowed = allowed;
	}

	public static boolean isBusy() {
		return dialog != null;
	}

	/**
	 * Offers a new guest account; confirm signs it in with a fresh token, cancel reports the cancel.
	 */
	public static void login(OnLoginListener listener, Context context) {
		final ZHLoginSDK sdk = ZHLoginSDK.getInstance();
		sdk.setLoginListener(listener);
		final String guest = "guest" + UUID.randomUUID().toString().substring(0, 8);
		dialog = new LoginPasswordDialog(context);
		dialog.hidePasswordInput();
		dialog.showCancelButton();
		dialog.setMessage("游客账号：" + guest);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				sdk.signIn(new ZHPayUserInfo(guest, UUID.randomUUID().toString()));
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				sdk.cancelLogin();
			}
		});
	}

	private static void close() {
		dialog.dismiss();
		dialog = null;
	}

	public static void pay(ZHPayOrderInfo orderInfo, Activity activity, OnPayListener listener) {
		if (payAllowed) {
			PayManager.getInstance().getOrderService().paid(orderInfo);
			listener.onPaySuccess(orderInfo);
		} else {
			listener.onPayFailed(orderInfo, new ZHErrorInfo(-1, "未支付"));
		}
	}
}
