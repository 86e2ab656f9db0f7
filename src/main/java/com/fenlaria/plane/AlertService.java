/*
 * Schedules reminder alarms and shows them as notifications. startAllAlert and cancelAllAlert walk
 * a JSON array and, for each entry, set or remove an AlarmManager alarm whose PendingIntent starts
 * this service with the entry's type as its request code. When an alarm fires, onHandleIntent
 * passes the type and message extras to showAlert, which posts a notification that opens the app's
 * launch activity.
 */
package com.fenlaria.plane;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.tortenia.demo.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertService extends IntentService{
	private final static String KEY_TYPE = "push_type";
	private final static String KEY_MSG = "push_msg";

	public AlertService() {
		super(AlertService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// A missing type extra falls back to 0, and a missing message leaves msg null.
			int type = intent.getIntExtra(KEY_TYPE, 0);
			String msg = intent.getStringExtra(KEY_MSG);
			showAlert(this, type, msg);
		}
	}

	private void showAlert(Context context, int type, String msg) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(R.drawable.wm_float_small_left, msg, 0);
		mNotification.contentView = new RemoteViews(getPackageName(), com.fenlaria.airfight.R.layout.notification_layout);
		mNotification.contentView.setTextViewText(com.fenlaria.airfight.R.id.text, msg);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		Calendar c = Calendar.getInstance();
		// The notification is silent before 09:00. At 07:30 the hour 7 is not above 8 and AM_PM is
		// AM, so no sound plays; at 09:00 the hour 9 exceeds 8, so the default sound plays.
		if (c.get(Calendar.HOUR_OF_DAY) > 8 || c.get(Calendar.AM_PM) != Calendar.AM) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		mNotification.icon = R.drawable.wm_float_small_left;
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// FLAG_ACTIVITY_CLEAR_TASK exists from API 11, so it is added only when SDK_INT is above
		// 10.
		if (Build.VERSION.SDK_INT > 10) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		// Using the type as the request code keeps one PendingIntent per reminder type, and the
		// fixed notify id 0 makes a newer reminder replace one that is still shown.
		PendingIntent contentIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_ONE_SHOT);
		mNotification.contentIntent = contentIntent;
		mNM.notify(0, mNotification);
	}

	/**
	 * 启动所有提醒
	 * @param context
	 * @param json
	 */
	public static void startAllAlert(Context context, String json) {
		try {
			// A missing or mistyped field throws and stops the loop, so earlier elements stay
			// scheduled and later ones are skipped.
			JSONArray jArr = new JSONArray(json);
			int len = jArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject jobj = jArr.getJSONObject(i);
				int type = jobj.getInt("type");
				int time = jobj.getInt("time");
				String msg = jobj.getString("msg");
				int interval = jobj.getInt("interval");
				startAlert(context, type, time, msg, interval);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭所有提醒
	 * @param context
	 * @param json
	 */
	public static void cancelAllAlert(Context context, String json) {
		try {
			JSONArray jArr = new JSONArray(json);
			int len = jArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject jobj = jArr.getJSONObject(i);
				int type = jobj.getInt("type");
				cancelAlert(context, type);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动某个提醒
	 * @param context
	 * @param type
	 * @param time
	 * @param msg
	 * @param interval
	 */
	private static void startAlert(Context context, int type, int time, String msg, int interval) {
		// 先取消前一个提醒
		cancelAlert(context, type);
		// 如果启动时间间隔大于0，则开启提醒
		if (time > 0) {
			Intent intent = new Intent(context, AlertService.class);
			intent.putExtra(KEY_TYPE, type);
			intent.putExtra(KEY_MSG, msg);
			PendingIntent pendingIntent = PendingIntent.getService(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// time is a delay in seconds, and 1000L keeps the product a long; for example, 3600
			// gives 3,600,000 ms, one hour from now.
			long startTime = System.currentTimeMillis() + time * 1000L;
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// interval 1 repeats daily, 2 repeats weekly, and any other value fires once; RTC
			// alarms do not wake the device.
			switch (interval) {
			case 1:
				alarmManager.setRepeating(AlarmManager.RTC, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
				break;
			case 2:
				alarmManager.setRepeating(AlarmManager.RTC, startTime, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
				break;
			default:
				alarmManager.set(AlarmManager.RTC, startTime, pendingIntent);
				break;
			}

		}
	}

	/**
	 * 取消某个提醒
	 * @param context
	 * @param type
	 */
	private static void cancelAlert(Context context, int type) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// No extras are needed because PendingIntent matching ignores extras, so the component
		// plus the request code type address the alarm that startAlert set.
		Intent intent = new Intent(context, AlertService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

}
