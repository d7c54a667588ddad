/** ScrollPanel row: two icon + amount pairs, each drawn only when its amount is above 0. */
public final class AmountPair {
    public final short firstIcon;
    public final short firstAmount;
    public final short secondIcon;
    public final short secondAmount;

    public AmountPair(short firstIcon, short firstAmount, short secondIcon, short secondAmount) {
        this.firstIcon = firstIcon;
        this.firstAmount = firstAmount;
        this.secondIcon = secondIcon;
        this.secondAmount = secondAmount;
    }

    /** The rating a building adds and its decor level, with their icons 78 and 79. */
    public AmountPair(short ratingGain, short decorLevel) {
        // The rating goes in the first slot and the decor level in the second, and each half is
        // hidden on its own when it is not above 0.
        this((short) 78, ratingGain, (short) 79, decorLevel);
    }
}
