package quicksdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpExchange;
import com.tortenia.quicksdk.RecordingSDKManager;
import com.tortenia.quicksdk.entity.LoginInfo;
import com.tortenia.sdkserver.SdkServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private SdkServer server;
    private RecordingSDKManager sdk;
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        // Created first, since its constructor points the JVM's HTTPS proxy setting and default
        // socket factory at itself before any request is made.
        server = new SdkServer();
        // AsyncTasks run inline, so a click's network work is done by the time the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installed before the activity is set up, so the singleton found during setup is the
        // recording one.
        sdk = RecordingSDKManager.install();
        activity = Robolectric.setupActivity(GameActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(String name) {
        // The buttons are the children of the first view inside the content frame. Every child is
        // cast to Button, so any other view there would throw.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (((Button) button).getText().toString().equals(name)) {
                // Every button with a matching label is clicked, not only the first.
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String matrixCall(int index) {
        // Messages logged with tag Matrix, by their position in logging order.
        return ShadowLog.getLogsForTag("Matrix").get(index).msg;
    }

    @Test
    public void loginSignsInAtChannelAndServerThenQueriesAntiAddiction() {
        click("登录");
        assertEquals(Arrays.asList("onCallback 100", "onLogin 200"), sdk.calls);
        // lastInfo is the LoginInfo of the last recorded call, onLogin. user1 is the first userId
        // SdkServer hands out, read here through getChannelUserId.
        assertEquals("user1", ((LoginInfo) sdk.lastInfo).getChannelUserId());
        assertTrue(matrixCall(1).startsWith("function_code 257"));
        assertTrue(matrixCall(2).startsWith("function_code 2052"));
        assertTrue(matrixCall(2).contains("qihoo_user_id=channel1"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在登录...", shadowOf(dialog).getMessage());
        // The login progress dialog was shown with its message and is no longer showing after the
        // request.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginRefusedByServerFails() throws Exception {
        server.stop();
        // A replacement server that answers every request with stateCode 101. Its constructor
        // points HTTPS at itself again.
        server = new SdkServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"stateCode\":101}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        };
        click("登录");
        assertEquals(Arrays.asList("onCallback 100", "onLogin 201"), sdk.calls);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAndExitDialogReportSuccess() {
        click("注销");
        click("退出对话框");
        assertEquals(Arrays.asList("onCallback 100", "onCallback 300", "onCallback 700"), sdk.calls);
    }

    @Test
    public void submitReadsTheWholeRoleData() throws Exception {
        click("提交游戏数据");
        // Each role field of the submitted GameData must be non-null; the fields are read by
        // reflection with access checks turned off.
        for (String field : new String[] {"account", "serverId", "serverName", "roleId", "roleName",
                "roleLevel", "unionId", "unionName", "vipLv"}) {
            java.lang.reflect.Field value = sdk.submitted.getClass().getDeclaredField(field);
            value.setAccessible(true);
            assertTrue(field, value.get(sdk.submitted) != null);
        }
        assertEquals("player01", sdk.submitted.getAccount());
        sdk.submitted = null;
        // JSON holding only an account never reaches doSubmitData, so submitted stays null.
        SDKBridge.doSubmitData("{\"account\":\"player01\"}");
        assertNull(sdk.submitted);
    }

    @Test
    public void payCreatesServerOrderThenChannelPaymentLeftUnpaid() {
        click("登录");
        click("支付");
        // SdkServer keeps an order only for a userId it has handed out, hence the login first.
        Map<String, String> order = server.orders.get(0);
        assertEquals("player01", order.get("acc"));
        assertEquals("123", order.get("serid"));
        assertEquals("元宝", order.get("subject"));
        assertEquals("10.0", order.get("money"));
        String payment = matrixCall(3);
        assertTrue(payment, payment.startsWith("function_code 1025"));
        // app_order_id is WM1, the wmOrderId that SdkServer returns for its first order.
        assertTrue(payment, payment.contains("amount=1000") && payment.contains("product_name=元宝")
                && payment.contains("app_order_id=WM1"));
        assertEquals(Arrays.asList("onCallback 100", "onLogin 200"), sdk.calls);
    }

    @Test
    public void payBeforeLoginFailsToCreateOrder() {
        click("支付");
        // Without a login, SdkServer answers NOT_LOGGED_IN and stores no order.
        assertEquals("创建订单失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void payWithRatioNotAWholeNumberIsNotSent() throws Exception {
        click("登录");
        // Every other field is filled with x, so only the ratio of 10.5 can keep the order from
        // being sent.
        JSONObject pay = new JSONObject().put("money", "10.00").put("product_no", "100").put("ratio", "10.5");
        for (String key : new String[] {"cpOrder", "role_id", "role_name", "role_level", "server_id",
                "server_name", "account", "union_id", "union_name", "vip", "product_name", "describe", "extStr"}) {
            pay.put(key, "x");
        }
        SDKBridge.doPay(pay.toString());
        // Runs the work that doPay posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void packageDataShowsTheDeviceIdOrEmptyWithoutTheRight() {
        click("获取APK包数据");
        // The toast ends with an empty value both before and after the shadow TelephonyManager's
        // phone-state permission is set false.
        assertEquals("data: ", ShadowToast.getTextOfLatestToast());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        // Cleared so that, if the second click showed no toast, the check would not read the first
        // toast's text.
        ShadowToast.reset();
        click("获取APK包数据");
        assertEquals("data: ", ShadowToast.getTextOfLatestToast());
    }
}
