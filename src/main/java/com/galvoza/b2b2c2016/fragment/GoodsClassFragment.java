/*
 * Keeps one lazily created static instance of an empty category Fragment and returns it from every
 * getInstance call.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 分类
 */
public class GoodsClassFragment extends Fragment {
	public static GoodsClassFragment fragment;

	public static GoodsClassFragment getInstance() {
		if (fragment == null) {
			fragment = new GoodsClassFragment();
		}
		return fragment;
	}
}
