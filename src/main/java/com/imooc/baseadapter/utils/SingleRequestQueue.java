package com.imooc.baseadapter.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个 Volley 请求队列
 */
public class SingleRequestQueue {

	private static RequestQueue mQueue;

	public static synchronized RequestQueue getRequestQueue(Context ctx) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		return mQueue;
	}
}
