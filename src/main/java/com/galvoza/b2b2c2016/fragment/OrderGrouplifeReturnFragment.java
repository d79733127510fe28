package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 团购退款
 */
public class OrderGrouplifeReturnFragment extends Fragment {
}
