/*
 * Checks a cold start with no saved session: the application reports version 1.0 and the device's
 * Android release, the launcher activity finishes itself, and the next activity is the login
 * screen.
 */
package cn.com.obtavel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.com.obtavel.business.assistant.BusinessAssistantActivity;
import cn.com.obtavel.business.assistant.Login;
import cn.com.obtavel.business.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStub;

/** Job 1: the app starts as Android starts it; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithoutSessionShowsLogin() throws Exception {
		// PortalStub.start returns at once if its server is already running, so other tests may
		// also call it.
		PortalStub.start();
		AppRun run = new AppRun();
		ZolApplication app = run.app();
		assertEquals("1.0", app.getVs());
		assertEquals(android.os.Build.VERSION.RELEASE, app.getSys());
		assertTrue(app.getOsname().startsWith("android"));

		Activity launcher = run.launch();
		assertTrue(launcher instanceof BusinessAssistantActivity);
		// The launcher only passes control on and closes, so it must be finishing here.
		assertTrue(launcher.isFinishing());
		Activity shown = run.next(launcher);
		assertTrue(shown instanceof Login);
		String title = ((TextView) shown.findViewById(R.id.titlelabel)).getText().toString();
		System.out.println("screen: " + shown.getClass().getSimpleName() + ", title: " + title);
		assertEquals("商家登录", title);
	}
}
