/*
 * Checks the screen the launcher opens on a saved session. It covers the title and page address
 * built from that session, the links the page's WebViewClient turns into other screens, the
 * answers the page script sends through the bridge object, and the options menu. Each test gets a
 * fresh main activity from savedSession.
 */
package cn.com.obtavel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.obtavel.business.assistant.About;
import cn.com.obtavel.business.assistant.Advise;
import cn.com.obtavel.business.assistant.CommentActivity;
import cn.com.obtavel.business.assistant.Login;
import cn.com.obtavel.business.assistant.MerchantFeeActivity;
import cn.com.obtavel.business.assistant.More;
import cn.com.obtavel.business.assistant.NoteActivity;
import cn.com.obtavel.business.assistant.R;
import cn.com.obtavel.business.assistant.SetAccount;
import cn.com.obtavel.business.assistant.UntreatActivity;
import cn.com.obtavel.business.assistant.WrongPriceActivity;
import cn.com.obtavel.business.util.AuthjsObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: dashboard, its links, the page's answers and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private final AppRun run = new AppRun();
	private Activity main;

	/**
	 * The session is saved before launch because the main screen takes merchant id, ssid and name
	 * from it as it comes up.
	 */
	@Before
	public void savedSession() throws Exception {
		run.session("中关村数码科技旗舰店", "1001", "s1");
		main = run.launch();
	}

	/**
	 * Pops the next intent the main screen started, so each call sees a new one; null means
	 * nothing was started since the last call.
	 */
	private String started() {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void dashboardShowsTheSavedMerchant() throws Exception {
		// The ten-character merchant name comes back as its first eight characters and two dots;
		// the four-character name used later is shown whole.
		assertEquals("中关村数码科技旗..", ((TextView) main.findViewById(R.id.titlelabel)).getText().toString());
		// The address carries the session's merchant id and ssid, then is_android=1 and imei=null,
		// as no device id is given here.
		assertEquals("http://dealer-api.example/dealer_app/dealer_test/Html/PhoneApi/index.php?c=Default&merchant_id=1001&ssid=s1&is_android=1&imei=null",
				run.loaded(main));
		main.findViewById(R.id.mainref).performClick();
		assertEquals(1, shadowOf(run.webView(main)).getReloadInvocations());
		main.findViewById(R.id.funbut).performClick();
		assertEquals(Login.class.getName(), started());

		run.session("小米专卖", "1002", "s2");
		// A pause and resume after a new session is saved shows the screen rereads the session on
		// resume, for both title and address.
		run.controller(main).pause().resume();
		assertEquals("小米专卖", ((TextView) main.findViewById(R.id.titlelabel)).getText().toString());
		assertTrue(run.loaded(main).contains("merchant_id=1002&ssid=s2"));
	}

	@Test
	public void dashboardLinksOpenTheirScreens() throws Exception {
		WebView web = run.webView(main);
		String page = "http://dealer-api.example/dealer_app/dealer_test/Html/PhoneApi/index.php?c=";
		String[][] links = { { "Order", UntreatActivity.class.getName() },
				{ "IsWrongPrice", WrongPriceActivity.class.getName() }, { "comment", CommentActivity.class.getName() },
				{ "Note", NoteActivity.class.getName() }, { "MerchantFee", MerchantFeeActivity.class.getName() } };
		for (String[] link : links) {
			// Each key after c= makes the client return true and start its screen, passing the
			// link with is_android=1&imei=null appended as the url extra.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + link[0]));
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(link[1], opened.getComponent().getClassName());
			assertEquals(page + link[0] + "&is_android=1&imei=null", opened.getStringExtra("url"));
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "More");
		assertEquals(More.class.getName(), started());

		// With the numbers 5 and 2 the dialog calls this the third use with three uses left;
		// confirming runs the page's show_ajax script.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "all_times&5&2");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("今天是您第3次使用此功能,您还有3次使用权限,确定吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
		assertEquals("javascript:show_ajax()", run.loaded(main));
	}

	@Test
	public void pageAnswers() throws Exception {
		// Code -1 means one refresh per half hour, 0 that the count is used up, -2 a failed
		// refresh, and 3 is shown as three refreshes used.
		String[][] answers = { { "-1", "半小时内只能刷新一次" }, { "0", "次数用完了" }, { "-2", "刷新失败" }, { "3", "已使用刷新次数3" } };
		for (String[] answer : answers) {
			// run.call invokes the method on a separate thread named JavaBridge, as WebView does,
			// then idles the main looper before the toast is read.
			run.call(main, "getRefreshNnum", answer[0]);
			assertEquals(answer[1], run.toast());
		}
		((AuthjsObject) run.page(main)).show("<div>dashboard</div>");
		// Page HTML passed to show starts no screen, while the string -1 ends the session: ssid
		// removed, main screen finishing and Login opened with an account-expired toast.
		assertNull(started());
		((AuthjsObject) run.page(main)).show("-1");
		assertNull(run.settings().getString("ssid", null));
		assertTrue(main.isFinishing());
		Activity login = run.next(main);
		assertEquals("账号信息失效,请重新登陆", run.toast());
		assertTrue(login instanceof Login);
	}

	@Test
	public void mainMenu() throws Exception {
		Object[][] items = { { R.id.menu_setting, SetAccount.class }, { R.id.menu_about, About.class },
				{ R.id.menu_suggest, Advise.class } };
		for (Object[] item : items) {
			shadowOf(main).clickMenuItem((Integer) item[0]);
			assertEquals(((Class<?>) item[1]).getName(), started());
		}
		// Quit asks first: the session stays stored until the positive button is pressed, which
		// then empties every setting and finishes the main screen.
		shadowOf(main).clickMenuItem(R.id.menu_quit);
		assertTrue(run.settings().contains("ssid"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
		assertTrue(run.settings().getAll().isEmpty());
		assertTrue(main.isFinishing());
	}
}
