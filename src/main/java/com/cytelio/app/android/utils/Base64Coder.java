package com.cytelio.app.android.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Coder {

	/**
	 * Base64 of the UTF-8 bytes of str, on one line (no line breaks), so the result can be put
	 * into a query string or a post body as it is.
	 */
	public static String encryptBase64(String str) throws UnsupportedEncodingException {
		return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
