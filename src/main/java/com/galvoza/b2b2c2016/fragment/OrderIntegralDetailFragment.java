package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 积分订单详情
 */
public class OrderIntegralDetailFragment extends Fragment {
}
