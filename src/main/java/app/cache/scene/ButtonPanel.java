package app.cache.scene;

import st.LevelController;
import app.popup.MainCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * The control panel the player taps: three buttons at fixed screen
 * coords (612,332), (612,28), (28,332), each with a selected state and
 * an associated key map.
 *
 * Key ids 0xFF00..0xFF03 look up the selected button's key map,
 * 0xFFF0..0xFFF2 toggle a button, and 0x0FFFFFFF deselects all buttons
 * when the last tap lies on the screen.
 */
public final class ButtonPanel {

    private Button[] buttons;

    public final void init() {
        this.buttons = new Button[3];
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i] = new Button();
            this.buttons[i].setIndex(i);
            // Each button's key id is 0xFFF0 plus its index, so the toggle case in onKeyEvent
            // recovers the index by subtracting 0xFFF0.
            this.buttons[i].setKeyId(i + 0xFFF0);
        }
        this.buttons[0].setPosition(612, 332);
        this.buttons[1].setPosition(612, 28);
        this.buttons[2].setPosition(28, 332);
        // Button 1 gets no key map, and its selected state is never toggled, so a direction lookup
        // never reaches it through selection.
        this.buttons[0].setKeyMap(new int[] {5, 8});
        this.buttons[2].setKeyMap(new int[] {2, 4, 3});
    }

    public final void paint(final Graphics graphics) {
        if (this.buttons == null) return;
        for (int i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i] != null) this.buttons[i].paint(graphics);
        }
    }

    /** Returns -1 if nothing consumed, else the value mapped by the
     *  selected button, or 7 when the middle button is pressed. */
    public final int onKeyEvent(final int keyId) {
        switch (keyId) {
            case 0xFF00: case 0xFF01: case 0xFF02: case 0xFF03: {
                final int dir = keyId - 0xFF00;
                // The stored last tap position is reset so the following 0x0FFFFFFF event cannot
                // deselect buttons from a stale tap.
                LevelController.lastX = -1;
                LevelController.lastY = -1;
                for (int i = 0; i < this.buttons.length; i++) {
                    if (this.buttons[i] != null && this.buttons[i].isSelected()) {
                        // Button 0 has only two entries, so a direction past its key map maps to
                        // nothing.
                        if (dir >= this.buttons[i].getKeyMap().length) return -1;
                        return this.buttons[i].getKeyMap()[dir];
                    }
                }
                break;
            }
            case 0xFFF0: case 0xFFF1: case 0xFFF2: {
                LevelController.lastX = -1;
                LevelController.lastY = -1;
                final int idx = keyId - 0xFFF0;
                for (int i = 0; i < this.buttons.length; i++) {
                    if (this.buttons[i] != null) {
                        if (i == idx) {
                            // Button 1 acts as a momentary press and is never selected; buttons 0
                            // and 2 toggle and are mutually exclusive.
                            if (i != 1) this.buttons[i].setSelected(!this.buttons[i].isSelected());
                        } else if (i != 1 && this.buttons[i].isSelected()) {
                            this.buttons[i].setSelected(false);
                        }
                    }
                }
                if (idx == 1) return 7;
                break;
            }
            case 0x0FFFFFFF: {
                // Deselection happens only when the last tap lies within the 640x360 screen; after
                // a reset to -1 the test fails and nothing changes.
                if (MainCanvas.inBounds(LevelController.lastX, LevelController.lastY, 0, 0, 640, 360)) {
                    for (int i = 0; i < this.buttons.length; i++) {
                        if (this.buttons[i] != null && this.buttons[i].isSelected()) {
                            this.buttons[i].setSelected(false);
                        }
                    }
                    LevelController.lastX = -1;
                    LevelController.lastY = -1;
                }
                break;
            }
        }
        return -1;
    }
}
