package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 提交投诉
 */
public class ComplainCommitFragment extends Fragment {
}
