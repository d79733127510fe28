package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 扫码登录确认
 */
public class QRLoginFragment extends Fragment {
}
