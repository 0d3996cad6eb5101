/*
 * Robolectric tests that drive the app's money screens (payment account opening, bank card list,
 * recharge, withdraw and the money ledger) against a StandinServer whose in-memory state both
 * seeds each user and records the outcome. setUp resets the app and starts a fresh server, so each
 * test must call Host.logIn with that server before launching a screen. Flows move forward through
 * Host.next and Host.nextStarted. Web steps run through Host.openPage on the screen's WebView, and
 * Host.returnResult hands a page's result back to the screen that started it. Assertions compare
 * view texts with fields of the server's user record, read through user().
 */
package com.cytelio.app.android.ui.activity;

import static standin.Host.text;
import static standin.Host.type;
import static standin.Host.closeDialog;
import static standin.Host.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.utils.CommonUtil;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Host;
import standin.State;
import standin.StandinServer;

/** Money: payment account, bank cards, recharge, withdraw, my money. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	/**
	 * Mobiles of users the server seeds, each with a different starting state the tests depend on:
	 * this one has two bound cards.
	 */
	private static final String ZHANG = "13800000001";
	/**
	 * Starts without a real name or payment account, so recharge and the asset row first ask for
	 * one.
	 */
	private static final String LI = "13800000002";
	/**
	 * Has a single quick-pay card, which the card list and withdraw screen treat differently.
	 */
	private static final String WANG = "13900000003";

	/**
	 * Created in setUp and stopped in tearDown; its state is what user() and the balance
	 * assertions read.
	 */
	private StandinServer server;

	@Before
	public void setUp() throws Exception {
		Host.resetApp();
		// Started after the reset so the logged-in session and every request in the test go to
		// this server.
		server = Host.startServer();
		// What the splash leaves from getSysParam: the fee the withdraw screen shows.
		AppGlobal.withdrawFee = server.state.withdrawFee;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The first recharge click meets the real-name dialog; confirming opens the account page,
	 * which on success finishes itself, saves the name to AppGlobal and the user_info preferences,
	 * and gives the server user an account. The second click then passes the check and goes
	 * straight to the recharge page.
	 */
	@Test
	public void realNameDialogOpensThePaymentAccountAndUnlocksRecharge() throws Exception {
		Host.logIn(server, LI);
		Activity recharge = Host.launch(RechargeRightnowActivity.class);
		type(recharge, R.id.et_input_recharge, "100");
		recharge.findViewById(R.id.btn_recharge).performClick();
		Host.click(dialog(recharge.getString(R.string.regist_3th)).getWindow().getDecorView(), recharge.getString(R.string.btn_ok));

		Activity page = Host.next();
		assertTrue(Host.openPage(web(page)).contains("开户成功：李四"));
		assertTrue(page.isFinishing());
		assertEquals("李四", AppGlobal.userRealName);
		assertEquals("李四", CommonUtil.getPreference(recharge, "user_info", "realName"));
		assertNotNull(user(LI).hfAccount);

		recharge.findViewById(R.id.btn_recharge).performClick();
		// The URL carries the user id and the amount typed before the detour, so the field kept
		// its value across the account opening.
		assertTrue(url(Host.nextStarted()).contains("/wdbservice/recharge?userId=2&cash=100"));
	}

	/**
	 * The same real-name check guards the asset tab's account row: the first click leads to
	 * account creation by mobile, the second, once a name is known, to a page that shows the
	 * account the server assigned.
	 */
	@Test
	public void assetPaymentAccountRowAsksForTheRealNameThenOpensTheAccount() throws Exception {
		Host.logIn(server, LI);
		MainActivity main = Host.launch(MainActivity.class);
		Host.click(main.findViewById(R.id.ll_tab_container), "资产");
		main.findViewById(R.id.rl_huifu_account).performClick();
		Host.click(dialog(main.getString(R.string.regist_3th)).getWindow().getDecorView(), main.getString(R.string.btn_ok));
		Activity open = Host.next();
		assertTrue(url(open.getIntent()).contains("/wdbservice/createAccount?mobNum=" + LI));
		Host.openPage(web(open));
		assertEquals("李四", AppGlobal.userRealName);

		main.findViewById(R.id.rl_huifu_account).performClick();
		Activity account = Host.next();
		assertTrue(Host.openPage(web(account)).contains("李四，您的汇付账户 " + user(LI).hfAccount + " 已登录"));
	}

	/**
	 * Deleting with nothing ticked only shows a prompt and unbinds nothing; deleting the ticked
	 * first card leaves just the second one, both on screen and on the server.
	 */
	@Test
	public void cardListShowsTheCardsAndUnbindsTheTickedOne() throws Exception {
		Host.logIn(server, ZHANG);
		Activity setting = Host.launch(SettingActivity.class);
		setting.findViewById(R.id.rl_card_info).performClick();
		Activity cards = Host.next();
		String shown = Host.texts(cards.getWindow().getDecorView());
		assertTrue(shown, shown.contains("工商银行\n尾号2233") && shown.contains("招商银行\n尾号6666"));

		cards.findViewById(R.id.btn_del).performClick();
		closeDialog(cards.getString(R.string.choose_del_cards));
		assertEquals(2, user(ZHANG).cards.size());

		ListView list = cards.findViewById(R.id.lv_cardlist);
		// Ticks the first card, the one the later delete removes.
		list.getChildAt(0).findViewById(R.id.cb_card).performClick();
		// The ticked row's view, recycled for the other card and back, shows the tick again.
		View row = list.getChildAt(0);
		list.getAdapter().getView(1, row, list);
		list.getAdapter().getView(0, row, list);
		assertTrue(((CheckBox) row.findViewById(R.id.cb_card)).isChecked());
		cards.findViewById(R.id.btn_del).performClick();
		Host.click(dialog(cards.getString(R.string.confirm_del_cards)).getWindow().getDecorView(), cards.getString(R.string.btn_ok));
		// The list reloads asynchronously after the unbind, so the test polls until the removed
		// card's text is gone.
		assertTrue(Host.waitFor(() -> !Host.texts(cards.getWindow().getDecorView()).contains("工商银行")));
		assertEquals(1, user(ZHANG).cards.size());
		assertEquals("6225880155556666", user(ZHANG).cards.get(0).number);
	}

	/**
	 * With only a quick-pay card, the list shows that card without a checkbox and hides the delete
	 * buttons, and the withdraw screen preselects the card and opens no chooser when its row is
	 * clicked.
	 */
	@Test
	public void aSingleQuickPayCardCannotBeUnboundOrSwapped() throws Exception {
		Host.logIn(server, WANG);
		Activity cards = Host.launch(CardInfoActivity.class);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_qp_card).getVisibility());
		assertEquals(View.GONE, cards.findViewById(R.id.rl_buttons).getVisibility());
		ListView list = cards.findViewById(R.id.lv_cardlist);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cb_card).getVisibility());

		Activity draw = Host.launch(WithDrawActivity.class, withdrawIntent(user(WANG).usableMoney));
		assertEquals("建设银行(1234) >", text(draw, R.id.tv_choose_bank_card));
		draw.findViewById(R.id.rl_choose_card).performClick();
		// No popup window has been shown at any point in this test, so the row click produced
		// none.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/**
	 * Card info with no cards finishes itself and opens AddCardActivity, which finishes in turn
	 * when it starts the bind page; loading that page binds one card on the server, and the card
	 * list then shows it.
	 */
	@Test
	public void withoutCardsAddCardBindsOneThroughThePage() throws Exception {
		Host.logIn(server, ZHANG);
		user(ZHANG).cards.clear();
		Activity setting = Host.launch(SettingActivity.class);
		setting.findViewById(R.id.rl_card_info).performClick();
		Activity cards = Host.next();
		assertTrue(cards.isFinishing());
		Activity add = Host.next();
		assertEquals(AddCardActivity.class, add.getClass());

		add.findViewById(R.id.btn_add_bank_card).performClick();
		assertTrue(add.isFinishing());
		Host.openPage(web(Host.next()));
		assertEquals(1, user(ZHANG).cards.size());

		setting.findViewById(R.id.rl_card_info).performClick();
		// The last four digits of a 16-digit number start at index 12, so a number ending 6666
		// gives "6666".
		String last4 = user(ZHANG).cards.get(0).number.substring(12);
		Activity again = Host.next();
		assertTrue(Host.texts(again.getWindow().getDecorView()).contains("工商银行\n尾号" + last4));
	}

	/**
	 * Recharge adds the typed amount to the usable balance. The returned result makes the screen
	 * open MyMoneyActivity and finish, and the new screen shows the raised balance and a ledger
	 * row for the credit.
	 */
	@Test
	public void rechargeCreditsTheAmountShownInMyMoney() throws Exception {
		Host.logIn(server, ZHANG);
		Activity recharge = Host.launch(RechargeRightnowActivity.class);
		double usable = user(ZHANG).usableMoney;
		assertEquals(CommonUtil.double2Str(usable), text(recharge, R.id.tv_can_use_balance));

		type(recharge, R.id.et_input_recharge, "500");
		recharge.findViewById(R.id.btn_recharge).performClick();
		Intent started = Host.nextStarted();
		// nextStarted only yields the intent, so the page is launched from it to load and return a
		// result.
		Activity page = Host.launch(Html5DetailActivity.class, started);
		Host.openPage(web(page));
		Host.returnResult(page, recharge, started);
		assertEquals(usable + 500, user(ZHANG).usableMoney, 0.001);

		Activity money = Host.next();
		assertEquals(MyMoneyActivity.class, money.getClass());
		assertTrue(recharge.isFinishing());
		assertEquals(CommonUtil.double2Str(usable + 500), text(money, R.id.tv_can_use_balance));
		assertTrue(Host.texts(money.getWindow().getDecorView()).contains("充值\n+500.00"));
	}

	/**
	 * An empty field has its own message. Zero, 1000001, a fraction and non-digits all get the
	 * invalid-amount message and start nothing, while 1000000 is accepted, so 1000000 is the
	 * largest amount the test shows to pass.
	 */
	@Test
	public void rechargeRefusesEmptyAndOutOfRangeAmounts() throws Exception {
		Host.logIn(server, ZHANG);
		Activity recharge = Host.launch(RechargeRightnowActivity.class);
		recharge.findViewById(R.id.btn_recharge).performClick();
		closeDialog("请输入充值金额！");
		for (String bad : new String[] { "0", "1000001", "12.5", "abc" }) {
			type(recharge, R.id.et_input_recharge, bad);
			recharge.findViewById(R.id.btn_recharge).performClick();
			closeDialog("请输入正确的充值金额！");
		}
		// Reading the next started activity consumes it, so null here means none of the refused
		// attempts started one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		type(recharge, R.id.et_input_recharge, "1000000");
		recharge.findViewById(R.id.btn_recharge).performClick();
		assertTrue(url(Host.nextStarted()).contains("cash=1000000"));
	}

	/**
	 * The withdraw screen shows the balance with a currency suffix, the fee the splash left in
	 * AppGlobal, and the first card. Choosing position 1 in the popup picks the second card and
	 * closes the popup. The withdraw request carries that card's number, and the ledger splits the
	 * 100 taken from the balance into a 2.00 fee and 98.00 withdrawn.
	 */
	@Test
	public void withdrawFromMyMoneyTakesTheAmountWithTheShownFee() throws Exception {
		Host.logIn(server, ZHANG);
		Activity money = Host.launch(MyMoneyActivity.class);
		double usable = user(ZHANG).usableMoney;
		money.findViewById(R.id.btn_draw).performClick();
		Activity draw = Host.next();
		assertEquals(CommonUtil.double2Str(usable) + "元", text(draw, R.id.tv_current_balance));
		assertEquals("2.00", text(draw, R.id.tv_draw_fee));
		assertEquals("工商银行(2233) >", text(draw, R.id.tv_choose_bank_card));

		draw.findViewById(R.id.tv_desc2).performClick();
		Activity desc = Host.next();
		assertEquals("提现说明", text(desc, R.id.tv_headerback_title));

		draw.findViewById(R.id.rl_choose_card).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = pop.getContentView().findViewById(R.id.lv_card_list);
		// Position 1 is the second card; the view argument is not needed for the item click.
		choices.performItemClick(null, 1, 1);
		assertEquals("招商银行(6666) >", text(draw, R.id.tv_choose_bank_card));
		assertFalse(pop.isShowing());

		type(draw, R.id.et_draw_money, "100");
		draw.findViewById(R.id.btn_draw).performClick();
		Intent started = Host.nextStarted();
		assertTrue(url(started).contains("cardId=6225880155556666"));
		Activity page = Host.launch(Html5DetailActivity.class, started);
		Host.openPage(web(page));
		Host.returnResult(page, draw, started);
		assertEquals(usable - 100, user(ZHANG).usableMoney, 0.001);

		Activity after = Host.next();
		assertEquals(MyMoneyActivity.class, after.getClass());
		assertEquals(CommonUtil.double2Str(usable - 100), text(after, R.id.tv_can_use_balance));
		String rows = Host.texts(after.getWindow().getDecorView());
		assertTrue(rows, rows.contains("提现手续费\n-2.00") && rows.contains("提现\n-98.00"));
	}

	/**
	 * Non-digits, zero, a negative amount and one cent over the balance are all refused; exactly
	 * the balance passes the amount checks, and with no card bound the screen offers to bind one,
	 * which opens the bind page for the user's mobile.
	 */
	@Test
	public void withdrawRefusesBadAmountsAndOffersToBindACard() throws Exception {
		Host.logIn(server, ZHANG);
		double usable = user(ZHANG).usableMoney;
		user(ZHANG).cards.clear();
		Activity draw = Host.launch(WithDrawActivity.class, withdrawIntent(usable));
		draw.findViewById(R.id.btn_draw).performClick();
		closeDialog("请输入提现金额！");
		for (String bad : new String[] { "abc", "0", "-5", CommonUtil.double2Str(usable + 0.01) }) {
			type(draw, R.id.et_draw_money, bad);
			draw.findViewById(R.id.btn_draw).performClick();
			closeDialog("请输入正确的提现金额！");
		}
		type(draw, R.id.et_draw_money, CommonUtil.double2Str(usable));
		draw.findViewById(R.id.btn_draw).performClick();
		Host.click(dialog("未绑定银行卡，是否立即绑定？").getWindow().getDecorView(), draw.getString(R.string.yes));
		assertTrue(url(Host.nextStarted()).contains("/wdbservice/bundCard?mobNum=" + ZHANG));
	}

	/**
	 * Built through a controller so the screen can be paused and resumed, since resuming reloads
	 * the card list: an emptied list clears the preselected card, and withdraw then asks to bind
	 * one. With the server stopped, MyMoneyActivity never gets the account data and its withdraw
	 * button starts nothing.
	 */
	@Test
	public void withdrawForgetsACardNoLongerBoundAndWaitsForTheAccount() throws Exception {
		Host.logIn(server, ZHANG);
		ActivityController<WithDrawActivity> c = Robolectric.buildActivity(WithDrawActivity.class, withdrawIntent(user(ZHANG).usableMoney)).setup();
		Activity draw = c.get();
		// Lets the card list requested in onResume arrive before the label is read.
		Host.settle();
		assertEquals("工商银行(2233) >", text(draw, R.id.tv_choose_bank_card));
		// The cards are unbound elsewhere: the list reloaded on return is empty.
		user(ZHANG).cards.clear();
		c.pause().resume();
		Host.settle();
		assertEquals(draw.getString(R.string.choose_bank_card), text(draw, R.id.tv_choose_bank_card));
		type(draw, R.id.et_draw_money, "100");
		draw.findViewById(R.id.btn_draw).performClick();
		dialog("未绑定银行卡，是否立即绑定？");

		// No account answer: withdraw in my money opens nothing until one comes.
		server.stop();
		Activity money = Host.launch(MyMoneyActivity.class);
		money.findViewById(R.id.btn_draw).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Twelve recharges of 1 to 12 and one interest credit are added before the screen opens. The
	 * header shows usable plus frozen as the total, the first page starts with the newest
	 * recharge, leaves out the interest entry and stops before the third recharge, and clicking
	 * the footer loads the rest.
	 */
	@Test
	public void myMoneyShowsTheAccountAndPagesTheLedger() throws Exception {
		Host.logIn(server, ZHANG);
		State.User u = user(ZHANG);
		for (int i = 1; i <= 12; i++) {
			server.state.credit(u, i, "recharge", "充值" + i);
		}
		server.state.credit(u, 0.5, "current_interest", "活期收益");
		Activity money = Host.launch(MyMoneyActivity.class);
		assertEquals(CommonUtil.double2Str(u.usableMoney + u.frozenMoney), text(money, R.id.tv_account_balance));
		assertEquals(CommonUtil.double2Str(u.usableMoney), text(money, R.id.tv_can_use_balance));
		assertEquals(CommonUtil.double2Str(u.frozenMoney), text(money, R.id.tv_blocking_money));
		ListView list = money.findViewById(R.id.lv_my_money);
		String first = rows(list);
		assertFalse(first.contains("活期收益"));
		assertTrue(first, first.startsWith("充值12\n+12.00\n"));
		assertFalse(first.contains("充值3\n"));

		// The list's last position is the load-more footer; clicking its content asks for the next
		// page, which arrives asynchronously.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> rows(list).contains("充值3\n+3.00")));
	}

	/** The texts of every row of a list, laid out or not. */
	private static String rows(ListView list) {
		// Rows are built with getView and a null convert view rather than read from child views,
		// so rows scrolled off screen are included too.
		StringBuilder sb = new StringBuilder();
		// The adapter's positions count header views first, so the loop starts after the headers
		// and stops before the footers.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			sb.append(Host.texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/**
	 * WithDrawActivity reads the balance from these two extras; the tests give both the usable
	 * amount.
	 */
	private static Intent withdrawIntent(double usable) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WithDrawActivity.class);
		it.putExtra("balance", usable);
		it.putExtra("useableBalance", usable);
		return it;
	}

	private State.User user(String mobile) {
		return server.state.userByMobile(mobile);
	}

	private static WebView web(Activity page) {
		return page.findViewById(R.id.wv_html5);
	}

	/**
	 * The screens pass the web page's address in the url extra.
	 */
	private static String url(Intent started) {
		return started.getStringExtra("url");
	}
}
