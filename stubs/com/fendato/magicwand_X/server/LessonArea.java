package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The lessons of the four training categories (sort action, neurons, aid, notified): their topic
 * lists, each topic's detail, and each video lesson's file, which the app downloads into its video
 * cache. The server starts with a video, a picture article and a web article in each category.
 */
public class LessonArea implements MagicWandApiServer.Area {

	private static final List<String> SORTS = Arrays.asList("action", "neurons", "aid", "notified");
	private final MagicWandApiServer server;
	private final List<JSONObject> topics = new ArrayList<JSONObject>();

	LessonArea(MagicWandApiServer server) throws Exception {
		this.server = server;
		for (String sort : SORTS) {
			addTopic(sort, sort + " 视频课", 2);
			addTopic(sort, sort + " 图文课", 1);
			addTopic(sort, sort + " 网页课", 3);
		}
	}

	/**
	 * Adds a topic to a category and returns its tb_id. kind is the is_img of its attachment: 1 a
	 * picture article, 2 a video (a file to download), 3 a web article.
	 */
	public synchronized String addTopic(String sort, String title, int kind) throws Exception {
		String id = String.valueOf(topics.size() + 1);
		String html = "<h3>" + title + "</h3><p>第" + id + "课的讲解。</p>";
		String url = html;
		if (kind == 2) {
			url = "http://api.service.example/video/lesson" + id + ".mp4";
			byte[] video = new byte[256 * 1024];
			new Random(topics.size()).nextBytes(video);
			server.files.put("/video/lesson" + id + ".mp4", video);
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		topics.add(new JSONObject().put("sort", sort).put("tb_id", id).put("tb_title", title)
				.put("tb_content_name", title).put("tb_content", html).put("tb_image", "").put("tb_time_post", time)
				.put("tb_order", "0").put("tb_is_top", "0").put("video_logo", "").put("tb_content_2", html)
				.put("tb_content_3", "<p>" + title + "：详情</p>")
				.put("tb_content_attach", new JSONArray().put(new JSONObject().put("url", url).put("is_img", String.valueOf(kind)))));
		return id;
	}

	@Override
	public synchronized JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		boolean list = route.equals("index/gettopiclist");
		if (!SORTS.contains(p.get("sort")) || !list && !route.equals("index/gettopicdetail")) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		JSONArray datas = new JSONArray();
		for (JSONObject topic : topics) {
			if (topic.getString("sort").equals(p.get("sort"))) {
				if (!list && topic.getString("tb_id").equals(p.get("tb_id"))) {
					return MagicWandApiServer.reply(1, "获取成功", topic);
				}
				datas.put(topic);
			}
		}
		if (!list) {
			return MagicWandApiServer.reply(0, "内容不存在", null);
		}
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("datas", datas).put("count", datas.length())
				.put("countPage", 1).put("thisPage", 1));
	}
}
