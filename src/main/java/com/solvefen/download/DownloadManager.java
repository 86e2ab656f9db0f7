/*
 * Downloads APKs in the background to fileDir/<filename>.apk, resuming from startPos with a Range
 * request, and reports progress and an APK that is already there to a callback: the one given
 * with the download, or else the listener set by setOnRefreshListener.
 */
package com.solvefen.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

    public interface IUiCallBack {
        void onRefresh();

        void onApkExist(DownloadTask task, File apkFile);
    }

    private static DownloadManager sInstance = null;

    private IUiCallBack mListener;

    /**
     * Creates the single shared instance on first call; the context is not used. Because there is
     * one instance, the listener set by setOnRefreshListener is shared by every task that has no
     * callback of its own.
     */
    public static synchronized DownloadManager getInstanse(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * Returns false when there is no active network at all (a null NetworkInfo) as well as when it
     * is not connected.
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Sets a file's permission bits, e.g. "644", so that other apps (the installer) can read it. */
    public static void setFileMode(File file, String mode) {
        try {
            // The argument array runs chmod without a shell, so spaces in the path need no
            // quoting; waitFor blocks until chmod ends.
            Runtime.getRuntime().exec(new String[] {"chmod", mode, file.getAbsolutePath()}).waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    public void setOnRefreshListener(IUiCallBack listener) {
        mListener = listener;
    }

    public void download(Context context, DownloadParams params, IUiCallBack callBack) {
        // Each call starts its own thread, and the context is not used. Callbacks therefore arrive
        // on that download thread, not on the UI thread.
        new Thread(new DownloadTask(params, callBack)).start();
    }

    public class DownloadTask implements Runnable {
        private final DownloadParams mParams;
        private final IUiCallBack mCallBack;

        DownloadTask(DownloadParams params, IUiCallBack callBack) {
            mParams = params;
            mCallBack = callBack;
        }

        public DownloadParams getDownloadParams() {
            return mParams;
        }

        /**
         * Chosen again on each call, so a listener set after the task starts is used if the task
         * was given no callback.
         */
        private IUiCallBack callBack() {
            return mCallBack != null ? mCallBack : mListener;
        }

        @Override
        public void run() {
            File apkFile = new File(mParams.fileDir, mParams.getFilename() + ".apk");
            // The existing-file check applies only to a fresh download; with startPos above 0 an
            // existing file is resumed instead.
            if (mParams.startPos == 0 && apkFile.exists()) {
                if (callBack() != null) {
                    callBack().onApkExist(this, apkFile);
                }
                return;
            }
            try {
                mParams.fileDir.mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(mParams.url).openConnection();
                if (mParams.startPos > 0) {
                    // Open-ended range: startPos 70000 asks for "bytes=70000-", the rest of the
                    // file.
                    conn.setRequestProperty("Range", "bytes=" + mParams.startPos + "-");
                }
                // Only a partial answer continues the file; a whole one replaces it.
                boolean resume = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                long done = resume ? mParams.startPos : 0;
                // Example: startPos 70000 with a 206 answer of 130000 bytes gives total 200000; a
                // 200 answer of 200000 bytes gives done 0 and total 200000, and the file is
                // rewritten.
                long total = done + conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(apkFile, resume);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Multiplying before dividing, in long, keeps small fractions from becoming 0:
                    // done 100000 of total 200000 gives 50.
                    mParams.rate = (int) (done * 100 / total);
                    if (callBack() != null) {
                        callBack().onRefresh();
                    }
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
