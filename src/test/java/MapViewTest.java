import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Looking around the first level: keys and drags move the view, a tap selects the tile drawn under it. */
public class MapViewTest {

	private static int[] paintGame() {
		Image img = Image.createImage(240, 320);
		GameScreen2.paint(img.getGraphics());
		int[] rgb = new int[240 * 320];
		// Stride 240, so pixel (x, y) is at y * 240 + x.
		img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	private static boolean highlighted(int[] rgb, int x, int y) {
		int p = rgb[y * 240 + x];
		// The red and green bytes of the packed ARGB pixel.
		int r = p >> 16 & 255, g = p >> 8 & 255;
		return g - r > 40; // the selection mark is green over the floor
	}

	@Test
	public void keysDragsAndTapsLookAroundTheMap() {
		GameRun.newCampaign();

		// keys: the cursor goes up and left, the view follows it
		int col = GameScreen2.tileCol, row = GameScreen2.tileRow;
		int camY = GameScreen2.actorY;
		for (int i = 0; i < 4; i++) {
			GameRun.key(GameRun.UP);
		}
		GameRun.frames(20);
		assertTrue("the cursor left its tile", GameScreen2.tileCol != col || GameScreen2.tileRow != row);
		assertTrue("the view scrolled up", GameScreen2.actorY < camY);

		// a drag up and left moves the map with the finger
		int camX = GameScreen2.actorX;
		camY = GameScreen2.actorY;
		GameRun.drag(180, 220, 120, 160);
		GameRun.frames(20);
		assertTrue(GameScreen2.actorX > camX);
		assertTrue(GameScreen2.actorY > camY);

		// a tap on a free floor tile selects the tile that is drawn under the finger
		int tx = -1, ty = -1;
		for (int y = 120; y < 280 && tx < 0; y += 12) {
			for (int x = 20; x < 220 && tx < 0; x += 12) {
				int t = TileMap.screenToTile(x, y), c = t % 128, r = t / 128;
				// Skips points within 60 px (x plus y distance) of the centre 120, 160. The tile
				// must be in the map, walkable, without a building, and in a zone with flag 1.
				if (Math.abs(x - 120) + Math.abs(y - 160) > 60 && c >= 0 && c < TileMap.mapCols && r >= 0
						&& r < TileMap.mapRows && TileMap.isWalkable(c, r) && TileMap.findTileAt(c, r, false) <= 0
						&& TileMap.hasZoneFlag(TileMap.getZoneAt(c, r), 1)) {
					tx = x;
					ty = y;
				}
			}
		}
		assertTrue("a free floor tile on the screen", tx >= 0);
		GameRun.tap(tx, ty);
		// Paused, so the frame painted below matches the state read here.
		HG.instance.pauseApp();
		GameRun.waitUntil("the pause", () -> GameRun.state() == 3);
		// The tile under the cursor point must be the selected tile.
		int t = TileMap.screenToTile(GameScreen2.cursorX, GameScreen2.cursorY);
		assertEquals(t % 128, GameScreen2.tileCol);
		assertEquals(t / 128, GameScreen2.tileRow);
		assertTrue("the selected tile is drawn under the cursor",
				highlighted(paintGame(), GameScreen2.cursorX, GameScreen2.cursorY));

		// the HUD: a jackpot paid from an empty pot slides in the pot bar; the top bar still draws
		ScrollController.addJackpotPoints(0);
		GameScreen2.hudOffsetC = 120;
		assertEquals(0, GameScreen2.popularityParts[3]);
		// The image is not checked: this paint only must not throw.
		paintGame();
	}
}
