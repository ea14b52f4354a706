/*
 * Hides the given progress view once the WebView reports load progress above 80 percent; nothing
 * here shows it again.
 */
package cn.com.obtavel.business.assistant;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class contentChromeview extends WebChromeClient {
	private View progressview;

	public contentChromeview(View progressview) {
		super();
		this.progressview = progressview;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		// The test is strict, so progress 80 keeps the view and 81 hides it.
		if (newProgress > 80) {
			progressview.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

}
