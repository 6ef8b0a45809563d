// STAND-IN: this is not the real game server (comics.example single/app, chatbook/app), which can't be had here.
// A small stand-in on the JDK's com.sun.net.httpserver that answers the app's endpoints (../shared/GUIDE.md,
// "The game server's protocol") from the files in stubs/server/data and a state per device ("dvid" header), in memory.
// Run: java stubs/server/stub/GameServer.java <port> <data dir>   In-process: new GameServer(0, dir).start(), getPort(), stop().
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {
	// UDefine.AES_KEY / AES_IV
	private static final byte[] KEY = "brivirio.singles".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "fentevia.chatapp".getBytes(StandardCharsets.UTF_8);
	private static final int PAGE_SIZE = 30;
	private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

	/** One device's state, keyed by the "dvid" request header. */
	public static class Device {
		public boolean agreement, charged;          // guardian consent is never recorded: no endpoint records it
		public final TreeSet<Integer> read = new TreeSet<>();
		public int points;
		public final List<String> pullLog = new ArrayList<>(), pointLog = new ArrayList<>();   // JSON objects, newest first
		public final List<Map<String, String>> inquiries = new ArrayList<>();                  // cs_reg query fields
		public final List<byte[]> attachments = new ArrayList<>();                             // cs_reg "mms" parts
	}

	private final HttpServer mServer;
	private final File mDataDir;
	private final Map<String, Device> mDevices = new ConcurrentHashMap<>();

	public GameServer(int port, File dataDir) {
		mDataDir = dataDir;
		try {
			mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mServer.createContext("/", this::handle);
	}

	public void start() { mServer.start(); }

	public void stop() { mServer.stop(0); }

	public int getPort() { return mServer.getAddress().getPort(); }

	/** The state of a device (made on first use). */
	public synchronized Device device(String dvid) {
		return mDevices.computeIfAbsent(dvid == null ? "" : dvid, k -> {
			Device d = new Device();
			Matcher m = Pattern.compile("\"gacha_point\"\\s*:\\s*(\\d+)").matcher(read("member.json"));
			d.points = m.find() ? Integer.parseInt(m.group(1)) : 0;
			d.pullLog.addAll(objects(read("pull_log.json")));
			d.pointLog.addAll(objects(read("point_log.json")));
			return d;
		});
	}

	public static void main(String[] args) {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "stubs/server/data"));
		server.start();
		System.out.println("stand-in server on " + server.base());
	}

	private String base() { return "http://127.0.0.1:" + getPort() + "/"; }

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String dvid = ex.getRequestHeaders().getFirst("dvid");
			if (dvid == null) dvid = q.getOrDefault("dvid", "");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/single/down/9175/")) file(ex, "files/down", path.substring(18));
			else if (path.startsWith("/single/shared/")) file(ex, "files/shared", path.substring(15));
			else if (path.startsWith("/single/gacha/")) file(ex, "files/gacha", path.substring(14));
			else {
				String json = null;
				synchronized (this) {
					if (path.startsWith("/single/app/")) json = api(path.substring(12), q, dvid);
					else if (path.equals("/chatbook/app/cs_reg.php")) json = cs(ex, q, dvid, body);
				}
				if (json == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, "text/plain; charset=utf-8", encrypt(json).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private String api(String name, Map<String, String> q, String dvid) {
		Device d = device(dvid);
		switch (name) {
			case "member_check.php":
				return fields(read("member.json").replaceFirst("\"gacha_point\"\\s*:\\s*\\d+", "\"gacha_point\":" + d.points),
						"\"charge\":\"" + yn(d.charged) + "\",\"banner_group\":" + read("banner.json"));
			case "app_read_log.php": {
				int n = toInt(q.get("read_book"));
				if (n > 0) d.read.add(n);
				return "{\"state\":\"success\",\"agreement\":\"" + yn(d.agreement) + "\"}";
			}
			case "list_cid.php": {
				StringBuilder sb = new StringBuilder();
				for (int n = 1; chapter(n).exists(); n++) {
					Matcher m = Pattern.compile("\"title\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(read("chapters/" + n + ".json"));
					sb.append(n > 1 ? "," : "").append("{\"no\":\"").append(n).append("\",\"cid\":\"").append(n)
							.append("\",\"title\":\"").append(m.find() ? m.group(1) : "").append("\",\"read_log\":\"")
							.append(yn(d.read.contains(n))).append("\"}");
				}
				int last = d.read.isEmpty() ? 0 : d.read.last();
				return fields(read("list.json"), "\"cid\":[" + sb + "],\"book_read\":\"" + last + "\"");
			}
			case "episode.php": {
				int n = toInt(q.get("uid"));
				if (n <= 0 || !chapter(n).exists()) return "{\"state\":\"error\"}";
				String text = read("chapters/" + n + ".json");
				boolean isLast = !chapter(n + 1).exists();
				return "{\"state\":\"success\",\"episode\":" + text + ",\"nid\":\"" + (isLast ? "" : "" + (n + 1))
						+ "\",\"charge\":\"" + yn(d.charged) + "\",\"isendding\":\"" + yn(isLast)
						+ "\",\"isgachaepisode\":\"" + yn(text.contains("\"gacha_episode\":\"Y\"")) + "\"}";
			}
			case "agreement_update.php":
				d.agreement = true;
				return "{\"state\":\"success\",\"agreement\":\"Y\",\"agreement_date\":\"" + now("yyyy-MM-dd") + "\"}";
			case "agreement_child.php":
				return "{\"state\":\"fail\"}";
			case "member_leave.php": {
				String[] parts = q.getOrDefault("data1", "").split(":");
				if (parts.length < 2) return "{\"state\":\"fail\",\"type\":0}";
				mDevices.remove(parts[0].isEmpty() ? dvid : parts[0]);
				return "{\"state\":\"success\",\"type\":" + toInt(parts[1]) + "}";
			}
			case "gacha_list_encryption.php":
				return read("cards.json");
			case "gacha_pull_log.php":
				return page(d.pullLog, q.get("page"));
			case "gacha_point_log.php":
				return page(d.pointLog, q.get("page"));
			case "charge_reg.php":
				d.charged = true;
				return "{\"state\":\"success\"}";
			case "charge_gacha_reg.php":
				d.points += 100;
				d.pointLog.add(0, "{\"point\":100,\"title\":\"포인트 충전\",\"reg_date\":\"" + now("yyyy-MM-dd HH:mm:ss") + "\"}");
				return "{\"state\":\"success\"}";
			case "reg_ad_video.php": case "ad_error_log.php": case "reg_ad_native.php": case "reg_push.php":
				return "{\"state\":\"success\"}";
			default:
				return null;
		}
	}

	// 고객센터 문의: 질의 필드와 multipart 의 "mms" 파일을 보관
	private String cs(HttpExchange ex, Map<String, String> q, String dvid, byte[] body) {
		Device d = device(dvid);
		d.inquiries.add(q);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/") && type.contains("boundary=")) {
			String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String s = new String(body, StandardCharsets.ISO_8859_1);   // 1 char = 1 byte
			int i = s.indexOf("name=\"mms\"");
			int start = i < 0 ? -1 : s.indexOf("\r\n\r\n", i);
			int end = start < 0 ? -1 : s.indexOf(boundary, start);
			if (end > 0) d.attachments.add(Arrays.copyOfRange(body, start + 4, end));
		}
		return "{\"state\":\"success\"}";
	}

	private void file(HttpExchange ex, String dir, String name) throws IOException {
		File f = new File(new File(mDataDir, dir), name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(data); }
	}

	private File chapter(int n) { return new File(mDataDir, "chapters/" + n + ".json"); }

	// 데이터 파일 (JSON 텍스트), {base} 는 이 서버의 주소
	private String read(String name) {
		try {
			return new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8).replace("{base}", base()).trim();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// JSON 객체 텍스트 끝에 필드 추가
	private static String fields(String json, String more) {
		return json.substring(0, json.length() - 1) + "," + more + "}";
	}

	private static List<String> objects(String jsonArray) {
		List<String> list = new ArrayList<>();
		Matcher m = OBJECT.matcher(jsonArray);
		while (m.find()) list.add(m.group());
		return list;
	}

	private static String page(List<String> list, String page) {
		int from = Math.min(list.size(), Math.max(0, toInt(page)) * PAGE_SIZE);
		return "[" + String.join(",", list.subList(from, Math.min(list.size(), from + PAGE_SIZE))) + "]";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	static String encrypt(String json) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
	}

	private static int toInt(String s) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
	}

	private static String yn(boolean b) { return b ? "Y" : "N"; }

	private static String now(String format) { return new SimpleDateFormat(format).format(new Date()); }
}
