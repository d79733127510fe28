package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 余额支付
 */
public class PayBalanceFragment extends Fragment {
}
