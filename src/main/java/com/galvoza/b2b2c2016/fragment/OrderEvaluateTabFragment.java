package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 评价晒单
 */
public class OrderEvaluateTabFragment extends Fragment {
}
