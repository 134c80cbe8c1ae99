package app.core;

public final class StringUtil {
    /**
     * Thay mọi chỗ có key trong s bằng value.
     */
    public static String replace(String s, String key, String value) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        int pos;
        while ((pos = s.indexOf(key, from)) >= 0) {
            out.append(s.substring(from, pos)).append(value);
            from = pos + key.length();
        }
        return out.append(s.substring(from)).toString();
    }

    // Names the copies use.
    public static String format(String s, String key, String value) { return replace(s, key, value); }
}
