import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Graphics and resource helper: screen size, images by id (/gt, /i/<n>.png), colours (/c), fonts (/f).
public final class Layout {
    public static int width;
    public static int height;

    // per image id, from /gt
    private static short[] frameW;
    private static short[] frameH;
    private static short[] refX;
    private static short[] refY;
    private static byte[] groups;
    private static byte[] anchors;
    private static short[] imageOf;   // id whose PNG holds the frames, -1 = no image
    private static short[] glyphs;
    // per PNG (indexed by its id)
    private static Image[] images;
    private static boolean[] wanted;  // requested in the current loading pass
    private static boolean[] kept;    // never dropped by finishLoad

    private static int[] colors;
    private static Font[] fonts;

    // Reads "/gt", "/c" or "/f".
    public static void loadResource(String path) throws IOException {
        Vector rows = readTable(path);
        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            if (!row[0].equals("g")) {
                // count is the highest id + 1. For "3-7" the part after the dash gives 8. A plain
                // "5" has no dash, so indexOf gives -1, the whole token is read and count becomes
                // at least 6. The "g" row holds no id.
                count = Math.max(count, Integer.parseInt(row[0].substring(row[0].indexOf('-') + 1)) + 1);
            }
        }
        // The letter after the leading slash picks the table; any other path is read and ignored.
        switch (path.charAt(1)) {
            case 'g':
                frameW = new short[count];
                frameH = new short[count];
                refX = new short[count];
                refY = new short[count];
                groups = new byte[count];
                anchors = new byte[count];
                imageOf = new short[count];
                images = new Image[count];
                wanted = new boolean[count];
                kept = new boolean[count];
                // Ids without a row keep -1, which hasIcon reports as no image.
                for (int i = 0; i < count; i++) {
                    imageOf[i] = -1;
                }
                for (int i = 0; i < rows.size(); i++) {
                    String[] row = (String[]) rows.elementAt(i);
                    if (row[0].equals("g")) {
                        // A later "g" row replaces the glyph list of an earlier one.
                        glyphs = new short[row.length - 1];
                        for (int j = 1; j < row.length; j++) {
                            glyphs[j - 1] = (short) Integer.parseInt(row[j]);
                        }
                        continue;
                    }
                    int dash = row[0].indexOf('-');
                    // A single id has no dash, so first and last are the same number.
                    int first = Integer.parseInt(dash < 0 ? row[0] : row[0].substring(0, dash));
                    int last = Integer.parseInt(row[0].substring(dash + 1));
                    for (int id = first; id <= last; id++) {
                        frameW[id] = (short) Integer.parseInt(row[1]);
                        frameH[id] = (short) Integer.parseInt(row[2]);
                        refX[id] = (short) field(row, 3, 0);
                        refY[id] = (short) field(row, 4, 0);
                        groups[id] = (byte) field(row, 5, 0);
                        anchors[id] = (byte) field(row, 6, 2);
                        // By default every id of a range draws from the PNG of the range's first
                        // id. A PNG id must be below count, since images is sized by it.
                        imageOf[id] = (short) field(row, 7, first);
                    }
                }
                break;
            case 'c':
                colors = new int[count];
                for (int i = 0; i < rows.size(); i++) {
                    String[] row = (String[]) rows.elementAt(i);
                    colors[Integer.parseInt(row[0])] = Integer.parseInt(row[1], 16);
                }
                break;
            case 'f':
                fonts = new Font[count];
                for (int i = 0; i < rows.size(); i++) {
                    String[] row = (String[]) rows.elementAt(i);
                    fonts[Integer.parseInt(row[0])] = Font.getFont(Integer.parseInt(row[1]),
                            Integer.parseInt(row[2]), Integer.parseInt(row[3]));
                }
                break;
        }
    }

    /**
     * Trailing columns are optional; a short row takes the default.
     */
    private static int field(String[] row, int i, int dflt) {
        return i < row.length ? Integer.parseInt(row[i]) : dflt;
    }

    // The lines of a text resource as tokens, without "#" comments and blank lines.
    private static Vector readTable(String path) throws IOException {
        String text = RandomUtil.readText(path);
        Vector rows = new Vector();
        int start = 0;
        while (start < text.length()) {
            // Lines split on '\n' only, so a '\r' becomes whitespace to the tokenizer. The last
            // line needs no newline.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            // Everything from '#' on is dropped, even inside a token.
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            Vector tokens = new Vector();
            int i = 0;
            while (i < line.length()) {
                while (i < line.length() && line.charAt(i) <= ' ') {
                    i++;
                }
                int j = i;
                while (j < line.length() && line.charAt(j) > ' ') {
                    j++;
                }
                if (j > i) {
                    tokens.addElement(line.substring(i, j));
                }
                i = j;
            }
            // Rows that end up empty are skipped, so row[0] always exists for the callers.
            if (tokens.size() > 0) {
                String[] row = new String[tokens.size()];
                tokens.copyInto(row);
                rows.addElement(row);
            }
        }
        return rows;
    }

    // Requests the images of the groups in mask for this loading pass; finishLoad loads them.
    public static void loadGroup(int mask) {
        // groups holds a bit mask per id. Each id that shares a bit with mask marks its PNG, and
        // several ids may mark the same one.
        for (int id = 0; id < imageOf.length; id++) {
            if ((groups[id] & mask) != 0) {
                wanted[imageOf[id]] = true;
            }
        }
    }

    // Requests one image for this loading pass; keep = never dropped by a later pass.
    public static void loadImage(int id, boolean keep) {
        // kept is only ever set; nothing here clears it.
        wanted[imageOf[id]] = true;
        if (keep) {
            kept[imageOf[id]] = true;
        }
    }

    // Ends a loading pass: loads the requested images and drops the others (they load again when drawn).
    // A pass that requested nothing keeps everything.
    public static void finishLoad() {
        int total = 0;
        for (int i = 0; i < wanted.length; i++) {
            if (wanted[i]) {
                total++;
            }
        }
        // Returning here, before the drop loop, is what keeps every image when nothing was
        // requested.
        if (total == 0) {
            return;
        }
        int done = 0;
        // wanted is cleared as each image loads, so the next pass starts empty. An image neither
        // wanted nor kept is set to null, and load() reads it again on its next draw.
        for (int i = 0; i < wanted.length; i++) {
            if (wanted[i]) {
                load(i);
                wanted[i] = false;
                // This is the percent of requested images done: 3 of 4 gives 75, and the last one
                // always gives 100.
                HG.setLoaderProgress(++done * 100 / total);
            } else if (!kept[i]) {
                images[i] = null;
            }
        }
    }

    /**
     * Images are cached per PNG id. A missing file becomes an unchecked exception naming the path.
     */
    private static Image load(int i) {
        Image img = images[i];
        if (img == null) {
            try {
                img = images[i] = Image.createImage("/i/" + i + ".png");
            } catch (IOException e) {
                throw new RuntimeException("/i/" + i + ".png");
            }
        }
        return img;
    }

    public static boolean hasIcon(int id) {
        return id >= 0 && id < imageOf.length && imageOf[id] >= 0;
    }

    // Frame size; all frames of an image have the same size.
    public static int getSpriteWidth(int id) {
        return frameW[id];
    }

    public static int getSpriteHeight(int id) {
        return frameH[id];
    }

    /**
     * frame is not read, since every frame of an image has the same size.
     */
    public static int frameWidth(int id, int frame) {
        return frameW[id];
    }

    public static int frameHeight(int id, int frame) {
        return frameH[id];
    }

    public static int getSpriteAnchor(int id) {
        return anchors[id];
    }

    public static short partFrame(int part) {
        return glyphs[part];
    }

    // Background colour behind splash image n.
    public static int splashColor(int n) {
        // Splash colours start at colour 32.
        return colors[32 + n];
    }

    public static int getColor(int id) {
        return colors[id];
    }

    // Loading-bar colour, red to green; drawn before /c is read.
    public static int progressColor(int percent) {
        // Red falls from 200 to 0 and green rises from 64 to 192; blue stays 0. So 0 gives
        // 0xC84000, 50 gives 0x648000 and 100 gives 0x00C000. Only 0..100 keeps each channel
        // within its byte.
        return ((100 - percent) * 2 << 16) | ((64 + percent * 128 / 100) << 8);
    }

    public static Font getFont(int id) {
        // Negative ids need no /f table; ids from 0 up need it loaded.
        return id < 0 ? Font.getDefaultFont() : fonts[id];
    }

    public static int fontHeight(int id) {
        return getFont(id).getHeight();
    }

    // Height of the status bar text line (MapRenderer.drawStatusText): one line of font id.
    public static int statusLineHeight(int id) {
        return fontHeight(id);
    }

    public static int stringWidth(String s, Font font) {
        return font.stringWidth(s);
    }

    // Frame of an image with a Graphics anchor; frame | 512 = mirrored.
    public static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
        int w = frameW[id];
        int h = frameH[id];
        // Frame bits 0-3 are the column, bits 4-8 the row and 512 mirrors. Frame 531 (512 + 16 +
        // 3) takes column 3, row 1, mirrored, so the source region starts at (3w, h).
        g.drawRegion(load(imageOf[id]), (frame & 15) * w, (frame >> 4 & 31) * h, w, h,
                (frame & 512) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
    }

    // Frame placed by the image's reference point.
    public static void drawFrame(Graphics g, int x, int y, int id, int frame) {
        // Shifting by the reference point and drawing top-left puts the reference point at (x, y).
        drawSprite(g, x - refX[id], y - refY[id], id, frame, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawSprite(Graphics g, int x, int y, int id) {
        drawFrame(g, x, y, id, 0);
    }

    // Framed box: the skin's quarters are the corners, its middle bands the edges; fillRgb -1 = no fill.
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int skin, int unused, int fillRgb, boolean flag) {
        Image img = load(imageOf[skin]);
        // The skin must be at least 2b by 2b, with four b-by-b corners. Edges sample the b-wide
        // band between the corners, starting at b / 2. The fill starts b / 2 inside so its border
        // sits under the frame. With frame width 16, b = 8 and the fill starts 4 pixels in.
        int b = frameW[skin] / 2;
        if (fillRgb != -1) {
            g.setColor(fillRgb);
            g.fillRect(x + b / 2, y + b / 2, w - b, h - b);
        }
        // Edges span w - 2b and h - 2b. When the box is no larger than 2b, they are skipped and
        // only the corners draw.
        tile(g, img, b / 2, 0, b, b, x + b, y, w - 2 * b, b);
        tile(g, img, b / 2, b, b, b, x + b, y + h - b, w - 2 * b, b);
        tile(g, img, 0, b / 2, b, b, x, y + b, b, h - 2 * b);
        tile(g, img, b, b / 2, b, b, x + w - b, y + b, b, h - 2 * b);
        tile(g, img, 0, 0, b, b, x, y, b, b);
        tile(g, img, b, 0, b, b, x + w - b, y, b, b);
        tile(g, img, 0, b, b, b, x, y + h - b, b, b);
        tile(g, img, b, b, b, b, x + w - b, y + h - b, b, b);
    }

    // Frame 0 repeated to the right over width.
    public static void drawBar(Graphics g, int x, int y, int width, int id) {
        tile(g, load(imageOf[id]), 0, 0, frameW[id], frameH[id], x, y, width, frameH[id]);
    }

    // Repeats the image region (sx, sy, sw, sh) over the box (x, y, w, h), cutting the last pieces.
    private static void tile(Graphics g, Image img, int sx, int sy, int sw, int sh, int x, int y, int w, int h) {
        // sw and sh must be above zero; a non-positive w or h draws nothing.
        for (int j = 0; j < h; j += sh) {
            for (int i = 0; i < w; i += sw) {
                g.drawRegion(img, sx, sy, Math.min(sw, w - i), Math.min(sh, h - j), Sprite.TRANS_NONE,
                        x + i, y + j, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // Non-negative number in the digit image id (frames 0-9).
    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int id) {
        String digits = String.valueOf(value);
        int w = frameW[id];
        if ((anchor & Graphics.HCENTER) != 0) {
            // Each digit is one frame wide. Three digits with w = 8 move x left by 12 for HCENTER
            // and by 24 for RIGHT.
            x -= digits.length() * w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= digits.length() * w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= frameH[id] / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= frameH[id];
        }
        for (int i = 0; i < digits.length(); i++) {
            // The digit's character minus '0' is its frame, 0-9 in the image's first row.
            drawSprite(g, x + i * w, y, id, digits.charAt(i) - '0', Graphics.TOP | Graphics.LEFT);
        }
    }

    // Text in font id (-1 = default font); effect 1 = shadow, 2 = outline, in effectRgb.
    public static void drawText(Graphics g, int x, int y, String s, int font, int anchor, int effect, int rgb, int effectRgb) {
        Font f = getFont(font);
        g.setFont(f);
        // drawString rejects VCENTER, so it is turned into TOP, with y raised by half the font
        // height.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        // The effect is drawn first so the text lies on top of it.
        if (effect == 1) {
            g.setColor(effectRgb);
            g.drawString(s, x + 1, y + 1, anchor);
        } else if (effect == 2) {
            g.setColor(effectRgb);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    public static void fillBackground(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, width, height);
    }

    // Box behind the map's "best place" marker.
    public static void fillMarkerBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(colors[22]);
        g.fillRect(x, y, w, h);
    }
}
