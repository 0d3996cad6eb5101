package com.cytelio.app.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytelio.app.android.R;

/**
 * 优惠券使用说明. Started from MyCouponListActivity with the extra "description" (String), the
 * coupon type's rules as sent by the server; it is shown as plain text.
 */
public class MyCouponUseDescActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack;
	private TextView tvUseDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_coupon_use_desc);

		String description = getIntent().getStringExtra("description");

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.use_rule);//设置头部标题文字

		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		tvUseDesc = (TextView) findViewById(R.id.tv_use_desc);
		if (description != null) {
			tvUseDesc.setText(description);
		}
	}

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
