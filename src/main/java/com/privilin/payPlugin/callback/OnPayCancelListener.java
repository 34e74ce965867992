/*
 * Marker interface with no methods; an implementer supplies no callbacks.
 */
package com.privilin.payPlugin.callback;

public interface OnPayCancelListener {
}
