/*
 * Hosts a ViewPager whose pages and bottom tab bar depend on the user type stored in the "user"
 * preferences. onCreateView finds the views, reads the type and id, and shows or hides the two tab
 * groups. onActivityCreated then builds the pages from that stored type: two pages with a tab bar
 * kept in sync with the pager for type "2", and a single page otherwise. The fragment stays
 * registered on the default EventBus between onCreateView and onDetach, and each CheckEvent sends
 * the pager back to its first page.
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

public class CaiShenMainFragment extends Fragment {
    private View view;
    View sectionView;
    private BaseActivity mActivity;
    private ViewPager vp;
    private RadioGroup rg_buttom_normal;
    private RadioGroup rg_buttom_caishen;
    private FragmentTabPagerAdapter adapter;
    private List<android.support.v4.app.Fragment> fragmentList;
    private List<String> titleList;
    private RadioButton taocanCaishen;
    private RadioButton caishenCaishen;
    private CaishenFragment caiFrag;
    private TaoCanFragment taoCanFrag;
    /**
     * Public and static, so it is shared by every instance; it is set true each time the view is
     * created.
     */
    public static boolean ifcheck = false;
    private RadioGroup rg_Caishen;
    private RadioGroup rg_Normal;
    RelativeLayout rl;
    private String userType;
    private String user_id;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        view = null;
        adapter = null;
        fragmentList = null;
        vp = null;
        titleList = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmentcaishen_main, null);
        // Must come after the fragment is attached and be matched by the unregister in onDetach.
        // Otherwise onEventMainThread keeps receiving events. A view made again before onDetach
        // finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Sets the activity again, the same one already stored in onAttach.
        mActivity = (BaseActivity) getActivity();
        vp = (ViewPager) view.findViewById(R.id.fl_contaner);
        rg_buttom_caishen = (RadioGroup) view.findViewById(R.id.rl_buttom_caishen);
        rg_buttom_normal = (RadioGroup) view.findViewById(R.id.rl_buttom_normal);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        sectionView = view.findViewById(R.id.lll);
        ifcheck = true;
        // Checks the first tab before any listener is attached, so this does not move the pager.
        RadioButton rb = (RadioButton) rg_buttom_caishen.getChildAt(0);
        rb.setChecked(true);
        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userType = preferences.getString("user_type", "");
        user_id = preferences.getString("user_id", "");
        // The rb_taocan and rb_caishen buttons are looked up only for type "2", and
        // initCaiShenUserPage depends on them being set here.
        if ("2".equals(userType)) {
            taocanCaishen = (RadioButton) view.findViewById(R.id.rb_taocan);
            caishenCaishen = (RadioButton) view.findViewById(R.id.rb_caishen);

            rg_buttom_caishen.setVisibility(View.VISIBLE);
            rg_buttom_normal.setVisibility(View.GONE);

        } else if ("3".equals(userType)) {

            rg_buttom_normal.setVisibility(View.VISIBLE);
            rg_buttom_caishen.setVisibility(View.GONE);
        } else if ("0".equals(userType) || "".equals(userType) || "".equals(user_id)) {
            rg_buttom_caishen.setVisibility(View.GONE);
            rg_buttom_normal.setVisibility(View.GONE);
            rg_buttom_normal.setVisibility(View.GONE);

            sectionView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Called on the main thread for each CheckEvent posted while the fragment is registered; it
     * assumes vp is set, which holds between onCreateView and onDetach.
     */
    public void onEventMainThread(CheckEvent msg) {
        vp.setCurrentItem(0);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both page fragments are made on every call, but CaishenFragment goes into the pager only
        // for type "2".
        taoCanFrag = new TaoCanFragment();
        caiFrag = new CaishenFragment();
        // Uses the type read in onCreateView; a type matching no branch leaves the pager without
        // an adapter.
        if ("2".equals(userType)) {
            initCaiShenUserPage();
        } else if ("3".equals(userType)) {
            iniNormalUserPage();
        } else if ("0".equals(userType) || "".equals(userType) || "".equals(user_id)) {
            iniNormalUserPage();
        }

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rg_buttom_caishen.getChildAt(position)).setChecked(true);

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
     * Needs taocanCaishen and caishenCaishen from onCreateView, so it is only valid for type "2".
     * Page order follows list order: page 0 is TaoCanFragment and page 1 is CaishenFragment.
     */
    private void initCaiShenUserPage() {
        fragmentList = new ArrayList<>();

        fragmentList.add(taoCanFrag);
        fragmentList.add(caiFrag);

        titleList = new ArrayList<>();
        titleList.add(getString(R.string.taocan));
        titleList.add(getString(R.string.caishen));

        // Pages are managed by the activity's support fragment manager, not by a child manager of
        // this fragment.
        adapter = new FragmentTabPagerAdapter(mActivity.getSupportFragmentManager(), fragmentList, titleList);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
        taocanCaishen.setChecked(true);
        taocanCaishen.setTextColor(getResources().getColor(R.color.caishen_buttom_check));
        caishenCaishen.setTextColor(getResources().getColor(R.color.black));
        rg_buttom_caishen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Matches the checked id against each child in turn, so the tab index equals the
                // page index; for example, checking the second button sets page 1, colours it and
                // turns the other button black.
                int count = rg_buttom_caishen.getChildCount();
                int id = rg_buttom_caishen.getCheckedRadioButtonId();
                for (int j = 0; j < count; j++) {
                    RadioButton rb = (RadioButton) rg_buttom_caishen.getChildAt(j);
                    if (rb.getId() == id) {
                        vp.setCurrentItem(j);
                        rb.setTextColor(getResources().getColor(R.color.caishen_buttom_check));
                    } else {
                        rb.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
        });
    }

    /**
     * Shows TaoCanFragment as the only page; no tab listener is set, since the tab groups for
     * these users are hidden or unused.
     */
    private void iniNormalUserPage() {
        fragmentList = new ArrayList<>();

        fragmentList.add(taoCanFrag);


        titleList = new ArrayList<>();
        titleList.add(getString(R.string.taocan));

        adapter = new FragmentTabPagerAdapter(mActivity.getSupportFragmentManager(), fragmentList, titleList);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);

    }

}
