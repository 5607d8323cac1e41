/*
 * Stand-in for the ring server the app is the client of, which can't be had here. It keeps its
 * state in memory, seeded from data.xml beside it, and answers every unit the client sends:
 *   POST /AppFreeServer/Info.aspx          form fields cmd and data (data is the XML request)
 *   POST /AppFreeServer/RingStreamer.aspx  ring_streamer: the ring file's bytes
 *   POST /AppFreeServer/AppUploadRing.aspx ring_upload: cmd, data, tag, comment in the query, the
 *                                          file in the multipart part "path"
 *   GET  /AppFreeServer/version.xml, /AppFreeServer/MelviLia.apk
 * Start: java stubs/ringserver/RingServer.java [port] [data file]   (port 18080 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RingServer {
	// error codes, as the client's SerErrorUtil knows them
	static final int ERR_REQUEST = 1, ERR_NO_DEVICE = 2, ERR_USER_TAKEN = 3, ERR_NO_USER = 4,
			ERR_PASSWORD = 5, ERR_NO_RING = 7, ERR_DONE_BEFORE = 8, ERR_NO_DISCUSS = 9,
			ERR_SESSION = 18, ERR_FILE_EXISTS = 1301;
	static final int PAGE_SIZE = 40;

	static class Device {
		int id; String cligen, nickname, registered, firstLogin, lastLogin; int loginTimes; String user;
	}
	static class User {
		int id; String name, password, nickname, email, registered, firstLogin = "", lastLogin = ""; int loginTimes;
	}
	static class Ring {
		int id, tag, clickn, dln, markn, discusn, praisen, disliken, setringn, sharen;
		String name, nickname, singer, keys, uptime, owner, status = "passed", comment = "", md5;
		byte[] bytes;
	}
	static class Discuss {
		int id, ring, index, praisen, disliken; String owner, displayname, time, text;
	}
	static class Message {
		int id, subtype; String to, born, text;
	}
	static class Owned {
		Set<Integer> marked = new LinkedHashSet<>(), praised = new LinkedHashSet<>(),
				disliked = new LinkedHashSet<>(), discussed = new LinkedHashSet<>();
		Set<Integer> privDelivered = new LinkedHashSet<>();
	}

	final Map<String, Device> devices = new HashMap<>();
	final Map<String, User> users = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, Owned> owned = new HashMap<>();
	final List<Ring> rings = new ArrayList<>();
	final List<Discuss> discusses = new ArrayList<>();
	final List<Element> tags = new ArrayList<>(), keywords = new ArrayList<>(), crbts = new ArrayList<>();
	final List<Message> broadcasts = new ArrayList<>(), privates = new ArrayList<>();
	final List<String> proposes = new ArrayList<>();
	byte[] versionXml, apk;
	int nextId = 1;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File data = args.length > 1 ? new File(args[1]) : new File(new File(RingServer.class.getProtectionDomain()
				.getCodeSource().getLocation().toURI()).getParentFile(), "data.xml");
		if (!data.exists()) {
			data = new File("stubs/ringserver/data.xml");
		}
		RingServer server = new RingServer();
		server.load(data);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("ring server listening on 127.0.0.1:" + port);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(byte[] b) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void load(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		File dir = file.getParentFile();
		for (Element e : children(doc.getDocumentElement())) {
			switch (e.getTagName()) {
			case "tag": tags.add(e); break;
			case "keyword": keywords.add(e); break;
			case "crbt": crbts.add(e); break;
			case "user": {
				User u = new User();
				u.id = nextId++;
				u.name = e.getAttribute("name");
				u.password = e.getAttribute("password");
				u.nickname = e.getAttribute("nickname");
				u.email = e.getAttribute("email");
				u.registered = e.getAttribute("registered");
				users.put(u.name, u);
				break;
			}
			case "ring": {
				Ring r = new Ring();
				r.id = rings.size() + 1;
				r.bytes = Files.readAllBytes(new File(dir, "rings/" + e.getAttribute("file")).toPath());
				r.md5 = md5(r.bytes);
				r.name = e.getAttribute("name");
				r.nickname = e.getAttribute("nickname");
				r.singer = e.getAttribute("singer");
				r.tag = Integer.parseInt(e.getAttribute("tag"));
				r.keys = e.getAttribute("keys");
				r.uptime = e.getAttribute("uptime");
				r.clickn = intAttr(e, "clickn");
				r.dln = intAttr(e, "dln");
				r.markn = intAttr(e, "markn");
				r.praisen = intAttr(e, "praisen");
				if (e.hasAttribute("owner")) {
					r.owner = "u:" + e.getAttribute("owner");
					r.status = e.getAttribute("status");
				}
				rings.add(r);
				break;
			}
			case "broadcast":
			case "private": {
				Message m = new Message();
				m.id = Integer.parseInt(e.getAttribute("id"));
				m.subtype = intAttr(e, "subtype");
				m.to = e.hasAttribute("to") ? "u:" + e.getAttribute("to") : null;
				m.born = e.getAttribute("born");
				m.text = e.getTextContent();
				(m.to == null ? broadcasts : privates).add(m);
				break;
			}
			case "version": versionXml = Files.readAllBytes(new File(dir, e.getAttribute("file")).toPath()); break;
			case "apk": apk = Files.readAllBytes(new File(dir, e.getAttribute("file")).toPath()); break;
			}
		}
	}

	static int intAttr(Element e, String name) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : 0;
	}

	static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) list.add((Element) nl.item(i));
		}
		return list;
	}

	void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		String type = "text/xml; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if (path.endsWith("/version.xml")) {
					reply = versionXml;
				} else if (path.endsWith(".apk")) {
					reply = apk;
					type = "application/vnd.android.package-archive";
				} else if (path.endsWith("/AppUploadRing.aspx")) {
					Map<String, String> q = form(ex.getRequestURI().getRawQuery(), 1);
					reply = utf8(upload(request(q.get("data")), q.get("tag"), q.get("comment"),
							ex.getRequestHeaders().getFirst("Content-Type"), body));
				} else {
					Map<String, String> f = form(new String(body, StandardCharsets.UTF_8), 2);
					Element req = request(f.get("data"));
					if (path.endsWith("/RingStreamer.aspx")) {
						reply = stream(req);
						type = "application/octet-stream";
					} else {
						reply = utf8(info(req));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = utf8(error(ERR_REQUEST, e.toString()));
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply);
		os.close();
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// the client URL-encodes cmd and data before the form encodes them again
	static Map<String, String> form(String s, int times) throws Exception {
		Map<String, String> map = new HashMap<>();
		if (s == null) return map;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String v = pair.substring(eq + 1);
			for (int i = 0; i < times; i++) v = URLDecoder.decode(v, "utf-8");
			map.put(pair.substring(0, eq), v);
		}
		return map;
	}

	static Element request(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(utf8(xml))).getDocumentElement();
	}

	static String field(Element req, String name) {
		NodeList nl = req.getElementsByTagName(name);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
	}

	static int intField(Element req, String name) {
		String s = field(req, name);
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	static String ok(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><success>" + esc(text) + "</success></xml>";
	}

	static String error(int code, String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><errors code=\"" + code + "\">" + esc(text) + "</errors></xml>";
	}

	/** The user a session names, or null. */
	User sessionUser(String session) {
		String name = sessions.get(session);
		return name == null ? null : users.get(name);
	}

	/** Who acts: the session's user, else the user logged in on the device, else the device. */
	String owner(Element req) {
		User u = sessionUser(field(req, "session"));
		if (u != null) return "u:" + u.name;
		Device d = devices.get(field(req, "cligen_id"));
		if (d != null && d.user != null) return "u:" + d.user;
		return "d:" + field(req, "cligen_id");
	}

	Owned owned(String owner) {
		return owned.computeIfAbsent(owner, k -> new Owned());
	}

	String displayName(String owner) {
		if (owner.startsWith("u:")) return users.get(owner.substring(2)).nickname;
		Device d = devices.get(owner.substring(2));
		return (d == null ? "" : d.nickname) + "[未注册]";
	}

	Ring ring(int id) {
		for (Ring r : rings) if (r.id == id) return r;
		return null;
	}

	String info(Element req) throws Exception {
		String unit = field(req, "unit");
		String cligen = field(req, "cligen_id");
		switch (unit) {
		case "device_regist": {
			Device d = devices.get(cligen);
			if (d == null) {
				d = new Device();
				d.id = nextId++;
				d.cligen = cligen;
				d.nickname = String.valueOf(d.id);
				d.registered = d.firstLogin = now();
				devices.put(cligen, d);
			}
			d.lastLogin = now();
			d.loginTimes++;
			return deviceInfo(d);
		}
		case "device_info": {
			Device d = devices.get(cligen);
			if (d == null) return error(ERR_NO_DEVICE, "device not registered");
			return deviceInfo(d);
		}
		case "device_del":
			if (devices.remove(cligen) == null) return error(ERR_NO_DEVICE, "device not registered");
			return ok("deleted");
		case "user_regist": {
			String name = field(req, "username");
			if (name.equals("") || users.containsKey(name)) return error(ERR_USER_TAKEN, "user name taken");
			User u = new User();
			u.id = nextId++;
			u.name = name;
			u.password = field(req, "password");
			u.nickname = field(req, "nickname");
			u.email = field(req, "email");
			u.registered = now();
			users.put(name, u);
			return ok(String.valueOf(u.id));
		}
		case "login": {
			User u = users.get(field(req, "username"));
			if (u == null) return error(ERR_NO_USER, "no such user");
			if (!u.password.equals(field(req, "password"))) return error(ERR_PASSWORD, "wrong password");
			String session = UUID.randomUUID().toString();
			sessions.put(session, u.name);
			if (u.firstLogin.equals("")) u.firstLogin = now();
			u.lastLogin = now();
			u.loginTimes++;
			Device d = devices.get(cligen);
			if (d != null) d.user = u.name;
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><success>" + u.id + "</success><session>" + session + "</session></xml>";
		}
		case "login_ask": {
			String session = field(req, "session");
			if (sessionUser(session) == null) return error(ERR_SESSION, "session is no longer valid");
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><success>ok</success><session>" + session + "</session></xml>";
		}
		case "logout": {
			User u = sessionUser(field(req, "session"));
			if (u == null) return error(ERR_SESSION, "session is no longer valid");
			sessions.remove(field(req, "session"));
			Device d = devices.get(cligen);
			if (d != null && u.name.equals(d.user)) d.user = null;
			return ok("logged out");
		}
		case "reset_user_password": {
			User u = users.get(field(req, "username"));
			if (u == null) return error(ERR_NO_USER, "no such user");
			String password = field(req, "password");
			if (!md5(utf8(password)).equals(field(req, "passwordmd5"))) return error(ERR_REQUEST, "password check failed");
			u.password = password;
			return ok("password reset");
		}
		case "change_nickname": {
			Device d = devices.get(cligen);
			if (d == null) return error(ERR_NO_DEVICE, "device not registered");
			d.nickname = field(req, "nickname");
			return ok(d.nickname);
		}
		case "user_info_edit": {
			User u = sessionUser(field(req, "session"));
			if (u == null) return error(ERR_SESSION, "session is no longer valid");
			String value = field(req, "value");
			switch (intField(req, "type")) {
			case 0: u.nickname = value; break;
			case 1: u.email = value; break;
			case 2: u.password = value; break;
			default: return error(ERR_REQUEST, "unknown type");
			}
			return ok(value);
		}
		case "get_tags": {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
			for (Element t : tags) {
				sb.append("<tag id=\"").append(t.getAttribute("id")).append("\" cn=\"").append(esc(t.getAttribute("cn")))
						.append("\" en=\"").append(esc(t.getAttribute("en"))).append("\" index=\"").append(t.getAttribute("index")).append("\"/>");
			}
			return sb.append("</xml>").toString();
		}
		case "get_keys": {
			List<Element> keys = new ArrayList<>(keywords);
			if (intField(req, "keys_type") != 0) Collections.shuffle(keys);
			int n = Math.min(intField(req, "keys_num"), keys.size());
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
			for (Element k : keys.subList(0, n)) {
				sb.append("<keyword id=\"").append(k.getAttribute("id")).append("\" name=\"").append(esc(k.getAttribute("name"))).append("\"/>");
			}
			return sb.append("</xml>").toString();
		}
		case "get_rings": {
			List<Ring> list = new ArrayList<>();
			int tag = intField(req, "tag_id");
			String[] keys = field(req, "keys").split(" ");
			for (Ring r : rings) {
				if (!r.status.equals("passed") || (tag != -1 && r.tag != tag)) continue;
				boolean match = true;
				for (String k : keys) {
					if (!k.equals("") && !(r.name + r.nickname + r.singer + r.keys).contains(k)) match = false;
				}
				if (match) list.add(r);
			}
			sortForQuery(list, intField(req, "query_type"));
			return ringPage(list, intField(req, "page"), intField(req, "page_count"));
		}
		case "target_rings": {
			List<Ring> list = new ArrayList<>();
			for (String id : field(req, "rings").split(",")) {
				Ring r = id.equals("") ? null : ring(Integer.parseInt(id.trim()));
				if (r != null) list.add(r);
			}
			Collections.reverse(list); // ringPage answers the last first
			return ringPage(list, 0, 1);
		}
		case "get_marked_rings": return ringPage(ringsOf(owned(owner(req)).marked), intField(req, "page"), intField(req, "page_count"));
		case "get_discussed_rings": return ringPage(ringsOf(owned(owner(req)).discussed), intField(req, "page"), intField(req, "page_count"));
		case "get_praised_rings": return ringPage(ringsOf(owned(owner(req)).praised), intField(req, "page"), intField(req, "page_count"));
		case "get_disliked_rings": return ringPage(ringsOf(owned(owner(req)).disliked), intField(req, "page"), intField(req, "page_count"));
		case "get_passed_rings":
		case "get_nopassed_rings":
		case "get_checking_rings": {
			String status = unit.substring(4, unit.length() - 6);
			String owner = owner(req);
			List<Ring> list = new ArrayList<>();
			for (Ring r : rings) if (owner.equals(r.owner) && r.status.equals(status)) list.add(r);
			return ringPage(list, intField(req, "page"), intField(req, "page_count"));
		}
		case "discuss": {
			Ring r = ring(intField(req, "ring_id"));
			if (r == null) return error(ERR_NO_RING, "no such ring");
			String owner = owner(req);
			Discuss d = new Discuss();
			d.id = nextId++;
			d.ring = r.id;
			d.owner = owner;
			d.displayname = displayName(owner);
			d.time = now();
			d.text = field(req, "discuss");
			d.index = ++r.discusn;
			discusses.add(d);
			owned(owner).discussed.add(r.id);
			return ok(String.valueOf(d.id));
		}
		case "get_discuss": {
			int ringId = intField(req, "ring_id");
			List<Discuss> list = new ArrayList<>();
			for (Discuss d : discusses) if (d.ring == ringId) list.add(d);
			return discussPage(list, intField(req, "page"), intField(req, "page_count"));
		}
		case "discuss_attitude": {
			Discuss d = null;
			for (Discuss x : discusses) if (x.id == intField(req, "discuss_id")) d = x;
			if (d == null) return error(ERR_NO_DISCUSS, "no such discussion");
			return ok(String.valueOf(intField(req, "attitude") == 0 ? ++d.praisen : ++d.disliken));
		}
		case "mark":
		case "unmark": {
			Ring r = ring(intField(req, "ring_id"));
			if (r == null) return error(ERR_NO_RING, "no such ring");
			Set<Integer> marked = owned(owner(req)).marked;
			if (unit.equals("mark") ? marked.add(r.id) : marked.remove(r.id)) r.markn += unit.equals("mark") ? 1 : -1;
			return ok(String.valueOf(r.markn));
		}
		case "ring_attitude": {
			Ring r = ring(intField(req, "ring_id"));
			if (r == null) return error(ERR_NO_RING, "no such ring");
			Owned o = owned(owner(req));
			boolean praise = intField(req, "attitude") == 0;
			if (!(praise ? o.praised : o.disliked).add(r.id)) return error(ERR_DONE_BEFORE, "already done");
			return ok(String.valueOf(praise ? ++r.praisen : ++r.disliken));
		}
		case "share_ring": {
			Ring r = ring(intField(req, "ring_id"));
			if (r == null) return error(ERR_NO_RING, "no such ring");
			return ok(String.valueOf(++r.sharen));
		}
		case "set_ring_ok": {
			Ring r = ring(intField(req, "setting"));
			if (r == null) return error(ERR_NO_RING, "no such ring");
			return ok(String.valueOf(++r.setringn));
		}
		case "play_ring_onetime": {
			Ring r = ring(intField(req, "playring"));
			if (r == null) return error(ERR_NO_RING, "no such ring");
			return ok(String.valueOf(++r.clickn));
		}
		case "get_latest_rings_info": {
			int max = 0, incre = 0, local = intField(req, "max_ring_id");
			for (Ring r : rings) {
				if (!r.status.equals("passed")) continue;
				max = Math.max(max, r.id);
				if (r.id > local) incre++;
			}
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><ser_max_ring_id>" + max + "</ser_max_ring_id><incre_count>"
					+ incre + "</incre_count></xml>";
		}
		case "get_broad_messages": {
			List<Message> list = new ArrayList<>();
			for (Message m : broadcasts) if (m.id > intField(req, "msg_id")) list.add(m);
			return messages(list);
		}
		case "get_private_messages": {
			String owner = owner(req);
			Owned o = owned(owner);
			List<Message> list = new ArrayList<>();
			for (Message m : privates) {
				if (m.to.equals(owner) && o.privDelivered.add(m.id)) list.add(m);
			}
			return messages(list);
		}
		case "send_propose":
			proposes.add(field(req, "propose"));
			return ok(String.valueOf(proposes.size()));
		case "check_file_not_exist": {
			for (Ring r : rings) {
				if (r.md5.equals(field(req, "md5")) && r.bytes.length == intField(req, "filesize")) {
					return error(ERR_FILE_EXISTS, "file already on the server: " + r.id);
				}
			}
			return ok("not exist");
		}
		case "crbt": {
			List<Element> list = new ArrayList<>();
			for (Element c : crbts) if (intAttr(c, "type") == intField(req, "type")) list.add(c);
			return crbtPage(list, intField(req, "page"), intField(req, "page_count"));
		}
		default:
			return error(ERR_REQUEST, "unknown unit " + unit);
		}
	}

	String deviceInfo(Device d) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
		sb.append("<deviceinfo seralloc_id=\"").append(d.id).append("\" cligen_id=\"").append(esc(d.cligen))
				.append("\" nickname=\"").append(esc(d.nickname)).append("\" first_logtime=\"").append(d.firstLogin)
				.append("\" last_logtime=\"").append(d.lastLogin).append("\" register_time=\"").append(d.registered)
				.append("\" login_times=\"").append(d.loginTimes).append("\" dev_mark_maxcount=\"100\" max_filesize=\"")
				.append(1536 * 1024).append("\"/>");
		User u = d.user == null ? null : users.get(d.user);
		if (u != null) {
			sb.append("<userinfo user_id=\"").append(u.id).append("\" username=\"").append(esc(u.name))
					.append("\" nickname=\"").append(esc(u.nickname)).append("\" email=\"").append(esc(u.email))
					.append("\" first_logtime=\"").append(u.firstLogin).append("\" last_logtime=\"").append(u.lastLogin)
					.append("\" register_time=\"").append(u.registered).append("\" login_times=\"").append(u.loginTimes)
					.append("\" user_mark_maxcount=\"200\" max_filesize=\"").append(1536 * 1024).append("\"/>");
		}
		return sb.append("</xml>").toString();
	}

	List<Ring> ringsOf(Set<Integer> ids) {
		List<Ring> list = new ArrayList<>();
		for (int id : ids) {
			Ring r = ring(id);
			if (r != null) list.add(r);
		}
		return list;
	}

	static void sortForQuery(List<Ring> list, int queryType) {
		Comparator<Ring> c;
		switch (queryType) {
		case 1: Collections.shuffle(list); return;
		case 2: c = Comparator.comparingInt(r -> r.clickn); break;
		case 3: c = Comparator.comparingInt(r -> r.markn); break;
		case 4: c = Comparator.comparingInt(r -> r.dln); break;
		case 5: c = Comparator.comparingInt(r -> r.discusn); break;
		case 6: c = Comparator.comparingInt(r -> r.setringn + r.sharen); break;
		case 7: c = Comparator.comparingInt(r -> r.praisen - r.disliken); break;
		case 8: c = Comparator.comparingInt(r -> r.clickn + r.dln + r.praisen); break;
		default: c = Comparator.comparingInt(r -> r.id); break;
		}
		list.sort(c.thenComparingInt(r -> r.id));
	}

	/**
	 * Pages of 40, page 0 the oldest and the last one the latest (it may be partial); page -1
	 * asks for the latest pageCount pages. The items answered run from the latest to the oldest.
	 */
	static int[] pageRange(int size, int page, int pageCount) {
		int totalPages = (size + PAGE_SIZE - 1) / PAGE_SIZE;
		pageCount = Math.max(pageCount, 1);
		if (page < 0) page = Math.max(totalPages - pageCount, 0);
		int from = Math.min(page * PAGE_SIZE, size), to = Math.min((page + pageCount) * PAGE_SIZE, size);
		return new int[] { totalPages, page, from, to };
	}

	static String pageHeader(int[] range, int size) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><total_pages>" + range[0] + "</total_pages><cur_page>"
				+ range[1] + "</cur_page><total_count>" + size + "</total_count>";
	}

	static String ringPage(List<Ring> list, int page, int pageCount) {
		int[] range = pageRange(list.size(), page, pageCount);
		StringBuilder sb = new StringBuilder(pageHeader(range, list.size()));
		for (int i = range[3] - 1; i >= range[2]; i--) {
			Ring r = list.get(i);
			sb.append("<ringitem id=\"").append(r.id).append("\" seralloc_id=\"").append(r.id).append("\" singer=\"").append(esc(r.singer))
					.append("\" contri=\"").append(esc(r.owner == null ? "" : r.owner.substring(2))).append("\" dur=\"8\" bytes=\"")
					.append(r.bytes.length).append("\" markn=\"").append(r.markn).append("\" clickn=\"").append(r.clickn)
					.append("\" dln=\"").append(r.dln).append("\" discusn=\"").append(r.discusn).append("\" praisen=\"").append(r.praisen)
					.append("\" disliken=\"").append(r.disliken).append("\" setringn=\"").append(r.setringn).append("\" sharen=\"")
					.append(r.sharen).append("\"><name>").append(esc(r.name)).append("</name><nickname>").append(esc(r.nickname))
					.append("</nickname><md5>").append(r.md5).append("</md5><keys>").append(esc(r.keys)).append("</keys><uptime>")
					.append(r.uptime).append("</uptime>");
			if (!r.comment.equals("")) sb.append("<comment>").append(esc(r.comment)).append("</comment>");
			sb.append("</ringitem>");
		}
		return sb.append("</xml>").toString();
	}

	static String discussPage(List<Discuss> list, int page, int pageCount) {
		int[] range = pageRange(list.size(), page, pageCount);
		StringBuilder sb = new StringBuilder(pageHeader(range, list.size()));
		for (int i = range[3] - 1; i >= range[2]; i--) {
			Discuss d = list.get(i);
			sb.append("<item id=\"").append(d.id).append("\" displayname=\"").append(esc(d.displayname)).append("\" publish_time=\"")
					.append(d.time).append("\" praisen=\"").append(d.praisen).append("\" disliken=\"").append(d.disliken)
					.append("\" index=\"").append(d.index).append("\">").append(esc(d.text)).append("</item>");
		}
		return sb.append("</xml>").toString();
	}

	static String crbtPage(List<Element> list, int page, int pageCount) {
		int[] range = pageRange(list.size(), page, pageCount);
		StringBuilder sb = new StringBuilder(pageHeader(range, list.size()));
		for (int i = range[3] - 1; i >= range[2]; i--) {
			Element c = list.get(i);
			sb.append("<ringitem id=\"").append(c.getAttribute("id")).append("\" singer=\"").append(esc(c.getAttribute("singer")))
					.append("\" singerid=\"").append(c.getAttribute("singerid")).append("\" album=\"").append(esc(c.getAttribute("album")))
					.append("\" albumid=\"").append(c.getAttribute("albumid")).append("\" dur=\"").append(c.getAttribute("dur"))
					.append("\"><nickname>").append(esc(c.getAttribute("nickname"))).append("</nickname><md5>")
					.append(c.getAttribute("md5")).append("</md5></ringitem>");
		}
		return sb.append("</xml>").toString();
	}

	static String messages(List<Message> list) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
		for (Message m : list) {
			sb.append("<message id=\"").append(m.id).append("\" subtype=\"").append(m.subtype).append("\" born_datetime=\"")
					.append(m.born).append("\">").append(esc(m.text)).append("</message>");
		}
		return sb.append("</xml>").toString();
	}

	byte[] stream(Element req) {
		Ring r = ring(intField(req, "ring_id"));
		if (r == null) return new byte[0];
		if (intField(req, "down_type") == 0) r.dln++;
		return r.bytes;
	}

	String upload(Element req, String tag, String comment, String contentType, byte[] body) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"path\"");
		if (part < 0) return error(ERR_REQUEST, "no file");
		int fn = text.indexOf("filename=\"", part) + 10;
		String filename = new String(text.substring(fn, text.indexOf('"', fn)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		byte[] bytes = java.util.Arrays.copyOfRange(body, start, end);
		if (bytes.length == 0) return error(ERR_REQUEST, "empty file");
		Ring r = new Ring();
		r.id = rings.size() + 1;
		r.bytes = bytes;
		r.md5 = md5(bytes);
		r.name = filename;
		r.nickname = filename.contains(".") ? filename.substring(0, filename.lastIndexOf('.')) : filename;
		r.singer = "";
		r.tag = tag == null || tag.equals("") ? 1 : Integer.parseInt(tag.trim());
		r.keys = "";
		r.comment = comment == null ? "" : comment;
		r.uptime = now();
		r.owner = owner(req);
		rings.add(r);
		return ok(String.valueOf(r.id));
	}
}
