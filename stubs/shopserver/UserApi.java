// Stands in for the shop server's login and user-centre endpoints (part of ShopServer).
package shopserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;

/**
 * Login, user centre, profile, assets and bill, payment-password and phone checks, image
 * upload. Money is the "bills" section: rows {time, type, number, from, to}; a user's balance is
 * what came to them minus what went from them. Type "1" is spending, the others are income or
 * transfers as the bill screen names them per user_type.
 */
class UserApi implements ShopServer.Handler {
	private final ShopServer s;

	UserApi(ShopServer s) {
		this.s = s;
		s.route(this, "/app/galvoza_user_login.htm", "/app/buyer/index.htm", "/app/buyer/getUserMsg.htm",
				"/app/buyer/saveUser.htm", "/app/total.htm", "/app/bill.htm", "/app/buyer/pay_password.htm",
				"/app/buyer/hasphone.htm", "/app/image_upload.htm");
	}

	@Override
	public Object handle(String path, ShopServer.Call c) throws Exception {
		JSONObject u = c.user();
		switch (path) {
		case "/app/galvoza_user_login.htm":
			return login(c);
		case "/app/buyer/index.htm":
			return u == null ? ShopServer.json("ret", false) : center(u);
		case "/app/buyer/getUserMsg.htm":
			if (u == null) return ShopServer.json("code", "-100");
			return ShopServer.json("code", "100", "result", ShopServer.json("gender", u.optInt("gender", -1),
					"birthday", u.optString("birthday"), "photo", s.img(u.optString("photo")),
					"true_name", u.optString("true_name"), "id_number", u.optString("id_number")));
		case "/app/buyer/saveUser.htm":
			return ShopServer.json("code", u == null ? "-100" : save(c, u));
		case "/app/total.htm":
			return total(s.find("users", "user_id", c.param("user_id")));
		case "/app/bill.htm":
			return bill(c);
		case "/app/buyer/pay_password.htm":
			return ShopServer.json("code", u == null ? -100 : u.optString("pay_password").equals("") ? -300 : 100);
		case "/app/buyer/hasphone.htm":
			if (u == null) return ShopServer.json("code", -100);
			if (u.optString("mobile").equals("")) return ShopServer.json("code", -200);
			return ShopServer.json("code", 100, "mobile", u.getString("mobile"));
		default:
			return upload(c);
		}
	}

	/** Codes LoginFragment reads: 100 ok, -100 no such account, -200 wrong password, -300 failed. */
	private JSONObject login(ShopServer.Call c) throws Exception {
		String name = c.param("userName").trim(), pw = c.param("password");
		if (name.equals("") || pw.equals("")) return ShopServer.json("code", "-300");
		JSONObject u = s.find("users", "userName", name);
		if (u == null) return ShopServer.json("code", "-100");
		if (!pw.equals(u.optString("password"))) return ShopServer.json("code", "-200");
		u.put("token", ShopServer.token());
		u.put("verify", ShopServer.token());
		return ShopServer.json("code", "100", "userName", name, "user_id", "" + u.get("user_id"),
				"token", u.get("token"), "verify", u.get("verify"), "user_type", u.optString("user_type", "0"));
	}

	private JSONObject center(JSONObject u) throws Exception {
		Object id = u.get("user_id");
		JSONObject r = ShopServer.json("ret", true, "balance", balance(id), "integral", u.optInt("integral"),
				"coupon", u.optDouble("coupon", 0), "favoutite_goods_count", s.all("favorites", "user_id", id).size(),
				"footPoint_count", s.all("footprints", "user_id", id).size(),
				"photo_url", s.avatar(u), "level_name", u.optString("level_name"),
				"totalInvestment", ShopServer.money(team(id, "") - biggestLeg(id)),
				"isPayPassword", !u.optString("pay_password").equals(""));
		// order badges: the user's orders by state (toPay, toShip, toConfirm, toEvaluate)
		for (String state : new String[] { "toPay", "toShip", "toConfirm", "toEvaluate" }) r.put("order" + state, 0);
		for (JSONObject o : s.all("orders", "user_id", id)) {
			if (r.has("order" + o.optString("state"))) r.put("order" + o.optString("state"), r.getInt("order" + o.optString("state")) + 1);
		}
		return r;
	}

