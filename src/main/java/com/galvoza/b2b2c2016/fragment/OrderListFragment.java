package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 订单列表
 */
public class OrderListFragment extends Fragment {
	// 请求码
	public static int NUM = 5;
}
