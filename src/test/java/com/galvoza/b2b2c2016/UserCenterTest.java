/*
 * Checks the user centre tab in both login states and where each of its rows leads. Logged out, it
 * shows a placeholder avatar and zero totals, and every gated row starts LoginActivity while the
 * tab stays shown. Logged in, it shows the server's user, and each row opens its fragment in place
 * before going back to the centre. Account security and chat open in separate activities. A
 * failing index request is counted to show that it is sent only once or twice, not in a loop.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.activity.AccountSecurityActivity;
import com.galvoza.b2b2c2016.activity.ChattingActivity;
import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.*;

import shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user centre tab logged out and logged in, and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AccountTestSupport {
	/**
	 * Paired by index with SCREENS: ROWS[i] opens SCREENS[i]. The four order rows, order_all to
	 * rl_take_delivery, all lead to OrderAllTabFragment.
	 */
	private static final int[] ROWS = { R.id.message, R.id.user_info, R.id.tv_like_goods, R.id.bill_layout,
			R.id.tv_like_hoby, R.id.order_all, R.id.rl_payment, R.id.rl_send_goods, R.id.rl_take_delivery,
			R.id.rl_assess, R.id.rl_customer_service, R.id.tv_balance, R.id.tv_integration, R.id.addressManage };
	private static final Class<?>[] SCREENS = { MessageListFragment.class, UCInformationModify.class,
			ConcernGoodsFragment.class, BillFragment.class, FootprintsFragment.class, OrderAllTabFragment.class,
			OrderAllTabFragment.class, OrderAllTabFragment.class, OrderAllTabFragment.class,
			OrderEvaluateTabFragment.class, OrderReturnTabFragment.class, BalanceFragment.class,
			IntegralDetailListFragment.class, AddressListFragment.class };

	/**
	 * The controller's string form includes the image URI, which is what the tests match against.
	 */
	private static String avatar(View root) {
		return String.valueOf(((SimpleDraweeView) root.findViewById(R.id.user_img)).getController());
	}

	@Test
	public void loggedOutShowsThePlaceholderAndZerosAndGatedRowsGoToLogin() throws Exception {
		MainActivity a = userCentre();
		View v = UserCenterFragment.getInstance().getView();
		// The placeholder URI ends in this resource id, and the next line checks that the id is a
		// mipmap.
		assertTrue(avatar(v), avatar(v).contains("/2130903144"));
		assertEquals("mipmap", a.getResources().getResourceTypeName(2130903144));
		assertEquals("0", text(v, R.id.balance_tv));
		assertEquals("0", text(v, R.id.coupon_tv));
		assertEquals("0", text(v, R.id.integral_tv));
		assertEquals("", text(v, R.id.username));
		assertEquals(View.GONE, v.findViewById(R.id.user_detail).getVisibility());
		// Each gated row starts LoginActivity instead of changing the fragment in view.
		for (int id : ROWS) {
			tap(v.findViewById(id));
			started(a, LoginActivity.class);
			assertSame(UserCenterFragment.getInstance(), current(a));
		}
		// Checked on its own because, once logged in, it opens an activity rather than a fragment.
		tap(v.findViewById(R.id.account_security));
		started(a, LoginActivity.class);
	}

	@Test
	public void loggedInShowsTheServersUserAndEachRowOpensItsScreen() throws Exception {
		login("zhangsan", "123456");
		MainActivity a = userCentre();
		View v = UserCenterFragment.getInstance().getView();
		waitText(v, R.id.username, "zhangsan");
		assertEquals("银卡会员", text(v, R.id.user_level));
		// The balance is shown with a trailing space.
		assertEquals("412 ", text(v, R.id.balance_tv));
		assertEquals("50", text(v, R.id.coupon_tv));
		assertEquals("320积分", text(v, R.id.integral_tv));
		// The favourites row shows the count of user 1's favourites on the server, then a line
		// break, then its label.
		assertEquals(server.all("favorites", "user_id", 1).size() + "\n我的收藏", text(v, R.id.tv_like_goods));
		assertTrue(avatar(v), avatar(v).contains("/img/u1.png"));
		// order badges: two orders to pay, one to ship
		assertEquals("2", UserCenterFragment.badge1.getText().toString());
		assertEquals("1", UserCenterFragment.badge2.getText().toString());
		assertEquals(View.VISIBLE, UserCenterFragment.badge2.getVisibility());
		assertEquals(View.GONE, UserCenterFragment.badge3.getVisibility());

		for (int i = 0; i < ROWS.length; i++) {
			tap(v.findViewById(ROWS[i]));
			waitShown(a, SCREENS[i]);
			a.onBackPressed();
			waitShown(a, UserCenterFragment.class);
		}
		// None of the rows started an activity, since all of them opened in place.
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(v.findViewById(R.id.setting));
		waitShown(a, SettingFragment.class);
	}

	@Test
	public void accountSecurityAndChatOpenInTheirOwnActivities() throws Exception {
		login("zhangsan", "123456");
		MainActivity a = userCentre();
		tap(UserCenterFragment.getInstance().getView().findViewById(R.id.account_security));
		Intent security = started(a, AccountSecurityActivity.class);
		// Resolving the Intent checks that the activity is declared where the package manager can
		// find it.
		assertNotNull(a.getPackageManager().resolveActivity(security, 0));
		waitShown(Robolectric.buildActivity(AccountSecurityActivity.class, security).setup().get(),
				UCAccountSecurityFragment.class);
		Intent chat = new Intent(a, ChattingActivity.class);
		assertNotNull(a.getPackageManager().resolveActivity(chat, 0));
		waitShown(Robolectric.buildActivity(ChattingActivity.class, chat).setup().get(), ChatFragment.class);
	}

	@Test
	public void aFailingServerIsAskedOnceNotInALoop() throws Exception {
		login("zhangsan", "123456");
		final int[] asked = { 0 };
		// Counts each index request and answers it with null, which this test treats as a failure.
		server.route(new ShopServer.Handler() {
			public Object handle(String path, ShopServer.Call c) {
				asked[0]++;
				return null;
			}
		}, "/app/buyer/index.htm");
		userCentre();
		settle(2000);
		// Over the 2 s window, one call or one retry passes; more than that means the request
		// repeats.
		assertTrue("asked " + asked[0] + " times", asked[0] >= 1 && asked[0] <= 2);
	}
}
