package standin;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Everything the stand-in server knows, in memory. It starts from standin-data.json (class path,
 * beside this class) and changes only through the requests. Day offsets in the data file
 * (publishDaysAgo, startDaysAgo, daysAgo, ...) are counted back from the day the server starts,
 * so the data looks the same on any date.
 *
 * Money is in yuan, rates are fractions (0.085 = 8.5 %), times are "yyyy-MM-dd HH:mm:ss" text and
 * days "yyyy-MM-dd" text, as the app's beans read them.
 */
public class State {
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	// ---- from the data file ----
	/** getSysParam: customer service phone. */
	public String sitePhone;
	/** getSysParam: withdraw fee in yuan, charged by the withdraw page (the app shows this figure). */
	public float withdrawFee;
	/** getSysParam: id of the demand-deposit product, a loan in {@link #loans}. */
	public String currentId;
	/** The app version the version check offers. */
	public Version version;
	public List<Banner> banners = new ArrayList<>();
	public List<ShareItem> shareItems = new ArrayList<>();
	public List<CouponType> couponTypes = new ArrayList<>();
	public List<ProjectType> projectTypes = new ArrayList<>();
	public List<Loan> loans = new ArrayList<>();
	/** Annual demand-deposit rate per day; the last one is the start day's, the ones before are the days before it. */
	public List<Double> demandRates = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Investment> investments = new ArrayList<>();

	// ---- run time only ----
	/** SMS check codes sent, by mobile number. */
	public transient Map<String, String> checkCodes = new HashMap<>();
	/** Ids of the users logged in (the app names the user by the userId parameter). */
	public transient Set<String> sessions = new HashSet<>();
	/** Numbers whose owner passed confirmCheckCode, step 1 of changing the bound number. */
	public transient Set<String> confirmedMobiles = new HashSet<>();
	/** The day the server started: demandRates end on it. */
	public transient LocalDate startDay;
	private transient int lastId;
	private transient Random random = new Random();

	public static class Version {
		public int versionCode;
		public String versionName;
		public String versionDesc;
		public String bugDesc;
		/** "1" = forced update, as UpdateVerFlow reads it. */
		public String isOptional;
	}

	public static class Banner {
		public String id;
		/** getBanner's type parameter, e.g. "wx". */
		public String type;
		public String title;
	}

	public static class ShareItem {
		/** getShareList's type parameter, e.g. "wwz". */
		public String type;
		public String text;
		/** Path on the H5 root (StandinServer.h5Root()). */
		public String url;
	}

	public static class CouponType {
		public String id;
		public String name;
		public String description;
	}

	public static class ProjectType {
		public String id;
		public String name;
		/** The group the app asks for (groupId=2 in tagList / loanListByGroup). */
		public String groupId;
	}

	public static class Tag {
		/** "2" = newcomer loan. */
		public String id;
		public String name;
	}

	public static class Loan {
		public String id;
		public String name;
		/** ProjectType id. */
		public String type;
		/** Repayment method as shown, e.g. "按月付息，到期还本". */
		public String typeName;
		/** How the plan is computed: "once", "monthly_interest", "equal" or "current" (demand product). */
		public String repayWay;
		public double rate;
		public double addRate;
		public int deadline;
		/** "天" or "个月". */
		public String repayTimeUnit;
		/** Amount raised at most (for the demand product: its capacity). */
		public double loanMoney;
		public double minInvestMoney;
		/** waiting_fundraising, raising, recheck, repaying, complete. */
		public String status;
		/** Shown on the home tab (loanListForCustom). */
		public boolean home;
		public List<Tag> tag = new ArrayList<>();
		public String description;
		public String lawDescription;
		public String riskDescription;
		public Borrower borrower;
		public List<Audit> audits = new ArrayList<>();
		public int publishDaysAgo;
		/** Days since it was full and began to repay; null while not started. */
		public Integer startDaysAgo;
		// computed
		public transient String publishTime;
		/** Day interest starts (repayment plans count from it); null while not started. */
		public transient LocalDate startDate;
	}

	public static class Borrower {
		public String userId;
		public String realname;
		public String birthday;
		public String degree;
		public String marriageInfo;
		public String hasHouse;
		public String hasCar;
		public String profession;
		public String companySize;
		public String job;
		public String unitArea;
	}

