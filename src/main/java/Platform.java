import javax.microedition.lcdui.Display;

public final class Platform {

	public static final boolean vibrate2() {
		boolean sucFlag = false;
		if (HG.getUserDefinedLevel(6) != 0) {
			sucFlag = Display.getDisplay(HG.instance).vibrate(200);
		}

		return sucFlag;
	}

	public static void openUrl(String url) {
		if (url != null && url.length() > 0) {
			try {
				HG.instance.platformRequest(url);
			} catch (Exception err) {

			}
		}
		HG.dispatchCommand(0x1004, 0);
	}

}
