/*
 * Passes the broadcast's context to BusinessApi.bootstart and ignores the intent's contents.
 */
package cn.com.obtavel.business.assistant.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.obtavel.business.BusinessApi;

public class BootStart extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
			BusinessApi.bootstart(context);
	}
}
