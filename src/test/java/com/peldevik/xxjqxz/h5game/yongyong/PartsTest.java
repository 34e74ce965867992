/*
 * Checks the app's utility classes and the login, pay and JSON library classes under Robolectric.
 * It reads the effects through shadows: toasts, alert dialogs, the log, package metadata, running
 * services and broadcast receivers. Static SDK state is reset and payment is switched off before
 * each test, and a resumed Activity is built as the host. Work posted to the main looper is
 * flushed with idle() before assertions; SDK callbacks are checked with no idling, so they are
 * expected to be synchronous.
 */
package com.peldevik.xxjqxz.h5game.yongyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.utils.PrintLog;
import com.peldevik.xxjqxz.h5game.yongyong.utils.Utils;
import com.peldevik.xxjqxz.h5game.yongyong.utils.WifiStateTool;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnCheckTokenListener;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.views.LoginPasswordDialog;
import com.privilin.payPlugin.PluginEntry;
import com.privilin.payPlugin.callback.OnCheckOrderListener;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.plugin.privilin.HMPay;
import com.veltefen.messagesdk.jackson.Version;
import com.veltefen.messagesdk.jackson.map.ObjectMapper;
import com.veltefen.messagesdk.jackson.map.module.SimpleModule;
import com.veltefen.messagesdk.jackson.map.ser.EnumSerializer;
import com.veltefen.messagesdk.jackson.map.util.EnumValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Utils, PrintLog, WifiStateTool, HMPay, LoginPasswordDialog and EnumSerializer. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * buildActivity(...).setup() creates, starts and resumes the Activity, so it can host dialogs
     * and window flags.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Tests share one JVM, so the login singleton and the pay dialog fields are reset and
        // payment is refused at the start. hmPaySignsInPaysAndChecks relies on its first pay
        // failing.
        AppFlowTest.reset(ZHLoginSDK.class, "instance");
        AppFlowTest.reset(PluginEntry.class, "dialog");
        PluginEntry.setPayAllowed(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void utilsShowTipsAndDialogs() {
        // The toast is shown before Utils.init, so showToastTips is expected to work without an
        // Activity; showDialog is only called after init.
        Utils.showToastTips("提示一");
        assertEquals("提示一", ShadowToast.getTextOfLatestToast());
        Utils.init(activity);
        final List<String> clicks = new ArrayList<>();
        Utils.showDialog("标题", "内容", new Utils.OnDialogClickListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                clicks.add("confirm");
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                clicks.add("cancel");
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内容", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Button clicks reach the listener through the main looper. idle() delivers them, in the
        // order confirm then cancel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("confirm", "cancel"), clicks);
    }

    @Test
    public void utilsReadManifestMetaData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        Bundle meta = new Bundle();
        meta.putString("channel", "yy");
        meta.putInt("gameId", 1001);
        meta.putBoolean("debug", true);
        info.metaData = meta;
        // Putting the metadata Bundle on the shadow package info makes getApplicationInfo return
        // it to the Utils readers.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo = info;
        assertEquals("yy", Utils.getMetaDataOfStringValue(context, "channel"));
        // An int stored in the metadata is read back as text: 1001 becomes "1001".
        assertEquals("1001", Utils.getMetaDataOfStringValue(context, "gameId"));
        // A missing key gives "0", not null.
        assertEquals("0", Utils.getMetaDataOfStringValue(context, "missing"));
        assertEquals(1001, Utils.getMetaDataOfIntValue(context, "gameId"));
        assertTrue(Utils.getMetaDataOfBooleanValue(context, "debug"));
        // The application name comes from the test manifest's label.
        assertEquals("xxjqxz", Utils.getApplicationName(context));
    }

    @Test
    public void utilsSetScreenAnimationsAndFindServices() {
        Utils.setFullScreen(activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        // assertEquals requires exactly these two system UI flags and no others.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, ui);
        Rect size = Utils.getScreenSize(activity);
        assertTrue(size.width() > 0 && size.height() > 0);
        Utils.setActivityAnimIn(activity);
        // setActivityAnimIn is expected to request fade_in as the enter transition.
        assertEquals(android.R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(activity, "com.example.PushService");
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // isServiceRunning matches the class name against the running-service list: false before
        // the list is set, true after, and false for a different name.
        assertFalse(Utils.isServiceRunning(activity, "com.example.PushService"));
        shadowOf(am).setServices(Collections.singletonList(service));
        assertTrue(Utils.isServiceRunning(activity, "com.example.PushService"));
        assertFalse(Utils.isServiceRunning(activity, "com.example.Other"));
    }

    @Test
    public void printLogWritesOnlyWhenEnabled() {
        PrintLog.d("tag-off", "hidden");
        // mEnabled is static, so the finally block turns it back off and later tests don't log.
        // The earlier d call ran while it was off and must leave nothing under its tag.
        PrintLog.mEnabled = true;
        try {
            PrintLog.e("tag-on", "shown");
        } finally {
            PrintLog.mEnabled = false;
        }
        assertTrue(ShadowLog.getLogsForTag("tag-off").isEmpty());
        assertEquals("shown", ShadowLog.getLogsForTag("tag-on").get(0).msg);
    }

    @Test
    public void wifiStateToolReportsBatteryPercentAndWifiOff() {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because Looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        WifiStateTool tool = new WifiStateTool(context, handler);
        tool.onAttachReceiver();
        // level 45 out of scale 50 is expected to be reported as 45 * 100 / 50 = 90 percent in the
        // first message.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // The receivers' work is delivered on the main looper, so idle() runs it before the
        // messages are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.BATTERY_POWER, messages.get(0).what);
        assertEquals(90, messages.get(0).obj);
        // Turning Wi-Fi off and broadcasting the state change must end with a LEVEL_NONE message.
        assertEquals(Constants.LEVEL_NONE, messages.get(messages.size() - 1).what);
        messages.clear();
        // With no active network, a connectivity broadcast must also report LEVEL_NONE first.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.LEVEL_NONE, messages.get(0).what);
        tool.onDetachReceiver();
    }

    /**
     * Keeps the user from onLoginSuccess and whether onLogOut ran; failures are ignored.
     */
    static class Login implements OnLoginListener {
        ZHPayUserInfo user;
        boolean loggedOut;

        @Override
        public void onLoginFailed(ZHErrorInfo info) {
        }

        @Override
        public void onLoginSuccess(ZHPayUserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void onLogOut() {
            loggedOut = true;
        }
    }

    /**
     * A single listener for pay, order, token and update callbacks. Every callback appends to one
     * list, so the test checks the order across all the calls. The update-success flags are
     * ignored.
     */
    static class Results implements OnPayListener, OnCheckOrderListener, OnCheckTokenListener, OnCheckUpdateListener {
        final List<String> seen = new ArrayList<>();

        public void onPayFailed(ZHPayOrderInfo order, ZHErrorInfo error) {
            seen.add("payFailed");
        }

        public void onPaySuccess(ZHPayOrderInfo order) {
            seen.add("paid " + order.orderNo);
        }

        public void onCheckOrderSuccess(ZHPayOrderInfo order) {
            seen.add("order " + order.orderNo);
        }

        public void onCheckOrderFailed(ZHErrorInfo error) {
            seen.add("orderFailed");
        }

        public void onCheckTokenSuccess(ZHPayUserInfo user) {
            seen.add("token " + user.loginToken);
        }

        public void onCheckTokenFailed(ZHErrorInfo error) {
            seen.add("tokenFailed");
        }

        public void onCheckUpdateFailed(ZHErrorInfo error, int failedShowMode) {
            seen.add("updateFailed");
        }

        public void onCheckUpdateSuccess(boolean first, boolean second, boolean third) {
            seen.add("noUpdate");
        }
    }

    @Test
    public void hmPaySignsInPaysAndChecks() {
        Results results = new Results();
        // The update check is expected to report "noUpdate" during init, which makes it the first
        // entry in the list.
        assertTrue(HMPay.init(activity, true, "app", results, false, HMPay.CHECKUPDATE_FAILED_SHOW_NONE));
        // The user center is refused until a user has logged in.
        assertFalse(HMPay.startUserCenter(activity));
        Login login = new Login();
        HMPay.login(activity, login);
        // login shows a dialog, and clicking its confirm button completes the login synchronously.
        AppStart.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(HMPay.isLogined());
        assertEquals(login.user.userName, HMPay.getUserInfo().userName);
        assertTrue(HMPay.startUserCenter(activity));
        HMPay.checkTokenLegal(activity, results);

        ZHPayOrderInfo order = new ZHPayOrderInfo();
        order.orderNo = "o1";
        // While payment is disallowed, pay and checkOrder report failure. After
        // setPayAllowed(true) they succeed and echo the order number "o1".
        HMPay.pay(order, activity, results);
        HMPay.checkOrder("o1", results);
        PluginEntry.setPayAllowed(true);
        HMPay.pay(order, activity, results);
        HMPay.checkOrder("o1", results);
        assertEquals(Arrays.asList("noUpdate", "token " + login.user.loginToken, "payFailed", "orderFailed", "paid o1", "order o1"),
                results.seen);

        // logOut calls onLogOut on the listener that was given to login, and clears the login
        // state.
        assertTrue(HMPay.logOut());
        assertTrue(login.loggedOut);
        assertFalse(HMPay.isLogined());
    }

    @Test
    public void loginPasswordDialogShowsMessageFieldAndButtons() {
        LoginPasswordDialog dialog = new LoginPasswordDialog(activity);
        // The constructor shows the dialog by itself, so the latest dialog is already showing.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        dialog.setMessage("请输入密码");
        View root = shown.getWindow().getDecorView();
        final List<String> clicks = new ArrayList<>();
        // The listeners are attached after the dialog is shown and still receive the clicks, in
        // the order cancel then confirm.
        dialog.setCancelListener(v -> clicks.add("cancel"));
        dialog.setConfirmListener(v -> clicks.add("confirm"));
        AppStart.click(root, "取消");
        AppStart.click(root, "确定");
        assertEquals(Arrays.asList("cancel", "confirm"), clicks);
        TextView message = find(root, TextView.class, "请输入密码");
        assertNotNull(message);
        // A null text makes find return the first EditText in the tree.
        EditText password = find(root, EditText.class, null);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        dialog.hidePasswordInput();
        dialog.hideCancelButton();
        assertEquals(View.GONE, password.getVisibility());
        // Once hideCancelButton has run, a click by the cancel text must report false. The
        // password field is already gone.
        assertFalse(AppStart.click(root, "取消"));
        dialog.dismiss();
        assertFalse(shown.isShowing());
    }

    /**
     * Depth-first search that returns the first view of the given type whose text equals the given
     * text, or any view of the type when text is null. Returns null if nothing matches. The
     * TextView cast only runs when text is non-null, so a text search needs a TextView type.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    enum Color {
        RED, DARK_GREEN;

        @Override
        public String toString() {
            // DARK_GREEN becomes "dark-green": lower case, with the underscore swapped for a
            // hyphen.
            return name().toLowerCase().replace('_', '-');
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "deprecation"})
    public void enumSerializerWritesEnumsByToString() throws Exception {
        SimpleModule module = new SimpleModule("colors", Version.unknownVersion());
        // Class<Color> can't be assigned to Class<Enum<?>> directly, so the cast goes through
        // Class<?>, which is why unchecked warnings are suppressed.
        Class<Enum<?>> type = (Class<Enum<?>>) (Class<?>) Color.class;
        // EnumValues.constructFromToString takes each constant's output text from toString, so the
        // registered serializer writes "red" and "dark-green" instead of the constant names.
        module.addSerializer(Color.class, new EnumSerializer(EnumValues.constructFromToString(type, null)));
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(module);
        assertEquals("[\"red\",\"dark-green\"]", mapper.writeValueAsString(Arrays.asList(Color.RED, Color.DARK_GREEN)));
    }
}
