import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    // texts by id (pack << 16) | index, packs 0-3, read from /t: UTF-8, one "id text" a line, "\n" for a line break
    private static Hashtable texts = new Hashtable();
    // texts made at run time get ids from pack 4 on, past every resource id
    private static final int RUNTIME = 4 << 16;
    private static Vector runtime = new Vector();

    // pack 0: the messages the loader may show before load()
    public static void init() throws IOException {
        read(0, 1 << 16);
    }

    // packs 1-3
    public static void load() throws IOException {
        read(1 << 16, RUNTIME);
    }

    private static void read(int from, int to) throws IOException {
        String all = RandomUtil.readText("/t");
        int pos = 0;
        while (pos < all.length()) {
            int end = all.indexOf('\n', pos);
            if (end < 0) {
                end = all.length();
            }
            int space = all.indexOf(' ', pos);
            if (space > pos && space < end) {
                int id = Integer.parseInt(all.substring(pos, space));
                if (id >= from && id < to) {
                    texts.put(new Integer(id), replace(all.substring(space + 1, end), "\\n", "\n"));
                }
            }
            pos = end + 1;
        }
    }

    // "" for an id with no text, also before the texts are read
    public static String getText(int id) {
        if (id >= RUNTIME) {
            return (String) runtime.elementAt(id - RUNTIME);
        }
        String text = (String) texts.get(new Integer(id));
        return text == null ? "" : text;
    }

    // a run-time text; an equal one already made keeps its id
    public static int registerText(String text) {
        int i = runtime.indexOf(text);
        if (i < 0) {
            i = runtime.size();
            runtime.addElement(text);
        }
        return RUNTIME + i;
    }

    // every caller passes false; what true meant is not known
    public static int internText(String text, boolean flag) {
        return registerText(text);
    }

    // one line: line breaks become spaces, the markup "\-" a minus
    public static String format(String text) {
        return replace(replace(text, "\\-", "-"), "\n", " ");
    }

    // the line a horizontally scrolling panel shows
    public static String prepareLine(String text) {
        return format(text);
    }

    // a menu label's text
    public static String normalizeText(String text) {
        return format(text);
    }

    // lines no wider than width: breaks at '\n', and at spaces where a line would be too wide
    public static String[] wrap(String text, Font font, int width) {
        text = replace(text, "\\-", "-");
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            int lineStart = start;
            int lastSpace = -1;
            for (int i = start; i <= end; i++) {
                if (i == end || text.charAt(i) == ' ') {
                    if (lastSpace >= lineStart && font.substringWidth(text, lineStart, i - lineStart) > width) {
                        lines.addElement(text.substring(lineStart, lastSpace));
                        lineStart = lastSpace + 1;
                    }
                    lastSpace = i;
                }
            }
            lines.addElement(text.substring(lineStart, end));
            if (end == text.length()) {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static String replace(String text, String what, String with) {
        int i = text.indexOf(what);
        if (i < 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        while (i >= 0) {
            sb.append(text.substring(from, i)).append(with);
            from = i + what.length();
            i = text.indexOf(what, from);
        }
        return sb.append(text.substring(from)).toString();
    }
}
