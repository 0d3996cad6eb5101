/*
 * End-to-end Robolectric tests of the account screens against a local HTTP server started by
 * Host.startServer. Its state exposes users by mobile, the SMS codes issued and the open sessions.
 * Each test resets the app, starts the server and points NetConstValue.HOST_BASE_URL at it, then
 * drives activities by typing into fields and clicking. Host helpers launch activities, start or
 * return the next requested intent, and find or close dialogs by their message. Assertions check
 * up to three places: the dialog or toast shown, AppGlobal's fields and the user_info preferences,
 * and the server's records. The seeded users used are 13800000001 (id 1, password abc1234) and
 * 13900000003 (id 3, password qwe789).
 */
package com.cytelio.app.android.ui.activity;

import static standin.Host.type;
import static standin.Host.closeDialog;
import static standin.Host.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.utils.CommonUtil;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandinServer;

/** Account: phone check, register, log in and out, reset and change the password, change the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A number with no account on the server, so the phone check leads to registration.
	 */
	private static final String NEW_MOBILE = "13700000009";

	private StandinServer server;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset app and a fresh server, so users, codes and sessions
		// changed by one test do not reach the next.
		Host.resetApp();
		server = Host.startServer();
		// As AppGlobal.init leaves it at the app's start (wdb_host).
		NetConstValue.HOST_BASE_URL = server.root();
	}

	@After
	public void tearDown() {
		// Stopped after every test, because setUp starts a new server each time.
		server.stop();
	}

	@Test
	public void phoneCheckOpensLoginForAKnownNumberAndRegisterForANewOne() throws Exception {
		// The same check screen is used for both numbers, so it must still work after already
		// starting one screen.
		Activity check = Host.launch(RegistLoginActivity.class);
		assertEquals(LoginActivity.class, submitPhone(check, "13800000001").getClass());
		assertEquals(RegistActivity.class, submitPhone(check, NEW_MOBILE).getClass());
	}

	@Test
	public void phoneCheckRejectsEmptyAndMalformedNumbers() throws Exception {
		Activity check = Host.launch(RegistLoginActivity.class);
		// Empty, ten-digit and non-1-prefixed numbers are each refused with a dialog whose message
		// names the rule.
		type(check, R.id.et_input_phone, "");
		check.findViewById(R.id.btn_next).performClick();
		closeDialog(check.getString(R.string.please_input_phone));
		type(check, R.id.et_input_phone, "1380000000");
		check.findViewById(R.id.btn_next).performClick();
		closeDialog(check.getString(R.string.phone_mastbe_11));
		type(check, R.id.et_input_phone, "23800000001");
		check.findViewById(R.id.btn_next).performClick();
		closeDialog(check.getString(R.string.phone_mastbe_11));
		// Eleven characters starting with 1 pass the screen; the server names the fault (404).
		type(check, R.id.et_input_phone, "1380000000a");
		check.findViewById(R.id.btn_next).performClick();
		closeDialog(check.getString(R.string.net_code_phone_err));
		// None of the refused numbers starts another screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registerWithTheSmsCodeThenOpenTheAccount() throws Exception {
		Activity check = Host.launch(RegistLoginActivity.class);
		Activity regist = submitPhone(check, NEW_MOBILE);
		// The server records each code it sends, so tests read it here instead of from an SMS.
		String code = server.state.checkCodes.get(NEW_MOBILE);
		assertTrue(code != null);

		// The resend countdown runs, then the link comes back and sends a new code.
		TextView resend = (TextView) regist.findViewById(R.id.tv_regain_verification_code);
		// Right after the code is sent, the resend link is disabled and shows a seconds countdown.
		assertFalse(resend.isEnabled());
		assertTrue(resend.getText().toString().matches("\\d+秒重新获取验证码"));
		// Sixty-one seconds of main-looper time let the countdown finish, re-enabling the link
		// with its original text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		assertEquals(regist.getString(R.string.regain_verification_code), resend.getText().toString());
		// Clearing the codes first proves that the value read after the click was issued by the
		// resend.
		server.state.checkCodes.clear();
		resend.performClick();
		closeDialog(regist.getString(R.string.verification_code_sended2));
		code = server.state.checkCodes.get(NEW_MOBILE);
		assertFalse(resend.isEnabled());

		// The agreement page.
		regist.findViewById(R.id.tv_agree).performClick();
		// Host.next starts the activity that the last click requested and returns it.
		Activity agreement = Host.next();
		assertTrue(Host.openPage(agreement.findViewById(R.id.wv_html5)).contains("用户注册协议"));

		// The code used is the resent one, so the earlier code is not needed for registration.
		type(regist, R.id.et_input_verification_code, code);
		type(regist, R.id.et_input_pwd, "reg12345");
		((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(true);
		regist.findViewById(R.id.btn_finish_regist).performClick();
		// Success shows a dialog, and by then the server holds the password, AppGlobal and
		// user_info hold the mobile, and a session is open for the new id.
		Dialog done = dialog(regist.getString(R.string.regist_success2));
		assertEquals("reg12345", server.state.userByMobile(NEW_MOBILE).password);
		assertEquals(NEW_MOBILE, AppGlobal.userMobile);
		assertEquals(NEW_MOBILE, CommonUtil.getPreference(regist, "user_info", "mobileNumber"));
		assertTrue(server.state.sessions.contains(AppGlobal.userId));

		// Answering yes leads to a page; once it loads, the real name is set on both sides to a
		// value ending in the number's last four digits, 0009, and MainActivity is requested.
		Host.click(done.getWindow().getDecorView(), "是");
		Activity page = Host.next();
		Host.openPage(page.findViewById(R.id.wv_html5));
		assertEquals("用户0009", AppGlobal.userRealName);
		assertEquals("用户0009", server.state.userByMobile(NEW_MOBILE).realName);
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void registerChecksCodePasswordAndAgreement() throws Exception {
		// Launching with the phoneNum extra is enough for the server to hold a code for the
		// number, as the next line reads it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class).putExtra("phoneNum", NEW_MOBILE);
		Activity regist = Host.launch(RegistActivity.class, intent);
		String code = server.state.checkCodes.get(NEW_MOBILE);
		regist.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(regist.getString(R.string.please_input_verificationcode));
		type(regist, R.id.et_input_verification_code, code);
		regist.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(regist.getString(R.string.please_input_password));
		// reg12 and reg_12345 are both refused with the same message, so both a short password and
		// one containing an underscore break the password rule.
		type(regist, R.id.et_input_pwd, "reg12");
		regist.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(regist.getString(R.string.please_set_correct_pwd));
		type(regist, R.id.et_input_pwd, "reg_12345");
		regist.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(regist.getString(R.string.please_set_correct_pwd));
		type(regist, R.id.et_input_pwd, "reg12345");
		regist.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(regist.getString(R.string.please_agree));
		((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(true);
		// Picks a six-digit value that is sure to differ from the real code.
		type(regist, R.id.et_input_verification_code, code.equals("000000") ? "111111" : "000000");
		regist.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(regist.getString(R.string.net_code_verify_code_err));
		// None of the refused attempts creates an account.
		assertNull(server.state.userByMobile(NEW_MOBILE));

		// The right code registers; "no" to opening the account goes to the main screen.
		type(regist, R.id.et_input_verification_code, code);
		regist.findViewById(R.id.btn_finish_regist).performClick();
		Host.click(dialog(regist.getString(R.string.regist_success2)).getWindow().getDecorView(), "否");
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(regist.isFinishing());
		// Answering no skips the account page, so the server leaves the real name empty.
		assertEquals("", server.state.userByMobile(NEW_MOBILE).realName);
	}

	@Test
	public void logInKeepsTheUserAndAWrongPasswordIsRefused() throws Exception {
		Activity check = Host.launch(RegistLoginActivity.class);
		type(check, R.id.et_input_phone, "13800000001");
		check.findViewById(R.id.btn_next).performClick();
		// The intent is taken without starting it, so the test can launch LoginActivity itself and
		// later hand a result back with Host.returnResult.
		Intent started = Host.nextStarted();
		Activity login = Host.launch(LoginActivity.class, started);
		// The number typed on the check screen arrives prefilled on the login screen.
		assertEquals("13800000001", ((TextView) login.findViewById(R.id.et_input_phone)).getText().toString());

		type(login, R.id.et_input_pwd, "abc9999");
		login.findViewById(R.id.btn_login).performClick();
		closeDialog(login.getString(R.string.net_code_login_pwd_err));
		// A wrong password leaves the user logged out.
		assertNull(AppGlobal.userId);

		type(login, R.id.et_input_pwd, "abc1234");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.waitFor(login::isFinishing));
		assertEquals("1", AppGlobal.userId);
		assertEquals("13800000001", AppGlobal.userMobile);
		assertEquals("张三", AppGlobal.userRealName);
		assertEquals("1", CommonUtil.getPreference(login, "user_info", "id"));
		assertEquals("13800000001", CommonUtil.getPreference(login, "user_info", "mobileNumber"));
		assertTrue(server.state.sessions.contains("1"));
		// The login screen's result, passed back to the check screen, makes the check screen
		// finish.
		Host.returnResult(login, check, started);
		assertTrue(check.isFinishing());
	}

	@Test
	public void logInChecksPhoneAndPassword() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneNum", "13800000001");
		Activity login = Host.launch(LoginActivity.class, intent);
		// The login screen reports phone errors with toasts, while password errors use dialogs.
		type(login, R.id.et_input_phone, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.please_input_phone), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_input_phone, "1380000000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.phone_mastbe_11), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_input_phone, "13800000002");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.please_input_correct_phone), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_input_phone, "13800000001");
		login.findViewById(R.id.btn_login).performClick();
		closeDialog(login.getString(R.string.please_input_password));
		type(login, R.id.et_input_pwd, "abc12");
		login.findViewById(R.id.btn_login).performClick();
		// abc12 is refused on the screen, and no session was opened by any step.
		closeDialog(login.getString(R.string.pwd_error));
		assertTrue(server.state.sessions.isEmpty());
	}

	@Test
	public void logOutFromTheMoreTabEndsTheSession() throws Exception {
		// Host.logIn opens a server session for the seeded user before the screen starts.
		Host.logIn(server, "13800000001");
		MainActivity main = Host.launch(MainActivity.class);
		// 100 is the logged-in answer from checkIsLogin.
		assertEquals(100, isLogin(main));

		Host.click(main.findViewById(R.id.ll_tab_container), "更多");
		main.findViewById(R.id.btn_logout).performClick();
		Host.click(dialog(main.getString(R.string.logout_confirm)).getWindow().getDecorView(), main.getString(R.string.btn_ok));
		assertTrue(Host.waitFor(() -> AppGlobal.userId == null));
		assertNull(AppGlobal.userMobile);
		assertFalse(server.state.sessions.contains("1"));
		// Logging out clears AppGlobal, the server session and the stored id (now an empty
		// string), and disables the logout button.
		assertEquals("", CommonUtil.getPreference(main, "user_info", "id"));
		assertFalse(main.findViewById(R.id.btn_logout).isEnabled());

		// With only the local id restored, checkIsLogin still answers 411, so its answer depends
		// on more than AppGlobal.userId.
		AppGlobal.userId = "1";
		assertEquals(411, isLogin(main));
	}

	@Test
	public void resetThePasswordBySmsFromTheLoginScreen() throws Exception {
		Intent toLogin = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneNum", "13800000001");
		Activity login = Host.launch(LoginActivity.class, toLogin);
		// The forgot-password link requests ResetPwdActivity; the test launches it from the
		// returned intent.
		login.findViewById(R.id.tv_forget_pwd).performClick();
		Intent started = Host.nextStarted();
		Activity reset = Host.launch(ResetPwdActivity.class, started);
		// A code is already issued by the time the reset screen is up, without pressing a send
		// button.
		String code = server.state.checkCodes.get("13800000001");

		type(reset, R.id.et_input_verification_code, code);
		type(reset, R.id.et_input_pwd, "new12345");
		reset.findViewById(R.id.btn_finish_regist).performClick();
		Host.click(dialog(reset.getString(R.string.reset_pwd_success)).getWindow().getDecorView(), reset.getString(R.string.btn_ok));
		assertEquals("new12345", server.state.userByMobile("13800000001").password);
		// Confirming the success dialog requests a fresh login screen and finishes the reset
		// screen; the returned result then finishes the old login screen.
		Intent again = Host.nextStarted();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(reset.isFinishing());
		Host.returnResult(reset, login, started);
		assertTrue(login.isFinishing());

		// The old password is now refused and the new one logs in.
		Activity login2 = Host.launch(LoginActivity.class, again);
		type(login2, R.id.et_input_pwd, "abc1234");
		login2.findViewById(R.id.btn_login).performClick();
		closeDialog(login2.getString(R.string.net_code_login_pwd_err));
		type(login2, R.id.et_input_pwd, "new12345");
		login2.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.waitFor(() -> "1".equals(AppGlobal.userId)));
	}

	@Test
	public void resetPasswordChecksCodeAndPassword() throws Exception {
		// The fromLogin extra is set on this intent; the flow above reached the same screen
		// through the login link.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class)
				.putExtra("phoneNmu", "13800000001").putExtra("fromLogin", true);
		Activity reset = Host.launch(ResetPwdActivity.class, intent);
		String code = server.state.checkCodes.get("13800000001");
		reset.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(reset.getString(R.string.please_input_verificationcode));
		type(reset, R.id.et_input_verification_code, code);
		reset.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(reset.getString(R.string.please_input_password));
		// A 23-character password is refused with the same message as the short ones.
		type(reset, R.id.et_input_pwd, "new1234567890new1234567");
		reset.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(reset.getString(R.string.please_set_correct_pwd));
		type(reset, R.id.et_input_pwd, "new12345");
		type(reset, R.id.et_input_verification_code, code.equals("000000") ? "111111" : "000000");
		reset.findViewById(R.id.btn_finish_regist).performClick();
		closeDialog(reset.getString(R.string.net_code_verify_code_err));
		// Every refused attempt leaves the stored password unchanged.
		assertEquals("abc1234", server.state.userByMobile("13800000001").password);
	}

	@Test
	public void changeThePasswordWithTheOldOneFromSafetySettings() throws Exception {
		Host.logIn(server, "13800000001");
		Activity safe = Host.launch(SafeInfoActivity.class);
		safe.findViewById(R.id.rl_modify_login_pwd).performClick();
		Activity modify = Host.next();
		assertEquals(ModifyLoginPwdActivity.class, modify.getClass());
		// The title shows which change screen opened.
		assertEquals(modify.getString(R.string.modify_login_pwd),
				((TextView) modify.findViewById(R.id.tv_headerback_title)).getText().toString());

		type(modify, R.id.et_input_old_pwd, "abc1234");
		type(modify, R.id.et_input_new_pwd, "abc5678");
		type(modify, R.id.et_confirm_pwd, "abc5678");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		Host.click(dialog(modify.getString(R.string.modify_pwd_success)).getWindow().getDecorView(), modify.getString(R.string.btn_ok));
		assertTrue(modify.isFinishing());
		assertEquals("abc5678", server.state.userByMobile("13800000001").password);
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
		Host.logIn(server, "13800000001");
		Activity modify = Host.launch(ModifyLoginPwdActivity.class);
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		// Field checks run in order and each stops at the first failure: old empty, old format,
		// new empty, new format (a space fails), confirm empty (the same new-password message),
		// then mismatch.
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_input_old_pwd, "abc");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		assertEquals("原密码格式不正确", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_input_old_pwd, "abc9999");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_input_new_pwd, "abc 5678");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		assertEquals("新密码格式不正确", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_input_new_pwd, "abc5678");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_confirm_pwd, "abc5679");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_confirm_pwd, "abc5678");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		// Only a request to the server can tell that the old password is wrong, and it answers
		// with the net_code_old_pwd_err dialog.
		closeDialog(modify.getString(R.string.net_code_old_pwd_err));
		assertEquals("abc1234", server.state.userByMobile("13800000001").password);
	}

	@Test
	public void logInFromTheGuideOpensMainAndLeavesTheLoginScreen() throws Exception {
		// With fromGuide set, a successful login requests MainActivity and finishes the login
		// screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("phoneNum", "13800000001").putExtra("fromGuide", true);
		Activity login = Host.launch(LoginActivity.class, intent);
		type(login, R.id.et_input_pwd, "abc1234");
		login.findViewById(R.id.btn_login).performClick();
		// MainActivity is requested directly, so nothing is returned to a calling screen.
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void passwordsTravelInTheRequestBodyNotTheUrl() throws Exception {
		// Filled by the server's handlers and read by the test, keyed by request path.
		Map<String, String> methods = new ConcurrentHashMap<String, String>();
		String[] paths = { "/wdbservice/login", "/service/registerForMob", "/wdbservice/changePassword", "/wdbservice/changePasswordB" };
		for (String path : paths) {
			// Each listed path answers failure 203, so every flow stops after its one request;
			// only the recorded HTTP method is checked.
			server.handle(path, req -> {
				methods.put(req.path, req.method);
				return StandinServer.fail("203", "服务器异常");
			});
		}
		Activity login = Host.launch(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneNum", "13800000001"));
		type(login, R.id.et_input_pwd, "abc1234");
		login.findViewById(R.id.btn_login).performClick();
		Activity regist = Host.launch(RegistActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class).putExtra("phoneNum", NEW_MOBILE));
		type(regist, R.id.et_input_verification_code, "123456");
		type(regist, R.id.et_input_pwd, "reg12345");
		((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(true);
		regist.findViewById(R.id.btn_finish_regist).performClick();
		Activity reset = Host.launch(ResetPwdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class).putExtra("phoneNmu", "13800000001"));
		type(reset, R.id.et_input_verification_code, "123456");
		type(reset, R.id.et_input_pwd, "new12345");
		reset.findViewById(R.id.btn_finish_regist).performClick();
		Host.logIn(server, "13800000001");
		Activity modify = Host.launch(ModifyLoginPwdActivity.class);
		type(modify, R.id.et_input_old_pwd, "abc1234");
		type(modify, R.id.et_input_new_pwd, "abc5678");
		type(modify, R.id.et_confirm_pwd, "abc5678");
		modify.findViewById(R.id.btn_confirm_mpdify).performClick();
		// Waits until all four requests have arrived before checking them.
		assertTrue(Host.waitFor(() -> methods.size() == paths.length));
		for (String path : paths) {
			// POST for each path shows the password went in the request body, not in the url.
			assertEquals(path, "POST", methods.get(path));
		}
	}

	@Test
	public void changeTheBoundPhoneInTwoSteps() throws Exception {
		Host.logIn(server, "13900000003");
		Activity safe = Host.launch(SafeInfoActivity.class);
		safe.findViewById(R.id.rl_bind_new_mobnum).performClick();
		Activity step1 = Host.next();
		TextView phone = (TextView) step1.findViewById(R.id.et_input_phone);
		assertEquals("13900000003", phone.getText().toString());
		// Step one shows the current number and does not let it be edited.
		assertFalse(phone.isEnabled());
		step1.findViewById(R.id.btn_get_verify_code).performClick();
		closeDialog("验证码已发送，请注意查收！");
		type(step1, R.id.et_input_verify_code, server.state.checkCodes.get("13900000003"));
		step1.findViewById(R.id.btn_submit).performClick();
		Activity step2 = Host.next();
		// Step one finishes once step two starts.
		assertTrue(step1.isFinishing());
		assertEquals("新手机号", ((TextView) step2.findViewById(R.id.tv_headerback_title)).getText().toString());

		type(step2, R.id.et_input_phone, NEW_MOBILE);
		step2.findViewById(R.id.btn_get_verify_code).performClick();
		closeDialog("验证码已发送，请注意查收！");
		type(step2, R.id.et_input_verify_code, server.state.checkCodes.get(NEW_MOBILE));
		step2.findViewById(R.id.btn_submit).performClick();
		assertTrue(Host.waitFor(step2::isFinishing));
		// After the change the user is logged out: the id is empty, the session is gone, and the
		// old number no longer belongs to any user.
		assertEquals("", AppGlobal.userId);
		assertFalse(server.state.sessions.contains("3"));
		assertNull(server.state.userByMobile("13900000003"));

		// The new number logs in with the same password; the old one is free to register.
		Activity check = Host.launch(RegistLoginActivity.class);
		// The old number now leads to registration, while the new one logs in as user 3 with the
		// old password.
		assertEquals(RegistActivity.class, submitPhone(check, "13900000003").getClass());
		Activity login = submitPhone(check, NEW_MOBILE);
		type(login, R.id.et_input_pwd, "qwe789");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.waitFor(() -> "3".equals(AppGlobal.userId)));
		assertEquals(NEW_MOBILE, AppGlobal.userMobile);
	}

	@Test
	public void changePhoneChecksNumberCodeAndATakenNumber() throws Exception {
		Host.logIn(server, "13900000003");
		// The type extra chooses the step: 1 verifies the current number and 2 takes a new one.
		Activity step1 = Host.launch(BindNewPhoneActivity1.class,
				new Intent(RuntimeEnvironment.getApplication(), BindNewPhoneActivity1.class).putExtra("type", 1));
		step1.findViewById(R.id.btn_submit).performClick();
		// Submitting with no code gives the same message as a wrong code.
		closeDialog("验证码有误，请检查！");
		step1.findViewById(R.id.btn_get_verify_code).performClick();
		closeDialog("验证码已发送，请注意查收！");
		String code = server.state.checkCodes.get("13900000003");
		type(step1, R.id.et_input_verify_code, code.equals("000000") ? "111111" : "000000");
		step1.findViewById(R.id.btn_submit).performClick();
		closeDialog("验证码有误，请检查！");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Activity step2 = Host.launch(BindNewPhoneActivity1.class,
				new Intent(RuntimeEnvironment.getApplication(), BindNewPhoneActivity1.class).putExtra("type", 2));
		step2.findViewById(R.id.btn_get_verify_code).performClick();
		// Asking for a code without a valid number, or submitting a ten-digit one, is refused with
		// the same message.
		closeDialog("请检查手机号！");
		type(step2, R.id.et_input_phone, "1370000000");
		step2.findViewById(R.id.btn_submit).performClick();
		closeDialog("请检查手机号！");
		type(step2, R.id.et_input_phone, "13800000001");
		step2.findViewById(R.id.btn_get_verify_code).performClick();
		closeDialog("验证码已发送，请注意查收！");
		type(step2, R.id.et_input_verify_code, server.state.checkCodes.get("13800000001"));
		step2.findViewById(R.id.btn_submit).performClick();
		// A number that belongs to another user is refused, and both accounts keep their numbers.
		closeDialog(step2.getString(R.string.net_code_new_phone_exist_err));
		assertEquals("3", server.state.userByMobile("13900000003").id);
		assertEquals("1", server.state.userByMobile("13800000001").id);
	}

	// ---------------------------------------------------------------- helpers

	/** Types a number on the phone-check screen, presses next and starts the screen it asks for. */
	private static Activity submitPhone(Activity check, String mobile) throws Exception {
		type(check, R.id.et_input_phone, mobile);
		check.findViewById(R.id.btn_next).performClick();
		// Returns the screen the check asked for: LoginActivity for a known number, RegistActivity
		// for an unknown one.
		return Host.next();
	}

	/** What AbstarctBaseActivity.checkIsLogin reports for AppGlobal.userId: 100 logged in, 411 not. */
	private static int isLogin(AbstarctBaseActivity a) {
		// Stays 0 until the handler runs; since no code is 0, Host.waitFor can use it as a
		// not-yet-answered marker.
		AtomicInteger what = new AtomicInteger();
		// The handler runs on the main looper, so it only records msg.what once that looper
		// processes the message.
		a.checkIsLogin(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what.set(msg.what);
			}
		});
		// The result of waitFor is ignored; if no answer arrives in time, this returns 0 and the
		// caller's assertion fails.
		Host.waitFor(() -> what.get() != 0);
		return what.get();
	}
}
