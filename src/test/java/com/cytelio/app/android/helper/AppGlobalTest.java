/*
 * Robolectric tests for AppGlobal's static start-up fields, its checkResultCode answers, and
 * CommonUtil's money, percent, masking and greeting helpers. The tests change process-wide state:
 * AppGlobal fields, NetConstValue.HOST_BASE_URL, the default Locale and TimeZone, and SysDialog's
 * static dialog. setUp therefore records the originals and tearDown puts every one back, so no
 * test sees another's values. Dialog checks go through latestSysDialog, which runs the work queued
 * on SysDialog's own thread and then reads its dialog by reflection. collectTexts walks the
 * dialog's views and separates message text from button labels.
 */
package com.cytelio.app.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * AppGlobal's start-up state and its answer to error codes, and the CommonUtil text it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGlobalTest {

	/**
	 * Saved in setUp so tearDown can restore the static and default values that the tests
	 * overwrite.
	 */
	private Activity activity;
	private String hostBaseUrl;
	private Locale locale;
	private TimeZone timeZone;

	@Before
	public void setUp() {
		// A fully started activity serves as the Context for preferences, toasts, resources and
		// dialogs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		hostBaseUrl = NetConstValue.HOST_BASE_URL;
		locale = Locale.getDefault();
		timeZone = TimeZone.getDefault();
	}

	@After
	public void tearDown() throws Exception {
		// mDialog is also nulled by reflection, so the next test's latestSysDialog starts from
		// null; the toast test depends on this.
		SysDialog.clear();
		Field dialog = SysDialog.class.getDeclaredField("mDialog");
		dialog.setAccessible(true);
		dialog.set(null, null);
		NetConstValue.HOST_BASE_URL = hostBaseUrl;
		// Back to the field defaults, so the keep-current-values test and later tests start from
		// nothing.
		AppGlobal.screenWidth = 0;
		AppGlobal.screenHeight = 0;
		AppGlobal.versionCode = 0;
		AppGlobal.versionName = null;
		AppGlobal.userId = null;
		AppGlobal.userName = null;
		AppGlobal.userMobile = null;
		AppGlobal.userRealName = null;
		AppGlobal.sitePhone = null;
		Locale.setDefault(locale);
		TimeZone.setDefault(timeZone);
	}

	@Test
	public void initReadsTheUserTheHostAndTheVersion() {
		// Values that init should copy into AppGlobal from the user_info preferences.
		CommonUtil.setPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_ID, "u42");
		CommonUtil.setPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_NAME, "zhang");
		CommonUtil.setPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO,
				AppConstValue.USER_MOBILENUMBER, "13800001234");
		CommonUtil.setPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_REALNAME, "张三");
		// The two-argument setPreference writes the default preferences file, which the second
		// half of this test shows is where init reads wdb_host from.
		CommonUtil.setPreference(activity, "wdb_host", "http://test.example:8080/wdb-web");
		CommonUtil.setPreference(activity, "site_phone", "400-000-0000");

		AppGlobal.init(activity);

		assertEquals("u42", AppGlobal.userId);
		assertEquals("zhang", AppGlobal.userName);
		assertEquals("13800001234", AppGlobal.userMobile);
		assertEquals("张三", AppGlobal.userRealName);
		assertEquals("http://test.example:8080/wdb-web", NetConstValue.HOST_BASE_URL);
		assertEquals("400-000-0000", AppGlobal.sitePhone);
		// From the manifest: UpdateVerFlow compares the server's code against it.
		assertEquals(1, AppGlobal.versionCode);
		assertEquals("1.0", AppGlobal.versionName);
		// Width must match the display metrics exactly; height is only required to be positive.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, AppGlobal.screenWidth);
		assertTrue(AppGlobal.screenHeight > 0);

		// The host is read from the default file only, not from user_info.
		NetConstValue.HOST_BASE_URL = hostBaseUrl;
		// With the default file's host gone, only the user_info copy remains, and init must leave
		// the restored URL untouched.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("wdb_host").commit();
		CommonUtil.setPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, "wdb_host", "http://wrong/");
		AppGlobal.init(activity);
		assertEquals(hostBaseUrl, NetConstValue.HOST_BASE_URL);
	}

	@Test
	public void initKeepsCurrentValuesWhenPreferencesAreEmpty() {
		// Preset values that init is expected to keep, because every preference it reads is
		// missing or empty.
		AppGlobal.userId = "u1";
		AppGlobal.userName = "li";
		AppGlobal.userMobile = "13900001111";
		AppGlobal.userRealName = "李四";
		AppGlobal.sitePhone = "400-111-1111";
		NetConstValue.HOST_BASE_URL = "http://kept/wdb-web";
		// Missing keys and empty values alike.
		CommonUtil.setPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_ID, "");
		CommonUtil.setPreference(activity, "wdb_host", "");

		AppGlobal.init(activity);

		assertEquals("u1", AppGlobal.userId);
		assertEquals("li", AppGlobal.userName);
		assertEquals("13900001111", AppGlobal.userMobile);
		assertEquals("李四", AppGlobal.userRealName);
		assertEquals("400-111-1111", AppGlobal.sitePhone);
		assertEquals("http://kept/wdb-web", NetConstValue.HOST_BASE_URL);
	}

	@Test
	public void checkResultCodeToastsForEmptyServerErrorAndUnlistedCodes() {
		// Null and empty codes both toast net_server_error, and the server text passed here is not
		// shown for them.
		AppGlobal.checkResultCode(activity, null, "ignored");
		assertEquals(activity.getString(R.string.net_server_error), ShadowToast.getTextOfLatestToast());
		AppGlobal.checkResultCode(activity, "", "ignored");
		assertEquals(activity.getString(R.string.net_server_error), ShadowToast.getTextOfLatestToast());
		AppGlobal.checkResultCode(activity, "203", "ignored");
		assertEquals(activity.getString(R.string.net_code_server_exception), ShadowToast.getTextOfLatestToast());
		// Any other code shows the server's own text, or an empty toast without one.
		AppGlobal.checkResultCode(activity, "500", "余额不足");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		AppGlobal.checkResultCode(activity, "401", null);
		assertEquals("", ShadowToast.getTextOfLatestToast());
		// One toast per call makes five, and none of these codes opens a SysDialog.
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals(null, latestSysDialog());
	}

	@Test
	public void checkResultCodeShowsAnOkOnlyDialogForAccountCodes() throws Exception {
		// Parallel arrays: codes[i] must produce the message at messages[i], so both need changing
		// together.
		String[] codes = { "402", "403", "404", "405", "406", "465", "466" };
		int[] messages = { R.string.net_code_phone_exist, R.string.net_code_phone_not_exist, R.string.net_code_phone_err,
				R.string.net_code_verify_code_err, R.string.net_code_login_pwd_err, R.string.net_code_old_pwd_err,
				R.string.net_code_new_phone_exist_err };
		Dialog previous = null;
		for (int i = 0; i < codes.length; i++) {
			AppGlobal.checkResultCode(activity, codes[i], "server text");
			Dialog dialog = latestSysDialog();
			// Comparing to previous proves that each code creates a new Dialog rather than reusing
			// the shown one.
			assertTrue(codes[i], dialog != null && dialog != previous && dialog.isShowing());
			// Each dialog replaces the one before.
			assertTrue(previous == null || !previous.isShowing());

			List<String> texts = new ArrayList<String>();
			List<String> buttons = new ArrayList<String>();
			collectTexts(dialog.getWindow().getDecorView(), texts, buttons);
			// The only non-empty text is the mapped message; the "server text" passed in never
			// appears, and the single button is btn_ok.
			assertEquals(codes[i], "[" + activity.getString(messages[i]) + "]", texts.toString());
			assertEquals("[" + activity.getString(R.string.btn_ok) + "]", buttons.toString());
			previous = dialog;
		}
		// The account codes answer with dialogs only, never toasts.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void commonUtilFormatsMoneyAndPercent() {
		// Other locales must not change the decimal point: the text goes into urls and back
		// through new Double(..).
		Locale.setDefault(Locale.GERMANY);
		// The expectations pin two decimals with no grouping separator: 1.005 gives 1.01, -3.456
		// gives -3.46, and 12345678.9 gives 12345678.90, which parses back exactly.
		assertEquals("1055.00", CommonUtil.double2Str(1000 + 50 + 5));
		assertEquals("15.50", CommonUtil.double2Str(12.5 + 3.0));
		assertEquals("0.30", CommonUtil.double2Str(0.1 + 0.2));
		assertEquals("1.01", CommonUtil.double2Str(1.005));
		assertEquals("12345678.90", CommonUtil.double2Str(12345678.9));
		assertEquals("-3.46", CommonUtil.double2Str(-3.456));
		assertEquals(12345678.9, Double.parseDouble(CommonUtil.double2Str(12345678.9)), 0);
		// double2Str1 keeps a single decimal, so 7 becomes 7.0.
		assertEquals("7.0", CommonUtil.double2Str1(7));

		// double2Str2 drops trailing zeros and keeps at most two decimals: 12 gives 12, 8.5 stays
		// 8.5, and 8.125 rounds to 8.13.
		assertEquals("12", CommonUtil.double2Str2(12));
		assertEquals("8.5", CommonUtil.double2Str2(0.085 * 100));
		assertEquals("8.13", CommonUtil.double2Str2(8.125));
		// 0/0 reaches it from MyDemandAccoutActivity and must not throw.
		assertEquals("NaN", CommonUtil.double2Str2(0.0 / 0));
	}

	@Test
	public void commonUtilMasksAccountsAndNames() {
		// The kept ends scale with length: 16 digits keep four at each end around eight stars, and
		// 6 digits keep two at each end around two stars; null gives an empty string.
		assertEquals("6000********5678", CommonUtil.bulidAccountMiddleStars("6000060012345678"));
		assertEquals("12**56", CommonUtil.bulidAccountMiddleStars("123456"));
		assertEquals("", CommonUtil.bulidAccountMiddleStars(null));
		// Only the first character survives, with one star for each remaining character; null
		// gives an empty string.
		assertEquals("张**", CommonUtil.replaceNameByStars("张三丰"));
		assertEquals("", CommonUtil.replaceNameByStars(null));
	}

	@Test
	public void greetingChangesAtFiveElevenThirteenAndEighteen() {
		// Hours sit either side of each switch point; hour 4 still gets the same greeting as hour
		// 18.
		assertEquals("晚上好", greetingAt(4));
		assertEquals("早上好", greetingAt(5));
		assertEquals("早上好", greetingAt(10));
		assertEquals("中午好", greetingAt(11));
		assertEquals("中午好", greetingAt(12));
		assertEquals("下午好", greetingAt(13));
		assertEquals("下午好", greetingAt(17));
		assertEquals("晚上好", greetingAt(18));
	}

	/** Moves the default time zone so that the local time is now half past the given hour. */
	private static String greetingAt(int hour) {
		// Milliseconds since midnight UTC; the default time zone offset is then chosen so that
		// local time reads the requested hour and thirty minutes.
		long msOfDay = System.currentTimeMillis() % 86400000L;
		// Worked case: at 03:00 UTC msOfDay is 10800000, so hour 13 gives 46800000 + 1800000 -
		// 10800000 = 37800000, a +10:30 zone in which it is 13:30. Offsets can be negative and
		// stay within one day, so the int cast cannot overflow.
		int offset = (int) (hour * 3600000L + 1800000L - msOfDay);
		TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
		return CommonUtil.getMoringNonnEventing();
	}

	/** Waits for SysDialog's own thread to run what was posted, then reads its dialog. */
	private static Dialog latestSysDialog() {
		try {
			// dialogThread and mDialog are private statics of SysDialog, read by reflection.
			Field thread = SysDialog.class.getDeclaredField("dialogThread");
			thread.setAccessible(true);
			HandlerThread t = (HandlerThread) thread.get(null);
			if (t != null) {
				// Idling this thread's looper runs the queued show and dismiss work, so the field
				// read below reflects every checkResultCode call made so far.
				shadowOf(t.getLooper()).idle();
			}
			Field dialog = SysDialog.class.getDeclaredField("mDialog");
			dialog.setAccessible(true);
			return (Dialog) dialog.get(null);
		} catch (Exception e) {
			// Any reflection failure becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	private static void collectTexts(View v, List<String> texts, List<String> buttons) {
		// Button is tested first because it is a TextView subclass; TextViews with empty text are
		// skipped, so only real message text is collected.
		if (v instanceof Button) {
			buttons.add(((Button) v).getText().toString());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), texts, buttons);
			}
		}
	}
}
