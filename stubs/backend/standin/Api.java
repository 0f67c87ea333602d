/*
 * Stand-in for the app's backend (not part of the app): the request, the error and the reply pieces
 * shared by every call, and the JSON shapes of users, posts and comments.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

class Api {

	/** One call: answers the result object of {"response":"ok","result":...} or throws Fail. */
	interface Handler {
		JSONObject handle(World w, Req r);
	}

	/** An error reply: {"response":"error","error":{"code":..,"text":..}}. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	static class Part {
		final String fileName;
		final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	/** A decoded call: form values (decoded twice), uploaded files and the session cookie. */
	static class Req {
		final Map<String, String> p;
		final Map<String, Part> files;
		final String cookieSeid;

		Req(Map<String, String> p, Map<String, Part> files, String cookieSeid) {
			this.p = p;
			this.files = files;
			this.cookieSeid = cookieSeid;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				throw new Fail("20001", "参数错误：" + k);
			}
		}

		int i(String k, int def) {
			return s(k).length() == 0 ? def : i(k);
		}

		/** The session id: the Cookie seid, else a seid / seid_str form field. */
		String seid() {
			if (cookieSeid != null && cookieSeid.length() > 0) {
				return cookieSeid;
			}
			return s("seid").length() > 0 ? s("seid") : s("seid_str");
		}
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** The user of the session; the uid sent, if any, must be that user. */
	static World.User session(World w, Req r) {
		Integer uid = w.sessions.get(r.seid());
		if (uid == null || w.user(uid) == null || (r.s("uid").length() > 0 && !r.s("uid").equals(uid.toString()))) {
			throw new Fail("10005", "登录已失效，请重新登录");
		}
		return w.user(uid);
	}

	/** The user named by a uid parameter (calls that send no session). */
	static World.User member(World w, Req r, String key) {
		World.User u = w.user(r.i(key, -1));
		if (u == null) {
			throw new Fail("20101", "请先登录");
		}
		return u;
	}

	/** One page of a list; start is the 1-based offset. */
	static <T> List<T> page(List<T> all, int start, int size) {
		int from = Math.max(start, 1) - 1;
		size = size <= 0 ? 10 : size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static String nz(String s) {
		return s == null || s.length() == 0 ? "null" : s;
	}

	/** The user object of login and register. */
	static JSONObject userJson(World.User u, String seid) {
		return obj("uid", u.uid, "username", u.username, "seid", seid, "nickname", u.nickname, "sex", u.sex,
				"birthday", u.birthday, "city", u.city, "province", u.province, "email", nz(u.email), "mobile",
				nz(u.mobile), "qq", u.qq, "intro", u.intro, "level", u.level, "point", u.point, "vip", u.vip, "head",
				u.head, "cover", u.cover);
	}

	static JSONObject postJson(World w, World.Post p, boolean withStatus) {
		World.User a = w.user(p.uid);
		JSONObject o = obj("cms_id", p.id, "type", p.type, "title", p.title, "tag", p.tag, "content_text", p.text,
				"mtype", p.mtype, "media_url", p.media, "media_thumb", p.thumb, "media_width", p.width, "media_heigh",
				p.height, "comment_count", w.commentCount(false, p.id), "collect_count", p.collect, "good_count",
				p.good, "bad_count", p.bad, "transmit_count", p.transmit, "create_time", World.fmt(p.time),
				"redirect_url", p.redirect, "author", a == null ? "姐闷儿小编" : a.nickname, "head",
				a == null ? w.defaultHead : a.head, "uid", p.uid, "user_type", a == null ? 1 : a.userType);
		if (withStatus) {
			o.put("status", p.status);
		}
		return o;
	}

	static JSONObject commentJson(World w, World.Comment c) {
		World.User u = w.user(c.uid);
		World.Comment q = c.quoteId > 0 ? w.comment(c.quoteId) : null;
		World.User qu = q == null ? null : w.user(q.uid);
		JSONObject o = obj("com_id", c.id, "uid", c.uid, "nickname", u == null ? "匿名" : u.nickname, "head",
				u == null ? w.defaultHead : u.head, "content", c.text, "create_time", World.fmt(c.time), "good",
				c.good, "quote_id", q == null ? 0 : q.id);
		if (q != null) {
			o.put("quote_nickname", qu == null ? "匿名" : qu.nickname);
			o.put("quote_content", q.text);
			o.put("quote_time", World.fmt(q.time));
		}
		return o;
	}

	static List<JSONObject> commentPage(World w, boolean onTopic, int target, Req r) {
		List<World.Comment> all = new ArrayList<World.Comment>();
		for (World.Comment c : w.comments) {
			if (c.onTopic == onTopic && c.targetId == target) {
				all.add(c);
			}
		}
		all.sort((a, b) -> Long.compare(b.time, a.time));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (World.Comment c : page(all, r.i("start_index", 1), r.i("page_size", 10))) {
			out.add(commentJson(w, c));
		}
		return out;
	}

	static String text(Req r, String key, int min, int max) {
		String t = r.s(key);
		if (t.length() < min || t.length() > max) {
			throw new Fail("20002", "内容长度应为" + min + "-" + max + "个字");
		}
		return t;
	}
}
