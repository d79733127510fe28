/*
 * A Volley request in three stages. The constructor reads the saved verify value and turns off
 * caching. When Volley sends the request, getParams and getHeaders build the form body and header.
 * parseNetworkResponse then turns the reply body into a JSONObject, which deliverResponse hands to
 * the listener.
 */
package com.galvoza.b2b2c2016.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 表单 POST，应答按 JSONObject 解析。参数值一律转成字符串（null 发 ""），
 * 请求头带上登录时保存的 verify（同 BaseActivity.sendPost）。
 */
public class NormalPostRequest extends Request<JSONObject> {
	private Map mMap;
	private Response.Listener<JSONObject> mListener;
	private String verify;

	public NormalPostRequest(Context context, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map map) {
		super(Request.Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
		// Read once here, so a verify saved after construction is not sent, and a missing one is
		// sent as an empty string.
		verify = context.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("verify", "");
		// POST 的应答不能按 url 缓存
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// No map means no form parameters.
		if (mMap == null)
			return null;
		Map<String, String> params = new HashMap<String, String>();
		Iterator iter = mMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry pairs = (Map.Entry) iter.next();
			// Example: {page=2, q=null} becomes {"page"="2", "q"=""}.
			params.put(String.valueOf(pairs.getKey()),
					pairs.getValue() == null ? "" : pairs.getValue().toString());
		}
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The verify header is the only one returned.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("verify", verify);
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and falls back to UTF-8.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both decoding failures and JSON failures reach the error listener as a ParseError.
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
