package com.fendato.magicwand_X.server;

import com.drabeno.http.Configuration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's own HTTP API server (every api.*.example host, which the project's hosts
 * file maps to 127.0.0.1). It runs inside the JVM of the tests and of the start command: plain HTTP
 * on port 80, HTTPS on 443 with the keystore that tools/test.sh makes (the JVM's trust store).
 * Routes are /index.php/&lt;controller&gt;/&lt;action&gt; in any case, and the pay scripts under /zhifu/;
 * each reply is the envelope {"state","msg","data"}. Its state is kept in memory: what a call writes,
 * a later call reads. Each registered user gets a chat account in Prosody (name ub_id, password the
 * user's access token). Phone codes go out as by SMS: only the replies the app compares them against
 * carry them, code() reads them, and the console shows them as the SMS a person reads. VIP time comes only from grantVip().
 */
public class MagicWandApiServer implements HttpHandler {

	private static final long DAY = 24 * 3600 * 1000L;
	private static MagicWandApiServer _this = null;

	final Map<Long, User> users = new HashMap<Long, User>();
	/** The tokens of logged-in users; logout removes one, login brings it back. */
	private final Map<String, User> tokens = new HashMap<String, User>();
	/** Phone number (or e-mail) -> the code last sent to it. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Phone numbers whose code was checked and that may now register. */
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();
	private long nextId = 1001;

	/**
	 * A part of the API beside the account calls, in its own class of this package: its answer to a
	 * route, or null when the route is not its own. me is null without a valid token.
	 */
	interface Area {
		JSONObject answer(String route, Map<String, String> p, User me) throws Exception;
	}

	/** The parts of the API, asked in turn before the account calls. */
	final List<Area> areas = new ArrayList<Area>();
	final BarArea bars = new BarArea(this);
	final PostArea posts = new PostArea(this);
	final PlatformArea platform = new PlatformArea(this);
	/** Files that a part hands out by path (a lesson's video), sent as they are. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	static class User {
		JSONObject info;
		String password;
		String token;
		long vipUntil;
	}

	/**
	 * Starts the server once per JVM and returns it.
	 */
	public static synchronized MagicWandApiServer start() throws Exception {
		if (_this == null) {
			MagicWandApiServer server = new MagicWandApiServer();
			server.areas.add(0, new HomeArea(server));
			server.areas.add(server.platform);
			server.areas.add(new FriendArea(server));
			server.areas.add(server.bars);
			server.areas.add(server.posts);
			server.areas.add(new HealthArea(server));
			server.areas.add(new StartArea());
			server.areas.add(new LessonArea(server));
			server.areas.add(new ChatArea(server));
			server.areas.add(new TrainingArea());
			server.areas.add(new PayArea());
			// after the training part, which takes a change of channel (ub_to_channel) itself
			server.areas.add(new ProfileArea(server));
			// the pictures that its data names (the channel test's): plain placeholders in stubs/static
			Path pictures = Paths.get("stubs/static");
			try (Stream<Path> walk = Files.walk(pictures)) {
				for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
					server.files.put("/static/" + pictures.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
				}
			}
			// the address the hosts file gives the API's names (127.0.0.1)
			InetAddress address = InetAddress.getByName("api.service.example");
			serve(HttpServer.create(new InetSocketAddress(address, 80), 0), server);
			String store = System.getProperty("javax.net.ssl.trustStore");
			if (store != null) {
				char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(KeyStore.getInstance(new File(store), pass), pass);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				serve(https, server);
			}
			_this = server;
		}
		return _this;
	}

	private static void serve(HttpServer http, MagicWandApiServer server) {
		http.createContext("/", server);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** The code last sent to this phone number or e-mail, as its owner reads it. */
	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** The id of the user whose name, phone or e-mail this is, as a test or a try names the account. */
	public synchronized long id(String name) throws JSONException {
		return byName(name).info.getLong("ub_id");
	}

	/** Adds VIP days to a user; no route calls this, only a test or a try. */
	public synchronized void grantVip(long ub_id, int days) {
		User user = users.get(ub_id);
		user.vipUntil = Math.max(user.vipUntil, System.currentTimeMillis()) + days * DAY;
	}

	/** The part of the API of this class, for a test or a try to add to its state. */
	public <T> T area(Class<T> type) {
		for (Area area : areas) {
			if (type.isInstance(area)) {
				return type.cast(area);
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] file = files.get(exchange.getRequestURI().getPath());
		if (file != null) {
			exchange.sendResponseHeaders(200, file.length);
			exchange.getResponseBody().write(file);
			exchange.close();
			return;
		}
		int status = 500;
		String out = "{\"state\":0,\"msg\":\"服务器错误\",\"data\":null}";
		try {
			Map<String, String> params = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, "UTF-8"), params);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			}
			String path = exchange.getRequestURI().getPath().substring(1);
			if (path.startsWith("index.php/")) {
				String[] parts = path.split("/");
				path = parts.length > 2 ? parts[1] + "/" + parts[2] : path;
			}
			JSONObject reply = answer(path.toLowerCase(Locale.ROOT), params);
			status = reply == null ? 404 : 200;
			out = reply == null ? "{\"state\":0,\"msg\":\"接口不存在\",\"data\":null}" : reply.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] bytes = out.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			params.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/**
	 * The parts of a multipart/form-data body: a field's text into params; a file is kept, and params
	 * holds its new name under the field's name (its URL path is upload/&lt;name&gt;).
	 */
	private void parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("\r\n--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			byte[] value = part.substring(end + 4).getBytes("ISO-8859-1");
			if (name.group(2) == null) {
				params.put(name.group(1), new String(value, "UTF-8"));
			} else {
				String file = UUID.randomUUID().toString().replace("-", "") + "_" + name.group(3).replaceAll("[^\\w.]", "");
				files.put("/upload/" + file, value);
				params.put(name.group(1), file);
			}
		}
	}

	byte[] file(String name) {
		return files.get("/upload/" + name);
	}

	/**
	 * Answers one call; null when the route is unknown. Routes without a token come first.
	 */
	private synchronized JSONObject answer(String route, Map<String, String> p) throws Exception {
		User me = tokens.get(p.get("oauth_token"));
		for (Area area : areas) {
			JSONObject reply = area.answer(route, p, me);
			if (reply != null) {
				return reply;
			}
		}
		switch (route) {
		case "user/getphonecode":
			return phoneCode(p);
		case "user/register":
			return register(p);
		case "user/login":
			return login(p);
		case "user/forgetpass":
			return forgetPass(p);
		}
		if (me == null) {
			return reply(0, "令牌错误", null);
		}
		switch (route) {
		case "user/getcurruserinfo":
			return reply(1, "获取成功", new JSONObject().put("user_info", info(me)));
		case "user/logout":
			tokens.remove(me.token);
			return reply(1, "退出成功", null);
		case "user/bindphone":
			return bindPhone(me, p);
		case "user/updatepass":
			if (!me.password.equals(p.get("oldpass"))) {
				return reply(0, "原密码错误", null);
			}
			me.password = p.get("newpass");
			return reply(1, "密码修改成功", null);
		}
		return null;
	}

	static JSONObject reply(int state, String msg, Object data) throws JSONException {
		return new JSONObject().put("state", state).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
	}

	private String newCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** True once when the code is the one sent to this phone; it is then used up. */
	private boolean checkCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	/** The user whose name, phone or e-mail this is. */
	private User byName(String name) {
		for (User user : users.values()) {
			if (name != null && !name.isEmpty() && (name.equals(user.info.optString("ub_name"))
					|| name.equals(user.info.optString("ub_phone")) || name.equals(user.info.optString("ub_mail")))) {
				return user;
			}
		}
		return null;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** step 1 sends a code to a new number (the app compares it itself), step 2 checks it. */
	private JSONObject phoneCode(Map<String, String> p) throws JSONException {
		String phone = p.get("phone");
		if ("2".equals(p.get("step"))) {
			if (!checkCode(phone, p.get("code"))) {
				return reply(0, "验证码错误", null);
			}
			verified.add(phone);
			return reply(1, "验证成功", null);
		}
		if (!isPhone(phone)) {
			return reply(0, "请输入正确的手机号", null);
		}
		if (byName(phone) != null) {
			return reply(0, "该手机号已注册", null);
		}
		return reply(1, "验证码已发送", null).put("code", newCode(phone)).put("phone", phone);
	}

	/** MagicWandRegister: phone (checked by code), password; a new user, logged in, with a chat account. */
	private JSONObject register(Map<String, String> p) throws Exception {
		String phone = p.get("phone");
		String password = p.get("password");
		if (!verified.contains(phone)) {
			return reply(0, "请先验证手机号", null);
		}
		if (password == null || password.isEmpty()) {
			return reply(0, "请输入密码", null);
		}
		User user = new User();
		long id = nextId++;
		user.password = password;
		user.token = UUID.randomUUID().toString().replace("-", "");
		XMPPTCPConnection xmpp = new XMPPTCPConnection(chatConfiguration());
		try {
			xmpp.connect();
			AccountManager.getInstance(xmpp).createAccount(String.valueOf(id), user.token);
		} finally {
			xmpp.disconnect();
		}
		Date now = new Date();
		user.info = new JSONObject();
		for (String key : ("ac ub_invitation_code ub_mail ub_one_code ub_alert iphone_devicetoken android_devicetoken"
				+ " iphone_user_id mp_likeword mp_myintro getui_clientid mp_likefilm android_channel_id wd jd mp_likesports"
				+ " mp_signature").split(" ")) {
			user.info.put(key, "");
		}
		for (String key : ("ub_mail_test ub_manager_channel ub_robot ub_teach_exp ub_to_channel week_count ub_passwd_phone_count mp_at_alert"
				+ " mp_attention_bar_setting mp_attention_posts_setting mp_attention_person_setting").split(" ")) {
			user.info.put(key, "0");
		}
		for (String key : "ub_chat ub_class ub_lock ub_to_degree".split(" ")) {
			user.info.put(key, 0);
		}
		for (String key : "ub_online ub_register_end ub_status".split(" ")) {
			user.info.put(key, 1);
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(now);
		user.info.put("ub_id", String.valueOf(id)).put("mp_id", String.valueOf(id)).put("ub_name", phone)
				.put("ub_nickname", "用户" + id).put("ub_sex", "男").put("ub_phone", phone).put("ub_birthday", "0000-00-00")
				.put("avatar", "").put("ub_time_register", time).put("ub_time_active", time)
				.put("us_time_start", time.substring(0, 10)).put("us_week", "1").put("user_week_day", "1");
		users.put(id, user);
		verified.remove(phone);
		tokens.put(user.token, user);
		return reply(1, "注册成功", account(user));
	}

	static ConnectionConfiguration chatConfiguration() {
		ConnectionConfiguration configuration = new ConnectionConfiguration(Configuration.host, Configuration.port, Configuration.domain);
		configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		return configuration;
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		User user = byName(p.get("username"));
		if (user == null || !user.password.equals(p.get("password"))) {
			return reply(0, "用户名或密码错误", null);
		}
		tokens.put(user.token, user);
		return reply(1, "登录成功", account(user));
	}

	/** The login shape: token and user_info. */
	private JSONObject account(User user) throws JSONException {
		JSONObject token = new JSONObject().put("access_token", user.token).put("expires_in", 30 * 24 * 3600);
		return new JSONObject().put("token", token).put("user_info", info(user));
	}

	private JSONObject info(User user) throws JSONException {
		long days = (user.vipUntil - System.currentTimeMillis() + DAY - 1) / DAY;
		boolean isVip = days > 0;
		user.info.put("ub_vip_time", isVip ? new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(user.vipUntil)) : "已到期");
		return user.info.put("vip", new JSONObject().put("isVip", isVip).put("vipDay", String.valueOf(Math.max(days, 0)))
				.put("vipMsg", isVip ? "会员剩余" + days + "天" : "您还不是会员"));
	}

	/** Another user as a Friend row. */
	JSONObject userInfo(Map<String, String> p) throws Exception {
		User user = users.get(Long.valueOf(p.get("fid")));
		if (user == null) {
			return reply(0, "用户不存在", null);
		}
		JSONObject friend = new JSONObject().put("isfriend", 0).put("ub_nameshow", user.info.get("ub_nickname"))
				.put("ub_sex", "女".equals(user.info.get("ub_sex")) ? "1" : "0");
		for (String key : "ub_id ub_name ub_nickname avatar ub_birthday ub_time_register ub_class ub_online ub_status us_week user_week_day mp_signature".split(" ")) {
			friend.put(key, user.info.get(key));
		}
		return reply(1, "获取成功", friend);
	}

	/** phone: phone number or e-mail; step 1 sends a code, step 2 sets passwd. */
	private JSONObject forgetPass(Map<String, String> p) throws JSONException {
		String phone = p.get("phone");
		User user = byName(phone);
		if ("2".equals(p.get("step"))) {
			if (user == null || !checkCode(phone, p.get("code"))) {
				return reply(0, "验证码错误", null);
			}
			user.password = p.get("passwd");
			return reply(1, "密码重置成功", null);
		}
		if (user == null) {
			return reply(0, "该账号不存在", null).put("code", "");
		}
		newCode(phone);
		return reply(1, "验证码已发送", null).put("code", "");
	}

	private JSONObject bindPhone(User me, Map<String, String> p) throws JSONException {
		String phone = p.get("phone");
		User owner = byName(phone);
		if (!isPhone(phone)) {
			return reply(0, "请输入正确的手机号", null);
		}
		if (owner != null && owner != me) {
			return reply(0, "该手机号已被绑定", null);
		}
		if ("2".equals(p.get("step"))) {
			if (!checkCode(phone, p.get("code"))) {
				return reply(0, "验证码错误", null);
			}
			me.info.put("ub_phone", phone);
			return reply(1, "绑定成功", null).put("code", "");
		}
		newCode(phone);
		return reply(1, "验证码已发送", null).put("code", "");
	}
}
