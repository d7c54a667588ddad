/** ScrollPanel row marker, painted as the compact stats panel of list entry 0 (LayoutScreen.paintStats). */
public final class Separator {
}
