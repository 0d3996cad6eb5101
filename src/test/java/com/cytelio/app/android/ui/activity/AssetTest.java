/*
 * Robolectric tests for the asset tab and the screens it opens (investments, repayments, coupons),
 * run against a StandinServer whose `state` the tests both read and change. Each test gets a fresh
 * app and server from `setUp`, logs in through `Host`, taps through the screens and compares what
 * the views show with figures rebuilt from `server.state`. Screens load asynchronously, so every
 * read goes through a helper that first waits with `Host.waitFor`. List rows are drawn straight
 * from the adapter, and their texts are compared as strings with one text per line.
 */
package com.cytelio.app.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.spinning;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.view.PullUpDownListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.StandinServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {
	private StandinServer server;

	@Before
	public void setUp() throws Exception {
		// The app is reset before the server starts, so a login or `AppGlobal` value from an
		// earlier test does not carry into this one.
		Host.resetApp();
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		// Some tests already stop the server themselves to make requests fail, so `stop` runs a
		// second time for them here.
		server.stop();
	}

	@Test
	public void assetTabShowsTheAccountAndALoggedOutUserGoesToLogin() throws Exception {
		// No one is logged in yet, so tapping the tab must start the login screen instead of
		// showing assets.
		MainActivity main = Host.launch(MainActivity.class);
		Host.click(main.findViewById(R.id.ll_tab_container), "资产");
		assertEquals(RegistLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// A second `MainActivity` is launched after logging in, and that one shows the tab's data.
		View tab = assetTab("13800000001");
		assertTrue(text(tab, R.id.tv_asset_mobile).endsWith(", 张三"));
		assertEquals("6000********0001", text(tab, R.id.tv_huifu_account));
		assertEquals("2张未使用", text(tab, R.id.tv_yhq_used));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsSendsTheTabToLoginAndForgetsTheUser() throws Exception {
		Host.logIn(server, "13800000001");
		// The client still holds its session, but the server no longer accepts it, so the tab's
		// answer fails.
		server.state.sessions.clear();
		MainActivity main = Host.launch(MainActivity.class);
		Host.click(main.findViewById(R.id.ll_tab_container), "资产");
		Intent login = Host.nextStarted();
		assertEquals(RegistLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("fromAsset", false));
		assertEquals("", AppGlobal.userId);
	}

	@Test
	public void aUserWithoutAnAccountSeesHisNumberAndNothingHeld() throws Exception {
		View tab = assetTab("13800000002");
		assertTrue(text(tab, R.id.tv_asset_mobile).endsWith(", 13800000002"));
		// This view is read directly because its expected text is empty, and `text()` would wait
		// until that wait timed out.
		assertEquals("", ((TextView) tab.findViewById(R.id.tv_huifu_account)).getText().toString());
		assertEquals("0.00", text(tab, R.id.tv_asset_regular));
		assertEquals("0张未使用", text(tab, R.id.tv_yhq_used));

		tab.findViewById(R.id.rl_asset_wdhk).performClick();
		Activity profit = Host.next();
		assertEquals("0.00元", text(profit.getWindow().getDecorView(), R.id.tv_user_profit_dsbx));
		assertEquals(0, rows(list(profit, "lv_user_proift_group_repaying_tag")).size());
	}

	@Test
	public void myInvestmentsListByStatusAndOpenAnInvestmentsPlan() throws Exception {
		assetTab("13800000001").findViewById(R.id.rl_asset_wdtz).performClick();
		Activity invest = Host.next();
		assertEquals(MyInvestActivity.class, invest.getClass());
		View tabs = invest.findViewById(R.id.tabs);
		// Each pair holds a status key and the tab label for it. The key picks the list tag
		// `lv_my_invest_<key>_tag` and also filters the server's investments by `investStatus`.
		String[][] statuses = { { "bid_success", "待成交" }, { "complete", "已结清" }, { "repaying", "回款中" } };
		for (String[] s : statuses) {
			Host.click(tabs, s[1]);
			List<String> names = new ArrayList<String>();
			for (String row : rows(list(invest, "lv_my_invest_" + s[0] + "_tag"))) {
				// `Host.texts` puts each text on its own line, so the first line of a row is the
				// loan name.
				names.add(row.split("\n")[0]);
			}
			assertEquals(loanNames(inv -> s[0].equals(server.state.investStatus(inv))), names);
		}

		// The first repaying row is expected to be investment 401, so its plan's `repayDay` values
		// are the expected period rows.
		clickRow(list(invest, "lv_my_invest_repaying_tag"), 0);
		Activity plan = Host.next();
		assertEquals(UserProfitDetailActivity.class, plan.getClass());
		assertEquals("稳健月息第2期", text(plan.getWindow().getDecorView(), R.id.tv_headerback_title));
		assertEquals("回款中", text(plan.getWindow().getDecorView(), R.id.tv_status));
		ListView periods = list(plan, null);
		// The plan list is paged, so every page is loaded before the whole list is compared.
		loadAll(periods);
		List<String> days = new ArrayList<String>();
		for (String row : rows(periods)) {
			days.add(row.split("\n")[0]);
		}
		List<String> expected = new ArrayList<String>();
		for (State.Period p : investment("401").plan) {
			expected.add(p.repayDay);
		}
		assertEquals(expected, days);
	}

	@Test
	public void repaymentsShowTheirSumsAndMonthGroupsAndOpenARowsPlan() throws Exception {
		assetTab("13800000001").findViewById(R.id.rl_asset_wdhk).performClick();
		Activity profit = Host.next();
		assertEquals(UserProfitActivity.class, profit.getClass());
		View root = profit.getWindow().getDecorView();
		assertEquals("+50.00元", text(root, R.id.tv_user_profit_juan));
		assertEquals(View.VISIBLE, root.findViewById(R.id.tv_juan).getVisibility());

		// All pages: a month header once, then its periods, soonest first.
		ListView lv = list(profit, "lv_user_proift_group_repaying_tag");
		loadAll(lv);
		List<State.Period> due = periods(p -> "repaying".equals(p.status));
		// `repayDay` is a `yyyy-MM-dd` string, so sorting the strings sorts the periods by date.
		due.sort(Comparator.comparing((State.Period p) -> p.repayDay));
		List<String> expected = new ArrayList<String>();
		// `month` starts as null, so the first period always adds its header. A new header is
		// added only when the year and month change.
		String month = null;
		for (State.Period p : due) {
			// Characters 0 to 3 are the year and 5 to 6 the month, so `yyyy-MM-dd` becomes
			// `yyyy年MM月`, which should match the header row's text.
			String m = p.repayDay.substring(0, 4) + "年" + p.repayDay.substring(5, 7) + "月";
			if (!m.equals(month)) {
				expected.add(m);
				month = m;
			}
			expected.add(p.repayDay);
		}
		List<String> shown = new ArrayList<String>();
		for (String row : rows(lv)) {
			Matcher day = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(row);
			// Period rows reduce to their date. A header row has no date and is kept whole.
			shown.add(day.find() ? day.group() : row);
		}
		assertEquals(expected, shown);
		// The row's own view after the income gives the unit.
		assertTrue(rows(lv).get(1), rows(lv).get(1).contains("收益：" + money(due.get(0).interest) + "\n"));

		// Row 0 is the month header, so row 1 is the soonest period. Its plan page must carry that
		// period's loan name.
		clickRow(lv, 1);
		Activity plan = Host.next();
		assertEquals(UserProfitDetailActivity.class, plan.getClass());
		assertEquals(loanOf(due.get(0)).name, text(plan.getWindow().getDecorView(), R.id.tv_headerback_title));
		assertEquals("待回款", text(plan.getWindow().getDecorView(), R.id.tv_status));

		Host.click(profit.findViewById(R.id.tabs), "已回款");
		// The labels of the received tab sit in the list's parent view, next to the list.
		View received = (View) list(profit, "lv_user_proift_group_complete_tag").getParent();
		assertEquals("已收本息", text(received, R.id.tv_dsbx));
		assertEquals(View.GONE, received.findViewById(R.id.tv_juan).getVisibility());
	}

	@Test
	public void couponsByTypeThenATypesCouponsAndItsRules() throws Exception {
		assetTab("13800000001").findViewById(R.id.rl_asset_wdyhj).performClick();
		Activity types = Host.next();
		assertEquals(MyCouponTypeListActivity.class, types.getClass());
		ListView lv = list(types, "lv_my_coupon_type_unused_tag");
		// The first unused type row shows the type name, then its count.
		assertEquals("红包\n1张", rows(lv).get(0));

		clickRow(lv, 0);
		Activity coupons = Host.next();
		assertEquals(MyCouponListActivity.class, coupons.getClass());
		assertEquals("红包", text(coupons.getWindow().getDecorView(), R.id.tv_headerback_title));
		String row = rows(list(coupons, "lv_my_coupon_unused_tag")).get(0);
		// The expected issue date is computed from today, so the check holds on any run day.
		assertTrue(row, row.contains("20\n注册红包\n发放时间：" + LocalDate.now().minusDays(5)));

		Host.click(coupons.getWindow().getDecorView(), "使用规则");
		Activity rules = Host.next();
		assertEquals(MyCouponUseDescActivity.class, rules.getClass());
		assertTrue(Host.texts(rules.getWindow().getDecorView()).contains(server.state.couponType("1").description));
	}

	@Test
	public void usedTabStampsExpiredAndUsedCouponsApart() throws Exception {
		assetTab("13800000001").findViewById(R.id.rl_asset_wdyhj).performClick();
		Activity types = Host.next();
		Host.click(types.findViewById(R.id.tabs), "不可使用");
		ListView lv = list(types, "lv_my_coupon_type_used_tag");
		// `stamps[i]` is the drawable expected on the first card of used-tab row `i`.
		int[] stamps = { R.mipmap.yhq_icon_ygq, R.mipmap.yhq_icon_wsy };
		for (int i = 0; i < 2; i++) {
			clickRow(lv, i);
			Activity coupons = Host.next();
			ListView cl = list(coupons, "lv_my_coupon_used_tag");
			// Position `getHeaderViewsCount()` is the first data card, after any header.
			View card = cl.getAdapter().getView(cl.getHeaderViewsCount(), null, cl);
			View stamp = card.findViewById(R.id.iv_my_coupon_status);
			assertEquals(View.VISIBLE, stamp.getVisibility());
			// The Robolectric shadow gives the resource id the background drawable was created
			// from.
			assertEquals(stamps[i], shadowOf(stamp.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void anInvestmentsRowAndPlanAddTheCouponsIncomeToTheInterest() throws Exception {
		assetTab("13800000001").findViewById(R.id.rl_asset_wdtz).performClick();
		Activity invest = Host.next();
		// Investment 405 took the 50 yuan coupon: its row and plan count it with the interest to come.
		State.Investment inv = investment("405");
		// Row 1 of the pending tab is investment 405. Its pending interest adds each period's
		// coupon income to its interest.
		String row = rows(list(invest, "lv_my_invest_bid_success_tag")).get(1);
		assertTrue(row, row.endsWith("待收利息：" + money(sum(inv.plan, p -> p.interest + p.couponIncome)) + "元"));
		clickRow(list(invest, "lv_my_invest_bid_success_tag"), 1);
		View plan = Host.next().getWindow().getDecorView();
		// These sums use the `List` overload of `sum`, over investment 405's own plan only.
		assertEquals(money(sum(inv.plan, p -> p.corpus + p.interest)), text(plan, R.id.tv_benxijine));
		assertEquals(money(sum(inv.plan, p -> p.interest)), text(plan, R.id.tv_daishoushouyi));
		assertEquals("+" + money(inv.couponIncome), text(plan, R.id.tv_juan_shouyi2));
	}

	@Test
	public void listsStopSpinningWhenAnAnswerFailsAndARefreshDropsUsedUpCoupons() throws Exception {
		Host.logIn(server, "13800000001");
		State.User u = server.state.userByMobile("13800000001");
		// Twelve recharge entries give the `MyMoneyActivity` list rows to page through.
		for (int i = 1; i <= 12; i++) {
			server.state.credit(u, i, "recharge", "充值" + i);
		}
		// These screens are launched directly with their extras instead of by tapping through the
		// app.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyCouponListActivity.class);
		it.putExtra("couponTypeId", "1");
		it.putExtra("status", "unused");
		PullUpDownListView coupons = (PullUpDownListView) list(Host.launch(MyCouponListActivity.class, it), "lv_my_coupon_unused_tag");
		it = new Intent(RuntimeEnvironment.getApplication(), UserProfitDetailActivity.class);
		it.putExtra("loanId", "1003");
		it.putExtra("investId", "401");
		PullUpDownListView plan = (PullUpDownListView) list(Host.launch(UserProfitDetailActivity.class, it), null);
		PullUpDownListView bills = Host.launch(MyMoneyActivity.class).findViewById(R.id.lv_my_money);
		// The bills list is found by id, not through `list()`, so its first answer is awaited
		// here.
		Host.waitFor(() -> bills.getAdapter() != null);

		// The only unused coupon of the type is used up: a refresh shows none.
		assertEquals(1, rows(coupons).size());
		// The coupon is changed on the server only. The client sees the change after a refresh.
		u.coupons.get(0).status = "used";
		coupons.startPullRefresh();
		assertTrue(Host.waitFor(() -> rows(coupons).isEmpty()));

		PullUpDownListView[] lists = { coupons, plan, bills };
		// First the server refuses the session, then it stops answering at all. Every list must
		// stop spinning in both cases.
		server.state.sessions.clear();
		for (PullUpDownListView lv : lists) {
			assertTrue(refreshed(lv));
		}
		server.stop();
		for (PullUpDownListView lv : lists) {
			assertTrue(refreshed(lv));
		}
		// Load more is tapped only on the plan and bills lists.
		for (ListView lv : new ListView[] { plan, bills }) {
			ListAdapter a = lv.getAdapter();
			// The adapter's last position is the load-more footer.
			a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
			assertTrue(spinning(lv));
			assertTrue(Host.waitFor(() -> !spinning(lv)));
		}
	}

	@Test
	public void myCouponsRepaymentsAndInvestmentsStopSpinningOnFailuresAndEmptyWithTheServer() throws Exception {
		View tab = assetTab("13800000001");
		// `entries[i]` opens the screen whose list carries `tags[i]`.
		int[] entries = { R.id.rl_asset_wdyhj, R.id.rl_asset_wdhk, R.id.rl_asset_wdtz };
		String[] tags = { "lv_my_coupon_type_unused_tag", "lv_user_proift_group_repaying_tag", "lv_my_invest_bid_success_tag" };
		PullUpDownListView[] lists = new PullUpDownListView[3];
		for (int i = 0; i < 3; i++) {
			tab.findViewById(entries[i]).performClick();
			lists[i] = (PullUpDownListView) list(Host.next(), tags[i]);
		}
		// The server forgets the session: its answers are no success.
		server.state.sessions.clear();
		// Only the repayment list's footer is tapped while the session is unknown. The other lists
		// are checked by refresh alone.
		ListAdapter a = lists[1].getAdapter();
		a.getView(a.getCount() - 1, null, lists[1]).findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(spinning(lists[1]));
		assertTrue(Host.waitFor(() -> !spinning(lists[1])));
		for (PullUpDownListView lv : lists) {
			assertTrue(refreshed(lv));
		}
		// Nothing is left on the server: a refresh shows nothing.
		Host.logIn(server, "13800000001");
		server.state.investments.clear();
		server.state.userByMobile("13800000001").coupons.clear();
		for (PullUpDownListView lv : lists) {
			assertTrue(refreshed(lv));
			assertEquals(0, rows(lv).size());
		}
		server.stop();
		for (PullUpDownListView lv : lists) {
			assertTrue(refreshed(lv));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Pulls the list to refresh; whether it then stops spinning. */
	private static boolean refreshed(PullUpDownListView lv) {
		// Returns `Host.waitFor`'s result, which is false if the spinner never stops within its
		// wait.
		lv.startPullRefresh();
		return Host.waitFor(() -> !spinning(lv));
	}

	/** Logs the user in, starts MainActivity and taps the asset tab; returns the tab's view. */
	private View assetTab(String mobile) {
		Host.logIn(server, mobile);
		MainActivity main = Host.launch(MainActivity.class);
		Host.click(main.findViewById(R.id.ll_tab_container), "资产");
		// The returned view is the `tab_content` container of the new `MainActivity`.
		return main.findViewById(R.id.tab_content);
	}

	/** The text of a view, once the screen has put one there. */
	private static String text(View root, int id) {
		TextView v = (TextView) root.findViewById(id);
		// The result of the wait is ignored. A view that stays empty still returns its empty text
		// once the wait ends.
		Host.waitFor(() -> v.getText().length() > 0);
		return v.getText().toString();
	}

	/** The screen's list with this tag (the only list when tag is null), once its first answer is in. */
	private static ListView list(Activity screen, String tag) {
		View root = screen.getWindow().getDecorView();
		// A null tag selects the plan list by its id, `lv_user_profit_detail`.
		ListView lv = tag == null ? (ListView) root.findViewById(R.id.lv_user_profit_detail) : (ListView) root.findViewWithTag(tag);
		// The adapter is set only once the screen's first answer is in, so the wait marks that
		// answer.
		Host.waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The texts of each data row, as the list draws them when scrolled to. */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Header and footer positions are skipped. Each row is drawn with no recycled view, so
		// rows off screen are read too.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add(Host.texts(a.getView(i, null, lv)).trim());
		}
		return rows;
	}

	private static void clickRow(ListView lv, int i) {
		// `i` counts data rows only. Adding the header count gives the adapter position to click.
		int pos = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
	}

	/** Taps the list's "load more" footer until it shows no more. */
	private static void loadAll(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// For a footer added to the `ListView`, the wrapping adapter returns that same view, so
		// the checks below read the live footer.
		View footer = a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content);
		View noMore = footer.findViewById(R.id.xlistview_footer_no_more_textview);
		// At most 10 taps are made. The loop stops early once the footer is hidden or shows its
		// no-more text.
		for (int i = 0; i < 10 && footer.getVisibility() == View.VISIBLE && noMore.getVisibility() != View.VISIBLE; i++) {
			int before = lv.getAdapter().getCount();
			footer.performClick();
			// Each tap waits for the row count to change before the next tap.
			Host.waitFor(() -> lv.getAdapter().getCount() != before);
		}
	}

	/** Whether the list's refresh header or load-more footer still spins. */
	private static String money(double v) {
		// `Locale.US` keeps the decimal point a dot. For example, 1234.5 becomes "1234.50".
		return String.format(Locale.US, "%.2f", v);
	}

	private State.Investment investment(String id) {
		for (State.Investment inv : server.state.investments) {
			if (inv.id.equals(id)) {
				return inv;
			}
		}
		// Returns null when no investment has this id.
		return null;
	}

	private State.Loan loanOf(State.Period p) {
		for (State.Investment inv : server.state.investmentsOfUser("1")) {
			// Only user 1's investments are searched, matching the period by `equals` against each
			// plan.
			if (inv.plan.contains(p)) {
				return server.state.loan(inv.loanId);
			}
		}
		return null;
	}

	/** Loan names of user 1's investments that match, newest first. */
	private List<String> loanNames(Predicate<State.Investment> which) {
		List<State.Investment> list = new ArrayList<State.Investment>(server.state.investmentsOfUser("1"));
		// Sorted by `time` in reverse, so the newest comes first. The filter then keeps that
		// order.
		list.sort(Comparator.comparing((State.Investment i) -> i.time).reversed());
		List<String> names = new ArrayList<String>();
		for (State.Investment inv : list) {
			if (which.test(inv)) {
				names.add(server.state.loan(inv.loanId).name);
			}
		}
		return names;
	}

	/** User 1's plan periods that match. */
	private List<State.Period> periods(Predicate<State.Period> which) {
		List<State.Period> list = new ArrayList<State.Period>();
		for (State.Investment inv : server.state.investmentsOfUser("1")) {
			for (State.Period p : inv.plan) {
				if (which.test(p)) {
					list.add(p);
				}
			}
		}
		return list;
	}

	/**
	 * Sums `f` over all of user 1's periods that `which` accepts.
	 */
	private double sum(Predicate<State.Period> which, ToDoubleFunction<State.Period> f) {
		return sum(periods(which), f);
	}

	private static double sum(List<State.Period> periods, ToDoubleFunction<State.Period> f) {
		return periods.stream().mapToDouble(f).sum();
	}
}
