// Teamchat server stand-in, not the real server: a small working replacement of the gateway, the
// events stream, the chatlet store and the file utilities, with S3 served by s3proxy, so that the
// SDK runs on one machine. The SDK reaches it over HTTPS; users act over plain HTTP.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Blob;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start: TeamchatStandIn PORT [TLS_PORT [CHATLET_DIR]]. Every account signs in with any password.
 * Besides what the SDK calls, users act through /standin/leave, /standin/kick, /standin/chatlet
 * and read a room through /standin/messages.
 */
public class TeamchatStandIn {

	private static class Event {
		JSONObject json;
		Set<String> to;

		Event(JSONObject json, Set<String> to) {
			this.json = json;
			this.to = new LinkedHashSet<String>(to);
		}
	}

	private HttpServer http;
	private HttpsServer https;
	private S3Proxy s3;
	/**
	 * The transient blob store keeps every object in memory only, so uploads are lost when the
	 * process ends, unlike Amazon S3, which keeps stored objects until they are deleted.
	 */
	private BlobStore blobs = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
	private Map<String, String> tokens = new HashMap<String, String>();
	private Map<String, Set<String>> rooms = new HashMap<String, Set<String>>();
	private List<Event> events = new ArrayList<Event>();
	private Map<String, JSONObject> chatlets = new HashMap<String, JSONObject>();
	private Map<String, String> chatletRooms = new HashMap<String, String>();
	private Map<String, JSONObject> store = new HashMap<String, JSONObject>();
	private long lastDate;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1,
				args.length > 2 ? new File(args[2]) : null);
		System.out.println("Stand-in listening on port " + args[0] + "; clients trust " + KEYSTORE.getAbsolutePath() + " (password standin)");
	}

	/** The certificate both HTTPS servers show, made once and kept for the clients' trust store. */
	public static final File KEYSTORE = new File("target/standin.p12");

	/**
	 * tlsPort below 0 leaves HTTPS and S3 out; chatletDir, if given, holds REF.json files for the
	 * store. HTTPS serves the same paths as PORT on 127.0.0.1; S3 is s3proxy on 127.0.0.2 (see
	 * stubs/hosts), bucket renrovik.com, on a transient store the file URLs read.
	 */
	public static TeamchatStandIn start(int port, int tlsPort, File chatletDir) throws Exception {
		TeamchatStandIn s = new TeamchatStandIn();
		if (chatletDir != null) {
			for (File f : chatletDir.listFiles()) {
				s.store.put(f.getName().replace(".json", ""), new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
			}
		}
		s.http = HttpServer.create(new InetSocketAddress(port), 50);
		s.http.createContext("/", s::serve);
		s.http.start();
		if (tlsPort >= 0) {
			SSLContext tls = selfSigned();
			s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 50);
			s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
			s.https.createContext("/", s::serve);
			s.https.start();
			s.blobs.createContainerInLocation(null, "renrovik.com");
			// With AuthenticationType.NONE, s3proxy checks no request signature, so any access
			// key, including the random ones /EChatUtils/getAWSToken hands out, is accepted;
			// Amazon S3 instead rejects requests whose signature does not match valid credentials.
			s.s3 = S3Proxy.builder().blobStore(s.blobs).secureEndpoint(URI.create("https://127.0.0.2:" + tlsPort)).sslContext(tls)
					.awsAuthentication(AuthenticationType.NONE, null, null).virtualHost("s3.amazonaws.com").build();
			s.s3.start();
		}
		return s;
	}

	public void stop() throws Exception {
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
		if (s3 != null) {
			s3.stop();
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The bytes S3 holds under bucket/key, or null. */
	public byte[] object(String path) throws IOException {
		String[] bucketKey = path.split("/", 2);
		Blob blob = blobs.getBlob(bucketKey[0], bucketKey[1]);
		return blob == null ? null : blob.getPayload().openStream().readAllBytes();
	}

	/** The TLS context of the stand-in's certificate, made at the first call. */
	public static SSLContext selfSigned() throws Exception {
		if (!KEYSTORE.exists()) {
			KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
					"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "3650", "-storetype", "PKCS12",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1,dns:enterprise.renrovik.com,dns:dev-server.example,dns:dev.chatserver.example,dns:renrovik.com.s3.amazonaws.com",
					"-keystore", KEYSTORE.getPath(), "-storepass", "standin", "-keypass", "standin").inheritIO().start();
			p.waitFor();
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			store.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "standin".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public static String userId(String email) {
		return "u" + UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16);
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> ret = new HashMap<String, String>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				ret.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return ret;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void json(HttpExchange ex, int code, Object json) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				route(ex, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			json(ex, 500, new JSONObject().put("error", String.valueOf(e)));
		}
	}

	private void route(HttpExchange ex, String body) throws Exception {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = form(body + "&" + (query == null ? "" : query));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (path.startsWith("/s3/")) {
			byte[] object = object(path.substring(4));
			send(ex, object == null ? 404 : 200, "application/octet-stream", object == null ? new byte[0] : object);
			return;
		}
		if (path.equals("/standin/chatlet")) {
			store.put(params.get("ref"), new JSONObject(body));
			json(ex, 200, new JSONObject().put("ref", params.get("ref")));
			return;
		}
		if (path.equals("/standin/messages")) {
			JSONArray messages = new JSONArray();
			for (Event e : events) {
				if (e.json.getString("roomId").equals(params.get("groupid"))) {
					messages.put(e.json);
				}
			}
			json(ex, 200, messages);
			return;
		}
		if (auth != null && auth.startsWith("Gupshup ")) {
			String[] parts = auth.substring(8).split(":");
			String email = null;
			for (Map.Entry<String, String> t : tokens.entrySet()) {
				if (userId(t.getKey()).equals(parts[0]) && t.getValue().equals(parts[1])) {
					email = t.getKey();
				}
			}
			if (email == null) {
				json(ex, 401, new JSONObject().put("error", "bad token"));
			} else {
				tokenRoute(ex, path, params, email);
			}
			return;
		}
		if (auth == null || !auth.startsWith("Simple ") || !auth.contains(":")) {
			json(ex, 401, new JSONObject().put("error", "no credentials"));
			return;
		}
		String email = auth.substring(7, auth.indexOf(':')).toLowerCase();
		json(ex, 200, gateway(path.replace("/GatewayAPI2/rest", ""), params, email));
	}

	private void tokenRoute(HttpExchange ex, String path, Map<String, String> params, String email) throws Exception {
		if (path.equals("/api/events")) {
			long after = Long.parseLong(params.getOrDefault("after", "0"));
			StringBuilder out = new StringBuilder("data:{\"type\":\"welcome\"}\n\n");
			for (Event e : events) {
				if (e.to.contains(email) && e.json.getLong("date") > after) {
					out.append("data:").append(e.json).append("\n\n");
				}
			}
			send(ex, 200, "text/event-stream; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/chatlets/api/form")) {
			String ref = params.get("id");
			JSONObject response = store.containsKey(ref)
					? new JSONObject().put("success", new JSONObject().put(ref, new JSONObject().put("params", store.get(ref))))
					: new JSONObject().put("error", "no chatlet " + ref);
			json(ex, 200, new JSONObject().put("response", response));
		} else if (path.equals("/EChatUtils/getAWSToken")) {
			JSONObject credentials = new JSONObject().put("ak", "standin").put("sk", newId()).put("st", newId());
			send(ex, 200, "text/plain", Base64.getEncoder().encode(credentials.toString().getBytes(StandardCharsets.UTF_8)));
		} else if (path.equals("/EChatUtils/getAWSFileUrl")) {
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/s3/" + params.get("bucket") + "/" + params.get("fileId");
			json(ex, 200, new JSONObject().put("url", url));
		} else {
			json(ex, 404, new JSONObject().put("error", "no such path " + path));
		}
	}

	private JSONObject gateway(String path, Map<String, String> params, String email) {
		String groupid = params.get("groupid");
		Set<String> room = rooms.get(groupid);
		switch (path) {
		case "/login":
			tokens.put(email, newId());
			return new JSONObject().put("token", new JSONObject().put("token", tokens.get(email)))
					.put("profile", new JSONObject().put("userId", userId(email)).put("email", email));
		case "/rooms/private":
			String id = newId();
			rooms.put(id, new LinkedHashSet<String>());
			rooms.get(id).add(email);
			join(id, email, params.get("emails"));
			return new JSONObject().put("_id", id).put("name", params.get("name"));
		case "/rooms/members":
			if (room == null) {
				return new JSONObject().put("error", "no room " + groupid);
			}
			join(groupid, email, params.get("emails"));
			return new JSONObject().put("_id", groupid);
		case "/message":
			if (room == null) {
				rooms.put(groupid, new LinkedHashSet<String>());
				rooms.get(groupid).add(email);
			} else if (!room.contains(email)) {
				return new JSONObject().put("error", email + " is not in room " + groupid);
			}
			return post(groupid, email, params.get("message"));
		case "/pmessage":
			String other = params.get("email").trim().toLowerCase();
			for (Map.Entry<String, Set<String>> r : rooms.entrySet()) {
				if (r.getKey().startsWith("p2p") && r.getValue().contains(email) && r.getValue().contains(other)) {
					return post(r.getKey(), email, params.get("message"));
				}
			}
			String p2p = "p2p" + newId();
			rooms.put(p2p, new LinkedHashSet<String>());
			rooms.get(p2p).add(email);
			join(p2p, email, other);
			return post(p2p, email, params.get("message"));
		case "/standin/leave":
		case "/standin/kick":
			String target = path.endsWith("leave") ? email : params.get("email").trim().toLowerCase();
			if (room == null || !room.contains(target)) {
				return new JSONObject().put("error", target + " is not in room " + groupid);
			}
			String type = path.endsWith("leave") ? "left" : "kicked";
			addEvent(roomEvent(type, groupid, email, target, target + " " + type), room);
			room.remove(target);
			return new JSONObject().put("_id", groupid);
		default:
			return new JSONObject().put("error", "no such path " + path);
		}
	}

	private JSONObject roomEvent(String type, String roomId, String sender, String target, String text) {
		return new JSONObject().put("type", type).put("roomId", roomId).put("sender", userId(sender)).put("text", text)
				.put("replacements", new JSONObject().put("target", userId(target)));
	}

	private void addEvent(JSONObject json, Set<String> to) {
		lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
		events.add(new Event(json.put("date", lastDate), to));
	}

	/**
	 * The emails not yet in the room join it, in one joined event.
	 */
	private void join(String roomId, String sender, String emails) {
		JSONArray users = new JSONArray();
		String first = null;
		for (String email : emails.split(",")) {
			email = email.trim().toLowerCase();
			if (!email.isEmpty() && rooms.get(roomId).add(email)) {
				users.put(new JSONObject().put("userId", userId(email)).put("email", email));
				first = first == null ? email : first;
			}
		}
		if (first != null) {
			addEvent(roomEvent("joined", roomId, sender, first, first + " joined").put("info", new JSONObject().put("users", users)), rooms.get(roomId));
		}
	}

	private JSONObject message(String roomId, String sender, String text) {
		JSONObject senderObj = new JSONObject().put("name", sender.split("@")[0]).put("email", sender)
				.put("userId", userId(sender)).put("imageUrl", "");
		JSONObject json = new JSONObject().put("type", "message").put("_id", newId()).put("roomId", roomId)
				.put("sender", userId(sender)).put("senderObj", senderObj).put("text", text);
		addEvent(json, rooms.get(roomId));
		return new JSONObject().put("_id", json.getString("_id")).put("text", text);
	}

	/**
	 * A reply (type meta or expiry, naming a stored chatlet) is recorded on its chatlet; any other
	 * JSON object is a chatlet and gets a new form id; anything else is text.
	 */
	private JSONObject post(String roomId, String sender, String text) {
		JSONObject json = null;
		try {
			json = new JSONObject(text);
		} catch (Exception notJson) {
			return message(roomId, sender, text);
		}
		String type = json.optString("type");
		JSONObject chatlet = chatlets.get(json.optString("formid"));
		if (chatlet != null && (type.equals("meta") || type.equals("expiry"))) {
			if (chatlet.has("expired")) {
				return new JSONObject().put("error", "chatlet " + json.getString("formid") + " has expired");
			}
			if (type.equals("expiry")) {
				chatlet.put("expired", "true");
				return new JSONObject().put("_id", newId()).put("text", text);
			}
			reply(chatlet, sender, json);
			return message(chatletRooms.get(json.getString("formid")), sender, chatlet.toString());
		}
		String formid = newId();
		json.put("formid", formid);
		chatlets.put(formid, json);
		chatletRooms.put(formid, roomId);
		return message(roomId, sender, json.toString());
	}

	private void reply(JSONObject chatlet, String sender, JSONObject reply) {
		JSONObject user = new JSONObject().put("userid", userId(sender)).put("useremail", sender).put("username", sender.split("@")[0]);
		long now = System.currentTimeMillis();
		if (chatlet.optString("type").equals("locform")) {
			int n = Integer.parseInt(chatlet.optString("numresp", "0")) + 1;
			JSONObject resp = new JSONObject().put("userid", userId(sender)).put("useremail", sender)
					.put("username", sender.split("@")[0]).put("tick", String.valueOf(now));
			for (String key : new String[]{"location", "locname", "lat", "lng", "provider", "accuracy"}) {
				resp.put(key, reply.optString(key));
			}
			chatlet.put("numresp", String.valueOf(n));
			if (!chatlet.has("mresps")) {
				chatlet.put("mresps", new JSONObject());
			}
			chatlet.getJSONObject("mresps").put("resp" + n, resp);
		} else {
			if (!chatlet.has("actions")) {
				chatlet.put("actions", new JSONObject().put("actitem", new JSONArray()));
			}
			JSONArray items = chatlet.getJSONObject("actions").getJSONArray("actitem");
			if (items.isEmpty()) {
				items.put(new JSONObject().put("button", new JSONObject()));
			}
			JSONObject item = items.getJSONObject(0);
			JSONObject action = item.getJSONObject(item.keys().next());
			if (action.optString("formjson").isEmpty()) {
				JSONArray fields = new JSONArray();
				for (String key : reply.keySet()) {
					if (!List.of("formid", "type", "action", "maction").contains(key)) {
						fields.put(new JSONObject().put("type", "input").put("name", key));
					}
				}
				action.put("formjson", new JSONObject().put("fields", fields).toString());
			}
			JSONArray values = new JSONArray();
			JSONArray fields = new JSONObject(action.getString("formjson")).getJSONArray("fields");
			for (int i = 0; i < fields.length(); i++) {
				if (!fields.getJSONObject(i).getString("type").equals("label")) {
					values.put(reply.optString(fields.getJSONObject(i).getString("name")));
				}
			}
			if (!chatlet.has("details")) {
				chatlet.put("details", new JSONObject().put("detitem", new JSONObject().put("resps", new JSONArray())));
			}
			JSONArray resps = chatlet.getJSONObject("details").getJSONObject("detitem").getJSONArray("resps");
			JSONArray newest = new JSONArray().put(new JSONObject().put("values", values).put("user", user).put("timestamp", now));
			newest.putAll(resps);
			chatlet.getJSONObject("details").getJSONObject("detitem").put("resps", newest);
		}
		chatlet.put("latestAction", "reply");
	}
}
