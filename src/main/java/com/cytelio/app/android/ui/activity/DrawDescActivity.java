/*
 * Shows a fixed description screen. onCreate sets the layout, puts the title into the shared
 * header and wires the header's back button to the single click listener, which finishes the
 * activity.
 */
package com.cytelio.app.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytelio.app.android.R;

/**
 * 提现说明. Started from WithDrawActivity (tv_desc2); the rules are fixed texts in the layout.
 */
public class DrawDescActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_draw_desc);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.draw_desc_title);//设置头部标题文字

		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
	}

	/**
	 * One listener handles all clicks by switching on the view id; any other id does nothing.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
