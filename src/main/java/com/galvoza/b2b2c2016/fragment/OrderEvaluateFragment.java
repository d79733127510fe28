package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 发表评价
 */
public class OrderEvaluateFragment extends Fragment {
	// 请求码
	public static int NUM = 6;
}
