/*
 * Bank card screen with a back button and an add button. Add opens the card-binding web page in
 * Html5DetailActivity with the user's mobile number, then finishes this screen.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.net.NetConstValue;

public class AddCardActivity extends AbstarctBaseActivity {
    private TextView tvTitle;

    private Button mBtnBack;
    private Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
        tvTitle.setText(R.string.bank_cards);

        mBtnBack = (Button) findViewById(R.id.btn_header_back);
        mBtnBack.setOnClickListener(click);

        btnAdd = (Button) findViewById(R.id.btn_add_bank_card);
        btnAdd.setOnClickListener(click);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_header_back:
                    finish();
                    break;
                case R.id.btn_add_bank_card:
                    addBankCard();

                    // Finishing right after startActivity removes this screen from the back stack,
                    // so leaving the web page returns past it.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The mobile number is sent twice: appended to the URL as a query string, and also passed as
     * the "postdata" extra, while the method extra stays "get".
     */
    private void addBankCard() {
        String url = NetConstValue.HOST_BASE_URL + "/wdbservice/bundCard";
        String postdata = "mobNum=" + AppGlobal.userMobile;

        Intent intent = new Intent(mContext, Html5DetailActivity.class);
        intent.putExtra("url", url + "?" + postdata);
        intent.putExtra("method", "get");
        intent.putExtra("postdata", postdata);
        startActivity(intent);
    }
}
