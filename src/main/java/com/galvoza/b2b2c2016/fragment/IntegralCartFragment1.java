package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 积分购物车
 */
public class IntegralCartFragment1 extends Fragment {
}
