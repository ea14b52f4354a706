/*
 * Login screen. On resume it fills in the saved user name and the auto-login checkbox from shared
 * preferences. The login button checks that both fields are non-blank, disables itself and runs
 * AsynLogin, which calls BusinessApi.Login on a background thread and saves preferences. When the
 * checkbox is ticked and the user is complete, it also saves the business name, merchant id and
 * session id. onPost runs on the UI thread, enables the button again, and either opens the main
 * screen or shows a network or credentials error.
 */
package cn.com.obtavel.business.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obtavel.business.BAConstants;
import cn.com.obtavel.business.BusinessApi;
import cn.com.obtavel.business.model.User;
import cn.com.obtavel.business.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class Login extends Activity implements View.OnClickListener {
	private EditText userName, passWord;
	private CheckBox isAutoLogin;
	private Context mContext;
	String u;
	String p;
	InputMethodManager im;
	

	/**
	 * UI初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		mContext = this;
		Button loginButton = (Button) findViewById(R.id.funbut);// 登录按钮
		loginButton.setText(getString(R.string.login_button));
		loginButton.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);// 返回按钮
		((TextView) findViewById(R.id.titlelabel)).setText(getString(R.string.login));// 标题
		userName = (EditText) findViewById(R.id.username);// 用户名
		passWord = (EditText) findViewById(R.id.pssword);// 密码
		isAutoLogin = (CheckBox) findViewById(R.id.is_auto_login);// 保存

		//初始化判断
		String info = getIntent().getStringExtra("info");
		if(info!=null){
			Toast.makeText(this, info, Toast.LENGTH_LONG).show();
		}

		// 设置键盘
		showHide(userName);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The checkbox defaults to ticked when nothing has been saved.
		userName.setText(getSharedPreferences(BAConstants.SHARED_STRING, Context.MODE_PRIVATE).getString(BAConstants.SHARED_USER_NAME, ""));
		isAutoLogin.setChecked(getSharedPreferences(BAConstants.SHARED_STRING,
				Context.MODE_PRIVATE).getBoolean(BAConstants.SHARED_IS_SAVE_INFO, true));
	}

	/**
	 * 延时弹出键盘
	 * 
	 * @param view
	 */
	private void showHide(View view) {

		// Toggles the soft keyboard once, 1000 ms after creation. The timer cancels itself so its
		// thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
	}

	/**
	 * 监听界面上的点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.funbut:
			asyn(v);
			break;

		default:
			break;
		}
	}

	/**
	 * 异步加载登录方法
	 */
	private void asyn(final View v) {
		u = userName.getText().toString();
		p = passWord.getText().toString();
		Log.i("BizMate", u+"--");
		// Blank or whitespace-only input in either field is rejected before any request is made.
		if (u == null || "".equals(u.trim())||"".equals(p.trim())) {
			Toast.makeText(mContext, "请输入合法的用户名和密码", Toast.LENGTH_SHORT).show();
		} else {
			// doInBackground reads this array by index: 0 user name, 1 password, 2 Context, 3
			// Boolean auto-login flag. Changing the order breaks the casts there.
			Object[] params = { userName.getText().toString(),
					passWord.getText().toString(), mContext,
					isAutoLogin.isChecked() };
			// Disabled so a second tap cannot start another login; onPost enables it again in
			// every outcome.
			v.setEnabled(false);
			new AsynLogin() {
				@Override
				public void onPost(User user, boolean haveException) {
					v.setEnabled(true);
					if (user != null) {
						Toast.makeText(mContext, "登陆成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(Login.this,
								BusinessAssistantActivity.class);
						// isRestart true tells the main screen to skip its launch statistics.
						// CLEAR_TOP removes any copies of the main screen above an existing one.
						intent.putExtra("isRestart", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else if (haveException) {
						Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "登陆失败，请检查用户名和密码", Toast.LENGTH_LONG).show();
					}
				}
			}.execute(params);
		}
	}

	/**
	 * 异步登陆抽象类
	 */
	private abstract class AsynLogin extends AsyncTask<Object, Void, User> {

		private User user;

		private Context context;
		private SharedPreferences sPref;
		boolean haveException = false;

		@Override
		protected User doInBackground(Object... params) {
			context = (Context) params[2];
			sPref = context.getSharedPreferences(BAConstants.SHARED_STRING, Context.MODE_PRIVATE);
			try {
				user = BusinessApi.Login(params[0].toString(),
						params[1].toString());
				// The user name and checkbox state are saved whenever BusinessApi.Login returns
				// without throwing, even if it returned null.
				sPref.edit().putString(BAConstants.SHARED_USER_NAME, params[0].toString())
						.commit();
				sPref.edit().putBoolean(BAConstants.SHARED_IS_SAVE_INFO, (Boolean) params[3])
						.commit();
				// The save time is the current time in milliseconds when auto-login is ticked and
				// 0 otherwise.
				if ((Boolean) params[3]) {
					sPref.edit()
							.putLong(BAConstants.SHARED_SAVE_TIME, System.currentTimeMillis())
							.commit();
				} else {
					sPref.edit().putLong(BAConstants.SHARED_SAVE_TIME, 0).commit();
				}

				if (user != null) {
					Log.i("aaa", user.getName() + " " + user.getMerchant_id());
				}

				// The business name, merchant id and session id are stored only when auto-login is
				// ticked and all three values are non-null.
				if (((Boolean) params[3]) && user != null
						&& user.getName() != null
						&& user.getMerchant_id() != null
						&& user.getSsid() != null) {
					sPref.edit().putString(BAConstants.SHARED_BUSINESS_NAME, user.getName())
							.commit();
					sPref.edit()
							.putString(BAConstants.SHARED_MERCHANT_ID, user.getMerchant_id())
							.commit();
					sPref.edit().putString(BAConstants.SHARED_SSID, user.getSsid()).commit();
				}
			} catch (ClientProtocolException e) {
				// Network failures set haveException, so onPost shows the network message; a
				// JSONException leaves it false, so the credentials message is shown instead.
				haveException = true;
				e.printStackTrace();
			} catch (IOException e) {
				haveException = true;
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// This is null when Login threw or returned no user.
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			super.onPostExecute(user);
			// onPostExecute runs on the UI thread and hands the result and the exception flag to
			// the caller's onPost.
			onPost(user, haveException);
		}

		public abstract void onPost(User user, boolean haveException);

	}
}
