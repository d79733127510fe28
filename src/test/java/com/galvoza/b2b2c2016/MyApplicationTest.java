/*
 * Confirms that starting the app creates MyApplication, initialises Fresco, and copies each key
 * from its string resource into the matching Constants field.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galvoza.b2b2c2016.contants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startInitialisesFrescoAndCopiesTheKeys() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertTrue(Fresco.hasBeenInitialized());
		// Each line pairs a resource with the static field it must equal, so a field left unset at
		// start fails here.
		assertEquals(app.getString(R.string.wx_contants), Constants.WECHAT_API_KEY);
		assertEquals(app.getString(R.string.baidu_contants), Constants.BAIDU_PUSH_API_KEY);
		assertEquals(app.getString(R.string.qq_contants), Constants.QQ_API_KEY);
		assertEquals(app.getString(R.string.wb_contants), Constants.WEIBO_API_KEY);
		assertEquals(app.getString(R.string.red_contants), Constants.REDIRECT_URL);
		assertEquals(app.getString(R.string.scope_contants), Constants.SCOPE);
		assertEquals(app.getString(R.string.phone_contants), Constants.phone_reg);
		assertEquals(app.getString(R.string.uppay_contants), Constants.UPPAY_NORMAL);
		assertEquals(app.getString(R.string.uppaytest_contants), Constants.UPPAY_TEST);
	}
}
