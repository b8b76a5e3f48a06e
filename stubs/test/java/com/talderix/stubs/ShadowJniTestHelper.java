// Stand-in for the native library "game", which can't be loaded here: a Robolectric shadow of
// JniTestHelper that receives each call the game would get, keeps them in order and prints each one.
package com.talderix.stubs;

import com.talderix.xiaochu.JniTestHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniTestHelper.class)
public class ShadowJniTestHelper {

	/** Each call as "name(argument)", in the order received. Not reset between tests. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static void receive(String name, String argument) {
		String call = name + "(" + argument + ")";
		calls.add(call);
		System.out.println("game <- " + call);
	}

	@Implementation
	protected static void exitGame(String str) {
		receive("exitGame", str);
	}

	@Implementation
	protected static void getFriendInfoResult(String result) {
		receive("getFriendInfoResult", result);
	}

	@Implementation
	protected static void getFriendMail(String result) {
		receive("getFriendMail", result);
	}

	@Implementation
	protected static void getGateRank(String result) {
		receive("getGateRank", result);
	}

	@Implementation
	protected static void getLoginResult(String result) {
		receive("getLoginResult", result);
	}

	@Implementation
	protected static void getOrderResult(String result) {
		receive("getOrderResult", result);
	}

	@Implementation
	protected static void getRecommendFriendInfoResult(String result) {
		receive("getRecommendFriendInfoResult", result);
	}

	@Implementation
	protected static void getSystemMail(String result) {
		receive("getSystemMail", result);
	}
}
