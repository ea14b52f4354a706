/*
 * WebView client that tags every clicked url with is_android=1 and the device IMEI, then either
 * loads it in place or sends it to the supplied Intent. It shows a progress view while pages load
 * and, after each page, passes the body HTML to a JavaScript object named zolandroid.
 */
package cn.com.obtavel.business.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.obtavel.business.ZolApplication;

public class BaseWebViewClient extends WebViewClient {

	private Activity activity;
	private Intent intent;
	View progressView;

	public BaseWebViewClient(Activity acti, Intent intent, View progressView) {
		activity = acti;
		this.intent = intent;
		this.progressView = progressView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ZolApplication app = (ZolApplication) activity.getApplication();
		String imei = app.getImei();
		// Uses '&' when a query string exists, else '?': "a.php" becomes
		// "a.php?is_android=1&imei=X".
		url = url + (url.contains("?") ? "&" : "?") + "is_android=1&imei=" + imei;
		Log.v("busurl->", url);
		// When intent is null or the url has "c=confirm&undefined", nothing loads, since true is
		// still returned.
		if (!(url.contains("c=confirm&undefined")) && intent != null) {
			if (url.contains("order_type=6") && url.contains("OrderDetail")) {
				intent.putExtra("confirm", true);// 确定订单
				Log.v("确定的订单", url);
				intent.putExtra("url", url);
				activity.startActivity(intent);
			} else if (url.contains("order_type=0")
					&& url.contains("OrderDetail")) {
				Log.v("没有确定的订单", url);
				intent.putExtra("confirm", false); // 非确定订单
				intent.putExtra("url", url);
				activity.startActivity(intent);
			} else if (url.contains("order_type=0") && url.contains("Order")) {
				view.loadUrl(url);
			} else if (url.contains("order_type=6") && url.contains("Order")) {
				view.loadUrl(url);
			}// 如果不是，则用默认方式打开
			else {
				intent.putExtra("url", url);
				activity.startActivity(intent);
			}
		}
		// Always true, so the WebView never loads the untagged url itself.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (progressView != null)
			progressView.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (progressView != null)
			progressView.setVisibility(View.GONE);
		view.loadUrl("javascript:window.zolandroid.show(document.body.innerHTML);");

	}
}
