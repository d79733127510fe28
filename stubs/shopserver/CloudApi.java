// Stands in for the shop server's cloud purchase (云购) endpoints (part of ShopServer).
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud purchase. A lottery ("cloud_lotteries": {id, cloud_goods_id, period, addTime}) sells
 * goods_price numbered shares of a cloud goods ("cloud_goods", which names a shop goods); codes
 * run from 10000001 and go to the buyers in purchase order ("cloud_records": {id, lottery_id,
 * user_id, times, time with milliseconds}). Status 5 is selling; when the last share goes it is
 * 10, the next period opens and announced_date is cloud_announce_seconds later; then it is 15:
 * A = sum of the time numbers (HHmmssSSS) of the latest 50 purchases of the site up to the sale
 * that sold it out, B = a five-digit lottery number drawn for issue expect, lucky code =
 * (A + B) % shares + 10000001. The winner's delivery_status: -1 no address, 0 address given,
 * 1 shipped, 2 received. The cart is "cloud_carts" {id, user_id, lottery_id, count}; an order
 * ("cloud_orders") buys its shares when submitted (one yuan each).
 */
class CloudApi implements ShopServer.Handler {
	private static final int BASE = 10000001;
	private final ShopServer s;

	CloudApi(ShopServer s) {
		this.s = s;
		s.route(this, "/app/cloudpurchase_goods_list.htm", "/app/cloudpurchase_announced.htm",
				"/app/cloudpurchase_class_list.htm", "/app/cloudpurchase_goods_search.htm",
				"/app/cloudpurchase_lottery.htm", "/app/cloudpurchase_current_lottery.htm",
				"/app/buyer/cloudpurchase/lottery_record.htm", "/app/buyer/cloudpurchase/lottery_self_record.htm",
				"/app/buyer/cloudpurchase/cart_add.htm", "/app/buyer/cloudpurchase/cart_list.htm",
				"/app/buyer/cloudpurchase/cart_modify.htm", "/app/buyer/cloudpurchase/cart_del.htm",
				"/app/buyer/cloudpurchase/submitOrder.htm", "/app/buyer/cloudpurchase/cloudPurchaseRecord_list.htm",
				"/app/buyer/cloudpurchase/history.htm", "/app/cloudpurchase_address_save.htm",
				"/app/cloudpurchase_delivery_status.htm", "/app/cloudpurchase/getLatest50.htm",
				"/cloudbuy/getresult.htm", "/app/cloudpurchase/goods_introduce.htm");
	}

