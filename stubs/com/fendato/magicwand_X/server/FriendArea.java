/*
 * Answers the friend and member routes, plus a few user routes, from state kept in memory. It
 * returns null for any other route and a token error when no user is signed in. Friend requests
 * sit in a list whose 1-based position is their fr_id, and agreeing to one adds the unordered id
 * pair to the friendships. Follows and each pair's settings are keyed by "me:other" strings. A
 * member page gets its post and bar lists by calling the posts and bars areas' answer with the
 * member's fid.
 */
package com.fendato.magicwand_X.server;

import com.fendato.magicwand_X.server.MagicWandApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The API replacement's friends and members part (api.md §4.7): friend requests, friendships,
 * follows, member pages and user reports, kept in memory.
 */
class FriendArea implements MagicWandApiServer.Area {

	private static final int PAGE = 20;

	private final MagicWandApiServer server;
	private final List<Request> requests = new ArrayList<Request>();
	/** Each friendship as "smaller id:larger id". */
	private final Set<String> friendships = new HashSet<String>();
	/** "follower:followed", in the order they were made. */
	private final Set<String> follows = new LinkedHashSet<String>();
	/** What a user set for another (uc_notes, uc_isdisturb, uc_isalert, uc_istop), by "me:other". */
	private final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
	/** Reports on users, as the app sent them (reporter, fid, content); nothing reads them back. */
	final List<JSONObject> reports = new ArrayList<JSONObject>();

	/** A friend request; fr_state 0 sent, 1 agreed, 2 ignored, 3 revoked. */
	private static class Request {
		int id;
		long from, to;
		String notes;
		int state;
	}

	FriendArea(MagicWandApiServer server) {
		this.server = server;
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, User me) throws Exception {
		if (!route.startsWith("friend/") && !route.startsWith("member/") && !route.matches("user/(userreport|getuserinfo|setnotes|setis(disturb|alert|top))")) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		switch (route) {
		case "user/getuserinfo":
			User found = user(number(p.get("fid")));
			return found == null ? MagicWandApiServer.reply(0, "用户不存在", null)
					: MagicWandApiServer.reply(1, "获取成功", friend(found, me).put("isfriend", friends(found, me) ? 1 : 0));
		case "user/setnotes":
		case "user/setisdisturb":
		case "user/setisalert":
		case "user/setistop":
			return set(me, route.substring(5), p);
		case "friend/getfriendrequestlist":
			return requestLists(me);
		case "friend/addfriendrequest":
			return addRequest(me, p);
		case "friend/setfriendrequeststate":
			return setRequestState(me, p);
		case "friend/delfriendship":
			if (!friendships.remove(pair(id(me), number(p.get("fid"))))) {
				return MagicWandApiServer.reply(0, "你们还不是好友", null);
			}
			return MagicWandApiServer.reply(1, "已删除好友", null);
		case "friend/getmypubrequestlist":
			JSONArray mine = new JSONArray();
			for (Request r : requests) {
				if (r.from == id(me)) {
					mine.put(new JSONObject().put("fr_id", r.id).put("fr_state", r.state).put("friend", friend(user(r.to), me)));
				}
			}
			return MagicWandApiServer.reply(1, "获取成功", mine);
		case "friend/getfriendlist":
			return friendList(me, p.get("keyword"));
		case "member/getmemberdetailinfo":
			return memberDetail(me, user(number(p.get("fid"))));
		case "member/followmember":
		case "member/nofollowmember":
			User other = user(number(p.get("uid")));
			if (other == null || other == me) {
				return MagicWandApiServer.reply(0, other == null ? "用户不存在" : "不能关注自己", null);
			}
			boolean follow = route.equals("member/followmember");
			if (follow ? !follows.add(id(me) + ":" + id(other)) : !follows.remove(id(me) + ":" + id(other))) {
				return MagicWandApiServer.reply(0, follow ? "已经关注过了" : "还没有关注", null);
			}
			return MagicWandApiServer.reply(1, follow ? "关注成功" : "已取消关注", null);
		case "member/getuserfollowmemberlist":
			return followList(me, number(p.get("fid")), (int) Math.max(1, number(p.get("thisPage"))));
		case "user/userreport":
			if (user(number(p.get("fid"))) == null) {
				return MagicWandApiServer.reply(0, "用户不存在", null);
			}
			if (p.get("content") == null || p.get("content").trim().isEmpty()) {
				return MagicWandApiServer.reply(0, "请输入举报理由", null);
			}
			reports.add(new JSONObject().put("reporter", id(me)).put("fid", number(p.get("fid"))).put("content", p.get("content")));
			return MagicWandApiServer.reply(1, "举报成功", null);
		}
		return null;
	}

