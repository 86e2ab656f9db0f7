/*
 * Connects a Cocos2d-x Lua game to the SDKManager channel SDK in both directions. Lua-called do*
 * methods post SDK requests to the Android UI thread through SDKMgr's context. The listener
 * registered in onCreate turns SDK results into on* callbacks, which run on the GL thread and call
 * Lua global functions with one string argument. The lifecycle methods forward the host activity's
 * events to the SDK singleton. Role and payment data arrive from Lua as JSON strings and are
 * mapped onto GameData and PayInfo objects.
 */
package com.fenlaria.quicksdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenlaria.plane.sdkmgr.SDKMgr;
import com.tortenia.quicksdk.Constant;
import com.tortenia.quicksdk.SDKManager;
import com.tortenia.quicksdk.Utils;
import com.tortenia.quicksdk.entity.GameData;
import com.tortenia.quicksdk.entity.LoginInfo;
import com.tortenia.quicksdk.entity.PayInfo;
import com.tortenia.quicksdk.listener.QuickSdkListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKBridge {
    /**
     * Set true on INIT_SUC and false on INIT_FAIL by the SDK listener; it stays false until the
     * SDK reports one of these.
     */
    private static boolean isInit = false;

    public static void onCreate(final Activity activity,
                                Bundle savedInstanceState) {
        // Registers the listener through which login, logout, account change, payment, init and
        // exit results come back from the SDK.
        SDKManager.getInstance().onCreate(activity, new QuickSdkListener() {

            @Override
            public void onRecharge(PayInfo payInfo, int state) {
                // Only RECHARGE_SUC reaches Lua, and then without the PayInfo, since Lua receives
                // the fixed text "pay done"; any other state produces no callback.
                switch (state) {
                    case Constant.RECHARGE_SUC:
                        onPayCallback();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLogin(LoginInfo loginInfo, int state) {
                switch (state) {
                    // Only LOGIN_SUC is treated as a successful login; other states are dropped
                    // without telling Lua.
                    case Constant.LOGIN_SUC:
                        String userId = loginInfo.getChannelUserId();
                        String token = loginInfo.getToken();
                        onLoginCallback(userId, token);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCallback(int state) {
                // The init states set the init flag, LOGOUT_SUC reports logout, GAMEEXIT_SUC asks
                // Lua to show its exit dialog and CHANNELEXIT_SUC reports game exit.
                switch (state) {
                    case Constant.INIT_SUC:
                        isInit = true;
                        break;
                    case Constant.INIT_FAIL:
                        isInit = false;
                        break;
                    case Constant.LOGOUT_SUC:
                        onLogoutCallback();
                        break;
                    case Constant.GAMEEXIT_SUC:
                        alterExitDialog();
                        break;
                    case Constant.CHANNELEXIT_SUC:
                        onExitGameCallback();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onChangeAcc(LoginInfo loginInfo, int state) {
                switch (state) {
                    // Only CHANGEACC_SUC passes the new account to Lua.
                    case Constant.CHANGEACC_SUC:
                        String userId = loginInfo.getChannelUserId();
                        String token = loginInfo.getToken();
                        onChangeAccountCallback(userId, token);
                        break;
                    default:
                        break;
                }
            }
        }, savedInstanceState);
    }

    /**
     * Like the other lifecycle forwarders below, this passes the host activity's event straight to
     * the SDK singleton, so the SDK sees only the events the host relays through these methods.
     */
    public static void onStart(Activity activity) {
        SDKManager.getInstance().onStart(activity);
    }

    public static void onResume(Activity activity) {
        SDKManager.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        SDKManager.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        SDKManager.getInstance().onStop(activity);
    }

    public static void onRestart(Activity activity) {
        SDKManager.getInstance().onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        SDKManager.getInstance().onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        SDKManager.getInstance().onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        // Request code, result code and data are handed on unchanged, so the SDK can pick out the
        // results meant for it.
        SDKManager.getInstance().onActivityResult(activity, requestCode,
                resultCode, data);
    }

    public static void doLogin() {
        // The SDK request is posted to the UI thread instead of running on the caller's thread;
        // doLogout, doExitGame, doSubmitData, doChangeAcc, doRealPay and doCopy follow the same
        // pattern.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.getInstance().doLogin();
            }
        });
    }

    public static void onLoginCallback(final String id, final String token) {
        // Lua runs on the Cocos2d-x GL thread, so SDK results are posted there before calling into
        // Lua.
        runOnGLThread(new Runnable() {

            @Override
            public void run() {

                try {
                    JSONObject jsonObj = new JSONObject();
                    // Login and account change send the same platform id and paths, since both
                    // tokens come from the same channel; Lua tells the flows apart by function.
                    jsonObj.put("platformId", "wamaijuhe5in");
                    jsonObj.put("platformUrl", "/action/wamaijuhe5in/login");
                    jsonObj.put("id", id);
                    jsonObj.put("token", token);
                    jsonObj.put("orderUrl", "/action/wamaijuhe5in/createOrder");
                    // Lua receives one JSON string holding the five fields, for example id "u1"
                    // and token "t1"; a JSONException is only printed, and in that case Lua gets
                    // no login call.
                    String data = jsonObj.toString();
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                            "onSDKLoginSuccessNew", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static void doLogout() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.getInstance().doLogout();
            }
        });
    }

    public static void onLogoutCallback() {
        runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // Lua's handler gets the placeholder "nodata" because logout carries no payload.
                Log.e("airfight", "on logout success");
                Cocos2dxLuaJavaBridge
                        .callLuaGlobalFunctionWithString("onSDKLogoutSuccess",
                                "nodata");
            }
        });
    }

    public static void onChangeAccountCallback(final String id,
                                               final String token) {
        runOnGLThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    // The same values as the login payload: the token is checked at one channel.
                    jsonObj.put("platformId", "wamaijuhe5in");
                    jsonObj.put("platformUrl", "/action/wamaijuhe5in/login");
                    jsonObj.put("id", id);
                    jsonObj.put("token", token);
                    jsonObj.put("orderUrl", "/action/wamaijuhe5in/createOrder");
                    String data = jsonObj.toString();
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                            "onSDKChangeAccountSuccessNew", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static void doExitGame() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.getInstance().doExitGame();

            }
        });
    }

    public static void alterExitDialog() {
        runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Log.e("airfight", "on logout success");
                // GAMEEXIT_SUC leads here, and Lua is asked to show its own exit dialog with the
                // placeholder "nodata".
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                        "showExitDialog", "nodata");
            }
        });
    }

    public static void onExitGameCallback() {
        runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // CHANNELEXIT_SUC leads here, and Lua's onSdkExitGame receives the literal "exit".
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                        "onSdkExitGame", "exit");
            }
        });
    }

    public static void doSubmitData(int type, final String data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject js;

                    // data must be a JSON object with the keys acc, role_id, role_level,
                    // role_name, server_id, server_name, union_id, union_name and vip_level.
                    // Numeric values are accepted because getString coerces them, but any missing
                    // key throws, so nothing is submitted and the error is only printed.
                    js = new JSONObject(data);

                    GameData gameData = new GameData();
                    gameData.setAccount(js.getString("acc"));
                    gameData.setRoleId(js.getString("role_id"));
                    gameData.setRoleLevel(js.getString("role_level"));
                    gameData.setRoleName(js.getString("role_name"));
                    gameData.setServerId(js.getString("server_id"));
                    gameData.setServerName(js.getString("server_name"));
                    gameData.setUnionId(js.getString("union_id"));
                    gameData.setUnionName(js.getString("union_name"));
                    gameData.setVipLv(js.getString("vip_level"));

                    SDKManager.getInstance().doSubmitData(gameData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void doChangeAcc() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.getInstance().doChangeAccount();
            }
        });
    }

    public static void doPay(String account, String server, int type,
                             float money, String data) {

    }

    public static void doRealPay(final String account, final String server,
                                 int type, final float money, final String data, final String orderId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject js;

                    // Unlike doSubmitData, the account and server id come from the arguments while
                    // the rest is read from data. data mixes camelCase keys (unionName, vipLevel,
                    // roleLevel) with snake_case ones (role_id, role_name, server_name), and a
                    // missing key aborts the payment before the SDK is called.
                    js = new JSONObject(data);
                    GameData gameData = new GameData();
                    gameData.setAccount(account);
                    gameData.setUnionName(js.getString("unionName"));
                    gameData.setVipLv(js.getString("vipLevel"));
                    gameData.setRoleLevel(js.getString("roleLevel"));
                    gameData.setServerId(server);
                    gameData.setRoleId(js.getString("role_id"));
                    gameData.setRoleName(js.getString("role_name"));
                    gameData.setServerName(js.getString("server_name"));
                    PayInfo payInfo = new PayInfo();
                    // Amounts are in diamonds at 10 per currency unit, truncated by the int cast.
                    // Money 6.0 gives 60 diamonds and the description "6.0元购买60钻石", while 6.55
                    // gives 65.
                    payInfo.setAmount((int) (money * 10));
                    payInfo.setCPOrder(orderId);
                    payInfo.setDescribe(money + "元购买" + (int) (money * 10)
                            + "钻石");
                    payInfo.setExtStr("");
                    payInfo.setGameData(gameData);
                    payInfo.setMoney(money);
                    payInfo.setProductName("钻石");
                    // The ratio given to the SDK matches the factor of 10 used for the amount and
                    // description above, so change them together.
                    payInfo.setRatio(10);
                    SDKManager.getInstance().doPay(payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onPayCallback() {
        runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                        "onSDKPayDone", "pay done");

            }
        });

    }

    public static String getPackageData(String key) {
        // Unlike the do* methods, this runs on the caller's thread, and it reads through
        // SDKManager's context rather than SDKMgr's.
        return Utils.getPackageData(SDKManager.getContext(), key);
    }

    private static void runOnUIThread(Runnable run) {
        // Posts through SDKMgr's context, a different holder from the SDKManager context that
        // runOnGLThread uses.
        SDKMgr.getContext().runOnUiThread(run);
    }

    private static void runOnGLThread(Runnable run) {
        // The cast assumes SDKManager's context is a Cocos2dxActivity; any other context throws
        // ClassCastException here, before the runnable is queued.
        Cocos2dxActivity ac = (Cocos2dxActivity) SDKManager.getContext();
        ac.runOnGLThread(run);
    }

    public static void clearWhenLeft() {

    }

    @SuppressLint("NewApi")
    public static void doCopy(final String content) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager mClipboardManager = (ClipboardManager) SDKManager
                        .getContext().getSystemService(
                                Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("text", content);

                mClipboardManager.setPrimaryClip(clip);
            }
        });
    }
}
