package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 结算：选择优惠券
 */
public class Cart2CouponsFragment extends Fragment {
}
