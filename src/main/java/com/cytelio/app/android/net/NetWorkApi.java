/*
 * Builds Volley requests against the backend and hands each to VolleyHelper.addRequest: GET calls
 * carry URL-encoded parameters in the query string, form POSTs send them through getParams, and
 * JSON POSTs send a JSONObject body. The update and APK calls use a full URL supplied by the
 * caller instead of HOST_BASE_URL. Results reach the caller only through the listener and error
 * listener it passes in.
 */
package com.cytelio.app.android.net;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.BytesRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cytelio.app.android.log.SystemLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkApi {

	/**
	 * Only the values go through Uri.encode, and & is placed between entries by counting against
	 * params.size(); e.g. "/wdbservice/userMoney" with {userId: "a b"} gives HOST_BASE_URL +
	 * "/wdbservice/userMoney?userId=a%20b". Null or empty params add no "?", and parameter order
	 * follows the map's iteration order.
	 */
	private String buildUrl(String url, Map<String, String> params) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(NetConstValue.HOST_BASE_URL).append(url);
		if (params != null && params.size() > 0) {
			sbUrl.append("?");
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				sbUrl.append(key);
				sbUrl.append("=");
				sbUrl.append(Uri.encode(params.get(key)));
				if (i < params.size() - 1) {
					sbUrl.append("&");
				}
				i++;
	        }
		}
		return sbUrl.toString();
	}

	private String buildPostUrl(String url) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(NetConstValue.HOST_BASE_URL).append(url);
		return sbUrl.toString();
	}

	/**
	 * post
	 * 
	 * @param api
	 *            地址
	 * @param params
	 *            参数
	 * @param listener
	 * @param errorListener
	 */
	public void doReqHttpPost(final String api,
			final Map<String, String> params, Listener<String> listener,
			ErrorListener errorListener) {

		String url = buildPostUrl(api);
		
		StringRequest request = new StringRequest(Request.Method.POST, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map into the POST body whenever getBody runs, which
				// includes the logging call below.
				return params;
			}
		};
		
		// getBody is evaluated to build the log string even while debug output is off, because
		// arguments are built before the flag check; any exception it throws is only printed, so
		// the request is still queued.
		try {
			SystemLog.debug("NetWorkApi", "doReqHttpPost", "url: " + url);
			SystemLog.debug("NetWorkApi", "doReqHttpPost", "body: " + new String(request.getBody()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		VolleyHelper.addRequest(request, null);
	}
	
	public void doReqHttpJsonPost(String api, JSONObject paramsJsonObj, Listener<JSONObject> listener, ErrorListener errorListener) {
		String url = buildPostUrl(api);
		
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, paramsJsonObj, listener, errorListener) {
			 
			@Override
			public Map<String, String> getHeaders() {
				// Replaces the request headers with JSON Accept and Content-Type values; no other
				// headers are set for this request.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
			
		};
		
		try {
			SystemLog.debug("NetWorkApi", "doReqHttpJsonPost", "url: " + url);
			SystemLog.debug("NetWorkApi", "doReqHttpJsonPost", "body: " + new String(jsonObjRequest.getBody()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		VolleyHelper.addRequest(jsonObjRequest, null);
	}

	/**
	 * get
	 * 
	 * @param api
	 *            地址
	 * @param params
	 *            参数
	 * @param listener
	 * @param errorListener
	 */
	public void doReqHttpGet(String api, final Map<String, String> params,
			Listener<String> listener, ErrorListener errorListener) {

		String url = buildUrl(api, params);
		SystemLog.debug("NetWorkApi", "doReqHttpGet", "url: " + url);
		StringRequest request = new StringRequest(Request.Method.GET, url, listener,
				errorListener);

		VolleyHelper.addRequest(request, null);
	}

	public void updateVersion(String updateUrl, final Map<String, String> params,
			Listener<String> listener, ErrorListener errorListener) {
		// The same query-building steps as buildUrl, applied to the caller's full updateUrl
		// instead of HOST_BASE_URL.
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(updateUrl);
		if (params != null && params.size() > 0) {
			sbUrl.append("?");
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				sbUrl.append(key);
				sbUrl.append("=");
				sbUrl.append(Uri.encode(params.get(key)));
				if (i < params.size() - 1) {
					sbUrl.append("&");
				}
				i++;
	        }
		}
		SystemLog.debug("NetWorkApi", "updateVersion", "url: " + sbUrl.toString());
		StringRequest request = new StringRequest(Request.Method.GET, sbUrl.toString(), listener,
				errorListener);
		VolleyHelper.addRequest(request, null);
	}
	
	
	//Download APK
	public void DownloadApk(String updateUrl, Listener<byte[]> listener, ErrorListener errorListener){
		// updateUrl is used unchanged, with no base host or query added, and the listener receives
		// the response as a byte array.
		BytesRequest request = new BytesRequest(Request.Method.GET, updateUrl,listener, errorListener);
		
		SystemLog.debug("NetWorkApi", "DownloadApk", "url: " + updateUrl);
		SystemLog.debug(request.toString());
		VolleyHelper.addRequest(request, null);
	}
}
