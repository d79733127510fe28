/*
 * Shows the first level of a user's circle. The header shows the name, phone and count passed
 * through getInstance, and the list is loaded by POSTing that user's id. getInstance copies its
 * bundle into static fields that onCreateView reads, so getInstance must run before the view is
 * built, and the latest call sets the values for every instance. Each reply builds a new
 * CircleUser list and a new adapter that replace the old rows, and a pull from the top repeats the
 * same request. Tapping a member whose number count is above zero hands that CircleUser to
 * go_mycircle2 in a bundle.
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

public class MyCircleFragment1 extends Fragment {

    private ListView lv;
    private BaseActivity mActivity;
    private TextView name;
    private TextView phone;
    private TextView allnum;
    private PullToRefreshListView refreshListView;
    /**
     * Static, so it is shared by all instances and outlives any one fragment; only getInstance
     * sets it.
     */
    private static int userid;
    private static  String username;
    private static  String userphone;
    private static  int uownernum;


     /**
      * Reads username, userphone, usernum and user_id from the bundle; a missing int reads as 0
      * and a missing string as null.
      */
     public static MyCircleFragment1 getInstance(Bundle bundle) {

          username =  bundle.getString("username");
          userphone = bundle.getString("userphone");
         uownernum = bundle.getInt("usernum");
          userid = bundle.getInt("user_id");

         return new MyCircleFragment1();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_mycircle, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
         name = (TextView) view.findViewById(R.id.tv_name);
         phone = (TextView) view.findViewById(R.id.tv_phone);
         allnum = (TextView) view.findViewById(R.id.tv_allnum);
        //设置用户信息
        name.setText(username);
        phone.setText(userphone);
        // Concatenating with the empty string shows the int as text; setText given a bare int
        // would treat it as a string resource id.
        allnum.setText(""+uownernum);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        toolbar.setTitle("第一层");
        // mActivity must be set before initListView, which needs it for the request queue and the
        // address.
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
        // The first request is queued before the refresh listener is set; onRefresh later calls
        // this same method.
        initListView();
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The cast expects the adapter's item at this position to be a CircleUser, as
                // built in initListView.
                CircleUser userinfo = (CircleUser) parent.getAdapter().getItem(position);
                int thisownernum = userinfo.getOwnernum();

                // A member with zero members of their own is not opened.
                if (thisownernum == 0){
                    Toast.makeText(MyCircleFragment1.this.getActivity(), "没有下层推广人员", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();

                    // Stored as Serializable under userinfo, the key MyCircleFragment2 reads from
                    // its arguments.
                    bundle.putSerializable("userinfo", userinfo);

                    mActivity.go_mycircle2(bundle);
                }
            }
        });

        return view;
    }

    private void initListView(){

        Map params = new HashMap();
        // The static userid is sent as text; if getInstance never set it, it goes out as 0.
        params.put("userId", "" + userid);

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

                            // If list is missing, the exception is only printed and the adapter
                            // already in place stays.
                            JSONArray jsonArray = response.getJSONArray("list");
                            List<CircleUser> circleList = new ArrayList<CircleUser>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CircleUser circleUser = new CircleUser();


                                // A missing field throws JSONException for the whole reply, so
                                // nothing from a partly read reply is shown.
                                circleUser.setUserid( jsonObject.getInt("id"));
                                circleUser.setUsername(jsonObject.getString("name"));
                                circleUser.setConsumption(jsonObject.getInt("totalPrice"));
                                circleUser.setOwnernum(jsonObject.getInt("number"));
                                circleUser.setUserphone(jsonObject.getString("phone"));


                                circleList.add(circleUser);
                            }
                            // A fresh list and adapter on every reply replace what was shown
                            // rather than extend it; an empty list clears the rows.
                            MyCircleListAdapter adapter = new MyCircleListAdapter(circleList, MyCircleFragment1.this.getActivity());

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
