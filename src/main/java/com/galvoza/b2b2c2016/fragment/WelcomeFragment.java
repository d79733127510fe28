package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

/**
 * 欢迎页
 */
public class WelcomeFragment extends Fragment {
}
