/*
 * Builds an Android screen for inviting friends and sharing: it shows a banner, a QR code of the
 * user's invite link, and account figures fetched from the server. onCreateView wires the views,
 * reads the saved user_id, draws the QR bitmap from the invite URL and installs click handlers,
 * while onResume and the UFamilyCircle event both call initUserData to refresh the figures. The
 * level value written by that refresh decides whether the QR and invite buttons open a blocking
 * dialog or the QR enlargement and share picker. The share picker sends the invite link to WeChat,
 * QQ or Weibo, where WeChat gets its thumbnail from a background download in MyTask and Weibo gets
 * its image from the Fresco pipeline.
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
import android.widget.RadioGroup;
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
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.contants.Constants;
import com.galvoza.b2b2c2016.models.UFamilyCircle;
import com.galvoza.b2b2c2016.utils.CheckEvent;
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

import de.greenrobot.event.EventBus;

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

public class HuiShareFragment extends Fragment {
    /**
     * QR code of the invite URL; it is built once in onCreateView, reused by both QR dialogs, and
     * recycled in onDestroy.
     */
    private Bitmap bitmap;
    //生成二维码
    private static final int QR_WIDTH = 100;
    /**
     * Width and height of the QR bitmap in pixels; generateQR uses both for the encoder size, the
     * pixel array and the bitmap.
     */
    private static final int QR_HEIGHT = 100;
    private ImageView showerweima, user_icon;
    private Button invted;
    private LinearLayout goShancheng, circle;
    private TextView invetedCode, tuiguangNum, oderNum, userlevel, invetedTv, consumerCoupon_tv, ticket_count_tv, ticket_no_tv;
    private RelativeLayout intentedLayout;
    private ConvenientBanner banner_caishen;
    /**
     * Drawable resource ids given to the banner in initBanner.
     */
    private List<Integer> imgList;
    private RadioGroup radioGroup;
    /**
     * Host activity, cast in onCreateView; it also holds the share API clients that the share
     * methods create or use.
     */
    private BaseActivity mActivity;
    /**
     * Read from the "user" preferences, or empty if not saved; used in the invite URL, the
     * family-circle bundle, the share dialog and the userId request parameter.
     */
    private String user_id;
    /**
     * Content view of the most recently inflated dialog; the scroll view's click listener hides
     * it.
     */
    private View view1;
    private ScrollView sv;
    private Bundle bundle;
    /**
     * Empty until the first initUserData response arrives, so taps before then take the else
     * branches of the QR and invite listeners.
     */
    String level = "";
    /**
     * Remote image address used for the WeChat and Weibo shares; the empty-string checks in the
     * share methods pick the bundled image instead when it is empty.
     */
    private String share_goods_img = "http://thumbnail0.baidupcs.com/thumbnail/1436fc92760013fad168def6e99bbc3a?fid=3290972569-250528-438355326078245&time=1485061200&rt=sh&sign=FDTAER-DCb740ccc5511e5e8fedcff06b081203-Ged1a39fDRkkd%2FtfULRd6ABA6ss%3D&expires=8h&chkv=0&chkbd=0&chkpc=&dp-logid=499900242384573487&dp-callid=0&size=c710_u400&quality=100";

    /**
     * Frees the QR bitmap and ends the EventBus registration made in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes the account figures each time the fragment becomes visible, so values changed
     * elsewhere appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initUserData();
    }

    /**
     * Inflates and wires the whole screen; the QR bitmap is only generated if this fragment
     * instance does not already hold one.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_huishare, null);
        // Guarded so a recreated view does not register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        banner_caishen = (ConvenientBanner) view.findViewById(R.id.banner_caishen);
        circle = (LinearLayout) view.findViewById(R.id.rl_caishen_circle);
        showerweima = (ImageView) view.findViewById(R.id.iv_inveted);
        user_icon = (ImageView) view.findViewById(R.id.user_icon);
        invted = (Button) view.findViewById(R.id.btn_caishen_invetedId);
        goShancheng = (LinearLayout) view.findViewById(R.id.goshangcheng);
        invetedCode = (TextView) view.findViewById(R.id.invetedId);
        tuiguangNum = (TextView) view.findViewById(R.id.tv_caishen_renshu);
        oderNum = (TextView) view.findViewById(R.id.tv_caishen_orderNum);
        userlevel = (TextView) view.findViewById(R.id.userLevel);
        invetedTv = (TextView) view.findViewById(R.id.tv_caishen_invetedId);
        consumerCoupon_tv = (TextView) view.findViewById(R.id.consumerCoupon_tv);
        ticket_count_tv = (TextView) view.findViewById(R.id.ticket_count_tv);
        ticket_no_tv = (TextView) view.findViewById(R.id.ticket_no_tv);
        sv = (ScrollView) view.findViewById(R.id.sv_caishen);
        intentedLayout = (RelativeLayout) view.findViewById(R.id.rl_inveted);
        toolbar.setTitle("互动分享");
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        mActivity = (BaseActivity) getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastDoubleClickTools throttles rapid taps on the navigation icon; the shop link
                // below calls onBackPressed without that check.
                if (FastDoubleClickTools.isClickAllowed()) {
                    mActivity.onBackPressed();
                }
            }
        });
        goShancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        // Reads the id saved under "user_id" in the private "user" preferences; it is empty if
        // nothing was saved.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", mActivity.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        if (bitmap == null) {
            // Invite link of the form <address>/app/user_invite.htm?user_id=<id>&type=hsh; the QQ,
            // WeChat and Weibo shares build the same URL.
            String strurl = CommonUtil.getAddress(mActivity) + "/app/user_invite.htm?user_id=" + user_id + "&type=hsh";
            generateQR(strurl);
        }
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                // The bundle carries the id as an int, so the stored string is parsed with
                // Integer.parseInt.
                bundle.putInt("user_id", Integer.parseInt(user_id));
                mActivity.go_familycirecle(bundle);
            }
        });
        showerweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the server reported level "3", a dialog is shown whose button closes it and
                // posts a CheckEvent for other subscribers.
                if ("3".equals(level)) {
                    view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_nohui, null);
                    LinearLayout btn_ll = (LinearLayout) view1.findViewById(R.id.btn_ll);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(view1);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    btn_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view1.setVisibility(View.GONE);
                            alertDialog.dismiss();
                            EventBus.getDefault().post(new CheckEvent());
                        }
                    });
                } else {
                    // Otherwise the small QR and invite controls are hidden and a larger QR view
                    // is appended to the centred layout; tapping that view reverses these steps.
                    showerweima.setVisibility(View.GONE);
                    invted.setVisibility(View.GONE);
                    invetedCode.setVisibility(View.GONE);
                    invetedTv.setVisibility(View.GONE);
                    intentedLayout.setGravity(Gravity.CENTER);
                    intentedLayout.setPadding(0, 10, 0, 0);
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_caishen_erweima, null);
                    SimpleDraweeView erweima = (SimpleDraweeView) view.findViewById(R.id.erweima);
                    if (bitmap != null) erweima.setImageBitmap(bitmap);
                    intentedLayout.addView(view);
                    erweima.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The enlarged view is only hidden, not removed, so each tap on the
                            // small QR adds another child to intentedLayout.
                            intentedLayout.setGravity(Gravity.NO_GRAVITY);
                            intentedLayout.setPadding(0, 0, 0, 0);
                            view.setVisibility(View.GONE);
                            showerweima.setVisibility(View.VISIBLE);
                            invted.setVisibility(View.VISIBLE);
                            invetedCode.setVisibility(View.VISIBLE);
                            invetedTv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        invted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("3".equals(level)) {
                    view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_nohui, null);
                    LinearLayout btn_ll = (LinearLayout) view1.findViewById(R.id.btn_ll);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(view1);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    btn_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view1.setVisibility(View.GONE);
                            alertDialog.dismiss();
                            EventBus.getDefault().post(new CheckEvent());
                        }
                    });
                } else {
                    // Share picker: tags 0 and 1 select the WeChat chat or timeline scene in
                    // share_wx, and 0 and 1 select different QQ cflag values in qq_share.
                    view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_caishen_invetedfriends, null);
                    RadioButton share_to_wxchat = (RadioButton) view1.findViewById(R.id.share_to_wxchat);
                    RadioButton share_to_wxquan = (RadioButton) view1.findViewById(R.id.share_to_wxquan);
                    RadioButton share_to_qqfriends = (RadioButton) view1.findViewById(R.id.share_to_qqfriends);
                    RadioButton share_to_qqroom = (RadioButton) view1.findViewById(R.id.share_to_qqroom);
                    RadioButton share_to_xinlang = (RadioButton) view1.findViewById(R.id.share_to_xinlang);
                    RadioButton share_to_message = (RadioButton) view1.findViewById(R.id.share_to_message);
                    share_to_wxchat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share_to_wechat(0);
                        }
                    });
                    share_to_wxquan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share_to_wechat(1);
                        }
                    });
                    share_to_qqfriends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            qq_share(0);
                        }
                    });
                    share_to_qqroom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            qq_share(1);
                        }
                    });
                    share_to_xinlang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sina_share();
                        }
                    });
                    share_to_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getActivity(), "暂不支持此功能哦！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The dialog shows the raw user_id as the invite code together with the same
                    // QR bitmap.
                    TextView myCode = (TextView) view1.findViewById(R.id.myCode);
                    myCode.setText(user_id);
                    SimpleDraweeView iv_erweima = (SimpleDraweeView) view1.findViewById(R.id.dialog_erweima);
                    if (bitmap != null) iv_erweima.setImageBitmap(bitmap);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(view1);
                    builder.create().show();
                }
            }
        });
        // Tapping the scroll view hides the content of the last dialog built, if one was built.
        sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view1 != null) {
                    view1.setVisibility(View.GONE);
                }
            }
        });
        setHasOptionsMenu(true);
        // The banner is set up on every view creation, while the user figures load in onResume,
        // which runs afterwards.
        initBanner();
        return view;
    }

    /**
     * Carries the scene choice from share_to_wechat to MyTask.onPostExecute, which has only the
     * downloaded bytes.
     */
    int wxShareType = 0;
    //微信分享
    public void share_to_wechat(int type) {
        // The WeChat API client is created lazily and cached on the activity, so later shares
        // reuse it.
        if (mActivity.mwxapi == null) mActivity.mwxapi = WXAPIFactory.createWXAPI(mActivity, Constants.WECHAT_API_KEY);
        if (!mActivity.mwxapi.isWXAppInstalled()) {
            Toast.makeText(mActivity, "您还未安装微信客户端,无法进行分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // With an image URL the thumbnail is downloaded off the main thread and share_wx runs when
        // it finishes; the type is stored first because the task reads it at that point.
        if (share_goods_img != null && !share_goods_img.equals("")) {
            wxShareType = type;
            new MyTask().execute(share_goods_img);
        } else {
            /**
             * ******************************将本地图片转为byte数组*********************************
             */
            Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_inveted);
            // Without a URL the bundled logo is passed as a Bitmap with null bytes, so share_wx
            // compresses it to PNG itself.
            share_wx(imgBitmap, null, type);
        }
    }
    //qq分享
    public void qq_share(int type) {
        // Tencent instance is created once from the app id string resource and kept on the
        // activity.
        if (mActivity.mTencent == null) mActivity.mTencent = Tencent.createInstance(getString(R.string.qq_contants), mActivity);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "乐家惠生活平台带你赚大钱，好东西分享给你哟...");
        params.putString("summary", "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..");
        params.putString("targetUrl", CommonUtil.getAddress(mActivity) + "/app/user_invite.htm?user_id=" + user_id + "&type=hsh");
        params.putString("imageUrl", "http://thumbnail0.baidupcs.com/thumbnail/1436fc92760013fad168def6e99bbc3a?fid=3290972569-250528-438355326078245&time=1485061200&rt=sh&sign=FDTAER-DCb740ccc5511e5e8fedcff06b081203-Ged1a39fDRkkd%2FtfULRd6ABA6ss%3D&expires=8h&chkv=0&chkbd=0&chkpc=&dp-logid=499900242384573487&dp-callid=0&size=c710_u400&quality=100");
        params.putString("appName", getString(R.string.app_name));
        // Type 0 puts cflag 2 and any other type puts cflag 1 in the share parameters.
        if (type == 0) {
            params.putInt("cflag", 2);
        } else {
            params.putInt("cflag", 1);
        }
        // The activity is passed as the result listener, so it must implement IUiListener or this
        // cast throws.
        mActivity.mTencent.shareToQQ(mActivity, params, (IUiListener) mActivity);
    }
    //新浪微博分享
    public void sina_share() {
        // Assumes the activity has already set mWeiboShareAPI; nothing here creates it.
        if (!mActivity.mWeiboShareAPI.isWeiboAppInstalled()) {
            Toast.makeText(mActivity, "您还未安装新浪微博客户端,无法进行分享", Toast.LENGTH_SHORT).show();
            return;
        }
        if (share_goods_img != null && !share_goods_img.equals("")) {
            // Fetches and decodes the remote image through Fresco's pipeline and shares it once
            // decoded.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(share_goods_img)).setProgressiveRenderingEnabled(true).build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, mActivity);
            // CallerThreadExecutor runs the callback on whatever thread delivers the result;
            // share_wb runs inside the callback, since Fresco keeps the delivered bitmap valid
            // only for its duration.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    share_wb(bitmap);
                }

                // On a failed fetch the bundled logo is shared instead, as when there is no image.
                @Override
                public void onFailureImpl(DataSource dataSource) {
                    share_wb(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher));
                }
            }, CallerThreadExecutor.getInstance());
        } else {
            /**
             * ******************************将本地图片转为byte数组*********************************
             */
            Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // Same bundled launcher icon as the failure path above.
            share_wb(imgBitmap);
        }
    }
    //sina
    public void share_wb(Bitmap bitmap) {
        // Builds one Weibo message with text, image and a webpage card that links to the invite
        // URL, using the given bitmap for both the image and the card thumbnail.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        WebpageObject mediaObject = new WebpageObject();
        // Each card gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "乐家财神平台带你赚大钱，好东西分享给你哟...";
        mediaObject.description = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = CommonUtil.getAddress(mActivity) + "/app/user_invite.htm?user_id=" + user_id + "&type=hsh";
        mediaObject.defaultText = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Transaction id is the current time in milliseconds.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mActivity.mWeiboShareAPI.sendRequest(mActivity,request);
    }

    /**
     * Downloads the WeChat thumbnail in the background; the downloaded bytes go straight to
     * share_wx on the main thread.
     */
    class MyTask extends AsyncTask<String, Void, byte[]> {
        @Override
        protected byte[] doInBackground(String... params) {
            return getImageFromURL(params[0]);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // The result may be null when the download fails; share_wx then sets a null thumbData.
            share_wx(null, result, wxShareType);
            super.onPostExecute(result);
        }
    }

    //获取网络图片数据
    public byte[] getImageFromURL(String path) {
        /**
         * ******************************将网络图片转为byte数组*********************************
         */
        URL imgUrl = null;
        // Returns the response body as bytes, or null when the URL is malformed, an IOException
        // occurs or the status is not 200.
        byte[] imgByte = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            imgUrl = new URL(path);
            conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            // Only the connect timeout is set to 6000 ms; reads use the connection default.
            conn.setConnectTimeout(1000 * 6);
            is = conn.getInputStream();
            // The stream is opened before the status check, so an error status whose stream cannot
            // be opened ends in the IOException catch and returns null.
            if (conn.getResponseCode() == 200) {
                imgByte = readInputStream(is);
            } else imgByte = null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            conn.disconnect();
        }
        return imgByte;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks; a 2500-byte body is read as 1024, 1024
     * and 452 bytes, then read returns -1.
     */
    public byte[] readInputStream(InputStream instream) {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // On an IOException mid-read the bytes copied so far are still returned.
            while ((len = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
            outstream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //关闭流
        byte[] databyte = outstream.toByteArray();
        // Closes the caller's stream as well, so getImageFromURL's later close is a second close
        // of the same stream.
        try {
            instream.close();
            outstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return databyte;
    }

    /**
     * @param type  0:好友 朋友圈
     */
    private void share_wx(Bitmap thumb, byte[] bytes, int type) {
        // Sends a WeChat webpage message for the invite URL with a title, description and
        // thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = CommonUtil.getAddress(mActivity) + "/app/user_invite.htm?user_id=" + user_id + "&type=hsh";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "乐家惠生活平台带你赚大钱，好东西分享给你哟...";
        msg.description = "我是你的好友，我发现了一个不错的平台，邀请好友也有钱拿，你快来瞧瞧..";
        // Exactly one source is expected: with no Bitmap the raw bytes are used as is, and with no
        // bytes the Bitmap is compressed to PNG; if both are given, no thumbnail is set.
        if (thumb == null) {
            msg.thumbData = bytes;
        } else if (bytes == null) {
            msg.thumbData = bmpToByteArray(thumb, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Type 0 selects the chat session scene and any other value selects the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mActivity.mwxapi.sendReq(req);
    }

    /**
     * Prefixes the current milliseconds with the type, so "webpage" gives "webpage" followed by
     * the millisecond digits; a null type gives the digits alone.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Encodes the bitmap as PNG, where the quality value 100 has no effect since PNG is lossless;
     * the bitmap is recycled only when asked.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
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

    /**
     * 生成二维码
     */
    private void generateQR(String path) {
        // Null or empty paths, or an encoder WriterException, leave bitmap unchanged, so the
        // dialogs show no QR.
        if (null != path) {
            try {
                if (!"".equals(path) && path.length() >= 1) {
                    Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    // UTF-8 hint lets non-ASCII characters in the URL be encoded.
                    BitMatrix matrix = new QRCodeWriter().encode(path, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
                    int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                    for (int y = 0; y < QR_HEIGHT; y++) {
                        for (int x = 0; x < QR_WIDTH; x++) {
                            if (matrix.get(x, y)) {
                                // Module (x, y) goes to index y * 100 + x, so x=3, y=2 lands at
                                // 203; dark modules become opaque black and the rest opaque white.
                                pixels[y * QR_WIDTH + x] = 0xff000000;
                            } else {
                                pixels[y * QR_WIDTH + x] = 0xffffffff;
                            }
                        }
                    }
                    // ARGB_4444 stores each pixel in two bytes, which keeps pure black and white
                    // exact.
                    bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_4444);
                    bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 配置图片加载器
     */
    public class HuiImageHolderView implements CBPageAdapter.Holder<Integer> {
        /**
         * Holds the view from createView so UpdateUI can set that page's drawable as its
         * background.
         */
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

    /***
     * 初始化轮播器
     */
    private void initBanner() {
        // Two local drawables, shown with selected and unselected indicator dots at the right,
        // turning every 2000 ms.
        imgList = new ArrayList<>();
        imgList.add(R.drawable.one);
        imgList.add(R.drawable.four);
        banner_caishen.setPages(new CBViewHolderCreator<HuiImageHolderView>() {
            @Override
            public HuiImageHolderView createHolder() {
                return new HuiImageHolderView();
            }
        }, imgList).setPageIndicator(new int[]{R.mipmap.viewpager_unselected, R.mipmap.viewpager_selected}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer).startTurning(2000);
        // Page taps are accepted but do nothing.
        banner_caishen.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    /**
     * 初始化用户数据
     */
    private void initUserData() {
        // Posts userId to /app/getHuiUserMsg.htm and fills the coupon, ticket, level and
        // circle-count views from the "result" object in the reply.
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        RequestQueue requestQueue = (MySingleRequestQueue.getInstance(mActivity)).getRequestQueue();
        Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/getHuiUserMsg.htm", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each key is read in order; a missing key throws JSONException, which is
                    // logged, and leaves the views after it, as well as level, unchanged.
                    JSONObject result = response.getJSONObject("result");
                    consumerCoupon_tv.setText(result.getString("consumerCoupon"));
                    ticket_count_tv.setText(result.getString("ticket"));
                    // A frozen count of "0" hides the extra label; any other value such as "15" is
                    // shown as "+15".
                    if ("0".equals(result.getString("ticketFreeze"))) {
                        ticket_no_tv.setVisibility(View.GONE);
                    } else {
                        ticket_no_tv.setVisibility(View.VISIBLE);
                        ticket_no_tv.setText("+" + result.getString("ticketFreeze"));
                    }
                    // Stored for the QR and invite click handlers, which compare it with "3".
                    level = result.getString("level");
                    tuiguangNum.setText(result.getString("circlePeopleNum"));
                    userlevel.setText(result.getString("levelName"));
                    // Three known level names either hide the badge or show one of two badge
                    // images; any other name leaves the badge as it was.
                    if ("普通用户".equals(result.getString("levelName"))) {
                        user_icon.setVisibility(View.INVISIBLE);
                    } else if ("惠生活用户".equals(result.getString("levelName"))) {
                        user_icon.setVisibility(View.VISIBLE);
                        user_icon.setImageResource(R.drawable.yinpai);
                    } else if ("惠分享用户".equals(result.getString("levelName"))) {
                        user_icon.setVisibility(View.VISIBLE);
                        user_icon.setImageResource(R.drawable.jinpai);
                    }
                    invetedTv.setText(result.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the activity's progress dialog is hidden with argument 1 and
                // the views keep their old values.
                mActivity.hideProcessDialog(1);
            }
        }, params);
        requestQueue.add(request);
    }

    /**
     * EventBus calls this on the main thread when a UFamilyCircle event is posted, refreshing the
     * figures as onResume does.
     */
    public void onEventMainThread(UFamilyCircle msg) {
        initUserData();
    }
}
