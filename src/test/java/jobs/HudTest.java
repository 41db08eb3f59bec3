/*
 * Drives the game into play once for the whole class, then checks the HUD against the popup
 * canvas's touch-area tables. The checks cover the layout and its mirrored form, saving and
 * loading settings, the pause screen and the fee panel's soft keys. Every test shares the one
 * running game, so each puts back any setting it changes.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HUD in play, its settings, the pause screen and the fee panel. */
public class HudTest {

    @BeforeClass
    public static void intoPlay() {
        // Each centre key (53) moves the game on to the next awaited state; the sleeps give it
        // time before it accepts the next key.
        Emu.start();
        Emu.waitState(5, 40000);
        Emu.sleep(300);
        Emu.key(53);
        Emu.waitState(3, 3000);
        Emu.key(53);
        Emu.waitState(17, 3000);
        Emu.sleep(2500);
        Emu.key(53);
        Emu.waitState(7, 3000);
        Emu.sleep(300);
        Emu.key(53);                                   // closes the first tip
    }

    /** Left edge of the touch area registered under id, or -1. */
    static int areaX(int id) {
        // slotIds and slotX are parallel arrays: the first index holding id gives its x, so a
        // duplicate id later in the table is never reported.
        int[] ids = (int[]) Emu.get("app.popup.MainCanvas", "slotIds");
        short[] xs = (short[]) Emu.get("app.popup.MainCanvas", "slotX");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return xs[i];
            }
        }
        return -1;
    }

    @Test
    public void mirroredLayoutMovesTheAreas() {
        Object hud = Emu.hud();
        Emu.sleep(200);
        // Unmirrored, area 49 is at x 500 and area -5 at 0; mirrored, 49 and 51 move to 60 and -5
        // moves to 540.
        assertEquals(500, areaX(49));
        assertEquals(0, areaX(-5));
        Emu.set(hud, "mirrored", true);
        Emu.sleep(300);
        assertEquals(60, areaX(49));
        assertEquals(60, areaX(51));
        assertEquals(540, areaX(-5));
        Emu.set(hud, "mirrored", false);
    }

    @Test
    public void settingsAreSavedAndLoaded() {
        Object hud = Emu.hud();
        Emu.set(hud, "mirrored", true);
        Emu.set(hud, "soundOff", true);
        Emu.call(hud, "save");
        Emu.set(hud, "mirrored", false);
        Emu.set(hud, "soundOff", false);
        // The record is reloaded before load so the values come from what save stored, not from
        // the fields just cleared.
        Emu.call("app.popup.MainCanvas", "loadRecord");
        Emu.call(hud, "load");
        assertEquals(true, Emu.get(hud, "mirrored"));
        assertEquals(true, Emu.get(hud, "soundOff"));
        // 29 << 4 | 1 is 465; the byte under that key reads 1 after saving the true settings.
        assertEquals((byte) 1, Emu.call("app.popup.MainCanvas", "readByte", 29 << 4 | 1));
        Emu.set(hud, "mirrored", false);
        Emu.set(hud, "soundOff", false);
        // Saving the cleared settings again stops the stored values from carrying into later
        // tests.
        Emu.call(hud, "save");
    }

    @Test
    public void pauseScreenResumesOnTheLeftSoftKey() {
        // Calling hideNotify directly puts up the pause screen, whose resume area sits at x 0 like
        // the left soft key.
        Emu.call(Emu.canvas(), "hideNotify");
        Emu.sleep(300);
        assertEquals(true, Emu.get("app.popup.MainCanvas", "hidden"));
        assertEquals(0, areaX(-6));
        Emu.key(-6);
        Emu.sleep(200);
        assertEquals(false, Emu.get("app.popup.MainCanvas", "hidden"));
        assertEquals(7, Emu.state());
    }

    @Test
    public void feePanelShowsItsTextAndSoftKeys() {
        Emu.call(Emu.get("app.game.GameCanvas", "effects"), "requestFee", 1);
        Emu.waitState(203, 3000);
        Emu.sleep(300);
        Object pager = Emu.get(Emu.get("app.game.GameCanvas", "effects"), "pager");
        assertTrue((Integer) Emu.call(pager, "getLineCount") > 0); // how many lines depends on the machine's CJK font
        assertEquals(0, areaX(-6));
        assertEquals(520, areaX(-7));
        Emu.key(-7);                                   // cancelled: back to play
        Emu.waitState(7, 3000);
    }
}
