/*
 * Carries named text fields to and from the server in the order they were added, and turns them
 * into the line protocol. write sends every field and then a blank line, and read collects lines
 * up to a blank line or the end of the stream. Values are stored as UTF-8 bytes in PacketValue,
 * and getString and getInt decode them back. proguardMode is a global switch that Connection reads
 * to silence its request log.
 */
package TztNetWork;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message to or from the server: named fields. On the wire each field is one line
 * "name=value" with the value URL-encoded (UTF-8), and an empty line ends the message.
 */
public class Packet {
	/** Set once at start-up: a build that was obfuscated does not log its traffic. */
	static boolean proguardMode = false;

	/** PacketValue by name, in the order they came. */
	public Map<String, PacketValue> fields = new LinkedHashMap<String, PacketValue>();

	public static void setProguardMode(boolean proguard) {
		proguardMode = proguard;
	}

	public void addParam(String name, String value) {
		// A null value is stored as empty bytes, so getString later returns "" for it, not null. A
		// repeated name replaces the earlier value but keeps its first position in the map.
		fields.put(name, new PacketValue(name, value == null ? new byte[0]
				: value.getBytes(StandardCharsets.UTF_8)));
	}

	/** Null when the field is absent. */
	public String getString(String name) {
		PacketValue value = fields.get(name);
		return value == null ? null : new String(value.data, StandardCharsets.UTF_8);
	}

	public int getInt(String name) {
		return getInt(name, 0);
	}

	/** defaultValue when the field is absent or not a number. */
	public int getInt(String name, int defaultValue) {
		try {
			// One catch covers both an absent field (getString gives null and trim throws) and
			// text such as "12a"; " 42 " still parses to 42 because of trim.
			return Integer.parseInt(getString(name).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public void write(OutputStream out) throws IOException {
		StringBuilder text = new StringBuilder();
		for (String name : fields.keySet()) {
			// URLEncoder turns spaces into '+' and '=' or line breaks into %-escapes, so a value
			// cannot break the one-line-per-field format; the name is written as it is.
			text.append(name).append('=')
					.append(URLEncoder.encode(getString(name), "UTF-8")).append('\n');
		}
		// The extra newline is the empty line that tells read the message has ended.
		out.write(text.append('\n').toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	public static Packet read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Packet packet = new Packet();
		String line;
		// Stops on the blank terminator or at the end of the stream. A line with no '=', or one
		// that starts with '=', is skipped. Only the first '=' splits, so "a=b=c" stores "b=c"
		// under "a".
		while ((line = reader.readLine()) != null && line.length() > 0) {
			int npos = line.indexOf('=');
			if (npos > 0)
				packet.addParam(line.substring(0, npos),
						URLDecoder.decode(line.substring(npos + 1), "UTF-8"));
		}
		// An end of stream before any field means the peer closed without answering; a stream that
		// ends after some fields still returns those fields.
		if (line == null && packet.fields.isEmpty())
			throw new IOException("connection closed");
		return packet;
	}
}
