/*
 * Shows the guide picture and, on a tap of it, opens the home page and closes itself. When
 * decoding the picture returns null, the view gets no background but still takes the tap.
 */
package com.cyterex.crazychina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyterex.crazychina.util.ImageFactoryUtil;
import com.cyterex.crazychina.util.UtilFunc;

/**
 * Guide shown once after the first launch; a tap opens the home map.
 */
public class GuidePageActivity extends Activity implements View.OnClickListener {

	private ImageView guideImageView;
	private Bitmap guideImageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		guideImageView = (ImageView) findViewById(R.id.guide_page_iv);
		guideImageBitmap = ImageFactoryUtil.getDecodeBitmap(this, R.drawable.guide_page);
		if (guideImageBitmap != null) {
			guideImageView.setBackgroundDrawable(UtilFunc.bitmapToDrawable(getResources(), guideImageBitmap));
		}
		guideImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, HomePageActivity.class));
		// Finishing removes the guide from the back stack, so Back from the home page does not
		// return to it.
		finish();
	}
}
