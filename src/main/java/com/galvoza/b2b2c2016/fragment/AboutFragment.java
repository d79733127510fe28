package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 关于我们
 */
public class AboutFragment extends Fragment {
}
