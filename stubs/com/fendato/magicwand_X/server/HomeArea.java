package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home tab's calls of the API replacement: the notices ("board") and promotions ("ad") with their
 * details, the daily reminders and each user's unread lessons per category: the lessons of a category,
 * as the part of the API that serves it (LessonArea) lists them, whose detail the user has not opened.
 * It is asked first, so that it sees every detail a user opens. The topics are the server's seed
 * content; what a user opened is kept in memory.
 */
class HomeArea implements MagicWandApiServer.Area {

	/** The four lesson categories, as getUserTrainHint names them. */
	private static final String[] LESSONS = { "action", "neurons", "aid", "notified" };
	private final MagicWandApiServer server;
	private final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
	/** ub_id/sort/tb_id of each detail a user opened. */
	private final Set<String> opened = new HashSet<String>();
	private final List<String> reminders = new ArrayList<String>();

	HomeArea(MagicWandApiServer server) throws JSONException {
		this.server = server;
		topic("board", "系统维护通知", "<p>本周六 22:00 至 24:00 服务器维护，期间暂停训练记录。</p>", "1", "2026-12-10 09:00", "");
		topic("board", "第二期训练营开营", "<p>新一期二十四周训练营已经开始，欢迎参加。</p>", "1", "2026-12-12 10:30", "");
		topic("board", "教练在线时间调整", "<p>教练在线时间调整为每天 9:00 至 21:00。</p>", "1", "2026-12-14 08:00", "");
		topic("ad", "摩杖宣传片", "<p>一分钟了解摩杖。</p>", "2", "2026-11-01 12:00", "http://api.vendor.example/video/ad1.mp4");
		topic("ad", "训练方法介绍", "<p>训练方法视频介绍。</p>", "2", "2026-11-02 12:00", "http://api.vendor.example/video/ad2.mp4");
		reminders.add("每天坚持训练二十分钟");
		reminders.add("训练前请先热身");
	}

	private void topic(String sort, String title, String content, String isImg, String time, String url) throws JSONException {
		String id = sort + (topics.size() + 1);
		JSONObject attach = new JSONObject().put("url", url).put("is_img", isImg);
		topics.put(id, new JSONObject().put("tb_id", id).put("sort", sort).put("tb_title", title)
				.put("tb_content_name", title).put("tb_content", content).put("tb_image", "").put("tb_time_post", time)
				.put("tb_order", "0").put("tb_is_top", "0").put("tb_content_2", content).put("tb_content_3", content)
				.put("video_logo", "").put("tb_content_attach", new JSONArray().put(attach)));
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		switch (route) {
		case "index/gettopiclist":
			return topicList(p);
		case "index/gettopicdetail":
			JSONObject topic = topics.get(p.get("tb_id"));
			if (topic != null && !p.containsKey("sort")) {
				p.put("sort", topic.getString("sort"));
			}
			if (me != null) {
				opened.add(me.info.getString("ub_id") + "/" + p.get("sort") + "/" + p.get("tb_id"));
			}
			return topic == null || !topic.getString("sort").equals(p.get("sort")) ? null : MagicWandApiServer.reply(1, "获取成功", topic);
		case "index/getremind":
			JSONArray list = new JSONArray();
			for (String reminder : reminders) {
				list.put(new JSONObject().put("tb_content", reminder));
			}
			return MagicWandApiServer.reply(1, "获取成功", list);
		case "user/getusertrainhint":
			return me == null ? MagicWandApiServer.reply(0, "令牌错误", null) : trainHint(me);
		}
		return null;
	}

	/** One page (count, thisPage) of a sort's topics, newest first; all of them without count. */
	private JSONObject topicList(Map<String, String> p) throws JSONException {
		String sort = p.get("sort");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject topic : topics.values()) {
			if (topic.getString("sort").equals(sort)) {
				found.add(0, topic);
			}
		}
		if (found.isEmpty()) {
			return null;
		}
		int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : found.size();
		int page = p.containsKey("thisPage") ? Integer.parseInt(p.get("thisPage")) : 1;
		JSONArray datas = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(page * count, found.size()); i++) {
			datas.put(found.get(i));
		}
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("datas", datas).put("count", found.size())
				.put("countPage", (found.size() + count - 1) / count).put("thisPage", page));
	}

	private JSONObject trainHint(MagicWandApiServer.User me) throws Exception {
		JSONObject hint = new JSONObject();
		for (String sort : LESSONS) {
			Map<String, String> list = new HashMap<String, String>();
			list.put("sort", sort);
			JSONArray lessons = new JSONArray();
			for (MagicWandApiServer.Area area : server.areas) {
				JSONObject reply = area.answer("index/gettopiclist", list, me);
				if (reply != null) {
					lessons = reply.getJSONObject("data").getJSONArray("datas");
					break;
				}
			}
			int unread = 0;
			for (int i = 0; i < lessons.length(); i++) {
				if (!opened.contains(me.info.getString("ub_id") + "/" + sort + "/" + lessons.getJSONObject(i).getString("tb_id"))) {
					unread++;
				}
			}
			hint.put(sort, unread);
		}
		return MagicWandApiServer.reply(1, "获取成功", hint);
	}
}
