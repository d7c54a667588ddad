/*
 * Draws a horizontal slider for BattleMenu.payoutLevel out of BattleMenu.payoutSteps. It has a
 * sprite 323 cap at each end, a black track between them with a segmented fill in proportion to
 * the level, and the level times ten as a centred number. Each paint also records the decrease,
 * increase and slider touch regions from the position it was given.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private int x = 0;
    private int width;
    private int y = 0;

    public ProgressBar(int width) {
        this.x = 0;
        this.width = width;
    }

    public final void paint(Graphics g, int x, int y) {
        this.x = x;
        this.y = y;
        Layout.drawFrame(g, this.x, this.y + 6, 323, 0);
        Layout.drawSprite(g, this.x + this.width, this.y + 6, 323, 1, 24);
        TouchRegions.setRegion(TouchRegions.decreaseRegion, this.x - 18, this.y - 6, Layout.getSpriteWidth(323) + 36, Layout.getSpriteHeight(323) + 24);
        TouchRegions.setRegion(TouchRegions.increaseRegion, this.x + this.width - 18 - Layout.getSpriteWidth(323), this.y - 6, Layout.getSpriteWidth(323) + 36, Layout.getSpriteHeight(323) + 24);
        // x and y now hold the track's left edge and width
        x = this.x + 12 + Layout.getSpriteWidth(323);
        // The track leaves 12 px plus one cap width at each end: width 300 with a 30 px cap starts
        // the track at x + 42 and makes it 216 px wide.
        y = this.width - 24 - 2 * Layout.getSpriteWidth(323);
        g.setColor(0);
        g.fillRect(x, this.y, y, 36);
        int innerWidth = y - 12;
        int fillX = x + 6;
        int fillY = this.y + 6;
        // The fill sits 6 px inside the track on each side and scales with the level, so an inner
        // width of 204 at level 3 of 5 gives 204 * 3 / 5 = 122 px; payoutSteps must be non-zero.
        int fillWidth = innerWidth * BattleMenu.payoutLevel / BattleMenu.payoutSteps;
        if (BattleMenu.payoutLevel > 0) {
            g.setColor(2865664);
            g.fillRect(fillX, fillY, fillWidth, 24);
            g.setColor(6999628);
            g.drawLine(fillX, fillY, fillX + fillWidth - 1, fillY);
            g.setColor(1999360);
            g.drawLine(fillX, fillY + 24 - 1, fillX + fillWidth - 1, fillY + 24 - 1);

            // Draws one divider per level boundary: 122 px at level 3 puts them at 40 and 81.
            for (int segment = 1; segment < BattleMenu.payoutLevel; ++segment) {
                g.setColor(6999628);
                g.drawLine(fillX + segment * fillWidth / BattleMenu.payoutLevel, fillY + 2, fillX + segment * fillWidth / BattleMenu.payoutLevel, fillY + 24 - 2);
            }
        }

        Layout.drawBar(g, x, this.y, y, 322);
        TouchRegions.setRegion(TouchRegions.sliderRegion, x, this.y - 12, y, Layout.getSpriteHeight(322) + 24);
        // reused for the value label: width, x and y
        fillX = Layout.getSpriteWidth(65) + Layout.getSpriteWidth(62) * MapRenderer.countDigits(BattleMenu.payoutLevel * 10);
        fillY = this.x + this.width / 2 - fillX / 2;
        fillWidth = this.y;
        Layout.drawNumber(g, fillY, fillWidth + 6, BattleMenu.payoutLevel * 10, 20, 62);
        Layout.drawFrame(g, fillY + Layout.getSpriteWidth(62) * MapRenderer.countDigits(BattleMenu.payoutLevel * 10), fillWidth + 6, 65, 4);
    }
}
