/*
 * App identity for NSdk.init, which forwards only appId.
 */
package com.yongyong.nsdk.bean;

public class NSAppInfo {
    public String appId;
    public String appKey;
}
