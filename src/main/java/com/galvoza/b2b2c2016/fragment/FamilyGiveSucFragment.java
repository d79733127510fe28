/*
 * Shows the result of a successful transfer: who received it and how much. getInstance copies the
 * name, phone and amount from the bundle into static fields that onCreateView reads. onDestroy
 * posts a UFamilyCircle event on EventBus whenever the screen is torn down.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.models.UFamilyCircle;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;

import de.greenrobot.event.EventBus;

public class FamilyGiveSucFragment extends Fragment {
    private static int num;
    private static String uname,phone;
    private TextView user_tv,count_tv;
    private BaseActivity mActivity;
    Button submit;
    public static FamilyGiveSucFragment getInstance(Bundle bundle){
        uname=bundle.getString("uname");
        phone=bundle.getString("phone");
        // The amount defaults to 0 when the bundle has no num key.
        num=bundle.getInt("num",0);
        return new FamilyGiveSucFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted in onDestroy, so leaving by the toolbar arrow, by the button or by system back
        // notifies subscribers in every case.
        EventBus.getDefault().post(new UFamilyCircle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.give_success,null);
        user_tv= (TextView) view.findViewById(R.id.user_tv);
        count_tv= (TextView) view.findViewById(R.id.count_tv);
        submit= (Button) view.findViewById(R.id.submit);

        Toolbar toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("转账详情");
        mActivity= (BaseActivity) getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()){
                    mActivity.onBackPressed();
                }
            }
        });

        // An empty name shows only the phone. Any other value is added after the phone in
        // parentheses.
        if ("".equals(uname)){
            user_tv.setText(phone+" 已收到您的转账");

        }else {
            user_tv.setText(phone+"("+uname+") 已收到您的转账");

        }

        count_tv.setText(num+"");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the toolbar arrow, this button skips the FastDoubleClickTools check.
                mActivity.onBackPressed();



            }
        });







        return view;
    }
}
