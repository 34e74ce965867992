/*
 * Gathers static Android helpers for reading the app label and manifest meta-data, switching an
 * activity to full screen with a hidden navigation bar, reading the real screen size, fade
 * transitions, checking for a running service, and showing toasts and confirm dialogs. The dialog
 * methods use the activity stored by init, so init must run before any of them. The toast methods
 * reuse one shared Toast built from CommonTools.getContext(). The label, meta-data and screen-size
 * lookups catch exceptions and return a default instead of throwing.
 */
package com.peldevik.xxjqxz.h5game.yongyong.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;

public class Utils {

    /**
     * Set by init and read only by the showDialog overloads.
     */
    private static Activity mActivity;

    public interface OnDialogClickListener {
        void onConfirm(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public static void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * 获取应用名称
     */
    public static String getApplicationName(Context context) {
        // Any exception, including a failed cast of the label to String, leaves the result null.
        String applicationName = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
        }
        return applicationName;
    }

    /**
     * 获取指定的meta-data值
     */
    public static boolean getMetaDataOfBooleanValue(Context context, String metaKey) {
        // Gives false when the key is absent, and also when the manifest has no meta-data at all,
        // because info.metaData is then null and the exception is caught.
        boolean metaData = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData.getBoolean(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * 获取指定的meta-data值
     */
    public static int getMetaDataOfIntValue(Context context, String metaKey) {
        // Gives 0 for a missing key, a value that isn't an integer, or a manifest with no
        // meta-data.
        int metaData = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData.getInt(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * 获取指定的meta-data值，非字符串时按整数读取
     */
    public static String getMetaDataOfStringValue(Context context, String metaKey) {
        String metaData = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A numeric manifest value is stored as an integer, so getString returns null for it
            // and the fallback reads it as an int, e.g. 123 gives "123". A missing key also
            // reaches the fallback and gives "0", while a manifest with no meta-data keeps "".
            metaData = info.metaData.getString(metaKey);
            if (null == metaData) {
                int id = info.metaData.getInt(metaKey, 0);
                metaData = String.valueOf(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static void hideNavigationBar(Activity activity) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Runs only on API 11 and up. From API 19, sticky immersive mode lets the bar come back
        // briefly on a swipe and then hide again; older versions fall back to low-profile mode.
        if (currentApiVersion >= 11) {
            Window window = activity.getWindow();
            if (window != null) {
                View rootView = window.getDecorView();
                if (rootView != null) {
                    if (currentApiVersion >= 19) {
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    } else {
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
            }
        }
    }

    /**
     * 获取屏幕真实尺寸
     */
    public static Rect getScreenSize(Activity context) {
        Rect outRect = null;
        if (context != null) {
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            try {
                @SuppressWarnings("rawtypes")
                Class c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                outRect = new Rect(0, 0, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outRect;
    }

    public static void setFullScreen(Activity aty) {
        if (aty != null) {
            Window window = aty.getWindow();
            if (window != null) {
                // This hides the status bar; the navigation bar is hidden separately by
                // hideNavigationBar below.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            hideNavigationBar(aty);
        }
    }

    public static void setActivityAnimIn(Activity aty) {
        if (aty != null) {
            aty.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Uses the same fade pair as setActivityAnimIn; overridePendingTransition only takes effect
     * when called right after startActivity or finish.
     */
    public static void setActivityAnimOut(Activity aty) {
        if (aty != null) {
            aty.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager cManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The Integer.MAX_VALUE limit means no reported service is cut off by the count.
        List<ActivityManager.RunningServiceInfo> services = cManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.size() == 0)
            return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            // serviceName must be the fully qualified class name, since it is compared with
            // ComponentName.getClassName(); matching continues past the first hit without changing
            // the result.
            if (serviceName.equals(info.service.getClassName())) {
                isWork = true;
            }
        }
        return isWork;
    }

    private static Toast mToast;

    public static void showToastTips(int resId) {
        // One Toast is built on first use and reused, so a new tip changes the text of the same
        // toast rather than stacking another. Toast creation needs a Looper thread, normally the
        // main thread.
        if (mToast == null) {
            mToast = Toast.makeText(CommonTools.getContext(), resId, Toast.LENGTH_SHORT);
        }
        mToast.setText(resId);
        mToast.show();
    }

    public static void showToastTips(String content) {
        if (mToast == null) {
            mToast = Toast.makeText(CommonTools.getContext(), content, Toast.LENGTH_SHORT);
        }
        mToast.setText(content);
        mToast.show();
    }

    /**
     * Uses the default title and button labels with no listener, so both buttons just close the
     * dialog.
     */
    public static void showDialog(String msg) {
        showDialog("提示", msg, null);
    }

    public static void showDialog(String title, String msg) {
        showDialog(title, msg, null);
    }

    public static void showDialog(String title, String msg, OnDialogClickListener listener) {
        showDialog(title, msg, "确定", "取消", listener);
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps don't close it and only the
     * two buttons do. A null listener is allowed. Nothing is shown while the init activity is
     * finishing.
     */
    public static void showDialog(String title, String msg, String positiveText, String negativeText, final OnDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onConfirm(dialog);
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onCancel(dialog);
                }
            }
        });
        if (!mActivity.isFinishing()) {
            builder.create().show();
        }
    }
}
