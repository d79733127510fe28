package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 结算：商品清单
 */
public class Cart2GoodsListFragment extends Fragment {
}
