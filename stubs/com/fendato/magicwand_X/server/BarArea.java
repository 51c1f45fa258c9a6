package com.fendato.magicwand_X.server;

import com.fendato.magicwand_X.server.MagicWandApiServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The bars (Bar/*) of the API replacement: bars and who follows them, daily sign-ins and the experience
 * and level they give, the roles of owner (1), manager (2) and member (3), and the role requests that a
 * bar's owner or managers handle in its affairs log.
 */
public class BarArea implements MagicWandApiServer.Area {

	/** The experience each level needs, from level 1; posts need level 2 (a first sign-in), vote and video posts level 4. */
	static final int[] LEVELS = {0, 5, 15, 30, 50, 80, 120, 170, 230, 300, 380, 470};
	static final int SIGN_IN_EXPERIENCE = 5;
	/** What a post or a reply in a bar gives its follower. */
	static final int POST_EXPERIENCE = 5;

	private final MagicWandApiServer server;
	private final Map<Long, Bar> bars = new LinkedHashMap<Long, Bar>();
	private final List<Work> works = new ArrayList<Work>();
	private long nextBar = 1;
	private long nextWork = 1;

	static class Bar {
		long id;
		String name;
		String description;
		String pic = "";
		long ctime;
		/** follower id -> membership, in the order they joined */
		final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
	}

	static class Member {
		int role = 3;
		int experience;
		String signedIn = "";
		long joined = System.currentTimeMillis();
		/** banned from posting until this time (ms) */
		long closedUntil;
		boolean blacklisted;
	}

	static class Work {
		long id;
		long bar;
		long applicant;
		int role;
		String reason;
		long ctime = System.currentTimeMillis();
		int state;
		long doneBy;
	}

	BarArea(MagicWandApiServer server) {
		this.server = server;
	}

	/** A post or a reply by a follower of the bar raises his experience. */
	synchronized void posted(long ub_id, long pb_id) {
		Member member = member(ub_id, pb_id);
		if (member != null) {
			member.experience += POST_EXPERIENCE;
		}
	}

	/** Sets a user's experience in a bar, as signing in, posting and replying there would; for a test. */
	public synchronized void setExperience(long ub_id, long pb_id, int experience) {
		bars.get(pb_id).members.get(ub_id).experience = experience;
	}

	/** A user's role in a bar: 1 owner, 2 manager, 3 member, 4 not following. */
	synchronized int role(long ub_id, long pb_id) {
		Member member = bars.containsKey(pb_id) ? bars.get(pb_id).members.get(ub_id) : null;
		return member == null ? 4 : member.role;
	}

	/** A user's level in a bar, 0 when not following it. */
	synchronized int level(long ub_id, long pb_id) {
		Member member = bars.containsKey(pb_id) ? bars.get(pb_id).members.get(ub_id) : null;
		return member == null ? 0 : level(member.experience);
	}

	/** A follower's membership of a bar, null when not following it. */
	synchronized Member member(long ub_id, long pb_id) {
		return bars.containsKey(pb_id) ? bars.get(pb_id).members.get(ub_id) : null;
	}

	synchronized String name(long pb_id) {
		return bars.containsKey(pb_id) ? bars.get(pb_id).name : "";
	}

	static int level(int experience) {
		int level = 1;
		while (level < LEVELS.length && experience >= LEVELS[level]) {
			level++;
		}
		return level;
	}

	@Override
	public synchronized JSONObject answer(String route, Map<String, String> p, User me) throws Exception {
		if (!route.startsWith("bar/")) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		long uid = Long.parseLong(me.info.getString("ub_id"));
		Bar bar = bars.get(number(p, "pb_id"));
		Member mine = bar == null ? null : bar.members.get(uid);
		switch (route) {
		case "bar/createbar":
			return createBar(uid, p);
		case "bar/dopostbarwork":
			return doWork(uid, p);
		case "bar/getrecommendbar":
			return page(new ArrayList<Bar>(bars.values()), uid, p, (int) Math.max(1, number(p, "num")));
		case "bar/searchbar": {
			List<Bar> found = new ArrayList<Bar>();
			for (Bar b : bars.values()) {
				if (b.name.contains(p.getOrDefault("keyword", ""))) {
					found.add(b);
				}
			}
			return page(found, uid, p, 15);
		}
		case "bar/getmyfollowbar": {
			long who = number(p, "fid") > 0 ? number(p, "fid") : uid;
			List<Bar> followed = new ArrayList<Bar>();
			for (Bar b : bars.values()) {
				if (b.members.containsKey(who)) {
					followed.add(b);
				}
			}
			return page(followed, uid, p, (int) Math.max(15, number(p, "num")));
		}
		case "bar/searchmember": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (User u : server.users.values()) {
				if (u.info.optString("ub_nickname").contains(p.getOrDefault("keyword", ""))) {
					found.add(friend(u, null));
				}
			}
			return page(found, p, 15);
		}
		}
		if (bar == null) {
			return MagicWandApiServer.reply(0, "吧不存在", null);
		}
		switch (route) {
		case "bar/getbardetail":
			return MagicWandApiServer.reply(1, "获取成功", json(bar, uid));
		case "bar/followbar":
			if (mine != null) {
				return MagicWandApiServer.reply(0, "已关注", null);
			}
			bar.members.put(uid, new Member());
			return MagicWandApiServer.reply(1, "关注成功", null);
		case "bar/nofollowbar":
			if (mine == null) {
				return MagicWandApiServer.reply(0, "未关注", null);
			}
			bar.members.remove(uid);
			return MagicWandApiServer.reply(1, "已取消关注", null);
		case "bar/signin": {
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
			if (mine == null) {
				return MagicWandApiServer.reply(0, "关注后才能签到", null);
			}
			if (today.equals(mine.signedIn)) {
				return MagicWandApiServer.reply(0, "今天已签到", null);
			}
			mine.signedIn = today;
			mine.experience += SIGN_IN_EXPERIENCE;
			return MagicWandApiServer.reply(1, "签到成功，经验+" + SIGN_IN_EXPERIENCE, null);
		}
		case "bar/getbarlevelintro": {
			int experience = mine == null ? 0 : mine.experience;
			int level = level(experience);
			JSONArray table = new JSONArray();
			for (int i = 0; i < LEVELS.length; i++) {
				table.put(new JSONObject().put("pl_level", i + 1).put("pl_experience", LEVELS[i]));
			}
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("mp_level", level)
					.put("mp_experience", experience)
					.put("experience_difference", level < LEVELS.length ? LEVELS[level] - experience : 0)
					.put("level_list", table));
		}
		case "bar/getbarmemberlist": {
			JSONArray owners = new JSONArray();
			JSONArray managers = new JSONArray();
			for (Map.Entry<Long, Member> m : bar.members.entrySet()) {
				if (m.getValue().role == 1) {
					owners.put(friend(server.users.get(m.getKey()), m.getValue()));
				} else if (m.getValue().role == 2) {
					managers.put(friend(server.users.get(m.getKey()), m.getValue()));
				}
			}
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("barZhuList", owners).put("barGuanLiList", managers));
		}
		case "bar/checkcanapplyrole":
		case "bar/applybarrole": {
			int role = (int) number(p, "pr_id");
			String refusal = mine == null ? "关注后才能申请" : mine.role <= role ? "你已担任该职务" : null;
			for (Member m : bar.members.values()) {
				if (refusal == null && role == 1 && m.role == 1) {
					refusal = "本吧已有吧主";
				}
			}
			for (Work w : works) {
				if (refusal == null && w.bar == bar.id && w.applicant == uid && w.state == 0) {
					refusal = "你的申请正在处理中";
				}
			}
			if (refusal != null || route.equals("bar/checkcanapplyrole")) {
				return MagicWandApiServer.reply(refusal == null ? 1 : 0, refusal == null ? "可以申请" : refusal, null);
			}
			Work work = new Work();
			work.id = nextWork++;
			work.bar = bar.id;
			work.applicant = uid;
			work.role = role;
			work.reason = p.getOrDefault("reson", "");
			works.add(work);
			return MagicWandApiServer.reply(1, "申请已提交，请等待审核", null);
		}
		case "bar/liftbarduty":
			if (mine == null || mine.role == 3) {
				return MagicWandApiServer.reply(0, "你没有担任职务", null);
			}
			mine.role = 3;
			return MagicWandApiServer.reply(1, "已卸任", null);
		case "bar/getpostbarworklist": {
			List<JSONObject> log = new ArrayList<JSONObject>();
			for (int i = works.size() - 1; i >= 0; i--) {
				Work w = works.get(i);
				if (w.bar == bar.id) {
					log.add(json(w, mine));
				}
			}
			return page(log, p, 15);
		}
		case "bar/updatebar":
			if (mine == null || mine.role > 2) {
				return MagicWandApiServer.reply(0, "只有吧主和管理员可以修改", null);
			}
			bar.description = p.getOrDefault("pb_descriptin", bar.description);
			bar.pic = p.get("file") == null ? bar.pic : ChatArea.url(server, p.get("file"));
			return MagicWandApiServer.reply(1, "修改成功", null);
		}
		return null;
	}

	/** The request pw_id handled with the button btn_id: 1 agrees and gives the role, 2 refuses. */
	private JSONObject doWork(long uid, Map<String, String> p) throws JSONException {
		for (Work w : works) {
			Member mine = bars.get(w.bar).members.get(uid);
			if (w.id != number(p, "pw_id")) {
				continue;
			}
			if (w.state != 0 || !canHandle(mine, w)) {
				return MagicWandApiServer.reply(0, "无法处理该事务", null);
			}
			w.state = (int) number(p, "btn_id");
			w.doneBy = uid;
			Member applicant = bars.get(w.bar).members.get(w.applicant);
			if (w.state == 1 && applicant != null) {
				applicant.role = w.role;
			}
			return MagicWandApiServer.reply(1, w.state == 1 ? "已同意" : "已拒绝", new JSONObject().put("pw_type", w.role));
		}
		return MagicWandApiServer.reply(0, "事务不存在", null);
	}

	/** The owner handles requests to be a manager; managers handle a request to be the owner of a bar without one. */
	private static boolean canHandle(Member mine, Work w) {
		return mine != null && (mine.role < w.role || (w.role == 1 && mine.role == 2));
	}

	private JSONObject createBar(long uid, Map<String, String> p) throws JSONException {
		String name = p.getOrDefault("pb_name", "").trim();
		if (name.isEmpty()) {
			return MagicWandApiServer.reply(0, "请输入吧名", null);
		}
		for (Bar b : bars.values()) {
			if (b.name.equals(name)) {
				return MagicWandApiServer.reply(0, "该吧已存在", null);
			}
		}
		Bar bar = new Bar();
		bar.id = nextBar++;
		bar.name = name;
		bar.description = p.getOrDefault("pb_descriptin", "");
		bar.ctime = System.currentTimeMillis() / 1000;
		Member owner = new Member();
		owner.role = 1;
		bar.members.put(uid, owner);
		bars.put(bar.id, bar);
		return MagicWandApiServer.reply(1, "创建成功", null);
	}

	private JSONObject json(Bar bar, long uid) throws JSONException {
		Member mine = bar.members.get(uid);
		int level = mine == null ? 0 : level(mine.experience);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		return new JSONObject().put("pb_id", bar.id).put("pb_ctime", bar.ctime).put("pb_name", bar.name)
				.put("pb_descriptin", bar.description).put("pb_pic", bar.pic).put("pb_posts_count", server.posts.count(bar.id))
				.put("pb_attention_count", bar.members.size())
				.put("pb_count_des", "关注 " + bar.members.size()).put("RecommendDes", bar.description)
				.put("isfollow", mine == null ? 0 : 1).put("mp_level", level)
				.put("isSignin", mine != null && today.equals(mine.signedIn) ? 1 : 0)
				.put("is_canpub_post", level >= 2 ? 1 : 0).put("is_canpubvote_post", level >= 4 ? 1 : 0)
				.put("show_checkcode", 0).put("pm_to_pbr_id", mine == null ? 0 : mine.role);
	}

	private JSONObject json(Work w, Member mine) throws JSONException {
		String[] roles = {"", "吧主", "管理员"};
		JSONObject item = new JSONObject().put("pw_id", w.id)
				.put("apply_user", friend(server.users.get(w.applicant), null))
				.put("pw_content", "申请<font color=\"#21a9e9\">" + roles[w.role] + "</font>：" + w.reason)
				.put("pw_ctime", w.ctime / 1000).put("pw_state", w.state);
		if (w.state == 0 && canHandle(mine, w)) {
			item.put("operationBtns", new JSONArray().put(new JSONObject().put("key", 1).put("value", "同意"))
					.put(new JSONObject().put("key", 2).put("value", "拒绝")));
		}
		if (w.doneBy > 0) {
			item.put("dowork_user", friend(server.users.get(w.doneBy), null));
		}
		return item;
	}

	private static JSONObject friend(User user, Member member) throws JSONException {
		JSONObject friend = new JSONObject(user.info.toString());
		if (member != null) {
			friend.put("pm_jointime", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(member.joined)));
		}
		return friend;
	}

	private JSONObject page(List<Bar> list, long uid, Map<String, String> p, int size) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Bar b : list) {
			items.add(json(b, uid));
		}
		return page(items, p, size);
	}

	/** One page of a list, in the shape the app's list handler reads. */
	static JSONObject page(List<JSONObject> items, Map<String, String> p, int size) throws JSONException {
		int thisPage = (int) Math.max(1, number(p, "thisPage"));
		JSONArray datas = new JSONArray();
		for (int i = (thisPage - 1) * size; i < Math.min(items.size(), thisPage * size); i++) {
			datas.put(items.get(i));
		}
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("datas", datas).put("count", items.size())
				.put("countPage", (items.size() + size - 1) / size).put("thisPage", thisPage));
	}

	static long number(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
