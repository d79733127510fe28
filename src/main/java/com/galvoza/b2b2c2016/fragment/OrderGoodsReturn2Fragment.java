package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 退货物流
 */
public class OrderGoodsReturn2Fragment extends Fragment {
}
