// Stand-in for China Telecom's Egame billing SDK, which can't be had here. It takes no payment:
// pay() answers unpaid, unless a test's own call to answerPaid(true) says otherwise.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;

public class EgamePay {

	private static final String TAG = "EgamePay";
	private static boolean paid = false;

	/** For tests only: whether pay() answers paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void init(Activity activity) {
		Log.i(TAG, "init");
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		Log.i(TAG, "pay " + params);
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, -1);
		}
	}

	public static void moreGame(Activity activity) {
		Log.i(TAG, "moreGame");
	}

	/** Asks the player; yes calls listener.exit(), no calls listener.cancel(). */
	public static void exit(Activity activity, final EgameExitListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("退出游戏？")
				.setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				}).show();
	}
}
