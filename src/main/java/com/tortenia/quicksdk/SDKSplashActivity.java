/*
 * Shows a full-screen splash that fades in the asset "quicksdk_splash.png" over a white
 * background, then opens the game's entry activity by class name. The fade starts 200 ms in and
 * lasts 1200 ms, and the handoff is posted 1600 ms after onCreate, so the image sits fully opaque
 * for 200 ms. A missing asset is only logged and leaves a blank image, and a missing entry class
 * is only logged and leaves the splash open.
 */
package com.tortenia.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 闪屏页面，淡入显示splash图片后跳转到游戏入口Activity。
 */
public class SDKSplashActivity extends Activity {

	private static final int SPLASH_DURATION = 1200;
	/**
	 * 1200 / 6 = 200 ms, both before the fade and after it.
	 */
	private static final int SPLASH_START_OFFSET = SPLASH_DURATION / 6;
	private static final int SPLASH_END_OFFSET = SPLASH_DURATION / 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before any content is added, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// //////////////////////////////////////
		// 最底层为白色
		// //////////////////////////////////////
		LinearLayout container = new LinearLayout(this);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundColor(Color.parseColor("#FFFFFF"));
		addContentView(container, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// //////////////////////////////////////
		// 将splash图片铺到容器上面
		// //////////////////////////////////////
		ImageView splash = new ImageView(this);
		try {
			InputStream is = getAssets().open("quicksdk_splash.png");
			Drawable d = Drawable.createFromStream(is, null);
			splash.setImageDrawable(d);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		splash.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to fill the container, ignoring its aspect ratio.
		splash.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(splash);

		// //////////////////////////////////////
		// 渐变效果显示SplashView
		// //////////////////////////////////////
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(SPLASH_DURATION);
		anim.setStartOffset(SPLASH_START_OFFSET);
		splash.setAnimation(anim);

		anim.start();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				gotoNextActivity();
			}
		}, SPLASH_DURATION + SPLASH_START_OFFSET + SPLASH_END_OFFSET);
	}

	private void gotoNextActivity() {
		// 此处修改为游戏的入口Activity
		try {
			// Loaded by name at run time, so the entry class name must match the game's activity
			// exactly.
			Class<?> clazz = Class.forName("com.fenlaria.airfight.Airfight");
			
			Intent intent = new Intent(this, clazz);
			// Suppresses the opening animation of the next activity; overridePendingTransition(0,
			// 0) below does the same for this activity's exit.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();

			overridePendingTransition(0, 0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
