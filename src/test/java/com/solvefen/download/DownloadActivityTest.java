/*
 * Tests DownloadActivity with real HTTP against ApkServer, which serves 200000 seeded random bytes
 * from a temporary folder. The cases cover the folder a download lands in, resuming from a partial
 * file, a redownload with no network, and the dialog for an APK that is already there. Downloads
 * run on their own threads, so the tests poll the file's length and idle the main looper
 * themselves. Each test makes its own server and params and stops the server afterwards.
 */
package com.solvefen.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.solvefen.apkserver.ApkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private byte[] apk;
    private ApkServer server;
    private DownloadParams params;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run, and 200000 bytes span many 8192-byte
        // reads.
        apk = new byte[200000];
        new Random(7).nextBytes(apk);
        File served = folder.newFile("game.apk");
        Files.write(served.toPath(), apk);
        server = new ApkServer(served);
        params = new DownloadParams(server.getUrl(), "game");
        // The folder for the redownload and existing-file cases; as the first test shows, a fresh
        // download stores the file in a folder of its own choosing instead.
        params.fileDir = folder.newFolder("apks");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadActivity start(String mode) {
        Intent intent = new Intent(context, DownloadActivity.class)
                .putExtra(DownloadActivity.EXTRA_MODE, mode).putExtra("DownloadParams", params);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /**
     * Polls for up to about 10 seconds until the file reaches full size, then reads whatever is
     * there, so a short file fails the comparison.
     */
    private byte[] downloaded(File dir) throws Exception {
        File file = new File(dir, "game.apk");
        for (int i = 0; i < 500 && file.length() < apk.length; i++) {
            Thread.sleep(20);
        }
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void downloadGoesToExternalDownloadFolderElseCache() throws Exception {
        start(DownloadActivity.ACTION_DOWNLOAD);
        // With no external storage mounted, the file lands in the app's cache dir.
        assertArrayEquals(apk, downloaded(context.getCacheDir()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(folder.newFolder("sdcard").toPath());
        start(DownloadActivity.ACTION_DOWNLOAD);
        // Once storage is mounted, the file goes to the "download" folder under the external
        // storage directory.
        assertArrayEquals(apk, downloaded(new File(Environment.getExternalStorageDirectory(), "download")));
    }

    @Test
    public void redownloadResumesFromThePartialFile() throws Exception {
        FileOutputStream partial = new FileOutputStream(new File(params.fileDir, "game.apk"));
        // The first byte is changed so the test can tell whether the partial file was kept: 70001
        // bytes sit on disk, and a resumed download appends the rest instead of rewriting them.
        partial.write(apk[0] + 1);
        partial.write(apk, 1, 70000);
        partial.close();
        start(DownloadActivity.ACTION_REDOWNLOAD);
        byte[] file = downloaded(params.fileDir);
        // The changed first byte survives, which shows the download appended to the partial file.
        assertEquals(apk[0] + 1, file[0]);
        file[0] = apk[0];
        assertArrayEquals(apk, file);
    }

    @Test
    public void redownloadWithoutNetworkOffersToResume() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes DownloadManager.isConnect return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(DownloadActivity.ACTION_REDOWNLOAD);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Nothing was downloaded, so the notification reports 0%.
        assertEquals("下载中断,已下载:0%...点击续传", notification.tickerText);
        // Tapping the notification reopens DownloadActivity in redownload mode with the same
        // params, to resume.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DownloadActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(DownloadActivity.ACTION_REDOWNLOAD, tap.getStringExtra(DownloadActivity.EXTRA_MODE));
        assertEquals("game", ((DownloadParams) tap.getSerializableExtra("DownloadParams")).getFilename());
        assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void existingApkCanBeInstalledOrDeleted() throws Exception {
        File existing = new File(params.fileDir, "game.apk");
        Files.write(existing.toPath(), apk);
        // The task below gets a null callback, so it reports to the listener set by
        // setOnRefreshListener, which this activity is expected to be.
        DownloadActivity listener = Robolectric.setupActivity(DownloadActivity.class);
        DownloadManager.getInstanse(context).download(context, params, null);
        // onApkExist runs on the download thread, so the loop sleeps and also idles the main
        // looper until the dialog appears.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts DownloadActivity again; that instance then starts an
        // ACTION_VIEW intent with the file's Uri and the APK MIME type.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(listener).getNextStartedActivity();
        DownloadActivity installer = Robolectric.buildActivity(DownloadActivity.class, install).setup().get();
        Intent view = shadowOf(installer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(existing), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The neutral button deletes the existing APK.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(existing.exists());
    }
}
