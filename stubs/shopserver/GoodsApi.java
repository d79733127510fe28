// Stands in for the shop server's goods page endpoints (part of ShopServer).
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Goods page: details, specs with per-choice price and stock ("gsp" keyed by the chosen value
 * ids joined with commas), level prices, delivery areas and fees, reviews, favourites, cart
 * lines (state "carts": {id, user_id ("" for a guest), goods_id, gsp, count, price}) and the
 * description and share pages.
 */
class GoodsApi implements ShopServer.Handler {
	private final ShopServer s;

	GoodsApi(ShopServer s) {
		this.s = s;
		s.route(this, "/app/goods.htm", "/app/goods_specs.htm", "/app/load_goods_gsp.htm",
				"/app/query_goodsActivity_price.htm", "/app/goods_trans_fee.htm", "/app/area_load.htm",
				"/app/goods_evaluate.htm", "/app/goods_favorite_save.htm", "/app/add_goods_cart.htm",
				"/app/add_f_code_goods_cart.htm", "/app/goods_introduce.htm", "/wap/goods.htm");
	}

	@Override
	public Object handle(String path, ShopServer.Call c) throws Exception {
		JSONObject u = c.user();
		JSONObject g = s.find("goods", "id", c.param("goods_id").equals("") ? c.param("id") : c.param("goods_id"));
		if (path.equals("/app/area_load.htm")) {
			JSONArray list = new JSONArray();
			for (JSONObject a : s.all("areas", "parent", c.param("id").equals("") ? "0" : c.param("id"))) {
				list.put(ShopServer.json("id", a.getInt("id"), "name", a.getString("name")));
			}
			return ShopServer.json("area_list", list);
		}
		if (path.startsWith("/wap/") || path.endsWith("introduce.htm")) return page(path, g);
		if (g == null) return ShopServer.json("code", path.endsWith("add_goods_cart.htm") ? -1 : -500, "ret", false);
		switch (path) {
		case "/app/goods.htm":
			return goods(c, g, u);
		case "/app/goods_specs.htm": {
			JSONArray list = new JSONArray();
			JSONArray specs = g.optJSONArray("specs");
			for (int i = 0; specs != null && i < specs.length(); i++) {
				JSONObject sp = specs.getJSONObject(i);
				list.put(ShopServer.json("spec_key", sp.getString("key"), "spec_values", sp.getJSONArray("values")));
			}
			return ShopServer.json("spec_list", list);
		}
		case "/app/load_goods_gsp.htm": {
			double price = price(g, c.param("gsp"));
			return ShopServer.json("count", stock(g, c.param("gsp")), "price", price, "act_price", actPrice(g, price, u));
		}
		case "/app/query_goodsActivity_price.htm":
			if (u == null) return ShopServer.json("code", -400);
			return ShopServer.json("level_name", u.optString("level_name"), "act_rate", rate(u),
					"act_price", ShopServer.money(g.getDouble("price") * rate(u) / 10));
		case "/app/goods_trans_fee.htm": {
			List<JSONObject> areas = s.all("areas", "name", c.param("current_city"));
			return ShopServer.json("trans_information", areas.isEmpty() ? "该地区暂不配送" : fee(g, areas.get(areas.size() - 1)));
		}
		case "/app/goods_evaluate.htm":
			return ShopServer.json("ret", "true", "eva_list",
					ShopServer.page(reviews(g), c.intParam("beginCount", 0), c.intParam("selectCount", 10)));
		case "/app/goods_favorite_save.htm":
			return ShopServer.json("code", favourite(c.param("type"), g, u));
		case "/app/add_goods_cart.htm":
			return addCart(c, g, u, false);
		default:
			return addCart(c, g, u, true);
		}
	}

