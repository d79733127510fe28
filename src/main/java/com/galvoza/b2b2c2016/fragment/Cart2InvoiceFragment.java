package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 结算：发票信息
 */
public class Cart2InvoiceFragment extends Fragment {
}
