/*
 * Hosts the H5 game in a Tencent X5 WebView, covering it with a splash image until a page finishes
 * loading, and exposes itself to page scripts under the name "wx". Page calls to jsCallCharge,
 * jsSubmitRoleData and logout are forwarded to the MainActivity given to loadDefault, so
 * loadDefault must run before the page can use them. Entering the game needs two events in either
 * order. jsInitialed, which onPageFinished also runs, sets Constants.jsIsInitial. loadGame with
 * the default index.html URL stores its query and sets Constants.gameIsLogin. tryEnterApkGame
 * calls enterApkGame only when both flags are set, then clears them.
 */
package com.peldevik.xxjqxz.h5game.yongyong.x5webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.peldevik.xxjqxz.h5game.yongyong.R;
import com.peldevik.xxjqxz.h5game.yongyong.activity.MainActivity;
import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.utils.CommonTools;
import com.peldevik.xxjqxz.h5game.yongyong.utils.PrintLog;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm;
import com.tencent.smtt.sdk.WebSettings.PluginState;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * webview,包含js接口类，通过addJavascriptInterface给webview加入一个对外接口
 */
public class X5WebView extends WebView {

	/**
	 * Set only by loadDefault; jsCallCharge, jsSubmitRoleData and logout dereference it, so they
	 * throw NullPointerException if the page calls them earlier.
	 */
	private MainActivity mActivity;
	/**
	 * Splash overlay; removeSplash nulls it, so later removals do nothing.
	 */
	private ImageView mImageView;
	/**
	 * Login query parameters filled by loadGame and read by tryEnterApkGame; a repeated key keeps
	 * its last value, and a missing key reads as null.
	 */
	private Map<String, String> gameParam;

