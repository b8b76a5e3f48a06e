// Stand-in for the Cocos2d-x engine's Activity, which can't be had here: it puts the view from
// onCreateView() on screen, and nothing more. The engine itself is not rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}
