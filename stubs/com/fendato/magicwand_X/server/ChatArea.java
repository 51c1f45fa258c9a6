package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The chat part of the API replacement (Chat/*): files uploaded for a chat (pictures, voice), served
 * back at the URL the upload answers (a picture's with its size), and the coach list. Messages themselves go through Prosody,
 * which keeps those sent to a user who is away; this server holds no chat log, so the catch-up list
 * is empty and clearing a log has nothing to remove.
 */
public class ChatArea implements MagicWandApiServer.Area {

	private final MagicWandApiServer server;

	ChatArea(MagicWandApiServer server) {
		this.server = server;
	}

	/** Makes a user a coach (ub_class 1); no route does this, only a test or a try. */
	public static void coach(long ub_id) throws Exception {
		MagicWandApiServer server = MagicWandApiServer.start();
		synchronized (server) {
			server.users.get(ub_id).info.put("ub_class", 1);
		}
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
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
			// a picture's URL carries its size (h=..&w=..&), which the chat reads to size the picture
			String url = "http://api.chatapp.example/upload/" + p.get("file") + "?";
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.file(p.get("file"))));
			if (image != null) {
				url += "h=" + image.getHeight() + "&w=" + image.getWidth() + "&";
			}
			return MagicWandApiServer.reply(1, "上传成功", new JSONObject().put("file", url).put("pa_id", p.get("file")));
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
