package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 领取优惠券
 */
public class CouponsGetFragment extends Fragment {
}
