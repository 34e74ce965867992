/*
 * States the channel reports to NSdk after init and after login.
 */
package com.yongyong.nsdk;

public enum SDKState {
    Inited, Logined
}
