// Stands in for the shop server's home page and goods list endpoints (part of ShopServer).
package shopserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home ads and their clicks, the home floors (first.htm types 1-3), class lists (beverage.htm,
 * also the furniture pages), special offers (sale.htm) and free trials (free_index.htm).
 */
class HomeApi implements ShopServer.Handler {
	private final ShopServer s;

	HomeApi(ShopServer s) {
		this.s = s;
		s.route(this, "/app/index_ad.htm", "/app/index_ad_click.htm", "/app/first.htm", "/app/beverage.htm",
				"/app/sale.htm", "/app/free_index.htm");
	}

	@Override
	public Object handle(String path, ShopServer.Call c) throws Exception {
		switch (path) {
		case "/app/index_ad.htm":
			JSONArray ads = new JSONArray();
			for (JSONObject a : ShopServer.sorted(s.all("ads", null, null), "sequence", false)) {
				ads.put(ShopServer.json("id", a.get("id"), "img_url", s.img(a.getString("img")),
						"click_url", url(a.optString("click_url"))));
			}
			return ShopServer.json("code", 100, "ad_list", ads);
		case "/app/index_ad_click.htm":
			JSONObject ad = s.find("ads", "id", c.param("id"));
			if (ad == null) return ShopServer.json("code", -100);
			ad.put("click_count", ad.optInt("click_count") + 1);
			return ShopServer.json("code", 100, "click_count", ad.getInt("click_count"));
		case "/app/first.htm":
			return first(c.param("type"), c.param("id"));
		case "/app/beverage.htm": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : s.all("goods", null, null)) {
				if (!g.optBoolean("off_shelf") && s.inClass(g.opt("class_id"), c.param("Ids"))) rows.add(row(g));
			}
			int len = c.intParam("length", 10);
			return ShopServer.json("list1", ShopServer.page(rows, (c.intParam("start", 1) - 1) * len, len));
		}
		case "/app/sale.htm": {
			// Special offers: goods below their cost price, the deepest cut first.
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : s.all("goods", null, null)) {
				if (!g.optBoolean("off_shelf") && g.optDouble("price") < g.optDouble("cost_price", 0)) {
					rows.add(row(g).put("costPrice", g.get("cost_price")).put("cut", g.getDouble("price") / g.getDouble("cost_price")));
				}
			}
			for (JSONObject r : ShopServer.sorted(rows, "cut", false)) r.remove("cut");
			int len = c.intParam("length", 10);
			return ShopServer.json("list1", ShopServer.page(rows, (c.intParam("start", 1) - 1) * len, len));
		}
		default: {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : s.all("free", null, null)) {
				if (s.inClass(f.opt("class_id"), c.param("class_id"))) {
					rows.add(ShopServer.json("free_id", f.get("id"), "free_name", f.getString("name"),
							"free_price", f.get("price"), "free_count", f.get("count"), "free_acc", s.img(f.getString("img"))));
				}
			}
			return ShopServer.json("free_list", ShopServer.page(rows, c.intParam("begincount", 0), c.intParam("selectcount", 20)));
		}
		}
	}

	/** The floors of one type (categories 1-2, 3-4 or 5-6); category 6 is guessed for the user. */
	private JSONObject first(String type, String userId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject f : s.all("floors", "type", type)) {
			JSONObject out = ShopServer.json("categoryId", f.getString("categoryId"));
			JSONArray content = new JSONArray();
			if (f.has("banner")) out.put("bannerUrl", s.img(f.getString("banner")));
			if (f.has("content")) {
				JSONArray a = f.getJSONArray("content");
				for (int i = 0; i < a.length(); i++) {
					JSONObject t = a.getJSONObject(i);
					JSONObject o = ShopServer.json("imagUrl", s.img(t.getString("img")), "levelId", t.getString("levelId"));
					if (t.has("big")) o.put("big", t.getString("big"));
					content.put(o);
				}
			}
			List<JSONObject> goods = new ArrayList<JSONObject>();
			if (f.has("goods")) {
				JSONArray ids = f.getJSONArray("goods");
				for (int i = 0; i < ids.length(); i++) goods.add(s.find("goods", "id", ids.get(i)));
			}
			if (f.has("guess")) goods = guess(userId, f.getInt("guess"));
			for (JSONObject g : goods) {
				content.put(ShopServer.json("imagUrl", s.img(photo(g)), "goodsname", g.getString("name"),
						"price", "" + g.get("price"), "coupon", "" + g.optInt("coupon"), "goodsId", "" + g.get("id")));
			}
			list.put(out.put("content", content));
		}
		return ShopServer.json("list1", list);
	}

	/** Goods the user has not favourited, those of the classes they looked at first. */
	private List<JSONObject> guess(String userId, int count) {
		final List<String> seen = new ArrayList<String>();
		for (JSONObject f : s.all("footprints", "user_id", userId)) {
			JSONObject g = s.find("goods", "id", f.opt("goods_id"));
			if (g != null) seen.add("" + g.opt("class_id"));
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : s.all("goods", null, null)) {
			boolean fav = false;
			for (JSONObject f : s.all("favorites", "user_id", userId)) fav |= ("" + g.opt("id")).equals("" + f.opt("goods_id"));
			if (!fav && !g.optBoolean("off_shelf")) out.add(g);
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return (seen.contains("" + b.opt("class_id")) ? 1 : 0) - (seen.contains("" + a.opt("class_id")) ? 1 : 0);
			}
		});
		return out.subList(0, Math.min(count, out.size()));
	}

	/** A list row as the goods lists read it: id, name, detail, photo, price, coupon. */
	private JSONObject row(JSONObject g) throws Exception {
		return ShopServer.json("id", g.get("id"), "name", g.getString("name"), "detail", g.optString("detail"),
				"photo", s.img(photo(g)), "price", "" + g.get("price"), "coupon", "" + g.optInt("coupon"));
	}

	static String photo(JSONObject g) {
		return GoodsApi.photos(g).get(0);
	}

	private String url(String u) {
		return u.startsWith("/") ? s.base() + u : u;
	}

}
