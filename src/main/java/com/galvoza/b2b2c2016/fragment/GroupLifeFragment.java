package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 团购生活
 */
public class GroupLifeFragment extends Fragment {
}
