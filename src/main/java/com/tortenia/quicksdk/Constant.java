/*
 * Holds the fixed settings shared by the login and pay code: the channel and app IDs sent to the
 * backend, endpoint paths joined onto SERVER_DOMAIN, the game package name passed as app_name, and
 * the orientation string read by SDKManager.isLanscape. The numeric codes are the results handed
 * to QuickSdkListener, with each feature using x00 for success and x01 for failure.
 */
package com.tortenia.quicksdk;

public class Constant {

	// 接入方信息，需要在申请后填入
	public static final String CHANNEL_NAME = "360"; // 渠道名称，必须唯一，联系管理员给出
	public static final String CHANNEL_ID = "10002"; // 渠道ID，必须唯一，联系管理员给出
	public static final String QUICK_ID = "10004"; // APP_KEY【中心用】，联系管理员给出
	public static final String LOGIN_URL = "/tortenia/login.action";
	public static final String ORDER_URL = "/tortenia/createOrder.action";
	public static final String GAME_NAME = "com.tortenia.dgkx.qihoo";
	/**
	 * isLanscape compares this against "landscape" exactly; any other value, this one included,
	 * means portrait.
	 */
	public static final String APP_SCREEN_ORIENTATION = "portrait";
	public static final String SERVER_DOMAIN = "https://sdk.example";
	/**
	 * The path embeds the same two numbers as CHANNEL_ID and QUICK_ID, so changing either ID means
	 * changing this path as well.
	 */
	public static final String NOTIFY_URL = SERVER_DOMAIN
			+ "/tortenia/rechargeNotify/10002_10004.action";

	// /////////////////////////////////////////
	// SDK特定的参数，接入方勿改！
	//
	public static final int INIT_SUC = 100; // 初始化成功
	public static final int INIT_FAIL = 101; // 初始化失败
	public static final int LOGIN_SUC = 200; // 登录成功
	public static final int LOGIN_FAIL = 201; // 登录失败
	public static final int LOGOUT_SUC = 300; // 登出成功
	public static final int LOGOUT_FAIL = 301; // 登出失败
	public static final int CHANGEACC_SUC = 400;
	public static final int CHANGEACC_FAIL = 401;
	public static final int GAMEEXIT_SUC = 600;
	public static final int GAMEEXIT_FAIL = 601;
	public static final int CHANNELEXIT_SUC = 700;
	public static final int CHANNELEXIT_FAIL = 701;
	public static final int RECHARGE_SUC = 500;
	public static final int RECHARGE_FAIL = 501;
}
