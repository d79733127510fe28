package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 试用订单详情
 */
public class OrderFreeDetailFragment extends Fragment {
}
