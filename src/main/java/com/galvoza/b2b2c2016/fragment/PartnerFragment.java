/*
 * An empty platform fragment that declares no views or behaviour.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;

public class PartnerFragment extends Fragment {
}
