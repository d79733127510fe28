package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 积分商品详情
 */
public class IntegralGoodsDetaileFragment extends Fragment {
}
