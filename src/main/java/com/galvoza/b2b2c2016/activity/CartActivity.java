/*
 * Sets activity_single as the content view after BaseActivity setup. No fragment or data is loaded
 * in this class.
 */
package com.galvoza.b2b2c2016.activity;

import android.os.Bundle;

import com.galvoza.b2b2c2016.R;

/**
 * 购物车结算
 */
public class CartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single);
	}
}
