package com.xy.ycb.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server (Const.DOMAIN = "http://" + HOST + "/ycb"): an HTTP server on
 * 127.0.0.1 that answers the URLs of Const through YcbApi, on data seeded from
 * ycbserver/seed.json, and serves the placeholder pictures and the uploads under /ycb/assets/.
 */
public class YcbServer {

	private final HttpServer http;
	private final YcbApi api;
	private final File upDir;

	private YcbServer(HttpServer http, File upDir) {
		this.http = http;
		this.upDir = upDir;
		this.api = new YcbApi(upDir);
	}

	/** Port 0 takes a free port. */
	public static YcbServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			final YcbServer server = new YcbServer(http, Files.createTempDirectory("ycbserver").toFile());
			http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					server.handle(ex);
				}
			});
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		for (File f : upDir.listFiles())
			f.delete();
		upDir.delete();
	}

	/** Reloads the seed data and clears the SMS outbox. */
	public void reset() {
		api.reset();
	}

	/** The live data store: one array per table, as in seed.json. */
	public JsonObject data() {
		return api.db;
	}

	/** Lines "SMS to <phone>: <code>". */
	public List<String> smsOutbox() {
		return api.outbox;
	}

	public static void main(String[] args) {
		YcbServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("YcbServer at http://127.0.0.1:" + s.getPort() + "/ycb (Const.HOST: -Dycb.host=127.0.0.1:"
				+ s.getPort() + ")");
	}

	/** One request: its params (params['x'] named x), uploaded files and Host header. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		String host;

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			System.err.println("ycbserver: " + ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path.startsWith("/ycb/assets/")) {
				byte[] b = api.asset(path.substring("/ycb/assets/".length()));
				String ext = path.substring(path.lastIndexOf('.') + 1);
				reply(ex, b == null ? 404 : 200, b == null ? "text/plain; charset=utf-8" : "image/" + (ext.equals("jpg") ? "jpeg" : ext),
						b == null ? "Not Found".getBytes(StandardCharsets.UTF_8) : b);
				return;
			}
			Req r = new Req();
			r.host = ex.getRequestHeaders().getFirst("Host");
			if (r.host == null)
				r.host = "127.0.0.1:" + getPort();
			form(r, ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type"), text = new String(body, StandardCharsets.UTF_8);
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				form(r, text);
			else if (text.trim().startsWith("{")) // PingPayUtil's {channel, amount}
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
					if (!r.p.containsKey(e.getKey()) && e.getValue().isJsonPrimitive())
						r.p.put(e.getKey(), e.getValue().getAsString());
			Object out;
			synchronized (api) {
				out = path.startsWith("/ycb/") ? api.call(path.substring(4), r) : null;
			}
			if (out == null)
				reply(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			else
				reply(ex, 200, (out instanceof JsonElement ? "application/json" : "text/plain") + "; charset=utf-8",
						out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** params['x'] is stored as x; other names (filedata, files[0]) as they are. */
	private static String key(String name) {
		return name.startsWith("params['") && name.endsWith("']") ? name.substring(8, name.length() - 2) : name;
	}

	private static void form(Req r, String s) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				r.p.put(key(URLDecoder.decode(kv.substring(0, i), "UTF-8")), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	/** Splits the body at the boundary; Latin-1 keeps every byte of a file part as one char. */
	private static void multipart(Req r, byte[] body, String boundary) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find())
				continue;
			String value = part.substring(h + 4);
			byte[] b = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
			Matcher file = FILE.matcher(part.substring(0, h));
			if (file.find()) {
				r.files.put(name.group(1), b);
				r.fileNames.put(name.group(1), file.group(1));
			} else
				r.p.put(key(name.group(1)), new String(b, StandardCharsets.UTF_8));
		}
	}
}
