package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 商品列表
 */
public class GoodsClassListFragment extends Fragment {
}
