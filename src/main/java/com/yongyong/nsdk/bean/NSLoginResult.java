/*
 * Login outcome NSdk hands to its login listener: user id, session id, message and the needVerify
 * flag.
 */
package com.yongyong.nsdk.bean;

public class NSLoginResult {
    public String uid;
    public String sid;
    public String msg;
    public boolean needVerify;

    public NSLoginResult(String uid, String sid, String msg, boolean needVerify) {
        this.uid = uid;
        this.sid = sid;
        this.msg = msg;
        this.needVerify = needVerify;
    }
}
