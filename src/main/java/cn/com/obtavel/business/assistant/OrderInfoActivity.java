/*
 * Shows an order's web page and lets the merchant edit the price, confirm the order or cancel it,
 * driving the page through JavaScript calls. The page calls back into EditObject under the name
 * "zolandroid": getOrderPrice opens the price dialog and httpRequestOK reports a save result. Menu
 * choices run setOrderStatus in the page after a yes/no dialog. They also record a per-order state
 * in the application object (1 after confirming, 2 after cancelling), which onCreate reads back to
 * hide menu items. After a result, the screen is rebuilt by calling onCreate directly after a 1.8
 * second delay.
 */
package cn.com.obtavel.business.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obtavel.business.ZolApplication;
import cn.com.obtavel.business.util.AuthjsObject;
import cn.com.obtavel.business.util.BaseWebViewClient;
import cn.com.obtavel.business.util.Log;

/**
 * 展示订单信息。按钮 编辑，确定订单，拒绝订单。
 */
public class OrderInfoActivity extends BaseActivity {
	private String url;
	/**
	 * Read from the "confirm" extra and false when absent; when true, the edit button is gone and
	 * no options menu is created.
	 */
	private boolean isConfirm;// 是否为确定订单界面
	private static final String ORDER_TAG = "订单号:";
	private ZolApplication app;
	public Context context;
	private Dialog dialog;
	private Handler handler;
	private String orderId;

	@Override
	protected WebViewClient getClient(View progressView) {
		return new BaseWebViewClient(this, null, progressView);
	}

