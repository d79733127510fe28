package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 积分商城
 */
public class IntegralIndexFragment extends Fragment {
}
