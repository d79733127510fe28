package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 相似商品
 */
public class SimilarGoodsFragment extends Fragment {
}
