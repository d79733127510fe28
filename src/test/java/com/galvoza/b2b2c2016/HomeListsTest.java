/*
 * Robolectric tests that drive MainActivity's home page and the lists it opens, with the fake
 * ShopServer in `server` answering every request. Most tests first call home(), which waits until
 * the home data has been bound; only then is IndexFragment.getInstance().getView() read for the
 * views to tap. The helper opens() taps a view, records the fragment then shown and pops the back
 * stack again, so one home view tree can be tapped many times in a row. rows() and items() wait
 * for row counts and freePage() for tab counts, so assertions never read a list before its answer
 * has been bound. Failure paths are tested by routing a path to the answer "down".
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.adapter.CloudSResAdapter;
import com.galvoza.b2b2c2016.adapter.FragmentTabPagerAdapter;
import com.galvoza.b2b2c2016.adapter.IndexListAdapter;
import com.galvoza.b2b2c2016.fragment.ActivityGoodsListFragment;
import com.galvoza.b2b2c2016.fragment.CaiShenMainFragment;
import com.galvoza.b2b2c2016.fragment.DrinkFragment;
import com.galvoza.b2b2c2016.fragment.FreeDetailFragment;
import com.galvoza.b2b2c2016.fragment.FreeTabFragment;
import com.galvoza.b2b2c2016.fragment.GoodsClassFragment;
import com.galvoza.b2b2c2016.fragment.GoodsContainerFragment;
import com.galvoza.b2b2c2016.fragment.HuiShenghuoMainFragment;
import com.galvoza.b2b2c2016.fragment.IndexFragment;
import com.galvoza.b2b2c2016.fragment.JiaJuFragment;
import com.galvoza.b2b2c2016.fragment.MainListFragment;
import com.galvoza.b2b2c2016.fragment.MessageListFragment;
import com.galvoza.b2b2c2016.fragment.QRScanFragment;
import com.galvoza.b2b2c2016.fragment.SearchFragment;
import com.galvoza.b2b2c2016.fragment.SpecialListFragment;
import com.galvoza.b2b2c2016.fragment.WebFragment;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The home page and the goods lists it leads to, each tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListsTest extends ShopTestSupport {

	/** Waits until the shown fragment is of the given class. */
	private static <T> T shown(final Activity a, final Class<T> c) throws Exception {
		// Blocks in waitFor until the current fragment is an instance of c, so the cast that
		// follows only fails if the fragment changes between the check and the return.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return c.isInstance(current(a));
			}
		});
		return c.cast(current(a));
	}

	/** Waits until the list shows n rows (header and footer views not counted). */
	private static void rows(final AdapterView v, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// ListView.getCount includes header and footer views, so they are subtracted. For
				// example, the level list with one extra view and 11 goods has getCount 12, and
				// rows(lv, 11) passes.
				int extra = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount() : 0;
				// The adapter check keeps a list that has no adapter yet, and so counts 0, from
				// satisfying a wait for n == 0.
				return v.getAdapter() != null && v.getCount() - extra == n;
			}
		});
	}

	private static void back(Activity a) {
		// Pops synchronously, then idles the main looper so the restored fragment's posted work
		// runs before the next tap or lookup.
		a.getFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view and returns the fragment shown then; then goes back to where it was. */
	private static Fragment opens(Activity a, View view) {
		tap(view);
		// The fragment is read before going back, so the caller sees what the tap opened.
		Fragment f = current(a);
		// A tap that only shows a toast or starts another activity leaves the back stack empty.
		// Nothing is popped then, and f is the fragment that was already shown.
		if (a.getFragmentManager().getBackStackEntryCount() > 0) {
			back(a);
		}
		return f;
	}

	private static String goodsId(Fragment f) {
		// Asserting the type first makes a tap that opened something else fail with a clear
		// assertion instead of a missing argument.
		assertTrue(f instanceof GoodsContainerFragment);
		return f.getArguments().getString("goods_id");
	}

	private MainActivity home() throws Exception {
		final MainActivity a = launch();
		final View root = IndexFragment.getInstance().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The guess-like grid getting an adapter is taken as the sign that the home data
				// has been bound; callers read the home views only after this.
				return ((AdapterView) root.findViewById(R.id.guesslike)).getAdapter() != null;
			}
		});
		return a;
	}

	@Test
	public void homeShowsTheAdsTilesAndGridsOfTheThreeChainedCalls() throws Exception {
		MainActivity a = home();
		View root = IndexFragment.getInstance().getView();
		// The banner's ViewPager is the first child of the index_ad container.
		ViewPager banner = (ViewPager) ((android.view.ViewGroup) root.findViewById(R.id.index_ad)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter() != null;
			}
		});
		assertEquals(3, banner.getAdapter().getCount());
		int page = banner.getCurrentItem();
		// Moving the main looper clock by 2.1 s must advance the banner by exactly one page from
		// wherever it stood.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(page + 1, banner.getCurrentItem());
		// type 2: the two goods grids of floors 3 and 4; type 3: the overseas list and the guessed goods
		assertEquals(4, ((AdapterView) root.findViewById(R.id.lifelist)).getCount());
		assertEquals(4, ((AdapterView) root.findViewById(R.id.singleshop)).getCount());
		assertEquals(2, ((AdapterView) root.findViewById(R.id.specialarea)).getCount());
		assertEquals(6, ((AdapterView) root.findViewById(R.id.guesslike)).getCount());
		assertTrue(((SimpleDraweeView) root.findViewById(R.id.pin_banner)).hasController());
		assertTrue(((SimpleDraweeView) root.findViewById(R.id.bi_banner)).hasController());
		snap(a, "home-loaded");

		Fragment list = opens(a, root.findViewById(R.id.jing_img_1));
		assertTrue(list instanceof MainListFragment);
		assertEquals("11", list.getArguments().getString("ids"));
		assertEquals("精选好货", list.getArguments().getString("title"));
		assertEquals("3", opens(a, root.findViewById(R.id.re_img_5)).getArguments().getString("ids"));
		// ListView children exist only after a layout pass, so the list is laid out before its
		// rows are read with getChildAt.
		layout();
		assertEquals("42", opens(a, ((ListView) root.findViewById(R.id.specialarea)).getChildAt(1)).getArguments().getString("ids"));
		assertEquals("7", goodsId(opens(a, ((AdapterView) root.findViewById(R.id.lifelist)).getChildAt(2))));
	}

	@Test
	public void aFailedReloadOnReturnLeavesNoGoodsOfTheClearedLists() throws Exception {
		home();
		View root = IndexFragment.getInstance().getView();
		// Every later /app/first.htm request fails, so the reload triggered by the pause and
		// resume cannot refill the lists.
		server.route((path, c) -> "down", "/app/first.htm");
		controller.pause().resume();
		waitAnswered();
		layout();
		// a tap on a goods still shown would look up a list that is now empty
		for (int id : new int[] { R.id.lifelist, R.id.singleshop, R.id.specialarea, R.id.guesslike }) {
			assertEquals(0, ((ViewGroup) root.findViewById(id)).getChildCount());
		}
	}

	@Test
	public void navEntriesOpenTheirScreensByUserTypeAndLogin() throws Exception {
		MainActivity a = home();
		View root = IndexFragment.getInstance().getView();
		assertTrue(opens(a, root.findViewById(R.id.ll_caishen)) instanceof CaiShenMainFragment);
		// With the default user type the hui-life entry stays on the home page and only shows a
		// toast.
		assertTrue(opens(a, root.findViewById(R.id.ll_huilife)) instanceof IndexFragment);
		assertEquals("暂未开放！", ShadowToast.getTextOfLatestToast());
		assertTrue(opens(a, root.findViewById(R.id.ll_drink)) instanceof DrinkFragment);
		assertTrue(opens(a, root.findViewById(R.id.ll_jiaju)) instanceof JiaJuFragment);
		assertTrue(opens(a, root.findViewById(R.id.ll_preference)) instanceof SpecialListFragment);
		// logged out: the brand, points and message entries go to login
		for (int id : new int[] { R.id.ll_brand, R.id.ll_points, R.id.message }) {
			assertTrue(opens(a, root.findViewById(id)) instanceof IndexFragment);
			// getNextStartedActivity consumes the recorded intent, so each pass of the loop checks
			// the start caused by its own tap.
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(opens(a, root.findViewById(R.id.main_top_search)) instanceof SearchFragment);
		assertTrue(opens(a, root.findViewById(R.id.scan_qr)) instanceof QRScanFragment);
		// The sort entry is checked with tap and current rather than opens, and go_index returns
		// to the home page instead of popping the back stack.
		tap(root.findViewById(R.id.ll_sort));
		assertTrue(current(a) instanceof GoodsClassFragment);
		a.go_index();
		shadowOf(Looper.getMainLooper()).idle();

		// commit writes synchronously, so the next tap already reads user type "3", which swaps
		// which of the two entries opens.
		prefs().edit().putString("user_type", "3").commit();
		// Clears the earlier toast so the next assertion can only match a toast from this tap.
		ShadowToast.reset();
		assertTrue(opens(a, root.findViewById(R.id.ll_caishen)) instanceof IndexFragment);
		assertEquals("暂未开放！", ShadowToast.getTextOfLatestToast());
		assertTrue(opens(a, root.findViewById(R.id.ll_huilife)) instanceof HuiShenghuoMainFragment);
		// Null means none of the taps since the login loop started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * At xxhdpi the density factor is 3, so the pixel scroll offsets below are measured against dp
	 * sizes tripled.
	 */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void scrollingSwitchesTheHeaderAndShowsBackToTop() throws Exception {
		MainActivity a = home();
		View root = IndexFragment.getInstance().getView();
		View header = root.findViewById(R.id.main_top_layout);
		View fab = root.findViewById(R.id.fab);
		android.widget.ScrollView scroll = (android.widget.ScrollView) root.findViewById(R.id.scroll);
		// At 600 px the header is already opaque and the back-to-top button still hidden.
		scroll.scrollTo(0, 600);
		assertEquals(Color.parseColor("#fff9f9f9"), ((ColorDrawable) header.getBackground()).getColor());
		assertEquals(View.GONE, fab.getVisibility());
		scroll.scrollTo(0, 3500);
		// Checks that the content is tall enough for the scroll not to be clamped before the
		// button's visibility is tested.
		assertEquals(3500, scroll.getScrollY());
		assertEquals(View.VISIBLE, fab.getVisibility());
		tap(fab);
		// The back-to-top tap leaves scrollY at 10, not 0. At that offset the header is fully
		// transparent and the button hidden again.
		assertEquals(10, scroll.getScrollY());
		assertEquals(View.GONE, fab.getVisibility());
		assertEquals(0, Color.alpha(((ColorDrawable) header.getBackground()).getColor()));
	}

	/** Lets the views lay out (the choreographer's frames run as the clock moves). */
	private static void layout() {
		// 50 ms of clock lets the choreographer run frames so pending layouts complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The shown row view of an adapter position (list headers counted). */
	private static View row(ListView lv, int position) {
		// setSelection brings the position into view. Only visible rows have child views, so the
		// child index is the position minus the first visible one; with first visible 8, position
		// 10 is child 2.
		lv.setSelection(position);
		layout();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Screenshot once the images are in. */
	private static void snap(Activity a, String name) throws Exception {
		// 1.5 s of settling gives the image loads time before the screenshot.
		settle(1500);
		screenshot(a, name);
	}

	@Test
	public void levelListPagesByTenReloadsOnPullAndOpensAGoods() throws Exception {
		MainActivity a = home();
		tap(IndexFragment.getInstance().getView().findViewById(R.id.re_img_1));
		MainListFragment f = shown(a, MainListFragment.class);
		assertEquals("1", f.getArguments().getString("ids"));
		PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.index_list);
		ListView lv = ptr.getRefreshableView();
		rows(lv, 10);
		assertTrue(shownTexts(f.getView()).contains("热门市场"));
		snap(a, "mainlist");
		// the last row settles in view: the next page (1 goods of the class's 11)
		row(lv, 10);
		// A short upward drag on the list with its last row showing is what asks for the next
		// page.
		drag(lv, 300, 260, 100);
		rows(lv, 11);
		row(lv, 11);
		drag(lv, 300, 260, 100);
		// A further pull past the last page yields no goods and only this toast.
		waitToast("没有数据了！");
		// One extra view is counted in getCount besides the 11 goods.
		assertEquals(11, lv.getCount() - 1);
		row(lv, 0);
		// Dragging the pull-to-refresh view downward from the top reloads, dropping the list back
		// to its first page of 10.
		drag(ptr, 100, 400, 100);
		rows(lv, 10);
		// Position 1 because row() counts list headers, so this is the first goods row.
		assertEquals("1", goodsId(opens(a, row(lv, 1))));
	}

	@Test
	public void levelListAsksAgainForAPageThatFailed() throws Exception {
		MainActivity a = home();
		tap(IndexFragment.getInstance().getView().findViewById(R.id.re_img_1));
		ListView lv = ((PullToRefreshListView) shown(a, MainListFragment.class).getView().findViewById(R.id.index_list)).getRefreshableView();
		rows(lv, 10);
		// A synchronized Vector, as the route handler may add to it off the test thread.
		final List<String> starts = new Vector<String>();
		server.route((path, c) -> {
			starts.add(c.param("start"));
			return "down";
		}, "/app/beverage.htm");
		row(lv, 10);
		drag(lv, 300, 260, 100);
		waitAnswered();
		drag(lv, 300, 260, 100);
		waitAnswered();
		// Both failed requests asked for the same start, so a page that failed is not counted as
		// loaded and the next pull asks for it again.
		assertEquals("[2, 2]", starts.toString());
	}

	private static JSONObject goods(int id, int cls) throws Exception {
		// Prices follow the id: id 100 gives price 110 and cost_price 120, with coupon 1.
		return ShopServer.json("id", id, "name", "货品" + id, "class_id", cls, "price", 10 + id, "cost_price", 20 + id,
				"coupon", 1, "detail", "说明" + id);
	}

	@Test
	public void furnitureGridRefreshesLoadsMoreAndOpensAGoods() throws Exception {
		for (int i = 0; i < 18; i++) {
			// Adds 18 goods to class 21. Per the comments below, the class then holds 20, so
			// paging by 16 gives 16 and then 20.
			server.list("goods").put(goods(100 + i, 21));
		}
		MainActivity a = home();
		tap(IndexFragment.getInstance().getView().findViewById(R.id.ll_jiaju));
		JiaJuFragment host = shown(a, JiaJuFragment.class);
		final ViewPager vp = (ViewPager) host.getView().findViewById(R.id.vp_jiaju);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return vp.getAdapter() != null && vp.getAdapter().getCount() == 2;
			}
		});
		assertEquals("客厅家具", vp.getAdapter().getPageTitle(0));
		layout();
		View page = ((FragmentTabPagerAdapter) vp.getAdapter()).getItem(0).getView();
		final RecyclerView rv = (RecyclerView) page.findViewById(R.id.listview);
		PtrFrameLayout ptr = (PtrFrameLayout) page.findViewById(R.id.ptrLayout);
		items(rv, 16);
		// A two-column grid.
		assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
		layout();
		// A positive bottom decoration shows the grid adds spacing under its items.
		assertTrue(rv.getLayoutManager().getBottomDecorationHeight(rv.getChildAt(0)) > 0);
		snap(a, "jiaju");
		// pull up: four more of the class's 20
		rv.scrollToPosition(15);
		layout();
		drag(ptr, 400, 100, 100);
		items(rv, 20);
		// pull down: what the server has now
		server.remove("goods", server.find("goods", "id", 117));
		rv.scrollToPosition(0);
		layout();
		drag(ptr, 100, 400, 100);
		items(rv, 19);
		// the activity coming back shows the same goods, once, and its spinner goes
		controller.pause().resume();
		settle(500);
		items(rv, 19);
		// The latest dialog is the loading spinner; it must be hidden after the resume reload.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		rv.scrollToPosition(0);
		layout();
		assertEquals("12", goodsId(opens(a, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jiajuitem))));
		// a pull whose answer fails: the header goes back, and the emptied grid scrolls
		server.route((path, c) -> "down", "/app/beverage.htm");
		drag(ptr, 100, 400, 100);
		waitAnswered();
		layout();
		// A top of 0 means the pulled header has sprung back after the failed answer.
		assertEquals(0, rv.getTop());
		// Scrolling the grid emptied by the failure must not throw; the test passes only if this
		// returns.
		rv.scrollBy(0, 2000);
	}

	private static void items(final RecyclerView rv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the adapter's item count, which RecyclerView reports directly without
				// header views.
				return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
			}
		});
	}

	@Test
	public void specialOffersShowStruckCostPricesAndPullBothWays() throws Exception {
		MainActivity a = home();
		tap(IndexFragment.getInstance().getView().findViewById(R.id.ll_preference));
		SpecialListFragment f = shown(a, SpecialListFragment.class);
		PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.listview);
		ListView lv = ptr.getRefreshableView();
		rows(lv, 10);
		snap(a, "special");
		// Position 1, past the list header.
		TextView cost = (TextView) row(lv, 1).findViewById(R.id.goods_costprice);
		assertTrue(cost.getText().length() > 0);
		int flags = cost.getPaint().getFlags();
		// Masking both flags checks the strike-through and anti-alias bits while ignoring any
		// others the paint carries.
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG, flags & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
		row(lv, 10);
		drag(ptr, 400, 100, 100);
		// Pulling up from the last row loads the next page, 12 rows in all.
		rows(lv, 12);
		row(lv, 0);
		drag(ptr, 100, 400, 100);
		rows(lv, 10);
		layout();
		assertEquals(0, lv.getFirstVisiblePosition());
		View first = row(lv, 1);
		String name = text(first, R.id.goods_name);
		// The expected id is looked up by the shown name on the server, so the check holds
		// whatever order the server returns.
		assertEquals("" + server.find("goods", "name", name).get("id"), goodsId(opens(a, first.findViewById(R.id.item))));
		// a pull whose answer fails ends its spinner
		server.route((path, c) -> "down", "/app/sale.htm");
		row(lv, 0);
		drag(ptr, 100, 400, 100);
		waitAnswered();
		// The loading label must be gone once the failed answer arrives.
		assertTrue(!shownTexts(ptr).contains("正在加载..."));
	}

	@Test
	public void freeTrialsPageByTwentyAndOpenTheTrialDetail() throws Exception {
		for (int i = 0; i < 20; i++) {
			// Adds 20 trials to class 11, enough for a second page beyond the first 20.
			server.list("free").put(ShopServer.json("id", 10 + i, "class_id", 11, "name", "试饮" + i, "price", 5, "count", 3, "img", "f" + i));
		}
		MainActivity a = home();
		a.go_free_index();
		FreeTabFragment host = shown(a, FreeTabFragment.class);
		// Two tabs are awaited; the first tab's list is used.
		ListView lv = freePage(host, 2, 0);
		rows(lv, 20);
		snap(a, "free");
		assertTrue(shownTexts(lv).contains("铁观音试饮装 50g"));
		row(lv, 20);
		// the last row comes into view twice before the next page's answer: the page comes once
		drag(lv, 300, 260, 100);
		drag(lv, 300, 260, 100);
		rows(lv, 22);
		settle(500);
		waitAnswered();
		// After settling, still 22: the second drag did not fetch the page again.
		assertEquals(22, lv.getCount() - lv.getHeaderViewsCount());
		View item = row(lv, 3);
		// Position 3 counts the list header; the detail must receive the id of that trial.
		lv.performItemClick(item, 3, lv.getItemIdAtPosition(3));
		shadowOf(Looper.getMainLooper()).idle();
		Fragment detail = current(a);
		assertTrue(detail instanceof FreeDetailFragment);
		assertEquals("10", detail.getArguments().getString("id"));
	}

	/** The list of the host's page, once the host shows pageCount pages. */
	private static ListView freePage(Fragment host, final int pageCount, int page) throws Exception {
		final ViewPager vp = (ViewPager) host.getView().findViewById(R.id.vp_free_tab);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return vp.getAdapter() != null && vp.getAdapter().getCount() == pageCount;
			}
		});
		// Layout after the tabs appear so the page fragments have created their views.
		layout();
		View v = ((FragmentTabPagerAdapter) vp.getAdapter()).getItem(page).getView();
		return ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
	}

	@Test
	public void aFreeClassWithNoTrialsSaysSo() throws Exception {
		// a class tab whose trials are all gone
		server.route(new ShopServer.Handler() {
			public Object handle(String path, ShopServer.Call c) throws Exception {
				// The only class returned is id "3", which has no trials, so the single tab's list
				// is empty.
				return ShopServer.json("data", new JSONArray().put(ShopServer.json("id", "3", "class_name", "食品")));
			}
		}, "/app/free_class_list.htm");
		MainActivity a = home();
		a.go_free_index();
		ListView lv = freePage(shown(a, FreeTabFragment.class), 1, 0);
		// The no-data view sits beside the list's container, found from the list's grandparent.
		final View nodata = ((View) lv.getParent().getParent()).findViewById(R.id.nodata);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nodata.getVisibility() == View.VISIBLE;
			}
		});
		// The list's container is hidden while the no-data view shows.
		assertEquals(View.GONE, ((View) lv.getParent()).getVisibility());
	}

	@Test
	public void activityDrinkAndMessageHostsShowTheirRows() throws Exception {
		MainActivity a = home();
		Bundle b = new Bundle();
		b.putString("id", "1");
		a.go_salespm(b);
		ListView lv = (ListView) shown(a, ActivityGoodsListFragment.class).getView().findViewById(R.id.lv_list);
		// five goods: two per row, the fifth alone
		rows(lv, 3);
		snap(a, "activity");
		assertEquals("2016-10-01 00:00:00", text(row(lv, 0), R.id.tv_salesstarttime));
		// Only the first row shows the section title.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.ll_selespm_title).getVisibility());
		View last = row(lv, 2);
		assertEquals("抹茶曲奇", text(last, R.id.tv_salespmname));
		// The last row's second cell is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.ll_selespm_).getVisibility());
		assertEquals("7", goodsId(opens(a, row(lv, 0).findViewById(R.id.ll_selespm_))));
		// opens already popped the goods page; this pops the activity list itself so the home page
		// is on top again.
		back(a);

		tap(IndexFragment.getInstance().getView().findViewById(R.id.ll_drink));
		lv = (ListView) shown(a, DrinkFragment.class).getView().findViewById(R.id.lv_list);
		rows(lv, 11);
		snap(a, "drink");
		assertEquals("￥88", text(row(lv, 0), R.id.goods_price));
		assertEquals("1", goodsId(opens(a, row(lv, 0).findViewById(R.id.item))));
		back(a);

		// Logged in first, since while logged out the message entry goes to login.
		login("zhangsan", "123456");
		tap(IndexFragment.getInstance().getView().findViewById(R.id.message));
		lv = (ListView) shown(a, MessageListFragment.class).getView().findViewById(R.id.lv_list);
		rows(lv, 2);
		snap(a, "messages");
		assertEquals("茗香茶行", text(row(lv, 0), R.id.messageTitle));
		assertEquals("您购买的鲜榨橙汁已发货", text(row(lv, 1), R.id.messageContent));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Pairs each key with the value after it. An odd-length array throws on the last index, a
		// non-String key throws on the cast, and a repeated key keeps its last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A list over the adapter, laid over the activity's screen as a caller would show it. */
	private static ListView attach(Activity a, android.widget.BaseAdapter adapter) {
		ListView lv = new ListView(a);
		lv.setAdapter(adapter);
		((ViewGroup) a.findViewById(android.R.id.content)).addView(lv);
		// The list has no children until this layout runs.
		layout();
		return lv;
	}

	@Test
	public void indexListAdapterRendersAdNavTitleAndImageRows() throws Exception {
		MainActivity a = home();
		String base = server.base();
		List rowsList = new ArrayList();
		rowsList.add(map("type", "ad", "list", new ArrayList(Arrays.asList(
				map("img_url", base + "/img/ad1.png", "id", "2", "click_url", base + "/wap/goods.htm?id=8")))));
		rowsList.add(map("type", "nav"));
		rowsList.add(map("type", "title", "title", "为你推荐"));
		rowsList.add(map("type", "2", "list", new ArrayList(Arrays.asList(
				map("height", "300", "width", "640", "url", base + "/img/m1.png", "click_type", "goods", "click_info", "7"),
				map("url", base + "/img/m2.png", "click_type", "url", "click_info", base + "/wap/goods.htm?id=1")))));
		// The four rows cover the ad, nav, title and "2" row types.
		ListView lv = attach(a, new IndexListAdapter(a, rowsList, false, false));
		assertEquals(4, lv.getChildCount());
		snap(a, "indexlistadapter");

		View ad = lv.getChildAt(0);
		ViewPager pager = (ViewPager) ((ViewGroup) ad.findViewById(R.id.index_ad)).getChildAt(0);
		assertEquals(1, pager.getAdapter().getCount());
		// Tapping the only ad page opens its click_url in a WebFragment.
		tap(pager.getChildAt(0));
		assertTrue(current(a) instanceof WebFragment);
		assertEquals(base + "/wap/goods.htm?id=8", current(a).getArguments().getString("url"));
		// The click count is recorded by a separate request, so the test waits for the server's ad
		// record to reach 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.find("ads", "id", 2).optInt("click_count") == 1;
			}
		});
		// Tap rather than opens was used, so the web page is popped here.
		back(a);

		View nav = lv.getChildAt(1);
		assertEquals("品牌", text(nav, R.id.tv_cloud));
		assertTrue(opens(a, nav.findViewById(R.id.zero)) instanceof FreeTabFragment);
		assertTrue(opens(a, nav.findViewById(R.id.myconcern)) instanceof CaiShenMainFragment);
		// While logged out, points starts login and the home page stays.
		assertTrue(opens(a, nav.findViewById(R.id.points)) instanceof IndexFragment);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		assertEquals("为你推荐", text(lv.getChildAt(2), R.id.title));
		ViewGroup two = (ViewGroup) lv.getChildAt(3).findViewById(R.id.index_line_type2);
		assertEquals(View.VISIBLE, two.getVisibility());
		assertEquals("7", goodsId(opens(a, two.getChildAt(0))));
		assertTrue(opens(a, two.getChildAt(1)) instanceof WebFragment);
		// the row rebound to images that open nothing: its taps stay on the home page
		rowsList.set(3, map("type", "2", "list", new ArrayList(Arrays.asList(
				map("height", "300", "width", "640", "url", base + "/img/m3.png", "click_type", "none"),
				map("url", base + "/img/m4.png", "click_type", "none")))));
		((android.widget.BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		layout();
		two = (ViewGroup) lv.getChildAt(3).findViewById(R.id.index_line_type2);
		// With click_type "none" neither image opens anything, so opens finds the home page still
		// shown.
		assertTrue(opens(a, two.getChildAt(0)) instanceof IndexFragment);
		assertTrue(opens(a, two.getChildAt(1)) instanceof IndexFragment);
	}

	@Test
	public void cloudResultAdapterRendersItsRows() throws Exception {
		MainActivity a = home();
		List rowsList = new ArrayList();
		rowsList.add(map("purchased_times", "37", "goods_price", "120", "primary_photo", server.base() + "/img/g1.png",
				"goods_name", "安溪铁观音"));
		View v = attach(a, new CloudSResAdapter(a, rowsList)).getChildAt(0);
		assertEquals("安溪铁观音", text(v, R.id.tv_cloud_goods_name));
		assertEquals("总需：120", text(v, R.id.tv_cloud_all_count_change_time));
		// Remaining is total minus purchased: 120 - 37 = 83.
		assertEquals("剩余：83", text(v, R.id.tv_cloud_surplus_count_change_time));
		// Progress is the purchased share of the total, 37 * 100 / 120 = 30.8, truncated to 30.
		assertEquals(30, ((ProgressBar) v.findViewById(R.id.pb_cloud_goods_all_count)).getProgress());
	}
}
