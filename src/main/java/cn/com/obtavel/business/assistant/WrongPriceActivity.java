/*
 * Web screen for products priced outside their quoted range, and the page's script drives an edit
 * dialog. The page calls sendMessage on the object registered as "zolandroid" with a product id
 * and a range string. That call stores the range in s_price and b_price, then posts showDialog to
 * the UI thread. The dialog reads an integer price, checks it against the range when one is known,
 * and passes it back to the page's setWrongPrice function.
 */
package cn.com.obtavel.business.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obtavel.business.util.AuthjsObject;
import cn.com.obtavel.business.util.BaseWebViewClient;
import cn.com.obtavel.business.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 不在报价区间的产品
 */
public class WrongPriceActivity extends BaseActivity {

	private static final String PRICE_RANGE = "价格范围:%d~%d";
	private static final String TITLE="不在报价区间的产品";
	private String url;
	/**
	 * Lower bound of the allowed price, or -1 when no range is known; sendMessage sets it before
	 * each dialog.
	 */
	private int s_price;
	/**
	 * Upper bound, paired with s_price and -1 under the same rule.
	 */
	private int b_price;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it run there.
	 */
	private Handler handler;

	@Override
	protected WebViewClient getClient(View v) {
		return new BaseWebViewClient(this,null,v);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		Log.v("url", url);
		handler=new Handler();
		im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView(R.layout.infomain);
		back.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		refresh.setText("刷新");
		label.setText(TITLE);
		// Added before loadUrl so the first loaded page can reach the object as zolandroid.
		webView.addJavascriptInterface(new WrongPriceObject(this), "zolandroid");
		webView.loadUrl(url);
	}

	InputMethodManager im;

	private void showDialog(final String prod_id) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.editwrongpricedialog, null);
		final EditText et = ((EditText) textEntryView
				.findViewById(R.id.editwrongprice));
		// Build.VERSION.SDK is a string and is parsed here; on API level 7 or lower the label is
		// replaced with space-padded text.
		if (Integer.valueOf(Build.VERSION.SDK) <= 7) {
			((TextView) textEntryView.findViewById(R.id.editwrongpricelabel))
					.setText("修改价格                            ");
		}
		TextView tv = (TextView) textEntryView.findViewById(R.id.pricerangelabel);
		// With a known range the label shows it, for example s_price 100 and b_price 200 give
		// 价格范围:100~200; otherwise the label is removed from layout.
		if (s_price != -1) {
			tv.setText(String.format(PRICE_RANGE, s_price, b_price));
		}else{
			tv.setVisibility(View.GONE);
		}
		AlertDialog adialog = new AlertDialog.Builder(this).setTitle(null)
				.setView(textEntryView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hideSoftInput(textEntryView);
					}
				}).setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						final Editable price = et.getText();
						final int iPrice;
						// Text that is not an integer, including empty text, only shows a toast;
						// the dialog has already closed, as AlertDialog buttons dismiss by
						// default.
						try {
							iPrice = Integer.parseInt(price.toString());
						} catch (NumberFormatException e) {
							Toast.makeText(WrongPriceActivity.this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
							return;
						}
						handler.post(new Runnable(){

							@Override
							public void run() {
								// Both ends are inclusive: with range 100~200, the values 100 and
								// 200 are sent, while 99 and 201 show a toast and send nothing.
								if (s_price != -1) {
									if (iPrice < s_price
											|| iPrice > b_price) {
										Toast
												.makeText(
														WrongPriceActivity.this,
														"价格在规定范围外",
														Toast.LENGTH_SHORT).show();
									} else {
										hideSoftInput(textEntryView);
										// The raw typed text is sent rather than iPrice, so an
										// input such as 0150, which parses to 150, reaches the
										// script as typed.
										webView.loadUrl("javascript:setWrongPrice("
												+ prod_id + "," + String.valueOf(price)
												+ ")");
									}
								} else {
									hideSoftInput(textEntryView);
									webView.loadUrl("javascript:setWrongPrice("
											+ prod_id + "," + String.valueOf(price)
											+ ")");
								}
							}
							
						});
					}
				}).create();
		adialog.show();
		// Toggles the soft keyboard one second after the dialog appears.
		showHide(textEntryView);
	}

	private void showHide(final View view) {
		// The task runs once after 1000 ms, and cancel then ends the timer's thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
	}

	private void hideSoftInput(View view) {
		// Hides the keyboard tied to the window that holds the dialog view.
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	class WrongPriceObject extends AuthjsObject{
		public WrongPriceObject(BaseActivity acti) {
			super(acti);
		}

		/**
		 * price_range is "0" for no range or "low-high"; for example, "100-200" gives s_price 100
		 * and b_price 200, and a part that is not a number resets both to -1.
		 */
		public void sendMessage(final String prod_id, String price_range) {
			Log.v(TITLE, prod_id);
			if (price_range.equals("0")) {
				b_price=s_price=-1;
			} else {
				String[] s = price_range.split("-");
				try{
					WrongPriceActivity.this.s_price = Integer.parseInt(s[0]);
					WrongPriceActivity.this.b_price = Integer
							.parseInt(s[1]);
				}catch(NumberFormatException e){
					b_price=s_price=-1;
				}
			}
			// WebView calls JavaScript interface methods off the UI thread, so the dialog is
			// posted through handler.
			handler.post(new Runnable() {

				@Override
				public void run() {
					showDialog(prod_id);
				}
			});
		}
	}
}
