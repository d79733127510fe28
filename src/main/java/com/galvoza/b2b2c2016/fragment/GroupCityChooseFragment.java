package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 选择城市
 */
public class GroupCityChooseFragment extends Fragment {
}
