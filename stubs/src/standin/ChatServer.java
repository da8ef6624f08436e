/*
 * handle reads the whole form body and URL-decodes it with the Content-Type charset, or ISO-8859-1
 * when none is given, joining repeated keys with a newline. It records the form in lastForm and
 * requests, and replies with status 200 and JSON, falling back to {"a":[]} when answer throws.
 * answer first records each uid's sid changes, so previousSid holds the sid before the latest one,
 * which the "update" rule uses; a form with "mode" is echoed back as an edit. Otherwise the input
 * is tried against the rules in order, each a case-insensitive whole-input match, and the first
 * match wins. For example, "call +49 30" takes the number rule before the name rule, and "copy
 * that" is checked before "copy ...".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chat server (www.chatservice.example/alicoid/src/alicoid.php), which can't be
 * had. It answers the app's form post with {"a":[...]}, computed from the posted fields by one
 * rule per reply type, reached by the typed words README lists ("Chat stand-in words"). Any other
 * input gets an "s" reply made from the input. Every request is kept in {@link #lastForm} and
 * {@link #requests} so a run can see what the app sent.
 */
public final class ChatServer implements HttpHandler {

	public static final String PATH = "/alicoid/src/alicoid.php";
	/** The form of the latest request. */
	public static volatile Map<String, String> lastForm;
	/** Number of requests served. */
	public static volatile int requests;
	/** The sid of each user's request before the latest. */
	private static final Map<String, String> previousSid = new HashMap<String, String>();
	private static final Map<String, String> latestSid = new HashMap<String, String>();

	private static final String[] WORDS = { "question", "ask", "quietly", "mood", "in", "label", "where is",
			"map", "navigate to", "call", "sms", "whatsapp", "mail", "share", "copy", "open", "intent",
			"alarm", "silent", "loud", "wifi", "bluetooth", "music", "bye", "timer", "refresh timers",
			"time", "weather in", "html", "image", "appointment", "agenda", "calendar", "start",
			"forget contact", "forget app", "switch", "value", "wake", "forget pc", "where am i",
			"remind", "delete reminder", "places", "upload", "link", "photo", "facebook", "set",
			"option", "topic", "restart", "news", "update", "mark", "licence" };

