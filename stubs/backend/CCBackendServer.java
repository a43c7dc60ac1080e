// Stand-in for the app's backend (the api.php/<Controller>/<action> server the app posts to): a small
// HTTP server on 127.0.0.1 that keeps its state in memory. Plain Java with Gson, no Android classes.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import backend.CCBackendData.Bond;
import backend.CCBackendData.Comment;
import backend.CCBackendData.Message;
import backend.CCBackendData.Order;
import backend.CCBackendData.Report;
import backend.CCBackendData.Upload;
import backend.CCBackendData.User;

/**
 * Routes every path ending in "api.php/<Controller>/<action>" (any host name, any prefix) to the
 * action of that name, parsing form (UTF-8) and multipart bodies and the query string. Uploaded
 * files are served back under /upload/. State lives as long as the server.
 */
public class CCBackendServer {

	/** A 64x64 PNG: the logo used for share images and home slides. */
	private static final byte[] LOGO = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAvklEQVR42u3awRGAIBAEwQ3IoAzfLDQCEYSSZR3Lv9M/4U7n4o8AAAAAIAZw7Fv96wVoSh/L0JTugRI51PcY5JDew5BV/QuD3OpbDTKsbzLIs77eINv6SoOc62sM6YDp9Y8G+deXDQBsAVb1BUMowLD+zvAzwGdHdQAAAAAAAABAIoCfua8AHGgMABzqAfQDlr+Z43LXA7D8fCBhQpMwI0uYUibMiRMm9Qm7EiHbKgn7Qj2MUR9lZw4AAABznwsOSHuQAg37cwAAAABJRU5ErkJggg==");

	private final CCBackendData data = new CCBackendData();
	private final CCBackendActions actions = new CCBackendActions(data, this);
	private final CCBackendPages pages = new CCBackendPages(data);
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService executor;
	private boolean log;
	final long startTime = System.currentTimeMillis();

	private CCBackendServer() {
	}

