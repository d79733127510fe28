package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 设置/修改支付密码
 */
public class ChangePayPasswordFragment extends Fragment {
}
