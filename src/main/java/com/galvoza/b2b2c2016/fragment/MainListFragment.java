/*
 * Shows a pull-to-refresh list of goods for the ids value and title passed in the fragment
 * arguments. It loads ten rows per page by POST and appends each page to one shared list.
 * onActivityCreated reads the arguments, sets up the toolbar and listeners, then requests page
 * one. Pulling from the top resets to page one and empties the list, and stopping a scroll on the
 * last row asks for the next page. initData sends currentPage, and its callbacks append rows to
 * dataList, create the adapter on the first reply with rows or notify it after that, and end the
 * refresh indicator. GoodsListAdapter holds the same dataList object, so it shows each change once
 * notified.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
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

public class MainListFragment extends Fragment{

    /**
     * 组件
     */
    Toolbar toolbar;
    /**
     * Set in onActivityCreated; initData and its callbacks use it for the request queue, the base
     * address and the dialog calls, so no request may start before it is set.
     */
    private BaseActivity mActivity;
    View view;
    /**
     * 自定义组件
     */
    PullToRefreshListView indexPullToRefreshListView;
    ListView listview;
    /**
     * 变量
     */
    String levelid;
    String title;
    /**
     * Page number sent as start: it begins at 1, a pull refresh resets it to 1, reaching the
     * bottom raises it by one and a failed request lowers it by one.
     */
    int currentPage=1;
    /**
     * Stays null until the first reply that has rows; after that the same adapter is kept and only
     * notified.
     */
    GoodsListAdapter mAdapter;
    /**
     * Rows are maps with keys id, goods_main_photo, goods_name, goods_current_price and coupon.
     * The adapter holds this very list, so it is changed in place and never replaced.
     */
    List dataList=new ArrayList();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the toolbar and the list widget are found here; the arguments and listeners wait
        // for onActivityCreated, when the hosting activity is known.
        view = inflater.inflate(R.layout.plaza_product, container, false);
        /**
         * 组件定义
         */
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        /**
         * 自定义list
         */
        indexPullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.index_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /**
         * 获取传过来的id
         */
        Bundle bd=getArguments();
        // Needs fragment arguments holding ids and title; without any arguments bd is null and
        // this line throws.
        levelid=bd.getString("ids");
        title=bd.getString("title");
        toolbar.setTitle(title);
        // The cast needs the host to be a BaseActivity, which supplies setSupportActionBar,
        // getAddress and the dialog calls used below.
        mActivity = (BaseActivity)getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action runs only when isClickAllowed() returns true.
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                }
            }
        });
        indexPullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.index_list);
        // The inner ListView gets the adapter and the scroll listener; the wrapper only handles
        // the pull gesture.
        listview=indexPullToRefreshListView.getRefreshableView();
        // Only a pull from the top triggers onRefresh; later pages come from the scroll listener
        // below.
        indexPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        indexPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the request makes the old rows leave the shared list, and the
                // list view, at once. The new rows are appended in onResponse.
                currentPage=1;
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                initData();
            }
        });
        indexPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public  void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

            }
        });
        //设置滑动事件，滚动到底部时加载下一页
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() -1)) {
                            // Raised before the request is sent; onErrorResponse lowers it again,
                            // so a failed page 2 leaves currentPage at 1.
                            currentPage++;
                            initData();
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // First load of page 1; mActivity and listview are already set, and onResponse needs both.
        initData();

    }
    //调用服务器，获得需要的数据
    public void initData(){
        // Each call queues one separate request, and each successful reply appends its rows to
        // dataList.
        Map params = new HashMap();
		params.put("Ids", levelid);
        // The page number goes out as a decimal string, so currentPage 3 gives start=3; length is
        // always 10.
        params.put("start", currentPage+"");
        params.put("length", "10");
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
                mActivity.getAddress()+"/app/beverage.htm",
				new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Map goods_map;
                        try {
                            JSONObject oj;
                            // A reply without list1, or with something other than an array there,
                            // throws JSONException and lands in the catch below.
                            JSONArray sharelist = response.getJSONArray("list1");
                            if(sharelist.length() > 0){
                                for (int i=0;i<sharelist.length();i++) {
                                    // Each element is read in its string form and parsed into a
                                    // fresh JSONObject; any missing key below throws
                                    // JSONException.
                                    oj = new JSONObject(sharelist.getString(i));
                                    goods_map = new HashMap();
                                    goods_map.put("id",oj.getInt("id"));
                                    goods_map.put("goods_main_photo",oj.getString("photo"));
                                    goods_map.put("goods_name", oj.getString("name"));
                                    goods_map.put("goods_current_price",oj.getString("price"));
                                    goods_map.put("coupon", oj.getString("coupon"));
                                    // Rows are appended, not replaced, so pages pile up in order.
                                    // If a key is missing partway through a page, the rows added
                                    // before it stay in dataList.
                                    dataList.add(goods_map);
                                }
                                //更新ListView
                                if (mAdapter!= null) {
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                   // Built once around dataList itself, so later notifies show
                                   // both the appends and the clear done in onRefresh.
                                   mAdapter = new GoodsListAdapter(mActivity, dataList);
                                    listview.setAdapter(mAdapter);
                                }
                                mActivity.hideProcessDialog(0);
                                indexPullToRefreshListView.onRefreshComplete();
                            }else{
                                mActivity.hideProcessDialog(0);
                                Toast.makeText(mActivity, "没有数据了！", Toast.LENGTH_SHORT).show();
                                indexPullToRefreshListView.onRefreshComplete();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures still end the pull indicator, so the list does not
                            // stay in its refreshing state.
                            indexPullToRefreshListView.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request failure the indicator is reset and dataList is left as it
						// was. The page number goes back, so the next try asks for the same page.
						mActivity.hideProcessDialog(1);
                        indexPullToRefreshListView.onRefreshComplete();
                        currentPage--;
					}
				}, params);
		requestQueue.add(request);
    }
    /**
     * Binds each map in the shared list to an item_goods_list row and reuses recycled rows through
     * a ViewHolder kept in the view's tag.
     */
    class GoodsListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        BaseActivity mActivity;
        List list;
        public GoodsListAdapter(BaseActivity mActivity, List list) {
            this.mActivity = mActivity;
            this.list = list;
            this.inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the map; getView reads the map straight from list.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            GoodsListAdapter.ViewHolder viewHolder;
            // Inflates the row and looks up its child views only for a new row; a recycled row
            // returns them from its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_goods_list,null);
                viewHolder = new GoodsListAdapter.ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.goodslist_title);
                viewHolder.imageView = (SimpleDraweeView) view.findViewById(R.id.goodslist_img);
                viewHolder.priceView = (TextView) view.findViewById(R.id.goodslist_price);
                viewHolder.goodslist_evaluate=(TextView)view.findViewById(R.id.goodslist_evaluate);
                viewHolder.discount_type=(TextView)view.findViewById(R.id.discount_type);
                view.setTag(viewHolder);
            }else {
                viewHolder = (GoodsListAdapter.ViewHolder) view.getTag();
            }
            // Final so the click listener below captures this row's map. A new listener is set on
            // every bind, so a recycled view opens the goods it now shows, not the ones it showed
            // before.
            final Map map = (Map) list.get(position);
            viewHolder.titleView.setText(map.get("goods_name").toString());
            viewHolder.titleView.setTag(map.get("id"));
            // For example, price 12.00 and coupon 3 give ￥12.00+券3.
            viewHolder.priceView.setText("￥" + map.get("goods_current_price")+"+券"+map.get("coupon"));
            MainActivity.displayImage(map.get("goods_main_photo").toString(),viewHolder.imageView);
            //隐藏商品标记
            viewHolder.discount_type.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastDoubleClickTools.isClickAllowed()) {
                        // The id is stored as an int; appending the empty string turns it into the
                        // text that go_goods takes.
                        mActivity.go_goods(map.get("id")+"");
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            return view;
        }
        /**
         * Caches the child views, which are looked up once per inflated row.
         */
        public class ViewHolder {
            public TextView titleView;
            public SimpleDraweeView imageView;
            public TextView priceView;
            public TextView goodslist_evaluate;
            public TextView discount_type;
        }
    }
}
