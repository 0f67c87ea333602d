/*
 * Stand-in for the app's backend (not part of the app): the update record, new-content counts, the top
 * banner / push, feedback, messages, and the scratch-card page with its JieMen.setPoint bridge calls.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.Api.Fail;
import standin.Api.Req;
import standin.World.Msg;
import standin.World.User;

class Misc {

	static void register(Map<String, Api.Handler> m) {
		m.put("app!update.open", Misc::update);
		m.put("app!newCount.open", Misc::newCount);
		m.put("app!feedback.open", Misc::feedback);
		m.put("cms!topimg.open", Misc::topImage);
		m.put("message!list.open", Misc::messages);
		m.put("message!operate.open", Misc::operate);
		m.put("message!newCount.open", Misc::newMessages);
	}

	/** The newest version; error 20601 when the caller's app_code is not older. */
	static JSONObject update(World w, Req r) {
		JSONObject up = w.seed.getJSONObject("update");
		if (r.i("app_code", 0) >= up.getIntValue("version_code")) {
			throw new Fail("20601", "已是最新版本");
		}
		String url = up.getString("download_url");
		return Api.obj("package_name", World.PACKAGE, "version_code", up.get("version_code"), "version_name",
				up.get("version_name"), "description", up.get("description"), "download_url", url, "force", up.getIntValue("force"), "size",
				(long) w.files.get(url.substring(w.base.length())).length);
	}

	static int newer(List<Long> times, Long cursor) {
		int n = 0;
		for (long t : times) {
			if (cursor != null && t > cursor) {
				n++;
			}
		}
		return n;
	}

	/** How many posts / topics are newer than the client's newest create_time ("0": none known, 0). */
	static JSONObject newCount(World w, Req r) {
		List<Long> posts = new ArrayList<Long>(), topics = new ArrayList<Long>();
		for (World.Post p : Posts.live(w)) {
			posts.add(p.time);
		}
		for (World.Topic t : w.topics) {
			topics.add(t.time);
		}
		return Api.obj("cms_count", String.valueOf(newer(posts, World.cursor(r.s("cms_push_time")))), "topic_count",
				String.valueOf(newer(topics, World.cursor(r.s("topic_push_time")))));
	}

	static JSONObject feedback(World w, Req r) {
		String text = Api.text(r, "content", 1, 500);
		w.feedback.add(new StandIn.Feedback(r.s("uid"), text, r.s("contact_way"), r.s("cur_version_code")));
		return Api.obj("id", w.feedback.size());
	}

	/** The banner (CMSActivity) and the push (CmsNewCountService) in one reply. */
	static JSONObject topImage(World w, Req r) {
		JSONObject t = w.seed.getJSONObject("top");
		LocalDate today = LocalDate.now(World.ZONE);
		return Api.obj("id", t.get("id"), "title", t.get("title"), "image", t.get("image"), "url", t.get("url"), "push",
				t.getString("push"), "start_date", today.minusDays(1).toString(), "end_date",
				today.plusDays(30).toString());
	}

	// ---- messages: to one user, or uid 0 to everyone ----

	static List<Msg> visible(World w, User u) {
		List<Msg> out = new ArrayList<Msg>();
		for (Msg m : w.messages) {
			if ((m.uid == 0 || m.uid == u.uid) && !u.deletedMsgs.contains(m.id)) {
				out.add(0, m);
			}
		}
		return out;
	}

	static JSONObject msgJson(User u, Msg m) {
		return Api.obj("id", m.id, "title", m.title, "content", m.text, "contentType", m.contentType, "createTime",
				World.fmt(m.time), "isRead", u.readMsgs.contains(m.id) ? 1 : 0);
	}

	static List<JSONObject> messagesOf(World w, User u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Msg m : visible(w, u)) {
			out.add(msgJson(u, m));
		}
		return out;
	}

	/** A page of the user's messages, newest first; those listed count as read afterwards. */
	static JSONObject messages(World w, Req r) {
		User u = Api.session(w, r);
		List<Msg> all = visible(w, u);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Msg m : Api.page(all, r.i("start_index", 1), r.i("page_size", 10))) {
			out.add(msgJson(u, m));
			u.readMsgs.add(m.id);
		}
		return Api.obj("messages", out, "total", all.size());
	}

	/** type 2 deletes msg_id, type 1 marks it read. */
	static JSONObject operate(World w, Req r) {
		User u = Api.session(w, r);
		int id = r.i("msg_id");
		boolean found = false;
		for (Msg m : visible(w, u)) {
			found |= m.id == id;
		}
		if (!found) {
			throw new Fail("20501", "消息不存在或已删除");
		}
		(r.i("type") == 2 ? u.deletedMsgs : u.readMsgs).add(id);
		return Api.obj("msg_id", id);
	}

	static JSONObject newMessages(World w, Req r) {
		User u = Api.session(w, r);
		int since = r.i("sys_msgid", 0), n = 0;
		for (Msg m : visible(w, u)) {
			if (m.id > since && !u.readMsgs.contains(m.id)) {
				n++;
			}
		}
		return Api.obj("sys_count", String.valueOf(n));
	}

	/** The scratch card: spends the seed's cost, then a random prize; each step calls JieMen.setPoint(point, type). */
	static String scratchPage(World w) {
		JSONObject s = w.seed.getJSONObject("scratch");
		JSONArray prizes = s.getJSONArray("prizes");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>刮刮卡</title><style>body{font-family:sans-serif;text-align:center;background:#fff4f6}"
				+ "#card{margin:20px auto;width:260px;height:120px;line-height:120px;background:#aaa;color:#fff;"
				+ "font-size:20px;border-radius:8px}</style></head><body><h3>刮刮卡</h3>"
				+ "<p>每刮一张消耗 " + s.getIntValue("cost") + " 个姐闷儿币</p>"
				+ "<div id=\"card\" onclick=\"scratch()\">点我刮开</div><p id=\"msg\"></p>"
				+ "<button onclick=\"again()\">再来一张</button><script>\n"
				+ "var COST=" + s.getIntValue("cost") + ", PRIZES=" + prizes.toJSONString() + ", done=false;\n"
				+ "function setPoint(p,t){ if(window.JieMen){ window.JieMen.setPoint(p,t); } }\n"
				+ "function scratch(){ if(done){return;} done=true; setPoint(COST,1);\n"
				+ "  var win=PRIZES[Math.floor(Math.random()*PRIZES.length)], card=document.getElementById('card');\n"
				+ "  card.style.background='#fff'; card.style.color='#e4386b';\n"
				+ "  if(win>0){ setPoint(win,0); card.innerHTML='恭喜获得 '+win+' 个姐闷儿币'; } else { card.innerHTML='谢谢参与'; } }\n"
				+ "function again(){ done=false; var c=document.getElementById('card'); c.style.background='#aaa';"
				+ " c.style.color='#fff'; c.innerHTML='点我刮开'; }\n"
				+ "</script></body></html>";
	}
}
