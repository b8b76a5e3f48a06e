/*
 * Application subclass whose two overrides only call their superclass methods, adding no behavior.
 */
package com.talderix.xiaochu;

import android.app.Application;
import android.content.Context;

/**
 * 应用的Application类。
 */
public class MyApplication extends Application {

	public void onCreate() {

		super.onCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

}
