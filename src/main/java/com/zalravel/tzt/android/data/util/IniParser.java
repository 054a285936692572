/*
 * Splits ini text into sections once, in the constructor, and keeps each section's body for
 * getValue. Section names are lowercased both when stored and when looked up, so lookups ignore
 * case.
 */
package com.zalravel.tzt.android.data.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads ini text: "[section]" lines open a section, and the lines below it are kept as that
 * section's text, "key=value\r\n" each. Lines starting with ';' or '#' are comments.
 */
public class IniParser {
	private final Map<String, StringBuilder> sections = new HashMap<String, StringBuilder>();

	public IniParser(byte[] data, int offset, int length, String charset)
			throws UnsupportedEncodingException {
		StringBuilder section = null;
		// Accepts both \n and \r\n line ends, and each kept line is ended again with \r\n.
		for (String line : new String(data, offset, length, charset).split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new StringBuilder();
				// A repeated section name starts over and replaces the earlier text.
				sections.put(line.substring(1, line.length() - 1).trim().toLowerCase(), section);
			} else if (section != null && line.length() > 0 && !line.startsWith(";")
					&& !line.startsWith("#")) {
				// Lines before the first header, blank lines and comment lines are all dropped.
				section.append(line).append("\r\n");
			}
		}
	}

	/** The section's text, "" when the ini has no such section. */
	public String getValue(String section) {
		StringBuilder text = sections.get(section.toLowerCase());
		return text == null ? "" : text.toString();
	}
}
