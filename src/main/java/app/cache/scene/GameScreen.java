package app.cache.scene;

import app.game.GameCanvas;
import app.graphics.CellState;
import app.graphics.ImageRotator;
import app.popup.Display2;
import app.text.TextLayout;
import app.text.TextPager;
import app.util.GraphicsUtil;
import game.Player2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The HUD and menu screens on top of the scene: the settings it saves, the boot and pause
 * screens, the fee panel's frame and soft keys, score digits and the scene's overlays.
 */
public final class GameScreen {

    // Save-block addresses (offset << 4 | size) of the two bytes nobody else uses.
    private static final int MIRRORED_ADDR = 1 << 4 | 1;
    private static final int READY_ADDR = 2 << 4 | 1;

    private GameCanvas canvas;
    private MenuGrid mainPanel;
    private boolean mirrored;
    private boolean ready;

    /**
     * Built inside the Display2 constructor, before its slots, random and the resources exist, so
     * nothing here may touch them.
     */
    public GameScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.mainPanel = new MenuGrid();
    }

    public final void load() {
        this.mirrored = Display2.readByte(MIRRORED_ADDR) != 0;
        this.ready = Display2.readByte(READY_ADDR) != 0;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void save() {
        Display2.writeByte((byte) (this.mirrored ? 1 : 0), MIRRORED_ADDR);
        Display2.writeByte((byte) (this.ready ? 1 : 0), READY_ADDR);
        Display2.saveRecord();
    }

    /** Runs on every state change after the new state is set; GameCanvas.lastState is the old one. */
    public final void exitState() {
    }

    public final void enterState() {
    }

    /** Runs every frame in every state, after the state's own drawing. */
    public final void paint(Graphics g) {
    }

    public final void resetTimer() {
    }

    /** Boot loading screen: frame runs from -1 to 124 in steps of 5; only the system font exists yet. */
    public final void startEffect(Graphics g, int frame) {
        g.setColor(0);
        g.fillRect(0, 0, 640, 360);
        int done = frame < 0 ? 0 : frame > 120 ? 120 : frame;
        g.setColor(0xFFFFFF);
        g.drawRect(160, 300, 320, 12);
        g.fillRect(162, 302, 316 * done / 120, 9);
    }

    /** Pause screen while the game is hidden: play resumes on the left soft key (-6). */
    public final void isAvailable(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 640, 360);
        g.setColor(0xFFFFFF);
        g.setFont(Display2.smallFont);
        g.drawString("\u7ee7\u7eed", 4, 356, Graphics.BOTTOM | Graphics.LEFT);
        Display2.registerSlot(-6, 0, 0, 640, 360);
    }

    /** Left soft key of the fee panel: "retry" after a failed request (action 11), else "OK". */
    public final void isNewest(Graphics g) {
        String label = GameCanvas.effects != null && GameCanvas.effects.actionCode == 11 ? "\u91cd\u8bd5" : "\u786e\u5b9a";
        drawSoftKey(g, label, false);
        Display2.registerSlot(-6, 0, 300, 120, 60);
    }

    /** Right soft key of the fee panel. */
    public static void handleUpload(Graphics g, String label) {
        drawSoftKey(g, label, true);
        Display2.registerSlot(-7, 520, 300, 120, 60);
    }

    private static void drawSoftKey(Graphics g, String label, boolean right) {
        if (label == null) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.setFont(Display2.smallFont);
        g.drawString(label, right ? 636 : 4, 356, Graphics.BOTTOM | (right ? Graphics.RIGHT : Graphics.LEFT));
    }

    /**
     * Puts the fee panel's text into the pager, wrapped into lines, with a 200-pixel page so that
     * the panel's isLastPage test can page through it.
     */
    public final void showMessage(int code, int channel, String text) {
        TextPager pager = GameCanvas.effects == null ? null : GameCanvas.effects.pager;
        if (pager == null || text == null) {
            return;
        }
        pager.setText(text);
        pager.wrapLines(20, 200, true, "\\n", null, false, true);
    }

    /** The fee panel: a translucent box with the paged text (mode 3 also pages on the keys). */
    public final void drawRotor(Graphics g, int code, int channel) {
        GraphicsUtil.fillPattern(80, 60, 480, 240, 0, 80);
        TextPager pager = GameCanvas.effects == null ? null : GameCanvas.effects.pager;
        if (pager != null) {
            TextLayout.drawLines(pager, 320, 80, Graphics.TOP | Graphics.HCENTER, true, 5, true, false, 3);
        }
    }

    /** The shop row of in-game item 0, 1 or 2; [1] is its price in diamonds. */
    public final short[] getShopEntry(int item) {
        return Player2.bonusTable[item];
    }

    /** Left-handed HUD: the item column on the left (x 100) instead of the right (x 540). */
    public final boolean isMirrored() {
        return this.mirrored;
    }

    /** In-game HUD, drawn inside the scene's render. */
    public final void draw(Graphics g) {
    }

    public final void updateScore() {
    }

    public final void drawTips(Graphics g, CellState tips) {
    }

    public final void hideMenu() {
    }

    public final void showHint(int item, int side) {
    }

    public final MenuGrid getMainPanel() {
        return this.mainPanel;
    }

    /**
     * Draws the decimal digits of value from x rightwards, each glyphW wide plus gap; digit d is
     * the cell at d * glyphW of the strip. The callers always pass false and 0 for the last two.
     */
    public static void drawNumber(Image strip, int value, int x, int y, int glyphW, int gap, boolean flag, int mode) {
        if (strip == null) {
            return;
        }
        String digits = String.valueOf(Math.abs(value));
        for (int i = 0; i < digits.length(); ++i) {
            Display2.drawImageClipped(strip, x, y, (digits.charAt(i) - '0') * glyphW, 0, glyphW, strip.getHeight());
            x += glyphW + gap;
        }
    }

    /** Outline of the sweep cone from the claw at (x, y) between angles a0 and a1 (degrees, clockwise from the right). */
    public static void drawSweep(Graphics g, int x, int y, int a0, int a1) {
        final int r = 400;
        g.setColor(0xFFFFFF);
        g.drawLine(x, y, x + (ImageRotator.cos(a0) * r >> 16), y + (ImageRotator.sin(a0) * r >> 16));
        g.drawLine(x, y, x + (ImageRotator.cos(a1) * r >> 16), y + (ImageRotator.sin(a1) * r >> 16));
        g.drawArc(x - r, y - r, r << 1, r << 1, -a1, a1 - a0);
    }

    /** Spin effect at the hooked object, frames 0 to 4. */
    public static void drawRotor(int x, int y, int frame) {
    }
}
