package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 物流信息
 */
public class LogisticsFragment extends Fragment {
}
