/*
 * Shows a one-second animation inside a dialog styled by R.style.mydialog, with the layout and
 * motion chosen by a type code passed to the constructor. The constructor stores the context and
 * then calls at most one builder, which sets the content view, finds the moving ImageView and
 * starts its animation straight away. Every motion keeps its final position through setFillAfter,
 * and offsets are given in dp and passed through DensityUtil.dp2px.
 */
package com.cyterex.crazychina.homepage;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.cyterex.crazychina.R;
import com.cyterex.crazychina.util.DensityUtil;

public class AnimationDialog extends Dialog {
    @SuppressWarnings("unused")
    private static final String TAG = "AnimationDialog";
    public static final int TYPE_OF_TRAIN = 1;
    public static final int ANIM_DURATION_OF_TRAIN = 1000;
    public static final int TYPE_OF_PLANE = 2;
    public static final int ANIM_DURATION_OF_PLANE = 1000;
    public static final int TYPE_OF_CAR = 3;
    public static final int ANIM_DURATION_OF_CAR = 1000;
    public static final int TYPE_OF_UNINITIALED = 0;
    private Context context;

    private ImageView moveIv;
    private ImageView bgIv;

    /**
     * This form sets no layout and leaves context null, and none of the animation builders runs
     * from it.
     */
    public AnimationDialog(Context context) {
        super(context);
    }

    public AnimationDialog(Context context, int dialogType) {
        super(context, R.style.mydialog);
        // Must be assigned before the switch, since each builder passes context to
        // DensityUtil.dp2px.
        this.context = context;
        switch (dialogType) {
            case TYPE_OF_TRAIN:
                trainAnimDialog();
                break;
            case TYPE_OF_PLANE:
                airplaneAnimDialog();
                break;
            case TYPE_OF_CAR:
                carAnimDialog();
                break;
            // TYPE_OF_UNINITIALED, like any code not listed, leaves the dialog with no content
            // view.
            case TYPE_OF_UNINITIALED:
                break;
        }
    }

    private void trainAnimDialog() {
        setContentView(R.layout.train_dialog);
        moveIv = (ImageView) findViewById(R.id.train_dialog_train_iv);
        int xDelta = DensityUtil.dp2px(context, 380);
        Animation animation = new TranslateAnimation(0, xDelta, 0, 0);
        animation.setDuration(ANIM_DURATION_OF_TRAIN);
        animation.setFillAfter(true);
        moveIv.startAnimation(animation);
    }

    private void carAnimDialog() {
        setContentView(R.layout.animaiton_dialog_card);
        moveIv = (ImageView) findViewById(R.id.animation_dialog_card_card_iv);
        // Grows from 5% to full size, pivoting on the horizontal centre of the top edge (0.5 and
        // 0.0 of its own size).
        Animation scaleAnimation = new ScaleAnimation(0.05f, 1f, 0.05f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.f);
        int yDelta = -DensityUtil.dp2px(context, 100);
        Animation translateAnimation = new TranslateAnimation(0, 0, yDelta, 0);
        // false lets each child keep its own interpolator; setDuration on the set gives both
        // children the 1000 ms duration.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setDuration(ANIM_DURATION_OF_CAR);
        set.setFillAfter(true);
        moveIv.startAnimation(set);
    }

    private void airplaneAnimDialog() {
        setContentView(R.layout.animaiton_dialog_plane);
        moveIv = (ImageView) findViewById(R.id.animation_dialog_plane_plane_iv);
        int xDelta = DensityUtil.dp2px(context, 160);
        // Negative y moves up on screen, so the plane travels 160 dp right and 160 dp up.
        int yDelta = -DensityUtil.dp2px(context, 160);
        Animation animation = new TranslateAnimation(0, xDelta, 0, yDelta);
        animation.setDuration(ANIM_DURATION_OF_PLANE);
        animation.setFillAfter(true);
        moveIv.startAnimation(animation);
    }
}
