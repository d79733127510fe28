/*
 * Shows a user's asset totals as text and as a pie chart. onCreateView inflates the layout, binds
 * the views and wires toolbar back navigation and the balance row to the host BaseActivity.
 * onActivityCreated reads the user type and id from the "user" SharedPreferences, shows one of two
 * layout groups depending on whether the type is "3", and then calls initUserData. initUserData
 * posts both values to /app/total.htm with Volley. Its response listener fills the visible group's
 * text views and builds one pie slice per value.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.models.PieDataEntity;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.utils.PieChart;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllAssetsFragment extends Fragment {


    private BaseActivity mActivity;
    private RelativeLayout goBalance;
    /**
     * Slice colours as packed ARGB ints, indexed by slice position: the type "3" branch uses all
     * six and the other branch uses only the first two.
     */
    private int[] mColors = new int[]{-13267491, -890283, -1686647, -5425958, -285138, -273874};
    /**
     * Slices handed to pieChart; each successful response appends its entries to this list.
     */
    List<PieDataEntity> dataEntities = new ArrayList<>();
    /**
     * Set in onActivityCreated and read by initUserData and its response listener, so both must be
     * loaded before the request is built.
     */
    String userType, user_id;
    LinearLayout caishen_layout, huishenghuo_layout, caishen_count_lay, hui_count_lay;
    TextView tv_balance, tv_quan, tv_daijinquan, tv_yue, tv_allyeji, tv_xiaoqu, tv_xinzeng, tv_xiaofeiquan, tv_chuxuguan;
    TextView tv_yue_down, tv_allyeji_down, tv_xiaoqu_down, tv_xinzeng_down, tv_xiaofeiquan_down, tv_chuxuguan_down;
    PieChart pieChart;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allassets, null);
        goBalance = (RelativeLayout) view.findViewById(R.id.toBalance);
        caishen_layout = (LinearLayout) view.findViewById(R.id.caishen_layout);
        huishenghuo_layout = (LinearLayout) view.findViewById(R.id.huishenghuo_layout);
        caishen_count_lay = (LinearLayout) view.findViewById(R.id.caishen_count_lay);
        hui_count_lay = (LinearLayout) view.findViewById(R.id.hui_count_lay);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_quan = (TextView) view.findViewById(R.id.tv_quan);
        tv_daijinquan = (TextView) view.findViewById(R.id.tv_daijinquan);

        tv_yue = (TextView) view.findViewById(R.id.tv_yue);
        tv_allyeji = (TextView) view.findViewById(R.id.tv_allyeji);
        tv_xiaoqu = (TextView) view.findViewById(R.id.tv_xiaoqu);
        tv_xinzeng = (TextView) view.findViewById(R.id.tv_xinzeng);
        tv_xiaofeiquan = (TextView) view.findViewById(R.id.tv_xiaofeiquan);
        tv_chuxuguan = (TextView) view.findViewById(R.id.tv_chuxuguan);

        tv_yue_down = (TextView) view.findViewById(R.id.tv_yue_down);
        tv_allyeji_down = (TextView) view.findViewById(R.id.tv_allyeji_down);
        tv_xiaoqu_down = (TextView) view.findViewById(R.id.tv_xiaoqu_down);
        tv_xinzeng_down = (TextView) view.findViewById(R.id.tv_xinzeng_down);
        tv_xiaofeiquan_down = (TextView) view.findViewById(R.id.tv_xiaofeiquan_down);
        tv_chuxuguan_down = (TextView) view.findViewById(R.id.tv_chuxuguan_down);
        //饼状图
        pieChart = (PieChart) view.findViewById(R.id.chart);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("总资产");
        // The cast throws ClassCastException if the host is not a BaseActivity; mActivity must be
        // set here because the listeners and initUserData all use it.
        mActivity = (BaseActivity) getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击屏蔽
                if (FastDoubleClickTools.isClickAllowed()) {
                    // Back is delegated to the activity only when
                    // FastDoubleClickTools.isClickAllowed() returns true.
                    mActivity.onBackPressed();
                }
            }
        });

        goBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Navigation to the balance screen goes through the activity, and unlike the
                // toolbar this listener has no click guard.
                mActivity.go_balancefragment();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Missing keys default to "0" for the type and "" for the id, so a user with no stored
        // type falls into the non-"3" branch.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userType = sharedPreferences.getString("user_type", "0");
        user_id = sharedPreferences.getString("user_id", "");

        // For example, userType "3" hides the caishen groups and shows the huishenghuo groups,
        // while "0" or any other value does the reverse; both branches then load the same data.
        if ("3".equals(userType)) {

            caishen_layout.setVisibility(View.GONE);
            caishen_count_lay.setVisibility(View.GONE);
            hui_count_lay.setVisibility(View.VISIBLE);
            huishenghuo_layout.setVisibility(View.VISIBLE);
            //加载信息
            initUserData();

        } else {

            caishen_layout.setVisibility(View.VISIBLE);
            caishen_count_lay.setVisibility(View.VISIBLE);
            hui_count_lay.setVisibility(View.GONE);
            huishenghuo_layout.setVisibility(View.GONE);
            initUserData();
        }

    }

    private void initUserData() {

        // The server key is "usertype", which differs from the preference key "user_type".
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("usertype", userType);
        RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        // The URL is the activity's getAddress() base plus the path; Volley delivers the listener
        // callbacks on the main thread, so the views can be updated directly.
        Request<JSONObject> NetUtilRequest = new NormalPostRequest(mActivity,
                mActivity.getAddress() + "/app/total.htm",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {

                        try {

                            // Every value comes from the "result" object. A missing key throws
                            // JSONException and skips the remaining setText and chart calls, while
                            // texts already set stay on screen.
                            JSONObject jsonObject = json.getJSONObject("result");

                            // The branch checks userType again so that the fields filled match the
                            // layout group made visible in onActivityCreated.
                            if ("3".equals(userType)) {
                                //余额
                                tv_yue.setText(jsonObject.getString("residual"));
                                // Each value is written to both an upper view and its "_down"
                                // counterpart.
                                tv_yue_down.setText(jsonObject.getString("residual"));
                                tv_allyeji.setText(jsonObject.getString("nowOverallPerformance"));
                                tv_allyeji_down.setText(jsonObject.getString("nowOverallPerformance"));
                                tv_xiaoqu.setText(jsonObject.getString("overallPerformance"));
                                tv_xiaoqu_down.setText(jsonObject.getString("overallPerformance"));
                                tv_xinzeng.setText(jsonObject.getString("monuthAchievement"));
                                tv_xinzeng_down.setText(jsonObject.getString("monuthAchievement"));
                                //tv_xiaofeiquan 消费劵
                                tv_xiaofeiquan.setText(jsonObject.getString("coupon"));
                                tv_xiaofeiquan_down.setText(jsonObject.getString("coupon"));
                                tv_chuxuguan.setText(jsonObject.getString("kitchen"));
                                tv_chuxuguan_down.setText(jsonObject.getString("kitchen"));

                                // Values arrive as strings and are parsed with Float.parseFloat. A
                                // non-numeric string throws NumberFormatException, which is caught
                                // with JSONException below and leaves the chart empty.
                                PieDataEntity yue = new PieDataEntity("余额", Float.parseFloat(jsonObject.getString("residual")), mColors[0]);
                                PieDataEntity allyeji = new PieDataEntity("总业绩", Float.parseFloat(jsonObject.getString("nowOverallPerformance")), mColors[1]);
                                PieDataEntity xiaoqu = new PieDataEntity("小区业绩", Float.parseFloat(jsonObject.getString("overallPerformance")), mColors[2]);
                                PieDataEntity xinzengxiaoqu = new PieDataEntity("新增业绩", Float.parseFloat(jsonObject.getString("monuthAchievement")), mColors[3]);
                                PieDataEntity xiaofeiquan = new PieDataEntity("消费券", Float.parseFloat(jsonObject.getString("coupon")), mColors[4]);
                                PieDataEntity chuxuguan = new PieDataEntity("储蓄罐", Float.parseFloat(jsonObject.getString("kitchen")), mColors[5]);

                                // The order of the adds sets the slice order, which lines up with
                                // the colour index used for each entry.
                                dataEntities.add(yue);
                                dataEntities.add(allyeji);
                                dataEntities.add(xiaoqu);
                                dataEntities.add(xinzengxiaoqu);
                                dataEntities.add(xiaofeiquan);
                                dataEntities.add(chuxuguan);

                                // The chart receives the shared list itself, so it holds every
                                // entry that has been appended to it so far.
                                pieChart.setDataList(dataEntities);
                            } else {

                                //tv_balance 余额
                                tv_balance.setText(jsonObject.getString("residual"));
                                tv_quan.setText(jsonObject.getString("coupon"));
                                // The same "coupon" value fills both tv_quan and tv_daijinquan.
                                tv_daijinquan.setText(jsonObject.getString("coupon"));

                                // For example, residual "100" and coupon "50" give two entries,
                                // 100f in mColors[0] and 50f in mColors[1].
                                PieDataEntity yue = new PieDataEntity("余额", Float.parseFloat(jsonObject.getString("residual")), mColors[0]);
                                PieDataEntity quan = new PieDataEntity("代金券", Float.parseFloat(jsonObject.getString("coupon")), mColors[1]);

                                dataEntities.add(yue);
                                dataEntities.add(quan);
                                pieChart.setDataList(dataEntities);
                            }


                        } catch (JSONException | NumberFormatException e) {
                            // Parse failures are only logged, and the text views and chart keep
                            // whatever was set before the exception.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the activity's process dialog is hidden with argument 1, and
                // no view is updated.
                mActivity.hideProcessDialog(1);
            }
        }, params);
        // The request runs asynchronously, so onActivityCreated returns before any view is filled.
        mRequestQueue.add(NetUtilRequest);


    }

}
