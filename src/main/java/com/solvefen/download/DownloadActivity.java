/*
 * Handles one download-related request per launch, chosen by the "mode" string extra, and then
 * finishes. The redownload mode resumes a partial APK from its current length through
 * DownloadManager, or, when offline, posts a notification whose tap relaunches this activity in
 * the same mode. The install mode hands the saved APK to the system installer, and the download
 * mode picks a storage directory and starts the download. All three modes locate the file as
 * fileDir plus getFilename() plus ".apk". While resumed, the activity is DownloadManager's UI
 * callback, and onApkExist turns an already-present APK into a dialog whose install choice
 * relaunches this activity in install mode.
 */
package com.solvefen.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public final class DownloadActivity extends Activity implements
		DownloadManager.IUiCallBack, Runnable {

	/**
	 * Key of the string extra that onCreate compares against the three ACTION_ values below;
	 * callers and the notification intent must use these exact strings.
	 */
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_SHOWPOINTS = "showPoints";
	public static final String ACTION_DOWNLOAD = "download";
	public static final String ACTION_INSTALL = "install";
	public static final String ACTION_REDOWNLOAD = "redownload";

	public SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		// Private preferences file named "applist_" plus this package name; haveInstalledBefor
		// reads booleans from it keyed by package name.
		sharedPreferences = this.getSharedPreferences("applist_"
				+ getPackageName(), Activity.MODE_PRIVATE);

		String mode = getIntent().getStringExtra(EXTRA_MODE);
		// With a missing, empty or unrecognised mode, no branch runs and finish() is never called.
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals(ACTION_REDOWNLOAD)) {
				DownloadParams params = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// The resume offset is the byte length of the partial file: a 524288-byte file
				// gives startPos 524288, and an absent file restarts at 0.
				int startPos = 0;
				File tempFile = new File(params.fileDir, params.getFilename()
						+ ".apk");
				if (tempFile.exists()) {
					startPos = (int) tempFile.length();
				}
				params.startPos = startPos;
				if (DownloadManager.isConnect(this)) {
					DownloadManager.getInstanse(this).download(this, params,
							null);
				} else {
					// No network: post a notification that resumes the download when tapped
					Notification mNotification = new Notification(
							android.R.drawable.stat_sys_download, "正在下载...", 0);
					// The ID comes from the elapsed-time clock, so interruptions at different
					// moments post separate notifications instead of replacing one another.
					params.setNotificationID((int) SystemClock
							.elapsedRealtime());
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.defaults = Notification.DEFAULT_SOUND;
					mNotification.icon = android.R.drawable.stat_sys_download_done;
					// The tap target is this activity in redownload mode with the same params, so
					// tapping re-runs this branch and re-measures the partial file.
					Intent mIntent = new Intent(this, DownloadActivity.class);
					mIntent.putExtra(DownloadActivity.EXTRA_MODE,
							DownloadActivity.ACTION_REDOWNLOAD);
					mIntent.putExtra("DownloadParams", params);
					mNotification.tickerText = "下载中断,已下载:"
							+ params.getRate() + "%...点击续传";
					// Every such PendingIntent uses request code 0 and an equal intent, so
					// FLAG_UPDATE_CURRENT makes them share one pending intent whose extras become
					// the latest params.
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, mIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(this, params.getFilename()
							, "下载中断,已下载:" + params.getRate() + "%...点击续传",
							contentIntent);
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.notify(params.getNotificationID(), mNotification);
					Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT)
							.show();
				}
				// Runs whether or not the download started, since this activity shows no screen of
				// its own.
				finish();
			} else if (mode.equals(ACTION_INSTALL)) {
				DownloadParams params = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// ACTION_VIEW with the APK MIME type lets the system package installer open the
				// file; the path must match where the download branch saved it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(params.fileDir,
						params.getFilename() + ".apk")),
						"application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			} else if (mode.equals(ACTION_DOWNLOAD)) {

				DownloadParams params = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// When external storage is mounted, the file goes to a "download" folder at its
				// root; otherwise it goes to the app's private cache directory.
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					params.fileDir = new File(
							Environment.getExternalStorageDirectory(),
							"download");
				} else {
					params.fileDir = getCacheDir();
				}

				DownloadManager.getInstanse(this).download(this, params, null);
				finish();
			}
		}
	}

	/**
	 * Returns false for any package never stored, since false is the default.
	 */
	protected boolean haveInstalledBefor(String pkg) {
		return sharedPreferences.getBoolean(pkg, false);
	}

	private List<ApplicationInfo> mApplicationInfos = null;

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh listener is set only between onResume and onPause, so DownloadManager
		// callbacks reach this activity only while it is in the foreground.
		DownloadManager.getInstanse(this).setOnRefreshListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstanse(this).setOnRefreshListener(null);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onApkExist(final DownloadManager.DownloadTask task, final File apkFile) {
		// Dialogs must be built and shown on the UI thread, so the work is posted there whatever
		// thread delivered the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DownloadActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("该程序安装文件已存在于/sdcard/download/目录下，"
						+ "您可以直接安装或删除安装包！");
				builder.setPositiveButton("直接安装",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Goes through install(), which relaunches this activity in
								// install mode rather than starting the installer directly.
								install(task, apkFile);
							}
						});
				builder.setNeutralButton("删除安装包",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes the existing file; the dialog then closes without
								// starting a download.
								apkFile.delete();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			}
		});
	}

	@Override
	public void run() {
	}

	/**
	 * Mode 644 gives the owner read-write access and everyone else read access, letting the
	 * installer process read a file this app owns; the relaunch carries the task's params so the
	 * install branch rebuilds the same path.
	 */
	private void install(DownloadManager.DownloadTask task, File apkFile) {
		DownloadManager.setFileMode(apkFile, "644");
		Intent intent = new Intent(this, DownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(DownloadActivity.EXTRA_MODE,
				DownloadActivity.ACTION_INSTALL);
		intent.putExtra("DownloadParams", task.getDownloadParams());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
