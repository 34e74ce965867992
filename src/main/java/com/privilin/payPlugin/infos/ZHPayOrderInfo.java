/*
 * Order seen by the pay flow, priced in yuan, not fen.
 */
package com.privilin.payPlugin.infos;

public class ZHPayOrderInfo {
	public String gameName;
	public String goodName;
	/** In yuan. */
	public float goodPrice;
	public String orderNo;
}
