/*
 * Stand-in for the channel SDK's screen that its intents name; the stand-in Matrix shows no
 * screens, so this activity is never started.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
