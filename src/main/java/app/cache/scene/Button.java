package app.cache.scene;

import app.popup.MainCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * One round button of the ButtonPanel, centred on its position. A selected button opens a row of
 * sub-buttons, one per key-map entry, with key ids 0xFF00 + entry.
 */
public final class Button {

    private static final int SIZE = 48;

    private int index;
    private int keyId;
    private int x;
    private int y;
    private int[] keyMap;
    private boolean selected;

    public Button() {
    }

    public final void setIndex(final int index) {
        this.index = index;
    }

    public final void setKeyId(final int keyId) {
        this.keyId = keyId;
    }

    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public final void setKeyMap(final int[] keyMap) {
        this.keyMap = keyMap;
    }

    public final int[] getKeyMap() {
        return this.keyMap;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /** Draws the button and registers its touch rectangle; a selected one also its sub-buttons. */
    public final void paint(final Graphics graphics) {
        // The button is centred on its position: one at (100, 50) covers x 76-123 and y 26-73.
        final int left = this.x - (SIZE >> 1);
        final int top = this.y - (SIZE >> 1);
        drawCell(graphics, left, top, this.selected);
        MainCanvas.registerSlot(this.keyId, left, top, SIZE, SIZE);
        if (!this.selected || this.keyMap == null) return;
        // The sub-buttons line up from the button towards the middle of the screen.
        final int step = this.x > 320 ? -SIZE : SIZE;
        for (int k = 0; k < this.keyMap.length; k++) {
            final int subLeft = left + step * (k + 1);
            drawCell(graphics, subLeft, top, false);
            // The ids are 0xFF00 + k, where k is the key-map index, not its value.
            MainCanvas.registerSlot(0xFF00 + k, subLeft, top, SIZE, SIZE);
        }
    }

    private static void drawCell(final Graphics graphics, final int left, final int top, final boolean lit) {
        graphics.setColor(lit ? 0xFFCC00 : 0x404040);
        // SIZE - 1 keeps the outline inside the 48-pixel touch rectangle.
        graphics.fillRoundRect(left, top, SIZE - 1, SIZE - 1, 16, 16);
        graphics.setColor(0xFFFFFF);
        graphics.drawRoundRect(left, top, SIZE - 1, SIZE - 1, 16, 16);
    }
}
