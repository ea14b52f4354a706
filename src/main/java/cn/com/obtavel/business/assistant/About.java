/*
 * Shows the about screen in the shared title-bar layout: the title comes from a string resource
 * and the back button finishes the activity.
 */
package cn.com.obtavel.business.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于界面
 */
public class About extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// INVISIBLE rather than GONE keeps the unused button's space, so the title bar keeps its
		// layout.
		findViewById(R.id.funbut).setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.titlelabel)).setText(getString(R.string.about));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			this.finish();
		}
	}
}
