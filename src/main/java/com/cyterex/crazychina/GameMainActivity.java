/*
 * Runs one picture-guessing round after another for the region whose id arrives in the starting
 * intent. It loads that region's questions from a JSON asset, shows the current picture, shuffles
 * the candidate characters into one grid, and lets the player move them into an answer grid; once
 * every slot is filled, the joined string is compared with the answer. State is shared through
 * Global (region id, question index cpNum, last-question flags, coins, screenshots, tip positions)
 * and through parallel arrays here, with answerHashMap linking each filled answer slot back to the
 * choice cell it came from. onCreate must run initQuestion, findViewsRs and loadQuestionHelper
 * before building adapters, because loadQuestionHelper creates the arrays the adapters wrap. A
 * handler on the main thread applies coin refreshes, ad loading and a delayed screenshot that also
 * turns on tapping, while inner dialogs handle a correct answer, tool purchases, the enlarged
 * picture and a lack of coins.
 */
package com.cyterex.crazychina;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.crazychina.adapter.MyImgAsGrideViewAdapter;
import com.cyterex.crazychina.adapter.MyImgQsGrideViewAdapter;
import com.cyterex.crazychina.entity.ImgQuestion;
import com.cyterex.crazychina.entity.RegionInfo;
import com.cyterex.crazychina.network.NetworkManager;
import com.cyterex.crazychina.network.TopicManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.network.UserTopicManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.crazychina.util.ImgQuestionLoader;
import com.cyterex.crazychina.util.MusicPlayer;
import com.cyterex.crazychina.util.Util;
import com.cyterex.crazychina.util.UtilFunc;
import com.cyterex.game.offers.OffersManager;
import com.cyterex.game.offers.PointsChangeNotify;
import com.cyterex.game.offers.PointsManager;
import com.cyterex.game.spot.SpotManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

/**
 * 游戏主体页面，加载图片、答案，以及各种选择
 * 
 */