	private JSONObject goods(ShopServer.Call c, JSONObject g, JSONObject u) throws Exception {
		if (u != null && mark(u, g, "footprints") == null) {
			s.list("footprints").put(ShopServer.json("user_id", u.get("user_id"), "goods_id", g.get("id")));
		}
		JSONArray photos = new JSONArray();
		for (String p : photos(g)) photos.put(s.img(p));
		List<JSONObject> reviews = reviews(g);
		int well = 0;
		for (JSONObject r : reviews) well += r.getInt("score") >= 4 ? 1 : 0;
		JSONObject o = ShopServer.json("goods_name", g.getString("name"), "goods_photos", photos,
				"goods_photos_small", s.img(photos(g).get(0)), "goods_current_price", g.get("price"),
				"cash_coupon", g.optInt("coupon"), "goods_inventory", stock(g, null),
				"favorite", u != null && mark(u, g, "favorites") != null,
				"goods_choice_type", g.optInt("choice_type"), "huiLife_type", g.optString("huiLife_type", "0"),
				"caiShen_type", g.optString("caiShen_type", "0"), "evaluate_count", reviews.size(),
				"goods_well_evaluate", (reviews.isEmpty() ? 100 : well * 100 / reviews.size()) + "%",
				"consult_count", g.optInt("consult_count"), "status", g.optString("status"),
				"status_info", g.optString("status_info"), "trans_information", fee(g, null), "goods_type", 0);
		if (g.has("ad_words")) o.put("goods_ad_words", g.getString("ad_words"));
		// The delivery city the app sends as province + city name.
		for (JSONObject city : s.all("areas", null, null)) {
			JSONObject prov = s.find("areas", "id", city.opt("parent"));
			if (prov != null && c.param("cityName").equals(prov.getString("name") + city.getString("name"))) {
				o.put("area_id", city.get("id")).put("trans_information", fee(g, city));
			}
		}
		JSONObject store = s.find("stores", "id", g.opt("store_id"));
		if (store != null) {
			double rate = (store.getDouble("description_evaluate") + store.getDouble("service_evaluate")
					+ store.getDouble("ship_evaluate")) / 3;
			o.put("goods_type", 1).put("store_status", store.optInt("status", 15))
					.put("store_status_info", store.optString("status_info"))
					.put("store_info", ShopServer.json("store_id", store.get("id"), "store_name", store.getString("name"),
							"store_logo", s.img(store.getString("logo")),
							"description_evaluate", store.get("description_evaluate"),
							"service_evaluate", store.get("service_evaluate"), "ship_evaluate", store.get("ship_evaluate"),
							"store_goods_count", s.all("goods", "store_id", store.get("id")).size(),
							"store_concern_count", store.optInt("concern_count"), "store_rate", Math.round(rate * 10) / 10.0));
		}
		JSONObject pre = g.optJSONObject("presale");
		if (pre != null) {
			o.put("advance_ding", "" + pre.get("ding")).put("advance_wei", "" + pre.get("wei"))
					.put("advance_ding_pay", "" + (ShopServer.now("yyyy-MM-dd HH:mm:ss").compareTo(pre.getString("ding_end")) < 0))
					.put("ding_pay_end", pre.getString("ding_end")).put("wei_pay_end", pre.getString("wei_end"))
					.put("ship_Date", pre.getString("ship"));
		}
		return o;
	}

	static List<String> photos(JSONObject g) {
		List<String> l = new ArrayList<String>();
		JSONArray p = g.optJSONArray("photos");
		for (int i = 0; p != null && i < p.length(); i++) l.add(p.optString(i));
		if (l.isEmpty()) l.add("g" + g.opt("id"));
		return l;
	}

	/** The spec choice's stock, else the goods' (all choices summed when none is named). */
	private int stock(JSONObject g, String gsp) {
		JSONObject map = g.optJSONObject("gsp");
		if (map == null) return g.optInt("inventory");
		if (gsp != null && map.has(gsp)) return map.optJSONObject(gsp).optInt("count");
		int sum = 0;
		for (String k : names(map)) sum += map.optJSONObject(k).optInt("count");
		return gsp == null || gsp.equals("") ? sum : 0;
	}

	private double price(JSONObject g, String gsp) {
		JSONObject map = g.optJSONObject("gsp");
		JSONObject v = map == null ? null : map.optJSONObject(gsp);
		return v != null && v.has("price") ? v.optDouble("price") : g.optDouble("price");
	}

	/** A promotion (促销) gives logged-in users their level's rate; an activity price holds for all. */
	private double actPrice(JSONObject g, double price, JSONObject u) {
		if ("促销".equals(g.optString("status"))) return u == null ? 0 : ShopServer.money(price * rate(u) / 10);
		return g.optDouble("act_price", 0);
	}

	private double rate(JSONObject u) {
		JSONObject levels = s.data.optJSONObject("levels");
		return levels == null ? 10 : levels.optDouble(u.optString("level_name"), 10);
	}

	/** Delivery fee text: the goods' fee plus the extra fee of the area or any area above it. */
	private String fee(JSONObject g, JSONObject area) {
		double fee = g.optDouble("trans_fee", 0);
		for (int hops = 0; area != null && hops < 5; hops++) {
			fee += area.optDouble("extra_fee", 0);
			area = s.find("areas", "id", area.opt("parent"));
		}
		return fee == 0 ? "快递：免运费" : "快递：" + ShopServer.num(fee) + "元";
	}

