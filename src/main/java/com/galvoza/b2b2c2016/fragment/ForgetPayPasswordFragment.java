package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 找回支付密码
 */
public class ForgetPayPasswordFragment extends Fragment {
}
