/*
 * Marker interface with no methods; implementing it asks for nothing.
 */
package com.privilin.loginplugin.callback;

public interface OnRegistCancelListener {
}
