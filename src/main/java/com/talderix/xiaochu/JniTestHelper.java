/*
 * Static bridge between Java and the native game. init stores a Handler. Each native method passes
 * a result string into the native library, which must be loaded before any of them is called.
 */
package com.talderix.xiaochu;

import android.os.Handler;

public class JniTestHelper {
    /**
     * Written only by init; nothing in this class reads it.
     */
    private static Handler mHandler = null;

    public static void init(Handler handler) {
        mHandler = handler;
    }

    public static native void exitGame(String str);

    public static native void getFriendInfoResult(String result);

    public static native void getFriendMail(String result);

    public static native void getGateRank(String result);

    public static native void getLoginResult(String result);

    public static native void getOrderResult(String result);

    public static native void getRecommendFriendInfoResult(String result);

    public static native void getSystemMail(String result);
}
