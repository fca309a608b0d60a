/*
 * Splash screen that shows a background image while two tasks run. It starts an asynchronous
 * online-config lookup that switches ads on or off in Global. After a fixed delay it sorts the
 * user into a type stored in Global, fills Global's device info, and routes onward. On a first run
 * it goes through device activation and setup to GuidePageActivity; otherwise it goes through
 * login to HomePageActivity. onDestroy cancels the pending routing and frees the bitmap.
 */
package com.cyterex.crazychina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.cyterex.crazychina.homepage.LocalDataManager;
import com.cyterex.crazychina.network.NetworkManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.crazychina.util.ImageFactoryUtil;
import com.cyterex.crazychina.util.UtilFunc;
import com.cyterex.game.AdManager;
import com.cyterex.game.dev.OnlineConfigCallBack;

import java.util.List;

public class StartPageActivity extends Activity {

	private ImageView bgImageView;
	private Bitmap bgBitmap;
	private Drawable bgDrawable;
	private Context context;
	/**
	 * Milliseconds the splash stays before routing.
	 */
	private static final int LOAD_DISPLAY_TIME = 1500;//欢迎界面的显示时间
	
	String mykey = "NewCrazyChina";
	String defaultValue = null;
	/**
	 * Created on the main thread during construction, so the delayed routing runs there and
	 * onDestroy can cancel it.
	 */
	private Handler handler = new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		bgImageView = (ImageView)findViewById(R.id.activity_start_bg_iv);
		context = this;
		bgBitmap = ImageFactoryUtil.getDecodeBitmap(context, R.drawable.startpage);
		if(bgBitmap != null){
			bgDrawable = UtilFunc.bitmapToDrawable(getResources(), bgBitmap);
			bgImageView.setBackgroundDrawable(bgDrawable);
		}

		
		AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
		// The lookup completes later, and Global's ad flag changes only when a callback arrives.
		AdManager.getInstance(this).asyncGetOnlineConfig(mykey, new OnlineConfigCallBack(){
         	@Override
			public void onGetOnlineConfigSuccessful(String key, String value) {
                    
         		// Ads are enabled only when the online value is exactly "com.cyterex.open". Any
         		// other value, null, or a failed fetch disables them.
         		if ("com.cyterex.open".equals(value)) {
						Global.setAdOpen(true);
					}else{
						Global.setAdOpen(false);
					}
            }                     
            @Override
			public void onGetOnlineConfigFailed(String key) {
                Global.setAdOpen(false);
            }
        });
		
		
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				boolean first = LocalDataManager.getInstance().getFirst(StartPageActivity.this);
				int userType = LocalDataManager.getInstance().getIfNewUser(StartPageActivity.this);
				// A stored -1 marks an unclassified user. With first false it becomes type 0 and
				// with first true type 1, and both branches write 2 in place of -1; any other
				// stored value gives type 2.
				if( !first && (userType == -1)){
					Global.userType = 0;
					LocalDataManager.getInstance().setIfNewUser(StartPageActivity.this, 2);
				}else if( first && (userType == -1)){
					Global.userType = 1;
					LocalDataManager.getInstance().setIfNewUser(StartPageActivity.this, 2);
				}else{
					Global.userType = 2;
				}
				
				// On a first run the device is activated, coins and local data are set up, and the
				// first-run flag is cleared before GuidePageActivity opens; later runs log in and
				// go to HomePageActivity. Both branches fill Global's device info before their
				// network call.
				if(first){
					setClientMsgCommonInfo();
					NetworkManager.getInstance().activeDevice(StartPageActivity.this, Global.APP_SOURCE);
					UserCoinsManager.getInstance().init(StartPageActivity.this);
					LocalDataManager.getInstance().init(StartPageActivity.this);
					Intent intent = new Intent(StartPageActivity.this, GuidePageActivity.class);
					LocalDataManager.getInstance().setFirst(StartPageActivity.this, false);
					startActivity(intent);
					finish();
				}else{
					setClientMsgCommonInfo();
					NetworkManager.getInstance().login(StartPageActivity.this, Global.APP_SOURCE);
					Intent mainIntent = new Intent(StartPageActivity.this, HomePageActivity.class);
					startActivity(mainIntent);
					finish();
				}
			}
		}, LOAD_DISPLAY_TIME);
	}

	private void setClientMsgCommonInfo() {
		Global global = Global.getInstance();
		global.setDEV(UtilFunc.getAndroidDev());
		List<String> resolution = UtilFunc.getWindowResolution(this);
		// Set only when exactly two values come back, joined with an underscore; for example, 720
		// and 1280 give 720_1280.
		if(resolution != null && resolution.size() == 2){
			global.setRESOLUTION(resolution.get(0)+"_"+resolution.get(1));
		}
		global.setMAC(UtilFunc.getMacAddress(this));
		global.setUDID(UtilFunc.getAndroidDeviceUUID(this));
		global.setVERSION(UtilFunc.getCurrentVersion(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back during the splash destroys it before the delay ends: the next screen is not started.
		handler.removeCallbacksAndMessages(null);
		// The null guard covers a decode that returned no bitmap.
		if(bgBitmap != null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}
	

}
