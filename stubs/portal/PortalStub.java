/*
 * Stand-in for the dealer portal, which can't be had here: a small working replacement of the
 * calls the app makes (PhoneApi login, comment reply and delete, OutMsg push counts, launch and
 * install statistics, feedback), on the JDK's own HTTP server, over its own data of two merchant
 * accounts. stubs/hosts points the portal's host names at 127.0.0.1 (-Djdk.net.hosts.file).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class PortalStub {

	/** One merchant account and what the portal holds for it. */
	static class Merchant {
		final String id, name, password;
		String ssid;
		final List<Boolean> ordersConfirmed = new ArrayList<>();
		final List<int[]> products = new ArrayList<>(); // price, lowest, highest
		final Map<String, String> comments = new LinkedHashMap<>(); // cid -> reply (null: untreated)
		int unreadNotes;
		final List<LocalDate> contractEnds = new ArrayList<>();

		Merchant(String id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	private static HttpServer server;
	private static final Map<String, Merchant> accounts = new HashMap<>();
	private static final Map<String, Integer> launches = new HashMap<>();
	private static final Map<String, Integer> installs = new HashMap<>();
	private static final List<String> feedback = new ArrayList<>();

	static {
		LocalDate today = LocalDate.now();
		Merchant a = new Merchant("1001", "中关村数码科技旗舰店", "pass1001");
		a.ordersConfirmed.add(false);
		a.ordersConfirmed.add(false);
		a.ordersConfirmed.add(true);
		a.products.add(new int[] { 5200, 4800, 5000 });
		a.products.add(new int[] { 3000, 2800, 3200 });
		a.comments.put("11", null);
		a.comments.put("12", null);
		a.unreadNotes = 1;
		a.contractEnds.add(today.plusDays(10));
		a.contractEnds.add(today.plusDays(200));
		Merchant b = new Merchant("1002", "小米专卖", "pass1002");
		b.ordersConfirmed.add(false);
		b.products.add(new int[] { 900, 1000, 1200 });
		b.products.add(new int[] { 100, 200, 300 });
		b.comments.put("21", null);
		b.contractEnds.add(today.plusDays(5));
		accounts.put("shop1001", a);
		accounts.put("shop1002", b);
	}

	/** Starts the portal on port 80 of this machine, once. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", PortalStub::handle);
		server.start();
	}

	/** Takes the portal off the network, as when it can't be reached. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static synchronized int launches(String imei) {
		return launches.getOrDefault(imei, 0);
	}

	public static synchronized int installs(String imei, String version) {
		return installs.getOrDefault(imei + "/" + version, 0);
	}

	public static synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String answer;
		try {
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath();
			synchronized (PortalStub.class) {
				answer = route(path, q, body);
			}
		} catch (Exception e) {
			answer = null;
		}
		byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String route(String path, Map<String, String> q, String body) throws Exception {
		if (path.endsWith("/app_stat.gif")) {
			launches.merge(q.get("UserIMEI"), 1, Integer::sum);
			return "";
		}
		if (path.endsWith("/install_stat.php")) {
			installs.merge(q.get("UserIMEI") + "/" + q.get("vs"), 1, Integer::sum);
			return "";
		}
		if (path.endsWith("/json/feedback_log.php")) {
			return feedback(body);
		}
		if (!path.endsWith("/PhoneApi/index.php")) {
			return null;
		}
		String c = q.getOrDefault("c", "");
		if (c.equals("Login") && "Logining".equals(q.get("a"))) {
			return login(parse(body));
		}
		Merchant m = session(q.get("merchant_id"), q.get("ssid"));
		if (c.equals("OutMsg")) {
			return m == null ? "-1" : outMsg(m);
		}
		if (c.equals("Ajax_Response")) {
			String cid = q.get("cid");
			if (m == null || cid == null || !m.comments.containsKey(cid)) {
				return "0";
			}
			if ("replyComment".equals(q.get("a"))) {
				String content = parse(body).get("content");
				if (content == null || content.trim().isEmpty()) {
					return "0";
				}
				m.comments.put(cid, content);
				return "1";
			}
			if ("delComment".equals(q.get("a"))) {
				m.comments.remove(cid);
				return "1";
			}
		}
		return null;
	}

	private static String login(Map<String, String> form) {
		Merchant m = accounts.get(form.get("name"));
		if (m == null || !m.password.equals(form.get("password"))) {
			return "{\"state\":0,\"msg\":\"用户名或密码错误\"}";
		}
		m.ssid = UUID.randomUUID().toString().replace("-", "");
		return "{\"merchant_id\":\"" + m.id + "\",\"checkcode\":\"" + m.ssid + "\",\"name\":\"" + m.name + "\"}";
	}

	private static Merchant session(String merchantId, String ssid) {
		for (Merchant m : accounts.values()) {
			if (m.id.equals(merchantId) && m.ssid != null && m.ssid.equals(ssid)) {
				return m;
			}
		}
		return null;
	}

	private static String outMsg(Merchant m) {
		int orders = 0, wrongPrices = 0, comments = 0, fees = 0;
		for (boolean confirmed : m.ordersConfirmed) {
			orders += confirmed ? 0 : 1;
		}
		for (int[] p : m.products) {
			wrongPrices += (p[0] < p[1] || p[0] > p[2]) ? 1 : 0;
		}
		for (String reply : m.comments.values()) {
			comments += reply == null ? 1 : 0;
		}
		LocalDate soon = LocalDate.now().plusDays(30);
		for (LocalDate end : m.contractEnds) {
			fees += end.isAfter(soon) ? 0 : 1;
		}
		return "[" + state("order", orders) + "," + state("iswrongprice", wrongPrices) + ","
				+ state("comment", comments) + "," + state("note", m.unreadNotes) + ","
				+ state("merchantfee", fees) + "]";
	}

	private static String state(String action, int n) {
		return "{\"action\":\"" + action + "\",\"state\":" + n + "}";
	}

	private static String feedback(String xml) {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			String content = d.getElementsByTagName("content").item(0).getTextContent();
			String mail = d.getElementsByTagName("mail").item(0).getTextContent();
			if (content.trim().isEmpty() || mail.trim().isEmpty()) {
				return "0";
			}
			feedback.add(xml);
			return "1";
		} catch (Exception e) {
			return "0";
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}
}
