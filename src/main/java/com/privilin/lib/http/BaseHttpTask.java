/*
 * Base for the SDK's HTTP tasks, holding the request URL for a subclass to use.
 * HttpsHelper.prepare replaces the default SSL socket factory for every HttpsURLConnection made
 * afterwards anywhere in the process.
 */
package com.privilin.lib.http;

import android.content.Context;

import com.privilin.lib.Utils.AsyncTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 网络请求任务基类
 */
public abstract class BaseHttpTask extends AsyncTask {
	protected String requestUrl;

	public BaseHttpTask(String url, Context context) {
		super(context);
		this.requestUrl = url;
	}

	public static class HttpsHelper {
		/**
		 * Readies HttpsURLConnection with TLS and the platform's own trust store.
		 */
		public static void prepare() throws Exception {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source make the context fall back to
			// the platform defaults.
			sslContext.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
	}
}
