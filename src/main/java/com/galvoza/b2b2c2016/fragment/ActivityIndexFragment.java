package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 活动首页
 */
public class ActivityIndexFragment extends Fragment {
}
