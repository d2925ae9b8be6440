/*
 * Stand-in for the app's backend, which can't be reached from here. It answers the web services
 * the app calls (webservice_url, appswiz_webservice_url, files_url, url), computing every answer
 * from the request and from the members, products and notifications in stubs/server/data.xml;
 * files come from stubs/server/files/. JDK only. Start it from the project's root:
 *     java stubs/server/StubServer.java
 * It listens on localhost:8765. Tests start it in their own JVM with StubServer.start().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every answer is rebuilt per request from the parsed data file, except the registered devices,
 * which live in memory for the server's lifetime and are lost when it stops.
 */
public class StubServer {
	public static final int PORT = 8765;
	private static final String BASE_URL = "http://localhost:" + PORT;
	/**
	 * Relative to the working directory, so data.xml and the served files are found only when the
	 * server runs from the project root.
	 */
	private static final File DIR = new File("stubs/server");

	/**
	 * Root element of data.xml; members, products and notifications are read from its direct
	 * children.
	 */
	private final Element mData;
	/** Registered devices, as "applicationId deviceToken". */
	private final Set<String> mDevices = new HashSet<String>();

	private StubServer(Element data) {
		mData = data;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in on " + BASE_URL);
	}

	/**
	 * Binds localhost on the fixed port, so a second start while one is running fails with a
	 * BindException; the returned server is the caller's to stop.
	 */
	public static HttpServer start() throws Exception {
		Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(DIR, "data.xml")).getDocumentElement();
		final StubServer stub = new StubServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", exchange -> stub.handle(exchange));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// Query and form parameters merged; a missing one reads as null, and a null matches no
		// member, product or attribute below.
		Map<String, String> q = params(exchange);
		String type = "text/xml; charset=utf-8";
		String body;
		switch (path) {
			case "/ws/login.xml":
				// All three values must belong to the same member; the reply is that member's id
				// child, or <login>failed</login> for a wrong password.
				Element member = member("sub", q.get("sub"), "password", q.get("pwd"), "username", q.get("uname"));
				body = "<login>" + (member == null ? "failed" : text(member, "id")) + "</login>";
				break;
			case "/ws/get_user.xml":
				member = member("id", q.get("user_id"));
				body = member == null ? "<response/>" : "<response><users><user>" + fields(member) + "</user></users></response>";
				break;
			case "/ws/get_client_banner.xml":
				// The reply only redirects to a file path, which the default branch then serves,
				// e.g. cid 7 leads to stubs/server/files/banner/7.png.
				body = "<meta http-equiv=\"refresh\" content=\"0; url=" + BASE_URL + "/files/banner/" + q.get("cid") + ".png\"/>";
				break;
			case "/ws/get_products_by_loc.xml":
				body = productsByLocation(q);
				break;
			case "/ws/get_product.xml":
				Element product = product(q.get("id"));
				body = product == null ? "<response/>" : "<response><product>" + fields(product) + "</product></response>";
				break;
			case "/ws/search.xml":
				StringBuilder found = new StringBuilder("<products>");
				for (Element p : elements(mData, "product")) {
					// Client and category must match exactly and country ignoring case; only id,
					// name and highlight are returned.
					if (p.getAttribute("client").equals(q.get("cid")) && p.getAttribute("category").equals(q.get("cat_id"))
							&& p.getAttribute("country").equalsIgnoreCase(q.get("country")))
						found.append("<product>").append(fields(p, "id", "name", "highlight")).append("</product>");
				}
				body = found.append("</products>").toString();
				break;
			case "/ws/redeemed.xml":
				// user_id is matched against a member's username, not its id, and both the member
				// and the product must exist for success.
				boolean known = member("username", q.get("user_id")) != null && product(q.get("pid")) != null;
				if (known)
					System.out.println("Redeemed: product " + q.get("pid") + " by " + q.get("user_id"));
				body = known ? "success" : "failed";
				type = "text/plain; charset=utf-8";
				break;
			case "/ws/sm_login":
				// Provider and sub are echoed as hidden fields so that submitting the form sends
				// them to the callback along with the typed email.
				body = "<html><body><form action=\"/sm/callback\" method=\"get\">"
						+ "<input type=\"hidden\" name=\"provider\" value=\"" + escape(q.get("provider")) + "\">"
						+ "<input type=\"hidden\" name=\"sub\" value=\"" + escape(q.get("sub")) + "\">"
						+ "<p>Sign in with your " + escape(q.get("provider")) + " account</p>"
						+ "<input type=\"email\" name=\"email\" placeholder=\"E-mail\"><button>Sign in</button>"
						+ "</form></body></html>";
				type = "text/html; charset=utf-8";
				break;
			case "/sm/callback":
				member = member("sub", q.get("sub"), "email", q.get("email"));
				// Plain text with the member's id in angle brackets, e.g. success <id>, or failed.
				body = member == null ? "failed" : "success <" + text(member, "id") + ">";
				type = "text/plain; charset=utf-8";
				break;
			case "/appswiz/RegisterDevice":
				// Because the devices are a set, registering the same pair twice stores it once.
				mDevices.add(q.get("applicationId") + " " + q.get("deviceToken"));
				body = "<boolean>true</boolean>";
				break;
			case "/appswiz/UnregisterDevice":
				// true only when that pair was registered; this endpoint reads applicationId,
				// while the notifications endpoint reads appId.
				body = "<boolean>" + mDevices.remove(q.get("applicationId") + " " + q.get("deviceToken")) + "</boolean>";
				break;
			case "/appswiz/GetLatestNotificationsForDevice":
				body = notifications(q.get("appId"), q.get("deviceToken"));
				break;
			default:
				// Maps /files/a.png to stubs/server/files/a.png; any other path, or a file that
				// does not exist, gets 404.
				File file = new File(DIR, path.substring(1));
				if (path.startsWith("/files/") && file.isFile()) {
					// probeContentType may give null, and send then labels the bytes
					// application/octet-stream.
					send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
				// The file branch has already answered, so the shared send below is skipped.
				return;
		}
		send(exchange, 200, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private String productsByLocation(Map<String, String> q) {
		// A missing lat, lng or b makes parseDouble throw a NullPointerException, so no product
		// list is built.
		double lat = Double.parseDouble(q.get("lat"));
		double lng = Double.parseDouble(q.get("lng"));
		double radius = Double.parseDouble(q.get("b"));
		StringBuilder found = new StringBuilder("<products>");
		for (Element p : elements(mData, "product")) {
			if (!p.getAttribute("client").equals(q.get("cid")) || !p.getAttribute("country").equalsIgnoreCase(q.get("c"))
					|| text(p, "latitude") == null)
				continue;
			// b is a radius in kilometres and a product exactly on it is included; products
			// without a latitude child were skipped above.
			if (distanceKm(lat, lng, Double.parseDouble(text(p, "latitude")), Double.parseDouble(text(p, "longitude"))) <= radius)
				found.append("<product>").append(fields(p, "id", "name", "latitude", "longitude", "pin_type")).append("</product>");
		}
		return found.append("</products>").toString();
	}

	private String notifications(String appId, String deviceToken) {
		StringBuilder found = new StringBuilder("<notifications>");
		// A device that was never registered, or has been unregistered, gets an empty list.
		if (mDevices.contains(appId + " " + deviceToken)) {
			List<Element> list = new ArrayList<Element>();
			for (Element n : elements(mData, "notification")) {
				if (n.getAttribute("app").equals(appId))
					list.add(n);
			}
			// Newest first; sentOn is an ISO date, so its text order is its time order.
			Collections.sort(list, Comparator.comparing((Element n) -> n.getAttribute("sentOn")).reversed());
			for (Element n : list) {
				found.append("<notification><message>").append(escape(n.getTextContent())).append("</message><sentOn>")
						.append(n.getAttribute("sentOn")).append("</sentOn></notification>");
			}
		}
		return found.append("</notifications>").toString();
	}

	/** Great-circle distance on a sphere of the earth's mean radius. */
	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		// Worked case: two points on the equator one degree of longitude apart give dLat 0, dLng
		// about 0.01745, a about 7.6e-5 and a distance of about 111.2 km.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The member whose children (or attributes) hold every given name and value pair. */
	private Element member(String... nameValues) {
		for (Element m : elements(mData, "member")) {
			boolean match = true;
			for (int i = 0; i < nameValues.length; i += 2) {
				String value = m.hasAttribute(nameValues[i]) ? m.getAttribute(nameValues[i]) : text(m, nameValues[i]);
				match &= value != null && value.equals(nameValues[i + 1]);
			}
			if (match)
				return m;
		}
		return null;
	}

	/**
	 * First product whose id child equals id; a null id matches none.
	 */
	private Element product(String id) {
		for (Element p : elements(mData, "product")) {
			if (text(p, "id").equals(id))
				return p;
		}
		return null;
	}

	/**
	 * Looks only at direct children, not deeper descendants; a null name keeps every child
	 * element.
	 */
	private static List<Element> elements(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && (name == null || node.getNodeName().equals(name)))
				list.add((Element) node);
		}
		return list;
	}

