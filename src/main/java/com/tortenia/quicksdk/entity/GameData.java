/*
 * Mutable holder for the player's role data, filled by the SDKBridge classes from the game's JSON
 * and carried to SDKManager with a data submission or inside a PayInfo.
 */
package com.tortenia.quicksdk.entity;

/** 游戏角色数据 */
public class GameData {
    String account;                                          //账号
    String serverId;                                         //区服Id
    String serverName;                                       //区服名称
    String roleId;                                           //角色Id
    String roleName;                                         //角色名称
    String roleLevel;                                        //角色等级
    String unionId;                                          //公会Id
    String unionName;                                        //公会名称
    String vipLv;                                            //VIP等级

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    public void setVipLv(String vipLv) {
        this.vipLv = vipLv;
    }
}
