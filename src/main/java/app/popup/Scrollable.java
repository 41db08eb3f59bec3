package app.popup;

/**
 * Implementations move their visible content by one step per call.
 */
public interface Scrollable {
    void scrollUp();

    void scrollDown();
}
