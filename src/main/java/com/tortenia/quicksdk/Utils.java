/*
 * Returns device and package values by string key. Three reserved keys are answered from the Wi-Fi
 * MAC address, the telephony device id and the installed version code. Any other key is looked up
 * in the application's manifest meta-data. Each lookup turns a missing value or a failed lookup
 * into an empty string or zero instead of throwing, so callers always get a non-null string.
 */
package com.tortenia.quicksdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Utils {

    /** 获取APK包中的标记 */
    public static String getPackageData(Context context, String key) {
        String data = "";

        // Reserved keys are matched case-insensitively, so "IMEI" and "imei" both reach getIMEI.
        // The key must be non-null, or this call throws NullPointerException.
        if (key.compareToIgnoreCase("mac") == 0) {
            data = getMAC(context);
        } else if (key.compareToIgnoreCase("imei") == 0) {
            data = getIMEI(context);
        } else if (key.compareToIgnoreCase("apk_version") == 0) {
            int apkVersion = getAPKVersion(context);
            // The version code becomes its decimal text, e.g. 42 gives "42"; a failed lookup gives
            // "0".
            data = "" + apkVersion;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                // GET_META_DATA is needed for ai.metaData to be filled at all. The context must be
                // non-null on this path.
                ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                /*
                 * 读取清单文件中meta-data对应键的值
                 */
                if (ai.metaData != null && ai.metaData.containsKey(key)) {
                    Object value = ai.metaData.get(key);
                    if (value != null) {
                        if (value instanceof java.lang.String) {
                            data = (String)value;
                        } else if (value instanceof java.lang.Integer) {
                            // Appending to the empty string turns the Integer into decimal text.
                            // Meta-data of any other type, such as a Float, leaves data empty.
                            data += value;
                        } else if (value instanceof java.lang.Boolean) {
                            if ((Boolean)value) {
                                data = "true";
                            } else {
                                data = "false";
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(data)) {
                data = "";
            }
        }
        return data;
    }

    /** 获取mac地址 */
    public static String getMAC(Context context) {
        String mac = "";
        if (context != null) {
            WifiManager tm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (tm != null) {
                WifiInfo info = tm.getConnectionInfo();
                if (info != null) {
                    // getMacAddress may return null; the return line maps that to an empty string.
                    mac = info.getMacAddress();
                }
            }
        }
        return mac == null ? "" : mac;
    }

    /** 获取手机IMEI */
    public static String getIMEI(Context context) {
        String imei = "";
        if (context != null) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId returns null when the id is unavailable, and that is mapped to empty
                // below; without the right to read it, the id is empty too.
                try {
                    imei = tm.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return imei == null ? "" : imei;
    }

    /** 获取APK的版本号 */
    public static int getAPKVersion(Context context) {
        int version = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // A NameNotFoundException leaves version at 0, so callers see 0 when the version is
            // unknown.
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return version;
    }
}
