package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 领券中心
 */
public class CouponsGetIndexFragment extends Fragment {
}
