package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 注册
 */
public class RegistFragment extends Fragment {
}
