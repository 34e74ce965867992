/*
 * Callbacks the hosting activity implements for the page's charge, role-report and login requests;
 * every argument arrives as a String, so the implementer parses numbers such as itemVal or
 * roleLevel itself.
 */
package com.peldevik.xxjqxz.h5game.yongyong.listener;

/**
 * What the web view's "wx" interface asks of the activity that hosts it.
 */
public interface IMainActivity {

    void jsCallCharge(String serverId, String serverName, String playerId, String playerName, String itemId, String itemName,
                      String itemVal, String itemDesc, String itemUrl, String cmgePlayerId, String roleLevel, String itemCount) throws Exception;

    void jsSubmitRoleData(String serverId, String serverName, String roleId, String roleName, String roleLevel, String ctime,
                          String globalId, String type, String playerId);

    void loginGame();
}
