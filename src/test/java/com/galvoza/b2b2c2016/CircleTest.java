/*
 * Robolectric tests that log a seeded user into the local test server, launch MainActivity, tap a
 * home entry and walk the caishen and hui life screens, checking shown texts against the server's
 * seeded tables. Several tests edit those tables or replace a route's answer before acting, then
 * read the tables back to see what the app sent. Helpers find a page among the support fragments,
 * decode QR bitmaps with ZXing, poll until a pull list holds a given row count, and fake finger
 * drags, so each step waits for asynchronous loads instead of assuming them.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.CaiShenMainFragment;
import com.galvoza.b2b2c2016.fragment.CaishenFragment;
import com.galvoza.b2b2c2016.fragment.FamilyCircleDetileFragment;
import com.galvoza.b2b2c2016.fragment.FamilyCircleFragment;
import com.galvoza.b2b2c2016.fragment.FamilyGiveSucFragment;
import com.galvoza.b2b2c2016.fragment.HuiShareFragment;
import com.galvoza.b2b2c2016.fragment.HuiShenghuoMainFragment;
import com.galvoza.b2b2c2016.fragment.IndexFragment;
import com.galvoza.b2b2c2016.fragment.MyCircleFragment1;
import com.galvoza.b2b2c2016.fragment.MyCircleFragment2;
import com.galvoza.b2b2c2016.fragment.MyCircleFragment3;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.CheckEvent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import shopserver.ShopServer;

/** Caishen and hui life: the containers, the invite QR and shares, the circle levels, the family circle and the coupon transfer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTest extends ShopTestSupport {

	/** The support-fragment page of the given class that the activity holds. */
	private static <T extends Fragment> T page(MainActivity a, Class<T> type) {
		// Scans the support fragment manager and returns the first instance of the class, or null
		// when none is added; callers chain getView() on the result, so the page must already be
		// in the pager.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** What the QR code in the image view says. */
	private static String qr(View view) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		// One ARGB int per pixel, row-major: a 300 by 300 bitmap needs 90,000 entries, and
		// getPixels uses the width as the stride so rows stay contiguous.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The hybrid binarizer turns luminance into black and white before decoding; when no code
		// is found ZXing throws NotFoundException, which fails the calling test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	private MainActivity openFromHome(String user, String pass, int entry) throws Exception {
		// The login happens before the activity is launched, so the screens opened from home are
		// those of the signed-in user.
		login(user, pass);
		MainActivity a = launch();
		// entry is a view id inside the home fragment's view, such as R.id.ll_caishen or
		// R.id.ll_huilife.
		tap(IndexFragment.getInstance().getView().findViewById(entry));
		return a;
	}

	private static ListView list(View screen, int id) {
		// The pull-to-refresh wrapper holds the real ListView; adapter, headers and clicks all
		// belong to the inner view.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The rows the list holds (without the pull header), once it holds the given number. */
	private static ListView rows(View screen, int id, final int count) throws Exception {
		final ListView lv = list(screen, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first answer arrives, so it is checked first; its
				// count includes the pull header, e.g. an adapter count of 3 with 1 header means 2
				// rows. Footers are not subtracted here.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == count;
			}
		});
		return lv;
	}

	/** What the list's row shows. */
	private static String row(ListView lv, int i) {
		// Passing null as the convert view makes the adapter build a fresh row, so the row's texts
		// can be read even when it is not laid out on screen.
		return shownTexts(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv));
	}

	private static void tapRow(ListView lv, int i) {
		// Row indexes exclude the header and positions include it: with one header, row 0 is
		// position 1, which is passed both as position and as id.
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		// Drains the main looper so any work the click posts has run before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag on the pull list from the given fraction of its height to another. */
	private static void drag(View screen, int id, float from, float to) {
		// Pending work on the main looper runs first, since the drag's positions come from the
		// view's height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View v = screen.findViewById(id);
		// Fractions become pixel positions: with a height of 800, 0.1 to 0.9 drags from 80 to 720,
		// a pull down, and 0.9 to 0.1 a pull up.
		drag(v, v.getHeight() * from, v.getHeight() * to, 10);
	}

	/** wangwu's hui share page (page 2 of hui life), once the server's numbers are in. */
	private MainActivity openHuiShare() throws Exception {
		MainActivity a = openFromHome("wangwu", "888888", R.id.ll_huilife);
		// Child 1 of the bottom bar selects the second page, the hui share page.
		tap(((RadioGroup) current(a).getView().findViewById(R.id.rl_buttom_caishen)).getChildAt(1));
		// wangwu is user 3, as his invite QR shows; the page counts as loaded once its member
		// count equals the number of users whose parent is 3.
		waitText(page(a, HuiShareFragment.class).getView(), R.id.tv_caishen_renshu, "" + server.all("users", "parent", 3).size());
		return a;
	}

	@Test
	public void caishenHomeShowsStatsQrAndInvitesAndOpensTheCircle() throws Exception {
		final MainActivity a = openFromHome("lisi", "654321", R.id.ll_caishen);
		View main = ((CaiShenMainFragment) current(a)).getView();
		final ViewPager vp = (ViewPager) main.findViewById(R.id.fl_contaner);
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.rl_buttom_caishen);
		// The container has two pages, and the bar and the pager follow each other both ways: a
		// tap moves the pager, and a page change checks the matching button.
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(bar.getChildAt(1));
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(0);
		assertTrue(((RadioButton) bar.getChildAt(0)).isChecked());
		vp.setCurrentItem(1);
		assertTrue(((RadioButton) bar.getChildAt(1)).isChecked());

		final View home = page(a, CaishenFragment.class).getView();
		// The statistics load from the server, so the test polls until the member count shows
		// before reading the other numbers.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.tv_caishen_renshu).equals("4");
			}
		});
		assertEquals("120", text(home, R.id.tv_daijinquan));
		assertEquals("1", text(home, R.id.tv_caishen_orderNum));
		assertEquals("2", text(home, R.id.tv_caishen_invetedId));
		assertEquals("普通会员", text(home, R.id.userLevel));

		// the enlarged QR and back
		tap(home.findViewById(R.id.iv_inveted));
		// Tapping the small QR hides it and shows an enlarged copy, which the test takes as the
		// last child of rl_inveted.
		assertEquals(View.GONE, home.findViewById(R.id.iv_inveted).getVisibility());
		ViewGroup row = (ViewGroup) home.findViewById(R.id.rl_inveted);
		View big = row.getChildAt(row.getChildCount() - 1);
		String link = qr(big.findViewById(R.id.erweima));
		assertEquals(server.base() + "/app/user_invite.htm?user_id=2&type=hsh", link);
		// The decoded link is fetched from the test server, whose invite page must name lisi as
		// the inviter.
		assertTrue(new String(new URL(link).openStream().readAllBytes(), "UTF-8").contains("lisi 邀请您加入"));
		tap(big.findViewById(R.id.erweima));
		assertEquals(View.GONE, big.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_inveted).getVisibility());

		// the invite dialog and its buttons
		tap(home.findViewById(R.id.btn_caishen_invetedId));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("2", text(d.getWindow().getDecorView(), R.id.myCode));
		assertTrue(qr(d.findViewById(R.id.dialog_erweima)).endsWith("user_id=2&type=hsh"));
		// Each share target ends in a toast: two report their client as not installed, one reports
		// a failed share, and the message share reports the feature as unsupported.
		tap(d.findViewById(R.id.share_to_wxchat));
		assertEquals("您还未安装微信客户端,无法进行分享", toast());
		tap(d.findViewById(R.id.share_to_qqfriends));
		assertEquals("分享失败", toast());
		tap(d.findViewById(R.id.share_to_xinlang));
		assertEquals("您还未安装新浪微博客户端,无法进行分享", toast());
		tap(d.findViewById(R.id.share_to_message));
		assertEquals("暂不支持此功能哦！", toast());
		d.dismiss();

		tap(home.findViewById(R.id.rl_caishen_circle));
		assertTrue(current(a) instanceof MyCircleFragment1);
	}

	@Test
	public void caishenScreenMadeAgainWhileAttachedStillGoesBackToItsFirstPage() throws Exception {
		MainActivity a = openFromHome("lisi", "654321", R.id.ll_caishen);
		android.app.Fragment main = current(a);
		// Detaching and re-attaching destroys and recreates the fragment's view while the fragment
		// object stays, so the pager is looked up again from the new view.
		a.getFragmentManager().beginTransaction().detach(main).commitNow();
		a.getFragmentManager().beginTransaction().attach(main).commitNow();
		ViewPager vp = (ViewPager) main.getView().findViewById(R.id.fl_contaner);
		tap(((RadioGroup) main.getView().findViewById(R.id.rl_buttom_caishen)).getChildAt(1));
		assertEquals(1, vp.getCurrentItem());
		// A CheckEvent on the default EventBus must bring the recreated view's pager back to page
		// 0, not only the pager of the first view.
		EventBus.getDefault().post(new CheckEvent());
		assertEquals(0, vp.getCurrentItem());
	}

	@Test
	public void circleLevelsListMembersOpenTheNextLevelAndReloadOnPullDown() throws Exception {
		MainActivity a = openFromHome("lisi", "654321", R.id.ll_caishen);
		tap(((RadioGroup) current(a).getView().findViewById(R.id.rl_buttom_caishen)).getChildAt(1));
		View home = page(a, CaishenFragment.class).getView();
		waitText(home, R.id.tv_caishen_renshu, "4");
		tap(home.findViewById(R.id.rl_caishen_circle));

		View level = current(a).getView();
		assertEquals("lisi", text(level, R.id.tv_name));
		assertEquals("4", text(level, R.id.tv_allnum));
		// lisi's first level holds one member, qianqi, shown as name, mobile, member count and
		// spending, each line ending in a newline.
		ListView lv = rows(level, R.id.listview, 1);
		assertEquals("qianqi\n13600000005\n人数:1\n消费:￥66\n", row(lv, 0));
		tapRow(lv, 0);

		assertTrue(current(a) instanceof MyCircleFragment2);
		level = current(a).getView();
		assertEquals("qianqi", text(level, R.id.tv_name));
		lv = rows(level, R.id.listview, 1);
		assertTrue(row(lv, 0).startsWith("sunba\n"));
		tapRow(lv, 0);

		assertTrue(current(a) instanceof MyCircleFragment3);
		level = current(a).getView();
		assertEquals("2", text(level, R.id.tv_allnum));
		lv = rows(level, R.id.listview, 2);
		assertTrue(row(lv, 0).startsWith("zhoujiu\n"));
		// On the third level, a member with members of his own gives the three-levels-only toast
		// and one without gives the no-members toast; neither opens another screen.
		tapRow(lv, 0);
		assertEquals("财神用户只显示三层哦", toast());
		tapRow(lv, 1);
		assertEquals("没有下层推广人员", toast());
		assertTrue(current(a) instanceof MyCircleFragment3);

		// A new member with parent 6 appears as a third row after a pull down, so parent 6 is the
		// user whose members this level lists, and the pull reloads from the server.
		server.list("users").put(new JSONObject().put("user_id", 10).put("userName", "wangshi").put("mobile", "13600000010").put("parent", 6));
		drag(level, R.id.listview, 0.1f, 0.9f);
		lv = rows(level, R.id.listview, 3);
		assertTrue(row(lv, 2).startsWith("wangshi\n"));
	}

	@Test
	public void huiLifeSharePageShowsHuiStatsQrAndSharesAndOpensTheFamilyCircle() throws Exception {
		MainActivity a = openFromHome("wangwu", "888888", R.id.ll_huilife);
		View main = ((HuiShenghuoMainFragment) current(a)).getView();
		ViewPager vp = (ViewPager) main.findViewById(R.id.fl_contaner);
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.rl_buttom_caishen);
		assertEquals(2, vp.getAdapter().getCount());
		tap(bar.getChildAt(1));
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(0);
		assertTrue(((RadioButton) bar.getChildAt(0)).isChecked());
		vp.setCurrentItem(1);
		assertTrue(((RadioButton) bar.getChildAt(1)).isChecked());

		View share = page(a, HuiShareFragment.class).getView();
		// wangwu's seeded hui numbers: 1500 coupons, 320 tickets with 80 new, two members and
		// invite code 3.
		waitText(share, R.id.consumerCoupon_tv, "1500");
		assertEquals("320", text(share, R.id.ticket_count_tv));
		assertEquals("+80", text(share, R.id.ticket_no_tv));
		assertEquals("2", text(share, R.id.tv_caishen_renshu));
		assertEquals("惠分享用户", text(share, R.id.userLevel));
		assertEquals("3", text(share, R.id.tv_caishen_invetedId));
		ImageView icon = (ImageView) share.findViewById(R.id.user_icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The level icon is a GradientDrawable whose fill must be exactly this ARGB colour for a
		// hui share user.
		assertEquals(0xFFFFB300, ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor());

		tap(share.findViewById(R.id.iv_inveted));
		ViewGroup row = (ViewGroup) share.findViewById(R.id.rl_inveted);
		View big = row.getChildAt(row.getChildCount() - 1);
		assertEquals(server.base() + "/app/user_invite.htm?user_id=3&type=hsh", qr(big.findViewById(R.id.erweima)));
		tap(big.findViewById(R.id.erweima));
		assertEquals(View.VISIBLE, share.findViewById(R.id.iv_inveted).getVisibility());

		tap(share.findViewById(R.id.btn_caishen_invetedId));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("3", text(d.getWindow().getDecorView(), R.id.myCode));
		// This dialog's share buttons differ from the caishen dialog's, with the same kinds of
		// outcome.
		tap(d.findViewById(R.id.share_to_wxquan));
		assertEquals("您还未安装微信客户端,无法进行分享", toast());
		tap(d.findViewById(R.id.share_to_qqroom));
		assertEquals("分享失败", toast());
		tap(d.findViewById(R.id.share_to_message));
		assertEquals("暂不支持此功能哦！", toast());
		d.dismiss();

		tap(share.findViewById(R.id.rl_caishen_circle));
		assertTrue(current(a) instanceof FamilyCircleFragment);
	}

	@Test
	public void huiSharePageMadeAgainWhileAttachedLoadsItsNumbers() throws Exception {
		MainActivity a = openHuiShare();
		HuiShareFragment share = page(a, HuiShareFragment.class);
		// Recreating the view while the fragment stays attached must load the numbers into the new
		// view, checked by waiting for 1500 again.
		a.getSupportFragmentManager().beginTransaction().detach(share).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(share).commitNow();
		waitText(share.getView(), R.id.consumerCoupon_tv, "1500");
	}

	@Test
	public void familyCirclePagesSearchesAndOpensAMember() throws Exception {
		// Twenty members m100 to m119 under user 3 join the two seeded ones, 22 in all, more than
		// the first page of 20 holds.
		for (int i = 100; i < 120; i++) {
			server.list("users").put(new JSONObject().put("user_id", i).put("userName", "m" + i).put("mobile", "13500000" + i)
					.put("parent", 3).put("photo", ""));
		}
		MainActivity a = openHuiShare();
		tap(page(a, HuiShareFragment.class).getView().findViewById(R.id.rl_caishen_circle));
		View circle = current(a).getView();
		ListView lv = rows(circle, R.id.familycircle_listview, 20);
		assertEquals("zhangsan\n13800000001\n", row(lv, 0));

		// The list is moved to its last row so the upward drag pulls from the end, which loads the
		// second page: 20 plus 2 rows.
		lv.setSelection(lv.getCount() - 1);
		drag(circle, R.id.familycircle_listview, 0.9f, 0.1f);
		rows(circle, R.id.familycircle_listview, 22);
		assertEquals("m119\n13500000119\n", row(lv, 21));
		lv.setSelection(0);
		// A pull down from the top reloads the first page only, back to 20 rows.
		drag(circle, R.id.familycircle_listview, 0.1f, 0.9f);
		rows(circle, R.id.familycircle_listview, 20);

		// Searching with an empty phone field is refused with a toast.
		tap(circle.findViewById(R.id.select));
		assertEquals("请输入手机号", toast());
		((EditText) circle.findViewById(R.id.et_phone)).setText("13800000001");
		tap(circle.findViewById(R.id.select));
		// A search by phone narrows the list to the one matching member.
		rows(circle, R.id.familycircle_listview, 1);
		assertEquals("zhangsan\n13800000001\n", row(lv, 0));
		// after a search, a pull brings the paged list back
		drag(circle, R.id.familycircle_listview, 0.1f, 0.9f);
		rows(circle, R.id.familycircle_listview, 20);

		// Row 1 of the paged list is lisi, whose detail screen is expected to show his name.
		tapRow(lv, 1);
		assertTrue(current(a) instanceof FamilyCircleDetileFragment);
		waitText(current(a).getView(), R.id.unname, "lisi");
	}

	@Test
	public void aFailingFamilyCirclePageEndsThePull() throws Exception {
		MainActivity a = openHuiShare();
		tap(page(a, HuiShareFragment.class).getView().findViewById(R.id.rl_caishen_circle));
		View circle = current(a).getView();
		rows(circle, R.id.familycircle_listview, 2);
		// The family circle route now answers text that is not JSON; after the pull the loading
		// label must be gone, so a failed page still ends the pull.
		server.route((path, c) -> "no json", "/app/hui.htm");
		drag(circle, R.id.familycircle_listview, 0.1f, 0.9f);
		waitAnswered();
		assertFalse(shownTexts(circle).contains("正在加载..."));
	}

	@Test
	public void memberDetailTransfersCouponsInHundredsWhenTheOwnerHasEnough() throws Exception {
		final MainActivity a = openHuiShare();
		final View share = page(a, HuiShareFragment.class).getView();
		tap(share.findViewById(R.id.rl_caishen_circle));
		tapRow(rows(current(a).getView(), R.id.familycircle_listview, 2), 0);
		View detail = current(a).getView();
		waitText(detail, R.id.unname, "zhangsan");
		assertEquals("13800000001", text(detail, R.id.uphone));
		// Figures from the seeded tables for zhangsan, the member in row 0.
		assertEquals("1", text(detail, R.id.danliang));
		assertEquals("88", text(detail, R.id.allMoney));
		assertEquals("0", text(detail, R.id.newMoney));

		EditText amount = (EditText) detail.findViewById(R.id.fxgnum);
		// An empty amount and one not a multiple of 100, such as 250, are refused with toasts; 300
		// passes.
		tap(detail.findViewById(R.id.submit));
		assertEquals("请输入金额", toast());
		amount.setText("250");
		tap(detail.findViewById(R.id.submit));
		assertEquals("请输入100倍数的金額", toast());
		amount.setText("300");
		tap(detail.findViewById(R.id.submit));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return current(a) instanceof FamilyGiveSucFragment;
			}
		});
		View done = current(a).getView();
		assertEquals("13800000001(zhangsan) 已收到您的转账", text(done, R.id.user_tv));
		assertEquals("300", text(done, R.id.count_tv));
		// The transfer moves 300 coupons: wangwu goes from 1500 to 1200 and user 1, the receiver,
		// ends at 500, so the server changed both rows.
		assertEquals(1200, server.find("hui", "user_id", 3).getInt("consumerCoupon"));
		assertEquals(500, server.find("hui", "user_id", 1).getInt("consumerCoupon"));
		// The share page behind the detail screen must refresh to the new balance too.
		waitText(share, R.id.consumerCoupon_tv, "1200");
	}

	@Test
	public void transferIsRefusedForABadAmountOrTooFewCoupons() throws Exception {
		MainActivity a = openHuiShare();
		ViewPager vp = (ViewPager) current(a).getView().findViewById(R.id.fl_contaner);
		tap(page(a, HuiShareFragment.class).getView().findViewById(R.id.rl_caishen_circle));
		tapRow(rows(current(a).getView(), R.id.familycircle_listview, 2), 0);
		View detail = current(a).getView();
		waitText(detail, R.id.unname, "zhangsan");
		EditText amount = (EditText) detail.findViewById(R.id.fxgnum);

		// An amount of 0 ends in the format toast.
		amount.setText("0");
		tap(detail.findViewById(R.id.submit));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "输入格式不正确".equals(toast());
			}
		});
		// too large for a number: the same message, asked of no server
		int toasts = ShadowToast.shownToastCount();
		amount.setText("99999999999");
		tap(detail.findViewById(R.id.submit));
		// The count is compared right after the tap, with no polling, so the toast must come from
		// the tap itself.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("输入格式不正确", toast());
		// 1600 is more than the 1500 coupons, so the server refuses it: a failure dialog opens,
		// the balance stays 1500 and the detail screen stays current.
		amount.setText("1600");
		tap(detail.findViewById(R.id.submit));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog fail = ShadowDialog.getLatestDialog();
		assertTrue(shownTexts(fail.getWindow().getDecorView()).contains("转账失败"));
		assertEquals(1500, server.find("hui", "user_id", 3).getInt("consumerCoupon"));
		assertTrue(current(a) instanceof FamilyCircleDetileFragment);
		assertEquals(1, vp.getCurrentItem());
		// Closing the failure dialog also moves the pager behind the detail from page 1 back to
		// page 0.
		tap(fail.findViewById(R.id.btn_ll));
		assertTrue(!fail.isShowing());
		assertEquals(0, vp.getCurrentItem());

		// a refusal that comes after the member screen is left is still shown
		CountDownLatch left = new CountDownLatch(1);
		// The transfer route now blocks on the latch until the test has left the member screen,
		// then answers code 1, which the app must show as a refusal.
		server.route((path, c) -> {
			left.await();
			return ShopServer.json("code", "1");
		}, "/app/send_consumer_coupon.htm");
		// The field still holds 1600; the back press leaves the screen while the answer is held.
		tap(detail.findViewById(R.id.submit));
		a.onBackPressed();
		waitFor(() -> current(a) instanceof FamilyCircleFragment);
		left.countDown();
		// A new dialog, not the earlier failure dialog, must show once the held answer arrives.
		waitFor(() -> ShadowDialog.getLatestDialog() != fail && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anOrdinaryHuiUserGetsTheNoHuiPromptInsteadOfInvites() throws Exception {
		// Setting wangwu's hui level to 3 makes him an ordinary user before the page loads.
		server.find("hui", "user_id", 3).put("level", 3);
		MainActivity a = openHuiShare();
		ViewPager vp = (ViewPager) current(a).getView().findViewById(R.id.fl_contaner);
		View share = page(a, HuiShareFragment.class).getView();
		assertEquals("普通用户", text(share, R.id.userLevel));
		assertEquals(View.INVISIBLE, share.findViewById(R.id.user_icon).getVisibility());
		for (int id : new int[] { R.id.iv_inveted, R.id.btn_caishen_invetedId }) {
			// Each pass returns to page 1 first, since closing the prompt moves the pager to page
			// 0.
			vp.setCurrentItem(1);
			tap(share.findViewById(id));
			Dialog d = ShadowDialog.getLatestDialog();
			// Both the QR and the invite button open the prompt dialog, found by its btn_ll
			// button, and the small QR is not replaced by the enlarged one.
			assertTrue(d.isShowing() && d.findViewById(R.id.btn_ll) != null);
			assertEquals(View.VISIBLE, share.findViewById(R.id.iv_inveted).getVisibility());
			tap(d.findViewById(R.id.btn_ll));
			assertTrue(!d.isShowing());
			assertEquals(0, vp.getCurrentItem());
		}
	}

	@Test
	public void aCaishenWithoutCircleIsAskedToLogIn() throws Exception {
		// Clearing user 5's parent leaves lisi with no members, as the count of 0 shows; the
		// circle entry then asks to log in and stays on the container.
		server.find("users", "user_id", 5).put("parent", 0);
		MainActivity a = openFromHome("lisi", "654321", R.id.ll_caishen);
		tap(((RadioGroup) current(a).getView().findViewById(R.id.rl_buttom_caishen)).getChildAt(1));
		View home = page(a, CaishenFragment.class).getView();
		waitText(home, R.id.userLevel, "普通会员");
		assertEquals("0", text(home, R.id.tv_caishen_renshu));
		tap(home.findViewById(R.id.rl_caishen_circle));
		assertEquals("请先登录", toast());
		assertTrue(current(a) instanceof CaiShenMainFragment);
	}
}
