// Backend stand-in: a tiny JSON reader/writer over plain java.util types (objects are LinkedHashMap,
// arrays ArrayList, numbers Long or Double), so the store holds only JDK types.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON by recursive descent with a cursor i over s, and writes maps, collections and
 * strings back, any other value by its toString. parse rejects leftover non-space text, but input
 * cut off early throws StringIndexOutOfBoundsException from charAt.
 */
public class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    public static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        j.ws();
        if (j.i != text.length()) throw j.error();
        return v;
    }

    public static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            if (close('}')) return m;
            do {
                ws();
                String k = string();
                ws();
                if (s.charAt(i++) != ':') throw error();
                m.put(k, value());
            } while (next('}'));
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            if (close(']')) return l;
            do {
                l.add(value());
            } while (next(']'));
            return l;
        }
        if (c == '"') return string();
        for (Object w : new Object[]{true, false, null}) {
            if (s.startsWith(String.valueOf(w), i)) {
                i += String.valueOf(w).length();
                return w;
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error();
        // An integer of up to 18 digits becomes a Long, so 12 gives Long 12. A fraction, an
        // exponent or 19 digits gives a Double, so 1e3 gives 1000.0.
        return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    // skips the opening bracket; true when the container is empty
    private boolean close(char end) {
        i++;
        ws();
        if (s.charAt(i) != end) return false;
        i++;
        return true;
    }

    // after an element: true on ',', false on the closing bracket
    private boolean next(char end) {
        ws();
        char c = s.charAt(i++);
        if (c == ',') return true;
        if (c != end) throw error();
        return false;
    }

    private String string() {
        if (s.charAt(i++) != '"') throw error();
        StringBuilder sb = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c == '\\') {
                c = s.charAt(i++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + i + ": " + s.substring(0, Math.min(s.length(), 200)));
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            for (Object v : (Collection<?>) o) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, v);
            }
            sb.append(']');
        } else if (o instanceof String) {
            quote(sb, (String) o);
        } else {
            sb.append(o);
        }
    }

    private static void quote(StringBuilder sb, String v) {
        sb.append('"');
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
