package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 领券成功
 */
public class CouponsGetSuccessFragment extends Fragment {
}
