/*
 * Robolectric checks of the app's main flows: launcher timing, the main screen's page and splash,
 * sign-in and game entry, retries of a failing login, saved game URLs, charges, role reports,
 * logout, back-to-exit and lifecycle forwarding. Each test starts from reset singletons and flags
 * and a new GameBackend, whose addresses become Constants.BASE_URL and defaultUrl. It then drives
 * MainActivity through Robolectric's controller and a ShadowWebView. Network replies arrive on
 * other threads, so waitFor polls while draining the main looper, and exits are caught with a
 * SecurityManager.
 */
package com.peldevik.xxjqxz.h5game.yongyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldevik.xxjqxz.h5game.yongyong.activity.LauncherActivity;
import com.peldevik.xxjqxz.h5game.yongyong.activity.MainActivity;
import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.x5webview.X5WebView;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.PluginEntry;
import com.yongyong.nsdk.NSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.GameBackend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The app's jobs from its activities, against the backend stand-in and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    private GameBackend backend;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private X5WebView web;
    /**
     * Shadow of the platform WebView inside web; it records loaded URLs and the WebViewClient.
     */
    private ShadowWebView sw;

    @Before
    public void setUp() throws Exception {
        // app singletons outlive a Robolectric test; every test starts from a fresh process's state
        reset(NSdk.class, "mInstance");
        reset(ZHLoginSDK.class, "instance");
        reset(PayManager.class, "instance");
        reset(PluginEntry.class, "dialog");
        // Billing refuses until a test allows it, so a charge fails by default.
        PluginEntry.setPayAllowed(false);
        // Static flags the app sets during sign-in and page load; left over from an earlier test,
        // they would let a test pass without signing in.
        Constants.jsIsInitial = false;
        Constants.gameIsLogin = false;
        Constants.userUid = null;
        backend = new GameBackend();
        Constants.BASE_URL = backend.url();
        Constants.defaultUrl = backend.slaveUrl();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void reset(Class<?> type, String field) throws Exception {
        // Works only on static fields, since the owner passed to set is null.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets okhttp's answers reach the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; then the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void open() {
        // setup runs create, start, postCreate, resume and visible, so the sign-in dialog is
        // already up afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // The game view is the first child of R.id.content_view, and its getView is the platform
        // WebView.
        web = (X5WebView) ((FrameLayout) main.findViewById(R.id.content_view)).getChildAt(0);
        sw = shadowOf((WebView) web.getView());
    }

    private void confirmSignIn() {
        // Relies on the sign-in dialog being the latest one shown; a later dialog would be clicked
        // instead.
        confirm(ShadowDialog.getLatestDialog());
    }

    private static void confirm(Dialog dialog) {
        assertTrue(AppStart.click(dialog.getWindow().getDecorView(), "确定"));
    }

    private void signIn() throws InterruptedException {
        open();
        confirmSignIn();
        // Sign-in finishes only after the backend answers, which happens off the main thread.
        waitFor(() -> Constants.gameIsLogin);
    }

    private void pageFinished() {
        // Plays the end of a page load by feeding the client the last URL, as if the WebView had
        // finished it.
        sw.getWebViewClient().onPageFinished((WebView) web.getView(), sw.getLastLoadedUrl());
        idle();
    }

    private String alertMessage() {
        // Converts the CharSequence message to a String so that assertEquals compares text, not
        // object types.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Runs the app until it calls System.exit, which is refused so the test JVM lives on. */
    private static void expectExit(Runnable untilExit) {
        SecurityManager previous = System.getSecurityManager();
        // Permits every other check so the test runner keeps working; only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            untilExit.run();
            // Reached only when no exit was attempted; the catch below ignores AssertionError, so
            // the test fails.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run with the previous manager even after a
            // failure.
            System.setSecurityManager(previous);
        }
        // An exit alone is not enough: the app must also have killed its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void launcherOpensMainAfterThreeSecondsAndIgnoresBack() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // true means the launcher consumes back instead of closing.
        assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // 2900 ms is just short of the 3 s delay: nothing has started and the launcher is still
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        // The last 100 ms reach 3000 ms, when MainActivity starts and the launcher finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void mainScreenLoadsDefaultPageUnderSplashWithLoginButton() {
        open();
        // The page address is defaultUrl plus index.html with game and channel ids and a v
        // parameter whose value varies, so only the prefix is checked.
        assertTrue(sw.getLastLoadedUrl().startsWith(backend.slaveUrl() + "index.html?gameUID=xxjqxz&channelUID=apk_yysdk&v="));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_game_login).getVisibility());
        WebView page = (WebView) web.getView();
        // The splash image sits on top as the WebView's last child until the page finishes.
        assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof ImageView);
        // Neither file access nor universal access from file URLs may be on.
        assertFalse(page.getSettings().getAllowFileAccess() || page.getSettings().getAllowUniversalAccessFromFileURLs());
        // A link to another host opens outside the app with ACTION_VIEW and is not loaded in the
        // page.
        sw.getWebViewClient().shouldOverrideUrlLoading(page, "http://other.test/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(sw.getLastLoadedUrl().startsWith("http://other"));
        pageFinished();
        // The finished page removes the splash, leaving the WebView with no children.
        assertEquals(0, page.getChildCount());
    }

    @Test
    public void signInLogsIntoGameAndEntersItOncePageIsLoaded() throws Exception {
        signIn();
        String uid = ZHLoginSDK.getInstance().getUserInfo().userName;
        assertEquals(uid, Constants.userUid);
        assertEquals("privilin", Constants.channel);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_game_login).getVisibility());
        // Login alone does not enter the game; the page must also finish.
        assertFalse(sw.getLastLoadedUrl().startsWith("javascript:"));
        pageFinished();
        // enterApkGame gets a player id starting with cm, a number, the uid, the channel UID and
        // 32 word characters; the URL doubles as the failure message.
        assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().matches(
                "javascript:enterApkGame\\('cm\\w+','\\d+','" + uid + "','apk_yysdk','\\w{32}'\\)"));
    }

    @Test
    public void failedGameLoginIsAskedAgainAndTheThirdFailureExits() throws Exception {
        MockWebServer server = new MockWebServer();
        // Four identical code-0 replies, more than the three requests the app makes before it
        // gives up.
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"busy\"}"));
        server.start();
        // MockWebServer's root URL ends in a slash; removing it lets the app's own "/yysdk/login"
        // path append cleanly.
        Constants.BASE_URL = server.url("/").toString().replaceAll("/$", "");
        open();
        confirmSignIn();
        waitFor(() -> "无法获取数据，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.takeRequest().getPath().startsWith("/yysdk/login?"));
        // Within 500 ms of looper time the retries run out and the app exits with status 0.
        expectExit(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)));
        assertTrue(main.isFinishing());
        // Exactly three login requests were made, so the fourth queued reply is never taken.
        assertEquals(3, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void gameUrlOutsideDefaultIsLoadedAndItsBaseUsedByTheNextStart() {
        open();
        web.loadGame("http://games.test/s2/index.html?cmgePlayerId=p");
        idle();
        assertEquals("http://games.test/s2/index.html?cmgePlayerId=p", sw.getLastLoadedUrl());
        // Its base, everything up to the last slash before the query, is saved under default_url.
        assertEquals("http://games.test/s2/", main.getSharedPreferences(Constants.LOG_TAG, Context.MODE_PRIVATE).getString("default_url", null));
        // Rerunning Application.onCreate plays the next app start.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("http://games.test/s2/", Constants.defaultUrl);
    }

    @Test
    public void enterApkGameWaitsForBothPageAndLoginAndEscapesQuotes() {
        open();
        // The page is finished but nobody is signed in, so no call is made yet.
        pageFinished();
        assertFalse(sw.getLastLoadedUrl().startsWith("javascript:"));
        // The query values carry a quote, a backslash, an empty loginTime and an '=' inside sign;
        // the trailing &x has no value.
        web.loadGame(Constants.defaultUrl + "index.html?cmgePlayerId=O'Neil&loginTime=&userId=a\\b&myChannelUID=apk_yysdk&sign=s=&x");
        idle();
        // O'Neil becomes O\'Neil and a\b becomes a\\b in the JavaScript literal, sign keeps
        // everything after its first '=', and the empty loginTime stays empty.
        assertEquals("javascript:enterApkGame('O\\'Neil','','a\\\\b','apk_yysdk','s=')", sw.getLastLoadedUrl());
    }

    private void charge(String itemDesc) throws Exception {
        // Arguments follow IMainActivity's order: server "7"/"S7", player "r1"/"Hero", item "p60"
        // worth "600", cmgePlayerId "cm1", role level "12" and count "1".
        web.jsCallCharge("7", "S7", "r1", "Hero", "p60", "60元宝", "600", itemDesc, "u", "cm1", "12", "1");
    }

    @Test
    public void chargeEndsUnpaidThenPaidOnceBillingPays() throws Exception {
        signIn();
        charge("coins");
        // With billing still refused, the charge ends in the "充值失败" toast.
        waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        PluginEntry.setPayAllowed(true);
        charge("coins");
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chargeErrorsShowDialogs() throws Exception {
        open();
        // Held now because the alert below would become the latest dialog.
        Dialog signIn = ShadowDialog.getLatestDialog();
        charge("coins"); // before sign-in NSdk.pay refuses
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付异常,参数错误", alertMessage());
        confirm(signIn);
        waitFor(() -> Constants.gameIsLogin);
        // Clears the last alert so the next waitFor sees only a new one.
        ShadowAlertDialog.reset();
        charge(null); // the reply lacks productDesc
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付异常,参数错误", alertMessage());
        ShadowAlertDialog.reset();
        // Port 1 on localhost normally refuses connections, so the order request fails.
        Constants.BASE_URL = "http://127.0.0.1:1";
        charge("coins");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败", alertMessage());
    }

    @Test
    public void roleDataReachesNSdk() throws Exception {
        signIn();
        // NSRoleInfo.toString is logged under the nsdk tag; serverId "7" appears as zoneId and
        // type "levelUp" as dataType.
        web.jsSubmitRoleData("7", "S7", "r1", "Hero", "12", "1700000000", "g1", "levelUp", "p1");
        assertTrue(ShadowLog.getLogsForTag("nsdk").stream().anyMatch(l -> l.msg.contains("roleId=r1, roleName=Hero")
                && l.msg.contains("roleLevel=12") && l.msg.contains("zoneId=7") && l.msg.contains("dataType=levelUp")));
    }

    @Test
    public void logoutShowsLoginButtonAndAccountSwitchSignsInAgain() throws Exception {
        signIn();
        pageFinished();
        String first = Constants.userUid;
        web.logout();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_game_login).getVisibility());
        main.findViewById(R.id.btn_game_login).performClick();
        // The button's account switch signs the SDK user out before asking again.
        assertFalse(ZHLoginSDK.getInstance().isLogined());
        confirmSignIn();
        waitFor(() -> Constants.gameIsLogin);
        // The new sign-in yields a different uid, which the next enterApkGame call carries.
        assertNotEquals(first, Constants.userUid);
        pageFinished();
        assertTrue(sw.getLastLoadedUrl().contains("','" + Constants.userUid + "','"));
    }

    @Test
    public void loginButtonSignsInWhenNobodyIsSignedIn() throws Exception {
        open();
        // Cancelling the first dialog is logged by the channel as "用户取消登录".
        AppStart.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertTrue(ShadowLog.getLogsForTag("nsdk-PrivilinNSdk").stream().anyMatch(l -> l.msg.equals("用户取消登录")));
        // Forgets old dialogs so that confirmSignIn finds the one the button opens.
        ShadowDialog.reset();
        main.findViewById(R.id.btn_game_login).performClick();
        confirmSignIn();
        waitFor(() -> Constants.gameIsLogin);
    }

    @Test
    public void backExitsAfterNSdkAnswers() {
        open();
        // Back is consumed, and the exit comes later, not during the key press.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        expectExit(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleReachesWebViewAndSdk() {
        open();
        controller.pause();
        assertTrue(sw.wasOnPauseCalled());
        controller.resume();
        assertTrue(sw.wasOnResumeCalled());
        // Walks the remaining lifecycle steps, each forwarded through NSdk to the channel.
        controller.pause().stop().restart().start().resume().newIntent(new Intent())
                .configurationChange(new Configuration(main.getResources().getConfiguration()));
        controller.pause().stop().destroy();
        assertTrue(sw.wasDestroyCalled());
        // the channel's listeners are gone: a late sign-in reaches nobody
        ZHLoginSDK.getInstance().signIn(new ZHPayUserInfo("late", "t"));
        // Runs any task the sign-in posted before the check.
        idle();
        assertNull(Constants.userUid);
    }
}
