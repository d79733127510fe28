/*
 * Shows the second level of the circle for the member passed under userinfo in the fragment
 * arguments. onCreateView sets up the toolbar, fills the header from that CircleUser and stores
 * its id in user_id. It then loads the list by POSTing that id. Each reply builds a new CircleUser
 * list and adapter that replace the rows shown, and a pull from the top repeats the request.
 * Tapping a member with a nonzero number count sends that CircleUser on to go_mycircle3 under the
 * same key.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.MyCircleListAdapter;
import com.galvoza.b2b2c2016.models.CircleUser;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleFragment2 extends Fragment {

    private ListView lv;
    private BaseActivity mActivity;
    private TextView name;
    private TextView phone;
    private TextView allnum;
    private PullToRefreshListView refreshListView;
    /**
     * Text form of the member id. It is set in onCreateView before the first request and sent as
     * userId on each request.
     */
    private String user_id;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_mycircle, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        name = (TextView) view.findViewById(R.id.tv_name);
        phone = (TextView) view.findViewById(R.id.tv_phone);
        allnum = (TextView) view.findViewById(R.id.tv_allnum);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        toolbar.setTitle("第二层");
        mActivity = (BaseActivity)getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                }
            }
        });

        // Needs arguments holding a CircleUser under userinfo; without them bundle or circleUser
        // is null and the lines below throw.
        Bundle bundle = this.getArguments();
        CircleUser circleUser = (CircleUser) bundle.getSerializable("userinfo");

        //设置用户信息
        name.setText(circleUser.getUsername());
        phone.setText(circleUser.getUserphone());
        // Appending the empty string shows the int as text instead of treating it as a resource
        // id.
        allnum.setText(circleUser.getOwnernum()+"");

        // Must be set before the initListView call just below, which reads it.
        user_id = "" + circleUser.getUserid();

        // Queued before the listeners below are set; the reply uses refreshListView and mActivity,
        // and both already exist.
        initListView();

        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        lv = refreshListView.getRefreshableView();
        registerForContextMenu(lv);



        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initListView();
            }
        });
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        lv = refreshListView.getRefreshableView();
        registerForContextMenu(lv);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {


                // The cast expects the adapter's item at this position to be a CircleUser, as
                // built in initListView.
                CircleUser userinfo = (CircleUser) parent.getAdapter().getItem(position);
                int thisownernum = userinfo.getOwnernum();

                // A member with zero members of their own is not opened.
                if (thisownernum == 0){
                    Toast.makeText(MyCircleFragment2.this.getActivity(), "没有下层推广人员", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle3 = new Bundle();

                    // Uses the same key this fragment reads from its own arguments, so the next
                    // level can read the member the same way.
                    bundle3.putSerializable("userinfo", userinfo);

                    mActivity.go_mycircle3(bundle3);
                }
            }
        });
        return view;
    }

    private void initListView(){

        Map params = new HashMap();
        params.put("userId", user_id);

        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity,
                mActivity.getAddress() + "/app/my_friend.htm?",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The indicator is reset before parsing, so it stops even when parsing
                        // fails.
                        refreshListView.onRefreshComplete();
                        try {

                            JSONArray jsonArray = response.getJSONArray("list");
                            List<CircleUser> circleList = new ArrayList<CircleUser>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CircleUser circleUser = new CircleUser();


                                circleUser.setUsername(jsonObject.getString("name"));
                                circleUser.setConsumption(jsonObject.getInt("totalPrice"));
                                circleUser.setOwnernum(jsonObject.getInt("number"));
                                circleUser.setUserphone(jsonObject.getString("phone"));
                                // All five fields are read before the member is added; a missing
                                // one throws JSONException, and nothing from this reply is shown.
                                circleUser.setUserid( jsonObject.getInt("id"));


                                circleList.add(circleUser);
                            }
                            // A fresh list and adapter on every reply replace the rows shown; an
                            // empty list clears them.
                            MyCircleListAdapter adapter = new MyCircleListAdapter(circleList, MyCircleFragment2.this.getActivity());

                            refreshListView.setAdapter(adapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshListView.onRefreshComplete();

                // Unlike the success path, a failure also calls hideProcessDialog, with 1.
                mActivity.hideProcessDialog(1);
            }
        }, params);


        requestQueue.add(request);
    }





}
