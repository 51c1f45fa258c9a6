package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The chat part of the API replacement (Chat/*): files uploaded for a chat (pictures, voice), served
 * back at the URL the upload answers (a picture's with its size), the coach list, and the auto Q&A's
 * questions and answers. Messages themselves go through Prosody, which keeps those sent to a user who
 * is away; this server holds no chat log, so the catch-up list is empty and clearing a log has nothing
 * to remove.
 */
public class ChatArea implements MagicWandApiServer.Area {

	private final MagicWandApiServer server;
	/** The auto Q&A's questions (index/getTopicList with sort=faq), by tb_id "faq&lt;n&gt;". */
	private final Map<String, JSONObject> faq = new LinkedHashMap<String, JSONObject>();

	ChatArea(MagicWandApiServer server) throws Exception {
		this.server = server;
		question("如何联系教练？", "<p>在“教练”页点选一位教练即可一对一聊天，可发文字、表情、图片和语音。</p>");
		question("训练计划共多少周？", "<p>训练计划共24周，每周一个主题，完成每周测试后进入下一周。</p>");
		question("忘记密码怎么办？", "<p>在登录页点“找回密码”，用手机验证码重设密码。</p>");
	}

	private void question(String title, String answer) throws Exception {
		String id = "faq" + (faq.size() + 1);
		faq.put(id, new JSONObject().put("tb_id", id).put("tb_title", title).put("tb_content_name", "自动答疑").put("tb_content", answer)
				.put("tb_image", "").put("tb_time_post", "2026-01-01 08:00").put("tb_to_week", "0"));
	}

	/** Makes a user a coach (ub_class 1); no route does this, only a test or a try. */
	public void coach(long ub_id) throws Exception {
		synchronized (server) {
			server.users.get(ub_id).info.put("ub_class", 1);
		}
	}

	/** An uploaded file's URL; a picture's carries its size (h=..&w=..&), which the chat and the threads read to size it. */
	static String url(MagicWandApiServer server, String file) {
		String url = "http://api.chatapp.example/upload/" + file + "?";
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.file(file)));
			return image == null ? url : url + "h=" + image.getHeight() + "&w=" + image.getWidth() + "&";
		} catch (IOException e) {
			return url;
		}
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		if (route.equals("index/gettopiclist") && "faq".equals(p.get("sort"))) {
			JSONArray found = new JSONArray();
			for (JSONObject question : faq.values()) {
				String search = p.get("search") == null ? "" : p.get("search");
				if (question.getString("tb_title").contains(search) || question.getString("tb_content").contains(search)) {
					found.put(question);
				}
			}
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("datas", found));
		}
		if (route.equals("index/gettopicdetail") && faq.containsKey(p.get("tb_id"))) {
			return MagicWandApiServer.reply(1, "获取成功", faq.get(p.get("tb_id")));
		}
		if (!route.startsWith("chat/")) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		switch (route) {
		case "chat/upload":
			if (p.get("file") == null) {
				return MagicWandApiServer.reply(0, "请选择文件", null);
			}
			return MagicWandApiServer.reply(1, "上传成功", new JSONObject().put("file", url(server, p.get("file"))).put("pa_id", p.get("file")));
		case "chat/getuserlist":
			JSONArray list = new JSONArray();
			for (MagicWandApiServer.User user : server.users.values()) {
				boolean coach = user.info.optInt("ub_class") == 1;
				if (user != me && coach == "teach".equals(p.get("sort"))) {
					list.put(server.userInfo(Collections.singletonMap("fid", user.info.getString("ub_id"))).get("data"));
				}
			}
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("userList", list));
		case "chat/getmynewchatlist":
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("datas", new JSONArray()).put("count", 0));
		case "chat/clearchatlogsbyfid":
			if (!server.users.containsKey(Long.valueOf(p.get("fid")))) {
				return MagicWandApiServer.reply(0, "用户不存在", null);
			}
			return MagicWandApiServer.reply(1, "删除成功", null);
		}
		return null;
	}
}
