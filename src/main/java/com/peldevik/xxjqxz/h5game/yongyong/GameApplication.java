/*
 * Fills the process-wide settings every screen reads at start-up. It hands the context to
 * CommonTools, then sets Constants.BASE_URL, then sets Constants.defaultUrl, preferring a saved
 * game base over the built-in default.
 */
package com.peldevik.xxjqxz.h5game.yongyong;

import android.app.Application;
import android.content.Context;

import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.utils.CommonTools;

/**
 * Sets the shared context and the backend and game addresses before any screen starts.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that any later CommonTools.getContext or getString call finds a context.
        CommonTools.init(this);
        Constants.BASE_URL = BuildConfig.BASE_URL;
        // X5WebView.loadGame saves the base of a game URL outside defaultUrl; the next start uses it.
        Constants.defaultUrl = getSharedPreferences(Constants.LOG_TAG, Context.MODE_PRIVATE)
                .getString("default_url", BuildConfig.DEFAULT_URL);
    }
}
