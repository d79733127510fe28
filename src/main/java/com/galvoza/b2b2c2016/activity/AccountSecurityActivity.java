/*
 * Hosts the account security screen by supplying a UCAccountSecurityFragment as its single
 * fragment.
 */
package com.galvoza.b2b2c2016.activity;

import android.app.Fragment;

import com.galvoza.b2b2c2016.fragment.UCAccountSecurityFragment;

/**
 * 账户安全界面
 *
 */
public class AccountSecurityActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new UCAccountSecurityFragment();
	}
}
