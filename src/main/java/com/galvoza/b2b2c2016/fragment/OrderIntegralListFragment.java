package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 积分订单
 */
public class OrderIntegralListFragment extends Fragment {
}
