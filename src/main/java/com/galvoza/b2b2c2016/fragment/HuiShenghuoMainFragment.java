/*
 * Builds a paged home screen whose pages and bottom radio buttons depend on the user type kept in
 * the "user" SharedPreferences. onCreateView inflates the layout, reads user_type and user_id, and
 * either shows the caishen button group (type "3") or hides the rl block. onActivityCreated runs
 * after it in the fragment lifecycle and builds two pages (main and share) for type "3", or one
 * main page for types "0" and "2" or an empty type or id. Buttons and pages are kept in step both
 * ways. A CheckEvent on the default EventBus returns the pager to page 0.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.FragmentTabPagerAdapter;
import com.galvoza.b2b2c2016.utils.CheckEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 惠生活主页面
 *
 */
public class HuiShenghuoMainFragment extends Fragment {
    private View view;
    private RadioButton taocanNormal, taocanHui, shareHui;
    private RadioGroup rg_buttom_caishen;
    private RadioGroup rg_buttom_normal;
    /**
     * Set to true each time the view is built; nothing in this class reads it or sets it back to
     * false.
     */
    public static boolean ifcheck = false;
    private List<android.support.v4.app.Fragment> fragmentList;
    private ViewPager vp;                                //fragment容器
    /**初始化fragment*/
    private HuiMainFragment taocanHuifrag;
    private HuiShareFragment shareHuifrag;
    /**fragment适配器*/
    private FragmentTabPagerAdapter adapter;
    private BaseActivity mActivity;
    private List<String> titleList;
    private String userType = "0";
    private String user_id;
    private RelativeLayout rl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, since its support FragmentManager feeds the pager
        // adapter; any other host fails this cast.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops view and pager references so the detached fragment holds none of them, then stops
        // receiving CheckEvent.
        view = null;
        adapter = null;
        fragmentList = null;
        vp = null;
        titleList = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_huishenghuo, null);
        // This is paired with the unregister in onDetach. A view made again before onDetach finds
        // it still registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        mActivity = (BaseActivity) getActivity();
        vp = (ViewPager) view.findViewById(R.id.fl_contaner);
        rg_buttom_caishen = (RadioGroup) view.findViewById(R.id.rl_buttom_caishen);//财神用户的
        rg_buttom_normal = (RadioGroup) view.findViewById(R.id.rl_buttom_normal);//普通用户的
        rl = (RelativeLayout) view.findViewById(R.id.rl);

        ifcheck = true;

        // Checked before any listener is set on this group, so it moves no page and changes no
        // colour; it runs for every user type.
        RadioButton bt = (RadioButton) rg_buttom_caishen.getChildAt(0);
        bt.setChecked(true);


        // A missing key gives "0" or "", which the branches below treat as an anonymous or normal
        // user.
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userType = sp.getString("user_type", "0");
        user_id = sp.getString("user_id", "");
        if ("3".equals(userType)) {
            taocanHui = (RadioButton) view.findViewById(R.id.rb_taocan);
            shareHui = (RadioButton) view.findViewById(R.id.rb_caishen);

            rg_buttom_caishen.setVisibility(View.VISIBLE);
            rg_buttom_normal.setVisibility(View.GONE);
        } else if ("2".equals(userType)) {
            taocanNormal = (RadioButton) view.findViewById(R.id.rb_taocan_normal);
            //隐藏惠生活的按钮
            rl.setVisibility(View.GONE);
        } else if ("0".equals(userType) || "".equals(userType) || "".equals(user_id)) {
            taocanNormal = (RadioButton) view.findViewById(R.id.rb_taocan_normal);
            //隐藏惠生活的按钮
            rl.setVisibility(View.GONE);
        }
        return view;

    }

    /**
     * EventBus calls this on the main thread for each posted CheckEvent; moving to page 0 then
     * fires onPageSelected, which checks the first caishen button.
     */
    public void onEventMainThread(CheckEvent msg) {
        vp.setCurrentItem(0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // New child fragments are made on every call, and the page lists below decide which of
        // them the pager actually shows.
        taocanHuifrag = new HuiMainFragment();
        shareHuifrag = new HuiShareFragment();
        //判断用户身份，进入不同页面
        if ("3".equals(userType)) {
            initCaiShenUserPage();
        } else if ("0".equals(userType) || "".equals(userType) || "".equals(user_id)) {
            iniNormalUserPage();
        } else if ("2".equals(userType)) {
            iniNormalUserPage();
        }
        /**判断滑动到那个位置，并将头部显示到响应位置*/
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            //同步选中对应的按钮
            public void onPageSelected(int position) {
                // Page position is matched to the child at the same index in the caishen group, so
                // page 1 checks the second button; for caishen users that check then runs the
                // group's listener, which sets the same page again and repaints the colours.
                RadioButton rb = (RadioButton) rg_buttom_caishen.getChildAt(position);
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 初始化惠生活主页财神用户页面
     */
    private void initCaiShenUserPage() {
        fragmentList = new ArrayList<android.support.v4.app.Fragment>();
        fragmentList.add(taocanHuifrag);
        fragmentList.add(shareHuifrag);

        titleList = new ArrayList<String>();
        titleList.add(getString(R.string.mianpage));
        titleList.add(getString(R.string.huishare));

        // Pages are managed by the activity's support FragmentManager, not by this fragment's own
        // manager.
        adapter = new FragmentTabPagerAdapter(mActivity.getSupportFragmentManager(), fragmentList, titleList);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
        //默认tab
        taocanHui.setChecked(true);
        taocanHui.setTextColor(getResources().getColor(R.color.caishen_buttom_check));
        shareHui.setTextColor(getResources().getColor(R.color.black));

        //头部按钮的监听点击事件，显示到相应的位置
        rg_buttom_caishen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                //RadioButton个数
                int countNum = rg_buttom_caishen.getChildCount();
                //获取id,并判断点击位置
                int current_id = rg_buttom_caishen.getCheckedRadioButtonId();
                for (int index = 0; index < countNum; index++) {
                    RadioButton rb = (RadioButton) rg_buttom_caishen.getChildAt(index);
                    if (rb.getId() == current_id) {
                        vp.setCurrentItem(index);
                        rb.setTextColor(getResources().getColor(R.color.caishen_buttom_check));
                    } else {
                        rb.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
        });
    }

    /**
     * 初始化惠生活主页匿名用户、普通用户页面
     */
    private void iniNormalUserPage() {
        // Normal and anonymous users get a single main page, and their button group gets no
        // listener, so the check colour is set here directly.
        fragmentList = new ArrayList<android.support.v4.app.Fragment>();
        fragmentList.add(taocanHuifrag);

        titleList = new ArrayList<String>();
        titleList.add(getString(R.string.mianpage));
        adapter = new FragmentTabPagerAdapter(mActivity.getSupportFragmentManager(), fragmentList, titleList);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
        taocanNormal.setChecked(true);
        taocanNormal.setTextColor(getResources().getColor(R.color.caishen_buttom_check));
    }
}
