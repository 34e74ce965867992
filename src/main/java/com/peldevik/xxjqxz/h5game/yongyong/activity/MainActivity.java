/*
 * Hosts a web game inside an X5WebView and connects it to the NSdk platform SDK for login,
 * payment, role reporting and exit. onCreate builds the views and starts the SDK. After a
 * successful init the SDK login runs, and after a successful SDK login the credentials go to the
 * game server, whose reply loads the game page. The page's calls (jsCallCharge, jsSubmitRoleData)
 * fetch order data or pass role data to the SDK. An account switch from the SDK reloads the page
 * and shows the login button again. Most lifecycle callbacks are forwarded to NSdk.
 */
package com.peldevik.xxjqxz.h5game.yongyong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.peldevik.xxjqxz.h5game.yongyong.R;
import com.peldevik.xxjqxz.h5game.yongyong.http.HttpParam;
import com.peldevik.xxjqxz.h5game.yongyong.http.RequestManager;
import com.peldevik.xxjqxz.h5game.yongyong.listener.IMainActivity;
import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.utils.CommonTools;
import com.peldevik.xxjqxz.h5game.yongyong.utils.PrintLog;
import com.peldevik.xxjqxz.h5game.yongyong.utils.Utils;
import com.peldevik.xxjqxz.h5game.yongyong.x5webview.X5WebView;
import com.yongyong.nsdk.NSdk;
import com.yongyong.nsdk.NSdkListener;
import com.yongyong.nsdk.bean.NSAppInfo;
import com.yongyong.nsdk.bean.NSLoginResult;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.bean.NSRoleInfo;
import com.yongyong.nsdk.exception.NSdkException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IMainActivity, View.OnClickListener {
	/**
	 * The container that initWebView adds the web view to. onDestroy sets it to null together with
	 * mX5WebView.
	 */
	private FrameLayout mContentView;
	private X5WebView mX5WebView;
	private RelativeLayout mRelativeLayout;
	/**
	 * Hidden after a successful SDK login and shown again by reload. A click on it opens the SDK
	 * account switch.
	 */
	private Button mBtnLogin;
	/**
	 * Counts failed loginGame requests. A success does not reset it; only the third failure sets
	 * it back to 0.
	 */
	private int tryTime;

	/**
	 * Reached from the back key. Only callback status 50 leads to exit, which is run 500 ms later
	 * through the shared handler. Any other status, or an NSdkException, leaves the game running.
	 */
	private void exitGame() {
		try {
			NSdk.getInstance().exit(this, new NSdkListener<Void>() {
				
				@Override
				public void callback(int statusCode, Void result) {
					if (statusCode == 50) {
						CommonTools.getHandler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								exit();
							}
						}, 500);
					}
				}
			});
		} catch (NSdkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the charge server's JSON reply into an NSPayInfo and starts the SDK payment. Each
	 * getString/getInt throws JSONException when its key is missing, and that ends in the error
	 * dialog before pay is called.
	 */
	private void gamePay(String response) {
		try {
			final JSONObject jsonObject = new JSONObject(response);
			NSPayInfo payInfo = new NSPayInfo();
			int price = jsonObject.getInt("price");
			String productName = jsonObject.getString("productName");
			// products named "<n>元宝" carry their coin amount in the name
			if (productName.endsWith("元宝")) {
				// With productName "60元宝", indexOf gives 2, so amount is "60" and both counts
				// become 60.
				String amount = productName.substring(0, productName.indexOf('元'));
				payInfo.buyNum = Integer.parseInt(amount);
				payInfo.coinNum = Integer.parseInt(amount);
			}else {
				payInfo.buyNum = 1;
				// Integer division: a price of 650 gives coinNum 6.
				payInfo.coinNum = price / 100;
			}
			payInfo.price = price;
			payInfo.ratio = 10;
			payInfo.serverName = jsonObject.getString("serverName");
			payInfo.gameName = CommonTools.getString(R.string.app_name);
			payInfo.productId = jsonObject.getString("productId");
			payInfo.productName = productName;
			payInfo.productDesc = jsonObject.getString("productDesc");
			// serverId comes as a JSON string and is parsed to the int field here.
			payInfo.serverId = Integer.parseInt(jsonObject.getString("serverId"));
			payInfo.uid = jsonObject.getString("uid");
			payInfo.roleId = jsonObject.getString("roleId");
			payInfo.roleName = jsonObject.getString("roleName");
			payInfo.roleLevel = jsonObject.getInt("roleLevel");
		
			payInfo.privateField = jsonObject.getString("privateField");
			
			// The callback only logs and shows a toast for each status. Status 35 shows nothing,
			// and any status not listed falls to the default toast.
			NSdk.getInstance().pay(this, payInfo, new NSdkListener<String>() {
				@Override
				public void callback(int statusCode, String message) {
					PrintLog.e(Constants.LOG_TAG, "code=" + statusCode + ", response=" + message);
					switch (statusCode) {
					case 30:
						Utils.showToastTips("充值成功");
						break;
					case 35:
						break;
					case 31:
						Utils.showToastTips("充值失败");
						break;
					case 32:
						Utils.showToastTips("取消支付");
						break;
					default:
						Utils.showToastTips("支付失败");
						break;
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showDialog("支付异常,参数错误");
		} catch (NSdkException e) {
			e.printStackTrace();
			Utils.showDialog("支付异常,参数错误");
		}

	}

	private void hideBtnLogin() {
		if (mBtnLogin != null) {
			mBtnLogin.setVisibility(View.INVISIBLE);
		}
	}

	private void initWebView() {
		mX5WebView = new X5WebView(MainActivity.this, null);
		mX5WebView.loadDefault(this);
		mContentView.addView(mX5WebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mContentView.setKeepScreenOn(true);
	}

	/**
	 * The SDK login and the account-switch listener are set up only when the init callback reports
	 * status 10. Any exception from init is caught and logged, and then no login is attempted.
	 */
	private void initialSDK(final Activity activity) {
		NSAppInfo appInfo = new NSAppInfo();
        appInfo.appId = Constants.APP_ID;
        appInfo.appKey = Constants.APP_KEY;
		try {
			NSdk.getInstance().init(activity, appInfo, new NSdkListener<String>() {
				@Override
				public void callback(int statusCode, String message) {
					if (statusCode == 10) {
						sdkLogin(activity);
						setAccountSwitchListener();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.e(Constants.LOG_TAG, "yynSDK init error" + e.getMessage());
		}
	}

	/**
	 * Must run before initialSDK, as onCreate does, because the login path later calls
	 * mX5WebView.loadGame without a null check.
	 */
	private void initialView() {
		mContentView = findViewById(R.id.content_view);
		mRelativeLayout = findViewById(R.id.relative_view);
		mBtnLogin = findViewById(R.id.btn_game_login);
		mRelativeLayout.setClickable(false);
		mBtnLogin.setOnClickListener(this);
		initWebView();
	}

	/**
	 * Starts the SDK login. Status 20 is the only path to loginGame. Status 23 opens the account
	 * switch, and the default case toasts the SDK message.
	 */
	private void sdkLogin(final Activity activity) {
		try {
			NSdk.getInstance().login(activity, new NSdkListener<NSLoginResult>() {

				@Override
				public void callback(int statusCode, NSLoginResult loginResult) {
					switch (statusCode) {
					case 20:
						hideBtnLogin();
						// These static Constants fields must be filled before loginGame, which
						// reads them to build its query.
						Constants.userUid = loginResult.uid;
						Constants.userSid = loginResult.sid;
						Constants.channel = NSdk.getInstance().getChannel();
						Constants.sdkVersion = NSdk.getInstance().getSdkVersion();
						
						loginGame();
						break;
					case 21:
						PrintLog.e(Constants.LOG_TAG, "login failure:" + loginResult.msg);
						break;
					case 22:
						PrintLog.e(Constants.LOG_TAG, "login cancel");
						break;
					case 23:
						PrintLog.e(Constants.LOG_TAG, "login other");
						NSdk.getInstance().accountSwitch(activity);
						break;
					default:
						Utils.showToastTips(loginResult.msg);
						break;
					}
				}
			});
		} catch (NSdkException e) {
			e.printStackTrace();
			Utils.showToastTips("拉起SDK登录界面异常：" + e.getMessage());
			PrintLog.e(Constants.LOG_TAG, "yynSDK login error" + e.getMessage());
		}
	}

	private void showBtnLogin() {
		if (mBtnLogin != null) {
			mBtnLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finishes the activity and then kills the app's own process. It is reached from the SDK exit
	 * callback and after the third failed login request.
	 */
	public void exit() {
		PrintLog.d(Constants.LOG_TAG, "-->Game exit.");
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}


	/**
	 * Sends the page's item and role arguments, plus Constants.APK_MARK, to the charge endpoint.
	 * The reply string goes to gamePay. A failed request shows a dialog and is not retried.
	 */
	@Override
	public void jsCallCharge(String serverId, String serverName, String playerId, String playerName, String itemId, String itemName,
			String itemVal, String itemDesc, String itemUrl, String cmgePlayerId, String roleLevel, String itemCount) throws Exception {
		HttpParam params = new HttpParam();
		
		params.addParam("serverId", serverId);
		params.addParam("serverName", serverName);
		params.addParam("playerId", playerId);
		params.addParam("playerName", playerName);
		params.addParam("itemId", itemId);
		params.addParam("itemName", itemName);
		params.addParam("itemVal", itemVal);
		params.addParam("itemDesc", itemDesc);
		params.addParam("itemUrl", itemUrl);
		
		params.addParam("channelUID", Constants.APK_MARK);
		params.addParam("roleLevel", roleLevel);
		params.addParam("cmgePlayerId", cmgePlayerId);

		// Builds BASE_URL/CHARGE_PATH?query; the query string comes from HttpParam.
		RequestManager.getAsync(String.format("%s/%s?%s", Constants.BASE_URL, Constants.CHARGE_PATH, params.getQueryString()), new RequestManager.IHttpReqCallback<String>() {

			@Override
			public void onHttpSuccess(String response) {
				PrintLog.d(Constants.LOG_TAG, "response:" + response);
				gamePay(response);
			}

			@Override
			public void onHttpFailure(String errorMsg) {
				PrintLog.e(Constants.LOG_TAG, "errorMsg:" + errorMsg);
				Utils.showDialog("支付失败");
			}
		});
	}

	/**
	 * Copies the page's role fields onto NSRoleInfo, with serverId as zoneId and globalId as uid,
	 * and hands it straight to the SDK without any HTTP request.
	 */
	@Override
	public void jsSubmitRoleData(String serverId, String serverName, String roleId, String roleName, String roleLevel, String ctime,
			String globalId, String type, String playerId) {
		NSRoleInfo roleInfo = new NSRoleInfo();
		roleInfo.roleId = roleId;
		roleInfo.roleName = roleName;
		roleInfo.roleCtime = ctime;
		roleInfo.roleLevel = roleLevel;
		roleInfo.zoneId = serverId;
		roleInfo.zoneName = serverName;
		roleInfo.uid = globalId;
		roleInfo.dataType = type;
		NSdk.getInstance().submitGameInfo(this, roleInfo);
	}

	/**
	 * Sends the stored SDK uid, sid, channel and SDK version with a fixed gameUID to the login
	 * endpoint.
	 */
	@Override
	public void loginGame() {
		HttpParam params = new HttpParam();
		
		params.addParam("channelUID", Constants.APK_MARK);
		params.addParam("gameUID", "xxjqxz");
		params.addParam("version", Constants.sdkVersion);
		params.addParam("channel", Constants.channel);
		params.addParam("uid", Constants.userUid);
		params.addParam("sid", Constants.userSid);
		
		RequestManager.getAsync(String.format("%s/%s?%s", Constants.BASE_URL, Constants.LOGIN_PATH, params.getQueryString()), new RequestManager.IHttpReqCallback<String>() {

			@Override
			public void onHttpSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The "msg" field of the reply is what loadGame receives. A JSONException is
					// only printed, so the page stays unloaded and no retry follows.
					mX5WebView.loadGame(jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailure(String errorMsg) {
				PrintLog.e(Constants.LOG_TAG, "errorMsg:" + errorMsg);
				tryTime++;
				// Each failure requests again at once, except the third, which instead shows a
				// toast, resets the count and schedules exit 500 ms later.
				if (tryTime > 2) {
					tryTime = 0;
					Utils.showToastTips("无法获取数据，请稍后重试");
					CommonTools.getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							exit();
						}
					}, 500);
					return;
				}
				Utils.showToastTips("数据异常，尝试重新获取");
				loginGame();
			}
		});
	}

	/**
	 * super runs first, then the result is forwarded so the SDK can handle results of activities
	 * it started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PrintLog.d(Constants.LOG_TAG, "-->main onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		NSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		PrintLog.d(Constants.LOG_TAG, "---> onBackPressed()");
	}

	@Override
	public void onClick(View v) {
		// Only the login button is handled. After a switch, the listener's status 60 leads to
		// reload.
		switch (v.getId()) {
		case R.id.btn_game_login:
			NSdk.getInstance().accountSwitch(MainActivity.this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NSdk.getInstance().onConfigurationChanged(this, newConfig);
	}

	/**
	 * Order matters: the layout must be set before initialView looks up its views, and the views
	 * must exist before initialSDK can trigger the login chain that uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		Utils.init(this);
		initialView();
		initialSDK(this);
		PrintLog.d(Constants.LOG_TAG, "-->main onCreate");
	}

	/**
	 * The SDK is told first, then the web view is detached from its clients, stopped, paused,
	 * destroyed and removed. Nulling the fields makes the null checks in onPause and onResume skip
	 * it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NSdk.getInstance().onDestroy(this);
		PrintLog.d(Constants.LOG_TAG, "-->main onDestroy");
		if (null != mX5WebView) {
			mX5WebView.setWebChromeClient(null);
			mX5WebView.setWebViewClient(null);
			mX5WebView.clearHistory();
			mX5WebView.stopLoading();
			mX5WebView.pauseTimers();
			mX5WebView.destroy();
			mContentView.removeView(mX5WebView);
			mX5WebView = null;
			mContentView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed and routed to the SDK exit flow.
		// Repeats and other keys take the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitGame();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PrintLog.d(Constants.LOG_TAG, "-->main onNewIntent");
		NSdk.getInstance().onNewIntent(this, intent);
	}

	/**
	 * Pauses the web view, then the SDK, and hides the SDK toolbar; onResume reverses these steps
	 * in the same order.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PrintLog.d(Constants.LOG_TAG, "-->main onPause");
		if (mX5WebView != null) {
			mX5WebView.onPause();
		}
		NSdk.getInstance().onPause(this);
		NSdk.getInstance().hideToolBar(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PrintLog.d(Constants.LOG_TAG, "-->main onRestart");
		NSdk.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mX5WebView != null) {
			mX5WebView.onResume();
		}
		NSdk.getInstance().onResume(this);
		NSdk.getInstance().showToolBar(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PrintLog.d(Constants.LOG_TAG, "-->main onStart");
		NSdk.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PrintLog.d(Constants.LOG_TAG, "-->main onStop");
		NSdk.getInstance().onStop(this);
	}

	/**
	 * Called when the SDK reports an account switch. It shows the login button and reloads the
	 * current page, so the game starts again for the new account.
	 */
	public void reload() {
		showBtnLogin();
		if (mX5WebView != null) {
			mX5WebView.reload();
		}
	}
	/**
	 * Registered once, from the init callback, so it exists only after init reports status 10.
	 * Statuses other than 60 are ignored.
	 */
	protected void setAccountSwitchListener() {
		NSdk.getInstance().setAccountSwitchListener(new NSdkListener<String>() {
			@Override
			public void callback(int statusCode, String message) {
				if (statusCode == 60) {
					reload();
				}
			}
		});
	}
}
