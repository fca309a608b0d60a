/*
 * Shows the puzzle guide picture full screen and closes on a tap. PintuActivity starts it on the
 * first puzzle, after that puzzle's layout is already built.
 */
package com.cyterex.crazychina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyterex.crazychina.util.ImageFactoryUtil;
import com.cyterex.crazychina.util.UtilFunc;

public class PintuGuideActivity extends Activity implements View.OnClickListener{

	private ImageView guideImageView;
	private Bitmap guideImageBitmap;
	private Drawable guideImageDrawable;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pintu_guide_layout);
		guideImageView = (ImageView) findViewById(R.id.dialog_pintu_guide_iv);
		guideImageBitmap = ImageFactoryUtil.getDecodeBitmap(this, R.drawable.pintu_guide);
		// The background is set only when decoding succeeds; the tap listener is attached
		// regardless, so the screen can still be closed.
		if(guideImageBitmap != null){
			guideImageDrawable = UtilFunc.bitmapToDrawable(getResources(), guideImageBitmap);
			guideImageView.setBackgroundDrawable(guideImageDrawable);
		}
		guideImageView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_pintu_guide_iv:
			
			Intent sendIntent = new Intent(PintuGuideActivity.this, GameMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("PINTU_Gu", 1);
			sendIntent.putExtras(bundle);
			PintuGuideActivity.this.finish();
			
			break;

		default:
			break;
		}
		
	}
	
	
}
