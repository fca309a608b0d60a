/*
 * Robolectric tests of the quiz game and its sliding puzzle. A game is started for an area with
 * CURRENT_CPID, and answer types an answer into its grid. The result dialog's next button opens
 * PintuActivity for result code 1, and solve swaps pieces until the board is in order. The result
 * then goes back to the game, which moves on to the final question and passes the area. Static
 * Global and GlobalValue fields, local data and coins are reset before each test; the game
 * controller is torn down after.
 */
package com.cyterex.crazychina;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.crazychina.homepage.GlobalValue;
import com.cyterex.crazychina.homepage.LocalDataManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.network.UserTopicManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.game.AdManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Holds the latest started game's controller so close can tear it down; each startGame
	 * overwrites it.
	 */
	private ActivityController<GameMainActivity> game;

	@Before
	public void reset() {
		// These statics are changed by the game itself, so every test restores them.
		Global.cpNum = 1;
		Global.ifLastQuestion = false;
		Global.GOTO_LAST_GAME = 0;
		Global.userType = 2;
		Global.setAdOpen(false);
		Global.tipPositionList.clear();
		GlobalValue.currentScale = 1.0f;
		AdManager.setOnlineConfig("NewCrazyChina", null);
		LocalDataManager.getInstance().init(ctx);
		UserCoinsManager.getInstance().init(ctx);
		// the first window in a JVM takes ~3 s here, longer than the game's 2.5 s timer before message 8
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(R.layout.activity_main_copy);
	}

	@After
	public void close() {
		// The back test calls this itself before starting a second game, so after that test it
		// tears down the second one.
		game.pause().stop().destroy();
	}

	@Test
	public void solvedPuzzleLeadsToFinalQuestionAndPassesArea() throws Exception {
		// The test then answers question index 2 of area 0.
		UserTopicManager.getInstance().addAnswerSchedule(ctx, 0, 2);
		GameMainActivity game = startGame();
		answer(game, Global.imgQuestions.get(2).getAnswerStr());
		ShadowDialog.getLatestDialog().findViewById(R.id.imggm_result_next_ib).performClick();
		IntentForResult forPintu = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(PintuActivity.class.getName(), forPintu.intent.getComponent().getClassName());
		assertEquals(1, forPintu.requestCode);
		// The puzzle is built from the intent the game sent; on its first run it starts
		// PintuGuideActivity.
		PintuActivity pintu = Robolectric.buildActivity(PintuActivity.class, forPintu.intent).setup().get();
		assertEquals(PintuGuideActivity.class.getName(),
				shadowOf(pintu).getNextStartedActivity().getComponent().getClassName());
		solve(pintu);
		assertTrue(pintu.isFinishing());
		// Result code 1 and PINTU_RESULT 1 mean the puzzle was solved.
		assertEquals(1, shadowOf(pintu).getResultCode());
		assertEquals(1, shadowOf(pintu).getResultIntent().getIntExtra("PINTU_RESULT", -1));
		// Handing the result back leads the game to the final question, index 0.
		shadowOf(game).receiveResult(forPintu.intent, 1, shadowOf(pintu).getResultIntent());
		assertTrue(Global.ifLastQuestion);
		assertEquals(Global.imgQuestions.get(0).getAnswerStr(), Global.currentGameResult);
		int coins = UserCoinsManager.getInstance().queryCoins(ctx);
		answer(game, Global.imgQuestions.get(0).getAnswerStr());
		Dialog win = ShadowDialog.getLatestDialog();
		assertEquals("恭喜,通关成功", ((TextView) win.findViewById(R.id.imggm_win_dialog_tv)).getText().toString());
		// Passing the area adds 10 coins.
		assertEquals(coins + 10, UserCoinsManager.getInstance().queryCoins(ctx));
		win.findViewById(R.id.imggm_result_next_ib).performClick();
		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("STATE", false));
		assertEquals(0, home.getIntExtra("CURRENT_CPID", -1));
		// Building home with STATE true and CURRENT_CPID 0 stores area "0" as passed and lastLevel
		// as 0.
		Robolectric.buildActivity(HomePageActivity.class, home).setup();
		assertTrue(LocalDataManager.getInstance().getBoolean(ctx, "0"));
		assertEquals(0, LocalDataManager.getInstance().getInt(ctx, "lastLevel"));
	}

	@Test
	public void farTapsAreRefusedAndReduceLevelWorksOnce() {
		startGame();
		PintuActivity pintu = Robolectric.buildActivity(PintuActivity.class).setup().get();
		// The board starts 3 by 3; reduce level makes it 2 by 2.
		ImageView[][] m = ReflectionHelpers.getField(pintu, "mImages");
		ImageView corner = m[0][0];
		m[0][0].performClick();
		// Cells (0,0) and (2,2) are not neighbours, so the swap is refused with the cannot_change
		// alert and the corner piece stays put.
		m[2][2].performClick();
		assertEquals(ctx.getString(R.string.cannot_change),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertSame(corner, m[0][0]);
		pressReduceLevel(pintu);
		ShadowDialog.getLatestDialog().findViewById(R.id.imgame_usetool_dialog_yes_bt).performClick();
		// Reducing the level must leave 150 coins.
		assertEquals(150, UserCoinsManager.getInstance().queryCoins(ctx));
		assertEquals(2, ReflectionHelpers.<ImageView[][]>getField(pintu, "mImages").length);
		// A second press must show no dialog and charge nothing.
		int shown = ShadowDialog.getShownDialogs().size();
		pressReduceLevel(pintu);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(150, UserCoinsManager.getInstance().queryCoins(ctx));
		solve(pintu);
		assertEquals(1, shadowOf(pintu).getResultCode());
	}

	@Test
	public void tapThenReduceLevelStartsTheSmallerBoardWithNoPieceTapped() {
		startGame();
		PintuActivity pintu = Robolectric.buildActivity(PintuActivity.class).setup().get();
		// Selects a piece on the 3 by 3 board before it is replaced.
		ReflectionHelpers.<ImageView[][]>getField(pintu, "mImages")[2][1].performClick();
		pressReduceLevel(pintu);
		ShadowDialog.getLatestDialog().findViewById(R.id.imgame_usetool_dialog_yes_bt).performClick();
		ImageView[][] m = ReflectionHelpers.getField(pintu, "mImages");
		ImageView first = m[1][1], second = m[1][0];
		// On the new board the first tap must start a fresh selection, so these two neighbours
		// swap with each other and not with the old board's piece.
		first.performClick();
		second.performClick();
		assertSame(second, m[1][1]);
		assertSame(first, m[1][0]);
	}

	@Test
	public void backGoesHomeClosesGameAndLeavesNoFinalQuestionForTheNextArea() throws Exception {
		UserTopicManager.getInstance().addAnswerSchedule(ctx, 0, 3);
		GameMainActivity game = startGame();
		// Turning off the puzzle's first-run flag keeps the guide from starting, so the next
		// activity is home.
		LocalDataManager.getInstance().setPintuFirst(ctx, false);
		PintuActivity pintu = Robolectric.buildActivity(PintuActivity.class).setup().get();
		pintu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(pintu).getNextStartedActivity().getComponent().getClassName());
		// The game finishes only once the main looper runs, so its finish is posted and not done
		// at once.
		assertFalse(game.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		close();
		game = startGame(1);
		answer(game, Global.imgQuestions.get(1).getAnswerStr());
		assertEquals("答案正确", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.imggm_win_dialog_tv))
				.getText().toString());
		// Area 1's schedule moves to 2 after question 1, with no leftover final-question state
		// from area 0.
		assertEquals(2, UserTopicManager.getInstance().getAnswerSchedule(ctx, 1));
	}

	private GameMainActivity startGame() {
		return startGame(0);
	}

	private GameMainActivity startGame(int cpid) {
		Intent intent = new Intent(ctx, GameMainActivity.class).putExtra("CURRENT_CPID", cpid);
		game = Robolectric.buildActivity(GameMainActivity.class, intent).setup();
		return game.get();
	}

	// A device lays the new question out long before the 2.5 s timer, whose shot() re-lays the decor.
	private static void answer(GameMainActivity game, String answer) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Waiting 2.7 s of wall time and then 3 s of looper time lets the 2.5 s timer fire on
		// either clock before the grid is read.
		Thread.sleep(2700);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GridView grid = game.findViewById(R.id.activity_imggame_question_gridView);
		// For each character, clicks the first grid cell whose first child shows that character.
		for (char c : answer.toCharArray()) {
			for (int p = 0; p < grid.getChildCount(); p++) {
				if (((TextView) ((ViewGroup) grid.getChildAt(p)).getChildAt(0)).getText().toString().equals("" + c)) {
					grid.performItemClick(grid.getChildAt(p), p, p);
					break;
				}
			}
			// Runs the game's handling of each click before the next character is entered.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void pressReduceLevel(PintuActivity pintu) {
		// Clicks every Button among the window's touchables; the tests rely on reduce level being
		// the only one.
		for (View v : pintu.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button) {
				v.performClick();
			}
		}
	}

	// Cell (i, j) must hold id j*n+i+1; the first swap keeps an already solved shuffle from ending with no swap.
	private static void solve(PintuActivity pintu) {
		// For n = 3, cell (0,1) must hold id 1*3+0+1 = 4.
		ImageView[][] m = ReflectionHelpers.getField(pintu, "mImages");
		int n = m.length;
		m[0][0].performClick();
		m[0][1].performClick();
		// Places pieces in row-major order: k names cell (k/n, k%n).
		for (int k = 0; k < n * n; k++) {
			int i = k / n, j = k % n, r = 0, c = 0;
			// Finds where the piece that cell (i,j) needs now lies.
			for (int x = 0; x < n * n; x++) {
				if (m[x / n][x % n].getId() == j * n + i + 1) {
					r = x / n;
					c = x % n;
				}
			}
			// Each pair of clicks swaps neighbours. The path first runs along row r to column j,
			// then up to row i. Every cell it crosses comes later in row-major order, so placed
			// pieces stay. For example, with n = 2, id 1 at (1,1) goes to (1,0), then to (0,0).
			while (r != i || c != j) {
				int nr = c != j ? r : r - 1, nc = c != j ? c + Integer.signum(j - c) : c;
				m[r][c].performClick();
				m[nr][nc].performClick();
				r = nr;
				c = nc;
			}
		}
	}
}
