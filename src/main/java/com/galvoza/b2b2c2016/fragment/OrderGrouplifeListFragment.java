package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 团购订单
 */
public class OrderGrouplifeListFragment extends Fragment {
}
