/*
 * Watches battery level, Wi-Fi signal and on/off state, and network connectivity through one
 * broadcast receiver, and reports each change to the caller's Handler. Signal changes arrive as
 * empty messages whose what is a level from 0 to 3 or Constants.LEVEL_NONE. Battery changes arrive
 * as a BATTERY_POWER message with the percentage in obj. onAttachReceiver starts the updates and
 * onDetachReceiver stops them.
 */
package com.peldevik.xxjqxz.h5game.yongyong.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;

/**
 * 用于获取手机电池信息，wifi信息，信号变化信息等
 */
public class WifiStateTool {
    private Context mContext;
    private Handler mHandler;
    private WifiManager mWifiManager;
    private ConnectivityManager mCM;

    public WifiStateTool(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void onAttachReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); // 当前电池电量
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION); // 信号强度变化
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // 当前wifi状态发生变化
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络连接改变
        mContext.registerReceiver(mReceiver, filter);
    }

    public void onDetachReceiver() {
        if (null != mHandler) {
            // Removes every pending message and callback on that handler, including ones this tool
            // didn't send.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (null != mReceiver) {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so onAttachReceiver must have run first.
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
        if (null != mWifiManager) {
            mWifiManager = null;
        }
        if (null != mCM) {
            mCM = null;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case WifiManager.RSSI_CHANGED_ACTION: // 信号强度变化监听
                    // With Wi-Fi off it reports LEVEL_NONE; otherwise the current RSSI is mapped
                    // to a level from 0 to 3, e.g. a strong signal near -50 dBm gives 3.
                    if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                        mHandler.sendEmptyMessage(Constants.LEVEL_NONE);
                    } else {
                        int degree = WifiManager.calculateSignalLevel(mWifiManager.getConnectionInfo().getRssi(), Constants.LEVEL_DGREE);
                        mHandler.sendEmptyMessage(degree);
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION: // wifi开启关闭监听
                    // Turning Wi-Fi on sends nothing from this branch; a level is sent only when a
                    // signal-strength broadcast arrives.
                    if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                        mHandler.sendEmptyMessage(Constants.LEVEL_NONE);
                    }
                    break;
                case Intent.ACTION_BATTERY_CHANGED: // 电量变化
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Integer division rounds down, e.g. level 45 of scale 100 gives 45, and level
                    // 120 of scale 200 gives 60.
                    int percent = level * 100 / scale;

                    Message msg = Message.obtain();
                    msg.obj = percent;
                    msg.what = Constants.BATTERY_POWER;
                    mHandler.sendMessage(msg);
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION: // 网络连接改变监听
                    NetworkInfo info = mCM.getActiveNetworkInfo();
                    // LEVEL_NONE is sent when there is no active network, when the active network
                    // isn't Wi-Fi, or when Wi-Fi is active but not connected; a connected Wi-Fi
                    // network sends nothing here.
                    if (null != info && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (!info.isConnected()) {
                            mHandler.sendEmptyMessage(Constants.LEVEL_NONE);
                        }
                    } else {
                        mHandler.sendEmptyMessage(Constants.LEVEL_NONE);
                    }

                    break;
            }
        }
    };
}
