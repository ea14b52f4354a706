/*
 * Web screen for unprocessed orders that loads the page given in the launching intent's "url"
 * extra, with back and refresh shown. The page's links go through a BaseWebViewClient built with
 * an intent aimed at the order details activity.
 */
package cn.com.obtavel.business.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import cn.com.obtavel.business.util.BaseWebViewClient;
import cn.com.obtavel.business.util.Log;

/**
 * 未处理订单查询
 */
public class UntreatActivity extends BaseActivity{
	
	private String url;
	private static final String TITLE="未处理订单";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PushService fills this extra when an order notification is tapped.
		url=getIntent().getStringExtra("url");
		Log.v("url", url);
		initView();
		back.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		label.setText(TITLE);
		refresh.setText("刷新");
		webView.loadUrl(url);
		webView.requestFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isBack=true;
	}

	@Override
	protected WebViewClient getClient(View progressView) {
		// Handed to BaseWebViewClient, targeting the order details screen.
		Intent i=new Intent(this,OrderInfoActivity.class);
		return new BaseWebViewClient(this,i,progressView);
	}
}
