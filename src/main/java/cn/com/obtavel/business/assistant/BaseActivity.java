/*
 * Shared base for screens that show server pages in a WebView under a title bar. A subclass calls
 * one of the initView overloads from its own setup. That call sets the layout, wires the back and
 * refresh buttons, and configures the WebView with JavaScript on, caching off, a progress-aware
 * chrome client, the subclass's WebViewClient from getClient, and an AuthjsObject exposed to page
 * scripts as zolandroid. isBack records whether the screen is closing through the back key or back
 * button and is reset on each resume.
 */
package cn.com.obtavel.business.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.com.obtavel.business.util.AuthjsObject;
import cn.com.obtavel.business.util.Log;

public abstract class BaseActivity extends Activity {
	protected boolean isBack = false;// 标志是否当前页面为登陆箭头返回
	protected View back;// 返回按钮
	protected Button refresh;// 刷新按钮
	protected TextView label;// 标签位置
	protected WebView webView;// 页面内容显示控件
	public View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化自己layout的中的组件
	 */
	protected void initView() {
		// The layout must contain back, funbut, titlelabel, contentview and progressBar; a missing
		// id leaves a null view and fails when listeners are attached or the WebView is
		// configured.
		setContentView(R.layout.main);

		back = findViewById(R.id.back);
		refresh = (Button) findViewById(R.id.funbut);
		label = (TextView) findViewById(R.id.titlelabel);
		// Needs back and refresh assigned just above; the listener fields are already set, because
		// field initializers run when the object is constructed.
		addCliListen();
		webView = (WebView) findViewById(R.id.contentview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 不使用缓存
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		progressView = findViewById(R.id.progressBar);
		webView.setWebChromeClient(new contentChromeview(progressView));
		webView.setWebViewClient(getClient(progressView));
		webView.addJavascriptInterface(new AuthjsObject(this), "zolandroid");
	}

	/**
	 * 初始化自己layout的中的组件
	 * 
	 * @param resid
	 *            给本页布局资源id
	 */
	protected void initView(int resid) {
		// Same setup as initView() but with the caller's layout, which must provide the same view
		// ids.
		setContentView(resid);

		back = findViewById(R.id.back);
		refresh = (Button) findViewById(R.id.funbut);
		label = (TextView) findViewById(R.id.titlelabel);
		addCliListen();
		webView = (WebView) findViewById(R.id.contentview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 不使用缓存
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		progressView = findViewById(R.id.progressBar);
		webView.setWebChromeClient(new contentChromeview(progressView));
		webView.setWebViewClient(getClient(progressView));
		webView.addJavascriptInterface(new AuthjsObject(this), "zolandroid");
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBack = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The main screen gets the default back handling without setting isBack; every other
			// screen marks isBack, finishes itself and still passes the key on.
			if (this instanceof BusinessAssistantActivity) {
				Log.v("BusinessAssistantActivity", "backkey");
				return super.onKeyDown(keyCode, event);
			}
			Log.v("发送uv", "base onKeyDown");
			isBack = true;
			this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	protected abstract WebViewClient getClient(View v);

	/**
	 * 各按钮添加监听
	 */
	protected void addCliListen() {
		back.setOnClickListener(backCliLis);
		refresh.setOnClickListener(refreshCliLis);
	}

	// 返回按钮的监听
	protected View.OnClickListener backCliLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isBack = true;
			finish();

		}
	};

	// 刷新按钮事件
	protected View.OnClickListener refreshCliLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reloads the current page without cached content, since the WebView is set to
			// LOAD_NO_CACHE.
			webView.reload();

		}
	};
	private static final String REFRESH_INFO = "今天是您第%d次使用此功能,您还有%d次使用权限,确定吗?";

	/**
	 * 显示提示信息框
	 * 
	 * @param sumTimes
	 *            次数
	 * @param useTimes
	 *            使用
	 */
	public void showErrorMessage(int sumTimes, int useTimes) {
		// useTimes fills the first placeholder and sumTimes the second: useTimes 2 and sumTimes 5
		// read as the second use today with 5 uses left.
		String info = String.format(REFRESH_INFO, useTimes, sumTimes);
		AlertDialog a = new AlertDialog.Builder(BaseActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info).setTitle("刷新提示")
				.setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming runs the page's own show_ajax function; cancelling only
						// dismisses the dialog.
						webView.loadUrl("javascript:show_ajax()");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();								// 创建

		a.show();								// 显示
	}

}
