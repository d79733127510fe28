/*
 * Sets the shared static flag to true in every onCreate; nothing in this class resets it.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 操作成功
 */
public class SuccessFragment extends Fragment {
	// 成功页显示中，返回键回到首页
	public static boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = true;
	}
}
