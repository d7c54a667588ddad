/**
 * Takes integer-coded key press, release and repeat events, a two-value position, and start, stop,
 * pause and reset calls.
 */
public interface Handler {
    void start();

    void handleKeyPress(int entry);

    void handleKeyRelease(int entry);

    void handleKeyRepeat(int entry);

    void setPosition(int setting, int entry);

    void stop();

    void pause();

    void reset();
}
