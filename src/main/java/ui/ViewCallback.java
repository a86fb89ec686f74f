/*
 * Contract for a view with modes that shows and clears text and bubbles.
 */
package ui;

public interface ViewCallback {
    void setActive(boolean active, int reason);

    void setMode(int mode);

    int getMode();

    void showText(int type, int time, String message);

    void showBubble(int type, int time, String message);

    void clearText();

    void start();

    void stop();
}
