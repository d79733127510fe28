/*
 * Tests the shared building blocks without the shop server. NormalPostRequest is sent through the
 * app's single Volley queue to a local JDK HttpServer, which records the decoded form and the
 * verify header. FastDoubleClickTools is checked against the main looper's clock, and
 * PullToRefreshListView is driven by synthetic drags. post() starts the peer, queues the request
 * from a bare Activity, and waits until either listener sets the result. It stops the peer in
 * finally, even when the wait fails.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parts the screens rest on: the form POST, the double-tap guard and the pull-to-refresh list. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	/** A one-shot HTTP peer that records the form it gets and answers the given body. */
	private static HttpServer peer(final String answer, final AtomicReference<String> form, final AtomicReference<String> verify)
			throws Exception {
		// Port 0 lets the system choose a free port, which post reads back through getAddress().
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Decoding the whole body turns an encoded '&' inside a value back into a
				// separator, so the checks below look only at count and user_id, whose values hold
				// none.
				form.set(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
				verify.set(ex.getRequestHeaders().getFirst("verify"));
				byte[] b = answer.getBytes("UTF-8");
				// The body length is given in bytes, and closing the stream ends the exchange.
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		});
		s.start();
		return s;
	}

	private Object post(String answer, Map params, AtomicReference<String> form, AtomicReference<String> verify)
			throws Exception {
		HttpServer s = peer(answer, form, verify);
		// Both listeners write the same reference: a JSONObject on success, a VolleyError on
		// failure. Callers tell them apart with instanceof.
		final AtomicReference<Object> result = new AtomicReference<Object>();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			MySingleRequestQueue.getInstance(activity).getRequestQueue().add(new NormalPostRequest(activity,
					"http://127.0.0.1:" + s.getAddress().getPort() + "/app/x.htm", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							result.set(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							result.set(error);
						}
					}, params));
			ShopTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return result.get() != null;
				}
			});
		} finally {
			// A delay of 0 stops the peer at once, whether the wait succeeded or threw.
			s.stop(0);
		}
		return result.get();
	}

	@Test
	public void normalPostRequestSendsTheMapAsFormFieldsAndParsesTheAnswer() throws Exception {
		// The request is expected to read verify from the "user" preferences and send it as a
		// header.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("verify", "v-123").commit();
		Map params = new HashMap();
		params.put("count", 10);
		// A null value must be sent as an empty field, giving "user_id=".
		params.put("user_id", null);
		params.put("name", "茶 & 咖啡");
		AtomicReference<String> form = new AtomicReference<String>();
		AtomicReference<String> verify = new AtomicReference<String>();
		Object answer = post("{\"code\":100,\"list\":[1,2]}", params, form, verify);
		assertTrue(answer instanceof JSONObject);
		assertEquals(100, ((JSONObject) answer).getInt("code"));
		List<String> fields = new ArrayList<String>();
		for (String kv : form.get().split("&")) {
			fields.add(kv);
		}
		assertTrue(fields.contains("count=10"));
		assertTrue(fields.contains("user_id="));
		assertEquals("v-123", verify.get());
	}

	@Test
	public void normalPostRequestHandsAnAnswerThatIsNoJsonToTheErrorListener() throws Exception {
		// A body that is not JSON must arrive at the error listener as a ParseError, never at the
		// response listener.
		Object answer = post("<html>error</html>", new HashMap(), new AtomicReference<String>(), new AtomicReference<String>());
		assertTrue(answer instanceof ParseError);
	}

	@Test
	public void fastDoubleClickAcceptsATapAndRefusesAnImmediateSecondOne() throws Exception {
		// The reset keeps an earlier test's tap from making this first call a refused one.
		ShopTestSupport.resetTapClock();
		assertTrue(FastDoubleClickTools.isClickAllowed());
		assertFalse(FastDoubleClickTools.isClickAllowed());
		// Advancing the looper clock 600 ms moves past the guard's interval, so the third call is
		// allowed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(FastDoubleClickTools.isClickAllowed());
	}

	@Test
	public void pullToRefreshListViewRefreshesOnAPullFromTheTopAndReportsTheLastItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView view = new PullToRefreshListView(activity);
		List<String> rows = new ArrayList<String>();
		// Forty rows overflow the screen, so the list can be scrolled away from its top for the
		// second drag.
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		final int[] refreshed = {0};
		final int[] lastVisible = {0};
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshed[0]++;
			}
		});
		view.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				lastVisible[0]++;
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();

		// A downward drag from y 100 to 700 while at the top fires exactly one refresh.
		// onRefreshComplete then resets the view.
		ShopTestSupport.drag(view, 100, 700, 10);
		assertEquals(1, refreshed[0]);
		view.onRefreshComplete();

		assertEquals(0, lastVisible[0]);
		// Selecting the last row leaves the top, so the short upward drag from 400 to 380 must not
		// refresh and instead reports the last item visible.
		view.getRefreshableView().setSelection(39);
		shadowOf(Looper.getMainLooper()).idle();
		ShopTestSupport.drag(view, 400, 380, 10);
		assertEquals(1, refreshed[0]);
		assertTrue(lastVisible[0] > 0);
	}
}
