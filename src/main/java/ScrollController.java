public final class ScrollController {

    public static void scrollBy(int delta) {
        if (GameScreen2.pendingVert < 20) {
            TileMap.addResource(GameScreen2.pendingScroll, 3);
            GameScreen2.pendingScroll = delta;
        } else {
            GameScreen2.pendingScroll += delta;
        }

        if (GameScreen2.pendingScroll + GameScreen2.cooldownTimers[3] > GameScreen2.slotTimers[3]) {
            GameScreen2.pendingScroll = GameScreen2.slotTimers[3] - GameScreen2.cooldownTimers[3];
        }

        GameScreen2.pendingVert = 40;
    }

    public static void distributeTicks(int stake) {
        int payoutShare = 0;
        int keptShare = 0;

        // split the stake between gains and losses according to the current ratio
        for (int i = 0; i < stake; i++) {
            if (GameScreen2.hpBonusA * GameScreen2.health <= GameScreen2.hpBonusB * (100 - GameScreen2.health) &&
                    (GameScreen2.hpBonusA != 0 || GameScreen2.hpBonusB != 0 || GameScreen2.health < 50) &&
                    GameScreen2.health != 100) {
                keptShare++;
                GameScreen2.hpBonusA++;
            } else {
                payoutShare++;
                GameScreen2.hpBonusB++;
            }
        }

        TileMap.addScore(keptShare);
        scrollBy(payoutShare * 3);
        GameScreen2.gainedTotal += keptShare;
        GameScreen2.salesHistory[GameScreen2.turnCount % 7] += payoutShare;
    }

    public static void refreshLimits() {
        GameScreen2.health = BattleMenu.slotCap * 10;
        GameScreen2.hpBonusA = GameScreen2.hpBonusB = 0;
        GameScreen2.inPopup = false;
        if (GameScreen2.health > 50 && GameScreen2.lowHealthCause != 0 && !TileMap.hasFlag(16777216)) {
            TileMap.setFlag(16777216);
        }
        if (GameScreen2.health < 50 && GameScreen2.highHealthCause != 0 && !TileMap.hasFlag(33554432)) {
            TileMap.setFlag(33554432);
        }
    }

}
