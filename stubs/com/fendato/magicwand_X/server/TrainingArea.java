package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The API replacement's training part: the week test and the stage test (questions, score, pass or
 * fail), a new plan for the week, the channel test's rounds, and the change of channel with its
 * VIP-days prompt. The plan state lives in the user's info (us_week, user_week_day, ac,
 * user_train_pass); only endWeek() and endDay(), which a test or a try calls, end a week or a day as time would.
 */
public class TrainingArea implements MagicWandApiServer.Area {

	private static final long DAY = 24 * 3600 * 1000L;
	private static final int WEEKS = 24;
	/** Questions: topic, then answers as title|score. */
	private static final String[][] WEEK_TEST = {
			{ "本周你每天按计划完成训练了吗？", "每天都完成|10", "完成了一半|5", "很少完成|0" },
			{ "本周遇到冲动时你能用学到的方法应对吗？", "能|10", "有时能|5", "不能|0" },
			{ "本周你的睡眠怎样？", "规律|10", "一般|5", "很乱|0" } };
	private static final String[][] WEEK_STAGE = {
			{ "这一阶段你的自控力有变化吗？", "明显提高|10", "略有提高|5", "没有变化|0" },
			{ "这一阶段你还会回到旧习惯吗？", "几乎不会|10", "偶尔|5", "经常|0" } };
	private static final String[] ROUNDS = { "哪一幅画面更吸引你？", "哪一种颜色让你更舒服？", "哪一个场景你更想去？" };

	/**
	 * The week's days are over, as time would end them; trained: the week's lessons were used enough.
	 * No route calls this, only a test or a try.
	 */
	public static void endWeek(long ub_id, boolean trained) throws Exception {
		MagicWandApiServer server = MagicWandApiServer.start();
		synchronized (server) {
			JSONObject info = server.users.get(ub_id).info;
			info.put("ac", info.getInt("us_week") % 4 == 0 ? "week_stage" : "week_test").put("user_train_pass", trained ? "1" : "0");
		}
	}

	/**
	 * The day's training is over, as time would end it: the next day of the week, within its 7.
	 * No route calls this, only a try.
	 */
	public static void endDay(long ub_id) throws Exception {
		MagicWandApiServer server = MagicWandApiServer.start();
		synchronized (server) {
			JSONObject info = server.users.get(ub_id).info;
			info.put("user_week_day", String.valueOf(Math.min(7, info.getInt("user_week_day") + 1)));
		}
	}

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		String sort = p.get("sort");
		switch (route) {
		case "index/gettopiclist":
			if (!"week_test".equals(sort) && !"week_stage".equals(sort)) {
				return null;
			}
			break;
		case "user/updateuserinfo":
			if (!"ub_to_channel".equals(p.get("field"))) {
				return null;
			}
			break;
		case "index/weektest": case "index/weekstage": case "index/replan": case "index/getchanneltestlist": case "user/checkremain":
			break;
		default:
			return null;
		}
		if (me == null) {
			return MagicWandApiServer.reply(0, "令牌错误", null);
		}
		JSONObject info = me.info;
		switch (route) {
		case "index/gettopiclist":
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("exams", exams(sort)));
		case "index/weektest":
			if (!"week_test".equals(info.optString("ac"))) {
				return MagicWandApiServer.reply(0, "本周还不能考核", null);
			}
			if (Integer.parseInt(p.get("answer_score")) * 2 < max(WEEK_TEST)) {
				restartWeek(info);
				return MagicWandApiServer.reply(1, "本周考核未通过，系统将为你重新制定本周计划", null).put("ispass", 0);
			}
			return MagicWandApiServer.reply(1, nextWeek(info), null).put("ispass", 1);
		case "index/weekstage":
			if (!"week_stage".equals(info.optString("ac"))) {
				return MagicWandApiServer.reply(0, "现在还不能进行阶段考核", null);
			}
			info.put("stage_score_" + info.getString("us_week"), p.get("score"));
			return MagicWandApiServer.reply(1, nextWeek(info), null);
		case "index/replan":
			restartWeek(info);
			return MagicWandApiServer.reply(1, "已重置本周计划", null);
		case "index/getchanneltestlist":
			JSONArray rounds = new JSONArray();
			for (int i = 0; i < ROUNDS.length; i++) {
				String pic = "http://api.service.example/static/channel_test/" + (i + 1);
				rounds.put(new JSONObject().put("id", i + 1).put("title", ROUNDS[i]).put("xiu_pic", pic + "_xiu.png").put("yu_pic", pic + "_yu.png"));
			}
			return MagicWandApiServer.reply(1, "获取成功", rounds);
		case "user/checkremain":
			long days = remainDays(me);
			long newDays = changes(info, p.get("new_cb_id")) ? days / 2 : days;
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("remaindays", days).put("newdays", newDays)
					.put("note", "更换频道后训练将从第1周重新开始，剩余的" + days + "天会员时间将折算为" + newDays + "天，确定更换吗？"));
		default: // user/updateuserinfo, field ub_to_channel
			String channel = p.get("value");
			if (channel == null || !channel.matches("[1-9]\\d*")) {
				return MagicWandApiServer.reply(0, "频道不存在", null);
			}
			if (changes(info, channel)) {
				me.vipUntil = System.currentTimeMillis() + remainDays(me) / 2 * DAY;
			}
			info.put("ub_to_channel", channel).put("us_week", "1");
			restartWeek(info);
			return MagicWandApiServer.reply(1, "修改成功", null);
		}
	}

	/** True when the user leaves a channel for another one. */
	private static boolean changes(JSONObject info, String channel) {
		String now = info.optString("ub_to_channel", "0");
		return !now.equals("0") && !now.isEmpty() && !now.equals(channel);
	}

	private static long remainDays(MagicWandApiServer.User me) {
		return Math.max(0, (me.vipUntil - System.currentTimeMillis() + DAY - 1) / DAY);
	}

	private static void restartWeek(JSONObject info) throws Exception {
		info.put("user_week_day", "1").put("ac", "").put("user_train_pass", "0");
	}

	/** The week passed: the next week begins, or the whole plan is done after the last. */
	private static String nextWeek(JSONObject info) throws Exception {
		int week = info.getInt("us_week");
		restartWeek(info);
		if (week >= WEEKS) {
			info.put("ac", "weeb_end");
			return "恭喜你完成全部训练";
		}
		info.put("us_week", String.valueOf(week + 1)).put("week_count", String.valueOf(week));
		return "恭喜你通过考核，进入第" + (week + 1) + "周训练";
	}

	private static int max(String[][] questions) {
		int max = 0;
		for (String[] question : questions) {
			max += Integer.parseInt(question[1].split("\\|")[1]);
		}
		return max;
	}

	private static JSONArray exams(String sort) throws Exception {
		JSONArray exams = new JSONArray();
		for (String[] question : "week_test".equals(sort) ? WEEK_TEST : WEEK_STAGE) {
			JSONArray answers = new JSONArray();
			for (int i = 1; i < question.length; i++) {
				String[] answer = question[i].split("\\|");
				answers.put(new JSONObject().put("title", answer[0]).put("score", Integer.parseInt(answer[1])).put("attach", JSONObject.NULL));
			}
			exams.put(new JSONObject().put("topic", question[0]).put("eq_content", JSONObject.NULL).put("exam", answers));
		}
		return exams;
	}
}
