// Stands in for the native converter library valrolin_mc: hands the work to Debian's ffmpeg/ffprobe.
package com.valrolin.mediaconverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	private static final String TAGS = "title,album,artist";
	private static final Pattern STREAM_KEY = Pattern.compile("streams\\.stream\\.(\\d+)\\.(.+)");

	private static final Object LOCK = new Object();
	private static volatile Process running;
	private static volatile boolean canceled;

	@Implementation
	protected static void __staticInitializer__() {
		// no System.loadLibrary("valrolin_mc")
	}

	@Implementation
	protected static int e(Object[] proc) {
		List<String> args = Arrays.stream(proc).map(String::valueOf).toList();
		List<String> inputs = new ArrayList<>();
		int afterInputs = 1;
		for (int i = 1; i < args.size() - 1; i++) {
			if (args.get(i).equals("-i")) {
				inputs.add(args.get(++i));
				afterInputs = i + 1;
			}
		}
		long duration = 0;
		for (String input : inputs) {
			long ms = probe(input);
			if (ms < 0)
				return 1;
			duration = Math.max(duration, ms);
		}
		if (afterInputs >= args.size())
			return 0; // probe only: nothing follows the last input
		return convert(args.subList(1, args.size()), inputs, duration);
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
			p.destroy(); // SIGTERM: ffmpeg stops and closes the output; killed if still alive after 5 s
			p.onExit().orTimeout(5, TimeUnit.SECONDS).exceptionally(x -> p.destroyForcibly());
		}
	}

	/** Reports I, S and M for one input and returns its duration in ms; on failure reports (3, "I|message") and returns -1. */
	private static long probe(String input) {
		Deque<String> out = new ArrayDeque<>(), err = new ArrayDeque<>();
		int rc;
		try {
			Process p = new ProcessBuilder(FFPROBE, "-v", "error", "-of", "flat", "-show_entries",
					"format=duration,bit_rate:stream=codec_type,codec_name,sample_rate,bit_rate,channels,"
							+ "channel_layout:format_tags=" + TAGS + ":stream_tags=" + TAGS, input).start();
			p.getOutputStream().close();
			Thread t1 = drain(p.getInputStream(), out, 10000), t2 = drain(p.getErrorStream(), err, 200);
			rc = p.waitFor();
			t1.join();
			t2.join();
		} catch (IOException | InterruptedException ex) {
			NativeBridge.dispatch(3, "I|" + clean(ex.toString()));
			return -1;
		}
		// lines like: format.duration="3.000000", streams.stream.1.codec_name="aac", format.tags.title="T"
		Map<String, String> format = new HashMap<>();
		TreeMap<Integer, Map<String, String>> streams = new TreeMap<>();
		for (String line : out) {
			int eq = line.indexOf('=');
			String key = line.substring(0, Math.max(eq, 0)).toLowerCase(Locale.ROOT), value = unquote(line.substring(eq + 1));
			Matcher m = STREAM_KEY.matcher(key);
			if (key.startsWith("format."))
				format.put(key.substring(7), value);
			else if (m.matches())
				streams.computeIfAbsent(Integer.valueOf(m.group(1)), k -> new HashMap<>()).put(m.group(2), value);
		}
		if (rc != 0 || format.isEmpty()) {
			String msg = lastLine(err);
			NativeBridge.dispatch(3, "I|" + (msg != null ? msg : input + ": ffprobe failed (" + rc + ")"));
			return -1;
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
		for (String name : TAGS.split(",")) {
			String v = format.get("tags." + name);
			for (Map<String, String> s : streams.values()) // e.g. Ogg keeps its tags on the stream
				if (v == null)
					v = s.get("tags." + name);
			if (v != null)
				tags.append('|').append(name).append('=').append(clean(v));
		}
		if (tags.length() > 0)
			NativeBridge.dispatch(1, "M" + tags);
		return ms;
	}

	/** Runs ffmpeg with the app's arguments, reporting progress; returns 0, 1 or CANCELED. */
	private static int convert(List<String> options, List<String> inputs, long duration) {
		List<String> cmd = new ArrayList<>(List.of(FFMPEG, "-nostdin", "-hide_banner", "-nostats",
				"-progress", "pipe:1"));
		cmd.addAll(options);
		Deque<String> err = new ArrayDeque<>();
		Process p;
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
			Thread t = drain(p.getErrorStream(), err, 200);
			Map<String, String> block = new HashMap<>();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				int eq = line.indexOf('=');
				if (eq <= 0)
					continue;
				String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
				block.put(key, value);
				if (key.equals("progress")) {
					reportProgress(block, duration);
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

	/** (2, "ms|HH:MM:SS.hh|bytes|kb/s") from one -progress block; the position is kept within the input duration. */
	private static void reportProgress(Map<String, String> block, long duration) {
		String us = block.containsKey("out_time_us") ? block.get("out_time_us") : block.get("out_time_ms"); // both in µs
		long ms = Math.max(0, (long) (number(us) / 1000));
		if (duration > 0)
			ms = Math.min(ms, duration);
		long bytes = Math.max(0, (long) number(block.get("total_size")));
		String kbps = block.getOrDefault("bitrate", "").replace("kbits/s", "").trim();
		NativeBridge.dispatch(2, ms + "|" + time(ms) + "|" + bytes + "|"
				+ String.format(Locale.ROOT, "%.1f", Math.max(0, number(kbps))));
	}

	/** stderr text → one-letter code for ShowErrorTask, checked in this order. */
	private static final String[][] ERRORS = { { "Cannot allocate memory", "M" }, { "Error while decoding", "D" },
			{ "Unrecognized option", "P" }, { "Option not found", "P" }, { "Error splitting the argument list", "P" },
			{ "Unable to parse option value", "P" }, { "Error setting option", "P" }, { "Error while encoding", "C" },
			{ "Encoder not found", "C" }, { "Unknown encoder", "C" }, { "Error while opening encoder", "C" },
			{ "Could not write header", "O" }, { "Could not open file", "O" },
			{ "Unable to find a suitable output format", "O" }, { "Invalid argument", "P" } };

	private static String errorCode(Deque<String> err, List<String> inputs) {
		String all = String.join("\n", err);
		for (String[] rule : ERRORS)
			if (all.contains(rule[0]))
				return rule[1];
		for (String line : err) // "<path>: No such file or directory": I for an input, O otherwise
			if (line.contains("No such file or directory") || line.contains("Permission denied"))
				return inputs.stream().anyMatch(in -> line.startsWith(in + ":")) ? "I" : "O";
		return all.contains("Invalid data found when processing input") ? "I" : "GENERAL";
	}

	/** Reads lines on a thread of its own, keeping the last max of them. */
	private static Thread drain(InputStream in, Deque<String> lines, int max) {
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					synchronized (lines) {
						lines.addLast(line);
						if (lines.size() > max)
							lines.removeFirst();
					}
				}
			} catch (IOException ignored) {
			}
		}, "nativebridge-drain");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** The last stderr line worth showing, '|' replaced; null if none. */
	private static String lastLine(Deque<String> err) {
		for (Iterator<String> it = err.descendingIterator(); it.hasNext();) {
			String l = it.next().trim();
			if (!l.isEmpty() && !l.equals("Conversion failed!") && !l.startsWith("Exiting normally"))
				return clean(l);
		}
		return null;
	}

	/** Value of a `-of flat` line: quotes removed, backslash escapes undone. */
	private static String unquote(String v) {
		boolean quoted = v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"");
		return quoted ? v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1") : v;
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
