/*
 * Role snapshot from the game that NSdk.submitGameInfo keeps and logs. Every field is a string,
 * and toString names each field, so a log can be searched for text such as "roleId=r1".
 */
package com.yongyong.nsdk.bean;

public class NSRoleInfo {
    public String roleId;
    public String roleName;
    public String roleCtime;
    public String roleLevel;
    public String zoneId;
    public String zoneName;
    public String uid;
    public String dataType;

    @Override
    public String toString() {
        return "NSRoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleCtime=" + roleCtime
                + ", roleLevel=" + roleLevel + ", zoneId=" + zoneId + ", zoneName=" + zoneName
                + ", uid=" + uid + ", dataType=" + dataType + '}';
    }
}
