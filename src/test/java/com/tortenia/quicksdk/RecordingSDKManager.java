/*
 * Swaps in a subclass of SDKManager that wraps the listener it is given in a reflection proxy and
 * keeps the GameData passed to doSubmitData. Each listener call is logged into calls and lastInfo
 * and then passed on, so the game still gets it. install writes the new manager into SDKManager's
 * static field sManager by reflection and returns it.
 */
package com.tortenia.quicksdk;

import android.app.Activity;
import android.os.Bundle;

import com.tortenia.quicksdk.entity.GameData;
import com.tortenia.quicksdk.listener.QuickSdkListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The SDKManager singleton for a test: records what reaches the listener and the submitted data. */
public class RecordingSDKManager extends SDKManager {
    /** Each listener call as "method stateCode". */
    public final List<String> calls = new ArrayList<>();
    /** The first argument of the latest listener call. */
    public Object lastInfo;
    /**
     * The GameData from the latest doSubmitData call, or null if it has not been called.
     */
    public GameData submitted;

    public static RecordingSDKManager install() throws Exception {
        RecordingSDKManager manager = new RecordingSDKManager();
        Field instance = SDKManager.class.getDeclaredField("sManager");
        instance.setAccessible(true);
        instance.set(null, manager);
        return manager;
    }

    @Override
    public void onCreate(Activity activity, QuickSdkListener listener, Bundle savedInstanceState) {
        super.onCreate(activity, (QuickSdkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QuickSdkListener.class}, (proxy, method, args) -> {
                    // The last argument is logged as the state code, so onLogin(info, 200) is
                    // recorded as "onLogin 200". The Proxy API passes null args to a method with
                    // no parameters, so every listener method must take at least one.
                    calls.add(method.getName() + " " + args[args.length - 1]);
                    lastInfo = args[0];
                    // Forwards the call to the caller's listener, and its return value becomes the
                    // proxy's.
                    return method.invoke(listener, args);
                }), savedInstanceState);
    }

    @Override
    public void doSubmitData(GameData gameData) {
        // Recorded before super runs, so the value is kept even if the superclass throws.
        submitted = gameData;
        super.doSubmitData(gameData);
    }
}
