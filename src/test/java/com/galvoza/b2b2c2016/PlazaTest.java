/*
 * Exercises the plaza tab against the test server. It covers the share rows with their image
 * pager, like, report, copy link and share dialog. It also covers the paged and refreshable list
 * of goods the user reviewed, and the upload screen, where photos are picked in
 * PhotoSelectActivity, uploaded and posted with a caption. The class runs on a tall screen so the
 * rows read through getChildAt are laid out, and with native graphics so written JPEGs decode to
 * real pixels. The helpers chain: openPlaza, openGoodsList, openUpload, pick and uploaded each
 * build on the one before, and photosOf maps uploaded images back to photo numbers.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.adapter.MyPhotoAdapterNew;
import com.galvoza.b2b2c2016.fragment.PlazaMainFragment;
import com.galvoza.b2b2c2016.fragment.PlazaProductFragment;
import com.galvoza.b2b2c2016.fragment.UploadPlazaFragment;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlazaTest extends ShopTestSupport {

	/** Opens the plaza tab from the tab bar and waits for its rows. */
	private ListView openPlaza(MainActivity activity) throws Exception {
		tap(activity.findViewById(R.id.tab_gb));
		final ListView lv = (ListView) PlazaMainFragment.getInstance().getView().findViewById(R.id.lv_list);
		// Three shares are seeded. Waiting for all three rows keeps the getChildAt calls below
		// from reading a half-filled list.
		waitFor(() -> lv.getCount() == 3);
		return lv;
	}

	/** The drawable resource a row's like icon shows: redd, or xzredd when liked. */
	private static int heart(View row) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.zan_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void plazaTabShowsSharesAndItsRowActionsWork() throws Exception {
		MainActivity activity = launch();
		ListView lv = openPlaza(activity);
		// newest first: wangwu's share of goods 1 with two own images is the second row
		View row = lv.getChildAt(1);
		assertEquals("wangwu", text(row, R.id.username_tv));
		assertEquals("2016-10-07", text(row, R.id.time_tv));
		assertEquals("包装精美，送礼合适", text(row, R.id.des_tv));
		assertEquals("0热度", text(row, R.id.count_tv));
		assertEquals("1/3", text(row, R.id.index_tv));
		assertTrue(text(row, R.id.title_tv).length() > 0);
		ViewPager pager = (ViewPager) ((ViewGroup) row.findViewById(R.id.banner_caishen)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the pager's last page must update the counter to "3/3", counted from 1.
		pager.setCurrentItem(2);
		assertEquals("3/3", text(row, R.id.index_tv));

		// like is login-gated
		tap(row.findViewById(R.id.zan_icon));
		// While logged out, a like starts LoginActivity and changes no count.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		login("zhangsan", "123456");
		// The row is fetched again through getChildAt each time, because the list may rebuild its
		// row views after a reply.
		tap(lv.getChildAt(1).findViewById(R.id.zan_icon));
		waitFor(() -> "1热度".equals(text(lv.getChildAt(1), R.id.count_tv)));
		assertEquals(R.drawable.xzredd, heart(lv.getChildAt(1)));
		// likes holds user ids, and zhangsan is id 1. The second tap toggles the like off, leaving
		// the array empty.
		assertEquals("[1]", server.find("shares", "id", 2).getJSONArray("likes").toString());
		tap(lv.getChildAt(1).findViewById(R.id.zan_icon));
		waitFor(() -> "0热度".equals(text(lv.getChildAt(1), R.id.count_tv)));
		assertEquals(0, server.find("shares", "id", 2).getJSONArray("likes").length());

		// report once, then copy link
		tap(lv.getChildAt(1).findViewById(R.id.more_icon));
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		tap(pop.getContentView().findViewById(R.id.forget_btn));
		// The server remembers the first report, so the second answer carries the other message.
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(lv.getChildAt(1).findViewById(R.id.more_icon));
		tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.forget_btn));
		waitFor(() -> "已经举报过了".equals(ShadowToast.getTextOfLatestToast()));
		tap(lv.getChildAt(1).findViewById(R.id.more_icon));
		tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.change_btn));
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy link must place the wap goods page of goods 1 on the clipboard.
		assertEquals(server.base() + "/wap/goods.htm?id=1", cm.getText().toString());

		// share icon opens PlazaShareDialog; its rows reach the stand-ins
		tap(lv.getChildAt(1).findViewById(R.id.share_icon));
		// No client apps are installed on the device, so each share row ends in its toast instead
		// of a share.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		tap(dlg.findViewById(R.id.ll_wx_share));
		assertEquals("您还未安装微信客户端,无法进行分享", ShadowToast.getTextOfLatestToast());
		tap(dlg.findViewById(R.id.ll_sina_share));
		assertEquals("您还未安装新浪微博客户端,无法进行分享", ShadowToast.getTextOfLatestToast());
		tap(dlg.findViewById(R.id.ll_qq_qzone_share));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		tap(dlg.findViewById(R.id.share_cancel));

		// the goods button opens the goods page
		tap(lv.getChildAt(1).findViewById(R.id.button_login));
		System.out.println(current(activity));
	}

	@Test
	public void aGuestLikeThenLoginShowsThatUsersLikes() throws Exception {
		MainActivity activity = launch();
		final ListView lv = openPlaza(activity);
		// lisi's share, which zhaoliu has liked: a guest sees no heart; its like opens the login screen
		int i = 0;
		// The row is found by user name, not by position, because row order follows share times.
		while (!"lisi".equals(text(lv.getChildAt(i), R.id.username_tv))) {
			i++;
		}
		final int row = i;
		assertEquals(R.drawable.redd, heart(lv.getChildAt(row)));
		tap(lv.getChildAt(row).findViewById(R.id.zan_icon));
		// MainActivity is paused and stopped while the login screen runs, then restarted and
		// resumed. The heart changes only after that return.
		controller.pause().stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		submit(login, "zhaoliu", "111111");
		waitFor(login::isFinishing);
		controller.restart().resume();
		waitFor(() -> heart(lv.getChildAt(row)) == R.drawable.xzredd);
		// Share 1 holds two likes after the login. Unliking removes zhaoliu's id and leaves id 3.
		assertEquals("2热度", text(lv.getChildAt(row), R.id.count_tv));
		// a second like takes zhaoliu's away, on the server and on the row
		tap(lv.getChildAt(row).findViewById(R.id.zan_icon));
		waitFor(() -> "1热度".equals(text(lv.getChildAt(row), R.id.count_tv)));
		assertEquals("[3]", server.find("shares", "id", 1).getJSONArray("likes").toString());
	}

	@Test
	public void aLikeTheServerRefusesChangesNothing() throws Exception {
		login("zhangsan", "123456");
		MainActivity activity = launch();
		ListView lv = openPlaza(activity);
		// the share is gone from the server meanwhile: it answers the like with code -100
		server.remove("shares", server.find("shares", "id", 2));
		final boolean[] done = new boolean[1];
		// Since nothing on the row should change, the test waits on the like request finishing
		// rather than on the UI.
		MySingleRequestQueue.getInstance(activity).getRequestQueue().addRequestFinishedListener(
				new RequestQueue.RequestFinishedListener<Object>() {
					@Override
					public void onRequestFinished(Request<Object> request) {
						// The |= keeps done true once set, even as other requests finish
						// afterwards.
						done[0] |= request.getUrl().endsWith("/app/shareLaudOrTip.htm");
					}
				});
		tap(lv.getChildAt(1).findViewById(R.id.zan_icon));
		waitFor(() -> done[0]);
		assertEquals("0热度", text(lv.getChildAt(1), R.id.count_tv));
		assertEquals(R.drawable.redd, heart(lv.getChildAt(1)));
	}

	/** Row i (from 0) of the shared-goods list, whose first list item is the pull-down header. */
	private static View goodsRow(ListView lv, int i) {
		// Child index is the adapter position minus the first visible position, and the +1 skips
		// the header at position 0. For example, i = 10 with first visible 5 gives child 6.
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	/** Plaza tab → "我要分享": the shared-goods list. */
	private ListView openGoodsList(MainActivity activity) throws Exception {
		openPlaza(activity);
		// The toolbar action is expected to make PlazaProductFragment current at once.
		tap(PlazaMainFragment.getInstance().getView().findViewById(R.id.tv_toolbar_action));
		PlazaProductFragment f = (PlazaProductFragment) current(activity);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.index_list)).getRefreshableView();
	}

	/**
	 * A short 360 by 400 dp screen shows only part of the list, so scrolling down has to trigger
	 * the next page load.
	 */
	@Test
	@Config(qualifiers = "w360dp-h400dp")
	public void sharedGoodsListIsPagedAndOpensTheUploadScreen() throws Exception {
		login("zhangsan", "123456");
		// zhangsan reviewed goods 7; ten more reviews make two pages
		for (int g = 8; g <= 17; g++) {
			server.list("evaluates").put(ShopServer.json("goods_id", g, "user_id", 1, "score", 5, "content", "好",
					"time", String.format("2016-11-%02d 10:00:00", g)));
		}
		MainActivity activity = launch();
		final ListView lv = openGoodsList(activity);
		// The first page holds 10 rows plus the header.
		waitFor(() -> lv.getCount() == 1 + 10);
		assertEquals(server.find("goods", "id", 17).getString("name"), text(goodsRow(lv, 0), R.id.name_tv));
		assertTrue(text(goodsRow(lv, 0), R.id.money_tv).startsWith("¥"));
		lv.smoothScrollToPosition(10);
		// Scrolling to the last loaded row fetches page two, which holds one row. Scrolling to it
		// asks again, gets an empty page, shows the toast, and leaves the count at 12.
		waitFor(() -> lv.getCount() == 1 + 11);
		lv.smoothScrollToPosition(11);
		waitFor(() -> "没有数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1 + 11, lv.getCount());
		View last = goodsRow(lv, 10);
		String name = server.find("goods", "id", 7).getString("name");
		assertEquals(name, text(last, R.id.name_tv));
		tap(last.findViewById(R.id.button_add));
		assertEquals(name, text(((UploadPlazaFragment) current(activity)).getView(), R.id.title_tv));
	}

	@Test
	public void sharedGoodsListRefreshedToEmptySaysSo() throws Exception {
		login("zhangsan", "123456");
		MainActivity activity = launch();
		final ListView lv = openGoodsList(activity);
		waitFor(() -> lv.getCount() == 1 + 1);
		// Removing zhangsan's only review makes the refresh come back empty.
		server.remove("evaluates", server.find("evaluates", "user_id", 1));
		// pull down from the top
		View ptr = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		// The drag goes to the pull-to-refresh parent, from y 50 down to 1000 in 100 px steps.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 1000; y += 100) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
		waitFor(() -> "没有数据了！".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// After the empty reply only the header remains, as an item and as a child.
		assertEquals(1, lv.getCount());
		assertEquals(1, lv.getChildCount());
	}

	/**
	 * Seven distinct colours, one per photo: index k is photo k+1.
	 */
	private static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
			Color.BLACK };

	/** Photos p1..p7 (one solid colour each) in the device's Pictures folder, readable by the picker. */
	private static void putPictures() throws Exception {
		// The read permission lets the picker list the files.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (int i = 0; i < COLOURS.length; i++) {
			Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(COLOURS[i]);
			FileOutputStream out = new FileOutputStream(new File(dir, "p" + (i + 1) + ".jpg"));
			// JPEG at quality 90 shifts colours slightly, which is why photosOf takes the nearest
			// colour rather than an exact match.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	/** zhangsan's goods list → its one row's button: the upload screen's photo grid. */
	private RecyclerView openUpload(MainActivity activity) throws Exception {
		final ListView lv = openGoodsList(activity);
		waitFor(() -> lv.getCount() == 1 + 1);
		tap(goodsRow(lv, 0).findViewById(R.id.button_add));
		return (RecyclerView) ((UploadPlazaFragment) current(activity)).getView().findViewById(R.id.rv_photo);
	}

	/** The upload screen's grid once the named photos are picked and uploaded. */
	private RecyclerView uploaded(MainActivity activity, String... names) throws Exception {
		RecyclerView rv = openUpload(activity);
		pick(activity, rv, names);
		// The wait is on the server's stored upload count reaching the number of picked names.
		waitFor(() -> server.uploads.size() == names.length);
		settle(500);
		return rv;
	}

	/** Taps the grid's add cell; in the picker it opens, taps the named photos, then OK. */
	private void pick(MainActivity activity, RecyclerView rv, String... names) throws Exception {
		// The last adapter position is the add cell.
		tap(rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.iv_user_img));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<PhotoSelectActivity> picker = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup();
		// Inside the picker's content root, child 0 is the photo list and child 1 is the OK button
		// tapped below.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
		ListView lv = (ListView) root.getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (String name : names) {
			for (int i = 0; i < lv.getCount(); i++) {
				// Each path ending in the name is clicked. Clicking a preselected photo unchecks
				// it, which repickingSendsTheNewSelection relies on.
				if (((String) lv.getItemAtPosition(i)).endsWith("/" + name + ".jpg")) {
					lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
				}
			}
		}
		tap(root.getChildAt(1));
		// The picker is torn down after OK so control returns to the upload screen.
		picker.pause().stop().destroy();
	}

	/** Which test photos (1-based) the share's uploaded images show, by their colour. */
	private List<Integer> photosOf(JSONObject share) throws Exception {
		List<Integer> out = new ArrayList<Integer>();
		JSONArray imgs = share.getJSONArray("imgs");
		for (int i = 0; i < imgs.length(); i++) {
			byte[] b = server.uploads.get(imgs.getString(i));
			Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
			// The centre pixel is compared by squared RGB distance. For example, a decoded (250,
			// 3, 2) is nearest red and gives photo 1.
			int c = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2), best = 0, bestD = Integer.MAX_VALUE;
			for (int k = 0; k < COLOURS.length; k++) {
				int dr = Color.red(c) - Color.red(COLOURS[k]), dg = Color.green(c) - Color.green(COLOURS[k]),
						db = Color.blue(c) - Color.blue(COLOURS[k]);
				if (dr * dr + dg * dg + db * db < bestD) {
					bestD = dr * dr + dg * dg + db * db;
					best = k;
				}
			}
			out.add(best + 1);
		}
		return out;
	}

	private static View cell(RecyclerView rv, int position) {
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	private void send(View upload, String caption) throws Exception {
		((EditText) upload.findViewById(R.id.et_contant)).setText(caption);
		tap(upload.findViewById(R.id.button_add));
	}

	@Test
	public void shareAProductWithPhotos() throws Exception {
		putPictures();
		login("zhangsan", "123456");
		MainActivity activity = launch();
		final RecyclerView rv = openUpload(activity);
		View upload = (View) rv.getParent();
		// the grid starts with the goods image (not removable) and the add cell
		assertEquals(2, rv.getAdapter().getItemCount());
		assertEquals(View.GONE, cell(rv, 0).findViewById(R.id.rl_cancle).getVisibility());
		send(upload, "");
		assertEquals("请添加商品介绍哦！", ShadowToast.getTextOfLatestToast());

		// Seven photos against a limit of six gives the toast. The grid then holds goods, six
		// photos and the add cell, and the add cell at 7 is hidden because the grid is full.
		pick(activity, rv, "p1", "p2", "p3", "p4", "p5", "p6", "p7");
		assertEquals("最多选择6张", ShadowToast.getTextOfLatestToast());
		assertEquals(8, rv.getAdapter().getItemCount());
		assertEquals(View.GONE, cell(rv, 7).getVisibility());
		waitFor(() -> server.uploads.size() == 6);
		settle(500);

		// remove the second photo (p2)
		tap(cell(rv, 2).findViewById(R.id.rl_cancle));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(7, rv.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, cell(rv, 6).getVisibility());

		send(upload, "好喝的橙汁");
		waitFor(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Shares 1 to 3 are seeded, so the new share is id 4.
		JSONObject share = server.find("shares", "id", 4);
		// p2 was removed and p7 was never accepted, leaving photos 1 and 3 to 6 in order.
		assertEquals("[1, 3, 4, 5, 6]", photosOf(share).toString());
		assertTrue(current(activity) instanceof PlazaProductFragment);

		// back on the plaza tab the new share comes first
		activity.onBackPressed();
		final ListView lv = (ListView) PlazaMainFragment.getInstance().getView().findViewById(R.id.lv_list);
		waitFor(() -> lv.getChildCount() == 4);
		assertEquals("zhangsan", text(lv.getChildAt(0), R.id.username_tv));
		assertEquals("好喝的橙汁", text(lv.getChildAt(0), R.id.des_tv));
		// "1/6" counts the goods image and the five photos.
		assertEquals("1/6", text(lv.getChildAt(0), R.id.index_tv));
	}

	@Test
	public void aResendAfterRemovingThePhotosPostsNoneOfThem() throws Exception {
		putPictures();
		login("zhangsan", "123456");
		MainActivity activity = launch();
		RecyclerView rv = uploaded(activity, "p1", "p2");
		final List<String> posted = new Vector<String>();
		// This route replaces the share handler. It records imgs_path and answers code "200" as a
		// string, which the screen reports as a failed share.
		server.route((path, c) -> {
			posted.add(c.param("imgs_path"));
			return ShopServer.json("code", "200");
		}, "/app/share.htm");
		send((View) rv.getParent(), "好喝");
		waitToast("分享失败，请重试！");
		// removing p1: the next frame lays out the goods photo, p2 and the add cell, and no second add cell
		cell(rv, 1).findViewById(R.id.rl_cancle).performClick();
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
		// No holder at position 3 means removing p1 left no second add cell.
		assertEquals(null, rv.findViewHolderForAdapterPosition(3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		tap(cell(rv, 1).findViewById(R.id.rl_cancle));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		send((View) rv.getParent(), "好喝");
		waitFor(() -> posted.size() == 2);
		// With both photos removed, the second post sends an empty imgs_path.
		assertEquals("", posted.get(1));
	}

	@Test
	public void photoGridShowsItsAddCellAgainBelowSevenPhotos() throws Exception {
		MainActivity activity = launch();
		ArrayList<String> photos = new ArrayList<String>();
		for (int i = 1; i <= 7; i++) {
			photos.add(server.base() + "/img/g" + i + ".png");
		}
		// The adapter is checked on its own with seven image URLs. With seven photos, the add cell
		// at position 7 is hidden.
		MyPhotoAdapterNew adapter = new MyPhotoAdapterNew(activity, photos);
		RecyclerView rv = new RecyclerView(activity);
		rv.setLayoutManager(new GridLayoutManager(activity, 4));
		rv.setAdapter(adapter);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(rv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, cell(rv, 7).getVisibility());
		// three photos fewer: the add cell, now fifth, shows again
		photos.subList(4, 7).clear();
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, cell(rv, 4).getVisibility());
	}

	@Test
	public void aPhotoThatCannotBeReadIsLeftOut() throws Exception {
		putPictures();
		// p8 holds text, not an image. It is picked first, and only p1 reaches the server.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p8.jpg"));
		out.write("not a photo".getBytes());
		out.close();
		login("zhangsan", "123456");
		MainActivity activity = launch();
		RecyclerView rv = openUpload(activity);
		pick(activity, rv, "p8", "p1");
		waitFor(() -> server.uploads.size() == 1);
		settle(500);
		send((View) rv.getParent(), "好喝");
		waitToast("分享成功！");
		assertEquals("[1]", photosOf(server.find("shares", "id", 4)).toString());
	}

	@Test
	public void repickingSendsTheNewSelection() throws Exception {
		putPictures();
		login("zhangsan", "123456");
		MainActivity activity = launch();
		RecyclerView rv = uploaded(activity, "p1", "p2");
		// the goods photo keeps its web address first in the grid
		String goodsPhoto = String.valueOf(((SimpleDraweeView) cell(rv, 0).findViewById(R.id.iv_user_img)).getController());
		assertTrue(goodsPhoto, goodsPhoto.contains("uri=" + server.base() + "/img/"));
		// p1 and p2 come preselected: uncheck p1, add p3 and p4
		pick(activity, rv, "p1", "p3", "p4");
		// Goods photo, p2, p3, p4 and the add cell make five items.
		assertEquals(5, rv.getAdapter().getItemCount());
		// The five uploads include the two from the first pick.
		waitFor(() -> server.uploads.size() == 5);
		settle(500);
		send((View) rv.getParent(), "再选一次");
		waitFor(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The new share holds photos 2, 3 and 4, so unchecking p1 took it out of the post.
		assertEquals("[2, 3, 4]", photosOf(server.find("shares", "id", 4)).toString());
	}
}
