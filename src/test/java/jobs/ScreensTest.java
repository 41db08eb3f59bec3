package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens GameScreen draws, walked from the menu into play and back, then where each leads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

    static void go(int state) {
        Emu.call("app.game.GameCanvas", "setNextState", state, true);
        Emu.waitState(state, 3000);
        Emu.sleep(300);
    }

    static int coins() {
        return (Integer) Emu.call(Emu.scene(), "getCoins");
    }

    static boolean dialog() {
        return (Boolean) Emu.call("app.popup.DialogManager", "isActive");
    }

    @Test
    public void a_walkFromMenuIntoPlayAndBack() {
        Emu.start();
        Emu.waitState(5, 40000);
        Emu.sleep(300);
        Emu.key(53);                                   // sound on
        Emu.waitState(3, 3000);
        Emu.key(53);                                   // start: tutorial level 0 loads in 17
        Emu.waitState(17, 3000);
        Emu.sleep(3000);
        assertEquals("17 waits for the player", 17, Emu.state());
        Emu.key(53);
        Emu.waitState(7, 3000);
        Emu.sleep(300);
        Emu.key(53);                                   // closes the first tip
        Emu.key(-7);                                   // unpaid: the scene takes no soft key
        assertEquals(7, Emu.state());
        Emu.set(Emu.scene(), "score", 99999);
        Emu.set(Emu.scene(), "seconds", 1);
        Emu.waitFor(() -> Emu.state() == 19 || Emu.state() == 14, 15000);
        if (Emu.state() == 19) {                       // the unlock dialog leads to the result
            Emu.waitFor(ScreensTest::dialog, 3000);
            Emu.sleep(500);
            Emu.key(53);
            Emu.waitState(14, 5000);
        }
        Emu.sleep(300);
        Emu.key(-6);                                   // next level: 10 loads, then the shop
        Emu.waitState(10, 3000);
        int steps = 0;
        while (Emu.state() == 10) {
            steps = Math.max(steps, (Integer) Emu.get(Emu.hud(), "step"));
            Emu.sleep(10);
        }
        assertEquals(11, Emu.state());
        assertEquals("all loading steps ran before the shop", 7, steps);
        byte[] levels = (byte[]) Emu.get(Emu.hud(), "levels");
        assertEquals(0, levels[0]);
        assertEquals(1, levels[1]);
        Emu.sleep(300);
        Emu.key(-6);                                   // start: 8 steps on into play
        Emu.waitState(8, 3000);
        Emu.waitState(7, 5000);
        go(14);
        Emu.key(-7);                                   // the menu, through dialog 7
        Emu.waitFor(ScreensTest::dialog, 3000);
        Emu.sleep(500);
        Emu.key(-6);
        Emu.waitState(8, 5000);
        Emu.waitState(3, 5000);
    }

    @Test
    public void b_shopCoinArithmetic() {
        go(11);
        Object hud = Emu.hud();
        Emu.call(Emu.scene(), "addCoins", 40 - coins());
        Emu.call(hud, "buy", 0);                       // power 1 for 10
        assertEquals(30, coins());
        assertTrue((Boolean) Emu.call(Emu.scene(), "hasPower", (byte) 1));
        Emu.call(hud, "buy", 0);                       // sold back
        assertEquals(40, coins());
        assertFalse((Boolean) Emu.call(Emu.scene(), "hasPower", (byte) 1));
        int strength = (Integer) Emu.call(Emu.scene(), "getStrength");
        Emu.call(hud, "buy", (Integer) Emu.call(hud, "shopSize"));  // the hook: 30 at level 1
        assertEquals(10, coins());
        assertEquals(strength + 1, Emu.call(Emu.scene(), "getStrength"));
        Emu.call(hud, "buy", 0);                       // 10 left: still enough
        Emu.call(hud, "buy", (Integer) Emu.call(hud, "shopSize"));  // 100 needed, 0 held
        assertEquals(0, coins());
        assertEquals(strength + 1, Emu.call(Emu.scene(), "getStrength"));
        Emu.key(-6);
        Emu.waitState(7, 5000);
        assertTrue("bought powers last into play", (Boolean) Emu.call(Emu.scene(), "hasPower", (byte) 1));
    }

    @Test
    public void c_whereEachScreenLeads() {
        go(12);
        Emu.key(56);
        Emu.key(56);
        Emu.key(53);                                   // pause: the left-handed layout
        assertEquals(true, Emu.get(Emu.hud(), "mirrored"));
        Emu.key(53);
        assertEquals(false, Emu.get(Emu.hud(), "mirrored"));
        Emu.key(-7);                                   // resume
        Emu.waitState(7, 3000);
        go(16);
        Emu.key(53);                                   // paid-items shop: the fee panel
        Emu.waitState(203, 3000);
        Emu.sleep(300);
        Emu.key(-7);                                   // cancelled: back to the shop
        Emu.waitState(16, 3000);
        Emu.key(-7);
        Emu.waitState(7, 3000);
        go(20);
        Emu.key(-7);                                   // trial's end: the menu
        Emu.waitState(3, 5000);
        Emu.key(56);
        Emu.key(53);                                   // help: paged text, one more page
        assertEquals(1, Emu.get(Emu.hud(), "page"));
        Object text = Emu.get(Emu.hud(), "text");
        assertTrue((Integer) Emu.call(text, "getPageCount", true, 1, 0) > 1);
        Emu.key(56);
        assertEquals(2, Emu.call(text, "getPageNumber", true, 1, 0));
        Emu.key(-7);
        assertEquals(0, Emu.get(Emu.hud(), "page"));
        boolean off = (Boolean) Emu.get(Emu.hud(), "soundOff");
        Emu.tap(320, 76 + 3 * 36 + 10);                // sound row
        assertEquals(!off, Emu.get(Emu.hud(), "soundOff"));
        assertEquals(off, Emu.get("app.game.Config", "soundOn"));
        Emu.tap(320, 76 + 6 * 36 + 10);                // exit: dialog 6
        Emu.waitFor(ScreensTest::dialog, 3000);
        assertEquals(6, Emu.call("app.popup.DialogManager", "getDialogId"));
    }
}
