/*
 * Starts the SDK demo ("demo") or the game ("game") under Robolectric, with the channel SDK and SDK
 * server stand-ins, and prints what each step produces: the demo clicks its six buttons in order;
 * the game goes from the splash to Airfight, then plays the Lua scripts' part through SDKBridge,
 * fires a reminder and downloads an APK from a local server. Not a test: mvn test does not run it.
 */
package com.fenlaria.airfight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlaria.plane.AlertService;
import com.fenlaria.quicksdk.SDKBridge;
import com.solvefen.apkserver.ApkServer;
import com.solvefen.download.DownloadActivity;
import com.solvefen.download.DownloadParams;
import com.tortenia.quicksdk.SDKSplashActivity;
import com.tortenia.sdkserver.SdkServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import quicksdk.game.GameActivity;

/**
 * The Robolectric runner supplies the Android framework, so the activities, services and shadows
 * below run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // args[0] names the single method to run, "demo" or "game"; the failures' stack traces are
        // printed below.
        Result result = new JUnitCore().run(Request.method(Start.class, args[0]));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 when the method passed and 1 otherwise, so a script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * How many toasts have been printed so far, so settle prints only a newer one.
     */
    private static int sToasts = 0;

    /** Lets the background work and what it posts to the UI thread run, then prints a new toast. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idling the main looper and sleeping 20 ms give about one second for
        // background threads to finish and for what they post to run. Only the latest toast is
        // printed, even if several appeared.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (ShadowToast.shownToastCount() > sToasts) {
            sToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Makes one of the Lua scripts' calls to SDKBridge and prints what comes of it. */
    private static void lua(String name, Runnable call) throws InterruptedException {
        System.out.println("== Lua: " + name);
        call.run();
        settle();
    }

    @Test
    public void demo() throws Exception {
        // Sends Android log output, including the "Lua" and SDK tags, to stdout.
        ShadowLog.stream = System.out;
        // The SDK server runs before any activity so that the SDK's requests have something to
        // answer them; it is stopped at the end.
        SdkServer server = new SdkServer();
        GameActivity activity = Robolectric.setupActivity(GameActivity.class);
        // The demo's buttons are the children of the content view's first child; each child is
        // cast to Button and clicked in order.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            System.out.println("== " + button.getText());
            button.performClick();
            settle();
        }
        server.stop();
    }

    @Test
    public void game() throws Exception {
        ShadowLog.stream = System.out;
        SdkServer server = new SdkServer();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The launcher intent resolves to the splash, which setup takes through create, start and
        // resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SDKSplashActivity splash = Robolectric.buildActivity(SDKSplashActivity.class, launch).setup().get();
        ViewGroup container = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("== splash shows " + ((ImageView) container.getChildAt(0)).getDrawable());
        // Moves the main looper's clock 1.6 seconds forward, past the splash's delay, so it starts
        // its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("== splash opens " + next.getComponent().getClassName());
        // Airfight is built from the intent the splash started, so its onCreate starts the SDK as
        // in a real launch.
        Airfight game = Robolectric.buildActivity(Airfight.class, next).setup().get();

        lua("doLogin", SDKBridge::doLogin);
        lua("doChangeAcc", SDKBridge::doChangeAcc);
        // The JSON uses the same keys as SDKBridgeTest's ROLE, every key that doSubmitData reads.
        lua("doSubmitData", () -> SDKBridge.doSubmitData(1, "{\"acc\":\"player01\",\"role_id\":\"7\","
                + "\"role_level\":\"30\",\"role_name\":\"飞行员\",\"server_id\":\"1\",\"server_name\":\"一区\","
                + "\"union_id\":\"9\",\"union_name\":\"蓝天\",\"vip_level\":\"2\"}"));
        // The time-based suffix gives each run its own cp order id.
        lua("doRealPay", () -> SDKBridge.doRealPay("player01", "1", 1, 6.0f, "{\"unionName\":\"蓝天\","
                + "\"vipLevel\":\"2\",\"roleLevel\":\"30\",\"role_id\":\"7\",\"role_name\":\"飞行员\","
                + "\"server_name\":\"一区\"}", "cp" + System.currentTimeMillis()));
        lua("doCopy", () -> SDKBridge.doCopy("邀请码 AF42"));
        // Reads the clipboard back to show what doCopy put there.
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        System.out.println("== Lua: getPackageData(apk_version) = " + SDKBridge.getPackageData("apk_version"));
        lua("doExitGame", SDKBridge::doExitGame);
        lua("doLogout", SDKBridge::doLogout);
        server.stop();

        System.out.println("== reminder");
        // One alert of type 1, due in 5 seconds, with interval 0 so it fires once.
        AlertService.startAllAlert(game, "[{\"type\":1,\"time\":5,\"msg\":\"体力已满，快来战斗！\",\"interval\":0}]");
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // Sends the alarm's PendingIntent at once instead of waiting; Robolectric records the
        // service start it asks for.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Intent fired = shadowOf(game).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1; the IntentService handles the intent
        // on its own worker thread, hence the polling below.
        Robolectric.buildIntentService(AlertService.class, fired).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for notification id 0 for up to 250 × 20 ms, about 5 seconds.
        for (int i = 0; i < 250 && shadowOf(nm).getNotification(0) == null; i++) {
            Thread.sleep(20);
        }
        Notification notification = shadowOf(nm).getNotification(0);
        // The notification's RemoteViews are inflated into a throwaway parent so the text view can
        // be read.
        TextView text = (TextView) notification.contentView.apply(game, new FrameLayout(game))
                .findViewById(R.id.text);
        System.out.println("notification: " + text.getText());

        System.out.println("== download");
        // The served file must already be in target; ApkServer serves its bytes over local HTTP.
        File served = new File("target", "airfight-res.apk");
        ApkServer apkServer = new ApkServer(served);
        DownloadParams params = new DownloadParams(apkServer.getUrl(), "airfight");
        game.startActivity(new Intent(game, DownloadActivity.class)
                .putExtra(DownloadActivity.EXTRA_MODE, DownloadActivity.ACTION_DOWNLOAD)
                .putExtra("DownloadParams", params));
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The folder that DownloadActivity chose, in the params it read from its intent.
        params = (DownloadParams) download.getIntent().getSerializableExtra("DownloadParams");
        File apk = new File(params.fileDir, "airfight.apk");
        // Waits up to about 5 seconds, until the file on disk is as long as the served one.
        for (int i = 0; i < 250 && apk.length() < served.length(); i++) {
            Thread.sleep(20);
        }
        System.out.println("downloaded " + apk + ": " + apk.length() + " bytes");
        apkServer.stop();
    }
}