	/**
	 * Text of the first matching child, or null only when there is none; an empty element gives an
	 * empty string.
	 */
	private static String text(Element parent, String name) {
		List<Element> found = elements(parent, name);
		return found.isEmpty() ? null : found.get(0).getTextContent();
	}

	/** The named children of an element as XML, or all of them when none is named. */
	private static String fields(Element parent, String... names) {
		// Output follows document order, not the order of the names: names name and id on children
		// id, name and price give <id>…</id><name>…</name>, with each text escaped again.
		List<String> wanted = Arrays.asList(names);
		StringBuilder xml = new StringBuilder();
		for (Element child : elements(parent, null)) {
			String name = child.getNodeName();
			if (wanted.isEmpty() || wanted.contains(name))
				xml.append('<').append(name).append('>').append(escape(child.getTextContent())).append("</").append(name).append('>');
		}
		return xml.toString();
	}

	private static String escape(String text) {
		// Ampersands are replaced first so that the entities added after them are not escaped
		// twice; null becomes empty.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The query's parameters, and a form body's. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		// The body is read to its end before parsing, even for GET requests, where it is empty.
		for (int n; (n = in.read(buffer)) > 0; )
			form.write(buffer, 0, n);
		// The form body is parsed after the query, so a name present in both takes the body's
		// value.
		for (String part : new String[]{query, form.toString("UTF-8")}) {
			if (part == null || part.isEmpty())
				continue;
			for (String pair : part.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				// Each name and value is decoded, so %40 becomes @ and + becomes a space; a pair
				// without = gets an empty value.
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		// The length must be sent before the body; for an empty body HttpServer treats 0 as a
		// chunked reply of unknown length.
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
