package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.UserCenterFragment;

import java.util.concurrent.Callable;


/** What the account and wallet tests share: reaching the user centre tab and waiting for a screen. */
public abstract class AccountTestSupport extends ShopTestSupport {

	/** Launches the app and opens the user centre through its tab. */
	protected MainActivity userCentre() throws Exception {
		MainActivity a = launch();
		tap(a.findViewById(R.id.tab_user));
		waitShown(a, UserCenterFragment.class);
		return a;
	}

	protected static void waitShown(final Activity a, final Class<?> screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isInstance(current(a)) && current(a).isResumed();
			}
		});
	}

	/** The activity that the given one started last, checked by class. */
	protected static Intent started(Activity a, Class<?> activity) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(activity.getName(), i.getComponent().getClassName());
		return i;
	}
}
