/*
 * Main merchant screen shown after login. It checks for a stored, still-valid user through
 * BusinessApi.isEffective and sends the user to Login if there is none; otherwise it loads the
 * merchant web page with the merchant id, session id and imei in the query. BusinWebViewClient
 * catches every link in that page and opens a native screen chosen by a substring of the URL.
 * After each page finishes, the page body is passed back into JavaScriptInterface.show, where a
 * body of "-1" means the session has expired. On each resume the user is checked again, and the
 * page reloads only when the session id differs from mssid.
 */
package cn.com.obtavel.business.assistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.obtavel.business.BusinessApi;
import cn.com.obtavel.business.ZolApplication;
import cn.com.obtavel.business.model.User;
import cn.com.obtavel.business.util.AuthjsObject;
import cn.com.obtavel.business.util.Log;

import org.apache.http.HttpException;

/**
 * 商家助手主页面
 * 
 */
public class BusinessAssistantActivity extends BaseActivity {
	private static final String TAG = "BusinessAssistantActivity";
	ZolApplication app = null;
	/**
	 * The three %s slots are filled by position, in the order merchant_id, ssid, imei, so the
	 * arguments to String.format must keep that order.
	 */
	private static final String URL = "http://dealer-api.example/dealer_app/dealer_test/Html/PhoneApi/index.php?c=Default&merchant_id=%s&ssid=%s&is_android=1&imei=%s";

	private Handler handler;
	String imei;
	/**
	 * Holds the session id of the page now loaded. getFirstAuthInfo sets it in onCreate, so the
	 * onResume that follows compares equal in getAuthInfo and does not load the same page a second
	 * time.
	 */
	private String mssid="-1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		initView();
		back.setVisibility(View.GONE);//隐藏返回键
		app = (ZolApplication)getApplication();
		imei = app.getImei();
		View mainRef = findViewById(R.id.mainref);
		mainRef.setVisibility(View.VISIBLE);
		// The page-refresh view and the account-switch button share funClilis, which acts on the
		// clicked view's id.
		mainRef.setOnClickListener(funClilis);
		refresh.setVisibility(View.VISIBLE);
		refresh.setText("切换帐号");
		refresh.setOnClickListener(funClilis);
		BusinessApi.bootstart(this);
		
		// Sends the install notice at most once per version; the flag is described in sendInstall.
		sendInstall();//安装之后发第一次的信息
		
