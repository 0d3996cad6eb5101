package standin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Loans: home tab, invest tab, loan detail and its rows, the repayment schedule, and the invest
 * page. Every figure comes from the loans and investments of {@link State}.
 */
public class LoanApi {

	public static void register(StandinServer s) {
		State st = s.state;

		// FragmentHome (CommonResultArrayJsonParser): result_data is the array of banners.
		s.handle("/wdbservice/getBanner", req -> {
			String type = req.get("type");
			List<Object> list = new ArrayList<>();
			for (State.Banner b : st.banners) {
				if (type == null || type.equals(b.type)) {
					list.add(StandinServer.obj("id", b.id, "title", b.title, "picUrl", s.root() + "/images/banner/" + b.id + ".png"));
				}
			}
			return StandinServer.ok(list);
		});

		// FragmentHome: the loans marked for the home tab, at most length of them.
		s.handle("/wdbservice/loanListForCustom", req -> {
			List<State.Loan> loans = new ArrayList<>();
			for (State.Loan l : st.loans) {
				if (l.home) {
					loans.add(l);
				}
			}
			int total = loans.size();
			int length = req.integer("length", total);
			List<Object> items = new ArrayList<>();
			for (State.Loan l : loans.subList(0, Math.max(0, Math.min(length, total)))) {
				items.add(loanJson(st, l));
			}
			return StandinServer.ok(StandinServer.obj("total", total, "items", items));
		});

		// FragmentInvert (unused path): the project types of a group, paged.
		s.handle("/wdbservice/tagList", req -> {
			String groupId = req.get("groupId");
			List<Object> all = new ArrayList<>();
			for (State.ProjectType t : st.projectTypes) {
				if (groupId == null || groupId.equals(t.groupId)) {
					all.add(StandinServer.obj("id", t.id, "name", t.name));
				}
			}
			return StandinServer.ok(StandinServer.obj("total", all.size(), "items", page(all, req.integer("page", 1), req.integer("length", 10))));
		});

		// FragmentInvert (CommonResultArrayJsonParser): per project type of the group, its first num loans.
		s.handle("/wdbservice/loanListByGroup", req -> {
			String groupId = req.get("groupId");
			int num = req.integer("num", 2);
			List<Object> groups = new ArrayList<>();
			for (State.ProjectType t : st.projectTypes) {
				if (groupId != null && !groupId.equals(t.groupId)) {
					continue;
				}
				List<State.Loan> loans = loansOfType(st, t.id);
				if (loans.isEmpty()) {
					continue;
				}
				List<Object> items = new ArrayList<>();
				for (State.Loan l : loans.subList(0, Math.min(Math.max(num, 0), loans.size()))) {
					items.add(loanJson(st, l));
				}
				groups.add(StandinServer.obj("projectTypeId", t.id, "projectTypeName", t.name, "items", items));
			}
			return StandinServer.ok(groups);
		});

		// InvertActivity: the loans of a project type (sent as tagId), paged.
		s.handle("/wdbservice/loanList", req -> {
			String typeId = req.get("tagId") != null ? req.get("tagId") : req.get("typeId");
			List<Object> all = new ArrayList<>();
			for (State.Loan l : typeId == null ? sorted(st, st.loans) : loansOfType(st, typeId)) {
				all.add(loanJson(st, l));
			}
			return StandinServer.ok(StandinServer.obj("total", all.size(), "items", page(all, req.integer("page", 1), req.integer("length", 10))));
		});

		// ProjectDetailActivity, InvestRightNowActivity, MyDemandAccoutActivity.
		s.handle("/wdbservice/loanInfo", req -> {
			State.Loan l = st.loan(req.get("loanId"));
			if (l == null) {
				return StandinServer.fail("410", "项目不存在");
			}
			Map<String, Object> m = loanJson(st, l);
			m.put("userId", l.borrower == null ? null : l.borrower.userId);
			m.put("realUserId", l.borrower == null ? null : l.borrower.userId);
			m.put("typeName", l.typeName);
			m.put("description", nz(l.description));
			m.put("lawDescription", nz(l.lawDescription));
			m.put("riskDescription", nz(l.riskDescription));
			m.put("canInvestMoney", st.restMoney(l));
			m.put("investorNum", investorNum(st, l));
			return StandinServer.ok(m);
		});

		// ProjectDetailActivity, demand product: the interest all users have been credited.
		s.handle("/wdbservice/CurrentDepositSysTotal", req -> {
			double sum = 0;
			for (State.User u : st.users) {
				st.accrueDemand(u);
				sum += u.demandInterestTotal;
			}
			return StandinServer.ok(StandinServer.obj("interestTotal", State.round2(sum)));
		});

		// InvertListActivity: a loan's investments, newest first, mobile numbers masked.
		s.handle("/wdbservice/investList", req -> {
			State.Loan l = st.loan(req.get("loanId"));
			if (l == null) {
				return StandinServer.fail("410", "项目不存在");
			}
			Map<String, Object> rate = StandinServer.obj("rate", l.rate, "addRate", l.addRate);
			List<Map<String, Object>> all = new ArrayList<>();
			if (l.id.equals(st.currentId)) {
				for (State.User u : st.users) {
					for (State.DemandRow r : u.demandRows) {
						if ("current_in".equals(r.typeId)) {
							all.add(StandinServer.obj("user", StandinServer.obj("mobileNumber", mask(u.mobileNumber)),
									"investMoney", r.money, "time", r.time, "loan", rate));
						}
					}
				}
			} else {
				for (State.Investment i : st.investmentsInLoan(l.id)) {
					State.User u = st.user(i.userId);
					all.add(StandinServer.obj("id", i.id, "user", StandinServer.obj("mobileNumber", mask(u == null ? "" : u.mobileNumber)),
							"investMoney", i.money, "time", i.time, "loan", rate));
				}
			}
			all.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("time")).reversed());
			return StandinServer.ok(StandinServer.obj("total", all.size(), "items", page(all, req.integer("page", 1), req.integer("length", 10))));
		});

		// ProjectIntroduceActivity: the borrower of a loan, by the loan's realUserId.
		s.handle("/wdbservice/userInfo", req -> {
			String id = req.get("userId");
			for (State.Loan l : st.loans) {
				State.Borrower b = l.borrower;
				if (b != null && b.userId.equals(id)) {
					return StandinServer.ok(StandinServer.obj(
							"base", StandinServer.obj("realname", b.realname, "birthday", b.birthday),
							"additional", StandinServer.obj("degree", b.degree, "marriageInfo", b.marriageInfo, "hasHouse", b.hasHouse, "hasCar", b.hasCar),
							"finance", StandinServer.obj("profession", b.profession, "companySize", b.companySize, "job", b.job, "unitArea", b.unitArea)));
				}
			}
			return StandinServer.fail("401", "借款人不存在");
		});

		// RiskControlActivity (CommonResultArrayJsonParser): the loan's audit items.
		s.handle("/wdbservice/loanAuditList", req -> {
			State.Loan l = st.loan(req.get("loanId"));
			if (l == null) {
				return StandinServer.fail("410", "项目不存在");
			}
			List<Object> list = new ArrayList<>();
			for (State.Audit a : l.audits) {
				list.add(StandinServer.obj("id", a.id, "name", a.name, "auditor", a.auditor, "time", a.time));
			}
			return StandinServer.ok(list);
		});

		// AuditActivity (CommonResultArrayJsonParser): an audit item's photos, served as placeholder PNGs.
		s.handle("/wdbservice/auditItem", req -> {
			State.Loan l = st.loan(req.get("loanId"));
			String id = req.get("id");
			if (l == null) {
				return StandinServer.fail("410", "项目不存在");
			}
			for (State.Audit a : l.audits) {
				if (a.id.equals(id)) {
					List<Object> list = new ArrayList<>();
					for (int i = 0; i < a.pics.size(); i++) {
						State.AuditPic p = a.pics.get(i);
						list.add(StandinServer.obj("title", p.title, "date", p.date,
								"url", s.root() + "/images/audit/" + l.id + "-" + a.id + "-" + i + ".png"));
					}
					return StandinServer.ok(list);
				}
			}
			return StandinServer.fail("410", "审核项不存在");
		});

		// InvestRightNowActivity (CommonResultArrayJsonParser): the schedule of money invested now.
		s.handle("/wdbservice/investCal", req -> {
			State.Loan l = st.loan(req.get("loanId"));
			Double money = req.number("money");
			if (l == null) {
				return StandinServer.fail("410", "项目不存在");
			}
			if (money == null || money <= 0) {
				return StandinServer.fail("303", "投资金额有误");
			}
			List<Object> list = new ArrayList<>();
			for (State.Period p : st.plan(l, money, 0, l.startDate != null ? l.startDate : st.today())) {
				list.add(StandinServer.obj("period", String.valueOf(p.period), "repayDay", p.repayDay, "corpus", p.corpus, "interest", p.interest));
			}
			return StandinServer.ok(list);
		});

		// The invest page (Html5DetailActivity, fromInvest): invests and reports through jsBridge.investResult.
		s.handle("/wdbservice/invest", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			State.Loan l = st.loan(req.get("loanId"));
			Double money = req.number("money");
			String title = "投资";
			if (u == null) {
				return StandinServer.page(title, "用户未登录，请先登录。", "investResult", "411", "onload");
			}
			if (l == null || l.id.equals(st.currentId)) {
				return StandinServer.page(title, "项目不存在。", "investResult", "410", "onload");
			}
			if (!"raising".equals(status(l))) {
				return StandinServer.page(title, "该项目当前不可投资。", "investResult", "413", "onload");
			}
			double rest = st.restMoney(l);
			if (money == null || money <= 0) {
				return StandinServer.page(title, "投资金额有误。", "investResult", "415", "onload");
			}
			money = State.round2(money);
			if (money < l.minInvestMoney && money < rest) {
				return StandinServer.page(title, "投资金额低于起投金额。", "investResult", "415", "onload");
			}
			if (money > rest) {
				return StandinServer.page(title, "投资金额超过可投金额。", "investResult", "416", "onload");
			}
			if (money > u.usableMoney) {
				return StandinServer.page(title, "可用余额不足，请先充值。", "investResult", "464", "onload");
			}
			st.freeze(u, money, "invest", "投资");
			State.Investment inv = new State.Investment();
			inv.id = st.nextId();
			inv.userId = u.id;
			inv.loanId = l.id;
			inv.money = money;
			inv.time = st.now();
			inv.plan = st.plan(l, money, 0, st.today());
			st.investments.add(inv);
			if (st.restMoney(l) <= 0) {
				startLoan(st, l);
			}
			return StandinServer.page(title, "投资成功：" + l.name + " " + money + "元。", "investResult", "000", "clickOk");
		});
	}

	/**
	 * A full loan is lent out: interest starts today, the investors' frozen money is paid out and
	 * every investment's plan is made again from today.
	 */
	static void startLoan(State st, State.Loan l) {
		l.status = "repaying";
		l.startDate = st.today();
		for (State.Investment i : st.investmentsInLoan(l.id)) {
			State.User u = st.user(i.userId);
			if (u != null) {
				st.spendFrozen(u, i.money);
			}
			i.plan = st.plan(l, i.money, i.couponIncome, l.startDate);
		}
	}

	/** The loan's status; one waiting for fundraising opens once its publish time has come. */
	static String status(State.Loan l) {
		if ("waiting_fundraising".equals(l.status) && l.publishTime.compareTo(LocalDateTime.now().format(State.TIME)) <= 0) {
			l.status = "raising";
		}
		return l.status;
	}

	static String statusName(String status) {
		switch (status) {
		case "waiting_fundraising":
			return "即将开始";
		case "raising":
			return "募集中";
		case "recheck":
			return "满标复审";
		case "repaying":
			return "还款中";
		case "complete":
			return "已完成";
		default:
			return status;
		}
	}

	/** A loan as the lists read it (LoanInfoBean). */
	public static Map<String, Object> loanJson(State st, State.Loan l) {
		String status = status(l);
		List<Object> tags = new ArrayList<>();
		for (State.Tag t : l.tag) {
			tags.add(StandinServer.obj("id", t.id, "name", t.name));
		}
		return StandinServer.obj("id", l.id, "name", l.name, "type", l.type, "rate", l.rate, "addRate", l.addRate,
				"minInvestMoney", l.minInvestMoney, "loanMoney", l.loanMoney, "restMoney", st.restMoney(l),
				"finishRate", st.finishRate(l), "deadline", l.deadline, "repayTimeUnit", l.repayTimeUnit,
				"status", status, "statusName", statusName(status), "publishTime", l.publishTime, "tag", tags);
	}

	/** Investors of a loan: distinct users with an investment (demand product: with principal in it). */
	static int investorNum(State st, State.Loan l) {
		List<String> ids = new ArrayList<>();
		if (l.id.equals(st.currentId)) {
			for (State.User u : st.users) {
				if (u.demandPrincipal > 0) {
					ids.add(u.id);
				}
			}
		} else {
			for (State.Investment i : st.investmentsInLoan(l.id)) {
				if (!ids.contains(i.userId)) {
					ids.add(i.userId);
				}
			}
		}
		return ids.size();
	}

	static List<State.Loan> loansOfType(State st, String typeId) {
		List<State.Loan> list = new ArrayList<>();
		for (State.Loan l : st.loans) {
			if (l.type.equals(typeId)) {
				list.add(l);
			}
		}
		return sorted(st, list);
	}

	/** Open loans first (raising, then waiting), then the rest; newest first within each. */
	static List<State.Loan> sorted(State st, List<State.Loan> loans) {
		List<State.Loan> list = new ArrayList<>(loans);
		list.sort(Comparator.comparingInt((State.Loan l) -> rank(status(l))).thenComparing(l -> l.publishTime, Comparator.reverseOrder()));
		return list;
	}

	private static int rank(String status) {
		return "raising".equals(status) ? 0 : "waiting_fundraising".equals(status) ? 1 : 2;
	}

	/** Page (1-based) of a list. */
	public static <T> List<T> page(List<T> all, int page, int length) {
		int from = Math.max(0, (page - 1) * length);
		int to = Math.min(all.size(), from + Math.max(0, length));
		return from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
	}

	/** 13800000001 -> 138****0001. */
	static String mask(String mobile) {
		if (mobile == null || mobile.length() < 7) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
