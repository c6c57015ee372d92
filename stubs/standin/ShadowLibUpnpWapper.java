/*
 * Stand-in for the native UPnP library (libupnp_jni) behind jp.quavirel.libupnp.LibUpnpWapper.
 * A Robolectric shadow of its native methods: SSDP M-SEARCH over UDP, repeated while the search
 * runs, to the addresses that the system property "standin.ssdp" names (host:port, several
 * separated by commas; the standard multicast group by default). Each answer's description is fetched from its LOCATION and
 * reported through the real object's callBackGetLiveStreamingInfo.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "jp.quavirel.libupnp.LibUpnpWapper")
public class ShadowLibUpnpWapper {
	/** How long one search round listens for answers. */
	static final int ROUND_MILLIS = Integer.getInteger("standin.ssdp.round", 1000);

	@RealObject Object real;
	byte[] localAddress;
	volatile boolean searching;
	Thread searchThread;
	/** Devices reported so far, by title, with their last answer. */
	final Map<String, Device> known = new HashMap<>();

	static final class Device {
		String title, udn, location, xml;
		int maxAge;
	}

	@Implementation
	protected int UpnpInitJNI(byte a, byte b, byte c, byte d) {
		localAddress = new byte[] { a, b, c, d };
		return 0;
	}

	@Implementation
	protected int StartSearchAsyncJNI() {
		stopSearch();
		searching = true;
		searchThread = new Thread(this::search, "ssdp-search");
		searchThread.setDaemon(true);
		searchThread.start();
		return 0;
	}

	@Implementation
	protected void RemoveDeviceJNI(String udn) {
		synchronized (known) {
			known.values().removeIf(d -> d.title.equals(udn) || d.udn.equals(udn));
		}
	}

	@Implementation
	protected void UpnpFinishJNI() {
		stopSearch();
	}

	void stopSearch() {
		searching = false;
		if (searchThread != null) searchThread.interrupt();
		searchThread = null;
		synchronized (known) {
			known.clear();
		}
	}

	static List<InetSocketAddress> targets() {
		List<InetSocketAddress> targets = new ArrayList<>();
		for (String t : System.getProperty("standin.ssdp", "239.255.255.250:1900").split(",")) {
			int colon = t.lastIndexOf(':');
			targets.add(new InetSocketAddress(t.substring(0, colon).trim(), Integer.parseInt(t.substring(colon + 1).trim())));
		}
		return targets;
	}

	void search() {
		byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
				+ "ST: upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(100);
			while (searching) {
				for (InetSocketAddress target : targets()) socket.send(new DatagramPacket(request, request.length, target));
				Map<String, Device> seen = new HashMap<>();
				long end = System.currentTimeMillis() + ROUND_MILLIS;
				byte[] buf = new byte[2048];
				while (searching && System.currentTimeMillis() < end) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
					} catch (SocketTimeoutException e) {
						continue;
					}
					Device d = describe(new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII));
					if (d != null) seen.put(d.title, d);
				}
				if (searching) report(seen);
			}
		} catch (IOException e) {
			// the search ends
		}
	}

	/**
	 * Reads LOCATION and max-age from an answer and the device's title and udn from its
	 * description, which is fetched only for a location not known yet.
	 */
	Device describe(String answer) {
		String location = header(answer, "LOCATION");
		Matcher age = Pattern.compile("max-age\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(answer);
		if (location == null) return null;
		String known = null;
		synchronized (this.known) {
			for (Device d : this.known.values()) if (d.location.equals(location)) known = d.xml;
		}
		try {
			String xml = known != null ? known : get(location);
			Device d = new Device();
			d.location = location;
			d.xml = xml;
			d.title = tag(xml, "friendlyName");
			d.udn = tag(xml, "UDN");
			d.maxAge = age.find() ? Integer.parseInt(age.group(1)) : 1800;
			return d.title == null ? null : d;
		} catch (IOException e) {
			return null;
		}
	}

	void report(Map<String, Device> seen) {
		Set<String> gone;
		synchronized (known) {
			gone = new HashSet<>(known.keySet());
			gone.removeAll(seen.keySet());
		}
		for (Device d : seen.values()) {
			boolean isNew;
			synchronized (known) {
				isNew = known.put(d.title, d) == null;
			}
			if (isNew) {
				// FRIENDLY_NAME, PLAYLIST_URL and WEBAPI_URL are read from url, description and
				// icon; the list shows the title and loads its thumbnail from the version field.
				callBack(d.title, d.title, d.udn, tag(d.xml, "playlistURL"), tag(d.xml, "webapiURL"),
						tag(d.xml, "thumbnailURL"), false, d.maxAge);
			} else {
				callBack(null, d.title, d.udn, null, null, null, false, d.maxAge);
			}
		}
		for (String title : gone) {
			Device d;
			synchronized (known) {
				d = known.remove(title);
			}
			if (d != null) callBack(null, d.title, d.udn, null, null, null, true, d.maxAge);
		}
	}

	void callBack(String url, String title, String udn, String description, String icon, String version,
			boolean hasVideo, int cacheControl) {
		ReflectionHelpers.callInstanceMethod(real, "callBackGetLiveStreamingInfo",
				ClassParameter.from(String.class, url), ClassParameter.from(String.class, title),
				ClassParameter.from(String.class, udn), ClassParameter.from(String.class, description),
				ClassParameter.from(String.class, icon), ClassParameter.from(String.class, version),
				ClassParameter.from(boolean.class, hasVideo), ClassParameter.from(int.class, cacheControl));
	}

	static String header(String answer, String name) {
		for (String line : answer.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
		}
		return null;
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** HTTP GET with timeouts; the body as text. */
	static String get(String url) throws IOException {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	static byte[] fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(2000);
		c.setReadTimeout(3000);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		} finally {
			c.disconnect();
		}
	}
}