	private static long number(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static long id(User user) {
		return Long.parseLong(user.info.optString("ub_id"));
	}

	private User user(long id) {
		return server.users.get(id);
	}

	private static String pair(long a, long b) {
		return Math.min(a, b) + ":" + Math.max(a, b);
	}

	private boolean friends(User a, User b) {
		return friendships.contains(pair(id(a), id(b)));
	}

	/** Another user as a Friend row (api.md §3.3), seen by me. */
	private JSONObject friend(User user, User me) throws Exception {
		JSONObject info = user.info;
		JSONObject friend = new JSONObject().put("ub_id", id(user))
				.put("ub_nameshow", info.optString("ub_nickname"))
				.put("ub_sex", "女".equals(info.optString("ub_sex")) ? "1" : "0")
				.put("isFriend", friends(user, me) ? 1 : 0)
				.put("isFollow", follows.contains(id(me) + ":" + id(user)) ? 1 : 0)
				.put("cb_to_area", info.has("area_base") ? info.getJSONObject("area_base").optInt("ab_id") : 0);
		for (String key : ("ub_name ub_nickname avatar ub_birthday ub_mail ub_time_register us_time_start ub_class ub_online"
				+ " ub_status us_week user_week_day ub_to_channel mp_signature mp_likeword mp_nowcity mp_hometown mp_likefilm"
				+ " mp_likebook mp_likesports mp_myintro mp_level mp_backgroundid ub_chat_type").split(" ")) {
			friend.putOpt(key, info.opt(key));
		}
		JSONObject mine = settings(id(me), id(user));
		for (String key : "uc_notes uc_isdisturb uc_isalert uc_istop uc_toptime".split(" ")) {
			friend.put(key, mine.get(key));
		}
		return friend;
	}

	/** Sets one of my settings for another user; the app sends istop=1 for both pinning and unpinning, so that one turns over. */
	private JSONObject set(User me, String name, Map<String, String> p) throws Exception {
		long other = number(p.get("fid"));
		if (user(other) == null) {
			return MagicWandApiServer.reply(0, "用户不存在", null);
		}
		JSONObject mine = settings(id(me), other);
		if (name.equals("setnotes")) {
			mine.put("uc_notes", p.get("notes") == null ? "" : p.get("notes"));
		} else if (name.equals("setistop")) {
			mine.put("uc_istop", 1 - mine.getInt("uc_istop")).put("uc_toptime", System.currentTimeMillis() / 1000);
		} else {
			mine.put("uc_" + name.substring(3), "1".equals(p.get(name.substring(3))) ? 1 : 0);
		}
		return MagicWandApiServer.reply(1, "设置成功", null);
	}

	/** My settings for another user: no remark, alerts on, neither do-not-disturb nor pinned until set. */
	private JSONObject settings(long me, long other) throws Exception {
		if (!settings.containsKey(me + ":" + other)) {
			settings.put(me + ":" + other, new JSONObject().put("uc_notes", "").put("uc_isdisturb", 0).put("uc_isalert", 1).put("uc_istop", 0).put("uc_toptime", 0));
		}
		return settings.get(me + ":" + other);
	}

	private JSONObject requestLists(User me) throws Exception {
		JSONArray toMe = new JSONArray();
		JSONArray fromMe = new JSONArray();
		Set<Long> known = new HashSet<Long>();
		for (Request r : requests) {
			if (r.state == 0 && r.to == id(me)) {
				toMe.put(new JSONObject().put("fr_id", r.id).put("notes", r.notes).put("requester", friend(user(r.from), me)));
				known.add(r.from);
			} else if (r.state == 0 && r.from == id(me)) {
				fromMe.put(new JSONObject().put("fr_id", r.id).put("friend", friend(user(r.to), me)));
				known.add(r.to);
			}
		}
		// people to meet: the others who are neither friends nor in a request with me
		JSONArray recommend = new JSONArray();
		for (User user : server.users.values()) {
			if (user != me && !friends(user, me) && !known.contains(id(user)) && user.info.optInt("ub_chat_type") == 0 && recommend.length() < 10) {
				recommend.put(friend(user, me));
			}
		}
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("myFriendRequestList", toMe)
				.put("myPubRequestList", fromMe).put("recommendFriendlist", recommend));
	}

	private JSONObject addRequest(User me, Map<String, String> p) throws Exception {
		User other = user(number(p.get("fid")));
		if (other == null) {
			return MagicWandApiServer.reply(0, "用户不存在", null);
		}
		if (other == me) {
			return MagicWandApiServer.reply(0, "不能添加自己为好友", null);
		}
		if (friends(me, other)) {
			return MagicWandApiServer.reply(0, "你们已经是好友了", null);
		}
		for (Request r : requests) {
			if (r.state == 0 && r.from == id(me) && r.to == id(other)) {
				r.notes = p.get("notes");
				return MagicWandApiServer.reply(1, "请求已发送", null);
			}
		}
		Request r = new Request();
		r.id = requests.size() + 1;
		r.from = id(me);
		r.to = id(other);
		r.notes = p.get("notes");
		requests.add(r);
		return MagicWandApiServer.reply(1, "请求已发送", null);
	}

