/*
 * Creates one Volley RequestQueue on the first getInstance call and returns that same queue
 * afterwards.
 */
package com.galvoza.b2b2c2016.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个 Volley 请求队列
 */
public class MySingleRequestQueue {
	private static MySingleRequestQueue instance;
	private RequestQueue requestQueue;

	private MySingleRequestQueue(Context context) {
		// The application context keeps the queue from holding on to whichever Activity asked
		// first.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls ignore the
	 * context they pass.
	 */
	public static synchronized MySingleRequestQueue getInstance(Context context) {
		if (instance == null) {
			instance = new MySingleRequestQueue(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
