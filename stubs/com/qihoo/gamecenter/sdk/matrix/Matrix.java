/*
 * Stand-in for the channel's sign-in and billing SDK (not rebuilt: no screens, no channel
 * server). Each call is logged with tag "Matrix" and answered at once, by the intent's
 * function_code, with the JSON that the real SDK gives: login hands out a new access token each
 * time, the anti-addiction query finds a registered adult, the exit dialog is confirmed, a
 * payment is left unpaid and the real-name form gives an empty answer.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

public class Matrix {
    private static final String TAG = "Matrix";

    /** Payments answer unpaid; only the tests set this. */
    private static boolean sPaid = false;

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void destroy(Context context) {
        Log.i(TAG, "destroy");
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        invokeActivity(context, intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        int functionCode = intent.getIntExtra("function_code", 0);
        Log.i(TAG, "function_code " + functionCode + " " + intent.getExtras());
        String answer;
        switch (functionCode) {
            case 257: // login
                answer = "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
                break;
            case 2052: // anti-addiction query
                answer = "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}";
                break;
            case 2050: // exit dialog
                answer = "{\"which\":2}";
                break;
            case 1025: // payment
                answer = sPaid ? "{\"error_code\":0}" : "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
                break;
            default: // 260, the real-name form
                answer = "";
                break;
        }
        callback.onFinished(answer);
    }
}