	// 菜单控制项.默认为初始状态。为1时，标识过已保存状态。为2标识已取消状态。
	int menuInt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		app = (ZolApplication) getApplication();
		context = this;
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		isConfirm = intent.getBooleanExtra("confirm", false);
		Log.v("url", url);
		this.initView();
		// Has to run after initView, because it writes label, and before getOrderIdValue, which
		// needs orderId. If parsing fails, orderId keeps its earlier value, which is null on the
		// first creation.
		this.setOrderTitle(url);
		menuInt = app.getOrderIdValue(orderId);
		back.setVisibility(View.VISIBLE);
		if (!isConfirm) {
			refresh.setVisibility(View.VISIBLE);
			refresh.setText("编辑");
			refresh.setOnClickListener(funClilis);
		} else {
			refresh.setVisibility(View.GONE);
		}
		this.webView.addJavascriptInterface(new EditObject(this), "zolandroid");
		this.webView.loadUrl(url);
	}
	/**
	 * 替换订单编号。
	 * @param url
	 */
	private void setOrderTitle(String url){
		try{
			// Example: for "...order_id=123&merchant_id=9", adding 9 skips the "order_id=" text
			// and substring gives "123". If "&merchant_id" is missing, endIndex is -1 and
			// substring throws; the exception is swallowed and the title stays as it was.
			int startIndex = url.indexOf("order_id=");
			int endIndex = url.indexOf("&merchant_id");
			orderId = url.substring(startIndex + 9, endIndex);
			label.setText(ORDER_TAG + orderId);
		}catch(Exception e){
			
		};
	}
	

	View.OnClickListener funClilis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.v("编辑", "onClick");
			// The handler was created in onCreate on the UI thread, so the page call runs there.
			handler.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl("javascript:addPriceInput()");
				}

			});

		}
	};

	/**
	 * Bridge exposed to the page as "zolandroid". Its methods are called from the WebView's bridge
	 * thread, not the UI thread, so UI work is posted through handler.
	 */
	class EditObject extends AuthjsObject {

		public EditObject(BaseActivity activity) {
			super(activity);
		}

		/**
		 * 获得已显示的订单信息。与执行保存订单信息。
		 * 
		 * @param price
		 * @param org_price
		 */
		public void getOrderPrice(final String price,
				final String org_price) {
			Log.v("本地", "getOrderPrice");
			handler.post(new Runnable() {

				@Override
				public void run() {
					showEditPriceDialog(price, org_price);
				}
			});

		}

		/**
		 * 回来 1，表示成功。0 表示失败
		 * 
		 * @param info
		 */
		public void httpRequestOK(String info) {
			Log.v("httpRequestOK", "ggggggggggg");
			// Any value other than "1" or "0" shows nothing and does not refresh the screen.
			if (info.equalsIgnoreCase("1")) {
				showToastAndRefresh("修改成功");
			} else if (info.equalsIgnoreCase("0")) {
				showToastAndRefresh("修改失败");
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means the confirm view gets no options menu.
		if (!isConfirm) {
			getMenuInflater().inflate(R.menu.orderinfo_menu, menu);
			return true;
		} else
			return false;
	}

	// 设置是否可见。
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// State 2 removes both items and state 1 removes only save; state 0 keeps both.
		if (menuInt == 2) {
			menu.removeItem(R.id.orderinfosave);
			menu.removeItem(R.id.orderinfocancle);
		}
		if (menuInt == 1) {
			menu.removeItem(R.id.orderinfosave);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.orderinfosave:
			// Flag 0 means confirm and flag 1 means cancel; showJsDialog turns them into stored
			// states 1 and 2.
			showJsDialog("您是否要确定订单?", "javascript:setOrderStatus(2);", 0);
			break;
		case R.id.orderinfocancle:
			showJsDialog("您是否要取消订单?", "javascript:setOrderStatus(3);", 1);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 显示保存对话框，或取消对话框。
	 * 
	 * @param info
	 * @param jsCode
	 * @param flag
	 */
	private void showJsDialog(String info, final String jsCode, final int flag) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info).setTitle(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 为0表示保存。
						if (flag == 0) {
							// The state is stored before the page script runs, so it is kept
							// whatever the page's request later returns.
							app.setOrderIdValue(orderId, 1);// 表示可以进行编辑
							menuInt = 1;
						}
						// 为1为取消订单。
						else if (flag == 1) {
							app.setOrderIdValue(orderId, 2);// 表示订单为取消状态不可以在修改。
							menuInt = 2;
						}
						webView.loadUrl(jsCode);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		alertDialog.show();
	}
	private void showEditPriceDialog(String price,
			final String org_price) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.editdialog, null);
		final EditText et = (EditText) textEntryView
				.findViewById(R.id.editorder);
		// Build.VERSION.SDK is the API level as a string; on level 7 or lower, the dialog's title
		// view gets a spaced-out title.
		if (Integer.valueOf(Build.VERSION.SDK) <= 7) {
			TextView tv = (TextView) textEntryView
					.findViewById(R.id.titlename);
			tv.setText("           订单编辑            ");
		}
		et.setText(price);
		// Selecting all lets the first keystroke replace the shown price.
		et.selectAll();
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		AlertDialog adialog = new AlertDialog.Builder(OrderInfoActivity.this)
				.setTitle(null).setView(textEntryView)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String newPrice = et.getText().toString();
						// Example: with an original price of 200, a new price of 99 is rejected
						// because 99 < 100, while 100 passes.
						if (isRightPrice(org_price, newPrice)) {
							// The new price is joined in unquoted, so the script receives it as a
							// numeric literal.
							webView.loadUrl("javascript:save("
									+ newPrice + ")");
							// 隐藏输入法。
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
							}
							progressView.setVisibility(View.VISIBLE);
						} else {
							// On rejection the progress view still shows. The toast and rebuild
							// come only after 3.6 seconds in total, because this delay of 1.8
							// seconds is added to the one inside showToastAndRefresh.
							progressView.setVisibility(View.VISIBLE);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									showToastAndRefresh("修改后的价格不能低于总价的0.5倍");
								}
							},1800L);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancelling rebuilds the screen by calling onCreate directly, which reloads
					// the page.
					public void onClick(DialogInterface dialog, int whichButton) {
						((OrderInfoActivity)context).onCreate(null);
					}
				}).create();
		imm.showSoftInput(et, 0);
		dialog = adialog;
		adialog.show();
	}

	// 是否正确的价格。
	private boolean isRightPrice(String org_price, String newPrice) {
		Log.v("原价=", org_price);
		// Stays false when either string is not a number, so input that cannot be parsed is
		// rejected.
		boolean isRight = false;
		try {
			double originValue = Double.parseDouble(org_price);
			double newValue = Double.parseDouble(newPrice);
			if (newValue < originValue * 0.5) {
				isRight = false;
			} else
				isRight = true;
		} catch (NumberFormatException e) {
		}
		return isRight;
	}

	// 显示Toast，并刷新界面。
	private void showToastAndRefresh(final String info) {
		// Waits 1.8 seconds, then shows the toast and reruns onCreate, which resets the title,
		// menu state and page.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				((OrderInfoActivity)context).onCreate(null);
				
				
			}
		}, 1800L);
	}
}
