/*
 * Sends asynchronous HTTP requests through one shared OkHttp client with 20-second connect, write
 * and read timeouts, and hands every result back on the main thread. POSTs are form-encoded and go
 * to Constants.BASE_URL joined with a relative path, while GETs use a full URL. Both are answered
 * through deliveryResult, which treats a JSON body with code 1 as success. Downloads stream the
 * body into a file under a given directory. All results pass through sendSuccessCallBack or
 * sendFailedCallback, which post to a main-Looper Handler, so IHttpReqCallback methods run on the
 * UI thread.
 */
package com.peldevik.xxjqxz.h5game.yongyong.http;

import android.os.Handler;
import android.os.Looper;

import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.peldevik.xxjqxz.h5game.yongyong.utils.ClosableTools;
import com.peldevik.xxjqxz.h5game.yongyong.utils.PrintLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile RequestManager mInstance;
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main Looper in the constructor, so callbacks posted here run on the UI thread
     * even though OkHttp reports results on its own threads.
     */
    private Handler mHandler;

    private RequestManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * On success, GET and POST pass the raw response string and downloads pass the saved file's
     * absolute path; failure always passes a text message.
     */
    public interface IHttpReqCallback<T> {
        void onHttpSuccess(T result);

        void onHttpFailure(String errorMsg);
    }

    /**
     * One form field; key and value are handed straight to FormBody.Builder.add.
     */
    public static class Param {
        String key;
        String value;

        public Param() {
        }

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static RequestManager getInstance() {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    mInstance = new RequestManager();
                }
            }
        }
        return mInstance;
    }

    private void _postAsync(String url, Map<String, String> map, IHttpReqCallback callback) {
        // The full URL is BASE_URL + "/" + url, e.g. BASE_URL "B" with Constants.LOGIN_PATH gives
        // "B/yysdk/login", so BASE_URL must be assigned before the first POST.
        deliveryResult(callback, buildPostRequest(String.format("%s/%s", Constants.BASE_URL, url), map2Params(map)));
    }

    public static <T> void postAsync(String url, Map<String, String> map, IHttpReqCallback<T> callback) {
        getInstance()._postAsync(url, map, callback);
    }

    private void _getAsync(String url, IHttpReqCallback callback) {
        // Written only when PrintLog.mEnabled is true.
        PrintLog.d(Constants.LOG_TAG, "HttpRequest Url[ " + url + " ]");
        // Unlike POST, the url is used as given and is not joined with BASE_URL.
        Request request = addHeaders()
                .addHeader("Content-Type", "application/json")
                .addHeader("Connection", "Keep-Alive")
                .url(url)
                .build();
        deliveryResult(callback, request);
    }

    public static <T> void getAsync(String url, IHttpReqCallback<T> callback) {
        getInstance()._getAsync(url, callback);
    }

    private void _downloadAsync(final String url, final String fileDir, final IHttpReqCallback callback) {
        PrintLog.e(Constants.LOG_TAG, "download url [" + url + "]");
        final Request request = new Request.Builder()
                .url(url)
                .build();
        // Downloads skip the JSON code check. An error status fails with it; otherwise the body is
        // written to a file, and success carries that file's absolute path.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailedCallback(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        sendFailedCallback(callback, "请求异常,code:" + response.code());
                        return;
                    }
                    // The file goes into this directory and is named after the part of the URL
                    // that follows the last "/".
                    String path = isExistDir(fileDir);
                    is = response.body().byteStream();
                    File file = new File(path, getFileName(url));
                    fos = new FileOutputStream(file);
                    // Copies at most 2048 bytes per read, writing only the len bytes actually
                    // read.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    sendSuccessCallBack(callback, file.getAbsolutePath());
                } catch (IOException e) {
                    sendFailedCallback(callback, e.getMessage());
                } finally {
                    // Output is closed before input, and both, with the response, are closed even
                    // when copying fails.
                    ClosableTools.close(fos);
                    ClosableTools.close(is);
                    ClosableTools.close(response);
                }
            }
        });
    }

    public static <T> void downloadAsync(String url, String fileDir, IHttpReqCallback<T> callback) {
        getInstance()._downloadAsync(url, fileDir, callback);
    }

    /**
     * Copies the entries into an array in the map's iteration order; a null map gives an empty
     * array, so the POST is sent with an empty form.
     */
    private Param[] map2Params(Map<String, String> params) {
        if (params == null) return new Param[0];
        int size = params.size();
        Param[] res = new Param[size];
        Set<Map.Entry<String, String>> entries = params.entrySet();
        int i = 0;
        for (Map.Entry<String, String> entry : entries) {
            res[i++] = new Param(entry.getKey(), entry.getValue());
        }
        return res;
    }

    private Param[] validateParam(Param[] params) {
        if (params == null) return new Param[0];
        else return params;
    }

    /**
     * An empty or null parameter array still produces a POST, only with an empty form body.
     */
    private Request buildPostRequest(String url, Param[] params) {
        if (params == null) {
            params = new Param[0];
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        FormBody body = builder.build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Starting point for GET requests; it sets no headers itself, so the ones added in _getAsync
     * are the only headers sent.
     */
    private Request.Builder addHeaders() {
        return new Request.Builder();
    }

    /**
     * Reads the whole body as text and expects a JSON object with an integer "code". Code 1 passes
     * the full original string to onHttpSuccess; any other code passes the "msg" field to
     * onHttpFailure, e.g. {"code":0,"msg":"x"} fails with "x". A body that can't be read or
     * parsed, or that lacks these fields, fails with a message carrying the HTTP status code, and
     * a network error fails with the exception's message.
     */
    private <T> void deliveryResult(final IHttpReqCallback<T> callback, Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailedCallback(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String responseString;
                try {
                    responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        sendSuccessCallBack(callback, responseString);
                    } else {
                        String msg = jsonObject.getString("msg");
                        sendFailedCallback(callback, msg);
                    }
                } catch (IOException | JSONException e) {
                    sendFailedCallback(callback, "请求异常,code:" + response.code());
                }
            }
        });
    }

    /**
     * The null check runs on the main thread, so a caller may pass a null callback and the result
     * is then dropped.
     */
    private void sendSuccessCallBack(final IHttpReqCallback callback, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onHttpSuccess(obj);
                }
            }
        });
    }

    private void sendFailedCallback(final IHttpReqCallback callback, final String errorMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onHttpFailure(errorMsg);
                }
            }
        });
    }

    /**
     * Returns everything after the last "/", e.g. "d/a.zip" gives "a.zip"; a string with no "/" is
     * returned whole.
     */
    private String getFileName(String path) {
        int start = path.lastIndexOf("/");
        if (start >= 0) {
            return path.substring(start + 1, path.length());
        }
        return path;
    }

    /**
     * mkdirs creates the directory and any missing parents. When it returns false, as it does for
     * a directory that already exists, createNewFile is tried instead, which leaves an existing
     * directory as it is.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(saveDir);
        if (!downloadFile.mkdirs()) downloadFile.createNewFile();
        return downloadFile.getAbsolutePath();
    }
}
