package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 投诉中心
 */
public class ComplainTabFragment extends Fragment {
}
