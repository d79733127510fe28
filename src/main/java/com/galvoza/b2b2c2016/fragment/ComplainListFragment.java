package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 投诉列表
 */
public class ComplainListFragment extends Fragment {
	// 请求码
	public static int NUM = 7;
}
