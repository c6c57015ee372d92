/*
 * Stand-in for the network camcorder (a device this project does not have). A plain JDK program
 * on 127.0.0.1: it answers SSDP M-SEARCH, serves its device description, a live HLS playlist with
 * generated segments, a PNG thumbnail, and the camera web API that the app polls and commands.
 * Its state changes with the commands it is sent, so a status poll shows what was sent. Run as a
 * program, it prints a line for each command that changes its state, with the new value.
 *
 * java -cp target/test-classes standin.Camcorder --ssdp-port 19000 --http-port 19080
 *      [--name NAME] [--model 56|86] [--batt 0..4] [--batt-s 0..3] [--artime MIN] [--brtime MIN, -1: no SD card]
 *      [--max-age SECONDS]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Camcorder {
	public static final String UDN_86 = "uuid:00000000-0000-0000-0002-";
	public static final String UDN_56 = "uuid:00000000-0000-0000-0001-";
	static final int SEGMENT_MILLIS = 1000;
	static final String[] ZOOM = { "wide3", "wide2", "wide1", "tele1", "tele2", "tele3" };

	final String name;
	final int model;
	final int ssdpPort;
	final int httpPort;
	final int maxAge;
	final long startedAt = System.currentTimeMillis();
	DatagramSocket ssdp;
	HttpServer http;

	// Camera state, changed by the web API.
	int seq = 0;
	String rec = "Stby";
	int batt;
	int battS;
	int artime;
	int brtime;
	int zoompos = 1;
	String cropmode = "wide";
	int taeX = -1, taeY = -1, taeValue = -100;
	final int taeMin = -8, taeMax = 8;
	boolean photoArmed = false;
	int photos = 0;
	/** Whether each state change is printed (the start's camera); the tests' cameras print nothing. */
	boolean print;

	public Camcorder(Map<String, String> o) {
		name = o.getOrDefault("name", "Camcorder");
		model = Integer.parseInt(o.getOrDefault("model", "56"));
		ssdpPort = Integer.parseInt(o.getOrDefault("ssdp-port", "0"));
		httpPort = Integer.parseInt(o.getOrDefault("http-port", "0"));
		maxAge = Integer.parseInt(o.getOrDefault("max-age", "30"));
		batt = Integer.parseInt(o.getOrDefault("batt", "4"));
		battS = Integer.parseInt(o.getOrDefault("batt-s", "3"));
		artime = Integer.parseInt(o.getOrDefault("artime", "135"));
		brtime = Integer.parseInt(o.getOrDefault("brtime", "-1"));
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> o = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		Camcorder c = new Camcorder(o);
		c.print = true;
		c.start();
		System.out.println("camera " + c.name + " (model " + c.model + ") ssdp 127.0.0.1:" + c.ssdp.getLocalPort()
				+ " http " + c.baseUrl());
	}

	public Camcorder start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ssdp = new DatagramSocket(new InetSocketAddress(lo, ssdpPort));
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::serve);
		http.start();
		Thread t = new Thread(this::answerSearches, "ssdp-" + name);
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		ssdp.close();
		http.stop(0);
	}

	public int ssdpPort() {
		return ssdp.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String udn() {
		return String.format("%s%012x", model == 86 ? UDN_86 : UDN_56, Math.abs((long) name.hashCode()));
	}

	void answerSearches() {
		byte[] buf = new byte[2048];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				ssdp.receive(p);
				String request = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
				if (!request.startsWith("M-SEARCH")) continue;
				String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + maxAge + "\r\nLOCATION: " + baseUrl()
						+ "/description.xml\r\nST: upnp:rootdevice\r\nUSN: " + udn() + "::upnp:rootdevice\r\n\r\n";
				byte[] b = answer.getBytes(StandardCharsets.US_ASCII);
				ssdp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed
			}
		}
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		Map<String, String> q = new HashMap<>();
		if (query != null) for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			q.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
		}
		byte[] body;
		String type = "application/json";
		synchronized (this) {
			switch (path) {
			case "/description.xml":
				type = "text/xml";
				body = ("<?xml version=\"1.0\"?><root><device><friendlyName>" + name + "</friendlyName><UDN>" + udn()
						+ "</UDN><playlistURL>" + baseUrl() + "/live/playlist.m3u8</playlistURL><webapiURL>" + baseUrl()
						+ "</webapiURL><thumbnailURL>" + baseUrl() + "/thumbnail.png</thumbnailURL></device></root>")
						.getBytes(StandardCharsets.UTF_8);
				break;
			case "/live/playlist.m3u8":
				type = "application/vnd.apple.mpegurl";
				body = playlist().getBytes(StandardCharsets.UTF_8);
				break;
			case "/thumbnail.png":
				type = "image/png";
				body = thumbnail();
				break;
			case "/getcurprop":
				body = status().getBytes(StandardCharsets.UTF_8);
				break;
			case "/rec":
				body = rec(q.get("cmd"));
				break;
			case "/drivelens":
				body = zoom(q.get("zoom"));
				break;
			case "/crop":
				body = crop(q.get("set"));
				break;
			case "/ae":
				body = ae(q);
				break;
			default:
				if (path.startsWith("/live/seg") && path.endsWith(".ts")) {
					type = "video/mp2t";
					body = segment(Long.parseLong(path.substring(9, path.length() - 3)));
				} else {
					body = null;
				}
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A live window of the three newest one-second segments. */
	String playlist() {
		long newest = (System.currentTimeMillis() - startedAt) / SEGMENT_MILLIS;
		long first = Math.max(0, newest - 2);
		StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
		for (long i = first; i <= newest; i++) s.append("#EXTINF:1.0,\nseg").append(i).append(".ts\n");
		return s.toString();
	}

	/** A generated MPEG-TS segment: 188-byte packets with the sync byte, numbered by the segment. */
	static byte[] segment(long number) {
		// In a real transport stream, the sync byte is followed by a header that carries the
		// packet ID; here the other 187 bytes are a counter, so only the packet size and the sync
		// byte match the format.
		byte[] b = new byte[188 * 64];
		for (int p = 0; p < 64; p++) {
			b[p * 188] = 0x47;
			for (int i = 1; i < 188; i++) b[p * 188 + i] = (byte) (number + p + i);
		}
		return b;
	}

	byte[] thumbnail() throws IOException {
		BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = model == 86 ? 0x1eaaaa : 0x2864c8;
		for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	String status() {
		StringBuilder s = new StringBuilder("{\"res\":\"ok\",\"seq\":" + seq + ",\"rec\":\"" + rec + "\"");
		if (model == 86) s.append(",\"battS\":\"").append(battS).append('"');
		else s.append(",\"batt\":\"").append(batt).append('"');
		s.append(",\"Ocf\":{\"artime\":").append(artime).append(",\"brtime\":").append(brtime).append('}');
		s.append(",\"zoompos\":").append(zoompos).append(",\"cropmode\":\"").append(cropmode).append('"');
		if (model == 86) s.append(",\"tae\":[").append(taeX).append(',').append(taeY).append(',').append(taeValue)
				.append(',').append(taeMin).append(',').append(taeMax).append(']');
		return s.append('}').toString();
	}

	static byte[] answer(boolean ok) {
		return ("{\"res\":\"" + (ok ? "ok" : "ng") + "\"}").getBytes(StandardCharsets.UTF_8);
	}

	byte[] rec(String cmd) {
		boolean ok = true;
		if ("trig".equals(cmd)) rec = rec.equals("Rec") ? "Stby" : "Rec";
		else if ("ps1".equals(cmd)) photoArmed = true;
		else if ("ps2".equals(cmd)) {
			photos++;
			photoArmed = false;
		} else if ("ps0".equals(cmd)) photoArmed = false;
		else ok = false;
		if (ok) {
			seq++;
			changed("trig".equals(cmd) ? "rec " + rec : "ps2".equals(cmd) ? "photos " + photos : "photoarmed " + photoArmed);
		}
		return answer(ok);
	}

	/** Each step moves the zoom position, 1 (widest) to 11 (most tele), by one to three. */
	byte[] zoom(String step) {
		for (int i = 0; i < ZOOM.length; i++) {
			if (ZOOM[i].equals(step)) {
				int delta = i < 3 ? i - 3 : i - 2;
				zoompos = Math.max(1, Math.min(11, zoompos + delta));
				seq++;
				changed("zoompos " + zoompos);
				return answer(true);
			}
		}
		return answer(false);
	}

	byte[] crop(String mode) {
		if (!"wide".equals(mode) && !"middle".equals(mode)) return answer(false);
		cropmode = mode;
		seq++;
		changed("cropmode " + cropmode);
		return answer(true);
	}

	byte[] ae(Map<String, String> q) {
		try {
			int value = Integer.parseInt(q.get("s025"));
			taeX = Integer.parseInt(q.get("xtgt"));
			taeY = Integer.parseInt(q.get("ytgt"));
			taeValue = value == -100 ? -100 : Math.max(taeMin, Math.min(taeMax, value));
			seq++;
			changed("tae " + taeX + "," + taeY + "," + taeValue);
			return answer(true);
		} catch (RuntimeException e) {
			return answer(false);
		}
	}

	void changed(String what) {
		if (print) System.out.println("camera: " + what);
	}

	public synchronized int photos() {
		return photos;
	}

	public synchronized boolean photoArmed() {
		return photoArmed;
	}

	public synchronized String state() {
		return status();
	}
}
