package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 在线充值
 */
public class BalanceRechargeCashFragment extends Fragment {
}
