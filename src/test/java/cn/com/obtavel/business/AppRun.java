package cn.com.obtavel.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as Android does: the application object, then the launcher and what it starts. */
public class AppRun {

	public ZolApplication app() {
		return (ZolApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's LAUNCHER activity. */
	public Activity launch() throws Exception {
		Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(main);
	}

	/** Creates the activity an intent names; one that finishes in onCreate goes no further, as on Android. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		idle();
		return c.get();
	}

	/** Opens the screen that an activity asked for last. */
	public Activity next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
