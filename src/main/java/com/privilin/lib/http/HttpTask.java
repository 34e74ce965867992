/*
 * Sends one form-encoded HTTP POST as an AsyncTask job. Subclasses supply the headers (getParams),
 * the form fields (getBody), a log tag and parseResponse. On status 200 doInBackground reads the
 * whole body, passes it through ZHEngyptor.decrypt and hands the text to parseResponse. Any other
 * status, and any exception, becomes a failed TaskResult whose data is the task input. The address
 * is requestUrl from BaseHttpTask, and https addresses call BaseHttpTask.HttpsHelper.prepare
 * first.
 */
package com.privilin.lib.http;

import android.content.Context;

import com.privilin.lib.Utils.Logger;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.consts.ErrorCode;
import com.privilin.loginplugin.consts.ErrorMessage;
import com.privilin.loginplugin.encrypt.util.ZHEngyptor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * HTTP POST 请求任务
 * 
 * 
 */
public abstract class HttpTask extends BaseHttpTask {

	public HttpTask(String url, Context context) {
		super(url, context);
	}

	/**
	 * Entries are sent as extra request headers; null adds none.
	 */
	protected abstract Map getParams();

	/**
	 * Expected to hold NameValuePair entries that form the POST body; null sends an empty body.
	 */
	protected abstract List getBody();

	protected abstract String getTag();

	@Override
	protected final TaskResult doInBackground(
			Object inputParas) {
		TaskResult result = null;
		HttpURLConnection conn = null;

		try {
			Map<String,String> requestParam = getParams();
			List<NameValuePair> param = getBody();

			URL url = new URL(requestUrl);
			// Exact, case-sensitive match on the protocol "https".
			if ("https".equals(url.getProtocol())) {
				BaseHttpTask.HttpsHelper
						.prepare();
			}
			conn = (HttpURLConnection) url
					.openConnection();
			// 设置一个请求的超时时间
			conn.setReadTimeout(10 * 1000);
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			// 添加请求头
			if (requestParam != null) {
				Set<String> keySet = requestParam.keySet();
				for (String key : keySet) {
					String value = requestParam.get(key);
					// addRequestProperty appends rather than replaces, so a header already set
					// above can carry two values.
					conn.addRequestProperty(key, value);
				}
			}
			String formParams = "";
			if (param != null) {
				String args = "";
				for (NameValuePair pair : param) {
					// Only values are URL-encoded; names are sent as given, and a null value
					// throws and is reported as REQUEST_FAILED.
					String value = URLEncoder.encode(pair.getValue(), "utf-8");
					args += pair.getName() + "=" + value + "&";
				}
				if (args != null && !args.equals("")) {
					// Drops the trailing '&': pairs (a,"1") and (b,"x y") give "a=1&b=x+y".
					formParams = args.substring(0, args.length() - 1);
				} else {
					formParams = args;
				}
			}
			// 请求的参数转换为byte数组
			byte[] postData = formParams.getBytes("utf-8");
			DataOutputStream ds = new DataOutputStream(conn
					.getOutputStream());
			ds.write(postData);
			ds.close();

			// 通过ResponseCode 获取请求码 可以判断请求是否成功
			int code = conn.getResponseCode();
			// Only exactly 200 is read; other codes, 204 included, are reported as failures.
			if (code == 200) {
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String readLine = "";
				String responseString = "";
				while ((readLine = reader.readLine()) != null) {
					// readLine strips line breaks, so a multi-line body reaches decrypt joined
					// with no separators; the reader uses the platform default charset.
					responseString += readLine;
				}
				is.close();
				reader.close();
				conn.disconnect();

				String decrypted = ZHEngyptor.decrypt(responseString);

				Logger.debug( getTag() + "\u8bf7\u6c42\u8fd4\u56de\u7684JSON:"
						+ decrypted);

				result = parseResponse(inputParas,
						decrypted);
				// A null from parseResponse counts as success, with the decrypted text as data.
				if (result == null) {
					result = new TaskResult();
					result.success = true;
					result.data = decrypted;
				}
				// A non-empty errorMessage is logged as a warning, whether or not the result
				// succeeded.
				if (result.errorMessage != null
						&& !"".equals(result.errorMessage)) {
					Logger.warn( getTag() + "\u8bf7\u6c42\u8fd4\u56de\u7684\u9519\u8bef\u4fe1\u606f:"
							+ result.errorMessage);
				}
				return result;

			} else {
				// HTTP状态码非200
				result = new TaskResult();
				result.success = false;
				result.errorCode = -108;
				// The status code is appended to the message, so a 404 yields HTTP_STATUS_ERROR
				// followed by "404".
				result.errorMessage = ErrorMessage.HTTP_STATUS_ERROR + code;
				result.data = getInput();
				conn.disconnect();
			}
		} catch (Exception e) {
			// Catches every failure, including decrypt and JSONException from parseResponse, and
			// turns it into REQUEST_FAILED.
			Logger.error( getTag() + "\u8bf7\u6c42\u89e3\u6790\u5931\u8d25:" + e);
			if (conn != null) {
				conn.disconnect();
			}
			if (result == null) {
				result = new TaskResult();
			}
			result.success = false;
			result.errorCode = ErrorCode.REQUEST_FAILED;
			result.errorMessage = ErrorMessage.REQUEST_FAILED;
			result.data = getInput();
		}
		// Reached only on the non-200 and exception paths.
		return result;

	}

	protected abstract TaskResult parseResponse(
			Object inputParas, String remoteResp) throws JSONException;

}
