package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 0元试用详情
 */
public class FreeDetailFragment extends Fragment {
}
