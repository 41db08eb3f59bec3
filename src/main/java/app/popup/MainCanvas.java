/*
 * Full-screen canvas that drives the game frame by frame: run repaints at most once per 70 ms, and
 * each paint calls the GameCanvas logic's onTick and paint. Key and pointer callbacks only record
 * input in static fields, namely ids, digit bit masks, the pointer position and touch slots
 * registered through registerSlot, and paint consumes and clears them after the logic has run. The
 * static drawing helpers use graphics, which is non-null only while paint runs, so they work only
 * from inside the logic's frame calls. The class also holds angle tables read by loadTables and a
 * 46-byte save block that loadRecord fills and the packed read and write helpers address.
 */
package app.popup;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import app.game.GameCanvas;
import app.game.STA;
import app.game.ProgressTimer;

public final class MainCanvas extends FullCanvas implements Runnable {

    public static Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Copied from activeId in paint after onTick, so a press shows here for one frame; 268435455
     * when none.
     */
    public static int lastKey;
    public static int pressedId;
    public static int releasedId;
    /**
     * Latest press since the previous frame; paint resets it every frame.
     */
    private static int activeId;
    public static int frameCounter;
    /**
     * Bit n stands for digit n from GameCanvas.keyToDigit: heldMask stays set from press until the
     * frame that handles the release, pressMask lasts one frame, and releaseMask queues releases
     * for paint.
     */
    private static int heldMask;
    private static int pressMask;
    private static int releaseMask;
    private static boolean initialized;
    /**
     * Parallel arrays: slotIds[i] owns the rectangle at index i of slotX, slotY, slotW and slotH.
     */
    private static int[] slotIds;
    private static short[] slotX;
    private static short[] slotY;
    private static short[] slotW;
    private static short[] slotH;
    public static int pointerX;
    public static int pointerY;
    /**
     * Set by hideNotify, cleared by the resume press in paint or by setSuspended; together with
     * resetRequested it turns paint into the pause screen.
     */
    private static boolean hidden;
    private static boolean resetRequested;
    public static Graphics graphics;
    private static Sprite sprite;
    private static Image spriteImage;
    private static GameCanvas logic;
    private static Random random;
    /**
     * Filled by loadTables; angleOf reads tangentLimits[a] as the largest slope, scaled by 1024,
     * that still maps to angle a.
     */
    private static int[] angleValues;
    private static int[] tangentLimits;
    /**
     * Null until loadRecord runs; the read and write helpers and saveRecord all need it.
     */
    private static byte[] saveData;

    static {
        smallFont.getHeight();
    }

    public MainCanvas() {
        logic = new GameCanvas(this);
        // 268435455 is the no-input sentinel used throughout.
        lastKey = 268435455;
        pressedId = 268435455;
        releasedId = 268435455;
        activeId = 268435455;
        frameCounter = 0;
        heldMask = 0;
        pressMask = 0;
        releaseMask = 0;
        initialized = false;
        slotIds = new int[45];
        slotX = new short[45];
        slotY = new short[45];
        slotW = new short[45];
        slotH = new short[45];
        clearSlots();
        random = new Random(System.currentTimeMillis());
        // With resetRequested true, the first hide turns later paints into the pause screen.
        setSuspended(true);
        getWidth();
        getHeight();
    }

    public static void clearSlots() {
        // 268435455 marks an empty slot / no key
        for (int i = 0; i < slotIds.length; ++i) {
            slotIds[i] = 268435455;
        }

        pressedId = 268435455;
        lastKey = 268435455;
        heldMask = 0;
    }

