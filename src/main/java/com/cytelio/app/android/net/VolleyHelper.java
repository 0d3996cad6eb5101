package com.cytelio.app.android.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue and image loader. init is called once from
 * WDBApplication.onCreate.
 */
public class VolleyHelper {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, new VolleyImageCacheHelper());
	}

	/** 加入请求队列；tag 不为 null 时设为请求的 tag */
	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
