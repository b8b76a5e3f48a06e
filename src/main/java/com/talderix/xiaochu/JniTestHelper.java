package com.talderix.xiaochu;

import android.os.Handler;

public class JniTestHelper {
    private static Handler mHandler = null;

    /**
     * Replaces any earlier handler. Only the latest one is kept.
     */
    public static void init(Handler handler) {
        mHandler = handler;
    }

    public static native void exitGame(String str);

    public static native void getFriendInfoResult(String paramString);

    public static native void getFriendMail(String paramString);

    public static native void getGateRank(String paramString);

    public static native void getLoginResult(String paramString);

    /**
     * These methods are implemented natively. Calling one before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void getOrderResult(String paramString);

    public static native void getRecommendFriendInfoResult(String paramString);

    public static native void getSystemMail(String paramString);
}