	public static class Audit {
		public String id;
		public String name;
		public String auditor;
		public String time;
		/** Photos; their url is StandinServer.root() + "/images/audit/<loanId>-<auditId>-<index>.png". */
		public List<AuditPic> pics = new ArrayList<>();
	}

	public static class AuditPic {
		public String title;
		public String date;
	}

	public static class User {
		public String id;
		public String mobileNumber;
		/** Plain text; the app sends it Base64 encoded (see {@link #decodePwd}). */
		public String password;
		public String username;
		/** Empty until the payment account is opened (createAccount page). */
		public String realName = "";
		/** Name the createAccount page uses when the request names none (stands for the page's form). */
		public String idName;
		/** Payment (escrow) account number; null until opened. */
		public String hfAccount;
		public double usableMoney;
		public double frozenMoney;
		public List<Card> cards = new ArrayList<>();
		/** Cash ledger, oldest first. */
		public List<Bill> bills = new ArrayList<>();
		public List<Coupon> coupons = new ArrayList<>();
		/** Demand deposit: principal in it, interest credited and not taken out, interest ever credited. */
		public double demandPrincipal;
		public double demandInterest;
		public double demandInterestTotal;
		/** Demand ledger, oldest first. */
		public List<DemandRow> demandRows = new ArrayList<>();
		/** One interest record per day credited. */
		public List<DailyInterest> demandDaily = new ArrayList<>();
		/** Data file only: days of interest to credit at start on the principal. */
		public int demandDays;
		/** Last day interest was credited for. */
		public transient LocalDate demandAccruedTo;
	}

	public static class Card {
		/** Bank code, e.g. "ICBC" (AppGlobal.getBankNameById). */
		public String cardId;
		/** Card number; the app's unbundCard/withdraw "cardId" parameter carries this. */
		public String number;
		/** "QP" = quick-pay card. */
		public String type = "";
	}

	public static class Bill {
		public String time;
		/** recharge, withdraw, withdraw_fee, invest, current_in, current_out, current_interest, repay_corpus, repay_interest, coupon_income ... */
		public String typeId;
		public String typeName;
		/** 1 = in, 2 = out. */
		public int change;
		public double money;
		/** Usable money after this row. */
		public double balance;
		/** Data file only: the row's day, counted back from the start day. */
		public int daysAgo;
	}

	public static class Coupon {
		public String id;
		public String typeId;
		public String name;
		public String money;
		/** "unused" or "used"; an unused one past its deadLine reads as "time_limit" ({@link State#couponStatus}). */
		public String status;
		public int generateDaysAgo;
		public int validDays;
		public transient String generateTime;
		public transient String deadLine;
	}

	public static class DemandRow {
		public String time;
		/** current_in, current_out, current_interest. */
		public String typeId;
		public String typeName;
		/** 1 = in, 2 = out, 3 = interest. */
		public int change;
		public double money;
		/** Principal and interest after this row. */
		public double currentDepositMoney;
		public double currentDepositInterest;
	}

	public static class DailyInterest {
		public String date;
		public double interest;
	}

	public static class Investment {
		public String id;
		public String userId;
		public String loanId;
		public double money;
		public String couponId;
		/** Coupon money paid with the last period. */
		public double couponIncome;
		public int daysAgo;
		public transient String time;
		public transient List<Period> plan = new ArrayList<>();
	}

	public static class Period {
		public int period;
		public String repayDay;
		public double corpus;
		public double interest;
		public double couponIncome;
		/** "repaying" (to be paid) or "complete" (paid). */
		public String status;
	}

	// ---------------------------------------------------------------- loading

