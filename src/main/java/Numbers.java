public final class Numbers {
    /** v limited to [0, max]; 0 when max is below 0. */
    public static int clamp(int v, int max) {
        if (v > max) {
            v = max;
        }
        return v < 0 ? 0 : v;
    }
}
