public interface Handler {
    void start();

    void handleKeyPress(int keyCode);

    void handleKeyRelease(int keyCode);

    void handleKeyRepeat(int keyCode);

    void setPosition(int x, int y);

    void stop();

    void pause();

    void reset();
}
