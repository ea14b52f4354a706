/*
 * Settings screen that sends taps to the account, feedback and about screens and lets the user
 * switch push notifications on or off. The push choice is kept as a boolean in private shared
 * preferences, and it reads as true when nothing is stored yet. Each change to the box both saves
 * that value and starts or stops PushService. One Intent instance serves every navigation tap, and
 * its target class is reset before each start.
 */
package cn.com.obtavel.business.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.obtavel.business.BAConstants;
import cn.com.obtavel.business.assistant.push.PushService;

/**
 * 更多界面
 */
public class More extends Activity implements View.OnClickListener {

	// 内容。
	private Intent intent;
	// 是否接受推送信息
	private CheckBox acceptPushNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Shared by all navigation taps; onClick sets its target class just before each
		// startActivity.
		intent = new Intent();
		// 初始化界面设计。
		findViewById(R.id.funbut).setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(this);

		((TextView) findViewById(R.id.titlelabel)).setText(getString(R.string.more));
		findViewById(R.id.account_set).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.advise).setOnClickListener(this);
		acceptPushNotification=(CheckBox)this.findViewById(R.id.accept_push_notification);
		// The listener is attached before the setChecked call below. Restoring the saved state
		// therefore fires it whenever the saved value differs from the box's current state, which
		// saves the value again and starts or stops PushService.
		acceptPushNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					getSharedPreferences(BAConstants.SHARED_STRING, MODE_PRIVATE).edit().putBoolean(BAConstants.SHARED_IS_PUSH, true).commit();
				}else{
					getSharedPreferences(BAConstants.SHARED_STRING, MODE_PRIVATE).edit().putBoolean(BAConstants.SHARED_IS_PUSH, false).commit();

				}
				isGetPushInfo(isChecked);
			}
		});
		// Reads true when no value has been stored yet, so push starts out enabled.
		acceptPushNotification.setChecked(getSharedPreferences(BAConstants.SHARED_STRING, MODE_PRIVATE).getBoolean(BAConstants.SHARED_IS_PUSH, true));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the preference each time the screen comes back. If the value changed, the
		// listener runs and the service is started or stopped to match.
		acceptPushNotification.setChecked(getSharedPreferences(BAConstants.SHARED_STRING, MODE_PRIVATE).getBoolean(BAConstants.SHARED_IS_PUSH, true));
	}
	/**
	 * 是否接收推送信息
	 * @param isget
	 */
	private void isGetPushInfo(boolean isget) {
		// One explicit intent serves both calls; stopService simply returns false if the service
		// is not running.
		Intent startIntent = new Intent(this, PushService.class);
		if (isget) {
			startService(startIntent);
		} else {
			stopService(startIntent);
		}
	}

	@Override
	public void onClick(View v) {

		// Clicks on any other view fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.account_set:
			// 账户设置
			intent.setClass(this, SetAccount.class);
			startActivity(intent);
			break;
		case R.id.advise:
			// 意见反馈
			intent.setClass(this, Advise.class);
			startActivity(intent);
			break;
		case R.id.about:
			intent.setClass(this, About.class);
			startActivity(intent);
			break;
		}
	}
}
