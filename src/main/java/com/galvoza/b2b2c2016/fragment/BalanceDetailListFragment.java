package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 余额明细
 */
public class BalanceDetailListFragment extends Fragment {
}
