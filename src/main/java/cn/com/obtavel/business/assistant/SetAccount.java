/*
 * Shows the account settings screen with the signed-in user's name, and tapping the name offers to
 * switch user or sign out. A user is read through BusinessApi.isEffective in onCreate, and Login
 * is started when there is none. onRestart reads it again, so coming back from Login without a
 * user closes this screen.
 */
package cn.com.obtavel.business.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.obtavel.business.BusinessApi;
import cn.com.obtavel.business.model.User;

public class SetAccount extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setaccount);
		mContext = this;
		findViewById(R.id.funbut).setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.titlelabel))
				.setText(getString(R.string.text_account_set));
		name=(TextView)findViewById(R.id.business_name);
		name.setOnClickListener(this);
		// A null result means no signed-in user; Login is opened on top, and this screen stays
		// underneath until onRestart decides what to do.
		user=BusinessApi.isEffective(mContext);
		if(user==null){
			startActivity(new Intent(this,Login.class));
		}else{
			name.setText(user.getName());
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Read again on every return, so a switched account shows the new name and a cleared
		// account finishes this screen.
		user=BusinessApi.isEffective(mContext);
		if(user==null){
			finish();
		}else{
			name.setText(user.getName());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private Context mContext;
	private TextView name;
	private User user;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.business_name:
			AlertDialog.Builder alertDialog =new AlertDialog.Builder(this);
			alertDialog.setCancelable(true);
			// Item index 0 opens Login over this screen to switch user, and index 1 signs out.
			alertDialog.setItems(new String[]{"切换用户","注销帐号"}, 
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							switch(which){
							case 0:
								startActivity(new Intent(mContext, Login.class));
								break;
							case 1:
								// cleanAll runs before Login starts with CLEAR_TOP, which drops
								// any activities above an existing Login in the task; this screen
								// is then finished explicitly.
								BusinessApi.cleanAll(mContext);
								Intent intent=new Intent(SetAccount.this, Login.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								SetAccount.this.finish();
								break;
							}
						}
							});
			alertDialog.show();
			break;
		}
	}
}
