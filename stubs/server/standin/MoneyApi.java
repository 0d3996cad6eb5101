package standin;

import static standin.StandinServer.fail;
import static standin.StandinServer.notLoggedIn;
import static standin.StandinServer.obj;
import static standin.StandinServer.ok;
import static standin.StandinServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Money: the payment account (createAccount, loginHF pages), bank cards (cardList, the bundCard
 * page, unbundCard), the account summary (userAccount), the recharge and withdraw pages, and the
 * cash ledger (userBill). Pages end with one jsBridge call; code "000" is success.
 */
public class MoneyApi {
	/** Bank of the n-th card bound through the bundCard page when the request names none. */
	private static final String[] BANKS = { "ICBC", "CCB", "CMB", "ABC", "BOC" };

	public static void register(StandinServer s) {
		State st = s.state;

		// Page, from the real-name dialogs and RegistActivity: mobNum. Opens the payment account under the user's
		// real name (realName parameter, else the name on file, else one made from the number).
		s.handle("/wdbservice/createAccount", req -> {
			String title = "开通汇付账户";
			State.User u = st.userByMobile(req.get("mobNum"));
			if (u == null) {
				return page(title, "手机号码未注册", "accountResult", "403", "clickOk", "");
			}
			if (u.hfAccount == null) {
				String name = req.get("realName");
				if (name == null) {
					name = u.idName != null ? u.idName : "用户" + u.mobileNumber.substring(7);
				}
				u.realName = name;
				u.hfAccount = String.format("6000060%09d", Long.parseLong(u.id));
			}
			return page(title, "开户成功：" + u.realName + "，汇付账户 " + u.hfAccount, "accountResult", "000", "clickOk", u.realName);
		});

		// Page, from the asset tab's payment-account row: userId. Shows the account; reports on load, does not close.
		s.handle("/wdbservice/loginHF", req -> {
			String title = "汇付账户";
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return page(title, "请先登录", "netSaveResult", "411", "onload");
			}
			if (u.hfAccount == null) {
				return page(title, "尚未开通汇付账户", "netSaveResult", "001", "onload");
			}
			return page(title, u.realName + "，您的汇付账户 " + u.hfAccount + " 已登录", "netSaveResult", "000", "onload");
		});

