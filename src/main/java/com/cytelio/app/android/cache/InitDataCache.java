/*
 * Caches text responses as files in a subfolder of the app's cache directory, one file per URL
 * with its query part removed. get creates the folder if needed and returns a new instance. put
 * writes a string or a JSON object, and getAsString or getAsJSONObject read it back, giving null
 * when the file is absent or unreadable, or when the text is not valid JSON.
 */
package com.cytelio.app.android.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 数据缓存类
 * 
 */
public class InitDataCache {

	/**
	 * Used only as a monitor, so that concurrent get calls do not race while creating the folder.
	 */
	private static final byte[] mLock = new byte[4];
	/**
	 * 缓存文件夹名称。
	 */
	private static final String CACHE_TAG = "data_cache";
	/**
	 * 缓存文件所在的目录。
	 */
	private File cacheDir = null;

	/**
	 * Falls back to the default cache subfolder when the given directory is null or does not
	 * exist.
	 */
	private InitDataCache(File cacheDir, Context ctx) {
		if (cacheDir != null && cacheDir.exists()) {
			this.cacheDir = cacheDir;
		} else {
			this.cacheDir = new File(ctx.getCacheDir(), CACHE_TAG);
		}
	}

	/**
	 * 创建一个实例，此实例可以创建访问接口，访问缓存数据。
	 * 
	 * @param ctx
	 *            上下文环境。
	 * @return 返回一个创建了的数据缓存实例。
	 */
	public static InitDataCache get(Context ctx) {
		File cacheDir = new File(ctx.getCacheDir(), CACHE_TAG);
		if (!cacheDir.exists()) {
			synchronized (mLock) {
				cacheDir = new File(ctx.getCacheDir(), CACHE_TAG);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			}
		}
		return new InitDataCache(cacheDir, ctx);
	}

	private File newFile(String url) {
		// The file name is the decimal hash of the formatted key, so two keys that differ only in
		// their query part share one file, and keys with equal hashes collide.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * 从缓存中获取JSONObject类型缓存的数据。
	 * 
	 * @param url
	 *            可以直接传入整个完整的链接，内部处理掉链接中的参数部分。
	 * @return 返回指定对应的JSONObject对象。
	 */
	public JSONObject getAsJSONObject(String url) {
		String JSONString = getAsString(url);
		JSONObject object = null;
		try {
			object = JSONString == null ? null : new JSONObject(JSONString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 从缓存中获取String类型缓存的数据。
	 * 
	 * @param url
	 *            可以直接传入整个完整的链接，内部处理掉链接中的参数部分。
	 * @return 返回指定对应url的String字符串的json数据。
	 */
	public String getAsString(String url) {
		url = buildFormatUrl(url);
		File file = newFile(url);
		if (!file.exists()) {
			return null;
		}
		BufferedReader br = null;
		StringBuilder sb = null;
		try {
			br = new BufferedReader(new FileReader(file));
			sb = new StringBuilder();
			String line = null;
			// readLine strips line endings, so multi-line content comes back joined into a single
			// line.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return sb == null ? null : sb.toString();
	}

	/**
	 * 保存JSONObject缓存信息
	 * 
	 * @param key
	 *            可以直接传入整个完整的链接，内部处理掉链接中的参数部分。
	 * @param value
	 *            缓存对象
	 */
	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	/**
	 * 保存String缓存信息
	 * 
	 * @param key
	 *            可以直接传入整个完整的链接，内部处理掉链接中的参数部分。
	 * @param value
	 *            缓存对象
	 * @return 返回缓存文件所在的位置路径。
	 */
	public String put(String key, String value) {
		key = buildFormatUrl(key);
		File file = newFile(key);
		BufferedWriter bw = null;
		try {
			// FileWriter replaces any existing file for this key.
			bw = new BufferedWriter(new FileWriter(file), 1024);
			bw.write(value);
			// The path is returned before the finally block flushes and closes the writer.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 格式化传过来的url，剪切以?为分割点的链接。
	 * 
	 * @param url
	 *            缓存时传入的url。
	 * @return 返回处理后格式化的url。
	 */
	private String buildFormatUrl(String url) {
		if (url == null || "".equals(url)) {
			return null;
		}
		int index = url.indexOf("?");
		// Cuts at the first '?' found after position 0, so "list?page=2" becomes "list"; a key
		// that starts with '?' is kept whole.
		if (index > 0) {
			url = url.substring(0, index);
		}
		return url;
	}

}
