/** ScrollPanel row: an icon and a percentage bar drawn on track image 322. */
public final class BarItem {
    public final short icon;
    public final short frame;
    public final int barImage = 322;
    public final int percent;

    public BarItem(short icon, short frame, int percent) {
        this.icon = icon;
        this.frame = frame;
        this.percent = percent;
    }
}
