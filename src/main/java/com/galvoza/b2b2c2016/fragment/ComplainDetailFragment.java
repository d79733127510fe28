/*
 * When its view is requested, only closes the activity's progress dialog with code 0; onCreateView
 * returns null, so the page shows no layout.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvoza.b2b2c2016.activity.BaseActivity;

/**
 * 投诉详情
 */
public class ComplainDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 打开前显示的加载框在这里关闭
		((BaseActivity) getActivity()).hideProcessDialog(0);
		return null;
	}
}
