package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 积分明细
 */
public class IntegralDetailListFragment extends Fragment {
}
