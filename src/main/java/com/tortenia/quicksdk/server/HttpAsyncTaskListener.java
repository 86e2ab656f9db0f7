/*
 * Callback for an asynchronous HTTP request, receiving a success flag and the raw JSON result.
 */
package com.tortenia.quicksdk.server;

/** 异步请求 */
public interface HttpAsyncTaskListener {
    void onHttpFinish(boolean success, String jsonResult);
}
