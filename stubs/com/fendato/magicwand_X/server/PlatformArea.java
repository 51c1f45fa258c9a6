package com.fendato.magicwand_X.server;

import com.drabeno.http.Configuration;
import com.fendato.magicwand_X.server.MagicWandApiServer.User;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The API replacement's platform messages (api.md §4.7): a platform account (ub_chat_type 1) that
 * tells a user what moderators did to their posts, through a chat message and its own list
 * (friend/getPlatformMessageList), with its profile, and the user's answers (member/doMessageWork),
 * an appeal among them.
 */
class PlatformArea implements MagicWandApiServer.Area {

	/** The platform account's ub_id, below the users' (1001 on). */
	static final long ID = 1000;
	private static final String PASSWORD = "platform";

	private final MagicWandApiServer server;
	/** Each message as the list gives it, with the ub_id it went to under "to". */
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** The appeals, as the app sent them (ub_id, reason, parameter). */
	final List<JSONObject> appeals = new ArrayList<JSONObject>();

	PlatformArea(MagicWandApiServer server) {
		this.server = server;
		// the account is there from the start: a message pushed before any chat names it
		User platform = new User();
		platform.password = UUID.randomUUID().toString();
		platform.info = new JSONObject(Map.of("ub_id", String.valueOf(ID), "ub_name", "platform", "ub_nickname", "平台消息",
				"ub_chat_type", 1, "avatar", "", "ub_class", 0));
		server.users.put(ID, platform);
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, User me) throws Exception {
		if (!route.matches("friend/getplatform(messagelist|profile)|member/domessagework")) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		long uid = me.info.getLong("ub_id");
		switch (route) {
		case "friend/getplatformmessagelist": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject message : messages) {
				if (message.getLong("to") == uid && String.valueOf(ID).equals(p.get("plat_ub_id"))) {
					mine.add(message);
				}
			}
			// page 1 is the newest, each page oldest first
			int num = Integer.parseInt(p.getOrDefault("num", "20"));
			int page = Math.max(1, Integer.parseInt(p.getOrDefault("thisPage", "1")));
			JSONArray datas = new JSONArray();
			for (int i = Math.max(0, mine.size() - page * num); i < mine.size() - (page - 1) * num; i++) {
				datas.put(mine.get(i));
			}
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("count", mine.size())
					.put("countPage", (mine.size() + num - 1) / num).put("thisPage", page).put("datas", datas));
		}
		case "friend/getplatformprofile":
			if (!String.valueOf(ID).equals(p.get("fid"))) {
				return MagicWandApiServer.reply(0, "平台账号不存在", null);
			}
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("upp_intro", "发送帖子管理的通知和申诉的结果。"));
		}
		JSONObject parameter = new JSONObject(p.getOrDefault("parameter", "{}"));
		if (parameter.optInt("opt_type") == 2) {
			if (p.getOrDefault("reason", "").trim().isEmpty()) {
				return MagicWandApiServer.reply(0, "请输入申诉理由", null);
			}
			appeals.add(new JSONObject().put("ub_id", uid).put("reason", p.get("reason")).put("parameter", parameter));
			send(uid, "申诉已提交", "你的申诉已提交，请耐心等待审核。", null);
			return MagicWandApiServer.reply(1, "申诉已提交", null);
		}
		return MagicWandApiServer.reply(0, "无法处理该消息", null);
	}

	/** Tells a user that a moderator deleted their post; the message offers an appeal. */
	void postDeleted(long to, long pt_id, String title) throws Exception {
		JSONObject appeal = new JSONObject().put("name", "申诉").put("parameter", new JSONObject().put("opt_type", 2).put("pt_id", pt_id));
		send(to, "帖子被删除", "你的帖子《" + title + "》已被吧务删除，如有异议请申诉。",
				new JSONObject().put("highlight_words", new JSONArray().put("申诉")).put("highlight_options", new JSONArray().put(appeal)));
	}

	/** Adds a message to a user's list and sends its text as a chat message from the platform account. */
	private void send(long to, String title, String content, JSONObject highlight) throws Exception {
		messages.add(new JSONObject().put("to", to).put("upm_title", title).put("upm_ctime", System.currentTimeMillis() / 1000)
				.put("upm_content", content).put("upm_pic", "").put("upm_highlight", highlight == null ? "" : highlight.toString()));
		XMPPTCPConnection xmpp = new XMPPTCPConnection(MagicWandApiServer.chatConfiguration());
		try {
			xmpp.connect();
			try {
				AccountManager.getInstance(xmpp).createAccount(String.valueOf(ID), PASSWORD);
			} catch (XMPPException.XMPPErrorException e) {
				// made by an earlier message or run on the same chat server
			}
			xmpp.login(String.valueOf(ID), PASSWORD, Configuration.resource);
			Message message = new Message(to + "@" + Configuration.domain + "/" + Configuration.resource, Message.Type.chat);
			message.setBody(new JSONObject().put("body", content).put("msgtype", 0).toString());
			xmpp.sendPacket(message);
		} finally {
			xmpp.disconnect();
		}
	}
}