    /**
     * Updates the slot already holding slotId or takes the first free one; index 0 is never handed
     * out, so 44 slots are usable and -2 means all are taken. Coordinates are cut to short.
     */
    public static int registerSlot(int slotId, int x, int y, int w, int h) {
        int i;
        for (i = 1; i < slotIds.length; ++i) {
            if (slotIds[i] == slotId) {
                slotX[i] = (short) x;
                slotY[i] = (short) y;
                slotW[i] = (short) w;
                slotH[i] = (short) h;
                return i;
            }
        }

        for (i = 1; i < slotIds.length; ++i) {
            if (slotIds[i] == 268435455) {
                slotIds[i] = slotId;
                slotX[i] = (short) x;
                slotY[i] = (short) y;
                slotW[i] = (short) w;
                slotH[i] = (short) h;
                return i;
            }
        }

        return -2;
    }

    /**
     * Each pass repaints synchronously, then sleeps in 10 ms steps until 70 ms after the pass
     * began, so a slow frame gets no extra wait. An exception escaping the loop calls
     * notifyDestroyed on STA.instance.
     */
    public final synchronized void run() {
        try {
            while (true) {
                long frameEnd = System.currentTimeMillis() + 70L;
                this.repaint();
                this.serviceRepaints();

                while (frameEnd > System.currentTimeMillis()) {
                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            STA.instance.notifyDestroyed();
        }
    }

    public final void showNotify() {
    }

    /**
     * Either value clears hidden; true lets a later hide show the pause screen.
     */
    public static void setSuspended(boolean suspended) {
        resetRequested = suspended;
        hidden = false;
    }

    public final void hideNotify() {
        // Only the first hide reaches onPause until paint clears hidden again.
        if (!hidden) {
            hidden = true;
            if (logic != null) {
                logic.onPause();
            }
        }

    }

    /**
     * Restarts frameCounter; digit keys also set their bit in pressMask and heldMask.
     */
    protected final void keyPressed(int i) {
        activeId = i;
        pressedId = i;
        frameCounter = 0;
        int digit;
        if ((digit = GameCanvas.keyToDigit(i)) > -1) {
            pressMask |= 1 << digit;
            heldMask |= 1 << digit;
        }

    }

    public final void sizeChanged(int i, int j) {
    }

    /**
     * Only queues the bit; paint clears heldMask after the logic has run, so a press and release
     * within one frame still count as held for that frame.
     */
    protected final void keyReleased(int i) {
        releasedId = i;
        int digit;
        if ((digit = GameCanvas.keyToDigit(i)) > -1) {
            releaseMask |= 1 << digit;
        }

    }

    /**
     * The logic sees the raw point first; then the first slot containing it, edges included,
     * becomes the pressed id, or none when every slot misses.
     */
    protected final void pointerPressed(int x, int y) {
        logic.onPointerPressed(x, y);
        frameCounter = 0;
        pointerX = x;
        pointerY = y;
        activeId = 268435455;
        pressedId = 268435455;

        int i;
        for (i = 0; i < slotIds.length; ++i) {
            if (slotIds[i] != 268435455 && x >= slotX[i] && y >= slotY[i] && x <= slotX[i] + slotW[i] && y <= slotY[i] + slotH[i]) {
                activeId = slotIds[i];
                pressedId = slotIds[i];
                break;
            }
        }

    }

    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * The scan doesn't stop at a match, so where slots overlap the highest matching index sets
     * releasedId.
     */
    protected final void pointerReleased(int i, int j) {
        logic.onPointerReleased(i, j);

        for (int slot = 0; slot < slotIds.length; ++slot) {
            if (slotIds[slot] != 268435455 && i >= slotX[slot] && j >= slotY[slot] && i <= slotX[slot] + slotW[slot] && j <= slotY[slot] + slotH[slot]) {
                releasedId = slotIds[slot];
            }
        }

    }

    public final void paint(Graphics g) {
        graphics = g;
        // A 10x10 placeholder backs the shared Sprite that drawSprite borrows.
        if (sprite == null) {
            spriteImage = Image.createImage(10, 10);
            sprite = new Sprite(spriteImage);
        }

        graphics.setClip(0, 0, 640, 360);
        graphics.setFont(smallFont);

        int i;
        // While paused, slots are cleared, the pause screen is drawn and the frame's input is
        // dropped; only a press with id -6 leaves this state and calls onResume.
        if (hidden && resetRequested) {
            clearSlots();
            ProgressTimer.drawPauseScreen();
            if (activeId == -6) {
                hidden = false;
                if (logic != null) {
                    logic.onResume();
                }
            }

            activeId = 268435455;
            releasedId = 268435455;
            pressedId = 268435455;
            return;
        }

        // onTick sees this frame's pressMask but the previous frame's lastKey; the new press
        // reaches lastKey only afterwards, for logic.paint and the next onTick.
        logic.onTick();
        lastKey = activeId;
        activeId = 268435455;

        for (i = 0; i < 20; ++i) {
            pressMask &= ~(1 << i);
        }

        logic.paint(graphics);
        ++frameCounter;
        // A release ends the press: both ids return to the sentinel once this frame has seen them.
        if (releasedId != 268435455) {
            releasedId = 268435455;
            pressedId = 268435455;
        }

        for (i = 0; i < 20; ++i) {
            if ((releaseMask >> i & 1) > 0) {
                releaseMask &= ~(1 << i);
                heldMask &= ~(1 << i);
            }
        }

        // Nulled so that graphics is only non-null while a frame is drawn.
        graphics = null;
    }

    public static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 640, 360);
    }

