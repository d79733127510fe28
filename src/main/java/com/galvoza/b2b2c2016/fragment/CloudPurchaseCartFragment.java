/*
 * Shows the cloud-purchase cart as a pull-to-refresh list, lets the user pick rows, change each
 * row's entry count, delete rows in edit mode and pass the selection to checkout. All state lives
 * in dataList, a list of string maps that getData fills from the cart_list response. The adapter,
 * the select-all toggle, the bottom button and getTotalPrice all read and write the "select" and
 * "purchased_times" keys of those maps. getData only appends, so every reload path first clears
 * dataList and resets flag and the select-all icon. Count changes go through dataEdit, which
 * updates the row map and the total only after the server reports success.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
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

/**
 * Hosts the cart screen and must be attached to a BaseActivity, since onCreateView casts the host
 * activity and every request, dialog and navigation call goes through it.
 */
public class CloudPurchaseCartFragment extends Fragment {

    /**
     * Host activity, used for requests, the progress dialog, keyboard hiding, navigation and
     * resources.
     */
    private BaseActivity mActivity;
    private View rootView;
    /**
     * Select-all state. True means the header check shows unchecked, so the next tap on
     * relativeLayout_edit selects every row; false means every row is selected. Row taps and every
     * reload keep it in step with the rows.
     */
    private boolean flag = true;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Rows of the cart, each a HashMap with string keys id, purchased_times, lottery_id,
     * purchased_left_times, goods_name, primary_photo, least_rmb, goods_price and select. The
     * adapter binds straight from this list, so edits to a map show on the next redraw.
     */
    private List dataList;
    /**
     * Set by the checkout listener to whether any row has "select" reading "1"; it is only read
     * inside that listener.
     */
    private boolean selected = false;
    private MyAdapter myAdapter;
    private Button btn_cloud_purchase_cart;
    private TextView tv_cloud_purchase_cart_price;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast is needed because setSupportActionBar, the dialog helpers, getParaMap and
        // getAddress come from BaseActivity.
        mActivity = (BaseActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_cloud_purchase_cart, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setTitle("购物车");
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action runs only when isClickAllowed returns true.
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                    mActivity.hide_keyboard(v);
                }
            }
        });

        // Lets this fragment take part in the options menu of the toolbar just installed as the
        // action bar.
        setHasOptionsMenu(true);
        //初始化下拉刷新
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        // Only pulling down from the top triggers a refresh; there is no load-more at the end of
        // the list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // getData appends to dataList, so the list is emptied and the adapter told before
                // the reload; otherwise rows would appear twice. The select-all flag and icon are
                // reset, and getTotalPrice shows 0 while the request is out.
                dataList.clear();
                myAdapter.notifyDataSetChanged();
                flag = true;
                rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                        .setBackgroundDrawable(mActivity.getResources()
                                .getDrawable(R.mipmap.unchecked_round));
                getTotalPrice();
                getData();
            }
        });

        btn_cloud_purchase_cart = (Button) rootView.findViewById(R.id.btn_cloud_purchase_cart);
        tv_cloud_purchase_cart_price = (TextView) rootView.findViewById(R.id.tv_cloud_purchase_cart_price);
        // Created after the refresh listener is registered, which works because that listener only
        // runs on a later pull; dataList and myAdapter must exist before getData's response
        // arrives.
        dataList = new ArrayList<HashMap<String, String>>();

        myAdapter = new MyAdapter();

        // Checkout: a row counts as picked when its "select" value reads "1". The whole list,
        // including unpicked rows, goes to go_cloudgoods_order together with the selected total.
        // The edit toggle replaces this listener and installs an identical one when leaving edit
        // mode.
        btn_cloud_purchase_cart.setOnClickListener(new View.OnClickListener() {//结算按钮的事件

            @Override
            public void onClick(View view) {
                selected = false;
                // Scans every row rather than stopping at the first hit; selected ends true if at
                // least one row is picked.
                for (int i = 0; i < dataList.size(); i++) {
                    Map map = (Map) dataList.get(i);
                    if ((map.get("select") + "").equals("1")) {//选中
                        selected = true;
                    }
                }
                //提示选择商品
                if (selected) {
                    Bundle bundle = new Bundle();
                    ArrayList arrayList = (ArrayList) dataList;
                    bundle.putStringArrayList("dataList", arrayList);

                    // getTotalPrice also refreshes the total label. Its return value is the sum of
                    // purchased_times over picked rows, for example picked rows with 10 and 3 give
                    // 13.
                    int total = getTotalPrice();
                    bundle.putInt("total", total);

                    mActivity.go_cloudgoods_order(bundle);
                } else {
                    Toast.makeText(mActivity, "请选择至少一个商品！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The pull-to-refresh widget wraps a plain ListView, and the adapter goes on that inner
        // view.
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(myAdapter);

        // Edit toggle. edit_status 0 means normal mode with a checkout button, 1 means edit mode
        // with a delete button. Both directions unselect every row and reset the select-all state,
        // so a selection made in one mode is never carried into the other.
        final TextView edit = (TextView) rootView.findViewById(R.id.cart_edit);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.hide_keyboard(v);
                    if (myAdapter.getEdit_status() == 0) {//更改为编辑状态

                        flag = true;
                        for (int i = 0; i < dataList.size(); i++) {//在编辑时，设置购物车是未选中的状态
                            Map map = (Map) dataList.get(i);
                            map.put("select", "0");
                        }

                        rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                                .setBackgroundDrawable(mActivity.getResources()
                                        .getDrawable(R.mipmap.unchecked_round));
                        btn_cloud_purchase_cart.setText("删除");
                        // Delete button: builds a comma-terminated id list of picked rows, for
                        // example rows 5 and 9 give "5,9,", and delete strips the last comma.
                        // Nothing is sent when no row is picked, because the string stays empty.
                        btn_cloud_purchase_cart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String cart_id = "";//所有要删除的购物车的id
                                for (int i = 0; i < dataList.size(); i++) {
                                    Map map = (Map) dataList.get(i);
                                    if ((map.get("select") + "").equals("1")) {//选中
                                        cart_id = cart_id + map.get("id") + ",";
                                    }
                                }
                                if (!cart_id.equals(""))
                                    delete(cart_id);
                            }
                        });

                        // The label switches to the finish string, and notifyDataSetChanged
                        // redraws the rows with their cleared check icons.
                        edit.setText(getString(R.string.finish));
                        myAdapter.setEdit_status(1);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // Leaving edit mode: the selection is cleared again and the checkout
                        // listener is restored with the same logic as the first one.
                        flag = true;
                        for (int i = 0; i < dataList.size(); i++) {//设置购物车是未选中的状态
                            Map map = (Map) dataList.get(i);
                            map.put("select", "0");
                        }

                        rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                                .setBackgroundDrawable(mActivity.getResources()
                                        .getDrawable(R.mipmap.unchecked_round));
                        btn_cloud_purchase_cart.setText("结算");
                        btn_cloud_purchase_cart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selected = false;
                                for (int i = 0; i < dataList.size(); i++) {
                                    Map map = (Map) dataList.get(i);
                                    if ((map.get("select") + "").equals("1")) {//选中
                                        selected = true;
                                    }
                                }
                                //提示选择商品
                                if (selected) {
                                    Bundle bundle = new Bundle();
                                    ArrayList arrayList = (ArrayList) dataList;
                                    bundle.putStringArrayList("dataList", arrayList);

                                    int total = getTotalPrice();
                                    bundle.putInt("total", total);

                                    mActivity.go_cloudgoods_order(bundle);
                                } else {
                                    Toast.makeText(mActivity, "请选择至少一个商品！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        edit.setText(getString(R.string.edit));
                        myAdapter.setEdit_status(0);
                        myAdapter.notifyDataSetChanged();
                    }
                    // Runs after either branch, so the total label shows 0 for the now empty
                    // selection.
                    getTotalPrice();
                }
            }
        });

        // Select-all toggle: flag decides the direction, every row's "select" is overwritten, and
        // then the total and the list are redrawn.
        rootView.findViewById(R.id.relativeLayout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                            .setBackgroundDrawable(mActivity.getResources()
                                    .getDrawable(R.mipmap.checked_round));
                    for (int i = 0; i < dataList.size(); i++) {
                        Map map = (Map) dataList.get(i);
                        map.put("select", "1");
                    }
                    flag = false;
                } else {
                    rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                            .setBackgroundDrawable(mActivity.getResources()
                                    .getDrawable(R.mipmap.unchecked_round));
                    for (int i = 0; i < dataList.size(); i++) {
                        Map map = (Map) dataList.get(i);
                        map.put("select", "0");
                    }
                    flag = true;
                }
                getTotalPrice();
                myAdapter.notifyDataSetChanged();
            }
        });

        // First load. getTotalPrice runs before the response arrives and shows 0 for the empty
        // list.
        getData();
        getTotalPrice();
        return rootView;
    }

    //我的夺宝删除购物车列表接口
    public void delete(String cart_id) {
        // Sends the picked cart ids to cart_del. cart_id must end with a separator, since its last
        // character is cut off: "5,9," becomes "5,9". The only caller passes a non-empty string.
        mActivity.showProcessDialog();
        // getParaMap supplies the base request parameters, and cart_ids is added to them.
        Map map = mActivity.getParaMap();
        map.put("cart_ids", cart_id.substring(0, cart_id.length() - 1));
        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        // Posted through the shared queue from MySingleRequestQueue. Volley delivers the listeners
        // on the main thread, which is why they touch views directly.
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/buyer/cloudpurchase/cart_del.htm", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a "SUCCESS" result reloads. The list is cleared first because getData
                    // appends, and the select-all state is reset since the deleted rows are gone.
                    // Any other result, or a parse exception, leaves the list as it was.
                    if ((response.get("result") + "").equals("SUCCESS")) {
                        dataList.clear();
                        flag = true;
                        rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                                .setBackgroundDrawable(mActivity.getResources()
                                        .getDrawable(R.mipmap.unchecked_round));
                        getTotalPrice();
                        getData();
                    }
                } catch (Exception e) {
                }
                // Reached after both outcomes of the result check, so the dialog shown at the
                // start closes whenever a response arrives; the error path closes it with argument
                // 1 instead.
                mActivity.hideProcessDialog(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mActivity.hideProcessDialog(1);
            }
        }, map);
        requestQueue.add(request);
    }

    //获取夺宝购物车列表接口的数据
    public void getData() {
        // Fetches the cart and appends one map per entry to dataList. It never clears the list, so
        // each caller clears it first.
        mActivity.showProcessDialog();
        Map map = mActivity.getParaMap();
        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/buyer/cloudpurchase/cart_list.htm", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each entry nests its data. The cart entry has id and purchased_times, its
                    // cloudPurchaseLottery has the lottery id and the remaining count, and that
                    // object's cloudPurchaseGoods has name, photo, least_rmb and price. Every
                    // value is stored as a string via + "".
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Map map = new HashMap();
                        // The cart entry id; delete and dataEdit send this value, not lottery_id.
                        map.put("id", jsonObject.get("id") + "");
                        map.put("purchased_times", jsonObject.get("purchased_times") + "");//认购人次

                        JSONObject jsonObject1 = jsonObject.getJSONObject("cloudPurchaseLottery");
                        map.put("lottery_id", jsonObject1.get("id") + "");//这是至夺宝的id。不是购物车的id。

                        //剩余次数
                        map.put("purchased_left_times", jsonObject1.get("purchased_left_times") + "");

                        JSONObject jsonObject2 = jsonObject1.getJSONObject("cloudPurchaseGoods");
                        //购物车商品名称
                        map.put("goods_name", jsonObject2.get("goods_name") + "");

                        //购物车图片
                        map.put("primary_photo", jsonObject2.get("primary_photo") + "");

                        //最小金额和总金额
                        map.put("least_rmb", jsonObject2.get("least_rmb") + "");
                        map.put("goods_price", jsonObject2.get("goods_price") + "");

                        // Every new row starts unpicked, which matches the reset select-all flag
                        // that each caller sets before reloading.
                        map.put("select", "0");//0.未选中，1.选中

                        dataList.add(map);
                    }
                    // Empty cart: the bottom bar and the list are hidden, and the no-data view
                    // gets a retry button that clears the list, resets the select-all state and
                    // calls getData again.
                    if (dataList.size() == 0) {
                        rootView.findViewById(R.id.car_bottom).setVisibility(View.GONE);
                        rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (FastDoubleClickTools.isClickAllowed()) {
                                    mActivity.showProcessDialog();
                                    dataList.clear();
                                    flag = true;
                                    rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                                            .setBackgroundDrawable(mActivity.getResources()
                                                    .getDrawable(R.mipmap.unchecked_round));
                                    getData();
                                }
                            }
                        });
                        pullToRefreshListView.setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.car_bottom).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.nodata).setVisibility(View.GONE);

                        pullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
                // Runs even after a parse exception. The dialog closes, the list redraws with
                // whatever rows were added before the failure, and the pull-to-refresh header
                // stops spinning.
                mActivity.hideProcessDialog(0);
                myAdapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the no-data view with its retry button replaces the list and
                // the bottom bar; dataList is left unchanged until the retry clears it.
                mActivity.hideProcessDialog(1);
                rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FastDoubleClickTools.isClickAllowed()) {
                            mActivity.showProcessDialog();
                            dataList.clear();
                            flag = true;
                            rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                                    .setBackgroundDrawable(mActivity.getResources()
                                            .getDrawable(R.mipmap.unchecked_round));
                            getData();
                        }
                    }
                });
                pullToRefreshListView.setVisibility(View.GONE);

                rootView.findViewById(R.id.car_bottom).setVisibility(View.GONE);
            }
        }, map);
        requestQueue.add(request);
    }

    //更改某项中编辑框的内容和按钮使用的数据接口
    public void dataEdit(final Map map1, final String count, final String edit_count, final EditText et_item_cloud_purchase_count) {
        // Sends a new count for one row to cart_modify. count is the value to store, and
        // edit_count is the text put back in the field if the server refuses or the request fails.
        // map1 is the row's own map from dataList, so a success updates the shared list directly.
        mActivity.showProcessDialog();
        Map map = mActivity.getParaMap();
        map.put("cart_id", map1.get("id"));
        map.put("count", count);
        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity,
                mActivity.getAddress() + "/app/buyer/cloudpurchase/cart_modify.htm",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result").equals("SUCCESS")) {
                                // The accepted count is capped at the row's remaining entries.
                                // With purchased_left_times 30 and count 40, the field and
                                // purchased_times become 30; with count 20, both become 20.
                                int max = Integer.valueOf(map1.get("purchased_left_times") + "");
                                if (Integer.valueOf(count + "") > max) {
                                    et_item_cloud_purchase_count.setText(max + "");
                                    map1.put("purchased_times", max + "");//认购人次
                                } else {
                                    et_item_cloud_purchase_count.setText(count);
                                    map1.put("purchased_times", count);//认购人次
                                }
                                // The total and the list are redrawn only after a successful
                                // change, since purchased_times was not touched before.
                                getTotalPrice();
                                myAdapter.notifyDataSetChanged();
                            } else {
                                // For a non-success result the field goes back to the old value,
                                // and the map keeps its old purchased_times.
                                et_item_cloud_purchase_count.setText(edit_count);
                            }
                        } catch (Exception e) {
                        }
                        mActivity.hideProcessDialog(0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mActivity.hideProcessDialog(1);
                et_item_cloud_purchase_count.setText(edit_count);
            }
        }, map);
        requestQueue.add(request);
    }

    //获取总金额的方法
    public int getTotalPrice() {
        // Sums purchased_times over rows whose "select" reads "1" and writes the sum to the price
        // label, so it must run after any change to the selection or to counts. The value is an
        // entry count, not money: picked rows with 10 and 3 give "总计:13人次" and return 13. An empty
        // or fully unpicked list gives 0.
        int total = 0;
        for (int i = 0; i < dataList.size(); i++) {
            Map map = (Map) dataList.get(i);
            if ((map.get("select") + "").equals("1")) {//选中
                total += Integer.valueOf(map.get("purchased_times") + "");
            }
        }
        tv_cloud_purchase_cart_price.setText("总计:" + total + "人次");
        return total;
    }

    /**
     * Binds dataList rows to item_cloud_purchase_cart views and holds the edit mode. Every handler
     * in getView captures its own row map and holder, so changes made there go straight into
     * dataList.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * 0 for normal mode and 1 for edit mode. The edit toggle sets it and then calls
         * notifyDataSetChanged; getView itself does not read it.
         */
        private int edit_status;

        public MyAdapter() {
            edit_status = 0;
        }

        public int getEdit_status() {
            return edit_status;
        }

        public void setEdit_status(int edit_status) {
            this.edit_status = edit_status;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the row map, so callers that need the row read
            // dataList directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Recycles views with a ViewHolder stored as the tag, so findViewById runs only once
            // for each inflated view.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_cloud_purchase_cart, null);
                holder = new ViewHolder();

                holder.iv_item_cloud_purchase_cart = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_cloud_purchase_cart);
                holder.tv_item_cloud_purchase_name = (TextView) convertView.findViewById(R.id.tv_item_cloud_purchase_name);
                holder.tv_item_cloud_purchase_price = (TextView) convertView.findViewById(R.id.tv_item_cloud_purchase_price);
                holder.ibtn_item_cloud_purchase_minus = (ImageButton) convertView.findViewById(R.id.ibtn_item_cloud_purchase_minus);
                holder.ibtn_item_cloud_purchase_plus = (ImageButton) convertView.findViewById(R.id.ibtn_item_cloud_purchase_plus);
                holder.et_item_cloud_purchase_count = (EditText) convertView.findViewById(R.id.et_item_cloud_purchase_count);

                holder.layout_item_cloud_purchase_cart_check = (LinearLayout) convertView.findViewById(R.id.layout_item_cloud_purchase_cart_check);
                holder.iv_item_cloud_purchase_type = (ImageView) convertView.findViewById(R.id.iv_item_cloud_purchase_type);
                holder.tv_item_cloud_purchase_cart_check = (TextView) convertView.findViewById(R.id.tv_item_cloud_purchase_cart_check);

                holder.tv_item_cloud_purchase = (TextView) convertView.findViewById(R.id.tv_item_cloud_purchase);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listeners below are reassigned on every bind, so a recycled view always acts on
            // the row now shown, not on the one it was created for.
            final Map map = (Map) dataList.get(i);

            //商品的名字
            holder.tv_item_cloud_purchase_name.setText(map.get("goods_name") + "");

            //商品的图片
            BaseActivity.displayImage(map.get("primary_photo") + "", holder.iv_item_cloud_purchase_cart);

            //个人参加的商品人次
            holder.et_item_cloud_purchase_count.setText(map.get("purchased_times") + "");

            //剩余次数
            String surplus_num_text = mActivity.getResources().getString(R.string.cloud_surplus_count_change_time)
                    + ":" + Integer.valueOf(map.get("purchased_left_times") + "");

            SpannableStringBuilder builder = new SpannableStringBuilder(surplus_num_text.toString());
            // Colours only the number in the remaining-count text. The span starts right after the
            // label and its colon, so a label of L characters makes the span run from position L+1
            // to the end, which is the digits of purchased_left_times.
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);//改变字体前景色(蓝色)
            //用ForegroundColorSpan改变部分字体的颜色
            builder.setSpan(blueSpan, (mActivity.getResources().getString(R.string.cloud_surplus_count_change_time) + ":").length(),
                    surplus_num_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //价格和剩余次数
            holder.tv_item_cloud_purchase_price.setText(new SpannableStringBuilder(mActivity.getResources().getString(R.string.cloud_all_count_change_time)
                    + ":" + map.get("goods_price") + mActivity.getResources().getString(R.string.cloud_acquire_goods_time)
                    + ",")
                    .append(builder)
                    .append(mActivity.getResources().getString(R.string.cloud_acquire_goods_time)));
            // Read back from the field just filled with purchased_times, so this is the stored
            // count at bind time. The handlers compare edits against it and pass it to dataEdit as
            // the value to restore.
            final int count = Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "");//这个就是编辑框内的原始的人次的记录

            //标记least_rmb为10的商品
            if ((map.get("least_rmb") + "").equals("10")) {
                // Rows whose least_rmb is "10" show the type icon and label. The same check
                // elsewhere makes their counts move in steps of 10 with a floor of 10, while other
                // rows step by 1 with a floor of 1.
                holder.iv_item_cloud_purchase_type.setVisibility(View.VISIBLE);
                holder.tv_item_cloud_purchase.setVisibility(View.VISIBLE);
            } else {
                holder.iv_item_cloud_purchase_type.setVisibility(View.GONE);
                holder.tv_item_cloud_purchase.setVisibility(View.GONE);
            }

            //是否选中商品的
            if ((map.get("select") + "").equals("1")) {//1为选中状态
                holder.tv_item_cloud_purchase_cart_check
                        .setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.checked_round));
            } else {
                holder.tv_item_cloud_purchase_cart_check
                        .setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.unchecked_round));
            }
            // Row check toggle. Deselecting a row clears the select-all state; selecting a row
            // sets that state only when a scan finds no row still at "0".
            holder.layout_item_cloud_purchase_cart_check.setOnClickListener(new View.OnClickListener() {//选中或取消选中
                @Override
                public void onClick(View view) {
                    if ((map.get("select") + "").equals("1")) {//1为选中状态

                        holder.tv_item_cloud_purchase_cart_check.setBackgroundDrawable(mActivity
                                .getResources().getDrawable(R.mipmap.unchecked_round));
                        // Stored as an Integer, not as the string "0". The checks still work
                        // because every read converts with + "", which gives "0".
                        map.put("select", 0);

                        if (!flag) {
                            flag = true;

                            rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                                    .setBackgroundDrawable(mActivity.getResources()
                                            .getDrawable(R.mipmap.unchecked_round));
                        }

                    } else {
                        holder.tv_item_cloud_purchase_cart_check.setBackgroundDrawable(mActivity
                                .getResources().getDrawable(R.mipmap.checked_round));
                        map.put("select", 1);

                        if (flag) {
                            boolean allSelected = true;
                            for (int i = 0; i < dataList.size(); i++) {
                                Map map = (Map) dataList.get(i);
                                if ((map.get("select") + "").equals("0")) {
                                    allSelected = false;
                                }
                            }
                            if (allSelected) {
                                flag = false;

                                rootView.findViewById(R.id.tv_cloud_purchase_cart_check)
                                        .setBackgroundDrawable(mActivity.getResources()
                                                .getDrawable(R.mipmap.checked_round));
                            }
                        }
                    }
                    // Redraws the total for the changed selection. The list is not refreshed,
                    // because this row's icon was already changed directly.
                    getTotalPrice();
                }
            });

            //监听编辑框焦点的变化
            holder.et_item_cloud_purchase_count.setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            // Focus change for a step-10 row: an empty field counts as 10, and any
                            // value of 10 or less is forced to 10. When focus leaves and the value
                            // differs from the bound count, the last digit is set to 0, so 47
                            // becomes 40, and that value is sent with dataEdit.
                            if ((map.get("least_rmb") + "").equals("10")) {
                                String str = holder.et_item_cloud_purchase_count.getText() + "";
                                if (str.length() == 0) {
                                    str = "10";
                                }
                                int count_edit = Integer.parseInt(str);
                                if (count_edit <= 10) {
                                    count_edit = 10;
                                    holder.et_item_cloud_purchase_count.setText("10");
                                    holder.et_item_cloud_purchase_count.setSelection(holder.et_item_cloud_purchase_count.length());
                                }
                                // Only losing focus sends the change; while the field has focus,
                                // the floor is applied but nothing is sent.
                                if (!hasFocus) {//不是foucus
                                    if (count_edit != count) {//内容改变了
                                        String s = count_edit + "";
                                        if (s.length() == 1) {
                                            s = "10";
                                            holder.et_item_cloud_purchase_count.setText(s);
                                        } else {
                                            StringBuffer stringBuffer = new StringBuffer(s);
                                            s = stringBuffer.replace(stringBuffer.length() - 1,
                                                    stringBuffer.length(), "0") + "";
                                            holder.et_item_cloud_purchase_count.setText(s);
                                        }
                                        holder.et_item_cloud_purchase_count.setSelection(s.length());
                                        dataEdit(map, s, count + "", holder.et_item_cloud_purchase_count);
                                    }
                                }
                            } else {
                                // Step-1 rows: an empty field counts as 1, and anything below 1 is
                                // raised to 1. On focus loss a changed value is sent as it is, so
                                // 0 becomes 1 and is sent if the bound count was not 1.
                                String str = holder.et_item_cloud_purchase_count.getText() + "";
                                if (str.length() == 0) {
                                    str = "1";
                                }
                                int count_edit = Integer.parseInt(str);
                                if (count_edit <= 1) {
                                    count_edit = 1;
                                    holder.et_item_cloud_purchase_count.setText("1");
                                    holder.et_item_cloud_purchase_count.setSelection(holder.et_item_cloud_purchase_count.length());
                                }
                                if (!hasFocus) {//不是foucus
                                    if (count_edit != count) {//内容改变了
                                        String s = count_edit + "";
                                        holder.et_item_cloud_purchase_count.setText(s);
                                        holder.et_item_cloud_purchase_count.setSelection(s.length());
                                        dataEdit(map, s, count + "", holder.et_item_cloud_purchase_count);
                                    }
                                }
                            }
                        }
                    });

            //监听按回车无效处理
            holder.et_item_cloud_purchase_count.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // The editor action applies the same floor and rounding as focus loss but
                    // sends at once. For example, 25 typed in a step-10 row with a bound count of
                    // 10 becomes 20 and is sent. Returning false lets the keyboard's own handling
                    // of the action continue.
                    if ((map.get("least_rmb") + "").equals("10")) {
                        String str = holder.et_item_cloud_purchase_count.getText() + "";
                        if (str.length() == 0) {
                            str = "10";
                        }
                        int count_edit = Integer.parseInt(str);
                        if (count_edit <= 10) {
                            count_edit = 10;
                            holder.et_item_cloud_purchase_count.setText("10");
                            holder.et_item_cloud_purchase_count.setSelection(holder.et_item_cloud_purchase_count.length());
                        }
                        if (count_edit != count) {//内容改变了
                            String s = count_edit + "";
                            if (s.length() == 1) {
                                s = "10";
                                holder.et_item_cloud_purchase_count.setText(s);
                            } else {
                                StringBuffer stringBuffer = new StringBuffer(s);
                                s = stringBuffer.replace(stringBuffer.length() - 1,
                                        stringBuffer.length(), "0") + "";
                                holder.et_item_cloud_purchase_count.setText(s);
                            }
                            holder.et_item_cloud_purchase_count.setSelection(s.length());
                            dataEdit(map, s, count + "", holder.et_item_cloud_purchase_count);
                        }
                    } else {
                        String str = holder.et_item_cloud_purchase_count.getText() + "";
                        if (str.length() == 0) {
                            str = "1";
                        }
                        int count_edit = Integer.parseInt(str);
                        if (count_edit <= 1) {
                            count_edit = 1;
                            holder.et_item_cloud_purchase_count.setText("1");
                            holder.et_item_cloud_purchase_count.setSelection(holder.et_item_cloud_purchase_count.length());
                        }
                        if (count_edit != count) {//内容改变了
                            String s = count_edit + "";
                            holder.et_item_cloud_purchase_count.setText(s);
                            holder.et_item_cloud_purchase_count.setSelection(s.length());
                            dataEdit(map, s, count + "", holder.et_item_cloud_purchase_count);
                        }
                    }
                    return false;
                }
            });

            //减按钮的获取
            holder.ibtn_item_cloud_purchase_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Minus: at the floor, or with an empty field, the floor value is sent as both
                    // the new and the old count, so the field ends at the floor either way.
                    // Otherwise the new value is sent with the current text as the fallback, and
                    // the field updates at once without waiting; "30" in a step-10 row sends "20"
                    // and goes back to "30" if the server refuses.
                    if ((map.get("least_rmb") + "").equals("10")) {
                        if ((holder.et_item_cloud_purchase_count.getText() + "").equals("10")
                                || (holder.et_item_cloud_purchase_count.getText() + "").equals("")) {
                            dataEdit(map, "10", "10", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText("10");
                        } else {
                            dataEdit(map, (Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") - 10) + "", holder.et_item_cloud_purchase_count.getText() + "", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText((Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") - 10) + "");
                            mActivity.hide_keyboard(view);
                        }
                    } else {
                        if ((holder.et_item_cloud_purchase_count.getText() + "").equals("1")
                                || (holder.et_item_cloud_purchase_count.getText() + "").equals("")) {
                            dataEdit(map, "1", "1", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText("1");
                        } else {
                            dataEdit(map, (Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") - 1) + "", holder.et_item_cloud_purchase_count.getText() + "", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText((Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") - 1) + "");
                            mActivity.hide_keyboard(view);
                        }
                    }
                    // Moves the cursor to the end of the new text.
                    holder.et_item_cloud_purchase_count.setSelection((holder.et_item_cloud_purchase_count.getText() + "").length());
                }
            });

            //加按钮的获取
            holder.ibtn_item_cloud_purchase_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plus mirrors minus with no upper bound checked here. The cap at
                    // purchased_left_times is applied in dataEdit's success handler, which may
                    // overwrite the value shown now: with 30 left and field "30", plus shows "40"
                    // and then "30" after success.
                    if ((map.get("least_rmb") + "").equals("10")) {
                        if ((holder.et_item_cloud_purchase_count.getText() + "").equals("")) {
                            dataEdit(map, "10", "10", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText("10");
                        } else {
                            dataEdit(map, (Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") + 10) + "", holder.et_item_cloud_purchase_count.getText() + "", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText((Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") + 10) + "");
                            mActivity.hide_keyboard(view);
                        }
                    } else {
                        if ((holder.et_item_cloud_purchase_count.getText() + "").equals("")) {
                            dataEdit(map, "1", "1", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText("1");
                        } else {
                            dataEdit(map, (Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") + 1) + "", holder.et_item_cloud_purchase_count.getText() + "", holder.et_item_cloud_purchase_count);
                            holder.et_item_cloud_purchase_count.setText((Integer.valueOf(holder.et_item_cloud_purchase_count.getText() + "") + 1) + "");
                            mActivity.hide_keyboard(view);
                        }
                    }
                    holder.et_item_cloud_purchase_count.setSelection((holder.et_item_cloud_purchase_count.getText() + "").length());
                }
            });

            return convertView;
        }

        /**
         * Caches the item view's children so a recycled row reuses them instead of looking them up
         * again.
         */
        class ViewHolder {
            SimpleDraweeView iv_item_cloud_purchase_cart;
            TextView tv_item_cloud_purchase_name;
            TextView tv_item_cloud_purchase_price;
            ImageButton ibtn_item_cloud_purchase_minus;
            ImageButton ibtn_item_cloud_purchase_plus;
            EditText et_item_cloud_purchase_count;

            LinearLayout layout_item_cloud_purchase_cart_check;
            ImageView iv_item_cloud_purchase_type;
            TextView tv_item_cloud_purchase_cart_check;

            TextView tv_item_cloud_purchase;
        }
    }
}
