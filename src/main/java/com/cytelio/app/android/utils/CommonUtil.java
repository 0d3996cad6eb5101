package com.cytelio.app.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers: preferences, number and date text, greeting and masking.
 * <p>
 * The methods without a file name use the default preferences file
 * (PreferenceManager.getDefaultSharedPreferences), so getPreference(ctx, key) reads what
 * setPreference(ctx, key, value) wrote.
 */
public class CommonUtil {

	// ---------------- 首选项 ----------------

	/** 读取指定文件中的字符串，没有时返回 "" */
	public static String getPreference(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/** 读取默认文件中的字符串，没有时返回 "" */
	public static String getPreference(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, "");
	}

	/** 写入默认文件 */
	public static void setPreference(Context context, String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(key, value).commit();
	}

	/** 写入指定文件 */
	public static void setPreference(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/** 把所有键值写入指定文件 */
	public static void setPreference(Context context, String file, HashMap<String, String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/** 读取默认文件中的布尔值 */
	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(key, defValue);
	}

	/** 写入默认文件中的布尔值 */
	public static void setPreferenceBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(key, value).commit();
	}

	/** 从指定文件中删除这些键 */
	public static void removePreference(Context context, String file, List<String> keys) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	// ---------------- 设备 ----------------

	/**
	 * The device id, or "" when it is not available (no permission, no telephony, or a system
	 * that no longer gives it to apps).
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		return imei == null ? "" : imei;
	}

	// ---------------- 数字 ----------------

	/** 金额，两位小数，例如 1055 → "1055.00"，12.5 → "12.50" */
	public static String double2Str(double d) {
		return format(d, "0.00");
	}

	/** 一位小数，例如 7.5 → "7.5"，7 → "7.0" */
	public static String double2Str1(double d) {
		return format(d, "0.0");
	}

	/** 百分数（已乘100），最多两位小数，去掉末尾的0，例如 12 → "12"，8.5 → "8.5"，8.125 → "8.13" */
	public static String double2Str2(double d) {
		return format(d, "0.##");
	}

	// No grouping separator and always "." as the decimal point: some results go into URLs and are
	// read back with new Double(..).
	private static String format(double d, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return df.format(d);
		}
		// BigDecimal.valueOf uses the shortest decimal text of d, so 8.500000000000002 gives 8.5
		// and 1.005 rounds to 1.01.
		return df.format(BigDecimal.valueOf(d));
	}

	// ---------------- 日期 ----------------

	/** 日期文字 yyyy-MM-dd，null 时返回 "" */
	public static String getDateString(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** 按生日算周岁 */
	public static int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	/** 按当前时间问候：早上好、中午好、下午好、晚上好 */
	public static String getMoringNonnEventing() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour >= 5 && hour < 11) {
			return "早上好";
		} else if (hour >= 11 && hour < 13) {
			return "中午好";
		} else if (hour >= 13 && hour < 18) {
			return "下午好";
		}
		return "晚上好";
	}

	// ---------------- 掩码 ----------------

	/**
	 * 账号中间用*代替，例如 6000060012345678 → 6000********5678。
	 * Up to 4 characters are kept at each end, fewer for short numbers; null gives "".
	 */
	public static String bulidAccountMiddleStars(String account) {
		if (TextUtils.isEmpty(account)) {
			return "";
		}
		int len = account.length();
		int keep = Math.min(4, len / 3);
		StringBuilder sb = new StringBuilder();
		sb.append(account.substring(0, keep));
		for (int i = keep; i < len - keep; i++) {
			sb.append('*');
		}
		sb.append(account.substring(len - keep));
		return sb.toString();
	}

	/** 姓名只显示第一个字，其余用*代替，例如 张三丰 → 张**；null 时返回 "" */
	public static String replaceNameByStars(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(name.charAt(0));
		for (int i = 1; i < name.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}
}
