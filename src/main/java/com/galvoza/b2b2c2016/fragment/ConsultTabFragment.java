package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 咨询中心
 */
public class ConsultTabFragment extends Fragment {
}
