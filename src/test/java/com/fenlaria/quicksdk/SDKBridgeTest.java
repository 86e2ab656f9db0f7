/*
 * Drives SDKBridge the way the Lua scripts do, with SdkServer answering the server requests and
 * RecordingSDKManager in place of the channel SDK manager. Each callback to Lua is read back from
 * the "Lua" log tag as "function value", and each test starts Airfight itself first, since its
 * onCreate registers the activity and starts the SDK. AsyncTask work runs inline on the calling
 * thread and its results arrive when the main looper is idled. Matrix's private sPaid flag is set
 * by reflection to reach the paid path and is reset afterwards.
 */
package com.fenlaria.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlaria.airfight.Airfight;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tortenia.quicksdk.RecordingSDKManager;
import com.tortenia.quicksdk.SDKSplashActivity;
import com.tortenia.sdkserver.SdkServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SDKBridgeTest {
    /**
     * Every key doSubmitData reads; submitDataNeedsEveryKey drops one to show the submission is
     * then skipped.
     */
    private static final String ROLE = "{\"acc\":\"player01\",\"role_id\":\"7\",\"role_level\":\"30\","
            + "\"role_name\":\"飞行员\",\"server_id\":\"s1\",\"server_name\":\"一区\",\"union_id\":\"9\","
            + "\"union_name\":\"蓝天\",\"vip_level\":\"2\"}";
    private static final String PAY = "{\"unionName\":\"蓝天\",\"vipLevel\":\"2\",\"roleLevel\":\"30\","
            + "\"role_id\":\"7\",\"role_name\":\"飞行员\",\"server_name\":\"一区\"}";

    private SdkServer server;
    private RecordingSDKManager sdk;
    private Airfight game;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        // Runs each AsyncTask's background work on the calling thread, so a request has finished
        // once execute returns; onPostExecute still waits for the main looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Puts a recorder in place of the SDK manager and returns it, so tests can read its calls
        // and the GameData it was given.
        sdk = RecordingSDKManager.install();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startGame() {
        // setupActivity takes Airfight through create, start and resume.
        game = Robolectric.setupActivity(Airfight.class);
    }

    /** Lets the posted work run, then returns the Lua calls as "function value". */
    private String lua(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Lua").get(index).msg;
    }

    /**
     * With sPaid true, the next doRealPay reaches Lua as onSDKPayDone.
     */
    private static void setPaid(boolean paid) throws Exception {
        Field field = Matrix.class.getDeclaredField("sPaid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    @Test
    public void splashShowsItsImageThenOpensTheGameWhichStartsTheSdk() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SDKSplashActivity splash = Robolectric.buildActivity(SDKSplashActivity.class, launch).setup().get();
        ViewGroup container = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        // After 1500 ms nothing has started, and after 100 ms more the game has, so the splash's
        // delay is over 1.5 and at most 1.6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Airfight.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Airfight.class, next).setup();
        // Starting the game makes exactly one recorded SDK call.
        assertEquals(Arrays.asList("onCallback 100"), sdk.calls);
    }

    @Test
    public void loginAndChangeAccountReachLua() throws Exception {
        startGame();
        SDKBridge.doLogin();
        // A limit of 2 splits off only the function name, so spaces inside the JSON value stay
        // intact.
        String[] login = lua(0).split(" ", 2);
        assertEquals("onSDKLoginSuccessNew", login[0]);
        JSONObject data = new JSONObject(login[1]);
        assertEquals("wamaijuhe5in", data.getString("platformId"));
        assertEquals("user1", data.getString("id"));
        assertFalse(data.getString("token").isEmpty());
        SDKBridge.doChangeAcc();
        String[] change = lua(1).split(" ", 2);
        assertEquals("onSDKChangeAccountSuccessNew", change[0]);
        JSONObject changed = new JSONObject(change[1]);
        assertEquals("user2", changed.getString("id"));
        // Only the user id changes between login and account change; the platform fields carry
        // over unchanged.
        for (String key : new String[] {"platformId", "platformUrl", "orderUrl"}) {
            assertEquals(key, data.getString(key), changed.getString(key));
        }
    }

    @Test
    public void logoutAndExitReachLua() {
        startGame();
        SDKBridge.doLogout();
        assertEquals("onSDKLogoutSuccess nodata", lua(0));
        SDKBridge.doExitGame();
        assertEquals("onSdkExitGame exit", lua(1));
    }

    @Test
    public void submitDataNeedsEveryKey() throws Exception {
        startGame();
        SDKBridge.doSubmitData(1, ROLE);
        assertEquals("s1", sdk.submitted.getServerId());
        assertEquals("飞行员", sdk.submitted.getRoleName());
        sdk.submitted = null;
        // Putting null removes the key in org.json, so vip_level is missing and nothing is
        // submitted.
        SDKBridge.doSubmitData(1, new JSONObject(ROLE).put("vip_level", null).toString());
        assertNull(sdk.submitted);
    }

    @Test
    public void realPayOrdersThenPaysAtChannel() throws Exception {
        startGame();
        SDKBridge.doLogin();
        // Idling lets the login finish before the order is placed.
        shadowOf(Looper.getMainLooper()).idle();
        SDKBridge.doRealPay("player01", "s1", 1, 6.0f, PAY, "cp-1");
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> order = server.orders.get(0);
        // The price is sent as the float's string form, "6.0".
        assertEquals("6.0", order.get("money"));
        assertEquals("cp-1", order.get("cpOrderId"));
        assertEquals("s1", order.get("serid"));
        // The fourth Matrix log entry is the payment request; amount=600 is 6.0 times 100.
        String payment = ShadowLog.getLogsForTag("Matrix").get(3).msg;
        assertTrue(payment, payment.contains("amount=600") && payment.contains("product_name=钻石")
                && payment.contains("app_order_id=WM1"));
        // Placing an order does not call Lua; the one entry is still the login's.
        assertEquals(1, ShadowLog.getLogsForTag("Lua").size());
        setPaid(true);
        try {
            SDKBridge.doRealPay("player01", "s1", 1, 6.0f, PAY, "cp-2");
            assertEquals("onSDKPayDone pay done", lua(1));
        } finally {
            // sPaid is static, so resetting it keeps it from leaking into later tests.
            setPaid(false);
        }
    }

    @Test
    public void copyAndPackageData() {
        startGame();
        SDKBridge.doCopy("邀请码 42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1", SDKBridge.getPackageData("apk_version"));
        // An unknown key gives "" rather than null.
        assertEquals("", SDKBridge.getPackageData("no_such_key"));
    }
}
