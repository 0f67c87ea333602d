/*
 * Stand-in for the app's backend (not part of the app): the server's state. Users, sessions, posts,
 * comments, picture topics, messages, tasks, lotteries, gifts, codes, feedback, tracker reports and the
 * files it serves; seeded from stubs/backend/data/seed.json at each start.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class World {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final ZoneId ZONE = ZoneId.systemDefault();
	static final String PACKAGE = "com.obvevo.recreation";

	static class User {
		int uid, sex, level = 1, point, userType, continu, loginRewardTotal;
		String username, password, nickname, birthday = "", city = "", province = "", email = "", mobile = "",
				qq = "", intro = "", vip = "0", head, cover = "null", lastLoginDay;
		boolean headUploaded;
		double money;
		final Map<String, Integer> daily = new HashMap<String, Integer>();
		final List<Integer> collects = new ArrayList<Integer>();
		final Set<String> claimed = new HashSet<String>(), dinged = new HashSet<String>();
		final Set<Integer> readMsgs = new HashSet<Integer>(), deletedMsgs = new HashSet<Integer>();
		final List<String[]> gifts = new ArrayList<String[]>(); // {gift_id, code, time}
	}

	static class Post {
		int id, type = 1, mtype, width = 1, height, uid, good, bad, collect, transmit, status = 1;
		String title = "", tag = "", text = "", media = "", thumb = "", redirect = "";
		long time;
	}

	static class Comment {
		int id, targetId, uid, quoteId, good;
		boolean onTopic;
		String text;
		long time;
	}

	static class Topic {
		int id, uid, width, height;
		String cover, text;
		long time;
		final List<JSONObject> pics = new ArrayList<JSONObject>();
	}

	static class Msg {
		int id, uid, contentType = 1;
		String title, text;
		long time;
	}

	final String base; // http://127.0.0.1:<port>
	final Random random = new SecureRandom();
	final long started = System.currentTimeMillis() / 1000 * 1000;
	final JSONObject seed, rewards;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Topic> topics = new ArrayList<Topic>();
	final List<Msg> messages = new ArrayList<Msg>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, String> verified = new HashMap<String, String>(); // "phone|uid" / "email|uid" -> value
	final List<StandIn.Feedback> feedback = new ArrayList<StandIn.Feedback>();
	final List<StandIn.Report> reports = new ArrayList<StandIn.Report>();
	final LinkedList<String> winners = new LinkedList<String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final JSONArray tasks, lotteries, gifts, activities;
	int nextUid, nextPost, nextComment, nextTopic, nextMsg, nextFile = 1, nextPic = 1;
	long lastPostTime, lastTopicTime;
	String defaultHead;

	World(String base, File seedFile) throws Exception {
		this.base = base;
		seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		rewards = seed.getJSONObject("rewards");
		tasks = seed.getJSONArray("tasks");
		lotteries = seed.getJSONArray("lotteries");
		gifts = seed.getJSONArray("gifts");
		activities = seed.getJSONArray("activities");
		defaultHead = image("head0.png", 100, 100);
		image("coin.png", 48, 48);
		image("coin_shine.png", 48, 48);
		for (Object o : seed.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = new User();
			u.uid = j.getIntValue("uid");
			u.username = j.getString("username");
			u.password = j.getString("password");
			u.nickname = j.getString("nickname");
			u.sex = j.getIntValue("sex");
			u.birthday = j.getString("birthday");
			u.city = j.getString("city");
			u.province = j.getString("province");
			u.point = j.getIntValue("point");
			u.level = j.getIntValue("level");
			u.userType = j.getIntValue("user_type");
			u.intro = j.getString("intro");
			u.head = image("head" + u.uid + ".png", 100, 100);
			if (j.getBooleanValue("cover")) {
				u.cover = image("cover" + u.uid + ".png", 480, 240);
			}
			users.put(u.uid, u);
			nextUid = Math.max(nextUid, u.uid + 1);
		}
		for (Object o : seed.getJSONArray("posts")) {
			JSONObject j = (JSONObject) o;
			Post p = new Post();
			p.id = j.getIntValue("id");
			p.uid = j.getIntValue("uid");
			p.time = ago(j.getIntValue("age"));
			p.type = j.getIntValue("type");
			p.title = j.getString("title") == null ? "" : j.getString("title");
			p.tag = j.getString("tag");
			p.text = j.getString("text");
			p.mtype = j.getIntValue("mtype");
			p.good = j.getIntValue("good");
			p.bad = j.getIntValue("bad");
			p.collect = j.getIntValue("collect");
			p.transmit = j.getIntValue("transmit");
			p.status = j.containsKey("status") ? j.getIntValue("status") : 1;
			if (p.mtype > 0) {
				p.width = j.getIntValue("w");
				p.height = j.getIntValue("h");
				p.media = p.mtype == 2 ? gif("cms" + p.id + ".gif", p.width, p.height)
						: image("cms" + p.id + ".png", p.width, p.height);
				p.thumb = image("cms" + p.id + "_t.png", p.width / 4, p.height / 4);
			}
			if (p.type == 2) {
				p.redirect = apk(j.getString("apk"), 48 * 1024);
			}
			posts.add(p);
			nextPost = Math.max(nextPost, p.id + 1);
			lastPostTime = Math.max(lastPostTime, p.time);
		}
		for (Object o : seed.getJSONArray("topics")) {
			JSONObject j = (JSONObject) o;
			Topic t = new Topic();
			t.id = j.getIntValue("id");
			t.uid = j.getIntValue("uid");
			t.time = ago(j.getIntValue("age"));
			t.text = j.getString("text");
			t.width = j.getIntValue("w");
			t.height = j.getIntValue("h");
			t.cover = image("topic" + t.id + ".png", t.width, t.height);
			for (Object d : j.getJSONArray("pics")) {
				int id = nextPic++;
				t.pics.add(Api.obj("id", id, "pic", image("pic" + id + ".png", t.width, t.height), "description", d));
			}
			topics.add(t);
			nextTopic = Math.max(nextTopic, t.id + 1);
			lastTopicTime = Math.max(lastTopicTime, t.time);
		}
		nextComment = 1;
		for (Object o : seed.getJSONArray("comments")) {
			JSONObject j = (JSONObject) o;
			Comment c = addComment("topic".equals(j.getString("on")), j.getIntValue("target"), j.getIntValue("uid"),
					j.getIntValue("quote"), j.getString("text"), ago(j.getIntValue("age")));
			c.good = j.getIntValue("good");
		}
		nextMsg = 1;
		for (Object o : seed.getJSONArray("messages")) {
			JSONObject j = (JSONObject) o;
			addMessage(j.getIntValue("uid"), j.getString("title"), j.getString("text"), ago(j.getIntValue("age")));
		}
		for (Object o : seed.getJSONArray("winners")) {
			winners.add((String) o);
		}
		for (Object o : gifts) {
			JSONObject g = (JSONObject) o;
			g.put("gift_image", image("gift" + g.getIntValue("gift_id") + ".png", 320, 200));
			g.put("gift_icon", image("gift" + g.getIntValue("gift_id") + "_i.png", 72, 72));
		}
		for (Object o : lotteries) {
			JSONObject l = (JSONObject) o;
			l.put("draw_icon", image("draw" + l.getIntValue("draw_id") + ".png", 72, 72));
			for (Object q : l.getJSONArray("prizes")) {
				JSONObject p = (JSONObject) q;
				p.put("icon", image("prize" + p.getIntValue("id") + ".png", 72, 72));
			}
		}
		JSONObject top = seed.getJSONObject("top");
		top.put("image", image("top" + top.getIntValue("id") + ".png", 480, 160));
		top.put("url", base + "/files/web/top" + top.getIntValue("id") + ".html");
		files.put("/files/web/top" + top.getIntValue("id") + ".html", ("<html><head><meta charset=\"utf-8\"><title>"
				+ top.getString("title") + "</title></head><body><h3>" + top.getString("title") + "</h3><p>"
				+ top.getString("text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		JSONObject up = seed.getJSONObject("update");
		up.put("download_url", apk(PACKAGE + "-" + up.getIntValue("version_code") + ".apk", 96 * 1024));
	}

	// ---- time ----

	long ago(int minutes) {
		return started - minutes * 60000L;
	}

	static String fmt(long ms) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZONE).format(TIME);
	}

	/** A create_time cursor; null for "0", "" or anything unreadable. */
	static Long cursor(String s) {
		try {
			return s == null || s.equals("0") ? null
					: LocalDateTime.parse(s.trim(), TIME).atZone(ZONE).toInstant().toEpochMilli();
		} catch (Exception e) {
			return null;
		}
	}

	static String today() {
		return LocalDate.now(ZONE).toString();
	}

	static String day(long ms) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZONE).toLocalDate().toString();
	}

	/** A time newer than every earlier one of the list, so create_time stays strictly ordered. */
	long nextPostTime() {
		lastPostTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastPostTime + 1000);
		return lastPostTime;
	}

	// ---- lookups and changes ----

	User user(int uid) {
		return users.get(uid);
	}

	User userByName(String name) {
		for (User u : users.values()) {
			if (u.username.equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	Post post(int id) {
		for (Post p : posts) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	Topic topic(int id) {
		for (Topic t : topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	Comment comment(int id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Comment addComment(boolean onTopic, int target, int uid, int quote, String text, long time) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.onTopic = onTopic;
		c.targetId = target;
		c.uid = uid;
		c.quoteId = quote;
		c.text = text;
		c.time = time;
		comments.add(c);
		return c;
	}

	int commentCount(boolean onTopic, int target) {
		int n = 0;
		for (Comment c : comments) {
			if (c.onTopic == onTopic && c.targetId == target) {
				n++;
			}
		}
		return n;
	}

	Msg addMessage(int uid, String title, String text, long time) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.uid = uid;
		m.title = title;
		m.text = text;
		m.time = time;
		messages.add(m);
		return m;
	}

	String newSession(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String seid = hex(b);
		sessions.put(seid, u.uid);
		return seid;
	}

	String issueCode(String target) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(target, code);
		return code;
	}

	int dailyCount(User u, String kind) {
		Integer n = u.daily.get(kind + "|" + today());
		return n == null ? 0 : n;
	}

	/**
	 * Counts one action of a daily-rewarded kind and returns {thispoint, surplus}: the points it earned
	 * and how many rewarded ones are left today.
	 */
	int[] dailyReward(User u, String kind) {
		int done = dailyCount(u, kind);
		u.daily.put(kind + "|" + today(), done + 1);
		int limit = rewards.getIntValue(kind + "_daily");
		if (done >= limit) {
			return new int[] { 0, 0 };
		}
		int pts = rewards.getIntValue(kind);
		u.point += pts;
		return new int[] { pts, limit - done - 1 };
	}

	// ---- files ----

	String url(String path) {
		return base + path;
	}

	String store(String path, byte[] data) {
		files.put(path, data);
		return url(path);
	}

	String image(String name, int w, int h) {
		return store("/files/img/" + name, encode(picture(name, w, h), "png"));
	}

	String gif(String name, int w, int h) {
		return store("/files/img/" + name, encode(picture(name, w, h), "gif"));
	}

	/** An APK-shaped zip of about the given size. */
	String apk(String name, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] body = new byte[size];
		// classes.dex is random bytes seeded by the name and no signature entries are written,
		// whereas a real APK holds compiled code and is signed.
		new Random(name.hashCode()).nextBytes(body);
		zip.write(body);
		zip.close();
		return store("/files/apk/" + name, out.toByteArray());
	}

	/** Keeps an uploaded file and returns its URL. */
	String upload(String kind, int uid, String fileName, byte[] data) {
		String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.'))
				: isGif(data) ? ".gif" : ".png";
		return store("/files/up/" + kind + "-" + uid + "-" + (nextFile++) + ext, data);
	}

	static boolean isGif(byte[] data) {
		return data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
	}

	/** Width and height of an image, or null when it cannot be read. */
	static int[] size(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			return img == null ? null : new int[] { img.getWidth(), img.getHeight() };
		} catch (Exception e) {
			return null;
		}
	}

	private static BufferedImage picture(String name, int w, int h) {
		BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random r = new Random(name.hashCode());
		g.setColor(Color.getHSBColor(r.nextFloat(), 0.45f, 0.95f));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 4; i++) {
			g.setColor(Color.getHSBColor(r.nextFloat(), 0.6f, 0.8f));
			g.fillOval(r.nextInt(Math.max(w, 1)), r.nextInt(Math.max(h, 1)), w / 3 + 1, h / 3 + 1);
		}
		g.dispose();
		return img;
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
