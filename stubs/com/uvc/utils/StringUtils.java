// Stand-in for the host framework's StringUtils (com.uvc.utils): string helpers for the calendar's
// iCalendar/vCalendar and CSV work (split, replace, escapes, quoted-printable, compact dates).
package com.uvc.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class StringUtils {
    /** Characters a vCalendar property value escapes with a backslash. */
    public static final String SPECIAL_CHARS = ";,\\\n";

    private StringUtils() {
    }

    /** Splits at every sep, keeping empty fields ("a,,b" gives three). */
    public static String[] split(String s, char sep) {
        return s.split(Pattern.quote(String.valueOf(sep)), -1);
    }

    public static String replace(String s, String from, String to) {
        return s.replace(from, to);
    }

    /** Puts esc before every character of chars; a newline is written as esc + 'n'. */
    public static String escape(String value, String chars, char esc) {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (chars.indexOf(c) >= 0) {
                sb.append(esc).append(c == '\n' ? 'n' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Drops each esc and keeps the character after it; with newlines, esc + 'n' becomes a newline. */
    public static String unescape(String value, char esc, boolean newlines) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == esc && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(newlines && (n == 'n' || n == 'N') ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Quoted-printable (RFC 2045) of the value's UTF-8 or ISO-8859-1 bytes. lineBreaks encodes CR
     * and LF as =0D/=0A, softBreaks keeps encoded lines within 76 characters ("=" CRLF).
     */
    public static String encodeQuotedPrintable(String value, boolean utf8, boolean lineBreaks, boolean softBreaks) {
        byte[] bytes = value.getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(bytes.length + 16);
        int lineLength = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            boolean endOfLine = i + 1 == bytes.length || bytes[i + 1] == '\r' || bytes[i + 1] == '\n';
            String piece;
            if ((b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !endOfLine)
                    || (!lineBreaks && (b == '\r' || b == '\n'))) {
                piece = String.valueOf((char) b);
            } else {
                piece = String.format("=%02X", b);
            }
            if (softBreaks && lineLength + piece.length() > 75) {
                sb.append("=\r\n");
                lineLength = 0;
            }
            sb.append(piece);
            lineLength = b == '\n' && piece.length() == 1 ? 0 : lineLength + piece.length();
        }
        return sb.toString();
    }

    /** Decodes =XX escapes and drops soft line breaks; the bytes are read as UTF-8 or ISO-8859-1. */
    public static String decodeQuotedPrintable(String value, boolean utf8) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '=') {
                out.write(c);
            } else if (i + 1 < value.length() && (value.charAt(i + 1) == '\r' || value.charAt(i + 1) == '\n')) {
                i += value.startsWith("\r\n", i + 1) ? 2 : 1;
            } else {
                out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            }
        }
        return new String(out.toByteArray(), utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    /** True when the bytes are well-formed UTF-8 (plain ASCII included). */
    public static boolean isUtf8(byte[] bytes, int offset, int length) {
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            int b = bytes[i] & 0xFF;
            int more = b < 0x80 ? 0 : b >= 0xC2 && b < 0xE0 ? 1 : b >= 0xE0 && b < 0xF0 ? 2 : b >= 0xF0 && b < 0xF5 ? 3 : -1;
            if (more < 0 || i + more >= end) {
                return false;
            }
            for (int k = 1; k <= more; k++) {
                if ((bytes[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += more;
        }
        return true;
    }

    /** yyyyMMdd of the local date. */
    public static String formatDate(Calendar cal) {
        return formatDate(cal, false);
    }

    /** yyyyMMdd of the local date, or with utc the instant as yyyyMMddTHHmmssZ. */
    public static String formatDate(Calendar cal, boolean utc) {
        return utc ? formatDateTime(cal, true) : format(cal, false);
    }

    /** yyyyMMddTHHmmss in local time, or with utc the instant in UTC followed by Z. */
    public static String formatDateTime(Calendar cal, boolean utc) {
        if (!utc) {
            return format(cal, true);
        }
        Calendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(cal.getTimeInMillis());
        return format(gmt, true) + 'Z';
    }

    private static String format(Calendar c, boolean time) {
        String date = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return time ? date + String.format("T%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)) : date;
    }

    /** A value ending in Z is in UTC. */
    public static boolean isUtc(String s) {
        return s != null && s.trim().endsWith("Z");
    }

    /** A date-time (with a T) in UTC. */
    public static boolean isUtcDateTime(String s) {
        return isUtc(s) && s.indexOf('T') > 0;
    }

    /**
     * Reads yyyyMMdd[THHmm[ss]][Z] (separators such as '-', ':' or ' ' are skipped) in the zone
     * named by tz, in UTC for a trailing Z, else in the default zone; null when it has no full date.
     */
    public static Date parseDate(String s, String tz) {
        if (s == null) {
            return null;
        }
        String digits = s.replaceAll("[^0-9]", "");
        if (digits.length() < 8) {
            return null;
        }
        TimeZone zone = isUtc(s) ? TimeZone.getTimeZone("GMT") : tz != null ? TimeZone.getTimeZone(tz) : TimeZone.getDefault();
        Calendar c = new GregorianCalendar(zone);
        c.clear();
        c.set(num(digits, 0, 4), num(digits, 4, 6) - 1, num(digits, 6, 8), num(digits, 8, 10), num(digits, 10, 12), num(digits, 12, 14));
        return c.getTime();
    }

    public static Date parseDateTime(String s, String tz) {
        return parseDate(s, tz);
    }

    private static int num(String digits, int from, int to) {
        return digits.length() >= to ? Integer.parseInt(digits.substring(from, to)) : 0;
    }
}
