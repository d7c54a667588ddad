public final class Utils {
    /** Fractions as numerator/denominator pairs; ScrollPanel eases by [4]/[5] of the distance per frame. */
    public static final int[] factors = {1, 1, 1, 2, 1, 3};
}
