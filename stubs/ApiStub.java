// Stand-in for the outside services that the crawler calls, for runs and tests on this machine:
// Twitter API v1.1 search and rate_limit_status (HTTPS on 127.0.0.1:443), the name-gender service,
// the influence-score service and the collection's index (HTTP on 127.0.0.1:80).
// Run: java -cp target/crawler.jar stubs/ApiStub.java <data file> <token> <index folder> [limit] [window seconds]
// The TLS key store stub.p12 (made by start.sh) lies beside the data file.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiStub {
	private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
	private static JSONObject data;
	private static String token;
	private static File indexDir;
	private static int limit = 180;
	private static long windowMillis = 900 * 1000L;
	private static int remaining;
	private static long windowEnd;
	private static int posted;

	public static void main(String[] args) throws Exception {
		File dataFile = new File(args[0]).getAbsoluteFile();
		data = new JSONObject(Files.readString(dataFile.toPath()));
		token = args[1];
		indexDir = new File(args[2]);
		indexDir.mkdirs();
		posted = indexDir.list().length;
		if (args.length > 3) limit = Integer.parseInt(args[3]);
		if (args.length > 4) windowMillis = Long.parseLong(args[4]) * 1000L;
		remaining = limit;
		windowEnd = System.currentTimeMillis() + windowMillis;

		HttpsServer twitter = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		twitter.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dataFile.getParentFile(), "stub.p12"))));
		twitter.createContext("/", ApiStub::twitter);
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		web.createContext("/", ApiStub::web);
		twitter.start();
		web.start();
		System.out.println("Stand-ins ready: https://127.0.0.1:443 (Twitter API), http://127.0.0.1:80 (gender, score, index)");
	}

	private static SSLContext sslContext(File keyStoreFile) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEY_STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static void twitter(HttpExchange ex) throws IOException {
		if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		long now = System.currentTimeMillis();
		if (now >= windowEnd) {
			remaining = limit;
			windowEnd = now + windowMillis;
		}
		String path = ex.getRequestURI().getPath();
		if (path.equals("/1.1/application/rate_limit_status.json")) {
			// Only the /search/tweets entry is reported here; the real endpoint lists every
			// resource family unless the resources parameter narrows it.
			JSONObject search = new JSONObject().put("limit", limit).put("remaining", remaining).put("reset", windowEnd / 1000);
			send(ex, 200, new JSONObject().put("resources", new JSONObject().put("search",
					new JSONObject().put("/search/tweets", search))).toString());
		} else if (path.equals("/1.1/search/tweets.json")) {
			if (remaining == 0) {
				send(ex, 429, "{\"errors\":[{\"code\":88,\"message\":\"Rate limit exceeded\"}]}");
				return;
			}
			remaining--;
			// The real search endpoint also returns a search_metadata object beside statuses; this
			// stub returns statuses alone.
			send(ex, 200, new JSONObject().put("statuses", search(parameters(ex))).toString());
		} else {
			send(ex, 404, "{}");
		}
	}

	/**
	 * This stub ignores max_id, since_id and result_type, so every page returns the same first
	 * matches, whereas the real API pages by them. Operators such as OR or from: are matched here
	 * as plain substrings.
	 */
	private static JSONArray search(Map<String, String> params) {
		JSONArray found = new JSONArray();
		String[] words = params.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
		// Count has no cap here; the real endpoint returns at most 100 statuses per request.
		int count = Integer.parseInt(params.getOrDefault("count", "15"));
		JSONArray statuses = data.getJSONArray("statuses");
		for (int i = 0; i < statuses.length() && found.length() < count; i++) {
			JSONObject status = statuses.getJSONObject(i);
			boolean match = true;
			for (String word : words) {
				match &= status.getString("text").toLowerCase().contains(word);
			}
			if (params.containsKey("lang")) {
				match &= params.get("lang").equals(status.optString("lang"));
			}
			if (params.containsKey("until")) {
				match &= date("EEE MMM dd HH:mm:ss Z yyyy", status.getString("created_at")) < date("yyyy-MM-dd", params.get("until"));
			}
			if (match) {
				found.put(status);
			}
		}
		return found;
	}

	private static long date(String format, String value) {
		SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return parser.parse(value).getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException(value, e);
		}
	}

	private static void web(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String genderPath = "/onomastics/api/json/gendre/";
		JSONObject scores = data.getJSONObject("scores");
		String screenName = parameters(ex).getOrDefault("screenName", "");
		if (ex.getRequestMethod().equals("POST")) {
			Files.copy(ex.getRequestBody(), new File(indexDir, (++posted) + ".xml").toPath());
			send(ex, 200, "{\"status\":0}");
		} else if (path.startsWith(genderPath)) {
			String[] names = path.substring(genderPath.length()).split("/");
			String gender = "unknown";
			JSONObject table = data.getJSONObject("names");
			for (String name : table.keySet()) {
				if (name.equalsIgnoreCase(names[0])) gender = table.getString(name);
			}
			send(ex, 200, new JSONObject().put("firstName", names[0]).put("lastName", names.length > 1 ? names[1] : "")
					.put("gender", gender).toString());
		} else if (path.equals("/v2/identity.json/twitter") && scores.has(screenName)) {
			send(ex, 200, new JSONObject().put("id", scores.getJSONObject(screenName).getString("id")).toString());
		} else if (path.matches("/v2/user.json/[^/]+/score")) {
			String id = path.split("/")[3];
			for (String name : scores.keySet()) {
				if (scores.getJSONObject(name).getString("id").equals(id)) {
					send(ex, 200, new JSONObject().put("score", scores.getJSONObject(name).getDouble("score")).toString());
					return;
				}
			}
			send(ex, 404, "{}");
		} else {
			send(ex, 404, "{}");
		}
	}

	private static Map<String, String> parameters(HttpExchange ex) {
		Map<String, String> params = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				params.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
