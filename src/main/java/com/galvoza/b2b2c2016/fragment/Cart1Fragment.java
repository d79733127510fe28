/*
 * Holds one lazily created static instance of an empty cart Fragment.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 购物车
 */
public class Cart1Fragment extends Fragment {
	public static Cart1Fragment fragment;

	public static Cart1Fragment getInstance() {
		if (fragment == null) {
			fragment = new Cart1Fragment();
		}
		return fragment;
	}
}
