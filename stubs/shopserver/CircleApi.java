// Stands in for the shop server's caishen and hui-life circle endpoints (part of ShopServer).
package shopserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Circles from the invitation tree (users' "parent" is the inviter). Caishen: the circle is three
 * levels down, orders are spending bills (type "1"). Hui life: the family circle is the people
 * the user invited; "hui" rows {user_id, level, consumerCoupon, ticket, ticketFreeze} hold the
 * hui account (no row: level 3, 普通用户, nothing held). Consumer coupons go from the owner to a
 * member in hundreds.
 */
class CircleApi implements ShopServer.Handler {
	private static final String[] LEVELS = { "", "惠分享用户", "惠生活用户", "普通用户" };
	private final ShopServer s;

	CircleApi(ShopServer s) {
		this.s = s;
		s.route(this, "/app/getUserMsg.htm", "/app/getHuiUserMsg.htm", "/app/my_friend.htm", "/app/hui.htm",
				"/app/select.htm", "/app/detail.htm", "/app/send_consumer_coupon.htm", "/app/user_invite.htm");
	}

	@Override
	public Object handle(String path, ShopServer.Call c) throws Exception {
		JSONObject u = s.find("users", "user_id", c.param("userId").equals("") ? c.param("user_id") : c.param("userId"));
		if (path.equals("/app/user_invite.htm")) return invite(u, c.param("type"));
		if (path.equals("/app/select.htm")) {
			JSONArray list = new JSONArray();
			for (JSONObject m : c.param("mobile").trim().equals("") ? new ArrayList<JSONObject>() : s.all("users", "mobile", c.param("mobile").trim())) {
				list.put(member(m));
			}
			return ShopServer.json("list", list);
		}
		if (path.equals("/app/send_consumer_coupon.htm")) return ShopServer.json("code", send(u, c));
		if (u == null) return ShopServer.json("code", -100);
		Object id = u.get("user_id");
		switch (path) {
		case "/app/getUserMsg.htm": {
			List<JSONObject> circle = circle(id, 3);
			int orders = 0;
			for (JSONObject m : circle) orders += orders(m.get("user_id"));
			return ShopServer.json("result", ShopServer.json("id", id, "coupon", (int) u.optDouble("coupon", 0),
					"userCounts", circle.size(), "orderCounts", orders, "levelName", u.optString("level_name"),
					"mobile", u.optString("mobile")));
		}
		case "/app/getHuiUserMsg.htm": {
			JSONObject h = hui(id);
			int level = h.optInt("level", 3);
			return ShopServer.json("result", ShopServer.json("id", "" + id, "consumerCoupon", "" + h.optInt("consumerCoupon"),
					"ticket", "" + h.optInt("ticket"), "ticketFreeze", "" + h.optInt("ticketFreeze"), "level", "" + level,
					"levelName", LEVELS[level], "circlePeopleNum", "" + s.all("users", "parent", id).size()));
		}
		case "/app/my_friend.htm": {
			JSONArray list = new JSONArray();
			for (JSONObject m : s.all("users", "parent", id)) {
				list.put(ShopServer.json("id", m.getInt("user_id"), "name", m.getString("userName"),
						"phone", m.optString("mobile"), "totalPrice", (int) Math.round(s.spent(m.get("user_id"), "")),
						"number", s.all("users", "parent", m.get("user_id")).size()));
			}
			return ShopServer.json("list", list);
		}
		case "/app/hui.htm": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.all("users", "parent", id)) rows.add(member(m));
			return ShopServer.json("list", ShopServer.page(rows, c.intParam("start", 0), c.intParam("length", 20)));
		}
		default:
			return ShopServer.json("photo", s.avatar(u), "name", u.getString("userName"), "phone", u.optString("mobile"),
					"orderquantity", "" + orders(id), "deeds", ShopServer.num(ShopServer.money(s.spent(id, ""))),
					"deeds_month", ShopServer.num(ShopServer.money(s.spent(id, ShopServer.now("yyyy-MM")))));
		}
	}

	/** Codes FamilyCircleDetileFragment reads: "2" sent, "1" the owner has too few, "0" bad input. */
	private String send(JSONObject member, ShopServer.Call c) throws Exception {
		JSONObject owner = s.find("users", "user_id", c.param("currentId"));
		int n = c.intParam("consumerCoupon", 0);
		if (member == null || owner == null || member == owner || n <= 0 || n % 100 != 0) return "0";
		JSONObject from = hui(owner.get("user_id"));
		if (from.optInt("consumerCoupon") < n) return "1";
		JSONObject to = hui(member.get("user_id"));
		from.put("consumerCoupon", from.optInt("consumerCoupon") - n);
		to.put("consumerCoupon", to.optInt("consumerCoupon") + n);
		return "2";
	}

	/** The user's hui row, created (level 3, empty) when there is none. */
	private JSONObject hui(Object id) throws Exception {
		JSONObject h = s.find("hui", "user_id", id);
		if (h == null) {
			h = ShopServer.json("user_id", id, "level", 3, "consumerCoupon", 0, "ticket", 0, "ticketFreeze", 0);
			s.list("hui").put(h);
		}
		return h;
	}

	/** Everyone invited by the user, down to the given number of levels. */
	private List<JSONObject> circle(Object id, int levels) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : s.all("users", "parent", id)) {
			out.add(m);
			if (levels > 1) out.addAll(circle(m.opt("user_id"), levels - 1));
		}
		return out;
	}

	private JSONObject member(JSONObject m) throws Exception {
		return ShopServer.json("id", "" + m.get("user_id"), "name", m.getString("userName"), "phone", m.optString("mobile"),
				"photo", s.avatar(m));
	}

	/** The user's orders: their spending bills. */
	private int orders(Object id) {
		int n = 0;
		for (JSONObject b : s.all("bills", "from", id)) n += "1".equals(b.optString("type")) ? 1 : 0;
		return n;
	}

	/** The page the invite QR codes and shares link to. */
	private String invite(JSONObject u, String type) {
		if (u == null) return ShopServer.html("邀请", "<p>邀请人不存在</p>");
		String what = type.equals("hsh") ? "乐家惠生活" : "商城";
		return ShopServer.html("邀请注册", "<p>" + u.optString("userName") + " 邀请您加入" + what + "</p><p>邀请码："
				+ u.opt("user_id") + "</p>");
	}
}
