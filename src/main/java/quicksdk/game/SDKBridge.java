/*
 * Static entry points the game calls to reach the SDK. Lifecycle methods pass the activity
 * straight to the SDKManager singleton. Action methods post their work to GameActivity's UI
 * thread, and the submit and pay methods first turn a JSON string into GameData and PayInfo
 * objects. onCreate registers the QuickSdkListener through which login, payment, account-switch
 * and general results arrive as status codes. Every action needs GameActivity to have been
 * created, since the UI-thread helper reads its static activity.
 */
package quicksdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortenia.quicksdk.SDKManager;
import com.tortenia.quicksdk.Utils;
import com.tortenia.quicksdk.entity.GameData;
import com.tortenia.quicksdk.entity.LoginInfo;
import com.tortenia.quicksdk.entity.PayInfo;
import com.tortenia.quicksdk.listener.QuickSdkListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏桥接器。游戏通过这个类调用SDK。
 */
public class SDKBridge {

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Hands SDKManager the activity, the listener and the saved state. This must happen before
        // the action methods are used.
        SDKManager.getInstance().onCreate(activity, new QuickSdkListener() {
            @Override
            public void onRecharge(PayInfo payInfo, int stateCode) {
                //支付回调
            }

            @Override
            public void onLogin(LoginInfo loginInfo, int stateCode) {
                //登录回调
            }

            @Override
            public void onCallback(int stateCode) {
                //通用回调
            }

            @Override
            public void onChangeAcc(LoginInfo loginInfo, int stateCode) {
                //账号切换回调
            }
        }, savedInstanceState);
    }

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

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SDKManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /** 登录 */
    public static void doLogin() {
        // Posted to the UI thread: a call from another thread returns before the login starts,
        // while a call on the UI thread runs at once.
        runOnUIThread(new Runnable() {
            public void run() {
                SDKManager.getInstance().doLogin();
            }
        });
    }

    /** 注销 */
    public static void doLogout() {
        runOnUIThread(new Runnable() {
            public void run() {
                SDKManager.getInstance().doLogout();
            }
        });
    }

    /** 退出对话框 */
    public static void doExitGame() {
        runOnUIThread(new Runnable() {
            public void run() {
                SDKManager.getInstance().doExitGame();
            }
        });
    }

    /**
     * 提交游戏数据
     *
     * @param data 游戏数据json字符串
     */
    public static void doSubmitData(final String data) {
        runOnUIThread(new Runnable() {
            public void run() {
                try {
                    // All nine keys are required. getString throws JSONException for a missing
                    // key; the exception is logged and nothing is submitted. Numeric values are
                    // accepted because getString converts them to text.
                    JSONObject js = new JSONObject(data);
                    GameData gameData = new GameData();
                    gameData.setRoleId(js.getString("role_id"));
                    gameData.setRoleName(js.getString("role_name"));
                    gameData.setRoleLevel(js.getString("role_level"));
                    gameData.setServerId(js.getString("server_id"));
                    gameData.setServerName(js.getString("server_name"));
                    gameData.setAccount(js.getString("account"));
                    gameData.setUnionId(js.getString("union_id"));
                    gameData.setUnionName(js.getString("union_name"));
                    gameData.setVipLv(js.getString("vip"));
                    SDKManager.getInstance().doSubmitData(gameData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param data 支付参数，JSON字符串
     */
    public static void doPay(final String data) {
        runOnUIThread(new Runnable() {
            public void run() {
                try {
                    // Same rule as doSubmitData: any missing key throws JSONException, so the
                    // payment is never sent.
                    JSONObject js = new JSONObject(data);

                    PayInfo payInfo = new PayInfo();
                    // cpOrder becomes the game's own order number on the request.
                    payInfo.setCPOrder(js.getString("cpOrder"));

                    GameData gameData = new GameData();
                    gameData.setRoleId(js.getString("role_id"));
                    gameData.setRoleName(js.getString("role_name"));
                    gameData.setRoleLevel(js.getString("role_level"));
                    gameData.setServerId(js.getString("server_id"));
                    gameData.setServerName(js.getString("server_name"));
                    gameData.setAccount(js.getString("account"));
                    gameData.setUnionId(js.getString("union_id"));
                    gameData.setUnionName(js.getString("union_name"));
                    gameData.setVipLv(js.getString("vip"));
                    payInfo.setGameData(gameData);

                    // money, product_no and ratio arrive as text and are parsed here. For example,
                    // "10.00" becomes 10.0f, "100" becomes amount 100, and ratio "10" matches the
                    // demo's 10 yuan for 100 units.
                    payInfo.setMoney(Float.parseFloat(js.getString("money")));
                    payInfo.setAmount(Integer.parseInt(js.getString("product_no")));
                    payInfo.setProductName(js.getString("product_name"));
                    payInfo.setDescribe(js.getString("describe"));
                    payInfo.setRatio(Integer.parseInt(js.getString("ratio")));
                    payInfo.setExtStr(js.getString("extStr"));
                    // Reached only when every key was read and parsed.
                    SDKManager.getInstance().doPay(payInfo);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getPackageData(String key) {
        // Uses SDKManager's context rather than GameActivity's. See Utils.getPackageData for the
        // reserved keys and the empty-string results.
        return Utils.getPackageData(SDKManager.getContext(), key);
    }

    private static void runOnUIThread(Runnable run) {
        // Throws NullPointerException if GameActivity has not been created yet, because its static
        // activity is still null.
        GameActivity.getContext().runOnUiThread(run);
    }

    private static void runOnGLThread(final Runnable r) {
        GameActivity.getContext().runOnUiThread(r);
    }
}