public class GameMainActivity extends Activity implements View.OnClickListener,
		PointsChangeNotify {
	private static final String TAG = "GameMainActivity";

	/**
	 * Set to this activity in onCreate; the inner dialogs and the coin, topic and network managers
	 * all receive it.
	 */
	private Context context;
	private TextView classifyTextView, cpNumTextView, user_coins_textView;
	private ImageView currentGmImageView, backImageView, cpImageView;
	private GridView choicesGridView, answerGridView;
	private LinearLayout imggame_coins_ll;
	private ImgQuestion currentImgQuestion;
	private MyImgQsGrideViewAdapter questionAdapter;
	private MyImgAsGrideViewAdapter answerAdapter;
	/**
	 * Index of the answer slot that the next tapped choice fills. Each choice tap recomputes it
	 * with checkAnswerPosition, and it is reset to 0 for every new question.
	 */
	private int answerPosition = 0;
	private ImgQuestionLoader qtLoader;
	private Handler myHandler;
	/**
	 * currentPointsBalance holds the points balance read once in onCreate. gmLastGame is the "win"
	 * extra; any nonzero value sends the player straight to the region's final question.
	 */
	private int currentPointsBalance, gmLastGame;
	/**
	 * Maps an answer slot index to the choice-grid position its character came from, so tapping
	 * the slot or using a tip can put the character back. A new map is made for each question.
	 */
	private HashMap<Integer, Integer> answerHashMap;
	private boolean ifFillFull = false;

	/**
	 * 答案字符串变量， correctAnswerStr:整个答案的字符串；userAnswerStrArray:玩家输入的答案数组；
	 * correctAnswerStrArray:正确答案的数组; currentChoiceStrArray:当前选择字字符串的数组；
	 */
	private String correctAnswerStr, userAnswerStrArray[],
			correctAnswerStrArray[], currentChoiceStrArray[];

	/**
	 * Asset base names indexed by Global.currentCpid; loadQuestionHelper appends ".png" to load
	 * the region badge, so this order must match the region order in data.json.
	 */
	private String[] regionImgInfo;
	private Dialog usetoolDialog;

	private ImageButton bombToolImageButton, tipToolImageButton,
			shareToWxButton, shareToGrButton;
	/**
	 * Layout animation played on the choice grid whenever a later question replaces the board;
	 * choice taps are ignored until it reports isDone.
	 */
	private LayoutAnimationController choicesAnimPushIn;
	private Animation cycleAnim;
	/**
	 * True only until the first loadQuestionHelper call. That call skips building adapters because
	 * onCreate builds them right after it.
	 */
	private boolean firstGame = true;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/crazychina_share";
	private IWXAPI api;
	private MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Admits the close request and the share-result action handled by MyBroadcastReceiver.
	 */
	IntentFilter intentFilter = new IntentFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_copy);

		// Paired with unRegisterNotify in onDestroy; onPointBalanceChange is called through this
		// registration.
		PointsManager.getInstance(this).registerNotify(this); // 注册应用内市场余额变动通知

		OffersManager.getInstance(this).onAppLaunch();// 初始化广告

		context = this;

		// A fresh list each time, so questions from a previously opened region never remain;
		// initQuestion fills it.
		Global.imgQuestions = new ArrayList<ImgQuestion>();
		myHandler = new MyHandler();
		// Falls back to region 1 when the caller passes no id.
		Global.currentCpid = getIntent().getIntExtra("CURRENT_CPID", 1); // 获取上一个界面传过来的currentCpid

		// 根据传过来的值，进行初始化的
		initQuestion();

		// 获取用户的当前最高答题记录
		int spCpNum = UserTopicManager.getInstance().getAnswerSchedule(this,
				Global.currentCpid);
		UtilFunc.logI(TAG, "获取用户的答题进度spCpNum=" + spCpNum);
		// Saved progress becomes the question index that getNextQt and getCurrentTopicId use to
		// read Global.imgQuestions.
		Global.cpNum = spCpNum;

		UtilFunc.logI(TAG, "将用户的答题进度设置cpNum=spCpNum=" + spCpNum);

		qtLoader = new ImgQuestionLoader(context, Global.imgQuestions,
				Global.cpNum);
		gmLastGame = getIntent().getIntExtra("win", 0);

		// 进入最后一道题，进行标记; the flags are set from this area, not kept from the last one
		Global.ifLastQuestion = false;
		Global.GOTO_LAST_GAME = gmLastGame;
		// The flag is set either when the caller asks for the final question or when saved
		// progress has reached the list size, e.g. 10 questions with cpNum 10.
		if (gmLastGame != 0 || Global.cpNum == Global.imgQuestions.size()) {
			Global.ifLastQuestion = true;
			UtilFunc.logI(TAG, "Global.cpNum==Global.imgQuestions.size()?");
		}

		// The views must exist before loadQuestionHelper writes the badge, tips text and picture
		// into them.
		findViewsRs(); // findViews，并进行初始化的

		// On this first call firstGame is true, so only the arrays and views are set up; the
		// adapters created below wrap those arrays.
		loadQuestionHelper(); // 加载图像问题

		// 首次进入游戏
		choicesAnimPushIn = AnimationUtils.loadLayoutAnimation(this,
				R.anim.gridview_anim_layout);

		// The adapters keep references to the current arrays, so edits made in place appear after
		// notifyDataSetChanged. loadQuestionHelper replaces the arrays, which is why it builds new
		// adapters for later questions.
		answerAdapter = new MyImgAsGrideViewAdapter(this, userAnswerStrArray,
				Global.tipPositionList);
		questionAdapter = new MyImgQsGrideViewAdapter(this,
				currentChoiceStrArray);

		answerHashMap = new HashMap<Integer, Integer>();
		choicesGridView.setAdapter(questionAdapter);
		// Sizes the answer grid to the answer length before attaching its adapter.
		updateAnswerGridViewAdapter();

		answerGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		choicesGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		setButtonsOnClickListener();

		// 从缓存中取出金币
		Global.USER_COINS = UserCoinsManager.getInstance().queryCoins(context);
		// Converts the whole points balance into coins: the coins are added only if spending the
		// points succeeded, and the stored value is then read again. For example, a balance of 50
		// with 100 stored coins shows 150.
		currentPointsBalance = PointsManager.getInstance(this)
				.queryPoints(); // 查询积分账户余额

		if (PointsManager.getInstance(this).spendPoints(
				currentPointsBalance)) {
			Global.USER_COINS = UserCoinsManager.getInstance().addCoins(
					context, currentPointsBalance);
		}
		// 获取用户金币数量，并显示
		Global.USER_COINS = UserCoinsManager.getInstance().queryCoins(context);
		user_coins_textView.setText(String.valueOf(Global.USER_COINS));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		// Posted instead of called inline, so the ads load after onCreate has returned.
		Message msg = myHandler.obtainMessage(Global.MSG_LOAD_AD_RESOURCE);
		myHandler.sendMessage(msg);

		// The API must be registered with the app id before any share request is sent.
		api = WXAPIFactory.createWXAPI(GameMainActivity.this, Global.APPID);
		api.registerApp(Global.APPID);

		myBroadcastReceiver = new MyBroadcastReceiver();
		intentFilter.addAction("CLOSE_GMACTIVITY");
		intentFilter.addAction(Global.ACTION_RESPONSE_SHARE_TO_WEIXIN);
		// Only senders holding Global.PERMISSION_BROADCAST can reach the receiver; it is
		// unregistered in onDestroy.
		registerReceiver(myBroadcastReceiver, intentFilter, Global.PERMISSION_BROADCAST, null);
		UtilFunc.logInfo(TAG, "注册myBroadcastReceiver广播");
	}

	/**
	 * The activity itself handles every click; onClick tells the buttons apart by view id.
	 */
	private void setButtonsOnClickListener() {
		// 设置大图点击监听
		currentGmImageView.setOnClickListener(this);
		// 设置分享微信监听
		shareToWxButton.setOnClickListener(this);
		// 设置分享朋友圈监听

		shareToGrButton.setOnClickListener(this);
		bombToolImageButton.setOnClickListener(this);
		tipToolImageButton.setOnClickListener(this);
		imggame_coins_ll.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}

	private void findViewsRs() {
		choicesGridView = (GridView) findViewById(R.id.activity_imggame_question_gridView); // 备选字部分
		answerGridView = (GridView) findViewById(R.id.activity_imggame_answer_gridView); // 答案填写部分
		bombToolImageButton = (ImageButton) findViewById(R.id.activity_imggame_bomb_ib);
		tipToolImageButton = (ImageButton) findViewById(R.id.activity_imggame_tip_ib);
		currentGmImageView = (ImageView) findViewById(R.id.imggame_game_img);
		imggame_coins_ll = (LinearLayout) findViewById(R.id.imggame_coins_ll);
		user_coins_textView = (TextView) findViewById(R.id.imggame_coins_tv);
		classifyTextView = (TextView) findViewById(R.id.imggame_classify_tv);
		backImageView = (ImageView) findViewById(R.id.activity_gm_main_back_iv);
		cpImageView = (ImageView) findViewById(R.id.imggm_cp_num_imageview);
		cpNumTextView = (TextView) findViewById(R.id.imggm_cp_num_iv);
		shareToWxButton = (ImageButton) findViewById(R.id.activity_imggame_weixin_bt);
		shareToGrButton = (ImageButton) findViewById(R.id.activity_imggame_weixin_friend_bt);
	}

	private void updateAnswerGridViewAdapter() {
		// One column per answer character, each 40dp wide, while the grid gets 50dp per character
		// plus 80dp of height. A 4-character answer gives 4 columns and a 200dp-wide grid. The
		// parent must be a RelativeLayout, or the cast below fails.
		answerGridView.setNumColumns(currentImgQuestion.getAnswerStr().toCharArray().length);
		answerGridView.setColumnWidth(Dp2Px(context, 40)); // 设置列表项宽

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) answerGridView.getLayoutParams();

		layoutParams.width = currentImgQuestion.getAnswerStr().toCharArray().length * Dp2Px(context, 50);
		layoutParams.height = Dp2Px(context, 80);
		answerGridView.setLayoutParams(layoutParams);
		answerGridView.setAdapter(answerAdapter);
	}

	/*
	 * 检查答案数组是否全部为空
	 */
	public boolean ifIsEmpty() {
		boolean b = true;
		for (int i = 0; i < userAnswerStrArray.length; i++) {
			if (!("".equals(userAnswerStrArray[i]))) {
				b = false;
			}
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_gm_main_back_iv:
				MusicPlayer.playSoundButtonClick();
				backToHomePage();
				// Home is started explicitly before finishing, so leaving always lands on the home
				// page with this region's id.
				finish();
				break;

			case R.id.imggame_coins_ll:
				MusicPlayer.playSoundButtonClick();

				Intent payIntent = new Intent(this, PayGuideActivity.class);
				startActivity(payIntent);
				break;

			case R.id.activity_imggame_weixin_bt:
				MusicPlayer.playSoundButtonClick();						
				// The old capture is recycled before it is replaced, which frees its pixels at
				// once.
				if (Global.screenshotBitmap!=null) {
					Global.screenshotBitmap.recycle();
					Global.screenshotBitmap=null;
				}

				Global.screenshotBitmap = shot(); 
				shareQsToWx();

				break;

			// Opens the picture full screen in ShowImgDialog.
			case R.id.imggame_game_img:
				ShowImgDialog imgDialog = new ShowImgDialog(context,
						R.style.GmWinDialog);
				imgDialog.show();
				break;

			case R.id.activity_imggame_weixin_friend_bt:
				MusicPlayer.playSoundButtonClick();	
				if (Global.screenshotBitmap!=null) {
					Global.screenshotBitmap.recycle();
					Global.screenshotBitmap=null;
				}

				Global.screenshotBitmap = shot();

				shareQsToGroup();
				break;

			case R.id.activity_imggame_bomb_ib:
				MusicPlayer.playSoundButtonClick();
				// The dialog cannot be cancelled, so the player must answer yes or no; the coin
				// check happens in UseToolDialog.
				usetoolDialog = new UseToolDialog(GameMainActivity.this,
						R.style.GmWinDialog, Global.USE_BOMB_ID);
				usetoolDialog.setCancelable(false);
				usetoolDialog.show();
				break;

			case R.id.activity_imggame_tip_ib:
				MusicPlayer.playSoundButtonClick();
				usetoolDialog = new UseToolDialog(GameMainActivity.this,
						R.style.GmWinDialog, Global.USE_TIP_ID);
				usetoolDialog.setCancelable(false);
				usetoolDialog.show();
				break;

			default:
				break;
		}
	}

	/**
	 * Sends the region id with STATE false; the win dialog's final-question path sends STATE true
	 * instead.
	 */
	private void backToHomePage() {
		Intent mIntent = new Intent(context, HomePageActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("CURRENT_CPID", Global.currentCpid);
		mBundle.putBoolean("STATE", false);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);

	}

	// 填空炸弹工具的核心部分
	public void handBombTool() {
		int n = currentChoiceStrArray.length;

		// Boards with more than 24 choice cells are left unchanged and cost nothing.
		if (n > 24) {
			return;
		}

		// 没有可删除的错误答案时直接返回，避免死循环
		boolean hasWrongChoice = false;
		// The loop below picks cells at random until it finds a removable one, so it would never
		// end without at least one such cell; this scan makes sure one exists.
		for (int i = 0; i < n; i++) {
			if (!ifRandNumIsInCorrectAnswers(i, correctAnswerStrArray)) {
				hasWrongChoice = true;
				break;
			}
		}
		if (!hasWrongChoice) {
			return;
		}

		int randNum;
		do {

			Random rand = new Random();
			randNum = rand.nextInt(n);
		} while (ifRandNumIsInCorrectAnswers(randNum, correctAnswerStrArray));

		// Coins are charged only when the picked cell is in range and removable.
		if (randNum >= 0 && randNum < n
				&& !ifRandNumIsInCorrectAnswers(randNum, correctAnswerStrArray)) {

			// 扣除金币
			UserCoinsManager.getInstance().costCoins(context, Global.COINS_PROP_BOMB);
			
			Global.USER_COINS -= Global.COINS_PROP_BOMB;
			// "-1" marks a removed cell. The choice-tap listener ignores such cells, and
			// ifRandNumIsInCorrectAnswers never picks them again.
			currentChoiceStrArray[randNum] = "-1";
			questionAdapter.notifyDataSetChanged();
			// Setting the adapter again forces the grid to rebuild its cells at once.
			choicesGridView.setAdapter(questionAdapter);
			Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
			myHandler.sendMessage(msg);
			
			MusicPlayer.playSoundBomb();

			// On the final question the topic id comes from index 0 of the list; otherwise it
			// comes from cpNum, the same rule as getCurrentTopicId.
			if (Global.ifLastQuestion) {
				NetworkManager.getInstance().useProp(context,
						String.valueOf(Global.currentCpid),
						Global.imgQuestions.get(0).getTopicId(), Global.USE_BOMB_ID);
			} else {
				NetworkManager.getInstance().useProp(
						context,
						String.valueOf(Global.currentCpid),
						Global.imgQuestions.get(Global.cpNum).getTopicId(), Global.USE_BOMB_ID);
			}
		}

	}

	// 填空提示工具的核心部分
	public void handTipTool() {

		// Answer slots that already hold the right character; the tip never targets these.
		ArrayList<Integer> correctList = new ArrayList<Integer>();

		for (int i = 0; i < correctAnswerStrArray.length; ++i) {
			if (correctAnswerStrArray[i].equals(userAnswerStrArray[i])) {
				correctList.add(i);
			}
		}

		int randNum;
		// Draws random slots until it finds one that is not yet correct. With a 4-character answer
		// and slots 0 and 2 correct, it repeats until it draws 1 or 3.
		do {
			Random r = new Random();
			randNum = r.nextInt(correctAnswerStrArray.length);// 随机得到一个的答案索引

		} while (correctList.contains(randNum) && correctList.size() > 0);

		// 把答案中填错的字放回到备选字中
		for (int j = 0; j < correctAnswerStrArray.length; j++) {
			if (answerHashMap.containsKey(j)
					&& !correctList.contains(j)) {
				int changePosition = answerHashMap.get(j); // 获取备选字的位置

				currentChoiceStrArray[changePosition] = userAnswerStrArray[j];
				userAnswerStrArray[j] = "";// 答案数组移除准备替换的字
				answerHashMap.remove(j);

			}
		}

		UtilFunc.logI(TAG, "提示道具使用，随机到的num=" + randNum);
		int mPosition = 0;

		// 找到备选字中与随机得到的正确字相同的位置，赋值给mPosition
		for (int i = 0; i < currentChoiceStrArray.length; i++) {
			if (currentChoiceStrArray[i].equals(correctAnswerStrArray[randNum])) {
				mPosition = i;
			}
		}

		MusicPlayer.playSoundTip();

		// Tipped slots are passed to the answer adapter, and the answer-tap listener refuses them,
		// so the player cannot take a tipped character back.
		Global.tipPositionList.add(randNum);

		userAnswerStrArray[randNum] = currentChoiceStrArray[mPosition];// 更新到答案字符串中
		currentChoiceStrArray[mPosition] = "-1";

		// Recorded like a normal placement, so the slot keeps its link to the choice cell.
		answerHashMap.put(randNum, mPosition);

		questionAdapter.notifyDataSetChanged();
		choicesGridView.setAdapter(questionAdapter);
		answerAdapter.notifyDataSetChanged();
		answerGridView.setAdapter(answerAdapter);

		// The tip may fill the last empty slot, so the answer is checked here; the win dialog can
		// then open before the coins below are charged.
		if (ifAnswerFull()) {
			checkTheAnswer();
		}

		// 扣除用户90个金币(提示道具需要扣除90个金币)
		UserCoinsManager.getInstance().costCoins(context, Global.COINS_PROP_TIPS);

		Global.USER_COINS -= Global.COINS_PROP_TIPS;
		Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
		myHandler.sendMessage(msg);

		if (Global.ifLastQuestion) {
			NetworkManager.getInstance().useProp(context,
					String.valueOf(Global.currentCpid),
					Global.imgQuestions.get(0).getTopicId(), Global.USE_TIP_ID);
		} else {
			NetworkManager.getInstance()
					.useProp(context,
							String.valueOf(Global.currentCpid),
							Global.imgQuestions.get(Global.cpNum).getTopicId(), Global.USE_TIP_ID);
		}

	}

	/**
	 * 返回第一个与正确答案不一致的位置，全部一致时返回0
	 */
	public int checkAnswerIsCorrectNum() {
		for (int i = 0; i < correctAnswerStr.toCharArray().length; i++) {
			if (!correctAnswerStrArray[i].equals(userAnswerStrArray[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 生成随机数后，检查该位置的备选字是否属于正确答案或已被移除，如果是true，否则false
	 */
	public boolean ifRandNumIsInCorrectAnswers(int randNum,
			String[] correctAnswers) {
		if (correctAnswers == null || correctAnswers.length == 0)
			return false;

		for (int i = 0; i < correctAnswers.length; i++) {
			if (correctAnswers[i].equals(currentChoiceStrArray[randNum])
					|| currentChoiceStrArray[randNum].equals("-1"))
				return true;
		}
		return false;
	}

	// 根据 activity和resID ，获取bitmap
	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	// 加载问题
	public void loadQuestionHelper() {
		// The grids stay disabled until the delayed handler message turns them back on.
		choicesGridView.setEnabled(false);
		answerGridView.setEnabled(false);

		// The region badge is read from assets by region id and is kept in Global so the win
		// dialog can reuse it as its background.
		Global.currentCpBg = new BitmapDrawable(getImageFromAssetsFile(regionImgInfo[Global.currentCpid] + ".png"));

		cpImageView.setImageDrawable(Global.currentCpBg);

		UtilFunc.logI(TAG, "当前分类currentCpid=" + Global.currentCpid);

		UtilFunc.logI(TAG, "检测用户getAnswerSchedule答到第" + Global.cpNum + "道题");
		// Tip positions belong to one question, so they are cleared for each new one.
		Global.tipPositionList.clear();

		UtilFunc.logI(TAG, "loadQuestionHelper,获取第" + Global.cpNum + "道题");

		// Resets the slot-to-choice map and the cursor, so no link from the previous question
		// survives.
		answerHashMap = new HashMap<Integer, Integer>();
		ifFillFull = false;
		answerPosition = 0; // 答案列表中光标总是指向第一个空格

		UtilFunc.logI(TAG, "qtLoader.hasNextQt():" + qtLoader.hasNextQt());

		// When the loader has no next question and the final question was not requested, the
		// puzzle screen opens for a result (request code 1) for reasons 1 and 2. The last question
		// is still loaded underneath, so the arrays are never left unset. A result of 1 from the
		// puzzle comes back through onActivityResult, which reloads with GOTO_LAST_GAME set.
		if (!qtLoader.hasNextQt() && Global.GOTO_LAST_GAME != 1) {

			UtilFunc.logI(TAG, "如果没有下一道题目进行的逻辑" + qtLoader.hasNextQt());

			// 如果没有下一道题目进行的逻辑，跳到拼图界面
			int reason = qtLoader.reasonForNoNextQt();
			switch (reason) {
				case 1:
					Intent intent = new Intent(this, PintuActivity.class);
					startActivityForResult(intent, 1);
					break;
				case 2:
					Intent intent2 = new Intent(this, PintuActivity.class);
					startActivityForResult(intent2, 1);
					break;
				default:
					break;
			}

			currentImgQuestion = qtLoader.getLastQt();

			int currentAsLength = currentImgQuestion.getAnswerStr().toCharArray().length;

			userAnswerStrArray = new String[currentAsLength];
			this.correctAnswerStr = currentImgQuestion.getAnswerStr();

			// Kept in Global so the win dialog can show the solved answer.
			Global.currentGameResult = correctAnswerStr;

			// The answer is split into one-character strings so it can be compared slot by slot
			// with userAnswerStrArray.
			correctAnswerStrArray = charArrayToStringArray(correctAnswerStr.toCharArray());
			// "" marks an empty slot; ifAnswerFull, checkAnswerPosition and ifIsEmpty all rely on
			// this.
			for (int i = 0; i < userAnswerStrArray.length; ++i) {
				userAnswerStrArray[i] = "";
			}

			currentChoiceStrArray = new String[currentImgQuestion.getChoicesStr().toCharArray().length];
			// The array allocated on the line above is replaced by the shuffled choices, one
			// character per cell.
			currentChoiceStrArray = charArrayToStringArray(getRandomChoose(
					currentImgQuestion.getChoicesStr()).toCharArray());

			classifyTextView.setText(currentImgQuestion.getTips());

			setViewBitMapBG(currentGmImageView, currentImgQuestion.getImageName() + ".jpg");
			// Later questions need new adapters, because the arrays the old adapters wrap have
			// just been replaced; the push-in animation then replays on the choice grid.
			if (!firstGame) {
				answerAdapter = new MyImgAsGrideViewAdapter(this,
						userAnswerStrArray, Global.tipPositionList);
				questionAdapter = new MyImgQsGrideViewAdapter(this,
						currentChoiceStrArray);

				updateAnswerGridViewAdapter();
				choicesGridView.setAdapter(questionAdapter);
				choicesGridView.setLayoutAnimation(choicesAnimPushIn);
				choicesGridView.startLayoutAnimation();
			}
			firstGame = false;

		} else {
			// 题库里有下一道题
			if (Global.GOTO_LAST_GAME == 1) {
				currentImgQuestion = qtLoader.getLastQt();
			} else {
				currentImgQuestion = qtLoader.getNextQt(Global.cpNum);
			}

			int currentAsLength = currentImgQuestion.getAnswerStr().toCharArray().length;

			userAnswerStrArray = new String[currentAsLength];
			this.correctAnswerStr = currentImgQuestion.getAnswerStr();// 正确答案字符串

			Global.currentGameResult = correctAnswerStr;

			correctAnswerStrArray = charArrayToStringArray(correctAnswerStr
					.toCharArray());

			for (int i = 0; i < userAnswerStrArray.length; ++i) {
				userAnswerStrArray[i] = "";
			}

			currentChoiceStrArray = new String[currentImgQuestion
					.getChoicesStr().toCharArray().length]; // 由随机答案字符组成源
			currentChoiceStrArray = charArrayToStringArray(getRandomChoose(
					currentImgQuestion.getChoicesStr()).toCharArray());

			classifyTextView.setText(currentImgQuestion.getTips());

			setViewBitMapBG(currentGmImageView, currentImgQuestion.getImageName() + ".jpg");

			if (!firstGame) {

				answerAdapter = new MyImgAsGrideViewAdapter(this,
						userAnswerStrArray, Global.tipPositionList);
				questionAdapter = new MyImgQsGrideViewAdapter(this,
						currentChoiceStrArray);

				updateAnswerGridViewAdapter();

				choicesGridView.setAdapter(questionAdapter);

				choicesGridView.setLayoutAnimation(choicesAnimPushIn);
				choicesGridView.startLayoutAnimation();
			}
			firstGame = false;
		}

		// Shows the question number taken from Global.cpNum.
		cpNumTextView.setText(String.valueOf(Global.cpNum));

		// One-shot timer. Its task runs on the timer thread, so it only posts a message to the
		// handler and then cancels the timer, which ends that thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = myHandler.obtainMessage(Global.MSG_SHOT_AND_SETONCLICK);
				myHandler.sendMessage(msg);
				timer.cancel();
			}
		};
		timer.schedule(task, 2500L);

	}

	/*
	 * 设置背景，先进行释放bitmap
	 */
	private void setViewBitMapBG(View view, String imgName) {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) view.getBackground(); // 将背景图片赋值给BitmapDrawable对象   
		
	     if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) { // 回收并且置空    
             bitmapDrawable.getBitmap().recycle();    
        } 
	     
		view.setBackgroundDrawable(new BitmapDrawable(getImageFromAssetsFile(imgName)));
		
	}

	/**
	 * Returns null when the asset cannot be opened; the IOException is only printed.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	// 检查答案是否一致
	private void checkTheAnswer() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < userAnswerStrArray.length; ++i) {
			sb.append(userAnswerStrArray[i]);
		}
		String userAnswerString = sb.toString();
		if (correctAnswerStr.equals(userAnswerString)) {
			Dialog mCpGmWinDialog = new CpGmWinDialog(this,
					R.style.ImgGmWinDialog, Global.ifLastQuestion);
			mCpGmWinDialog.setCancelable(false);
			mCpGmWinDialog.show();

		} else {
			Toast.makeText(GameMainActivity.this, "答案错误", Toast.LENGTH_SHORT)
					.show();
			answerAdapter.notifyDataSetChanged();
			answerGridView.setAdapter(answerAdapter);

		}
	}

	/**
	 * Created in onCreate on the main thread with the no-argument constructor, so it runs messages
	 * on that thread's looper. Timer threads and other callers send their UI work here.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {

			// 0:加载游戏题目
			// 6:加载广告资源
			// 7:更新用户金币
			// 8:截屏并开启答题点击
			switch (msg.what) {
				case Global.MSG_LOAD_QUESTION:
					loadQuestionHelper();
					break;
				case Global.MSG_LOAD_AD_RESOURCE:
					loadAdResource();
					break;
				case Global.MSG_UPDATE_USER_COINS:
					updateUserCoins();
					break;
				case Global.MSG_SHOT_AND_SETONCLICK:

					// The capture replaces the previous one after it is recycled; shareWinToWx and
					// shareWinToGroup send it later from the win dialog.
					if (Global.screenwinBitmap!=null) {
						Global.screenwinBitmap.recycle();
						Global.screenwinBitmap=null;
					}
					Global.screenwinBitmap = shot();
					
					choicesGridView.setEnabled(true);
					answerGridView.setEnabled(true);
					// New listeners are attached each time a question loads and replace the old
					// ones, so taps are handled only once.
					choicesGridView
							.setOnItemClickListener(new ChoicesOnItemClickListener());
					answerGridView
							.setOnItemClickListener(new AnswerOnItemClickListener());

				default:
					break;
			}

		}

		/**
		 * Reads the stored coin count again and overwrites Global.USER_COINS, so the in-memory
		 * increments made elsewhere match storage again.
		 */
		private void updateUserCoins() {
			UtilFunc.logI(TAG, "更新用户金币。");
			Global.USER_COINS = UserCoinsManager.getInstance().queryCoins(
					context);
			user_coins_textView.setText(String.valueOf(Global.USER_COINS));

		}
	}

	@Override
	public void onPointBalanceChange(int pointsBalance) {

		UtilFunc.logI(TAG, "积分账户余额已变动，当前余额为:" + pointsBalance);
		if (PointsManager.getInstance(this).spendPoints(
				pointsBalance)) {
			UtilFunc.logI(TAG, "使用当前积分，转换成用户金币");
			// 增加用户金币
			UserCoinsManager.getInstance().addCoins(context, pointsBalance);
			UtilFunc.logI(TAG, "使用当前积分，转换成用户pointsBalance");
		}

		Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
		myHandler.sendMessage(msg);

		if (pointsBalance > 0) {
			NetworkManager.getInstance()
					.youmiAdDown(context, pointsBalance);
		}

	}

	private void loadAdResource() {
		SpotManager.getInstance(this).loadSpotAds();
	}

	/**
	 * Shown after a correct answer. Coins are paid only the first time a topic is answered,
	 * according to UserTopicManager. The final-question path pays the checkpoint reward, reports
	 * the region as passed and saves progress as 1; the normal path pays the topic reward and
	 * saves progress as cpNum + 1.
	 */
	class CpGmWinDialog extends Dialog implements View.OnClickListener {

		private TextView cpTextView, gmWinTv, gmAnswerTextView, pass_gm_coins_tv,
				percent_tv;
		private LinearLayout cplinearLayout, awardLinearLayout;
		private ImageView awardImageView, shareIv;
		private ImageButton nextCpButton, shareWeixinButton, shareFriendButton;
		private Context context;
		private boolean isLastGame;
		private String gmId;

		public CpGmWinDialog(Context context) {
			super(context);
			this.context = context;
		}

		public CpGmWinDialog(Context context, int theme, boolean isLastGame) {
			super(context, theme);
			this.context = context;
			this.isLastGame = isLastGame;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_win_dialog);

			View v = findViewById(R.id.imggm_win_ll);
			
			// An alpha of 6 out of 255 makes the dialog background almost fully transparent.
			v.getBackground().setAlpha(6);

			cpTextView = (TextView) findViewById(R.id.imggm_cp_classify_num);
			cplinearLayout = (LinearLayout) findViewById(R.id.imggm_cp_classify_ll);
			cplinearLayout.setBackgroundDrawable(Global.currentCpBg);
			cpTextView.setText(String.valueOf(Global.cpNum));

			pass_gm_coins_tv = (TextView) findViewById(R.id.imggm_win_coins_tv);
			nextCpButton = (ImageButton) findViewById(R.id.imggm_result_next_ib);
			shareWeixinButton = (ImageButton) findViewById(R.id.imggm_result_share_weixin_ib);
			shareFriendButton = (ImageButton) findViewById(R.id.imggm_result_share_group_ib);
			gmWinTv = (TextView) findViewById(R.id.imggm_win_dialog_tv);
			gmAnswerTextView = (TextView) findViewById(R.id.imggm_current_answer_tv);
			gmAnswerTextView.setText(Global.currentGameResult);
			awardLinearLayout = (LinearLayout) findViewById(R.id.imggm_win_award_ll);
			awardImageView = (ImageView) findViewById(R.id.imggm_passcp_top_iv);
			percent_tv = (TextView) findViewById(R.id.imggm_defeat_player_percent_tv);
			nextCpButton.setOnClickListener(this);
			shareWeixinButton.setOnClickListener(this);
			shareFriendButton.setOnClickListener(this);

			// Read before Global.cpNum and Global.ifLastQuestion are changed below, so the id
			// always belongs to the question just answered.
			String currentTopicId = getCurrentTopicId();

			// 这里是显示的信息
			if (isLastGame) { // 过关
				gmWinTv.setText("恭喜,通关成功");
				MusicPlayer.playSoundPassArea();

				awardImageView.setVisibility(View.VISIBLE);
				nextCpButton
						.setBackgroundResource(R.drawable.button_result_return);

				boolean isTopicHadAnswer = UserTopicManager.getInstance()
						.isTopicHadAnswer(context, currentTopicId);

				UtilFunc.logI(TAG, "获取用户已经达到了第" + Global.cpNum + "道题");
				UtilFunc.logI(TAG, "检查该第" + Global.cpNum + "题是否回答?"
						+ isTopicHadAnswer);

				if (!isTopicHadAnswer) {
					UtilFunc.logI(
							gmId,
							"保存：addAnswerTopic，currentCpid="
									+ Global.currentCpid + ",cpNum=" + Global.cpNum);
					UserTopicManager.getInstance().addAnswerTopic(context,
							Global.currentCpid, currentTopicId);
					pass_gm_coins_tv.setText("10");
					String info = UserTopicManager.getInstance()
							.getUserDefeatInfo(context);
					percent_tv.setText("你已经击败" + info + "的玩家");
					UserCoinsManager.getInstance().addCoins(context, Global.COINS_PASS_CHECKPOINT);
					Global.USER_COINS += Global.COINS_PASS_CHECKPOINT;
					Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
					myHandler.sendMessage(msg);

				} else {
					pass_gm_coins_tv.setText("");
					awardLinearLayout.setVisibility(View.GONE);
					String info = UserTopicManager.getInstance()
							.getUserDefeatInfo(context);
					percent_tv.setText("你已经击败" + info + "的玩家");
				}

				UtilFunc.logI(TAG, "用户已经通关，设置Global.cpNum为1");
				NetworkManager.getInstance().answerTopic(
						GameMainActivity.this, Global.currentCpid, currentTopicId);

				NetworkManager.getInstance().passCheckPoint(
						GameMainActivity.this,
						String.valueOf(Global.currentCpid));

				// Progress goes back to 1 and the last-question flag is cleared, so reopening the
				// region starts from the beginning.
				Global.cpNum = 1;
				Global.ifLastQuestion = false;

				UserTopicManager.getInstance().addAnswerSchedule(context,
						Global.currentCpid, Global.cpNum);
				UtilFunc.logI(TAG, "保存答题进度：addAnswerTopic();currentCpid="
						+ Global.currentCpid + ",cpNum=" + Global.cpNum);

			} else { // 正常答题
				MusicPlayer.playSoundAnswerRight();
				gmWinTv.setText("答案正确");
				awardImageView.setVisibility(View.GONE);

				UtilFunc.logI(TAG, "用户已经答对了第" + Global.cpNum + "道题");
				nextCpButton
						.setBackgroundResource(R.drawable.button_result_next_topic);

				boolean isTopicHadAnswer = UserTopicManager.getInstance()
						.isTopicHadAnswer(context, currentTopicId);

				UtilFunc.logI(TAG, "检查该第" + Global.cpNum + "题是否回答?"
						+ isTopicHadAnswer);

				if (!isTopicHadAnswer) {
					UserTopicManager.getInstance().addAnswerTopic(context,
							Global.currentCpid, currentTopicId);

					UtilFunc.logI(TAG, "保存：addAnswerTopic" + Global.currentCpid
							+ "," + Global.cpNum);

					pass_gm_coins_tv.setText("3");

					String info = UserTopicManager.getInstance()
							.getUserDefeatInfo(context);
					percent_tv.setText("你已经击败" + info + "的玩家");
					UserCoinsManager.getInstance().addCoins(context, Global.COINS_ANSWER_TOPIC);
					Global.USER_COINS += Global.COINS_ANSWER_TOPIC;
					Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
					myHandler.sendMessage(msg);

				} else {
					awardLinearLayout.setVisibility(View.GONE);

					pass_gm_coins_tv.setText("");

					String info = UserTopicManager.getInstance()
							.getUserDefeatInfo(context);
					percent_tv.setText("你已经击败" + info + "的玩家");
				}

				NetworkManager.getInstance().answerTopic(
						GameMainActivity.this, Global.currentCpid, currentTopicId);
				// Saves the next index without changing Global.cpNum, e.g. answering question 3
				// stores 4; the next button advances cpNum itself.
				int addCpNum = Global.cpNum + 1;

				UserTopicManager.getInstance().addAnswerSchedule(context,
						Global.currentCpid, addCpNum);
				UtilFunc.logI(TAG, "保存答题进度：addAnswerTopic();currentCpid="
						+ Global.currentCpid + ",cpNum=" + addCpNum);

			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imggm_result_next_ib:// 下一题
					MusicPlayer.playSoundButtonClick();
					Global.cpNum++;
					if (isLastGame) {
						Intent mIntent = new Intent(context,
								HomePageActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putInt("CURRENT_CPID", Global.currentCpid);
						mBundle.putBoolean("STATE", true);
						Global.ifLastQuestion = false;
						Global.GOTO_LAST_GAME = 0;
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
						finish();

					} else {
						loadQuestionHelper();
					}
					dismiss();

					break;
				case R.id.imggm_result_share_weixin_ib:// 分享微信
					MusicPlayer.playSoundButtonClick();

					shareWinToWx();
					break;

				case R.id.imggm_result_share_group_ib:// 分享朋友圈
					MusicPlayer.playSoundButtonClick();

					shareWinToGroup();
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Moves a tapped choice into the first empty answer slot and records where it came from.
	 */
	class ChoicesOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 答案板所有格子都填满了，就执行check操作
			answerPosition = checkAnswerPosition();
			MusicPlayer.playSoundChoiceClick();
			if (currentChoiceStrArray[position].equals("-1"))
				return;

			if (answerPosition == -1)
				return;

			if (!choicesAnimPushIn.isDone()) {
				// 如果动画没做完，便会返回
				return;
			}

			if (answerPosition >= userAnswerStrArray.length) {
				return;
			}

			// Each grid cell is a LinearLayout whose first child is the character TextView.
			LinearLayout lLayout = (LinearLayout) view;
			TextView lText = (TextView) lLayout.getChildAt(0);

			// The character is read from the tapped view, not from the array, because its array
			// cell has just been overwritten with "-1".
			currentChoiceStrArray[position] = "-1";
			lText.setBackgroundResource(0);
			questionAdapter.notifyDataSetChanged();
			choicesGridView.setAdapter(questionAdapter);

			userAnswerStrArray[answerPosition] = lText.getText().toString();
			answerHashMap.put(answerPosition, position);
			answerGridView.setAdapter(answerAdapter);

			// Filling the last empty slot triggers the answer check.
			if (ifAnswerFull()) {
				checkTheAnswer();
			}

		}

	}

	/**
	 * Tapping a filled slot sends its character back to the choice cell recorded in answerHashMap,
	 * clears the slot and moves the cursor there. Empty slots and slots filled by a tip are
	 * ignored.
	 */
	class AnswerOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 点击答案板的字，就将字回到待选字板，并把该位置变成空

			MusicPlayer.playSoundAnswerClick();
			LinearLayout lLayout = (LinearLayout) view;
			TextView lText = (TextView) lLayout.getChildAt(0);

			if (lText.getText().equals("") || Global.tipPositionList.contains(position))
				return;
			else {
				ifFillFull = false;
				int changePosition = answerHashMap.get(position); // 获取备选字的位置
				currentChoiceStrArray[changePosition] = userAnswerStrArray[position];
				questionAdapter.notifyDataSetChanged();
				choicesGridView.setAdapter(questionAdapter);
				userAnswerStrArray[position] = "";
				answerPosition = position;
				answerHashMap.remove(position);
				answerAdapter.notifyDataSetChanged();
				answerGridView.setAdapter(answerAdapter);

				// Once every slot is empty again, the cursor returns to slot 0.
				if (ifIsEmpty()) {
					answerPosition = 0;
				}

			}
		}
	}

	/**
	 * Splits into one-character strings, e.g. "上海" becomes {"上","海"}. A character outside the
	 * Basic Multilingual Plane would split into two surrogate halves.
	 */
	private String[] charArrayToStringArray(char[] arrays) {
		String[] stringArray = new String[arrays.length];
		for (int i = 0; i < arrays.length; ++i) {
			stringArray[i] = String.valueOf(arrays[i]);
		}
		return stringArray;
	}

	// 检查输入的结果和 实际的答案是否填充满了
	private boolean ifAnswerFull() {
		for (int i = 0; i < userAnswerStrArray.length; ++i) {
			if (userAnswerStrArray[i].equals("")) {
				return false;
			}
		}
		return true;
	}

	// 初始化数据
	private void initQuestion() {
		regionImgInfo = new String[] { "beijing_tip", "shanghai_tip",
				"tianjin_tip", "chongqing_tip", "zhejiang_tip",
				"guangdong_tip", "jiangsu_tip", "shandong_tip", "fujian_tip",
				"anhui_tip", "sichuan_tip", "hubei_tip", "hebei_tip",
				"yunnan_tip", "heilongjiang_tip", "jilin_tip", "liaoning_tip",
				"hainan_tip", "hunan_tip", "henan_tip", "guizhou_tip",
				"jiangxi_tip", "guangxi_tip", "shangxi_tip", "shanxi_tip",
				"qinghai_tip", "ningxia_tip", "gansu_tip", "xizang_tip",
				"neimenggu_tip", "xinjiang_tip", "taiwan_tip",
				"xianggang_tip", "aomen_tip" };
		String json = ReadTxtFile("data.json");
		List<RegionInfo> regionList = TopicManager.getInstance()
				.getAllTopicList(json);

		ArrayList<ImgQuestion> list = regionList.get(Global.currentCpid)
				.getImgQuestionsList();

		Global.imgQuestions.addAll(list);
	}

	/**
	 * Returns "" when the read throws an IOException.
	 */
	public String ReadTxtFile(String filename) {
		InputStream fis = null;

		try {
			fis = getResources().getAssets().open(filename);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String result = "";
		try {
			result = streamRead(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads the asset in one call, with the buffer sized by available(), and decodes the bytes as
	 * UTF-8.
	 */
	private String streamRead(InputStream is) throws IOException {
		int buffersize = is.available();
		byte[] buffer = new byte[buffersize];
		is.read(buffer);
		is.close();
		String result = EncodingUtils.getString(buffer, "utf-8");

		return result;
	}

	// 接受拼图界面的响应
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			data.getExtras().getInt("PINTU_RESULT", -1);
			Global.GOTO_LAST_GAME = 1;

			loadQuestionHelper();
			Global.ifLastQuestion = true;

		}

		Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
		myHandler.sendMessage(msg);

	}

	/**
	 * One single-character substring per position, in a LinkedList so removals inside
	 * getRandomChoose are cheap at the front.
	 */
	public static List<String> getStringList(String choose) {
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < choose.length(); i++) {
			list.add(choose.substring(i, i + 1));
		}
		return list;
	}

	public static String getListString(List<String> list) {
		StringBuilder strs = new StringBuilder();
		for (String str : list) {
			strs.append(str);
		}
		return strs.toString();
	}

	/**
	 * 随机/排序
	 */
	public static String getRandomChoose(String choose) {
		List<String> list = getStringList(choose);
		for (int n = choose.length(); n >= 1; n--) {
			int r = new Random().nextInt(n);
			String s = list.remove(r);
			list.add(s);
		}

		return getListString(list);
	}

	/**
	 * Shared colour-cycle state for all the text views flashed by wrongAsFlash.
	 */
	int clo = 0;

	/**
	 * Starts one 300 ms repeating timer per answer slot, cycling that slot's text through
	 * transparent, red and white. The colour changes are posted to the UI thread, and the shared
	 * clo field decides the next colour.
	 */
	private void wrongAsFlash() {
		for (int i = 0; i < correctAnswerStrArray.length; i++) {
			final TextView textView = (TextView) answerGridView.getChildAt(i);
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (clo == 0) {
								clo = 1;
								textView.setTextColor(Color.TRANSPARENT);
							} else if (clo == 1) {
								clo = 2;
								textView.setTextColor(Color.RED);
							} else {
								clo = 0;
								textView.setTextColor(Color.WHITE);
							}
						}
					});
				}
			};
			timer.schedule(task, 1L, 300L);
		}
	}

	// 获取屏幕截图
	private Bitmap shot() {
		View view = this.getWindow().getDecorView();
		Display display = this.getWindowManager().getDefaultDisplay();
		view.layout(0, 0, display.getWidth(), display.getHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	/**
	 * Makes a unique transaction id from the type prefix and the current time in milliseconds,
	 * e.g. "img" followed by the millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 返回第一个空格的位置，没有空格时返回-1
	private int checkAnswerPosition() {
		for (int i = 0; i < userAnswerStrArray.length; i++) {
			if (userAnswerStrArray[i].equals("")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * On the final question the topic comes from index 0 of the question list; otherwise it comes
	 * from index cpNum.
	 */
	private String getCurrentTopicId() {
		return Global.ifLastQuestion ? Global.imgQuestions.get(0).getTopicId()
				: Global.imgQuestions.get(Global.cpNum).getTopicId();
	}

	/**
	 * Encodes as PNG; the quality value 100 has no effect for this lossless format.
	 */
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Shares the current question to a chat session. WEIXIN_TYPE 0 tells the receiver which kind
	 * of share to report. The image is given by a URL carrying the topic id, a fresh screenshot is
	 * used only for the 120x190 thumbnail, and the full capture is recycled once it has been
	 * scaled.
	 */
	private void shareQsToWx() {

		Global.WEIXIN_TYPE = 0;
		Bitmap bmp = shot();
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageUrl = "http://www.share-site.example/chaojizhongguo.html?topicId="
				+ getCurrentTopicId();

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 190, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

	}

	// 分享到微信
	private void shareWinToWx() {

		Global.WEIXIN_TYPE = 0;
		Bitmap bmp = Global.screenwinBitmap;
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageUrl = "http://www.share-site.example/chaojizhongguo.html?topicId="
				+ getCurrentTopicId();

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 190, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

	}

	// 分享到朋友圈，在截屏上传图片

	private void shareQsToGroup() {

		Global.WEIXIN_TYPE = 1;
		Bitmap bmp = shot();
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 190, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);

	}

	/**
	 * Timeline share of the capture saved when the question loaded. That capture stays in
	 * Global.screenwinBitmap, so it is not recycled here.
	 */
	private void shareWinToGroup() {

		Global.WEIXIN_TYPE = 1;
		Bitmap bmp = Global.screenwinBitmap;

		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 190, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);

	}

	/**
	 * Shows one text cell per string and makes every cell blink red and white. Each getView call
	 * starts a new 50 ms repeating timer, and this class's own clo field drives the toggle.
	 */
	public class WrongImgAsGrideViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		String name[];
		private int clo = 0;
		private Context context;

		public WrongImgAsGrideViewAdapter(Context c, String name[]) {
			this.inflater = LayoutInflater.from(c);
			this.name = name;
			this.context = c;
		}

		@Override
		public int getCount() {
			return name.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.imggame_answer_gridview_item, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.imggame_answer_gridview_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(name[position]);

			spark(holder.tv);

			return convertView;
		}

		public void spark(final TextView textView) {
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (clo == 0) {
								clo = 1;
								textView.setTextColor(Color.RED);
							} else {
								clo = 0;
								textView.setTextColor(Color.WHITE);
							}
						}

					});
				}
			};
			timer.schedule(task, 1L, 50L);

		}

		private class ViewHolder {
			TextView tv;

		}

	}

	/**
	 * Any action other than the share result, which through the filter means the close request,
	 * finishes the activity. A share result code of 0 (also read when the extra is absent) awards
	 * COINS_SHARE_TOPIC on the first share of the topic, records it, and reports every successful
	 * share with the last WEIXIN_TYPE set. All other codes show a failure toast.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(Global.ACTION_RESPONSE_SHARE_TO_WEIXIN)) {
				finish();
			} else {
				int respCode = intent.getIntExtra(Global.EXTRA_DATA_RESPONSE_SHARE_TO_WEIXIN, 0);

				switch (respCode) {
					// 微信分享回调广播的返回码
					case -4: // 微信，分享失败
						Toast.makeText(GameMainActivity.this, "分享失败",
								Toast.LENGTH_LONG).show();
						break;
					case -2: // 用户取消
						Toast.makeText(GameMainActivity.this, "分享被取消",
								Toast.LENGTH_LONG).show();
						break;
					case 0: // 正常返回，即微信发送成功

						boolean isTopicHadShare = UserTopicManager.getInstance()
								.isTopicHadShare(GameMainActivity.this,
										getCurrentTopicId());
						if (!isTopicHadShare) {
							Toast.makeText(GameMainActivity.this, "首次分享 +3金币!",
									Toast.LENGTH_LONG).show();

						} else {
							Toast.makeText(GameMainActivity.this, "分享成功",
									Toast.LENGTH_LONG).show();
						}
						if (!isTopicHadShare) {
							UserCoinsManager.getInstance().addCoins(
									GameMainActivity.this, Global.COINS_SHARE_TOPIC);
							Global.USER_COINS += Global.COINS_SHARE_TOPIC;
							Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
							myHandler.sendMessage(msg);
							UserTopicManager.getInstance().shareAnswerTopic(
									GameMainActivity.this, getCurrentTopicId());

						}

						NetworkManager.getInstance().shareTopic(
								GameMainActivity.this,
								String.valueOf(Global.currentCpid),
								getCurrentTopicId(),
								String.valueOf(Global.WEIXIN_TYPE));

						break;
					default: // 其他不成功的回调
						Toast.makeText(GameMainActivity.this, "分享失败",
								Toast.LENGTH_LONG).show();
						break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens the home page explicitly before finishing, the same as the back
		// arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHomePage();
			finish();
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Rounds half up, e.g. density 1.5 turns 50dp into 75.5 and then 75px.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Inverse of Dp2Px with the same rounding, e.g. 75px at density 1.5 gives 50.5 and then 50dp.
	 */
	public int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);

	}

	@Override
	protected void onDestroy() {
		// Releases the points notification and the receiver registered in onCreate.
		super.onDestroy();

		PointsManager.getInstance(this).unRegisterNotify(this);// 注销应用内市场余额变动通知

		unregisterReceiver(myBroadcastReceiver);
		UtilFunc.logInfo(TAG, "释放myBroadcastReceiver广播");

	}

	@Override
	protected void onResume() {
		// Restarts the sound player if it has been released, and refreshes the coin label each
		// time the activity comes back, e.g. after the pay screen.
		super.onResume();
		// 恢复音乐播放
		if (!MusicPlayer.isAvailable()) {
			MusicPlayer.init(this);
		}
		Message msg = myHandler.obtainMessage(Global.MSG_UPDATE_USER_COINS);
		myHandler.sendMessage(msg);

	}
	
	// 使用道具确认对话框
	class UseToolDialog extends Dialog implements View.OnClickListener {

		private TextView gmWinTv, costTextView;
		private Button yesButton, noButton;
		private Context context;
		private int useToolId;

		public UseToolDialog(Context context) {
			super(context);
			this.context = context;
		}

		public UseToolDialog(Context context, int theme, int useToolId) {
			super(context, theme);
			this.context = context;
			this.useToolId = useToolId;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_usetool_dialog);

			yesButton = (Button) findViewById(R.id.imgame_usetool_dialog_yes_bt);
			noButton = (Button) findViewById(R.id.imgame_usetool_dialog_no_bt);

			costTextView = (TextView) findViewById(R.id.imgame_usetool_dialog_tip_tv);

			// 提示语
			if (useToolId == Global.USE_BOMB_ID) {
				costTextView.setText("是否愿意花30个金币删除一个错误答案");
			} else if (useToolId == Global.USE_TIP_ID) {
				costTextView.setText("是否愿意花90个金币获得一个文字提示");
			}

			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgame_usetool_dialog_no_bt:
					MusicPlayer.playSoundButtonClick();
					dismiss();
					break;

				case R.id.imgame_usetool_dialog_yes_bt:
					MusicPlayer.playSoundButtonClick();

					// 金币不够的时候，不让花，并进入NoCoinsDialog对话框
					if (useToolId == Global.USE_BOMB_ID) {
						if (Global.USER_COINS < Global.COINS_PROP_BOMB) {
							NoCoinsDialog noCoinsDialog = new NoCoinsDialog(
									context, R.style.GmWinDialog);
							noCoinsDialog.show();
						} else {
							handBombTool();

						}
					} else if (useToolId == Global.USE_TIP_ID) {
						if (Global.USER_COINS < Global.COINS_PROP_TIPS) {
							NoCoinsDialog noCoinsDialog = new NoCoinsDialog(
									context, R.style.GmWinDialog);
							noCoinsDialog.show();
						} else {
							handTipTool();
						}
					}

					dismiss();
					break;
				default:
					break;
			}

		}
	}
	
	// 查看大图
	class ShowImgDialog extends Dialog implements View.OnClickListener {

		private RelativeLayout relativeLayout;
		private Context context;

		public ShowImgDialog(Context context) {
			super(context);
			this.context = context;
		}

		public ShowImgDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_showimg_dialog);
			relativeLayout = (RelativeLayout) findViewById(R.id.imgame_showimg_dialog_ll);

			setViewBitMapBG(relativeLayout, currentImgQuestion.getImageName() + ".jpg");

			relativeLayout.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgame_showimg_dialog_ll:

					dismiss();
					break;

				default:
					break;
			}

		}
	}
	
	// 金币不足对话框
	class NoCoinsDialog extends Dialog implements View.OnClickListener {

		private Context context;
		private Button yesButton, noButton;
		private TextView freeTip;

		public NoCoinsDialog(Context context) {
			super(context);
			this.context = context;
		}

		public NoCoinsDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_nocoins_dialog);

			yesButton = (Button) findViewById(R.id.imgame_nocoins_dialog_yes_bt);
			noButton = (Button) findViewById(R.id.imgame_nocoins_dialog_no_bt);
			freeTip = (TextView) findViewById(R.id.imgame_nocoins_dialog_tip2_tv);

			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);

			if (Global.isAdOpen()) {
				freeTip.setText("还有免费金币可以拿哦");
			} else {
				freeTip.setText("");
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgame_nocoins_dialog_no_bt:
					MusicPlayer.playSoundButtonClick();
					dismiss();

					break;

				case R.id.imgame_nocoins_dialog_yes_bt:
					MusicPlayer.playSoundButtonClick();

					Intent payIntent = new Intent(GameMainActivity.this,
							PayGuideActivity.class);
					startActivity(payIntent);
					dismiss();
					break;
				default:
					break;
			}

		}
	}
	
}
