package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 结算：自提点
 */
public class Cart2PickupSiteFragment extends Fragment {
}
