package cn.com.obtavel.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.obtavel.business.assistant.Login;
import cn.com.obtavel.business.assistant.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as Android does: the application object, then the launcher and what it starts. */
public class AppRun {
	private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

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
		controllers.put(c.get(), c);
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		idle();
		return c.get();
	}

	public ActivityController<? extends Activity> controller(Activity activity) {
		return controllers.get(activity);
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

	public SharedPreferences settings() {
		return app().getSharedPreferences(BAConstants.SHARED_STRING, Context.MODE_PRIVATE);
	}

	/** Saves a session as Login does when the user keeps it. */
	public void session(String name, String merchantId, String ssid) {
		settings().edit().putString("business_name", name).putString("merchant_id", merchantId)
				.putString("ssid", ssid).putBoolean("is_save_info", true)
				.putLong("save_time", System.currentTimeMillis()).commit();
	}

	/** Logs in through the Login screen, as a user does; returns the screen. */
	public Activity login(String name, String password) throws Exception {
		Activity login = start(new Intent(app(), Login.class));
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.pssword)).setText(password);
		login.findViewById(R.id.funbut).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		return login;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.contentview);
	}

	public String loaded(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	/** The object the screen registered for the page's script under "zolandroid". */
	public Object page(Activity activity) {
		return shadowOf(webView(activity)).getJavascriptInterface("zolandroid");
	}

	/** Calls a method of the page's script object, as the page's script would: on the WebView's bridge thread. */
	public void call(Activity activity, String method, String... args) throws Exception {
		Object page = page(activity);
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = page.getClass().getMethod(method, types);
		m.setAccessible(true);
		Exception[] failure = new Exception[1];
		Thread bridge = new Thread(() -> {
			try {
				m.invoke(page, (Object[]) args);
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (failure[0] != null) {
			throw failure[0];
		}
		idle();
	}
}
