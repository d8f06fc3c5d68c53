/*
 * Stand-in for the app's web service, tgm.php, which can't be had here: a small working replacement
 * on the JDK's HTTP server. It starts empty, stores what it is sent and answers from that. Every
 * request is a POST of a UTF-8 form; the answers are ASCII, other characters as \\uXXXX escapes in
 * the JSON, since the app reads them as ISO-8859-1.
 *
 * Run alone, for a run of the app: java stubs/service/tgm/TgmServer.java (listens on 127.0.0.1:80;
 * stubs/hosts points the service's names there).
 */
package tgm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TgmServer implements HttpHandler {
	private final List<Map<String, String>> trucs = new ArrayList<>();
	private final List<Map<String, String>> avis = new ArrayList<>();
	private final List<Map<String, String>> users = new ArrayList<>();

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/tgm.php", new TgmServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("tgm.php stand-in listening on 127.0.0.1:80");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] answer = answer(form).getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private String answer(Map<String, String> f) {
		if (f.containsKey("total_trucs")) {
			return String.valueOf(trucs.size());
		}
		if (f.containsKey("recup")) {
			return json(trucs);
		}
		if (f.containsKey("recup_avis")) {
			return json(avis);
		}
		if (f.containsKey("check_phone_seul")) {
			return json(select(users, "phone_id", f.get("check_phone_seul")));
		}
		if (f.containsKey("check_pseudo")) {
			return json(select(users, "user_name", f.get("check_pseudo")));
		}
		if (f.containsKey("record_pseudo")) {
			users.add(row("phone_id", f.get("phoneid"), "user_name", f.get("record_pseudo")));
			return "";
		}
		if (f.containsKey("avis_check")) {
			return json(avis_du_phone(f));
		}
		if (f.containsKey("avis_record")) {
			List<Map<String, String>> existant = avis_du_phone(f);
			Map<String, String> a;
			if (f.get("avis_record").equals("modif") && !existant.isEmpty()) {
				a = existant.get(0);
			} else {
				a = row("id_avis", String.valueOf(avis.size() + 1), "id_trucs", f.get("avis_trucsid"),
						"id_phone", f.get("avis_phoneid"));
				avis.add(a);
			}
			a.put("user_pseudo", f.get("avis_pseudo"));
			a.put("note", f.get("avis_note"));
			a.put("avis", f.get("avis_contenu"));
			return "";
		}
		if (f.containsKey("record_truc_cat")) {
			trucs.add(row("id", String.valueOf(trucs.size() + 1), "categorie", f.get("record_truc_cat"),
					"titre", f.get("record_truc_titre"), "contenu", f.get("record_truc_contenu"),
					"sendby", f.get("record_truc_pseudo")));
			return "";
		}
		return "Erreur : requete inconnue\n";
	}

	private List<Map<String, String>> avis_du_phone(Map<String, String> f) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> a : select(avis, "id_phone", f.get("avis_phoneid"))) {
			if (a.get("id_trucs").equals(f.get("avis_trucsid"))) {
				found.add(a);
			}
		}
		return found;
	}

	private static List<Map<String, String>> select(List<Map<String, String>> rows, String key, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : rows) {
			if (r.get(key).equals(value)) {
				found.add(r);
			}
		}
		return found;
	}

	private static Map<String, String> row(String... keysAndValues) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			r.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return r;
	}

	private static String json(List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> r : rows) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, String> e : r.entrySet()) {
				sb.append(first ? "" : ",").append(string(e.getKey())).append(':').append(string(e.getValue()));
				first = false;
			}
			sb.append('}');
		}
		return sb.append("]\n").toString();
	}

	private static String string(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20 || ch > 0x7e) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
