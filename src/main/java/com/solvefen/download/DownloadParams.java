/*
 * What one APK download needs: the address, the file name (saved as <filename>.apk in fileDir),
 * where to resume from, how far it has come and the id of its notification. It travels in
 * intents, so it is Serializable.
 */
package com.solvefen.download;

import java.io.File;
import java.io.Serializable;

public class DownloadParams implements Serializable {
    private static final long serialVersionUID = 1L;

    final String url;
    private final String filename;
    /** 下载目录 */
    public File fileDir;
    /** 续传起点，字节 */
    public int startPos;
    /** 已下载百分比 */
    int rate;
    private int notificationID;

    public DownloadParams(String url, String filename) {
        this.url = url;
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public int getRate() {
        return rate;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }
}
