package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 订单详情
 */
public class OrderNormalDetailFragment extends Fragment {
}
