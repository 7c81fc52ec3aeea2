/*
 * Static string helpers that hold no state. The number parsers swallow every exception and fall
 * back to zero. getWebMessage combines getParseString with a split at "=" to turn a link already
 * cut at "?" into a PuddingWebMessage. replace is the literal, non-regex substitution that
 * getMsgformat and the entity decoder are built on.
 */
package com.eltarix.pudding.util;

import com.eltarix.pudding.web.PuddingWebMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * String helpers: number parsing with a 0 fallback, zero padding, "{0}" message templates, URL
 * encoding and splitting of the query strings the web pages send.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * A null, empty or unparsable value gives 0.
	 */
	public static int StringToInt(String str) {
		try {
			// The catch also takes the NullPointerException of a null str; "12.5" and values
			// beyond the int range give 0 as well.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long StringToLong(String str) {
		try {
			// The same fallback applies: null, blank or out-of-range text gives 0.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static double StringToDouble(String str) {
		try {
			// Double.parseDouble also accepts forms such as "1e3" and "NaN".
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	public static String intToString(int value) {
		return String.valueOf(value);
	}

	public static String longToString(long value) {
		return String.valueOf(value);
	}

	/**
	 * Pads value with leading zeros to length digits: (7, 2) gives "07", (2012, 4) gives "2012".
	 * A value with more digits than length is returned whole.
	 */
	public static String getZeroString(int value, int length) {
		StringBuilder sb = new StringBuilder(String.valueOf(value));
		// Runs zero times when the digits already reach length, so the value is never cut.
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * Puts arg where the template has "{0}".
	 */
	public static String getMsgformat(String msg, String arg) {
		return getMsgformat(msg, new String[] { arg });
	}

	/**
	 * Puts args[i] where the template has "{i}". Quotes in the template are kept as they are.
	 */
	public static String getMsgformat(String msg, String[] args) {
		if (msg == null || args == null) {
			return msg;
		}
		String rtn = msg;
		// Arguments are substituted one index after another on the growing result, so an argument
		// that itself contains "{1}" is replaced by args[1] in the next pass; a null argument
		// becomes "".
		for (int i = 0; i < args.length; i++) {
			rtn = replace(rtn, "{" + i + "}", args[i] == null ? "" : args[i]);
		}
		return rtn;
	}

	/**
	 * UTF-8 URL encoding; a space becomes "+". A null value gives "".
	 */
	public static String getUrlEncodeString(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback that returns the raw text is not
			// expected to run.
			return str;
		}
	}

	/**
	 * Splits str at every character of delimiter and drops empty parts, so "a=1&&b=2" by "&" gives
	 * "a=1" and "b=2". A null string, or one with no parts, gives null.
	 */
	public static String[] getParseString(String str, String delimiter) {
		if (str == null || delimiter == null) {
			return null;
		}
		// Each character of delimiter is a separator on its own, so "&=" splits at either one.
		StringTokenizer st = new StringTokenizer(str, delimiter);
		int count = st.countTokens();
		if (count == 0) {
			return null;
		}
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = st.nextToken();
		}
		return result;
	}

	/**
	 * Builds the message of a "action?name=value&..." link already split at "?": the first part is
	 * the action name and the later parts, joined again with "?", hold the parameters, so
	 * "request", "url=terms", "a=1" gives url "terms?a=1". Values stay URL-encoded as sent, and a
	 * name without "=" gets "". A null or empty array gives null.
	 */
	public static PuddingWebMessage getWebMessage(String[] pars) {
		if (pars == null || pars.length == 0) {
			return null;
		}
		PuddingWebMessage webMessage = new PuddingWebMessage(pars[0]);
		StringBuilder query = new StringBuilder();
		for (int i = 1; i < pars.length; i++) {
			// Later parts are rejoined with "?" because the earlier split removed every "?",
			// including any inside a parameter value.
			if (i > 1) {
				query.append('?');
			}
			query.append(pars[i]);
		}
		String[] params = getParseString(query.toString(), "&");
		if (params != null) {
			for (String param : params) {
				int eq = param.indexOf('=');
				// A bare name such as "flag" is stored with an empty value.
				if (eq < 0) {
					webMessage.setParamValue(param, "");
				} else {
					// Only the first "=" splits, so "q=a=b" gives the name "q" and the value
					// "a=b".
					webMessage.setParamValue(param.substring(0, eq), param.substring(eq + 1));
				}
			}
		}
		return webMessage;
	}

	/**
	 * Replaces every occurrence of from with to, without regular expressions. A null source is
	 * returned as null.
	 */
	public static String replace(String src, String from, String to) {
		// An empty from returns src, because indexOf would match at every position and never
		// advance.
		if (src == null || from == null || from.length() == 0 || to == null) {
			return src;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int pos;
		// The search resumes after each match, so matches never overlap and the inserted text is
		// never rescanned: "aaa" with "aa" to "b" gives "ba".
		while ((pos = src.indexOf(from, start)) >= 0) {
			sb.append(src, start, pos).append(to);
			start = pos + from.length();
		}
		sb.append(src.substring(start));
		return sb.toString();
	}

	/**
	 * Turns the HTML entities of server text back into characters: &amp;quot; gives ", and
	 * &amp;#39;, &amp;apos;, &amp;lt;, &amp;gt;, &amp;nbsp; and &amp;amp; likewise. &amp;amp; goes
	 * last, so "&amp;amp;lt;" gives "&amp;lt;".
	 */
	public static String replaceForQuotAndSoMore(String str) {
		if (str == null) {
			return null;
		}
		String rtn = str;
		rtn = replace(rtn, "&quot;", "\"");
		rtn = replace(rtn, "&#39;", "'");
		rtn = replace(rtn, "&apos;", "'");
		rtn = replace(rtn, "&lt;", "<");
		rtn = replace(rtn, "&gt;", ">");
		rtn = replace(rtn, "&nbsp;", " ");
		rtn = replace(rtn, "&amp;", "&");
		return rtn;
	}
}
