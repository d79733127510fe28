package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 账户安全
 */
public class UCAccountSecurityFragment extends Fragment {
}
