/*
 * Forwards screen, command, key, touch and paint calls to an optional MenuScreen created by
 * reflection, skipping each call while none is loaded. The active flag is set only from the
 * module's answer to handleCommand and is cleared by deactivate or consumeKey.
 */
import javax.microedition.lcdui.Graphics;

public final class ModuleBridge {
    private static MenuScreen module = null;
    private static boolean active = false;

    public static boolean isActive() {
        // A leftover active flag is ignored while no module is loaded.
        return module != null ? active : false;
    }

    public static void deactivate() {
        active = false;
    }

    // The module is optional; it is only used when its class is present.
    public static void load() {
        try {
            // A missing class or a failed instantiation or cast leaves module null; if start
            // itself throws, module stays assigned.
            if ((module = (MenuScreen) Class.forName("MoreGamesScreen").newInstance()) != null) {
                module.start();
            }
        } catch (Throwable e) {
        }
    }

    public static void handleEvent(GameScreen screen) {
        if (module != null) {
            module.handleEvent(screen);
        }
    }

    public static void updateActive(int command) {
        if (module != null) {
            active = module.handleCommand(command);
        }
    }

    public static void tickModule() {
        if (module != null) {
            module.pause();
        }
    }

    public static void onResume() {
        if (module != null) {
            module.resume();
        }
    }

    public static void paintOverlay(Graphics graphics) {
        if (module != null) {
            module.paint(graphics);
        }
    }

    /**
     * When the module ignores key 9 while active is set, the key counts as consumed and active is
     * cleared, so the next key 9 passes through.
     */
    public static boolean consumeKey(int keyCode) {
        if (module == null) {
            return false;
        } else {
            boolean consumed;
            // Key 9 is swallowed once while the module is active.
            if (!(consumed = module.handleKey(keyCode)) && module != null && keyCode == 9 && active) {
                active = false;
                consumed = true;
            }

            return consumed;
        }
    }

    public static boolean handleTouch(int x, int y) {
        return module == null ? false : module.matches(x, y);
    }

    public static boolean checkSwipe(int releaseX) {
        return module == null ? false : module.hasFlag(releaseX);
    }
}
