/*
 * Answers the news list and detail for anyone, returns null for routes it does not match, and
 * needs a logged-in user for the rest, writing accepted values into that user's info. getaward
 * reads those same fields back: it refuses unless every PROFILE field is non-empty, and it pays
 * out once by setting mp_isaward. The constructor builds the fixed game list and one news item,
 * and puts the help page's bytes into the server's files.
 */
package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The API replacement's part for the personal centre and settings: a user's profile fields, e-mail,
 * signature, avatar, header background and privacy, kept in the user's info (what getCurrUserInfo
 * returns), the personal centre's lists, the news and the game list.
 */
class ProfileArea implements MagicWandApiServer.Area {

	/** The field names of newUpdateUserInfo that are stored as sent. */
	private static final String[] PROFILE = "ub_nickname ub_mail mp_hometown mp_nowcity mp_myintro mp_likebook mp_likesports mp_likeword mp_likefilm".split(" ");
	/** member/setMemberPrivacy: privacytype 0, 1, 2. */
	private static final String[] PRIVACY = { "mp_attention_bar_setting", "mp_attention_posts_setting", "mp_attention_person_setting" };

	/** The games offered to Android (index/getGameList?sort=android). */
	private final JSONArray games = new JSONArray();
	/** News topics (index/getTopicList?sort=news). */
	private final JSONArray news = new JSONArray();

	ProfileArea(MagicWandApiServer server) throws Exception {
		String[] names = { "记忆翻牌", "专注力训练", "数字华容道" };
		for (int i = 0; i < names.length; i++) {
			games.put(new JSONObject().put("icon", "").put("name", names[i])
					.put("downloadurl", ""));
		}
		news.put(new JSONObject().put("tb_id", "news1").put("tb_title", "魔杖新版本上线").put("tb_image", "")
				.put("tb_time_post", "2026-12-01").put("tb_content", "新版本加入了个性背景和隐私设置。"));
		// the help page (设置 → 使用帮助) that the app's web view loads
		server.files.put("/index.php/index/help", ("<html><body><h3>使用帮助</h3><p>首页：健康管理与行为训练，每周完成训练和测试。</p>"
				+ "<p>对对碰：社区、消息和好友请求。</p><p>我的：个人资料、好友、关注、帖子和收藏。</p>"
				+ "<p>设置：个人设置、账号安全、缓存管理和信息动态。</p></body></html>").getBytes("UTF-8"));
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		if (route.equals("index/gettopiclist") && "news".equals(p.get("sort"))) {
			return MagicWandApiServer.reply(1, "获取成功", list(news));
		}
		for (int i = 0; route.equals("index/gettopicdetail") && i < news.length(); i++) {
			if (news.getJSONObject(i).getString("tb_id").equals(p.get("tb_id"))) {
				return MagicWandApiServer.reply(1, "获取成功", news.getJSONObject(i));
			}
		}
		if (!route.matches("user/(updateuserinfo|uploadavatar|newupdateuserinfo|setusersignature|getaward)"
				+ "|member/(setbackgroundid|setmemberprivacy)|index/getgamelist")) {
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null).put("avatar", "");
		}
		JSONObject info = me.info;
		switch (route) {
		case "user/updateuserinfo": {
			String field = p.get("field");
			String value = p.get("value") == null ? "" : p.get("value");
			if (!field.matches("ub_nickname|ub_mail|ub_to_channel")) {
				return MagicWandApiServer.reply(0, "不能修改该项", null);
			}
			String wrong = check(field, value);
			if (wrong != null) {
				return MagicWandApiServer.reply(0, wrong, null);
			}
			info.put(field, value);
			return MagicWandApiServer.reply(1, "修改成功", null);
		}
		case "user/uploadavatar":
			if (p.get("avatar") == null) {
				return MagicWandApiServer.reply(0, "请选择头像", null).put("avatar", "");
			}
			info.put("avatar", "http://api.service.example/upload/" + p.get("avatar") + "?");
			return MagicWandApiServer.reply(1, "上传成功", null).put("avatar", info.get("avatar"));
		case "user/newupdateuserinfo":
			for (String field : PROFILE) {
				String wrong = check(field, p.get(field));
				if (wrong != null) {
					return MagicWandApiServer.reply(0, wrong, null);
				}
			}
			for (String field : PROFILE) {
				if (p.containsKey(field)) {
					info.put(field, p.get(field));
				}
			}
			if (p.containsKey("ub_sex")) {
				info.put("ub_sex", "1".equals(p.get("ub_sex")) ? "女" : "男");
			}
			if (p.containsKey("ub_birthday")) {
				// ub_birthday is in seconds, so 0 formats as 1970-01-01 when the default time zone
				// is UTC.
				Date birthday = new Date(Long.parseLong(p.get("ub_birthday")) * 1000);
				info.put("ub_birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(birthday));
			}
			return MagicWandApiServer.reply(1, "修改成功", null);
		case "user/setusersignature": {
			String signature = p.get("signature") == null ? "" : p.get("signature").trim();
			if (signature.isEmpty() || signature.length() > 50) {
				return MagicWandApiServer.reply(0, "签名为1-50个字", null);
			}
			info.put("mp_signature", signature);
			return MagicWandApiServer.reply(1, "设置成功", null);
		}
		case "member/setbackgroundid": {
			int id = Integer.parseInt(p.get("backgroundid"));
			if (id < 0 || id > 6) {
				return MagicWandApiServer.reply(0, "背景不存在", null);
			}
			info.put("mp_backgroundid", id);
			return MagicWandApiServer.reply(1, "设置成功", new JSONObject().put("backgroundid", id));
		}
		case "member/setmemberprivacy": {
			int type = Integer.parseInt(p.get("privacytype"));
			String setting = p.get("settingtype");
			if (type < 0 || type > 2 || !setting.matches("[012]")) {
				return MagicWandApiServer.reply(0, "设置错误", null);
			}
			info.put(PRIVACY[type], setting);
			return MagicWandApiServer.reply(1, "设置成功", null);
		}
		case "user/getaward":
			// the award of the personal centre: once, for a profile filled in
			if ("1".equals(info.optString("mp_isaward"))) {
				return MagicWandApiServer.reply(0, "已经领取过奖励", null);
			}
			for (String field : PROFILE) {
				if (info.optString(field).isEmpty()) {
					return MagicWandApiServer.reply(0, "请先完善个人资料", null);
				}
			}
			info.put("mp_isaward", "1");
			return MagicWandApiServer.reply(1, "领取成功", null);
		default:
			return MagicWandApiServer.reply(1, "获取成功", list(games));
		}
	}

	/** Why a profile value is refused, or null. */
	private static String check(String field, String value) {
		if (value == null) {
			return null;
		}
		if (field.equals("ub_nickname") && !value.matches("[\\u4e00-\\u9fa5\\w]{2,16}")) {
			return "昵称为2-16个中文、英文或数字";
		}
		if (field.equals("ub_mail") && !value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return "邮箱格式不正确";
		}
		return value.length() > 50 ? "内容不能超过50个字" : null;
	}

	private static JSONObject list(JSONArray items) throws Exception {
		return new JSONObject().put("datas", items).put("count", items.length()).put("countPage", 1).put("thisPage", 1);
	}
}
