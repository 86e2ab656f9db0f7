/*
 * Lazily created singleton linking the game, through QuickSdkListener, to the Matrix channel SDK
 * and the backend server. onCreate must run first: it stores the Activity and listener that every
 * later call uses, then init reports INIT_SUC. Login opens the channel login screen, takes the
 * access token from its result, sends it to LOGIN_URL, stores the returned channelUserId and
 * userId, notifies the listener and runs an anti-addiction check. Payment uses those stored fields
 * to create an order at ORDER_URL, then opens the channel cashier with the returned order id.
 * onDestroy releases the channel SDK.
 */
package com.tortenia.quicksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import android.text.TextUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tortenia.quicksdk.entity.GameData;
import com.tortenia.quicksdk.entity.LoginInfo;
import com.tortenia.quicksdk.entity.PayInfo;
import com.tortenia.quicksdk.listener.QuickSdkListener;
import com.tortenia.quicksdk.server.HttpAsyncTask;
import com.tortenia.quicksdk.server.HttpAsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
	private static SDKManager sManager = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static SDKManager getInstance() {
		if (sManager == null)
			sManager = new SDKManager();

		return sManager;
	}

	/**
	 * Returns null if getInstance has never run, and otherwise whatever onCreate stored, which is
	 * null until onCreate is called.
	 */
	public static Activity getContext() {
		if (sManager == null)
			return null;

		return sManager.mContext;
	}

	/**
	 * Activity from onCreate, used as the context for every Matrix call, container intent and
	 * toast.
	 */
	private Activity mContext = null;
	private QuickSdkListener mQuickSdkListener;

	public void onAppCreate(Application application) {

	}

	public void onAppTerminate(Application application) {

	}

	public void onAppAttachBaseContext(SDKApplication application, Context ctx) {

	}

	public void onAppConfigurationChanged(SDKApplication application,
			Configuration newConfig) {

	}

	// *****************************************
	// SDK定义，请根据需求填写登录相关回调接口
	// *****************************************
	public void onCreate(Activity activity, QuickSdkListener listener,
			Bundle savedInstanceState) {
		// Both fields must be set before init(), which uses mContext and calls the listener.
		mContext = activity;
		mQuickSdkListener = listener;
		init();
	}

	public void onStart(Activity activity) {

	}

	public void onResume(Activity activity) {

	}

	public void onPause(Activity activity) {

	}

	public void onStop(Activity activity) {

	}

	public void onRestart(Activity activity) {

	}

	public void onDestroy(Activity activity) {
		// Pairs Matrix.destroy with the Matrix.init done in init().
		release();
	}

	public void onNewIntent(Activity activity, Intent intent) {

	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	/**
	 * Reports INIT_SUC once Matrix.init returns; no failure code is ever sent from here.
	 */
	public void init() {
		Matrix.init(mContext);
		mQuickSdkListener.onCallback(Constant.INIT_SUC);
	}

	public void release() {
		Matrix.destroy(mContext);
	}

	public void doLogin() {
		// The flag only decides which listener method receives a successful login; false means
		// onLogin.
		doLogin(false);
	}

	/** 切换账号：重新登录，成功后回调onChangeAcc */
	public void doChangeAccount() {
		// Same flow as doLogin, but success is reported through onChangeAcc.
		doLogin(true);
	}

	private void doLogin(final boolean changeAccount) {
		{

			Intent intent = getLoginIntent(isLanscape());

			Matrix.execute(mContext, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try {
						JSONObject jsonRes = new JSONObject(data);
						// A missing "errno" reads as -1; any non-zero value ends the flow without
						// calling the listener.
						int errCode = jsonRes.optInt("errno", -1);
						if (errCode == 0) {
							// Kept in the field because doRealPay later sends it as access_token;
							// it is null if the result lacks data.access_token.
							token = parseAccessTokenFromLoginResult(data);
							String url = Constant.SERVER_DOMAIN + Constant.LOGIN_URL;
							Map<String, String> params = new HashMap<String, String>();
							params.put("appId", Constant.QUICK_ID);
							params.put("channelId", Constant.CHANNEL_ID);
							// Sends whatever channelUserId the previous successful login stored,
							// or "" before the first one.
							params.put("channelUserId", channelUserId);
							params.put("token", token);

							HttpAsyncTask task = new HttpAsyncTask(getContext(),
									url, params, new HttpAsyncTaskListener() {

										@Override
										public void onHttpFinish(boolean result,
												String httpData) {

											if (result) {
												try {
													JSONObject obj = new JSONObject(
															httpData);
													// A stateCode of 100 is the backend's success value;
													// resObj then supplies channelUserId, token and
													// userId.
													if (obj.getInt("stateCode") == 100) {
														JSONObject js = obj
																.getJSONObject("resObj");
														channelUserId = js
																.getString("channelUserId");
														// This local token shadows the field, so the field
														// keeps the channel access token while the backend's
														// token goes to the listener.
														String token = js.getString("token");
														userId = js.getString("userId");

														LoginInfo info = new LoginInfo();
														// LoginInfo's channel user id is filled with the
														// backend userId, not with channelUserId.
														info.setChannelUserId(userId);
														info.setToken(token);
														if (changeAccount) {
															mQuickSdkListener.onChangeAcc(info, Constant.CHANGEACC_SUC);
														} else {
															mQuickSdkListener
																	.onLogin(
																			info,
																			Constant.LOGIN_SUC);
														}
														// Passes the backend's token from this response, not
														// the token field, as access_token.
														doSdkAntiAddictionQuery(token);
													} else {
														// Each failure path here, along with the two below
														// (bad JSON, failed request), reports through
														// onLogin, even when changeAccount is true.
														mQuickSdkListener
																.onLogin(
																		null,
																		Constant.LOGIN_FAIL);
														Toast.makeText(
																getContext(),
																"登录失败", Toast.LENGTH_SHORT)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
													mQuickSdkListener.onLogin(null,
															Constant.LOGIN_FAIL);
													Toast.makeText(getContext(),
															"登录失败", Toast.LENGTH_SHORT).show();
												}

											} else {
												mQuickSdkListener.onLogin(null,
														Constant.LOGIN_FAIL);
												Toast.makeText(getContext(),
														"登录失败", Toast.LENGTH_SHORT).show();
											}

										}
									});
							task.setMessage("正在登录...");
							task.execute();
						}
					} catch (JSONException e) {
						// A malformed login result is only logged; the listener gets no callback.
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void doSdkAntiAddictionQuery(String token) {
		// 包装参数
		Bundle bundle = new Bundle();
		bundle.putString("access_token", token);
		bundle.putString("qihoo_user_id", channelUserId);
		// function_code tells ContainerActivity which feature to run; together with the token and
		// user id, it makes this an anti-addiction status query.
		bundle.putInt("function_code", 2052);

		// 此处通过调用360SDK统一入口查询防沉迷状态
		// 参数提供：
		// 1. 上下文Context；
		// 2. 使用360SDK的功能对应的Intent对象
		// 3. 回调接口（此处用来接收返回数据）。
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		Matrix.execute(mContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				// An empty or null result is ignored.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject resultJson = new JSONObject(data);
						// optInt defaults to 0, so a result without error_code counts as success.
						int errorCode = resultJson.optInt("error_code");
						if (errorCode == 0) {
							// getJSONObject and getJSONArray throw JSONException when the key is
							// missing, which lands in the catch below.
							JSONObject contentData = resultJson
									.getJSONObject("content");
							if (contentData != null) {
								JSONArray retData = contentData
										.getJSONArray("ret");
								if (retData != null && retData.length() > 0) {
									// Only the first entry's status matters: 0 opens real-name
									// registration, while 1, 2 and any other value do nothing.
									int status = retData.getJSONObject(0)
											.optInt("status");
									switch (status) {
									case 0:
										// <!-- 未登记用户,引导用户登记 -->
										Intent intent = getRealNameRegisterIntent(
												isLanscape(), channelUserId);

										Matrix.invokeActivity(mContext, intent,
												new IDispatcherCallback() {

													@Override
													public void onFinished(
															String data) {

													}
												});

										break;
									case 1:
										// <!-- 已登记已成年，不作处理 -->
										break;
									case 2:
										// <!-- 已登记未成年，引导用户忽略或退出 -->
										break;
									default:
										break;
									}
								}
							}
						} else {
							// Any non-zero error_code just shows the server's error_msg in a
							// toast.
							Toast.makeText(mContext,
									resultJson.optString("error_msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} // end-onFinished
		});
	}

	/**
	 * Builds the intent that opens ContainerActivity on the login screen; the orientation extra
	 * comes from isLanscape().
	 */
	private Intent getLoginIntent(boolean isLandScape) {
		Intent intent = new Intent(mContext, ContainerActivity.class);

		// 此参数必有，否则会报错
		intent.putExtra("function_code", 257);

		// 该参数不上传则登录界面为竖版
		intent.putExtra("screen_orientation", isLanscape());

		// 使登录界面不显示关闭按钮
		intent.putExtra("login_show_close_icon", false);

		// 是否支持离线登录
		intent.putExtra("support_offline", false);

		// 不显示一键登录选项
		intent.putExtra("show_autologin_switch", false);

		// 不显示欢迎xxx，仅显示切换账号
		intent.putExtra("hide_wellcom", true);

		return intent;
	}

	/**
	 * Builds the real-name registration intent for the given channel user id; the orientation
	 * again comes from isLanscape().
	 */
	private Intent getRealNameRegisterIntent(boolean isLandScape,
			String qihooUserId) {
		// 包装参数
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLanscape());

		// 必须参数，开发者在此填入调用登录接口成功后返回的360用户ID
		bundle.putString("qihoo_user_id", qihooUserId);

		// 必须参数，实名登记辅助功能的功能码
		bundle.putInt("function_code", 260);

		// 此处通过调用360SDK统一入口使用实名登记功能
		// 参数提供：
		// 1. 上下文Context；
		// 2. 使用360SDK的功能对应的Intent对象
		// 3. 回调接口（此处用来接收返回数据）。
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	// /////////////////////////////////////////////////////////////
	// *>> 登录相关
	// /////////////////////////////////////////////////////////////
	private String parseAccessTokenFromLoginResult(String loginRes) {
		// Returns null when the result is not JSON or lacks data.access_token; the exception is
		// only logged.
		String access_token = null;
		try {
			JSONObject jo = new JSONObject(loginRes);
			JSONObject joData = jo.getJSONObject("data");
			access_token = joData.getString("access_token");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return access_token;
	}

	/**
	 * Walks data.user_login_res.data.accessinfo.user_me and returns null if any level is missing.
	 */
	private QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
		QihooUserInfo userInfo = null;
		try {
			JSONObject jo = new JSONObject(loginRes);
			JSONObject joData = jo.getJSONObject("data");
			JSONObject joUserLoginRes = joData.getJSONObject("user_login_res");
			JSONObject joMdata = joUserLoginRes.getJSONObject("data");
			JSONObject joAccessInfo = joMdata.getJSONObject("accessinfo");
			JSONObject joUserMe = joAccessInfo.getJSONObject("user_me");
			userInfo = QihooUserInfo.parseUserInfo(joUserMe);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Shared between login and pay: token holds the channel access token, while channelUserId and
	 * userId hold the backend's values from the last successful login.
	 */
	String token;
	String channelUserId = "";
	String userId;

	/**
	 * Blocking HTTP GET; Android rejects network access on the main thread, so this must run on a
	 * worker thread. On status 200, the response's "id" replaces channelUserId, and any failure
	 * leaves the field unchanged.
	 */
	private void getUid(String token) {
		String url = "https://openapi.360.cn/user/me.json?access_token="
				+ token;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");
				channelUserId = new JSONObject(strResult).getString("id");
				Log.e("555", strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doLogout() {
		// Reports LOGOUT_SUC straight away without contacting the channel SDK.
		mQuickSdkListener.onCallback(Constant.LOGOUT_SUC);
	}

	private void onChangeAccountCallback(String userName, String sessionID) {

	}

	public void doExitGame() {
		Bundle bundle = new Bundle();

		bundle.putBoolean("screen_orientation", isLanscape());
		bundle.putInt("function_code", 2050);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				try {
					// 处理退出框返回结果
					JSONObject jsonRes = new JSONObject(data);
					// 处理返回结果
					// which 说明：
					// 0:默认值,无意义
					// 1：点击“取消”或关闭按钮或点击后续传入的IDispatcherCallback也无返回时
					// 2：点击“确认”,说明退出游戏
					int which = jsonRes.optInt("which", -1);
					// Only which == 2, meaning the user confirmed, reports CHANNELEXIT_SUC;
					// cancel, 0 and a missing value (-1) produce no callback.
					if (which == 2) {
						// 显示退出游戏界面，或者直接退出application
						mQuickSdkListener.onCallback(Constant.CHANNELEXIT_SUC);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void doSubmitData(GameData gameData) {

	}

	/**
	 * First step of payment: creates an order on the backend with the ids stored by login and the
	 * payment details, turning money into a string by concatenation.
	 */
	public void doPay(final PayInfo payInfo) {
		String url = Constant.SERVER_DOMAIN + Constant.ORDER_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Constant.CHANNEL_ID);
		params.put("appId", Constant.QUICK_ID);
		params.put("userId", userId);
		params.put("channelUserId", channelUserId);
		params.put("cpOrderId", payInfo.getCPOrder());
		params.put("acc", payInfo.getGameData().getAccount());
		params.put("serid", payInfo.getGameData().getServerId());
		params.put("subject", payInfo.getProductName());
		params.put("money", payInfo.getMoney() + "");

		HttpAsyncTask task = new HttpAsyncTask(getContext(), url, params,
				new HttpAsyncTaskListener() {

					@Override
					public void onHttpFinish(boolean result, String httpData) {
						if (result) {

							JSONObject obj;
							try {
								obj = new JSONObject(httpData);
								// On stateCode 100, wmOrderId goes to doRealPay as the channel
								// order id; every failure shows a toast and never calls
								// onRecharge.
								if (obj.getInt("stateCode") == 100) {
									JSONObject js = obj
											.getJSONObject("resObj");
									Log.e("js", obj.toString());
									String wmid = js.getString("wmOrderId");
									doRealPay(payInfo, wmid);
								} else {
									Toast.makeText(getContext(), "创建订单失败", Toast.LENGTH_SHORT)
											.show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getContext(), "创建订单失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getContext(), "创建订单失败", Toast.LENGTH_SHORT).show();
						}
					}

				});
		task.setMessage("正在创建订单...");
		task.execute();
	}

	/**
	 * Second step of payment: opens the channel cashier for the backend order. The amount is money
	 * times 100, cast to int, so 6.0 becomes "600" and any fraction of a fen is truncated.
	 */
	private void doRealPay(final PayInfo payInfo, String wmid) {
		// 包装参数
		Bundle bundle = new Bundle();
		// *****必须参数******
		// 必须参数，屏幕方向
		bundle.putBoolean("screen_orientation", isLanscape());

		// -----充值界面参数------
		// 必须参数，先调用登录接口，成功后自动记录access_token，开发者此处取出即可
		bundle.putString("access_token", token);

		// 必须参数，开发者在此填入调用登录接口成功后返回的360用户ID
		bundle.putString("qihoo_user_id", channelUserId);

		// 金额，单位为分；amount与product_id必须传一个
		bundle.putString("amount", (int) (payInfo.getMoney() * 100) + "");

		// 商品在360SDK收银台的凭证
		bundle.putString("product_id", "1");

		// 必须参数，商品的描述
		bundle.putString("product_name", payInfo.getProductName());

		// 支付异步通知接口
		bundle.putString("notify_uri", Constant.NOTIFY_URL);

		// 必须参数，开发者接入游戏的名称，由360平台提供，仅游戏接入渠道为360时需要填写。
		bundle.putString("app_name", Constant.GAME_NAME);

		// 必须参数，用户角色名称
		bundle.putString("app_user_name",
				payInfo.getGameData().getRoleName());

		// 必须参数，用户角色ID
		bundle.putString("app_user_id", channelUserId);

		// 必须参数，游戏订单号，由接入方保证唯一性
		bundle.putString("app_order_id", wmid);

		// 必须参数，功能码
		// 此处通过调用360SDK统一入口使用魔方支付功能
		// 参数提供：
		// 1. 上下文Context；
		// 2. 使用360SDK的功能对应的Intent对象
		// 3. 回调接口（此处用来接收返回数据）。
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		// Set after putExtras, so this function code is the one that reaches ContainerActivity.
		intent.putExtra("function_code", 1025);
		Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject resultJson = new JSONObject(data);
						int errorCode = resultJson.optInt("error_code");
						// Only error_code 0, or a missing one, reports RECHARGE_SUC; other results
						// and empty data give no callback.
						if (errorCode == 0) {
							mQuickSdkListener.onRecharge(payInfo,
									Constant.RECHARGE_SUC);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

	/**
	 * Static, so the intents can read the orientation without an instance; it is true only when
	 * APP_SCREEN_ORIENTATION is "landscape".
	 */
	public static boolean isLanscape() {
		return "landscape".equals(Constant.APP_SCREEN_ORIENTATION);
	}

}
