/*
 * Robolectric tests for the demand account: its overview, transfer in through a web page, transfer
 * out, the paged ledger and the rate chart, all run against a StandinServer. Expected figures come
 * from `server.state.demandRates` and `startDay` through `rate`, `dailyInterest` and
 * `creditedInterest`, following the crediting rule the server is expected to use. Each test starts
 * a fresh app and server, logs in through `Host`, and reads views only after waiting for them. The
 * error tests change server state directly, for example clearing sessions, stopping the server or
 * lowering a balance, to drive the screens' failure paths.
 */
package com.cytelio.app.android.ui.activity;

import static standin.Host.text;
import static standin.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.view.PullUpDownListView;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandinServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class DemandTest {
	/** User 1 of the data file: 5000 yuan demand principal, deposited 10 days before the server started. */
	private static final String USER1 = "13800000001";
	/**
	 * Must match user 1's demand principal and deposit age in the server's data. The expected
	 * interest and ledger rows are derived from these two values.
	 */
	private static final double PRINCIPAL = 5000;
	private static final int DAYS = 10;

	private StandinServer server;

	@Before
	public void setUp() throws Exception {
		Host.resetApp();
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---------------------------------------------------------------- what a user does

	@Test
	public void overviewShowsPrincipalBalanceAndSevenDayAverage() {
		Host.logIn(server, USER1);
		MyDemandAccoutActivity a = Host.launch(MyDemandAccoutActivity.class);

		assertEquals(money(PRINCIPAL), text(a, R.id.tv_current_corpus));
		assertEquals(money(PRINCIPAL + creditedInterest()), text(a, R.id.tv_demand_balance));
		double sum = 0;
		// Takes the rates of the seven days before today, not counting today. Their mean times 100
		// is shown with up to two decimals, so a 0.05 mean shows as "5".
		for (int k = 7; k >= 1; k--) {
			sum += rate(today().minusDays(k));
		}
		assertEquals(format(sum / 7 * 100, "0.##"), text(a, R.id.tv_curve_7days));
		assertTrue(a.findViewById(R.id.btn_out).isEnabled());
	}

	@Test
	public void transferInMovesUsableMoneyIntoThePrincipalAndReturnsTheResult() throws Exception {
		Host.logIn(server, USER1);
		State.User u = server.state.user("1");
		double usable = u.usableMoney;
		// The product's `loanMoney` minus what is already deposited is the amount still open for
		// deposit.
		double rest = server.state.loan("2001").loanMoney - PRINCIPAL;
		MyDemandAccoutActivity overview = Host.launch(MyDemandAccoutActivity.class);
		overview.findViewById(R.id.btn_into).performClick();
		CurrentDepositActivity deposit = (CurrentDepositActivity) Host.next();
		assertEquals(money(rest) + "元", text(deposit, R.id.tv_can_invert_money));
		assertEquals(money(usable) + "元", text(deposit, R.id.tv_account_balance2));

		type(deposit, R.id.et_input_into_money, "1000");
		deposit.findViewById(R.id.btn_confirm_into).performClick();
		Intent page = Host.nextStarted();
		// The amount entered is sent with two decimals, as 1000.00.
		assertTrue(page.getStringExtra("url").endsWith("/wdbservice/currentDeposit?userId=1&money=1000.00"));
		Html5DetailActivity web = Host.launch(Html5DetailActivity.class, page);
		// Loading the page makes the server move the money and closes the web screen. The deposit
		// screen stays open until the result comes back.
		Host.openPage((WebView) web.findViewById(R.id.wv_html5));

		assertTrue(web.isFinishing());
		assertEquals(usable - 1000, u.usableMoney, 0.001);
		assertEquals(PRINCIPAL + 1000, u.demandPrincipal, 0.001);
		assertFalse(deposit.isFinishing());
		Host.returnResult(web, deposit, page);
		assertTrue(deposit.isFinishing());
	}

	@Test
	public void transferOutMovesTheMoneyBackAndOpensMyMoney() throws Exception {
		Host.logIn(server, USER1);
		State.User u = server.state.user("1");
		double usable = u.usableMoney;
		double interest = creditedInterest();
		MyDemandAccoutActivity overview = Host.launch(MyDemandAccoutActivity.class);
		overview.findViewById(R.id.btn_out).performClick();
		CurrentOutActivity out = (CurrentOutActivity) Host.next();
		assertEquals(money(PRINCIPAL + interest) + "元", text(out, R.id.tv_demand_balance2));

		type(out, R.id.et_input_out_money, "1000");
		out.findViewById(R.id.btn_confirm_out).performClick();

		assertEquals(MyMoneyActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(out.isFinishing());
		assertEquals(usable + 1000, u.usableMoney, 0.001);
		// Only the sum of principal and interest is compared, to the cent, so it does not matter
		// how the server splits the 1000 between the two.
		assertEquals(money(PRINCIPAL + interest - 1000), money(u.demandPrincipal + u.demandInterest));
	}

	@Test
	public void detailsListTheLedgerNewestFirstPageByPage() throws Exception {
		Host.logIn(server, USER1);
		double interest = creditedInterest();
		MyDemandAccoutActivity overview = Host.launch(MyDemandAccoutActivity.class);
		overview.findViewById(R.id.ll_demand_detail).performClick();
		DemandDealDetailActivity detail = (DemandDealDetailActivity) Host.next();
		assertEquals(money(PRINCIPAL + interest), text(detail, R.id.tv_demand_balance3));
		assertEquals(money(PRINCIPAL), text(detail, R.id.tv_demand_zaitoubenjin));
		assertEquals(money(interest), text(detail, R.id.tv_demand_zaitoushouyi));

		// 10 daily credits and the deposit: a page of 10, then the deposit on the next one.
		ListView list = (ListView) detail.findViewById(R.id.lv_deal_detail);
		// The first page holds 10 rows: the daily credits, newest first.
		assertTrue(Host.waitFor(() -> rowCount(list) == 10));
		// Today's credit is the newest row, and its balance is the whole principal plus interest.
		assertRow(list, 0, today(), "+" + money(dailyInterest(today())), money(PRINCIPAL + interest), "收益");
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> rowCount(list) == 11));
		// The 11th row, on the next page, is the deposit from `DAYS` days ago. The footer then
		// shows its no-more text.
		assertRow(list, 10, today().minusDays(DAYS), "+" + money(PRINCIPAL), money(PRINCIPAL), "转入");
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_no_more_textview).getVisibility());
	}

	@Test
	public void rateChartHoldsRatesThatVaryWidely() throws Exception {
		// Eight rates from 0.04 to 0.11 replace the data file's list, so every plotted value must
		// fit between the first and last axis labels.
		server.state.demandRates = new ArrayList<Double>(List.of(0.04, 0.05, 0.06, 0.07, 0.08, 0.09, 0.10, 0.11));
		Host.logIn(server, USER1);
		View chart = Host.launch(MyDemandAccoutActivity.class).findViewById(R.id.chartview);
		String[] axis = (String[]) field(chart, "mYLabels");
		String[] values = (String[]) field(chart, "mValues");
		assertEquals(8, values.length);
		for (String v : values) {
			assertTrue(v + " on " + List.of(axis), Double.parseDouble(v) >= Double.parseDouble(axis[0])
					&& Double.parseDouble(v) <= Double.parseDouble(axis[axis.length - 1]));
		}
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void detailsStopSpinningWhenAnAnswerFails() throws Exception {
		Host.logIn(server, USER1);
		Host.launch(MyDemandAccoutActivity.class).findViewById(R.id.ll_demand_detail).performClick();
		PullUpDownListView list = (PullUpDownListView) Host.next().findViewById(R.id.lv_deal_detail);
		assertTrue(Host.waitFor(() -> rowCount(list) == 10));
		// The server forgets the session: its answer to the next page is no success.
		server.state.sessions.clear();
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.spinning(list));
		assertTrue(Host.waitFor(() -> !Host.spinning(list)));
		// With the server stopped, a refresh gets no answer at all and must still stop spinning.
		server.stop();
		list.startPullRefresh();
		assertTrue(Host.waitFor(() -> !Host.spinning(list)));
	}

	@Test
	public void transferInChecksTheProductTheAmountAndTheRealName() throws Exception {
		// User 2: no real name; usable 1000 of a 1500 balance.
		State.User u = server.state.user("2");
		u.usableMoney = 1000;
		u.frozenMoney = 500;
		Host.logIn(server, "13800000002");
		State.Loan product = server.state.loan("2001");
		// Setting `loanMoney` to the deposited principal leaves nothing open, so the first tap
		// only shows a dialog and starts no screen.
		product.loanMoney = PRINCIPAL;
		MyDemandAccoutActivity overview = Host.launch(MyDemandAccoutActivity.class);
		overview.findViewById(R.id.btn_into).performClick();
		assertDialog("满标状态，请继续关注！");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// 600 is now open for deposit.
		product.loanMoney = PRINCIPAL + 600;
		overview.findViewById(R.id.btn_into).performClick();
		CurrentDepositActivity deposit = (CurrentDepositActivity) Host.next();
		deposit.findViewById(R.id.btn_confirm_into).performClick();
		assertDialog("请输入转入金额！");
		assertInto(deposit, ".", "转入金额有误，请检查！");
		// 1200 is over the usable 1000 but within the 1500 balance, so the check is made against
		// usable money. Confirming that dialog leads to the account prompt instead of a recharge.
		assertInto(deposit, "1200", "账户余额不足，是否立即充值？");
		Host.click(Host.dialog().getWindow().getDecorView(), "确定");
		assertDialog("您尚未开通第三方资金托管账户，是否立即开通？");
		// 800 fits the usable money but is over the 600 still open.
		assertInto(deposit, "800", "转入的金额大于可投金额，请重新输入！");
		// 500 passes every amount check and is then stopped by the missing account, so no money
		// moves.
		assertInto(deposit, "500", "您尚未开通第三方资金托管账户，是否立即开通？");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1000, u.usableMoney, 0.001);
	}

	@Test
	public void transferOutChecksTheAmountAndTheServerRefusesMoreThanTheBalance() throws Exception {
		Host.logIn(server, USER1);
		State.User u = server.state.user("1");
		double usable = u.usableMoney;
		MyDemandAccoutActivity overview = Host.launch(MyDemandAccoutActivity.class);
		overview.findViewById(R.id.btn_out).performClick();
		CurrentOutActivity out = (CurrentOutActivity) Host.next();
		out.findViewById(R.id.btn_confirm_out).performClick();
		assertDialog("请输入转出金额！");
		type(out, R.id.et_input_out_money, ".");
		out.findViewById(R.id.btn_confirm_out).performClick();
		assertDialog("转出金额有误，请检查！");
		type(out, R.id.et_input_out_money, "99999");
		out.findViewById(R.id.btn_confirm_out).performClick();
		assertDialog("转出的金额大于活期的余额，请重新输入！");

		// The balance shown is stale: the principal dropped since.
		u.demandPrincipal = 100;
		type(out, R.id.et_input_out_money, "1000");
		out.findViewById(R.id.btn_confirm_out).performClick();
		assertTrue(Host.waitFor(() -> "转出金额大于活期余额".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(usable, u.usableMoney, 0.001);
		assertEquals(100, u.demandPrincipal, 0.001);
	}

	// ---------------------------------------------------------------- helpers

	private static LocalDate today() {
		return LocalDate.now();
	}

	/** The annual rate of a day from the data file's list, whose last entry is the start day's. */
	private double rate(LocalDate day) {
		List<Double> rates = server.state.demandRates;
		// The last rate belongs to `startDay`, and each day earlier moves one entry back. With 8
		// rates, the day 3 days before `startDay` gives index 8-1-3=4.
		int i = rates.size() - 1 - (int) ChronoUnit.DAYS.between(day, server.state.startDay);
		// Indices outside the list are clamped. A day after `startDay` gives index 8, which
		// becomes 7, the last rate.
		return rates.get(Math.max(0, Math.min(rates.size() - 1, i)));
	}

	/** The interest credited on a day: the day before's principal at the day before's rate / 365. */
	private double dailyInterest(LocalDate day) {
		// Uses the previous day's rate, rounded to cents. For example, 5000 × 0.0365 / 365 = 0.5
		// gives 50 / 100 = 0.50.
		return Math.round(PRINCIPAL * rate(day.minusDays(1)) / 365 * 100) / 100.0;
	}

	/** The interest of user 1's deposit credited on each of the days since it. */
	private double creditedInterest() {
		double sum = 0;
		// k runs from 9 to 0, so this sums ten credits, from today back to 9 days ago. Each uses
		// the fixed principal, with no compounding.
		for (int k = DAYS - 1; k >= 0; k--) {
			sum += dailyInterest(today().minusDays(k));
		}
		return sum;
	}

	private static String money(double d) {
		return format(d, "0.00");
	}

	private static String format(double d, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
		// `HALF_UP` with US symbols, so 0.125 becomes "0.13" with a dot.
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(d);
	}

	/** What the chart was given to draw. */
	private static Object field(View chart, String name) throws Exception {
		// Reflection reads the chart's private field, so the test depends on that field keeping
		// its name.
		Field f = chart.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(chart);
	}

	private static void assertDialog(String message) {
		// Waits until the latest dialog is showing and contains the message. The message also
		// serves as the failure text.
		assertTrue(message, Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message)));
	}

	private static void assertInto(CurrentDepositActivity deposit, String amount, String message) {
		type(deposit, R.id.et_input_into_money, amount);
		deposit.findViewById(R.id.btn_confirm_into).performClick();
		assertDialog(message);
	}

	private static int rowCount(ListView list) {
		// Returns -1 while no adapter is set yet, otherwise the count of data rows without the
		// header or footer.
		return list.getAdapter() == null || rows(list) == null ? -1 : rows(list).getCount();
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping `HeaderViewListAdapter` makes positions count data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static void assertRow(ListView list, int i, LocalDate day, String money, String balance, String type) {
		View row = rows(list).getView(i, null, list);
		// The row date is shown as `yyyy.MM.dd`.
		assertEquals(day.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals(money, ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
		assertEquals(balance, ((TextView) row.findViewById(R.id.tv_balance)).getText().toString());
		assertEquals(type, ((TextView) row.findViewById(R.id.tv_change)).getText().toString());
	}
}
