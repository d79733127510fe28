package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 我的收藏
 */
public class ConcernGoodsFragment extends Fragment {
}