	public static void install() {
		StandInServers.register(PATH, new ChatServer());
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = parseForm(ex);
		lastForm = form;
		requests++;
		String body;
		try {
			body = answer(form, ex.getRequestHeaders().getFirst("Host")).toString();
		} catch (JSONException | RuntimeException e) {
			body = "{\"a\":[]}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String charset = "ISO-8859-1"; // UrlEncodedFormEntity's default
		if (type != null && type.contains("charset=")) {
			charset = type.substring(type.indexOf("charset=") + 8).trim();
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(buf.toByteArray(), "ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = URLDecoder.decode(pair.substring(0, eq), charset);
				String value = URLDecoder.decode(pair.substring(eq + 1), charset);
				form.put(key, form.containsKey(key) ? form.get(key) + "\n" + value : value);
			}
		}
		return form;
	}

	/** The reply to one request. */
	static JSONObject answer(Map<String, String> form, String host) throws JSONException {
		String input = form.containsKey("input") ? form.get("input").trim() : "";
		String sid = form.containsKey("sid") ? form.get("sid") : "";
		String lang = form.containsKey("lang") ? form.get("lang") : "de";
		String uid = String.valueOf(form.get("uid"));
		synchronized (latestSid) {
			if (!sid.equals(latestSid.get(uid))) {
				previousSid.put(uid, latestSid.get(uid));
				latestSid.put(uid, sid);
			}
		}
		JSONArray a = new JSONArray();
		if (form.containsKey("mode")) {
			// an earlier chat item sent again (edited or judged)
			a.put(item("updu", "sid", sid, "msg", input));
			a.put(item("s", "text", "Noted: " + (form.containsKey("old_input") ? form.get("old_input") + " -> " : "")
					+ input + " (mode " + form.get("mode") + ")"));
			return new JSONObject().put("a", a);
		}
		String lower = input.toLowerCase(Locale.ROOT);
		Matcher m;
		if (input.startsWith("#")) {
			a.put(item("s", "text", "Your answer: " + input.substring(1).trim(), "l", lang));
		} else if ((m = match("question (.+)", input)) != null) {
			a.put(item("s", "text", question(m.group(1)), "restart", 1));
		} else if ((m = match("ask (.+)", input)) != null) {
			a.put(item("s", "text", question(m.group(1)), "restart", 2));
		} else if ((m = match("quietly (.+)", input)) != null) {
			a.put(item("ss", "text", m.group(1)));
		} else if ((m = match("mood (\\S+) (.+)", input)) != null) {
			a.put(item("s", "text", m.group(2), "p", m.group(1)));
		} else if ((m = match("in ([a-z]{2}) (.+)", input)) != null) {
			a.put(item("s", "text", m.group(2), "l", m.group(1)));
		} else if ((m = match("label (\\S+) (.+)", input)) != null) {
			a.put(item("s", "text", m.group(2), "o", m.group(1)));
		} else if ((m = match("where is (-?[\\d.]+), ?(-?[\\d.]+)", input)) != null) {
			a.put(item("s", "text", "That is at " + m.group(1) + ", " + m.group(2) + ".", "meta",
					new JSONObject().put("lat", m.group(1)).put("lng", m.group(2)).put("z", "12")));
		} else if ((m = match("map (-?[\\d.]+),? (-?[\\d.]+) ?(.*)", input)) != null) {
			JSONObject g = item("g", "lat", m.group(1), "lng", m.group(2), "z", "12");
			if (m.group(3).length() > 0) {
				g.put("label", m.group(3)).put("lbl", m.group(3));
			}
			a.put(g);
		} else if ((m = match("navigate to (.+)", input)) != null) {
			a.put(item("nav", "to", m.group(1), "sygic", "0"));
		} else if ((m = match("call ([+\\d][\\d /-]*)", input)) != null) {
			a.put(item("c", "name", m.group(1).replaceAll("[ /-]", ""), "type", "-1"));
		} else if ((m = match("call (.+?)(?: (mobile|home|work))?", input)) != null) {
			String kind = m.group(2) == null ? "0" : m.group(2).equals("home") ? "1"
					: m.group(2).equals("mobile") ? "2" : "3";
			a.put(item("c", "name", m.group(1), "type", kind));
		} else if ((m = match("sms (now )?(.+?): (.+)", input)) != null) {
			a.put(item("ms", "to", m.group(2), "text", m.group(3), "mode", m.group(1) == null ? "2" : "1"));
		} else if ((m = match("whatsapp (.+)", input)) != null) {
			a.put(item("wa", "text", m.group(1)));
		} else if ((m = match("mail (\\S+) subject (.+?): (.+?)(?: with (photo|file|upload|choice|\\S+))?", input)) != null) {
			JSONObject mail = item("m", "to", m.group(1), "subj", m.group(2), "text", m.group(3));
			if (m.group(4) != null) {
				String att = m.group(4);
				mail.put("attachment", att.equals("photo") ? "LASTPIC" : att.equals("file") ? "LASTTOUCHED"
						: att.equals("upload") ? "LASTUPLOAD" : att.equals("choice") ? "SELECT" : att);
			}
			a.put(mail);
		} else if (lower.equals("feedback")) {
			a.put(item("m", "to", "feedback@" + (host == null ? "localhost" : host.replaceAll(":\\d+$", "")),
					"subj", "ALICOIDCURRENTVER", "text", ""));
		} else if (lower.equals("help")) {
			a.put(item("s", "text", "Words I know: " + String.join(", ", WORDS) + "."));
		} else if ((m = match("share (.+)", input)) != null) {
			a.put(item("sh", "msg", m.group(1)));
		} else if (lower.equals("copy that")) {
			a.put(item("cc", "data", "lastItem"));
		} else if ((m = match("copy (.+)", input)) != null) {
			a.put(item("cc", "data", m.group(1)));
		} else if ((m = match("open ((?:https?|ftp)://\\S+)", input)) != null) {
			a.put(item("url", "url", m.group(1)));
		} else if ((m = match("intent (\\S+)", input)) != null) {
			a.put(item("sa", "uri", m.group(1), "onerror", "Cannot open " + m.group(1)));
		} else if ((m = match("alarm in (\\d+) minutes?", input)) != null) {
			a.put(item("a", "h", "+0", "m", "+" + m.group(1)));
		} else if ((m = match("alarm in (\\d+) hours? at :(\\d{2})", input)) != null) {
			a.put(item("a", "h", "+" + m.group(1), "m", m.group(2)));
		} else if ((m = match("alarm (\\d{1,2}):(\\d{2})", input)) != null) {
			a.put(item("a", "h", String.valueOf(Integer.parseInt(m.group(1))), "m", m.group(2)));
		} else if (lower.equals("silent") || lower.equals("loud")) {
			a.put(item("r", "m", lower.equals("silent") ? "0" : "1"));
		} else if ((m = match("(wifi|bluetooth) (on|off|switch)", lower)) != null) {
			a.put(item("sys", "dev", m.group(1).equals("wifi") ? "wifi" : "bt", "mode", m.group(2)));
		} else if ((m = match("music (play|stop|next|prev)", lower)) != null) {
			a.put(item("sys", "dev", "button", "mode", m.group(1)));
		} else if (lower.equals("bye")) {
			a.put(item("s", "text", "Bye."));
			a.put(item("sys", "dev", "app", "mode", "close"));
		} else if (lower.equals("refresh timers")) {
			a.put(item("ctimer"));
		} else if ((m = match("timer (\\d+) (second|minute|hour)s?", lower)) != null) {
			long secs = Long.parseLong(m.group(1)) * (m.group(2).equals("hour") ? 3600 : m.group(2).equals("minute") ? 60 : 1);
			a.put(item("timer", "h", "+" + secs / 3600, "m", "+" + secs % 3600 / 60, "s", "+" + secs % 60,
					"msg", "Your " + m.group(1) + " " + m.group(2) + " timer is over."));
		} else if (lower.equals("time")) {
			a.put(item("clock", "data", String.valueOf(System.currentTimeMillis() / 1000), "msg", "The time:",
					"pattern", "%d:%02d"));
		} else if ((m = match("weather in (.+)", input)) != null) {
			a.put(weather(m.group(1)));
		} else if ((m = match("html (.+)", input)) != null) {
			a.put(item("html", "msg", "HTML", "html", m.group(1)));
		} else if ((m = match("image (\\S+)(?: (\\S+))?", input)) != null) {
			a.put(item("i", "u", m.group(1), "lic", m.group(2) == null ? "" : m.group(2)));
		} else if ((m = match("appointment (.+) (today|tomorrow) (\\d{1,2})", input)) != null) {
			Calendar c = day(m.group(2).equals("tomorrow") ? 1 : 0);
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
			a.put(item("cal", "msg", m.group(1), "start", String.valueOf(c.getTimeInMillis()),
					"end", String.valueOf(c.getTimeInMillis() + 3600000L)));
		} else if ((m = match("agenda( today| tomorrow)?", lower)) != null) {
			int offset = " tomorrow".equals(m.group(1)) ? 1 : 0;
			a.put(item("cal", "mode", "get", "from", String.valueOf(day(offset).getTimeInMillis()),
					"to", String.valueOf(day(offset + 1).getTimeInMillis())));
		} else if (lower.equals("calendar")) {
			a.put(item("o", "app", "CAL"));
		} else if ((m = match("start (.+)", input)) != null) {
			String app = m.group(1);
			a.put(item("l", "name", app.toLowerCase(Locale.ROOT), "msg", app.matches("\\w+(\\.\\w+)+") ? app : "unknown"));
		} else if ((m = match("forget contact (.+)", input)) != null) {
			a.put(item("dc", "name", m.group(1)));
		} else if ((m = match("forget app (.+)", input)) != null) {
			a.put(item("dp", "name", m.group(1)));
		} else if ((m = match("forget pc (.+)", input)) != null) {
			a.put(item("woldel", "name", m.group(1)));
		} else if ((m = match("wake (.+)", input)) != null) {
			a.put(item("wol", "name", m.group(1)));
		} else if ((m = match("switch (.+) (on|off)", input)) != null) {
			a.put(item("sint", "pck", "li.klass.fhem", "cls", "li.klass.fhem.service.intent.DeviceIntentService",
					"evt", "li.klass.fhem.EXECUTE_COMMAND", "extras", new JSONObject().put("COMMAND",
							"set %DEV% " + m.group(2)), "replace", "fhem", "label", m.group(1)));
		} else if ((m = match("value (\\S+) of (.+)", input)) != null) {
			a.put(item("fhemget", "device", m.group(2), "reading", m.group(1), "defaultVal", "?",
					"say", m.group(1) + " of " + m.group(2) + ": %s"));
		} else if (lower.equals("where am i")) {
			if (form.containsKey("lat")) {
				a.put(item("s", "text", "You are at " + form.get("lat") + ", " + form.get("lng") + "."));
			} else {
				a.put(item("rl", "text", input, "sid", sid));
			}
		} else if ((m = match("remind (leaving )?(.+) at (-?[\\d.]+), ?(-?[\\d.]+)", input)) != null) {
			a.put(item("prox", "msg", m.group(2), "m", m.group(1) == null ? "enter" : "leave", "lat", m.group(3),
					"lng", m.group(4), "radius", "200", "alt", "0"));
		} else if ((m = match("remind (leaving )?(.+) at contact (.+)", input)) != null) {
			a.put(item("proxcontact", "msg", m.group(2), "m", m.group(1) == null ? "enter" : "leave",
					"c", m.group(3), "alt", "0"));
		} else if ((m = match("delete reminder (.+)", input)) != null) {
			a.put(item("prox", "msg", m.group(1), "m", "remove"));
		} else if ((m = match("ADDPROXCONTACT PROXNAME (.*) PROXMODE (\\S*) PROXMSG (.*) PROXALT (\\S*) PROXGEO (.*)", input)) != null) {
			a.put(addProxContact(m.group(1), m.group(2), m.group(3), m.group(4), m.group(5)));
		} else if ((m = match("places (.+) nearby", input)) != null) {
			a.put(form.containsKey("lat") ? places(m.group(1), Math.abs(m.group(1).hashCode() % 1000), form.get("lat"),
					form.get("lng")) : item("rl", "text", input, "sid", sid));
		} else if ((m = match("PROXREFRESH (\\d+)", input)) != null) {
			double lat = form.containsKey("lat") ? Double.parseDouble(form.get("lat")) : 0;
			double lng = form.containsKey("lng") ? Double.parseDouble(form.get("lng")) : 0;
			a.put(places("places " + m.group(1), Integer.parseInt(m.group(1)), String.valueOf(lat), String.valueOf(lng)));
		} else if ((m = match("upload(?: (photo|file|choice))?(?: to (dropbox|drive|cloud))?", lower)) != null) {
			JSONObject upl = item("upl", "service", m.group(2) == null ? "cloud" : m.group(2));
			if (m.group(1) != null) {
				upl.put("file", m.group(1).equals("photo") ? "lastTaken" : m.group(1).equals("choice") ? "select" : "lasttouched");
			}
			a.put(upl);
		} else if ((m = match("link(?: (photo|upload|choice))? by (mail|sms|clipboard)(?: to (\\S+))?(?: (.+))?", input)) != null) {
			JSONObject gl = item("gl", "mode", m.group(2), "file", m.group(1) == null ? "lasttouched"
					: m.group(1).equals("photo") ? "lastTaken" : m.group(1).equals("upload") ? "lastUploaded" : "select");
			if (m.group(3) != null) {
				gl.put("to", m.group(3)).put("subj", "Link").put("msg", m.group(4) == null ? "" : m.group(4));
			}
			a.put(gl);
		} else if ((m = match("photo(?: then (.+))?", input)) != null) {
			a.put(m.group(1) == null ? item("tp") : item("tp", "next", m.group(1)));
		} else if ((m = match("facebook (.+)", input)) != null) {
			a.put(item("fb", "msg", m.group(1)));
		} else if ((m = match("set (?!token )(\\S+) to (.+)", input)) != null) {
			// the licence token (the "token" preference) is never set by this stand-in
			a.put(item("set", "name", m.group(1), "value", m.group(2)));
			a.put(item("s", "text", m.group(1) + " is now " + m.group(2) + "."));
		} else if ((m = match("option (?!token )(\\S+) (on|off)", input)) != null) {
			a.put(item("setpref", "name", m.group(1), "val", m.group(2).equals("on") ? "true" : "false", "type", "2"));
			a.put(item("s", "text", m.group(1) + " " + m.group(2) + "."));
		} else if ((m = match("option (?!token )(\\S+) = (.+)", input)) != null) {
			a.put(item("setpref", "name", m.group(1), "val", m.group(2), "type", "1"));
			a.put(item("s", "text", m.group(1) + " = " + m.group(2) + "."));
		} else if ((m = match("topic (.+)", input)) != null) {
			a.put(item("tpc", "data", m.group(1)));
			a.put(item("s", "text", "Topic: " + m.group(1) + "."));
		} else if (lower.equals("restart")) {
			a.put(item("rc"));
		} else if ((m = match("news(?: (\\d+))?", lower)) != null) {
			int version = m.group(1) == null ? Calendar.getInstance().get(Calendar.DAY_OF_YEAR) : Integer.parseInt(m.group(1));
			a.put(item("new", "msg", "News number " + version + ".", "version", version));
		} else if ((m = match("update (.+)", input)) != null) {
			a.put(item("updu", "sid", sid, "msg", m.group(1)));
			if (previousSid.get(uid) != null) {
				// the answer to the request before takes that request's place
				a.put(item("upd", "content", new JSONObject().put("a", new JSONArray().put(item("s", "text", "Updated: "
						+ m.group(1)))).toString(), "pos", previousSid.get(uid)));
			}
		} else if ((m = match("mark (mail_to|mail_subj|mail_text|sms_to|sms_msg|sign)", lower)) != null) {
			a.put(item("setitype", "sid", sid, "type", m.group(1)));
			a.put(item("s", "text", "Marked as " + m.group(1) + "."));
		} else if (lower.equals("licence")) {
			a.put(item("lic", "send", form.containsKey("token") ? "1" : "0"));
		} else {
			a.put(item("s", "text", input.length() == 0 ? "Say something." : "You said: " + input, "l", lang));
		}
		return new JSONObject().put("a", a);
	}

	private static String question(String text) {
		return text.endsWith("?") ? text : text + "?";
	}

	private static Matcher match(String regex, String input) {
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input);
		return m.matches() ? m : null;
	}

