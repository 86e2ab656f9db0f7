/*
 * Application subclass that calls super in each of four lifecycle hooks and then forwards the hook
 * to the SDKManager singleton, whose matching handlers are empty in the shown code.
 */
package com.tortenia.quicksdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Quick登录SDK，必须的Application类
 */
public class SDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKManager.getInstance().onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SDKManager.getInstance().onAppTerminate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so this call is where the singleton first gets
        // created.
        SDKManager.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
