/*
 * Singleton front the game drives for init, login, pay, exit and role reports, passing each on to
 * its single PrivilinNSdk channel. A call stores its listener and starts the channel; the channel
 * later answers through the on*Callback methods, which record the SDKState it reports and hand the
 * code to the stored listener. login requires a prior init callback and pay requires a Logined
 * state, both enforced by throwing NSdkException. Activity lifecycle events are forwarded to the
 * channel unchanged.
 */
package com.yongyong.nsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.prirotor.nsdk.privilin.v1_1_9_6.PrivilinNSdk;
import com.yongyong.nsdk.bean.NSAppInfo;
import com.yongyong.nsdk.bean.NSLoginResult;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.bean.NSRoleInfo;
import com.yongyong.nsdk.exception.NSdkException;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel hub the game calls; it holds the one channel this app ships, Privilin.
 */
public class NSdk {
    private static NSdk mInstance;

    private final PrivilinNSdk channel = new PrivilinNSdk();
    private final NSLogger log = new NSLogger("nsdk");
    /**
     * Null until the channel's first init callback; afterwards it holds whatever state the channel
     * last reported.
     */
    private SDKState state;
    private NSRoleInfo roleInfo;
    /**
     * Each listener is replaced by the next call of its kind, so only the latest caller is
     * answered.
     */
    private NSdkListener<String> initListener;
    private NSdkListener<NSLoginResult> loginListener;
    private NSdkListener<String> payListener;
    private NSdkListener<String> accountSwitchListener;

    private NSdk() {
        // Gives the channel its way back; its answers land in onInitCallback, onLoginCallback and
        // the other callback methods.
        channel.nsdk = this;
    }

    /**
     * Synchronized so threads racing on first use still share one instance.
     */
    public static synchronized NSdk getInstance() {
        if (mInstance == null) {
            mInstance = new NSdk();
        }
        return mInstance;
    }

    public String getChannel() {
        return "privilin";
    }

    public String getSdkVersion() {
        return "1.1.9.6";
    }

    public void init(Activity activity, NSAppInfo appInfo, NSdkListener<String> listener) {
        initListener = listener;
        Map<String, String> params = new HashMap<>();
        params.put("appId", appInfo.appId);
        // Configuration.orientation as a decimal string: "1" in portrait, "2" in landscape.
        params.put("orientation", String.valueOf(activity.getResources().getConfiguration().orientation));
        channel.init(activity, params);
    }

    public void login(Activity activity, NSdkListener<NSLoginResult> listener) throws NSdkException {
        // state is set only by onInitCallback or onLoginCallback, so calling login right after
        // init but before its callback throws.
        if (state == null) {
            throw new NSdkException("login before init");
        }
        loginListener = listener;
        channel.login(activity);
    }

    public void pay(Activity activity, NSPayInfo info, NSdkListener<String> listener) throws NSdkException {
        // Any state but Logined, including null or Inited, refuses the pay before the listener is
        // stored.
        if (state != SDKState.Logined) {
            throw new NSdkException("pay before login");
        }
        payListener = listener;
        channel.pay(activity, info);
    }

    /**
     * The Privilin channel has no exit screen of its own, so the exit is confirmed at once.
     */
    public void exit(Activity activity, NSdkListener<Void> listener) throws NSdkException {
        // Answers synchronously with status 50 and a null value; activity is not used.
        listener.callback(50, null);
    }

    public void accountSwitch(Activity activity) {
        channel.accountSwitch(activity);
    }

    public void setAccountSwitchListener(NSdkListener<String> listener) {
        accountSwitchListener = listener;
    }

    /**
     * The Privilin channel reports roles nowhere, so the last one is kept and logged.
     */
    public void submitGameInfo(Activity activity, NSRoleInfo info) {
        roleInfo = info;
        log.debug("submitGameInfo " + info);
    }

    public void onInitCallback(int code, String msg, SDKState state) {
        // Stored before the listener runs, so a listener that calls login at once sees the new
        // state.
        this.state = state;
        if (initListener != null) initListener.callback(code, msg);
    }

    public void onLoginCallback(int code, NSLoginResult result, SDKState state) {
        this.state = state;
        if (loginListener != null) loginListener.callback(code, result);
    }

    public void onPayCallback(int code, String msg) {
        if (payListener != null) payListener.callback(code, msg);
    }

    public void onAccountSwitchCallBack(int code, String msg) {
        if (accountSwitchListener != null) accountSwitchListener.callback(code, msg);
    }

    /** For channels with a floating toolbar; Privilin has none. */
    public void showToolBar(Activity activity) {
    }

    public void hideToolBar(Activity activity) {
    }

    public void onStart(Activity activity) {
        channel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        channel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        channel.onResume(activity);
    }

    public void onPause(Activity activity) {
        channel.onPause(activity);
    }

    public void onStop(Activity activity) {
        channel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        channel.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        channel.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        channel.onConfigurationChanged(activity, newConfig);
    }
}
