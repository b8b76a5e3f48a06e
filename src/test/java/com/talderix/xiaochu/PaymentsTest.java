package com.talderix.xiaochu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.egame.terminal.paysdk.EgamePay;

import com.bossgame.xiaochu.egame.R;
import com.talderix.stubs.ShadowJniTestHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	private xiaoxiao activity;
	private GameOrder go;

	@Before
	public void startApp() throws Exception {
		ShadowJniTestHelper.calls.clear();
		GameOrder.isPaying = false;
		activity = Launcher.start();
		// The GameOrder that launching stored in xiaoxiao.go; its payHandler is where results are
		// posted.
		go = xiaoxiao.go;
	}

	@After
	public void answerUnpaid() {
		// The stub's answer is static, so a test that set it to paid must not leave it set for the
		// next test.
		EgamePay.answerPaid(false);
	}

	/** Sends a result to the payment UI as the payment side does, and lets the main thread run it. */
	private void send(int what, Object obj) {
		go.payHandler.obtainMessage(what, obj).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String billingLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EgamePay");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void buyingAnItemAsksBillingForItsToolAndOnlyAPaidOneReachesTheGame() {
		assertTrue(xiaoxiao.pay(1));
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 is billed as TOOL9 by SMS. The stub answers unpaid, so the game hears nothing.
		assertTrue(billingLog(), billingLog().matches("pay \\{.*\\}") && billingLog().contains("toolsAlias=TOOL9")
				&& billingLog().contains("priority=sms"));
		assertTrue(ShadowJniTestHelper.calls.isEmpty());

		EgamePay.answerPaid(true);
		// Once the stub answers paid, item 4 is billed as TOOL5 and the game gets
		// getOrderResult(4).
		xiaoxiao.pay(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(billingLog().contains("toolsAlias=TOOL5"));
		assertEquals(List.of("getOrderResult(4)"), ShadowJniTestHelper.calls);
	}

	@Test
	public void moreGamesReachesBilling() {
		assertTrue(activity.moregame());
		assertEquals("moreGame", billingLog());
	}

	@Test
	public void exitAsksThePlayerAndCancelGoesOn() {
		assertTrue(activity.exit());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button reaches listener.cancel(), which closes the dialog without finishing
		// the activity.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anOrderWaitsAndItsResultReachesTheGame() {
		go.pay(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameOrder.proDialog.isShowing());
		// A second order placed while the progress dialog is up. The final call list shows success
		// reported for item 3, not item 5.
		go.pay(5);
		send(GameOrder.ORDER_SUCCESS, null);
		assertFalse(GameOrder.proDialog.isShowing());
		assertEquals("购买成功，谢谢惠顾", ShadowToast.getTextOfLatestToast());

		go.pay(6);
		// The failure text carried in obj is shown as it is. With a null obj, the default failure
		// text appears instead.
		send(GameOrder.ORDER_FAIL, "余额不足");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		go.pay(7);
		send(GameOrder.ORDER_FAIL, null);
		assertEquals("计费失败，请稍后重试。", ShadowToast.getTextOfLatestToast());

		go.pay(8);
		// The choice message is queued but not run yet, so it and the network failure both run in
		// the one idle that send performs. The failure must close both the progress dialog and the
		// choice dialog.
		Message choice = go.payHandler.obtainMessage(GameOrder.GET_ORDER_TYPES);
		choice.getData().putString("choice", "1:支付宝");
		choice.sendToTarget();
		send(GameOrder.NET_WORK_NOT_AVAILABLE, null);
		assertFalse(GameOrder.proDialog.isShowing() || ShadowDialog.getLatestDialog().isShowing());
		assertEquals("联网失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
		assertFalse(GameOrder.isPaying);
		// The game is told -1 for each of the three failures.
		assertEquals(List.of("getOrderResult(3)", "getOrderResult(-1)", "getOrderResult(-1)", "getOrderResult(-1)"),
				ShadowJniTestHelper.calls);
	}

	@Test
	public void orderTypesShowAChoiceDialogEachOnItsPictureAndCancelTellsTheGame() {
		Message msg = go.payHandler.obtainMessage(GameOrder.GET_ORDER_TYPES);
		// Entries are "id:name" pairs separated by $.
		msg.getData().putString("choice", "1:支付宝$2:短信支付$3:移动MM支付$4:银行卡");
		msg.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof PayDlg && dlg.isShowing());
		assertEquals("选择支付方式", ((TextView) dlg.findViewById(R.id.title)).getText().toString());
		LinearLayout choices = dlg.findViewById(R.id.choices);
		int[] pictures = { R.drawable.pay_ali, R.drawable.pay_msg, R.drawable.pay_mm, R.drawable.button_back };
		assertEquals(pictures.length, choices.getChildCount());
		for (int i = 0; i < pictures.length; i++) {
			ViewGroup frame = (ViewGroup) choices.getChildAt(i);
			// Each choice is a frame whose first child carries the picture as its background. The
			// fourth entry shows the back-button picture.
			assertEquals(pictures[i], shadowOf(frame.getChildAt(0).getBackground()).getCreatedFromResId());
		}

		dlg.findViewById(R.id.button_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
		// Cancelling the choice tells the game 100.
		assertEquals(List.of("getOrderResult(100)"), ShadowJniTestHelper.calls);
	}

	@Test
	public void waitEndsOnBreakAndOnRebornAndRewardsShowTheirMessage() {
		// Each wait started by GOTO_WAIT is ended, first by BREAK_WAIT and later by
		// REBORN_SUCCESS.
		send(GameOrder.GOTO_WAIT, null);
		send(GameOrder.BREAK_WAIT, null);
		assertFalse(GameOrder.proDialog.isShowing());
		send(GameOrder.RECIVE_SUCCESS, null);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		send(GameOrder.GOTO_WAIT, null);
		send(GameOrder.REBORN_SUCCESS, null);
		assertFalse(GameOrder.proDialog.isShowing());
		assertEquals("复活成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compensationGivesTheGameItsGoldOrSaysNoneIsDue() {
		go.getMakeUp();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameOrder.proDialog.isShowing());
		// The answer "gold:50,goods:2" closes the wait, gives the game 10050 and shows a dialog
		// naming 50 gold.
		send(GameOrder.GET_MAKE_UP, "gold:50,goods:2");
		assertFalse(GameOrder.proDialog.isShowing());
		assertEquals(List.of("getOrderResult(10050)"), ShadowJniTestHelper.calls);
		assertEquals("获得补偿金币50", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With zero gold, the dialog says no compensation is due.
		send(GameOrder.GET_MAKE_UP, "gold:0,goods:0");
		assertEquals("暂无补偿信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
