// Stand-in for the AppDriver server (not the real one): a small HTTP server on this machine that
// serves the campaigns of campaigns.tsv beside it. It answers the URLs the SDK's builders make,
// <base><major>.0.<siteId><path>?<query>, checks their digest against the site key, and builds
// each answer from its data and what each user did:
//   l, ls (2.0)  a page (pagenum, pagesize) of the site list or the search list, in AppXmlParser's
//                XML; sk keeps the campaigns whose name or text holds the keyword
//   p (2.0)      the user's points in parseNotification's XML (success 0 while the user has none);
//                its id is the list page last served
//   a (5.0)      the result of a campaign's conversion in ResultParser's tags; the first one for a
//                user counts the campaign's points, unless its app was reported installed before
//   ei (2.0)     marks the listed campaigns as reported for the user (the app was installed)
//   cd (6.0), q  the campaign's page and the user's check page, as HTML
//   img/icon<id>.png, img/shot<id>.png, apk/<id>.apk   a campaign's icon, screenshot and app
package appdriverserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppDriverServer {
	public static final String DATA = "stubs/appdriverserver/campaigns.tsv";
	private static final Pattern API = Pattern.compile("/(\\d+)\\.0\\.(\\d+)([a-z]+)");

	private final HttpServer server;
	private final String siteKey;
	private final List<String[]> campaigns = new ArrayList<String[]>();
	/** Per user: the campaigns converted, the campaigns reported installed, the last list page served. */
	private final Map<String, Set<String>> converted = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> reported = new HashMap<String, Set<String>>();
	private final Map<String, Integer> lastPage = new HashMap<String, Integer>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public AppDriverServer(String siteKey) throws IOException {
		this.siteKey = siteKey;
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				campaigns.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL to give the SDK (the setting AppDriverUtils.getBaseUrl reads). */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The path part of every request served so far ("2.0.1001l", "img/icon101.png", ...). */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path.substring(1));
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		try {
			Matcher api = API.matcher(path);
			if (path.matches("/img/(icon|shot)\\d+\\.png") && campaign(path.replaceAll("\\D", "")) != null) {
				type = "image/png";
				int id = Integer.parseInt(path.replaceAll("\\D", ""));
				body = png(path.contains("icon") ? 48 : 160, path.contains("icon") ? 48 : 120, id);
			} else if (path.matches("/apk/\\d+\\.apk") && campaign(path.replaceAll("\\D", "")) != null) {
				type = "application/vnd.android.package-archive";
				body = apk(campaign(path.replaceAll("\\D", "")));
			} else if (api.matches() && signed(query)) {
				Map<String, String> params = params(query);
				String answer = answer(api.group(1), api.group(3), params);
				if (answer == null) {
					status = 404;
					answer = "";
				} else if (answer.startsWith("<html")) {
					type = "text/html; charset=utf-8";
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
			} else {
				status = api.matches() ? 403 : 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String major, String path, Map<String, String> params) throws Exception {
		String user = params.getOrDefault("user", "");
		if (major.equals("2") && (path.equals("l") || path.equals("ls"))) {
			return list(path.equals("l") ? "l" : "s", params, user);
		} else if (major.equals("2") && path.equals("p")) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Notification id=\"" + lastPage.getOrDefault(user, 1) + "\">"
					+ "<mediaID>" + enc(params.get("media_id")) + "</mediaID><user>" + enc(user) + "</user>"
					+ "<point>" + points(user) + "</point><success>" + (set(converted, user).isEmpty() ? 0 : 1) + "</success></Notification>";
		} else if (major.equals("5") && path.equals("a")) {
			String[] campaign = campaign(params.get("campaign_id"));
			if (campaign == null) {
				return null;
			}
			boolean first = !set(reported, user).contains(campaign[0]) && set(converted, user).add(campaign[0]);
			return "<result><media>1</media><successed>" + (first ? 1 : 0) + "</successed><score>" + points(user)
					+ ".0</score><point>" + campaign[9] + "</point></result>";
		} else if (major.equals("2") && path.equals("ei")) {
			for (String id : params.getOrDefault("campaigns", "").split(",")) {
				if (campaign(id) != null) {
					set(reported, user).add(id);
				}
			}
			return "<result>OK</result>";
		} else if (major.equals("6") && path.equals("cd")) {
			String[] c = campaign(params.get("campaign_id"));
			return c == null ? null : "<html><body><h1>" + c[3] + "</h1>" + c[12] + "<p>" + c[11] + "</p>"
					+ "<p><a href=\"" + baseUrl() + "apk/" + c[0] + ".apk\">Get " + c[3] + "</a></p></body></html>";
		} else if (major.equals("2") && path.equals("q")) {
			StringBuilder page = new StringBuilder("<html><body><h1>Your points: " + points(user) + "</h1><ul>");
			for (String id : set(converted, user)) {
				page.append("<li>").append(campaign(id)[3]).append(": ").append(campaign(id)[9]).append("</li>");
			}
			return page.append("</ul></body></html>").toString();
		}
		return null;
	}

	private String list(String list, Map<String, String> params, String user) throws Exception {
		int page = Integer.parseInt(params.getOrDefault("pagenum", "1"));
		int size = Integer.parseInt(params.getOrDefault("pagesize", "20"));
		String keyword = params.get("sk");
		List<String[]> matching = new ArrayList<String[]>();
		for (String[] c : campaigns) {
			if (c[1].contains(list) && (keyword == null || (c[3] + " " + c[4]).toLowerCase().contains(keyword.toLowerCase()))) {
				matching.add(c);
			}
		}
		if (list.equals("l")) {
			lastPage.put(user, page);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AppList page=\"" + page + "\">\n");
		for (int i = (page - 1) * size; i < Math.min(page * size, matching.size()); i++) {
			String[] c = matching.get(i);
			boolean done = set(converted, user).contains(c[0]) || set(reported, user).contains(c[0]);
			xml.append("<AppListItem index=\"").append(i).append("\" id=\"").append(c[0]).append("\" type=\"").append(c[2]).append("\">")
					.append("<app><appName>").append(enc(c[3])).append("</appName><appSubInfo>").append(enc(c[4]))
					.append("</appSubInfo><iconURL>").append(enc(baseUrl() + "img/icon" + c[0] + ".png"))
					.append("</iconURL><pakName>").append(enc(c[5])).append("</pakName><campaignID>").append(c[0])
					.append("</campaignID><campaignType>").append(c[6]).append("</campaignType><advertisement>").append(enc(c[7]))
					.append("</advertisement><appStatus>").append(done ? "1" : c[8]).append("</appStatus><appDetialImg>")
					.append(enc(baseUrl() + "img/shot" + c[0] + ".png")).append("</appDetialImg><appPoint>").append(c[9])
					.append("</appPoint><confirmPoint>").append(set(converted, user).contains(c[0]) ? c[9] : "0")
					.append("</confirmPoint><getConditions>").append(xmlText(c[11])).append("</getConditions><appDetial>")
					.append(xmlText(c[12])).append("</appDetial><appDownLoadURL>").append(enc(baseUrl() + "apk/" + c[0] + ".apk"))
					.append("</appDownLoadURL><appSize>").append(enc(c[10])).append("</appSize><mediaCurrency>pt</mediaCurrency></app></AppListItem>\n");
		}
		return xml.append("</AppList>").toString();
	}

	private int points(String user) {
		int total = 0;
		for (String id : set(converted, user)) {
			total += Integer.parseInt(campaign(id)[9]);
		}
		return total;
	}

	private String[] campaign(String id) {
		for (String[] c : campaigns) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static Set<String> set(Map<String, Set<String>> map, String user) {
		return map.computeIfAbsent(user, k -> new HashSet<String>());
	}

	/** Checks the digest the SDK appends: SHA-1 of the rest of the query followed by the site key. */
	private boolean signed(String query) throws Exception {
		int at = query == null ? -1 : query.lastIndexOf("&digest=");
		if (at < 0) {
			return false;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest((query.substring(0, at) + siteKey).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString().equals(query.substring(at + 8));
	}

	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A value as the parser URI-decodes it. */
	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
	}

	private static String xmlText(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A small PNG, one solid colour per campaign. */
	private static byte[] png(int width, int height, int id) throws IOException {
		byte[] raw = new byte[(width * 3 + 1) * height];
		int rgb = (id * 0x9e3779b1) & 0xffffff;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int at = y * (width * 3 + 1) + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] head = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(head);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(head);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** The campaign's app: an archive naming its package. */
	private static byte[] apk(String[] campaign) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
			zip.write(("package=" + campaign[5] + "\nversionName=1.0\nlabel=" + campaign[3] + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
