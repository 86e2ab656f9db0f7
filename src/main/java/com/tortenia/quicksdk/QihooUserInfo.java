/*
 * The channel user's id, read from the user object of the channel's login result.
 */
package com.tortenia.quicksdk;

import org.json.JSONObject;

/** 渠道用户信息 */
public class QihooUserInfo {
    String id;                                               //渠道用户Id

    public static QihooUserInfo parseUserInfo(JSONObject user) {
        QihooUserInfo info = new QihooUserInfo();
        // The same key that SDKManager.getUid reads from the user object.
        info.id = user.optString("id");
        return info;
    }
}
