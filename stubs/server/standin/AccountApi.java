package standin;

import static standin.StandinServer.fail;
import static standin.StandinServer.notLoggedIn;
import static standin.StandinServer.obj;
import static standin.StandinServer.ok;

/**
 * Account: phone check, SMS check codes, register, log in and out, passwords, changing the bound
 * number, the registration agreement page. Codes as the screens handle them: 402 number already
 * registered, 403 number not registered, 404 malformed number, 405 wrong check code, 406 wrong
 * password, 411 not logged in, 465 old password wrong, 466 new number taken, 303 bad parameter.
 */
public class AccountApi {

	public static void register(StandinServer s) {
		State st = s.state;

		// RegistLoginActivity: mobNum -> UserIsRegBean {reg}.
		s.handle("/service/userIsReg", req -> {
			String mob = req.get("mobNum");
			if (!State.isMobile(mob)) {
				return fail("404", "手机号码格式错误");
			}
			return ok(obj("reg", st.userByMobile(mob) != null));
		});

		// RegistActivity, ResetPwdActivity, BindNewPhoneActivity1 (type=1 for the new number): mobNum.
		s.handle("/service/getCheckCode", req -> {
			String mob = req.get("mobNum");
			if (!State.isMobile(mob)) {
				return fail("404", "手机号码格式错误");
			}
			st.sendCheckCode(mob);
			return ok(null);
		});

		// RegistActivity: mobNum, pwd (Base64), checkCode, isLogin=1 -> RegisterForMobBean.
		s.handle("/service/registerForMob", req -> {
			String mob = req.get("mobNum");
			String pwd = State.decodePwd(req.get("pwd"));
			if (!State.isMobile(mob)) {
				return fail("404", "手机号码格式错误");
			}
			if (st.userByMobile(mob) != null) {
				return fail("402", "手机号码已注册");
			}
			if (!State.isPassword(pwd)) {
				return fail("303", "密码须为6-20位字母或数字");
			}
			if (!st.takeCheckCode(mob, req.get("checkCode"))) {
				return fail("405", "验证码错误");
			}
			State.User u = new State.User();
			u.id = st.nextId();
			u.mobileNumber = mob;
			u.password = pwd;
			u.username = mob;
			u.demandAccruedTo = st.today();
			st.users.add(u);
			st.grantRegisterCoupons(u);
			if ("1".equals(req.get("isLogin"))) {
				st.sessions.add(u.id);
			}
			return ok(obj("id", u.id, "mobile_number", u.mobileNumber, "username", u.username, "realName", u.realName));
		});

		// LoginActivity: mobNum, pwd (Base64) -> LoginBean.
		s.handle("/wdbservice/login", req -> {
			String mob = req.get("mobNum");
			if (!State.isMobile(mob)) {
				return fail("404", "手机号码格式错误");
			}
			State.User u = st.userByMobile(mob);
			if (u == null) {
				return fail("403", "手机号码未注册");
			}
			if (!u.password.equals(State.decodePwd(req.get("pwd")))) {
				return fail("406", "登录密码错误");
			}
			st.sessions.add(u.id);
			return ok(obj("id", u.id, "mobileNumber", u.mobileNumber, "username", u.username, "realName", u.realName));
		});

		// More tab, ResetPwdActivity, BindNewPhoneActivity1: userId. Logging out twice is no error.
		s.handle("/wdbservice/loginOut", req -> {
			st.sessions.remove(req.get("userId"));
			return ok(null);
		});

		// AbstarctBaseActivity.checkIsLogin: userId.
		s.handle("/wdbservice/isLogin", req -> st.loggedIn(req.get("userId")) != null ? ok(null) : notLoggedIn());

		// ResetPwdActivity: mobNum, pwd (Base64, new), checkCode.
		s.handle("/wdbservice/changePassword", req -> {
			String mob = req.get("mobNum");
			String pwd = State.decodePwd(req.get("pwd"));
			if (!State.isMobile(mob)) {
				return fail("404", "手机号码格式错误");
			}
			State.User u = st.userByMobile(mob);
			if (u == null) {
				return fail("403", "手机号码未注册");
			}
			if (!State.isPassword(pwd)) {
				return fail("303", "密码须为6-20位字母或数字");
			}
			if (!st.takeCheckCode(mob, req.get("checkCode"))) {
				return fail("405", "验证码错误");
			}
			u.password = pwd;
			return ok(null);
		});

		// ModifyLoginPwdActivity: userId, oldPwd, newPwd (plain text, as the screen sends them).
		s.handle("/wdbservice/changePasswordB", req -> {
			State.User u = st.loggedIn(req.get("userId"));
			if (u == null) {
				return notLoggedIn();
			}
			if (!u.password.equals(req.get("oldPwd"))) {
				return fail("465", "原密码错误");
			}
			String pwd = req.get("newPwd");
			if (!State.isPassword(pwd)) {
				return fail("303", "密码须为6-20位字母或数字");
			}
			u.password = pwd;
			return ok(null);
		});

		// BindNewPhoneActivity1 step 1: mobNum (the bound number), checkCode.
		s.handle("/wdbservice/confirmCheckCode", req -> {
			String mob = req.get("mobNum");
			if (!State.isMobile(mob)) {
				return fail("404", "手机号码格式错误");
			}
			if (st.userByMobile(mob) == null) {
				return fail("403", "手机号码未注册");
			}
			if (!st.takeCheckCode(mob, req.get("checkCode"))) {
				return fail("405", "验证码错误");
			}
			st.confirmedMobiles.add(mob);
			return ok(null);
		});

		// BindNewPhoneActivity1 step 2: mobNum (new), oldMobNum, checkCode (sent to the new number).
		s.handle("/wdbservice/rebundMobileNumber", req -> {
			String mob = req.get("mobNum");
			String old = req.get("oldMobNum");
			if (!State.isMobile(mob)) {
				return fail("404", "手机号码格式错误");
			}
			State.User u = st.userByMobile(old);
			if (u == null) {
				return fail("403", "原手机号码未注册");
			}
			if (st.userByMobile(mob) != null) {
				return fail("466", "新手机号码已注册");
			}
			if (!st.confirmedMobiles.contains(old) || !st.takeCheckCode(mob, req.get("checkCode"))) {
				return fail("405", "验证码错误");
			}
			st.confirmedMobiles.remove(old);
			u.mobileNumber = mob;
			if (u.username.equals(old)) {
				u.username = mob;
			}
			return ok(null);
		});

		// RegistActivity's agreement link (NetConstValue.HOST_H5_URL + /wsite/xieyi.html): display only.
		s.handle("/wsite/xieyi.html", req -> StandinServer.page("用户注册协议",
				"注册即表示您同意本平台的服务条款：账户资金由第三方支付机构托管；请妥善保管登录密码与短信验证码。", null));
	}
}
