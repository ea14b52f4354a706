/*
 * Background service that polls for push messages while push is enabled in shared preferences, and
 * shows one notification per message type. The timer task built in onCreate fetches only when
 * BusinessApi.getIntegralTime differs from the stored value. Each returned map key selects a
 * target screen, a page name for URL and a notification id, and its value becomes the notification
 * text. onStart stops the service when push is off, and onDestroy cancels the timer.
 */
package cn.com.obtavel.business.assistant.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import cn.com.obtavel.business.BAConstants;
import cn.com.obtavel.business.BusinessApi;
import cn.com.obtavel.business.ZolApplication;
import cn.com.obtavel.business.assistant.CommentActivity;
import cn.com.obtavel.business.assistant.MerchantFeeActivity;
import cn.com.obtavel.business.assistant.NoteActivity;
import cn.com.obtavel.business.assistant.R;
import cn.com.obtavel.business.assistant.UntreatActivity;
import cn.com.obtavel.business.assistant.WrongPriceActivity;
import cn.com.obtavel.business.model.User;
import cn.com.obtavel.business.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpException;

public class PushService extends Service {

	/**
	 * One timer per service instance; once cancelled in onDestroy it cannot schedule again.
	 */
	private final Timer timer = new Timer();
	private NotificationManager mNotifMan;

	private static final int ORDER_ID = 1;
	private static final int ISWRONGPRICE_ID = 2;
	private static final int COMMENT_ID = 3;
	private static final int NOTE_ID = 4;
	private static final int MERCHANTFEE_ID = 5;

	public static String NOTIF_TITLE = "Demo商家助手提醒您";

	/**
	 * Id of the last notification shown, written by showNotification on the timer thread.
	 */
	int id = 0;
	private final static String TAG = "DemoPushService";
	/**
	 * Format arguments in order: page name, merchant id, session id and IMEI.
	 */
	private final static String URL = "http://lib2.wap.dealer.example/dealer_app/dealer/Html/PhoneApi/index.php?c=%s&merchant_id=%s&ssid=%s&imei=%s";

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service; binding is refused.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Log.i(TAG, "服务启动");
		User user = BusinessApi.isEffective(getApplicationContext());
		if (user != null) {
			Log.i(TAG, String.format("http://lib2.wap.dealer.example/dealer_app/dealer/Html/PhoneApi/index.php?c=OutMsg&merchant_id=%s",
					user.getMerchant_id()));
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG,BusinessApi.getIntegralTime() + "----");
				// The stored value is updated before fetching, so polls that see the same
				// getIntegralTime value skip the fetch, and a failed fetch waits until the value
				// changes.
				if (BusinessApi.getIntegralTime()!=BusinessApi.getTime_hour()) {// 检查是否到整点
					BusinessApi.setTime_hour(BusinessApi.getIntegralTime());
					User user = BusinessApi
							.isEffective(getApplicationContext());
					if (user != null) {
						Log.i(TAG, String.format("http://lib2.wap.dealer.example/dealer_app/dealer/Html/PhoneApi/index.php?c=OutMsg&merchant_id=%s",
								user.getMerchant_id()));
						try {
							HashMap<String, String> map = BusinessApi
									.getPushInfo(user.getSsid(), user
											.getMerchant_id(), PushService.this);
							// Each key yields one notification, and a repeated type reuses its id
							// and replaces the earlier one.
							if (null != map) {
								Iterator<String> iterator = map.keySet()
										.iterator();
								while (iterator.hasNext()) {
									String key = iterator.next();
									showNotification(key, map, user);
								}
							}
						} catch (HttpException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		SharedPreferences pSharedPreferences = getSharedPreferences(BAConstants.SHARED_STRING,
				MODE_PRIVATE);
		if (pSharedPreferences.getBoolean(BAConstants.SHARED_IS_PUSH, false)) {
			// First run after 5 seconds, then every 900000 ms (15 minutes); with the preference
			// unset nothing is scheduled.
			timer.schedule(task, 5000, 1000 * 60 * 15);
		}
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		SharedPreferences pSharedPreferences = getSharedPreferences(BAConstants.SHARED_STRING,
				MODE_PRIVATE);
		// Checked on every start with a default of false, so a missing preference stops the
		// service.
		if (!pSharedPreferences.getBoolean(BAConstants.SHARED_IS_PUSH, false)) {
			this.stopSelf();
		}
	}

	private void showNotification(String key,
			HashMap<String, String> map,User user) {
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The notification is removed once it is tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.ic_launcher;
		n.when = System.currentTimeMillis();
		Intent intent = null;
		ZolApplication za=(ZolApplication)getApplication();
		// Five keys are recognised, and each sets the target activity, the page name in URL and a
		// fixed id.
		if ("order".equals(key)) {
			intent = new Intent(this, UntreatActivity.class);
			intent.putExtra("url", String.format(URL, "Order", user
					.getMerchant_id(), user.getSsid(),za.getImei()));
			id = ORDER_ID;
		} else if ("iswrongprice".equals(key)) {
			intent = new Intent(this, WrongPriceActivity.class);
			intent.putExtra("url", String.format(URL, "IsWrongPrice", user
					.getMerchant_id(), user.getSsid(),za.getImei()));
			id = ISWRONGPRICE_ID;
		} else if ("comment".equals(key)) {
			intent = new Intent(this, CommentActivity.class);
			intent.putExtra("url", String
					.format(URL, "comment", user.getMerchant_id(), user
							.getSsid(),za.getImei()));
			id = COMMENT_ID;
		} else if ("note".equals(key)) {
			intent = new Intent(this, NoteActivity.class);
			intent.putExtra("url", String.format(URL, "Note", user.getMerchant_id(),
					user.getSsid(),za.getImei()));
			id = NOTE_ID;
		} else if ("merchantfee".equals(key)) {
			intent = new Intent(this, MerchantFeeActivity.class);
			intent.putExtra("url", String.format(URL, "MerchantFee", user
					.getMerchant_id(), user.getSsid(),za.getImei()));
			id = MERCHANTFEE_ID;
		}
		Log.i(TAG, key);
		// If the target activity is already in the task, the activities above it are cleared.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Different target activities give distinct PendingIntents despite the shared request code
		// 0; for the same one, FLAG_UPDATE_CURRENT swaps in the new url extra.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(this, NOTIF_TITLE, map.get(key), pi);
		// A fixed id per type means a new message replaces the previous notification of the same
		// type.
		mNotifMan.notify(id, n);
	}
}