	/** Starts a server on 127.0.0.1 at the port (0 picks a free one). */
	public static CCBackendServer start(int port) throws IOException {
		final CCBackendServer s = new CCBackendServer();
		s.data.loadRegions(new File("src/main/assets/city.json"));
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			}
		});
		s.server.setExecutor(s.executor);
		s.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					s.serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					s.send(exchange, 500, "application/json; charset=utf-8",
							s.gson.toJson(CCBackendActions.fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:<port>; the app's api.php hosts map to getBaseUrl() + "/api.php". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/*****************************************************************************************************************************************/
	// State for tests

	/** Runs the steps while every request waits for them to end, as on a slow network. */
	public <T> T whileRequestsWait(Callable<T> steps) throws Exception {
		synchronized (data) {
			return steps.call();
		}
	}

	/** Adds a rating of the collector, grade 0-10 (half stars), as a creditor who rated him. */
	public void addComment(String ckUid, int grade, String content) {
		synchronized (data) {
			CCBackendData.Comment c = new CCBackendData.Comment();
			c.ckUid = ckUid;
			c.zqId = "";
			c.authorId = "";
			c.grade = grade;
			c.content = content;
			c.time = CCBackendActions.now();
			data.comments.add(c);
		}
	}

	/** The last SMS code made for the phone (registration or password reset), or null. */
	public String getSmsCode(String phone) {
		synchronized (data) {
			return data.lastSms.get(phone);
		}
	}

	/** The version Api/version announces; older clients are offered the download, forced or not. */
	public void setAppVersion(String version, boolean forced) {
		synchronized (data) {
			data.appVersion = version;
			data.forced = forced;
		}
	}

	/** Adds a member as registration would ("1" creditor, "2" collector); returns the id. */
	public String addUser(String phone, String password, String userType) {
		synchronized (data) {
			return actions.newUser(phone, password, userType).id;
		}
	}

	/** Gives a member verified personal real-name data (type "1", status "3"). */
	public void verifyUser(String userId, String trueName, String cardId) {
		synchronized (data) {
			User u = data.users.get(userId);
			u.type = "1";
			u.trueName = trueName;
			u.cardId = cardId;
			u.des = trueName;
			u.userStatus = "3";
			u.verifyErrmsg = "";
		}
	}

	/** Issues a session token for the member, as a login does. */
	public String login(String userId) {
		synchronized (data) {
			User u = data.users.get(userId);
			u.lastToken = data.randomHex(16);
			u.tokens.add(u.lastToken);
			u.loginTime = CCBackendActions.now();
			return u.lastToken;
		}
	}

	/** The member id registered with the phone, or null. */
	public String findUserId(String phone) {
		synchronized (data) {
			User u = data.userByPhone(phone);
			return u == null ? null : u.id;
		}
	}

	/** The push registration id sent with the member's last login or registration. */
	public String getMobileId(String userId) {
		synchronized (data) {
			return data.users.get(userId).mobileId;
		}
	}

	public boolean checkPassword(String phone, String password) {
		synchronized (data) {
			User u = data.userByPhone(phone);
			return u != null && u.password.equals(password);
		}
	}

	/** Adds a bond of the creditor (status 1, reason "1", no files); returns its id. */
	public String addBond(String ownerId, String zqMoney, String commision, String qzName) {
		synchronized (data) {
			Bond b = new Bond();
			b.id = data.newBondId();
			b.created = CCBackendActions.now();
			b.updated = b.created;
			b.sn = "ZQ" + CCBackendActions.date(b.created).replace("-", "") + b.id.substring(1);
			b.uid = ownerId;
			b.zqMoney = zqMoney;
			b.commision = commision;
			b.yuqiTime = CCBackendActions.date(b.created).replace('-', '/');
			b.qzProvince = "0";
			b.qzCity = "0";
			b.qzName = qzName;
			b.reason = "1";
			data.bonds.put(b.id, b);
			return b.id;
		}
	}

	/** The member as Cuicui/myCuicui shows him, or null. */
	public JsonObject getUser(String userId) {
		synchronized (data) {
			User u = data.users.get(userId);
			return u == null ? null : actions.profile(u);
		}
	}

	/** The bond as Debt/debtDetails shows it to its creditor, or null. */
	public JsonObject getBond(String zqId) {
		synchronized (data) {
			Bond b = data.bonds.get(zqId);
			return b == null ? null : actions.bondDetail(b, data.users.get(b.uid));
		}
	}

	/** Bond ids in creation order. */
	public List<String> getBondIds() {
		synchronized (data) {
			return new ArrayList<String>(data.bonds.keySet());
		}
	}

	/** The bytes stored for an upload URL (as returned in orgImg), or null. */
	public byte[] getUpload(String url) {
		synchronized (data) {
			Upload u = data.uploads.get(url.substring(url.lastIndexOf('/') + 1));
			return u == null ? null : u.bytes;
		}
	}

	/** Everything else the server holds, for assertions: comments, reports, messages, orders, feedback, devices. */
	public JsonObject dump() {
		synchronized (data) {
			JsonObject d = new JsonObject();
			JsonArray a = new JsonArray();
			for (Comment c : data.comments) {
				a.add(CCBackendActions.obj("ckUid", c.ckUid, "zqId", c.zqId, "authorId", c.authorId, "grade", c.grade,
						"content", c.content));
			}
			d.add("comments", a);
			a = new JsonArray();
			for (Report r : data.reports) {
				a.add(CCBackendActions.obj("reporterId", r.reporterId, "ckUid", r.ckUid, "zqId", r.zqId, "reason",
						r.reason, "content", r.content, "imgStr", r.imgStr));
			}
			d.add("reports", a);
			a = new JsonArray();
			for (Message m : data.messages) {
				a.add(CCBackendActions.obj("id", m.id, "userId", m.userId, "zqId", m.zqId, "name", m.name, "msg", m.text,
						"read", m.read ? "1" : "0"));
			}
			d.add("messages", a);
			a = new JsonArray();
			for (Order o : data.orders.values()) {
				a.add(CCBackendActions.obj("indentId", o.indentId, "indentSn", o.indentSn, "zqId", o.zqId, "ckUid",
						o.ckUid, "payerId", o.payerId, "pledgeMoney", o.pledgeMoney, "paid", o.paid ? "1" : "0"));
			}
			d.add("orders", a);
			a = new JsonArray();
			for (String[] f : data.feedback) {
				a.add(CCBackendActions.obj("userId", f[0], "content", f[1], "time", f[2]));
			}
			d.add("feedback", a);
			JsonObject devices = new JsonObject();
			for (Map.Entry<String, String> e : data.devices.entrySet()) {
				devices.addProperty(e.getKey(), e.getValue());
			}
			d.add("devices", devices);
			return d;
		}
	}

	/*****************************************************************************************************************************************/
	// HTTP

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/upload/")) {
			Upload u;
			synchronized (data) {
				u = data.uploads.get(path.substring("/upload/".length()));
			}
			if (u == null) {
				send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, u.contentType, u.bytes);
			}
			return;
		}
		int i = path.indexOf("api.php/");
		String action = i >= 0 ? path.substring(i + "api.php/".length()) : path.substring(1);
		while (action.endsWith("/")) {
			action = action.substring(0, action.length() - 1);
		}

		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Upload file = null;
		if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			file = parseMultipart(body, contentType, params);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		if (log) {
			System.out.println("[backend] " + exchange.getRequestMethod() + " " + action + " " + params.keySet());
		}

		String lower = action.toLowerCase(Locale.ROOT);
		if ("api/logo".equals(lower)) {
			send(exchange, 200, "image/png", LOGO);
			return;
		}
		if ("api/download".equals(lower)) {
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"app-" + data.appVersion + ".apk\"");
			send(exchange, 200, "application/vnd.android.package-archive",
					("app " + data.appVersion).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html;
		JsonObject json;
		synchronized (data) {
			if (file != null) {
				data.uploads.put(file.key, file);
			}
			html = pages.page(action, params);
			json = html == null ? actions.handle(action, params, file) : null;
		}
		if (html != null) {
			if ("1".equals(params.get("down"))) {
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"xieyi.html\"");
			}
			send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (json != null) {
			send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "application/json; charset=utf-8",
					gson.toJson(CCBackendActions.fail("接口不存在: " + action)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** application/x-www-form-urlencoded in UTF-8; a key without "=" gets "". */
	private static void parseForm(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				params.put(k, v);
			}
		}
	}

	/** Text parts go into params; the first file part is returned as an upload with a new key. */
	private Upload parseMultipart(byte[] body, String contentType, Map<String, String> params) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return null;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Upload file = null;
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineBreak(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int contentStart = headerEnd + 4;
			int contentEnd = next;
			if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
				contentEnd -= 2;
			}
			String name = headerParam(headers, "name");
			String fileName = headerParam(headers, "filename");
			if (fileName != null && file == null) {
				file = new Upload();
				String type = "application/octet-stream";
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
						type = line.substring("content-type:".length()).trim();
					}
				}
				file.contentType = type;
				file.bytes = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
				synchronized (data) {
					file.key = data.newUploadId() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
				}
			} else if (name != null && fileName == null) {
				params.put(name, new String(body, contentStart, Math.max(0, contentEnd - contentStart), StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static String headerParam(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					return part.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int skipLineBreak(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Starts on 127.0.0.1 at the port given (default 8080), logs requests and blocks. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CCBackendServer s = start(port);
		s.log = true;
		System.out.println("[backend] listening on " + s.getBaseUrl() + "/api.php");
		Thread.currentThread().join();
	}
}
