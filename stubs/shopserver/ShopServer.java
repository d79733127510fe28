// Stands in for the app's shop server (R.string.http_url): a loopback HTTP server over seed data (shop-data.json) and in-memory state.
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Core: state, routes, parameters, JSON helpers and the placeholder images. Each area class
 * (UserApi, HomeApi, GoodsApi, ...) registers its paths with route() in its constructor; the
 * constructor below creates them. Seed data and every change the app's calls make live in
 * {@link #data}, one top-level array or object per section of shop-data.json.
 */
public class ShopServer {

	/** Answers one request: a JSONObject is sent as JSON, a String as an HTML page, null as 404. */
	public interface Handler {
		Object handle(String path, Call c) throws Exception;
	}

	public final int port;
	public final JSONObject data;
	/** Uploaded images by name ("up1.jpg", ...), served under /img/ like the placeholders. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer server;

	public ShopServer(int port) throws Exception {
		this.port = port;
		data = new JSONObject(readSeed());
		new UserApi(this);
		new HomeApi(this);
		new GoodsApi(this);
		new CloudApi(this);
		new CircleApi(this);
		new PlazaApi(this);
		new MoreApi(this);
	}

	public static ShopServer start(int port) throws Exception {
		final ShopServer s = new ShopServer(port);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8967);
		System.out.println("shop server on " + s.base());
	}

	private static String readSeed() throws IOException {
		InputStream in = ShopServer.class.getResourceAsStream("shop-data.json");
		byte[] b = in != null ? in.readAllBytes()
				: Files.readAllBytes(new File("stubs/shopserver/shop-data.json").toPath());
		if (in != null) in.close();
		return new String(b, StandardCharsets.UTF_8);
	}

	public void route(Handler h, String... paths) {
		for (String p : paths) routes.put(p, h);
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Object out = null;
		int status = 200;
		try {
			synchronized (this) {
				if (path.startsWith("/img/")) {
					String name = path.substring(5);
					out = uploads.containsKey(name) ? uploads.get(name) : png(name);
				} else if (routes.containsKey(path)) {
					out = routes.get(path).handle(path, new Call(this, ex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = e.toString();
		}
		String type = "text/html;charset=UTF-8";
		if (out == null) {
			status = 404;
			out = "not found: " + path;
		} else if (out instanceof JSONObject) {
			type = "application/json;charset=UTF-8";
		} else if (out instanceof byte[]) {
			type = ((byte[]) out)[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
		}
		byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** One request: its form and query parameters (UTF-8), headers and the logged-in user. */
	public static class Call {
		public final ShopServer s;
		public final HttpExchange ex;
		final Map<String, String> params = new HashMap<String, String>();

		Call(ShopServer s, HttpExchange ex) throws IOException {
			this.s = s;
			this.ex = ex;
			parse(ex.getRequestURI().getRawQuery());
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}

		private void parse(String q) {
			if (q == null) return;
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (kv.length() == 0) continue;
				params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		/** The parameter, or "" when absent. */
		public String param(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		public int intParam(String k, int def) {
			try {
				return Integer.parseInt(param(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String header(String k) {
			String v = ex.getRequestHeaders().getFirst(k);
			return v == null ? "" : v;
		}

		/** The user whose user_id and login token the call carries, else null. */
		public JSONObject user() {
			JSONObject u = s.find("users", "user_id", param("user_id"));
			return u != null && !param("token").equals("") && param("token").equals(u.optString("token")) ? u : null;
		}
	}

	// ---------- helpers for the area classes ----------

	public String base() {
		return "http://127.0.0.1:" + port;
	}

	/** Absolute URL of a data image name ("g1" → .../img/g1.png); "" stays "". */
	public String img(String name) {
		if (name == null || name.equals("")) return "";
		return base() + "/img/" + name + (name.contains(".") ? "" : ".png");
	}

	/** The section's array, created empty when the seed has none. */
	public JSONArray list(String section) {
		JSONArray a = data.optJSONArray(section);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(section, a);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return a;
	}

	/** Rows of a section whose key equals value (compared as text); key null → all rows. */
	public List<JSONObject> all(String section, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = list(section);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (key == null || String.valueOf(o.opt(key)).equals(String.valueOf(value))) out.add(o);
		}
		return out;
	}

	public JSONObject find(String section, String key, Object value) {
		List<JSONObject> l = all(section, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public boolean remove(String section, JSONObject row) {
		JSONArray a = list(section);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == row) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Largest "id" of the section plus one. */
	public int nextId(String section) {
		int max = 0;
		for (JSONObject o : all(section, null, null)) max = Math.max(max, o.optInt("id"));
		return max + 1;
	}

	/** Rows sorted by a key, numbers as numbers and text as text. */
	public static List<JSONObject> sorted(List<JSONObject> rows, final String key, final boolean desc) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key), y = b.opt(key);
				int d = x instanceof Number && y instanceof Number
						? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
						: String.valueOf(x).compareTo(String.valueOf(y));
				return desc ? -d : d;
			}
		});
		return rows;
	}

	/** The user's photo, or the placeholder avatar. */
	public String avatar(JSONObject u) {
		String p = u == null ? "" : u.optString("photo");
		return img(p.equals("") ? "avatar" : p);
	}

	/** Whether class id c is cls or below it (classes: {id, name, parent}). */
	public boolean inClass(Object c, Object cls) {
		for (int hops = 0; c != null && hops < 10; hops++) {
			if (("" + c).equals("" + cls)) return true;
			JSONObject k = find("classes", "id", c);
			c = k == null ? null : k.opt("parent");
		}
		return false;
	}

	/** The user's spending (bills of type "1"), within the month ("yyyy-MM") or all (""). */
	public double spent(Object id, String month) {
		double sum = 0;
		for (JSONObject b : all("bills", "from", id)) {
			if ("1".equals(b.optString("type")) && b.optString("time").startsWith(month)) sum += b.optDouble("number", 0);
		}
		return sum;
	}

	/** Rows from offset, at most count of them, as a JSONArray. */
	public static JSONArray page(List<JSONObject> rows, int offset, int count) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(offset, 0); i < rows.size() && a.length() < count; i++) a.put(rows.get(i));
		return a;
	}

	/** JSONObject from key/value pairs. */
	public static JSONObject json(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	public static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A number as text without a trailing ".0" (12.0 → "12", 12.5 → "12.5"). */
	public static String num(double v) {
		return v == (long) v ? "" + (long) v : "" + v;
	}

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** A 120×120 PNG in one solid colour taken from the name. */
	static byte[] png(String name) throws IOException {
		int w = 120, h = name.hashCode();
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (60 + (h & 0x7f));
			row[2 + x * 3] = (byte) (60 + ((h >> 8) & 0x7f));
			row[3 + x * 3] = (byte) (60 + ((h >> 16) & 0x7f));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		for (int y = 0; y < w; y++) d.write(row);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array());
		out.write(t);
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
