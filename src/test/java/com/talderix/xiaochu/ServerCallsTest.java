package com.talderix.xiaochu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talderix.stubs.GameServer;
import com.talderix.stubs.ShadowJniTestHelper;

import java.lang.reflect.Field;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private GameServer server;
	private xiaoxiao activity;

	@Before
	public void startServerAndApp() throws Exception {
		ShadowJniTestHelper.calls.clear();
		server = new GameServer();
		System.setProperty("xiaochu.server", server.url());
		activity = Launcher.start();
	}

	@After
	public void stopServer() {
		// Cleared so that a later test doesn't post to this stopped server.
		System.clearProperty("xiaochu.server");
		server.stop();
	}

	private String[] awaitPost(int index) throws InterruptedException {
		// Polls every 10 ms for up to 500 rounds (about five seconds) until the post at index has
		// arrived. If it never arrives, get throws and the test fails.
		for (int i = 0; i < 500 && server.posts.size() <= index; i++) {
			Thread.sleep(10);
		}
		return server.posts.get(index);
	}

	@Test
	public void loginPostsTheIdsAndTheGameGetsTheDecodedAnswer() throws Exception {
		assertTrue(xiaoxiao.Login("uuid-1"));

		String answer = Launcher.awaitCall("getLoginResult");
		String[] post = awaitPost(0);
		assertEquals("/qclm/userinfo/login", post[0]);
		JSONObject body = new JSONObject(post[1]);
		assertEquals("uuid-1", body.getString("uuid"));
		assertEquals(xiaoxiao.getIMSI(activity), body.getString("imsi"));
		assertEquals(xiaoxiao.getIMEI(activity), body.getString("imei"));
		assertTrue(body.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		JSONArray bodies = new JSONArray(answer);
		// Only this body has been posted to the userinfo folder, so the decoded answer is a
		// one-element array holding it.
		assertEquals(1, bodies.length());
		assertEquals(post[1], bodies.getString(0));
	}

	@Test
	public void eachCallPostsToItsPathAndHandsOnTheAnswer() throws Exception {
		// Each row gives the method, its expected path, and the game callback checked for its
		// answer (null where none is checked).
		String[][] table = {
				{ "updateUserInfo", "/qclm/userinfo/update", null },
				{ "getUserFriend", "/qclm/friend/list", "getFriendInfoResult" },
				{ "addFriend", "/qclm/friend/adduser", null },
				{ "deleteFriend", "/qclm/friend/delete", null },
				{ "getRecommendFriend", "/qclm/friend/recommand", "getRecommendFriendInfoResult" },
				{ "getFriendMail", "/qclm/mailbox/inviteList", "getFriendMail" },
				{ "dealFriendMail", "/qclm/mailbox/isAcceptFirend", null },
				{ "getSystemMail", "/qclm/mailbox/systemList", "getSystemMail" },
				{ "uploadGateInfo", "/qclm/maplevel/uploadinfo", null },
				{ "getGateInfoRank", "/qclm/maplevel/toplist", "getGateRank" } };
		for (int i = 0; i < table.length; i++) {
			String body = "{\"call\":\"" + table[i][0] + "\"}";
			// The methods are static, so invoke takes null as its target. Each must return true.
			assertEquals(true, xiaoxiao.class.getMethod(table[i][0], String.class).invoke(null, body));
			String[] post = awaitPost(i);
			assertEquals(table[i][1], post[0]);
			assertEquals(body, post[1]);
			if (table[i][2] != null) {
				JSONArray bodies = new JSONArray(Launcher.awaitCall(table[i][2]));
				// The server lists a folder's bodies in posting order, so this call's body is
				// last. For example, by the time getRecommendFriend is called, the friend folder
				// holds four bodies.
				assertEquals(table[i][0], body, bodies.getString(bodies.length() - 1));
			}
		}
		// Five rows name a callback, and those five calls are the only ones the game received.
		assertEquals(5, ShadowJniTestHelper.calls.size());
	}

	@Test
	public void anErrorStatusLeavesTheGameUntold() throws Exception {
		// The extra segment makes the split path five parts long, so the server answers 404.
		System.setProperty("xiaochu.server", server.url() + "/missing");
		xiaoxiao.getUserFriend("{}");

		assertEquals("/missing/qclm/friend/list", awaitPost(0)[0]);
		// Gives any callback time to arrive before checking that none came.
		Thread.sleep(300);
		assertTrue(ShadowJniTestHelper.calls.isEmpty());
	}

	@Test
	public void deviceInfoGivesTheDeviceIdElseTheMacElseAndroidId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setDeviceId("860000000000001");
		JSONObject info = new JSONObject(xiaoxiao.getDeviceInfo(app));
		assertEquals("860000000000001", info.getString("device_id"));
		String mac = info.getString("mac");

		// Without a device id, device_id falls back to the MAC from the first answer.
		phone.setDeviceId(null);
		assertEquals(mac, new JSONObject(xiaoxiao.getDeviceInfo(app)).getString("device_id"));

		WifiManager wifi = app.getSystemService(WifiManager.class);
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		info = new JSONObject(xiaoxiao.getDeviceInfo(app));
		// With no MAC either, the mac key is left out and ANDROID_ID is used.
		assertFalse(info.has("mac"));
		assertEquals("a1b2c3d4", info.getString("device_id"));
	}

	@Test
	public void idsFallBackToFifteenZerosAndAreKept() throws Exception {
		// imei is a private static field, so it is reset through reflection. imsi can be set
		// directly.
		Field imei = xiaoxiao.class.getDeclaredField("imei");
		imei.setAccessible(true);
		imei.set(null, null);
		xiaoxiao.imsi = null;
		// With both fields null and nothing set on the telephony shadow, both ids come back as
		// fifteen zeros.
		assertEquals("000000000000000", xiaoxiao.getIMSI(activity));
		assertEquals("000000000000000", xiaoxiao.getIMEI(activity));

		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		phone.setSubscriberId("460030000000001");
		phone.setDeviceId("860000000000001");
		// The zeros were kept in imsi, so the new subscriber id is not read until the field is
		// cleared.
		assertEquals("000000000000000", xiaoxiao.getIMSI(activity));
		imei.set(null, null);
		xiaoxiao.imsi = null;
		assertEquals("460030000000001", xiaoxiao.getIMSI(activity));
		assertEquals("860000000000001", xiaoxiao.getIMEI(activity));

		// Both strings must parse as UUIDs, and two calls must give different values.
		assertNotEquals(UUID.fromString(xiaoxiao.getUUID()), UUID.fromString(xiaoxiao.getUUID()));
	}
}
