package app.popup;

/**
 * Receives a numbered dialog's result: confirmed or cancelled.
 */
public interface Scrollable {
    void onConfirm();

    void onCancel();
}
