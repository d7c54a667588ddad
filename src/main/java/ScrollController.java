/**
 * Feeds slot-machine stakes into GameScreen2 and TileMap totals. splitSlotCoins divides a stake
 * coin by coin between money kept and points passed to addJackpotPoints, following payoutPercent.
 * applyPayoutSetting sets that percentage and resets the running counts the split compares.
 */
public final class ScrollController {

    public static void addJackpotPoints(int delta) {
        // Below 20, the pending amount is handed to TileMap as resource 3 and a new one starts;
        // otherwise deltas accumulate. The pending amount is capped so it plus popularityParts[3]
        // stays within its cap.
        if (GameScreen2.pendingVert < 20) {
            TileMap.addResource(GameScreen2.pendingJackpots, 3);
            GameScreen2.pendingJackpots = delta;
        } else {
            GameScreen2.pendingJackpots += delta;
        }

        if (GameScreen2.pendingJackpots + GameScreen2.popularityParts[3] > GameScreen2.popularityPartCaps[3]) {
            GameScreen2.pendingJackpots = GameScreen2.popularityPartCaps[3] - GameScreen2.popularityParts[3];
        }

        GameScreen2.pendingVert = 40;
    }

    public static void splitSlotCoins(int stake) {
        int payoutShare = 0;
        int keptShare = 0;

        // split the stake between gains and losses according to the current ratio
        for (int i = 0; i < stake; i++) {
            // Keeps kept:paidOut near (100 - p):p. With p = 30 from zero counts, coins go kept,
            // paid, kept, kept, paid. p = 100 pays every coin; p = 0 keeps every coin.
            if (GameScreen2.coinsKept * GameScreen2.payoutPercent <= GameScreen2.coinsPaidOut * (100 - GameScreen2.payoutPercent) &&
                    (GameScreen2.coinsKept != 0 || GameScreen2.coinsPaidOut != 0 || GameScreen2.payoutPercent < 50) &&
                    GameScreen2.payoutPercent != 100) {
                keptShare++;
                GameScreen2.coinsKept++;
            } else {
                payoutShare++;
                GameScreen2.coinsPaidOut++;
            }
        }

        TileMap.addMoney(keptShare);
        addJackpotPoints(payoutShare * 3);
        GameScreen2.gainedTotal += keptShare;
        GameScreen2.salesHistory[GameScreen2.turnCount % 7] += payoutShare;
    }

    public static void applyPayoutSetting() {
        GameScreen2.payoutPercent = BattleMenu.payoutLevel * 10;
        GameScreen2.coinsKept = GameScreen2.coinsPaidOut = 0;
        GameScreen2.inPayoutPanel = false;
        if (GameScreen2.payoutPercent > 50 && GameScreen2.goalJackpots != 0 && !TileMap.hasFlag(16777216)) {
            TileMap.setFlag(16777216);
        }
        if (GameScreen2.payoutPercent < 50 && GameScreen2.goalMoneyEarned != 0 && !TileMap.hasFlag(33554432)) {
            TileMap.setFlag(33554432);
        }
    }

}
