package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 申请退货
 */
public class OrderGoodsReturn1Fragment extends Fragment {
}
