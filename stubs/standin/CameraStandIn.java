// Stand-in for the WiFi camera (a device): JSON control on TCP 7878, file data on 8787, HTTP on 80, flight frames on 8888.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs on its own ({@link #main}) or in-process from tests: {@code CameraStandIn cam = CameraStandIn.start(); ... cam.stop();}.
 * The host is 127.0.0.1 unless -Dcamera.host or the first argument names another.
 */
public final class CameraStandIn {
	public static final int CONTROL_PORT = 7878, DATA_PORT = 8787, HTTP_PORT = 80, FLIGHT_PORT = 8888;
	/** The app may miss a reply that comes back at once (CAMERA.md 3.1), and notices sent before it waits for them. */
	private static final long REPLY_DELAY_MS = 20, NOTICE_DELAY_MS = 200, MAX_FRAMES = 1000;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final Camera camera = new Camera();
	private final List<Closeable> open = new ArrayList<>();
	private final List<byte[]> frames = new ArrayList<>();
	private final List<Thread> acceptors = new ArrayList<>();
	private volatile Conn lastConn;
	private boolean stopped;

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : System.getProperty("camera.host", "127.0.0.1");
		start(host, CONTROL_PORT, DATA_PORT, HTTP_PORT, FLIGHT_PORT);
		System.out.println("Camera stand-in on " + host + ": control 7878, data 8787, http 80, flight 8888");
		Thread.currentThread().join();
	}

	public static CameraStandIn start() throws IOException {
		return start(System.getProperty("camera.host", "127.0.0.1"), CONTROL_PORT, DATA_PORT, HTTP_PORT, FLIGHT_PORT);
	}

	/** Binds all four ports and returns once they listen. */
	public static CameraStandIn start(String host, int control, int data, int http, int flight) throws IOException {
		CameraStandIn cam = new CameraStandIn();
		InetAddress addr = InetAddress.getByName(host);
		try {
			cam.serve(addr, control, cam::control);
			cam.serve(addr, data, cam::data);
			cam.serve(addr, http, cam::http);
			cam.serve(addr, flight, cam::flight);
		} catch (IOException e) {
			cam.stop();
			throw e;
		}
		return cam;
	}

	/** Closes every port and connection; another start can follow in the same JVM. */
	public void stop() {
		synchronized (open) {
			stopped = true;
			open.forEach(CameraStandIn::close);
			open.clear();
		}
		for (Thread t : acceptors) { // a port is free again only once its accept has returned
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The camera's settings (live map: tests may read and change it, e.g. "get_dv_bat"). */
	public Map<String, String> settings() {
		return camera.settings;
	}

	/** Names of the files in DCIM/100MEDIA, oldest first. */
	public List<String> files() {
		return camera.files();
	}

	public boolean isRecording() {
		return camera.isRecording();
	}

	/** The bytes of the last file received by put_file, or null. */
	public byte[] lastPutFile() {
		return camera.lastPut();
	}

	/** The last (up to 1000) 8-byte frames received on the flight port. */
	public List<byte[]> flightFrames() {
		synchronized (frames) {
			return new ArrayList<>(frames);
		}
	}

	private interface Handler {
		void handle(Socket s) throws Exception;
	}

	private void serve(InetAddress addr, int port, Handler h) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(addr, port));
		track(server);
		acceptors.add(daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					if (!track(s)) return;
					daemon(() -> {
						try {
							h.handle(s);
						} catch (Exception e) {
							// the peer went away; the camera carries on
						} finally {
							close(s);
							synchronized (open) {
								open.remove(s);
							}
						}
					});
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}));
	}

	/** 7878: requests come with no delimiter, so objects are cut out by brace matching. */
	private void control(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		Conn conn = new Conn(s.getOutputStream());
		ByteArrayOutputStream obj = new ByteArrayOutputStream();
		int depth = 0, b;
		boolean str = false, esc = false;
		while ((b = in.read()) != -1) {
			if (depth == 0 && b != '{') continue;
			obj.write(b);
			if (esc) {
				esc = false;
			} else if (str) {
				esc = b == '\\';
				str = b != '"';
			} else if (b == '"') {
				str = true;
			} else if (b == '{') {
				depth++;
			} else if (b == '}' && --depth == 0) {
				String text = new String(obj.toByteArray(), StandardCharsets.UTF_8);
				obj.reset();
				lastConn = conn;
				String reply;
				try {
					reply = camera.handle(Camera.Json.parse(text), conn);
				} catch (RuntimeException e) {
					reply = new Camera.Reply(Camera.E_UNKNOWN, 0).toString();
				}
				sleep(REPLY_DELAY_MS);
				conn.send(reply);
			}
		}
	}

	/** 8787: serves the pending get_file or takes the pending put_file, then notices it on 7878. */
	private void data(Socket s) throws IOException {
		Camera.Transfer t = camera.takeTransfer();
		if (t == null) return;
		s.setSoTimeout(100000);
		if (t.data() != null) {
			s.getOutputStream().write(t.data());
			s.getOutputStream().flush();
		}
		byte[] received = s.getInputStream().readAllBytes(); // a get waits here for the app to close
		close(s);
		String notice = camera.transferDone(t, received);
		sleep(NOTICE_DELAY_MS);
		try {
			((Conn) t.conn()).send(notice);
		} catch (IOException e) {
			lastConn.send(notice);
		}
	}

	/** 80: card folders as HTML tables, card files (with Range), /pref/config; 404 for the rest. */
	private void http(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		String[] request = line(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String l = line(in); !l.isEmpty(); l = line(in)) {
			int c = l.indexOf(':');
			if (c > 0) headers.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
		}
		in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		if (request.length < 2) return;
		String path = URLDecoder.decode(request[1].replaceAll("\\?.*", ""), "UTF-8").replaceAll("^/+|/+$", "");
		OutputStream out = s.getOutputStream();
		boolean head = request[0].equals("HEAD");
		byte[] file = camera.file(path);
		String list = camera.listing(path);
		String html = "text/html; charset=utf-8";
		if (path.equals("pref/config")) {
			send(out, 200, "text/plain; charset=utf-8", camera.config(), "", head);
		} else if (file != null) {
			String type = path.endsWith(".JPG") ? "image/jpeg" : path.endsWith(".MP4") ? "video/mp4" : "application/octet-stream";
			Matcher m = RANGE.matcher(headers.getOrDefault("range", ""));
			if (!m.matches()) {
				send(out, 200, type, file, "Accept-Ranges: bytes\r\n", head);
				return;
			}
			int from = m.group(1).isEmpty() ? Math.max(0, file.length - Integer.parseInt("0" + m.group(2))) : Integer.parseInt(m.group(1));
			int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(m.group(2)));
			if (from > to) {
				send(out, 416, html, new byte[0], "Content-Range: bytes */" + file.length + "\r\n", head);
			} else {
				send(out, 206, type, Arrays.copyOfRange(file, from, to + 1), "Content-Range: bytes " + from + "-" + to + "/" + file.length + "\r\n", head);
			}
		} else if (list != null) {
			send(out, 200, html, list.getBytes(StandardCharsets.UTF_8), "", head);
		} else {
			send(out, 404, html, "<html><body>404 Not Found</body></html>\n".getBytes(StandardCharsets.UTF_8), "", head);
		}
	}

	/** 8888: records the 8-byte frames (0xCC ... 0x33); nothing is sent back. */
	private void flight(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		byte[] frame = new byte[8];
		int n = 0, b;
		while ((b = in.read()) != -1) {
			if (n == 0 && b != 0xCC) continue;
			frame[n++] = (byte) b;
			if (n == frame.length) {
				n = 0;
				synchronized (frames) {
					frames.add(frame.clone());
					if (frames.size() > MAX_FRAMES) frames.remove(0);
				}
			}
		}
	}

	private static void send(OutputStream out, int code, String type, byte[] body, String extra, boolean head) throws IOException {
		String status = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 416 ? "Range Not Satisfiable" : "Not Found";
		String h = "HTTP/1.1 " + code + " " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n" + extra + "Connection: close\r\n\r\n";
		out.write(h.getBytes(StandardCharsets.ISO_8859_1));
		if (!head) out.write(body);
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n'; ) {
			if (c != '\r') b.append((char) c);
		}
		return b.toString();
	}

	/** One control connection; replies and notices are written whole, one at a time. */
	private static final class Conn {
		private final OutputStream out;

		Conn(OutputStream out) {
			this.out = out;
		}

		synchronized void send(String json) throws IOException {
			out.write(json.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/** Keeps c to be closed by stop(); once stopped, closes it at once and answers false. */
	private boolean track(Closeable c) {
		synchronized (open) {
			if (stopped) {
				close(c);
			} else {
				open.add(c);
			}
			return !stopped;
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "camera-standin");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
