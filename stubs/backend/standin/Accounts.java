/*
 * Stand-in for the app's backend (not part of the app): accounts. Register, login (with the daily
 * login reward), autocreate, profile edits, avatar and cover uploads, phone and email binding with
 * codes it issues, password recovery.
 */
package standin;

import java.time.LocalDate;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import standin.Api.Fail;
import standin.Api.Req;
import standin.World.User;

class Accounts {

	static void register(Map<String, Api.Handler> m) {
		m.put("account!login.open", Accounts::login);
		m.put("account!register.open", Accounts::registerUser);
		m.put("account!autocreate.open", Accounts::autocreate);
		m.put("account!nick.open", Accounts::nick);
		m.put("account!sex.open", Accounts::sex);
		m.put("account!birthday.open", Accounts::birthday);
		m.put("account!findPwdSend.open", Accounts::findPwdSend);
		m.put("account!findPwdCheck.open", Accounts::findPwdCheck);
		m.put("account!resetPwd.open", Accounts::resetPwd);
		m.put("account!phoneSend.open", Accounts::phoneSend);
		m.put("account!phoneCheck.open", Accounts::phoneCheck);
		m.put("account!phoneBind.open", Accounts::phoneBind);
		m.put("account!emailSend.open", Accounts::emailSend);
		m.put("account!emailCheck.open", Accounts::emailCheck);
		m.put("account!emailBind.open", Accounts::emailBind);
		m.put("account!head.open", Accounts::head);
		m.put("account!cover.open", Accounts::cover);
	}

	static JSONObject login(World w, Req r) {
		User u = w.userByName(r.s("username"));
		if (u == null || !u.password.equalsIgnoreCase(r.s("password"))) {
			throw new Fail("20102", "用户名或密码错误");
		}
		String today = World.today();
		int isGet = today.equals(u.lastLoginDay) ? 1 : 0, add = 0;
		if (isGet == 0) {
			u.continu = LocalDate.parse(today).minusDays(1).toString().equals(u.lastLoginDay) ? u.continu + 1 : 1;
			add = Math.min(w.rewards.getIntValue("login") + u.continu - 1, w.rewards.getIntValue("login_max"));
			u.point += add;
			u.loginRewardTotal += add;
			u.lastLoginDay = today;
		}
		JSONObject o = Api.userJson(u, w.newSession(u));
		o.putAll(Api.obj("is_open", 1, "is_get", isGet, "continu_count", u.continu, "add_score", String.valueOf(add),
				"totalpoint", u.loginRewardTotal, "thispoint", add));
		return o;
	}

