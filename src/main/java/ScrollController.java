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

    public static void distributeTicks(int ticks) {
        int lostRes = 0;
        int gainRes = 0;

        // split the ticks between gains and losses according to the current ratio
        for (int i = 0; i < ticks; i++) {
            if (GameScreen2.gainCount * GameScreen2.health <= GameScreen2.lossCount * (100 - GameScreen2.health) &&
                    (GameScreen2.gainCount != 0 || GameScreen2.lossCount != 0 || GameScreen2.health < 50) &&
                    GameScreen2.health != 100) {
                gainRes++;
                GameScreen2.gainCount++;
            } else {
                lostRes++;
                GameScreen2.lossCount++;
            }
        }

        TileMap.addScore(gainRes);
        scrollBy(lostRes * 3);
        GameScreen2.gainedTotal += gainRes;
        GameScreen2.lossHistory[GameScreen2.turnCount % 7] += lostRes;
    }

    public static void refreshLimits() {
        GameScreen2.health = BattleMenu.slotCap * 10;
        GameScreen2.gainCount = GameScreen2.lossCount = 0;
        GameScreen2.inPopup = false;
        if (GameScreen2.health > 50 && GameScreen2.highLevelTrigger != 0 && !TileMap.hasFlag(16777216)) {
            TileMap.setFlag(16777216);
        }
        if (GameScreen2.health < 50 && GameScreen2.lowLevelTrigger != 0 && !TileMap.hasFlag(33554432)) {
            TileMap.setFlag(33554432);
        }
    }

}