	/** 1 agree and 2 ignore are the receiver's, 3 revoke the sender's; only a request still sent. */
	private JSONObject setRequestState(User me, Map<String, String> p) throws Exception {
		int index = (int) number(p.get("fr_id")) - 1;
		int state = (int) number(p.get("fr_state"));
		Request r = index >= 0 && index < requests.size() ? requests.get(index) : null;
		if (r == null || state < 1 || state > 3 || (state == 3 ? r.from : r.to) != id(me)) {
			return MagicWandApiServer.reply(0, "请求不存在", null);
		}
		if (r.state != 0) {
			return MagicWandApiServer.reply(0, "请求已处理", null);
		}
		r.state = state;
		if (state == 1) {
			friendships.add(pair(r.from, r.to));
		}
		return MagicWandApiServer.reply(1, "操作成功", null);
	}

	/** My friends whose name, nickname or e-mail holds the keyword, grouped by the first letter of their name. */
	private JSONObject friendList(User me, String keyword) throws Exception {
		String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		Map<String, JSONArray> groups = new TreeMap<String, JSONArray>();
		for (User user : server.users.values()) {
			String name = user.info.optString("ub_nickname") + " " + user.info.optString("ub_name") + " " + user.info.optString("ub_mail");
			if (user != me && friends(user, me) && name.toLowerCase(Locale.ROOT).contains(key)) {
				char first = Character.toUpperCase(name.charAt(0));
				String group = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
				if (!groups.containsKey(group)) {
					groups.put(group, new JSONArray());
				}
				groups.get(group).put(friend(user, me).put("ff_initial", group));
			}
		}
		JSONArray datas = new JSONArray();
		if (!groups.isEmpty()) {
			datas.put(new JSONObject(groups));
		}
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("count", datas.length()).put("datas", datas));
	}

	/** The people a user follows, a page of them. */
	private JSONObject followList(User me, long fid, int page) throws Exception {
		List<User> followed = new ArrayList<User>();
		for (String follow : follows) {
			if (follow.startsWith(fid + ":")) {
				followed.add(user(number(follow.substring(follow.indexOf(':') + 1))));
			}
		}
		JSONArray datas = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(followed.size(), page * PAGE); i++) {
			datas.put(friend(followed.get(i), me));
		}
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("count", followed.size())
				.put("countPage", (followed.size() + PAGE - 1) / PAGE).put("thisPage", page).put("datas", datas));
	}

	/** Whether the owner's privacy setting (0 everyone, 1 friends, 2 nobody) lets me see a part. */
	private int shown(User owner, User me, String setting) {
		String value = owner.info.optString(setting, "0");
		return owner == me || value.equals("0") || value.isEmpty() || (value.equals("1") && friends(owner, me)) ? 1 : 0;
	}

	/** A member's page (api.md §3.5). */
	private JSONObject memberDetail(User me, User user) throws Exception {
		if (user == null) {
			return MagicWandApiServer.reply(0, "用户不存在", null);
		}
		JSONObject detail = friend(user, me).put("isvip", user.vipUntil > System.currentTimeMillis());
		// their posts and the bars they follow, as the post and bar parts of the API list them
		Map<String, String> query = new HashMap<String, String>();
		query.put("fid", String.valueOf(id(user)));
		JSONObject posts = server.posts.answer("posts/getuserpubpostlist", query, me).getJSONObject("data");
		JSONObject bars = server.bars.answer("bar/getmyfollowbar", query, me).getJSONObject("data");
		for (String setting : "mp_attention_person_setting mp_attention_posts_setting mp_attention_bar_setting".split(" ")) {
			detail.put(setting, user.info.optInt(setting, 0));
		}
		JSONArray people = new JSONArray();
		for (String follow : follows) {
			if (follow.startsWith(id(user) + ":")) {
				people.put(friend(user(number(follow.substring(follow.indexOf(':') + 1))), me));
			}
		}
		detail.put("attention_person_isshow", shown(user, me, "mp_attention_person_setting"))
				.put("pubpost_isshow", shown(user, me, "mp_attention_posts_setting"))
				.put("follow_bar_isshow", shown(user, me, "mp_attention_bar_setting"))
				.put("attention_person", new JSONObject().put("attention_person_count", people.length()).put("attention_person_list", people))
				.put("pubpost", new JSONObject().put("pubpost_count", posts.getInt("count")).put("pubpost_list", posts.getJSONArray("datas")))
				.put("follow_bar", new JSONObject().put("follow_bar_count", bars.getInt("count")).put("follow_bar_list", bars.getJSONArray("datas")));
		return MagicWandApiServer.reply(1, "获取成功", detail);
	}
}
