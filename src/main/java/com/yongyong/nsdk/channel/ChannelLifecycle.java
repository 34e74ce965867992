/*
 * Activity lifecycle hooks a channel can receive, each with the activity it concerns. NSdk
 * forwards onStart, onRestart, onResume, onPause, onStop, onDestroy, onNewIntent, onActivityResult
 * and onConfigurationChanged to its channel; it has no onBackPressed pass-through.
 */
package com.yongyong.nsdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The activity lifecycle steps NSdk hands on to a channel.
 */
public interface ChannelLifecycle {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onBackPressed(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
