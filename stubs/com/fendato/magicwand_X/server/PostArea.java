package com.fendato.magicwand_X.server;

import com.fendato.magicwand_X.server.MagicWandApiServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The posts of the bars (Posts/*, PostReply/*) in the API replacement: topic and vote posts, votes,
 * their floors of replies and the replies to a floor, collections, deletions and reports, and what a
 * bar's owner and managers do to posts (digest, top) and to members (ban, blacklist).
 */
public class PostArea implements MagicWandApiServer.Area {

	private final MagicWandApiServer server;
	/** post id -> post, oldest first */
	private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	/** collection id -> the collector and the post */
	private final Map<Long, long[]> collects = new LinkedHashMap<Long, long[]>();
	private final List<String> reports = new ArrayList<String>();
	private long nextPost = 1;
	private long nextReply = 1;
	private long nextCollect = 1;
	/** vote option id -> option, made before the vote post that lists them */
	private final Map<Long, JSONObject> options = new LinkedHashMap<Long, JSONObject>();
	private long nextOption = 1;
	/** uploaded file name -> {type (0 picture, 1 voice, 2 video), length in ms}, for the posts and replies that attach it */
	private final Map<String, long[]> uploads = new LinkedHashMap<String, long[]>();

	static class Post {
		long id;
		/** 0 topic, 1 vote, 2 video */
		int type;
		/** the uploaded files and the users mentioned, comma lists */
		String attach;
		String at;
		int voteDays;
		int multi;
		int anonymous;
		final List<JSONObject> options = new ArrayList<JSONObject>();
		final List<Long> voters = new ArrayList<Long>();
		long bar;
		long author;
		String title;
		String content;
		String address;
		long ctime;
		int dig;
		int top;
		final List<Reply> floors = new ArrayList<Reply>();
	}

	static class Reply {
		long id;
		long author;
		long replyTo;
		String content;
		String attach;
		long ctime;
		final List<Reply> replies = new ArrayList<Reply>();
	}

	PostArea(MagicWandApiServer server) {
		this.server = server;
	}

	/** The reports made so far, as "pt_id:content"; for a test or a try. */
	public synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}

	synchronized int count(long pb_id) {
		int count = 0;
		for (Post post : posts.values()) {
			count += post.bar == pb_id ? 1 : 0;
		}
		return count;
	}

	@Override
	public synchronized JSONObject answer(String route, Map<String, String> p, User me) throws Exception {
		if (route.equals("chat/upload") && p.containsKey("ispubpost") && p.get("file") != null) {
			// a post's or a reply's file: the chat part keeps it, this part remembers what it is
			uploads.put(p.get("file"), new long[] {BarArea.number(p, "type"), BarArea.number(p, "pa_length")});
		}
		if (!route.startsWith("posts/") && !route.startsWith("postreply/")
				&& !route.matches("user/(getusercollectpostlist|delmycollectpost|getmycenterdatalist)")) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		long uid = Long.parseLong(me.info.getString("ub_id"));
		Post post = posts.get(BarArea.number(p, "pt_id"));
		switch (route) {
		case "posts/pubsubjectpost":
			return publish(uid, p, (int) BarArea.number(p, "pt_type"));
		case "posts/pubvotepost":
			return publish(uid, p, 1);
		case "posts/buildvoteoption": {
			if (p.getOrDefault("pv_name", "").trim().isEmpty()) {
				return MagicWandApiServer.reply(0, "请填写投票选项描述", null);
			}
			long id = nextOption++;
			options.put(id, new JSONObject().put("pv_id", id).put("pv_name", p.get("pv_name")).put("pv_pic", "").put("pv_count", 0));
			return MagicWandApiServer.reply(1, "创建成功", new JSONObject().put("pv_id", id));
		}
		case "posts/getpostlist":
			return list(uid, p, "pb_id", (int) Math.max(1, BarArea.number(p, "num")));
		case "posts/getuserpubpostlist":
			return list(uid, p, "fid", 15);
		case "posts/searchposts":
			return list(uid, p, "keyword", 15);
		case "user/getusercollectpostlist": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Map.Entry<Long, long[]> c : collects.entrySet()) {
				if (c.getValue()[0] == uid && posts.containsKey(c.getValue()[1])) {
					mine.add(json(posts.get(c.getValue()[1]), uid).put("pmct_id", c.getKey()));
				}
			}
			return BarArea.page(mine, p, 15);
		}
		case "postreply/getreplymelist": {
			// the floors of my posts and the replies in my floors, or any reply to me, by others; newest first
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Post each : posts.values()) {
				for (Reply floor : each.floors) {
					List<Reply> all = new ArrayList<Reply>(floor.replies);
					all.add(0, floor);
					for (Reply r : all) {
						long to = r.replyTo > 0 ? r.replyTo : r == floor ? each.author : floor.author;
						if (r.author != uid && to == uid) {
							mine.add(json(r).put("pt_id", each.id).put("pt_title", each.title).put("pb_id", each.bar));
						}
					}
				}
			}
			mine.sort((a, b) -> Long.compare(b.optLong("pr_id"), a.optLong("pr_id")));
			return BarArea.page(mine, p, 15);
		}
		case "posts/getatmepostlist": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Post each : posts.values()) {
				if (("," + each.at + ",").contains("," + uid + ",")) {
					mine.add(0, json(each, uid));
				}
			}
			return BarArea.page(mine, p, 15);
		}
		case "user/getmycenterdatalist": {
			// my posts, the bars I follow and my collected posts: how many, and the first two of each
			JSONObject pub = answer("posts/getuserpubpostlist", new LinkedHashMap<String, String>(), me).getJSONObject("data");
			JSONObject bars = server.bars.answer("bar/getmyfollowbar", new LinkedHashMap<String, String>(), me).getJSONObject("data");
			JSONObject kept = answer("user/getusercollectpostlist", new LinkedHashMap<String, String>(), me).getJSONObject("data");
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject()
					.put("mypub_posts", new JSONObject().put("mypub_posts_count", pub.getInt("count")).put("mypub_posts_list", firstTwo(pub)))
					.put("myfollow_bar", new JSONObject().put("myfollow_bar_count", bars.getInt("count")).put("myfollow_bar_list", firstTwo(bars)))
					.put("mycollect_posts", new JSONObject().put("mycollect_posts_count", kept.getInt("count")).put("mycollect_posts_list", firstTwo(kept))));
		}
		case "user/delmycollectpost": {
			long[] c = collects.get(BarArea.number(p, "pmct_id"));
			if (c == null || c[0] != uid) {
				return MagicWandApiServer.reply(0, "收藏不存在", null);
			}
			collects.remove(BarArea.number(p, "pmct_id"));
			return MagicWandApiServer.reply(1, "已取消收藏", null);
		}
		}
		if (route.matches("posts/(set|del)members(closing|backlist)")) {
			return moderate(uid, route, p);
		}
		if (post == null) {
			return MagicWandApiServer.reply(0, "帖子不存在", null);
		}
		switch (route) {
		case "posts/getpostdetail":
			return MagicWandApiServer.reply(1, "获取成功", json(post, uid));
		case "posts/addcollect": {
			Long found = collect(uid, post.id);
			if (found != null) {
				collects.remove(found);
				return MagicWandApiServer.reply(1, "已取消收藏", null);
			}
			collects.put(nextCollect++, new long[] {uid, post.id});
			return MagicWandApiServer.reply(1, "收藏成功", null);
		}
		case "posts/delposts":
			if (post.author != uid && server.bars.role(uid, post.bar) > 2) {
				return MagicWandApiServer.reply(0, "没有权限删除", null);
			}
			posts.remove(post.id);
			if (post.author != uid) {
				server.platform.postDeleted(post.author, post.id, post.title);
			}
			return MagicWandApiServer.reply(1, "删除成功", null);
		case "posts/reportpost":
			if (p.getOrDefault("content", "").isEmpty()) {
				return MagicWandApiServer.reply(0, "请选择举报原因", null);
			}
			reports.add(post.id + ":" + p.get("content"));
			return MagicWandApiServer.reply(1, "举报成功", null);
		case "postreply/getpostreplylist": {
			List<JSONObject> floors = new ArrayList<JSONObject>();
			for (Reply floor : post.floors) {
				if (BarArea.number(p, "main_ub_id") <= 0 || floor.author == BarArea.number(p, "main_ub_id")) {
					floors.add(json(floor));
				}
			}
			return BarArea.page(floors, p, (int) Math.max(1, BarArea.number(p, "num")));
		}
		case "posts/addvoterecord": {
			if (post.voters.contains(uid)) {
				return MagicWandApiServer.reply(0, "你已经投过票了", null);
			}
			String[] ids = p.getOrDefault("pv_ids", "").split(",");
			if (post.multi != 1 && ids.length > 1) {
				return MagicWandApiServer.reply(0, "只能选择一项", null);
			}
			for (String id : ids) {
				for (JSONObject option : post.options) {
					if (String.valueOf(option.getLong("pv_id")).equals(id)) {
						option.put("pv_count", option.getInt("pv_count") + 1);
					}
				}
			}
			post.voters.add(uid);
			return MagicWandApiServer.reply(1, "投票成功", null);
		}
		case "postreply/pubpostreplay":
			return reply(uid, post, p);
		case "posts/setisddig":
		case "posts/setistop":
			if (server.bars.role(uid, post.bar) > 2) {
				return MagicWandApiServer.reply(0, "只有吧主和管理员可以操作", null);
			}
			if (route.equals("posts/setisddig")) {
				post.dig = (int) BarArea.number(p, "isdig");
			} else {
				post.top = (int) BarArea.number(p, "istop");
			}
			return MagicWandApiServer.reply(1, "操作成功", null);
		case "postreply/delpostreply":
			for (Reply floor : post.floors) {
				if (floor.id == BarArea.number(p, "pr_id") && (floor.author == uid || post.author == uid)) {
					post.floors.remove(floor);
					return MagicWandApiServer.reply(1, "删除成功", null);
				}
			}
			return MagicWandApiServer.reply(0, "回复不存在", null);
		}
		return null;
	}

	/** A topic post (type 0) or a vote post (type 1) with the options made before it. */
	private JSONObject publish(long uid, Map<String, String> p, int type) throws JSONException {
		long bar = BarArea.number(p, "pb_id");
		if (barred(uid, bar) != null) {
			return MagicWandApiServer.reply(0, barred(uid, bar), null);
		}
		if (server.bars.level(uid, bar) < (type > 0 ? 4 : 2)) {
			return MagicWandApiServer.reply(0, type > 0 ? "4级以上才可以发表投票帖和视频帖" : "2级以上才可以发帖", null);
		}
		Post post = new Post();
		post.id = nextPost++;
		post.bar = bar;
		post.author = uid;
		post.title = p.getOrDefault("pt_title", "");
		post.content = p.getOrDefault("pt_content", "");
		post.address = p.getOrDefault("pt_adsress", "");
		post.attach = p.getOrDefault("pt_attach", "");
		post.at = p.getOrDefault("pt_at", "");
		post.ctime = System.currentTimeMillis() / 1000;
		if (post.title.trim().isEmpty() || (type != 2 && post.content.trim().isEmpty())) {
			return MagicWandApiServer.reply(0, "请填写标题和内容", null);
		}
		post.type = type;
		if (type == 1) {
			for (String id : p.getOrDefault("votes_options", "").split(",")) {
				if (!id.isEmpty() && options.containsKey(Long.valueOf(id))) {
					post.options.add(options.remove(Long.valueOf(id)));
				}
			}
			if (post.options.isEmpty()) {
				return MagicWandApiServer.reply(0, "请新建投票选项", null);
			}
			post.voteDays = (int) BarArea.number(p, "vote_expiration");
			post.multi = (int) BarArea.number(p, "vote_ismulti");
			post.anonymous = (int) BarArea.number(p, "vote_anonymous");
		}
		posts.put(post.id, post);
		server.bars.posted(uid, bar);
		return MagicWandApiServer.reply(1, "发帖成功", null);
	}

	/** Posts of a bar (by="pb_id"), of a user (by="fid") or found by a word (by="keyword"), newest first. */
	private JSONObject list(long uid, Map<String, String> p, String by, int size) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Post post : posts.values()) {
			boolean match = by.equals("keyword")
					? post.title.contains(p.getOrDefault("keyword", "")) || post.content.contains(p.getOrDefault("keyword", ""))
					: (by.equals("fid") ? post.author : post.bar) == (by.equals("fid") && BarArea.number(p, "fid") <= 0 ? uid : BarArea.number(p, by));
			if (match) {
				found.add(0, json(post, uid));
			}
		}
		return BarArea.page(found, p, size);
	}

	private JSONObject reply(long uid, Post post, Map<String, String> p) throws JSONException {
		String content = p.getOrDefault("pr_content", "").trim();
		if (barred(uid, post.bar) != null) {
			return MagicWandApiServer.reply(0, barred(uid, post.bar), null);
		}
		if (content.isEmpty() && p.getOrDefault("pr_attach", "").isEmpty()) {
			return MagicWandApiServer.reply(0, "请填写回复内容", null);
		}
		Reply reply = new Reply();
		reply.id = nextReply++;
		reply.author = uid;
		reply.replyTo = BarArea.number(p, "reply_ub_id");
		reply.content = content;
		reply.attach = p.getOrDefault("pr_attach", "");
		reply.ctime = System.currentTimeMillis() / 1000;
		long floorId = BarArea.number(p, "reply_pr_id");
		if (floorId <= 0) {
			post.floors.add(reply);
			server.bars.posted(uid, post.bar);
			return MagicWandApiServer.reply(1, "回复成功", new JSONObject().put("reply", new JSONArray().put(json(reply))));
		}
		for (Reply floor : post.floors) {
			boolean inFloor = false;
			for (Reply r : floor.replies) {
				inFloor |= r.id == floorId;
			}
			if (floor.id == floorId || inFloor) {
				floor.replies.add(reply);
				server.bars.posted(uid, post.bar);
				return MagicWandApiServer.reply(1, "回复成功", new JSONObject().put("reply", new JSONArray().put(json(floor))));
			}
		}
		return MagicWandApiServer.reply(0, "回复的楼层不存在", null);
	}

	/** Banning a member from posting for some days, or blacklisting one, and lifting either: owner and managers only. */
	private JSONObject moderate(long uid, String route, Map<String, String> p) throws JSONException {
		long bar = BarArea.number(p, "pb_id");
		BarArea.Member member = server.bars.member(BarArea.number(p, "uid"), bar);
		if (server.bars.role(uid, bar) > 2 || member == null) {
			return MagicWandApiServer.reply(0, "只有吧主和管理员可以操作", null);
		}
		boolean set = route.startsWith("posts/set");
		if (route.endsWith("closing")) {
			member.closedUntil = set ? System.currentTimeMillis() + BarArea.number(p, "closing_alltime") * 24 * 3600 * 1000L : 0;
			return MagicWandApiServer.reply(1, set ? "已封禁" : "已解除封禁", null);
		}
		member.blacklisted = set;
		return MagicWandApiServer.reply(1, set ? "已加入黑名单" : "已解除黑名单", null);
	}

	/** Why a member may not post or reply in a bar now, or null. */
	private String barred(long uid, long bar) {
		BarArea.Member member = server.bars.member(uid, bar);
		if (member != null && member.blacklisted) {
			return "你已被加入本吧黑名单";
		}
		return member != null && member.closedUntil > System.currentTimeMillis() ? "你已被本吧封禁" : null;
	}

	private Long collect(long uid, long pt_id) {
		for (Map.Entry<Long, long[]> c : collects.entrySet()) {
			if (c.getValue()[0] == uid && c.getValue()[1] == pt_id) {
				return c.getKey();
			}
		}
		return null;
	}

	private JSONObject json(Post post, long uid) throws JSONException {
		JSONObject json = new JSONObject().put("pt_id", post.id).put("pb_id", post.bar).put("pt_to_pbid", post.bar)
				.put("pb_name", server.bars.name(post.bar)).put("pt_ctime", post.ctime).put("pt_to_ub_id", post.author)
				.put("pt_title", post.title).put("pt_content", post.content).put("pt_adsress", post.address)
				.put("publisher", friend(post.author)).put("pt_reply_count", post.floors.size()).put("pt_type", post.type)
				.put("pt_vote_expiration", post.voteDays).put("pt_vote_ismulti", post.multi).put("pt_vote_anonymous", post.anonymous)
				.put("isVote", post.voters.contains(uid) ? 1 : 0).put("posts_votes", new JSONArray(post.options))
				.put("pt_attach", attach(post.attach, "pt")).put("at_user", users(post.at))
				.put("post_iscollect", collect(uid, post.id) == null ? 0 : 1)
				.put("member_pr_id", server.bars.role(uid, post.bar)).put("is_canreport_post", 1)
				.put("pt_isdig", post.dig).put("pt_istop", post.top);
		BarArea.Member author = server.bars.member(post.author, post.bar);
		return json.put("pm_isclosing", author != null && author.closedUntil > System.currentTimeMillis() ? 1 : 0)
				.put("pm_isbacklist", author != null && author.blacklisted ? 1 : 0);
	}

	private JSONObject json(Reply reply) throws JSONException {
		JSONArray replies = new JSONArray();
		for (Reply r : reply.replies) {
			replies.put(json(r));
		}
		return new JSONObject().put("pr_id", reply.id).put("pr_content", reply.content).put("pr_ctime", reply.ctime)
				.put("pr_attach", attach(reply.attach, "pr")).put("publisher", friend(reply.author))
				.put("replyer", reply.replyTo > 0 ? friend(reply.replyTo) : "").put("replyList", replies);
	}

	/** The files of a post (prefix "pt") or a reply ("pr"), in the shape the thread reads: pictures, a voice, a video. */
	private JSONObject attach(String files, String prefix) throws JSONException {
		JSONObject attach = new JSONObject();
		JSONArray images = new JSONArray();
		for (String file : files.split(",")) {
			long[] upload = uploads.get(file);
			if (upload == null) {
				continue;
			}
			String url = ChatArea.url(server, file);
			if (upload[0] == 1) {
				attach.put(prefix + "_attach_audio", new JSONObject().put("audio_url", url).put("audio_length", upload[1]));
			} else if (upload[0] == 2) {
				attach.put(prefix + "_attach_video", new JSONObject().put("video_url", url).put("video_pic", ""));
			} else {
				images.put(url);
			}
		}
		return images.length() > 0 ? attach.put(prefix + "_attach_images", images) : attach;
	}

	private static JSONArray firstTwo(JSONObject page) throws JSONException {
		JSONArray all = page.getJSONArray("datas");
		JSONArray two = new JSONArray();
		for (int i = 0; i < Math.min(2, all.length()); i++) {
			two.put(all.get(i));
		}
		return two;
	}

	/** The users of a comma list of ids. */
	private JSONArray users(String ids) throws JSONException {
		JSONArray users = new JSONArray();
		for (String id : ids.split(",")) {
			if (!id.isEmpty() && server.users.containsKey(Long.valueOf(id))) {
				users.put(friend(Long.valueOf(id)));
			}
		}
		return users;
	}

	private JSONObject friend(long uid) throws JSONException {
		return new JSONObject(server.users.get(uid).info.toString());
	}
}
