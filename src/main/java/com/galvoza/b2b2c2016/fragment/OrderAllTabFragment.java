package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 全部订单
 */
public class OrderAllTabFragment extends Fragment {
	// 是否需要刷新订单
	public static boolean REFRESH = false;
}
