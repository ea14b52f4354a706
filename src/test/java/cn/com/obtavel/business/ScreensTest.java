/*
 * Drives the inner screens from the page address they are opened with, then checks the title, the
 * address loaded, where each tapped link goes, and the dialogs the page script opens through the
 * bridge object. Those dialogs send scripts back into the page, and the loaded address shows which
 * ran. The settings screens More, SetAccount and About are checked by their clicks and the
 * settings they write. Helpers open a screen with a url extra, feed a link to its WebViewClient,
 * and fill and confirm a dialog.
 */
package cn.com.obtavel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obtavel.business.assistant.About;
import cn.com.obtavel.business.assistant.Advise;
import cn.com.obtavel.business.assistant.CommentActivity;
import cn.com.obtavel.business.assistant.Login;
import cn.com.obtavel.business.assistant.MerchantFeeActivity;
import cn.com.obtavel.business.assistant.More;
import cn.com.obtavel.business.assistant.NoteActivity;
import cn.com.obtavel.business.assistant.NoteInfoActivity;
import cn.com.obtavel.business.assistant.OrderInfoActivity;
import cn.com.obtavel.business.assistant.R;
import cn.com.obtavel.business.assistant.ReplyActivity;
import cn.com.obtavel.business.assistant.SetAccount;
import cn.com.obtavel.business.assistant.UntreatActivity;
import cn.com.obtavel.business.assistant.WrongPriceActivity;
import cn.com.obtavel.business.assistant.push.PushService;
import cn.com.obtavel.business.util.ZolBusWebviewClient;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inner screens that the portal's pages drive, and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static final String PAGE = "http://lib2.wap.dealer.example/dealer_app/dealer/Html/PhoneApi/index.php?c=";
	/**
	 * The tail screens add to a link they pass on or load in place; imei=null because these tests
	 * set no device id.
	 */
	private static final String SUFFIX = "&is_android=1&imei=null";
	private final AppRun run = new AppRun();

	private Activity open(Class<? extends Activity> screen, String url) throws Exception {
		return run.start(new Intent(run.app(), screen).putExtra("url", url));
	}

	private String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.titlelabel)).getText().toString();
	}

	/**
	 * Feeds url to the screen's WebViewClient as a tapped link would, and pops the intent it
	 * started, or null when the link loaded in place.
	 */
	private Intent click(Activity screen, String url) {
		WebView web = run.webView(screen);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Fills one field of the dialog, presses its positive button and idles the main looper so the
	 * screen's response has run.
	 */
	private void submit(Dialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
	}

	@Test
	public void untreatedOrdersRouteTheirLinks() throws Exception {
		Activity list = open(UntreatActivity.class, PAGE + "Order&merchant_id=1001");
		assertEquals("未处理订单", title(list));
		// The url extra is loaded as given, with no suffix; links the screen passes on or loads in
		// place gain it.
		assertEquals(PAGE + "Order&merchant_id=1001", run.loaded(list));
		list.findViewById(R.id.funbut).performClick();
		assertEquals(1, shadowOf(run.webView(list)).getReloadInvocations());

		// order_type=6 opens the detail as already confirmed and order_type=0 as not; a further
		// Order list page stays in this screen, and Help opens a screen.
		Intent detail = click(list, PAGE + "OrderDetail&order_id=88&merchant_id=1001&order_type=6");
		assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("confirm", false));
		assertEquals(PAGE + "OrderDetail&order_id=88&merchant_id=1001&order_type=6" + SUFFIX, detail.getStringExtra("url"));
		assertFalse(click(list, PAGE + "OrderDetail&order_id=89&merchant_id=1001&order_type=0").getBooleanExtra("confirm", true));
		assertNull(click(list, PAGE + "Order&order_type=0&page=2"));
		assertEquals(PAGE + "Order&order_type=0&page=2" + SUFFIX, run.loaded(list));
		assertEquals(PAGE + "Help" + SUFFIX, click(list, PAGE + "Help").getStringExtra("url"));

		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	@Test
	public void orderDetailEditsPriceAndStatus() throws Exception {
		String url = PAGE + "OrderDetail&order_id=88&merchant_id=1001&order_type=0" + SUFFIX;
		Activity order = open(OrderInfoActivity.class, url);
		// The title is built from order_id, so 88 gives order number 88.
		assertEquals("订单号:88", title(order));
		assertEquals(url, run.loaded(order));
		// The function button asks the page to add a price input.
		order.findViewById(R.id.funbut).performClick();
		run.idle();
		assertEquals("javascript:addPriceInput()", run.loaded(order));

		// The page reports 800 and 1000; with those, 400 is refused with a not-below-half toast
		// and 600 goes to the page as save(600).
		run.call(order, "getOrderPrice", "800", "1000");
		submit(ShadowAlertDialog.getLatestAlertDialog(), R.id.editorder, "400");
		// The clock moves on four seconds so that delayed work the screen posted has run before
		// the toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("修改后的价格不能低于总价的0.5倍", run.toast());
		run.call(order, "getOrderPrice", "800", "1000");
		submit(ShadowAlertDialog.getLatestAlertDialog(), R.id.editorder, "600");
		assertEquals("javascript:save(600)", run.loaded(order));
		// httpRequestOK with 1 shows success and with 0 failure, each read after two seconds of
		// looper time.
		run.call(order, "httpRequestOK", "1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("修改成功", run.toast());
		run.call(order, "httpRequestOK", "0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("修改失败", run.toast());

		// Confirming save sets status 2 in the page and the application's value for order 88
		// becomes 1; a new detail screen for that order then has no save item but keeps cancel.
		shadowOf(order).clickMenuItem(R.id.orderinfosave);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
		assertEquals("javascript:setOrderStatus(2);", run.loaded(order));
		assertEquals(1, run.app().getOrderIdValue("88"));
		RoboMenu menu = preparedMenu(open(OrderInfoActivity.class, url));
		assertNull(menu.findItem(R.id.orderinfosave));
		assertNotNull(menu.findItem(R.id.orderinfocancle));

		// Cancel sets status 3, after which a new screen for the order lacks the cancel item too.
		shadowOf(order).clickMenuItem(R.id.orderinfocancle);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
		assertEquals("javascript:setOrderStatus(3);", run.loaded(order));
		assertNull(preparedMenu(open(OrderInfoActivity.class, url)).findItem(R.id.orderinfocancle));

		// A confirmed order hides the function button and declines to create an options menu.
		Activity confirmed = run.start(new Intent(run.app(), OrderInfoActivity.class).putExtra("url", url).putExtra("confirm", true));
		assertEquals(View.GONE, confirmed.findViewById(R.id.funbut).getVisibility());
		assertFalse(confirmed.onCreateOptionsMenu(new RoboMenu(confirmed)));
	}

	/**
	 * Builds the options menu as Android would: create must return true, then prepare may remove
	 * items for the order's state.
	 */
	private RoboMenu preparedMenu(Activity order) {
		RoboMenu menu = new RoboMenu(order);
		assertTrue(order.onCreateOptionsMenu(menu));
		order.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void wrongPricesKeepToTheRange() throws Exception {
		Activity prices = open(WrongPriceActivity.class, PAGE + "IsWrongPrice&merchant_id=1001");
		assertEquals("不在报价区间的产品", title(prices));
		// A range of 100-200 is shown as 100~200; 300 falls outside it and only raises a toast,
		// while 150 goes to the page as setWrongPrice(5,150).
		run.call(prices, "sendMessage", "5", "100-200");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("价格范围:100~200", ((TextView) dialog.findViewById(R.id.pricerangelabel)).getText().toString());
		submit(dialog, R.id.editwrongprice, "300");
		assertEquals("价格在规定范围外", run.toast());
		run.call(prices, "sendMessage", "5", "100-200");
		submit(ShadowAlertDialog.getLatestAlertDialog(), R.id.editwrongprice, "150");
		assertEquals("javascript:setWrongPrice(5,150)", run.loaded(prices));

		// Range 0 hides the range label and lets any number through, such as 999; an empty entry
		// gives a correct-price toast and runs no script, so the 999 call stays the last loaded.
		run.call(prices, "sendMessage", "6", "0");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.pricerangelabel).getVisibility());
		submit(dialog, R.id.editwrongprice, "999");
		assertEquals("javascript:setWrongPrice(6,999)", run.loaded(prices));
		run.call(prices, "sendMessage", "6", "0");
		submit(ShadowAlertDialog.getLatestAlertDialog(), R.id.editwrongprice, "");
		assertEquals("请输入正确的价格", run.toast());
		assertEquals("javascript:setWrongPrice(6,999)", run.loaded(prices));
	}

	@Test
	public void commentsReplyOrDelete() throws Exception {
		Activity comments = open(CommentActivity.class, PAGE + "comment&merchant_id=1001");
		assertEquals("未处理留言", title(comments));
		// getCid opens a choice dialog for that comment; the huifulabel row starts ReplyActivity
		// with the cid.
		run.call(comments, "getCid", "11");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.huifulabel).performClick();
		Intent reply = shadowOf(comments).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("11", reply.getStringExtra("cid"));

		run.call(comments, "getCid", "12");
		// The shanchulabel row asks for confirmation; the delete script for comment 12 is awaited
		// with run.await rather than read after a single idle.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shanchulabel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除本留言?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(run.await(() -> "javascript:delComment(12)".equals(run.loaded(comments))));
		// delCommentCallback 1 means deleted and 0 failed, each with its own toast.
		run.call(comments, "delCommentCallback", "1");
		assertEquals("留言删除成功", run.toast());
		run.call(comments, "delCommentCallback", "0");
		assertEquals("留言删除失败", run.toast());
	}

	@Test
	public void notesAndContracts() throws Exception {
		Activity notes = open(NoteActivity.class, PAGE + "Note&merchant_id=1001");
		assertEquals("最新公告", title(notes));
		assertEquals(PAGE + "Note&merchant_id=1001", run.loaded(notes));
		// A NoteInfo link opens the note detail, which loads the link with SUFFIX appended.
		Intent note = click(notes, PAGE + "NoteInfo&id=3");
		assertEquals(NoteInfoActivity.class.getName(), note.getComponent().getClassName());
		Activity info = run.start(note);
		assertEquals(PAGE + "NoteInfo&id=3" + SUFFIX, run.loaded(info));

		Activity fees = open(MerchantFeeActivity.class, PAGE + "MerchantFee&merchant_id=1001");
		assertEquals("即将到期的签约产品", title(fees));
		assertEquals(PAGE + "MerchantFee&merchant_id=1001", run.loaded(fees));
		// The fees screen's function button reloads the page once.
		fees.findViewById(R.id.funbut).performClick();
		assertEquals(1, shadowOf(run.webView(fees)).getReloadInvocations());
	}

	@Test
	public void keyedLinksOpenTheirScreenOthersLoadInPlace() throws Exception {
		Activity notes = open(NoteActivity.class, PAGE + "Note&merchant_id=1001");
		// A client built here knows one key, NoteInfo, and names the screen to open for it.
		ZolBusWebviewClient client = new ZolBusWebviewClient() {
			@Override
			public HashMap<String, String> getUrlTags() {
				HashMap<String, String> tags = new HashMap<String, String>();
				tags.put("NoteInfo", "公告详情");
				return tags;
			}

			@Override
			public Intent getUrlIntent() {
				return new Intent(notes, NoteInfoActivity.class);
			}
		};
		// The NoteInfo link returns true and starts that intent with the link unchanged as url and
		// the key's value as title; the Note page link returns false, so the WebView loads it and
		// nothing starts.
		assertTrue(client.shouldOverrideUrlLoading(run.webView(notes), PAGE + "NoteInfo&id=3"));
		Intent note = shadowOf(notes).getNextStartedActivity();
		assertEquals(PAGE + "NoteInfo&id=3", note.getStringExtra("url"));
		assertEquals("公告详情", note.getStringExtra("title"));
		assertFalse(client.shouldOverrideUrlLoading(run.webView(notes), PAGE + "Note&page=2"));
		assertNull(shadowOf(notes).getNextStartedActivity());
	}

	@Test
	public void moreSwitchesPushAndOpensRows() throws Exception {
		// With no is_push stored the push box starts checked; unticking writes false and stops
		// PushService, and ticking writes true and starts it.
		Activity more = run.start(new Intent(run.app(), More.class));
		assertEquals("更多", title(more));
		CheckBox push = (CheckBox) more.findViewById(R.id.accept_push_notification);
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(run.settings().getBoolean("is_push", true));
		assertEquals(PushService.class.getName(), shadowOf(run.app()).getNextStoppedService().getComponent().getClassName());
		push.performClick();
		assertTrue(run.settings().getBoolean("is_push", false));
		assertEquals(PushService.class.getName(), shadowOf(run.app()).getNextStartedService().getComponent().getClassName());

		// Each row opens its own screen.
		Object[][] rows = { { R.id.account_set, SetAccount.class }, { R.id.advise, Advise.class }, { R.id.about, About.class } };
		for (Object[] row : rows) {
			more.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void accountSettingsSwitchOrLogOut() throws Exception {
		// Without a session, SetAccount sends the user to Login.
		Activity noSession = run.start(new Intent(run.app(), SetAccount.class));
		assertEquals(Login.class.getName(), shadowOf(noSession).getNextStartedActivity().getComponent().getClassName());

		run.session("小米专卖", "1002", "s2");
		Activity account = run.start(new Intent(run.app(), SetAccount.class));
		assertEquals("账户设置", title(account));
		TextView name = (TextView) account.findViewById(R.id.business_name);
		assertEquals("小米专卖", name.getText().toString());
		// Tapping the name offers a list: item 0 opens Login, and item 1 clears every setting,
		// opens Login and finishes the screen.
		name.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Login.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		name.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(run.settings().getAll().isEmpty());
		assertEquals(Login.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		assertTrue(account.isFinishing());
	}

	@Test
	public void aboutClosesOnBack() throws Exception {
		Activity about = run.start(new Intent(run.app(), About.class));
		assertEquals("关于", title(about));
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}
}
