/*
 * An empty support-library fragment that declares no views or behaviour.
 */
package com.galvoza.b2b2c2016.fragment;

import android.support.v4.app.Fragment;

public class HuiMainFragment extends Fragment {
}
