/*
 * Robolectric tests of the launch path: the start page runs its delayed step, then on a first run
 * activates the device on the local TestServer and opens the guide, and on a later run logs in and
 * opens home. Other tests check that the guide tap opens home, that the online config drives the
 * ad switch, and that each network call answers 0 with no server. Global's ad flag and the online
 * config are static, so reset clears them around every test.
 */
package com.cyterex.crazychina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyterex.crazychina.network.NetworkManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.game.AdManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Runs both before and after each test because the ad flag and online config are static and
	 * would otherwise carry into the next test in the same JVM.
	 */
	@Before
	@After
	public void reset() {
		Global.setAdOpen(false);
		AdManager.setOnlineConfig("NewCrazyChina", null);
	}

	/**
	 * Builds the start page through setup, moves the main looper's clock 1.6 s so the splash's
	 * delayed step runs, and returns the intent it started next.
	 */
	private static Intent launch() {
		Activity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstLaunchActivatesAndOpensGuideLaterLaunchLogsIn() throws Exception {
		// The server answers every request with rtn 1 and isOnline 1.
		try (TestServer server = new TestServer("{\"rtn\":1,\"isOnline\":1}")) {
			Intent next = launch();
			String request = server.find("activeDevice.jsp");
			assertNotNull(request);
			// A recorded request reads "path body", so the JSON body starts after the first space.
			JSONObject body = new JSONObject(request.substring(request.indexOf(' ') + 1));
			assertEquals("0", body.getString("appsource"));
			for (String key : new String[] { "dev", "resolution", "version", "interfaceApi" }) {
				assertFalse(key, body.getString(key).isEmpty());
			}
			// The first launch must leave the user with 200 coins.
			assertEquals(200, UserCoinsManager.getInstance().queryCoins(RuntimeEnvironment.getApplication()));
			assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

			// The second launch in the same test sees the state left by the first and must call
			// login.jsp and open home instead of the guide.
			next = launch();
			assertNotNull(server.find("login.jsp"));
			assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void guideTapOpensHome() {
		Activity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		guide.findViewById(R.id.guide_page_iv).performClick();
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void onlineConfigSetsAdSwitch() {
		// AdManager answers the config call at once, so the flag is set by the time setup returns;
		// null clears the key, the call fails and the flag goes off.
		AdManager.setOnlineConfig("NewCrazyChina", "com.cyterex.open");
		Robolectric.buildActivity(StartPageActivity.class).setup();
		assertTrue(Global.isAdOpen());
		AdManager.setOnlineConfig("NewCrazyChina", null);
		Robolectric.buildActivity(StartPageActivity.class).setup();
		assertFalse(Global.isAdOpen());
	}

	@Test
	public void networkCallsGiveZeroWithoutServer() {
		Context c = RuntimeEnvironment.getApplication();
		NetworkManager n = NetworkManager.getInstance();
		// No TestServer is open in this test, so every call must answer 0.
		int[] answers = { n.activeDevice(c, "0"), n.login(c, "0"), n.answerTopic(c, 1, "101"),
				n.shareTopic(c, "1", "101", "1"), n.useProp(c, "1", "101", 1), n.passCheckPoint(c, "1"),
				n.youmiAdDown(c, 10), n.messagePay(c, 200), n.aliPay(c, 200) };
		for (int answer : answers) {
			assertEquals(0, answer);
		}
	}
}
