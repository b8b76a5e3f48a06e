/*
 * Checks that launching the app as the launcher does brings up xiaoxiao under MyApplication, with
 * both static handles on it, one log line from each stubbed SDK and the engine's GL view on
 * screen.
 */
package com.talderix.xiaochu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherComesUpThroughMyApplicationWithTheGlView() throws Exception {
		// Checked first, because Launcher.start() casts the launched activity to xiaoxiao and
		// would otherwise throw.
		assertEquals(xiaoxiao.class.getName(), Launcher.launchIntent().getComponent().getClassName());

		xiaoxiao activity = Launcher.start();

		assertTrue(activity.getApplication() instanceof MyApplication);
		assertSame(activity, xiaoxiao.jniInstance);
		assertSame(activity, xiaoxiao.go.act);
		for (String tag : new String[] { "MobClickCppHelper", "ShareSDKUtils", "EgamePay" }) {
			assertEquals(tag, 1, ShadowLog.getLogsForTag(tag).size());
		}
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}
}
