/*
 * Base for a channel SDK that NSdk drives. Subclasses implement init, login, logout, account
 * switch and startPay, and report results by calling back into nsdk, which NSdk sets when it is
 * constructed.
 */
package com.yongyong.nsdk.channel;

import android.app.Activity;

import com.yongyong.nsdk.NSLogger;
import com.yongyong.nsdk.NSdk;
import com.yongyong.nsdk.SDKState;
import com.yongyong.nsdk.bean.NSPayInfo;

import java.util.Map;
import java.util.UUID;

/**
 * A channel SDK behind NSdk; it reports back through {@link #nsdk}.
 */
public abstract class BaseChannel {
    public NSdk nsdk;
    protected SDKState state;
    /**
     * getClass() gives the runtime subclass, so PrivilinNSdk logs under "nsdk-PrivilinNSdk".
     */
    protected NSLogger log = new NSLogger("nsdk-" + getClass().getSimpleName());

    public abstract void init(Activity activity, Map<String, String> params);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void accountSwitch(Activity activity);

    protected abstract void startPay(Activity activity, NSPayInfo info, String order, String ext);

    /**
     * Starts the channel's pay with a new unique order number and the pay info's privateField as ext.
     */
    public void pay(Activity activity, NSPayInfo info) {
        // A random UUID without its four dashes, which leaves 32 lowercase hex characters.
        String order = UUID.randomUUID().toString().replace("-", "");
        log.debug("pay order " + order);
        startPay(activity, info, order, info.privateField);
    }
}
