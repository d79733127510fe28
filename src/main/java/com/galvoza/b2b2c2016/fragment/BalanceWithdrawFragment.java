package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 余额提现
 */
public class BalanceWithdrawFragment extends Fragment {
}
