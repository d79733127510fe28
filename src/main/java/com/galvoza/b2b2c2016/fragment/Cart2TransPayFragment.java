package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 结算：配送与支付方式
 */
public class Cart2TransPayFragment extends Fragment {
}