	/** One field a call: img_id (an uploaded image), gender (-1/0/1), birthday, true_name, id_number. */
	private String save(ShopServer.Call c, JSONObject u) throws Exception {
		if (!c.param("img_id").equals("")) {
			String name = "up" + c.param("img_id") + ".jpg";
			if (!s.uploads.containsKey(name)) return "-200";
			u.put("photo", name);
			return "100";
		}
		if (!c.param("gender").equals("")) {
			int g = c.intParam("gender", 9);
			if (g < -1 || g > 1) return "-200";
			u.put("gender", g);
			return "100";
		}
		for (String k : new String[] { "birthday", "true_name", "id_number" }) {
			if (!c.param(k).equals("")) {
				u.put(k, c.param(k));
				return "100";
			}
		}
		return "-300";
	}

	private JSONObject total(JSONObject u) throws Exception {
		if (u == null) return ShopServer.json("code", "-100");
		Object id = u.get("user_id");
		double all = team(id, "");
		return ShopServer.json("result", ShopServer.json("residual", balance(id), "coupon", u.optDouble("coupon", 0),
				"nowOverallPerformance", ShopServer.money(all),
				"overallPerformance", ShopServer.money(all - biggestLeg(id)),
				"monuthAchievement", ShopServer.money(team(id, ShopServer.now("yyyy-MM"))),
				"kitchen", u.optDouble("kitchen", 0)));
	}

	/** Page "start" (from 1) of "length" rows of the user's money movements, newest first. */
	private JSONObject bill(ShopServer.Call c) throws Exception {
		String id = c.param("id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject b : s.all("bills", null, null)) {
			if (id.equals("" + b.opt("from")) || id.equals("" + b.opt("to"))) {
				rows.add(ShopServer.json("time", b.getString("time"), "type", b.getString("type"),
						"number", "" + b.get("number"), "userid", "" + b.opt("from")));
			}
		}
		ShopServer.sorted(rows, "time", true);
		int len = c.intParam("length", 10);
		return ShopServer.json("list1", ShopServer.page(rows, (c.intParam("start", 1) - 1) * len, len));
	}

	double balance(Object id) {
		double sum = 0;
		for (JSONObject b : s.all("bills", "to", id)) sum += b.optDouble("number", 0);
		for (JSONObject b : s.all("bills", "from", id)) sum -= b.optDouble("number", 0);
		return ShopServer.money(sum);
	}

	/** Spending of everyone the user invited, directly or down the line ("parent" = inviter). */
	private double team(Object id, String month) {
		double sum = 0;
		for (JSONObject v : s.all("users", "parent", id)) sum += s.spent(v.opt("user_id"), month) + team(v.opt("user_id"), month);
		return sum;
	}

	/** The largest branch below the user; the rest of the team is the "small area" (小区). */
	private double biggestLeg(Object id) {
		double max = 0;
		for (JSONObject v : s.all("users", "parent", id)) {
			max = Math.max(max, s.spent(v.opt("user_id"), "") + team(v.opt("user_id"), ""));
		}
		return max;
	}

	/** Stores a Base64 image of the user whose verify header (from login) matches. */
	private JSONObject upload(ShopServer.Call c) throws Exception {
		JSONObject u = s.find("users", "user_id", c.param("user_id"));
		if (u == null || c.header("verify").equals("") || !c.header("verify").equals(u.optString("verify"))) {
			return ShopServer.json("status", 0, "msg", "user");
		}
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(c.param("image"));
		} catch (IllegalArgumentException e) {
			b = new byte[0];
		}
		if (b.length == 0) return ShopServer.json("status", 0, "msg", "image");
		int id = s.uploads.size() + 1;
		s.uploads.put("up" + id + ".jpg", b);
		return ShopServer.json("status", 1, "data", ShopServer.json("id", id, "acc_url", s.img("up" + id + ".jpg")));
	}
}
