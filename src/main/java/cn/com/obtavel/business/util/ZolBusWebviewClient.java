/*
 * Base WebView client that opens matching links in another activity; subclasses supply a map from
 * url substrings to titles and the Intent to launch.
 */
package cn.com.obtavel.business.util;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class ZolBusWebviewClient extends WebViewClient {

	/**
	 * 获取key和intent对应的值
	 */
	public abstract HashMap<String, String> getUrlTags();

	public abstract Intent getUrlIntent();

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		HashMap<String, String> urlTags = getUrlTags();
		if (urlTags != null) {

			Set<String> keys = urlTags.keySet();

			// Follows HashMap order, so when several keys match, which title is used is
			// unspecified.
			for (Iterator<String> is = keys.iterator(); is.hasNext();) {
				String key = is.next();
				if (url.contains(key)) {
					String title = urlTags.get(key);
					Intent intent = getUrlIntent();
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					view.getContext().startActivity(intent);
					return true;
				}
			}
		}

		// A null map or no match returns false, letting the WebView load the url itself.
		return false;
	}

}
