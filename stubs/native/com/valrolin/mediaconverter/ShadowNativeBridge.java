// Stands in for the native converter library valrolin_mc: hands the work to Debian's ffmpeg/ffprobe.
package com.valrolin.mediaconverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of NativeBridge. e() probes every input with ffprobe and reports it through
 * NativeBridge.dispatch (1 = I/S/M info, 3 = error); when an output follows the inputs it runs
 * ffmpeg with the same arguments and reports progress (2), errors (3) or a cancel (5). f(2) stops
 * the running ffmpeg.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {

	static final String FFMPEG = System.getProperty("nativebridge.ffmpeg", "/usr/bin/ffmpeg");
	static final String FFPROBE = System.getProperty("nativebridge.ffprobe", "/usr/bin/ffprobe");
	static final int CANCELED = -255;

	private static final Object LOCK = new Object();
	private static volatile Process running;
	private static volatile boolean canceled;

	@Implementation
	protected static void __staticInitializer__() {
		// no System.loadLibrary("valrolin_mc")
	}

	@Implementation
	protected static int e(Object[] proc) {
		List<String> args = new ArrayList<>();
		for (Object o : proc)
			args.add(String.valueOf(o));
		List<String> inputs = new ArrayList<>();
		int afterInputs = 1;
		for (int i = 1; i < args.size() - 1; i++) {
			if (args.get(i).equals("-i")) {
				inputs.add(args.get(++i));
				afterInputs = i + 1;
			}
		}
		for (String input : inputs) {
			if (!probe(input))
				return 1;
		}
		if (afterInputs >= args.size())
			return 0; // probe only: nothing follows the last input
		return convert(args.subList(1, args.size()), inputs);
	}

	@Implementation
	protected static void f(int mode) {
		if (mode != 2)
			return;
		synchronized (LOCK) {
			Process p = running;
			if (p == null)
				return;
			canceled = true;
			p.destroy(); // SIGTERM: ffmpeg stops and closes the output
			Thread killer = new Thread(() -> {
				try {
					if (!p.waitFor(5, TimeUnit.SECONDS))
						p.destroyForcibly();
				} catch (InterruptedException ignored) {
				}
			});
			killer.setDaemon(true);
			killer.start();
		}
	}

	/** Reports I, S and M for one input; on failure reports (3, "I|message") and returns false. */
	private static boolean probe(String input) {
		List<String> out = new ArrayList<>();
		Deque<String> err = new ArrayDeque<>();
		int rc;
		try {
			Process p = new ProcessBuilder(FFPROBE, "-v", "error", "-of", "flat",
					"-show_format", "-show_streams", input).start();
			p.getOutputStream().close();
			Thread t = drain(p.getErrorStream(), err);
			readLines(p.getInputStream(), out);
			rc = p.waitFor();
			t.join();
		} catch (IOException | InterruptedException ex) {
			NativeBridge.dispatch(3, "I|" + clean(ex.toString()));
			return false;
		}
		Map<String, String> format = new HashMap<>();
		TreeMap<Integer, Map<String, String>> streams = new TreeMap<>();
		for (String line : out) {
			int eq = line.indexOf('=');
			if (eq <= 0)
				continue;
			String key = line.substring(0, eq).toLowerCase(Locale.ROOT);
			String value = unquote(line.substring(eq + 1));
			if (key.startsWith("format.")) {
				format.put(key.substring(7), value);
			} else if (key.startsWith("streams.stream.")) {
				String rest = key.substring(15);
				int dot = rest.indexOf('.');
				if (dot > 0 && rest.substring(0, dot).matches("\\d+"))
					streams.computeIfAbsent(Integer.valueOf(rest.substring(0, dot)), k -> new HashMap<>())
							.put(rest.substring(dot + 1), value);
			}
		}
		if (rc != 0 || format.isEmpty()) {
			String msg = lastLine(err);
			NativeBridge.dispatch(3, "I|" + (msg != null ? msg : input + ": ffprobe failed (" + rc + ")"));
			return false;
		}
		long ms = Math.round(number(format.get("duration")) * 1000);
		NativeBridge.dispatch(1, "I|duration=" + ms + "|dur_time=" + time(ms));
		for (Map<String, String> s : streams.values()) {
			String type = s.get("codec_type");
			String codec = "codec=" + clean(s.getOrDefault("codec_name", "unknown"));
			if ("video".equals(type)) {
				NativeBridge.dispatch(1, "S|type=video|" + codec);
			} else if ("audio".equals(type)) {
				double bps = number(s.get("bit_rate"));
				if (bps <= 0)
					bps = number(format.get("bit_rate"));
				String layout = s.get("channel_layout");
				if (layout == null || layout.isEmpty() || layout.equals("unknown"))
					layout = s.getOrDefault("channels", "0") + " channels";
				NativeBridge.dispatch(1, "S|type=audio|" + codec
						+ "|sample_rate=" + (long) number(s.get("sample_rate"))
						+ "|bitrate=" + (long) (bps / 1000) + "|channels=" + clean(layout));
			}
		}
		StringBuilder tags = new StringBuilder();
		for (String name : new String[] { "title", "album", "artist" }) {
			String v = format.get("tags." + name);
			for (Map<String, String> s : streams.values()) // e.g. Ogg keeps its tags on the stream
				if (v == null)
					v = s.get("tags." + name);
			if (v != null)
				tags.append('|').append(name).append('=').append(clean(v));
		}
		if (tags.length() > 0)
			NativeBridge.dispatch(1, "M" + tags);
		return true;
	}

	/** Runs ffmpeg with the app's arguments, reporting progress; returns 0, 1 or CANCELED. */
	private static int convert(List<String> options, List<String> inputs) {
		List<String> cmd = new ArrayList<>(List.of(FFMPEG, "-nostdin", "-hide_banner", "-nostats",
				"-progress", "pipe:1"));
		cmd.addAll(options);
		Deque<String> err = new ArrayDeque<>();
		Process p;
		Thread t;
		int rc;
		synchronized (LOCK) {
			canceled = false;
			try {
				p = new ProcessBuilder(cmd).start();
			} catch (IOException ex) {
				NativeBridge.dispatch(3, "GENERAL|" + clean(ex.toString()));
				return 1;
			}
			running = p;
		}
		try {
			t = drain(p.getErrorStream(), err);
			Map<String, String> block = new HashMap<>();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				int eq = line.indexOf('=');
				if (eq <= 0)
					continue;
				String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
				block.put(key, value);
				if (key.equals("progress")) {
					reportProgress(block);
					block.clear();
				}
			}
			rc = p.waitFor();
			t.join();
		} catch (IOException | InterruptedException ex) {
			p.destroyForcibly();
			rc = -1;
		} finally {
			synchronized (LOCK) {
				running = null;
			}
		}
		if (canceled) {
			NativeBridge.dispatch(5, "Canceled");
			return CANCELED;
		}
		if (rc == 0)
			return 0;
		String msg = lastLine(err);
		NativeBridge.dispatch(3, errorCode(err, inputs) + "|" + (msg != null ? msg : "ffmpeg exited with " + rc));
		return 1;
	}

	/** (2, "ms|HH:MM:SS.hh|bytes|kb/s") from one -progress block. */
	private static void reportProgress(Map<String, String> block) {
		String us = block.containsKey("out_time_us") ? block.get("out_time_us") : block.get("out_time_ms");
		long ms = Math.max(0, (long) (number(us) / 1000));
		long bytes = Math.max(0, (long) number(block.get("total_size")));
		String kbps = block.getOrDefault("bitrate", "").replace("kbits/s", "").trim();
		NativeBridge.dispatch(2, ms + "|" + time(ms) + "|" + bytes + "|"
				+ String.format(Locale.ROOT, "%.1f", Math.max(0, number(kbps))));
	}

	/** One-letter code for ShowErrorTask from ffmpeg's stderr, or GENERAL. */
	private static String errorCode(Deque<String> err, List<String> inputs) {
		String all = String.join("\n", err);
		if (all.contains("Cannot allocate memory"))
			return "M";
		if (all.contains("Error while decoding"))
			return "D";
		if (all.contains("Error while encoding") || all.contains("Encoder not found")
				|| all.contains("Unknown encoder") || all.contains("Error initializing output stream"))
			return "C";
		if (all.contains("Could not write header") || all.contains("Could not open file")
				|| all.contains("Unable to find a suitable output format"))
			return "O";
		if (all.contains("Unrecognized option") || all.contains("Option not found")
				|| all.contains("Invalid argument") || all.contains("Error splitting the argument list"))
			return "P";
		for (String line : err) {
			if (line.contains("No such file or directory") || line.contains("Permission denied")) {
				for (String in : inputs)
					if (line.startsWith(in + ":"))
						return "I";
				return "O";
			}
		}
		if (all.contains("Invalid data found when processing input"))
			return "I";
		return "GENERAL";
	}

	private static Thread drain(InputStream in, Deque<String> lines) {
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					synchronized (lines) {
						lines.addLast(line);
						if (lines.size() > 200)
							lines.removeFirst();
					}
				}
			} catch (IOException ignored) {
			}
		}, "ffmpeg-stderr");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void readLines(InputStream in, List<String> lines) throws IOException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;)
				lines.add(line);
		}
	}

	/** The last stderr line worth showing, '|' replaced; null if none. */
	private static String lastLine(Deque<String> err) {
		List<String> lines = new ArrayList<>(err);
		for (int i = lines.size() - 1; i >= 0; i--) {
			String l = lines.get(i).trim();
			if (!l.isEmpty() && !l.equals("Conversion failed!") && !l.startsWith("Exiting normally"))
				return clean(l);
		}
		return null;
	}

	/** Value of a `-of flat` line: quotes removed, backslash escapes undone. */
	private static String unquote(String v) {
		if (v.length() < 2 || !v.startsWith("\"") || !v.endsWith("\""))
			return v;
		return v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1");
	}

	private static double number(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException ex) {
			return 0; // "N/A"
		}
	}

	private static String time(long ms) {
		return String.format(Locale.ROOT, "%02d:%02d:%02d.%02d", ms / 3600000, ms / 60000 % 60,
				ms / 1000 % 60, ms / 10 % 100);
	}

	private static String clean(String s) {
		return s.replace('|', '/').replace('\n', ' ').replace('\r', ' ');
	}
}
