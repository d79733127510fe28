/*
 * Shows the detail page for one cloud-purchase lottery, chosen by the "lottery_id" argument, as a
 * pull-to-refresh list and lets the user share the goods to WeChat, QQ or Weibo. getData runs on
 * every resume and on pull-to-refresh: it clears the list, builds the header row at index 0 from
 * the lottery response, and switches the bottom bar to buy/cart or to the jump-to-latest button by
 * status. It then chains to getDataSelfPurchaseRecord, which attaches the user's own codes to that
 * header row and closes the progress dialog. Further purchase records are paged in by
 * getDataPurchaseRecord when the last item becomes visible, using begin_count as the offset. The
 * share methods read goods_id, share_goods_name and share_goods_img, which only a successful
 * getData fills, so sharing before the first load sends empty values.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudPurchaseDetailAdapter;
import com.galvoza.b2b2c2016.contants.Constants;
import com.galvoza.b2b2c2016.dialog.CloudPurchaseDetailDialog;
import com.galvoza.b2b2c2016.dialog.ShareDialog;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云购详情
 *
 */
public class CloudPurchaseDetailFragment extends Fragment {
    private BaseActivity mActivity;
    private View rootView;
    private CloudPurchaseDetailAdapter cloudPurchaseDetailAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private CloudPurchaseDetailDialog cloudPurchaseDetailDialog;
    /**
     * Row model for the adapter: index 0 is the header map from getData, and every later entry is
     * one purchase record map appended by getDataPurchaseRecord.
     */
    private List dataList;
    private Button btn_cloud_purchase_detail_go;
    /**
     * lottery_id comes from the arguments; the other three stay "" until getData parses a
     * response, so an early share links to "/wap/goods.htm?id=" with the launcher icon as its
     * image.
     */
    private String lottery_id = "", goods_id = "", share_goods_img = "", share_goods_name = "";
    /**
     * begin_count is the offset of the next record page, and select_count is the page size sent
     * with it; each successful page advances begin_count by 20.
     */
    private int begin_count = 0, select_count = 20;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a BaseActivity; the toolbar, dialogs, login and
        // navigation helpers used throughout all come from it.
        mActivity = (BaseActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_cloud_purchase_detail, container, false);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("商品详情");
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards against a quick double tap popping two entries off the back stack.
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                }
            }
        });
        // Without this flag the fragment's onCreateOptionsMenu is not called and the
        // share/cart/index actions never appear.
        setHasOptionsMenu(true);//设置菜单
        btn_cloud_purchase_detail_go = (Button) rootView.findViewById(R.id.btn_cloud_purchase_detail_go);
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        // Requires the fragment to be created with arguments holding "lottery_id"; with no
        // arguments Bundle this line throws.
        lottery_id = getArguments().getString("lottery_id");
        dataList = new ArrayList();
        // The adapter receives this fragment as well as the shared dataList, so the list it draws
        // is the same object the requests below mutate.
        cloudPurchaseDetailAdapter = new CloudPurchaseDetailAdapter(mActivity, dataList, this);
        pullToRefreshListView.setAdapter(cloudPurchaseDetailAdapter);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Loads another page only while the last page came back full. For example, after
                // the header alone, size 1 and begin_count 0 give 0 >= 0, so the first page loads;
                // 20 records make size 21 against begin_count 20, so paging continues; a short
                // page of 5 gives 5 >= 20, so it stops.
                if (dataList.size() - 1 >= begin_count) {
                    getDataPurchaseRecord();
                }
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads from the header, which also throws away all paged records.
                begin_count = 0;
                mActivity.showProcessDialog();
                getData();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first display, refetches the header and self codes, so
        // returning to this page always shows fresh lottery state.
        mActivity.showProcessDialog();
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The header's countdown would otherwise keep ticking and then reload a page that is gone.
        if (cloudPurchaseDetailAdapter.countDownTimer != null) cloudPurchaseDetailAdapter.countDownTimer.cancel();
    }

    /**
     * The success chain is getData, then getDataSelfPurchaseRecord; the progress dialog shown by
     * the caller is hidden only at the end of that chain or on an error along it.
     */
    public void getData() {
        // Clears every row, including paged records, and restarts their paging; this method fetches
        // only the header and the user's own codes, and records come back only through
        // getDataPurchaseRecord.
        dataList.clear();
        cloudPurchaseDetailAdapter.notifyDataSetChanged();
        begin_count = 0;
        Map para = mActivity.getParaMap();
        para.put("lottery_id", lottery_id);

        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/cloudpurchase_lottery.htm", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jo) {
                try {
                    JSONObject data = jo.getJSONObject("data");
                    Map map = new HashMap();
                    // Missing keys are stored as "", so the adapter sees an empty string rather
                    // than a missing entry for these fields.
                    map.put("id", data.has("id") ? data.get("id") + "" : "");
                    map.put("status", data.has("status") ? data.get("status") + "" : "");
                    map.put("goods_id", data.has("goods_id") ? data.get("goods_id") + "" : "");
                    // Kept for the share links and for the purchase dialogs, which build their
                    // request from this header map.
                    goods_id = map.get("goods_id") + "";
                    map.put("lucky_code", data.has("lucky_code") ? data.get("lucky_code") + "" : "");
                    map.put("lucky_usertimes", data.has("lucky_usertimes") ? data.get("lucky_usertimes") + "" : "");
                    map.put("lucky_userphoto", data.has("lucky_userphoto") ? data.get("lucky_userphoto") + "" : "");
                    map.put("lucky_username", data.has("lucky_username") ? data.get("lucky_username") + "" : "");
                    // Only present keys are added, so this entry can be absent from the map.
                    // Values are rounded half-up to whole numbers: for example "12.5" becomes "13"
                    // and "7.0" becomes "7". A non-numeric value throws and ends in the 网络错误 catch
                    // below.
                    if (data.has("user_time_num_count")) {
                        String user_time_num_count = data.get("user_time_num_count") + "";
                        BigDecimal big = new BigDecimal(user_time_num_count);
                        String OutString_number = big.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        map.put("user_time_num_count", OutString_number);
                    }
                    if (data.has("lottery_num")) {
                        String lottery_num = data.get("lottery_num") + "";
                        BigDecimal big1 = new BigDecimal(lottery_num);
                        String OutString_lottery = big1.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        map.put("lottery_num", OutString_lottery);
                    }
                    map.put("expect", data.has("expect") ? data.get("expect") + "" : "");
                    map.put("user_id", data.has("user_id") ? data.get("user_id") + "" : "");
                    map.put("purchased_times", data.has("purchased_times") ? data.get("purchased_times") + "" : "");
                    map.put("period", data.has("period") ? data.get("period") + "" : "");
                    map.put("purchased_left_times", data.has("purchased_left_times") ? data.get("purchased_left_times") + "" : "");
                    map.put("deleteStatus", data.has("deleteStatus") ? data.get("deleteStatus") + "" : "");
                    map.put("addTime", data.has("addTime") ? data.get("addTime") + "" : "");
                    map.put("announced_date", data.has("announced_date") ? data.get("announced_date") + "" : "");

                    // getJSONObject throws when cloudPurchaseGoods is absent, so the header row is
                    // never added and the catch below says 网络错误 over the empty page.
                    JSONObject cloudPurchaseGoods = data.getJSONObject("cloudPurchaseGoods");
                    Map goods_info = new HashMap();
                    goods_info.put("goods_description", cloudPurchaseGoods.has("goods_description") ? cloudPurchaseGoods.get("goods_description") + "" : "");
                    goods_info.put("goods_name", cloudPurchaseGoods.has("goods_name") ? cloudPurchaseGoods.get("goods_name") + "" : "");
                    // Cached for the share title; the primary photo below is likewise cached as
                    // the share image URL.
                    share_goods_name = goods_info.get("goods_name") + "";
                    goods_info.put("primary_photo", cloudPurchaseGoods.has("primary_photo") ? cloudPurchaseGoods.get("primary_photo") + "" : "");
                    share_goods_img = goods_info.get("primary_photo") + "";
                    goods_info.put("goodsNum", cloudPurchaseGoods.has("goodsNum") ? cloudPurchaseGoods.get("goodsNum") + "" : "");
                    goods_info.put("deleteStatus", cloudPurchaseGoods.has("deleteStatus") ? cloudPurchaseGoods.get("deleteStatus") + "" : "");
                    goods_info.put("goods_detail", cloudPurchaseGoods.has("goods_detail") ? cloudPurchaseGoods.get("goods_detail") + "" : "");
                    goods_info.put("sell_num", cloudPurchaseGoods.has("sell_num") ? cloudPurchaseGoods.get("sell_num") + "" : "");
                    goods_info.put("class_id", cloudPurchaseGoods.has("class_id") ? cloudPurchaseGoods.get("class_id") + "" : "");
                    goods_info.put("goods_price", cloudPurchaseGoods.has("goods_price") ? cloudPurchaseGoods.get("goods_price") + "" : "");
                    goods_info.put("goods_status", cloudPurchaseGoods.has("goods_status") ? cloudPurchaseGoods.get("goods_status") + "" : "");
                    goods_info.put("pay_type", cloudPurchaseGoods.has("pay_type") ? cloudPurchaseGoods.get("pay_type") + "" : "");
                    goods_info.put("least_rmb", cloudPurchaseGoods.has("least_rmb") ? cloudPurchaseGoods.get("least_rmb") + "" : "");
                    goods_info.put("id", cloudPurchaseGoods.has("id") ? cloudPurchaseGoods.get("id") + "" : "");
                    goods_info.put("addTime", cloudPurchaseGoods.has("addTime") ? cloudPurchaseGoods.get("addTime") + "" : "");
                    // Unlike the other fields, this get throws when secondary_photo is absent. Its
                    // string form is reparsed, so both a real JSON array and a string holding one
                    // become a plain List of entries.
                    String secondary_photo = cloudPurchaseGoods.get("secondary_photo") + "";
                    JSONArray jsonArray = new JSONArray(secondary_photo);
                    List list = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.get(i));
                    }
                    goods_info.put("secondary_photo", list);

                    map.put("goods_info", goods_info);
                    // The header map is always added first, after clear(), so it becomes index 0,
                    // the slot getDataSelfPurchaseRecord writes into.
                    dataList.add(map);
                    if (dataList.size() == 0) {
                        pullToRefreshListView.setVisibility(View.GONE);
                        rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.layout_cloud_purchase_detail_bottom).setVisibility(View.GONE);
                        rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                begin_count = 0;
                                dataList.clear();
                                mActivity.showProcessDialog();
                                getData();
                            }
                        });
                    } else {
                        pullToRefreshListView.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.layout_cloud_purchase_detail_bottom).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
                    }
                    // Only status "5" shows the run layout with buy and cart buttons; every other
                    // status, including "", shows the finish layout with the jump button.
                    if (("" + map.get("status")).equals("5")) {
                        rootView.findViewById(R.id.layout_cloud_purchase_detail_run).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.layout_cloud_purchase_detail_finish).setVisibility(View.GONE);
                        rootView.findViewById(R.id.btn_cloud_purchase_detail_buy).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (mActivity.islogin()) {
                                    // Both buttons open the same dialog over the header map and
                                    // differ only in the last argument, "0" here and "1" for the
                                    // cart button; logged-out users go to login instead.
                                    cloudPurchaseDetailDialog = new CloudPurchaseDetailDialog(mActivity, R.style.AlertDialogStyle, map, "0");
                                    cloudPurchaseDetailDialog.show();
                                } else {
                                    mActivity.go_login();
                                }
                            }
                        });
                        rootView.findViewById(R.id.btn_cloud_purchase_detail_cart).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (mActivity.islogin()) {
                                    cloudPurchaseDetailDialog = new CloudPurchaseDetailDialog(mActivity, R.style.AlertDialogStyle, map, "1");
                                    cloudPurchaseDetailDialog.show();
                                } else {
                                    mActivity.go_login();
                                }
                            }
                        });
                    } else {
                        rootView.findViewById(R.id.layout_cloud_purchase_detail_run).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_cloud_purchase_detail_finish).setVisibility(View.VISIBLE);
                        // On a finished lottery this button asks the server for the current
                        // lottery and opens its detail page with the new id.
                        btn_cloud_purchase_detail_go.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                mActivity.showProcessDialog();
                                Map para = mActivity.getParaMap();
                                para.put("lottery_id", lottery_id);

                                RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
                                Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/cloudpurchase_current_lottery.htm", new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject jo) {
                                        try {
                                            JSONObject data = jo.getJSONObject("data");
                                            // An empty data object means there is no newer period,
                                            // so the user gets a toast and stays on this page.
                                            if (data.length() == 0) {
                                                Toast.makeText(mActivity, "没有最新一期了！", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // This local lottery_id shadows the field, so the
                                                // field for this page keeps the old id.
                                                String lottery_id = data.getString("id").toString();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("lottery_id", lottery_id);
                                                mActivity.go_cloud_detail(bundle);
                                            }
                                            mActivity.hideProcessDialog(0);
                                        } catch (Exception e) {
                                            mActivity.hideProcessDialog(1);
                                        }
                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        mActivity.hideProcessDialog(1);
                                    }
                                }, para);
                                requestQueue.add(request);
                            }
                        });
                    }
                    // Chained here rather than started in parallel, because it writes into
                    // dataList.get(0), which exists only after the header row is added above.
                    getDataSelfPurchaseRecord();
                } catch (Exception e) {
                    // Any parse failure in the header, such as a missing data or
                    // cloudPurchaseGoods object or a bad number, ends the refresh and toasts
                    // without showing the no-data view.
                    mActivity.hideProcessDialog(1);
                    pullToRefreshListView.onRefreshComplete();
                    Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure replaces the list and bottom bar with the no-data view,
                // whose refresh button restarts the whole load.
                mActivity.hideProcessDialog(1);
                pullToRefreshListView.setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_cloud_purchase_detail_bottom).setVisibility(View.GONE);
                rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        begin_count = 0;
                        mActivity.showProcessDialog();
                        getData();
                    }
                });
            }
        }, para);
        requestQueue.add(request);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setIconEnable is the host's helper for showing icons on this menu; the same effect is
        // applied by reflection in onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_goods, menu);
        mActivity.setIconEnable(menu, true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        if (menu != null) {
            // The check is on the exact class, so a subclass of MenuBuilder is left alone.
            // setOptionalIconsVisible is not public, hence reflection. Any failure is swallowed,
            // so the menu still shows without icons.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handled items return true; unknown ids are passed to the framework so its default
        // handling still runs.
        switch (item.getItemId()) {
            case R.id.action_index:
                mActivity.go_index();
                break;
            case R.id.action_share:
                // The share dialog is given this fragment, whose public share methods below use
                // the goods data cached by getData.
                ShareDialog.show_share_dialog(mActivity, null, this);
                break;
            case R.id.action_cart:
                mActivity.go_cloud_cart(null);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // 获取商品购买信息
    private void getDataPurchaseRecord() {
        // Shows its own progress dialog because paging is triggered by scrolling, outside the
        // getData chain.
        mActivity.showProcessDialog();
        Map para = mActivity.getParaMap();
        para.put("lottery_id", lottery_id);
        // begin_count is read here when the request is built, so the offset is the one in effect
        // when the request was sent.
        para.put("begin_count", begin_count);
        para.put("select_count", select_count);

        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/buyer/cloudpurchase/lottery_record.htm", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jo) {
                try {
                    // Records are appended after the header and any earlier pages. An empty array
                    // adds nothing but still advances begin_count, so the test in
                    // onLastItemVisible then stops further paging.
                    JSONArray data = jo.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);

                        Map map = new HashMap();
                        map.put("id", jsonObject.has("id") ? jsonObject.get("id") + "" : "");
                        map.put("purchased_codes", jsonObject.has("purchased_codes") ? jsonObject.get("purchased_codes") + "" : "");
                        map.put("status", jsonObject.has("status") ? jsonObject.get("status") + "" : "");
                        map.put("user_id", jsonObject.has("user_id") ? jsonObject.get("user_id") + "" : "");
                        map.put("purchased_times", jsonObject.has("purchased_times") ? jsonObject.get("purchased_times") + "" : "");
                        map.put("period", jsonObject.has("period") ? jsonObject.get("period") + "" : "");
                        map.put("purchased_left_times", jsonObject.has("purchased_left_times") ? jsonObject.get("purchased_left_times") + "" : "");
                        map.put("deleteStatus", jsonObject.has("deleteStatus") ? jsonObject.get("deleteStatus") + "" : "");
                        map.put("addTime", jsonObject.has("addTime") ? jsonObject.get("addTime") + "" : "");
                        map.put("user_name", jsonObject.has("user_name") ? jsonObject.get("user_name") + "" : "");
                        map.put("user_photo", jsonObject.has("user_photo") ? jsonObject.get("user_photo") + "" : "");
                        dataList.add(map);
                    }
                    mActivity.hideProcessDialog(0);
                    // Advances only on a parsed response; a failed page leaves the offset
                    // unchanged, so the next scroll retries the same page.
                    begin_count = begin_count + select_count;
                    cloudPurchaseDetailAdapter.notifyDataSetChanged();
                    mActivity.hideProcessDialog(0);
                } catch (Exception e) {
                    mActivity.hideProcessDialog(1);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any failure of a record page hides the whole list, including the header already
                // shown, behind the no-data view; its refresh button restarts from getData.
                mActivity.hideProcessDialog(1);
                pullToRefreshListView.setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_cloud_purchase_detail_bottom).setVisibility(View.GONE);
                rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        begin_count = 0;
                        mActivity.showProcessDialog();
                        getData();
                    }
                });
            }
        }, para);
        requestQueue.add(request);
    }

    // 获取自己的购买信息
    private void getDataSelfPurchaseRecord() {
        // No progress dialog is shown here, since it is reached only from getData's success path
        // while that dialog is still up.
        Map para = mActivity.getParaMap();
        para.put("lottery_id", lottery_id);

        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/buyer/cloudpurchase/lottery_self_record.htm", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jo) {
                try {
                    List list_number = new ArrayList();
                    JSONArray data = jo.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        list_number.add(data.get(i));
                    }
                    ((Map) dataList.get(0)).put("list_number", list_number);
                    // This is where a pull-to-refresh that started in getData is finished on the
                    // success path.
                    pullToRefreshListView.onRefreshComplete();
                    cloudPurchaseDetailAdapter.notifyDataSetChanged();
                    mActivity.hideProcessDialog(0);
                } catch (Exception e) {
                    pullToRefreshListView.onRefreshComplete();
                    mActivity.hideProcessDialog(1);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same fallback as the other requests: the page switches to the no-data view and
                // its button reloads from the header.
                mActivity.hideProcessDialog(1);
                pullToRefreshListView.setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_cloud_purchase_detail_bottom).setVisibility(View.GONE);
                rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        begin_count = 0;
                        mActivity.showProcessDialog();
                        getData();
                    }
                });
            }
        }, para);
        requestQueue.add(request);
    }

    /**
     * 微信分享
     *
     * @param scene
     */
    public void share_to_wechat(int scene) {
        // 微信
        if (mActivity.mwxapi == null) {
            // Created on first use and kept on the activity, so later shares reuse the same API
            // object.
            mActivity.mwxapi = WXAPIFactory.createWXAPI(mActivity, Constants.WECHAT_API_KEY);
        }
        // Nothing is sent when the WeChat client is missing; the user gets a toast instead.
        if (!mActivity.mwxapi.isWXAppInstalled()) {
            Toast.makeText(mActivity, "您还未安装微信客户端,无法进行分享", Toast.LENGTH_SHORT).show();
        } else {
            // With an image URL the share waits for the async Fresco fetch; otherwise it goes out
            // at once with the launcher icon.
            if (share_goods_img != null && !share_goods_img.equals("")) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(share_goods_img)).setProgressiveRenderingEnabled(true).build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // The bitmap handed to onNewResultImpl is valid only during that callback, so
                // share_wx must use it before returning; it compresses it at once. With
                // CallerThreadExecutor the callback runs on whatever thread delivers the result.
                // If the fetch fails, the launcher icon is shared instead, as with no image URL.
                final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, mActivity);
                dataSource.subscribe(new BaseBitmapDataSubscriber() {

                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        share_wx(bitmap, scene);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        share_wx(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher), scene);
                    }
                }, CallerThreadExecutor.getInstance());
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                share_wx(bmp, scene);
            }
        }

    }

    /**
     * Builds a webpage message linking to the goods page for goods_id, titled with the cached
     * goods name, with the bitmap as thumbnail, and sends it through the activity's WeChat API.
     */
    private void share_wx(Bitmap bmp, int scene) {
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        // The link uses the same "/wap/goods.htm?id=" path as the QQ and Weibo shares, so all
        // three point at one page.
        localWXWebpageObject.webpageUrl = CommonUtil.getAddress(mActivity) + "/wap/goods.htm?id=" + goods_id;
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = share_goods_name;
        localWXMediaMessage.description = getString(R.string.share_tip);
        // needRecycle is false because the bitmap may come from Fresco or from decodeResource, and
        // this method does not own it.
        localWXMediaMessage.thumbData = bmpToByteArray(bmp, false);
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        // Tags the request with a type prefix plus the current millisecond count, so each share
        // gets a distinct transaction string.
        localReq.transaction = buildTransaction("webpage");
        localReq.message = localWXMediaMessage;
        // Scene 0 goes to a chat session; any other value goes to the timeline.
        localReq.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mActivity.mwxapi.sendReq(localReq);
    }

    /**
     * With a null type it returns only the millisecond count, for example "1234567"; otherwise the
     * type is prefixed, as in "webpage1234567".
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // bitmap to byte
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output size.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is left to the caller's choice because a recycled bitmap can no longer be
        // drawn or compressed.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * qq分享
     *
     * @param scene
     */
    public void qq_share(final int scene) {
        // Like the WeChat API, the Tencent instance is created lazily and kept on the activity.
        if (mActivity.mTencent == null) {
            mActivity.mTencent = Tencent.createInstance(Constants.QQ_API_KEY, mActivity.getApplicationContext());
        }
        final Bundle params = new Bundle();
        // QQ receives the image as a URL rather than a bitmap, so no image fetch happens here, and
        // share_goods_img may be "" before getData succeeds.
        params.putInt("req_type", 1);
        params.putString("title", share_goods_name);
        params.putString("summary", getString(R.string.share_tip));
        params.putString("targetUrl", CommonUtil.getAddress(mActivity) + "/wap/goods.htm?id=" + goods_id);
        params.putString("imageUrl", share_goods_img);
        params.putString("appName", getString(R.string.app_name));
        // Scene 0 sets cflag 2 and every other scene sets 1, mirroring the scene test in share_wx.
        if (scene == 0) {
            // 好友
            params.putInt("cflag", 2);
        } else {
            // 空间
            params.putInt("cflag", 1);
        }
        mActivity.mTencent.shareToQQ(mActivity, params, new BaseUiListener());
    }

    /**
     * Listener for the QQ share result; it only toasts success, failure or cancel, and since it is
     * an inner class it reaches the host activity for those toasts.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mActivity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    }

    // 新浪分享
    public void sina_share() {
        // Unlike the WeChat and QQ paths, this one does not create its API object; mWeiboShareAPI
        // must already be set on the activity, or this line throws.
        if (!mActivity.mWeiboShareAPI.isWeiboAppInstalled()) {
            Toast.makeText(mActivity, "您还未安装新浪微博客户端,无法进行分享", Toast.LENGTH_SHORT).show();
        } else {
            // Same choice as in share_to_wechat: a fetched goods image when a URL is cached,
            // otherwise the launcher icon at once.
            if (share_goods_img != null && !share_goods_img.equals("")) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(share_goods_img)).setProgressiveRenderingEnabled(true).build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, mActivity);
                // As in the WeChat path, share_wb must use the bitmap before the callback returns.
                // A failed fetch shares the launcher icon instead, as with no image URL.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {

                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        share_wb(bitmap);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        share_wb(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher));
                    }
                }, CallerThreadExecutor.getInstance());
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                share_wb(bmp);
            }
        }
    }

    /**
     * Sends one multi-part Weibo message: share text, the bitmap as an image, and a webpage card
     * linking to the goods page.
     */
    public void share_wb(Bitmap bmp) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.share_tip);
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        // The same bitmap serves as the posted image and, below, as the webpage thumbnail.
        imageObject.setImageObject(bmp);
        weiboMessage.imageObject = imageObject;
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID per share gives each webpage object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = share_goods_name + "@" + getString(R.string.app_name);
        mediaObject.description = getString(R.string.share_tip);
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = CommonUtil.getAddress(mActivity) + "/wap/goods.htm?id=" + goods_id;
        mediaObject.defaultText = getString(R.string.share_tip);
        weiboMessage.mediaObject = mediaObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The millisecond time is the transaction tag here, with no type prefix, equivalent to
        // buildTransaction(null).
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mActivity.mWeiboShareAPI.sendRequest(mActivity, request);
    }

}