	@Override
	public Object handle(String path, ShopServer.Call c) throws Exception {
		settle();
		JSONObject u = c.user();
		JSONObject l = s.find("cloud_lotteries", "id", c.param("lottery_id"));
		int begin = c.intParam("begin_count", 0), count = c.intParam("select_count", 10);
		switch (path) {
		case "/app/cloudpurchase_class_list.htm": {
			JSONArray list = new JSONArray();
			for (JSONObject k : ShopServer.sorted(s.all("cloud_classes", null, null), "sequence", false)) {
				list.put(ShopServer.json("id", k.get("id"), "class_name", k.getString("class_name"),
						"img_url", s.img(k.getString("img")), "sequence", k.get("sequence"),
						"addTime", k.getString("addTime"), "deleteStatus", false));
			}
			return ShopServer.json("data", list);
		}
		case "/app/cloudpurchase_goods_list.htm":
		case "/app/cloudpurchase_goods_search.htm":
			return ShopServer.json("data", lotteries(goodsList(c), begin, count));
		case "/app/cloudpurchase_announced.htm":
			return ShopServer.json("data", lotteries(ShopServer.sorted(s.all("cloud_lotteries", "status", 15), "announced_date", true), begin, count));
		case "/app/buyer/cloudpurchase/history.htm": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if (l != null) {
				for (JSONObject o : s.all("cloud_lotteries", "cloud_goods_id", l.get("cloud_goods_id"))) {
					if (o.optInt("status") == 15) rows.add(o);
				}
			}
			return ShopServer.json("data", lotteries(ShopServer.sorted(rows, "period", true), begin, count));
		}
		case "/app/cloudpurchase/getLatest50.htm": {
			JSONArray list = new JSONArray();
			if (l != null) {
				for (JSONObject r : latest50(l.optString("sold_time", "9"))) {
					list.put(ShopServer.json("payTime", r.getString("time"), "payTimeStamp", timeNumber(r),
							"user_name", name(r.opt("user_id"))));
				}
			}
			return ShopServer.json("data", list);
		}
		case "/app/cloudpurchase/goods_introduce.htm":
			return introduce(s.find("cloud_goods", "id", c.param("id")));
		case "/cloudbuy/getresult.htm":
			if (l == null) return ShopServer.json("ret", "-100");
			return ShopServer.json("ret", l.optInt("status") == 15 ? "100" : "-200", "status", "" + l.get("status"),
					"lucky_code", l.optString("lucky_code"));
		}
		if (path.equals("/app/buyer/cloudpurchase/lottery_record.htm")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : l == null ? new ArrayList<JSONObject>() : records(l)) {
				rows.add(0, ShopServer.json("id", r.get("id"), "user_id", r.get("user_id"), "user_name", name(r.opt("user_id")),
						"user_photo", s.avatar(s.find("users", "user_id", r.opt("user_id"))), "purchased_times", r.getInt("times"),
						"purchased_codes", codes(l, r), "addTime", r.getString("time").substring(0, 19),
						"period", l.get("period"), "purchased_left_times", left(l), "status", "" + l.get("status")));
			}
			return ShopServer.json("data", ShopServer.page(rows, begin, count));
		}
		if (l == null && path.equals("/app/cloudpurchase_lottery.htm")) return ShopServer.json("code", -100);
		if (path.equals("/app/cloudpurchase_lottery.htm")) return ShopServer.json("data", lottery(l));
		if (path.equals("/app/cloudpurchase_current_lottery.htm")) {
			JSONObject cur = null;
			for (JSONObject o : l == null ? new ArrayList<JSONObject>() : s.all("cloud_lotteries", "cloud_goods_id", l.get("cloud_goods_id"))) {
				if (o.optInt("status") == 5) cur = o;
			}
			return ShopServer.json("data", cur == null ? new JSONObject() : lottery(cur));
		}
		if (path.equals("/app/buyer/cloudpurchase/lottery_self_record.htm")) {
			JSONArray mine = new JSONArray();
			for (JSONObject r : l == null || u == null ? new ArrayList<JSONObject>() : records(l)) {
				if (("" + r.opt("user_id")).equals("" + u.opt("user_id"))) {
					JSONArray a = codes(l, r);
					for (int i = 0; i < a.length(); i++) mine.put(a.get(i));
				}
			}
			return ShopServer.json("data", mine);
		}
		// The rest are the signed-in user's.
		if (u == null) return ShopServer.json("code", -100, "ret", "-100", "result", "FAIL",
				"data", path.endsWith("cart_add.htm") ? ShopServer.json("status", 0) : new JSONArray());
		Object uid = u.get("user_id");
		switch (path) {
		case "/app/buyer/cloudpurchase/cart_add.htm": {
			int n = c.intParam("count", 0);
			JSONObject line = cartLine(uid, c.param("lottery_id"));
			int have = line == null ? 0 : line.getInt("count");
			if (l == null || l.optInt("status") != 5 || n < 1 || have + n > left(l)) {
				return ShopServer.json("data", ShopServer.json("status", 0));
			}
			if (line == null) {
				line = ShopServer.json("id", s.nextId("cloud_carts"), "user_id", uid, "lottery_id", l.get("id"), "count", 0);
				s.list("cloud_carts").put(line);
			}
			line.put("count", have + n);
			return ShopServer.json("data", ShopServer.json("status", 1, "cart_id", line.get("id")));
		}
		case "/app/buyer/cloudpurchase/cart_list.htm": {
			JSONArray list = new JSONArray();
			for (JSONObject line : s.all("cloud_carts", "user_id", uid)) {
				JSONObject o = s.find("cloud_lotteries", "id", line.get("lottery_id"));
				if (o.optInt("status") == 5) {
					list.put(ShopServer.json("id", line.get("id"), "purchased_times", line.getInt("count"),
							"cloudPurchaseLottery", lottery(o)));
				}
			}
			return ShopServer.json("data", list);
		}
		case "/app/buyer/cloudpurchase/cart_modify.htm": {
			JSONObject line = s.find("cloud_carts", "id", c.param("cart_id"));
			int n = c.intParam("count", 0);
			if (line == null || !("" + uid).equals("" + line.get("user_id")) || n < 1) return ShopServer.json("result", "FAIL");
			line.put("count", Math.min(n, left(s.find("cloud_lotteries", "id", line.get("lottery_id")))));
			return ShopServer.json("result", "SUCCESS", "count", line.get("count"));
		}
		case "/app/buyer/cloudpurchase/cart_del.htm": {
			int gone = 0;
			for (String id : c.param("cart_ids").split(",")) {
				JSONObject line = s.find("cloud_carts", "id", id.trim());
				if (line != null && ("" + uid).equals("" + line.get("user_id")) && s.remove("cloud_carts", line)) gone++;
			}
			return ShopServer.json("result", gone > 0 ? "SUCCESS" : "FAIL");
		}
		case "/app/buyer/cloudpurchase/submitOrder.htm":
			return submit(c, uid);
		case "/app/buyer/cloudpurchase/cloudPurchaseRecord_list.htm":
			return ShopServer.json("data", myRecords(u, c.param("status"), begin, count));
		case "/app/cloudpurchase_address_save.htm":
			if (l == null || !won(l, uid) || l.optInt("delivery_status", -1) > 0) return ShopServer.json("ret", "-200");
			l.put("delivery_status", 0).put("lucky_address", ShopServer.json("username", c.param("lucky_username"),
					"address", c.param("lucky_address"), "phone", c.param("lucky_phone")));
			return ShopServer.json("ret", "100");
		default:
			if (l == null || !won(l, uid) || l.optInt("delivery_status", -1) != 1) return ShopServer.json("ret", "-200");
			l.put("delivery_status", 2);
			return ShopServer.json("ret", "100");
		}
	}

	/** Running lotteries for the goods list (class, order) or the search (keyword). */
	private List<JSONObject> goodsList(ShopServer.Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : s.all("cloud_lotteries", "status", 5)) {
			JSONObject cg = s.find("cloud_goods", "id", l.get("cloud_goods_id"));
			if (!c.param("class_id").equals("") && !c.param("class_id").equals("" + cg.get("class_id"))) continue;
			if (!c.param("keyword").equals("") && !goodsName(cg).contains(c.param("keyword").trim())) continue;
			JSONObject k = new JSONObject(l.toString());
			k.put("sort_popularity", s.all("cloud_records", "lottery_id", l.get("id")).size());
			k.put("sort_left", left(l));
			k.put("sort_price", cg.getInt("goods_price"));
			rows.add(k);
		}
		String by = c.param("orderby");
		// Popularity: most purchases; purchased_times: fewest shares left; goods_price: by
		// ordertype (desc when not given); otherwise (addTime) the newest period first.
		if (by.equals("popularity")) return ShopServer.sorted(rows, "sort_popularity", true);
		if (by.equals("purchased_times")) return ShopServer.sorted(rows, "sort_left", false);
		if (by.equals("goods_price")) return ShopServer.sorted(rows, "sort_price", !c.param("ordertype").equals("asc"));
		return ShopServer.sorted(rows, "addTime", true);
	}

	private JSONArray lotteries(List<JSONObject> rows, int begin, int count) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = Math.max(begin, 0); i < rows.size() && out.length() < count; i++) {
			out.put(lottery(s.find("cloud_lotteries", "id", rows.get(i).get("id"))));
		}
		return out;
	}

	/** A lottery as the screens read it, with its goods as cloudPurchaseGoods. */
	private JSONObject lottery(JSONObject l) throws Exception {
		JSONObject cg = s.find("cloud_goods", "id", l.get("cloud_goods_id"));
		int status = l.getInt("status");
		JSONObject o = ShopServer.json("id", l.get("id"), "status", "" + status, "goods_id", cg.get("goods_id"),
				"period", l.get("period"), "purchased_times", sold(l), "purchased_left_times", left(l),
				"addTime", l.getString("addTime"), "deleteStatus", false, "announced_date", l.optString("announced_date"),
				"lucky_code", l.optString("lucky_code"), "delivery_status", l.optInt("delivery_status", -1));
		if (status >= 10) {
			long a = 0;
			for (JSONObject r : latest50(l.getString("sold_time"))) a += timeNumber(r);
			o.put("expect", l.getString("expect")).put("user_time_num_count", a).put("lottery_num", l.optInt("lottery_num", -1));
		}
		if (status == 15) {
			Object w = l.get("winner");
			o.put("user_id", w).put("lucky_username", name(w)).put("lucky_userphoto", s.avatar(s.find("users", "user_id", w)))
					.put("lucky_usertimes", times(l, w));
		}
		JSONObject g = s.find("goods", "id", cg.get("goods_id"));
		List<String> photos = GoodsApi.photos(g);
		JSONArray second = new JSONArray();
		for (int i = 1; i < photos.size(); i++) second.put(s.img(photos.get(i)));
		o.put("cloudPurchaseGoods", ShopServer.json("id", cg.get("id"), "goods_id", cg.get("goods_id"),
				"class_id", cg.get("class_id"), "goods_name", g.getString("name"), "goods_price", cg.getInt("goods_price"),
				"least_rmb", cg.getInt("least_rmb"), "primary_photo", s.img(photos.get(0)), "secondary_photo", second,
				"goods_description", g.optString("detail"), "goods_detail", g.optString("detail"),
				"addTime", cg.getString("addTime"), "deleteStatus", false));
		return o;
	}

	/**
	 * Moves every lottery on: a new one is counted (5, or 10 when its records fill it), a
	 * counting-down one whose announced_date has come is drawn.
	 */
	private void settle() throws Exception {
		long now = System.currentTimeMillis();
		for (JSONObject l : s.all("cloud_lotteries", null, null)) {
			if (!l.has("status")) {
				l.put("status", 5);
				List<JSONObject> rows = records(l);
				if (!rows.isEmpty() && left(l) <= 0) soldOut(l, rows.get(rows.size() - 1).getString("time"));
			}
			if (l.getInt("status") == 10 && now >= date("yyyy-MM-dd HH:mm:ss", l.getString("announced_date"))) draw(l);
		}
	}

	private void soldOut(JSONObject l, String time) throws Exception {
		long at = date("yyyy-MM-dd HH:mm:ss.SSS", time) + 1000L * s.data.optInt("cloud_announce_seconds", 30);
		l.put("status", 10).put("sold_time", time).put("announced_date", format("yyyy-MM-dd HH:mm:ss", at))
				.put("expect", format("yyyyMMddHHmm", at));
		int last = 0;
		for (JSONObject o : s.all("cloud_lotteries", "cloud_goods_id", l.get("cloud_goods_id"))) last = Math.max(last, o.getInt("period"));
		if (last == l.getInt("period")) {
			s.list("cloud_lotteries").put(ShopServer.json("id", s.nextId("cloud_lotteries"), "cloud_goods_id",
					l.get("cloud_goods_id"), "period", last + 1, "addTime", ShopServer.now("yyyy-MM-dd HH:mm:ss"), "status", 5));
		}
	}

	private void draw(JSONObject l) throws Exception {
		long a = 0;
		for (JSONObject r : latest50(l.getString("sold_time"))) a += timeNumber(r);
		int b = new Random(date("yyyy-MM-dd HH:mm:ss", l.getString("announced_date"))).nextInt(100000);
		int lucky = (int) ((a + b) % total(l)) + BASE;
		for (JSONObject r : records(l)) {
			JSONArray codes = codes(l, r);
			if (lucky >= codes.getInt(0) && lucky <= codes.getInt(codes.length() - 1)) l.put("winner", r.get("user_id"));
		}
		l.put("status", 15).put("lottery_num", b).put("lucky_code", "" + lucky);
		if (!l.has("delivery_status")) l.put("delivery_status", -1);
	}

	/** Buys the shares of orderInfo {lottery_id: times} at once, or none when one cannot be had. */
	private JSONObject submit(ShopServer.Call c, Object uid) throws Exception {
		JSONObject info;
		try {
			info = new JSONObject(c.param("orderInfo"));
		} catch (Exception e) {
			return ShopServer.json("code", -300);
		}
		JSONArray ids = info.names();
		if (ids == null) return ShopServer.json("code", -300);
		int price = 0;
		for (int i = 0; i < ids.length(); i++) {
			JSONObject l = s.find("cloud_lotteries", "id", ids.getString(i));
			int n = info.optInt(ids.getString(i), 0);
			if (l == null || l.getInt("status") != 5 || n < 1 || n > left(l)) return ShopServer.json("code", -200);
			price += n;
		}
		String time = ShopServer.now("yyyy-MM-dd HH:mm:ss.SSS");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject l = s.find("cloud_lotteries", "id", ids.getString(i));
			s.list("cloud_records").put(ShopServer.json("id", s.nextId("cloud_records"), "lottery_id", l.get("id"),
					"user_id", uid, "times", info.getInt(ids.getString(i)), "time", time));
			JSONObject line = cartLine(uid, "" + l.get("id"));
			if (line != null) s.remove("cloud_carts", line);
			if (left(l) == 0) soldOut(l, time);
		}
		int id = s.nextId("cloud_orders");
		String sn = "CP" + ShopServer.now("yyyyMMddHHmmss") + id;
		s.list("cloud_orders").put(ShopServer.json("id", id, "order_sn", sn, "user_id", uid, "price", price,
				"addTime", time.substring(0, 19), "orderInfo", info));
		return ShopServer.json("code", 100, "data", ShopServer.json("odrdersn", sn, "price", price, "id", id));
	}

	/** One row per lottery the user joined, newest first; status "5" not yet drawn, "15" drawn. */
	private JSONArray myRecords(JSONObject u, String status, int begin, int count) throws Exception {
		Object uid = u.get("user_id");
		List<JSONObject> joined = new ArrayList<JSONObject>();
		List<String> seen = new ArrayList<String>();
		List<JSONObject> mine = ShopServer.sorted(s.all("cloud_records", "user_id", uid), "time", true);
		for (JSONObject r : mine) {
			JSONObject l = s.find("cloud_lotteries", "id", r.get("lottery_id"));
			if (seen.contains("" + l.get("id"))) continue;
			seen.add("" + l.get("id"));
			boolean drawn = l.getInt("status") == 15;
			if (status.equals("5") && drawn || status.equals("15") && !drawn) continue;
			JSONArray codes = new JSONArray();
			for (JSONObject m : records(l)) {
				if (("" + m.opt("user_id")).equals("" + uid)) {
					JSONArray a = codes(l, m);
					for (int i = 0; i < a.length(); i++) codes.put(a.get(i));
				}
			}
			joined.add(ShopServer.json("id", r.get("id"), "user_id", uid, "user_name", u.getString("userName"),
					"status", won(l, uid) ? "1" : "0", "purchased_times", codes.length(), "purchased_codes", codes,
					"period", l.get("period"), "purchased_left_times", left(l), "deleteStatus", false,
					"addTime", r.getString("time").substring(0, 19), "cloudPurchaseLottery", lottery(l)));
		}
		return ShopServer.page(joined, begin, count);
	}

	/** The cloud goods' description page. */
	private String introduce(JSONObject cg) throws Exception {
		if (cg == null) return ShopServer.html("商品不存在", "<p>商品不存在</p>");
		JSONObject g = s.find("goods", "id", cg.get("goods_id"));
		StringBuilder b = new StringBuilder("<h3>").append(g.getString("name")).append("</h3><p>总需")
				.append(cg.get("goods_price")).append("人次</p><p>").append(g.optString("detail")).append("</p>");
		for (String p : GoodsApi.photos(g)) b.append("<img src=\"").append(s.img(p)).append("\" width=\"100%\">");
		return ShopServer.html(g.getString("name"), b.toString());
	}

	// ---------- helpers ----------

	/** The lottery's purchases in order, as they took their codes. */
	private List<JSONObject> records(JSONObject l) {
		return ShopServer.sorted(s.all("cloud_records", "lottery_id", l.opt("id")), "id", false);
	}

	/** The codes a purchase took: the next ones after those of the earlier purchases. */
	private JSONArray codes(JSONObject l, JSONObject r) {
		int first = BASE;
		for (JSONObject o : records(l)) {
			if (o == r) break;
			first += o.optInt("times");
		}
		JSONArray a = new JSONArray();
		for (int i = 0; i < r.optInt("times"); i++) a.put(first + i);
		return a;
	}

	/** The latest 50 purchases of the whole site at or before time, newest first. */
	private List<JSONObject> latest50(String time) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : ShopServer.sorted(s.all("cloud_records", null, null), "time", true)) {
			if (r.optString("time").compareTo(time) <= 0 && rows.size() < 50) rows.add(r);
		}
		return rows;
	}

	/** A purchase's time as a number: "2016-10-02 09:15:22.318" → 91522318. */
	private static long timeNumber(JSONObject r) {
		return Long.parseLong(r.optString("time").substring(11).replaceAll("[^0-9]", ""));
	}

	private int total(JSONObject l) {
		return s.find("cloud_goods", "id", l.opt("cloud_goods_id")).optInt("goods_price");
	}

	private int sold(JSONObject l) {
		return times(l, null);
	}

	private int left(JSONObject l) {
		return total(l) - sold(l);
	}

	/** Shares the user (all users when null) bought in the lottery. */
	private int times(JSONObject l, Object uid) {
		int n = 0;
		for (JSONObject r : s.all("cloud_records", "lottery_id", l.opt("id"))) {
			if (uid == null || ("" + uid).equals("" + r.opt("user_id"))) n += r.optInt("times");
		}
		return n;
	}

	private boolean won(JSONObject l, Object uid) {
		return l.optInt("status") == 15 && ("" + uid).equals("" + l.opt("winner"));
	}

	private JSONObject cartLine(Object uid, String lotteryId) {
		for (JSONObject line : s.all("cloud_carts", "user_id", uid)) {
			if (("" + line.opt("lottery_id")).equals(lotteryId)) return line;
		}
		return null;
	}

	private String goodsName(JSONObject cg) {
		JSONObject g = s.find("goods", "id", cg.opt("goods_id"));
		return g == null ? "" : g.optString("name");
	}

	private String name(Object uid) {
		JSONObject u = s.find("users", "user_id", uid);
		return u == null ? "" : u.optString("userName");
	}

	private static long date(String pattern, String text) throws Exception {
		return new SimpleDateFormat(pattern).parse(text).getTime();
	}

	private static String format(String pattern, long t) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}
}
