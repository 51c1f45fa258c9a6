package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The health tools' part of the API replacement: the recommended topics (index/getTopicList and
 * index/getTopicDetail with sort=recommendation) and rolling the training plan back (user/timeline).
 */
class HealthArea implements MagicWandApiServer.Area {

	private static final String SORT = "recommendation";
	/** The recommended topics by tb_id, each with its attachment (is_img 1 picture, 2 video, 3 web page). */
	private final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();

	HealthArea(MagicWandApiServer server) throws Exception {
		// the recommended video, served for the download to the video cache
		server.files.put("/video/relax.mp4", new byte[256 * 1024]);
		topic("视频：放松训练", "2", "http://api.sample.example/video/relax.mp4", "跟着视频做五分钟放松。");
		topic("图文：规律作息", "1", "", "<p>每天同一时间起床和睡觉。</p>");
		topic("网页：饮食建议", "3", "", "<p>多吃蔬菜，少吃甜食。</p>");
	}

	private void topic(String title, String isImg, String url, String content) throws Exception {
		String id = String.valueOf(topics.size() + 1);
		JSONObject attach = new JSONObject().put("url", url).put("is_img", isImg);
		topics.put(id, new JSONObject().put("tb_id", id).put("tb_title", title).put("tb_content_name", title)
				.put("tb_content", content).put("tb_content_2", content).put("tb_content_3", "")
				.put("tb_image", "").put("video_logo", "").put("tb_time_post", "2026-12-0" + id)
				.put("tb_content_attach", new JSONArray().put(attach)));
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		boolean recommend = SORT.equals(p.get("sort"));
		if (!route.equals("user/timeline") && !(recommend && route.startsWith("index/gettopic"))) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		if (route.equals("index/gettopiclist")) {
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("datas", new JSONArray(topics.values())));
		}
		if (route.equals("index/gettopicdetail")) {
			JSONObject topic = topics.get(p.get("tb_id"));
			return topic == null ? MagicWandApiServer.reply(0, "内容不存在", null) : MagicWandApiServer.reply(1, "获取成功", topic);
		}
		return timeline(me, p);
	}

	/** type 1 moves the training day back to num, 2 the week, 3 the week test (the week too). */
	private static JSONObject timeline(MagicWandApiServer.User me, Map<String, String> p) throws Exception {
		String key = "1".equals(p.get("type")) ? "user_week_day" : "us_week";
		int num = Integer.parseInt(p.get("num"));
		if (num < 1 || num >= Integer.parseInt(me.info.getString(key))) {
			return MagicWandApiServer.reply(0, "只能回到已经训练过的阶段", null);
		}
		me.info.put(key, String.valueOf(num));
		return MagicWandApiServer.reply(1, "回滚成功", null);
	}
}
