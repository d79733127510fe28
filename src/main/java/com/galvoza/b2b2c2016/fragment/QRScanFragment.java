package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 扫一扫
 */
public class QRScanFragment extends Fragment {
}
