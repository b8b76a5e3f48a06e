/*
 * Connects in-game purchases in the native game to Android dialogs and toasts. The constructor
 * builds a non-cancelable wait dialog, hands a Handler to JniTestHelper and then creates
 * payHandler, so pay and getMakeUp work only after construction. pay records the order and posts
 * GOTO_WAIT. Result messages posted to payHandler close the wait dialog, show feedback and report
 * the outcome to native code through paySuccess or makeUp. Most result cases clear the static
 * isPaying flag that pay checks.
 */
package com.talderix.xiaochu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bossgame.xiaochu.egame.R;

public class GameOrder {

	public Activity act;
	/**
	 * Static, so it is shared by every GameOrder. While true, pay drops new requests. It is
	 * cleared by the ORDER_SUCCESS, ORDER_FAIL, NET_WORK_NOT_AVAILABLE, GET_ORDER_TYPES and
	 * GET_MAKE_UP cases, but not by GOTO_WAIT, BREAK_WAIT, RECIVE_SUCCESS or REBORN_SUCCESS.
	 */
	public static boolean isPaying = false;

	public static final int ORDER_SUCCESS = 90;
	public static final int ORDER_FAIL = 91;
	public static final int NET_WORK_NOT_AVAILABLE = 11;
	public static final int GET_ORDER_TYPES = 92;
	public static final int RECIVE_SUCCESS = 888;
	public static final int REBORN_SUCCESS = 8888;
	public static final int GOTO_WAIT = 999;
	public static final int BREAK_WAIT = 9999;
	public static final int GET_MAKE_UP = 91000;

	/**
	 * GameOrder的构造函数，参数是Activity， 用于支付时显示对话框。
	 * 
	 * @param activity
	 */
	public GameOrder(Activity activity) {
		act = activity;
		// proDialog is static, so each new GameOrder replaces the dialog that the handler cases
		// show and dismiss.
		proDialog = new ProgressDialog(act);
		proDialog.setCancelable(false);
		// mHandler is already non-null here, because field initializers run before the constructor
		// body.
		JniTestHelper.init(mHandler);
		init();
	}

	public static ProgressDialog proDialog;
	public static final boolean IS_DEMO = false;

