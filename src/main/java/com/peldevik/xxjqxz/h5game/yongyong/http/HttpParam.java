package com.peldevik.xxjqxz.h5game.yongyong.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects request headers and parameters; getQueryString reads only the parameters.
 */
public class HttpParam {
    public Map<String, Object> mHandlerMap = new HashMap<>();
    public Map<String, Object> mParamMap = new HashMap<>();

    public void addHeader(String k, Object v) {
        mHandlerMap.put(k, v);
    }

    public void addParam(String k, Object v) {
        mParamMap.put(k, v);
    }

    public String getQueryString() {
        StringBuilder sb = new StringBuilder("");
        int i = 0;
        // HashMap iteration order is unspecified, so pairs may come out in a different order than
        // they were added.
        for (Map.Entry<String, Object> vo : mParamMap.entrySet()) {
            String K = vo.getKey();
            Object V = vo.getValue();
            // A null value, or one whose text is "null", drops the whole pair instead of sending
            // an empty value.
            if (V == null || "null".equals(V.toString())) {
                continue;
            }

            try {
                String ENCODED_K = encode(K);
                String ENCODED_V = encode(V.toString());

                // The separator goes before every pair but the first, giving a=1&b=2.
                if (i > 0) {
                    sb.append("&");
                }
                sb.append(ENCODED_K).append("=").append(ENCODED_V);
            } catch (UnsupportedEncodingException e) {
                Log.e("HttpRequest", "UnsupportedEncodingException: " + e.getMessage());
            }
            i++;
        }
        return sb.toString();
    }

    private String encode(String key) throws UnsupportedEncodingException {
        return URLEncoder.encode(key, "utf-8");
    }

    @Override
    public String toString() {
        return "HttpParam{" +
                ", mHandlerMap=" + mHandlerMap +
                ", mParamMap=" + mParamMap +
                '}';
    }
}
