/*
 * Screen for writing a reply to the comment named by the "cid" extra and sending it in the
 * background. ReplyThread calls BusinessApi.replyComment off the UI thread. Every UI change it
 * needs, namely the progress dialog, the toast and clearing the text, is posted back through the
 * handler made in onCreate. A reply counts as sent only when the call returns "1"; any other
 * result, including an exception, reports failure.
 */
package cn.com.obtavel.business.assistant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obtavel.business.BusinessApi;
import cn.com.obtavel.business.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyActivity extends Activity implements View.OnClickListener{

	private View back;
	private Button send;
	private TextView label;
	private Handler handler;
	private String mCid;
	EditText edit;
	InputMethodManager im;
    private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		handler=new Handler();
		// The launching intent must carry extras; the cid value is passed unchanged to
		// replyComment.
		mCid = this.getIntent().getExtras().getString("cid");
		back=this.findViewById(R.id.back);
		send=(Button)this.findViewById(R.id.funbut);
		send.setText("提交");
		label=(TextView)this.findViewById(R.id.titlelabel);
		edit=(EditText)this.findViewById(R.id.replyedit);
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit.requestFocus();
		showHide(edit);
		label.setText("回复留言");
		back.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	/**
	 * After one second, a Timer thread toggles the soft keyboard so it appears for the focused
	 * edit box, then cancels its own timer.
	 */
	private void showHide(final View view) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
	}
	@Override
	public void onClick(View v) {
		//发送
		if(v.getId()==R.id.funbut){
			String info=edit.getText().toString();
			// Blank or whitespace-only text is ignored and no thread starts.
			if(info.equals(null)||"".equals(info.trim()));
			else{
				new ReplyThread(info).start();
			}
		}else
			this.finish();
	}
	
	private class ReplyThread extends Thread{
    	String mContent;
    	public ReplyThread(String content){
    		this.mContent=content;
    	}
    	public void run(){
    		// Posted through handler because run executes off the UI thread.
    		showProgressDialog();
    		// Starts as "0" so that an exception in the call is reported as a failure.
    		String info="0";
    		try{
    			Thread.sleep(1000);
            	info=BusinessApi.replyComment(ReplyActivity.this, mCid, mContent);
    		}catch (Exception e) {
    			e.printStackTrace();
			}finally{
				// Both the show and the dismiss go through the same handler, so the dismissal
				// always runs after the dialog was shown.
				closeProgressDialog();
			}
    		Log.v("info is", info);
    		if(info.equals("1"))
    			showMessage("回复成功");
    		else
    			showMessage("回复失败,请稍候再试");
    	}
    }


    private void showMessage(final String info) {
        handler.post(new Runnable() {
            public void run() {
                // Success is detected from the message text, and only "回复成功" contains "成功"; on
                // success the box is cleared and the keyboard hidden.
                if (info.contains("成功")) {
                    edit.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                Toast.makeText(ReplyActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressDialog() {
        handler.post(new Runnable() {
            public void run() {
                // Skips creating a second dialog while one is already on screen.
                if (pd == null || !pd.isShowing())
                    try {
                        pd = ProgressDialog.show(ReplyActivity.this, null, "请稍等...");
                        pd.setCancelable(true);
                        pd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    private void closeProgressDialog() {
        handler.post(new Runnable() {
            public void run() {
                if (pd != null)
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }
}
