/*
 * Exercises the jobs that send requests to the portal: login, launch and install reports, push
 * polling and its notifications, comment replies and deletes, and feedback. PortalStub is started
 * before each test and answers the requests, and tests read its counters and kept bodies to see
 * what arrived. Work done off the main thread is waited for with run.await. Toasts are reset
 * before each action so that wait ends on the new toast.
 */
package cn.com.obtavel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import cn.com.obtavel.business.assistant.Advise;
import cn.com.obtavel.business.assistant.BusinessAssistantActivity;
import cn.com.obtavel.business.assistant.R;
import cn.com.obtavel.business.assistant.ReplyActivity;
import cn.com.obtavel.business.assistant.UntreatActivity;
import cn.com.obtavel.business.assistant.push.PushService;
import cn.com.obtavel.business.util.HttpHelper;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

/** The jobs that talk to the portal (its stand-in in stubs/). */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
	private final AppRun run = new AppRun();

	@Before
	public void portal() throws Exception {
		PortalStub.start();
	}

	@Test
	public void loginSavesSessionAndOpensMainScreen() throws Exception {
		// A good login saves merchant id, name, ssid, user name, the keep flag and a save time,
		// then finishes Login and starts the main screen with isRestart set.
		Activity login = run.login("shop1001", "pass1001");
		assertEquals("登陆成功", run.toast());
		assertEquals("1001", run.settings().getString("merchant_id", null));
		assertEquals("中关村数码科技旗舰店", run.settings().getString("business_name", null));
		assertNotNull(run.settings().getString("ssid", null));
		assertEquals("shop1001", run.settings().getString("user_name", null));
		assertTrue(run.settings().getBoolean("is_save_info", false));
		assertTrue(run.settings().getLong("save_time", 0) > 0);
		assertTrue(login.isFinishing());
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(BusinessAssistantActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isRestart", false));
	}

	@Test
	public void loginRefusals() throws Exception {
		// An empty password is refused with a toast asking for a valid name and password.
		Activity login = run.login("shop1001", "");
		assertEquals("请输入合法的用户名和密码", run.toast());
		// Without the reset, run.login's wait for a toast would end at once on the previous one.
		ShadowToast.reset();
		run.login("shop1001", "wrong");
		assertEquals("登陆失败，请检查用户名和密码", run.toast());
		// A refused password leaves no merchant id stored.
		assertNull(run.settings().getString("merchant_id", null));
		ShadowToast.reset();
		// With the portal stopped the login ends in a network-failure toast; the finally block
		// starts the portal again whatever the assertion does.
		PortalStub.stop();
		try {
			run.login("shop1001", "pass1001");
			assertEquals("网络连接失败", run.toast());
		} finally {
			PortalStub.start();
		}
		login.findViewById(R.id.back).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void launchAndInstallAreReported() throws Exception {
		TelephonyManager tm = (TelephonyManager) run.app().getSystemService(Context.TELEPHONY_SERVICE);
		// onCreate is run again after the device id is set, and the imei it then reports is the
		// key for the portal's counters.
		shadowOf(tm).setDeviceId("860000000000007");
		run.app().onCreate();
		String imei = run.app().getImei();
		run.launch();
		// The first launch reports one launch and one install for version 1.0, and the Settings
		// preferences then hold 1 under key 1.0.
		assertTrue(run.await(() -> PortalStub.launches(imei) == 1 && PortalStub.installs(imei, "1.0") == 1));
		assertTrue(run.await(() -> run.app().getSharedPreferences("Settings", 0).getInt("1.0", 0) == 1));
		// A second launch plus a start with isRestart bring launches to two, not three; the 300 ms
		// pause catches any late extra report, and install stays at one.
		run.launch();
		Intent restart = new Intent(run.app(), BusinessAssistantActivity.class).putExtra("isRestart", true);
		run.start(restart);
		assertTrue(run.await(() -> PortalStub.launches(imei) == 2));
		Thread.sleep(300);
		assertEquals(2, PortalStub.launches(imei));
		assertEquals(1, PortalStub.installs(imei, "1.0"));
	}

	@Test
	public void pushServicePostsOneNotificationPerPendingKind() throws Exception {
		run.login("shop1002", "pass1002");
		run.settings().edit().putBoolean("is_push", true).commit();
		// getPushInfo maps each pending kind to its text; for merchant 1002 only order is present,
		// and a stale ssid gives null instead of a map.
		HashMap<String, String> pending = BusinessApi.getPushInfo(run.settings().getString("ssid", null), "1002", run.app());
		assertEquals("1个未完成订单", pending.get("order"));
		assertNull(pending.get("note"));
		assertNull(BusinessApi.getPushInfo("stale", "1002", run.app()));

		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) run.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification per map entry; the order one has id 1 and its intent opens the
		// unhandled-order screen on that merchant's Order page.
		assertTrue(run.await(() -> shadowOf(nm).size() == pending.size()));
		Notification order = shadowOf(nm).getNotification(1);
		assertEquals("1个未完成订单", shadowOf(order).getContentText().toString());
		Intent opens = shadowOf(order.contentIntent).getSavedIntent();
		assertEquals(UntreatActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getStringExtra("url").contains("c=Order&merchant_id=1002"));
	}

	@Test
	public void pushStartsAtBootAndStopsWhenOff() throws Exception {
		run.launch();
		// Launching starts PushService and so does the boot broadcast; with no session and is_push
		// never written, the service stops itself on its first command.
		assertEquals(PushService.class.getName(), shadowOf(run.app()).getNextStartedService().getComponent().getClassName());
		run.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run.idle();
		assertEquals(PushService.class.getName(), shadowOf(run.app()).getNextStartedService().getComponent().getClassName());
		PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void stoppedPushServicePollsNoMore() throws Exception {
		run.login("shop1002", "pass1002");
		run.settings().edit().putBoolean("is_push", true).commit();
		// setTime_hour(-1) is set before the service runs; the service is destroyed after one
		// command, and six seconds later no notification has been posted.
		BusinessApi.setTime_hour(-1);
		Robolectric.buildService(PushService.class).create().startCommand(0, 1).destroy();
		Thread.sleep(6000);
		NotificationManager nm = (NotificationManager) run.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void refusedRequestsGiveBackTheirConnections() throws Exception {
		// Three requests to a missing page, failures ignored, must all return or throw within the
		// 20-second join, or the live thread fails the test.
		Thread requests = new Thread(() -> {
			for (int i = 0; i < 3; i++) {
				try {
					HttpHelper.doRequest("http://lib2.dealer-portal.example/missing.php", null);
				} catch (Exception refused) {
				}
			}
		});
		requests.start();
		requests.join(20000);
		assertFalse(requests.isAlive());
	}

	@Test
	public void replyToComment() throws Exception {
		run.login("shop1001", "pass1001");
		Activity reply = run.start(new Intent(run.app(), ReplyActivity.class).putExtra("cid", "12"));
		EditText edit = (EditText) reply.findViewById(R.id.replyedit);
		edit.setText("谢谢支持");
		shadowOf(reply).setCurrentFocus(edit); // the field has the focus while the user types
		ShadowToast.reset();
		// A reply to comment 12 is accepted and clears the field.
		reply.findViewById(R.id.funbut).performClick();
		assertTrue(run.await(() -> ShadowToast.getLatestToast() != null));
		assertEquals("回复成功", run.toast());
		assertEquals("", edit.getText().toString());

		reply = run.start(new Intent(run.app(), ReplyActivity.class).putExtra("cid", "21"));
		((EditText) reply.findViewById(R.id.replyedit)).setText("不是本店的留言");
		ShadowToast.reset();
		// The portal refuses a reply to comment 21, shown as a try-again-later toast.
		reply.findViewById(R.id.funbut).performClick();
		assertTrue(run.await(() -> ShadowToast.getLatestToast() != null));
		assertEquals("回复失败,请稍候再试", run.toast());

		((EditText) reply.findViewById(R.id.replyedit)).setText("  ");
		ShadowToast.reset();
		// Text of only spaces sends nothing: after 1.5 seconds and an idle there is still no
		// toast.
		reply.findViewById(R.id.funbut).performClick();
		Thread.sleep(1500);
		run.idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void deleteComment() throws Exception {
		run.login("shop1001", "pass1001");
		// Deleting the same comment twice gives 1 the first time and 0 the second.
		assertEquals("1", BusinessApi.DeleteComment(run.app(), "11"));
		assertEquals("0", BusinessApi.DeleteComment(run.app(), "11"));
	}

	@Test
	public void feedback() throws Exception {
		Activity advise = run.start(new Intent(run.app(), Advise.class));
		((EditText) advise.findViewById(R.id.advise_text)).setText("希望增加订单搜索");
		((EditText) advise.findViewById(R.id.email_text)).setText("not-a-mail");
		// A malformed address is refused without waiting, with a fill-in-valid-information toast.
		advise.findViewById(R.id.funbut).performClick();
		assertEquals("请填写合法信息", run.toast());
		ShadowToast.reset();
		((EditText) advise.findViewById(R.id.email_text)).setText("boss@shop.example");
		advise.findViewById(R.id.funbut).performClick();
		// A valid address sends the text and finishes the screen, and the portal keeps a body
		// whose content element holds the suggestion.
		assertTrue(run.await(() -> ShadowToast.getLatestToast() != null));
		assertEquals("发送成功", run.toast());
		assertTrue(advise.isFinishing());
		List<String> kept = PortalStub.feedback();
		assertTrue(kept.get(kept.size() - 1).contains("<content>希望增加订单搜索</content>"));
	}
}
