/*
 * Builds the user-center screen: it inflates the layout, wires each tappable row to a navigation
 * method on the hosting BaseActivity, and fills balance, points, coupon, avatar and four
 * order-count badges from a POST to the buyer index endpoint. onCreateView must run before
 * onResume, onHiddenChanged or onActivityResult, because each of them can call init(), which reads
 * the views and badges stored there. onResume picks which asset rows are visible from the stored
 * user_type. init() then either sends the request with the saved user_id and token or resets the
 * screen to its logged-out state. The badges and the pay-password flag are static, so their latest
 * values outlive any one view.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.layout.BadgeView;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterFragment extends Fragment {

    /**
     * Set in onAttach and used by every click handler and by init(), so handlers and requests
     * assume the fragment is attached to a BaseActivity; any other host fails the cast in
     * onAttach.
     */
    private BaseActivity mActivity;
    private View rootView;
    /**
     * Backing field for getInstance(); static, so the one instance is shared by every caller in
     * the process.
     */
    private static UserCenterFragment fragment = null;
    /**
     * Order-row views that the four badges are anchored to, in order: awaiting payment, awaiting
     * shipment, awaiting receipt, awaiting evaluation.
     */
    private View view_nopay, view_nosend, view_noreceive, view_noev;
    /**
     * Rebuilt on every onCreateView, so they always point at the latest inflated view; being
     * static, they stay readable from outside without the fragment instance.
     */
    public static BadgeView badge1, badge2, badge3, badge4;
    /**
     * Overwritten from the response field isPayPassword on each successful index request; it keeps
     * its previous value when the request fails or throws before that line.
     */
    public static boolean isPayPassword = false;
    TextView balance_tv, coupon_tv, integral_tv, xiaoqu_tv;
    /**
     * Read from the "user" preferences in onResume; "0" is the default when the key is absent.
     */
    private String userType;
    /**
     * Rows whose visibility depends on userType; they must be assigned in onCreateView before
     * onResume touches them.
     */
    public RelativeLayout allMoney, voucher_layout, community_layout;
    public RelativeLayout tv_balance, tv_integration, service_center;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static UserCenterFragment getInstance() {
        if (fragment == null) fragment = new UserCenterFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to BaseActivity hosts, which supply the go_* navigation
        // methods, islogin(), setCache() and hideProcessDialog().
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only rootView is cleared here; the text views and static badges still reference the old
        // layout until the next onCreateView.
        rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups below depend on this layout; inflating with attachToRoot false leaves
        // adding the view to the container to the framework.
        rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        view_nopay = rootView.findViewById(R.id.view_nopay);
        view_nosend = rootView.findViewById(R.id.view_nosend);
        view_noreceive = rootView.findViewById(R.id.view_noreceive);
        view_noev = rootView.findViewById(R.id.view_noev);
        balance_tv = (TextView) rootView.findViewById(R.id.balance_tv);
        coupon_tv = (TextView) rootView.findViewById(R.id.coupon_tv);
        integral_tv = (TextView) rootView.findViewById(R.id.integral_tv);
        xiaoqu_tv = (TextView) rootView.findViewById(R.id.xiaoqu_tv);
        // Each badge is attached to its anchor row, so later setbadge calls draw counts on that
        // row.
        badge1 = new BadgeView(getActivity(), view_nopay);
        badge2 = new BadgeView(getActivity(), view_nosend);
        badge3 = new BadgeView(getActivity(), view_noreceive);
        badge4 = new BadgeView(getActivity(), view_noev);
        voucher_layout = (RelativeLayout) rootView.findViewById(R.id.voucher_layout);
        community_layout = (RelativeLayout) rootView.findViewById(R.id.community_layout);
        // Each listener below only forwards to a BaseActivity navigation method, sometimes with a
        // Bundle that selects the starting tab or position.
        rootView.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler here acts only when isClickAllowed() returns true.
                if (FastDoubleClickTools.isClickAllowed()) mActivity.go_message_list();
            }
        });
        rootView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed())
                    mActivity.go_setting(mActivity.getCurrentfragment());
            }
        });
        rootView.findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed())
                    mActivity.go_user_center_information_change();
            }
        });
        rootView.findViewById(R.id.tv_like_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    Bundle bundle = new Bundle();
                    // Position 0 is passed so the concern screen opens on its first tab.
                    bundle.putInt("position", 0);
                    mActivity.go_myconcern(bundle);
                }
            }
        });
        allMoney = (RelativeLayout) rootView.findViewById(R.id.allMoney);
        allMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.go_fragment_allasset();
                }
            }
        });
        rootView.findViewById(R.id.bill_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.go_fragment_bill();
                }
            }
        });
        rootView.findViewById(R.id.tv_like_hoby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.go_footpoint();
                }
            }
        });
        // The order rows share go_orders_all and differ only in "index": 0 all orders, 1 payment,
        // 2 shipment, 3 delivery; evaluation and after-sales rows use their own methods.
        rootView.findViewById(R.id.order_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 0);
                    mActivity.go_orders_all(bundle);
                }
            }
        });
        rootView.findViewById(R.id.rl_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 1);
                    mActivity.go_orders_all(bundle);
                }
            }
        });
        rootView.findViewById(R.id.rl_send_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 2);
                    mActivity.go_orders_all(bundle);
                }
            }
        });
        rootView.findViewById(R.id.rl_take_delivery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 3);
                    mActivity.go_orders_all(bundle);
                }
            }
        });
        rootView.findViewById(R.id.rl_assess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.go_order2evaluate();
                }
            }
        });
        rootView.findViewById(R.id.rl_customer_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.go_order_goods_return_list();
                }
            }
        });
        tv_balance = (RelativeLayout) rootView.findViewById(R.id.tv_balance);
        tv_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.go_balancefragment();
                }
            }
        });
        tv_integration = (RelativeLayout) rootView.findViewById(R.id.tv_integration);
        tv_integration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.go_integral_detail();
                }
            }
        });
        rootView.findViewById(R.id.addressManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) {
                    // An empty Bundle is sent, so the address list gets no preset arguments.
                    Bundle bundle = new Bundle();
                    mActivity.go_address_list(bundle, mActivity.getCurrentfragment());
                }
            }
        });
        rootView.findViewById(R.id.account_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickTools.isClickAllowed()) mActivity.go_account_security();
            }
        });
        service_center = (RelativeLayout) rootView.findViewById(R.id.service_center);
        // The listener body is empty, so tapping this row does nothing.
        service_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type decides which asset rows appear; for example "3" shows total assets, service
        // centre and community and hides points, while "0" or "" hides those three and shows
        // balance, points and vouchers.
        userType = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_type", "0");
        if ("0".equals(userType) || "".equals(userType)) {
            allMoney.setVisibility(View.GONE);
            tv_balance.setVisibility(View.VISIBLE);
            tv_integration.setVisibility(View.VISIBLE);
            voucher_layout.setVisibility(View.VISIBLE);
            service_center.setVisibility(View.GONE);
            community_layout.setVisibility(View.GONE);
        } else if ("3".equals(userType)) {
            // This branch leaves tv_balance at whatever visibility it already had, since it does
            // not set it.
            allMoney.setVisibility(View.VISIBLE);
            tv_integration.setVisibility(View.GONE);
            voucher_layout.setVisibility(View.VISIBLE);
            service_center.setVisibility(View.VISIBLE);
            community_layout.setVisibility(View.VISIBLE);
        } else {
            allMoney.setVisibility(View.VISIBLE);
            tv_balance.setVisibility(View.VISIBLE);
            tv_integration.setVisibility(View.VISIBLE);
            voucher_layout.setVisibility(View.VISIBLE);
            service_center.setVisibility(View.GONE);
            community_layout.setVisibility(View.GONE);
        }
        // Runs after the visibility choice so the data refresh fills the rows just made visible.
        init();
    }

    /**
     * Refreshes the header, counters and badges: it sends the buyer index request when the user is
     * logged in with a stored user_id and token, otherwise it shows zeroed placeholders.
     */
    public void init() {
        // Badges are hidden first so counts from a previous user or request never stay on screen
        // while the new request is pending or after it fails.
        badge1.setVisibility(View.GONE);
        badge2.setVisibility(View.GONE);
        badge3.setVisibility(View.GONE);
        badge4.setVisibility(View.GONE);
        Log.i("TTTT", "%%%%%%%%%%%%%");
        if (mActivity.islogin()) {
            SharedPreferences sp = mActivity.getSharedPreferences("user",
                    mActivity.MODE_PRIVATE);
            final String user_id = sp.getString("user_id", "");
            final String userName = sp.getString("userName", "");
            String token = sp.getString("token", "");
            Log.i("TTTT", user_id);
            // With an empty user_id or token no request is made, so the screen keeps the hidden
            // badges and whatever text it last showed.
            if (!user_id.equals("") && !token.equals("")) {
                Map<String, String> paraMap = new HashMap<String, String>();
                paraMap.put("user_id", user_id);
                paraMap.put("token", token);
                Log.i("TTTT", user_id + "%%%%%%%%%%");
                RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
                // POSTs user_id and token as form parameters to the server address plus
                // /app/buyer/index.htm; the response arrives on a listener and hideProcessDialog
                // is called with 0 on any parsed response and 1 on a network error.
                Request<JSONObject> request = new NormalPostRequest(mActivity, CommonUtil.getAddress(mActivity) + "/app/buyer/index.htm",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject result) {
                                try {
                                    Log.i("TTTT", "__________________");
                                    // Only the string "true" in "ret" counts as success; any other
                                    // value hides the badges.
                                    if (result.get("ret").toString().equals("true")) {
                                        badge1.setVisibility(View.VISIBLE);
                                        badge2.setVisibility(View.VISIBLE);
                                        badge3.setVisibility(View.VISIBLE);
                                        badge4.setVisibility(View.VISIBLE);
                                        // Each count is turned into text and parsed as an int; for
                                        // example ordertoPay 3 gives setbadge(3, badge1) and shows
                                        // "3", while a non-numeric value throws and jumps to the
                                        // catch, skipping every later update.
                                        if (result.has("ordertoPay"))
                                            setbadge(Integer.parseInt("" + result.get("ordertoPay")), badge1);
                                        if (result.has("ordertoShip"))
                                            setbadge(Integer.parseInt("" + result.get("ordertoShip")), badge2);
                                        if (result.has("ordertoConfirm"))
                                            setbadge(Integer.parseInt("" + result.get("ordertoConfirm")), badge3);
                                        if (result.has("ordertoEvaluate"))
                                            setbadge(Integer.parseInt("" + result.get("ordertoEvaluate")), badge4);
                                        // Balance and points are cached through the activity so
                                        // other screens can read them without a new request.
                                        mActivity.setCache("userbalance", "" + result.get("balance"));
                                        mActivity.setCache("integral", "" + result.get("integral"));
                                        // The favourites row shows the count above its label, e.g.
                                        // 5 becomes "5\n我的收藏"; a missing favoutite_goods_count
                                        // makes get() throw and ends the update here.
                                        TextView user_info = (TextView) rootView.findViewById(R.id.tv_like_goods);
                                        user_info.setText(result.get("favoutite_goods_count") + "\n我的收藏");
                                        user_info = (TextView) rootView.findViewById(R.id.tv_like_hoby);
                                        // Footprints fall back to "0" when the key is absent
                                        // instead of throwing.
                                        if (result.has("footPoint_count"))
                                            user_info.setText(result.get("footPoint_count") + "\n足迹");
                                        else
                                            user_info.setText("0\n足迹");
                                        // The avatar URL is cached too, and the image view loads
                                        // it directly from the parsed Uri.
                                        Uri uri = Uri.parse((String) result.get("photo_url"));
                                        String urlString = (String) result.get("photo_url");
                                        mActivity.setCache("user_image_photo_url", urlString);
                                        SimpleDraweeView mAvatarIcon = (SimpleDraweeView) rootView.findViewById(R.id.user_img);
                                        mAvatarIcon.setImageURI(uri);
                                        user_info = (TextView) rootView.findViewById(R.id.username);
                                        // The name comes from local preferences, not from the
                                        // response.
                                        user_info.setText(userName);
                                        user_info = (TextView) rootView.findViewById(R.id.user_level);
                                        user_info.setText((String) result.get("level_name"));
                                        rootView.findViewById(R.id.user_detail).setVisibility(View.VISIBLE);
                                        // getString and getBoolean throw on missing keys, so a
                                        // partial response leaves later fields as they were.
                                        balance_tv.setText(result.getString("balance") + " ");
                                        coupon_tv.setText(result.getString("coupon"));
                                        integral_tv.setText(result.getString("integral") + "积分");
                                        xiaoqu_tv.setText(result.getString("totalInvestment"));
                                        isPayPassword = result.getBoolean("isPayPassword");
                                    } else {
                                        badge1.setVisibility(View.GONE);
                                        badge2.setVisibility(View.GONE);
                                        badge3.setVisibility(View.GONE);
                                        badge4.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    Log.i("TTTT", "^^^^^^^^^^^^^");
                                }
                                // Runs after both the success path and the caught exception, so
                                // the progress dialog is dismissed either way.
                                mActivity.hideProcessDialog(0);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("TTTT", error.toString());
                        mActivity.hideProcessDialog(1);
                    }
                }, paraMap);
                mRequestQueue.add(request);
            }
        } else {
            // Logged-out state: restores the built-in default avatar and label-only rows, clears
            // name and level, hides the detail block and zeroes all four amounts.
            Uri uri = Uri.parse("res://com.galvoza.b2b2c.android/2130903144");
            SimpleDraweeView mAvatarIcon = (SimpleDraweeView) rootView.findViewById(R.id.user_img);
            mAvatarIcon.setImageURI(uri);
            TextView user_info = (TextView) rootView.findViewById(R.id.tv_like_goods);
            user_info.setText("我的收藏");
            user_info = (TextView) rootView.findViewById(R.id.tv_like_hoby);
            user_info.setText("足迹");
            user_info = (TextView) rootView.findViewById(R.id.username);
            user_info.setText("");
            user_info = (TextView) rootView.findViewById(R.id.user_level);
            user_info.setText("");
            rootView.findViewById(R.id.user_detail).setVisibility(View.GONE);
            balance_tv.setText("0");
            coupon_tv.setText("0");
            integral_tv.setText("0");
            xiaoqu_tv.setText("0");
        }
    }

    /**
     * Puts a count on a badge: a badge that reports itself shown is hidden first, then any count
     * above zero sets its text and position and toggles it; zero or a negative count leaves it
     * hidden.
     */
    public static void setbadge(int num, BadgeView badge) {
        if (badge.isShown()) badge.hide();
        if (num > 0) {
            badge.setText("" + num);
            badge.setBadgePosition(2);
            badge.toggle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a started activity may have changed orders or account data, so the screen
        // is refreshed and cartSum is called on the IndexNavigatiorFragment singleton.
        init();
        IndexNavigatiorFragment.getInstance().cartSum();
    }
}