    // Picks the colour for the next fills without drawing anything.
    public static void setBrushColor(int color) {
        graphics.setColor(color);
    }

    /**
     * Draws the w by h region of image starting at (x, y) onto the screen at (cx, cy) by shifting
     * the image and narrowing the clip. Example: x=20, cx=100 draws the image at 80, so column 20
     * lands at 100; the old clip is restored afterwards.
     */
    public static void drawImageClipped(Image image, int cx, int cy, int x, int y, int w, int h) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(cx, cy, w, h);
        graphics.drawImage(image, cx - x, cy - y, 20);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Transform 0 draws directly with the top-left anchor 20; other transforms borrow the shared
     * Sprite with the whole image as one frame, then restore the placeholder and identity
     * transform so the Sprite keeps no reference to the image.
     */
    public static void drawSprite(Image image, int x, int y, int transform) {
        int trans = transform;
        int anchor = 20;
        int py = y;
        int px = x;
        Image img = image;
        if (trans == 0) {
            graphics.drawImage(img, px, py, anchor);
        } else {
            int width = img.getWidth();
            int height = img.getHeight();
            sprite.setImage(img, width, height);
            sprite.setTransform(trans);
            sprite.setPosition(px, py);
            sprite.paint(graphics);
            sprite.setImage(spriteImage, 10, 10);
            sprite.setTransform(0);
        }

    }

    /**
     * Example: mask 7 yields 0 to 7 from the low three bits.
     */
    public static int randomMasked(int mask) {
        return Math.abs(random.nextInt()) & mask;
    }

