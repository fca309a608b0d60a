/*
 * Runs a swap puzzle. The current question's image is read from assets, cut into an mLevelNow by
 * mLevelNow grid, shuffled and shown through PictureLayout. A first tap on a piece records its
 * cell in mX and mY. A second tap on an edge-adjacent cell swaps the two entries of mImages,
 * rebuilds the whole layout and compares the joined piece ids with a fixed solved string for the
 * level; on a match the activity returns result 1 and finishes. A button under the grid offers,
 * once per activity, to drop one level for coins through UseReduceToolDialog, which opens
 * NoCoinsDialog instead when the balance is short.
 */
package com.cyterex.crazychina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterex.crazychina.homepage.LocalDataManager;
import com.cyterex.crazychina.network.NetworkManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.crazychina.util.MusicPlayer;
import com.cyterex.crazychina.util.PictureLayout;

import java.io.IOException;
import java.io.InputStream;

public class PintuActivity extends Activity {

	/**
	 * Full question image; every piece is cut from it, and reduceLevel reloads it before
	 * rebuilding the grid.
	 */
	private Bitmap mBitmap;
	/**
	 * Current on-screen grid, with the outer index as the row and the inner as the column, as the
	 * solved strings in changePosition require; swaps reorder this array and setLayout rebuilds
	 * from it.
	 */
	private ImageView[][] mImages;
	/**
	 * Entry i is one less than the id of the piece placed at row i / mLevelNow, column i %
	 * mLevelNow.
	 */
	private int[] mImageNum;
	/**
	 * Grid size per side; it starts at 3 and reduceLevel lowers it by one. changePosition only
	 * recognises a solved grid for sizes 2 to 5.
	 */
	private int mLevelNow = 3;
	/**
	 * Piece size in source pixels by integer division, so remainder pixels on the right and bottom
	 * are never shown; for example, 1000 wide at level 3 gives 333.
	 */
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	/**
	 * Row and column of the first tapped piece while mClickNum is 1; readyImage declares locals
	 * with the same names that leave these untouched.
	 */
	private int mX = 0;
	private int mY = 0;
	/**
	 * 0 while waiting for a first tap, 1 after it; reset to 0 after each second tap and after a
	 * level change.
	 */
	private int mClickNum = 0;
	private int mWindowWidth = 0;
	private int mWindowHeight = 0;
	/**
	 * Count of level reductions bought here; the button and the dialog act only while it is 0, so
	 * at most one reduction happens per activity instance.
	 */
	private int userTimes = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Question 0 of Global.imgQuestions is the puzzle, and its image name plus .jpg is the
		// asset path.
		mBitmap  = getImageFromAssetsFile( Global.imgQuestions.get(0).getImageName()+".jpg");
		WindowManager w = getWindowManager(); 
		//窗口中默认的显示设备  
		Display d = w.getDefaultDisplay();
		// The window size must be known before setImage, because readyImage scales the pieces by
		// it.
		mWindowHeight = d.getHeight(); 
		mWindowWidth = d.getWidth();
		setImage();
		// The guide opens only while the stored flag is true, and the flag is then cleared so
		// later puzzles skip it; the puzzle layout is already built underneath.
		boolean first = LocalDataManager.getInstance().getPintuFirst(this);
		if(first){
			Intent intent = new Intent(this, PintuGuideActivity.class);			
			startActivity(intent);	
			LocalDataManager.getInstance().setPintuFirst(this, false);
		}
	}

	/**
	 * 根据图片名称从 assets文件获得此图片的 Bitmap
	 * @param imageName
	 * @return
	 */
	private Bitmap getImageFromAssetsFile(String imageName) { 
		// Stays null when the asset cannot be opened; BitmapFactory also returns null for data it
		// cannot decode.
		Bitmap image = null; 
		AssetManager am = getResources().getAssets(); 
		try {
			InputStream is = am.open(imageName);
			image = BitmapFactory.decodeStream(is);
			is.close(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		}
		return image;  
	}
	
	/**
	 * Order matters: piece sizes come first, mImageNum must exist before shuffleImageNum fills it, and
	 * readyImage must build mImages before setLayout hands them to PictureLayout.
	 */
	public void setImage(){
		mImageWidth  = mBitmap.getWidth() / mLevelNow;
		mImageHeight = mBitmap.getHeight() / mLevelNow;
		
		mImageNum = new int[mLevelNow * mLevelNow];

		System.out.println("mIWidth = "+ mImageWidth +"mImageHeight = "+ mImageHeight);
		shuffleImageNum(mLevelNow * mLevelNow);
		readyImage();
		setLayout();	
	}
	
	private void setLayout()
	{
		// A fresh PictureLayout is built on each call from the current mImages, and setContentView
		// replaces the earlier one; this is how swaps and level changes redraw.
		PictureLayout lay = new PictureLayout(this, mImages);  //获得布局
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER_HORIZONTAL);
		
		this.setContentView(lay);   //使用此布局
		
		// Opens the reduce-level offer; SourceBtnClick ignores taps once userTimes is above 0.
		Button showSourceImageBtn = new Button(this);
		showSourceImageBtn.setBackgroundResource(R.drawable.button_reduce_level);
		showSourceImageBtn.setOnClickListener(new SourceBtnClick());
		
		TextView textView = new TextView(this);
		
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER_HORIZONTAL);
		
        // explicitly set the location
        textView.layout(50, 100, 200, 200);
        // set the size
        textView.setWidth(30);
        textView.setHeight(80);
        // invalidate the view
        textView.invalidate(0, 200, 0, 0);

		
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(200,60);
		
		linear.addView(textView);
		linear.addView(showSourceImageBtn,lp1);
		
		
		// The text view and button sit in a vertical strip added after the grid.
		lay.addView(linear);
	}
	

	
	private void reduceLevel(){
		//减少图片的分块，方便用户进行拼图
		MusicPlayer.playSoundReduceLevel();
		// From the default 3 this gives a 2 by 2 grid; the userTimes check keeps it from going any
		// lower.
		mLevelNow = mLevelNow - 1;	
	
		// The image is reloaded and the window re-measured before setImage re-cuts, reshuffles and
		// rebuilds the grid, so earlier swaps are lost.
		mBitmap  = getImageFromAssetsFile( Global.imgQuestions.get(0).getImageName()+".jpg");
		WindowManager w = getWindowManager(); 
		//窗口中默认的显示设备  
		Display d = w.getDefaultDisplay();
		mWindowHeight = d.getHeight(); 
		mWindowWidth = d.getWidth();
		
		setImage();
		// Discards a half-finished first tap, whose cell referred to the old grid.
		mClickNum = 0;
		
		//花费金币
		UserCoinsManager.getInstance().costCoins(this, Global.COINS_PROP_LEVEL_DOWN);
	    userTimes++;
	    
		Global.USER_COINS-=Global.COINS_PROP_LEVEL_DOWN;			
		
		// Reports use of prop type 3 for the current cpid and this question's topic.
		NetworkManager.getInstance().useProp(this,
				Global.currentCpid + "",
				Global.imgQuestions.get(0).getTopicId(),
				3);
		
	}
	
	/**
	 * Fills mImageNum with a random permutation of 0..length-1 by drawing from the shrinking list
	 * of unused numbers. mImageNum must already hold at least length entries.
	 */
	public void shuffleImageNum(int length){
		// Pool of unused numbers. After each draw the tail shifts left, so the first len entries
		// stay unused; with length 3 the pool is 0,1,2, index 1 gives mImageNum[0] = 1 and leaves
		// pool 0,2, and the next index is drawn from 0..1.
		int[] numbers = new int[length];
		
		//初始化图片对应的初始num
		for(int i = 0; i<length;i++){
			numbers[i] = i;
		}
		
		int len = length; 
		for(int i = 0; i<length;i++){
			// Math.random is below 1, so index falls in 0..len-1.
			int index = (int) Math.floor(Math.random() * len);
			mImageNum[i] = numbers[index];
			for (int j = index; j < numbers.length - 1; j++) {
				numbers[j] = numbers[j + 1];
			}
			len--;
		}
	}
	
	/*
	 * 填入图片
	 */
	private void readyImage(){
		
		Matrix matrix = new Matrix();
		
		mImages = new ImageView[mLevelNow][mLevelNow];
		
		//保持图片比例
		float scaleW = (float) mBitmap.getWidth() / (mWindowWidth + 180);
		float scaleH = (float) mBitmap.getHeight() / (mWindowHeight + 180);
		System.out.println("scaleW = "+scaleW +" scaleH" + scaleH);
		float scale = 1.0f;
	
		if(scaleW > scaleH){
			scale = 1.0f / scaleW;
		}else {
			scale = 1.0f / scaleH;
		}
		System.out.println("scale = "+scale );
		// createBitmap applies this to every piece, so each cut piece comes out already scaled.
		matrix.postScale(scale, scale);	
		
		Bitmap pieceBitmaps[][] = new Bitmap[mLevelNow][mLevelNow];
		ImageView tempImages[][] = new ImageView[mLevelNow][mLevelNow]; 
		int cont = 1;
		for (int i = 0; i < mLevelNow; i++) {
			for (int j = 0; j < mLevelNow; j++) {
				// The outer index i moves across and the inner j moves down, so tempImages[i][j]
				// is column i, row j with id i*mLevelNow+j+1; at level 3, id 4 is the piece at x =
				// mImageWidth, y = 0.
				int mX = i * mImageWidth;
				int mY = j * mImageHeight;
				pieceBitmaps[i][j] = Bitmap.createBitmap(mBitmap, mX, mY, mImageWidth, mImageHeight ,matrix,true);
				
				ImageView pieceView = new ImageView(this);
				BitmapDrawable drawable = new BitmapDrawable(pieceBitmaps[i][j]);
				pieceView.setImageDrawable(drawable);
				// Ids start at 1; changePosition joins them to test for the solved order.
				pieceView.setId(cont);
				pieceView.setScaleType(ImageView.ScaleType.FIT_XY);
				pieceView.setOnClickListener(onClickImageView);
				tempImages[i][j] = pieceView;
				cont++;
			}
		}
		
		// place the pieces in the shuffled order stored in mImageNum
		for(int i = 0; i<mImageNum.length;i++){
			// Example at level 3 with i = 1 and mImageNum[1] = 5: tempImages[1][2], id 6, goes to
			// row 0, column 1.
			int mX = mImageNum[i] / mLevelNow;
			int mY = mImageNum[i] % mLevelNow;
					
			int x1 = i / mLevelNow;
			int y1 = i % mLevelNow;
			mImages[x1][y1] = tempImages[mX][mY];		
		}
		
		
		
	}
	
	private View.OnClickListener onClickImageView = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// First tap: finds the tapped view's cell and remembers it, with the flag breaking the
			// outer loop once it is found.
			if(mClickNum == 0){ 			
				for (int i = 0; i < mImages.length; i++) {
					boolean f = false;
					for (int j = 0; j < mImages[i].length; j++) {
						ImageView img = mImages[i][j];
						if(img!= v){
							continue;
						}	
						mX = i;
						mY = j;
						mClickNum ++;
						f = true;
						break;
						
					}
					if(f){
						break;
					}
				}
				
			}else{
				// Second tap: the mClickNum check matters because the swap moves v into the first
				// cell, which a later loop step may reach again; after the reset no second swap
				// happens. Tapping the same piece twice gives distance 0 and shows the dialog.
				for (int i = 0; i < mImages.length; i++) {
					for (int j = 0; j < mImages[i].length; j++) {
						ImageView img = mImages[i][j];
						if((img == v) && (mClickNum == 1)){
				
							changePosition(i,j,mX,mY);
							mX = 0;
							mY = 0;
							mClickNum = 0;
						}
					}
				}
				
			}
			
		}
	};
	
	private void changePosition(int x1 ,int y1 , int x2 ,int y2){
		//up down left right
		
		if(Math.abs(x1 - x2)+Math.abs(y1 - y2) == 1)
		{   
			System.out.println("link....");
			String str = "";
			ImageView swap = mImages[x1][y1];
			mImages[x1][y1] = mImages[x2][y2];
			mImages[x2][y2] = swap;	
			
			// Detaches every piece from its current parent so the same ImageView objects can be
			// placed again in the new PictureLayout built by setLayout.
			for (int i = 0; i < mImages.length; i++) {
				for (int j = 0; j < mImages[i].length; j++) {
					ImageView img = mImages[i][j];
					LinearLayout pa = (LinearLayout)img.getParent();
					pa.removeView(img);
				}
			}
			
			setLayout();
			
			// Ids are read row by row and joined into one string.
			for (int i = 0; i < mImages.length; i++) {
				for (int j = 0; j < mImages[i].length; j++) {
								
					str += mImages[i][j].getId();
				
				}
			}
			
			
			// Each expected string requires row r, column c to hold the piece cut at x =
			// c*mImageWidth, y = r*mImageHeight, so level 2 expects ids 1,3,2,4. Other sizes never
			// succeed.
			switch (mLevelNow) {
			case 2:
				if(str.equals("1324")){   //success
					
					success();
				}
				break;
			case 3:
				if(str.equals("147258369")){   //success
					success();
				}
				break;
			case 4:
				if(str.equals("15913261014371115481216")){   //success
					success();
				}
				break;
			case 5:
				if(str.equals("16111621271217223813182349141924510152025")){   //success
					success();
				}
				break;
			
			default:
				break;
			}
		}else{
			System.out.println("not link....");
			AlertDialog.Builder builder = new AlertDialog.Builder(PintuActivity.this);
			builder.setTitle(R.string.dialog);
			builder.setMessage(R.string.cannot_change);
			// This button only closes the dialog; the caller resets the tap state either way.
			builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
			
		}
		
	}
	
	/*
	 * 成功方法
	 */
	public void success(){
		MusicPlayer.playSoundPuzzleSuccess();
		
		Intent sendIntent = new Intent(PintuActivity.this, GameMainActivity.class);
		Bundle bundle = new Bundle();
		// The caller receives result code 1 with PINTU_RESULT = 1; the intent's target class plays
		// no part in setResult.
		bundle.putInt("PINTU_RESULT", 1);
		sendIntent.putExtras(bundle);
		setResult(1, sendIntent);
		
		finish();		//回退的主Activity
		System.out.println("success");
	}
	
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back opens HomePageActivity with the current cpid and STATE false, broadcasts
	    // CLOSE_GMACTIVITY and finishes this screen; the key still goes to super afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        Intent mIntent = new Intent(PintuActivity.this, HomePageActivity.class);  
	        Bundle mBundle = new Bundle( );         
			mBundle.putInt("CURRENT_CPID", Global.currentCpid);
			mBundle.putBoolean("STATE", false);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			sendBroadcast(new Intent("CLOSE_GMACTIVITY"));
			finish();  
	    }
	    return super.onKeyDown(keyCode, event);  

	} 
	

	////////////////////////////////////////////////////////////////
	///设置金币不够时的对话框
		class NoCoinsDialog extends Dialog implements View.OnClickListener{
			private Context context;
			private Button yesButton;
			private Button noButton;
					
			/**
			 * UseReduceToolDialog builds this dialog with the GmWinDialog theme when
			 * Global.USER_COINS is below the level-down price.
			 */
			public NoCoinsDialog(Context context) {
				super(context);
				this.context = context;
			}
			
		    public NoCoinsDialog(Context context, int theme) {
		        super(context, theme);
		        this.context=context;
		    }
		    
		    @Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.imggm_nocoins_dialog);
				yesButton=(Button)findViewById(R.id.imgame_nocoins_dialog_yes_bt);
				noButton=(Button)findViewById(R.id.imgame_nocoins_dialog_no_bt);
				yesButton.setOnClickListener(this);
				noButton.setOnClickListener(this);
				
				// Initialises MusicPlayer if it is not available, so the button sounds can play.
				if(!MusicPlayer.isAvailable()){
					MusicPlayer.init(PintuActivity.this);
				}
				
			}
		    @Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.imgame_nocoins_dialog_yes_bt:
					MusicPlayer.playSoundButtonClick();
					// Yes opens PayGuideActivity over the puzzle and closes the dialog; no only
					// closes it.
					Intent payIntent = new Intent(PintuActivity.this, PayGuideActivity.class);
					PintuActivity.this.startActivity(payIntent);
					dismiss();
					break;
				case R.id.imgame_nocoins_dialog_no_bt:
					MusicPlayer.playSoundButtonClick();
					dismiss();
					break;
				default:
					break;
				}
			}				
		}
		///////////////////////////////////////////////////////////////
		
	class SourceBtnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Ignored once a reduction has been bought.
			if(userTimes == 0){
				UseReduceToolDialog uDialog = new UseReduceToolDialog(PintuActivity.this, R.style.GmWinDialog);
		    	uDialog.show();
			}
		}
	}
	
	class UseReduceToolDialog extends Dialog implements View.OnClickListener{
		private Context context;
		private Button yesButton;
		private Button noButton;
		private TextView gmWinTv;
		private TextView costTextView;
		
		public UseReduceToolDialog(Context context) {
			super(context);
			this.context = context;
		}
		
	    public UseReduceToolDialog(Context context, int theme) {
	        super(context, theme);
	        this.context=context;
	    }
	    
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imggm_usetool_dialog);
			yesButton=(Button)findViewById(R.id.imgame_usetool_dialog_yes_bt);
			noButton=(Button)findViewById(R.id.imgame_usetool_dialog_no_bt);
			costTextView = (TextView)findViewById(R.id.imgame_usetool_dialog_tip_tv);
			costTextView.setText("是否愿意花50个金币降低拼图难度");
			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
		}
		
	    @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgame_usetool_dialog_yes_bt:
				
				MusicPlayer.playSoundButtonClick();
				//在此判断，当前用户的金币是否够，如果够再进行使用，否则弹出提示
				if(userTimes == 0){
					if(Global.USER_COINS < Global.COINS_PROP_LEVEL_DOWN){
						NoCoinsDialog noCoinsDialog = new NoCoinsDialog(context, R.style.GmWinDialog);
						noCoinsDialog.show();
					}else{
						reduceLevel();
					}					
				}

				dismiss();
				
				break;
			case R.id.imgame_usetool_dialog_no_bt:
				MusicPlayer.playSoundButtonClick();
				dismiss();
				break;
			default:
				break;
			}
		}
	}
}
