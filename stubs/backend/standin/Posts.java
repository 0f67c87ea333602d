/*
 * Stand-in for the app's backend (not part of the app): posts (the "姐们" feed). Newest list with
 * push_time cursors, 穿越 by day, rank windows, actions, collections, a user's posts, comments, and
 * new posts, which wait for review (status 0) and are not listed until approved (an official
 * account's, user_type 1, are published at once).
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONObject;

import standin.Api.Fail;
import standin.Api.Req;
import standin.World.Comment;
import standin.World.Post;
import standin.World.User;

class Posts {

	static final int PAGE = 10;

	static void register(Map<String, Api.Handler> m) {
		m.put("cms!list.open", Posts::list);
		m.put("cms!rank.open", Posts::rank);
		m.put("cms!action.open", Posts::action);
		m.put("cms!collect.open", Posts::collected);
		m.put("cms!mylist.open", Posts::mine);
		m.put("cms!comments.open", Posts::comments);
		m.put("cms!comment.open", Posts::comment);
		m.put("comment!ding.open", Posts::dingComment);
		m.put("comment!remove.open", Posts::removeComment);
		m.put("cms!write.open", Posts::write);
	}

	/** Approved posts, newest first. */
	static List<Post> live(World w) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : w.posts) {
			if (p.status == 1) {
				out.add(p);
			}
		}
		out.sort((a, b) -> Long.compare(b.time, a.time));
		return out;
	}

	static List<JSONObject> json(World w, List<Post> posts, boolean withStatus) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Post p : posts) {
			out.add(Api.postJson(w, p, withStatus));
		}
		return out;
	}

	/** type 0 newest, 1 穿越 (one earlier day); refresh 1 = newest page + newly, else older than push_time. */
	static JSONObject list(World w, Req r) {
		List<Post> pool = live(w);
		boolean cross = r.i("type", 0) == 1;
		String across = r.s("across_date");
		if (cross) {
			if (across.length() == 0 || across.equals("0")) {
				TreeSet<String> days = new TreeSet<String>();
				for (Post p : pool) {
					days.add(World.day(p.time));
				}
				days.remove(World.today());
				across = days.isEmpty() ? LocalDate.now(World.ZONE).minusDays(1).toString()
						: new ArrayList<String>(days).get(w.random.nextInt(days.size()));
			}
			List<Post> day = new ArrayList<Post>();
			for (Post p : pool) {
				if (World.day(p.time).equals(across)) {
					day.add(p);
				}
			}
			pool = day;
		}
		Long cur = World.cursor(r.s("push_time"));
		int newly = 0;
		List<Post> older = new ArrayList<Post>();
		for (Post p : pool) {
			if (cur == null || p.time > cur) {
				newly++;
			}
			if (cur == null || p.time < cur) {
				older.add(p);
			}
		}
		List<Post> page = Api.page("1".equals(r.s("refresh")) ? pool : older, 1, PAGE);
		JSONObject o = Api.obj("cmslist", json(w, page, false), "total", pool.size(), "newly", newly);
		if (cross) {
			o.put("across_date", across);
		}
		return o;
	}

	/** Most good_count within 8 h / 24 h / a week before query_time (0 = now, answered back for later pages). */
	static JSONObject rank(World w, Req r) {
		long q = Long.parseLong(r.s("query_time").length() == 0 ? "0" : r.s("query_time"));
		if (q <= 0) {
			q = System.currentTimeMillis();
		}
		int type = r.i("type", 1);
		long window = (type == 0 ? 8 : type == 2 ? 24 * 7 : 24) * 3600000L;
		List<Post> in = new ArrayList<Post>();
		for (Post p : live(w)) {
			if (p.time <= q && p.time > q - window) {
				in.add(p);
			}
		}
		in.sort((a, b) -> a.good != b.good ? b.good - a.good : Long.compare(b.time, a.time));
		return Api.obj("cmslist", json(w, Api.page(in, r.i("start_index", 1), r.i("page_size", PAGE)), false),
				"query_time", q, "total", in.size());
	}

	static Post existing(World w, int id) {
		Post p = w.post(id);
		if (p == null) {
			throw new Fail("20201", "内容不存在或已删除");
		}
		return p;
	}

	/** type 1 顶, 2 踩 (once per user; guests uid -1 always count), 3 collect (action_type 0 / -1), 4 share. */
	static JSONObject action(World w, Req r) {
		Post p = existing(w, r.i("cms_id"));
		int type = r.i("type");
		User u = w.user(r.i("uid", -1));
		JSONObject o = Api.obj("cms_id", p.id);
		if (type == 1 || type == 2) {
			if (u == null || u.dinged.add("cms" + type + "|" + p.id)) {
				if (type == 1) {
					p.good++;
				} else {
					p.bad++;
				}
			}
		} else if (type == 3) {
			u = Api.member(w, r, "uid");
			Integer id = p.id;
			if ("-1".equals(r.s("action_type"))) {
				if (u.collects.remove(id)) {
					p.collect--;
				}
			} else if (!u.collects.contains(id)) {
				u.collects.add(0, id);
				p.collect++;
			}
		} else if (type == 4) {
			p.transmit++;
			int[] got = u == null ? new int[2] : w.dailyReward(u, "share");
			o.putAll(Api.obj("thispoint", got[0], "surplus", got[1], "point", u == null ? 0 : u.point));
		} else {
			throw new Fail("20001", "参数错误：type");
		}
		o.putAll(Api.obj("good_count", p.good, "bad_count", p.bad, "collect_count", p.collect, "transmit_count",
				p.transmit));
		return o;
	}

	static JSONObject collected(World w, Req r) {
		User u = Api.session(w, r);
		List<Post> all = new ArrayList<Post>();
		for (Integer id : u.collects) {
			if (w.post(id) != null) {
				all.add(w.post(id));
			}
		}
		return Api.obj("cmslist", json(w, Api.page(all, r.i("start_index", 1), r.i("page_size", PAGE)), false),
				"total", all.size());
	}

	/** A user's posts with their review status; the author sees pending and rejected ones too. */
	static JSONObject mine(World w, Req r) {
		User t = w.user(r.i("target_id", -1));
		if (t == null) {
			throw new Fail("20106", "该用户不存在");
		}
		boolean own = r.i("my_id", 0) == t.uid;
		List<Post> all = new ArrayList<Post>();
		for (Post p : w.posts) {
			if (p.uid == t.uid && (own || p.status == 1)) {
				all.add(p);
			}
		}
		all.sort((a, b) -> Long.compare(b.time, a.time));
		JSONObject o = Api.obj("cmslist", json(w, Api.page(all, r.i("start_index", 1), r.i("page_size", PAGE)), true),
				"total", all.size(), "head", t.head, "author", t.nickname, "cover", t.cover, "sex", t.sex, "birthday",
				t.birthday);
		if (own) {
			o.put("point", t.point);
		}
		return o;
	}

	static JSONObject comments(World w, Req r) {
		Post p = existing(w, r.i("cms_id"));
		return Api.obj("total", w.commentCount(false, p.id), "comments", Api.commentPage(w, false, p.id, r));
	}

	static Comment addComment(World w, Req r, boolean onTopic, int target) {
		User u = Api.member(w, r, "uid");
		String text = Api.text(r, "content", 2, 500);
		Comment q = w.comment(r.i("quote_id", 0));
		int quote = q != null && q.onTopic == onTopic && q.targetId == target ? q.id : 0;
		return w.addComment(onTopic, target, u.uid, quote, text, System.currentTimeMillis());
	}

	static JSONObject comment(World w, Req r) {
		Post p = existing(w, r.i("cms_id"));
		Comment c = addComment(w, r, false, p.id);
		int[] got = w.dailyReward(w.user(c.uid), "comment");
		return Api.obj("com_id", c.id, "thispoint", got[0], "surplus", got[1], "point", w.user(c.uid).point);
	}

	/** Shared by post and picture comments; "total" is the comment's new good count. */
	static JSONObject dingComment(World w, Req r) {
		Comment c = w.comment(r.i("cid"));
		if (c == null) {
			throw new Fail("20203", "评论不存在或已删除");
		}
		User u = r.i("uid", -1) == -1 ? null : Api.session(w, r);
		if (u == null || u.dinged.add("comment|" + c.id)) {
			c.good++;
		}
		return Api.obj("com_id", c.id, "total", c.good);
	}

	static JSONObject removeComment(World w, Req r) {
		Comment c = r.s("com_id").length() == 0 ? null : w.comment(r.i("com_id"));
		if (c == null) {
			throw new Fail("20203", "评论不存在或已删除");
		}
		w.comments.remove(c);
		return Api.obj("com_id", c.id);
	}

	/** A new post (multipart, picture optional in the part "image"): pending review (status 0) until approved; an official account's is live. */
	static JSONObject write(World w, Req r) {
		User u = Api.session(w, r);
		Api.Part f = r.files.get("image");
		String text = r.s("content");
		if (text.length() > 1000 || (text.length() == 0 && f == null)) {
			throw new Fail("20002", "内容长度应为1-1000个字");
		}
		Post p = new Post();
		p.id = w.nextPost++;
		p.uid = u.uid;
		p.text = text;
		p.status = u.userType == 1 ? 1 : 0;
		p.time = w.nextPostTime();
		if (f != null) {
			int[] size = World.size(f.data);
			if (size == null) {
				throw new Fail("20114", "图片格式不支持");
			}
			p.mtype = World.isGif(f.data) ? 2 : 1;
			p.width = size[0];
			p.height = size[1];
			p.media = p.thumb = w.upload("cms", u.uid, f.fileName, f.data);
		}
		w.posts.add(p);
		int before = u.point;
		int[] got = w.dailyReward(u, "post");
		return Api.obj("cms_id", p.id, "status", p.status, "totalpoint", before, "thispoint", got[0], "surplus",
				got[1]);
	}
}
