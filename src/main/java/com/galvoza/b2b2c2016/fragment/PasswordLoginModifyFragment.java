package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 修改登录密码
 */
public class PasswordLoginModifyFragment extends Fragment {
}
