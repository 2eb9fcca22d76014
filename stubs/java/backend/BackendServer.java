package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1:8765 serving the
 * data files under stubs/data (feeds paged by 4, pages, images, media bytes, last items, comments) and
 * recording push registrations and stat hits. Run alone: java backend.BackendServer (from the project root).
 */
public class BackendServer {

	public static final int PORT = 8765;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	private static final int PAGE_SIZE = 4;
	private static final File DATA = new File("stubs/data");

	private static HttpServer sServer;
	private static boolean sDeactivated;
	private static volatile int sMediaPartDelay = 50;
	private static final List<String> sPushRegistrations = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> sStatHits = Collections.synchronizedList(new ArrayList<String>());
	private static Map<String, JSONArray> sComments;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer != null)
			return;
		sComments = new HashMap<String, JSONArray>();
		try {
			JSONObject seed = new JSONObject(read("comments.json"));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String id = it.next();
				sComments.put(id, seed.getJSONArray(id));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		HttpServer server = null;
		// Another run on this machine may hold the port: wait for it (up to 10 minutes).
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (java.net.BindException e) {
				if (i == 3000)
					throw e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Exception e) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		sServer = server;
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	/** Push tokens currently registered. */
	public static List<String> getPushRegistrations() {
		return sPushRegistrations;
	}

	/** Query strings of the stat hits received. */
	public static List<String> getStatHits() {
		return sStatHits;
	}

	/** While true, feeds answer that the app is deactivated. */
	public static void setDeactivated(boolean deactivated) {
		sDeactivated = deactivated;
	}

	/** The pause (ms) after each of the 8 parts of a /media answer; 50 unless a test keeps a download queued longer. */
	public static void setMediaPartDelay(int ms) {
		sMediaPartDelay = ms;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in on " + BASE);
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void route(HttpExchange ex) throws Exception {
		String[] p = ex.getRequestURI().getPath().substring(1).split("/");
		String query = ex.getRequestURI().getQuery();
		boolean post = "POST".equals(ex.getRequestMethod());
		if (p.length == 4 && p[0].equals("apiv3") && p[1].equals("getItems")) {
			sendJson(ex, sDeactivated ? new JSONObject().put("status", "deactivated") : feedPage(p[2], p[3], query));
		} else if (p.length == 3 && p[0].equals("apiv3") && p[1].equals("getLastItems")) {
			sendJson(ex, new JSONObject(read("lastitems_" + p[2] + ".json")));
		} else if (p.length == 2 && p[0].equals("pages")) {
			send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(DATA, "pages/" + p[1]).toPath()));
		} else if (p.length == 2 && p[0].equals("images")) {
			send(ex, 200, "image/png", Files.readAllBytes(new File(DATA, "images/" + p[1]).toPath()));
		} else if (p.length == 2 && p[0].equals("media")) {
			byte[] b = new byte[32 * 1024];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) (i * 31 + p[1].length());
			// Sent in 8 parts (about 0.4 s by default), so that a download has a progress and can be cancelled.
			ex.getResponseHeaders().set("Content-Type", p[1].endsWith(".mp4") ? "video/mp4" : "audio/mpeg");
			ex.sendResponseHeaders(200, b.length);
			OutputStream out = ex.getResponseBody();
			for (int i = 0; i < b.length; i += b.length / 8) {
				out.write(b, i, b.length / 8);
				out.flush();
				Thread.sleep(sMediaPartDelay);
			}
			out.close();
		} else if (p.length == 3 && p[0].equals("apiv3") && p[1].equals("comments")) {
			comments(ex, p[2], post);
		} else if (p.length == 3 && p[0].equals("apiv3") && p[1].equals("push") && post) {
			String token = form(body(ex)).get("token");
			sPushRegistrations.remove(token);
			if (p[2].equals("register"))
				sPushRegistrations.add(token);
			else if (!p[2].equals("unregister"))
				throw new IOException("unknown");
			sendJson(ex, new JSONObject().put("status", "ok"));
		} else if (p.length == 3 && p[0].equals("apiv3") && p[1].equals("stats") && p[2].equals("hit")) {
			sStatHits.add(query);
			sendJson(ex, new JSONObject().put("status", "ok"));
		} else {
			throw new IOException("unknown");
		}
	}

	private static JSONObject feedPage(String sectionId, String cat, String query) throws Exception {
		JSONArray all = new JSONObject(read("feeds/" + sectionId + "_" + cat + ".json")).getJSONArray("items");
		int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 0;
		JSONArray items = new JSONArray();
		for (int i = page * PAGE_SIZE; i < Math.min(all.length(), (page + 1) * PAGE_SIZE); i++)
			items.put(all.get(i));
		boolean more = (page + 1) * PAGE_SIZE < all.length();
		return new JSONObject().put("items", items).put("nextPage",
				more ? BASE + "/apiv3/getItems/" + sectionId + "/" + cat + "?page=" + (page + 1) : JSONObject.NULL);
	}

	private static void comments(HttpExchange ex, String itemId, boolean post) throws Exception {
		synchronized (sComments) {
			JSONArray list = sComments.get(itemId);
			if (list == null)
				sComments.put(itemId, list = new JSONArray());
			if (post) {
				Map<String, String> f = form(body(ex));
				list.put(new JSONObject().put("author", f.get("author")).put("content", f.get("content"))
						.put("postedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				sendJson(ex, new JSONObject().put("status", "ok"));
			} else {
				sendJson(ex, new JSONObject().put("items", list));
			}
		}
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toString("UTF-8");
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
