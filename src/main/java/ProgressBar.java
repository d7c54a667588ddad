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
        Renderer.drawImage(g, this.x, this.y + 6, 323, 0);
        Renderer.drawFrame(g, this.x + this.width, this.y + 6, 323, 1, 24);
        TouchAreas.set(TouchAreas.decreaseButton, this.x - 18, this.y - 6, Renderer.imageWidth(323) + 36, Renderer.imageHeight(323) + 24);
        TouchAreas.set(TouchAreas.increaseButton, this.x + this.width - 18 - Renderer.imageWidth(323), this.y - 6, Renderer.imageWidth(323) + 36, Renderer.imageHeight(323) + 24);
        // x and y now hold the track's left edge and width
        x = this.x + 12 + Renderer.imageWidth(323);
        y = this.width - 24 - 2 * Renderer.imageWidth(323);
        g.setColor(0);
        g.fillRect(x, this.y, y, 36);
        int innerWidth = y - 12;
        int fillX = x + 6;
        int fillY = this.y + 6;
        int fillWidth = innerWidth * Settings.level / Settings.maxLevel;
        if (Settings.level > 0) {
            g.setColor(2865664);
            g.fillRect(fillX, fillY, fillWidth, 24);
            g.setColor(6999628);
            g.drawLine(fillX, fillY, fillX + fillWidth - 1, fillY);
            g.setColor(1999360);
            g.drawLine(fillX, fillY + 24 - 1, fillX + fillWidth - 1, fillY + 24 - 1);

            for (int segment = 1; segment < Settings.level; ++segment) {
                g.setColor(6999628);
                g.drawLine(fillX + segment * fillWidth / Settings.level, fillY + 2, fillX + segment * fillWidth / Settings.level, fillY + 24 - 2);
            }
        }

        Renderer.drawStretched(g, x, this.y, y, 322);
        TouchAreas.set(TouchAreas.slider, x, this.y - 12, y, Renderer.imageHeight(322) + 24);
        // reused for the value label: width, x and y
        fillX = Renderer.imageWidth(65) + Renderer.imageWidth(62) * Utils.digitCount(Settings.level * 10);
        fillY = this.x + this.width / 2 - fillX / 2;
        fillWidth = this.y;
        Renderer.drawNumber(g, fillY, fillWidth + 6, Settings.level * 10, 20, 62);
        Renderer.drawImage(g, fillY + Renderer.imageWidth(62) * Utils.digitCount(Settings.level * 10), fillWidth + 6, 65, 4);
    }
}
