/*
 * Single callback receiving a status code and a typed value.
 */
package com.yongyong.nsdk;

/**
 * Answers an NSdk call with a status code (10 init, 20 login, 30 pay, 50 exit, 60 account switch, ...).
 */
public interface NSdkListener<T> {
    void callback(int statusCode, T value);
}
