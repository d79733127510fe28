/*
 * Shows a paged list of the user's shared items, loaded by POST from the server's
 * user_share_list.htm endpoint, and lets each row be passed back to the host activity.
 * onCreateView inflates the layout, and onActivityCreated then wires the toolbar, pull-to-refresh
 * and scroll listeners before the first load. Pull-to-refresh resets to page 1 and reaching the
 * bottom advances the page; both call initData, whose response handler appends parsed items to
 * dataList. The fragment and its inner adapter share dataList, currentPage and mAdapter, and the
 * adapter renders rows straight from that list.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.models.PlazaProductInfo;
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

public class PlazaProductFragment extends Fragment {

    /**
     * Set in onActivityCreated; initData dereferences it for getAddress, so no load may start
     * before that callback runs.
     */
    private BaseActivity mActivity;
    View view;
    Toolbar toolbar;

    ListView listview;

    PullToRefreshListView indexPullToRefreshListView;
    ProductListAdapter mAdapter;
    /**
     * Owned by the fragment and handed by reference to the adapter; responses only append to it,
     * and only a pull-to-refresh clears it.
     */
    List<PlazaProductInfo> dataList = new ArrayList<PlazaProductInfo>();
    /**
     * One-based page number sent as the currentPage parameter; raised when the list hits bottom
     * and lowered again when a request fails.
     */
    int currentPage = 1;
    /**
     * Read from the "user" preferences, falling back to an empty string when no id is stored.
     */
    String user_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.plaza_product, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        indexPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.index_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitle("乐分享");
        // The host must be a BaseActivity, since this cast and later calls such as go_addPlaza and
        // hideProcessDialog rely on it.
        mActivity = ((BaseActivity) getActivity());
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.guanbiicon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastDoubleClickTools filters rapid repeat taps so a double tap cannot pop the
                // back stack twice.
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                }
            }
        });

        indexPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.index_list);
        listview = indexPullToRefreshListView.getRefreshableView();

        // Only the top edge pulls to refresh; loading more pages is driven by the scroll listener
        // below instead.
        indexPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        indexPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The adapter wraps this same dataList, so clearing it (and telling the adapter)
                // empties the visible list until the page 1 response arrives.
                currentPage = 1;
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                initData();
            }

        });
        indexPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Checked only when scrolling settles, not on every onScroll. For example,
                        // with 10 rows loaded, resting on row index 9 matches 10 - 1, so the page
                        // moves from 1 to 2 and the next 10 are requested.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) // 到底部了
                        {
                            currentPage++;
                            initData();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Read before the first initData so the initial request already carries the user id.
        user_id = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", "");
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 物品列表
     */
    public void initData() {
        // Request parameters are sent as strings, so the page number is converted by concatenation
        // and the page size is fixed at 10.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user_id);
        params.put("currentPage", currentPage + "");
        params.put("pageSize", "10");
        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity,
                mActivity.getAddress() + "/app/user_share_list.htm",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a "sharelist" array throws JSONException and
                            // falls through to the catch block below.
                            JSONArray jsonArraylist = response
                                    .getJSONArray("sharelist");
                            if (jsonArraylist.length() > 0) {
                                for (int i = 0; i < jsonArraylist.length(); i++) {
                                    PlazaProductInfo info = new PlazaProductInfo();
                                    // Each element is rebuilt from its string form; any missing
                                    // field makes getString throw, stopping the loop while items
                                    // already added stay in dataList.
                                    JSONObject jsproduct = new JSONObject(
                                            jsonArraylist.getString(i));
                                    info.setProductName(jsproduct
                                            .getString("goods_name"));
                                    info.setProductImg(jsproduct
                                            .getString("mainphoto_path"));
                                    info.setProductcount(jsproduct.getString("price"));
                                    info.setProductQuan(jsproduct.getString("coupon"));
                                    info.setTime(jsproduct.getString("addTime"));
                                    info.setGoodsId(jsproduct.getString("goodsId"));
                                    dataList.add(info);
                                }
                                // The adapter is created on the first non-empty response and then
                                // reused; because it holds dataList itself, a notify is enough to
                                // show appended rows.
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter = new ProductListAdapter(
                                            mActivity, dataList);
                                    listview.setAdapter(mAdapter);
                                }
                                mActivity.hideProcessDialog(0);
                                indexPullToRefreshListView.onRefreshComplete();
                            } else {
                                mActivity.hideProcessDialog(0);
                                Toast.makeText(mActivity, "没有数据了！", Toast.LENGTH_SHORT).show();
                                indexPullToRefreshListView.onRefreshComplete();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows added before a parse failure are still published to the list.
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            // Failure paths pass 1 to hideProcessDialog, while both success paths
                            // pass 0.
                            mActivity.hideProcessDialog(1);
                            indexPullToRefreshListView.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.hideProcessDialog(1);
                        indexPullToRefreshListView.onRefreshComplete();
                        // The next try asks for the same page again.
                        currentPage--;
                    }
                }, params);
        requestQueue.add(request);
    }

    private void initUserData() {

    }

    /**
     * Renders rows from the list reference it receives, so changes made by the fragment to
     * dataList appear after notifyDataSetChanged.
     */
    class ProductListAdapter extends BaseAdapter {
        BaseActivity mActivity;
        List<PlazaProductInfo> list;
        LayoutInflater inflater;

        public ProductListAdapter(BaseActivity mActivity,
                                  List<PlazaProductInfo> list) {
            this.mActivity = mActivity;
            this.list = list;
            inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the boxed position rather than the PlazaProductInfo; code needing the item reads
         * list directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.plaza_product_item, null);
                viewHolder = new ViewHolder();
                viewHolder.product_img = (SimpleDraweeView) view
                        .findViewById(R.id.product_img);
                viewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
                viewHolder.money_tv = (TextView) view.findViewById(R.id.money_tv);
                viewHolder.time_tv = (TextView) view.findViewById(R.id.time_tv);
                viewHolder.button_add = (Button) view.findViewById(R.id.button_add);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            PlazaProductInfo plazaproductinfo = list.get(i);
            viewHolder.product_img.setImageURI(Uri.parse(plazaproductinfo.getProductImg()));
            viewHolder.name_tv.setText(plazaproductinfo.getProductName());
            // A coupon counts as absent when empty, null, or the text "null", which org.json
            // getString returns for a JSON null. For example, price 99 with coupon 5 shows
            // "¥99+券5", while a "null" coupon shows "¥99".
            if ("".equals(plazaproductinfo.getProductQuan()) || plazaproductinfo.getProductQuan() == null || "null".equals(plazaproductinfo.getProductQuan())) {
                viewHolder.money_tv.setText("¥" + plazaproductinfo.getProductcount());
            } else {
                viewHolder.money_tv.setText("¥" + plazaproductinfo.getProductcount() + "+券" + plazaproductinfo.getProductQuan());
            }
            viewHolder.time_tv.setText(plazaproductinfo.getTime());
            // The listener is replaced on every bind so that a recycled row always forwards the
            // item at its current position.
            viewHolder.button_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlazaProductInfo plazaproductinfo = list.get(i);
                    mActivity.go_addPlaza(plazaproductinfo);
                }
            });
            return view;
        }

        /**
         * Caches the row's child views so rebinding a recycled row skips repeated lookups.
         */
        public class ViewHolder {
            private SimpleDraweeView product_img;
            private TextView name_tv;
            private TextView money_tv;
            private TextView time_tv;
            private Button button_add;
        }

    }


}
