package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 评价详情
 */
public class OrderEvaluateDetailsFragment extends Fragment {
}
