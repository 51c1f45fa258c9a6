package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The part of the API replacement that the start uses: the guest's demo lessons, the launcher's banner
 * pictures, and the calls the home screen makes on opening (push settings, the invitation to share).
 */
class StartArea implements MagicWandApiServer.Area {

	/** The demo lessons a guest sees, in their order: the text shown under each and its video. */
	private static final String[][] DEMOS = {
			{"<p>演示一：认识训练计划，每周一个主题，共24周。</p>", "http://api.vendor.example/video/demo1.mp4"},
			{"<p>演示二：每天的课程视频与文章，看完后完成练习。</p>", "http://api.vendor.example/video/demo2.mp4"},
			{"<p>演示三：每周测试与阶段测试，教练全程陪伴。</p>", "http://api.vendor.example/video/demo3.mp4"}};

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		switch (route) {
		case "index/getvoidelist":
			JSONArray demos = new JSONArray();
			for (int i = 0; i < DEMOS.length; i++) {
				demos.put(new JSONObject().put("content", DEMOS[i][0]).put("voide", DEMOS[i][1]).put("index", String.valueOf(i)));
			}
			return MagicWandApiServer.reply(1, "获取成功", demos);
		case "index/getbannerpic":
			// no banner pictures have been put on this server
			return MagicWandApiServer.reply(0, "暂无图片", null);
		case "user/setpushinfo":
		case "user/getshareinvitationcode":
			break;
		default:
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		if (route.equals("user/setpushinfo")) {
			for (String key : "devicetoken channel_id user_id getui_clientid".split(" ")) {
				me.info.put(key.equals("getui_clientid") ? key : "android_" + key, p.containsKey(key) ? p.get(key) : "");
			}
			return MagicWandApiServer.reply(1, "设置成功", null);
		}
		String code = me.info.optString("ub_invitation_code");
		if (code.isEmpty()) {
			code = Long.toString(Long.parseLong(me.info.getString("ub_id")) * 7919 + 100000, 36).toUpperCase();
			me.info.put("ub_invitation_code", code);
		}
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("invitationCode", code)
				.put("share_url", "http://api.service.example/index.php/user/invite?code=" + code)
				.put("share_title", "邀请你一起训练").put("share_content", "注册时填写我的邀请码 " + code)
				.put("share_image", ""));
	}
}
