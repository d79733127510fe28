/*
 * Shows a paged, sortable, category-filtered list of cloud-purchase goods fetched by POST, with a
 * popup grid for picking a category. onCreateView wires the views and starts two requests:
 * getTitleData fills classifyList for the popup, and checkTitleStatus applies the orderby from the
 * arguments and calls getData for the first page. Sort tabs, category cells, pull-to-refresh and
 * the no-data retry all reset the shared paging state (begin_count, select_count, list) before
 * calling getData. Reaching the end of the list calls getData without a reset, so the next page is
 * appended. getData's success handler turns each JSON item into a map in list, which
 * CloudGoodsClassifyAdapter shows, and then advances begin_count.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudGoodsClassifyAdapter;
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
import org.json.JSONObject;

public class CloudGoodsClassifyFragment extends Fragment {

    private View rootView;
    private BaseActivity mActivity;
    private TextView tv_cloud_all_goods, tv_cloud_popularity_goods, tv_cloud_new_goods, tv_cloud_surplus_change, tv_cloud_all_count_change, tv_cloud_purchase_home_cart;
    private RelativeLayout rl_cloud_surplus_change, rl_cloud_all_count_change, rl_cloud_all_goods, rl_cloud_popularity_goods, rl_cloud_new_goods;
    private ImageView iv_cloud_all_goods, iv_cloud_all_count_change;
    private GridView gv_cloud_goods_classify;
    /**
     * Category maps appended by getTitleData, each with addTime, class_name, deleteStatus, id,
     * img_url and sequence as strings. The popup grid adapter holds this same list object, so it
     * sees later additions and clears.
     */
    private List classifyList = new ArrayList();
    private PopupWindow popupWindow;
    private LayoutInflater layoutInflater;
    private View popupWindowView;
    private CloudGoodsClassifyAdapter cloudGoodsClassifyAdapter;
    private PullToRefreshListView listView;
    private ListView listview;
    /**
     * Goods maps for the current query, one per item, each holding a nested cloudPurchaseGoods
     * map. CloudGoodsClassifyAdapter receives this same list object, so every reset clears it and
     * then calls notifyDataSetChanged to empty the rows on screen. It is set to null in onDetach.
     */
    private List list = new ArrayList();
    /**
     * An empty string means the parameter is left out of the request in getData. The same applies
     * to ordertype and classId.
     */
    private String orderby = "";
    private String ordertype = "";
    private String classId = "";
    /**
     * Direction toggle for the price sort. checkTitleStatus flips it each time goods_price is
     * chosen and sets it back to false when any other sort is chosen.
     */
    private boolean cloud_all_count_up = false;
    private boolean cloud_all_count_down = false;
    /**
     * Offset of the next page to request. It starts at 0 and grows by select_count after each
     * successful page, giving 0, 20, 40 and so on.
     */
    private int begin_count = 0;
    // true while a page asked for at the end of the list is out, so that its offset is not asked for twice
    private boolean loading;
    /**
     * Page size sent as select_count; every reset sets it back to 20.
     */
    private int select_count = 20;
    private LinearLayout ll_goods_classify_title;
    /**
     * True while the category popup is open. The header tap reads it to choose between opening and
     * closing, and the dismiss listener sets it back to false.
     */
    private boolean popupWindowShow = false;
    private PopupWindowGridViewAdapter popupWindowGridViewAdapter;

    /**
     * Returns a new fragment without arguments. onCreateView calls containsKey on getArguments()
     * directly, so the caller must set a Bundle before the view is created; the Bundle may carry
     * orderby.
     */
    public static CloudGoodsClassifyFragment getInstance() {
        return new CloudGoodsClassifyFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getData's error handler checks rootView, so once it is null here a late failure returns
        // without touching any views.
        rootView = null;
        list = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_goods_classify,
                container, false);
        mActivity = (BaseActivity) getActivity();
        layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This dialog is hidden by whichever start-up request answers, since both handlers call
        // hideProcessDialog.
        mActivity.showProcessDialog();

        iv_cloud_all_goods = (ImageView) rootView
                .findViewById(R.id.iv_cloud_all_goods);
        //获取传回数据
        Bundle bundle = getArguments();
        if (bundle.containsKey("orderby")) {
            orderby = bundle.getString("orderby");
        }
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                }
            }
        });
        // The fragment does not ask for an options menu, so the framework does not call
        // onCreateOptionsMenu for it.
        setHasOptionsMenu(false);
        // Categories are requested now so that the popup can open without waiting; the result
        // lands in classifyList.
        getTitleData();
        tv_cloud_purchase_home_cart = (TextView) rootView
                .findViewById(R.id.go_login);
        tv_cloud_purchase_home_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.go_cloud_cart(null);
            }
        });


        rootView.findViewById(R.id.iv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.go_search_purchase();
            }
        });

        ((TextView) rootView.findViewById(R.id.iv_index)).setText("商品列表");

        ll_goods_classify_title = (LinearLayout) rootView.findViewById(R.id.ll_goods_classify_title);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);

        rl_cloud_all_goods = (RelativeLayout) rootView.findViewById(R.id.rl_cloud_all_goods);
        rl_cloud_popularity_goods = (RelativeLayout) rootView.findViewById(R.id.rl_cloud_popularity_goods);
        rl_cloud_new_goods = (RelativeLayout) rootView.findViewById(R.id.rl_cloud_new_goods);
        rl_cloud_surplus_change = (RelativeLayout) rootView.findViewById(R.id.rl_cloud_surplus_change);
        rl_cloud_all_count_change = (RelativeLayout) rootView.findViewById(R.id.rl_cloud_all_count_change);

        tv_cloud_all_goods = (TextView) rootView.findViewById(R.id.tv_cloud_all_goods);
        // The category header starts grey and turns white only while the popup is open.
        rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.gray));
        tv_cloud_popularity_goods = (TextView) rootView.findViewById(R.id.tv_cloud_popularity_goods);
        tv_cloud_new_goods = (TextView) rootView.findViewById(R.id.tv_cloud_new_goods);
        tv_cloud_surplus_change = (TextView) rootView.findViewById(R.id.tv_cloud_surplus_change);
        tv_cloud_all_count_change = (TextView) rootView.findViewById(R.id.tv_cloud_all_count_change);
        // checkTitleStatus writes to this image and to the four sort texts, so all of them must be
        // looked up before it runs; it also requests the first page.
        iv_cloud_all_count_change = (ImageView) rootView.findViewById(R.id.iv_cloud_all_count_change);
        //首次运行，对选中情况做处理
        checkTitleStatus();

        // Toggles the category popup. If it is open, the tap dismisses it. If it is closed and
        // categories are loaded, the popup is built and shown under the title row. If it is closed
        // and no categories have arrived yet, getTitleData is retried instead of showing an empty
        // grid.
        rl_cloud_all_goods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!popupWindowShow) {
                    popupWindowShow = true;
                    if (classifyList != null && classifyList.size() > 0) {
                        // A fresh layout is inflated on each opening. The grid adapter is created
                        // only the first time; after that it is just notified, so its cells work
                        // out again from classId which category is red.
                        popupWindowView = layoutInflater.inflate(R.layout.dialog_cloud_goods_classify, null);
                        gv_cloud_goods_classify = (GridView) popupWindowView.findViewById(R.id.gv_cloud_goods_classify);
                        if (popupWindowGridViewAdapter == null) {
                            popupWindowGridViewAdapter = new PopupWindowGridViewAdapter(mActivity, classifyList);
                            gv_cloud_goods_classify.setAdapter(popupWindowGridViewAdapter);
                        } else {
                            popupWindowGridViewAdapter.notifyDataSetChanged();
                        }
                        // Tapping group_transport closes the popup and restores the header's
                        // closed look: down arrow and grey background.
                        View group_transport = popupWindowView.findViewById(R.id.group_transport);
                        group_transport.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                iv_cloud_all_goods.setImageResource(R.mipmap.pull_down);
                                rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.gray));
                                popupWindowShow = false;
                            }
                        });
                        // The PopupWindow and its dismiss listener are created once and reused.
                        // Whichever way the popup closes, including a category pick, the listener
                        // clears popupWindowShow and restores the arrow and the grey background.
                        if (popupWindow == null) {
                            popupWindow = new PopupWindow(popupWindowView);
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    popupWindowShow = false;
                                    iv_cloud_all_goods.setImageResource(R.mipmap.pull_down);
                                    rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.gray));
                                }
                            });
                        }
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        // A background drawable together with focusable and outside-touchable lets
                        // a touch outside the popup, or the back key, dismiss it.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        iv_cloud_all_goods.setImageResource(R.mipmap.pull_up);
                        rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.white));
                        popupWindow.showAsDropDown(ll_goods_classify_title);
                    } else {
                        // No categories yet: the flag returns to false and the list is emptied so
                        // the refetch does not duplicate entries. The next tap can then open the
                        // popup.
                        popupWindowShow = false;
                        mActivity.showProcessDialog();
                        classifyList.clear();
                        getTitleData();
                    }
                } else {
                    // Setting the flag here is undone at once, because dismiss() fires the dismiss
                    // listener, which sets popupWindowShow back to false.
                    popupWindowShow = true;
                    popupWindow.dismiss();
                }
            }
        });
        // Each sort tab stores its server orderby key, and checkTitleStatus then recolours the
        // tabs and reloads from the first page. Tapping the price tab again flips between
        // descending and ascending; tapping any other tab again only reloads.
        rl_cloud_popularity_goods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                orderby = "popularity";
                //对选中情况做处理
                checkTitleStatus();
                rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        });
        rl_cloud_new_goods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                orderby = "addTime";
                //对选中情况做处理
                checkTitleStatus();
                rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        });
        rl_cloud_surplus_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                orderby = "purchased_times";
                //对选中情况做处理
                checkTitleStatus();
                rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        });
        rl_cloud_all_count_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                orderby = "goods_price";
                //对选中情况做处理
                checkTitleStatus();
                rl_cloud_all_goods.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        });

        listview = listView.getRefreshableView();
        // Pull-to-refresh restarts the query from offset 0 with the current sort and category. It
        // calls notifyDataSetChanged on cloudGoodsClassifyAdapter, which exists only after
        // getData's success handler has run once.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                list.clear();
                cloudGoodsClassifyAdapter.notifyDataSetChanged();
                begin_count = 0;
                select_count = 20;
                getData();
            }
        });
        // Reaching the last row appends the page at begin_count. Both handlers in getData clear
        // loading, so after a failed page the user can retry by scrolling to the end again.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!loading) {
                    loading = true;
                    getData();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    //获取分类
    private void getTitleData() {
        // Posts the base parameters from getParaMap to the class list endpoint and appends one map
        // per entry of the data array to classifyList. The dialog is hidden in both handlers, so
        // the screen is never left blocked by this request.
        RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Map paraMap = mActivity.getParaMap();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/cloudpurchase_class_list.htm",
                new Response.Listener<JSONObject>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(JSONObject result) {

                        try {
                            JSONArray dataList = result.getJSONArray("data");
                            for (int i = 0; i < dataList.length(); i++) {
                                JSONObject data = dataList.getJSONObject(i);
                                // getString throws when a key is missing, unlike the has() checks
                                // in getData. One incomplete entry therefore ends the loop:
                                // entries added before it stay and the rest are skipped.
                                Map map = new HashMap();
                                map.put("addTime", data.getString("addTime"));
                                map.put("class_name", data.getString("class_name"));
                                map.put("deleteStatus", data.getString("deleteStatus"));
                                map.put("id", data.getString("id"));
                                map.put("img_url", data.getString("img_url"));
                                map.put("sequence", data.getString("sequence"));
                                classifyList.add(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The success handler passes 0 and the error handler below passes 1. On
                        // error classifyList is left unchanged, so the next header tap retries the
                        // request.
                        mActivity.hideProcessDialog(0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.hideProcessDialog(1);
                    }
                }, paraMap);
        mRequestQueue.add(request);
    }


    //获取数据
    private void getData() {
        // Builds a POST for one page of goods: the base parameters plus begin_count and
        // select_count, with orderby, ordertype and class_id added only when they are non-empty.
        // After one tap on the price tab, for example, the request carries begin_count 0,
        // select_count 20, orderby goods_price and ordertype desc.
        Map paraMap = mActivity.getParaMap();
        paraMap.put("begin_count", begin_count);
        paraMap.put("select_count", select_count);
        if (!"".equals(orderby)) {
            paraMap.put("orderby", orderby);
        }
        if (!"".equals(ordertype)) {
            paraMap.put("ordertype", ordertype);
        }
        if (!"".equals(classId)) {
            paraMap.put("class_id", classId);
        }
        RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/cloudpurchase_goods_list.htm",
                new Response.Listener<JSONObject>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(JSONObject result) {
                        // Cleared first so that any response, whatever its content, allows the
                        // next end-of-list load.
                        loading = false;
                        // onDetach drops the list: an answer that comes after the screen is gone is ignored.
                        if (list == null) {
                            return;
                        }

                        try {
                            JSONArray dataList = result.getJSONArray("data");
                            for (int i = 0; i < dataList.length(); i++) {
                                JSONObject data = dataList.getJSONObject(i);
                                Map map = new HashMap();
                                // Each of these fields is optional. A missing key becomes an empty
                                // string, and a present value is turned into text by string
                                // concatenation, so numbers and booleans are stored in their
                                // string form.
                                map.put("addTime", data.has("addTime") ? data.get("addTime") + "" : "");
                                map.put("deleteStatus", data.has("deleteStatus") ? data.get("deleteStatus") + "" : "");
                                map.put("goods_id", data.has("goods_id") ? data.get("goods_id") + "" : "");
                                map.put("id", data.has("id") ? data.get("id") + "" : "");
                                map.put("period", data.has("period") ? data.get("period") + "" : "");
                                map.put("purchased_times", data.has("purchased_times") ? data.get("purchased_times") + "" : "");
                                map.put("status", data.has("status") ? data.get("status") + "" : "");
                                // cloudPurchaseGoods is required: getJSONObject throws when it is
                                // absent, which ends the loop and keeps only the items parsed
                                // before it.
                                JSONObject goodsData = data.getJSONObject("cloudPurchaseGoods");
                                Map goodsMap = new HashMap();
                                goodsMap.put("addTime", goodsData.has("addTime") ? goodsData.get("addTime") + "" : "");
                                goodsMap.put("class_id", goodsData.has("class_id") ? goodsData.get("class_id") + "" : "");
                                goodsMap.put("deleteStatus", goodsData.has("deleteStatus") ? goodsData.get("deleteStatus") + "" : "");
                                goodsMap.put("goods_description", goodsData.has("goods_description") ? goodsData.get("goods_description") + "" : "");
                                goodsMap.put("goods_detail", goodsData.has("goods_detail") ? goodsData.get("goods_detail") + "" : "");
                                goodsMap.put("goods_id", goodsData.has("goods_id") ? goodsData.get("goods_id") + "" : "");
                                goodsMap.put("goods_name", goodsData.has("goods_name") ? goodsData.get("goods_name") + "" : "");
                                goodsMap.put("goods_price", goodsData.has("goods_price") ? goodsData.get("goods_price") + "" : "");
                                goodsMap.put("id", goodsData.has("id") ? goodsData.get("id") + "" : "");
                                goodsMap.put("least_integral", goodsData.has("least_integral") ? goodsData.get("least_integral") + "" : "");
                                goodsMap.put("least_rmb", goodsData.has("least_rmb") ? goodsData.get("least_rmb") + "" : "");
                                goodsMap.put("pay_type", goodsData.has("pay_type") ? goodsData.get("pay_type") + "" : "");
                                goodsMap.put("primary_photo", goodsData.has("primary_photo") ? goodsData.get("primary_photo") + "" : "");
                                goodsMap.put("secondary_photo", goodsData.has("secondary_photo") ? goodsData.get("secondary_photo") + "" : "");
                                map.put("cloudPurchaseGoods", goodsMap);
                                list.add(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // list.size() counts every page loaded so far, so the no-data view appears
                        // only when the first page is empty; an empty later page leaves the list
                        // visible.
                        if (list.size() == 0) {
                            rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                            // The retry button resets list and the paging fields, then reloads
                            // through GetDataTask.
                            rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (FastDoubleClickTools.isClickAllowed()) {
                                        list.clear();
                                        begin_count = 0;
                                        select_count = 20;
                                        mActivity.showProcessDialog();
                                        new GetDataTask().execute();
                                    }
                                }
                            });
                            listView.setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // The adapter is created on the first response and bound to list. Later
                        // responses only notify it, because it reads the same list object.
                        if (cloudGoodsClassifyAdapter == null) {
                            cloudGoodsClassifyAdapter = new CloudGoodsClassifyAdapter(mActivity, list);
                            listView.setAdapter(cloudGoodsClassifyAdapter);
                        } else {
                            cloudGoodsClassifyAdapter.notifyDataSetChanged();
                        }
                        // Advances by the requested page size, not by the number of items
                        // received: a reply of 7 items at offset 20 still moves the next offset to
                        // 40.
                        begin_count = begin_count + select_count;
                        // Stops the pull-to-refresh indicator whichever way this load was started.
                        listView.onRefreshComplete();
                        mActivity.hideProcessDialog(0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        // rootView is null after onDetach, so a failure that arrives later returns
                        // before touching any views.
                        if (rootView == null) {
                            return;
                        }
                        // Any failure, on the first page or a later one, hides the list and shows
                        // the no-data view. Its retry button restarts from offset 0.
                        rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (FastDoubleClickTools.isClickAllowed()) {
                                    list.clear();
                                    begin_count = 0;
                                    select_count = 20;
                                    mActivity.showProcessDialog();
                                    new GetDataTask().execute();
                                }
                            }
                        });
                        listView.setVisibility(View.GONE);

                        mActivity.hideProcessDialog(1);
                    }
                }, paraMap);
        mRequestQueue.add(request);
    }

    //对选中情况做处理
    private void checkTitleStatus() {
        // Recolours the four sort tabs for the current orderby, sets ordertype, then resets paging
        // and calls getData. popularity, addTime and purchased_times clear ordertype and the price
        // direction, so the next price tap starts at desc. For goods_price each call flips the
        // direction: the first call shows priceup and sends desc, the second shows pricedown and
        // sends asc, the third sends desc again. An empty or unknown orderby recolours no tab and
        // just reloads.
        if ("popularity".equals(orderby)) {
            cloud_all_count_up = false;
            cloud_all_count_down = false;
            ordertype = "";
            iv_cloud_all_count_change.setImageResource(R.mipmap.priceno);
            tv_cloud_popularity_goods.setTextColor(mActivity.getResources().getColor(R.color.red));
            tv_cloud_new_goods.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_surplus_change.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_all_count_change.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
        } else if ("addTime".equals(orderby)) {
            cloud_all_count_up = false;
            cloud_all_count_down = false;
            ordertype = "";
            iv_cloud_all_count_change.setImageResource(R.mipmap.priceno);
            tv_cloud_popularity_goods.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_new_goods.setTextColor(mActivity.getResources().getColor(R.color.red));
            tv_cloud_surplus_change.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_all_count_change.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
        } else if ("purchased_times".equals(orderby)) {
            cloud_all_count_up = false;
            cloud_all_count_down = false;
            ordertype = "";
            iv_cloud_all_count_change.setImageResource(R.mipmap.priceno);
            tv_cloud_popularity_goods.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_new_goods.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_surplus_change.setTextColor(mActivity.getResources().getColor(R.color.red));
            tv_cloud_all_count_change.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
        } else if ("goods_price".equals(orderby)) {
            tv_cloud_popularity_goods.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_new_goods.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_surplus_change.setTextColor(mActivity.getResources().getColor(R.color.cloud_text_grey));
            tv_cloud_all_count_change.setTextColor(mActivity.getResources().getColor(R.color.red));
            if (cloud_all_count_up) {
                iv_cloud_all_count_change.setImageResource(R.mipmap.pricedown);
                cloud_all_count_up = false;
                ordertype = "asc";
            } else if (!cloud_all_count_up) {
                iv_cloud_all_count_change.setImageResource(R.mipmap.priceup);
                cloud_all_count_up = true;
                ordertype = "desc";
            }
        }
        // This part runs for every orderby, including the first call from onCreateView, where no
        // adapter exists yet; that is why the adapter is checked for null.
        mActivity.showProcessDialog();
        list.clear();
        if (cloudGoodsClassifyAdapter != null) {
            cloudGoodsClassifyAdapter.notifyDataSetChanged();
        }
        begin_count = 0;
        select_count = 20;
        getData();
    }

    /**
     * Calls getData from doInBackground and returns an empty array; onPostExecute adds nothing
     * beyond the superclass. Both no-data retry buttons use this task after resetting list and the
     * paging fields.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            String[] str = new String[0];
            getData();
            return str;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_main; its action_index item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // action_index opens the index screen and consumes the event; every other item is passed
        // to the superclass.
        if (item.getItemId() == R.id.action_index) {
            mActivity.go_index();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Caches a grid cell's image and label. getView stores it as the view tag, so a recycled
     * convertView reuses the children it already looked up.
     */
    private static class PopupWindowViewHolder {
        private SimpleDraweeView sv_cloud_goods_classify;
        private TextView tv_cloud_goods_classify;
    }

    /**
     * Grid adapter for the category popup. It holds the classifyList object itself, so once
     * notified its cells reflect categories added by getTitleData.
     */
    private class PopupWindowGridViewAdapter extends BaseAdapter {
        private BaseActivity mainActivity;
        private List classList;
        private LayoutInflater inflaterAdapter;

        public PopupWindowGridViewAdapter(BaseActivity mainActivity, List list) {
            this.mainActivity = mainActivity;
            this.classList = list;
            inflaterAdapter = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One extra cell for the leading all-goods entry: with 3 categories the grid has 4
            // cells, and position 2 maps to classList index 1.
            return classList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Returns null for every position; getView reads classList directly instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            PopupWindowViewHolder viewHolder;
            if (convertView != null) {
                view = convertView;
                viewHolder = (PopupWindowViewHolder) view.getTag();
            } else {
                view = inflaterAdapter.inflate(R.layout.item_dialog_cloud_goods_classify, null);
                viewHolder = new PopupWindowViewHolder();
                viewHolder.sv_cloud_goods_classify = (SimpleDraweeView) view.findViewById(R.id.sv_cloud_goods_classify);
                viewHolder.tv_cloud_goods_classify = (TextView) view.findViewById(R.id.tv_cloud_goods_classify);
                view.setTag(viewHolder);
            }
            // Position 0 clears the category filter. An empty classId removes class_id from
            // the request and marks this cell red.
            if (position == 0) {
                viewHolder.tv_cloud_goods_classify.setText(mainActivity.getResources().getString(R.string.cloud_all_goods));
                // The all-goods cell shows a local icon, passed by its resource name.
                BaseActivity.displayImage(getResources().getResourceName(R.mipmap.cloud_all_red), viewHolder.sv_cloud_goods_classify);
                if ("".equals(classId)) {
                    viewHolder.tv_cloud_goods_classify.setTextColor(mainActivity.getResources().getColor(R.color.red));
                } else {
                    viewHolder.tv_cloud_goods_classify.setTextColor(mainActivity.getResources().getColor(R.color.cloud_text_grey));
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first fires the popup's dismiss listener, which restores the
                        // header's arrow and grey background before the filter is cleared.
                        popupWindow.dismiss();
                        list.clear();
                        classId = "";
                        tv_cloud_all_goods.setText(mainActivity.getResources().getString(R.string.cloud_all_goods));
                        tv_cloud_all_goods.setTextColor(mainActivity.getResources().getColor(R.color.red));
                        // The click parameter shadows the outer view, so this changes only the
                        // background of the tapped cell.
                        view.setBackgroundResource(R.color.white);
                        mActivity.showProcessDialog();
                        list.clear();
                        if (cloudGoodsClassifyAdapter != null) {
                            cloudGoodsClassifyAdapter.notifyDataSetChanged();
                        }
                        begin_count = 0;
                        select_count = 20;
                        getData();
                    }
                });
            } else {
                // position - 1 skips the all-goods cell at the front.
                final Map map = (Map) classList.get(position - 1);
                viewHolder.tv_cloud_goods_classify.setText((String) map.get("class_name"));
                BaseActivity.displayImage(map.get("img_url").toString(), viewHolder.sv_cloud_goods_classify);
                // Ids are stored as strings by getTitleData, so they compare directly with
                // classId.
                if (classId.equals(map.get("id"))) {
                    viewHolder.tv_cloud_goods_classify.setTextColor(mainActivity.getResources().getColor(R.color.red));
                } else {
                    viewHolder.tv_cloud_goods_classify.setTextColor(mainActivity.getResources().getColor(R.color.cloud_text_grey));
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        mActivity.showProcessDialog();
                        // The chosen id becomes classId and the header shows the category name in
                        // red. Paging then restarts from offset 0 with the current sort kept.
                        classId = (String) map.get("id");
                        tv_cloud_all_goods.setText((String) map.get("class_name"));
                        tv_cloud_all_goods.setTextColor(mainActivity.getResources().getColor(R.color.red));
                        list.clear();
                        if (cloudGoodsClassifyAdapter != null) {
                            cloudGoodsClassifyAdapter.notifyDataSetChanged();
                        }
                        begin_count = 0;
                        select_count = 20;
                        getData();
                    }
                });
            }
            return view;
        }
    }
}
