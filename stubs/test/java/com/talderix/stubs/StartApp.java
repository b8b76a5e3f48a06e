// The start: runs the app in Robolectric, its Android host here, as the launcher does, with the game
// server's stand-in started and the app pointed at it, and prints what came up. Not part of the test
// run; the README gives its command.
package com.talderix.stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.talderix.xiaochu.xiaoxiao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer();
		System.setProperty("xiaochu.server", server.url());
		System.out.println("game server: " + server.url());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(xiaoxiao.class, launch).setup().get();
		System.out.println("application: " + activity.getApplication().getClass().getName());
		System.out.println("activity:    " + activity.getClass().getName() + " (launched by "
				+ launch.getComponent().getClassName() + ")");
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("content:     " + content.getChildAt(0).getClass().getName());
	}
}