	/** Reviews newest first, as rows {user_img, user, addTime, content} plus score. */
	private List<JSONObject> reviews(JSONObject g) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : s.all("evaluates", "goods_id", g.get("id"))) {
			JSONObject u = s.find("users", "user_id", e.opt("user_id"));
			rows.add(ShopServer.json("user_img", s.avatar(u),
					"user", u == null ? "" : u.getString("userName"), "addTime", e.getString("time"),
					"content", e.optString("content"), "score", e.optInt("score", 5)));
		}
		return ShopServer.sorted(rows, "addTime", true);
	}

	/** The user's row for the goods in "favorites" or "footprints". */
	private JSONObject mark(JSONObject u, JSONObject g, String section) {
		for (JSONObject f : s.all(section, "user_id", u.opt("user_id"))) {
			if (("" + f.opt("goods_id")).equals("" + g.opt("id"))) return f;
		}
		return null;
	}

	/** 200 now favourited, 300 not any more, -300 already favourited, -400 not logged in, -500 bad type. */
	private int favourite(String type, JSONObject g, JSONObject u) throws Exception {
		if (u == null) return -400;
		JSONObject f = mark(u, g, "favorites");
		if (type.equals("add")) {
			if (f != null) return -300;
			s.list("favorites").put(ShopServer.json("user_id", u.get("user_id"), "goods_id", g.get("id")));
			return 200;
		}
		if (!type.equals("del")) return -500;
		if (f != null) s.remove("favorites", f);
		return 300;
	}

	/**
	 * A cart line for the user, or for a guest (no user_id) whose lines are the ids it keeps in
	 * cart_mobile_ids. The same goods and choice again adds to the line (code 1; a guest gets no
	 * new id). Codes: 0 new line, -1 failed, -2 off the shelf, -3 not enough stock. An F-code buy
	 * uses up one of the goods' codes and answers ret true/false.
	 */
	private JSONObject addCart(ShopServer.Call c, JSONObject g, JSONObject u, boolean fcode) throws Exception {
		String uid = c.param("user_id"), gsp = c.param("gsp");
		boolean guest = uid.equals("");
		int count = c.intParam("count", 1);
		JSONObject store = s.find("stores", "id", g.opt("store_id"));
		int fail = 0;
		if (!guest && u == null || count < 1 || store != null && store.optInt("status", 15) != 15
				|| fcode != "F码".equals(g.optString("status"))) {
			fail = -1;
		} else if (g.optBoolean("off_shelf")) {
			fail = -2;
		}
		JSONObject line = null;
		List<String> ids = Arrays.asList(c.param("cart_mobile_ids").split(","));
		for (JSONObject l : s.all("carts", "goods_id", g.get("id"))) {
			if (!fcode && gsp.equals(l.optString("gsp")) && !l.has("f_code")
					&& (guest ? l.optString("user_id").equals("") && ids.contains("" + l.get("id")) : uid.equals(l.optString("user_id")))) {
				line = l;
			}
		}
		int have = line == null ? 0 : line.getInt("count");
		if (fail == 0 && have + count > stock(g, gsp)) fail = -3;
		JSONArray codes = g.optJSONArray("f_codes");
		int code = -1;
		for (int i = 0; fcode && codes != null && i < codes.length(); i++) {
			if (codes.getString(i).equals(c.param("f_code"))) code = i;
		}
		if (fcode && (fail != 0 || code < 0)) return ShopServer.json("ret", false);
		if (fail != 0) return ShopServer.json("code", fail);
		if (line != null) {
			line.put("count", have + count);
			return ShopServer.json("code", 1, "cart_id", guest ? "" : "" + line.get("id"));
		}
		double price = price(g, gsp), act = actPrice(g, price, u);
		line = ShopServer.json("id", s.nextId("carts"), "user_id", uid, "goods_id", g.get("id"), "gsp", gsp,
				"count", count, "price", act > 0 ? act : price, "area_id", c.param("area_id"));
		s.list("carts").put(line);
		if (!fcode) return ShopServer.json("code", 0, "cart_id", "" + line.get("id"));
		line.put("f_code", codes.remove(code));
		return ShopServer.json("ret", true, "cart_mobile_id", "" + line.get("id"));
	}

	/** The description page the goods screen shows and the share page. */
	private String page(String path, JSONObject g) throws Exception {
		if (g == null) return ShopServer.html("商品不存在", "<p>商品不存在</p>");
		StringBuilder b = new StringBuilder();
		if (path.startsWith("/wap/")) {
			b.append("<img src=\"").append(s.img(photos(g).get(0))).append("\" width=\"100%\">");
			b.append("<h3>").append(g.getString("name")).append("</h3><p>¥").append(g.get("price"))
					.append(" + 券").append(g.optInt("coupon")).append("</p>");
		}
		b.append("<p>").append(g.optString("detail")).append("</p>");
		if (!path.startsWith("/wap/")) {
			for (String p : photos(g)) b.append("<img src=\"").append(s.img(p)).append("\" width=\"100%\">");
		}
		return ShopServer.html(g.getString("name"), b.toString());
	}

	private static List<String> names(JSONObject o) {
		List<String> l = new ArrayList<String>();
		JSONArray a = o.names();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
		return l;
	}
}
