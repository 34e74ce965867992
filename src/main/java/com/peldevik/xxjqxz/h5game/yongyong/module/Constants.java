/*
 * Holds process-wide settings as static fields. Some are fixed values such as the log tag, asset
 * URL pieces, request paths and message codes. Others, like BASE_URL, the user ids, the channel
 * and the init and login flags, are assigned at runtime by other code and read later.
 */
package com.peldevik.xxjqxz.h5game.yongyong.module;

public class Constants {

    /**
     * 用于判断js是否初始化
     */
    public static boolean jsIsInitial;

    /**
     * 用于判断游戏是否登录
     */
    public static boolean gameIsLogin;

    /**
     * 请求基础地址
     */
    public static String BASE_URL;

    /**
     * sdk版本
     */
    public static String sdkVersion;

    /**
     * yysdk用户userUid
     */
    public static String userUid;

    /**
     * yysdk用户usersid
     */
    public static String userSid;

    /**
     * 日志标签
     */
    public static String LOG_TAG = "[yysdk]----->";

    /**
     * wifi信号等级：无信号 / 等级数
     */
    public static final int LEVEL_NONE = -1;
    /**
     * Number of levels passed to WifiManager.calculateSignalLevel, which then returns 0 to 3;
     * LEVEL_NONE (-1) lies outside that range and marks no signal.
     */
    public static final int LEVEL_DGREE = 4;

    /**
     * 电量消息标识
     */
    public static final int BATTERY_POWER = 201;

    /**
     * apk版本mark 标记
     */
    public static String APK_MARK = "apk_yysdk";

    /**
     * 本地资源路径
     */
    public static final String LOCAL_URL = "file:///android_asset/";
    /**
     * Ends with "channelUID=", so whatever text is appended next becomes that parameter's value.
     */
    public static final String URL_PARAMTER = "index.html?gameUID=xxjqxz&channelUID=";
    public static String defaultUrl;

    /**
     * 平台应用ID
     */
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * 平台应用key
     */
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final int ORDER_CHANNEL = 1;

    /**
     * 渠道编号
     */
    public static String channel;

    /**
     * 登录地址
     */
    public static final String LOGIN_PATH = "yysdk/login";

    /**
     * 充值地址
     */
    public static final String CHARGE_PATH = "yysdk/charge";
}
