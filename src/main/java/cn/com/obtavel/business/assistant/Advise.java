/*
 * Feedback screen: the user enters advice text and an email, and the submit button validates both
 * and posts them in the background. PostAdvise gathers the device id, app version and stored
 * business name, calls BusinessApi.postAdvise and hands the server reply to onOver on the UI
 * thread. The button stays disabled from submission until that reply arrives. A reply of "1" shows
 * success and closes the screen; anything else, including null after an error, shows a failure
 * message.
 */
package cn.com.obtavel.business.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obtavel.business.BAConstants;
import cn.com.obtavel.business.BusinessApi;
import cn.com.obtavel.business.util.Log;

import org.apache.http.HttpException;

public class Advise extends Activity implements View.OnClickListener {
	private Context mContext;
	private EditText advise_editText, email_editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advise);
		mContext = this;

		Button b = (Button) findViewById(R.id.funbut);
		b.setText("提交");
		b.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.titlelabel);
		tv.setText(getString(R.string.advise));

		advise_editText = (EditText) findViewById(R.id.advise_text);
		email_editText = (EditText) findViewById(R.id.email_text);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.funbut:
			// 提交数据
			String advise_text = advise_editText.getText().toString();
			String email_text = email_editText.getText().toString();
			if (advise_text != null && email_text != null
					&& advise_text.trim().length() > 0
					&& email_text.trim().length() > 0
					&& BusinessApi.isEmail(email_text)) {
				// The array order must match the casts in doInBackground: context, advice text,
				// email.
				Object[] objarr = new Object[3];
				objarr[0] = mContext;
				objarr[1] = advise_text;
				objarr[2] = email_text;

				// Disabling prevents a second task from starting while one is running; onOver
				// re-enables the button.
				v.setEnabled(false);

				new PostAdvise() {

					@Override
					protected void onOver(String result) {
						v.setEnabled(true);
						Log.i("BA", result);
						if ("1".equals(result)) {
							Toast.makeText(mContext, "发送成功",
									Toast.LENGTH_LONG).show();

							// 发送成功之后关闭该页面
							((Activity) mContext).finish();
						} else {
							Toast.makeText(mContext, "抱歉，发送失败",
									Toast.LENGTH_LONG).show();
						}
					}
				}.execute(objarr);

			} else {
				Toast.makeText(mContext, "请填写合法信息", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * 调用后台发送用户提交反馈意见的请求
	 */
	private abstract class PostAdvise extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			Context context = (Context) params[0];
			String adviseContent = (String) params[1];
			String email = (String) params[2];
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			PackageManager pm = getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(Advise.this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// vc stays null if the package lookup failed, and escapeXml passes it through, so the
			// XML then contains null.
			String vc = null;
			if (pi != null) {
				vc = pi.versionName;
			}
			String result = null;
			try {
				Log.i("BA", " imei:" + imei + " email:" + email
						+ " vc:" + vc + " adviseContent:" + adviseContent);
				SharedPreferences sharedpf = getSharedPreferences(
						BAConstants.SHARED_STRING, MODE_PRIVATE);
				// Empty string when no business name has been saved.
				String bus_name = sharedpf.getString(
						BAConstants.SHARED_BUSINESS_NAME, "");
				result = BusinessApi.postAdvise(imei, email, vc, adviseContent,bus_name);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when postAdvise threw, which onOver reports as a failure.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			onOver(result);
		}

		protected abstract void onOver(String result);

	}
}
