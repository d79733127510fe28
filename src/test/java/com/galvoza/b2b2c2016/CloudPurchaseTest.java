/*
 * Robolectric tests of the cloud purchase screens on a tall screen (the w400dp-h3000dp qualifier),
 * so long lists lay out many rows at once and rows can be found among the list's children. Each
 * test calls start(), signed in as zhangsan or not, then opens a screen through a go_* method of
 * MainActivity and polls the current fragment's shown texts. Server state is changed before or
 * during a test through the test server's tables, replaced routes, or as(), which posts with the
 * stored user_id and token as another device would, and is read back from those tables. The
 * helpers all read the field a, so start() must run first.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.dialog.CloudPurchaseDetailDialog;
import com.galvoza.b2b2c2016.activity.PayActivity;
import com.galvoza.b2b2c2016.fragment.AddressListFragment;
import com.galvoza.b2b2c2016.fragment.CloudComputeResultFragment;
import com.galvoza.b2b2c2016.fragment.CloudGoodsClassifyFragment;
import com.galvoza.b2b2c2016.fragment.CloudGoodsOrderFragment;
import com.galvoza.b2b2c2016.fragment.CloudPastAnnounceFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseCartFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseCenterTabFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseDetailFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseHomeFragment;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseSearchFragment;
import com.galvoza.b2b2c2016.fragment.WebFragment;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** Cloud purchase (云购) through the app: home, lists, search, lottery detail, draw, cart, order and my records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CloudPurchaseTest extends ShopTestSupport {
	private MainActivity a;

	// ---------- helpers ----------

	/** Waits until the screen of the given class is shown and its view shows the text. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T shown(Class<T> c, String text) throws Exception {
		// Polls for three things at once: the screen's class, a created view, and the text among
		// its shown texts; an empty text matches any view, which the search test uses to wait for
		// the screen alone. The cast follows from the isInstance check.
		waitFor(() -> c.isInstance(current(a)) && current(a).getView() != null && shownTexts(current(a).getView()).contains(text));
		return (T) current(a);
	}

	private String screen() {
		return shownTexts(current(a).getView());
	}

	/** The first shown view in the tree that shows exactly this text. */
	private static View byText(View v, String text) {
		// A view that is GONE or INVISIBLE is skipped with its whole subtree, so hidden text never
		// matches; children are searched in order, depth first.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private void tapText(String text) {
		View v = byText(current(a).getView(), text);
		assertNotNull("no " + text + " in\n" + screen(), v);
		tap(v);
	}

	/** The list row that shows the text. */
	private static View row(ViewGroup lv, String text) {
		// Only the list's laid-out children are searched, and by contains, so a part such as 世纪大道
		// finds the full address row; a row scrolled out of view is not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (shownTexts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
		}
		throw new AssertionError("no row with " + text);
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) current(a).getView().findViewById(id)).getRefreshableView();
	}

	/** Rows of the list without its pull header. */
	private static int count(ListView lv) {
		// Headers and footers are both taken off: an adapter count of 10 with one header and one
		// footer gives 8 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Scrolls the list to its end and lets it come to rest, as a person does to load the next page. */
	private static void scrollToEnd(ListView lv) {
		// The list's own scroll listener is called instead of scrolling: first item 0, every item
		// visible and the total equal, so the end is in view, followed by the idle state the
		// next-page load waits for.
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		l.onScroll(lv, 0, lv.getCount(), lv.getCount());
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static Dialog dialog() {
		// The latest dialog may already be dismissed, so callers check isShowing instead of
		// assuming it is open.
		return ShadowDialog.getLatestDialog();
	}

	private MainActivity start(boolean zhangsan) throws Exception {
		if (zhangsan) login("zhangsan", "123456");
		a = launch();
		// Lets the launch's first loads run before the test navigates.
		settle(300);
		return a;
	}

	private static Bundle lottery(String id) {
		Bundle b = new Bundle();
		b.putString("lottery_id", id);
		return b;
	}

	private JSONObject row(String section, Object id) {
		return server.find(section, "id", id);
	}

	/** A signed-in user's cloud call made elsewhere (another device). */
	private void as(String path, String... kv) throws Exception {
		// copyOf pads the four fixed entries with nulls up to the full length and arraycopy fills
		// the rest: kv of lottery_id 9 and count 2 gives eight entries. The user_id and token come
		// from the preferences the login saved, empty when nobody logged in.
		String[] all = Arrays.copyOf(new String[] { "user_id", prefs().getString("user_id", ""), "token",
				prefs().getString("token", "") }, 4 + kv.length);
		System.arraycopy(kv, 0, all, 4, kv.length);
		post("/app/buyer/cloudpurchase/" + path, all);
	}

	private void buy(String lotteryId, int times) throws Exception {
		// orderInfo maps the lottery id to the times bought, e.g. lottery 9 and 5 times gives
		// {"9":5}.
		as("submitOrder.htm", "orderInfo", "{\"" + lotteryId + "\":" + times + "}");
	}

	/** The user's cart count of a lottery on the server, -1 when none. */
	private int cart(int lotteryId) {
		JSONObject line = server.find("cloud_carts", "lottery_id", lotteryId);
		// optInt gives 0 for a line without a count, so -1 alone means no line.
		return line == null ? -1 : line.optInt("count");
	}

	private String shows(int id) {
		return text(current(a).getView(), id);
	}

	/** More running periods of 坚果礼盒, oldest of all. */
	private void morePeriods(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// With n of 10 the rows get ids 100 to 109 and periods 2 to 11, all of goods 3 and
			// older than the seeded periods.
			server.list("cloud_lotteries").put(new JSONObject().put("id", 100 + i).put("cloud_goods_id", 3)
					.put("period", 2 + i).put("addTime", "2016-09-01 10:00:00"));
		}
	}

	// ---------- tests ----------

	@Test
	public void homeShowsAnnouncedNewestAndGridAndAddsToCart() throws Exception {
		morePeriods(10);
		start(true).go_cloud(new Bundle());
		shown(CloudPurchaseHomeFragment.class, "开奖进度");
		String s = screen();
		assertTrue(s, s.contains("最新揭晓\n恭喜zhangsan中奖\n恭喜zhangsan中奖\n恭喜zhaoliu中奖"));
		assertTrue(s, s.contains("上架新品\n更多\n布艺沙发\n西湖龙井 100g\n安溪铁观音"));
		// two strips, then a grid of two a row paged by 10: 16 on sale
		ListView lv = list(R.id.pullToRefreshListView);
		// First page: two strips plus five grid rows of two, i.e. 10 lotteries; after the second
		// page 16 lotteries fill 8 rows, so 2 plus 8.
		assertEquals(2 + 5, count(lv));
		// the end comes into view twice before the next page's answer: the page comes once
		scrollToEnd(lv);
		scrollToEnd(lv);
		waitFor(() -> count(lv) == 2 + 8);
		scrollToEnd(lv);
		// A third trip to the end after all 16 are shown must add no rows.
		settle(500);
		assertEquals(2 + 8, count(lv));
		// the grid's first cell is the newest running lottery: 布艺沙发 (lottery 7)
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		// The decor view's last child is the layer the flying item is added to; it is taken before
		// the click so its child count can be compared.
		ViewGroup layer = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// findViewById returns the first matching button in the list, which belongs to that first
		// cell.
		lv.findViewById(R.id.tv_item_cloud_purchase_add_1).performClick();
		assertEquals("the item flies to the cart", 1, layer.getChildCount());
		assertNotNull(layer.getChildAt(0).getAnimation());
		waitToast("加入购物车成功！");
		// One tap from the grid puts 10 of lottery 7 into the server cart.
		assertEquals(10, cart(7));
		assertEquals("the flight ends and is cleared", 0, layer.getChildCount());
		// more of the newest goods: the list sorted by addTime
		tapText("更多");
		shown(CloudGoodsClassifyFragment.class, "布艺沙发");
		assertTrue(screen(), screen().contains("商品列表"));
	}

	@Test
	public void homeGridShowsAGoodsWithoutPrice() throws Exception {
		// The goods list route answers a single lottery whose goods has no price field and no
		// purchases, so the progress must read 0% without failing.
		JSONObject goods = ShopServer.json("goods_name", "布艺沙发", "primary_photo", "", "least_rmb", 1);
		server.route((path, c) -> ShopServer.json("data", new JSONArray().put(ShopServer.json("id", 7, "purchased_times", 0,
				"cloudPurchaseGoods", goods))), "/app/cloudpurchase_goods_list.htm");
		start(false).go_cloud(new Bundle());
		shown(CloudPurchaseHomeFragment.class, "开奖进度0%");
	}

	/** Names of the goods rows the class list shows, in order. */
	private List<String> names() {
		// Rows without a goods name view, such as headers and footers, are skipped; only laid-out
		// children are read.
		List<String> out = new ArrayList<String>();
		ListView lv = list(R.id.listview);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tv_cloud_goods_name);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	@Test
	public void classListSortsFiltersPagesAndAdds() throws Exception {
		// Twenty more periods on top of the six seeded running ones give 26, so the first page
		// holds 20 and the second 6.
		morePeriods(20);
		Bundle b = new Bundle();
		b.putString("orderby", "popularity");
		start(true).go_cloud_classfily(b);
		shown(CloudGoodsClassifyFragment.class, "坚果礼盒");
		waitFor(() -> count(list(R.id.listview)) == 20);
		assertEquals("most purchases first", Arrays.asList("安溪铁观音", "实木茶几", "抹茶曲奇"), names().subList(0, 3));
		// Two trips to the end before the answer must still load the second page once: 26 rows,
		// not 32.
		scrollToEnd(list(R.id.listview));
		scrollToEnd(list(R.id.listview));
		waitFor(() -> count(list(R.id.listview)) == 26);
		waitAnswered();
		assertEquals("the page comes once", 26, count(list(R.id.listview)));
		// Each sort control is tapped and answered before the first name is read; tapping the
		// total-count control twice reverses its order.
		tapAndAnswer(current(a).getView().findViewById(R.id.rl_cloud_all_count_change));
		assertEquals("布艺沙发", names().get(0));
		tapAndAnswer(current(a).getView().findViewById(R.id.rl_cloud_all_count_change));
		assertEquals("抹茶曲奇", names().get(0));
		tapAndAnswer(current(a).getView().findViewById(R.id.rl_cloud_surplus_change));
		assertEquals("抹茶曲奇", names().get(0));
		tapAndAnswer(current(a).getView().findViewById(R.id.rl_cloud_new_goods));
		assertEquals("布艺沙发", names().get(0));
		// the class popup: 茶饮 leaves the two teas
		tap(current(a).getView().findViewById(R.id.rl_cloud_all_goods));
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		tap(row((ViewGroup) p.getContentView().findViewById(R.id.gv_cloud_goods_classify), "茶饮"));
		waitFor(() -> names().equals(Arrays.asList("西湖龙井 100g", "安溪铁观音")));
		assertEquals("茶饮", shows(R.id.tv_cloud_all_goods));
		assertFalse(p.isShowing());
		// Adding the tea from a class list row puts 1 of lottery 3 into the server cart.
		tap(row(list(R.id.listview), "安溪铁观音").findViewById(R.id.tv_add_to_cart));
		waitToast("添加成功");
		assertEquals(1, cart(3));
		// an answer without its data closes the dialog and says so
		server.route((path, call) -> ShopServer.json("code", -100), "/app/buyer/cloudpurchase/cart_add.htm");
		tap(row(list(R.id.listview), "安溪铁观音").findViewById(R.id.tv_add_to_cart));
		waitToast("添加失败");
		assertFalse(dialog().isShowing());
		// leaving while the next page loads
		scrollToEnd(list(R.id.listview));
		// The wait after the back press lets the late page answer arrive after the screen is gone.
		a.onBackPressed();
		waitAnswered();
	}

	@Test
	public void classPopupWaitsForClassesWithoutCrashing() throws Exception {
		// The classes table is taken out so the first popup tap finds none and must not crash; it
		// is put back so the next tap refetches.
		Object classes = server.data.remove("cloud_classes");
		Bundle b = new Bundle();
		b.putString("orderby", "addTime");
		start(false).go_cloud_classfily(b);
		shown(CloudGoodsClassifyFragment.class, "布艺沙发");
		View all = current(a).getView().findViewById(R.id.rl_cloud_all_goods);
		tap(all);
		settle(500);
		server.data.put("cloud_classes", classes);
		tap(all);
		settle(800);
		// The refetch's dialog must be closed before the third tap shows the popup with the
		// classes, 零食 among them.
		assertFalse("the refetch's dialog closes", dialog() != null && dialog().isShowing());
		tap(all);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(p);
		assertTrue(p.isShowing());
		assertNotNull(byText(p.getContentView(), "零食"));
	}

	@Test
	public void searchRefusesEmptyListsMatchesAndSaysNone() throws Exception {
		start(false).go_search_purchase();
		CloudPurchaseSearchFragment f = shown(CloudPurchaseSearchFragment.class, "");
		View root = f.getView();
		((EditText) root.findViewById(R.id.et_search_name)).setText("  ");
		// Input of two spaces counts as empty and is refused with a toast.
		tap(root.findViewById(R.id.search));
		assertEquals("搜索内容不能为空！", toast());
		((EditText) root.findViewById(R.id.et_search_name)).setText("茶");
		// 茶 matches two goods names, both shown in the result list; 手机 then matches none, which
		// swaps the list for the no-data view.
		tap(root.findViewById(R.id.search));
		waitFor(() -> root.findViewById(R.id.listview_show).getVisibility() == View.VISIBLE);
		assertTrue(screen().contains("实木茶几"));
		assertTrue(screen().contains("抹茶曲奇"));
		assertEquals(2, count(list(R.id.listview_show)));
		((EditText) root.findViewById(R.id.et_search_name)).setText("手机");
		tap(root.findViewById(R.id.search));
		waitFor(() -> root.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.listview_show).getVisibility());
	}

	private View view(int id) {
		return current(a).getView().findViewById(id);
	}

	private void cartAdd(String lotteryId, int count) throws Exception {
		as("cart_add.htm", "lottery_id", lotteryId, "count", "" + count);
	}

	@Test
	public void detailOfRunningLotteryShowsNumbersRecordsAndBuys() throws Exception {
		start(true).go_cloud_detail(lottery("9"));
		shown(CloudPurchaseDetailFragment.class, "点击查看你的夺宝号码！");
		assertTrue(screen(), screen().contains("抹茶曲奇\n期号:2\n总需39人次\n剩余5人次"));
		tap(view(R.id.layout_item_cloud_purchase_detail_login));
		// zhangsan holds four codes in lottery 9, 10000031 to 10000034.
		assertEquals("我的夺宝号码(共4个)", text(dialog().getWindow().getDecorView(), R.id.tv_cloud_detail_num_title));
		assertTrue(shownTexts(dialog().getWindow().getDecorView()).contains("10000031\n10000032\n10000033\n10000034"));
		dialog().dismiss();
		// participation records load when the list is scrolled to its end, newest first
		ListView lv = list(R.id.pullToRefreshListView);
		// One record shows before the scroll and three after.
		assertEquals(1, count(lv));
		scrollToEnd(lv);
		waitFor(() -> count(lv) == 3);
		assertTrue(screen(), screen().contains("zhangsan\n参与4人次  2016-10-20 14:09:58\nwangwu\n参与30人次"));
		// back from another activity the page reloads, and its records page from the start again
		controller.pause().resume();
		waitFor(() -> count(lv) == 1);
		scrollToEnd(lv);
		waitFor(() -> count(lv) == 3);
		// add to cart: steps of 1, more than is left is refused and the dialog stays
		tap(view(R.id.btn_cloud_purchase_detail_cart));
		Dialog d = dialog();
		EditText et = (EditText) d.findViewById(R.id.et_item_cloud_detail_count);
		assertEquals("1", et.getText().toString());
		// Lottery 9 steps by 1 and does not go below 1; lottery 4 in the guest test starts and
		// steps at 10.
		tap(d.findViewById(R.id.ibtn_item_cloud_detail_plus));
		assertEquals("2", et.getText().toString());
		tap(d.findViewById(R.id.ibtn_item_cloud_detail_minus));
		tap(d.findViewById(R.id.ibtn_item_cloud_detail_minus));
		assertEquals("1", et.getText().toString());
		// 5 are left, so 6 is refused and 2 accepted.
		et.setText("6");
		tap(d.findViewById(R.id.btn_dialog_cloud_detail_add_cart));
		waitToast("库存不足");
		assertTrue(d.isShowing());
		et.setText("2");
		tap(d.findViewById(R.id.btn_dialog_cloud_detail_add_cart));
		waitToast("添加成功");
		assertFalse(d.isShowing());
		assertTrue(current(a) instanceof CloudPurchaseDetailFragment);
		// buy: the rest goes to the cart and the cloud cart opens
		tap(view(R.id.btn_cloud_purchase_detail_buy));
		((EditText) dialog().findViewById(R.id.et_item_cloud_detail_count)).setText("3");
		// The 2 already in the cart plus the 3 bought give 5, the whole rest of lottery 9.
		tap(dialog().findViewById(R.id.tv_dialog_cloud_detail_buy));
		shown(CloudPurchaseCartFragment.class, "抹茶曲奇");
		assertEquals(5, cart(9));
	}

	@Test
	public void detailAsksGuestToLoginAndStepsByTen() throws Exception {
		start(false).go_cloud_detail(lottery("4"));
		shown(CloudPurchaseDetailFragment.class, "请登录，查看你的夺宝号码！");
		tap(view(R.id.btn_cloud_purchase_detail_buy));
		// A guest's buy tap starts LoginActivity and must not open the detail dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog() instanceof CloudPurchaseDetailDialog && dialog().isShowing());
		login("zhangsan", "123456");
		// After logging in, pausing and resuming reloads the detail as the signed-in user.
		controller.pause().resume();
		shown(CloudPurchaseDetailFragment.class, "点击查看你的夺宝号码！");
		tap(view(R.id.btn_cloud_purchase_detail_cart));
		EditText et = (EditText) dialog().findViewById(R.id.et_item_cloud_detail_count);
		assertEquals("10", et.getText().toString());
		tap(dialog().findViewById(R.id.ibtn_item_cloud_detail_plus));
		assertEquals("20", et.getText().toString());
		tap(dialog().findViewById(R.id.ibtn_item_cloud_detail_minus));
		tap(dialog().findViewById(R.id.ibtn_item_cloud_detail_minus));
		assertEquals("10", et.getText().toString());
	}

	@Test
	public void detailWithoutGoodsEndsItsDialogAndPull() throws Exception {
		start(false).go_cloud_detail(lottery("9"));
		shown(CloudPurchaseDetailFragment.class, "抹茶曲奇");
		// The lottery route now answers without a goods object; after the pull the error toast
		// shows, the dialog is closed and the loading header is gone.
		server.route((path, c) -> ShopServer.json("data", ShopServer.json("id", 9, "status", "5")), "/app/cloudpurchase_lottery.htm");
		drag(view(R.id.pullToRefreshListView), 100, 400, 100);
		waitToast("网络错误");
		waitAnswered();
		assertFalse(dialog().isShowing());
		assertFalse(screen(), screen().contains("正在加载..."));
	}

	@Test
	public void announcedDetailGoesToNewestPeriodAndShares() throws Exception {
		start(false).go_cloud_detail(lottery("1"));
		shown(CloudPurchaseDetailFragment.class, "获奖者:zhaoliu");
		assertTrue(screen(), screen().contains("本期参与:18\n揭晓时间:2016-10-05 11:49:29\n10000085"));
		// Share is reached through the activity's menu item; each target ends in a not-installed
		// toast or a failed share.
		shadowOf(a).clickMenuItem(R.id.action_share);
		View share = dialog().getWindow().getDecorView();
		tap(share.findViewById(R.id.ll_wx_share));
		assertEquals("您还未安装微信客户端,无法进行分享", toast());
		tap(share.findViewById(R.id.ll_sina_share));
		assertEquals("您还未安装新浪微博客户端,无法进行分享", toast());
		tap(share.findViewById(R.id.ll_qq_share));
		waitToast("分享失败");
		dialog().dismiss();
		tap(view(R.id.layout_item_cloud_purchase_detail_pic));
		waitFor(() -> current(a) instanceof WebFragment);
		// The picture opens the goods introduction in a WebFragment, loaded from the test server
		// with id 1.
		assertEquals(server.base() + "/app/cloudpurchase/goods_introduce.htm?id=1",
				shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
		a.onBackPressed();
		shown(CloudPurchaseDetailFragment.class, "获奖者:zhaoliu");
		// The go button opens the goods' newest period, period 3, with its own totals.
		tap(view(R.id.btn_cloud_purchase_detail_go));
		shown(CloudPurchaseDetailFragment.class, "期号:3");
		assertTrue(screen(), screen().contains("安溪铁观音\n期号:3\n总需88人次\n剩余73人次"));
	}

	@Test
	public void soldOutLotteryCountsDownThenShowsTheComputedResult() throws Exception {
		// An announce delay of 3 seconds is set in the server data so the countdown ends inside
		// the test.
		server.data.put("cloud_announce_seconds", 3);
		start(true);
		// Buying the 5 left sells lottery 9 out, so its detail shows the countdown.
		buy("9", 5);
		a.go_cloud_detail(lottery("9"));
		shown(CloudPurchaseDetailFragment.class, "计算详情");
		String left = shows(R.id.tv_item_cloud_purchase_detail_time);
		// The middle field may only be 0 to 3, no more than the 3 seconds set.
		assertTrue(left, left.matches("00:0[0-3]:\\d\\d"));
		// The server's announce date is in real time, so the test sleeps in real time until 200 ms
		// past it, then advances the main looper 4 seconds for the countdown timers.
		long at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row("cloud_lotteries", 9).getString("announced_date")).getTime();
		while (System.currentTimeMillis() < at + 200) Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		shown(CloudPurchaseDetailFragment.class, "获奖者:");
		String lucky = row("cloud_lotteries", 9).getString("lucky_code");
		assertTrue(screen(), screen().contains(lucky));
		tap(view(R.id.btn_item_cloud_purchase_detail_finish));
		CloudComputeResultFragment r = shown(CloudComputeResultFragment.class, "计算结果");
		waitFor(() -> count(list(R.id.pullToRefreshListView_computeresult)) == 16);
		assertEquals(lucky, text(r.getView(), R.id.tv_lucky_number));
		long sum = Long.parseLong(text(r.getView(), R.id.tv_fiftycount)), b = Long.parseLong(text(r.getView(), R.id.tv_wait));
		// The lucky number is (sum + b) mod 39, the total needed, plus 10000001: a sum and b
		// totalling 100 give 100 mod 39 = 22, so 10000023.
		assertEquals(Long.parseLong(lucky), (sum + b) % 39 + 10000001);
	}

	@Test
	public void leavingACountdownStopsIt() throws Exception {
		server.data.put("cloud_announce_seconds", 60);
		// A one-element array lets the route's lambda count its calls.
		int[] asked = { 0 };
		server.route((path, c) -> {
			asked[0]++;
			return ShopServer.json("ret", "-200");
		}, "/cloudbuy/getresult.htm");
		start(true);
		buy("9", 5);
		a.go_cloud_detail(lottery("9"));
		shown(CloudPurchaseDetailFragment.class, "计算详情");
		a.onBackPressed();
		// Sixty-one looper seconds pass after leaving; no call to the result route shows the
		// countdown stopped with the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		settle(500);
		assertEquals(0, asked[0]);
	}

	@Test
	public void computeResultWithAnUnreadableRecordSaysSo() throws Exception {
		// The second record lacks user_name, so the page cannot be read: the error toast shows and
		// the dialog closes.
		server.route((path, c) -> ShopServer.json("data", new JSONArray()
				.put(ShopServer.json("payTime", "2016-10-05 11:49:29.001", "payTimeStamp", 114929001, "user_name", "zhaoliu"))
				.put(ShopServer.json("payTime", "2016-10-05 11:49:28.002", "payTimeStamp", 114928002))), "/app/cloudpurchase/getLatest50.htm");
		start(false).go_cloud_computeresult(lottery("1"));
		shown(CloudComputeResultFragment.class, "计算结果");
		waitToast("网络错误！");
		assertFalse(dialog().isShowing());
	}

	@Test
	public void pastAnnouncementsPageToTheEndAndRetryFromTheStart() throws Exception {
		server.data.put("cloud_announce_seconds", 1);
		start(true).go_cloud_detail(lottery("3"));
		shown(CloudPurchaseDetailFragment.class, "往期揭晓");
		tap(view(R.id.layout_item_cloud_purchase_detail_before));
		shown(CloudPastAnnounceFragment.class, "期号：1");
		// Periods are listed newest first, 2 before 1, and a trip to the end with both shown gives
		// the all-loaded toast.
		assertTrue(screen(), screen().indexOf("期号：2") < screen().indexOf("期号：1"));
		assertEquals(2, count(list(R.id.listview_announce)));
		scrollToEnd(list(R.id.listview_announce));
		assertEquals("已加载全部内容！！", toast());
		// a goods with no draw yet says so; once drawn, the retry shows it
		a.go_cloud_pastannounce(lottery("6"));
		waitFor(() -> current(a) instanceof CloudPastAnnounceFragment && view(R.id.nodata).getVisibility() == View.VISIBLE);
		// Buying 128 of lottery 6 sells it out; the 2.2 second real sleep outlasts the 1 second
		// announce delay before the retry.
		buy("6", 128);
		Thread.sleep(2200);
		tap(view(R.id.nodata_refresh));
		shown(CloudPastAnnounceFragment.class, "期号：1");
		assertEquals(View.GONE, view(R.id.nodata).getVisibility());
	}

	@Test
	public void pastAnnouncementsEndAPullThatFails() throws Exception {
		start(false).go_cloud_pastannounce(lottery("3"));
		shown(CloudPastAnnounceFragment.class, "期号：1");
		// A non-JSON answer ends the pull with the network toast; an answer of code 100 without
		// data ends it too and closes the dialog.
		server.route((path, c) -> "down", "/app/buyer/cloudpurchase/history.htm");
		drag(view(R.id.listview_announce), 100, 400, 100);
		waitToast("网络异常！");
		assertFalse(screen(), screen().contains("正在加载..."));
		server.route((path, c) -> ShopServer.json("code", 100), "/app/buyer/cloudpurchase/history.htm");
		drag(view(R.id.listview_announce), 100, 400, 100);
		waitAnswered();
		assertFalse(dialog().isShowing());
		assertFalse(screen(), screen().contains("正在加载..."));
	}

	@Test
	public void cartSelectsCountsAndDeletes() throws Exception {
		start(true);
		// Two cart lines: 2 of lottery 9 and 10 of lottery 4.
		cartAdd("9", 2);
		cartAdd("4", 10);
		a.go_cloud_cart(null);
		shown(CloudPurchaseCartFragment.class, "实木茶几");
		ListView lv = list(R.id.pullToRefreshListView);
		tap(view(R.id.btn_cloud_purchase_cart));
		// With nothing selected the order button is refused.
		assertEquals("请选择至少一个商品！", toast());
		tap(row(lv, "抹茶曲奇").findViewById(R.id.layout_item_cloud_purchase_cart_check));
		assertEquals("总计:2人次", shows(R.id.tv_cloud_purchase_cart_price));
		// The edit layout toggles every row: selecting both gives 2 + 10 = 12, tapping again
		// clears to 0.
		tap(view(R.id.relativeLayout_edit));
		assertEquals("总计:12人次", shows(R.id.tv_cloud_purchase_cart_price));
		tap(view(R.id.relativeLayout_edit));
		assertEquals("总计:0人次", shows(R.id.tv_cloud_purchase_cart_price));
		// −/+ step by 1 or 10
		tap(row(lv, "抹茶曲奇").findViewById(R.id.ibtn_item_cloud_purchase_plus));
		tap(row(lv, "实木茶几").findViewById(R.id.ibtn_item_cloud_purchase_plus));
		waitFor(() -> cart(9) == 3 && cart(4) == 20);
		tap(row(lv, "实木茶几").findViewById(R.id.ibtn_item_cloud_purchase_minus));
		waitFor(() -> cart(4) == 10);
		// zeros typed become the least count: by the keyboard action, and on leaving the field
		type(lv, "抹茶曲奇", "00");
		waitAnswered();
		assertEquals(1, cart(9));
		typed(lv, "实木茶几").requestFocus();
		typed(lv, "实木茶几").setText("000");
		typed(lv, "抹茶曲奇").requestFocus();
		assertEquals("10", typed(lv, "实木茶几").getText().toString());
		// a typed count is capped by what is left
		type(lv, "抹茶曲奇", "99");
		waitFor(() -> "5".equals(typed(lv, "抹茶曲奇").getText().toString()));
		assertEquals(5, cart(9));
		// edit mode deletes the selected rows
		tap(view(R.id.cart_edit));
		assertEquals("删除", shows(R.id.btn_cloud_purchase_cart));
		tap(row(lv, "实木茶几").findViewById(R.id.layout_item_cloud_purchase_cart_check));
		tap(view(R.id.btn_cloud_purchase_cart));
		waitFor(() -> count(lv) == 1);
		assertEquals(-1, cart(4));
		// a count the server refuses (the line is gone) goes back to the count it had
		server.remove("cloud_carts", server.find("cloud_carts", "lottery_id", 9));
		type(lv, "抹茶曲奇", "3");
		waitFor(() -> "5".equals(typed(lv, "抹茶曲奇").getText().toString()));
		// so is a delete: its dialog closes
		tap(row(lv, "抹茶曲奇").findViewById(R.id.layout_item_cloud_purchase_cart_check));
		tapAndAnswer(view(R.id.btn_cloud_purchase_cart));
		assertFalse(dialog().isShowing());
	}

	private static EditText typed(ListView lv, String goods) {
		// Looked up on each call, since the row views can change between steps.
		return (EditText) row(lv, goods).findViewById(R.id.et_item_cloud_purchase_count);
	}

	private static void type(ListView lv, String goods, String count) {
		typed(lv, goods).setText(count);
		// The done action stands in for the keyboard's done key after typing.
		typed(lv, goods).onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void orderOfSelectedRowsOpensPayment() throws Exception {
		start(true);
		cartAdd("9", 2);
		cartAdd("4", 10);
		a.go_cloud_cart(null);
		shown(CloudPurchaseCartFragment.class, "实木茶几");
		tap(row(list(R.id.pullToRefreshListView), "抹茶曲奇").findViewById(R.id.layout_item_cloud_purchase_cart_check));
		tap(view(R.id.btn_cloud_purchase_cart));
		shown(CloudGoodsOrderFragment.class, "抹茶曲奇");
		// Only the selected line goes into the order: its total is 2.00 and the other goods is
		// absent.
		assertFalse(screen().contains("实木茶几"));
		assertEquals("2.00", shows(R.id.tv_goodstotal));
		tap(view(R.id.order_submit));
		Intent[] pay = new Intent[1];
		// A one-element array lets the polling lambda keep the intent it found.
		waitFor(() -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
		JSONObject order = server.list("cloud_orders").getJSONObject(0);
		assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
		// The payment intent carries the order's sn and id and the total 2, matched against the
		// server's new order row.
		assertEquals(order.getString("order_sn"), pay[0].getStringExtra("order_num"));
		assertEquals("2", pay[0].getStringExtra("totalPrice"));
		assertEquals("" + order.get("id"), pay[0].getStringExtra("order_id"));
		assertEquals("cloudpurchase", pay[0].getStringExtra("type"));
		assertEquals("payonline", pay[0].getStringExtra("paytype"));
		assertEquals(3, server.all("cloud_records", "lottery_id", 9).size());
		// The ordered line leaves the cart and the unselected line stays.
		assertEquals(-1, cart(9));
		assertNotNull(server.find("cloud_carts", "lottery_id", 4));
	}

	@Test
	public void guestAddsNothingAndNeedsLoginForCartAndRecords() throws Exception {
		start(false).go_cloud(new Bundle());
		shown(CloudPurchaseHomeFragment.class, "开奖进度");
		tap(list(R.id.pullToRefreshListView).findViewById(R.id.tv_item_cloud_purchase_add_1));
		// A guest's add fails and leaves the cart table empty; a -100 answer closes the dialog.
		waitToast("加入购物车失败！");
		assertEquals(0, server.list("cloud_carts").length());
		server.route((path, call) -> ShopServer.json("code", -100), "/app/buyer/cloudpurchase/cart_add.htm");
		tapAndAnswer(list(R.id.pullToRefreshListView).findViewById(R.id.tv_item_cloud_purchase_add_1));
		assertFalse("an answer without its data closes the dialog", dialog().isShowing());
		a.go_cloud_cart(null);
		// The cloud cart and the records centre both send a guest to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.go_cloud_center();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordsTabsAddressAndReceipt() throws Exception {
		start(true).go_cloud_center();
		shown(CloudPurchaseCenterTabFragment.class, "收货地址");
		// the prize of lottery 2 asks for an address: a new one is entered and picked
		tapText("收货地址");
		shown(AddressListFragment.class, "广东省深圳市南山区科技园路1号");
		tapText("新增");
		waitFor(() -> current(a).getView() != null && view(R.id.btn_address_save) != null);
		((EditText) view(R.id.et_address_username)).setText("张三");
		((EditText) view(R.id.et_address_mobile)).setText("13800000009");
		((EditText) view(R.id.et_address_detail)).setText("上海市浦东新区世纪大道100号");
		tap(view(R.id.btn_address_save));
		shown(AddressListFragment.class, "上海市浦东新区世纪大道100号");
		ListView lv = (ListView) view(R.id.lv_list);
		View r = row(lv, "世纪大道");
		// Picking the new address returns to the centre, where lottery 2 now has the address and
		// delivery status 0.
		lv.performItemClick(r, lv.indexOfChild(r), 0);
		shown(CloudPurchaseCenterTabFragment.class, "修改地址");
		JSONObject l2 = row("cloud_lotteries", 2);
		assertEquals(0, l2.getInt("delivery_status"));
		assertEquals("上海市浦东新区世纪大道100号", l2.getJSONObject("lucky_address").getString("address"));
		// the shipped prize of lottery 8 is received
		tapText("确认收货");
		shown(CloudPurchaseCenterTabFragment.class, "已完成");
		// Confirming receipt sets lottery 8's delivery status to 2.
		assertEquals(2, row("cloud_lotteries", 8).getInt("delivery_status"));
		// announced tab: another's win shows its winner; running tab: only lotteries not drawn
		tap(view(R.id.rb_cloud_center_announced));
		shown(CloudPurchaseCenterTabFragment.class, "获奖者:zhaoliu");
		assertTrue(screen(), screen().contains("获奖者:zhaoliu\n本期参与:18人次\n幸运号码:10000085"));
		tap(view(R.id.rb_cloud_center_running));
		shown(CloudPurchaseCenterTabFragment.class, "实木茶几");
		assertFalse(screen().contains("安溪铁观音\n期号:1"));
		tap(byText(current(a).getView(), "查看号码"));
		assertEquals("我的夺宝号码(共4个)", text(dialog().getWindow().getDecorView(), R.id.tv_cloud_detail_num_title));
	}

	@Test
	public void recordsEndTheirDialogOnAnswersTheyCannotRead() throws Exception {
		start(true).go_cloud_center();
		shown(CloudPurchaseCenterTabFragment.class, "确认收货");
		// The delivery route answers code 100 without data; the dialog must still close.
		server.route((path, c) -> ShopServer.json("code", 100), "/app/cloudpurchase_delivery_status.htm");
		tapAndAnswer(byText(current(a).getView(), "确认收货"));
		assertFalse(dialog().isShowing());
		// a page whose second record lacks its codes: the first shows once, and the end of the list asks no more
		server.route((path, c) -> ShopServer.json("data", new JSONArray().put(ShopServer.json("id", 2, "status", "0",
				"purchased_codes", "[10000001]", "cloudPurchaseLottery", ShopServer.json("id", 9, "status", "5")))
				.put(ShopServer.json("id", 1, "status", "1"))), "/app/buyer/cloudpurchase/cloudPurchaseRecord_list.htm");
		// The dialog and the loading header must both end even though the page is only partly
		// readable.
		drag(view(R.id.pullToRefreshListView), 100, 400, 100);
		waitAnswered();
		assertFalse(dialog().isShowing());
		assertFalse(screen(), screen().contains("正在加载..."));
		scrollToEnd(list(R.id.pullToRefreshListView));
		waitAnswered();
		assertEquals(1, count(list(R.id.pullToRefreshListView)));
	}
}
