/*
 * Shows one notice page from the "url" extra under the notice title, with back and refresh
 * visible; its web client gets a null intent.
 */
package cn.com.obtavel.business.assistant;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import cn.com.obtavel.business.util.BaseWebViewClient;
import cn.com.obtavel.business.util.Log;

public class NoteInfoActivity extends BaseActivity {
	private String url;
	@Override
	protected WebViewClient getClient(View progressView) {
		return new BaseWebViewClient(this,null,progressView);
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
		// The title is written inline here; it is the same text as NoteActivity's TITLE constant.
		label.setText("最新公告");
		webView.loadUrl(url);
	}

}
