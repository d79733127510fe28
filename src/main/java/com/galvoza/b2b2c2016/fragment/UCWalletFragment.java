package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 我的钱包
 */
public class UCWalletFragment extends Fragment {
}
