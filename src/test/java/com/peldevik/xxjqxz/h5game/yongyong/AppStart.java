/*
 * Runs the app's start as one scripted session and prints each stage. LauncherActivity hands over
 * after 3 s, and MainActivity loads the game page from a GameBackend. The screen before sign-in is
 * saved as target/main-screen.png, then the sign-in dialog is confirmed, and the end of the page
 * load triggers the game call. click, shared with AppFlowTest, finds buttons by their text.
 */
package com.peldevik.xxjqxz.h5game.yongyong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.peldevik.xxjqxz.h5game.yongyong.activity.LauncherActivity;
import com.peldevik.xxjqxz.h5game.yongyong.activity.MainActivity;
import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.x5webview.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.GameBackend;

/**
 * The app's start under Robolectric, the Android host here: LauncherActivity, then MainActivity
 * against the backend stand-in, signed in as a player would. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameBackend backend = new GameBackend();
        Constants.BASE_URL = backend.url();
        Constants.defaultUrl = backend.slaveUrl();
        System.out.println("backend stand-in at " + backend.url());

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Three seconds of looper time covers the launcher's delay, so the next started activity
        // is MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("after 3 s: " + next.getComponent().getClassName() + " started, launcher finishing=" + launcher.isFinishing());

        // Built from the launcher's own intent, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        X5WebView web = (X5WebView) ((FrameLayout) main.findViewById(R.id.content_view)).getChildAt(0);
        ShadowWebView sw = shadowOf((android.webkit.WebView) web.getView());
        System.out.println("loaded: " + sw.getLastLoadedUrl());

        View screen = main.getWindow().getDecorView();
        // Drawing needs real pixels, which GraphicsMode NATIVE supplies.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen before sign-in saved to " + png.getAbsolutePath());
        // The dialog MainActivity showed on start is the latest one.
        Dialog signIn = ShadowDialog.getLatestDialog();
        System.out.println("sign-in dialog shown: " + signIn.isShowing());
        click(signIn.getWindow().getDecorView(), "确定");
        System.out.println("signed in as " + Constants.userUid + " on channel " + Constants.channel + " " + Constants.sdkVersion);

        sw.getWebViewClient().onPageFinished((android.webkit.WebView) web.getView(), sw.getLastLoadedUrl());
        // Polls up to 250 × 20 ms, about 5 s, until the page receives its javascript: game call;
        // String.valueOf covers a null URL.
        for (int i = 0; i < 250 && !String.valueOf(sw.getLastLoadedUrl()).startsWith("javascript:"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("game entered: " + sw.getLastLoadedUrl());

        backend.stop();
    }

    /** Clicks the first visible button with this text below the view, as a player would. */
    static boolean click(View view, String text) {
        // isShown requires the button and all its ancestors to be visible, and contentEquals
        // compares the CharSequence text exactly.
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
            // true only when the button had a click listener to run.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches depth-first in child order; the first handled click stops the search.
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
