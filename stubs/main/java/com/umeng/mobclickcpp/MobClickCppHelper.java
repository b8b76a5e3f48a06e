// Stand-in for Umeng's analytics helper, which can't be had here: it only logs the call.
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {

	public static void init(Context context) {
		Log.i("MobClickCppHelper", "init");
	}
}
