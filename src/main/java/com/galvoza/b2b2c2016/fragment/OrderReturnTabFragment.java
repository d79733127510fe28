package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 退货/售后
 */
public class OrderReturnTabFragment extends Fragment {
}
