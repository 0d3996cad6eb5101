package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the lending platform's server, for running and testing the app on this machine.
 * The real server cannot be had; this one answers the app's requests from an in-memory
 * {@link State} (loaded from standin-data.json) in the envelope the app's parsers read:
 * {"result_code":"100","result_desc":"...","result_data":...}.
 *
 * It listens on 127.0.0.1. {@link #root()} ("http://127.0.0.1:PORT/wdb-web") is what the app's
 * wdb_host preference (NetConstValue.HOST_BASE_URL) should hold; paths such as /wdbservice/login
 * are appended to it. {@link #h5Root()} is for NetConstValue.HOST_H5_URL (/wsite/... pages).
 *
 * Handlers are registered by path (relative to root, or to h5Root for /wsite/...) with
 * {@link #handle}; a path ending in "/" serves every path below it. Requests are served one at a
 * time, holding the lock of {@link #state}.
 */
public class StandinServer {
	public static final String CONTEXT = "/wdb-web";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final State state;
	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<>();
	private static byte[] placeholderPng;
	/** Prints each request when true (-Dstandin.log=true; main turns it on). */
	public boolean log = Boolean.getBoolean("standin.log");

	/** One endpoint. */
	public interface Api {
		Answer answer(Request req) throws Exception;
	}

	/** A request: its path (without /wdb-web) and its parameters (query, then a form body). */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		public Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		/** The parameter, or null when it is missing, empty or the text "null" (the app sends null values so). */
		public String get(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		/** The parameter as a number, or null when it is missing or not a finite number. */
		public Double number(String name) {
			try {
				double d = Double.parseDouble(get(name));
				return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
			} catch (RuntimeException e) {
				return null;
			}
		}

		public int integer(String name, int def) {
			try {
				return Integer.parseInt(get(name));
			} catch (RuntimeException e) {
				return def;
			}
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	/** What goes back: HTTP status, content type and body. */
	public static class Answer {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private StandinServer(int port) throws Exception {
		state = State.load();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		LaunchApi.register(this);
		AccountApi.register(this);
		MoneyApi.register(this);
		LoanApi.register(this);
		AssetApi.register(this);
		DemandApi.register(this);
		MoreApi.register(this);
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the state of the data file. */
	public static StandinServer start(int port) throws Exception {
		StandinServer s = new StandinServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:41234/wdb-web: the value for the app's wdb_host preference. */
	public String root() {
		return "http://127.0.0.1:" + port() + CONTEXT;
	}

	/** e.g. http://127.0.0.1:41234: the value for NetConstValue.HOST_H5_URL. */
	public String h5Root() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers (or replaces) the handler of a path, e.g. "/wdbservice/loanList", "/images/". */
	public void handle(String path, Api api) {
		apis.put(path, api);
	}

	private void serve(HttpExchange ex) throws IOException {
		Answer a;
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith(CONTEXT + "/")) {
				path = path.substring(CONTEXT.length());
			}
			Map<String, String> params = new LinkedHashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			Request req = new Request(ex.getRequestMethod(), path, params);
			if (log) {
				System.out.println("standin: " + req);
			}
			Api api = find(path);
			if (api == null) {
				a = new Answer(404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				try {
					synchronized (state) {
						a = api.answer(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
					a = fail("203", "服务器异常");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			a = fail("203", "服务器异常");
		}
		ex.getResponseHeaders().set("Content-Type", a.contentType);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(a.body);
		}
	}

	private Api find(String path) {
		Api api = apis.get(path);
		String best = null;
		if (api == null) {
			for (String key : apis.keySet()) {
				if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
					best = key;
				}
			}
			api = best == null ? null : apis.get(best);
		}
		return api;
	}

	/**
	 * Splits a query on '&' and each pair on its first '='. As in a form, '+' is a space and %XX
	 * escapes are decoded, as UTF-8.
	 */
	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				into.put(unescape(k), unescape(v));
			}
		}
	}

	private static String unescape(String s) {
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
				out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
				i += 2;
			} else if (in[i] == '+') {
				out.write(' ');
			} else {
				out.write(in[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- answers

	/** {"result_code":"100","result_desc":"成功","result_data":data}; no result_data when data is null. */
	public static Answer ok(Object data) {
		return envelope("100", "成功", data);
	}

	/** An error envelope without result_data: code as AppGlobal.checkResultCode and the screens read it. */
	public static Answer fail(String code, String desc) {
		return envelope(code, desc, null);
	}

	/** 411: the userId sent is not logged in. */
	public static Answer notLoggedIn() {
		return fail("411", "用户未登录");
	}

	public static Answer envelope(String code, String desc, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result_code", code);
		m.put("result_desc", desc);
		if (data != null) {
			m.put("result_data", data);
		}
		return new Answer(200, "application/json;charset=UTF-8", GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
	}

	/** An ordered JSON object from key, value, key, value, ... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * A minimal HTML page: the title, a line of text, and (when method is not null) one script
	 * line calling the app's bridge, e.g. {@code jsBridge.netSaveResult("000","clickOk");}, with
	 * string literals only.
	 */
	public static Answer page(String title, String text, String method, String... args) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(html(title)).append("</title></head>\n<body><h3>").append(html(title)).append("</h3><p>")
				.append(html(text)).append("</p>\n");
		if (method != null) {
			sb.append("<script>\njsBridge.").append(method).append("(");
			for (int i = 0; i < args.length; i++) {
				String v = args[i] == null ? "" : args[i];
				sb.append(i > 0 ? "," : "").append('"').append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			sb.append(");\n</script>\n");
		}
		sb.append("</body></html>\n");
		return new Answer(200, "text/html;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A plain grey placeholder PNG (160x100, a darker frame), made once without AWT. */
	public static synchronized Answer png() throws IOException {
		if (placeholderPng == null) {
			int w = 160, h = 100;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int c = x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 0x99 : 0xDD;
					raw.write(c);
					raw.write(c);
					raw.write(c);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
			chunk(out, "IHDR", ihdr.array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw.toByteArray());
			}
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			placeholderPng = out.toByteArray();
		}
		return new Answer(200, "image/png", placeholderPng);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Starts on the port of args[0], or -Dstandin.port, or a free one, and prints where it listens. */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "0"));
		StandinServer s = start(port);
		s.log = true;
		System.out.println("Stand-in server listening on " + s.root() + " (wdb_host); H5 pages on " + s.h5Root());
	}
}