	/**
	 * 完成支付的初始化工作
	 */
	public void init() {

		// The no-argument Handler binds to the Looper of the thread that runs init, so GameOrder
		// must be constructed on a thread that has one, such as the main thread.
		payHandler = new Handler() {
			public void handleMessage(Message msg) {
				System.out.println("msg.what ====" + msg.what);
				switch (msg.what) {
				case ORDER_SUCCESS:
					if (proDialog.isShowing())
						proDialog.dismiss();
					// Reports the payId stored by the last accepted pay call, so success always
					// refers to that order.
					paySuccess(payId);
					if (dlg != null) {
						dlg.dismiss();
						dlg = null;
					}
					Toast.makeText(act, "购买成功，谢谢惠顾", Toast.LENGTH_SHORT).show();
					isPaying = false;
					break;
				case ORDER_FAIL:
					if (proDialog.isShowing())
						proDialog.dismiss();
					String s = "计费失败，请稍后重试。";
					// When present, msg.obj must be a String; it replaces the default failure
					// text.
					if (msg.obj != null)
						s = (String) msg.obj;
					Log.e("GameOrder", s);
					Toast.makeText(act, s, Toast.LENGTH_SHORT).show();
					// An index of -1 tells the native side that the purchase failed.
					paySuccess(-1);
					isPaying = false;
					break;
				case NET_WORK_NOT_AVAILABLE:
					if (proDialog.isShowing())
						proDialog.dismiss();
					if (dlg != null) {
						dlg.dismiss();
						dlg = null;
					}
					Toast.makeText(act, "联网失败，请稍后重试。", Toast.LENGTH_SHORT)
							.show();
					paySuccess(-1);
					isPaying = false;
					break;
				case GET_ORDER_TYPES:
					if (proDialog.isShowing())
						proDialog.dismiss();
					Bundle data = msg.getData();
					String allChoice = data.getString("choice");
					// Expects entries like "1:支付宝$2:短信支付", split on '$' and then on ':'. An entry
					// without ':' throws when idAndName[1] is read.
					String[] choices = allChoice.split("\\$");
					Button[] btns = new Button[choices.length];

					for (int i = 0; i < choices.length; i++) {
						String[] idAndName = choices[i].split("\\:");
						btns[i] = new Button(act);
						btns[i].setBackgroundResource(R.drawable.button_back);
						// The label after ':' picks one of three backgrounds; any other label
						// keeps button_back.
						if (idAndName[1].equals("支付宝")) {
							btns[i].setBackgroundResource(R.drawable.pay_ali);
						} else if (idAndName[1].equals("短代支付")
								|| idAndName[1].equals("短信支付")) {
							btns[i].setBackgroundResource(R.drawable.pay_msg);
						} else if (idAndName[1].equals("移动MM支付")) {
							btns[i].setBackgroundResource(R.drawable.pay_mm);
						}
						btns[i].setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
					}
					dlg = new PayDlg(act, 0, "选择支付方式");
					dlg.setCancelable(false);
					dlg.addChoice(btns);
					dlg.show();
					// The flag is cleared as soon as the chooser is shown, so a new pay call is
					// accepted while it is open.
					isPaying = false;
					break;
				case GOTO_WAIT:
					proDialog.show();
					break;
				case BREAK_WAIT:
					if (proDialog.isShowing())
						proDialog.dismiss();
					break;
				case GET_MAKE_UP:
					if (proDialog.isShowing())
						proDialog.dismiss();
					// Expects text such as "gold:50,goods:2", which gives gold 50 and goods 2.
					// Keys other than gold and goods are skipped. A missing key leaves 0, and a
					// non-numeric value throws NumberFormatException.
					String objstr = (String) msg.obj;
					String[] result = objstr.split("\\,");
					int gold = 0;
					int goods = 0;
					for (int k = 0; k < result.length; k++) {
						String[] keyValue = result[k].split("\\:");
						if (keyValue[0].equals("gold"))
							gold = Integer.parseInt(keyValue[1]);
						else if (keyValue[0].equals("goods"))
							goods = Integer.parseInt(keyValue[1]);
					}
					makeUp(gold, goods);
					// Only gold is shown, so a result with goods but no gold still shows gold 0.
					if (gold == 0 && goods == 0)
						new AlertDialog.Builder(act)
								.setMessage("暂无补偿信息")
								.setPositiveButton("知道了",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).show();
					else
						new AlertDialog.Builder(act)
								.setMessage("获得补偿金币" + gold)
								.setPositiveButton("知道了",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).show();
					isPaying = false;
					break;
				case RECIVE_SUCCESS:
					Toast.makeText(act, "领取成功", Toast.LENGTH_SHORT).show();
					break;
				case REBORN_SUCCESS:
					if (proDialog.isShowing())
						proDialog.dismiss();
					Toast.makeText(act, "复活成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * 将支付结果通知给游戏。
	 * 
	 * @param index
	 *            当前是哪个订单，失败时为-1
	 */
	protected void paySuccess(int index) {
		// The index is sent as decimal text, for example 3 as "3" and failure as "-1".
		JniTestHelper.getOrderResult(index + "");
	}

	protected void makeUp(int gold, int goods) {
		// The int sum is formed before string concatenation, so gold 50 is sent as "10050", above
		// the order indices 0–20; goods is not sent.
		JniTestHelper.getOrderResult(10000 + gold + "");
	}

	PayDlg dlg;

	public Handler payHandler;
	/**
	 * Indexed by the order_id passed to pay. The 21 entries match PAY_FOR_0 through PAY_FOR_20.
	 */
	public static final String[] POST_ID = { "10001", "10002", "10003", "10004",
			"10005", "10006", "10007", "10008", "10009", "10010", "10011",
			"10012", "10013", "10014", "10015", "10016", "10017", "10018",
			"10019", "10020", "10021" };

	public static final int PAY_FOR_0 = 0;
	public static final int PAY_FOR_1 = 1;
	public static final int PAY_FOR_2 = 2;
	public static final int PAY_FOR_3 = 3;
	public static final int PAY_FOR_4 = 4;
	public static final int PAY_FOR_5 = 5;
	public static final int PAY_FOR_6 = 6;
	public static final int PAY_FOR_7 = 7;
	public static final int PAY_FOR_8 = 8;
	public static final int PAY_FOR_9 = 9;
	public static final int PAY_FOR_10 = 10;
	public static final int PAY_FOR_11 = 11;
	public static final int PAY_FOR_12 = 12;
	public static final int PAY_FOR_13 = 13;
	public static final int PAY_FOR_14 = 14;
	public static final int PAY_FOR_15 = 15;
	public static final int PAY_FOR_16 = 16;
	public static final int PAY_FOR_17 = 17;
	public static final int PAY_FOR_18 = 18;
	public static final int PAY_FOR_19 = 19;
	public static final int PAY_FOR_20 = 20;
	public static final String gameId = "116";
	int payId;

	/**
	 * 发起支付：显示等待框并记录当前订单
	 */
	public void pay(int order_id) {
		// A call made while isPaying is true is ignored with no message.
		if (!isPaying) {
			// An order_id outside 0–20 throws ArrayIndexOutOfBoundsException here, before any
			// state changes.
			System.out.println("order id is " + POST_ID[order_id]);
			isPaying = true;
			payHandler.sendEmptyMessage(GOTO_WAIT);
			payId = order_id;
		}
	}

	public String getUserId() {
		return "";
	}

	// 补偿金币
	public void getMakeUp() {
		// Shows only the wait dialog and does not set isPaying.
		payHandler.sendEmptyMessage(GOTO_WAIT);
	}

	private Handler mHandler = new Handler() {
	};

}
