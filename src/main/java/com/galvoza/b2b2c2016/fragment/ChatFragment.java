package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 在线客服
 */
public class ChatFragment extends Fragment {
}
