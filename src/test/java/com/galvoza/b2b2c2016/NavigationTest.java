/*
 * Covers how MainActivity moves between its screens: the five tab fragments, Back, the extras a
 * start or new intent carries, pushes, and the login gate. The tab fragments are singletons
 * obtained through getInstance. Most tests act through the tab bar or MainActivity's go_ methods
 * and then call executePendingTransactions. Fragment transactions commit asynchronously, so
 * without that call the current fragment would still be the old one. assertOnTab checks in one
 * place the shown fragment, the state of the other four, each label's colour and the bottom bar.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.AboutFragment;
import com.galvoza.b2b2c2016.fragment.ActivityIndexFragment;
import com.galvoza.b2b2c2016.fragment.BillFragment;
import com.galvoza.b2b2c2016.fragment.Cart1Fragment;
import com.galvoza.b2b2c2016.fragment.GoodsClassFragment;
import com.galvoza.b2b2c2016.fragment.GoodsContainerFragment;
import com.galvoza.b2b2c2016.fragment.IndexFragment;
import com.galvoza.b2b2c2016.fragment.OrderAllTabFragment;
import com.galvoza.b2b2c2016.fragment.OrderNormalDetailFragment;
import com.galvoza.b2b2c2016.fragment.PlazaMainFragment;
import com.galvoza.b2b2c2016.fragment.SuccessFragment;
import com.galvoza.b2b2c2016.fragment.UserCenterFragment;
import com.galvoza.b2b2c2016.fragment.WebFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, the five tabs, Back, the start extras and pushes, the login gate. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ShopTestSupport {

	/**
	 * The order matches tabFragments, so index i names the same tab in both arrays. Tests pass tab
	 * numbers 0 to 4 into both.
	 */
	private static final int[] TABS = {R.id.tab_index, R.id.tab_gc, R.id.tab_gb, R.id.tab_cart, R.id.tab_user};

	private static Fragment[] tabFragments() {
		return new Fragment[] {IndexFragment.getInstance(), GoodsClassFragment.getInstance(),
				PlazaMainFragment.getInstance(), Cart1Fragment.getInstance(), UserCenterFragment.getInstance()};
	}

	private static void assertOnTab(MainActivity activity, int tab) {
		Fragment[] fragments = tabFragments();
		assertSame(fragments[tab], current(activity));
		for (int i = 0; i < fragments.length; i++) {
			// A tab counts as shown only when it is added and not hidden. Every other tab must be
			// hidden or not yet added.
			assertEquals("tab " + i, i == tab, fragments[i].isAdded() && !fragments[i].isHidden());
			TextView label = (TextView) activity.findViewById(TABS[i]);
			// The selected label must be red #e4393c and the rest grey #666666.
			assertEquals(i == tab ? Color.parseColor("#e4393c") : Color.parseColor("#666666"), label.getCurrentTextColor());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.index_bottom).getVisibility());
	}

	private MainActivity launchWith(Bundle extras) {
		// Storing the controller in the shared field lets later newIntent calls reach this
		// activity instead of one from launch().
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtras(extras)).setup();
		return controller.get();
	}

	@Test
	public void startsWithoutTheServer() throws Exception {
		// With the server stopped every request fails, yet after 500 ms the home tab must still be
		// shown.
		server.stop();
		MainActivity activity = launch();
		settle(500);
		assertOnTab(activity, 0);
		// Starting again on the same port keeps server.base() pointing where it did before the
		// stop.
		server = shopserver.ShopServer.start(server.port);
	}

	@Test
	public void tabsShowTheirScreenAndBackReturnsThroughTheTabs() throws Exception {
		MainActivity activity = launch();
		// Visiting tabs 1 to 4 and then 0 checks each tab once and ends at home.
		for (int tab : new int[] {1, 2, 3, 4, 0}) {
			tap(activity.findViewById(TABS[tab]));
			assertOnTab(activity, tab);
		}
		// a screen opened over a tab hides that tab and the bar; Back shows them again
		tap(activity.findViewById(TABS[4]));
		// The activity list is opened from the user tab, so Back must return to tab 4 rather than
		// home.
		activity.go_activity_list();
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(current(activity) instanceof ActivityIndexFragment);
		assertTrue(UserCenterFragment.getInstance().isHidden());
		assertEquals(View.GONE, activity.findViewById(R.id.index_bottom).getVisibility());
		activity.onBackPressed();
		activity.getFragmentManager().executePendingTransactions();
		assertOnTab(activity, 4);
		// Back on another tab goes home, Back at home leaves
		activity.onBackPressed();
		activity.getFragmentManager().executePendingTransactions();
		assertOnTab(activity, 0);
		// At home with nothing opened over it, Back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void plainScreensShowAgain() throws Exception {
		MainActivity activity = launch();
		for (int tab : new int[] {1, 0, 1}) {
			tap(activity.findViewById(TABS[tab]));
			activity.getFragmentManager().executePendingTransactions();
		}
		assertOnTab(activity, 1);
		// Partner is opened over about, so Back from partner must show about again rather than
		// leave it hidden.
		activity.go_about();
		activity.getFragmentManager().executePendingTransactions();
		activity.go_partner();
		activity.getFragmentManager().executePendingTransactions();
		activity.onBackPressed();
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(current(activity) instanceof AboutFragment);
		assertFalse(current(activity).isHidden());
	}

	@Test
	public void backInAGoodsPageAndAfterASuccessPage() throws Exception {
		MainActivity activity = launch();
		activity.go_goods("1");
		activity.getFragmentManager().executePendingTransactions();
		final GoodsContainerFragment goods = (GoodsContainerFragment) current(activity);
		// go_evaluate moves the goods page's inner index to 1. The first Back is used up returning
		// that index to 0 and leaves the fragment in place. Only the second Back pops to home.
		goods.go_evaluate();
		assertEquals(1, goods.get_index());
		activity.onBackPressed();
		assertEquals(0, goods.get_index());
		assertSame(goods, current(activity));
		activity.onBackPressed();
		activity.getFragmentManager().executePendingTransactions();
		assertOnTab(activity, 0);

		activity.go_activity_list();
		activity.go_success(new Bundle());
		activity.getFragmentManager().executePendingTransactions();
		// SuccessFragment.flag is static. It is true while the success page shows and false after
		// Back, which returns home rather than to the activity list beneath.
		assertTrue(SuccessFragment.flag);
		activity.onBackPressed();
		activity.getFragmentManager().executePendingTransactions();
		assertFalse(SuccessFragment.flag);
		assertOnTab(activity, 0);
	}

	@Test
	public void startExtrasOpenHomeCartAndGoods() throws Exception {
		Bundle extras = new Bundle();
		// The action "cart" at launch opens tab 3. INDEX and DETAIL then arrive through newIntent
		// to the already running activity.
		extras.putString("action", "cart");
		MainActivity activity = launchWith(extras);
		assertOnTab(activity, 3);

		Intent index = new Intent(context(), MainActivity.class).putExtra("action", "INDEX");
		controller.newIntent(index);
		activity.getFragmentManager().executePendingTransactions();
		assertOnTab(activity, 0);

		Intent detail = new Intent(context(), MainActivity.class).putExtra("action", "DETAIL").putExtra("goods_id", "2");
		controller.newIntent(detail);
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(current(activity) instanceof GoodsContainerFragment);
		// The goods_id extra is handed on as the goods fragment's goods_id argument.
		assertEquals("2", current(activity).getArguments().getString("goods_id"));
	}

	@Test
	public void pushesOpenTheWebPageTheOrderAndTheGoods() throws Exception {
		MainActivity activity = launch();
		// Pushes carry action_type and action_value instead of action. Type web opens the value as
		// a URL in WebFragment.
		controller.newIntent(new Intent().putExtra("action_type", "web").putExtra("action_value", server.base() + "/wap/goods.htm?id=1"));
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(current(activity) instanceof WebFragment);
		assertEquals(server.base() + "/wap/goods.htm?id=1", current(activity).getArguments().getString("url"));
		// Returning home between pushes makes each push start from the same state.
		activity.go_index();
		activity.getFragmentManager().executePendingTransactions();

		controller.newIntent(new Intent().putExtra("action_type", "order").putExtra("action_value", "77"));
		activity.getFragmentManager().executePendingTransactions();
		Fragment detail = current(activity);
		assertTrue(detail instanceof OrderNormalDetailFragment);
		assertEquals("77", detail.getArguments().getString("id"));
		// The order detail opens over the all-orders list, which is its target fragment, is hidden
		// beneath it, and is flagged for refresh through the static REFRESH.
		assertTrue(detail.getTargetFragment() instanceof OrderAllTabFragment);
		assertTrue(detail.getTargetFragment().isHidden());
		assertTrue(OrderAllTabFragment.REFRESH);
		activity.go_index();
		activity.getFragmentManager().executePendingTransactions();

		controller.newIntent(new Intent().putExtra("action_type", "goods").putExtra("action_value", "3"));
		activity.getFragmentManager().executePendingTransactions();
		assertEquals("3", current(activity).getArguments().getString("goods_id"));
	}

	@Test
	public void loginGatedScreensNeedALogin() throws Exception {
		MainActivity activity = launch();
		activity.go_fragment_bill();
		// While logged out, the bill screen is not shown; LoginActivity is started instead.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

		login("zhangsan", "123456");
		// After the login helper, the same call shows BillFragment.
		activity.go_fragment_bill();
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(current(activity) instanceof BillFragment);
	}
}
