/*
 * Shows a zoomable, scrollable map whose 32 province views and two extra spots (indices 32 and 33)
 * form the level picker, and turns taps on it into either a popup marker or a start of
 * GameMainActivity. Selections arrive through click listeners on the two extra spots and through
 * broadcasts whose "id" extra is a view index (0 to 33) or a popup index plus 9000.
 * handleImageViewEvent moves the highlight and the single visible popup. handlePopEvent picks car,
 * train or plane travel from the neighbour and distance tables in XML before the game starts.
 * Progress lives in LocalDataManager under "currentLevel" (chosen level, -1 for none), "lastLevel"
 * (last completed level, -1 for none) and one boolean per index for completion, while the static
 * fields isPop, popLocation, isPress, pressLocation and the shared decode options hold map state.
 * onCreate must run getResult before findViews and initViews so a level finished just now is drawn
 * as completed.
 */
package com.cyterex.crazychina;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.cyterex.crazychina.homepage.AnimationDialog;
import com.cyterex.crazychina.homepage.GlobalValue;
import com.cyterex.crazychina.homepage.LocalDataManager;
import com.cyterex.crazychina.homepage.MyImageView;
import com.cyterex.crazychina.homepage.OmnidirectionalScrollView;
import com.cyterex.crazychina.network.UserCPManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.network.UserTopicManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.crazychina.util.ImageFactoryUtil;
import com.cyterex.crazychina.util.MusicPlayer;
import com.cyterex.crazychina.util.UtilFunc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HomePageActivity extends Activity {
	static String TAG = "HomePage";
	private LinearLayout layout_coins;
	private ImageView soundSwitch;
	private ZoomControls mZoomControls;
	/**
	 * The two factors are reciprocals (1.25 × 0.80 = 1.0), so one zoom in followed by one zoom out
	 * returns GlobalValue.currentScale to its former value, apart from the per-pixel rounding
	 * applied to each view's layout.
	 */
	private final static double ZOOM_IN_FACTOR = 1.25, ZOOM_OUT_FACTOR = 0.80;

	private TextView showCoins;

	private TextView defeat;
	private AnimationDialog dialog;
	/**
	 * Milliseconds a travel animation dialog stays up before GameMainActivity starts; every
	 * postDelayed call in SelectDialog and handlePopEvent uses it.
	 */
	private static final int LOAD_DISPLAY_TIME = 1700;
	/**
	 * Replaced by a new Handler each time a travel animation starts, so only the latest one is
	 * kept here.
	 */
	private Handler handler;
	/**
	 * These fields are still null when the field initialiser of MyImageViewProvince copies them,
	 * so they only fix that array's length at 32; the real views are put into the array slots by
	 * findViews.
	 */
	private MyImageView Beijing, Shanghai, Tianjin, Chongqing, Zhejiang,
			Guangdong, Jiangsu, Shandong, Fujian, Anhui, Sichuan, Hubei,
			Hebei, Yunnan, Heilongjiang, Jilin, Liaoning, Hainan, Hunan,
			Henan, Guizhou, Jiangxi, Guangxi, Shanxi, Sanxi, Qinghai,
			Ningxia, Gansu, Xizang, Neimenggu, Xinjiang, Taiwan;
	private ImageView Xianggang, Aomen;
	/**
	 * Same for the popup array, which has 34 slots: the 32 provinces followed by Xianggang_pop and
	 * Aomen_pop at indices 32 and 33.
	 */
	private MyImageView Beijing_pop, Shanghai_pop, Tianjin_pop, Chongqing_pop,
			Zhejiang_pop, Guangdong_pop, Jiangsu_pop, Shandong_pop,
			Fujian_pop, Anhui_pop, Sichuan_pop, Hubei_pop, Hebei_pop,
			Yunnan_pop, Heilongjiang_pop, Jilin_pop, Liaoning_pop, Hainan_pop,
			Hunan_pop, Henan_pop, Guizhou_pop, Jiangxi_pop, Guangxi_pop,
			Shanxi_pop, Sanxi_pop, Qinghai_pop, Ningxia_pop, Gansu_pop,
			Xizang_pop, Neimenggu_pop, Xinjiang_pop, Taiwan_pop;
	private MyImageView Xianggang_pop, Aomen_pop;
	/**
	 * Normal province images, indexed like WidgetID; shown for provinces not yet completed and put
	 * back when a highlight moves away from a province.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Highlighted images in the same order, used for completed provinces, for the level in
	 * progress and for the province last tapped; both arrays are recycled in onDestroy.
	 */
	private Bitmap[] bitmaps_1;
	private OmnidirectionalScrollView scrollView;

	/**
	 * Inflated province map; every map view is looked up in it rather than in the activity layout.
	 */
	private View Myview;
	/**
	 * Shared by every raw-resource decode in setGivenPic; callers set inSampleSize to 1 for popup
	 * images and put it back to 2, the value initImage sets, so the setting a decode sees depends
	 * on the call order.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Static, so the visible popup and its index outlive a single instance of this activity and
	 * last as long as the process; popLocation is only read while isPop is true.
	 */
	private static boolean isPop = false;
	private static int popLocation = -1;
	/**
	 * pressLocation is the province drawn highlighted by the last tap; it is only ever set for
	 * indices below 32, so it always names a province view and never Xianggang or Aomen.
	 */
	private static boolean isPress = false;
	private static int pressLocation = -1;
	/**
	 * Static so releaseReceiver can reach it; onCreate replaces it with a new instance each time
	 * it runs.
	 */
	private static MyBroadcastReceiver myOwnReceiver;

	/**
	 * Today's date text, built in onResume and compared by dateSign with the stored day.
	 */
	private String str;
	/**
	 * Name of the SharedPreferences file and the key inside it that remember the last day the
	 * daily reward was checked.
	 */
	private String MY_RMBCost = "MY_RMBCost";
	private String TodayTime = "TodayTime";

	/** Called when the activity is first created. */
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		setContentView(R.layout.activity_select_level);
		getResources();

		// 32 normal images decoded through ImageFactoryUtil in level order; this order must match
		// WidgetID and DrawableID_Pop because all three are indexed by the same level number.
		bitmaps = new Bitmap[] {
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.beijing),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.shanghai),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.tianjin),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.chongqing),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.zhejiang),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.guangdong),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.jiangsu),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.shandong),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.fujian),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.anhui),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.sichuan),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hubei),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hebei),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.yunnan),
				ImageFactoryUtil.getDecodeBitmap(this,
						R.drawable.heilongjiang),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.jilin),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.liaoning),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hainan),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hunan),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.henan),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.guizhou),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.jiangxi),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.guangxi),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.shanxi),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.sanxi),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.qinghai),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.ningxia),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.gansu),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.xizang),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.neimenggu),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.xinjiang),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.taiwan) };
		// Highlighted images, in exactly the same level order as bitmaps, so index n in both
		// arrays names the same province.
		bitmaps_1 = new Bitmap[] {
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.beijing_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.shanghai_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.tianjin_1),
				ImageFactoryUtil.getDecodeBitmap(this,
						R.drawable.chongqing_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.zhejiang_1),
				ImageFactoryUtil.getDecodeBitmap(this,
						R.drawable.guangdong_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.jiangsu_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.shandong_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.fujian_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.anhui_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.sichuan_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hubei_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hebei_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.yunnan_1),
				ImageFactoryUtil.getDecodeBitmap(this,
						R.drawable.heilongjiang_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.jilin_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.liaoning_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hainan_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.hunan_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.henan_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.guizhou_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.jiangxi_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.guangxi_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.shanxi_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.sanxi_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.qinghai_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.ningxia_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.gansu_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.xizang_1),
				ImageFactoryUtil.getDecodeBitmap(this,
						R.drawable.neimenggu_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.xinjiang_1),
				ImageFactoryUtil.getDecodeBitmap(this, R.drawable.taiwan_1) };
		// Records a level just passed in the game screen before any view reads the completion
		// flags, so initImage draws it completed and getCurrentLevelInfo already sees
		// "currentLevel" reset to -1.
		getResult();

		layout_parent = (LinearLayout) findViewById(R.id.Layout_for_province_select);
		// Inflated with no parent and attached to layout_parent below at fill-parent size;
		// findViews looks everything up in it, so this must come before findViews.
		Myview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_province_select, null);

		// findViews fills the view arrays that initViews then draws and wires; the other order
		// would touch empty slots.
		findViews();
		initViews();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout_parent.addView(Myview, layoutParams);

		scrollView = (OmnidirectionalScrollView) Myview
				.findViewById(R.id.scrollView);

		// Looked up again; findViews has already assigned it the same way.
		mZoomControls = (ZoomControls) findViewById(R.id.zoomControls);

		// Runs after initViews so the highlight and popup for a level in progress overwrite the
		// images initImage has just set.
		getCurrentLevelInfo();

		// 初始化MusicPlayer音乐插件
		if (!MusicPlayer.isAvailable()) {
			MusicPlayer.init(this);
		}

		// Broadcasts with GlobalValue.ImageViewForBroadcast carry an "id" extra handled by
		// imageViewAction; only senders holding Global.PERMISSION_BROADCAST (this app) reach it.
		// The receiver is released in onDestroy through releaseDatas, and a failed registration
		// is only logged.
		myOwnReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalValue.ImageViewForBroadcast);
		try {
			registerReceiver(myOwnReceiver, filter, Global.PERMISSION_BROADCAST, null);
			Log.i(TAG, "注册MyBroadcastReceiver广播");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restores the map for a level chosen earlier but not finished: a value from 0 to 31 gets its
	 * highlighted image and its popup, while 32 or 33, which have no province view, get only the
	 * popup. In both cases isPop and popLocation are set so the next tap hides this popup first.
	 * Any other value, including -1, draws nothing.
	 */
	private void getCurrentLevelInfo() {
		// 获取我还没选择的当前关卡信息
		int currentLevel = LocalDataManager.getInstance().getInt(this,
				"currentLevel");
		// currentLevel为-1表示没有玩
		if (currentLevel != -1) {
			if (currentLevel >= 0 && currentLevel < 32) {
				setGivenPic(MyImageViewProvince, bitmaps_1, currentLevel);

				// Popup images are decoded at full size; inSampleSize goes back to 2 afterwards so
				// later province decodes stay halved.
				options.inSampleSize = 1;
				setGivenPic(MyImageViewProvincePop, DrawableID_Pop,
						currentLevel);
				options.inSampleSize = 2;

				MyImageViewProvincePop[currentLevel].setClickable(true);
				MyImageViewProvincePop[currentLevel].setVisibility(View.VISIBLE);
				isPop = true;
				popLocation = currentLevel;
			}
			if (currentLevel == 32 || currentLevel == 33) {
				options.inSampleSize = 1;
				setGivenPic(MyImageViewProvincePop, DrawableID_Pop,
						currentLevel);
				options.inSampleSize = 2;

				MyImageViewProvincePop[currentLevel].setClickable(true);
				MyImageViewProvincePop[currentLevel].setVisibility(View.VISIBLE);
				isPop = true;
				popLocation = currentLevel;
			}
		}
	}

	/**
	 * initImage needs the views from findViews, and initListener needs mZoomControls, soundSwitch,
	 * layout_coins, Xianggang and Aomen to have been found.
	 */
	private void initViews() {
		initImage();
		initListener();

	}

	/**
	 * layout_parent is the container in the activity layout that receives the inflated map.
	 */
	LinearLayout layout_parent, layout_son;

	/**
	 * 解码资源图片并设置到对应控件，内存不足时回收后重试一次
	 */

	public void setGivenPic(final MyImageView[] GivenImageArray,
			final int[] Array, final int point) {
		InputStream is = null;
		try {
			is = getResources().openRawResource(Array[point]);
			// Decodes with the shared static options, so the image size depends on inSampleSize at
			// the moment of the call.
			Bitmap Btp = BitmapFactory.decodeStream(is, null, options);

			GivenImageArray[point].setImageBitmap(Btp);

			// The stream is closed here only after setImageBitmap succeeded; on OutOfMemoryError
			// the handler below closes it before reopening.
			is.close();
			System.gc();
		} catch (OutOfMemoryError outOfMemory) {
			// Retries once after requesting a collection; a second OutOfMemoryError or an
			// IOException is only printed, and the view keeps whatever image it had.
			System.gc();
			try {
				Log.e(TAG, "OutOfMemoryError重试一此");
				if (is != null)
					is.close();
				is = getResources().openRawResource(Array[point]);
				Bitmap Btp = BitmapFactory.decodeStream(is, null, options);

				GivenImageArray[point].setImageBitmap(Btp);
				outOfMemory.printStackTrace();
				is.close();
			} catch (OutOfMemoryError ee) {
				ee.printStackTrace();
			} catch (IOException ep) {
				ep.printStackTrace();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Touches that no view consumed are reported as unhandled; map taps are handled by the views,
	 * their broadcasts and the click listeners.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	private void initListener() {
		mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicPlayer.playSoundButtonClick();
				// Zoom in is refused when the next step would pass 3.0: from 1.0 the scale goes
				// 1.25, 1.5625, 1.953, 2.441, and the next step (3.05) is rejected, so at most
				// four zoom-ins are allowed from the base size.
				if (GlobalValue.currentScale * ZOOM_IN_FACTOR > 3.0) {
					return;
				}
				GlobalValue.currentScale *= ZOOM_IN_FACTOR;
				// Each view is scaled about the map origin: width, height, x and y are multiplied
				// and rounded to the nearest pixel by adding 0.5 before truncating, e.g. a width
				// of 101 becomes (int)(126.25 + 0.5) = 126.
				for (int i = 0; i < MyImageViewProvince.length; i++) {
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) MyImageViewProvince[i]
							.getLayoutParams();
					int width = (int) (layoutParams.width * ZOOM_IN_FACTOR + 0.5);
					int height = (int) (layoutParams.height * ZOOM_IN_FACTOR + 0.5);
					int x = (int) (layoutParams.x * ZOOM_IN_FACTOR + 0.5);
					int y = (int) (layoutParams.y * ZOOM_IN_FACTOR + 0.5);
					AbsoluteLayout.LayoutParams LayoutParamsNew = new AbsoluteLayout.LayoutParams(
							width, height, x, y);
					MyImageViewProvince[i].setLayoutParams(LayoutParamsNew);
				}
				// Popups are scaled even while invisible, so a popup shown later still sits over
				// its province at the current zoom.
				for (int i = 0; i < MyImageViewProvincePop.length; i++) {
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) MyImageViewProvincePop[i]
							.getLayoutParams();
					int width = (int) (layoutParams.width * ZOOM_IN_FACTOR + 0.5);
					int height = (int) (layoutParams.height * ZOOM_IN_FACTOR + 0.5);
					int x = (int) (layoutParams.x * ZOOM_IN_FACTOR + 0.5);
					int y = (int) (layoutParams.y * ZOOM_IN_FACTOR + 0.5);
					AbsoluteLayout.LayoutParams LayoutParamsNew = new AbsoluteLayout.LayoutParams(
							width, height, x, y);

					MyImageViewProvincePop[i].setLayoutParams(LayoutParamsNew);
				}
				// Xianggang and Aomen are plain ImageViews outside both arrays, so they are scaled
				// one by one with the same rounding.
				AbsoluteLayout.LayoutParams layoutParams_Xiang = (AbsoluteLayout.LayoutParams) Xianggang
						.getLayoutParams();
				int width_Xiang = (int) (layoutParams_Xiang.width
						* ZOOM_IN_FACTOR + 0.5);
				int height_Xiang = (int) (layoutParams_Xiang.height
						* ZOOM_IN_FACTOR + 0.5);
				int x_Xiang = (int) (layoutParams_Xiang.x * ZOOM_IN_FACTOR + 0.5);
				int y_Xiang = (int) (layoutParams_Xiang.y * ZOOM_IN_FACTOR + 0.5);
				AbsoluteLayout.LayoutParams LayoutParamsNew_Xiang = new AbsoluteLayout.LayoutParams(
						width_Xiang, height_Xiang, x_Xiang, y_Xiang);
				Xianggang.setLayoutParams(LayoutParamsNew_Xiang);

				AbsoluteLayout.LayoutParams layoutParams_Aomen = (AbsoluteLayout.LayoutParams) Aomen
						.getLayoutParams();
				int width_Aomen = (int) (layoutParams_Aomen.width
						* ZOOM_IN_FACTOR + 0.5);
				int height_Aomen = (int) (layoutParams_Aomen.height
						* ZOOM_IN_FACTOR + 0.5);
				int x_Aomen = (int) (layoutParams_Aomen.x * ZOOM_IN_FACTOR + 0.5);
				int y_Aomen = (int) (layoutParams_Aomen.y * ZOOM_IN_FACTOR + 0.5);
				AbsoluteLayout.LayoutParams LayoutParamsNew_Aomen = new AbsoluteLayout.LayoutParams(
						width_Aomen, height_Aomen, x_Aomen, y_Aomen);
				Aomen.setLayoutParams(LayoutParamsNew_Aomen);
			}
		});

		mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicPlayer.playSoundButtonClick();
				// Zoom out stops at scale 1.0, the map size that releaseDatas restores.
				if (GlobalValue.currentScale * ZOOM_OUT_FACTOR < 1.0) {
					return;
				}
				// Same per-view rounding with 0.80, so the width of 126 from the zoom-in example
				// returns to (int)(100.8 + 0.5) = 101.
				GlobalValue.currentScale *= ZOOM_OUT_FACTOR;
				for (int i = 0; i < MyImageViewProvince.length; i++) {
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) MyImageViewProvince[i]
							.getLayoutParams();
					int width = (int) (layoutParams.width * ZOOM_OUT_FACTOR + 0.5);
					int height = (int) (layoutParams.height * ZOOM_OUT_FACTOR + 0.5);
					int x = (int) (layoutParams.x * ZOOM_OUT_FACTOR + 0.5);
					int y = (int) (layoutParams.y * ZOOM_OUT_FACTOR + 0.5);
					AbsoluteLayout.LayoutParams LayoutParamsNew = new AbsoluteLayout.LayoutParams(
							width, height, x, y);
					MyImageViewProvince[i].setLayoutParams(LayoutParamsNew);
				}
				for (int i = 0; i < MyImageViewProvincePop.length; i++) {
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) MyImageViewProvincePop[i]
							.getLayoutParams();
					int width = (int) (layoutParams.width * ZOOM_OUT_FACTOR + 0.5);
					int height = (int) (layoutParams.height * ZOOM_OUT_FACTOR + 0.5);
					int x = (int) (layoutParams.x * ZOOM_OUT_FACTOR + 0.5);
					int y = (int) (layoutParams.y * ZOOM_OUT_FACTOR + 0.5);
					AbsoluteLayout.LayoutParams LayoutParamsNew = new AbsoluteLayout.LayoutParams(
							width, height, x, y);

					MyImageViewProvincePop[i].setLayoutParams(LayoutParamsNew);
				}
				AbsoluteLayout.LayoutParams layoutParams_Xiang = (AbsoluteLayout.LayoutParams) Xianggang
						.getLayoutParams();
				int width_Xiang = (int) (layoutParams_Xiang.width
						* ZOOM_OUT_FACTOR + 0.5);
				int height_Xiang = (int) (layoutParams_Xiang.height
						* ZOOM_OUT_FACTOR + 0.5);
				int x_Xiang = (int) (layoutParams_Xiang.x * ZOOM_OUT_FACTOR + 0.5);
				int y_Xiang = (int) (layoutParams_Xiang.y * ZOOM_OUT_FACTOR + 0.5);
				AbsoluteLayout.LayoutParams LayoutParamsNew_Xiang = new AbsoluteLayout.LayoutParams(
						width_Xiang, height_Xiang, x_Xiang, y_Xiang);
				Xianggang.setLayoutParams(LayoutParamsNew_Xiang);

				AbsoluteLayout.LayoutParams layoutParams_Aomen = (AbsoluteLayout.LayoutParams) Aomen
						.getLayoutParams();
				int width_Aomen = (int) (layoutParams_Aomen.width
						* ZOOM_OUT_FACTOR + 0.5);
				int height_Aomen = (int) (layoutParams_Aomen.height
						* ZOOM_OUT_FACTOR + 0.5);
				int x_Aomen = (int) (layoutParams_Aomen.x * ZOOM_OUT_FACTOR + 0.5);
				int y_Aomen = (int) (layoutParams_Aomen.y * ZOOM_OUT_FACTOR + 0.5);
				AbsoluteLayout.LayoutParams LayoutParamsNew_Aomen = new AbsoluteLayout.LayoutParams(
						width_Aomen, height_Aomen, x_Aomen, y_Aomen);
				Aomen.setLayoutParams(LayoutParamsNew_Aomen);
			}
		});

		// Flips the stored sound state and the icon together; the click sound plays only when
		// sound has just been turned on.
		soundSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LocalDataManager.getInstance().getSoundState(
						HomePageActivity.this)) {
					LocalDataManager.getInstance().setSoundState(
							HomePageActivity.this, false);
					soundSwitch.setImageDrawable(getResources().getDrawable(
							R.drawable.soundoff));
				} else {
					LocalDataManager.getInstance().setSoundState(
							HomePageActivity.this, true);
					soundSwitch.setImageDrawable(getResources().getDrawable(
							R.drawable.soundon));
					MusicPlayer.playSoundButtonClick();
				}
			}
		});

		// Opens PayGuideActivity; the balance shown is read again in onResume when this activity
		// comes back.
		layout_coins.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicPlayer.playSoundButtonClick();
				Intent intent = new Intent(HomePageActivity.this,
						PayGuideActivity.class);
				startActivity(intent);
			}
		});

		// Aomen and Xianggang report indices 33 and 32, the same numbers used for their popups and
		// in the "currentLevel" checks.
		Aomen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicPlayer.playSoundButtonClick();
				handleImageViewEvent(HomePageActivity.this, 33);
			}
		});
		Xianggang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicPlayer.playSoundButtonClick();
				handleImageViewEvent(HomePageActivity.this, 32);
			}
		});
	}

	/**
	 * Handles a tap on map view id (0 to 33). With no level chosen ("currentLevel" is -1), a
	 * completed area starts GameMainActivity at once; otherwise the tap moves the single visible
	 * popup to id and, for ids below 32, moves the highlight to that province. With a level
	 * chosen, only that level or a completed one can be entered, and any other tap shows
	 * BanDialog.
	 */
	private void handleImageViewEvent(Context context, int id) {
		final int cpid = id;
		if (LocalDataManager.getInstance()
				.getInt(HomePageActivity.this, "currentLevel") == -1) {
			// 判断自己有没有走过,用id表示这个省份
			if (LocalDataManager.getInstance().getBoolean(
					HomePageActivity.this, "" + cpid)) {
				// 为true表示自己走过
				Intent mIntent = new Intent(context, GameMainActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("CURRENT_CPID", cpid);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				finish();
			} else {
				// 判断有没有到过
				int lastLevel = LocalDataManager.getInstance().getInt(
						HomePageActivity.this, "lastLevel");
				// "lastLevel" of -1 means no level has been completed yet, so the neighbour rules
				// below are skipped.
				if (lastLevel != -1) {
					// Whether id is listed as a neighbour of the last completed level decides how
					// the old popup is hidden: a neighbour tap also makes it unclickable, any
					// other tap leaves it clickable but invisible. For example, if the list for
					// "lastLevel" reads 6, 8, -1, …, a tap on 8 counts as near and a tap on 9 does
					// not.
					int nearArea[] = parseNearArea(lastLevel);
					boolean isNear = false;
					// The neighbour list holds at most 8 entries and ends at the first -1.
					for (int i = 0; i < 8; i++) {
						if (nearArea[i] == -1) {
							break;
						}
						if (nearArea[i] == cpid) {
							isNear = true;
							break;
						}
					}
					// 判断点击的省份是否与上次到达的省份相邻
					if (isNear) {
						// 还需要判断弹出状态
						if (isPop) {
							options.inSampleSize = 1;
							MyImageViewProvincePop[popLocation]
									.setClickable(false);
							options.inSampleSize = 2;
							MyImageViewProvincePop[popLocation]
									.setVisibility(View.INVISIBLE);
						}
						// Full-size decode of the popup for cpid; the shared setting goes back to
						// 2 right after.
						options.inSampleSize = 1;
						setGivenPic(MyImageViewProvincePop, DrawableID_Pop,
								cpid);
						options.inSampleSize = 2;
						MyImageViewProvincePop[cpid].setClickable(true);
						MyImageViewProvincePop[cpid]
								.setVisibility(View.VISIBLE);
						isPop = true;
						popLocation = cpid;
						// 判断是不是香港或者澳门
						if (cpid != 32 && cpid != 33) {
							// 判断按压状态
							if (pressLocation == -1) {
								setGivenPic(MyImageViewProvince, bitmaps_1,
										cpid);
								isPress = true;
								pressLocation = cpid;
							} else {
								// The tapped province is highlighted first; the old highlight is
								// set back to its normal image only when it is not "lastLevel", so
								// the last completed province keeps its highlighted image.
								setGivenPic(MyImageViewProvince, bitmaps_1,
										cpid);
								// 要移除的id不等于最后到达的id不等于按压的id
								if (pressLocation != LocalDataManager
										.getInstance().getInt(
												HomePageActivity.this,
												"lastLevel")) {
									setGivenPic(MyImageViewProvince, bitmaps,
											pressLocation);
								}
								isPress = true;
								pressLocation = cpid;
							}
						}
					} else {
						// 不相邻
						if (isPop) {
							// The old highlight is cleared unless it is the last completed level,
							// and then cpid is highlighted and recorded in pressLocation.
							MyImageViewProvincePop[popLocation]
									.setClickable(true);
							MyImageViewProvincePop[popLocation]
									.setVisibility(View.INVISIBLE);
						}
						options.inSampleSize = 1;
						setGivenPic(MyImageViewProvincePop, DrawableID_Pop,
								cpid);
						options.inSampleSize = 2;

						MyImageViewProvincePop[cpid].setClickable(true);
						MyImageViewProvincePop[cpid]
								.setVisibility(View.VISIBLE);
						isPop = true;
						popLocation = cpid;
						// 按压状态判断
						if (isPress) {
							if (pressLocation != 32 && pressLocation != 33) {
								if (pressLocation != LocalDataManager
										.getInstance().getInt(
												HomePageActivity.this,
												"lastLevel")) {
									setGivenPic(MyImageViewProvince, bitmaps,
											pressLocation);
								}
							}
						}
						if (cpid != 32 && cpid != 33) {
							setGivenPic(MyImageViewProvince, bitmaps_1, cpid);
							isPress = true;
							pressLocation = cpid;
						}
					}
				} else {

					// 判断按压状态
					if (isPress) { // 第一次不属于按压
						// 如果按压的是香港，或者澳门所以不执行下面代码
						if (pressLocation != 32 && pressLocation != 33) {
							// No level has been completed yet, so there is nothing to keep
							// highlighted and the previous highlight is always cleared.
							setGivenPic(MyImageViewProvince, bitmaps,
									pressLocation);
						}
					}
					if (cpid != 32 && cpid != 33) {
						setGivenPic(MyImageViewProvince, bitmaps_1, cpid);
						// 设置按压状态
						isPress = true;
						pressLocation = cpid;
					}

					// 弹出相应pop
					if (isPop) {
						MyImageViewProvincePop[popLocation].setClickable(true);
						MyImageViewProvincePop[popLocation]
								.setVisibility(View.INVISIBLE);
					}
					options.inSampleSize = 1;
					setGivenPic(MyImageViewProvincePop, DrawableID_Pop, cpid);
					options.inSampleSize = 2;

					MyImageViewProvincePop[cpid].setClickable(true);
					MyImageViewProvincePop[cpid].setVisibility(View.VISIBLE);
					isPop = true;
					popLocation = cpid;
				}
			}
		} else {
			// A level is in progress: the same level re-enters the game, a completed level can be
			// replayed, and anything else is refused.
			if (cpid == LocalDataManager.getInstance().getInt(
					HomePageActivity.this, "currentLevel")) {
				// 如果点击的是当前关卡就直接进入
				Intent mIntent = new Intent(context, GameMainActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("CURRENT_CPID", cpid);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				finish();
			} else if (LocalDataManager.getInstance().getBoolean(
					HomePageActivity.this, "" + cpid)) {
				// 判断自己有没有走过（汉字化状态）
				Intent mIntent = new Intent(context, GameMainActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("CURRENT_CPID", cpid);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				finish();
			} else {
				// BanDialog reads "currentLevel" in its own onCreate to name the level in
				// progress.
				BanDialog banDialog = new BanDialog(context, R.style.GmWinDialog);
				banDialog.show();
			}
		}
	}

	/**
	 * 根据关卡完成状态设置省份图片
	 */
	private void initImage() {
		// inJustDecodeBounds is false so decodes return pixels; inSampleSize 2 halves width and
		// height for decodes that use the shared options.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		for (int i = 0; i < MyImageViewProvince.length; i++) {
			// Completion is stored per level under the key "" + i, the same key getResult and
			// setLevelInfo write.
			if (LocalDataManager.getInstance().getBoolean(
					HomePageActivity.this, "" + i)) {
				setGivenPic(MyImageViewProvince, bitmaps_1, i);
			} else {
				setGivenPic(MyImageViewProvince, bitmaps, i);
			}
		}

		// The coin count comes from UserCoinsManager and is refreshed again in onResume.
		showCoins.setText(UserCoinsManager.getInstance().queryCoins(this) + "");
	}

	/**
	 * 
	 * ImageBitmap 通知imageView更新
	 */

	private void setGivenPic(MyImageView[] GivenImageArray, Bitmap[] bitmaps2,
			int point) {
		// point indexes both arrays, so when a province array is passed it must be below 32; no
		// decoding happens, the preloaded bitmap is reused.
		GivenImageArray[point].setImageBitmap(bitmaps2[point]);
	}

	/**
	 * Popup drawables in the order of WidgetID_POP, with xianggang at index 32 and aomen at 33;
	 * read as raw resources by setGivenPic.
	 */
	private int[] DrawableID_Pop = { R.drawable.beijing_pop,
			R.drawable.shanghai_pop, R.drawable.tianjin_pop,
			R.drawable.chongqing_pop, R.drawable.zhejiang_pop,
			R.drawable.guangdong_pop, R.drawable.jiangsu_pop,
			R.drawable.shandong_pop, R.drawable.fujian_pop,
			R.drawable.anhui_pop, R.drawable.sichuan_pop,
			R.drawable.hubei_pop, R.drawable.hebei_pop,
			R.drawable.yunnan_pop, R.drawable.heilongjiang_pop,
			R.drawable.jilin_pop, R.drawable.liaoning_pop,
			R.drawable.hainan_pop, R.drawable.hunan_pop,
			R.drawable.henan_pop, R.drawable.guizhou_pop,
			R.drawable.jiangxi_pop, R.drawable.guangxi_pop,
			R.drawable.shanxi_pop, R.drawable.sanxi_pop,
			R.drawable.qinghai_pop, R.drawable.ningxia_pop,
			R.drawable.gansu_pop, R.drawable.xizang_pop,
			R.drawable.neimenggu_pop, R.drawable.xinjiang_pop,
			R.drawable.taiwan_pop, R.drawable.xianggang_pop,
			R.drawable.aomen_pop };

	private void findViews() {
		mZoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		soundSwitch = (ImageView) findViewById(R.id.sound);
		if (!LocalDataManager.getInstance().getSoundState(this))
			soundSwitch.setImageResource(R.drawable.soundoff);

		layout_coins = (LinearLayout) findViewById(R.id.layout_coins);
		showCoins = (TextView) findViewById(R.id.showcoin);
		defeat = (TextView) findViewById(R.id.defeat);

		Xianggang = (ImageView) Myview.findViewById(R.id.widget_xianggang);
		Aomen = (ImageView) Myview.findViewById(R.id.widget_aomen);

		// Each province view's id field is its level index 0 to 31, the range imageViewAction
		// passes to handleImageViewEvent.
		for (int i = 0; i < MyImageViewProvince.length; i++) {
			MyImageViewProvince[i] = (MyImageView) Myview
					.findViewById(WidgetID[i]);
			MyImageViewProvince[i].id = i;
		}

		// Popups get id = index + 9000 (9005 for index 5), the range imageViewAction sends to
		// handlePopEvent; all start hidden and unclickable until a tap shows one.
		for (int i = 0; i < MyImageViewProvincePop.length; i++) {
			MyImageViewProvincePop[i] = (MyImageView) Myview
					.findViewById(WidgetID_POP[i]);
			MyImageViewProvincePop[i].id = i + 9000;
			MyImageViewProvincePop[i].setClickable(false);
			MyImageViewProvincePop[i].setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Layout ids of the 32 province views in level order, matching bitmaps and bitmaps_1.
	 */
	private int[] WidgetID = { R.id.widget_beijing, R.id.widget_shanghai,
			R.id.widget_tianjin, R.id.widget_chongqing, R.id.widget_zhejiang,
			R.id.widget_guangdong, R.id.widget_jiangsu, R.id.widget_shandong,
			R.id.widget_fujian, R.id.widget_anhui, R.id.widget_sichuan,
			R.id.widget_hubei, R.id.widget_hebei, R.id.widget_yunnan,
			R.id.widget_heilongjiang, R.id.widget_jilin,
			R.id.widget_liaoning, R.id.widget_hainan, R.id.widget_hunan,
			R.id.widget_henan, R.id.widget_guizhou, R.id.widget_jiangxi,
			R.id.widget_guangxi, R.id.widget_shanxi, R.id.widget_sanxi,
			R.id.widget_qinghai, R.id.widget_ningxia, R.id.widget_gansu,
			R.id.widget_xizang, R.id.widget_neimenggu,
			R.id.widget_xinjiang, R.id.widget_taiwan };

	/**
	 * Layout ids of the 34 popups: the province order followed by xianggang and aomen.
	 */
	private int[] WidgetID_POP = { R.id.widget_beijing_pop,
			R.id.widget_shanghai_pop, R.id.widget_tianjin_pop,
			R.id.widget_chongqing_pop, R.id.widget_zhejiang_pop,
			R.id.widget_guangdong_pop, R.id.widget_jiangsu_pop,
			R.id.widget_shandong_pop, R.id.widget_fujian_pop,
			R.id.widget_anhui_pop, R.id.widget_sichuan_pop,
			R.id.widget_hubei_pop, R.id.widget_hebei_pop,
			R.id.widget_yunnan_pop, R.id.widget_heilongjiang_pop,
			R.id.widget_jilin_pop, R.id.widget_liaoning_pop,
			R.id.widget_hainan_pop, R.id.widget_hunan_pop,
			R.id.widget_henan_pop, R.id.widget_guizhou_pop,
			R.id.widget_jiangxi_pop, R.id.widget_guangxi_pop,
			R.id.widget_shanxi_pop, R.id.widget_sanxi_pop,
			R.id.widget_qinghai_pop, R.id.widget_ningxia_pop,
			R.id.widget_gansu_pop, R.id.widget_xizang_pop,
			R.id.widget_neimenggu_pop, R.id.widget_xinjiang_pop,
			R.id.widget_taiwan_pop, R.id.widget_xianggang_pop,
			R.id.widget_aomen_pop };

	/**
	 * Filled slot by slot in findViews; the loops in findViews, initImage and the zoom listeners
	 * all take their bounds from its length.
	 */
	private MyImageView[] MyImageViewProvince = new MyImageView[] { Beijing,
			Shanghai, Tianjin, Chongqing, Zhejiang, Guangdong, Jiangsu,
			Shandong, Fujian, Anhui, Sichuan, Hubei, Hebei, Yunnan,
			Heilongjiang, Jilin, Liaoning, Hainan, Hunan, Henan, Guizhou,
			Jiangxi, Guangxi, Shanxi, Sanxi, Qinghai, Ningxia, Gansu, Xizang,
			Neimenggu, Xinjiang, Taiwan };

	private MyImageView[] MyImageViewProvincePop = new MyImageView[] {
			Beijing_pop, Shanghai_pop, Tianjin_pop, Chongqing_pop,// 4
			Zhejiang_pop, Guangdong_pop, Jiangsu_pop, Shandong_pop, Fujian_pop,// 9
			Anhui_pop, Sichuan_pop, Hubei_pop, Hebei_pop, Yunnan_pop,// 14
			Heilongjiang_pop, Jilin_pop, Liaoning_pop, Hainan_pop, Hunan_pop,// 19
			Henan_pop, Guizhou_pop, Jiangxi_pop, Guangxi_pop,// 23
			Shanxi_pop, Sanxi_pop, Qinghai_pop, Ningxia_pop,// 27
			Gansu_pop, Xizang_pop, Neimenggu_pop, Xinjiang_pop,// 31
			Taiwan_pop, Xianggang_pop, Aomen_pop };

	/**
	 * releaseDatas runs first, resetting the zoom and unregistering the receiver, so no broadcast
	 * reaches imageViewAction after the bitmaps below are recycled. Each bitmap not yet recycled
	 * is recycled and its slot cleared, then both arrays are dropped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, " onDestroy()");
		releaseDatas();
		for (int i = 0; i < bitmaps.length; i++) {
			if (!bitmaps[i].isRecycled()) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
				Log.v(TAG, " recycle  bitmaps");
			}
		}
		bitmaps = null;

		for (int i = 0; i < bitmaps_1.length; i++) {
			if (!bitmaps_1[i].isRecycled()) {
				bitmaps_1[i].recycle();
				bitmaps_1[i] = null;
				Log.v(TAG, " recycle  bitmaps_1");
			}
		}
		bitmaps_1 = null;
		System.gc();
	}

	private void releaseDatas() {

		// GlobalValue.currentScale is shared state that the zoom limits test, so it goes back to
		// 1.0 to match a freshly inflated map.
		GlobalValue.currentScale = 1.0f; // 还原地图尺寸
		releaseReceiver();
		System.gc();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, e.g. from PayGuideActivity, so the coins and the
		// defeat text are always current.
		super.onResume();
		showCoins.setText(UserCoinsManager.getInstance().queryCoins(this) + "");
		String info = UserTopicManager.getInstance().getUserDefeatInfo(this);
		defeat.setText("你已经击败" + info + "的玩家");
		// Posted so the scroll happens after layout, when the scroll view has measured content to
		// scroll within.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(240, 150);
			}
		});

		// 获取今天的日期
		SharedPreferences my_rmb_data = getSharedPreferences(MY_RMBCost,
				MODE_PRIVATE);
		// Time.month counts from 0, hence lastmonth = month + 1; str must be built before dateSign
		// reads it.
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int lastmonth = month + 1;
		str = year + "年" + lastmonth + "月" + date + "日";
		my_rmb_data.getString(TodayTime, "").toString();
		// Global.userType selects a one-off greeting: 0 adds COINS_FOR_REWARD_OLDUSER, 1 shows its
		// toast and re-reads the balance. Both store 2 through setIfNewUser, call dateSign(0) to
		// record today without the daily reward, and set userType to 3 so the greeting does not
		// repeat in this process. Type 2 takes the daily reward path through dateSign(1).
		if (Global.userType == 0) {
			// 回馈
			Toast.makeText(this, "老用户回馈+200金币", Toast.LENGTH_LONG).show();
			UserCoinsManager.getInstance().addCoins(this, Global.COINS_FOR_REWARD_OLDUSER);
			LocalDataManager.getInstance()
					.setIfNewUser(HomePageActivity.this, 2);
			updateUserCoins();
			dateSign(0);
			Global.userType = 3;
		} else if (Global.userType == 1) {
			// 赠送
			Toast.makeText(this, "新用户注册赠送+200金币", Toast.LENGTH_LONG).show();
			LocalDataManager.getInstance()
					.setIfNewUser(HomePageActivity.this, 2);
			updateUserCoins();

			dateSign(0);

			Global.userType = 3;
		} else if (Global.userType == 2) {
			dateSign(1);
		}
	}

	/**
	 * The game screen returns here with "CURRENT_CPID" and "STATE"; only a success for a level
	 * UserCPManager has not yet recorded counts. It sets the completion flag, makes the level
	 * "lastLevel" and resets "currentLevel" to -1 so a new area can be chosen. With no extras, or
	 * on a repeated pass of a recorded level, nothing is stored.
	 */
	public void getResult() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			final int cpid = bundle.getInt("CURRENT_CPID");
			boolean isPass = UserCPManager.getInstance().isCPHadPass(this,
					String.valueOf(cpid));
			final boolean state = bundle.getBoolean("STATE");

			if (state && !isPass) {
				UserCPManager.getInstance().addCPPass(this, String.valueOf(cpid));
				LocalDataManager.getInstance().setBoolean(this, "" + cpid, true);
				// 保存上一次到达的地点
				LocalDataManager.getInstance()
						.setInt(this, "lastLevel", cpid);
				// 设置当前为-1，表示当前并不在选择任何城市
				LocalDataManager.getInstance()
						.setInt(this, "currentLevel", -1);
			}
		}

	}

	/**
	 * 收到通关消息后，需要更新用户的金币数。
	 */
	private void updateUserCoins() {
		UtilFunc.logI(TAG, "更新用户金币。");
		// Global.USER_COINS is refreshed from UserCoinsManager before the text view shows it.
		Global.USER_COINS = UserCoinsManager.getInstance()
				.queryCoins(HomePageActivity.this);
		showCoins.setText(Global.USER_COINS + "");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 点击省份action
	private void imageViewAction(Context context, Intent intent) {
		// Ids 0 to 33 are map taps; an id minus 9000 equal to "currentLevel" enters that level at
		// once; other popup ids 9000 to 9033 go to handlePopEvent. For example, popup 9012 starts
		// level 12 directly when "currentLevel" is 12, and with "currentLevel" -1 it goes to
		// handlePopEvent, which works on level 12.
		int cpid = intent.getExtras().getInt("id");

		if (cpid < 34 && cpid >= 0) {
			handleImageViewEvent(context, cpid);
		} else if (cpid - 9000 == LocalDataManager.getInstance().getInt(this,
				"currentLevel")) {
			Intent mIntent = new Intent(context, GameMainActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("CURRENT_CPID", cpid - 9000);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			finish();
		} else if (cpid - 9000 >= 0 && cpid - 9000 < 34) {
			handlePopEvent(context, cpid);
		}
	}

	// 设置省份(true 为完成,false 为未完成),使得显示的图标为相应的热点状态
	private void setLevelInfo(int id, boolean bool) {
		// Writes the completion flag under "" + id, the key initImage and handleImageViewEvent
		// read.
		LocalDataManager.getInstance().setBoolean(this, "" + id, bool);
	}

	class BanDialog extends Dialog implements android.view.View.OnClickListener {
		private Button confirmButton;
		private TextView text;

		public BanDialog(Context context) {
			super(context);
		}

		public BanDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_ban_dialog);

			// Only shown from handleImageViewEvent when "currentLevel" is not -1, so the index
			// into GlobalValue.Provinces is a chosen level.
			text = (TextView) findViewById(R.id.imgame_text_dialog_tip);
			text.setText("你还未走完"
					+ GlobalValue.Provinces[LocalDataManager.getInstance()
							.getInt(HomePageActivity.this, "currentLevel")]
					+ "，不可以游玩新的地区哦！");

			confirmButton = (Button) findViewById(R.id.imgame_ban_dialog_bt);
			confirmButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			MusicPlayer.playSoundButtonClick();
			dismiss();
		}
	}

	/**
	 * Offered when the balance is too small for a paid trip; yes dismisses and opens
	 * PayGuideActivity, no only dismisses.
	 */
	class LowCoinsDialog extends Dialog implements
			android.view.View.OnClickListener {
		private Button noButton;
		private Button yesButton;

		public LowCoinsDialog(Context context) {
			super(context);
		}

		public LowCoinsDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_nocoins_dialog);

			yesButton = (Button) findViewById(R.id.imgame_nocoins_dialog_yes_bt);
			noButton = (Button) findViewById(R.id.imgame_nocoins_dialog_no_bt);
			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgame_nocoins_dialog_no_bt:
				// NO BUTTON
				MusicPlayer.playSoundButtonClick();
				dismiss();
				break;
			case R.id.imgame_nocoins_dialog_yes_bt:
				// YES BUTTON
				MusicPlayer.playSoundButtonClick();
				dismiss();
				Intent intent = new Intent(HomePageActivity.this,
						PayGuideActivity.class);
				// Started with request code 1; the new balance is shown by onResume once this
				// activity is back.
				startActivityForResult(intent, 1);

				break;
			}
		}
	}

	/**
	 * Builds the distance row for ID from R.xml.areadistance. An "mkey" equal to ID arms the
	 * record; between "start" and "end" each "key" sets the destination index pre and each
	 * "integer" is stored at areaDistance[pre]. "end" clears both flags, so only the record for ID
	 * is read. Destinations not listed, or lost to a parse error, stay 0, which handlePopEvent
	 * treats as under 800 and so as a car trip.
	 */
	public int[] parseDistance(int ID) {
		int[] areaDistance = new int[34];

		boolean Flag = false, Divide = false;
		try {
			XmlResourceParser xmlParser = getResources().getXml(
					R.xml.areadistance);
			int eventType = xmlParser.getEventType();
			// pre starts at -1, so an "integer" seen before any "key" fails the range check and is
			// ignored.
			int pre = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xmlParser.getName();
					if ("start".equals(tagName)) {
						Divide = true;
					}
					if ("end".equals(tagName)) {
						Flag = false;
						Divide = false;
					}

					if ("mkey".equals(tagName)) {
						int id = Integer.parseInt(xmlParser.nextText());
						if (id == ID) {
							Flag = true;
						}
					}
					if ("key".equals(tagName) && Flag && Divide) {
						pre = Integer.parseInt(xmlParser.nextText());
					}

					// The 0 to 33 bound keeps writes inside the 34-slot array.
					if ("integer".equals(tagName) && Flag && Divide
							&& pre >= 0 && pre < 34) {
						int value = Integer.parseInt(xmlParser.nextText());
						areaDistance[pre] = value;
					}

					break;
				}
				eventType = xmlParser.next();
			}
			xmlParser.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return areaDistance;
	}

	/**
	 * Offers a paid train or plane trip to cpid for costCoins. On yes, if the balance covers the
	 * cost, the coins are deducted, the matching animation runs for LOAD_DISPLAY_TIME and
	 * GameMainActivity starts with cpid; otherwise LowCoinsDialog appears. On no the dialog just
	 * closes.
	 */
	class SelectDialog extends Dialog implements
			android.view.View.OnClickListener {
		private Button noButton;
		private Button yesButton;
		private TextView text;
		private Context context;

		private int cpid;
		private int costCoins;
		private boolean byTrain;

		public SelectDialog(Context context) {
			super(context);
			this.context = context;
		}

		public SelectDialog(Context context, int theme, int id, int costCoin,
				boolean byTrain) {
			super(context, theme);
			this.context = context;
			this.cpid = id;
			this.costCoins = costCoin;
			this.byTrain = byTrain;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_select_dialog);

			yesButton = (Button) findViewById(R.id.imgame_select_dialog_yes_bt);
			noButton = (Button) findViewById(R.id.imgame_select_dialog_no_bt);
			text = (TextView) findViewById(R.id.imgame_select_dialog_tip);

			String vehicle;
			if (byTrain) {
				vehicle = "火车";
			} else {
				vehicle = "飞机";
			}
			text.setText("是否花费" + costCoins + "金币乘坐" + vehicle + "前往？");

			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgame_select_dialog_no_bt:
				// NO BUTTON
				MusicPlayer.playSoundButtonClick();
				dismiss();
				break;
			case R.id.imgame_select_dialog_yes_bt:
				// YES BUTTON
				MusicPlayer.playSoundButtonClick();
				// The balance check and the deduction both go through UserCoinsManager with the
				// dialog's context.
				if (UserCoinsManager.getInstance().isCoinEnough(context,
						costCoins)) {

					UserCoinsManager.getInstance().costCoins(context, costCoins);

					dismiss();

					if (byTrain) {
						final AnimationDialog train = new AnimationDialog(
								HomePageActivity.this, AnimationDialog.TYPE_OF_TRAIN);
						train.show();
						MusicPlayer.playSoundTrain();

						// The train branch keeps its dialog in a local variable, the plane branch
						// in the shared dialog field; the delayed task dismisses whichever was
						// shown.
						handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								train.dismiss();
								Intent mIntent = new Intent(HomePageActivity.this,
										GameMainActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("CURRENT_CPID", cpid);
								mIntent.putExtras(mBundle);
								startActivity(mIntent);
								finish();
							}
						}, LOAD_DISPLAY_TIME);

					} else {
						dialog = new AnimationDialog(HomePageActivity.this, AnimationDialog.TYPE_OF_PLANE);
						dialog.show();
						MusicPlayer.playSoundPlane();

						handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Intent mIntent = new Intent(HomePageActivity.this,
										GameMainActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("CURRENT_CPID", cpid);
								mIntent.putExtras(mBundle);
								startActivity(mIntent);
								finish();
							}
						}, LOAD_DISPLAY_TIME);
					}

					// "currentLevel" is saved as soon as the coins are taken, before the delayed
					// start, so the trip counts as chosen even while the animation is still
					// running.
					LocalDataManager.getInstance().setInt(HomePageActivity.this,
							"currentLevel", cpid);

					// Xianggang and Aomen have no province view, so only indices below 32 get the
					// highlighted background.
					if (cpid != 32 && cpid != 33) {
						MyImageViewProvince[cpid].setBackgroundDrawable(UtilFunc
								.bitmapToDrawable(getResources(),
										bitmaps_1[cpid]));
					}
				} else {
					dismiss();

					// 金币不足
					LowCoinsDialog trafficDialog = new LowCoinsDialog(context,
							R.style.GmWinDialog);
					trafficDialog.show();
				}
				break;
			}
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws, so any failure is caught and logged.
	 */
	public void releaseReceiver() {
		try {
			if (myOwnReceiver != null) {
				this.unregisterReceiver(myOwnReceiver);
				Log.e("TAG", "解除注册成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", "解除注册失败");
		}

	}

	/**
	 * Collects the neighbour indices listed for ID in R.xml.neararea. A "key" equal to ID arms the
	 * record, and "integer" tags inside the start/end pair are appended in order. Unfilled slots
	 * stay -1, which callers read as the end of the list (0 is Beijing).
	 */
	public int[] parseNearArea(int ID) {
		int[] nearArea = new int[8];
		Arrays.fill(nearArea, -1);
		boolean Flag = false, Divide = false;
		try {
			XmlResourceParser xmlParser = getResources().getXml(
					R.xml.neararea);
			int eventType = xmlParser.getEventType();
			// index counts the neighbours stored for the armed record, in file order.
			int index = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xmlParser.getName();

					if ("start".equals(tagName)) {
						Divide = true;
					}
					if ("end".equals(tagName)) {
						Flag = false;
						Divide = false;
					}

					// Here the record is armed by a "key" tag, while parseDistance uses "mkey".
					if ("key".equals(tagName)) {
						int id = Integer.parseInt(xmlParser.nextText());
						if (id == ID) {
							Flag = true;
						}
					}

					if ("integer".equals(tagName) && Flag && Divide
							&& index >= 0 && index <= 8) {
						int value = Integer.parseInt(xmlParser.nextText());
						nearArea[index] = value;
						index++;
					}

					break;
				}
				eventType = xmlParser.next();
			}
			xmlParser.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return nearArea;
	}

	/**
	 * Registered without a Handler, so it runs on the main thread; it plays the click sound for
	 * every broadcast and hands only the ImageViewForBroadcast action to imageViewAction.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MusicPlayer.playSoundButtonClick();
			if (GlobalValue.ImageViewForBroadcast.equals(intent.getAction())) {
				imageViewAction(context, intent);
			}
		}
	}

	/**
	 * Decides how to travel to the popup's level, id minus 9000. With no completed level, the game
	 * starts at once. From "lastLevel" 31 every trip is by plane, and a trip to 31 that is not a
	 * listed neighbour is too. Otherwise a neighbour from R.xml.neararea is a free car trip, and
	 * other levels go by distance from R.xml.areadistance: under 800 car, under 1500 train for 30
	 * coins, under 2500 plane for 120, under 3500 plane for 150, otherwise plane for 200. A
	 * distance of 2000 opens SelectDialog for a 120-coin plane trip.
	 */
	private void handlePopEvent(Context context, int id) {
		final int cpid = id - 9000;

		int lastLevel = LocalDataManager.getInstance().getInt(
				HomePageActivity.this, "lastLevel");
		// 如果最后的地点为-1表示没有到达过
		if (lastLevel == -1) {
			// 刚刚开始游玩
			Intent mIntent = new Intent(context, GameMainActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("CURRENT_CPID", cpid);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			// 表明当前已选位置
			LocalDataManager.getInstance().setInt(HomePageActivity.this,
					"currentLevel", cpid);
			finish();

		} else {
			if (LocalDataManager.getInstance().getInt(HomePageActivity.this,
					"lastLevel") != 31) {
				// 解析
				int nearArea[] = parseNearArea(lastLevel);
				// 遍历邻近省份
				boolean isNear = false;
				for (int i = 0; i < 8; i++) {
					if (nearArea[i] == -1) {
						break;
					}
					if (nearArea[i] == cpid) {
						isNear = true;
						break;
					}
				}

				// In the neighbour case "currentLevel" is saved only inside the delayed task,
				// after the animation; the other free trips save it before posting.
				if (isNear) {
					// 显示乘汽车动画
					dialog = new AnimationDialog(HomePageActivity.this, AnimationDialog.TYPE_OF_CAR);
					dialog.show();
					MusicPlayer.playSoundCar();
					// 1.7秒后进入游戏
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 等待隐藏
							dialog.dismiss();
							Intent mIntent = new Intent(HomePageActivity.this,
									GameMainActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putInt("CURRENT_CPID", cpid);
							mIntent.putExtras(mBundle);
							startActivity(mIntent);
							// 表明当前已选位置
							LocalDataManager.getInstance().setInt(
									HomePageActivity.this, "currentLevel", cpid);

							finish();
						}
					}, LOAD_DISPLAY_TIME);
				} else {
					// 如果为台湾则乘飞机直接到达

					if (cpid == 31) {
						dialog = new AnimationDialog(HomePageActivity.this, AnimationDialog.TYPE_OF_PLANE);
						dialog.show();
						MusicPlayer.playSoundPlane();
						// 表明当前已选位置
						LocalDataManager.getInstance().setInt(
								HomePageActivity.this, "currentLevel", cpid);
						handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 等待隐藏
								dialog.dismiss();
								Intent mIntent = new Intent(HomePageActivity.this,
										GameMainActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("CURRENT_CPID", cpid);
								mIntent.putExtras(mBundle);
								startActivity(mIntent);

								finish();

							}
						}, LOAD_DISPLAY_TIME);

						// Returning here skips the distance lookup, which only applies to other
						// destinations.
						return;
					}

					// Distances are read from the row of the last completed level.
					int[] distance = parseDistance(lastLevel);

					if (distance[cpid] < 800) {
						dialog = new AnimationDialog(HomePageActivity.this, AnimationDialog.TYPE_OF_CAR);
						dialog.show();
						MusicPlayer.playSoundCar();
						// 表明当前已选位置
						LocalDataManager.getInstance().setInt(
								HomePageActivity.this, "currentLevel", cpid);
						// 1.7秒后进入游戏
						handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 等待隐藏
								dialog.dismiss();
								Intent mIntent = new Intent(HomePageActivity.this,
										GameMainActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("CURRENT_CPID", cpid);
								mIntent.putExtras(mBundle);
								startActivity(mIntent);

								finish();

							}
						}, LOAD_DISPLAY_TIME);
					} else if (distance[cpid] < 1500) {
						// Paid trips go through SelectDialog, which saves "currentLevel" only when
						// the player accepts and can pay.
						SelectDialog trafficDialog = new SelectDialog(context,
								R.style.GmWinDialog, cpid, 30, true);
						trafficDialog.show();
					} else if (distance[cpid] < 2500) {
						SelectDialog trafficDialog = new SelectDialog(context,
								R.style.GmWinDialog, cpid, 120, false);
						trafficDialog.show();
					} else if (distance[cpid] < 3500) {
						SelectDialog trafficDialog = new SelectDialog(context,
								R.style.GmWinDialog, cpid, 150, false);
						trafficDialog.show();
					} else {
						SelectDialog trafficDialog = new SelectDialog(context,
								R.style.GmWinDialog, cpid, 200, false);
						trafficDialog.show();
					}
				}
			} else {
				// 上次到达的是台湾，只能乘飞机离开
				dialog = new AnimationDialog(HomePageActivity.this, AnimationDialog.TYPE_OF_PLANE);
				dialog.show();
				MusicPlayer.playSoundPlane();
				// 表明当前已选位置
				LocalDataManager.getInstance().setInt(HomePageActivity.this,
						"currentLevel", cpid);
				// 1.7秒后进入游戏
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 等待隐藏
						dialog.dismiss();
						Intent mIntent = new Intent(HomePageActivity.this,
								GameMainActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putInt("CURRENT_CPID", cpid);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
						finish();

					}
				}, LOAD_DISPLAY_TIME);
			}
		}
	}

	/**
	 * Gives the daily reward at most once per date string: when the stored day differs from str,
	 * today is saved and, for n == 1, COINS_FOR_DAYSIGN is added and the display refreshed. With n
	 * == 0 the day is only recorded, so a player greeted today gets no daily reward until the date
	 * changes. str must already be built, as onResume does just before calling this.
	 */
	public void dateSign(int n) {
		SharedPreferences my_rmb_data = getSharedPreferences(MY_RMBCost,
				MODE_PRIVATE);
		// An empty default means a first run always differs from str and so takes the new-day
		// path.
		String mystr = my_rmb_data.getString(TodayTime, "");
		// 当前时间与之前不等
		if (!mystr.equals(str)) {
			// 保存时间
			my_rmb_data.edit().putString(TodayTime, str).commit();
			if (n == 1) {
				Toast.makeText(this, "每日登录+30金币", Toast.LENGTH_SHORT).show();
				UserCoinsManager.getInstance().addCoins(this, Global.COINS_FOR_DAYSIGN);
				updateUserCoins();
			}
		}
	}

}