		// Login starts this screen with isRestart set to true. Launch statistics are therefore
		// sent on a plain start (no extras, or isRestart false) and skipped when arriving from a
		// login.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			Log.v("发送uv", "Bundle!=null");
			boolean isRestart = b.getBoolean("isRestart");
			if (isRestart == false) {
				BusinessApi.sendStatistics(this);
				Log.v("发送uv", "启动时");
			}
		} else {
			BusinessApi.sendStatistics(this);
			Log.v("发送uv", "启动时");
		}

		getFirstAuthInfo();

	}
	
	/**
	 * 安装时发先安装信息
	 */
	private void sendInstall(){
		// The flag is stored in the "Settings" preferences under the version name as key. A
		// missing key or 0 means the notice has not been sent yet. A successful send writes 1; any
		// exception writes 0, so the next launch of the same version tries again. The network call
		// runs on a separate thread.
		final SharedPreferences spf = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		ZolApplication app = (ZolApplication)getApplication();
		final String versionName = app.getVs();
		int sendInstall = spf.getInt(versionName, 0);
		if(sendInstall==0){
			
			new Thread(){
				public void run() {
					try {
						BusinessApi.sendInstallState(BusinessAssistantActivity.this);
						spf.edit().putInt(versionName, 1).commit();
					} catch (HttpException e) {
						Log.e("error",e.toString());
						spf.edit().putInt(versionName, 0).commit();
					} catch (Exception e) {
						Log.e("error",e.toString());
						spf.edit().putInt(versionName, 0).commit();
					}
				};
			}.start();
		}
	}

	/**
	 * Set back to true on every resume and to false by zolStartActivity before each navigation.
	 */
	private boolean isCanSendUV = true;

	/**
	 * 获取授权信息（Onresume时用）
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isBack = true;
		Log.v(TAG, "main Onresume");
		isCanSendUV = true;
		getAuthInfo();
	}

	/**
	 * 第一加载页面的方法
	 */
	private void getFirstAuthInfo(){
		// A null user means there is no valid login. Calling finish after starting Login keeps
		// this screen out of the back stack.
		User user = BusinessApi.isEffective(this);
		if (user==null) {
			Intent i = new Intent(this, Login.class);
			zolStartActivity(i);
			finish();
		} else {
			mssid = user.getSsid();
			String title = user.getName();
			// Names longer than 8 characters are cut for the title bar; a 10-character name keeps
			// its first 8 characters plus "..".
			if(title.length()>8){
				title=title.substring(0, 8)+"..";
			}
			String merchantid = user.getMerchant_id();
			label.setText(title);
			webView.addJavascriptInterface(new JavaScriptInterface(this), "zolandroid");
			webView.loadUrl(String.format(URL, merchantid, mssid, imei));
		}
	}

	/**
	 * 获取授权信息 更换商家账号时用
	 */
	private void getAuthInfo() {
		User user = BusinessApi.isEffective(this);
		if (user==null) {
			Intent i = new Intent(this, Login.class);
			zolStartActivity(i);
			finish();
		} else {
			String ssid = user.getSsid();
			// The page reloads only when the session id has changed (compared ignoring case), for
			// example after switching accounts through Login. Otherwise a resume leaves the
			// current page as it is.
			if (!ssid.equalsIgnoreCase(mssid)) {
				String title = user.getName();
				
				String merchantid = user.getMerchant_id();
				
				if (title.length() > 8) {
					title = title.substring(0, 8) + "..";
		}
		label.setText(title);
				webView.addJavascriptInterface(new JavaScriptInterface(this), "zolandroid");
				// The log line puts "***" in place of the session id, so the real id is not
				// written to the log, while the load below uses the real one.
				Log.v("url",String.format(URL, merchantid, "***", imei));
				webView.loadUrl(String.format(URL, merchantid, ssid, imei));
				// mssid is updated only after the new page starts loading, so later resumes with
				// the same session skip the reload.
				mssid = ssid;
			}
		}
	}

	/**
	 * 商家助手WebViewClient
	 */
	class BusinWebViewClient extends WebViewClient {
		View progressView;

		public BusinWebViewClient(View progressView) {
			this.progressView = progressView;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// The first matching substring wins, and matching is case-sensitive; a URL containing
			// both "Order" and "comment" opens UntreatActivity. Each target receives the URL with
			// is_android and imei appended, so it can load the page itself.
			if (url.contains("Order")) {
				Intent i1 = new Intent(BusinessAssistantActivity.this,
						UntreatActivity.class);
				i1.putExtra("url", url + "&is_android=1&imei=" + imei);
				zolStartActivity(i1);
			} else if (url.contains("IsWrongPrice")) {
				Intent i1 = new Intent(BusinessAssistantActivity.this,
						WrongPriceActivity.class);
				i1.putExtra("url", url + "&is_android=1&imei=" + imei);
				zolStartActivity(i1);
			} else if (url.contains("comment")) {
				Intent i1 = new Intent(BusinessAssistantActivity.this,
						CommentActivity.class);
				i1.putExtra("url", url + "&is_android=1&imei=" + imei);
				zolStartActivity(i1);

			} else if (url.contains("Note")) {
				Intent i1 = new Intent(BusinessAssistantActivity.this,
						NoteActivity.class);
				i1.putExtra("url", url + "&is_android=1&imei=" + imei);
				zolStartActivity(i1);

			} else if (url.contains("MerchantFee")) {
				Intent i1 = new Intent(BusinessAssistantActivity.this,
						MerchantFeeActivity.class);
				i1.putExtra("url", url + "&is_android=1&imei=" + imei);
				zolStartActivity(i1);
			} else if (url.contains("More")) {
				Intent i1 = new Intent(BusinessAssistantActivity.this,
						More.class);
				zolStartActivity(i1);

			} else if(url.contains("all_times")){
				// Reads the counts from the text after "all_times&", which is 10 characters long,
				// split on "&". For "...all_times&5&2", sum is 5 and use is 2, so
				// showErrorMessage(3, 3) is called. Malformed numbers raise an exception that is
				// caught, and then nothing is shown.
				try {
					int i1= url.indexOf("all_times&");
					String substring = url.substring(i1+10);
					String[] info = substring.split("&");
					int sum = Integer.parseInt(info[0]);
					int use = Integer.parseInt(info[1]);
					int summ  = sum-use;
					showErrorMessage(summ,use+1);
				} catch (Exception e) {
				}
				
			}

			// Returning true for every URL means the WebView never navigates by itself. Links that
			// match no branch do nothing.
			return true; 
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			// Calls the bridge registered as "zolandroid" with the loaded body HTML, so show()
			// sees each finished page.
			view.loadUrl("javascript:window.zolandroid.show(document.body.innerHTML);");

		}

	}

	/**
	 * 供网页调用的JS接口
	 */
	class JavaScriptInterface extends AuthjsObject {
		
		public JavaScriptInterface(BaseActivity activity) {
			super(activity);
		}

		/**
		 * 页面加载完成后回传页面内容，为-1时账号失效，跳转登录
		 */
		@Override
		public void show(String info) {
			// The whole body text equal to "-1", ignoring case, is treated as an expired session:
			// cached data is cleared, Login opens with a message, and this screen finishes.
			if(info.equalsIgnoreCase("-1")){
				BusinessApi.cleanCache(BusinessAssistantActivity.this);
				Intent i = new Intent(BusinessAssistantActivity.this, Login.class);
				i.putExtra("info", "账号信息失效,请重新登陆");
				zolStartActivity(i);
				BusinessAssistantActivity.this.finish();
			}

		}

		/**
		 * Android调用的用于回调调用刷新后js方法返回的数据
		 */
		public void getRefreshNnum(String num) {
			Log.v(TAG, "getRefreshNnum" + num);

			// The page returns -1 (only one refresh per half hour), 0 (no refreshes left), -2
			// (refresh failed); any other number is shown as the count already used. The toast is
			// posted through handler because JavaScript bridge calls arrive off the UI thread.
			int numm = Integer.parseInt(num);
			String info;
			switch (numm) {
			case -1:
				info = "半小时内只能刷新一次";
				break;
			case 0:
				info = "次数用完了";
				break;
			case -2:
				info = "刷新失败";
				break;
			default:
				info = "已使用刷新次数" + num;
			}
			final String infoFinal = info;
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BusinessAssistantActivity.this, infoFinal,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * 点击事件监听
	 */
	View.OnClickListener funClilis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.mainref:
				webView.reload();
				break;
			case R.id.funbut:
				Intent i = new Intent(BusinessAssistantActivity.this,
						Login.class);
				zolStartActivity(i);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * 获取WebViewClient的方法
	 */
	@Override
	protected WebViewClient getClient(View progressView) {
		return new BusinWebViewClient(progressView);
	}

	/**
	 * 顶部菜单初始化
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * 顶部菜单栏响应事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_setting:
			Intent i = new Intent(BusinessAssistantActivity.this,SetAccount.class);
			zolStartActivity(i);
			break;
		case R.id.menu_about:
			Intent i2 = new Intent(BusinessAssistantActivity.this,About.class);
			zolStartActivity(i2);
			break;
		case R.id.menu_suggest:
			Intent i3 = new Intent(BusinessAssistantActivity.this,Advise.class);
			zolStartActivity(i3);
			break;
			 case R.id.menu_quit:
				 quitDialog();
				 break;
		default:
			break;
		}
		// Returns false even for handled items.
		return false;
	}

	/**
	 *   退出提醒
	 */
	private void quitDialog() {
		AlertDialog al = new AlertDialog.Builder(BusinessAssistantActivity.this).setIcon(
				android.R.drawable.ic_dialog_info).setTitle("你确定要退出BizMate商家助手?"
						)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// Clears stored data through BusinessApi.cleanAll before this screen
						// closes.
						BusinessApi.cleanAll(BusinessAssistantActivity.this);
						BusinessAssistantActivity.this.finish();
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		al.show();
	}

	/**
	 * 启动其他Activity，跳转时将isCanSendUV设为false
	 * 
	 * @param i
	 */
	private void zolStartActivity(Intent i) {
		// Every screen change from this activity goes through here, so isCanSendUV is false until
		// the next onResume.
		isCanSendUV = false;
		startActivity(i);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 退出动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen and then ends the process with System.exit.
		// Returning true stops the default back handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Log.i(TAG,"结束");
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent);
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
