/*
 * Checks that the home screen shows the seed data the test server holds. The banner pager must
 * page through every ad image, and floors 1 to 4 must show their tiles, banners and goods names.
 * The test launches MainActivity and waits until two replies have arrived: the banner adapter's
 * count equals the server's ad list length, and the guess-you-like grid has children. It then
 * steps the pager one page at a time, gathering image controller strings from the whole view tree.
 * Floor records are looked up by categoryId and compared against views addressed through parallel
 * id arrays.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.IndexFragment;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home banner shows the server's ads and the floors its tiles, images and goods (seed data). */
@RunWith(RobolectricTestRunner.class)
public class HomeSeedTest extends ShopTestSupport {

	/**
	 * The controller's string form serves as searchable text that holds the image URI. A
	 * ClassCastException here means the id does not name a SimpleDraweeView.
	 */
	private static String image(View root, int id) {
		return String.valueOf(((SimpleDraweeView) root.findViewById(id)).getController());
	}

	/** The image URIs of every page the banner has shown. */
	private static void collect(View v, StringBuilder sb) {
		if (v instanceof SimpleDraweeView) {
			sb.append(((SimpleDraweeView) v).getController()).append('\n');
		}
		// Recurses depth first through every child, so pages the pager keeps beside the current
		// one are gathered too. An image may be appended more than once, which the containment
		// checks below tolerate.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	@Test
	public void bannerAndFloorsShowTheSeedData() throws Exception {
		MainActivity a = launch();
		final View home = IndexFragment.getInstance().getView();
		final ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.index_ad)).getChildAt(0);
		final JSONArray ads = server.list("ads");
		// Both conditions are needed because the banner and the guess-you-like grid are filled by
		// separate replies; checking only one would race the other.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter() != null && banner.getAdapter().getCount() == ads.length()
						&& ((ViewGroup) home.findViewById(R.id.guesslike)).getChildCount() > 0;
			}
		});
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < ads.length(); i++) {
			// Each page is made current and the looper settled, so the pager has built that page's
			// views before they are collected.
			banner.setCurrentItem(i);
			settle(100);
			collect(banner, pages);
		}
		for (int i = 0; i < ads.length(); i++) {
			// The whole collected text is the failure message, so a miss shows every URI that was
			// seen.
			assertTrue(pages.toString(), pages.indexOf("/img/" + ads.getJSONObject(i).getString("img") + ".png") >= 0);
		}

		// Row k holds the tile ids of floor k+1. Index 0 is the big tile and indexes 1 onward are
		// the small ones in order.
		int[][] tiles = { { R.id.jing_img_1, R.id.jing_img_2, R.id.jing_img_3 },
				{ R.id.re_img_1, R.id.re_img_2, R.id.re_img_3, R.id.re_img_4, R.id.re_img_5 } };
		int[] banners = { R.id.pin_banner, R.id.bi_banner };
		int[] grids = { R.id.lifelist, R.id.singleshop };
		for (int k = 0; k < 2; k++) {
			// floors 1-2: the big tile first, then the small ones in order
			JSONArray content = server.find("floors", "categoryId", "" + (k + 1)).getJSONArray("content");
			for (int j = 0, small = 1; j < content.length(); j++) {
				JSONObject t = content.getJSONObject(j);
				// small starts at 1 and advances only on non-big tiles. For example, content
				// [small, big, small] maps to row indexes 1, 0, 2.
				int id = tiles[k]["1".equals(t.getString("big")) ? 0 : small++];
				assertTrue(image(home, id), image(home, id).contains("/img/" + t.getString("img") + ".png"));
			}
			// floors 3-4: a banner over a grid of goods
			JSONObject floor = server.find("floors", "categoryId", "" + (k + 3));
			assertTrue(image(home, banners[k]).contains("/img/" + floor.getString("banner") + ".png"));
			String shown = shownTexts(home.findViewById(grids[k]));
			for (int j = 0; j < floor.getJSONArray("goods").length(); j++) {
				// Floor goods entries are ids, so each is resolved to its goods record and matched
				// by name against the grid's texts.
				String name = server.find("goods", "id", floor.getJSONArray("goods").get(j)).getString("name");
				assertTrue(shown, shown.contains(name));
			}
		}
	}
}
