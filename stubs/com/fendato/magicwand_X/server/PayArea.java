package com.fendato.magicwand_X.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The API replacement's pay part: the VIP price plans, orders, and the order data that the Alipay,
 * UnionPay and WeChat Pay scripts hand to the apps of those services, for a VIP plan or a tip. No
 * payment service answers here, so every order stays unpaid and grants no VIP time.
 */
class PayArea implements MagicWandApiServer.Area {

	/** Plans: id, title, money (yuan), days. */
	private static final String[][] PLANS = { { "1", "VIP一个月", "30", "30" }, { "2", "VIP三个月", "80", "90" }, { "3", "VIP一年", "298", "365" } };

	/** uo_id -> order: ub_id, goods_id, money, paid. */
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private long nextOrder = 1;

	@Override
	public JSONObject answer(String route, Map<String, String> p, MagicWandApiServer.User me) throws Exception {
		switch (route) {
		case "pay/getpricelist":
			JSONArray plans = new JSONArray();
			for (String[] plan : PLANS) {
				plans.put(new JSONObject().put("gb_id", plan[0]).put("gb_title", plan[1]).put("gb_money", plan[2]).put("gb_days", plan[3])
						.put("gb_content", plan[1] + "，" + plan[3] + "天"));
			}
			return MagicWandApiServer.reply(1, "获取成功", plans);
		case "pay/setorder":
			if (me == null) {
				return MagicWandApiServer.reply(0, "令牌错误", null);
			}
			for (String[] plan : PLANS) {
				if (plan[0].equals(p.get("goods_id"))) {
					return MagicWandApiServer.reply(1, "下单成功", new JSONObject().put("uo_id", order(me, plan[0], plan[2])));
				}
			}
			return MagicWandApiServer.reply(0, "商品不存在", null);
		case "zhifu/zfb/alipayapi.php": case "zhifu/ylzf/unionpayapi.php": case "zhifu/wechatpay/wechatpayapi.php":
			JSONObject order = orders.get(p.get("uo_id"));
			if (order == null || !order.getString("ub_id").equals(p.get("uid"))) {
				return MagicWandApiServer.reply(0, "订单不存在", null);
			}
			return pay(route, p.get("uo_id"), order);
		case "zhifu/zfb/rewardapi.php": case "zhifu/wechatpay/rewardapi.php":
			if (me == null) {
				return MagicWandApiServer.reply(0, "令牌错误", null);
			}
			String money = p.get("ur_money");
			if (money == null || !money.matches("[1-9]\\d{0,3}") || Integer.parseInt(money) > 2000) {
				return MagicWandApiServer.reply(0, "赞赏金额要在1到2000元之间", null);
			}
			String id = order(me, "reward", money);
			return pay(route, id, orders.get(id));
		}
		return null;
	}

	private String order(MagicWandApiServer.User me, String goods, String money) throws Exception {
		String id = String.valueOf(nextOrder++);
		orders.put(id, new JSONObject().put("ub_id", me.info.getString("ub_id")).put("goods_id", goods).put("money", money).put("paid", false));
		return id;
	}

	/** What the pay service's app gets for this order, in the shape each script answers. */
	private static JSONObject pay(String route, String id, JSONObject order) throws Exception {
		String money = order.getString("money");
		if (route.startsWith("zhifu/wechatpay/")) {
			String nonce = UUID.randomUUID().toString().replace("-", "");
			JSONObject sign = new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "local").put("prepayid", "wx" + id)
					.put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("sign", Integer.toHexString((id + nonce + money).hashCode()));
			return MagicWandApiServer.reply(1, "获取成功", null).put("sign", sign);
		}
		if (route.startsWith("zhifu/ylzf/")) {
			return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("resp", new JSONObject().put("tn", "tn" + id).put("respCode", "00")));
		}
		String info = "out_trade_no=\"" + id + "\"&subject=\"" + order.getString("goods_id") + "\"&total_fee=\"" + money + "\"";
		return MagicWandApiServer.reply(1, "获取成功", new JSONObject().put("returnData", info));
	}
}