	/** Reads standin-data.json from the class path (or the file named by -Dstandin.data). */
	public static State load() throws Exception {
		String file = System.getProperty("standin.data");
		InputStream in = file != null ? new FileInputStream(file) : State.class.getResourceAsStream("standin-data.json");
		if (in == null) {
			in = new FileInputStream("stubs/server/standin/standin-data.json");
		}
		State s;
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(r, State.class);
		}
		s.prepare();
		return s;
	}

	private void prepare() {
		checkCodes = new HashMap<>();
		sessions = new HashSet<>();
		confirmedMobiles = new HashSet<>();
		random = new Random();
		startDay = today();
		for (Loan l : loans) {
			noteId(l.id);
			if (l.borrower != null) {
				noteId(l.borrower.userId);
			}
			l.publishTime = startDay.minusDays(l.publishDaysAgo).atTime(10, 0).format(TIME);
			l.startDate = l.startDaysAgo == null ? null : startDay.minusDays(l.startDaysAgo);
		}
		for (User u : users) {
			noteId(u.id);
			for (Coupon c : u.coupons) {
				noteId(c.id);
				LocalDate g = startDay.minusDays(c.generateDaysAgo);
				c.generateTime = g.atTime(9, 0).format(TIME);
				c.deadLine = g.plusDays(c.validDays).atTime(23, 59, 59).format(TIME);
			}
			for (Bill b : u.bills) {
				b.time = startDay.minusDays(b.daysAgo).atTime(11, 0).format(TIME);
			}
		}
		for (Investment inv : investments) {
			noteId(inv.id);
			Loan l = loan(inv.loanId);
			inv.time = startDay.minusDays(inv.daysAgo).atTime(10, 30).format(TIME);
			inv.plan = plan(l, inv.money, inv.couponIncome, l.startDate != null ? l.startDate : startDay);
			if (l.startDate == null) {
				user(inv.userId).frozenMoney += inv.money;
				continue;
			}
			for (Period p : inv.plan) {
				if (!LocalDate.parse(p.repayDay, DAY).isAfter(startDay)) {
					p.status = "complete";
					payPeriod(user(inv.userId), l, p, LocalDate.parse(p.repayDay, DAY).atTime(9, 0).format(TIME));
				}
			}
		}
		for (User u : users) {
			u.frozenMoney = round2(u.frozenMoney);
			u.bills.sort(Comparator.comparing(b -> b.time));
			double bal = u.usableMoney;
			for (int i = u.bills.size() - 1; i >= 0; i--) {
				Bill b = u.bills.get(i);
				b.balance = round2(bal);
				bal += b.change == 1 ? -b.money : b.change == 2 ? b.money : 0;
			}
			u.demandAccruedTo = startDay.minusDays(u.demandDays);
			if (u.demandPrincipal > 0 && u.demandRows.isEmpty()) {
				DemandRow r = demandRow(u, "current_in", "转入", 1, u.demandPrincipal);
				r.time = u.demandAccruedTo.atTime(11, 0).format(TIME);
			}
			accrueDemand(u);
		}
	}

	private void noteId(String id) {
		try {
			lastId = Math.max(lastId, Integer.parseInt(id));
		} catch (NumberFormatException e) {
			// ids that are not numbers do not count
		}
	}

	/** A new id, above every numeric id in the state. */
	public String nextId() {
		return String.valueOf(++lastId);
	}

	// ---------------------------------------------------------------- look-ups

	public LocalDate today() {
		return LocalDate.now();
	}

	public String now() {
		return LocalDateTime.now().format(TIME);
	}

	public User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	public User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobileNumber.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The user with this id if logged in, else null. */
	public User loggedIn(String userId) {
		return userId != null && sessions.contains(userId) ? user(userId) : null;
	}

	public Loan loan(String id) {
		for (Loan l : loans) {
			if (l.id.equals(id)) {
				return l;
			}
		}
		return null;
	}

	public ProjectType projectType(String id) {
		for (ProjectType t : projectTypes) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	public CouponType couponType(String id) {
		for (CouponType t : couponTypes) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	public List<Investment> investmentsOfUser(String userId) {
		List<Investment> list = new ArrayList<>();
		for (Investment i : investments) {
			if (i.userId.equals(userId)) {
				list.add(i);
			}
		}
		return list;
	}

	public List<Investment> investmentsInLoan(String loanId) {
		List<Investment> list = new ArrayList<>();
		for (Investment i : investments) {
			if (i.loanId.equals(loanId)) {
				list.add(i);
			}
		}
		return list;
	}

	/** Money raised: investments, or for the demand product all users' demand principal. */
	public double raised(Loan l) {
		double sum = 0;
		if (l.id.equals(currentId)) {
			for (User u : users) {
				sum += u.demandPrincipal;
			}
		} else {
			for (Investment i : investmentsInLoan(l.id)) {
				sum += i.money;
			}
		}
		return round2(sum);
	}

	public double restMoney(Loan l) {
		return round2(Math.max(0, l.loanMoney - raised(l)));
	}

	public double finishRate(Loan l) {
		return l.loanMoney <= 0 ? 0 : Math.min(1, raised(l) / l.loanMoney);
	}

	/** bid_success (loan not started), repaying, or complete (every period paid). */
	public String investStatus(Investment inv) {
		if (loan(inv.loanId).startDate == null) {
			return "bid_success";
		}
		for (Period p : inv.plan) {
			if (!"complete".equals(p.status)) {
				return "repaying";
			}
		}
		return "complete";
	}

	/** unused, used, or time_limit (unused and past its deadline). */
	public String couponStatus(Coupon c) {
		if ("unused".equals(c.status) && c.deadLine.compareTo(now()) < 0) {
			return "time_limit";
		}
		return c.status;
	}

	/** The demand product's annual rate on a day. */
	public double demandRate(LocalDate day) {
		int i = demandRates.size() - 1 - (int) ChronoUnit.DAYS.between(day, startDay);
		return demandRates.get(Math.max(0, Math.min(demandRates.size() - 1, i)));
	}

	// ---------------------------------------------------------------- checks

	public static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** The rule the app's screens apply to passwords. */
	public static boolean isPassword(String s) {
		return s != null && s.matches("[0-9A-Za-z]{6,20}");
	}

	/** Plain text of a Base64 password as the app sends it, or null when it is not Base64. */
	public static String decodePwd(String b64) {
		if (b64 == null) {
			return null;
		}
		try {
			return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Makes, keeps and "sends" (prints) a new check code for a mobile number. */
	public String sendCheckCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		checkCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	/** True if the code is the one sent to this number; a right code is used up. */
	public boolean takeCheckCode(String mobile, String code) {
		if (code == null || !code.equals(checkCodes.get(mobile))) {
			return false;
		}
		checkCodes.remove(mobile);
		return true;
	}

	public static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// ---------------------------------------------------------------- money moves

	/** Usable money in, with a ledger row (change 1). */
	public Bill credit(User u, double money, String typeId, String typeName) {
		u.usableMoney = round2(u.usableMoney + money);
		return bill(u, typeId, typeName, 1, money);
	}

	/** Usable money out, with a ledger row (change 2). */
	public Bill debit(User u, double money, String typeId, String typeName) {
		u.usableMoney = round2(u.usableMoney - money);
		return bill(u, typeId, typeName, 2, money);
	}

	/** Usable money into frozen money (e.g. a bid on a loan still raising), with a ledger row (change 2). */
	public Bill freeze(User u, double money, String typeId, String typeName) {
		u.frozenMoney = round2(u.frozenMoney + money);
		return debit(u, money, typeId, typeName);
	}

	/** Frozen money paid out (e.g. the loan is full and lent): no ledger row. */
	public void spendFrozen(User u, double money) {
		u.frozenMoney = round2(u.frozenMoney - money);
	}

	/** Frozen money back to usable (e.g. a bid returned), with a ledger row (change 1). */
	public Bill unfreeze(User u, double money, String typeId, String typeName) {
		u.frozenMoney = round2(u.frozenMoney - money);
		return credit(u, money, typeId, typeName);
	}

	private Bill bill(User u, String typeId, String typeName, int change, double money) {
		Bill b = new Bill();
		b.time = now();
		b.typeId = typeId;
		b.typeName = typeName;
		b.change = change;
		b.money = round2(money);
		b.balance = u.usableMoney;
		u.bills.add(b);
		return b;
	}

	/** Pays one plan period into the investor's usable money (ledger rows), without changing its status. */
	public void payPeriod(User u, Loan l, Period p, String time) {
		List<Bill> rows = new ArrayList<>();
		if (p.corpus > 0) {
			rows.add(credit(u, p.corpus, "repay_corpus", "回收本金"));
		}
		if (p.interest > 0) {
			rows.add(credit(u, p.interest, "repay_interest", "回收利息"));
		}
		if (p.couponIncome > 0) {
			rows.add(credit(u, p.couponIncome, "coupon_income", "优惠券收益"));
		}
		for (Bill b : rows) {
			b.time = time;
		}
	}

	/** Adds a demand ledger row with the principal and interest as they are now. */
	public DemandRow demandRow(User u, String typeId, String typeName, int change, double money) {
		DemandRow r = new DemandRow();
		r.time = now();
		r.typeId = typeId;
		r.typeName = typeName;
		r.change = change;
		r.money = round2(money);
		r.currentDepositMoney = u.demandPrincipal;
		r.currentDepositInterest = u.demandInterest;
		u.demandRows.add(r);
		return r;
	}

	/**
	 * Credits demand interest for every day since the last credit up to today: each day's record
	 * is the interest on the principal held the day before, at that day's rate / 365. Call it
	 * before reading or changing a user's demand figures.
	 */
	public void accrueDemand(User u) {
		LocalDate today = today();
		for (LocalDate d = u.demandAccruedTo.plusDays(1); !d.isAfter(today); d = d.plusDays(1)) {
			double interest = round2(u.demandPrincipal * demandRate(d.minusDays(1)) / 365);
			if (interest > 0) {
				u.demandInterest = round2(u.demandInterest + interest);
				u.demandInterestTotal = round2(u.demandInterestTotal + interest);
				DailyInterest di = new DailyInterest();
				di.date = d.format(DAY);
				di.interest = interest;
				u.demandDaily.add(di);
				demandRow(u, "current_interest", "收益", 3, interest).time = d.atTime(2, 0).format(TIME);
			}
		}
		u.demandAccruedTo = today;
	}

	// ---------------------------------------------------------------- repayment plans

	/**
	 * The repayment plan of {@code money} invested in a loan whose interest starts on {@code start}:
	 * at the loan's rate + addRate; days count / 365, months / 12. Every period is "repaying";
	 * couponIncome is paid with the last period.
	 */
	public List<Period> plan(Loan l, double money, double couponIncome, LocalDate start) {
		List<Period> plan = new ArrayList<>();
		double r = l.rate + l.addRate;
		if ("天".equals(l.repayTimeUnit)) {
			plan.add(period(1, start.plusDays(l.deadline), money, money * r * l.deadline / 365));
		} else if ("once".equals(l.repayWay)) {
			plan.add(period(1, start.plusMonths(l.deadline), money, money * r * l.deadline / 12));
		} else if ("equal".equals(l.repayWay)) {
			double m = r / 12;
			double pay = m == 0 ? money / l.deadline : money * m * Math.pow(1 + m, l.deadline) / (Math.pow(1 + m, l.deadline) - 1);
			double left = money;
			for (int i = 1; i <= l.deadline; i++) {
				double interest = round2(left * m);
				double corpus = i == l.deadline ? left : round2(pay - interest);
				plan.add(period(i, start.plusMonths(i), corpus, interest));
				left = round2(left - corpus);
			}
		} else {
			for (int i = 1; i <= l.deadline; i++) {
				plan.add(period(i, start.plusMonths(i), i == l.deadline ? money : 0, money * r / 12));
			}
		}
		plan.get(plan.size() - 1).couponIncome = round2(couponIncome);
		return plan;
	}

	private static Period period(int n, LocalDate day, double corpus, double interest) {
		Period p = new Period();
		p.period = n;
		p.repayDay = day.format(DAY);
		p.corpus = round2(corpus);
		p.interest = round2(interest);
		p.status = "repaying";
		return p;
	}

	// ---------------------------------------------------------------- repayments due, coupons granted

	/**
	 * Pays every plan period whose day has come (repayDay not after today) of the loans that have
	 * started, into the investors' usable money, and marks it complete; a loan all of whose
	 * periods are paid becomes complete. Call it before reading investments, plans or accounts.
	 */
	public void settleDue() {
		LocalDate today = today();
		for (Loan l : loans) {
			if (l.startDate == null || l.id.equals(currentId)) {
				continue;
			}
			boolean open = false;
			for (Investment inv : investmentsInLoan(l.id)) {
				for (Period p : inv.plan) {
					if (!"complete".equals(p.status) && !LocalDate.parse(p.repayDay, DAY).isAfter(today)) {
						p.status = "complete";
						payPeriod(user(inv.userId), l, p, LocalDate.parse(p.repayDay, DAY).atTime(9, 0).format(TIME));
					}
					open |= !"complete".equals(p.status);
				}
			}
			if (!open && !investmentsInLoan(l.id).isEmpty()) {
				l.status = "complete";
			}
		}
	}

	/** The rule of the coupons a new user gets on registration: one of each coupon type, valid 30 days. */
	public void grantRegisterCoupons(User u) {
		LocalDate today = today();
		for (CouponType t : couponTypes) {
			Coupon c = new Coupon();
			c.id = nextId();
			c.typeId = t.id;
			c.name = "注册" + t.name;
			c.money = "1".equals(t.id) ? "20" : "10";
			c.status = "unused";
			c.validDays = 30;
			c.generateTime = now();
			c.deadLine = today.plusDays(c.validDays).atTime(23, 59, 59).format(TIME);
			u.coupons.add(c);
		}
	}
}
