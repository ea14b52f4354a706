/*
 * Shows the latest-notice web page whose address comes from the "url" extra. Unlike the other web
 * pages here, it gives its BaseWebViewClient an intent aimed at NoteInfoActivity. It also sets the
 * inherited isBack flag to true every time it resumes.
 */
package cn.com.obtavel.business.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import cn.com.obtavel.business.util.BaseWebViewClient;
import cn.com.obtavel.business.util.Log;

public class NoteActivity extends BaseActivity{
	private String url;
	private static final String TITLE="最新公告";
	@Override
	protected WebViewClient getClient(View progressView) {
		Intent noteIntent=new Intent(this, NoteInfoActivity.class);
		return new BaseWebViewClient(this,noteIntent,progressView);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url=this.getIntent().getStringExtra("url");
		Log.v("url",url);
		initView();
		back.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		refresh.setText("刷新");
		label.setText(TITLE);

		webView.loadUrl(url);
	}
	@Override
	protected void onResume() {
		super.onResume();
		this.isBack=true;
	}
}
