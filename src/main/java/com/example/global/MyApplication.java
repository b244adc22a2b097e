/*
 * Initializes the Fresco image library once when the app process starts, before any activity is
 * created; imageLoader is only declared here.
 */
package com.example.global;

import android.app.Application;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用全局
 */

public class MyApplication extends Application {

	//图片加载的实例
	public ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(getApplicationContext());
	}

}
