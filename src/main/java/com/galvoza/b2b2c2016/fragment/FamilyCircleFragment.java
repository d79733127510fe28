/*
 * Lists the current user's family-circle members page by page and opens a member's detail screen
 * on tap. The user id comes in through getInstance into a static field. onCreateView sets up the
 * toolbar and a pull-to-refresh list, loads the first page with init, and wires search, refresh
 * and item clicks. init posts userId, start and length to the list endpoint, copies each reply
 * entry into ulist, appends ulist to newlist, and binds or refreshes the adapter over newlist.
 * select looks a member up by phone and shows only that result until the next page load.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.FamilyCirecleAdapter;
import com.galvoza.b2b2c2016.models.UFamilyCircle;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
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

public class FamilyCircleFragment extends Fragment {
    /**
     * The field is static, so getInstance sets it for every instance and the last call wins. Each
     * request sends it as text through userid+"", and item clicks pass it on as currentId.
     */
    private static int userid;
    private PullToRefreshListView pullToRefreshListView;
    private BaseActivity mActivity;
    private EditText et_phone;
    private ImageView select;
    /**
     * startpage is the offset of the next page and length is the page size. For example, startpage
     * goes from 0 to 20 and then to 40 after two pull-ups.
     */
    private int startpage=0,length=20;//初始界面为0，上拉界面有20数据
    /**
     * newlist collects every loaded page and is the list the paged adapter shows. ulist holds only
     * the page being loaded and is emptied before each new request, so no page is appended to
     * newlist twice.
     */
    private List<UFamilyCircle> newlist;
    private List<UFamilyCircle> ulist;
    private ListView familyList;
    /**
     * Stays null until the first page arrives. init then creates it and afterwards only notifies
     * it, and select sets it back to null.
     */
    FamilyCirecleAdapter adapter;

    public static FamilyCircleFragment getInstance(Bundle bundle){
        userid=bundle.getInt("user_id");
        return new FamilyCircleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_familycircle,null);
        et_phone= (EditText) view.findViewById(R.id.et_phone);
        select= (ImageView) view.findViewById(R.id.select);
        Toolbar toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("家人圈");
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
       pullToRefreshListView= (PullToRefreshListView) view.findViewById(R.id.familycircle_listview);
        // BOTH turns on pull-down (reload from offset 0) and pull-up (next page), which the
        // listener below handles.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        familyList= pullToRefreshListView.getRefreshableView();

        ulist=new ArrayList<>();

        newlist=new ArrayList<>();

        init(userid+"",startpage,length);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone=et_phone.getText().toString();
                // Empty input gets the prompt toast. Anything else is sent as typed, with no
                // format check.
                if ("".equals(phone)||phone==null){
                    Toast.makeText(getActivity(),"请输入手机号",Toast.LENGTH_SHORT).show();
                }else {

                    select(phone);
                }




            }
        });



        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            //下啦刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
              // Resets the offset and empties both lists. It notifies the adapter so the old rows
              // go away before the first page is requested again.
              startpage=0;
                newlist.clear();
              ulist.clear();
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }

                init(userid+"",startpage,length);
            }

            //上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves the offset on by one page, for example from 20 to 40. newlist keeps the
                // earlier rows, so the new page is appended after them.
                startpage=startpage+length;

                ulist.clear();
                init(userid+"",startpage,length);

            }
        });

        familyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent's adapter, so it works with whichever adapter
                // is set, the paged one or the search result.
                UFamilyCircle uFamilyCircle= (UFamilyCircle) parent.getAdapter().getItem(position);
                String uid=uFamilyCircle.getUserId();
                Bundle bundle=new Bundle();
                bundle.putString("uid",uid);
                // The tapped member becomes uid and the logged-in user becomes currentId, which
                // are the keys FamilyCircleDetileFragment.getInstance reads.
                bundle.putString("currentId",userid+"");
                mActivity.go_familycirecledetile(bundle);



            }
        });

        return view;
    }

    private void select(String phone) {
        final List<UFamilyCircle> selectlist=new ArrayList<UFamilyCircle>();
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("mobile",phone);
        final RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        NormalPostRequest mNormalPostRequest = new NormalPostRequest(mActivity,
                mActivity.getAddress()+"/app/select.htm",
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Only the first entry of list is shown. An empty list makes
                            // getJSONObject(0) throw JSONException, which is caught and printed,
                            // and the current list stays on screen.
                            JSONArray data=response.getJSONArray("list");
                            JSONObject object=data.getJSONObject(0);

                                UFamilyCircle familyCircle=new UFamilyCircle();
                                familyCircle.setUserface(object.getString("photo"));
                                familyCircle.setUserId(object.getString("id"));
                                familyCircle.setUserphone(object.getString("phone"));
                                familyCircle.setUsername(object.getString("name"));
                                selectlist.add(familyCircle);
                            // A new local adapter replaces the paged one on the list view.
                            // The adapter field is dropped, so the next page puts the paged list back.
                            FamilyCirecleAdapter adapter=new FamilyCirecleAdapter(selectlist,getActivity());
                            familyList.setAdapter(adapter);
                            FamilyCircleFragment.this.adapter=null;


                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.hideProcessDialog(1);
                    }
                }, 	map);
        mRequestQueue.add(mNormalPostRequest);

    }

    private  void  init(String userid,int start,int length){
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("userId",userid);
        map.put("start",start);
                map.put("length",length);
        final RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        NormalPostRequest mNormalPostRequest = new NormalPostRequest(mActivity,mActivity.getAddress()+"/app/hui.htm",
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        // Called before parsing, and again in the error listener, so the pull
                        // indicator stops whether or not the reply parses.
                        pullToRefreshListView.onRefreshComplete();
                        try {
                          JSONArray data=response.getJSONArray("list");
                            // A reply with an empty list adds nothing. Pulling up past the end
                            // therefore leaves the rows unchanged while startpage keeps growing.
                            for (int i=0;i<data.length();i++){
                                JSONObject object=data.getJSONObject(i);
                                UFamilyCircle familyCircle=new UFamilyCircle();
                                familyCircle.setUserface(object.getString("photo"));
                                familyCircle.setUserId(object.getString("id"));
                                familyCircle.setUserphone(object.getString("phone"));
                                familyCircle.setUsername(object.getString("name"));
                                ulist.add(familyCircle);
                            }

                            // ulist is not cleared after this step, so both pull handlers clear it
                            // before they request.
                            newlist.addAll(ulist);

                            // On the first page or after a search, an adapter is built over
                            // newlist and bound. Otherwise the same newlist has changed in place
                            // and a notify is enough.
                            if (adapter!=null){
                                adapter.notifyDataSetChanged();
                            }else {
                                adapter=new FamilyCirecleAdapter(newlist,getActivity());
                                familyList.setAdapter(adapter);

                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pullToRefreshListView.onRefreshComplete();
                        mActivity.hideProcessDialog(1);
                    }
                }, 	map);
        mRequestQueue.add(mNormalPostRequest);

    }
}
