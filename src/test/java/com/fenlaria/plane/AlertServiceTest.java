/*
 * Checks AlertService against Robolectric's shadow AlarmManager and NotificationManager: one alarm
 * for each valid JSON entry, cancelling by the same list, and the notification a fired alarm
 * posts. Each entry gives type, time in seconds from now, msg and an interval code; the tests show
 * code 0 firing once, 1 daily and 2 weekly. An entry with time 0 is skipped, and an entry missing
 * its keys ends the scheduling of the rest. A fired alarm is followed by sending its PendingIntent
 * and handing the recorded service intent to AlertService.
 */
package com.fenlaria.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortenia.quicksdk.SDKSplashActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {
    /**
     * Two alerts: type 1 in 60 seconds repeating daily, and type 2 in 120 seconds firing once.
     */
    private static final String ALERTS = "[{\"type\":1,\"time\":60,\"msg\":\"体力已满\",\"interval\":1},"
            + "{\"type\":2,\"time\":120,\"msg\":\"活动开始\",\"interval\":0}]";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    /**
     * Alarms in the order they were scheduled, so index 0 is the first entry.
     */
    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    @Test
    public void scheduleSetsOneAlarmPerEntry() {
        // The time is taken before scheduling; the 5-second tolerance below covers the time that
        // passes in between.
        long now = System.currentTimeMillis();
        AlertService.startAllAlert(context, ALERTS);
        assertEquals(2, scheduled().size());
        ScheduledAlarm daily = scheduled().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // 60 seconds in the JSON becomes a trigger 60000 ms after now.
        assertTrue(Math.abs(daily.getTriggerAtMs() - now - 60000) < 5000);
        ScheduledAlarm once = scheduled().get(1);
        assertEquals(0, once.getIntervalMs());
        assertTrue(Math.abs(once.getTriggerAtMs() - now - 120000) < 5000);
    }

    @Test
    public void scheduleSkipsPastTimesAndStopsAtABadEntry() {
        // Trace: type 3 has time 0 and is skipped; type 4 is scheduled weekly; type 5 has no time,
        // msg or interval and ends the loop, so type 6 is never reached. That leaves one alarm.
        AlertService.startAllAlert(context, "[{\"type\":3,\"time\":0,\"msg\":\"x\",\"interval\":2},"
                + "{\"type\":4,\"time\":30,\"msg\":\"y\",\"interval\":2},{\"type\":5},"
                + "{\"type\":6,\"time\":30,\"msg\":\"z\",\"interval\":0}]");
        assertEquals(1, scheduled().size());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, scheduled().get(0).getIntervalMs());
    }

    @Test
    public void cancelRemovesAlarmsByType() {
        AlertService.startAllAlert(context, ALERTS);
        // The same list cancels both alarms, matched by type.
        AlertService.cancelAllAlert(context, ALERTS);
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void firedAlarmShowsTheMessage() throws Exception {
        AlertService.startAllAlert(context, ALERTS);
        // Sending the PendingIntent makes Robolectric record the service start it carries.
        scheduled().get(0).operation.send();
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        AlertService service = Robolectric.buildIntentService(AlertService.class, fired).create().get();
        // Calling onHandleIntent directly on the test thread means the notification exists as soon
        // as the call returns, with no polling.
        service.onHandleIntent(fired);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(com.tortenia.demo.R.drawable.wm_float_small_left, notification.icon);
        TextView text = (TextView) notification.contentView.apply(context, new FrameLayout(context))
                .findViewById(com.fenlaria.airfight.R.id.text);
        assertEquals("体力已满", text.getText().toString());
        // Tapping the notification opens the splash, so the game starts the usual way.
        assertEquals(SDKSplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
