/*
 * Shows a user's referral page: it reads the stored user id, loads the user's counters from the
 * server with Volley, draws an invite link as a QR bitmap with ZXing, and lets the user share that
 * link through the WeChat, QQ and Weibo SDKs. onCreateView binds the views, reads preferences,
 * starts the user-data request and builds the QR bitmap before it wires the click handlers, so
 * user_id is known by the time the URL and request are formed. The bitmap field is shared by the
 * QR preview, the invite dialog and onDestroy, which recycles it. Share calls go through SDK
 * handles held on MainActivity. The WeChat path passes its scene type to a background download
 * through the wxShareType field.
 */
package com.galvoza.b2b2c2016.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.contants.Constants;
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
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity: onCreateView casts getActivity() to it, and navigation, dialogs
 * and the share SDK handles are all reached through that reference.
 */
public class CaishenFragment extends Fragment {

    /**
     * Assigned in onCreateView; the listeners and network callbacks read it later, so they rely on
     * the view having been created first.
     */
    private MainActivity mActivity;

    private ConvenientBanner banner_caishen;

    private List<Integer> imgList;

    private RelativeLayout circle;

    private Button invted;

    private ImageView showerweima;

    private RelativeLayout intentedLayout;
    /**
     * Read from the "user" preferences. A missing entry leaves an empty string, which then goes
     * into the QR URL, the request params and every share link.
     */
    private String user_id, username;
    private TextView daijinquan, tuiguangNum, oderNum, invetedCode,
            invetedTv, userlevel;

    private String userphone;
    /**
     * Filled from userCounts when the server responds. It stays 0 until then, and the circle click
     * treats 0 as not logged in.
     */
    private int ownernum;

    private Bundle bundle;

    /**
     * QR code of the invite URL, built once per fragment instance. It outlives view recreation
     * because only onDestroy recycles and clears it.
     */
    private Bitmap bitmap;

    private ScrollView sv;

    private RelativeLayout goShancheng;

    private LinearLayout gopartner;
    /**
     * Pixel size passed to ZXing and used for the pixel buffer; 100 by 100 gives an int array of
     * 10,000 entries.
     */
    private static final int QR_WIDTH = 100;
    private static final int QR_HEIGHT = 100;
    /**
     * 分享用的图片
     **/
    private String share_goods_img = "http://img.example/share/invite_thumb.png";

    /**
     * Holds the content of the most recently opened invite dialog, which the scroll view's click
     * handler hides. The QR preview handler declares its own local view1 that shadows this field.
     */
    private View view1;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycling frees the QR bitmap's pixel memory. Setting the field to null makes the null
        // check in onCreateView rebuild it rather than draw a recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_caishen, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        banner_caishen = (ConvenientBanner) view
                .findViewById(R.id.banner_caishen);

        circle = (RelativeLayout) view.findViewById(R.id.rl_caishen_circle);
        showerweima = (ImageView) view.findViewById(R.id.iv_inveted);
        invted = (Button) view.findViewById(R.id.btn_caishen_invetedId);

        daijinquan = (TextView) view.findViewById(R.id.tv_daijinquan);
        invetedCode = (TextView) view.findViewById(R.id.invetedId);
        tuiguangNum = (TextView) view.findViewById(R.id.tv_caishen_renshu);
        oderNum = (TextView) view.findViewById(R.id.tv_caishen_orderNum);
        userlevel = (TextView) view.findViewById(R.id.userLevel);
        invetedTv = (TextView) view.findViewById(R.id.tv_caishen_invetedId);
        gopartner = (LinearLayout) view.findViewById(R.id.ll_partner);
        sv = (ScrollView) view.findViewById(R.id.sv_caishen);

        goShancheng = (RelativeLayout) view.findViewById(R.id.toShangcheng);

        intentedLayout = (RelativeLayout) view.findViewById(R.id.rl_inveted);

        gopartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.go_partner();
            }
        });

        toolbar.setTitle("财神主页");
        // Must be assigned before initUserData and the QR step, both of which read mActivity. The
        // partner listener above only dereferences it when clicked, so registering it earlier is
        // fine.
        mActivity = (MainActivity) getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps that FastDoubleClickTools rejects are ignored, so one quick double
                // tap cannot pop two back-stack entries.
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                }
            }
        });
        SharedPreferences user = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        user_id = user.getString("user_id", "");
        username = user.getString("userName", "");

        // The request is asynchronous, so the counters and ownernum arrive later on the main
        // thread; the circle button can be tapped before they do.
        initUserData();

        // Skipped when this fragment instance already holds a bitmap from an earlier view, so
        // recreating the view does not encode the QR code again.
        if (bitmap == null) {

            String url,type;
            // Only the QR link carries a type parameter; the WeChat, QQ and Weibo links below send
            // user_id alone.
            type="hsh";
                url = CommonUtil.getAddress(mActivity) + "/app/user_invite"
                        + ".htm?user_id=" + user_id + "&type=" + type;

            if (url != null && !"".equals(url) && url.length() >= 1) {
                try {
                    QRCodeWriter writer = new QRCodeWriter();
                    Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                    // Telling ZXing to use UTF-8 keeps any non-ASCII characters in the URL encoded
                    // the same way a scanner will decode them.
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    BitMatrix m = writer.encode(url, BarcodeFormat.QR_CODE,
                            QR_WIDTH, QR_HEIGHT, hints);
                    int w = QR_WIDTH;
                    int h = QR_HEIGHT;
                    int[] data = new int[w * h];
                    // 二维矩阵转为一维像素数组
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            if (m.get(x, y))
                                data[y * w + x] = 0xff000000;// 黑色色块像素设置
                            else
                                data[y * w + x] = 0xffffffff;
                        }
                    }
                    // ARGB_4444 stores two bytes per pixel, which is enough for pure black and
                    // white.
                    bitmap = Bitmap
                            .createBitmap(w, h, Bitmap.Config.ARGB_4444);

                    // The stride equals the width, so each row of 100 values maps straight onto
                    // one bitmap row.
                    bitmap.setPixels(data, 0, w, 0, 0, w, h);

                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

        }

        goShancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bundle = new Bundle();
                bundle.putString("username", username);
                // Passes the username every time, and adds the count, phone and numeric id only
                // when ownernum is non-zero. Integer.parseInt at that point needs user_id to be a
                // decimal string.
                if (ownernum == 0)
                    Toast.makeText(mActivity, "请先登录", Toast.LENGTH_SHORT).show();
                else {
                    bundle.putInt("usernum", ownernum);
                    bundle.putString("userphone", userphone);

                    bundle.putInt("user_id", Integer.parseInt(user_id));

                    mActivity.go_mycircle1(bundle);
                }
            }
        });

        showerweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the thumbnail, the invite button and the code labels, then centres a
                // larger copy of the same QR bitmap in their place.
                showerweima.setVisibility(View.GONE);
                invted.setVisibility(View.GONE);
                invetedCode.setVisibility(View.GONE);
                invetedTv.setVisibility(View.GONE);
                intentedLayout.setGravity(Gravity.CENTER);
                intentedLayout.setPadding(0, 10, 0, 0);

                // This local view1 shadows the field, so the scroll view's click handler cannot
                // hide this preview.
                final View view1 = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_caishen_erweima, null);
                final SimpleDraweeView erweima = (SimpleDraweeView) view1
                        .findViewById(R.id.erweima);
                if (bitmap != null) {
                    erweima.setImageBitmap(bitmap);
                }

                // Each tap adds a new copy of the preview to intentedLayout. The collapse handler
                // below only hides that copy and restores the hidden views.
                intentedLayout.addView(view1);

                erweima.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentedLayout.setGravity(Gravity.NO_GRAVITY);
                        intentedLayout.setPadding(0, 0, 0, 0);
                        view1.setVisibility(View.GONE);
                        showerweima.setVisibility(View.VISIBLE);
                        invted.setVisibility(View.VISIBLE);
                        invetedCode.setVisibility(View.VISIBLE);
                        invetedTv.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
        invted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog view is inflated on every tap and saved in the field so the
                // scroll view's click handler can hide it.
                view1 = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dialog_caishen_invetedfriends, null);
                RadioButton wxchat = (RadioButton) view1.findViewById(R.id.share_to_wxchat);
                RadioButton wxquan = (RadioButton) view1.findViewById(R.id.share_to_wxquan);
                RadioButton qqchat = (RadioButton) view1.findViewById(R.id.share_to_qqfriends);
                RadioButton qqroom = (RadioButton) view1.findViewById(R.id.share_to_qqroom);
                RadioButton xinlang = (RadioButton) view1.findViewById(R.id.share_to_xinlang);
                RadioButton message = (RadioButton) view1.findViewById(R.id.share_to_message);

                // For WeChat, 0 shares to a friend chat and 1 shares to the timeline; share_wx
                // chooses the scene from this value.
                wxchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share_to_wechat(0);
                    }
                });
                wxquan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share_to_wechat(1);
                    }
                });
                // 0 and 1 select the two cflag values that qq_share puts in its bundle.
                qqchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qq_share(0);
                    }
                });
                qqroom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qq_share(1);
                    }
                });
                xinlang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        sina_share();

                    }
                });
                message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), "暂不支持此功能哦！", Toast.LENGTH_SHORT).show();
                    }
                });

                TextView myCode = (TextView) view1.findViewById(R.id.myCode);
                // Shows the locally stored user_id, whereas invetedTv shows the id returned by the
                // server.
                myCode.setText(user_id);
                SimpleDraweeView erweima = (SimpleDraweeView) view1.findViewById(R.id.dialog_erweima);
                if (bitmap != null) {
                    erweima.setImageBitmap(bitmap);
                }
                // A new AlertDialog is built each time; nothing here keeps a reference to dismiss
                // it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setView(view1);
                dialog.create().show();

            }
        });

        sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view1 != null) {
                    view1.setVisibility(View.GONE);
                }
            }
        });

        setHasOptionsMenu(true);
        initBanner();
        return view;
    }


    /**
     * Two local drawables fill the banner. It auto-advances every 2000 ms with a right-aligned
     * two-image page indicator.
     */
    private void initBanner() {
        imgList = new ArrayList<Integer>();

        imgList.add(R.drawable.one);
        imgList.add(R.drawable.four);

        banner_caishen.setPages(new CBViewHolderCreator<ImageHolderView>() {
            @Override
            public ImageHolderView createHolder() {
                return new ImageHolderView();
            }
        }, imgList)
                .setPageIndicator(
                        new int[]{R.mipmap.viewpager_unselected,
                                R.mipmap.viewpager_selected})
                .setPageIndicatorAlign(
                        ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setPageTransformer(
                        ConvenientBanner.Transformer.DefaultTransformer)
                .startTurning(2000);

        banner_caishen.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
    }

    /**
     * ConvenientBanner creates one holder per page, calls createView first and then UpdateUI, so
     * view is non-null when UpdateUI runs. The data value is a drawable resource id, applied as
     * the background.
     */
    public class ImageHolderView implements CBPageAdapter.Holder<Integer> {
        private SimpleDraweeView view;

        @Override
        public View createView(Context context) {
            view = new SimpleDraweeView(context);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            view.setBackgroundResource(data);
        }
    }

    /**
     * 获取用户数据
     */
    private void initUserData() {
        // The server finds the user by the userId form field.
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);

        RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity)
                .getRequestQueue();

        Request<JSONObject> request = new NormalPostRequest(mActivity,
                mActivity.getAddress() + "/app/getUserMsg.htm",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any missing key throws JSONException and skips the remaining
                        // assignments. For example, if "mobile" is absent, userphone and ownernum
                        // keep their old values, so ownernum stays 0 on a first load.
                        try {
                            JSONObject json = response.getJSONObject("result");
                            daijinquan.setText(json.getInt("coupon") + "");
                            tuiguangNum.setText(json.getInt("userCounts") + "");
                            oderNum.setText(json.getInt("orderCounts") + "");
                            invetedTv.setText(json.getInt("id") + "");
                            userlevel.setText(json.getString("levelName"));

                            userphone = json.getString("mobile");
                            ownernum = json.getInt("userCounts");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the activity's progress dialog is hidden; the
                // labels keep their layout defaults.
                mActivity.hideProcessDialog(1);
            }
        }, params);

        requestQueue.add(request);
    }

    /**
     * 微信分享。type 分享的类型 0为分享给好友，1为分享到朋友圈
     *
     * @param type
     */
    public void share_to_wechat(int type) {
        // The WeChat API handle is created lazily and kept on the activity, so later shares reuse
        // it.
        if (mActivity.mwxapi == null) {
            mActivity.mwxapi = WXAPIFactory.createWXAPI(mActivity,
                    Constants.WECHAT_API_KEY);
        }

        if (!mActivity.mwxapi.isWXAppInstalled()) {
            Toast.makeText(mActivity, "您还未安装微信客户端,无法进行分享", Toast.LENGTH_SHORT)
                    .show();
        } else {

            // share_goods_img is set where it is declared and not reassigned here, so the download
            // branch is the one taken. The else branch shares the bundled logo directly.
            if (share_goods_img != null && !share_goods_img.equals("")) {
                // The AsyncTask receives only the URL, so the scene type is stashed in a field for
                // onPostExecute to read.
                wxShareType = type;
                new MyTask().execute(share_goods_img);
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo_inveted);
                share_wx(thumb, null, type);
            }
        }

    }

    /**
     * Shared between share_to_wechat and MyTask. A second share started before the first download
     * ends overwrites it, and both tasks then use the later type.
     */
    int wxShareType = 0;

    /**
     * doInBackground runs the blocking download on a worker thread; onPostExecute runs on the main
     * thread and hands the bytes to share_wx.
     */
    class MyTask extends AsyncTask<String, Void, byte[]> {

        /*
         * 在后台下载图片的字节流，下载完成后再进行分享
         */
        @Override
        protected byte[] doInBackground(String... strings) {

            return getImageFromURL(strings[0]);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            // bytes is null when the download failed, and share_wx then sends the message with no
            // thumbnail data.
            share_wx(null, bytes, wxShareType);
            super.onPostExecute(bytes);
        }
    }

    /**
     * 下载网络图片，获取图片的字节流
     *
     * @param urlPath
     * @return
     */
    public byte[] getImageFromURL(String urlPath) {
        // Returns the body only for HTTP 200. Any other status, a bad URL or an IOException gives
        // null. Only a 6000 ms connect timeout is set, so a slow read can block the worker thread.
        byte[] data = null;

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            // 创建url连接
            conn = (HttpURLConnection) url.openConnection();
            // 连接属性设置
            conn.setDoInput(true);
            conn.setRequestMethod("GET");

            conn.setConnectTimeout(6000);
            // 建立连接
            is = conn.getInputStream();
            if (conn.getResponseCode() == 200) {
                data = readInputStream(is);
            } else {
                data = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // readInputStream has already closed this stream on success; closing it again here
            // also covers the paths where it was never read.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
        return data;
    }

    /**
     * 从输入流中获取字节数组
     *
     * @param is
     * @return
     */
    public byte[] readInputStream(InputStream is) {
        // Reads in 1024-byte chunks: a 2500-byte body arrives as 1024, 1024 and 452 bytes before
        // read returns -1. If an IOException stops the loop, the bytes read so far are still
        // returned. The caller's stream is closed here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        try {

            is.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return data;
    }

    /**
     * 分享到微信好友或朋友圈
     */
    private void share_wx(final Bitmap thumb, byte[] bytes, int type) {
        // The shared link carries only user_id, without the type parameter used in the QR code.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = CommonUtil.getAddress(mActivity)
                + "/app/user_invite.htm?user_id=" + user_id;


        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "星禾财神平台带你赚大钱，好东西分享给你哟...";
        msg.description = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";

        // Three cases: no bitmap means the downloaded bytes are used, even if null; a bitmap with
        // no bytes is PNG-encoded; a bitmap with bytes leaves thumbData unset.
        if (thumb == null) {
            msg.thumbData = bytes;
        } else {
            if (bytes == null) {
                msg.thumbData = bmpToByteArray(thumb, false);
            }

        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only 0 maps to a chat session; 1 or any other value goes to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        mActivity.mwxapi.sendReq(req);

    }

    /**
     * Makes the transaction id unique per call by adding the current millis: at 1000 ms "webpage"
     * gives "webpage1000", and null gives "1000".
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. The one caller here passes
     * false, so the bitmap stays usable after encoding.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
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

    public void qq_share(int type) {
        // The QQ handle is created lazily on the activity. The activity is also passed as the
        // listener, so share results are delivered to it.
        if (mActivity.mTencent == null) {
            mActivity.mTencent = Tencent.createInstance(
                    getString(R.string.qq_contants), mActivity);
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);

        params.putString("title", "星禾财神平台带你赚大钱，好东西分享给你哟...");
        params.putString("summary",
                "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..");

        params.putString("targetUrl",
                CommonUtil.getAddress(mActivity) + "/app/user_invite.htm?user_id=" + user_id);

        // The same thumbnail URL as share_goods_img, passed as a literal so the QQ SDK fetches it
        // itself.
        params.putString(
                "imageUrl",
                "http://img.example/share/invite_thumb.png");
        params.putString("appName",
                getString(R.string.app_name));
        // type 0 gives cflag 2; every other value, including 1, gives cflag 1.
        if (type == 0) {
            params.putInt("cflag", 2);
        } else {
            params.putInt("cflag", 1);
        }

        mActivity.mTencent.shareToQQ(mActivity, params, mActivity);
    }

    public void sina_share() {
        // mWeiboShareAPI is not null-checked here, so the activity must have created it before
        // this runs.
        if (!mActivity.mWeiboShareAPI.isWeiboAppInstalled()) {
            Toast.makeText(mActivity, "您还未安装新浪微博客户端,无法进行分享",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (share_goods_img != null && !share_goods_img.equals("")) {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(share_goods_img))
                        .setProgressiveRenderingEnabled(true).build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
                        .fetchDecodedImage(imageRequest, mActivity);
                // The Fresco subscriber runs on CallerThreadExecutor, so share_wb runs on
                // whichever thread delivers the result. If the fetch fails, the launcher icon is
                // shared instead.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        share_wb(bitmap);
                    }

                    @Override
                    public void onFailureImpl(
                            DataSource<CloseableReference<CloseableImage>> dataSource) {
                        share_wb(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher));
                    }
                }, CallerThreadExecutor.getInstance());
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                share_wb(thumb);
            }
        }

    }

    /**
     * The same bitmap serves as both the attached image and the link thumbnail. A generated GUID
     * identifies the web object, and the current millis serve as the request transaction id.
     */
    public void share_wb(Bitmap bitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "星禾财神平台带你赚大钱，好东西分享给你哟...";
        mediaObject.description = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";

        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = CommonUtil.getAddress(mActivity) + "/app/user_invite.htm?user_id=" + user_id;
        mediaObject.defaultText = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mActivity.mWeiboShareAPI.sendRequest(mActivity, request);

    }

}
