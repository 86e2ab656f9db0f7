package com.tortenia.quicksdk.listener;

import com.tortenia.quicksdk.entity.LoginInfo;
import com.tortenia.quicksdk.entity.PayInfo;

/** 接入方游戏界面回调 */
public interface QuickSdkListener {

    /**
     * 支付回调
     *
     * @param payInfo
     *            充值参数信息
     * @param stateCode
     *            状态码
     */
    void onRecharge(PayInfo payInfo, int stateCode);

    /**
     * 账号切换回调
     *
     * @param loginInfo
     *            登录参数信息
     * @param stateCode
     *            状态码
     */
    void onChangeAcc(LoginInfo loginInfo, int stateCode);

    /**
     * 通用回调
     *
     * @param stateCode
     *            状态码
     */
    void onCallback(int stateCode);

    /**
     * 登录回调
     *
     * @param loginInfo
     *            登录参数信息
     * @param stateCode
     *            状态码
     */
    void onLogin(LoginInfo loginInfo, int stateCode);
}
