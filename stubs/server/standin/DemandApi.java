package standin;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Demand deposit: the product's daily rates, each user's principal, daily interest and demand
 * ledger, and the transfers in (page) and out. Interest is credited per day by
 * {@link State#accrueDemand}, called before every figure is read or changed.
 */
public class DemandApi {

	public static void register(StandinServer s) {
		State st = s.state;

		// MyDemandAccoutActivity chart: the annual rate of every day from beginDate to endDate, oldest first
		// (the last 8 days to today when the dates are missing).
		s.handle("/wdbservice/CurrentDepositRateList", req -> {
			LocalDate end = day(req.get("endDate"), st.today());
			LocalDate begin = day(req.get("beginDate"), end.minusDays(7));
			if (begin.isAfter(end) || ChronoUnit.DAYS.between(begin, end) > 366) {
				return StandinServer.fail("303", "日期有误");
			}
			List<Object> items = new ArrayList<>();
			for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
				items.add(StandinServer.obj("date", d.format(State.DAY), "rate", st.demandRate(d)));
			}
			return StandinServer.ok(StandinServer.obj("total", items.size(), "items", items));
		});

		// MyDemandAccoutActivity 累计收益: all demand interest ever credited to the user.
		s.handle("/wdbservice/CurrentDepositTotal", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.accrueDemand(u);
			return StandinServer.ok(StandinServer.obj("interestTotal", u.demandInterestTotal));
		});

		// MyDemandAccoutActivity 昨日收益: the interest credited on each day from beginDate to endDate
		// (a day's credit is the interest on the day before's principal), 0 on days without one.
		s.handle("/wdbservice/userCurrentDepositInterest", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.accrueDemand(u);
			LocalDate end = day(req.get("endDate"), st.today());
			LocalDate begin = day(req.get("beginDate"), end);
			if (begin.isAfter(end) || ChronoUnit.DAYS.between(begin, end) > 366) {
				return StandinServer.fail("303", "日期有误");
			}
			List<Object> items = new ArrayList<>();
			for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
				String date = d.format(State.DAY);
				double interest = 0;
				for (State.DailyInterest di : u.demandDaily) {
					if (di.date.equals(date)) {
						interest += di.interest;
					}
				}
				items.add(StandinServer.obj("date", date, "interest", State.round2(interest)));
			}
			return StandinServer.ok(StandinServer.obj("total", items.size(), "items", items));
		});

		// MyDemandAccoutActivity: the user's demand principal and the interest not yet taken out.
		s.handle("/wdbservice/userMoney", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.accrueDemand(u);
			return StandinServer.ok(StandinServer.obj("currentDepositMoney", u.demandPrincipal, "currentDepositInterest", u.demandInterest,
					"usableMoney", u.usableMoney));
		});

		// The transfer-in page (Html5DetailActivity from CurrentDepositActivity): usable money into the
		// demand principal; reports through jsBridge.currentDepositResult.
		s.handle("/wdbservice/currentDeposit", req -> {
			String title = "转入活期";
			State.User u = st.loggedIn(req.get("userId"));
			Double money = req.number("money");
			State.Loan l = st.loan(st.currentId);
			if (u == null) {
				return StandinServer.page(title, "用户未登录，请先登录。", "currentDepositResult", "411", "onload");
			}
			if (money == null || money <= 0) {
				return StandinServer.page(title, "转入金额有误。", "currentDepositResult", "415", "onload");
			}
			money = State.round2(money);
			if (money > u.usableMoney) {
				return StandinServer.page(title, "可用余额不足，请先充值。", "currentDepositResult", "464", "onload");
			}
			if (l == null || money > st.restMoney(l)) {
				return StandinServer.page(title, "转入金额超过可投金额。", "currentDepositResult", "416", "onload");
			}
			st.accrueDemand(u);
			st.debit(u, money, "current_in", "转入活期");
			u.demandPrincipal = State.round2(u.demandPrincipal + money);
			st.demandRow(u, "current_in", "转入", 1, money);
			return StandinServer.page(title, "转入成功：" + money + "元。", "currentDepositResult", "000", "clickOk");
		});

		// CurrentOutActivity: demand money back to usable money, interest first, then principal;
		// an amount over the demand balance (principal + interest) is refused.
		s.handle("/wdbservice/currentDraw", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			Double money = req.number("money");
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			if (money == null || money <= 0) {
				return StandinServer.fail("303", "转出金额有误");
			}
			money = State.round2(money);
			st.accrueDemand(u);
			if (money > State.round2(u.demandPrincipal + u.demandInterest)) {
				return StandinServer.fail("464", "转出金额大于活期余额");
			}
			double fromInterest = Math.min(money, u.demandInterest);
			u.demandInterest = State.round2(u.demandInterest - fromInterest);
			u.demandPrincipal = State.round2(u.demandPrincipal - (money - fromInterest));
			st.credit(u, money, "current_out", "活期转出");
			st.demandRow(u, "current_out", "转出", 2, money);
			return StandinServer.ok(null);
		});

		// FragmnetDemandDealDetail: the demand ledger, newest first, paged; typeId current_all = every row.
		s.handle("/wdbservice/userBillForCurrent", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.accrueDemand(u);
			String typeId = req.get("typeId");
			List<Object> all = new ArrayList<>();
			for (int i = u.demandRows.size() - 1; i >= 0; i--) {
				State.DemandRow r = u.demandRows.get(i);
				if (typeId == null || "current_all".equals(typeId) || typeId.equals(r.typeId)) {
					all.add(StandinServer.obj("time", r.time, "typeId", r.typeId, "typeName", r.typeName, "change", r.change, "money", r.money,
							"currentDepositMoney", r.currentDepositMoney, "currentDepositInterest", r.currentDepositInterest,
							"balance", State.round2(r.currentDepositMoney + r.currentDepositInterest)));
				}
			}
			return StandinServer.ok(StandinServer.obj("total", all.size(), "items", LoanApi.page(all, req.integer("page", 1), req.integer("length", 10))));
		});
	}

	/** A "yyyy-MM-dd" day, or def when it is missing or malformed. */
	static LocalDate day(String text, LocalDate def) {
		try {
			return LocalDate.parse(text, State.DAY);
		} catch (RuntimeException e) {
			return def;
		}
	}
}