	private static JSONObject item(String type, Object... pairs) throws JSONException {
		JSONObject o = new JSONObject().put("t", type);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/** A three-day forecast whose values follow from the city name and the date. */
	private static JSONObject weather(String city) throws JSONException {
		String[] symbols = { "sun", "cloud", "rain" };
		String[] conditions = { "sunny", "cloudy", "rainy" };
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		SimpleDateFormat weekday = new SimpleDateFormat("EE", Locale.US);
		JSONObject data = new JSONObject();
		int seed = Math.abs(city.toLowerCase(Locale.ROOT).hashCode());
		for (int d = 0; d < 3; d++) {
			Calendar c = day(d);
			c.set(Calendar.HOUR_OF_DAY, 12);
			int k = (seed + c.get(Calendar.DAY_OF_YEAR)) % 3;
			int min = (seed + d) % 15;
			data.put(String.valueOf(d), new JSONObject().put("tn", String.valueOf(min))
					.put("tx", String.valueOf(min + 4 + k * 2)).put("symbol", symbols[k])
					.put("weekday", weekday.format(c.getTime())).put("condition", conditions[k])
					.put("datetime", iso.format(c.getTime())));
		}
		return item("weather", "city", city, "msg", "Weather in " + city, "type", "forecast", "data", data);
	}

	/** A point computed from an address text, the same text giving the same point. */
	private static JSONObject addProxContact(String name, String mode, String msg, String alt, String geo)
			throws JSONException {
		if (geo.trim().equals("NONE")) {
			return item("s", "text", "I have no address of " + name + ".");
		}
		int h = Math.abs(geo.trim().hashCode());
		String lat = String.format(Locale.US, "%.3f", 47 + (h % 8000) / 1000.0);
		String lng = String.format(Locale.US, "%.3f", 6 + (h / 8000 % 9000) / 1000.0);
		return item("prox", "msg", msg, "m", mode, "lat", lat, "lng", lng, "radius", "200",
				"alt", alt.length() == 0 ? "0" : alt);
	}

	/** Three places around the given position for one collection, and the area to refresh it. */
	private static JSONObject places(String what, int id, String lat, String lng) throws JSONException {
		double la = Double.parseDouble(lat);
		double ln = Double.parseDouble(lng);
		JSONArray p = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			p.put(new JSONObject().put("name", what + " " + i).put("lat", String.valueOf(la + i * 0.001))
					.put("lng", String.valueOf(ln - i * 0.001)));
		}
		return item("proxcontainer", "msg", what, "id", String.valueOf(id), "alt", "0", "radius", "1000",
				"lat", lat, "lng", lng, "p", p);
	}
}
