/*
 * Robolectric tests of the image-guessing game screen and its data. They drive GameMainActivity
 * through its two grids, tool dialogs and WeChat callbacks, then check coins, stored progress,
 * toasts and dialogs. setUp resets the shared static state. start() rebuilds the activity for area
 * 0 and waits past the game's start timer before reading the grids. The coin numbers follow from a
 * balance of 200: a first right answer or share adds 3, the bomb costs 30 and the tip 90.
 */
package com.cyterex.crazychina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyterex.crazychina.entity.ImgQuestion;
import com.cyterex.crazychina.entity.RegionInfo;
import com.cyterex.crazychina.network.TopicManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.network.UserTopicManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.crazychina.wxapi.WXEntryActivity;
import com.cyterex.game.offers.PointsManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameMainTest {
	/**
	 * Rebuilt by start() and released by close(), so no test leaves a live activity behind.
	 */
	private ActivityController<GameMainActivity> controller;
	/**
	 * choices is the grid of characters to pick from, and cells is the answer grid that picks
	 * fill.
	 */
	private GridView choices, cells;

	@Before
	public void setUp() {
		// These globals are static and outlive a test, so the question number, last-question flag,
		// ad switch and tip list are reset every time.
		Global.cpNum = 1;
		Global.ifLastQuestion = false;
		Global.GOTO_LAST_GAME = 0;
		Global.setAdOpen(false);
		Global.tipPositionList.clear();
		// Spending the whole balance clears offer points left by an earlier test, which the game
		// would otherwise turn into coins at start.
		PointsManager points = PointsManager.getInstance(ctx());
		points.spendPoints(points.queryPoints());
		UserCoinsManager.getInstance().init(ctx());
		// the first window in a JVM takes ~3 s here, longer than the game's 2.5 s timer before message 8
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(R.layout.activity_main_copy);
	}

	@After
	public void close() {
		if (controller != null) {
			// Runs pause, stop and destroy in lifecycle order. Clearing the field makes a second
			// close() do nothing, which start() relies on.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	@Test
	public void rightAnswerPaysOnceStoresProgressAndNextLoadsTheNextQuestion() throws Exception {
		start();
		// Index 1 matches cpNum 1 from setUp. After Next, cpNum 2 shows question 2's answer.
		String answer = Global.imgQuestions.get(1).getAnswerStr();
		fill(answer);
		Dialog win = ShadowDialog.getLatestDialog();
		assertEquals("答案正确", ((TextView) win.findViewById(R.id.imggm_win_dialog_tv)).getText().toString());
		// 200 plus 3 for a first right answer.
		assertEquals(203, coins());
		// Answering question 1 moves area 0's stored progress to 2.
		assertEquals(2, UserTopicManager.getInstance().getAnswerSchedule(ctx(), 0));
		win.findViewById(R.id.imggm_result_next_ib).performClick();
		assertEquals(2, Global.cpNum);
		assertEquals(Global.imgQuestions.get(2).getAnswerStr(), Global.currentGameResult);
		// Guards against questions 1 and 2 sharing an answer, which would let the previous check
		// pass without moving on.
		assertNotEquals(answer, Global.currentGameResult);

		// Replays question 1 after changing area 0's stored progress. A repeated right answer
		// still shows the win dialog but adds no coins, so the balance stays 203.
		UserTopicManager.getInstance().addAnswerSchedule(ctx(), 0, 1);
		start();
		fill(answer);
		assertEquals("答案正确", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.imggm_win_dialog_tv)).getText().toString());
		assertEquals(203, coins());
	}

	@Test
	public void wrongFullAnswerSaysSoAndATappedCellGivesItsCharacterBack() throws Exception {
		start();
		String answer = Global.imgQuestions.get(1).getAnswerStr();
		List<Integer> tapped = new ArrayList<>();
		// Taps choices that are not in the answer until the answer's length is reached, so the
		// answer grid fills with a complete wrong answer.
		for (String s : texts(choices)) {
			if (!answer.contains(s) && tapped.size() < answer.length()) {
				tapped.add(tap(choices, s));
			}
		}
		assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
		// A wrong answer neither pays nor costs anything.
		assertEquals(200, coins());
		// Tapping a filled cell empties it and puts the character back in the choice cell it came
		// from, here the first one tapped.
		String first = cell(cells, 0);
		tap(cells, first);
		assertEquals("", cell(cells, 0));
		assertEquals(first, cell(choices, tapped.get(0)));
	}

	@Test
	public void bombRemovesAWrongChoiceAndTipPlacesARightCharacterThatStays() throws Exception {
		start();
		String answer = Global.imgQuestions.get(1).getAnswerStr();
		// The bomb costs 30, taking the balance from 200 to 170.
		useTool(R.id.activity_imggame_bomb_ib);
		assertEquals(170, coins());
		// Exactly one choice is blanked and every answer character is still offered, so only a
		// wrong choice was removed.
		assertEquals(1, Collections.frequency(texts(choices), ""));
		for (char c : answer.toCharArray()) {
			assertTrue(texts(choices).contains(String.valueOf(c)));
		}
		useTool(R.id.activity_imggame_tip_ib);
		// The tip costs 90, taking the balance from 170 to 80.
		assertEquals(80, coins());
		// The tip records its cell in Global.tipPositionList, which the answer adapter also reads
		// to colour that cell.
		int p = Global.tipPositionList.get(0);
		assertEquals(String.valueOf(answer.charAt(p)), cell(cells, p));
		// Only the tipped cell is filled; every other answer cell is blank.
		assertEquals(answer.length() - 1, Collections.frequency(texts(cells), ""));
		// Unlike a normal filled cell, tapping the tipped cell does not give its character back.
		cells.performItemClick(cells.getChildAt(p), p, p);
		idle();
		assertEquals(String.valueOf(answer.charAt(p)), cell(cells, p));
	}

	@Test
	public void toolsWithTooFewCoinsOpenNoCoinsDialogLeadingToThePayPage() throws Exception {
		// 29 is below both tool prices, so each tool opens the no-coins dialog and nothing is
		// spent.
		ctx().getSharedPreferences("user", 0).edit().putInt("coins", 29).commit();
		GameMainActivity game = start();
		for (int tool : new int[] { R.id.activity_imggame_bomb_ib, R.id.activity_imggame_tip_ib }) {
			useTool(tool);
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgame_nocoins_dialog_yes_bt));
		}
		assertEquals(29, coins());
		// Yes in the no-coins dialog starts the pay page.
		ShadowDialog.getLatestDialog().findViewById(R.id.imgame_nocoins_dialog_yes_bt).performClick();
		assertEquals(PayGuideActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answeredAndSharedTopicsMatchWholeIdsOnly() {
		UserTopicManager topics = UserTopicManager.getInstance();
		// "100" is a prefix of "1001", so these checks show that lookups compare whole ids and not
		// parts of stored text.
		topics.addAnswerTopic(ctx(), 0, "1001");
		topics.shareAnswerTopic(ctx(), "1001");
		assertTrue(topics.isTopicHadAnswer(ctx(), "1001") && topics.isTopicHadShare(ctx(), "1001"));
		assertFalse(topics.isTopicHadAnswer(ctx(), "100") || topics.isTopicHadShare(ctx(), "100"));
	}

	@Test
	public void sharesReachWeChatAndItsAnswerPaysOnceReportsAndTellsCancel() throws Exception {
		// The test server is given the reply {"rtn":1}. find later checks which request paths
		// reached it.
		try (TestServer server = new TestServer("{\"rtn\":1}")) {
			GameMainActivity game = start();
			game.findViewById(R.id.activity_imggame_weixin_bt).performClick();
			game.findViewById(R.id.activity_imggame_weixin_friend_bt).performClick();
			// Each share is logged under the tag WXAPI: scene 0 for the first button and scene 1
			// for the friend button.
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
			assertEquals(2, logs.size());
			assertTrue(logs.get(0).msg.startsWith("sendReq scene=0"));
			assertTrue(logs.get(1).msg.startsWith("sendReq scene=1"));
			// A success code pays 3 coins and reports the share to the server.
			weChatAnswers(0);
			assertEquals(203, coins());
			assertNotNull(server.find("shareTopic.jsp"));
			// A second success for the same question pays nothing more.
			weChatAnswers(0);
			assertEquals(203, coins());
			// -2 is the cancel code and produces the cancel toast.
			weChatAnswers(-2);
			assertEquals("分享被取消", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void offerPointsBecomeCoinsAtStartAndOnBalanceChange() throws Exception {
		PointsManager points = PointsManager.getInstance(ctx());
		// 50 points awarded before start must become coins once the game starts, taking the
		// balance from 200 to 250.
		points.awardPoints(50);
		try (TestServer server = new TestServer("{\"rtn\":1}")) {
			GameMainActivity game = start();
			assertEquals(250, coins());
			// Points awarded while the game runs are converted once the looper runs: 250 + 20 =
			// 270, leaving 0 points.
			points.awardPoints(20);
			idle();
			assertEquals(270, coins());
			assertEquals(0, points.queryPoints());
			// The coin text on screen follows the stored balance.
			assertEquals("270", ((TextView) game.findViewById(R.id.imggame_coins_tv)).getText().toString());
			// The conversion is also reported to the server under the path checked here.
			assertNotNull(server.find("youmiAd"));
		}
	}

	@Test
	public void shippedDataHas34AreasWhoseAnswersStandInTheirChoices() throws Exception {
		String json;
		try (InputStream in = ctx().getAssets().open("data.json")) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Parses the bundled data.json the way the game does. It must give 34 areas, each with a
		// cpid equal to its index and at least two questions.
		List<RegionInfo> areas = TopicManager.getInstance().getAllTopicList(json);
		assertEquals(34, areas.size());
		for (int i = 0; i < areas.size(); i++) {
			assertEquals(i, areas.get(i).getCpid());
			assertTrue(areas.get(i).getImgQuestionsList().size() >= 2);
			for (ImgQuestion q : areas.get(i).getImgQuestionsList()) {
				// Each answer character must be removable from the question's choices, one use per
				// choice, so a repeated character needs repeated choices. There are at most 24
				// choices. The topic id in each message names the failing question.
				List<String> left = GameMainActivity.getStringList(q.getChoicesStr());
				assertTrue(q.getTopicId(), left.size() <= 24);
				for (String c : GameMainActivity.getStringList(q.getAnswerStr())) {
					assertTrue(q.getTopicId() + c, left.remove(c));
				}
			}
		}
	}

	/**
	 * Closes any earlier activity and opens area 0. It then sleeps past the game's 2.5 s start
	 * timer and runs the looper, so the delayed message has run before the grids are read.
	 */
	private GameMainActivity start() throws Exception {
		close();
		controller = Robolectric.buildActivity(GameMainActivity.class, new Intent().putExtra("CURRENT_CPID", 0)).setup();
		Thread.sleep(2700);
		idle();
		choices = controller.get().findViewById(R.id.activity_imggame_question_gridView);
		cells = controller.get().findViewById(R.id.activity_imggame_answer_gridView);
		return controller.get();
	}

	/**
	 * Taps each answer character in order, each time on the first choice cell that shows it.
	 */
	private void fill(String answer) {
		for (char c : answer.toCharArray()) {
			tap(choices, String.valueOf(c));
		}
	}

	/**
	 * Opens the tool's confirm dialog and presses yes. The looper runs after each click so the
	 * dialog and its effect are in place.
	 */
	private void useTool(int tool) {
		controller.get().findViewById(tool).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.imgame_usetool_dialog_yes_bt).performClick();
		idle();
	}

	/**
	 * Starts WXEntryActivity with the error code in its intent, as WeChat would. The looper then
	 * delivers the broadcast it sends.
	 */
	private void weChatAnswers(int code) {
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.ERR_CODE, code)).setup();
		idle();
	}

	/**
	 * Taps the first cell showing the given text and returns its position, failing the test if no
	 * cell does. A repeated character always hits its lowest position.
	 */
	private static int tap(GridView grid, String text) {
		for (int p = 0; p < grid.getChildCount(); p++) {
			if (text.equals(cell(grid, p))) {
				grid.performItemClick(grid.getChildAt(p), p, p);
				idle();
				return p;
			}
		}
		fail("no " + text);
		return -1;
	}

	private static List<String> texts(GridView grid) {
		List<String> texts = new ArrayList<>();
		for (int p = 0; p < grid.getChildCount(); p++) {
			texts.add(cell(grid, p));
		}
		return texts;
	}

	/**
	 * Reads the text of the cell's first child, the TextView the adapters fill.
	 */
	private static String cell(GridView grid, int p) {
		return ((TextView) ((ViewGroup) grid.getChildAt(p)).getChildAt(0)).getText().toString();
	}

	private static int coins() {
		return UserCoinsManager.getInstance().queryCoins(ctx());
	}

	private static Application ctx() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
