/*
 * Collects request headers and parameters in two public maps and turns the parameter map into a
 * URL-encoded query string. Headers are only stored here, and getQueryString reads just the
 * parameter map.
 */
package com.peldevik.xxjqxz.h5game.yongyong.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpParam {
    public Map<String, Object> mHeaderMap = new HashMap<>();
    public Map<String, Object> mParamMap = new HashMap<>();

    public void addHeader(String k, Object v) {
        mHeaderMap.put(k, v);
    }

    /**
     * HashMap.put replaces any earlier value under the same key, so adding a name twice keeps only
     * the last value.
     */
    public void addParam(String k, Object v) {
        mParamMap.put(k, v);
    }

    /**
     * Joins each parameter as key=value with "&", both sides UTF-8 encoded, in HashMap iteration
     * order, which need not match insertion order. Null values and values whose text is "null" are
     * left out, e.g. {a=1, b=null} gives "a=1".
     */
    public String getQueryString() {
        StringBuilder sb = new StringBuilder("");
        // Counts the entries that passed the null check, so "&" goes only between pairs and never
        // before the first.
        int i = 0;
        for (Map.Entry<String, Object> vo : mParamMap.entrySet()) {
            String key = vo.getKey();
            Object value = vo.getValue();
            if (value == null || "null".equals(value.toString())) {
                continue;
            }

            try {
                String encodedKey = encode(key);
                String encodedValue = encode(value.toString());

                if (i > 0) {
                    sb.append("&");
                }
                sb.append(encodedKey).append("=").append(encodedValue);
            } catch (UnsupportedEncodingException e) {
                Log.e("HttpRequest", "UnsupportedEncodingException: " + e.getMessage());
            }
            i++;
        }
        return sb.toString();
    }

    private String encode(String text) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so a space becomes "+", e.g. "a b" gives "a+b".
        return URLEncoder.encode(text, "utf-8");
    }

    @Override
    public String toString() {
        return "HttpParam{" +
                ", mHeaderMap=" + mHeaderMap +
                ", mParamMap=" + mParamMap +
                '}';
    }
}
