import javax.microedition.lcdui.Graphics;

/** The optional menu module ModuleBridge loads by name (MoreGamesScreen). */
public interface MenuScreen {
    /** Once after loading. */
    void start();

    /** A menu is being built; the module may add its items to it. */
    void handleEvent(GameScreen screen);

    /** Command group 0x6000; true while the module's own screen is shown. */
    boolean handleCommand(int command);

    /** Every frame while the module's screen is shown, and per frame in game level 1. */
    void pause();

    /** On entering game level 1 or 3. */
    void resume();

    void paint(Graphics g);

    /** HG action codes. */
    boolean handleKey(int action);

    /** Pointer press or release. */
    boolean matches(int x, int y);

    /** Pointer release x (a swipe compares it with the x at press). */
    boolean hasFlag(int x);
}
