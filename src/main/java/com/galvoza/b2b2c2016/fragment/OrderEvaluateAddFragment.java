package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 追加评价
 */
public class OrderEvaluateAddFragment extends Fragment {
}
