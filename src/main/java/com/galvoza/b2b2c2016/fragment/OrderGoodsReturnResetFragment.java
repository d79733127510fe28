package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 重新申请退货
 */
public class OrderGoodsReturnResetFragment extends Fragment {
}
