/*
 * Base for screens made of one fragment. Subclasses supply it through createFragment, which is
 * called only while the index_top container is still empty.
 */
package com.galvoza.b2b2c2016.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.galvoza.b2b2c2016.R;

/**
 * 只显示一个fragment的界面
 */
public abstract class SingleFragmentActivity extends BaseActivity {

	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single);
		FragmentManager fragmentManager = getFragmentManager();
		// After recreation the FragmentManager restores the earlier fragment into index_top, so
		// adding another one would stack a duplicate.
		if (fragmentManager.findFragmentById(R.id.index_top) == null) {
			fragmentManager.beginTransaction()
					.add(R.id.index_top, createFragment()).commit();
		}
	}
}
