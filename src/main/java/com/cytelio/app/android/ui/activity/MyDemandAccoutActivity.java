/*
 * Shows the user's demand-deposit account: principal, interest, balance, yesterday's and total
 * earnings, and a line chart of the deposit rate over eight days. Each onResume rebuilds the date
 * window, then sends four independent GET requests whose Volley callbacks fill the views as they
 * arrive, in any order. The chart request also rescales the y-axis labels and installs the tap
 * popup for chart points. The date arrays must be built before any request reads them. The rate
 * arrays are shared by the chart, the axis scaler and the popup. The withdraw button stays
 * disabled until a money response shows a positive balance, and the deposit button first checks
 * the loan's fill rate before opening the deposit screen.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.CurrentDepoistTotalBean;
import com.cytelio.app.android.net.bean.CurrentDepositRateBean;
import com.cytelio.app.android.net.bean.CurrentDepositRateListBean;
import com.cytelio.app.android.net.bean.LoanInfoAllBean;
import com.cytelio.app.android.net.bean.UserCurrentDepositInterestListBean;
import com.cytelio.app.android.net.bean.UserMoneyBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.ChartView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 我的账户--活期账户
 * 
 */
public class MyDemandAccoutActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack;
	// 昨日收益
	private TextView tvYesterdayEarnings;
	// 活期本金
	private TextView tvCurrentCorpus;
	// 活期利息
	private TextView tvCurrentEarnings;
	// 活期余额
	private TextView tvDemandBalance;
	// 累计收益
	private TextView tvDeandEarnings;
	// 投资明细
	private LinearLayout llDemandDetail;
	// 近7日平均收益率
	private TextView tvCurve7Days;
	// 年化收益率的折线图
	private ChartView mChartView;

	// 折线图的日期、坐标及收益率
	private String[] days = new String[8];
	/**
	 * X-axis labels in MM/dd form, with the last slot holding the label for today, filled by
	 * get8Days in the same order as days.
	 */
	private String[] days2 = new String[8];
	/**
	 * Default y-axis labels, seven values from 7 to 10 in steps of 0.5, used until
	 * updateCcurveRete replaces them from real data.
	 */
	private String[] curveRete = { "7", "7.5", "8", "8.5", "9", "9.5", "10" };
	/**
	 * Rate text per chart point, all zero until a rate response arrives; dealCurveRate replaces
	 * the array with one sized to the response.
	 */
	private String[] rate8days = { "0", "0", "0", "0", "0", "0", "0", "0" };
	/**
	 * Numeric rates in percent, used only to find the axis range; its length stays fixed at 8.
	 */
	private double[] rate8daysDouble = new double[8];
	/**
	 * Label step used when the rounded middle value is used as the axis centre, so those axes span
	 * 3 steps (1.5 points) on each side.
	 */
	private double spaceY = 0.5;

	private PopupWindow popupWindow;
	private View popView;
	private TextView tvPopDate;
	private TextView tvPopRate2;
	private Button btnInto;
	private Button btnOut;

	/**
	 * Kept from the last successful money response so the click handler can pass balance figures
	 * to other screens.
	 */
	private UserMoneyBean mUserMoneyBean;
	private double currentDepositMoney;
	private double currentDepositInterest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_demand_account);
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.my_demand);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		llDemandDetail = (LinearLayout) findViewById(R.id.ll_demand_detail);
		llDemandDetail.setOnClickListener(click);

		tvYesterdayEarnings = (TextView) findViewById(R.id.tv_yesterday_earnings);
		tvCurrentCorpus = (TextView) findViewById(R.id.tv_current_corpus);
		tvCurrentEarnings = (TextView) findViewById(R.id.tv_current_earnings);
		tvDemandBalance = (TextView) findViewById(R.id.tv_demand_balance);
		tvDeandEarnings = (TextView) findViewById(R.id.tv_demand_earnings);
		tvCurve7Days = (TextView) findViewById(R.id.tv_curve_7days);
		mChartView = (ChartView) findViewById(R.id.chartview);

		btnInto = (Button) findViewById(R.id.btn_into);
		btnInto.setOnClickListener(click);
		btnOut = (Button) findViewById(R.id.btn_out);
		btnOut.setOnClickListener(click);
		// Withdraw starts disabled with a grey background; only dealUserMoney turns it on, after
		// mUserMoneyBean has been set.
		btnOut.setEnabled(false);
		btnOut.setBackgroundResource(R.mipmap.an2_q);

		popView = getLayoutInflater().inflate(R.layout.pop_view_chartview, null);
		tvPopDate = (TextView) popView.findViewById(R.id.tv_pop_date);
		tvPopRate2 = (TextView) popView.findViewById(R.id.tv_pop_rate2);
		popupWindow = new PopupWindow(popView, getResources().getDimensionPixelOffset(R.dimen.current_pop_win_width),
				getResources().getDimensionPixelOffset(R.dimen.current_pop_win_height));
		// The popup is given a background drawable so that, with outside touch enabled, a tap
		// outside the popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The height from the constructor is replaced by wrap-content, so only the width comes
		// from the dimension resource.
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true); // 设置PopupWindow可触摸

	}

	@Override
	protected void onResume() {
		super.onResume();

		// get8Days must run first, because getCurve7days and getUserCurrentDepoistTotal read
		// days[0] and days[7] when they build their parameters.
		get8Days();
		getCurve7days();
		getUserMoney();
		getCurrentDepoistTotal();
		// Begin and end are both today's date, so the request covers one day; the first returned
		// item is shown as yesterday's earnings.
		getUserCurrentDepoistTotal(days[7], days[7]);
	}

	private void updateCurve() {
		int padding = getResources().getDimensionPixelOffset(R.dimen.detail_padding);
		// Chart width is the screen width minus the detail padding plus 2 pixels on each side.
		int width = AppGlobal.screenWidth - (padding + 2) * 2;
		int txtWidth = getResources().getDimensionPixelOffset(R.dimen.chartview_y_txt_width);
		int txtSize = getResources().getDimensionPixelSize(R.dimen.txtsize_10sp);
		int height = getResources().getDimensionPixelOffset(R.dimen.chartview_height);
		// The grid gets one row per y label (7 by default) and one column per date (8).
		mChartView.init(width, height, txtSize, txtWidth, curveRete.length, days.length);
		mChartView.setInfo(days2, curveRete, rate8days, "");
		mChartView.invalidate();

	}

	private void get8Days() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd");
		Date nowdate = new Date();
		// Today goes in the last slot; the loop fills slots 6 down to 0 with earlier days, so the
		// arrays run oldest to newest.
		days[days.length - 1] = sdf.format(nowdate);
		days2[days2.length - 1] = "今天";
		Calendar ca = Calendar.getInstance();
		ca.setTime(nowdate);

		int len = 7;
		for (int i = 0; i < len; i++) {
			// Each pass moves the calendar back one day. On 1 January the day-of-year becomes 0,
			// and the default lenient Calendar rolls it back to 31 December of the previous year.
			ca.set(Calendar.DAY_OF_YEAR, ca.get(Calendar.DAY_OF_YEAR) - 1);
			// With i from 0 to 6, slot 6 gets yesterday and slot 0 gets seven days ago.
			days[len - 1 - i] = sdf.format(new Date(ca.getTimeInMillis()));
			days2[len - 1 - i] = sdf2.format(new Date(ca.getTimeInMillis()));
		}

	}

	private void getCurve7days() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Asks for the eight days from days[0] to today, matching the eight chart columns.
		params.put("beginDate", days[0]);
		params.put("endDate", days[7]);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/CurrentDepositRateList", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				SysProgress.close();
				CommonJsonParser parser = new CommonJsonParser();
				CurrentDepositRateListBean bean = (CurrentDepositRateListBean) parser.parse(response, CurrentDepositRateListBean.class);
				// A null parse result or a non-success code never reaches the chart; a coded
				// failure goes to the global result-code check, and a null result shows the
				// server-error toast.
				if (bean != null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					dealCurveRate(bean);
				} else {
					if (bean != null)
						AppGlobal.checkResultCode(mContext, bean.getResult_code(), bean.getResult_desc());
					else
						SysToast.showToast(mContext, R.string.net_server_error);

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error(getClass().getSimpleName(), "errorListener", error.getMessage());
			}
		});

	}

	private void dealCurveRate(CurrentDepositRateListBean bean) {
		ArrayList<CurrentDepositRateBean> rates = bean.getItems();
		if (rates != null && rates.size() > 0) {
			// The text array now has exactly as many entries as the response, so the popup and the
			// axis scan follow the response length, not 8.
			rate8days = new String[rates.size()];
			for (int i = 0; i < rates.size() && i < rate8days.length; i++) {
				CurrentDepositRateBean b = rates.get(i);
				// Rates come as fractions and are stored as percent, e.g. 0.085 becomes 8.5.
				rate8daysDouble[i] = b.getRate() * 100;
				rate8days[i] = CommonUtil.double2Str2(b.getRate() * 100);
			}
			// The axis labels must be recomputed before updateCurve passes curveRete to the chart.
			updateCcurveRete();
			updateCurve();
			// 计算近7日平均收益率
			double rateSum = 0;
			// The sum stops before the last item, and the division uses size minus 1. For example,
			// 0.08, 0.09 and 0.10 give (0.08 + 0.09) / 2 = 0.085, shown as 8.5.
			for (int i = 0; i < rates.size() - 1; i++) {
				CurrentDepositRateBean b = rates.get(i);
				rateSum = rateSum + b.getRate();
			}
			// A single item leaves no day to average, so the average shown stays as it was.
			if (rates.size() > 1)
				tvCurve7Days.setText(CommonUtil.double2Str2((rateSum / (rates.size() - 1)) * 100));
		}
	}

	/**
	 * 设置收益率坐标范围
	 */
	private void updateCcurveRete() {
		// 求最大值最小值
		double max = rate8daysDouble[0];
		// The temporary extremes are only assigned inside the loop. With a single rate they stay
		// 0, space becomes 0, and the axis is centred on 0 with labels from -1.5 to 1.5.
		double temMax = 0;
		double min = rate8daysDouble[0];
		double temMin = 0;
		// Only the slots of rate8daysDouble that the latest response filled are scanned, at most 8.
		for (int i = 1; i < rate8days.length && i < rate8daysDouble.length; i++) {
			if (max < rate8daysDouble[i]) {
				max = rate8daysDouble[i];
			}
			if (min > rate8daysDouble[i]) {
				min = rate8daysDouble[i];
			}
			temMax = max;
			temMin = min;
		}
		// 求中间值
		double middleY = (temMax + temMin) / 2;
		// 求坐标轴间距
		double space = (temMax - temMin) / 6;
		// 取整数
		double tempMiddle = new BigDecimal(middleY).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
		// 如果最大值最小值差值为0，以取整后的中间值为中心设置坐标
		if (space == 0) {
			// When all rates are equal, e.g. 8.2 everywhere, the middle value rounds to 8 and the
			// labels run 6.5, 7, 7.5, 8, 8.5, 9, 9.5.
			curveRete = new String[] { CommonUtil.double2Str1(tempMiddle - spaceY * 3), CommonUtil.double2Str1(tempMiddle - spaceY * 2), CommonUtil.double2Str1(tempMiddle - spaceY * 1), CommonUtil.double2Str1(tempMiddle),
					CommonUtil.double2Str1(tempMiddle + spaceY * 1), CommonUtil.double2Str1(tempMiddle + spaceY * 2), CommonUtil.double2Str1(tempMiddle + spaceY * 3) };

		} else if ((tempMiddle + spaceY * 3 >= temMax && tempMiddle - spaceY * 3 <= temMin)) {// 最大值最小值都在这个坐标轴范围内，不再计算
			// Example: rates 8.0, 8.4 and 9.0 give middle 8.5, rounded half-up to 9. Because 10.5
			// >= 9 and 7.5 <= 8, the labels are 7.5 to 10.5 in steps of 0.5.
			curveRete = new String[] { CommonUtil.double2Str1(tempMiddle - spaceY * 3), CommonUtil.double2Str1(tempMiddle - spaceY * 2), CommonUtil.double2Str1(tempMiddle - spaceY * 1), CommonUtil.double2Str1(tempMiddle),
					CommonUtil.double2Str1(tempMiddle + spaceY * 1), CommonUtil.double2Str1(tempMiddle + spaceY * 2), CommonUtil.double2Str1(tempMiddle + spaceY * 3) };

		} else {
			// Otherwise the seven labels step by (max - min) / 6 around middleY, from middleY -
			// 3*space (the minimum) to middleY + 3*space (the maximum).
			curveRete = new String[] { CommonUtil.double2Str1(middleY - 3 * space), CommonUtil.double2Str1(middleY - 2 * space), CommonUtil.double2Str1(middleY - 1 * space), CommonUtil.double2Str1(middleY),
					CommonUtil.double2Str1(middleY + 1 * space), CommonUtil.double2Str1(middleY + 2 * space), CommonUtil.double2Str1(middleY + 3 * space)

			};
		}

		// The listener is set each time the axis is rescaled; it closes any open popup, fills it
		// for the tapped index, and shows it above the point.
		mChartView.setPointClickListener(new ChartView.IPointClickListener() {

			@Override
			public void onPointClick(int i, float x, float y, float pY) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				setPopwinValue(i);
				int[] location = new int[2];
				mChartView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
				// Moves the popup left by half its width so that it is centred on the tapped x.
				int xOff = (int) x - getResources().getDimensionPixelOffset(R.dimen.current_pop_win_width) / 2;
				// Turns the point's y within the chart into a window y using the chart's window
				// position, then lifts the popup by its height plus a gap so that it sits above
				// the point.
				int yOff = location[1] + (int) pY - getResources().getDimensionPixelOffset(R.dimen.current_pop_win_y_offset) - getResources().getDimensionPixelOffset(R.dimen.current_pop_win_height);

				// Offsets are measured from the top-left of the decor view, which is why the
				// window-absolute y from getLocationInWindow is used.
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, xOff, yOff);
			}
		});

	}

	private void setPopwinValue(int i) {
		// Indexes outside the eight date labels leave the popup text unchanged.
		if (i < 0 || i > (days2.length - 1)) {
			return;
		}
		tvPopDate.setText(days2[i]);
		// The rate text already has two decimals from double2Str2, so only the percent sign is
		// added.
		tvPopRate2.setText(rate8days[i] + "%");
	}

	private void getUserMoney() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent with the user id held in AppGlobal.
		params.put("userId", AppGlobal.userId);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userMoney", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				SysProgress.close();
				CommonJsonParser parser = new CommonJsonParser();
				UserMoneyBean bean = (UserMoneyBean) parser.parse(response, UserMoneyBean.class);
				if (bean != null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					// The bean is stored before the views are filled, so the withdraw button,
					// which dealUserMoney enables, never runs with a null bean.
					mUserMoneyBean = bean;
					dealUserMoney(bean);
				} else {
					if (bean != null)
						AppGlobal.checkResultCode(mContext, bean.getResult_code(), bean.getResult_desc());
					else
						SysToast.showToast(mContext, R.string.net_server_error);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error(getClass().getSimpleName(), "errorListener", error.getMessage());
			}
		});

	}

	private void dealUserMoney(UserMoneyBean bean) {
		if (bean != null) {
			tvCurrentCorpus.setText(CommonUtil.double2Str(bean.getCurrentDepositMoney()));
			tvCurrentEarnings.setText(CommonUtil.double2Str(bean.getCurrentDepositInterest()));
			// Balance is principal plus interest, e.g. 1000.00 + 3.25 shows 1003.25.
			tvDemandBalance.setText(CommonUtil.double2Str(bean.getCurrentDepositMoney() + bean.getCurrentDepositInterest()));
			// A zero or negative balance leaves withdraw disabled. The button is only ever enabled
			// here, never disabled again.
			if (bean.getCurrentDepositMoney() + bean.getCurrentDepositInterest() > 0) {
				btnOut.setEnabled(true);
				btnOut.setBackgroundResource(R.drawable.btn_blue_small_bg_selector);
			}
		}

	}

	private void getCurrentDepoistTotal() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/CurrentDepositTotal", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				SysProgress.close();
				CommonJsonParser parser = new CommonJsonParser();
				CurrentDepoistTotalBean bean = (CurrentDepoistTotalBean) parser.parse(response, CurrentDepoistTotalBean.class);
				if (bean != null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					dealCurrentDepoistTotal(bean);
				} else {
					if (bean != null)
						AppGlobal.checkResultCode(mContext, bean.getResult_code(), bean.getResult_desc());
					else
						SysToast.showToast(mContext, R.string.net_server_error);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error(getClass().getSimpleName(), "errorListener", error.getMessage());
			}
		});

	}

	private void dealCurrentDepoistTotal(CurrentDepoistTotalBean bean) {
		if (bean != null) {
			// Shows the total interest from the deposit-total response as the cumulative earnings.
			tvDeandEarnings.setText(CommonUtil.double2Str(bean.getInterestTotal()));
		}

	}

	private void getUserCurrentDepoistTotal(String beginDate, String endDate) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userCurrentDepositInterest", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				SysProgress.close();
				CommonJsonParser parser = new CommonJsonParser();
				UserCurrentDepositInterestListBean bean = (UserCurrentDepositInterestListBean) parser.parse(response, UserCurrentDepositInterestListBean.class);
				if (bean != null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					dealUserCurrentDepoistTotal(bean);
				} else {
					if (bean != null)
						AppGlobal.checkResultCode(mContext, bean.getResult_code(), bean.getResult_desc());
					else
						SysToast.showToast(mContext, R.string.net_server_error);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error(getClass().getSimpleName(), "errorListener", error.getMessage());
			}
		});

	}

	private void dealUserCurrentDepoistTotal(UserCurrentDepositInterestListBean bean) {
		// An empty or missing item list leaves yesterday's earnings as they were; only the first
		// item is read.
		if (bean.getItems() != null && bean.getItems().size() > 0) {
			tvYesterdayEarnings.setText(CommonUtil.double2Str(bean.getItems().get(0).getInterest()));
		}

	}

	private void getDetailData(String id) {
		// Unlike the other requests, this one shows a progress dialog first and closes it on both
		// success and network error.
		SysProgress.show(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanId", id);
		params.put("investor", "1");
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loanInfo", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				LoanInfoAllBean mLoanInfoAllBean = (LoanInfoAllBean) parser.parse(response, LoanInfoAllBean.class);
				SysProgress.close();
				if (mLoanInfoAllBean != null && mLoanInfoAllBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					dealNetData(mLoanInfoAllBean);
				} else {
					// A null parse result shows nothing here, only the closed progress dialog.
					if (mLoanInfoAllBean != null) {
						AppGlobal.checkResultCode(mContext, mLoanInfoAllBean.getResult_code(), mLoanInfoAllBean.getResult_desc());
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysProgress.close();
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error(getClass().getSimpleName(), "errorListener", error.getMessage());
			}
		});

	}

	private void dealNetData(LoanInfoAllBean bean) {
		// The fill rate is a fraction, so 1.0 or more means the loan is full and a notice is shown
		// instead of opening the deposit screen.
		if (bean.getFinishRate() * 100 >= 100) {
			SysDialog.show(mContext, null, "满标状态，请继续关注！", getResources().getString(R.string.btn_ok), null, true, finishRatehandler);
		} else {
			Intent it = new Intent(mContext, CurrentDepositActivity.class);
			// The deposit screen receives the amount still open for investment.
			it.putExtra("canInvestMoney", bean.getCanInvestMoney());
			startActivity(it);
		}
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.ll_demand_detail:
				Intent it3 = new Intent(mContext, DemandDealDetailActivity.class);
				// The balance extras are added only after a money response has arrived; otherwise
				// the detail screen opens without them.
				if (mUserMoneyBean != null) {
					it3.putExtra("balance", mUserMoneyBean.getCurrentDepositMoney() + mUserMoneyBean.getCurrentDepositInterest());
					it3.putExtra("currentDepositMoney", mUserMoneyBean.getCurrentDepositMoney());
					it3.putExtra("currentDepositInterest", mUserMoneyBean.getCurrentDepositInterest());
				}
				startActivity(it3);
				break;
			case R.id.btn_out:
				Intent it2 = new Intent(mContext, CurrentOutActivity.class);
				// Reached only when the button is enabled, which dealUserMoney does after
				// mUserMoneyBean has been set.
				it2.putExtra("balance", mUserMoneyBean.getCurrentDepositMoney() + mUserMoneyBean.getCurrentDepositInterest());
				startActivity(it2);
				break;
			case R.id.btn_into:
				// Deposit first loads the loan identified by AppGlobal.currentId, and dealNetData
				// decides whether to open the deposit screen.
				getDetailData(AppGlobal.currentId);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 投资满标状态处理
	 */
	private Handler finishRatehandler = new Handler() {
		// Every message falls to the default branch, so the dialog's callback has no effect here.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		};
	};

}
