/*
 * Builds activities straight from their intents rather than driving a launcher. open() reads the
 * explicit component's class name and runs it through Robolectric setup. Each screen is then read
 * by walking its decor view recursively and printing the text of every visible non-empty TextView.
 * The start sequence is launcher, then the activity the launcher started, then optionally the
 * activity a device button started.
 */
package com.SELMETO.MediaPlus2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.SELMETO.MediaPlus3.R;

/**
 * The README's start command, not a test of its own: starts the app as a phone does, in Robolectric,
 * with the camera stand-in on loopback, and prints the screen in front (then, with -Dfamily=kx|k|m1,
 * the screen that the device button opens).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.camera();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = open(launch);
		// The launcher hands off by finishing itself, so this polls isFinishing for up to 5000 ms;
		// the result is not checked before the next started activity is read.
		AppTestSupport.waitFor(front::isFinishing, 5000);
		front = open(shadowOf(front).getNextStartedActivity());
		print(front);
		String family = System.getProperty("family", "");
		// Any other value, including the empty default, maps to 0 and no button is clicked; for
		// example -Dfamily=m1 clicks R.id.m_bt_m1.
		int button = family.equals("kx") ? R.id.m_bt_kx : family.equals("k") ? R.id.m_bt_k
				: family.equals("m1") ? R.id.m_bt_m1 : 0;
		if (button != 0) {
			front.findViewById(button).performClick();
			print(open(shadowOf(front).getNextStartedActivity()));
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		// The unchecked cast holds only if the intent names an Activity subclass explicitly;
		// setup() takes it through create, start and resume so its views exist before printing.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void print(Activity activity) {
		System.out.println("In front: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Returning here prunes the whole subtree, so text under a hidden container is never
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