	static JSONObject registerUser(World w, Req r) {
		String name = r.s("username").toLowerCase();
		if (name.length() < 6 || name.length() > 30
				|| !name.matches("[a-z0-9]+|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			throw new Fail("20104", "用户名应为6-30位字母、数字或邮箱");
		}
		if (!r.s("password").matches("[0-9a-fA-F]{32}")) {
			throw new Fail("20001", "参数错误：password");
		}
		if (w.userByName(name) != null) {
			throw new Fail("20103", "用户名已存在");
		}
		User u = new User();
		u.uid = w.nextUid++;
		u.username = name;
		u.password = r.s("password").toLowerCase();
		u.nickname = name.length() <= 10 ? name : name.substring(0, 10);
		u.head = w.defaultHead;
		u.point = w.rewards.getIntValue("register");
		u.lastLoginDay = World.today();
		u.continu = 1;
		w.users.put(u.uid, u);
		JSONObject o = Api.userJson(u, w.newSession(u));
		o.putAll(Api.obj("is_open", 1, "is_get", 1, "continu_count", 1, "add_score", "0", "totalpoint", 0,
				"thispoint", u.point));
		return o;
	}

	/** Suggests a free username; it is not reserved. No point keys here (RegisterActivity would read them). */
	static JSONObject autocreate(World w, Req r) {
		String name;
		do {
			name = "jm" + (10000000 + w.random.nextInt(90000000));
		} while (w.userByName(name) != null);
		return Api.obj("username", name);
	}

	static JSONObject nick(World w, Req r) {
		User u = Api.session(w, r);
		u.nickname = Api.text(r, "nickname", 2, 10);
		return Api.obj("uid", u.uid, "nickname", u.nickname);
	}

	static JSONObject sex(World w, Req r) {
		User u = Api.session(w, r);
		int sex = r.i("sex");
		if (sex < 0 || sex > 2) {
			throw new Fail("20001", "参数错误：sex");
		}
		u.sex = sex;
		return Api.obj("uid", u.uid, "sex", u.sex);
	}

	static JSONObject birthday(World w, Req r) {
		User u = Api.session(w, r);
		try {
			String[] p = r.s("birthday").split("-");
			LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			if (d.isAfter(LocalDate.now(World.ZONE))) {
				throw new IllegalArgumentException();
			}
			u.birthday = d.toString();
		} catch (RuntimeException e) {
			throw new Fail("20001", "生日格式不正确");
		}
		return Api.obj("uid", u.uid, "birthday", u.birthday);
	}

	// ---- password recovery: the code goes to the account out of band (StandIn.issuedCode(username)) ----

	static User account(World w, String name) {
		for (User u : w.users.values()) {
			if (u.username.equalsIgnoreCase(name) || name.equals(u.mobile) || name.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		throw new Fail("20106", "该账号不存在");
	}

	static JSONObject findPwdSend(World w, Req r) {
		User u = account(w, r.s("username"));
		w.issueCode(r.s("username"));
		return Api.obj("uid", u.uid);
	}

	static void checkCode(World w, String target, String code) {
		String issued = w.codes.get(target);
		if (issued == null || !issued.equals(code)) {
			throw new Fail("20105", "验证码错误");
		}
	}

	static JSONObject findPwdCheck(World w, Req r) {
		account(w, r.s("username"));
		checkCode(w, r.s("username"), r.s("code"));
		return Api.obj();
	}

	static JSONObject resetPwd(World w, Req r) {
		User u = account(w, r.s("username"));
		checkCode(w, r.s("username"), r.s("code"));
		if (!r.s("password").matches("[0-9a-fA-F]{32}")) {
			throw new Fail("20001", "参数错误：password");
		}
		u.password = r.s("password").toLowerCase();
		w.codes.remove(r.s("username"));
		return Api.obj("uid", u.uid);
	}

	// ---- phone and email binding ----

	static JSONObject phoneSend(World w, Req r) {
		User u = Api.session(w, r);
		String phone = r.s("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("20107", "手机号码格式不正确");
		}
		for (User o : w.users.values()) {
			if (o != u && phone.equals(o.mobile)) {
				throw new Fail("20109", "该手机号已被绑定");
			}
		}
		w.issueCode(phone);
		return Api.obj();
	}

	static JSONObject phoneCheck(World w, Req r) {
		User u = Api.session(w, r);
		checkCode(w, r.s("phone"), r.s("code"));
		w.codes.remove(r.s("phone"));
		w.verified.put("phone|" + u.uid, r.s("phone"));
		return Api.obj();
	}

	static JSONObject phoneBind(World w, Req r) {
		User u = Api.session(w, r);
		if (!r.s("phone").equals(w.verified.get("phone|" + u.uid))) {
			throw new Fail("20110", "请先验证手机号码");
		}
		w.verified.remove("phone|" + u.uid);
		return bound(w, u, u.mobile.length() == 0, "phone", () -> u.mobile = r.s("phone"));
	}

	static JSONObject emailSend(World w, Req r) {
		User u = Api.member(w, r, "uid");
		String email = r.s("email");
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			throw new Fail("20111", "邮箱格式不正确");
		}
		for (User o : w.users.values()) {
			if (o != u && email.equalsIgnoreCase(o.email)) {
				throw new Fail("20112", "该邮箱已被绑定");
			}
		}
		w.issueCode(email);
		w.verified.put("emailsent|" + u.uid, email);
		return Api.obj();
	}

	static JSONObject emailCheck(World w, Req r) {
		User u = Api.member(w, r, "uid");
		String email = w.verified.get("emailsent|" + u.uid);
		checkCode(w, email == null ? "" : email, r.s("code"));
		w.codes.remove(email);
		w.verified.put("email|" + u.uid, email);
		return Api.obj();
	}

	static JSONObject emailBind(World w, Req r) {
		User u = Api.session(w, r);
		if (!r.s("email").equalsIgnoreCase(w.verified.get("email|" + u.uid))) {
			throw new Fail("20113", "请先验证邮箱");
		}
		w.verified.remove("email|" + u.uid);
		return bound(w, u, u.email.length() == 0, "email", () -> u.email = r.s("email"));
	}

	/** Applies a binding; the first one of a kind earns its reward. totalpoint + thispoint = the new balance. */
	static JSONObject bound(World w, User u, boolean first, String kind, Runnable apply) {
		apply.run();
		int before = u.point, pts = first ? w.rewards.getIntValue(kind) : 0;
		u.point += pts;
		return Api.obj("totalpoint", before, "thispoint", pts, "point", u.point);
	}

	// ---- uploads (multipart) ----

	static Api.Part file(Req r, String part) {
		Api.Part f = r.files.get(part);
		if (f == null && !r.files.isEmpty()) {
			f = r.files.values().iterator().next();
		}
		if (f == null || World.size(f.data) == null) {
			throw new Fail("20114", "请选择图片");
		}
		return f;
	}

	static JSONObject head(World w, Req r) {
		User u = Api.session(w, r);
		Api.Part f = file(r, "image");
		u.head = w.upload("head", u.uid, f.fileName, f.data);
		boolean first = !u.headUploaded;
		u.headUploaded = true;
		JSONObject o = bound(w, u, first, "head", () -> { });
		o.put("head_url", u.head);
		return o;
	}

	static JSONObject cover(World w, Req r) {
		User u = Api.session(w, r);
		Api.Part f = file(r, "cover");
		u.cover = w.upload("cover", u.uid, r.s("name").length() > 0 ? r.s("name") : f.fileName, f.data);
		return Api.obj("cover", u.cover);
	}
}
