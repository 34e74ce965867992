/*
 * Shows a launch screen that, after a fixed delay, opens MainActivity with an entry animation and
 * then closes itself. The delayed switch is queued on the handler shared through CommonTools, so
 * onDestroy has to clear this screen's posts from it. The back key is consumed during the wait, so
 * the user cannot leave the screen that way.
 */
package com.peldevik.xxjqxz.h5game.yongyong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.utils.CommonTools;
import com.peldevik.xxjqxz.h5game.yongyong.utils.PrintLog;
import com.peldevik.xxjqxz.h5game.yongyong.utils.Utils;

public class LauncherActivity extends Activity
{
    private static Activity me;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Switches to MainActivity after 3000 ms; the post carries this screen as its token, so
        // onDestroy cancels it when the screen goes away first.
        CommonTools.getHandler().postAtTime( new Runnable(){

            @Override
            public void run ()
            {
                PrintLog.i(Constants.LOG_TAG, "start MainActivity");
                Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                startActivity(intent);
                Utils.setActivityAnimIn(LauncherActivity.this);
                // Finishing removes the launcher from the back stack, so it is not left behind
                // MainActivity.
                LauncherActivity.this.finish();
            }
        }, this, SystemClock.uptimeMillis() + 3000);
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        CommonTools.getHandler().removeCallbacksAndMessages(this);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);
        // Only logs: an intent reaching this instance does not reset or restart the pending
        // switch.
        PrintLog.i(Constants.LOG_TAG, "onNewIntent handleIntent");
    }
}
