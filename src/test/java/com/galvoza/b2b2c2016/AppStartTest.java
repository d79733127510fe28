/*
 * Launches the app, waits until the home floors show the first goods name from the test server's
 * data, then checks that the home fragment sits in index_top, that the navigator fragment fills a
 * visible index_bottom, and that a screenshot of the home screen is produced.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.IndexFragment;
import com.galvoza.b2b2c2016.fragment.IndexNavigatiorFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ShopTestSupport {

	@Test
	public void launcherOpensHomeTabOverTheTabBar() throws Exception {
		final MainActivity activity = launch();
		// the home floors come from the server replacement; then give Fresco time to draw their images
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shownTexts(activity.getWindow().getDecorView()).contains(server.data.getJSONArray("goods").getJSONObject(0).getString("name"));
			}
		});
		settle(1500);
		// Both fragments are reached through getInstance(), so identity is compared with
		// assertSame rather than by class.
		assertSame(IndexFragment.getInstance(), current(activity));
		assertEquals(R.id.index_top, ((View) IndexFragment.getInstance().getView().getParent()).getId());
		assertSame(IndexNavigatiorFragment.getInstance(), activity.getFragmentManager().findFragmentById(R.id.index_bottom));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.index_bottom).getVisibility());
		// Prints the shown texts so the run's output records what the home screen held.
		System.out.println(shownTexts(activity.getWindow().getDecorView()));
		assertTrue(screenshot(activity, "home").length() > 0);
	}
}
