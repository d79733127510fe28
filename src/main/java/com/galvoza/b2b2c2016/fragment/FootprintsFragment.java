package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 我的足迹
 */
public class FootprintsFragment extends Fragment {
}
