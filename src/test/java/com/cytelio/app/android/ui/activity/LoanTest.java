/*
 * Exercises the loan screens end to end under Robolectric against a local test server whose State
 * the tests edit directly between steps: the home tab's banners and loan pager, the invest tab's
 * grouped list and type popup, a type's paged list, a loan's detail with its investors, intro and
 * audit rows, and the invest form through to the web payment page. Host drives launches, clicks
 * and the next started activity, so each test reads Host.next or Host.nextStarted in the order the
 * screens open. The class-level tall screen lets lists lay out every row as a child, which the
 * helpers that scan children rely on. Failures are checked by the screens giving up their refresh
 * state and starting nothing.
 */
package com.cytelio.app.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.view.MyGallery;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.StandinServer;
import standin.State;

/** Loans: the home tab, the invest tab, a loan's detail and its rows, and investing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LoanTest {
	/**
	 * Each test gets a fresh server, so edits to its State never leak between tests.
	 */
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

	@Test
	public void homeTabShowsBannersAndFeaturedLoansAndOpensThem() throws Exception {
		Host.logIn(server, "13800000001");
		MainActivity main = Host.launch(MainActivity.class);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_focus_indicator_container);
		// Three dots, one per banner the server returns.
		assertEquals(3, dots.getChildCount());
		// The banners turn every four seconds (counted from now, as after a banner load) and the dots follow.
		MyGallery banners = (MyGallery) main.findViewById(R.id.banner_gallery);
		int first = banners.getSelectedItemPosition();
		banners.startTimerPeriod();
		for (int i = 1; i <= 2; i++) {
			// Idling 4100 ms passes one 4-second period with a margin, so exactly one turn happens
			// per pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
			assertEquals(first + i, banners.getSelectedItemPosition());
			for (int d = 0; d < 3; d++) {
				// Only the dot at the gallery position modulo 3 is selected: with first = 0 and i
				// = 2, dot 2 is selected and dots 0 and 1 are not.
				int dot = d == (first + i) % 3 ? R.mipmap.ic_focus_select : R.mipmap.ic_focus;
				assertEquals(dot, shadowOf(((ImageView) dots.getChildAt(d)).getDrawable()).getCreatedFromResId());
			}
		}
		View loan = page(main, "新手体验标第1期");
		// The page must show the base rate and the added rate separately, 10 plus 2, and a term in
		// days.
		assertTrue(Host.texts(loan).contains("起投额 100.00元\n年化收益率\n10\n%\n+\n2\n%\n期限\n30\n天\n立即投资\n"));

		loan.findViewById(R.id.rl_ring_area).performClick();
		Activity detail = Host.next();
		assertEquals(ProjectDetailActivity.class, detail.getClass());
		assertEquals("新手体验标第1期", text(detail, R.id.tv_headerback_title));
		// Available amount for loan 1001 before any investment made in this test.
		assertEquals("49000.00", text(detail, R.id.tv_can_invert_money));

		Host.click(loan, "立即投资");
		Activity invest = Host.next();
		assertEquals(InvestRightNowActivity.class, invest.getClass());
		// The invest form's range runs from the loan's minimum to its available amount.
		assertEquals("100.00元 - 49000.00元", text(invest, R.id.tv_can_invest_money));
	}

	@Test
	public void homeInvestButtonFollowsLoginProductAndStatus() throws Exception {
		// Launching through the welcome screen and skipping the guide leaves the app as a guest,
		// so the first invest press must open login.
		Host.launch(WelcomeActivity.class);
		Host.next().findViewById(R.id.btn_skip).performClick();
		MainActivity main = (MainActivity) Host.next();

		Host.click(page(main, "新手体验标第1期"), "立即投资");
		assertEquals(RegistLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		Host.logIn(server, "13800000001");
		Host.click(page(main, "活期理财"), "立即投资");
		// For the demand product the home button opens the demand account rather than the loan
		// detail.
		assertEquals(MyDemandAccoutActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(Host.texts(page(main, "活期理财")).contains("随存随取\n"));

		// Three presses of the right arrow bring the pager to the loan that has not opened yet.
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.btn_right_arrow).performClick();
			Host.settle();
		}
		TextView waiting = (TextView) page(main, "新手体验标第2期").findViewById(R.id.btn_invest_rightnow);
		// A loan whose publish time is in the future shows its start time in place of the invest
		// label and is disabled.
		assertEquals("开始时间:" + LocalDate.now().plusDays(1) + "-10:00", waiting.getText().toString());
		assertFalse(waiting.isEnabled());
	}

	@Test
	public void investTabGroupsLoansByTypeAndOpensTheirLists() throws Exception {
		Host.logIn(server, "13800000001");
		MainActivity main = Host.launch(MainActivity.class);
		Host.click(main.findViewById(R.id.ll_tab_container), "投资");
		View tab = main.findViewById(R.id.tab_content);
		AdapterView<?> groups = (AdapterView<?>) tab.findViewById(R.id.explv_invert);
		String all = Host.texts(groups);
		assertTrue(all.startsWith("新手专区\n"));
		// The novice loan's row shows its amount in ten-thousands, 50000 as 5.00.
		assertTrue(all.contains("\n新手体验标第1期\n期限\n30\n天\n金额(万元)\n5.00\n"));
		assertTrue(all.contains("\n短期精选\n8.5\n%\n年化收益率\n短期精选第5期\n期限\n3\n个月\n"));
		assertTrue(all.contains("\n稳健月息\n"));
		// The demand product's row shows its available amount where other rows show their term
		// label, which the scroll test below depends on.
		assertTrue(all.contains("\n活期理财\n可投\n995000.00\n金额(万元)\n100.00\n"));
		assertEquals(View.VISIBLE, row(groups, "新手体验标第1期").findViewById(R.id.iv_xinshou).getVisibility());
		// Only rows of the novice type show the novice badge; others keep the space with
		// INVISIBLE.
		assertEquals(View.INVISIBLE, row(groups, "短期精选第5期").findViewById(R.id.iv_xinshou).getVisibility());

		tab.findViewById(R.id.btn_header_normal_right).performClick();
		Host.settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("新手专区\n短期精选\n稳健月息\n活期理财\n", Host.texts(popup.getContentView()));
		// Picking a type in the popup must close the popup and open that type's list.
		tapRow((AdapterView<?>) popup.getContentView().findViewById(R.id.lv_tag), "稳健月息");
		assertFalse(popup.isShowing());
		Activity list = Host.next();
		assertEquals("稳健月息", text(list, R.id.tv_headerback_title));
		assertEquals(1, loans(list).size());

		tapRow(groups, "短期精选");
		list = Host.next();
		assertEquals("短期精选", text(list, R.id.tv_groupname));
		assertEquals(List.of("短期精选第5期", "短期精选第4期"), loans(list));
		tapRow((AdapterView<?>) list.findViewById(R.id.lv_invert), "短期精选第4期");
		assertEquals("短期精选第4期", text(Host.next(), R.id.tv_headerback_title));

		tapRow(groups, "新手体验标第1期");
		// Tapping a loan row starts the detail with the loan's id as the extra.
		assertEquals("1001", Host.nextStarted().getStringExtra("id"));
	}

	/**
	 * The short screen forces the list to recycle row views while scrolling, which the tall class
	 * default would not.
	 */
	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void investTabRowsKeepTheirOwnLabelsWhenScrolled() throws Exception {
		Host.logIn(server, "13800000001");
		MainActivity main = Host.launch(MainActivity.class);
		Host.click(main.findViewById(R.id.ll_tab_container), "投资");
		ListView groups = (ListView) main.findViewById(R.id.explv_invert);
		// Scrolling 30 steps down and then 30 back up reuses row views across types, including the
		// demand row that replaces the term label.
		for (int dy : new int[] { 100, -100 }) {
			for (int i = 0; i < 30; i++) {
				groups.scrollListBy(dy);
				// Lets the main looper run after each scroll so rows are rebound before the next
				// step.
				Host.waitFor(() -> true);
			}
		}
		// A recycled row must get back its own term label and not keep the demand row's text.
		assertEquals("期限", text(row(groups, "新手体验标第1期"), R.id.tv_project_deadline));

		// A type's own list too, here with every loan in the demand product's type and it first.
		for (State.Loan l : server.state.loans) {
			l.type = "13";
		}
		// A publish time of today 23:00 makes the demand product the newest, so it comes first.
		server.state.loan(server.state.currentId).publishTime = LocalDate.now() + " 23:00:00";
		ListView list = (ListView) typeList("13").findViewById(R.id.lv_invert);
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(100);
			Host.waitFor(() -> true);
			for (int c = 0; c < list.getChildCount(); c++) {
				View label = list.getChildAt(c).findViewById(R.id.tv_project_deadline);
				// The demand row is skipped because its label shows something other than a term.
				if (label != null && !text(list.getChildAt(c), R.id.tv_invert_name).equals("活期理财")) {
					assertEquals("期限", ((TextView) label).getText().toString());
				}
			}
		}
	}

	@Test
	public void typeListLoadsTheNextPageOnDemand() throws Exception {
		appStarted();
		// Eleven extra loans of type 12 with publish times 1 to 11 days ago join the one that type
		// already has, making 12.
		for (int i = 1; i <= 11; i++) {
			State.Loan l = new State.Loan();
			l.id = String.valueOf(9000 + i);
			l.name = "稳健月息第" + (10 + i) + "期";
			l.type = "12";
			l.rate = 0.09;
			l.deadline = 6;
			l.repayTimeUnit = "个月";
			l.loanMoney = 100000;
			l.status = "raising";
			l.publishTime = LocalDate.now().minusDays(i) + " 10:00:00";
			server.state.loans.add(l);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvertActivity.class);
		intent.putExtra("tagId", "12");
		intent.putExtra("tagName", "稳健月息");
		InvertActivity list = Host.launch(InvertActivity.class, intent);
		// The first page holds 10 loans, newest first, so the loan published one day ago, named
		// 第11期, leads.
		assertEquals(10, loans(list).size());
		assertEquals("稳健月息第11期", loans(list).get(0));

		// Clicking the footer loads the next page, which holds the 2 loans that remain.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Host.settle();
		assertEquals(12, loans(list).size());
		// The pre-existing 稳健月息第2期 is the oldest and comes last at index 11.
		assertEquals("稳健月息第2期", loans(list).get(11));
		assertTrue(Host.texts(list.findViewById(R.id.lv_invert)).endsWith("没有更多了\n"));
	}

	@Test
	public void loanDetailShowsTheLoanAndOpensItsRows() throws Exception {
		appStarted();
		ProjectDetailActivity detail = openDetail("1002", "短期精选第5期", "11");
		// Loan 1002 has 165000 of 200000 left, so 35000 is sold and 35000 / 200000 gives 17.5%.
		assertEquals("165000.00", text(detail, R.id.tv_can_invert_money));
		assertEquals("已售17.5%", text(detail, R.id.tv_had_sell));
		assertEquals("项目总额：200000.00元", text(detail, R.id.tv_invert_sum));
		assertEquals("8.5", text(detail, R.id.tv_rate1));
		// The term label carries the loan's unit, months here.
		assertEquals("投资期限(个月)", text(detail, R.id.tv_repay_time_unit));
		assertEquals("3", text(detail, R.id.tv_detail_invert_deadline));
		assertEquals("100.00", text(detail, R.id.tv_start_invert_money));
		assertEquals("2", text(detail, R.id.tv_people_count_had_buy));

		detail.findViewById(R.id.rl_people_had_buy).performClick();
		String investors = Host.texts(Host.next().findViewById(R.id.lv_invert_list));
		assertTrue(investors.contains("139****0003\n30000.00\n"));
		// Investor phone numbers are masked to their first three and last four digits, and each
		// row shows date and rate.
		assertTrue(investors.contains("138****0001\n5000.00\n" + LocalDate.now().minusDays(3) + "\n年化收益率：8.5%\n"));
		// The full number of the logged-out user's own investment must never show.
		assertFalse(investors.contains("13800000001"));

		detail.findViewById(R.id.rl_porject_intro).performClick();
		Activity intro = Host.next();
		assertEquals("钱*", text(intro, R.id.tv_borrower_name));
		// The age is computed from the birth date at run time so the assertion holds on any day.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1979, 11, 2), LocalDate.now()).getYears()), text(intro, R.id.tv_borrower_age));
		assertEquals("杭州", text(intro, R.id.tv_borrower_city));
		assertEquals("法人", text(intro, R.id.tv_borrower_position));
		assertEquals("本项目采用按月付息，到期还本的还款方式，借款人按期偿还本息。", text(intro, R.id.tv_refund_way));
		assertEquals("小微企业经营周转。", text(intro, R.id.tv_project_desc).trim());

		detail.findViewById(R.id.rl_risk_control).performClick();
		Activity risk = Host.next();
		String audits = Host.texts(risk.findViewById(R.id.lv_risk));
		assertTrue(audits.contains("企业应收账款质押。"));
		assertTrue(audits.endsWith("营业执照\n2024-02-01\n风控部\n实地考察\n2024-02-03\n李审\n"));
		// Tapping an audit row opens its photos with the audit's name and checker in the header.
		tapRow((AdapterView<?>) risk.findViewById(R.id.lv_risk), "实地考察");
		Activity photos = Host.next();
		assertEquals("审核项目：实地考察", text(photos, R.id.tv_audit_id_name));
		assertEquals("审核人：李审", text(photos, R.id.tv_audit_check_man));
		assertEquals("经营场所\n拍摄日期：2024-02-03\n", Host.texts(photos.findViewById(R.id.lv_audit_pics)));
	}

	@Test
	public void detailInvestButtonFollowsProductStateAndUser() throws Exception {
		appStarted();
		ProjectDetailActivity demand = openDetail("2001", "活期理财", "13");
		// For the demand product the term slot shows total interest earned for users, not a term.
		assertEquals("已为用户赚取", text(demand, R.id.tv_repay_time_unit));
		double earned = 0;
		for (State.User u : server.state.users) {
			earned += u.demandInterestTotal;
		}
		assertTrue(earned > 0);
		// The expected figure is the sum of every user's demand interest, formatted to two
		// decimals with a yuan sign.
		assertEquals(String.format("%.2f元", earned), text(demand, R.id.tv_detail_invert_deadline));
		demand.findViewById(R.id.btn_invest_rightnow).performClick();
		assertEquals(MyDemandAccoutActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		openDetail("1003", "稳健月息第2期", "12").findViewById(R.id.btn_invest_rightnow).performClick();
		// A full loan answers the invest press with a dialog instead of opening the form.
		assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("该项目已满标，请关注其他项目！"));
		Host.click(Host.dialog().getWindow().getDecorView(), "确定");

		View waiting = openDetail("1005", "新手体验标第2期", "10").findViewById(R.id.btn_invest_rightnow);
		assertFalse(waiting.isEnabled());
		assertEquals("开始时间:" + LocalDate.now().plusDays(1) + "-10:00", ((TextView) waiting).getText().toString());

		ProjectDetailActivity open = openDetail("1002", "短期精选第5期", "11");
		open.findViewById(R.id.btn_invest_rightnow).performClick();
		assertEquals(RegistLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// User 13800000002 has no escrow account, so the press prompts to open one and then starts
		// the account page with that mobile number.
		Host.logIn(server, "13800000002");
		open.findViewById(R.id.btn_invest_rightnow).performClick();
		assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("您尚未开通第三方资金托管账户"));
		Host.click(Host.dialog().getWindow().getDecorView(), "确定");
		assertTrue(Host.nextStarted().getStringExtra("url").contains("/wdbservice/createAccount?mobNum=13800000002"));

		Host.logIn(server, "13800000001");
		open.findViewById(R.id.btn_invest_rightnow).performClick();
		Intent form = Host.nextStarted();
		assertEquals(InvestRightNowActivity.class.getName(), form.getComponent().getClassName());
		// The form's maximum equals the loan's available amount, 165000.
		assertEquals(165000, form.getDoubleExtra("maxInvest", 0), 0.001);
	}

	@Test
	public void investingMovesTheMoneyAndOpensMyInvest() throws Exception {
		Host.logIn(server, "13800000001");
		State.User u = server.state.user("1");
		double usable = u.usableMoney;
		double frozen = u.frozenMoney;
		// The form shows usable plus frozen money as the balance.
		openDetail("1001", "新手体验标第1期", "10").findViewById(R.id.btn_invest_rightnow).performClick();
		InvestRightNowActivity form = (InvestRightNowActivity) Host.next();
		assertEquals(String.format("%.2f元", usable + frozen), text(form, R.id.tv_account_balance));

		type(form, "1000");
		form.findViewById(R.id.btn_invest_rightnow).performClick();
		Intent page = Host.nextStarted();
		Html5DetailActivity web = Host.launch(Html5DetailActivity.class, page);
		// Loading the payment page finishes the web screen, whose result then closes the form and
		// opens my investments.
		Host.openPage((WebView) web.findViewById(R.id.wv_html5));
		assertTrue(web.isFinishing());
		Host.returnResult(web, form, page);
		assertTrue(form.isFinishing());
		assertEquals(MyInvestActivity.class, Host.next().getClass());

		// The invested 1000 moves from usable to frozen money.
		assertEquals(usable - 1000, u.usableMoney, 0.001);
		assertEquals(frozen + 1000, u.frozenMoney, 0.001);
		State.Investment made = server.state.investments.get(server.state.investments.size() - 1);
		assertEquals("1001", made.loanId);
		assertEquals(1, made.plan.size());
		// At 10% plus 2% for 30 days, 1000 × 0.12 × 30 / 365 = 9.863, which rounds to 9.86.
		assertEquals(9.86, made.plan.get(0).interest, 0.001);
		ProjectDetailActivity detail = openDetail("1001", "新手体验标第1期", "10");
		// The available amount drops from 49000 to 48000, and 2000 sold of 50000 is 4%.
		assertEquals("48000.00", text(detail, R.id.tv_can_invert_money));
		assertEquals("已售4%", text(detail, R.id.tv_had_sell));
	}

	@Test
	public void amountChecksShowTheirDialogs() throws Exception {
		Host.logIn(server, "13800000001");
		// Minimum 100 and maximum 165000 set up the bounds of the cases below.
		InvestRightNowActivity form = openForm("1002", 100, 165000);
		String[][] cases = { { "", "请输入正确的投资金额！" }, { "0", "请输入正确的投资金额！" }, { "99", "投资金额未达到起投金额！" },
				{ "165001", "投资金额超过剩余可投金额，请重新输入！" } };
		for (String[] c : cases) {
			type(form, c[0]);
			form.findViewById(R.id.btn_invest_rightnow).performClick();
			Host.settle();
			View dialog = Host.dialog().getWindow().getDecorView();
			// The input is passed as the message so a failing case names itself.
			assertTrue(c[0], Host.texts(dialog).contains(c[1]));
			Host.click(dialog, "确定");
		}
		// No case may get as far as starting another screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// 50000 exceeds the user's balance, so the calculation button prompts a recharge.
		type(form, "50000");
		form.findViewById(R.id.btn_shouyijisuan).performClick();
		View dialog = Host.dialog().getWindow().getDecorView();
		assertTrue(Host.texts(dialog).contains("账户余额不足，是否立即充值？"));
		Host.click(dialog, "确定");
		assertEquals(RechargeRightnowActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void loanScreensRecoverWhenTheirRequestsFail() throws Exception {
		appStarted();
		// A loan the server does not know: it answers 410.
		assertFalse(refreshing(investors("9999")));

		server.stop();
		// With the server down the refresh header must still stop spinning.
		assertFalse(refreshing(investors("1002")));
		assertFalse(refreshing(typeList("12")));
		ProjectDetailActivity detail = openDetail("1002", "短期精选第5期", "11");
		for (int id : new int[] { R.id.rl_people_had_buy, R.id.rl_porject_intro, R.id.rl_risk_control }) {
			detail.findViewById(id).performClick();
		}
		// Row clicks on a detail that failed to load must start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// The form had no account reply: the server checks the balance.
		Host.logIn(server, "13800000001");
		InvestRightNowActivity form = openForm("1002", 100, 165000);
		type(form, "1000");
		form.findViewById(R.id.btn_shouyijisuan).performClick();
		form.findViewById(R.id.btn_invest_rightnow).performClick();
		// Without an account reply the form sends the amount as the double 1000 prints, 1000.0,
		// and leaves the balance check to the server.
		assertTrue(Host.nextStarted().getStringExtra("url").endsWith("&loanId=1002&money=1000.0"));
	}

	@Test
	public void largeAmountsReachTheServerToTheCent() throws Exception {
		Host.logIn(server, "13800000001");
		server.state.user("1").usableMoney = 20000000;
		InvestRightNowActivity form = openForm("1001", 100, 20000000);
		type(form, "12345678.9");
		form.findViewById(R.id.btn_shouyijisuan).performClick();
		Host.settle();
		// 12345678.9 must reach the list as 12345678.90; Double.toString would give 1.23456789E7
		// for a value this large.
		assertTrue(Host.texts(form.findViewById(R.id.lv_jisuan)).contains("\n12345678.90\n"));
	}

	@Test
	public void homePagesFollowTheLoansOfEachLoad() throws Exception {
		Host.logIn(server, "13800000001");
		MainActivity main = Host.launch(MainActivity.class);
		View tabs = main.findViewById(R.id.ll_tab_container);
		// The demand product leaves the home tab: its page, without added rate and term, now shows the next loan.
		server.state.loan("2001").home = false;
		Host.click(tabs, "投资");
		Host.click(tabs, "首页");
		assertTrue(Host.texts(page(main, "新手体验标第1期")).contains("起投额 100.00元\n年化收益率\n10\n%\n+\n2\n%\n期限\n30\n天\n立即投资\n"));
		// One loan is left: the other pages go.
		server.state.loan("1002").home = false;
		server.state.loan("1005").home = false;
		Host.click(tabs, "投资");
		Host.click(tabs, "首页");
		// With loans 2001, 1002 and 1005 off the home tab, one page remains.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.vp_invest)).getChildCount());
	}

	@Test
	public void investTabEmptiesWhenTheServerHasNoGroupsLeft() throws Exception {
		Host.logIn(server, "13800000001");
		MainActivity main = Host.launch(MainActivity.class);
		View tabs = main.findViewById(R.id.ll_tab_container);
		Host.click(tabs, "投资");
		// With no project types left on the server, the next reload must empty the list instead of
		// keeping the old groups.
		server.state.projectTypes.clear();
		Host.click(tabs, "首页");
		Host.click(tabs, "投资");
		assertEquals("", Host.texts(main.findViewById(R.id.explv_invert)));
	}

	// ---------------------------------------------------------------- helpers

	private static InvertActivity typeList(String tagId) {
		// No tag name extra is given, as the header text is not checked here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvertActivity.class);
		intent.putExtra("tagId", tagId);
		return Host.launch(InvertActivity.class, intent);
	}

	private static InvertListActivity investors(String loanId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvertListActivity.class);
		intent.putExtra("loanId", loanId);
		return Host.launch(InvertListActivity.class, intent);
	}

	/** Whether a list screen still shows its pull-to-refresh header as refreshing. */
	private static boolean refreshing(Activity list) {
		return list.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}

	/** What the app's start (WelcomeActivity) leaves for a guest: the server root and the demand product's id. */
	private void appStarted() {
		// Sets the server root and the demand product's id as the welcome screen would, so screens
		// opened directly can reach the server.
		NetConstValue.HOST_BASE_URL = server.root();
		AppGlobal.currentId = server.state.currentId;
	}

	/** The loan detail as the invest tab opens it. */
	private static ProjectDetailActivity openDetail(String id, String name, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("type", type);
		return Host.launch(ProjectDetailActivity.class, intent);
	}

	/** The invest form as the loan detail opens it. */
	private static InvestRightNowActivity openForm(String loanId, double min, double max) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestRightNowActivity.class);
		intent.putExtra("loanId", loanId);
		intent.putExtra("minInvest", min);
		intent.putExtra("maxInvest", max);
		return Host.launch(InvestRightNowActivity.class, intent);
	}

	private static void type(InvestRightNowActivity form, String money) {
		((EditText) form.findViewById(R.id.et_input_money)).setText(money);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The home tab's pager page of a loan. */
	private static View page(MainActivity main, String name) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp_invest);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The leading newline anchors the name to a line start, so a name ending 第1期 cannot
			// match a line ending 第11期.
			if (("\n" + Host.texts(pager.getChildAt(i))).contains("\n" + name + "\n")) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + name);
	}

	/** The loan names a type's list shows, in order. */
	private static List<String> loans(Activity list) {
		// Only rows laid out as children are read; header and footer rows have no name view and
		// are skipped.
		ViewGroup lv = (ViewGroup) list.findViewById(R.id.lv_invert);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View name = lv.getChildAt(i).findViewById(R.id.tv_invert_name);
			if (name != null) {
				names.add(((TextView) name).getText().toString());
			}
		}
		return names;
	}

	private static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (("\n" + Host.texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists every text shown, to make a missing row easy to spot.
		throw new AssertionError("no row shows \"" + text + "\" in " + Host.texts(list));
	}

	/** Taps the row of a list that shows the text, as a finger would. */
	private static void tapRow(AdapterView<?> list, String text) {
		View row = row(list, text);
		// The position comes from the list itself, so header rows are counted as they would be on
		// a real tap.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		// Lets the click's handlers and any started activity settle before the caller reads the
		// result.
		Host.settle();
	}
}
