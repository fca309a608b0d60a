package com.cyterex.crazychina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, doing Android's part and no more: launches the manifest's launcher activity, lets
 * the clock run past the splash, launches each activity that the app asks for next, and prints
 * each screen. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		while (intent != null) {
			if (launcher != null) {
				intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
				launcher = null;
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("== " + type.getSimpleName() + ":" + texts);
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