	private WebViewClient client = new WebViewClient() {
		/**
		 * 游戏所在域名的网页留在本webview内加载，其他网页交给系统浏览器，不让它们接触wx接口
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Opaque or hostless URLs give a null host and fall through to the external intent.
			String host = Uri.parse(url).getHost();
			// A link stays in this view when its host matches either the host of
			// Constants.defaultUrl or the host of the current page; String.valueOf turns a null
			// current URL into "null", so Uri.parse never receives null.
			if (host != null && (host.equals(Uri.parse(Constants.defaultUrl).getHost())
					|| host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost()))) {
				view.loadUrl(url);
			} else {
				// Any other host is handed to whichever app handles ACTION_VIEW for that URL.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// True in both branches means the view never navigates by itself; the same-host case
			// is loaded explicitly above.
			return true;
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);

			PrintLog.d(Constants.LOG_TAG, "onPageFinished: url[ " + url + " ]");

			// 页面加载完成后调用jsInitialed接口
			jsInitialed();
			removeSplash();

		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public X5WebView(Context context) {
		super(context);
		// Only this constructor makes the background transparent; the XML constructor keeps the
		// default.
		setBackgroundColor(Color.TRANSPARENT);
		initUI();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initUI();
	}

	private void initUI() {
		// Created before anything can call loadGame, so put never hits null.
		gameParam = new HashMap<String, String>();

		// 设置无滚动条
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		// 添加启动图
		mImageView = new ImageView(getContext());
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setImageResource(R.drawable.splash_portrait);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added as a full-size child so it covers the web content until removeSplash takes it out.
		addView(mImageView);

		initWebViewSettings();
	}

	/**
	 * WebView设置，包括javascript的支持
	 */
	private void initWebViewSettings() {

		this.setWebViewClient(client);
		this.getView().setClickable(true);

		// 注册名为wx的javascript接口
		this.addJavascriptInterface(this, "wx");

		WebSettings webSetting = this.getSettings();
		webSetting.setJavaScriptEnabled(true);// 允许javascript
		webSetting.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		webSetting.setLoadWithOverviewMode(true);

		webSetting.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
		webSetting.setAllowUniversalAccessFromFileURLs(false);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置使用缓存的模式
		 
		webSetting.setAllowFileAccess(false);
		webSetting.setAllowContentAccess(true);
		webSetting.setLoadsImagesAutomatically(true);// 支持自动加载图片

		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
		webSetting.setSupportZoom(true);// 支持缩放
		webSetting.setBuiltInZoomControls(true);// 设置内置的缩放控件。 若为false,该 WebView不可缩放，默认为false
		webSetting.setSupportMultipleWindows(true);

		/**
		 * 开启Application HTML5 Cache支持
		 */
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);

		// App cache, database and geolocation data share one directory under the app's files dir;
		// the cache limit is 20 * 1024 * 1024 = 20971520 bytes.
		String appCacheDir = getContext().getFilesDir().getAbsolutePath()
				+ "/webcache";
		webSetting.setAppCacheMaxSize(20 * 1024 * 1024);
		webSetting.setAppCachePath(appCacheDir);
		webSetting.setDatabasePath(appCacheDir);
		webSetting.setGeolocationDatabasePath(appCacheDir);
		webSetting.setPluginState(PluginState.ON_DEMAND);

		/**
		 * 同步Cookie
		 */
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().sync();

		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}

		});

	}

	/**
	 * 移除启动图
	 */
	private void removeSplash() {
		// View changes must happen on the UI thread, so the removal is queued there.
		CommonTools.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes repeated calls harmless after the first removal.
				if (mImageView != null) {
					mImageView.setVisibility(View.INVISIBLE);
					X5WebView.this.removeView(mImageView);
					mImageView = null;
				}
			}
		});
	}

	/**
	 * javascript调用java接口，调用充值函数
	 */
	@JavascriptInterface
	public void jsCallCharge(String serverId, String serverName, String playerId,
							 String playerName, String itemId, String itemName, String itemVal, String itemDesc,
							 String itemUrl, String cmgePlayerId, String roleLevel, String itemCount) throws Exception {
		// All twelve strings are passed on unchanged; any exception from the activity propagates
		// back out of the bridge call.
		mActivity.jsCallCharge(serverId, serverName, playerId, playerName, itemId, itemName, itemVal, itemDesc,
				itemUrl, cmgePlayerId, roleLevel, itemCount);
	}

	/**
	 * javascript调用java接口，调起初始化
	 */
	@JavascriptInterface
	public void jsInitialed() {
		// Static flag in Constants, shared with every other X5WebView instance.
		Constants.jsIsInitial = true;

		tryEnterApkGame();
	}

	/**
	 * javascript调用java接口，提交角色id及其他角色信息
	 */
	@JavascriptInterface
	public void jsSubmitRoleData(String serverId, String serverName, String roleId,
								 String roleName, String roleLevel, String ctime, String globalId, String type,
								 String playerId) {
		mActivity.jsSubmitRoleData(serverId, serverName, roleId, roleName, roleLevel, ctime,
				globalId, type, playerId);
	}

	/** 加载默认首页 */
	public void loadDefault(MainActivity activity) {
		mActivity = activity;

		// Posted so loadUrl runs on the view's UI thread; the "&v=" timestamp makes each start URL
		// unique, so a cached copy of an earlier URL is not reused.
		post(new Runnable() {
			@Override
			public void run() {
				loadUrl(Constants.defaultUrl + Constants.URL_PARAMTER + Constants.APK_MARK +"&v="+System.currentTimeMillis());
			}
		});
	}

	/** 加载游戏网址 */
	public void loadGame(String url) {
		PrintLog.e(Constants.LOG_TAG, "webView loadGame url[ " + url + " ]");
		String[] urlParts = url.split("\\?");
		String pageUrl = urlParts[0];

		if (pageUrl.equals(Constants.defaultUrl + "index.html")) {
			String[] pairs = urlParts[1].split("&");
			for (int i = 0; i < pairs.length; i++) {
				// Limit 2 keeps any '=' inside the value; a pair without '=' is stored with an
				// empty value, and values are not URL-decoded.
				String[] pair = pairs[i].split("=", 2);
				gameParam.put(pair[0], pair.length > 1 ? pair[1] : "");
			}

			Constants.gameIsLogin = true;

			tryEnterApkGame();

		} else {
			// Any other page is loaded directly, and its prefix before "index.html" is saved as
			// default_url.
			loadUrl(url);

			SharedPreferences defaultPrefs = getContext().getSharedPreferences(
					Constants.LOG_TAG, Context.MODE_PRIVATE);
			Editor editor = defaultPrefs.edit();
			editor.putString("default_url",
					pageUrl.substring(0, pageUrl.indexOf("index.html")));
			editor.commit();
		}
	}

	@JavascriptInterface
	public void logout() {
		PrintLog.d(Constants.LOG_TAG, "JS call Android method : logout()");
		// Queued so the activity reload runs on the UI thread, whatever thread the bridge call
		// arrives on.
		CommonTools.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.reload();
			}
		});
	}

	public void tryEnterApkGame() {
		if (Constants.jsIsInitial && Constants.gameIsLogin) {
			// Both flags are cleared before posting, so a new entry needs both events to happen
			// again.
			Constants.jsIsInitial = false;
			Constants.gameIsLogin = false;

			// The log masks only sign; the other values are logged as they are.
			PrintLog.d(Constants.LOG_TAG, "tryEnterApkGame[ "
					+ "javascript:enterApkGame('"
					+ gameParam.get("cmgePlayerId") + "','"
					+ gameParam.get("loginTime") + "','"
					+ gameParam.get("userId") + "','"
					+ gameParam.get("myChannelUID") + "','"
					+ "***" + "')" + " ]");
			post(new Runnable() {
				@Override
				public void run() {
					// Each value is escaped so a quote cannot end its JS string literal; a missing
					// key becomes the text null inside the quotes.
					loadUrl("javascript:enterApkGame('"
							+ escapeJs(gameParam.get("cmgePlayerId")) + "','"
							+ escapeJs(gameParam.get("loginTime")) + "','"
							+ escapeJs(gameParam.get("userId")) + "','"
							+ escapeJs(gameParam.get("myChannelUID")) + "','"
							+ escapeJs(gameParam.get("sign")) + "')");
				}
			});

		}
	}

	/** 转义单引号字符串中的反斜杠和单引号 */
	private static String escapeJs(String value) {
		// null passes through, and string concatenation then writes it as "null".
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslash added before a quote is not doubled
		// again: a'b\ becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

}
