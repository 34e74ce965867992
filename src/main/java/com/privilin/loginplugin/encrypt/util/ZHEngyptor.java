/*
 * Turns a server reply into text by Base64-decoding it and reading the bytes as UTF-8, so "aGk="
 * gives "hi".
 */
package com.privilin.loginplugin.encrypt.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The reply encoding of the SDK's server: Base64 of UTF-8 text.
 */
public class ZHEngyptor {
	public static String decrypt(String data) {
		return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
