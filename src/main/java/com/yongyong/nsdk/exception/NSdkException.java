/*
 * Checked error NSdk throws when a call comes before the state it needs.
 */
package com.yongyong.nsdk.exception;

public class NSdkException extends Exception {
    public NSdkException(String message) {
        super(message);
    }
}
