// Stand-in for ShareSDK's ShareSDKUtils, which can't be had here: it only logs the call.
package cn.sharesdk;

import android.util.Log;

public class ShareSDKUtils {

	public static void prepare() {
		Log.i("ShareSDKUtils", "prepare");
	}
}
