package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 试用评价列表
 */
public class FreeEvaluateListFragment extends Fragment {
}
