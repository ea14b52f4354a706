/*
 * Comment-handling page. It loads the URL passed in the "url" extra into the WebView and exposes
 * CommentJs as "zolandroid". When the page calls getCid, the id is stored in mCid and a dialog
 * offers reply or delete. Reply opens ReplyActivity with that id. Delete asks for confirmation,
 * then runs the page's delComment function with mCid. The page reports the result through
 * delCommentCallback, and "1" shows the success toast. mCid is the state shared by the bridge and
 * the dialogs, so it always refers to the last id the page sent.
 */
package cn.com.obtavel.business.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.obtavel.business.util.AuthjsObject;
import cn.com.obtavel.business.util.BaseWebViewClient;
import cn.com.obtavel.business.util.Log;

/**
 * 商品评论Activity
 * 
 */
public class CommentActivity extends BaseActivity {
	private String url;
	Handler handler;
	private static final String TITLE="未处理留言";
	private static final String SUCCESS_INFO="留言删除成功";
	private static final String FAILED_INFO="留言删除失败";
	private String mCid;


	@Override
	protected WebViewClient getClient(View progressView) {
		return new BaseWebViewClient(this, null, progressView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// The URL comes only from the starter's "url" extra, already carrying is_android and imei.
		url = getIntent().getStringExtra("url");
		Log.v("url", url);
		initView(R.layout.infomain);
		back.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		refresh.setText("刷新");
		label.setText(TITLE);
		webView.addJavascriptInterface(new CommentJs(this), "zolandroid");
		webView.loadUrl(url);
		webView.requestFocusFromTouch();
		webView.requestFocus();
	}

	/**
	 * 页面恢复时重新刷新
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the one right after onCreate, so returning from
		// ReplyActivity shows the current list.
		webView.reload();

	}

	Dialog mdialog=null;


	/**
	 * dialog上的控件点击事件监听
	 */
	View.OnClickListener DialogLabelClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the reply and delete labels are wired to this listener, so any id other than
			// huifulabel is treated as delete.
			if(v.getId()==R.id.huifulabel){
				Intent i = new Intent(CommentActivity.this,ReplyActivity.class);
				i.putExtra("cid", mCid);
				startActivity(i);
				mdialog.dismiss();
			}else{
				showDeleteDialog(mCid);
			}
			

		}
	};

	/**
	 * 在用户点击一条留言后，调用此方法 显示一个dialog供选择回复还是选择删除该留言
	 */
	private void showDialog() {
		// While the option dialog is showing, a further id from the page does not open a second
		// dialog; a new dialog is built each time the old one is gone.
		if (mdialog == null || !mdialog.isShowing()) {
			View textEntryView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.commentdialog, null);
			View v = textEntryView.findViewById(R.id.huifulabel);
			v.setOnClickListener(DialogLabelClickLis);
			View v1 = textEntryView.findViewById(R.id.shanchulabel);
			v1.setOnClickListener(DialogLabelClickLis);
			mdialog = new AlertDialog.Builder(CommentActivity.this).setView(textEntryView).setTitle(null).create();
			mdialog.setCanceledOnTouchOutside(true);
			mdialog.show();
		}
	}
	
	/**
	 * 显示是否确定删除评论的dialog
	 * @param cid
	 */
	private void showDeleteDialog(final String cid){
		Dialog dialog = new AlertDialog.Builder(CommentActivity.this).setTitle(null).setMessage("确定要删除本留言?").setPositiveButton("确定", new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {
				delComment(cid);
				// Closes the reply/delete dialog as well once deletion is confirmed.
				mdialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();
	}

	/**
	 * 删除留言调用方法 执行delComment(cid)方式
	 * 
	 * @param cid
	 */
	private void delComment(String cid) {
		new Thread(){
			public void run() {
				// The script call is posted to handler, so webView.loadUrl runs on the UI thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// mCid is inserted into the script without quotes, exactly as the page
						// sent it.
						webView.loadUrl("javascript:delComment(" + mCid + ")");
					}
				});

			}
		}.start();
	}

	/**
	 * JavascriptInterface类，用于调用Android的方法
	 */
	class CommentJs extends AuthjsObject {

		public CommentJs(BaseActivity activity) {
			super(activity);
		}

		/**
		 * 主要做为webview上删除回调
		 * 
		 * @param info
		 *            1表示成功
		 */
		public void delCommentCallback(String info) {
			showMessage(info);

		}

		/**
		 * 网页调用的方法，显示留言dialog
		 * 
		 * @param cid
		 */
		public void getCid(String cid) {
			Log.v("cid is", cid);
			// mCid is set before the dialog is posted, so the dialog's reply and delete actions
			// use this id.
			mCid = cid;
			handler.post(new Runnable() {

				@Override
				public void run() {
					showDialog();
				}
			});
		}

	}

	/**
	 * 显示提示删除成功或失败
	 * 
	 * @param info
	 */
	private void showMessage(final String info) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Only the exact string "1" counts as success; anything else shows the failure
				// message.
				if (info.equals("1")) {
					Toast.makeText(CommentActivity.this, SUCCESS_INFO,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommentActivity.this, FAILED_INFO,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
}
