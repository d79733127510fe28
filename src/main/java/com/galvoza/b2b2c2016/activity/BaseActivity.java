/*
 * Bundles shared helpers for device, display, image loading, hashing, HTTP, preferences and the
 * loading dialog with the app's fragment navigation. Screens are fragments in the container
 * R.id.index_top. Five tab singletons (IndexFragment, GoodsClassFragment, Cart1Fragment,
 * PlazaMainFragment, UserCenterFragment) are switched by hiding and showing them without touching
 * the back stack. Most go_ methods instead hide whatever getCurrentfragment returns, add a new
 * fragment on top and push that step onto the back stack. getCurrentfragment, hideAllIndex,
 * go_index and my_back_pressed together keep the bottom bar R.id.index_bottom and the tab state in
 * step as the stack grows and empties. Account pages first call islogin, which reads user_id and
 * token from the "user" preferences, and open LoginActivity when either is missing.
 */
package com.galvoza.b2b2c2016.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.fragment.AboutFragment;
import com.galvoza.b2b2c2016.fragment.ActivityGoodsListFragment;
import com.galvoza.b2b2c2016.fragment.ActivityIndexFragment;
import com.galvoza.b2b2c2016.fragment.AddressEditFragment;
import com.galvoza.b2b2c2016.fragment.AddressListFragment;
import com.galvoza.b2b2c2016.fragment.AllAssetsFragment;
import com.galvoza.b2b2c2016.fragment.BalanceDetailListFragment;
import com.galvoza.b2b2c2016.fragment.BalanceFragment;
import com.galvoza.b2b2c2016.fragment.BalanceRechargeCardFragment;
import com.galvoza.b2b2c2016.fragment.BalanceRechargeCashFragment;
import com.galvoza.b2b2c2016.fragment.BalanceWithdrawFragment;
import com.galvoza.b2b2c2016.fragment.BillFragment;
import com.galvoza.b2b2c2016.fragment.BoundPhoneFragment;
import com.galvoza.b2b2c2016.fragment.CaiShenMainFragment;
import com.galvoza.b2b2c2016.fragment.Cart1Fragment;
import com.galvoza.b2b2c2016.fragment.Cart2CouponsFragment;
import com.galvoza.b2b2c2016.fragment.Cart2GoodsListFragment;
import com.galvoza.b2b2c2016.fragment.Cart2InvoiceFragment;
import com.galvoza.b2b2c2016.fragment.Cart2PickupSiteFragment;
import com.galvoza.b2b2c2016.fragment.Cart2TransPayFragment;
import com.galvoza.b2b2c2016.fragment.ChangePayPasswordFragment;
import com.galvoza.b2b2c2016.fragment.ChatFragment;
import com.galvoza.b2b2c2016.fragment.CloudComputeResultFragment;
import com.galvoza.b2b2c2016.fragment.CloudGoodsClassifyFragment;
import com.galvoza.b2b2c2016.fragment.CloudGoodsOrderFragment;
import com.galvoza.b2b2c2016.fragment.CloudPastAnnounceFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseCartFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseCenterTabFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseDetailFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseHomeFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseSearchFragment;
import com.galvoza.b2b2c2016.fragment.ComplainCommitFragment;
import com.galvoza.b2b2c2016.fragment.ComplainDetailFragment;
import com.galvoza.b2b2c2016.fragment.ComplainListFragment;
import com.galvoza.b2b2c2016.fragment.ComplainTabFragment;
import com.galvoza.b2b2c2016.fragment.ComplainThemeFragment;
import com.galvoza.b2b2c2016.fragment.ConcernGoodsFragment;
import com.galvoza.b2b2c2016.fragment.ConsultTabFragment;
import com.galvoza.b2b2c2016.fragment.CouponsGetFragment;
import com.galvoza.b2b2c2016.fragment.CouponsGetIndexFragment;
import com.galvoza.b2b2c2016.fragment.CouponsGetSuccessFragment;
import com.galvoza.b2b2c2016.fragment.CouponsUserTabFragment;
import com.galvoza.b2b2c2016.fragment.DrinkFragment;
import com.galvoza.b2b2c2016.fragment.FamilyCircleDetileFragment;
import com.galvoza.b2b2c2016.fragment.FamilyCircleFragment;
import com.galvoza.b2b2c2016.fragment.FamilyGiveSucFragment;
import com.galvoza.b2b2c2016.fragment.FootprintsFragment;
import com.galvoza.b2b2c2016.fragment.ForgetPayPasswordFragment;
import com.galvoza.b2b2c2016.fragment.FreeApplyFragment;
import com.galvoza.b2b2c2016.fragment.FreeDetailFragment;
import com.galvoza.b2b2c2016.fragment.FreeEvaluateListFragment;
import com.galvoza.b2b2c2016.fragment.FreeTabFragment;
import com.galvoza.b2b2c2016.fragment.GoodsClassFragment;
import com.galvoza.b2b2c2016.fragment.GoodsClassListFragment;
import com.galvoza.b2b2c2016.fragment.GoodsCombineFragment;
import com.galvoza.b2b2c2016.fragment.GoodsContainerFragment;
import com.galvoza.b2b2c2016.fragment.GoodsDetileFragment;
import com.galvoza.b2b2c2016.fragment.GroupCityChooseFragment;
import com.galvoza.b2b2c2016.fragment.GroupLifeFragment;
import com.galvoza.b2b2c2016.fragment.HuiShenghuoMainFragment;
import com.galvoza.b2b2c2016.fragment.IndexFragment;
import com.galvoza.b2b2c2016.fragment.IndexNavigatiorFragment;
import com.galvoza.b2b2c2016.fragment.IntegralCartFragment1;
import com.galvoza.b2b2c2016.fragment.IntegralCartFragment2;
import com.galvoza.b2b2c2016.fragment.IntegralDetailListFragment;
import com.galvoza.b2b2c2016.fragment.IntegralGoodsDetaileFragment;
import com.galvoza.b2b2c2016.fragment.IntegralIndexFragment;
import com.galvoza.b2b2c2016.fragment.IntegralSignFragment;
import com.galvoza.b2b2c2016.fragment.JiaJuFragment;
import com.galvoza.b2b2c2016.fragment.LogisticsFragment;
import com.galvoza.b2b2c2016.fragment.MainListFragment;
import com.galvoza.b2b2c2016.fragment.MessageListFragment;
import com.galvoza.b2b2c2016.fragment.MyCircleFragment1;
import com.galvoza.b2b2c2016.fragment.MyCircleFragment2;
import com.galvoza.b2b2c2016.fragment.MyCircleFragment3;
import com.galvoza.b2b2c2016.fragment.OrderAllTabFragment;
import com.galvoza.b2b2c2016.fragment.OrderEvaluateAddFragment;
import com.galvoza.b2b2c2016.fragment.OrderEvaluateDetailsFragment;
import com.galvoza.b2b2c2016.fragment.OrderEvaluateEditFragment;
import com.galvoza.b2b2c2016.fragment.OrderEvaluateFragment;
import com.galvoza.b2b2c2016.fragment.OrderEvaluateTabFragment;
import com.galvoza.b2b2c2016.fragment.OrderFreeDetailFragment;
import com.galvoza.b2b2c2016.fragment.OrderFreeListFragment;
import com.galvoza.b2b2c2016.fragment.OrderGoodsReturn1Fragment;
import com.galvoza.b2b2c2016.fragment.OrderGoodsReturn2Fragment;
import com.galvoza.b2b2c2016.fragment.OrderGoodsReturnResetFragment;
import com.galvoza.b2b2c2016.fragment.OrderGrouplifeDetailFragment;
import com.galvoza.b2b2c2016.fragment.OrderGrouplifeListFragment;
import com.galvoza.b2b2c2016.fragment.OrderGrouplifeReturnFragment;
import com.galvoza.b2b2c2016.fragment.OrderIntegralDetailFragment;
import com.galvoza.b2b2c2016.fragment.OrderIntegralListFragment;
import com.galvoza.b2b2c2016.fragment.OrderListFragment;
import com.galvoza.b2b2c2016.fragment.OrderNormalDetailFragment;
import com.galvoza.b2b2c2016.fragment.OrderReturnTabFragment;
import com.galvoza.b2b2c2016.fragment.PartnerFragment;
import com.galvoza.b2b2c2016.fragment.PasswordLoginModifyFragment;
import com.galvoza.b2b2c2016.fragment.PayBalanceFragment;
import com.galvoza.b2b2c2016.fragment.PhotoUploadFragment;
import com.galvoza.b2b2c2016.fragment.PlazaMainFragment;
import com.galvoza.b2b2c2016.fragment.PlazaProductFragment;
import com.galvoza.b2b2c2016.fragment.QRLoginFragment;
import com.galvoza.b2b2c2016.fragment.QRScanFragment;
import com.galvoza.b2b2c2016.fragment.RegistFragment;
import com.galvoza.b2b2c2016.fragment.SearchFragment;
import com.galvoza.b2b2c2016.fragment.SettingFragment;
import com.galvoza.b2b2c2016.fragment.SimilarGoodsFragment;
import com.galvoza.b2b2c2016.fragment.SpecialListFragment;
import com.galvoza.b2b2c2016.fragment.StoreIndexFragment;
import com.galvoza.b2b2c2016.fragment.SuccessFragment;
import com.galvoza.b2b2c2016.fragment.UCInformationModify;
import com.galvoza.b2b2c2016.fragment.UCServiceCenterFragment;
import com.galvoza.b2b2c2016.fragment.UCWalletFragment;
import com.galvoza.b2b2c2016.fragment.UploadPlazaFragment;
import com.galvoza.b2b2c2016.fragment.UserCenterFragment;
import com.galvoza.b2b2c2016.fragment.WebFragment;
import com.galvoza.b2b2c2016.fragment.WelcomeFragment;
import com.galvoza.b2b2c2016.models.PlazaProductInfo;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Subclasses inherit all navigation; methods that need the tab container check whether this is a
 * MainActivity, and from any other activity they start MainActivity with an "action" extra
 * instead.
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * Static, so one cached value is shared by every activity instance in the process once
	 * getDeviceID has filled it.
	 */
	public static String DEVICE_ID = null;
	/**
	 * The WeChat, QQ and Weibo API handles declared here are public and are not assigned anywhere
	 * in this class, so they stay null until other code sets them.
	 */
	public IWXAPI mwxapi;
	/**
	 * Filled lazily by setCache and getCache only; the other preference readers in this class open
	 * the "user" file themselves each time.
	 */
	private SharedPreferences preferences;
	public Tencent mTencent;
	public IWeiboShareAPI mWeiboShareAPI;
	/**
	 * The single loading dialog; showProcessDialog replaces it and hideProcessDialog and mHandler
	 * dismiss it.
	 */
	private AlertDialog pd;

	/**
	 * This is the two-argument overload, which the framework calls only for activities declared to
	 * persist across reboots; the ordinary onCreate(Bundle) is not overridden here.
	 */
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

	}

	/**
	 * Returns the telephony device id, querying the system service only while the cached static
	 * value is still null.
	 */
	public static String getDeviceID(Context context) {
		// 同一手机相等的deviceId值
		if (DEVICE_ID == null) {
			// If the platform returns null, the cache stays null and the next call queries
			// TelephonyManager again.
			DEVICE_ID = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		return DEVICE_ID;
	}

	/**
	 * Multiplies by screen density and adds 0.5 before truncating, which rounds positive values to
	 * the nearest pixel; for example 10dp at density 2.0 gives 20.5, which becomes 20.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dp2px with the same rounding; for example 25px at density 1.5 gives 16.67 + 0.5 =
	 * 17.17, which becomes 17.
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Loads a URL into a Fresco view, decoding at the view's fixed layout size when one is known
	 * so large images are not held at full resolution.
	 */
	public static void displayImage(String url, SimpleDraweeView img) {
		Uri uri = Uri.parse(url);
		int width = 0;
		int height = 0;
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		if (lp != null) {
			width = lp.width;
			height = lp.height;
		}
		// Only explicit positive sizes qualify; MATCH_PARENT (-1) and WRAP_CONTENT (-2) leave
		// width or height non-positive, which selects the plain setImageURI path below.
		if (width > 0 && height > 0) {
			// ResizeOptions makes the pipeline downsample the decoded bitmap to roughly the view's
			// width and height.
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
					.setResizeOptions(new ResizeOptions(width, height)).build();
			// 设置图片来源
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(uri).setTapToRetryEnabled(true)
					.setOldController(img.getController())
					.setImageRequest(request).setAutoPlayAnimations(true)
					.build();

			// The builder received the view's previous controller, so Fresco can reuse it instead
			// of building a new one; tap-to-retry and animated images are also enabled there.
			img.setController(controller);
		} else {
			// Without a fixed size the image is decoded at its full size.
			img.setImageURI(uri);
		}
	}

	/**
	 * Returns the MD5 digest of the string as 32 lowercase hex characters, or an empty string if
	 * the MD5 algorithm is unavailable; a null argument throws.
	 */
	public static final String md5(final String s) {
		// MessageDigest算法，可以换成SHA-1算法MD5、SHA-1、SHA-512
		final String MD5 = "MD5";
		String digestString = "";
		try {
			// 拿到一个MD5转换器（如果想要SHA1参数换成”SHA1”）
			MessageDigest digest = MessageDigest.getInstance(MD5);
			// getBytes() uses the platform default charset, so the hash depends on how that
			// charset encodes non-ASCII characters.
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			// 16进制数字
			StringBuilder hexString = new StringBuilder();
			// 将MD5数组转换成16进制的字符串
			for (byte b : messageDigest) {
				// Masking with 0xFF turns signed bytes into 0–255, so byte -1 becomes "ff" rather
				// than a sign-extended "ffffffff".
				String h = Integer.toHexString(0xFF & b);

				// Left-pads single digits so each byte takes exactly two characters; byte 0x0A
				// gives "a" and is padded to "0a".
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			digestString = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// On this failure digestString keeps its initial empty value, which is what the caller
			// receives.
			e.printStackTrace();
		}
		return digestString;
	}

	/**
	 * Runs when an already running instance is relaunched, for example from a push notification,
	 * and routes its extras through do_push.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see these extras rather than the
		// ones the activity was first started with.
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		do_push(bundle);
	}

	/**
	 * Routes a push payload by its "action_type" extra: "web", "order" and "goods" open pages, any
	 * other value only hides the bottom bar, and a bundle without the key is ignored.
	 */
	public void do_push(Bundle bundle) {
		if (bundle != null && bundle.containsKey("action_type")) {
			// The current layout must contain index_bottom, otherwise findViewById returns null
			// and this throws.
			findViewById(R.id.index_bottom).setVisibility(View.GONE);
			String action_type = bundle.getString("action_type");
			String action_value = bundle.getString("action_value");
			// The action value is copied into the caller's bundle under "url", where WebFragment
			// receives it as its arguments.
			if (action_type.equals("web")) {
				bundle.putString("url", action_value);
				go_web(bundle);
			} else if (action_type.equals("order")) {
				// Opens the order tabs first and then the order detail on top of them, so backing
				// out of the detail lands on the order list.
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				Fragment fragment = new OrderAllTabFragment();
				Bundle bundle1 = new Bundle();
				// Index 3 is passed both to the tab fragment and as the "current" value for the
				// detail opened below.
				bundle1.putInt("index", 3);
				fragment.setArguments(bundle1);
				fragmentTransaction.hide(getCurrentfragment());
				fragmentTransaction.add(R.id.index_top, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				// Runs the add immediately instead of waiting for the queued commit, so
				// go_order_normal's getCurrentfragment finds the new order tabs and hides them,
				// and the detail can target a fragment that is already added.
				getFragmentManager().executePendingTransactions();
				// Static flag read by OrderAllTabFragment; set here so the order list reloads.
				OrderAllTabFragment.REFRESH = true;
				// action_value is the order id; the detail reports back to the tab fragment
				// through its target fragment.
				go_order_normal(action_value, fragment, 3);
			} else if (action_type.equals("goods")) {
				// go_goods itself chooses between pushing a fragment and starting MainActivity.
				go_goods(action_value);
			}
		}
	}

	/**
	 * Blocking form POST to the configured server, returning the response body for HTTP 200, ""
	 * for other status codes and the literal text "Exception" on any failure; Android throws when
	 * network I/O runs on the main thread, so callers need a background thread.
	 */
	public String sendPost(String url, Map paraMap) throws IOException {
		String result = "";
		// The relative url is appended directly to the base address from CommonUtil, so it must
		// start with whatever separator that base expects.
		HttpPost httpRequest = new HttpPost(getAddress() + url);
		SharedPreferences preferences = getSharedPreferences("user",
				MODE_PRIVATE);
		// Missing "verify" sends an empty header rather than omitting it.
		String verify = preferences.getString("verify", "");
		httpRequest.setHeader("verify", verify);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null map posts an empty form body.
		if (paraMap != null) {
			Iterator iter = paraMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry pairs = (Map.Entry) iter.next();
				// Null map values are sent as empty strings; other values use their toString().
				String val = "";
				if (pairs.getValue() != null) {
					val = pairs.getValue().toString();
				}
				params.add(new BasicNameValuePair(pairs.getKey().toString(),
						val));
			}
		}
		try {
			// The form body is URL-encoded as UTF-8 regardless of the device charset.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Any non-200 status leaves result as the empty string and discards the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			// Exceptions are turned into this sentinel string, so callers must compare against
			// "Exception" rather than catch anything.
			result = "Exception";
		}
		return result;
	}

	/**
	 * Shows a non-cancelable, centered loading dialog and schedules it to close itself after 30
	 * seconds.
	 */
	public void showProcessDialog() {
		// While a dialog is already showing, the call does nothing and the existing timeout is not
		// restarted.
		if (pd == null || !pd.isShowing()) {
			pd = new AlertDialog.Builder(this, R.style.dialog_translucent)
					.create();
			// Back presses and outside taps cannot close it; only hideProcessDialog or the timeout
			// message dismiss it.
			pd.setCancelable(false);
			// show() comes first because an AlertDialog's window builds its own layout when shown,
			// and setContentView afterwards replaces that layout with the loading view.
			pd.show();
			View v = getLayoutInflater().inflate(R.layout.dialog_loading, null);
			pd.setContentView(v);
			Window mWindow = pd.getWindow();
			// 此处可页面根据实际情况调整
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			// The attributes are read and written back unchanged; only the gravity changes the
			// window's placement.
			mWindow.setGravity(Gravity.CENTER);
			mWindow.setAttributes(lp);
			// 30秒后自动关闭
			mHandler.sendEmptyMessageDelayed(1, 1000 * 30);
		}

	}

	/**
	 * Flag 0 cancels the pending timeout and dismisses; flag 1 dismisses inside a try and is used
	 * by the timeout and by request error callbacks; any other flag does nothing.
	 */
	public void hideProcessDialog(int flag) {
		if (pd != null && pd.isShowing()) {
			if (flag == 0) {
				// Removing message 1 stops the 30-second timeout from firing after the dialog has
				// already closed normally.
				mHandler.removeMessages(1);
				pd.dismiss();
			} else if (flag == 1) {
				// Dismissing can throw when the activity window is already gone, so errors on this
				// path are swallowed.
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper, which is
	 * the main thread for an activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is the timeout posted by showProcessDialog; it closes the dialog only if
			// it is still showing.
			case 1:
				if (pd != null && pd.isShowing()) {
					hideProcessDialog(1);
				}
				break;
			}
		};
	};

	/**
	 * Stores any string value under the key in the "user" preferences, despite the parameter name.
	 */
	public void setCache(String key, String user_id) {
		if (preferences == null) {
			preferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, user_id);
		// commit() writes synchronously, so the value is on disk before the method returns and
		// immediately visible to islogin and getParaMap.
		editor.commit();

	}

	/**
	 * Returns "" both for a missing key and for a key explicitly stored as "".
	 */
	public String getCache(String key) {
		if (preferences == null) {
			preferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		if (preferences.contains(key)) {
			return preferences.getString(key, "");
		}
		return "";
	}

	/**
	 * Returns the current display width in pixels, which changes with orientation.
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		return screenW;
	}

	/**
	 * Logged in means both user_id and token are non-empty in the "user" preferences; a blank
	 * value counts as logged out.
	 */
	public boolean islogin() {
		SharedPreferences preferences = getSharedPreferences("user",
				MODE_PRIVATE);
		String user_id = preferences.getString("user_id", "");
		String token = preferences.getString("token", "");
		if (!user_id.equals("") && !token.equals("")) {
			return true;
		} else {
			// Checking login also has a side effect: when logged out it removes any stored
			// "inventory_ids" entry.
			SharedPreferences.Editor editor = preferences.edit();
			if (preferences.contains("inventory_ids")) {
				editor.remove("inventory_ids");
				editor.commit();
			}

		}
		return false;
	}

	/**
	 * Only fully mounted read-write storage counts; MEDIA_MOUNTED_READ_ONLY and every other state
	 * return false.
	 */
	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a fresh mutable map each call, holding user_id and token when both exist and empty
	 * otherwise, so callers can add their own request fields.
	 */
	public Map getParaMap() {
		SharedPreferences preferences = getSharedPreferences("user",
				MODE_PRIVATE);
		String user_id = preferences.getString("user_id", "");
		String token = preferences.getString("token", "");
		Map map = new HashMap();
		// If either value is blank, neither is sent, mirroring the rule in islogin.
		if (!user_id.equals("") && !token.equals("")) {

			map.put("user_id", user_id);
			map.put("token", token);
		}
		return map;
	}

	/**
	 * 隐藏键盘
	 */
	public void hide_keyboard(View v) {
		// Uses the given view's window token, so v must be attached to a window for the keyboard
		// to close.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}

	/**
	 * Back first lets a goods container step back through its own pages, then honours a pending
	 * success-page flag, and otherwise falls through to my_back_pressed.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = getCurrentfragment();
		// GoodsContainerFragment keeps an inner page index; anything above 0 is handled by its
		// go_index instead of popping a fragment.
		if (fragment != null && fragment instanceof GoodsContainerFragment) {
			GoodsContainerFragment f = (GoodsContainerFragment) fragment;
			int i = f.get_index();
			if (i > 0) {
				f.go_index();
			} else {
				my_back_pressed();
			}

		} else if (SuccessFragment.flag) {
			if (this instanceof BaseActivity) {
				FragmentManager fragmentManager = getFragmentManager();
				// With the success flag set and at least one stack entry, back returns to the home
				// tab instead of to the page under the success screen.
				int count = fragmentManager.getBackStackEntryCount();
				if (count > 0)
					go_index();
			}

			// The flag is cleared whether or not navigation happened, so with an empty back stack
			// this back press does nothing else.
			SuccessFragment.flag = false;
		} else {
			my_back_pressed();
		}

	}

	/**
	 * Pops one page when the back stack has entries; with an empty stack it leaves the activity,
	 * or in MainActivity first returns to the home tab.
	 */
	public void my_back_pressed() {
		FragmentManager fragmentManager = getFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		if (count == 0) {
			// Outside MainActivity, or when home is already visible, the default back behaviour
			// runs, which usually finishes the activity; another visible tab in MainActivity goes
			// to home instead.
			if (!(this instanceof MainActivity)
					|| (getCurrentfragment() instanceof IndexFragment)) {
				super.onBackPressed();
			} else {
				go_index();
			}
		} else {
			// popBackStack is queued, not immediate, so count still holds the value from before
			// the pop.
			fragmentManager.popBackStack();
			// Count 1 means this pop empties the stack and the tab view returns, so the bottom bar
			// is shown again.
			if (count == 1 && this instanceof MainActivity) {
				findViewById(R.id.index_bottom).setVisibility(View.VISIBLE);
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// This hide transaction is queued after the pop, so it runs once the popped page
				// is gone.
				hideAllIndex(fragmentTransaction);
				fragmentTransaction.commit();
				IndexNavigatiorFragment.getInstance().set_index_top();
			}
		}

	}

	/**
	 * Returns the fragment the user sees: the top fragment in index_top if it is visible,
	 * otherwise the first visible tab singleton, otherwise that hidden top fragment, or null when
	 * the container is empty.
	 */
	public Fragment getCurrentfragment() {
		Fragment current_fragment = getFragmentManager()
				.findFragmentById(R.id.index_top);
		// findFragmentById returns the most recently added fragment in the container, which is the
		// newest pushed page or tab.
		if (current_fragment == null || !current_fragment.isHidden()) {
			return current_fragment;
		} else {

			// Tabs are probed in a fixed order: home, categories, cart, plaza, user centre; the
			// first that is added and not hidden wins.
			Fragment fragment = IndexFragment.getInstance();
			if (fragment.isAdded() && !fragment.isHidden()) {
				return fragment;
			}
			fragment = GoodsClassFragment.getInstance();
			if (fragment.isAdded() && !fragment.isHidden()) {
				return fragment;
			}
			fragment = Cart1Fragment.getInstance();
			if (fragment.isAdded() && !fragment.isHidden()) {
				return fragment;
			}
			fragment = PlazaMainFragment.getInstance();
			if (fragment.isAdded() && !fragment.isHidden()) {
				return fragment;
			}
			fragment = UserCenterFragment.getInstance();
			if (fragment.isAdded() && !fragment.isHidden()) {
				return fragment;
			}
		}
		// Reached when nothing is visible; callers then hide an already hidden fragment.
		return current_fragment;
	}

	/**
	 * Queues a hide for each tab singleton that is added; it does not commit, so the caller's
	 * transaction decides when the hides apply.
	 */
	public void hideAllIndex(FragmentTransaction fragmentTransaction) {
		Fragment fragment = IndexFragment.getInstance();
		if (fragment.isAdded()) {
			fragmentTransaction.hide(fragment);
		}
		fragment = GoodsClassFragment.getInstance();
		if (fragment.isAdded()) {
			fragmentTransaction.hide(fragment);
		}
		fragment = Cart1Fragment.getInstance();
		if (fragment.isAdded()) {
			fragmentTransaction.hide(fragment);
		}
		fragment = PlazaMainFragment.getInstance();
		if (fragment.isAdded()) {
			fragmentTransaction.hide(fragment);
		}
		fragment = UserCenterFragment.getInstance();
		if (fragment.isAdded()) {
			fragmentTransaction.hide(fragment);
		}
	}

	/**
	 * Page pattern used by most go_ methods: hide the visible fragment, add the new one to
	 * index_top, record the step on the back stack so back undoes both, and commit asynchronously.
	 */
	public void go_search_purchase() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new CloudPurchaseSearchFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Arguments may be set after hide() because nothing runs until the transaction commits.
	 */
	public void go_cloud_pastannounce(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new CloudPastAnnounceFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragment.setArguments(bundle);
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The caller's bundle is passed through unchanged as the fragment's arguments.
	 */
	public void go_cloud_computeresult(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new CloudComputeResultFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Pushes the order page with the caller's bundle; no login check is made here.
	 */
	public void go_cloudgoods_order(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment cloudGoodsOrderFragment = new CloudGoodsOrderFragment();
		cloudGoodsOrderFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, cloudGoodsOrderFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * replace() removes every fragment in the container and adds no back-stack entry, so back from
	 * the welcome page leaves the activity.
	 */
	public void go_welcome() {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = new WelcomeFragment();
		fragmentTransaction.replace(R.id.index_top, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * In MainActivity, clears every pushed page and shows the home tab; elsewhere it starts
	 * MainActivity with action "INDEX".
	 */
	public void go_index() {
		if (this instanceof MainActivity) {
			FragmentManager fragmentManager = getFragmentManager();
			int count = fragmentManager.getBackStackEntryCount();
			if (count > 0) {
				// Each popBackStack call queues removal of one entry, so count calls empty the
				// stack once they run ahead of the transaction below.
				for (int i = 0; i < count; i++) {
					fragmentManager.popBackStack();
				}
				IndexNavigatiorFragment.getInstance().set_index();
			}
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = IndexFragment.getInstance();
			// If home was added before, it is only shown and the other tabs hidden; otherwise
			// replace() clears the container and adds it.
			if (fragment.isAdded()) {
				findViewById(R.id.index_bottom).setVisibility(View.VISIBLE);
				hideAllIndex(fragmentTransaction);
				fragmentTransaction.show(fragment);
				IndexNavigatiorFragment.getInstance().set_index();
			} else {
				// This path does not touch the bottom bar or the navigator, unlike the show path
				// above.
				fragmentTransaction.replace(R.id.index_top, fragment);
			}
			// commitAllowingStateLoss avoids the exception thrown after state has been saved; the
			// commit is skipped only when the activity is finishing and already destroyed.
			if (isFinishing()) {
				if (!isDestroyed()) {
					fragmentTransaction.commitAllowingStateLoss();
				}
			} else {
				fragmentTransaction.commitAllowingStateLoss();
			}
		} else {
			// MainActivity is expected to read the "action" extra and show the home tab.
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("action", "INDEX");
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	/**
	 * Switches to the categories tab without adding a back-stack entry; pushed pages on the stack
	 * are left in place.
	 */
	public void go_gc() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = GoodsClassFragment.getInstance();
		hideAllIndex(fragmentTransaction);
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(R.id.index_top, fragment);
		}

		fragmentTransaction.commit();
	}

	/**
	 * Cart-tab counterpart of go_index: clears the back stack and shows or adds the Cart1Fragment
	 * singleton.
	 */
	public void go_cart1() {
		if (this instanceof MainActivity) {
			FragmentManager fragmentManager = getFragmentManager();
			int count = fragmentManager.getBackStackEntryCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					fragmentManager.popBackStack();
				}
				IndexNavigatiorFragment.getInstance().set_cart();
			}
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = Cart1Fragment.getInstance();
			if (fragment.isAdded()) {
				findViewById(R.id.index_bottom).setVisibility(View.VISIBLE);
				hideAllIndex(fragmentTransaction);
				fragmentTransaction.show(fragment);
				IndexNavigatiorFragment.getInstance().set_cart();
			} else {
				// On first use the tab is added rather than shown; the bottom bar and navigator
				// are updated here only if entries were popped.
				hideAllIndex(fragmentTransaction);
				fragmentTransaction.add(R.id.index_top, fragment);
			}
			fragmentTransaction.commit();
		} else {
			// Outside MainActivity the request is forwarded with action "cart".
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("action", "cart");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Switches to the plaza tab without a back-stack entry, adding the singleton on first use.
	 */
	public void go_gb() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();

		Fragment fragment = PlazaMainFragment.getInstance();
		hideAllIndex(fragmentTransaction);
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(R.id.index_top, fragment);
		}

		fragmentTransaction.commit();
	}

	/**
	 * Pushes a fresh plaza product list on each call.
	 */
	public void go_lesharelist() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new PlazaProductFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The product info travels as a Serializable under "plazainfo", so PlazaProductInfo must be
	 * serializable.
	 */
	public void go_addPlaza(PlazaProductInfo info) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("plazainfo", info);
		Fragment fragment = new UploadPlazaFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Switches to the user-centre tab without a back-stack entry.
	 */
	public void go_usercenter() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = UserCenterFragment.getInstance();
		hideAllIndex(fragmentTransaction);
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(R.id.index_top, fragment);
		}
		fragmentTransaction.commit();
	}

	/**
	 * Pushes the assets page; unlike the bill page it makes no login check.
	 */
	public void go_fragment_allasset() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new AllAssetsFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}
   
	/**
	 * Login-gated page: when islogin is false it starts LoginActivity and pushes nothing.
	 */
	public void go_fragment_bill() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new BillFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}

	}

	/**
	 * Pushes a fresh ActivityIndexFragment with no arguments.
	 */
	public void go_activity_list() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new ActivityIndexFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Opens product detail for the id; in MainActivity it pushes a GoodsContainerFragment,
	 * elsewhere it starts MainActivity with action "DETAIL".
	 */
	public void go_goods(String id) {
		if (this instanceof MainActivity) {
			// If a goods container is already visible, the call does nothing, so a second detail
			// is never stacked directly on a goods container.
			if (!(getCurrentfragment() instanceof GoodsContainerFragment)) {
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("goods_id", id);
				Fragment goodsFragment = new GoodsContainerFragment();
				goodsFragment.setArguments(bundle);
				fragmentTransaction.hide(getCurrentfragment());
				fragmentTransaction.add(R.id.index_top, goodsFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		} else {
			// MainActivity receives the id under "goods_id" and the action under "action".
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goods_id", id);
			bundle.putString("action", "DETAIL");
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	/**
	 * Pushes a fresh DrinkFragment with no arguments.
	 */
	public void go_drink_index() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new DrinkFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Pushes a fresh JiaJuFragment with no arguments.
	 */
	public void go_jiaju() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new JiaJuFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Pushes a fresh SpecialListFragment with no arguments.
	 */
	public void go_special_list() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new SpecialListFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The store id is passed under "store_id", the same key go_store_index callers put in their
	 * bundle.
	 */
	public void go_store(String id) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("store_id", id);
		Fragment goodsFragment = new StoreIndexFragment();
		goodsFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, goodsFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Starts LoginActivity without waiting for a result, so the page that required login is not
	 * reopened afterwards.
	 */
	public void go_login() {
		startActivity(new Intent(this, LoginActivity.class));

	}

	/**
	 * No login check, since this opens registration.
	 */
	public void go_regist(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new RegistFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated; the bundle is passed through as the concern page's arguments.
	 */
	public void go_myconcern(Bundle bundle) {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new ConcernGoodsFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Pushes a fresh CaiShenMainFragment with no arguments.
	 */
	public void go_caishen() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new CaiShenMainFragment();
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pushes a fresh HuiShenghuoMainFragment with no arguments.
	 */
	public void go_huilife() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new HuiShenghuoMainFragment();
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pushes a fresh PartnerFragment with no arguments.
	 */
	public void go_partner() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new PartnerFragment();
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Uses the fragment's getInstance(bundle) factory rather than setArguments, so argument
	 * handling lives in MyCircleFragment1.
	 */
	public void go_mycircle1(Bundle bundle) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MyCircleFragment1 fragment = MyCircleFragment1.getInstance(bundle);
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pushes a fresh MyCircleFragment2 with the caller's bundle as its arguments.
	 */
	public void go_mycircle2(Bundle bundle) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new MyCircleFragment2();
		fragment.setArguments(bundle);
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pushes a fresh MyCircleFragment3 with the caller's bundle as its arguments.
	 */
	public void go_mycircle3(Bundle bundle) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new MyCircleFragment3();
		fragment.setArguments(bundle);
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Built through the fragment's getInstance(bundle) factory.
	 */
	public void go_familycirecle(Bundle bundle) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = FamilyCircleFragment.getInstance(bundle);
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Built through the fragment's getInstance(bundle) factory.
	 */
	public void go_familycirecledetile(Bundle bundle) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = FamilyCircleDetileFragment.getInstance(bundle);
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Built through the fragment's getInstance(bundle) factory.
	 */
	public void go_giveSuc(Bundle bundle) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = FamilyGiveSucFragment.getInstance(bundle);
		ft.hide(getCurrentfragment());
		ft.add(R.id.index_top, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
   
	// 物流
	public void go_logistics() {
		// Login-gated logistics page with no arguments.
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new LogisticsFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated; opens the cash recharge page.
	 */
	public void go_recharge() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new BalanceRechargeCashFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Opens the same BalanceRechargeCashFragment as go_recharge, with the same login check.
	 */
	public void go_rechargecenter() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new BalanceRechargeCashFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated coupon centre; results flow back through go_commit_coupon and go_success_coupon.
	 */
	public void go_getCoupon() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new CouponsGetIndexFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}

	}

	/**
	 * Login-gated message list with no arguments.
	 */
	public void go_message_list() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new MessageListFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}

	}

	/**
	 * SettingFragment is a singleton, so the target set here replaces any earlier caller's target.
	 */
	public void go_setting(Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = SettingFragment.getInstance();
		fragmentTransaction.hide(getCurrentfragment());
		// Request code 0; the target is set before the transaction commits so SettingFragment can
		// reach the caller.
		fragment.setTargetFragment(target_fragment, 0);
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(R.id.index_top, fragment);
		}
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Base server address used by sendPost and the Volley requests; the application context avoids
	 * holding the activity.
	 */
	public String getAddress() {
		return CommonUtil.getAddress(getApplicationContext());

	}

	/**
	 * The filter travels under the caller-chosen key, with the heading under "titleword".
	 */
	public void go_goodslist(String key, String value, String titleword) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putString("titleword", titleword);
		GoodsClassListFragment goodsClassListFragment = new GoodsClassListFragment();
		goodsClassListFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, goodsClassListFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Opens a product detail directly, wrapped in a new GoodsContainerFragment that is passed to
	 * the detail but not itself added.
	 */
	public void go_goodsdetailelist(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		// getInt returns 0 when "goods_id" is absent or is not an int, so such a bundle opens
		// goods "0".
		int goods_id = bundle.getInt("goods_id");
		GoodsContainerFragment containerFragment = new GoodsContainerFragment();
		// The int id is turned into its decimal string by the "" + concatenation.
		GoodsDetileFragment detileFragment = GoodsDetileFragment.getInstance(""
				+ goods_id, containerFragment);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, detileFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Search results reuse the category list, keyed by "searchword".
	 */
	public void go_goodslist(String searchword) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("searchword", searchword);
		GoodsClassListFragment goodsClassListFragment = new GoodsClassListFragment();
		goodsClassListFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, goodsClassListFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Same list scoped to one store by adding "store_id".
	 */
	public void go_store_goodslist(String store_id, String searchword) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("searchword", searchword);
		bundle.putString("store_id", store_id);
		GoodsClassListFragment goodsClassListFragment = new GoodsClassListFragment();
		goodsClassListFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, goodsClassListFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Pushes the QR scanner; results are handled inside QRScanFragment.
	 */
	public void go_scan_code() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		QRScanFragment scanCodeFragment = new QRScanFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, scanCodeFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The selected cart ids go as one string under "cart_ids" to CartActivity, which runs the
	 * second checkout step.
	 */
	public void go_cart2(String select_ids) {
		Bundle bundle = new Bundle();
		bundle.putString("cart_ids", select_ids);
		Intent intent = new Intent(this, CartActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The "paytype" extra is added after the bundle, so it overrides any "paytype" already in the
	 * bundle.
	 */
	public void go_pay(Bundle bundle, String paytype) {
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("paytype", paytype);
		startActivity(intent);
	}

	/**
	 * Checkout sub-pages report back to the same target with distinct request codes: transport 1,
	 * invoice 2, coupons 3, and address list 4.
	 */
	public void go_cart_coupon(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Cart2CouponsFragment fragment = new Cart2CouponsFragment();
		fragment.setArguments(bundle);
		// Request code 3 identifies coupon results.
		fragment.setTargetFragment(target_fragment, 3);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Read-only goods list for checkout, so no target fragment is set.
	 */
	public void go_cart_goods_list(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Cart2GoodsListFragment fragment = new Cart2GoodsListFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Transport and payment choice for checkout.
	 */
	public void go_cart_trans_pay(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Cart2TransPayFragment fragment = new Cart2TransPayFragment();
		fragment.setArguments(bundle);
		// Request code 1 identifies transport and payment results.
		fragment.setTargetFragment(target_fragment, 1);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Invoice details for checkout; request code 2 identifies them to the target.
	 */
	public void go_cart_invoice(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Cart2InvoiceFragment fragment = new Cart2InvoiceFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 2);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Pushes the free-trial tab page with no arguments.
	 */
	public void go_free_index() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new FreeTabFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	// 免费试用
	public void go_free_goods(String id) {
		// Free-trial detail, keyed by "goods_id"; go_zero_use_detail opens the same fragment with
		// a caller-built bundle.
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", id);
		FreeDetailFragment freeGoodsFragment = new FreeDetailFragment();
		freeGoodsFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, freeGoodsFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Free-trial application form for the goods id under "goods_id".
	 */
	public void go_free_apply(String id) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", id);
		FreeApplyFragment freeApplyFragmen = new FreeApplyFragment();
		freeApplyFragmen.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, freeApplyFragmen);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The success page sets SuccessFragment.flag, which onBackPressed reads to send back to home
	 * instead of the previous page.
	 */
	public void go_success(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		SuccessFragment successFragment = new SuccessFragment();
		successFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, successFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	// 积分商城
	public void go_integral_cart() {
		// Pushes the first integral-mall cart page with no arguments.
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		IntegralCartFragment1 integralCartFragment = new IntegralCartFragment1();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, integralCartFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Second integral cart step; carries the selected cart ids, the total points as an int and the
	 * shipping fee as a double.
	 */
	public void go_integral_order(String cartids, int all_integral,
			double all_shipfee) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("cartids", cartids);
		bundle.putInt("all_integral", all_integral);
		bundle.putDouble("all_shipfee", all_shipfee);
		IntegralCartFragment2 integralOrderFragment = new IntegralCartFragment2();
		integralOrderFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, integralOrderFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
   
	/**
	 * An empty bundle is still attached, so SearchFragment finds no "store_id" and searches all
	 * goods.
	 */
	public void go_search() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		SearchFragment searchFragment = new SearchFragment();
		Bundle bundle = new Bundle();
		searchFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, searchFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Store-scoped search; the store id is passed under "store_id".
	 */
	public void go_search(String store_id) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		SearchFragment searchFragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString("store_id", store_id);
		searchFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, searchFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The id string is stored under "ids", plural, with the heading under "title".
	 */
	public void go_mainlist(String id, String title) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		MainListFragment searchFragment = new MainListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ids", id);
		bundle.putString("title", title);
		searchFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, searchFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * 免费试用评价
	 */
	public void go_free_evaluate(String id) {
		// The free-trial id is passed under "id".
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		FreeEvaluateListFragment freeEvaluateListFragment = new FreeEvaluateListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		freeEvaluateListFragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, freeEvaluateListFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * 用户中心余额
	 */
	public void go_balance(Bundle bundle) {
		// Asks the server whether a payment password exists before opening balance payment; a new
		// request queue is created on every call.
		RequestQueue mRequestQueue = Volley.newRequestQueue(BaseActivity.this);
		Request<JSONObject> myReq = new NormalPostRequest(this, getAddress()
				+ "/app/buyer/pay_password.htm",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject result) {
						try {
							// Code -300 means no payment password yet, so the user is sent to set
							// one instead of paying.
							if (result.getInt("code") == -300) {
								Toast.makeText(BaseActivity.this,
										"您还没有设置支付密码，请先设置", Toast.LENGTH_SHORT)
										.show();
								// Type "0" is passed to ChangePayPasswordFragment for this
								// first-time case.
								go_change_pay_password("0");
							} else {
								// Any other code opens balance payment with the caller's bundle.
								FragmentTransaction fragmentTransaction = getFragmentManager()
										.beginTransaction();
								Fragment fragment = new PayBalanceFragment();
								fragment.setArguments(bundle);
								fragmentTransaction
										.hide(getCurrentfragment());
								fragmentTransaction.add(R.id.index_top,
										fragment);
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.commit();
							}
						} catch (Exception e) {
						}
						// Parse errors such as a missing "code" are swallowed, but the loading
						// dialog is still dismissed and its timeout cancelled.
						hideProcessDialog(0);

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Network errors only close the dialog; no page is opened and nothing is
						// shown to the user.
						hideProcessDialog(1);
					}
				}, getParaMap());
		mRequestQueue.add(myReq);
	}

	/**
	 * The type string is forwarded to ChangePayPasswordFragment under "type".
	 */
	public void go_change_pay_password(String type) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		Fragment fragment = new ChangePayPasswordFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Pushes the forgotten-payment-password page with no arguments.
	 */
	public void go_forget_pay_password() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new ForgetPayPasswordFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * 修改登录密码
	 */
	public void go_change_password() {
		// Pushes the login-password change page with no arguments.
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new PasswordLoginModifyFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Same as go_pay with paytype fixed to "payafter".
	 */
	public void go_payafter(Bundle bundle) {
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("paytype", "payafter");
		startActivity(intent);
	}

	/**
	 * Group-buy checkout that requires a bound phone: with a phone it goes to payment, without one
	 * it pushes the binding page carrying the same bundle.
	 */
	public void go_group_life_cart1(Bundle bundle) {
		if (islogin()) {
			RequestQueue mRequestQueue = Volley
					.newRequestQueue(BaseActivity.this);
			Request<JSONObject> myReq = new NormalPostRequest(this,
					getAddress() + "/app/buyer/hasphone.htm",
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject result) {
							try {

								// Code 100 means a phone is bound; its number is added to the
								// caller's bundle under "mobile" before payment.
								if (result.getInt("code") == 100) {
									String mobile = result.getString("mobile");
									bundle.putString("mobile", mobile);
									go_pay(bundle, "group");
								} else {
									// Any other code opens phone binding with the checkout bundle,
									// so that page has the order data.
									FragmentTransaction fragmentTransaction = getFragmentManager()
											.beginTransaction();
									Fragment fragment = new BoundPhoneFragment();
									fragment.setArguments(bundle);
									fragmentTransaction
											.hide(getCurrentfragment());
									fragmentTransaction.add(R.id.index_top,
											fragment);
									fragmentTransaction.addToBackStack(null);
									fragmentTransaction.commit();
								}
							} catch (Exception e) {
							}
							// Runs after either branch and after a swallowed parse error.
							hideProcessDialog(0);

						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							hideProcessDialog(1);
						}
					}, getParaMap());
			mRequestQueue.add(myReq);
		} else {
			go_login();
		}

	}

	/**
	 * 绑定手机
	 */
	public void go_bound_phone() {
		// Phone binding opened without a checkout bundle.
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new BoundPhoneFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated group-buy order list.
	 */
	public void go_order_group_list() {
		if (islogin()) {

			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			OrderGrouplifeListFragment orderGrouplifeListFragment = new OrderGrouplifeListFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction
					.add(R.id.index_top, orderGrouplifeListFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated points order list.
	 */
	public void go_order_integral_list() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			OrderIntegralListFragment orderIntegralListFragment = new OrderIntegralListFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, orderIntegralListFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated free-trial order list.
	 */
	public void go_order_free_list() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			OrderFreeListFragment orderFreeListFragment = new OrderFreeListFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, orderFreeListFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated returns tab page.
	 */
	public void go_order_goods_return_list() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			OrderReturnTabFragment fragment = new OrderReturnTabFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Order detail for the id; "current" tells the detail which list tab opened it.
	 */
	public void go_order_normal(String id, Fragment target_fragment, int current) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderNormalDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putInt("current", current);
		fragment.setArguments(bundle);
		// OrderListFragment.NUM is the request code the detail uses to report changes to the list.
		fragment.setTargetFragment(target_fragment, OrderListFragment.NUM);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Group-buy order detail, keyed by "id"; no target is set, so it does not report back.
	 */
	public void go_order_life(String id) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderGrouplifeDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Return request, first step; request code 2 to the target.
	 */
	public void go_goods_return_apply(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderGoodsReturn1Fragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 2);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Return request, shipping step; request code 1 to the target.
	 */
	public void go_goods_return_trans(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderGoodsReturn2Fragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 1);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Group-buy refund request; request code 0 to the target.
	 */
	public void go_grouplife_return_apply(Bundle bundle,
			Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderGrouplifeReturnFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 0);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Free-trial order detail with the caller's bundle.
	 */
	public void go_order_free_detail(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderFreeDetailFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Points order detail with the caller's bundle.
	 */
	public void go_order_integral_detail(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderIntegralDetailFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Product bundle or combination page with the caller's bundle.
	 */
	public void go_goods_combine(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new GoodsCombineFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated chat; the bundle identifies the conversation.
	 */
	public void go_chat(Bundle bundle) {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new ChatFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated balance overview; recharge and withdrawal pages report back to it.
	 */
	public void go_balancefragment() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new BalanceFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Card recharge reports to the given balance page with request code 0 and receives no
	 * arguments.
	 */
	public void go_balance_recharge(BalanceFragment balanceFragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new BalanceRechargeCardFragment();
		fragment.setTargetFragment(balanceFragment, 0);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Withdrawal reports to the balance page with request code 0 and receives the caller's bundle.
	 */
	public void go_balance_getCash(Bundle bundle,
			BalanceFragment balanceFragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new BalanceWithdrawFragment();
		fragment.setTargetFragment(balanceFragment, 0);
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
   
	/**
	 * Login-gated balance history list.
	 */
	public void go_balance_billingdetails(Bundle bundle) {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new BalanceDetailListFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * The QR session id travels under "qr_id", not under the parameter's name.
	 */
	public void go_qr_login(String qr_session_id) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new QRLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("qr_id", qr_session_id);
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Coupon claim page; reports to the target with request code 0.
	 */
	public void go_commit_coupon(Bundle bundle, Fragment target_fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = new CouponsGetFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 0);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Coupon claim confirmation; also request code 0.
	 */
	public void go_success_coupon(Bundle bundle, Fragment target_fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = new CouponsGetSuccessFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 0);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated points history.
	 */
	public void go_integral_detail() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new IntegralDetailListFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated points mall home.
	 */
	public void go_integral_index() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			IntegralIndexFragment fragment = new IntegralIndexFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Points goods detail; the points goods id is passed under "goods_id" like ordinary goods.
	 */
	public void go_integral_goods(String ig_id) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = new IntegralGoodsDetaileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", ig_id);
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
    
	/**
	 * Store home page from a caller-built bundle, which should carry "store_id" as go_store does.
	 */
	public void go_store_index(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = new StoreIndexFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated evaluation tab page.
	 */
	public void go_order2evaluate() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new OrderEvaluateTabFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Starts GroupShoppingActivity with the int extra "flag" set to 1.
	 */
	public void go_group_shopping() {
		Intent intent = new Intent(this, GroupShoppingActivity.class);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}

	/**
	 * Login-gated browsing history.
	 */
	public void go_footpoint() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new FootprintsFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated profile editing page.
	 */
	public void go_user_center_information_change() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new UCInformationModify();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Promotion goods list with the caller's bundle.
	 */
	public void go_salespm(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new ActivityGoodsListFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Web page whose address is in the bundle under "url", as do_push shows.
	 */
	public void go_web(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new WebFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	// 足迹 相似商品
	public void go_foot_point_same_like(Bundle bundle) {
		// Similar-goods page opened from browsing history.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = new SimilarGoodsFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated daily sign-in for points.
	 */
	public void go_sign_integral_goods() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new IntegralSignFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * City picker for group-buy; reports to the target with request code 1.
	 */
	public void go_maplocation(Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new GroupCityChooseFragment();
		fragment.setTargetFragment(target_fragment, 1);
		fragmentTransaction.hide(getCurrentfragment());
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(R.id.index_top, fragment);
		}
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}
    
	/**
	 * Login-gated order tabs; the bundle chooses the starting tab, as do_push does with "index".
	 */
	public void go_orders_all(Bundle bundle) {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new OrderAllTabFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated; account security is a separate activity, not a fragment.
	 */
	public void go_account_security() {

		if (islogin()) {
			startActivity(new Intent(this, AccountSecurityActivity.class));
		} else {
			go_login();
		}

	}

	/**
	 * Pickup-site choice for checkout; no target is set here.
	 */
	public void go_goods_extract_address_select(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Cart2PickupSiteFragment fragment = new Cart2PickupSiteFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Evaluation form; it reports to the order list using OrderListFragment.NUM.
	 */
	public void go_order_evaluate(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderEvaluateFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, OrderListFragment.NUM);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Photo picker for evaluations, reporting to the form with OrderEvaluateFragment.NUM.
	 */
	public void go_order_evaluate_photo(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new PhotoUploadFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, OrderEvaluateFragment.NUM);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Same photo picker for chat, with request code 0.
	 */
	public void go_select_photo_for_chat(Bundle bundle,
			Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new PhotoUploadFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 0);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Login-gated list of the user's coupons.
	 */
	public void go_coupons() {
		if (islogin()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new CouponsUserTabFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated address list; request code 4 identifies it to the checkout target.
	 */
	public void go_address_list(Bundle bundle, Fragment target_fragment) {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new AddressListFragment();
			fragment.setArguments(bundle);
			fragment.setTargetFragment(target_fragment, 4);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Address editor that reports to the list with AddressListFragment.NUM.
	 */
	public void go_address_edit(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new AddressEditFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, AddressListFragment.NUM);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Free-trial detail from a caller-built bundle.
	 */
	public void go_zero_use_detail(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new FreeDetailFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Pushes a new Cart1Fragment page, separate from the cart tab singleton, so back returns to
	 * the previous page.
	 */
	public void go_cart() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new Cart1Fragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Photo picker for the profile page, with request code 1.
	 */
	public void go_select_photo_for_user_center_information_change_fragment(
			Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new PhotoUploadFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 1);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	// 客户中心
	public void go_service_center() {
		// Login-gated customer service centre.
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new UCServiceCenterFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated consultation tabs.
	 */
	public void go_consult_center() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new ConsultTabFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated complaint tabs.
	 */
	public void go_complain_center() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new ComplainTabFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated complaint form with the caller's bundle.
	 */
	public void go_complain_commit(Bundle bundle) {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new ComplainCommitFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated complaint subject picker, reporting with request code 0.
	 */
	public void go_complain_theme(Bundle bundle, Fragment target_fragment) {
		if (islogin()) {
			// The dialog stays up until hideProcessDialog runs or the 30-second timeout closes it.
			showProcessDialog();
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new ComplainThemeFragment();
			fragment.setArguments(bundle);
			fragment.setTargetFragment(target_fragment, 0);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated complaint detail; it also shows the loading dialog first.
	 */
	public void go_complain_detail(Bundle bundle) {
		if (islogin()) {
			showProcessDialog();
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new ComplainDetailFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Photo picker for complaints, with request code 1.
	 */
	public void go_select_photo_for_complain_commit(Bundle bundle,
			Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new PhotoUploadFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 1);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * Group-buy goods page with the caller's bundle.
	 */
	public void go_group_goods(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new GroupLifeFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	/**
	 * Edits an existing return request; reports to the target with request code 0.
	 */
	public void go_goods_reset(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		Fragment fragment = new OrderGoodsReturnResetFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 0);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
 
	/**
	 * Pushes the about page with no arguments.
	 */
	public void go_about() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new AboutFragment();
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated wallet page.
	 */
	public void go_wallet() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new UCWalletFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Starts MapActivity with no extras.
	 */
	public void go_map() {
		startActivity(new Intent().setClass(this, MapActivity.class));
	}

	/**
	 * Complaint form opened from the complaint list, reporting with ComplainListFragment.NUM;
	 * unlike go_complain_commit it makes no login check.
	 */
	public void go_my_complain(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new ComplainCommitFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, ComplainListFragment.NUM);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Follow-up evaluation; request code 1 to the target.
	 */
	public void go_order_evaluate_add(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderEvaluateAddFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 1);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Evaluation details, read-only, so no target is set.
	 */
	public void go_order_evaluate_details(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderEvaluateDetailsFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Evaluation editing; request code 1 to the target.
	 */
	public void go_order_evaluate_edit(Bundle bundle, Fragment target_fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new OrderEvaluateEditFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(target_fragment, 1);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Cloud-purchase home with the caller's bundle.
	 */
	public void go_cloud(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new CloudPurchaseHomeFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Cloud-purchase categories with the caller's bundle.
	 */
	public void go_cloud_classfily(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new CloudGoodsClassifyFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Login-gated cloud-purchase cart.
	 */
	public void go_cloud_cart(Bundle bundle) {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new CloudPurchaseCartFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Login-gated cloud-purchase user centre.
	 */
	public void go_cloud_center() {
		if (islogin()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new CloudPurchaseCenterTabFragment();
			fragmentTransaction.hide(getCurrentfragment());
			fragmentTransaction.add(R.id.index_top, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			go_login();
		}
	}

	/**
	 * Cloud-purchase item detail with the caller's bundle.
	 */
	public void go_cloud_detail(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = new CloudPurchaseDetailFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.hide(getCurrentfragment());
		fragmentTransaction.add(R.id.index_top, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
    
	/**
	 * Formats a numeric string with exactly two decimals, truncating rather than rounding; "12.5"
	 * gives "12.50", "3" gives "3.00" and "7.456" gives "7.45"; non-numeric or empty text throws
	 * NumberFormatException.
	 */
	public SpannableStringBuilder moneytodouble(String money) {

		Double double_s = Double.valueOf(money);
		// BigDecimal.valueOf uses the double's shortest text form and toPlainString avoids
		// exponents, so 1e7 prints as "10000000.0" and 3 arrives here as "3.0".
		String double_money = BigDecimal.valueOf(double_s).toPlainString();
		if (double_money.indexOf(".") != -1) {
			// num is the position of the dot; for "12.5" it is 2.
			int num = double_money.indexOf(".");
			String dianAfter = double_money.substring(0, num + 1);
			// Removing the integer part and dot leaves the fraction; "12.5" minus "12." is "5".
			String afterData = double_money.replace(dianAfter, "");
			// A single fraction digit is padded, so "5" becomes "50" before two digits are taken.
			if (afterData.length() < 2) {
				afterData = afterData + "0";
			}
			// Rebuilds the number as integer part, dot and the first two fraction digits, which
			// drops any further digits.
			double_money = double_money.substring(0, num);
			double_money = double_money + "." + afterData.substring(0, 2);
		}
		// The input text is returned only if formatting produced an empty string.
		if (!double_money.equals("")) {
			return new SpannableStringBuilder(double_money);
		} else {
			return new SpannableStringBuilder(money);
		}
	}
    
	/**
	 * 是否显示menu的图标
	 */
	public void setIconEnable(Menu menu, boolean enable) {
		// Forces icons on in overflow menus by calling the support MenuBuilder's hidden
		// setOptionalIconsVisible through reflection.
		try {
			Class<?> mclass = Class
					.forName("android.support.v7.view.menu.MenuBuilder");

			// getDeclaredMethod finds non-public methods declared on MenuBuilder itself.
			Method m = mclass.getDeclaredMethod("setOptionalIconsVisible",
					boolean.class);
			// setAccessible lets the package-private method be invoked from outside its package.
			m.setAccessible(true);

			// MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
			m.invoke(menu, enable);

		} catch (Exception e) {
			// A missing class or method, or a menu of another type, is only logged; menu icons
			// then keep their default visibility.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true if any character in the string falls in these ranges: surrogate pairs with high
	 * surrogate D83C or D83D, which covers U+1F000 to U+1F7FF, or a character from U+2600 to
	 * U+27FF; a null string throws.
	 */
	public boolean isEmoji(String string) { 
		//只能判断部分表情 
		Pattern p = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE); 
		// The pattern is compiled on every call; the case flags have no effect on these symbol
		// ranges.
		Matcher m = p.matcher(string); 
		// find() stops at the first match anywhere, so one symbol in otherwise plain text is
		// enough.
		return m.find(); 
		} 
}
