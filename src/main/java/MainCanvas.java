/*
 * Full-screen canvas that hands painting to HG.render and size changes to HG.resize. It forwards
 * key events to InputTracker.queueAction and pointer events to InputTracker.setTouch with codes 2
 * for press, 3 for drag and 1 for release.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

	public MainCanvas() {
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		HG.render(g);
	}

	protected void keyPressed(int keyCode) {
		// true marks a press; keyReleased queues the same key code with false.
		InputTracker.queueAction(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		InputTracker.queueAction(keyCode, false);
	}

	protected void pointerPressed(int x, int y) {
		InputTracker.setTouch(x, y, 2);
	}

	protected void pointerDragged(int x, int y) {
		InputTracker.setTouch(x, y, 3);
	}

	protected void pointerReleased(int x, int y) {
		InputTracker.setTouch(x, y, 1);
	}

	protected void sizeChanged(int w, int h) {
		HG.resize(w, h);
	}
}
