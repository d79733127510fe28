package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 团购订单详情
 */
public class OrderGrouplifeDetailFragment extends Fragment {
}
