package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 积分签到
 */
public class IntegralSignFragment extends Fragment {
}
