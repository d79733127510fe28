// Stands in for the shop server's plaza (广场) share endpoints (part of ShopServer).
package shopserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plaza shares ("shares": {id, user_id, goods_id, content, imgs (upload names), time, likes,
 * reports}), newest first. Likes toggle per user, a user reports a share once. A user may share
 * the goods they bought, known here by their reviews ("evaluates"); a share shows the goods'
 * photo and then the images the user uploaded for it.
 */
class PlazaApi implements ShopServer.Handler {
	private final ShopServer s;

	PlazaApi(ShopServer s) {
		this.s = s;
		s.route(this, "/app/share_list.htm", "/app/shareLaudOrTip.htm", "/app/user_share_list.htm", "/app/share.htm");
	}

	@Override
	public Object handle(String path, ShopServer.Call c) throws Exception {
		JSONObject u = s.find("users", "user_id", c.param("userId"));
		switch (path) {
		case "/app/share_list.htm": {
			JSONArray list = new JSONArray();
			for (JSONObject sh : ShopServer.sorted(s.all("shares", null, null), "time", true)) {
				JSONObject by = s.find("users", "user_id", sh.get("user_id"));
				JSONObject g = s.find("goods", "id", sh.get("goods_id"));
				list.put(ShopServer.json("shareId", "" + sh.get("id"), "goodsId", "" + g.get("id"),
						"avatar", s.avatar(by), "username", by.getString("userName"),
						"time", sh.getString("time"), "title", g.getString("name"), "des", sh.getString("content"),
						"count", sh.getJSONArray("likes").length(), "islike", u != null && has(sh.getJSONArray("likes"), u),
						"url", s.base() + "/wap/goods.htm?id=" + g.get("id"), "pro_url", images(sh, g)));
			}
			return ShopServer.json("share_list", list);
		}
		case "/app/shareLaudOrTip.htm": {
			JSONObject sh = s.find("shares", "id", c.param("shareId"));
			if (u == null || sh == null) return ShopServer.json("code", "-100");
			JSONArray a = sh.getJSONArray(c.param("status").equals("1") ? "reports" : "likes");
			boolean had = has(a, u);
			if (c.param("status").equals("1")) {
				if (!had) a.put(u.get("user_id"));
				return ShopServer.json("code", had ? "200" : "100");
			}
			if (had) {
				for (int i = 0; i < a.length(); i++) if (("" + a.get(i)).equals("" + u.get("user_id"))) a.remove(i--);
			} else {
				a.put(u.get("user_id"));
			}
			return ShopServer.json("code", "100", "islike", !had, "count", a.length());
		}
		case "/app/user_share_list.htm": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<String> seen = new ArrayList<String>();
			for (JSONObject e : u == null ? new ArrayList<JSONObject>() : ShopServer.sorted(s.all("evaluates", "user_id", u.get("user_id")), "time", true)) {
				JSONObject g = s.find("goods", "id", e.get("goods_id"));
				if (g == null || seen.contains("" + g.get("id"))) continue;
				seen.add("" + g.get("id"));
				rows.add(ShopServer.json("goodsId", "" + g.get("id"), "goods_name", g.getString("name"),
						"mainphoto_path", s.img(HomeApi.photo(g)), "price", "" + g.get("price"),
						"coupon", g.optInt("coupon") == 0 ? "" : "" + g.optInt("coupon"), "addTime", e.getString("time")));
			}
			int size = c.intParam("pageSize", 10);
			return ShopServer.json("sharelist", ShopServer.page(rows, (c.intParam("currentPage", 1) - 1) * size, size));
		}
		default: {
			JSONObject g = s.find("goods", "id", c.param("goodsId"));
			if (u == null || g == null || c.param("content").trim().equals("")) return ShopServer.json("code", "200");
			JSONArray imgs = new JSONArray();
			for (String url : c.param("imgs_path").split(",")) {
				String name = url.substring(url.lastIndexOf('/') + 1);
				if (url.startsWith(s.base() + "/img/") && s.uploads.containsKey(name)) imgs.put(name);
			}
			s.list("shares").put(ShopServer.json("id", s.nextId("shares"), "user_id", u.get("user_id"), "goods_id", g.get("id"),
					"content", c.param("content"), "imgs", imgs, "time", ShopServer.now("yyyy-MM-dd HH:mm:ss"),
					"likes", new JSONArray(), "reports", new JSONArray()));
			return ShopServer.json("code", "100");
		}
		}
	}

	/** The goods' photo, then the share's own images. */
	private JSONArray images(JSONObject sh, JSONObject g) {
		JSONArray a = new JSONArray().put(s.img(HomeApi.photo(g)));
		JSONArray imgs = sh.optJSONArray("imgs");
		for (int i = 0; imgs != null && i < imgs.length(); i++) a.put(s.img(imgs.optString(i)));
		return a;
	}

	private static boolean has(JSONArray a, JSONObject u) {
		for (int i = 0; i < a.length(); i++) if (("" + a.opt(i)).equals("" + u.opt("user_id"))) return true;
		return false;
	}
}
