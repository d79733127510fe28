/*
 * Robolectric tests open goods pages through MainActivity.go_goods against the local ShopServer,
 * then check both the views and server.data, the server's JSON store, after each user action.
 * open() waits until the detail view, its specification text and every side request have settled,
 * and reads BaseActivity's private pd dialog by reflection to tell when loading is over.
 * waitDialog skips the loading dialog so callers get the dialog their tap produced. started()
 * takes the next Intent from the activity's shadow queue and checks its target. Every test
 * launches MainActivity, and the last one reroutes the spec request before launching.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvoza.b2b2c2016.activity.CartActivity;
import com.galvoza.b2b2c2016.activity.ConsulListActivity;
import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.dialog.GoodsEditDialog;
import com.galvoza.b2b2c2016.fragment.Cart1Fragment;
import com.galvoza.b2b2c2016.fragment.ChatFragment;
import com.galvoza.b2b2c2016.fragment.GoodsContainerFragment;
import com.galvoza.b2b2c2016.fragment.IndexFragment;
import com.galvoza.b2b2c2016.fragment.StoreIndexFragment;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The goods page (GoodsContainerFragment with GoodsDetileFragment) as a user reaches it with go_goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPageTest extends ShopTestSupport {

	/** Opens goods id as a list tap does and waits until its detail and all of its parts are shown. */
	private static View open(final MainActivity activity, String id) throws Exception {
		activity.go_goods(id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// current(activity) is read again on each poll because go_goods swaps fragments;
				// the non-empty specification text and the down loading dialog show the spec reply
				// has been applied.
				View v = current(activity).getView();
				return v != null && v.findViewById(R.id.goods_name) != null && text(v, R.id.specification).length() > 0
						&& !loading(activity);
			}
		});
		// the reviews, specs and fee are answered by requests of their own
		waitAnswered();
		// The view is fetched once more after waitAnswered, so it belongs to whatever fragment is
		// current at that point.
		return current(activity).getView();
	}

	private static boolean loading(Activity activity) {
		try {
			// pd is private to BaseActivity, so reflection is the only way to see the loading
			// dialog; a missing field becomes a RuntimeException, since the Callable overrides
			// here declare no checked exceptions.
			Field f = com.galvoza.b2b2c2016.activity.BaseActivity.class.getDeclaredField("pd");
			f.setAccessible(true);
			Dialog pd = (Dialog) f.get(activity);
			// A null pd means no loading dialog was ever created, which counts as not loading.
			return pd != null && pd.isShowing();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a new dialog (other than the given one) and returns it. */
	private static Dialog waitDialog(final Dialog old) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Comparing by identity with old lets a caller wait for the dialog that follows a
				// known one, while null accepts any dialog that is showing.
				Dialog d = ShadowDialog.getLatestDialog();
				// the loading dialog (a lone ProgressBar) may still be up before the one asked for
				return d != null && d != old && d.isShowing() && !(d.findViewById(android.R.id.content) instanceof ViewGroup
						&& ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.ProgressBar);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void tapButton(Dialog d, int which) {
		// which is a DialogInterface.BUTTON_* constant; the cast needs a support AlertDialog, so
		// other dialog types throw ClassCastException.
		tap(((AlertDialog) d).getButton(which));
	}

	private static Intent started(Activity activity, Class<?> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
		// check consecutive starts; if none was started, getComponent throws NullPointerException.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void back(MainActivity activity) {
		activity.onBackPressed();
		// Idling the main looper runs the queued fragment pop before the caller asserts on the
		// current fragment.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String get(String url) throws Exception {
		// The page is fetched over plain HTTP and the whole body is decoded as UTF-8.
		InputStream in = new URL(url).openStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	@Test
	public void goodsPageShowsImagesPricesStockStoreReviewsAndIntroduction() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "1");
		assertTrue(current(activity) instanceof GoodsContainerFragment);
		// The marker is 1-based, so the first of three images reads "1/3" and the zero-based item
		// 2 reads "3/3".
		assertEquals("1/3", text(v, R.id.viewpager_mark));
		((ViewPager) v.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals("3/3", text(v, R.id.viewpager_mark));
		assertEquals("安溪铁观音", text(v, R.id.goods_name));
		assertEquals("￥88.00", text(v, R.id.current_Price));
		assertEquals("代金券：5", text(v, R.id.coupon));
		assertEquals("现货", text(v, R.id.inventory));
		assertEquals(View.VISIBLE, v.findViewById(R.id.store).getVisibility());
		assertEquals("茗香茶行", text(v, R.id.store_name));
		assertEquals("促销", text(v, R.id.youhui));
		assertEquals("当前商品为促销商品，用户登录后方可享受促销价格！", text(v, R.id.youhuiinfo));
		// no located address on this device: the page says so rather than showing the bare joiner ">>"
		assertEquals("自动获取地址失败！请手动选择地址", text(v, R.id.distributionTo));
		LinearLayout reviews = (LinearLayout) v.findViewById(R.id.layout_evaluate);
		assertEquals(3, reviews.getChildCount());
		assertTrue(shownTexts(reviews).contains("茶香浓郁，回甘明显"));
		assertTrue(shownTexts(reviews).contains("这个人很懒，什么也没留下！"));
		String url = shadowOf((WebView) v.findViewById(R.id.webDetail)).getLastLoadedUrl();
		// Nobody is logged in yet, so the introduction URL ends with an empty user_id.
		assertTrue(url, url.endsWith("/app/goods_introduce.htm?id=1&user_id="));
		assertTrue(get(url).contains("安溪原产，清香型"));

		back(activity);
		// Back from the goods page returns to the IndexFragment singleton itself, not to a new
		// copy.
		assertSame(IndexFragment.getInstance(), current(activity));
		v = open(activity, "2");
		// The exact text is compared, so the spacing inside goods 2's name must match.
		assertEquals("西湖龙井 100g     自营 ", text(v, R.id.goods_name));
		assertEquals(View.GONE, v.findViewById(R.id.store).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.layout_promotional_info).getVisibility());
		assertEquals("代金券：10", text(v, R.id.coupon));
		back(activity);
		v = open(activity, "3");
		assertEquals("还剩12件", text(v, R.id.inventory));
		assertEquals("预售", text(v, R.id.youhui));
		assertEquals("￥50.00", text(v, R.id.current_Price));
		back(activity);
		v = open(activity, "4");
		assertEquals("无货", text(v, R.id.inventory));
		// Goods without stock keep both buttons on screen but no longer clickable.
		assertFalse(v.findViewById(R.id.add_to_car).isClickable());
		assertFalse(v.findViewById(R.id.buy_now).isClickable());
	}

	@Test
	public void specDialogChoiceAndCountSetPriceStockAndCartLine() throws Exception {
		MainActivity activity = launch();
		final View v = open(activity, "1");
		tap(v.findViewById(R.id.layout_spec));
		final GoodsEditDialog d = (GoodsEditDialog) waitDialog(null);
		final View dv = d.getWindow().getDecorView();
		waitText(dv, R.id.tv_goods_edit_stock, "库存50件");
		assertEquals("￥88.00", text(dv, R.id.tv_goods_edit_price));
		// The spec list's second child is taken as a RadioGroup, and its second button is the 500g
		// option.
		RadioGroup group = (RadioGroup) ((ViewGroup) dv.findViewById(R.id.ll_goods_edit_specs)).getChildAt(1);
		assertEquals("500g", ((RadioButton) group.getChildAt(1)).getText().toString());
		// a tap asks once; RadioGroup.check from code would ask for the old choice too
		tapAndAnswer(group.getChildAt(1));
		waitText(dv, R.id.tv_goods_edit_stock, "库存8件");
		assertEquals("￥168.00", text(dv, R.id.tv_goods_edit_price));
		// The count starts at 1, so two plus taps give 3.
		tap(dv.findViewById(R.id.btn_goods_edit_plus));
		tap(dv.findViewById(R.id.btn_goods_edit_plus));
		assertEquals("3", text(dv, R.id.et_goods_edit_count));
		((EditText) dv.findViewById(R.id.et_goods_edit_count)).setText("8");
		tap(dv.findViewById(R.id.btn_goods_edit_plus));
		// no more than the stock
		assertEquals("8", text(dv, R.id.et_goods_edit_count));
		((EditText) dv.findViewById(R.id.et_goods_edit_count)).setText("3");
		// OK closes the dialog and writes the spec and count to the page as "500g  3件"; the
		// inventory line then follows the chosen spec's stock.
		tap(dv.findViewById(R.id.btn_goods_edit_ok));
		assertFalse(d.isShowing());
		assertEquals("500g  3件", text(v, R.id.specification));
		waitText(v, R.id.inventory, "还剩8件");
		assertEquals("￥168.00", text(v, R.id.current_Price));

		tap(v.findViewById(R.id.add_to_car));
		// Passing d waits for the result dialog of the add, not the spec dialog that was just
		// closed.
		waitDialog(d);
		JSONObject line = server.data.getJSONArray("carts").getJSONObject(0);
		// The cart line carries the chosen spec as gsp, count 3 and the 500g price of 168.
		assertEquals("2", line.getString("gsp"));
		assertEquals(3, line.getInt("count"));
		assertEquals(168, line.getDouble("price"), 0.001);
	}

	@Test
	public void guestAddsToCartKeepsCartIdAndGoesToCartTab() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "2");
		tap(v.findViewById(R.id.add_to_car));
		AlertDialog ok = (AlertDialog) waitDialog(null);
		assertTrue(shownTexts(ok.getWindow().getDecorView()).contains("添加成功！"));
		JSONObject line = server.data.getJSONArray("carts").getJSONObject(0);
		// A guest's cart line has an empty user_id.
		assertEquals("", line.getString("user_id"));
		// A guest's cart ids are kept in preferences as id plus comma, so a line with id 7 gives
		// "7,".
		assertEquals(line.get("id") + ",", prefs().getString("cart_mobile_ids", ""));
		// The positive button of the success dialog switches to the cart tab.
		tapButton(ok, DialogInterface.BUTTON_POSITIVE);
		assertTrue(current(activity) instanceof Cart1Fragment);
	}

	@Test
	public void cartRefusalsShowTheirToasts() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "12");
		tap(v.findViewById(R.id.add_to_car));
		// No wait is needed here, so this refusal is shown straight away, before any reply from
		// the server.
		assertEquals("店铺装修中，暂停营业", ShadowToast.getTextOfLatestToast());
		tap(v.findViewById(R.id.buy_now));
		assertEquals("店铺装修中，暂停营业", ShadowToast.getTextOfLatestToast());
		back(activity);
		v = open(activity, "18");
		tap(v.findViewById(R.id.add_to_car));
		// Goods 18's toast needs a wait, so this refusal comes with a server reply.
		waitToast("商品已下架");
		back(activity);
		v = open(activity, "10");
		tap(v.findViewById(R.id.layout_spec));
		GoodsEditDialog d = (GoodsEditDialog) waitDialog(null);
		View dv = d.getWindow().getDecorView();
		waitText(dv, R.id.tv_goods_edit_stock, "库存15件");
		((EditText) dv.findViewById(R.id.et_goods_edit_count)).setText("16");
		tap(dv.findViewById(R.id.btn_goods_edit_ok));
		tap(v.findViewById(R.id.add_to_car));
		waitToast("库存不足");
		// a login the server no longer knows
		login("zhangsan", "123456");
		// Overwriting the token keeps the login in place but gives the server a token it doesn't
		// know.
		prefs().edit().putString("token", "stale").commit();
		tap(v.findViewById(R.id.add_to_car));
		waitToast("添加失败");
		// None of the refused adds in this test created a cart line.
		assertEquals(0, server.data.getJSONArray("carts").length());
	}

	@Test
	public void buyNowNeedsLoginThenGoesToCheckoutWithTheCartLine() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "2");
		tap(v.findViewById(R.id.buy_now));
		// As a guest, buy now starts LoginActivity instead of adding anything.
		started(activity, LoginActivity.class);
		login("zhangsan", "123456");
		tap(v.findViewById(R.id.buy_now));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return server.data.getJSONArray("carts").length() == 1;
			}
		});
		// The cart line exists once the wait ends; settle gives the app time to act on the reply
		// before the started activity is checked.
		settle(300);
		JSONObject line = server.data.getJSONArray("carts").getJSONObject(0);
		assertEquals("1", line.getString("user_id"));
		// cart_ids holds the single line id with no trailing comma, unlike the guest
		// cart_mobile_ids preference.
		assertEquals("" + line.get("id"), started(activity, CartActivity.class).getStringExtra("cart_ids"));
	}

	@Test
	public void fCodeGoodsAsksForItsCode() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "14");
		// F-code goods relabel the add button and hide buy now, so adding is the only way to buy.
		assertEquals("F码购买", text(v, R.id.add_to_car_text));
		assertEquals(View.GONE, v.findViewById(R.id.buy_now).getVisibility());
		tap(v.findViewById(R.id.add_to_car));
		AlertDialog ask = (AlertDialog) waitDialog(null);
		assertTrue(shownTexts(ask.getWindow().getDecorView()).contains("请输入F码"));
		findEdit(ask).setText("F2016X");
		tapButton(ask, DialogInterface.BUTTON_POSITIVE);
		// A wrong code gives a toast and leaves the ask dialog route open, so the next tap opens a
		// fresh ask dialog.
		waitToast("F码错误或已被使用");
		tap(v.findViewById(R.id.add_to_car));
		ask = (AlertDialog) waitDialog(ask);
		findEdit(ask).setText("F2016A");
		tapButton(ask, DialogInterface.BUTTON_POSITIVE);
		AlertDialog ok = (AlertDialog) waitDialog(ask);
		assertTrue(shownTexts(ok.getWindow().getDecorView()).contains("添加成功！"));
		JSONObject line = server.data.getJSONArray("carts").getJSONObject(0);
		assertEquals(line.get("id") + ",", prefs().getString("cart_mobile_ids", ""));
		// Goods id 14 sits at index 13 of the goods array; after the purchase its f_codes list
		// holds only F2016B, so the accepted code is gone from it.
		assertEquals("[\"F2016B\"]", server.data.getJSONArray("goods").getJSONObject(13).getJSONArray("f_codes").toString());
	}

	/**
	 * Searches breadth-first from the decor view and returns the first EditText found, or null
	 * when there is none.
	 */
	private static EditText findEdit(Dialog d) {
		List<View> all = new ArrayList<View>();
		all.add(d.getWindow().getDecorView());
		// all grows while it is scanned, so the index loop also visits the children appended
		// during the scan.
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof EditText) {
				return (EditText) all.get(i);
			}
			if (all.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(j));
				}
			}
		}
		return null;
	}

	@Test
	public void favouriteTogglesOnTheServerOrAsksToLogIn() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "1");
		tap(v.findViewById(R.id.favourite));
		// A guest's favourite tap goes to login and changes nothing on the server.
		started(activity, LoginActivity.class);
		back(activity);
		login("zhangsan", "123456");
		// The page is reopened after login so it loads the user's favourite state and member
		// discount text.
		v = open(activity, "1");
		assertEquals("收藏", text(v, R.id.favourite_word));
		waitText(v, R.id.youhuiinfo, "您当前为银卡会员，享受商城价格9.5折的优惠");
		tap(v.findViewById(R.id.favourite));
		waitText(v, R.id.favourite_word, "已收藏");
		// The server starts with two favourites, so the first tap raises the count to 3 and the
		// second brings it back to 2.
		assertEquals(3, server.data.getJSONArray("favorites").length());
		tap(v.findViewById(R.id.favourite));
		waitText(v, R.id.favourite_word, "收藏");
		assertEquals(2, server.data.getJSONArray("favorites").length());
	}

	@Test
	public void deliverToPicksThreeLevelsThenShowsTheFee() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "1");
		assertEquals("快递：免运费", text(v, R.id.distributionFee));
		tap(v.findViewById(R.id.distributionTo));
		Dialog d = null;
		// Each level opens its own dialog, and passing the previous one makes waitDialog return
		// the next level.
		for (String name : new String[] { "新疆维吾尔自治区", "乌鲁木齐市", "天山区" }) {
			d = waitDialog(d);
			ListView list = (ListView) d.findViewById(R.id.lv_my_dialog);
			int i = 0;
			while (!list.getAdapter().getItem(i).equals(name)) {
				i++;
			}
			// idleFor advances the main-looper clock by 600 ms, running anything posted in that
			// time, before the item click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			list.performItemClick(null, i, i);
		}
		waitText(v, R.id.distributionFee, "快递：20元");
		assertEquals("新疆维吾尔自治区>乌鲁木齐市>天山区", text(v, R.id.distributionTo));
		// The last pick is stored in preferences as area_id "11", next to the fee and the joined
		// path shown on the page.
		assertEquals("11", prefs().getString("area_id", ""));
	}

	@Test
	public void reviewsTabOpensFromTheDetailAndBackReturnsFirst() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "1");
		GoodsContainerFragment goods = (GoodsContainerFragment) current(activity);
		final ViewGroup reviews = (ViewGroup) v.findViewById(R.id.layout_evaluate);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reviews.getChildCount() > 0;
			}
		});
		// A tap on a single review row doesn't switch tabs; only the tap on the whole block that
		// follows moves to tab index 1.
		tap(reviews.getChildAt(0));
		tap(v.findViewById(R.id.layout_evaluate));
		assertEquals(1, goods.get_index());
		final ListView list = (ListView) v.findViewById(R.id.lv_goods_evaluate);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_evaluate_tab).getVisibility());
		// The first back from the reviews tab returns to the detail tab, index 0, and keeps the
		// same fragment.
		back(activity);
		assertEquals(0, goods.get_index());
		assertSame(goods, current(activity));
		tap(v.findViewById(R.id.evaluate_tag));
		assertEquals(1, goods.get_index());
		back(activity);
		// Two backs are needed: the first leaves the reviews tab, the second leaves the goods
		// page.
		back(activity);
		assertSame(IndexFragment.getInstance(), current(activity));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the Weibo thumbnail
	public void shareSendsTheGoodsLinkAndNameOrSaysTheAppIsMissing() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "1");
		((Toolbar) v.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
		Dialog share = waitDialog(null);
		tap(share.findViewById(R.id.ll_wx_share));
		assertEquals("您还未安装微信客户端,无法进行分享", ShadowToast.getTextOfLatestToast());
		tap(share.findViewById(R.id.ll_sina_share));
		assertEquals("您还未安装新浪微博客户端,无法进行分享", ShadowToast.getTextOfLatestToast());
		// Clearing recorded toasts means waitToast can only match a toast from the QQ share.
		ShadowToast.reset();
		tap(share.findViewById(R.id.ll_qq_qzone_share));
		waitToast("分享失败");

		// with WeChat and Weibo on the device the goods' share page goes out
		final List<Object> sent = new ArrayList<Object>();
		// The activity's SDK fields are replaced with stubs that report the app as installed and
		// record every request in sent, in order.
		activity.mwxapi = new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return true;
			}
		};
		activity.mWeiboShareAPI = new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean isWeiboAppInstalled() {
				return true;
			}

			public boolean sendRequest(Activity a, BaseRequest request) {
				sent.add(request);
				return true;
			}
		};
		tap(share.findViewById(R.id.ll_wx_friend));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sent.size() == 1;
			}
		});
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		// The ll_wx_friend entry sends to the timeline scene with the goods name as title and a
		// non-empty thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("安溪铁观音", req.message.title);
		assertTrue(req.message.thumbData.length > 0);
		String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		// The shared link is the server's wap goods page, and that page shows the goods name.
		assertEquals(server.base() + "/wap/goods.htm?id=1", link);
		assertTrue(get(link).contains("安溪铁观音"));
		tap(share.findViewById(R.id.ll_sina_share));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sent.size() == 2;
			}
		});
		SendMultiMessageToWeiboRequest wb = (SendMultiMessageToWeiboRequest) sent.get(1);
		assertEquals(link, wb.multiMessage.mediaObject.actionUrl);
		// The Weibo request reuses the same link, and its title is the goods name followed by "@".
		assertTrue(wb.multiMessage.mediaObject.title.startsWith("安溪铁观音@"));
	}

	@Test
	public void storeChatAndConsultOpenWithTheGoodsArguments() throws Exception {
		MainActivity activity = launch();
		View v = open(activity, "1");
		tap(v.findViewById(R.id.layout_store_info));
		assertTrue(current(activity) instanceof StoreIndexFragment);
		// Tapping the store block opens StoreIndexFragment with the goods' store_id.
		assertEquals("1", current(activity).getArguments().getString("store_id"));
		back(activity);
		tap(v.findViewById(R.id.chat));
		// As a guest, chat starts login, while purchase consulting opens its list with the goods
		// title and id.
		started(activity, LoginActivity.class);
		tap(v.findViewById(R.id.purchaseConsulting_layout));
		Intent consult = started(activity, ConsulListActivity.class);
		assertEquals("安溪铁观音", consult.getStringExtra("title"));
		assertEquals("1", consult.getStringExtra("id"));
		login("zhangsan", "123456");
		// Once logged in, the service button opens ChatFragment with the goods id, name and a
		// photo path.
		tap(v.findViewById(R.id.contact_customer_service));
		assertTrue(current(activity) instanceof ChatFragment);
		assertEquals("1", current(activity).getArguments().getString("goods_id"));
		assertEquals("安溪铁观音", current(activity).getArguments().getString("goods_name"));
		assertTrue(current(activity).getArguments().getString("photo").contains("/img/g1"));
	}

	@Test
	public void failedSpecRequestStillClosesTheLoadingDialog() throws Exception {
		// The spec path is routed to a handler that returns null, so that request gets no normal
		// answer.
		server.route(new ShopServer.Handler() {
			@Override
			public Object handle(String path, ShopServer.Call c) {
				return null;
			}
		}, "/app/goods_specs.htm");
		final MainActivity activity = launch();
		activity.go_goods("2");
		// Only the name is awaited, since the specification text that open() waits for depends on
		// the spec request routed above.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = current(activity).getView();
				return v != null && v.findViewById(R.id.goods_name) != null && text(v, R.id.goods_name).length() > 0;
			}
		});
		// The test passes only once the loading dialog is down even though the spec request has no
		// normal answer.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading(activity);
			}
		});
	}
}
