// Stands in for the shop server's class tab, activity, message and address endpoints (part of ShopServer).
package shopserver;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the host screens ask for: the furniture (家居) sub-classes and the classes that hold free
 * trials, as tabs; an activity ("activities": {id, img, beginTime, endTime, goods}) and its goods;
 * the user's messages ("messages": {user_id, fromuser, addtime, content}, newest first); the
 * user's delivery addresses ("addresses": {id, user_id, username, mobile, address}).
 */
class MoreApi implements ShopServer.Handler {
	private final ShopServer s;

	MoreApi(ShopServer s) {
		this.s = s;
		s.route(this, "/app/jiaju_class_list.htm", "/app/free_class_list.htm", "/app/activity_goods_list.htm",
				"/app/message_list.htm", "/app/address_list.htm", "/app/address_save.htm");
	}

	@Override
	public Object handle(String path, ShopServer.Call c) throws Exception {
		JSONArray list = new JSONArray();
		switch (path) {
		case "/app/jiaju_class_list.htm":
			for (JSONObject top : s.all("classes", "name", "家居")) {
				for (JSONObject k : s.all("classes", "parent", top.get("id"))) list.put(tab(k));
			}
			return ShopServer.json("data", list);
		case "/app/free_class_list.htm":
			for (JSONObject k : s.all("classes", "parent", 0)) {
				boolean any = false;
				for (JSONObject f : s.all("free", null, null)) any |= s.inClass(f.opt("class_id"), k.get("id"));
				if (any) list.put(tab(k));
			}
			return ShopServer.json("data", list);
		case "/app/activity_goods_list.htm": {
			JSONObject a = s.find("activities", "id", c.param("id"));
			if (a == null) return ShopServer.json("code", -100);
			JSONArray ids = a.getJSONArray("goods");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject g = s.find("goods", "id", ids.get(i));
				if (g == null || g.optBoolean("off_shelf")) continue;
				list.put(ShopServer.json("id", g.get("id"), "goods_name", g.getString("name"),
						"goods_picture", s.img(HomeApi.photo(g)), "goods_price", g.get("price")));
			}
			return ShopServer.json("activity", ShopServer.json("activity_image", s.img(a.getString("img")),
					"beginTime", a.getString("beginTime"), "endTime", a.getString("endTime")), "goods_list", list);
		}
		}
		JSONObject u = c.user();
		if (u == null) return ShopServer.json("code", -100);
		Object id = u.get("user_id");
		switch (path) {
		case "/app/message_list.htm":
			for (JSONObject m : ShopServer.sorted(s.all("messages", "user_id", id), "addtime", true)) {
				list.put(ShopServer.json("fromuser", m.getString("fromuser"), "addtime", m.getString("addtime"),
						"content", m.getString("content")));
			}
			return ShopServer.json("code", 100, "message_list", list);
		case "/app/address_list.htm":
			for (JSONObject a : s.all("addresses", "user_id", id)) {
				list.put(ShopServer.json("id", "" + a.get("id"), "username", a.getString("username"),
						"mobile", a.getString("mobile"), "address", a.getString("address")));
			}
			return ShopServer.json("code", 100, "address_list", list);
		default:
			String name = c.param("username").trim(), mobile = c.param("mobile").trim(), address = c.param("address").trim();
			if (name.equals("") || mobile.equals("") || address.equals("")) return ShopServer.json("code", -200);
			int n = s.nextId("addresses");
			s.list("addresses").put(ShopServer.json("id", n, "user_id", id, "username", name, "mobile", mobile, "address", address));
			return ShopServer.json("code", 100, "id", n);
		}
	}

	private static JSONObject tab(JSONObject k) throws Exception {
		return ShopServer.json("id", "" + k.get("id"), "class_name", k.getString("name"));
	}
}
