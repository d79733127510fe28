package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 服务中心
 */
public class UCServiceCenterFragment extends Fragment {
}
