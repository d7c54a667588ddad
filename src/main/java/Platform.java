/*
 * Small platform helpers: a vibration gated by setting 6, and opening a URL followed by leaving
 * the app.
 */
import javax.microedition.lcdui.Display;

public final class Platform {

	public static final boolean vibrateIfEnabled() {
		boolean vibrated = false;
		if (HG.getUserDefinedLevel(6) != 0) {
			vibrated = Display.getDisplay(HG.instance).vibrate(200);
		}

		return vibrated;
	}

	public static void openUrl(String url) {
		if (url != null && url.length() > 0) {
			try {
				HG.instance.platformRequest(url);
			} catch (Exception err) {

			}
		}
		// Runs even for a null or empty URL, so this call always ends the app.
		HG.dispatchCommand(0x1004, 0);
	}

}
