/*
 * Adapts the static HMPay API to the BaseChannel and ChannelLifecycle contract, turning its
 * callbacks into nsdk init, login, pay and account-switch callbacks and updating state along the
 * way. init sets up HMPay from the params map and should run before login or pay. One login
 * listener is built on the first login and then reused. Its logout branch either reopens login or,
 * after accountSwitch, lets the switch finish without doing so.
 */
package com.prirotor.nsdk.privilin.v1_1_9_6;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginCancelListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.plugin.privilin.HMPay;
import com.yongyong.nsdk.SDKState;
import com.yongyong.nsdk.bean.NSLoginResult;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.channel.BaseChannel;
import com.yongyong.nsdk.channel.ChannelLifecycle;

import java.util.Map;

public class PrivilinNSdk extends BaseChannel implements ChannelLifecycle {
    /**
     * Set by accountSwitch just before HMPay.switchAccount and cleared in onLogOut, so the logout
     * a switch produces does not call login again.
     */
    boolean switchingAccount = false;
    /**
     * Created on the first login call and reused afterwards, so onDestroy removes the same
     * instance; it stays null until login runs.
     */
    private OnLoginListener loginListener = null;
    private OnLoginCancelListener loginCancelListener = null;

    public PrivilinNSdk() {
        // Only logs and reports nothing to nsdk, so a cancelled login produces no login callback.
        loginCancelListener = new OnLoginCancelListener(){

            @Override
            public void onLoginCancel() {
                log.debug("用户取消登录");
            }

        };
    }

    @Override
    protected void startPay(Activity activity, NSPayInfo info, String order, String ext) {
        ZHPayOrderInfo orderInfo = new ZHPayOrderInfo();
        orderInfo.gameName = info.gameName;
        orderInfo.goodName = info.productName;
        // The price is divided by 100 as a float, so a price of 599 is sent as 5.99.
        orderInfo.goodPrice = info.price / 100f;
        orderInfo.orderNo = order;
        HMPay.pay(orderInfo, activity, new OnPayListener() {
            @Override
            public void onPayFailed(ZHPayOrderInfo payOrderInfo, ZHErrorInfo errorInfo) {
                log.debug("支付失败：" + errorInfo.code + ":" + errorInfo.desc);
                nsdk.onPayCallback(31, "支付失败：" + errorInfo.code + ":" + errorInfo.desc);
            }

            @Override
            public void onPaySuccess(ZHPayOrderInfo payOrderInfo) {
                nsdk.onPayCallback(30, "支付成功");
            }
        });
    }

    @Override
    public void init(final Activity activity, Map<String, String> params) {
        log.debug("开始初始化……");
        // The params map must contain "orientation", and only the value "1" selects portrait.
        // Boolean.parseBoolean gives false for a missing debug value or any value other than
        // "true".
        final boolean isPortrait = params.get("orientation").equals("1");
        final boolean debug = Boolean.parseBoolean(params.get("debug"));
        final String appId = params.get("appId");
        HMPay.setLogEnable(debug);
        // The debug flag also serves as the update flag, and CHECKUPDATE_FAILED_SHOW_NONE is the
        // failed-show mode; both update callbacks are left empty.
        HMPay.init(activity, isPortrait, appId, new OnCheckUpdateListener() {
            @Override
            public void onCheckUpdateFailed(ZHErrorInfo errorInfo, int failedShowMode) {
                // 检查更新失败
            }

            @Override
            public void onCheckUpdateSuccess(boolean first, boolean second, boolean third) {
                // 检查更新成功
            }
        }, debug, HMPay.CHECKUPDATE_FAILED_SHOW_NONE);
        // State and the init callback are set as soon as HMPay.init returns, without using its
        // boolean result or waiting for the update-check listener.
        state = SDKState.Inited;
        nsdk.onInitCallback(10, "初始化成功", state);
    }

    @Override
    public void login(final Activity activity) {
        log.debug("开始登陆初始化：" + activity);
        if (loginListener == null) {
            loginListener = new OnLoginListener() {
                @Override
                public void onLoginFailed(ZHErrorInfo info) {
                    String msg = "登录失败：" + info.code + ":" + info.desc;
                    log.debug(msg);
                    // A failed login drops state back to Inited and reports an empty user name and
                    // token.
                    state = SDKState.Inited;
                    nsdk.onLoginCallback(21, new NSLoginResult("", "", msg, true), state);
                }

                @Override
                public void onLoginSuccess(ZHPayUserInfo userInfo) {
                    log.debug("登录成功");
                    state = SDKState.Logined;
                    nsdk.onLoginCallback(20, new NSLoginResult(userInfo.userName, userInfo.loginToken, "登录成功", true), state);
                }

                @Override
                public void onLogOut() {
                    // 注销回调
                    log.debug("注销回调");
                    nsdk.onAccountSwitchCallBack(60, "切换账号成功");
                    // A logout caused by accountSwitch() does not reopen the login screen
                    if(!switchingAccount)
                        login(activity);
                    // Cleared after every logout whichever branch ran, so only the first logout
                    // after a switch request skips login.
                    switchingAccount = false;
                }
            };
        }
        // The cancel listener is registered again on every login call, before HMPay.login starts.
        HMPay.setLoginCancelListener(loginCancelListener);
        HMPay.login(activity, loginListener);
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void accountSwitch(Activity activity) {
        // When logged in, the switch goes through HMPay and its logout callback; otherwise a plain
        // login starts.
        if (HMPay.isLogined()) {
            switchingAccount = true;
            HMPay.switchAccount(activity);
        } else {
            login(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        HMPay.onPause();
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        HMPay.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // loginListener is still null here if login never ran.
        HMPay.removeLoginListener(loginListener);
        HMPay.removeLoginCancelListener(loginCancelListener);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
