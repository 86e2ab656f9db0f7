/*
 * Stand-in for the channel SDK's result callback (the channel's sign-in and billing SDK is not
 * rebuilt here).
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
