/*
 * Keeps one lazily created instance in a public static field and declares no views.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 设置
 */
public class SettingFragment extends Fragment {
	public static SettingFragment fragment;

	public static SettingFragment getInstance() {
		if (fragment == null) {
			fragment = new SettingFragment();
		}
		return fragment;
	}
}