    /**
     * The stream must hold 91 then 90 unsigned shorts in that order; tangentLimits[90] is not read
     * from it, and errors are passed on unchanged through rethrow.
     */
    public static void loadTables(DataInputStream stream) {
        try {
            angleValues = new int[91];
            tangentLimits = new int[91];

            int i;
            for (i = 0; i < 91; ++i) {
                angleValues[i] = stream.readUnsignedShort();
            }

            for (i = 0; i < 90; ++i) {
                tangentLimits[i] = stream.readUnsignedShort();
            }

            tangentLimits[90] = Integer.MAX_VALUE;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Example: dx=-4, dy=2 gives ratio 512; if index a is the first limit at or above 512, the
     * result is 180 - a. A slope above every limit falls back to 90 or 270, like dx=0.
     */
    public static int angleOf(int dx, int dy) {
        if (dx == 0) {
            return dy >= 0 ? 90 : 270;
        } else {
            // slope in 1/1024 units, matched against the tangent table
            int ratio = Math.abs((dy << 10) / dx);

            for (int angle = 0; angle < 90; ++angle) {
                if (ratio <= tangentLimits[angle]) {
                    if (dy >= 0) {
                        return dx > 0 ? angle : 180 - angle;
                    } else {
                        return dx > 0 ? 360 - angle : 180 + angle;
                    }
                }
            }

            return dy >= 0 ? 90 : 270;
        }
    }

    /**
     * Example: nextIndex(4, 5, b) wraps to 0; previousIndex(0, 5, b) wraps to 4.
     */
    public static int nextIndex(int i, int n, boolean b) {
        if (++i >= n) {
            i = 0;
        }

        return i;
    }

    public static int previousIndex(int i, int n, boolean b) {
        if (--i < 0) {
            i = n - 1;
        }

        return i;
    }

    /**
     * Half-open rectangle: with rx=10, rw=5, px 10 to 14 are inside and 15 is not.
     */
    public static boolean inBounds(int px, int py, int rx, int ry, int rw, int rh) {
        if (px < rx) {
            return false;
        } else if (py < ry) {
            return false;
        } else if (px >= rx + rw) {
            return false;
        } else {
            return py < ry + rh;
        }
    }

    /**
     * Writes record 1 from saveData, so loadRecord must have run first; every exception is dropped
     * without trace.
     */
    public static void saveRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("GoldMinerIII_v1", true)) == null) {
                return;
            }

            store.setRecord(1, saveData, 0, saveData.length);
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }

    public static void loadRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("GoldMinerIII_v1", true)) == null) {
                return;
            }

            // An empty store gets a zeroed 46-byte record, which as the store's first record takes
            // id 1, the id read here and written by saveRecord.
            if (store.getNumRecords() == 0) {
                saveData = null;
                saveData = new byte[46];
                store.addRecord(saveData, 0, 46);
            } else {
                saveData = null;
                saveData = store.getRecord(1);
            }

            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Ignores the low 4 size bits and uses only the offset above them; offsets of 46 and beyond
     * read 0.
     */
    public static byte readByte(int addr) {
        addr >>= 4;
        return addr < 46 ? saveData[addr] : 0;
    }

    // addr packs the byte count in its low 4 bits and the offset above them
    public static int readPacked(int addr, int index) {
        int size = addr & 15;
        addr >>= 4;
        int value = 0;
        int pos;
        // Offset is base + index*size. Example: addr (10<<4)|2 = 162 with index 3 reads bytes 16
        // and 17.
        if ((pos = addr + index * size) >= 46) {
            return 0;
        } else {
            for (int n = 0; pos < 46; ++n) {
                if (n >= size) {
                    break;
                }

                // Little-endian: byte n goes to bits 8n, and bytes past 46 are left out.
                value |= (255 & saveData[pos]) << (n << 3);
                ++pos;
            }

            // Sizes 1 and 2 are sign-extended through the byte and short casts; larger sizes
            // return as assembled.
            if (size <= 1) {
                return (byte) value;
            } else {
                return size <= 2 ? (short) value : value;
            }
        }
    }

    public static void writeByte(byte b, int i) {
        i >>= 4;
        if (i < 46) {
            saveData[i] = b;
        }

    }

    /**
     * Mirror of readPacked, with len as the element index, writing val low byte first. Example:
     * addr (5<<4)|2 = 82, len 1, val 0x1234 writes 0x34 at 7 and 0x12 at 8.
     */
    public static void writePacked(int val, int addr, int len) {
        int size = addr & 15;
        addr >>= 4;
        int pos;
        if ((pos = addr + len * size) >= 46) {
            return;
        }

        for (int n = 0; pos < 46 && n < size; val >>= 8) {
            saveData[pos] = (byte) (255 & val);
            ++n;
            ++pos;
        }

    }

    /**
     * The generic cast is erased, so a checked throwable leaves loadTables as is without being
     * declared, and the return value is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
