package com.talderix.xiaochu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talderix.stubs.ShadowJniTestHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, and waits for what the game is told. */
final class Launcher {

	static Intent launchIntent() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The manifest's launcher activity, created, started and resumed. */
	static xiaoxiao start() throws ClassNotFoundException {
		Intent launch = launchIntent();
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (xiaoxiao) Robolectric.buildActivity(activity, launch).setup().get();
	}

	/** The argument of the first call to the game named so, waiting up to five seconds for it. */
	static String awaitCall(String name) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (String call : ShadowJniTestHelper.calls) {
				if (call.startsWith(name + "(")) {
					return call.substring(name.length() + 1, call.length() - 1);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the game was not told " + name + ": " + ShadowJniTestHelper.calls);
	}
}
