/** ScrollPanel row: an icon with wrapped text beside it. */
public final class IconText {
    public final short icon;
    public final short frame;
    public final String[] lines;

    public IconText(short icon, short frame, String[] lines) {
        this.icon = icon;
        this.frame = frame;
        this.lines = lines;
    }
}
