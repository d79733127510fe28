package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 搜索
 */
public class SearchFragment extends Fragment {
}
