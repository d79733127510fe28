package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 店铺首页
 */
public class StoreIndexFragment extends Fragment {
}