		// CardInfoActivity, WithDrawActivity: userId -> CardListBean {items:[{cardId, number, type, pic}]}.
		s.handle("/wdbservice/cardList", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return notLoggedIn();
			}
			List<Map<String, Object>> items = new ArrayList<>();
			for (State.Card c : u.cards) {
				items.add(obj("cardId", c.cardId, "number", c.number, "type", c.type, "pic", s.root() + "/images/bank/" + c.cardId + ".png"));
			}
			return ok(obj("items", items));
		});

		// Page, from CardInfoActivity, AddCardActivity, WithDrawActivity: mobNum (optional cardId = bank code, number, type,
		// standing for the page's form). Binds a card to the payment account.
		s.handle("/wdbservice/bundCard", req -> {
			String title = "绑定银行卡";
			State.User u = st.userByMobile(req.get("mobNum"));
			if (u == null) {
				return page(title, "手机号码未注册", "netSaveResult", "403", "clickOk");
			}
			if (!st.sessions.contains(u.id)) {
				return page(title, "请先登录", "netSaveResult", "411", "clickOk");
			}
			if (u.hfAccount == null) {
				return page(title, "请先开通汇付账户", "netSaveResult", "001", "clickOk");
			}
			State.Card c = new State.Card();
			c.cardId = req.get("cardId") != null ? req.get("cardId") : BANKS[u.cards.size() % BANKS.length];
			c.number = req.get("number");
			if (c.number == null) {
				for (int n = u.cards.size() + 1; c.number == null || card(u, c.number) != null; n++) {
					c.number = String.format("6222%08d%04d", Long.parseLong(u.id), n);
				}
			} else if (!c.number.matches("\\d{12,19}") || card(u, c.number) != null) {
				return page(title, "银行卡号有误或已绑定", "netSaveResult", "001", "clickOk");
			}
			c.type = req.get("type") != null ? req.get("type") : "";
			u.cards.add(c);
			return page(title, "绑定成功：" + c.cardId + " 尾号" + c.number.substring(c.number.length() - 4), "netSaveResult", "000", "clickOk");
		});

		// CardInfoActivity: mobNum, cardId (= the card number).
		s.handle("/wdbservice/unbundCard", req -> {
			State.User u = st.userByMobile(req.get("mobNum"));
			if (u == null) {
				return fail("403", "手机号码未注册");
			}
			if (!st.sessions.contains(u.id)) {
				return notLoggedIn();
			}
			State.Card c = card(u, req.get("cardId"));
			if (c == null) {
				return fail("303", "银行卡不存在");
			}
			u.cards.remove(c);
			return ok(null);
		});

		// Asset tab, MyMoneyActivity, RechargeRightnowActivity, WithDraw via extras, InvestRightNow, CurrentDeposit,
		// MyInvest: userId -> UserAccountBean.
		s.handle("/wdbservice/userAccount", req -> {
			st.settleDue();
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return notLoggedIn();
			}
			st.accrueDemand(u);
			double recvInterest = 0, couponIncome = 0, unrecvInterest = 0, waitCouponIncome = 0, unrecvCorpus = 0;
			for (State.Investment inv : st.investmentsOfUser(u.id)) {
				for (State.Period p : inv.plan) {
					if ("complete".equals(p.status)) {
						recvInterest += p.interest;
						couponIncome += p.couponIncome;
					} else {
						unrecvInterest += p.interest;
						waitCouponIncome += p.couponIncome;
						unrecvCorpus += p.corpus;
					}
				}
			}
			return ok(obj(
					"balance", State.round2(u.usableMoney + u.frozenMoney),
					"usableMoney", u.usableMoney,
					"frozenMoney", u.frozenMoney,
					"recvInterest", State.round2(recvInterest),
					"couponIncome", State.round2(couponIncome),
					"unrecvInterest", State.round2(unrecvInterest),
					"waitCouponIncome", State.round2(waitCouponIncome),
					"unrecvCorpus", State.round2(unrecvCorpus),
					"currentDepositMoney", u.demandPrincipal,
					"currentDepositInterest", u.demandInterest,
					"realName", u.realName,
					"mobileNumber", u.mobileNumber,
					"hfAccount", u.hfAccount));
		});

		// Page, from RechargeRightnowActivity: userId, cash (whole yuan, 1..1000000 as the screen checks).
		s.handle("/wdbservice/recharge", req -> {
			String title = "充值";
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return page(title, "请先登录", "netSaveResult", "411", "clickOk");
			}
			if (u.hfAccount == null) {
				return page(title, "请先开通汇付账户", "netSaveResult", "001", "clickOk");
			}
			Double cash = req.number("cash");
			if (cash == null || cash <= 0 || cash > 1000000 || cash != State.round2(cash)) {
				return page(title, "充值金额有误", "netSaveResult", "001", "clickOk");
			}
			st.credit(u, cash, "recharge", "充值");
			return page(title, "充值成功：" + money(cash) + "元，可用余额 " + money(u.usableMoney) + "元", "netSaveResult", "000", "clickOk");
		});

		// Page, from WithDrawActivity: userId, cash, type=1, cardId (= card number), fee (the screen sends 2; the fee
		// charged is withdrawFee, the figure getSysParam gives and the screen shows). cash leaves the usable money:
		// cash - fee goes to the card, fee is charged.
		s.handle("/wdbservice/withdraw", req -> {
			String title = "提现";
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return page(title, "请先登录", "cashResult", "411", "clickOk");
			}
			if (u.hfAccount == null) {
				return page(title, "请先开通汇付账户", "cashResult", "001", "clickOk");
			}
			State.Card c = card(u, req.get("cardId"));
			if (c == null) {
				return page(title, "银行卡不存在", "cashResult", "001", "clickOk");
			}
			Double cash = req.number("cash");
			double fee = State.round2(st.withdrawFee);
			if (cash == null || cash != State.round2(cash) || cash <= fee) {
				return page(title, "提现金额须大于手续费 " + money(fee) + "元", "cashResult", "001", "clickOk");
			}
			if (cash > u.usableMoney) {
				return page(title, "可用余额不足", "cashResult", "464", "clickOk");
			}
			st.debit(u, cash - fee, "withdraw", "提现");
			if (fee > 0) {
				st.debit(u, fee, "withdraw_fee", "提现手续费");
			}
			return page(title, "提现成功：" + money(cash - fee) + "元到" + c.cardId + "尾号" + c.number.substring(c.number.length() - 4)
					+ "，手续费 " + money(fee) + "元，可用余额 " + money(u.usableMoney) + "元", "cashResult", "000", "clickOk");
		});

		// MyMoneyActivity: userId, page (from 1), length -> UserBillListBean {total, items}, newest first.
		s.handle("/wdbservice/userBill", req -> {
			st.settleDue();
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return notLoggedIn();
			}
			int page = Math.max(1, req.integer("page", 1));
			int length = Math.max(1, req.integer("length", 10));
			List<Map<String, Object>> items = new ArrayList<>();
			int n = u.bills.size();
			for (int i = (page - 1) * length; i < Math.min(n, page * length); i++) {
				State.Bill b = u.bills.get(n - 1 - i);
				items.add(obj("time", b.time, "typeId", b.typeId, "typeName", b.typeName, "change", b.change, "money", b.money, "balance", b.balance));
			}
			return ok(obj("total", n, "items", items));
		});
	}

	private static State.Card card(State.User u, String number) {
		for (State.Card c : u.cards) {
			if (c.number.equals(number)) {
				return c;
			}
		}
		return null;
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}
}
