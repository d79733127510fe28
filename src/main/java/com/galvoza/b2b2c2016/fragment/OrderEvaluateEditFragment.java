package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 修改评价
 */
public class OrderEvaluateEditFragment extends Fragment {
}
