/*
 * Shows the photos of one audit item. onCreate reads checkId, loanId, name and auditor from the
 * intent, fills the title and header texts, then requests the auditItem endpoint. When the request
 * succeeds, the returned picture list is bound to the ListView through AuditAdapter, and each row
 * loads its image through the shared Volley ImageLoader. A non-success result code is passed to
 * AppGlobal.checkResultCode, and a network failure shows a toast.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.VolleyHelper;
import com.cytelio.app.android.net.bean.AuditItemBean;
import com.cytelio.app.android.net.parser.CommonResultArrayJsonParser;
import com.cytelio.app.android.sys.SysToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AuditActivity extends AbstarctBaseActivity {
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private String loanId;
    private String checkId;
    private String name;
    private String auditor;

    private TextView tvTitle;

    private Button mBtnBack;

    private TextView tvAuditIdName;
    private TextView tvAuditCheckMan;
    private ListView mListView;

    private AuditItemBean mAuditItemBean;
    private ArrayList<AuditItemBean.AuditPics> mListData;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before setContentView; any extra that is missing is null here.
        checkId = getIntent().getStringExtra("checkId");
        loanId = getIntent().getStringExtra("loanId");
        name = getIntent().getStringExtra("name");
        auditor = getIntent().getStringExtra("auditor");

        setContentView(R.layout.activity_audit);

        tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
        tvTitle.setText(name);

        mBtnBack = (Button) findViewById(R.id.btn_header_back);
        mBtnBack.setOnClickListener(click);

        tvAuditIdName = (TextView) findViewById(R.id.tv_audit_id_name);
        // The name and auditor are inserted into format strings from resources, next to the title,
        // which shows the raw name.
        tvAuditIdName.setText(String.format(getResources().getString(R.string.audit_id_name), name));

        tvAuditCheckMan = (TextView) findViewById(R.id.tv_audit_check_man);
        tvAuditCheckMan.setText(String.format(getResources().getString(R.string.audit_check_man), auditor));

        mListView = (ListView) findViewById(R.id.lv_audit_pics);

        // The loader is fetched before the request starts, so it is ready when the adapter's rows
        // ask for images.
        imageLoader = VolleyHelper.getImageLoader();

        getAuditData();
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

    /**
     * Adapter over the list it is given, which it holds without copying. getCount is the list
     * size, getItem always returns null, and getItemId is the row position.
     */
    private class AuditAdapter extends BaseAdapter {
        private Context ctx;

        private ArrayList<AuditItemBean.AuditPics> listData;

        public AuditAdapter(Context context, ArrayList<AuditItemBean.AuditPics> data) {
            ctx = context;
            listData = data;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a row view is inflated only when none is offered, and its holder
            // is kept in the tag so later rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflating with a null parent means layout params on the item layout's root view
                // are not applied.
                convertView = LayoutInflater.from(ctx)
                        .inflate(R.layout.audit_list_item, null);

                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.niv = (NetworkImageView) convertView.findViewById(R.id.niv_audit_pic);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(listData.get(position).getTitle());
            // The picture's date is inserted into the photo_date format string.
            holder.tvTime.setText(String.format(getResources().getString(R.string.photo_date), listData.get(position).getDate()));
            // Setting a new URL on a recycled NetworkImageView makes it load the image for the
            // current row.
            holder.niv.setImageUrl(listData.get(position).getUrl(), imageLoader);

            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public NetworkImageView niv;
    }

    /**
     * Sends loanId, plus checkId under the key "id".
     */
    private void getAuditData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loanId", loanId);
        params.put("id", checkId);

        NetWorkApi netWorkApi = new NetWorkApi();
        netWorkApi.doReqHttpGet("/wdbservice/auditItem", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CommonResultArrayJsonParser parser = new CommonResultArrayJsonParser();
                        mAuditItemBean = (AuditItemBean) parser.parse(response, AuditItemBean.class);
                        // Three outcomes: success binds the list; any other code goes to
                        // checkResultCode with its code and description; a null bean (parse
                        // failure) shows nothing.
                        if (mAuditItemBean != null && mAuditItemBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                            dealNetData(mAuditItemBean);
                        } else if (mAuditItemBean != null) {
                            AppGlobal.checkResultCode(mContext, mAuditItemBean.getResult_code(), mAuditItemBean.getResult_desc());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows a toast and leaves the list empty; no retry is
                        // made.
                        SysToast.showToast(mContext, R.string.net_server_error);

                        SystemLog.error("RiskControlActivity", "errorListener", error.getMessage());
                    }
                });
    }

    /**
     * A null or empty result leaves the ListView without an adapter, so the screen shows no rows.
     */
    private void dealNetData(AuditItemBean bean) {
        mListData = bean.getResult_data();
        if (mListData != null && mListData.size() > 0) {
            // A new adapter is built for each successful response, replacing any earlier one.
            mListView.setAdapter(new AuditAdapter(AuditActivity.this, mListData));
        }
    }
}
