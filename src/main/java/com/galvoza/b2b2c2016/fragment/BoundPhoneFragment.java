package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 绑定手机
 */
public class BoundPhoneFragment extends Fragment {
}
