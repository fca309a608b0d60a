/*
 * Robolectric tests of the home map. They cover the coin and rank display, the daily sign-in, how
 * tapping an area and its pop starts a game or a trip, trip prices and coin checks, the block a
 * pending trip sets, the data parsers, zoom and scroll limits, the sound switch, and a passed area
 * coming back. setUp reinitialises local data and coins and fixes the user type and zoom scale.
 * home() stores lastLevel and currentLevel before building the activity.
 */
package com.cyterex.crazychina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterex.crazychina.homepage.AnimationDialog;
import com.cyterex.crazychina.homepage.GlobalValue;
import com.cyterex.crazychina.homepage.LocalDataManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.util.Global;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final LocalDataManager data = LocalDataManager.getInstance();
	private final UserCoinsManager coins = UserCoinsManager.getInstance();

	@Before
	public void setUp() {
		data.init(ctx);
		coins.init(ctx);
		// userType and currentScale are static, so they are reset here to keep one test's values
		// from leaking into the next.
		Global.userType = 2;
		GlobalValue.currentScale = 1.0f;
	}

	/**
	 * -1 leaves lastLevel unset. Any other value stores that area as the last one and marks it
	 * done, keyed by its own number. currentLevel is always written, and the tests use -1 when no
	 * trip is pending.
	 */
	private HomePageActivity home(int lastLevel, int currentLevel) {
		if (lastLevel != -1) {
			data.setInt(ctx, "lastLevel", lastLevel);
			data.setBoolean(ctx, "" + lastLevel, true);
		}
		data.setInt(ctx, "currentLevel", currentLevel);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		idle();
		return home;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		view.performClick();
		idle();
	}

	private static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/**
	 * Each call takes one started intent off the queue and checks that it opens the game with that
	 * area as CURRENT_CPID.
	 */
	private static void assertGameStarted(Activity home, int cpid) {
		Intent game = shadowOf(home).getNextStartedActivity();
		assertEquals(GameMainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(cpid, game.getIntExtra("CURRENT_CPID", -1));
	}

	@Test
	public void homeShowsCoinsAndDefeatAndPaysTheDailySignInOnce() {
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = controller.get();
		// The first visit already includes the sign-in coins, so 230 is shown.
		assertEquals("230", ((TextView) home.findViewById(R.id.showcoin)).getText().toString());
		assertEquals("你已经击败0.0%的玩家", ((TextView) home.findViewById(R.id.defeat)).getText().toString());
		// Resuming, and building a second home the same day, must not pay again, so the balance
		// stays at 230.
		controller.pause().resume();
		Robolectric.buildActivity(HomePageActivity.class).setup();
		assertEquals(230, coins.queryCoins(ctx));
		assertEquals("230", ((TextView) home.findViewById(R.id.showcoin)).getText().toString());
	}

	@Test
	public void firstTripTapsAreaThenPopAndStartsTheGame() {
		HomePageActivity home = home(-1, -1);
		// On a first trip, tapping the area only shows its pop. Tapping the pop starts area 0 and
		// records it as current.
		tap(home, R.id.widget_beijing);
		assertEquals(View.VISIBLE, home.findViewById(R.id.widget_beijing_pop).getVisibility());
		tap(home, R.id.widget_beijing_pop);
		assertGameStarted(home, 0);
		assertEquals(0, data.getInt(ctx, "currentLevel"));
	}

	@Test
	public void completedAreaOpensAtOnceAndNeighbourGoesByFreeCar() {
		// Area 0 is done, so tapping it opens the game at once. Its neighbour Tianjin (area 2)
		// goes by free car: an animation dialog appears, no coins are spent, and the game starts
		// only after 1.7 s of looper time.
		HomePageActivity home = home(0, -1);
		tap(home, R.id.widget_beijing);
		assertGameStarted(home, 0);
		tap(home, R.id.widget_tianjin);
		tap(home, R.id.widget_tianjin_pop);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AnimationDialog);
		assertEquals(230, coins.queryCoins(ctx));
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertGameStarted(home, 2);
		assertEquals(2, data.getInt(ctx, "currentLevel"));
	}

	@Test
	public void farAreaAsksItsPriceAndTakesNothingWhenCoinsAreShort() {
		// 黑龙江 -> 西藏 is 3550 km: the 200-coin plane
		HomePageActivity home = home(14, -1);
		// 230 - 100 = 130, below the 200-coin price, so yes leads to the no-coins dialog and no
		// coins are taken.
		coins.costCoins(ctx, 100);
		tap(home, R.id.widget_xizang);
		tap(home, R.id.widget_xizang_pop);
		Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) select.findViewById(R.id.imgame_select_dialog_tip)).getText().toString().contains("200"));
		tap(select, R.id.imgame_select_dialog_yes_bt);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgame_nocoins_dialog_yes_bt));
		assertEquals(130, coins.queryCoins(ctx));
		assertEquals(-1, data.getInt(ctx, "currentLevel"));

		// Back to 230, so the trip is paid, leaving 30. Area 28 becomes current and the game opens
		// after the animation.
		coins.addCoins(ctx, 100);
		tap(home, R.id.widget_xizang_pop);
		tap(ShadowDialog.getLatestDialog(), R.id.imgame_select_dialog_yes_bt);
		assertEquals(30, coins.queryCoins(ctx));
		assertEquals(28, data.getInt(ctx, "currentLevel"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertGameStarted(home, 28);
	}

	private static void tap(Dialog dialog, int id) {
		tap(dialog.findViewById(id));
	}

	@Test
	public void pendingTripBansOtherAreasButNotCompletedOnes() {
		// A trip to area 2 is pending. Tapping another area shows a tip naming that destination
		// and starts nothing, while the completed area 0 still opens.
		HomePageActivity home = home(0, 2);
		tap(home, R.id.widget_shanghai);
		TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.imgame_text_dialog_tip);
		assertTrue(tip.getText().toString().contains("天津"));
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(home, R.id.widget_beijing);
		assertGameStarted(home, 0);
	}

	@Test
	public void parsersReadTheShippedData() {
		HomePageActivity home = home(-1, -1);
		// Area 0's neighbours are 2 and 12, padded with -1 to eight entries.
		assertArrayEquals(new int[] { 2, 12, -1, -1, -1, -1, -1, -1 }, home.parseNearArea(0));
		int[] fromBeijing = home.parseDistance(0);
		// Distances are checked by range: area 2 is under 800, and area 5 is at least 1500 and
		// under 2500.
		assertTrue(fromBeijing[2] > 0 && fromBeijing[2] < 800);
		assertTrue(fromBeijing[5] >= 1500 && fromBeijing[5] < 2500);
	}

	@Test
	public void zoomStopsAtItsCapsAndKeepsTheMapInView() {
		HomePageActivity home = home(-1, -1);
		ViewGroup zoom = home.findViewById(R.id.zoomControls);
		View beijing = home.findViewById(R.id.widget_beijing);
		ViewGroup map = home.findViewById(R.id.scrollView);
		int width = beijing.getLayoutParams().width;
		// Eight zoom-ins: the scale never passes 3.0 and ends above 2.4, and the area images grow
		// with it.
		for (int i = 0; i < 8; i++) {
			tap(zoom.getChildAt(1));
			assertTrue(GlobalValue.currentScale <= 3.0f);
		}
		assertTrue(GlobalValue.currentScale > 2.4f);
		assertTrue(beijing.getLayoutParams().width > width);
		// The frame's scrollTo clamps the huge request to the largest offset, which is positive
		// once the map is bigger than the view.
		map.scrollTo(100000, 100000);
		assertTrue(map.getScrollX() > 0 && map.getScrollY() > 0);
		// Each zoom-out shrinks the child, and after every step the scroll stays within the new
		// bounds.
		for (int i = 0; i < 8; i++) {
			tap(zoom.getChildAt(0));
			assertTrue(GlobalValue.currentScale >= 1.0f);
			View child = map.getChildAt(0);
			assertTrue(map.getScrollX() <= Math.max(0, child.getWidth() - map.getWidth()));
			assertTrue(map.getScrollY() <= Math.max(0, child.getHeight() - map.getHeight()));
		}
		// Eight steps out bring the scale back near 1.0 without going below it.
		assertTrue(GlobalValue.currentScale < 1.25f);
	}

	@Test
	public void soundSwitchIsStored() {
		HomePageActivity home = home(-1, -1);
		// Starting from on, each tap flips the stored sound state.
		tap(home, R.id.sound);
		assertFalse(data.getSoundState(ctx));
		tap(home, R.id.sound);
		assertTrue(data.getSoundState(ctx));
	}

	@Test
	public void passedAreaComesBackMarkedAsTheLastArea() {
		data.setInt(ctx, "currentLevel", 5);
		// An intent with STATE true reports area 5 as passed. Area 5 is marked done and stored as
		// lastLevel, and the pending trip is cleared to -1.
		Intent result = new Intent(ctx, HomePageActivity.class).putExtra("CURRENT_CPID", 5).putExtra("STATE", true);
		Robolectric.buildActivity(HomePageActivity.class, result).setup();
		assertTrue(data.getBoolean(ctx, "5"));
		assertEquals(5, data.getInt(ctx, "lastLevel"));
		assertEquals(-1, data.getInt(ctx, "currentLevel"));
	}
}
