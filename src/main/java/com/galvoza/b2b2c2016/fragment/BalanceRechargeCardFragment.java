package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 充值卡充值
 */
public class BalanceRechargeCardFragment extends Fragment {
}
