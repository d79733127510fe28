/*
 * Fills a ListView with PlazaInfo rows. Each row shows an avatar, name, the first ten characters
 * of the time, a title, a description, a heat count, a like icon and an image carousel with an
 * "n/total" page label. The row's controls open a copy-link/report popup, toggle a like, open the
 * linked goods, or hand sharing to the OnZanClick owner. Like and report both go through manage().
 * manage() posts to the server and, by the reply code, edits the PlazaInfo in place and redraws
 * the list. user_id is read from the "user" preferences just before each manage call and passed
 * through that field.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.models.PlazaInfo;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlazaListAdapter extends BaseAdapter {
    BaseActivity mActivity;
    List<PlazaInfo> list;
    LayoutInflater inflater;
    OnZanClick listener;
    /**
     * Overwritten on every getView call, so listeners must use the final local copy taken below,
     * never this field.
     */
    ViewHolder viewHolder;
    WindowManager.LayoutParams params;
    /**
     * Holds only the most recently opened popup; its click handler dismisses through this field.
     */
    TakePhotoPopWin takePhotoPopWin;
    /**
     * Refreshed from preferences right before each manage call, which sends it as userId.
     */
    String user_id;
    SharedPreferences preferences;

    public PlazaListAdapter(BaseActivity mActivity, List<PlazaInfo> list, OnZanClick listener) {
        this.mActivity = mActivity;
        this.list = list;
        this.listener = listener;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        // The "user" preferences file supplies user_id, defaulting to an empty string.
        preferences = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Swaps in the new list and redraws all rows.
     */
    public void setList(List<PlazaInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself, not the PlazaInfo.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, android.view.ViewGroup viewGroup) {
        // Inflates and looks up child views only for a new row. Recycled rows get their holder
        // back from the view tag.
        if (view == null) {
            view = inflater.inflate(R.layout.plaza_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.user_img = (SimpleDraweeView) view.findViewById(R.id.user_img);
            viewHolder.banner_caishen = (ConvenientBanner) view.findViewById(R.id.banner_caishen);
            viewHolder.username_tv = (TextView) view.findViewById(R.id.username_tv);
            viewHolder.time_tv = (TextView) view.findViewById(R.id.time_tv);
            viewHolder.title_tv = (TextView) view.findViewById(R.id.title_tv);
            viewHolder.des_tv = (TextView) view.findViewById(R.id.des_tv);
            viewHolder.count_tv = (TextView) view.findViewById(R.id.count_tv);
            viewHolder.index_tv = (TextView) view.findViewById(R.id.index_tv);
            viewHolder.more_icon = (ImageView) view.findViewById(R.id.more_icon);
            viewHolder.zan_icon = (ImageView) view.findViewById(R.id.zan_icon);
            viewHolder.share_icon = (ImageView) view.findViewById(R.id.share_icon);
            viewHolder.button_login = (Button) view.findViewById(R.id.button_login);
            // The banner's tag points to this row's index label, so onPageSelected reaches the
            // label through the banner. The tag is set again on reuse at 293.
            viewHolder.banner_caishen.setTag(viewHolder.index_tv);
            view.setTag(viewHolder);
            viewHolder.banner_caishen.setTag(viewHolder.index_tv);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.banner_caishen.setTag(viewHolder.index_tv);
        }
        // A final copy is needed by the anonymous listeners, since the viewHolder field changes on
        // the next getView.
        final ViewHolder holder = viewHolder;
        final PlazaInfo info = list.get(i);
        viewHolder.user_img.setImageURI(Uri.parse(info.getAvatar()));
        viewHolder.username_tv.setText(info.getUsername());
        // Keeps the first ten characters; a shorter time string throws
        // StringIndexOutOfBoundsException.
        viewHolder.time_tv.setText(info.getTime().substring(0, 10));
        viewHolder.title_tv.setText(info.getTitle());
        viewHolder.des_tv.setText(info.getDes());
        viewHolder.count_tv.setText(info.getCount() + "热度");
        // Index over the number of carousel URLs; index 1 with three URLs shows "1/3".
        viewHolder.index_tv.setText(info.getIndex() + "/" + info.getPro_url().size());
        if (info.islike()) {
            viewHolder.zan_icon.setImageResource(R.drawable.xzredd);
        } else {
            viewHolder.zan_icon.setImageResource(R.drawable.redd);
        }
        // Each bind resets the banner's pages to this row's URL list. Every page is drawn by a
        // HuiImageHolderView.
        viewHolder.banner_caishen.setPages(new CBViewHolderCreator<HuiImageHolderView>() {
            @Override
            public HuiImageHolderView createHolder() {
                return new HuiImageHolderView();
            }
        }, info.getPro_url()).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        viewHolder.banner_caishen.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TextView tag = (TextView) holder.banner_caishen.getTag();
                // Addition runs left to right before concatenation, turning the zero-based page
                // into one-based: page 0 of 4 shows "1/4".
                tag.setText(position + 1 + "/" + info.getPro_url().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewHolder.more_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap. Its handler reads list.get(i) at click time,
                // so it uses the item now at that index.
                takePhotoPopWin = new TakePhotoPopWin(new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.change_btn:
                                PlazaInfo info1 = list.get(i);
                                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText(info1.getUrl());
                                takePhotoPopWin.dismiss();
                                break;
                            case R.id.forget_btn:
                                PlazaInfo info = list.get(i);
                                user_id = preferences.getString("user_id", "");
                                // Status "1" is the report action; the reply is handled in
                                // manage's report branch.
                                manage("1",info);
                                takePhotoPopWin.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                takePhotoPopWin.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //修改背景透明度
                params = mActivity.getWindow().getAttributes();
                params.alpha = 0.7f;
                mActivity.getWindow().setAttributes(params);

                takePhotoPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        params = mActivity.getWindow().getAttributes();
                        params.alpha = 1f;
                        mActivity.getWindow().setAttributes(params);
                    }
                });
            }
        });
        viewHolder.zan_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to login and no request is made.
                if (mActivity.islogin()) {
                    PlazaInfo info = list.get(i);
                    user_id = preferences.getString("user_id", "");
                    // Either like state sends status "0". Whether the count goes up or down is
                    // decided later in manage's reply handler, from islike.
                    if (info.islike()) {
                        manage("0",info);
                    } else {
                        manage("0",info);
                    }
                } else {
                    mActivity.go_login();
                }
            }
        });
        viewHolder.button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlazaInfo info = list.get(i);
                // Appending "" turns the goods id into the String that go_goods takes.
                mActivity.go_goods(info.getGoodsId() + "");
            }
        });
        viewHolder.share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlazaInfo info = list.get(i);
                // Sharing is left to the owner, which gets the row index and item.
                listener.onclick(i, info);
            }
        });

        return view;
    }

    /**
     * Posts userId, status and shareId to the activity's address plus "/app/shareLaudOrTip.htm"
     * through the shared Volley queue. Volley delivers replies on the main thread, so the handlers
     * can touch views and show toasts.
     */
    public void manage(final String status, final PlazaInfo info) {
        // This local map shadows the window-params field of the same name; only the request uses
        // it.
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("status", status);
        params.put("shareId", info.getShareId());
        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress()
                + "/app/shareLaudOrTip.htm", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                try {
                    String code = s.getString("code");
                    // For status "0" accepted by the server ("100"), the count and like flag are
                    // flipped from the local islike state, and the row is redrawn.
                    if ("0".equals(status) && "100".equals(code)) {
                        // Example: a liked item with count 5 becomes 4 and unliked; an unliked
                        // item with count 5 becomes 6 and liked.
                        int count = info.getCount();
                        if (info.islike()) {
                            Toast.makeText(mActivity, "取消赞", Toast.LENGTH_SHORT).show();
                            count--;
                            info.setCount(count);
                            info.setIslike(false);
                            notifyDataSetChanged();

                        } else {
                            count++;
                            info.setCount(count);
                            info.setIslike(true);
                            notifyDataSetChanged();
                            Toast.makeText(mActivity, "点赞成功", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("1".equals(status)) {
                        // Code "100" confirms the report and "200" means it was already reported;
                        // any other code gives no feedback.
                        if ("100".equals(code)) {
                            Toast.makeText(mActivity, "举报成功", Toast.LENGTH_SHORT).show();
                        } else if ("200".equals(code)) {
                            Toast.makeText(mActivity, "已经举报过了", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A reply without a string "code" lands here and is only printed; the item
                    // stays unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error only hides the activity's process dialog; the item and
                // the UI stay as they were.
                mActivity.hideProcessDialog(1);
            }
        }, params);
        requestQueue.add(request);
    }


    /**
     * Renders one carousel page. createView builds the drawee and UpdateUI loads the URL into it,
     * so UpdateUI relies on createView having run first for this holder.
     */
    class HuiImageHolderView implements CBPageAdapter.Holder<String> {
        private SimpleDraweeView view;

        @Override
        public View createView(Context context) {
            view = new SimpleDraweeView(context);
            return view;
        }


        @Override
        public void UpdateUI(Context context, int position, String data) {
            view.setImageURI(Uri.parse(data));
        }
    }

    /**
     * Used for the share button; the first argument receives the row index.
     */
    public interface OnZanClick {
        void onclick(int type, PlazaInfo info);
    }


    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private SimpleDraweeView user_img;
        ConvenientBanner banner_caishen;
        private TextView username_tv;
        private TextView time_tv;
        private TextView title_tv;
        private TextView des_tv;
        private TextView count_tv;
        private TextView index_tv;
        ImageView zan_icon;
        ImageView share_icon;
        ImageView more_icon;
        Button button_login;
    }

    /**
     * Bottom-anchored popup built from the pay_dialog_item layout, with its two action buttons
     * relabelled "copy link" and "report".
     */
    class TakePhotoPopWin extends PopupWindow {
        private View view;
        private TextView change_btn, forget_btn, cancle_btn;

        public TakePhotoPopWin(View.OnClickListener itemsOnClick) {
            this.view = LayoutInflater.from(mActivity).inflate(R.layout.pay_dialog_item, null);
            change_btn = (TextView) view.findViewById(R.id.change_btn);
            change_btn.setText("复制链接");
            forget_btn = (TextView) view.findViewById(R.id.forget_btn);
            forget_btn.setText("举报");
            cancle_btn = (TextView) view.findViewById(R.id.cancle_btn);
            cancle_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Both action buttons go to the caller's listener, which switches on the view id;
            // cancel dismisses on its own.
            change_btn.setOnClickListener(itemsOnClick);
            forget_btn.setOnClickListener(itemsOnClick);
            this.setOutsideTouchable(true);
            // An ACTION_UP above the top of pop_layout, in the dimmed area above the sheet,
            // dismisses the popup. Returning true consumes every touch on the content view.
            this.view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            this.setContentView(this.view);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            // Semi-transparent black: alpha 0xb0 is 176 of 255, about 69% opaque.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            this.setAnimationStyle(R.style.take_photo_anim);
        }

    }
}
