package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * What the tests share: the shop-server replacement on the port of R.string.http_url with fresh seed state for
 * each test, waiting for the server's answers on the main looper, logging in, and reading what a screen shows.
 */
public abstract class ShopTestSupport {
	protected ShopServer server;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		resetTapClock();
		watchRequests();
		server = ShopServer.start(Uri.parse(context().getString(R.string.http_url)).getPort());
	}

	@After
	public void stopServer() {
		if (controller != null) {
			// the tab fragments are static singletons: they must leave this activity before the next test's
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** The requests that the app's shared Volley queue has not answered yet. */
	private static final Set<Request<?>> unanswered = Collections.synchronizedSet(new HashSet<Request<?>>());
	private static boolean watching;

	private static void watchRequests() {
		if (!watching) {
			watching = true;
			MySingleRequestQueue.getInstance(context()).getRequestQueue()
					.addRequestEventListener(new RequestQueue.RequestEventListener() {
						@Override
						public void onRequestEvent(Request<?> request, int event) {
							if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
								unanswered.add(request);
							} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
								unanswered.remove(request);
							}
						}
					});
		}
		unanswered.clear();
	}

	/** Waits until every request made through the app's shared queue is answered: a late answer could overwrite a later one. */
	protected static void waitAnswered() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return unanswered.isEmpty();
			}
		});
	}

	/** Taps, then waits until the app's requests are answered. */
	protected static void tapAndAnswer(View view) throws Exception {
		tap(view);
		waitAnswered();
	}

	/** Robolectric starts each test's clock anew while FastDoubleClickTools keeps the last tap's time in a static. */
	protected static void resetTapClock() throws Exception {
		java.lang.reflect.Field last = com.galvoza.b2b2c2016.utils.FastDoubleClickTools.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, Long.MIN_VALUE / 2);
	}

	/** Taps a view as a person does: past FastDoubleClickTools' interval since the last tap. */
	protected static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the login screen's name and password and taps its login button. */
	protected static void submit(LoginActivity l, String name, String password) {
		((EditText) l.findViewById(R.id.edittext_login_username)).setText(name);
		((EditText) l.findViewById(R.id.edittext_login_password)).setText(password);
		tap(l.findViewById(R.id.button_login));
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return context().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (the app's Volley answers arrive there), at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets the app's pending requests answer: runs the looper for the given time. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the server as the app does (form POST) and returns its JSON answer. */
	protected JSONObject post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return new JSONObject(body);
	}

	/** Logs in on the server and stores the answer in prefs "user" as LoginFragment does. */
	protected void login(String userName, String password) throws Exception {
		JSONObject r = post("/app/galvoza_user_login.htm", "userName", userName, "password", password);
		prefs().edit().putString("userName", r.getString("userName")).putString("user_id", r.getString("user_id"))
				.putString("token", r.getString("token")).putString("verify", r.getString("verify"))
				.putString("user_type", r.getString("user_type")).commit();
	}

	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** The fragment shown in index_top, as BaseActivity sees it. */
	protected static Fragment current(Activity activity) {
		return ((com.galvoza.b2b2c2016.activity.BaseActivity) activity).getCurrentfragment();
	}

	/** Waits until the text view shows the text. */
	protected static void waitText(final View root, final int id, final String shown) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root, id).equals(shown);
			}
		});
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(final String shown) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.equals(toast());
			}
		});
	}

	/** A finger drag from one height of the view to another in ten moves stepMillis apart; then the views settle. */
	protected static void drag(View view, float fromY, float toY, int stepMillis) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMillis, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * stepMillis, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** All texts a view tree shows, one per line: what a person would read. */
	protected static String shownTexts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into target/screenshots/<name>.png. */
	protected static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Fresco starts fading an image in at its first draw, on a clock that stands still under Robolectric
		decor.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}
}
