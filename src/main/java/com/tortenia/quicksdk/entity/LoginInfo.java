/*
 * Mutable holder for a channel user's id and token, passed to QuickSdkListener's login and
 * account-switch callbacks.
 */
package com.tortenia.quicksdk.entity;

/** 登录信息 */
public class LoginInfo {
    String channelUserId;                                    //渠道用户Id
    String token;                                            //登录token

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
