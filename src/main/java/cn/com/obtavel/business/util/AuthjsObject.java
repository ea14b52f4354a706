/*
 * Sends the user from a BaseActivity back to the Login screen with an "info" message extra; show
 * does this only for "-1", first clearing the cache.
 */
package cn.com.obtavel.business.util;

import android.content.Intent;

import cn.com.obtavel.business.BusinessApi;
import cn.com.obtavel.business.assistant.BaseActivity;
import cn.com.obtavel.business.assistant.Login;

public class AuthjsObject {
	BaseActivity activity;

	public AuthjsObject(BaseActivity acti) {
		this.activity = acti;
	}

	public void show(String info) {
		if (info.equalsIgnoreCase("-1")) {
			BusinessApi.cleanCache(activity);
			Intent intent = new Intent(activity, Login.class);
			intent.putExtra("info", "账号异地登陆，请重新登陆");
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Unlike show, this neither clears the cache nor finishes the current activity, so that
	 * activity stays on the back stack.
	 */
	public void ssidError() {
		Intent intent = new Intent(activity,
				Login.class);
		Log.v("ssidError", "ssidError()");
		intent.putExtra("info", "账号异地登陆，请重新登陆");
		activity.startActivity(intent);

	}
}
