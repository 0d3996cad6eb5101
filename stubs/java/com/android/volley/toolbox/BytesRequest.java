// Stand-in for a Volley request that returns the raw response body. No served Volley release has
// com.android.volley.toolbox.BytesRequest, so this stand-in supplies it in that package.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class BytesRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;

	public BytesRequest(int method, String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		// The body is a whole file (an APK); it is not kept in Volley's cache.
		setShouldCache(false);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
