/*
 * Purchase description handed through NSdk.pay to the channel; price is in fen, unlike
 * ZHPayOrderInfo.goodPrice in yuan, so 600 fen is 6.00 yuan.
 */
package com.yongyong.nsdk.bean;

public class NSPayInfo {
    public int buyNum;
    public int coinNum;
    /** In fen. */
    public int price;
    public int ratio;
    public String serverName;
    public int serverId;
    public String gameName;
    public String productId;
    public String productName;
    public String productDesc;
    public String uid;
    public String roleId;
    public String roleName;
    public int roleLevel;
    /** Handed to the channel as the pay's ext. */
    public String privateField;
}
