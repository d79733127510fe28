package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 我的优惠券
 */
public class CouponsUserTabFragment extends Fragment {
}
