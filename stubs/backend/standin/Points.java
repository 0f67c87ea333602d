/*
 * Stand-in for the app's backend (not part of the app): points. Score tasks (progress from what the
 * user did, claim when finished), lotteries (points spent, a random prize from the table), winners,
 * prize and gift lists, gift exchange (points spent, the code delivered as a message), activities, and
 * the falling-coin rule.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import standin.Api.Fail;
import standin.Api.Req;
import standin.World.User;

class Points {

	static void register(Map<String, Api.Handler> m) {
		m.put("score!dropRule.open", Points::dropRule);
		m.put("score!tasks.open", Points::tasks);
		m.put("score!receive.open", Points::receive);
		m.put("draw!list.open", Points::draws);
		m.put("draw!do.open", Points::draw);
		m.put("draw!winners.open", Points::winners);
		m.put("gift!prizeList.open", Points::prizes);
		m.put("gift!exchangeList.open", Points::giftList);
		m.put("gift!exchange.open", Points::exchange);
		m.put("activity!list.open", Points::activities);
	}

	static JSONObject dropRule(World w, Req r) {
		Api.session(w, r);
		JSONObject o = new JSONObject(true);
		o.putAll(w.seed.getJSONObject("drop"));
		o.put("image", w.url("/files/img/coin.png") + "," + w.url("/files/img/coin_shine.png"));
		o.put("max_count", 10);
		o.put("cur_count", 10);
		return o;
	}

	// ---- tasks ----

	static int schedule(World w, User u, String type) {
		switch (type) {
		case "EVERY_DAY_LOGIN":
			return World.today().equals(u.lastLoginDay) ? 1 : 0;
		case "EVERY_CMS_COMMNETS":
			return w.dailyCount(u, "comment");
		case "EVERY_FORWORD":
			return w.dailyCount(u, "share");
		case "BIND_PHONE":
			return u.mobile.length() > 0 ? 1 : 0;
		case "BIND_EMAIL":
			return u.email.length() > 0 ? 1 : 0;
		case "UPLOAD_HEAD":
			return u.headUploaded ? 1 : 0;
		default:
			return 0;
		}
	}

	static String claimKey(JSONObject t) {
		return t.getIntValue("act_id") + (t.getBooleanValue("daily") ? "|" + World.today() : "");
	}

	static JSONObject taskJson(World w, User u, JSONObject t) {
		int total = t.getIntValue("act_schedule_total");
		return Api.obj("act_id", t.get("act_id"), "act_type", t.get("act_type"), "act_title", t.get("act_title"),
				"act_description", t.get("act_description"), "act_icon", "", "act_reward", t.get("act_reward"),
				"act_schedule", Math.min(total, schedule(w, u, t.getString("act_type"))), "act_schedule_total", total);
	}

	/** The tasks not yet claimed (daily ones: not claimed today). */
	static JSONObject tasks(World w, Req r) {
		User u = Api.member(w, r, "uid");
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (Object o : w.tasks) {
			if (!u.claimed.contains(claimKey((JSONObject) o))) {
				open.add(taskJson(w, u, (JSONObject) o));
			}
		}
		return Api.obj("acts", Api.page(open, r.i("start_index", 1), r.i("page_size", 10)), "user_point", u.point,
				"user_money", u.money, "description", "完成任务即可领取姐闷儿币");
	}

	static JSONObject receive(World w, Req r) {
		User u = Api.member(w, r, "uid");
		JSONObject t = null;
		for (Object o : w.tasks) {
			if (((JSONObject) o).getIntValue("act_id") == r.i("act_id")) {
				t = (JSONObject) o;
			}
		}
		if (t == null) {
			throw new Fail("20401", "任务不存在");
		}
		if (u.claimed.contains(claimKey(t))) {
			throw new Fail("20402", "该任务奖励已领取");
		}
		if (schedule(w, u, t.getString("act_type")) < t.getIntValue("act_schedule_total")) {
			throw new Fail("20403", "任务尚未完成");
		}
		u.claimed.add(claimKey(t));
		u.point += t.getIntValue("act_reward");
		return Api.obj("acts", new ArrayList<Object>(), "user_point", u.point, "user_money", u.money, "description",
				"领取成功，获得" + t.getIntValue("act_reward") + "个姐闷儿币");
	}

	// ---- lottery ----

	static JSONObject draws(World w, Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : w.lotteries) {
			JSONObject l = (JSONObject) o;
			out.add(Api.obj("draw_id", l.get("draw_id"), "draw_title", l.get("draw_title"), "draw_description",
					l.get("draw_description"), "draw_icon", l.get("draw_icon"), "cast_score", l.get("cast_score")));
		}
		return Api.obj("draw", Api.page(out, r.i("start_index", 1), r.i("page_size", 10)));
	}

	static JSONObject draw(World w, Req r) {
		User u = Api.member(w, r, "uid");
		JSONObject l = null;
		for (Object o : w.lotteries) {
			if (((JSONObject) o).getIntValue("draw_id") == r.i("draw_id")) {
				l = (JSONObject) o;
			}
		}
		if (l == null) {
			throw new Fail("20404", "抽奖活动不存在");
		}
		int cost = l.getIntValue("cast_score");
		if (u.point < cost) {
			throw new Fail("20405", "您的姐闷儿币不足");
		}
		u.point -= cost;
		int sum = 0;
		for (Object o : l.getJSONArray("prizes")) {
			sum += ((JSONObject) o).getIntValue("weight");
		}
		int pick = w.random.nextInt(Math.max(sum, 1));
		JSONObject prize = null;
		for (Object o : l.getJSONArray("prizes")) {
			prize = (JSONObject) o;
			if ((pick -= prize.getIntValue("weight")) < 0) {
				break;
			}
		}
		String name = prize.getString("name"), text;
		boolean won = prize.getIntValue("points") > 0 || prize.getDoubleValue("money") > 0 || prize.containsKey("gift_id");
		u.point += prize.getIntValue("points");
		u.money += prize.getDoubleValue("money");
		if (prize.containsKey("gift_id")) {
			text = "恭喜您抽中了" + name + "，兑换码：" + deliver(w, u, prize.getIntValue("gift_id"), "抽奖奖品");
		} else {
			text = won ? "恭喜您抽中了" + name : "很遗憾，" + name + "，再接再厉！";
		}
		if (won) {
			w.winners.addFirst("恭喜 " + u.nickname + " 抽中 " + name);
			while (w.winners.size() > 20) {
				w.winners.removeLast();
			}
		}
		return Api.obj("prize_id", prize.get("id"), "prize", name, "description", text, "user_point", u.point,
				"user_money", u.money);
	}

	static JSONObject winners(World w, Req r) {
		return Api.obj("winners", String.join("　　", w.winners));
	}

	/** The lottery prizes as gift cards. */
	static JSONObject prizes(World w, Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : w.lotteries) {
			JSONObject l = (JSONObject) o;
			for (Object q : l.getJSONArray("prizes")) {
				JSONObject p = (JSONObject) q;
				if (p.getIntValue("points") > 0 || p.getDoubleValue("money") > 0 || p.containsKey("gift_id")) {
					out.add(Api.obj("gift_id", p.get("id"), "gift_title", p.get("name"), "gift_description",
							l.getString("draw_title") + "奖品", "gift_image", p.get("icon"), "gift_icon", p.get("icon"),
							"gift_price", 0));
				}
			}
		}
		return Api.obj("gifts", out);
	}

	// ---- gifts ----

	static JSONObject gift(World w, int id) {
		for (Object o : w.gifts) {
			if (((JSONObject) o).getIntValue("gift_id") == id) {
				return (JSONObject) o;
			}
		}
		throw new Fail("20406", "礼品不存在");
	}

	static JSONObject giftJson(JSONObject g) {
		return Api.obj("gift_id", g.get("gift_id"), "gift_title", g.get("gift_title"), "gift_description",
				g.get("gift_description"), "gift_image", g.get("gift_image"), "gift_icon", g.get("gift_icon"),
				"gift_price", g.get("gift_price"), "stock", g.get("stock"));
	}

	/** A new gift code for the user, delivered as a message; returns the code. */
	static String deliver(World w, User u, int giftId, String how) {
		JSONObject g = gift(w, giftId);
		String code = "JM" + Long.toString(Math.abs(w.random.nextLong()), 36).toUpperCase();
		u.gifts.add(0, new String[] { String.valueOf(giftId), code, World.fmt(System.currentTimeMillis()) });
		w.addMessage(u.uid, how + "：" + g.getString("gift_title"),
				"您获得了「" + g.getString("gift_title") + "」，兑换码：" + code + "。" + g.getString("gift_description"),
				System.currentTimeMillis());
		return code;
	}

	/** The catalogue, or with type=my the user's gifts with their codes. */
	static JSONObject giftList(World w, Req r) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		if ("my".equals(r.s("type"))) {
			for (String[] mine : Api.member(w, r, "uid").gifts) {
				JSONObject o = giftJson(gift(w, Integer.parseInt(mine[0])));
				o.put("gift_code", mine[1]);
				o.put("create_time", mine[2]);
				all.add(o);
			}
		} else {
			for (Object o : w.gifts) {
				all.add(giftJson((JSONObject) o));
			}
		}
		return Api.obj("gifts", Api.page(all, r.i("start_index", 1), r.i("page_size", 10)), "total", all.size());
	}

	static JSONObject exchange(World w, Req r) {
		User u = Api.member(w, r, "uid");
		JSONObject g = gift(w, r.i("gift_id"));
		if (g.getIntValue("stock") <= 0) {
			throw new Fail("20407", "该礼品已兑换完");
		}
		if (u.point < g.getIntValue("gift_price")) {
			throw new Fail("20405", "您的姐闷儿币不足");
		}
		u.point -= g.getIntValue("gift_price");
		g.put("stock", g.getIntValue("stock") - 1);
		String code = deliver(w, u, g.getIntValue("gift_id"), "兑换成功");
		return Api.obj("user_point", u.point, "gift_code", code);
	}

	static JSONObject activities(World w, Req r) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (Object o : w.activities) {
			JSONObject a = (JSONObject) o;
			all.add(Api.obj("id", a.get("id"), "title", a.get("title"), "description", a.get("description"),
					"create_time", World.fmt(w.ago(a.getIntValue("age"))), "start_time",
					World.fmt(w.ago(a.getIntValue("age"))), "end_time", World.fmt(w.ago(-a.getIntValue("days") * 1440))));
		}
		return Api.obj("activities", Api.page(all, r.i("start_index", 1), r.i("page_size", 10)), "total", all.size(),
				"server_time", (int) (System.currentTimeMillis() / 1000));
	}
}
