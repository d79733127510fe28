/*
 * Robolectric tests of the wallet screens reached from the user centre: total assets with its pie
 * chart, the balance and its sub-screens, the paged bill list, and the balance and group-life pay
 * entry points. Each test logs in as one of the accounts the ShopServer holds, reaches a screen by
 * tapping a row, and waits for the server's answer to land in a TextView before asserting. Some
 * tests reroute or add server data first to force a case. The helpers open, slices, row and bills
 * give the tests a shared way to reach a screen and read what it shows.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.activity.PayActivity;
import com.galvoza.b2b2c2016.fragment.*;
import com.galvoza.b2b2c2016.models.PieDataEntity;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.PieChart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Total assets, balance, bills and the pay checks, from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AccountTestSupport {

	/**
	 * Needs the user centre on screen, since the row is looked up in UserCenterFragment's view;
	 * returns the root view of the fragment of class screen once it is current.
	 */
	private View open(MainActivity a, int row, Class<?> screen) throws Exception {
		tap(UserCenterFragment.getInstance().getView().findViewById(row));
		waitShown(a, screen);
		return current(a).getView();
	}

	/** The slices the pie chart was given, "name=value" each. */
	private static String slices(View root) throws Exception {
		// PieChart's private mDataList is read by reflection. Slices come out space-separated in
		// list order, e.g. "余额=192.0 代金券=120.0". An empty list gives the empty string after trim.
		Field f = PieChart.class.getDeclaredField("mDataList");
		f.setAccessible(true);
		StringBuilder sb = new StringBuilder();
		for (Object o : (List<?>) f.get(root.findViewById(R.id.chart))) {
			sb.append(((PieDataEntity) o).getName()).append('=').append(((PieDataEntity) o).getValue()).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * wangwu's amounts fill six fields and six slices, zero included ("新增业绩=0.0"); caishen_layout
	 * stays hidden and the toBalance row leads to BalanceFragment.
	 */
	@Test
	public void totalAssetsOfAType3UserFillTheAmountsAndSixSlices() throws Exception {
		login("wangwu", "888888");
		MainActivity a = userCentre();
		View v = open(a, R.id.allMoney, AllAssetsFragment.class);
		waitText(v, R.id.tv_yue, "1601");
		assertEquals("327.5", text(v, R.id.tv_allyeji_down));
		assertEquals("133.5", text(v, R.id.tv_xiaoqu));
		assertEquals("0", text(v, R.id.tv_xinzeng));
		assertEquals("600", text(v, R.id.tv_xiaofeiquan));
		assertEquals("260", text(v, R.id.tv_chuxuguan_down));
		assertEquals(View.GONE, v.findViewById(R.id.caishen_layout).getVisibility());
		assertEquals("余额=1601.0 总业绩=327.5 小区业绩=133.5 新增业绩=0.0 消费券=600.0 储蓄罐=260.0", slices(v));
		tap(v.findViewById(R.id.toBalance));
		waitShown(a, BalanceFragment.class);
	}

	@Test
	public void totalAssetsOfOtherUsersShowBalanceAndCoupon() throws Exception {
		login("lisi", "654321");
		View v = open(userCentre(), R.id.allMoney, AllAssetsFragment.class);
		waitText(v, R.id.tv_balance, "192");
		assertEquals("120", text(v, R.id.tv_quan));
		assertEquals("120", text(v, R.id.tv_daijinquan));
		assertEquals(View.GONE, v.findViewById(R.id.huishenghuo_layout).getVisibility());
		assertEquals("余额=192.0 代金券=120.0", slices(v));
	}

	@Test
	public void anEmptyAmountLeavesTheChartEmpty() throws Exception {
		// Only the answer of /app/total.htm is replaced. residual comes back empty while coupon
		// still holds 120, so the test checks that one empty amount leaves the whole chart without
		// slices, not just without the 余额 slice.
		server.route((path, c) -> ShopServer.json("result", ShopServer.json("residual", "", "coupon", "120")), "/app/total.htm");
		login("lisi", "654321");
		View v = open(userCentre(), R.id.allMoney, AllAssetsFragment.class);
		waitText(v, R.id.tv_quan, "120");
		// tv_quan showing 120 proves the answer was handled; waiting for the server to have
		// answered as well keeps the chart from being read while a request is still open.
		waitAnswered();
		assertEquals("", slices(v));
	}

	@Test
	public void balanceRowsOpenTheirScreensAndAWithdrawalReloads() throws Exception {
		login("zhangsan", "123456");
		MainActivity a = userCentre();
		View v = open(a, R.id.tv_balance, BalanceFragment.class);
		waitText(v, R.id.tv_balance_, "412");
		// rows[i] opens screens[i]. Each pass goes back and waits for BalanceFragment, so the next
		// tap starts from the balance screen again.
		int[] rows = { R.id.tv_balanceDetile, R.id.rl_torecharge };
		Class<?>[] screens = { BalanceDetailListFragment.class, BalanceRechargeCashFragment.class };
		for (int i = 0; i < rows.length; i++) {
			tap(v.findViewById(rows[i]));
			waitShown(a, screens[i]);
			a.onBackPressed();
			waitShown(a, BalanceFragment.class);
		}
		tap(v.findViewById(R.id.rl_togetCash));
		waitShown(a, BalanceWithdrawFragment.class);
		// the withdrawal is made and its screen hands its result back to the balance
		server.list("bills").put(new JSONObject("{time: '2016-11-01 10:00:00', type: '1', number: 12, from: 1, to: ''}"));
		Fragment withdraw = current(a);
		a.onBackPressed();
		waitShown(a, BalanceFragment.class);
		// The withdraw screen's result is handed to its target fragment by hand, with its own
		// request code and RESULT_OK. The reload this causes is what the final waitText checks.
		withdraw.getTargetFragment().onActivityResult(withdraw.getTargetRequestCode(), Activity.RESULT_OK, null);
		waitText(v, R.id.tv_balance_, "400");
	}

	private static String row(BaseAdapter rows, int i, ListView list) {
		// A fresh row view (null convertView) is built for position i; its time, title and amount
		// are joined with single spaces.
		View r = rows.getView(i, null, list);
		return text(r, R.id.tv_time) + " " + text(r, R.id.title_tv) + " " + text(r, R.id.count_tv);
	}

	private static BaseAdapter bills(MainActivity a, final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter holds one more entry than there are bill rows. That is why it is
				// unwrapped from the HeaderViewListAdapter below, so that index 0 is the first
				// bill.
				return list.getAdapter() != null && list.getAdapter().getCount() - 1 == count;
			}
		});
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void billRowsGetTheSignAndLabelOfTheUserType() throws Exception {
		login("wangwu", "888888");
		MainActivity a = userCentre();
		ListView list = ((PullToRefreshListView) open(a, R.id.bill_layout, BillFragment.class)
				.findViewById(R.id.index_list)).getRefreshableView();
		// wangwu's three rows are 消费 -199, 转账 -200 and 收益 +2000. After logging in as lisi, the
		// same screen shows lisi's own rows with their own signs.
		BaseAdapter rows = bills(a, list, 3);
		assertEquals("2016-10-15 消费 -199", row(rows, 0, list));
		assertEquals("2016-10-10 转账 -200", row(rows, 1, list));
		assertEquals("2016-09-01 收益 +2000", row(rows, 2, list));
		a.onBackPressed();
		waitShown(a, UserCenterFragment.class);

		login("lisi", "654321");
		list = ((PullToRefreshListView) open(a, R.id.bill_layout, BillFragment.class)
				.findViewById(R.id.index_list)).getRefreshableView();
		rows = bills(a, list, 3);
		assertEquals("2016-10-08 收益 +20", row(rows, 0, list));
		assertEquals("2016-09-30 消费 -128", row(rows, 1, list));
	}

	@Test
	public void billsPageAtTheEndAndAPullRefreshesFromPageOne() throws Exception {
		for (int day = 1; day <= 10; day++) {
			// day + 10 gives the dates 11 to 20, with amounts 1 to 10, so the newest row is
			// "2016-11-20 收益 +10".
			server.list("bills").put(new JSONObject("{time: '2016-11-" + (day + 10) + " 10:00:00', type: '0', number: "
					+ day + ", from: '', to: 4}"));
		}
		login("zhaoliu", "111111");
		MainActivity a = userCentre();
		PullToRefreshListView pull = (PullToRefreshListView) open(a, R.id.bill_layout, BillFragment.class)
				.findViewById(R.id.index_list);
		final ListView list = pull.getRefreshableView();
		final BaseAdapter rows = bills(a, list, 10);
		assertEquals("2016-11-20 收益 +10", row(rows, 0, list));

		// a pull reloads page one
		server.list("bills").put(new JSONObject("{time: '2016-11-30 10:00:00', type: '1', number: 5, from: 4, to: ''}"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The drag from y 100 down to y 500 is a pull at the top of the list, which reloads page
		// one.
		drag(pull, 100, 500, 200);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 11 entries means 10 bill rows plus the extra one. Page one still returns 10
				// rows, so the new -5 bill at the top pushes the oldest seeded bill off page one.
				return list.getCount() == 11 && row(rows, 0, list).equals("2016-11-30 消费 -5");
			}
		});

		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// An upward drag while the last row is selected asks for the next page. 14 rows means 4
		// more arrive; rows 11 and 13 are bills the server held before the test.
		drag(pull, 300, 260, 200);
		bills(a, list, 14);
		assertEquals("2016-10-20 消费 -45.5", row(rows, 11, list));
		assertEquals("2016-10-10 收益 +200", row(rows, 13, list));
	}

	@Test
	public void balancePayAsksForAPayPasswordWhenNoneIsSet() throws Exception {
		login("zhangsan", "123456");
		MainActivity a = launch();
		a.go_balance(new Bundle());
		waitShown(a, ChangePayPasswordFragment.class);
		assertEquals("您还没有设置支付密码，请先设置", ShadowToast.getTextOfLatestToast());
		// zhangsan has no pay password, so a toast appears and the change screen opens with type
		// "0".
		assertEquals("0", current(a).getArguments().getString("type"));

		login("lisi", "654321");
		Bundle order = new Bundle();
		a.go_balance(order);
		waitShown(a, PayBalanceFragment.class);
		// For lisi, PayBalanceFragment gets the very Bundle passed to go_balance as its arguments.
		assertSame(order, current(a).getArguments());
	}

	@Test
	public void groupLifePayTakesTheMobileOrAsksToBindOne() throws Exception {
		login("zhangsan", "123456");
		final MainActivity a = launch();
		a.go_group_life_cart1(new Bundle());
		// PayActivity is started asynchronously after go_group_life_cart1, so the test waits until
		// a started intent is recorded before reading it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent pay = started(a, PayActivity.class);
		assertEquals("13800000001", pay.getStringExtra("mobile"));
		assertEquals("group", pay.getStringExtra("paytype"));

		login("lisi", "654321");
		a.go_group_life_cart1(new Bundle());
		// lisi is sent to bind a phone instead; once the preferences are cleared, the same call
		// starts LoginActivity.
		waitShown(a, BoundPhoneFragment.class);

		prefs().edit().clear().commit();
		a.go_group_life_cart1(new Bundle());
		started(a, LoginActivity.class);
	}
}
