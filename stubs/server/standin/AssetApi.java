package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Asset tab: the user's investments, their repayment plans and sums, and coupons. The account
 * summary (/wdbservice/userAccount) is MoneyApi's. A plan period whose day has come counts as
 * received ({@link State#settleDue}).
 */
public class AssetApi {

	public static void register(StandinServer s) {
		State st = s.state;

		// FragmentAsset (unused count) and FragmentMyCouponType: the user's coupons of a status by type.
		// total = number of coupons (the asset tab shows it); "used" covers used and expired ones.
		s.handle("/wdbservice/couponListByGroup", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			String status = req.get("status");
			int total = 0;
			List<Object> all = new ArrayList<>();
			for (State.CouponType t : st.couponTypes) {
				int num = 0;
				for (State.Coupon c : u.coupons) {
					if (c.typeId.equals(t.id) && inTab(st.couponStatus(c), status)) {
						num++;
					}
				}
				if (num > 0) {
					total += num;
					all.add(StandinServer.obj("typeId", t.id, "typeName", t.name, "description", t.description, "num", num));
				}
			}
			return StandinServer.ok(StandinServer.obj("total", total, "items", LoanApi.page(all, req.integer("page", 1), req.integer("length", 10))));
		});

		// MyCouponListActivity: the user's coupons of a type and status, newest first.
		s.handle("/wdbservice/couponList", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			String type = req.get("type");
			String status = req.get("status");
			List<State.Coupon> coupons = new ArrayList<>();
			for (State.Coupon c : u.coupons) {
				if ((type == null || c.typeId.equals(type)) && inTab(st.couponStatus(c), status)) {
					coupons.add(c);
				}
			}
			coupons.sort(Comparator.comparing((State.Coupon c) -> c.generateTime).reversed());
			List<Object> all = new ArrayList<>();
			for (State.Coupon c : coupons) {
				all.add(StandinServer.obj("id", c.id, "typeId", c.typeId, "money", c.money, "name", c.name,
						"generateTime", c.generateTime, "deadLine", c.deadLine, "status", st.couponStatus(c)));
			}
			return StandinServer.ok(StandinServer.obj("total", all.size(), "items", LoanApi.page(all, req.integer("page", 1), req.integer("length", 10))));
		});

		// FragmnetMyInvest: the user's investments of a status (bid_success, repaying, complete), newest first.
		s.handle("/wdbservice/userInvestList", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.settleDue();
			String status = req.get("status");
			List<State.Investment> list = new ArrayList<>();
			for (State.Investment inv : st.investmentsOfUser(u.id)) {
				if (status == null || status.equals(st.investStatus(inv))) {
					list.add(inv);
				}
			}
			list.sort(Comparator.comparing((State.Investment i) -> i.time).reversed());
			List<Object> all = new ArrayList<>();
			for (State.Investment inv : list) {
				double interest = 0, couponIncome = 0, waitInterest = 0, waitCouponIncome = 0;
				for (State.Period p : inv.plan) {
					if ("complete".equals(p.status)) {
						interest += p.interest;
						couponIncome += p.couponIncome;
					} else {
						waitInterest += p.interest;
						waitCouponIncome += p.couponIncome;
					}
				}
				all.add(StandinServer.obj("id", inv.id, "time", inv.time, "investMoney", inv.money, "status", st.investStatus(inv),
						"interest", State.round2(interest), "couponIncome", State.round2(couponIncome),
						"waitInterest", State.round2(waitInterest), "waitCouponIncome", State.round2(waitCouponIncome),
						"loan", LoanApi.loanJson(st, st.loan(inv.loanId))));
			}
			return StandinServer.ok(StandinServer.obj("total", all.size(), "items", LoanApi.page(all, req.integer("page", 1), req.integer("length", 10))));
		});

		// UserProfitDetailActivity: the plan periods of the user's investments in a loan (one investment
		// when investId is sent), both statuses, by repayDay.
		s.handle("/wdbservice/userProfit", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.settleDue();
			String loanId = req.get("loanId");
			String investId = req.get("investId");
			List<Map<String, Object>> all = new ArrayList<>();
			for (State.Investment inv : st.investmentsOfUser(u.id)) {
				if ((loanId == null || inv.loanId.equals(loanId)) && (investId == null || inv.id.equals(investId))) {
					for (State.Period p : inv.plan) {
						all.add(periodJson(st, inv, p));
					}
				}
			}
			all.sort(byRepayDay());
			return StandinServer.ok(StandinServer.obj("total", all.size(), "items", LoanApi.page(all, req.integer("page", 1), req.integer("length", 10))));
		});

		// FragmentUserProfit header: the sums of the user's plan periods of a status (repaying = to come, complete = received).
		s.handle("/wdbservice/userProfitSum", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.settleDue();
			String status = req.get("status");
			double corpus = 0, interest = 0, couponIncome = 0;
			for (State.Investment inv : st.investmentsOfUser(u.id)) {
				for (State.Period p : inv.plan) {
					if (status == null || status.equals(p.status)) {
						corpus += p.corpus;
						interest += p.interest;
						couponIncome += p.couponIncome;
					}
				}
			}
			return StandinServer.ok(StandinServer.obj("corpus", State.round2(corpus), "interest", State.round2(interest), "couponIncome", State.round2(couponIncome)));
		});

		// FragmentUserProfit list: the user's plan periods of a status, paged over the periods and
		// grouped by the month of their repayDay (to come: soonest first; received: latest first).
		s.handle("/wdbservice/userProfitGroup", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return StandinServer.notLoggedIn();
			}
			st.settleDue();
			String status = req.get("status");
			List<Map<String, Object>> all = new ArrayList<>();
			for (State.Investment inv : st.investmentsOfUser(u.id)) {
				for (State.Period p : inv.plan) {
					if (status == null || status.equals(p.status)) {
						all.add(periodJson(st, inv, p));
					}
				}
			}
			all.sort("complete".equals(status) ? byRepayDay().reversed() : byRepayDay());
			List<Object> groups = new ArrayList<>();
			String name = null;
			List<Object> items = null;
			for (Map<String, Object> item : LoanApi.page(all, req.integer("page", 1), req.integer("length", 5))) {
				String day = (String) item.get("repayDay");
				if (!(day.substring(0, 4) + "年" + day.substring(5, 7) + "月").equals(name)) {
					name = day.substring(0, 4) + "年" + day.substring(5, 7) + "月";
					items = new ArrayList<>();
					groups.add(StandinServer.obj("groupName", name, "items", items));
				}
				items.add(item);
			}
			return StandinServer.ok(StandinServer.obj("total", all.size(), "group", groups));
		});
	}

	/** A coupon status in a tab: "unused", or "used" for used and expired (time_limit) ones. */
	private static boolean inTab(String couponStatus, String tab) {
		if (tab == null) {
			return true;
		}
		return "used".equals(tab) ? !"unused".equals(couponStatus) : tab.equals(couponStatus);
	}

	private static Map<String, Object> periodJson(State st, State.Investment inv, State.Period p) {
		State.Loan l = st.loan(inv.loanId);
		return StandinServer.obj("investId", inv.id, "loan", StandinServer.obj("id", l.id, "name", l.name),
				"period", p.period, "repayDay", p.repayDay, "corpus", p.corpus, "interest", p.interest,
				"couponIncome", p.couponIncome, "status", p.status);
	}

	private static Comparator<Map<String, Object>> byRepayDay() {
		return Comparator.comparing((Map<String, Object> m) -> (String) m.get("repayDay"))
				.thenComparing(m -> (String) m.get("investId"))
				.thenComparingInt(m -> (Integer) m.get("period"));
	}
}
