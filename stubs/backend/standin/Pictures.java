/*
 * Stand-in for the app's backend (not part of the app): picture topics (the "妹子" waterfall), their
 * picture sets and comments.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import standin.Api.Fail;
import standin.Api.Req;
import standin.World.Topic;
import standin.World.User;

class Pictures {

	/** The waterfall's page (WaterfallActivity.page_size): it pages its local copy by that many rows. */
	static final int PAGE = 8;

	static void register(Map<String, Api.Handler> m) {
		m.put("topic!list.open", Pictures::list);
		m.put("topic!detail.open", Pictures::detail);
		m.put("topic!comments.open", Pictures::comments);
		m.put("topic!comment.open", Pictures::comment);
	}

	/** refresh 1 (pull) or push_time "0": the newest page and newly; otherwise topics older than push_time. */
	static JSONObject list(World w, Req r) {
		List<Topic> all = new ArrayList<Topic>(w.topics);
		all.sort((a, b) -> Long.compare(b.time, a.time));
		Long cur = World.cursor(r.s("push_time"));
		int newly = 0;
		List<Topic> older = new ArrayList<Topic>();
		for (Topic t : all) {
			if (cur == null || t.time > cur) {
				newly++;
			}
			if (cur == null || t.time < cur) {
				older.add(t);
			}
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Topic t : Api.page("1".equals(r.s("refresh")) ? all : older, 1, PAGE)) {
			User u = w.user(t.uid);
			out.add(Api.obj("id", t.id, "cover", t.cover, "cover_width", t.width, "cover_heigh", t.height, "description",
					t.text, "comment_count", w.commentCount(true, t.id), "uid", t.uid, "head",
					u == null ? w.defaultHead : u.head, "nickname", u == null ? "姐闷儿小编" : u.nickname, "pic_count",
					t.pics.size(), "user_type", u == null ? 1 : u.userType, "create_time", World.fmt(t.time)));
		}
		return Api.obj("topiclist", out, "total", all.size(), "newly", newly);
	}

	static Topic existing(World w, Req r) {
		Topic t = w.topic(r.i("tid"));
		if (t == null) {
			throw new Fail("20301", "图集不存在或已删除");
		}
		return t;
	}

	static JSONObject detail(World w, Req r) {
		Topic t = existing(w, r);
		List<JSONObject> pics = new ArrayList<JSONObject>();
		for (JSONObject p : t.pics) {
			JSONObject c = new JSONObject(true);
			c.putAll(p);
			c.put("comment_count", w.commentCount(true, t.id));
			pics.add(c);
		}
		return Api.obj("tid", t.id, "pic", pics);
	}

	static JSONObject comments(World w, Req r) {
		Topic t = existing(w, r);
		return Api.obj("total", w.commentCount(true, t.id), "comments", Api.commentPage(w, true, t.id, r));
	}

	static JSONObject comment(World w, Req r) {
		Topic t = existing(w, r);
		return Api.obj("com_id", Posts.addComment(w, r, true, t.id).id);
	}
}
