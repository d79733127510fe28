package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 组合套装
 */
public class GoodsCombineFragment extends Fragment {
}
