package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import java.util.Arrays;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A level of the scene (st.LevelController) played in state 7, then the rules it rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLevelTest {
    private static Object scene;

    static boolean b(Object t, String field) {
        return (Boolean) Emu.get(t, field);
    }

    static Object claw() {
        return Emu.get(scene, "claw");
    }

    static Object[] sprites() {
        return (Object[]) Emu.get(scene, "sprites");
    }

    static boolean tip(int n) {
        return (Boolean) Emu.call(Emu.get(scene, "slotBoard"), "isFlaggedAt", n);
    }

    /** Stops the game loop from running the scene (a state nothing draws), or lets it run again. */
    static void run(boolean on) {
        Emu.set("app.game.GameCanvas", "state", on ? 7 : 99);
        Emu.sleep(on ? 0 : 150);
    }

    static void steps(int... steps) {
        for (int step : steps) {
            Emu.call(scene, "handleCommand", step);
        }
    }

    /** Enters world 0's first level with the steps its loading screen runs. */
    static void enter(boolean tipsSeen) {
        Emu.start();
        Emu.waitFor(() -> Emu.state() != 0 && Emu.state() != 6, 40000);
        scene = Emu.scene();
        run(false);
        Emu.set(scene, "mode", (byte) 1);
        steps(2, 3, 4, 5, 6, 9);
        if (tipsSeen) {
            Arrays.fill((byte[]) Emu.get(Emu.get(scene, "slotBoard"), "counts"), (byte) 0);
        }
        steps(20);
        Emu.waitState(7, 3000);
    }

    /** Puts a treasure's centre on the ray from the claw's pivot at this angle and distance. */
    static void place(Object enemy, int angle, int dist) {
        int cx = Emu.num(claw(), "posX") + (int) Math.round(dist * Math.cos(Math.toRadians(angle)));
        int cy = Emu.num(claw(), "posY") + (int) Math.round(dist * Math.sin(Math.toRadians(angle)));
        Emu.call(enemy, "setPosition", cx - Emu.num(enemy, "armor"), cy - Emu.num(enemy, "ammo"));
        Emu.call(enemy, "setCenter", cx, cy);
    }

    static Object enemyOfLevel(int level) {
        for (Object o : sprites()) {
            if (o != null && Emu.num(o, "level") == level && b(o, "visible")) {
                return o;
            }
        }
        throw new AssertionError("no level " + level);
    }

    /** Waits for the claw at home and the score popups gone, then clears the combo. */
    static void settle() {
        Emu.waitFor(() -> Emu.num(claw(), "phase") == 0 && ((Object[]) Emu.get(scene, "overlays"))[0] == null, 20000);
        Emu.sleep(300);
        Emu.call(claw(), "resetCounter");
    }

    /** Fires, and lays the treasure on the line just ahead of the claw once its angle is fixed. */
    static void fire(Object enemy) {
        settle();
        Emu.key(53);
        Emu.waitFor(() -> Emu.num(claw(), "phase") == 1, 2000);
        place(enemy, (Integer) Emu.call(claw(), "getCurrentY"), Emu.num(claw(), "speed") + 50);
    }

    static void fireAt(Object enemy) {
        fire(enemy);
        Emu.waitFor(() -> Emu.num(claw(), "phase") == 0, 20000);
    }

    static int overlay() {
        Object first = ((Object[]) Emu.get(scene, "overlays"))[0];
        return first == null ? -1 : Emu.num(first, "kind");
    }

    @Test
    public void a_playsTheFirstLevelThrough() {
        enter(false);
        Object w = claw();
        assertTrue(tip(0) && b(w, "paused"));
        assertEquals(60, Emu.num(scene, "seconds"));
        assertEquals(500, Emu.num(scene, "goal"));
        Emu.key(53); // closes tip 0 and fires
        assertFalse(tip(0));
        Emu.waitFor(() -> Emu.num(claw(), "phase") == 0, 20000);
        int lane = Emu.num(w, "index");
        Emu.sleep(300);
        assertTrue(lane != Emu.num(w, "index")); // the claw swings
        // a catch reels in by 10 - 2 * weight a tick (gold of level 5: weight 3) and scores its score
        Object gold = enemyOfLevel(5);
        settle();
        int before = Emu.num(scene, "score");
        fire(gold);
        Emu.waitFor(() -> Emu.num(claw(), "phase") == -1, 3000);
        assertEquals(Emu.num(gold, "tag"), Emu.num(w, "targetId"));
        run(false);
        int length = Emu.num(w, "speed");
        Emu.call(w, "update");
        assertEquals(length - 4, Emu.num(w, "speed"));
        run(true);
        // the claw home, the catch is taken in the same tick (after its sound)
        Emu.waitFor(() -> Emu.num(claw(), "phase") == 0 && !b(gold, "visible"), 20000);
        Emu.waitFor(() -> Emu.num(scene, "score") == before + 250, 5000);
        // the clock runs out short of the goal: the lose overlay, then state 14
        Emu.set(scene, "seconds", 2);
        Emu.waitFor(() -> b(scene, "finished"), 4000);
        assertEquals(0, Emu.num(scene, "seconds"));
        Emu.waitFor(() -> overlay() == 11, 3000);
        Emu.waitState(14, 10000);
    }

    @Test
    public void b_reachingTheGoalWinsAndUnlocksTheNextLevel() {
        enter(true);
        Emu.set(scene, "score", Emu.num(scene, "goal"));
        Emu.set(scene, "seconds", 1);
        Emu.waitFor(() -> b(scene, "finished"), 4000);
        Emu.waitFor(() -> overlay() == 10, 3000);
        assertEquals(4, Emu.num(Emu.get(scene, "hero"), "mode"));
        Emu.waitState(19, 10000);
        Emu.waitFor(ScreensTest::dialog, 3000);
        Emu.sleep(500);
        Emu.key(-6); // the unlock note's OK, then the result
        Emu.waitState(14, 3000);
    }

    @Test
    public void c_scoresByKindWithPowers() {
        enter(true);
        Emu.call(scene, "clearPowers");
        Emu.call(scene, "addPower", (byte) 1); // +20%
        int s0 = Emu.num(scene, "score");
        fireAt(enemyOfLevel(5));
        Emu.waitFor(() -> Emu.num(scene, "score") == s0 + 250 * 120 / 100, 5000);
        // power 8 takes a treasure below level 7 on contact: no hook, no reel
        Emu.call(scene, "addPower", (byte) 8);
        Object small = enemyOfLevel(1);
        int s1 = Emu.num(scene, "score");
        fireAt(small);
        assertFalse(b(small, "visible"));
        Emu.waitFor(() -> Emu.num(scene, "score") == s1 + 30 * 120 / 100, 5000);
        // level 20 pays 100..999, and 500 more with power 5
        Emu.call(scene, "addPower", (byte) 5);
        Emu.call(scene, "removePower", (byte) 8);
        Object bag = enemyOfLevel(1);
        Emu.call(bag, "setLevel", 20);
        int s2 = Emu.num(scene, "score");
        fireAt(bag);
        Emu.waitFor(() -> Emu.num(scene, "score") > s2, 5000);
        int gain = Emu.num(scene, "score") - s2;
        assertTrue(gain + "", gain >= 600 && gain <= 1499);
    }

    @Test
    public void d_clockTakesWholeSecondsAndCarriesTheRest() {
        enter(true);
        run(false);
        Emu.set(scene, "seconds", 60);
        Emu.set(scene, "remainder", 400L);
        Emu.set(scene, "lastTick", System.currentTimeMillis() - 1700);
        Emu.call(scene, "tick");
        assertEquals(58, Emu.num(scene, "seconds"));
        long rest = (Long) Emu.get(scene, "remainder");
        assertTrue(rest + "", rest >= 100 && rest < 200);
        Emu.set(scene, "lastTick", System.currentTimeMillis() - 950);
        Emu.call(scene, "tick");
        assertEquals(57, Emu.num(scene, "seconds"));
        // while paused the clock stands still and the paused span is not charged later
        Emu.set(scene, "paused", true);
        Emu.set(scene, "lastTick", System.currentTimeMillis() - 5000);
        Emu.call(scene, "tick");
        assertEquals(57, Emu.num(scene, "seconds"));
    }

    @Test
    public void e_goalIsTheRoundedShareOfTheTreasure() {
        enter(true);
        int total = 0;
        for (Object o : sprites()) {
            total += o == null ? 0 : Emu.num(o, "score");
        }
        assertEquals(590, total);
        assertEquals(500, Emu.num(scene, "goal")); // 590 * 90% = 531 -> 500
        run(false);
        Emu.set(scene, "world", (byte) 2);
        Emu.set(scene, "goal", 0);
        steps(6);
        assertEquals(600, Emu.num(scene, "goal")); // 590 * 110% = 649 -> 600
        Emu.set(scene, "world", (byte) 0);
    }

    @Test
    public void f_coneCollectsWhatReachesIntoIt() {
        enter(true);
        Object w = claw();
        Emu.waitFor(() -> Emu.num(claw(), "phase") == 0, 20000);
        Emu.key(51);
        assertTrue(b(scene, "sweepActive"));
        Emu.call(w, "setPaused", true);
        Emu.set(w, "index", 25); // 90 degrees: straight down
        Emu.call(w, "moveInDirection", 90);
        Object[] s = sprites();
        for (Object o : s) {
            place(o, 270, 150); // above the miner, out of the cone
        }
        Emu.call(s[0], "setRadius", 10);
        place(s[0], 90, 160); // dead ahead
        Emu.call(s[1], "setRadius", 33);
        place(s[1], 126, 150); // centre outside, circle reaches in
        Emu.call(s[2], "setRadius", 5);
        place(s[2], 126, 150); // centre and circle outside
        place(s[3], 100, 150);
        Emu.call(s[3], "setVisible", false); // already taken
        Emu.key(53);
        int[] targets = (int[]) Emu.get(scene, "targets");
        Arrays.sort(targets);
        assertEquals(Arrays.toString(new int[] {Emu.num(s[0], "tag"), Emu.num(s[1], "tag")}), Arrays.toString(targets));
        Emu.waitFor(() -> !b(scene, "sweepActive"), 10000);
        assertFalse(b(s[0], "visible") || b(s[1], "visible"));
        assertTrue(b(s[2], "visible"));
    }

    @Test
    public void g_tipsShowOneAtATimeAndCloseOnTheirKeys() {
        enter(false);
        Emu.key(53); // tip 0 closes on fire
        Emu.call(scene, "showTip", (byte) 3);
        assertTrue(tip(3) && b(scene, "paused"));
        Emu.call(scene, "showTip", (byte) 1); // not while tip 3 is up
        assertFalse(tip(1));
        Emu.key(50); // not tip 3's key
        assertTrue(tip(3));
        Emu.key(49); // key 1 closes tip 3 and buys the first +60 s free
        assertFalse(tip(3) || b(scene, "paused"));
        assertTrue(Emu.num(scene, "seconds") > 60);
        Emu.call(scene, "showTip", (byte) 1);
        assertTrue(tip(1));
        Emu.key(50);
        assertFalse(tip(1));
    }

    @Test
    public void h_itemsCostCoinsOrShowNotEnough() {
        enter(true);
        Emu.set(scene, "world", (byte) 1); // past the free tutorial levels
        Object hud = Emu.hud();
        int price = ((Number) java.lang.reflect.Array.get(Emu.call(hud, "getShopEntry", 0), 1)).intValue();
        Emu.set(scene, "coins", price - 1);
        int secs = Emu.num(scene, "seconds");
        Emu.key(49);
        assertEquals(secs, Emu.num(scene, "seconds"));
        assertEquals(price - 1, Emu.num(scene, "coins"));
        assertEquals(17, overlay()); // "not enough"
        Emu.set(scene, "coins", price);
        Emu.key(49);
        assertTrue(Emu.num(scene, "seconds") >= secs + 59);
        assertEquals(0, Emu.num(scene, "coins"));
        // key 2 sends the charge up the line: the hooked rock is blown off, and scores nothing
        Object rock = enemyOfLevel(9);
        Emu.set(scene, "coins", 1000);
        fire(rock);
        Emu.waitFor(() -> Emu.num(claw(), "targetId") == Emu.num(rock, "tag"), 3000);
        int score = Emu.num(scene, "score");
        Emu.key(50);
        Emu.waitFor(() -> !b(rock, "visible"), 5000);
        assertEquals(-1, Emu.num(claw(), "targetId"));
        Emu.sleep(1000);
        assertEquals(score, Emu.num(scene, "score"));
        Emu.set(scene, "world", (byte) 0);
    }

    /** Loads the first map of stage index n and returns its hazard. */
    static Object hazard(int stage) {
        run(false);
        Emu.set(scene, "stage", (byte) stage);
        steps(5, 6);
        return Emu.get(scene, "target");
    }

    @Test
    public void i_stageHazardsAct() {
        enter(true);
        // 21, searchlight: the treasure is unseen (alpha 0) but where the light passes
        assertEquals(21, Emu.num(hazard(3), "kind"));
        boolean seen = false;
        for (Object o : sprites()) {
            assertEquals(0, Emu.num(o, "shield"));
        }
        for (int k = 0; k < 40 && !seen; k++) {
            Emu.call(scene, "tick");
            for (Object o : sprites()) {
                seen |= Emu.num(o, "shield") == 50;
            }
        }
        assertTrue(seen);
        // 24: every treasure wanders; the marker itself goes after its first update
        assertEquals(24, Emu.num(hazard(2), "kind"));
        for (Object o : sprites()) {
            assertNotNull(Emu.get(o, "effect"));
        }
        Emu.call(scene, "tick");
        assertNull(Emu.get(scene, "target"));
        // 22, lava: a throw that reaches the end of the line empty raises it 30
        Object lava = hazard(4);
        Object w = claw();
        int y = Emu.num(lava, "y");
        Emu.call(w, "setPaused", false);
        Emu.call(w, "setPhase", 1);
        Emu.call(w, "setSpeed", 305);
        Emu.call(scene, "tick");
        assertEquals(y - 30, Emu.num(lava, "y"));
        // 23, lightning: the bolt stuns a claw it touches
        Object bolt = hazard(1);
        assertEquals(23, Emu.num(bolt, "kind"));
        Emu.call(w, "setPhase", 0);
        Emu.call(w, "setPaused", true);
        Emu.call(w, "setSpeed", 100);
        Emu.call(w, "moveInDirection", 90);
        run(true);
        Emu.waitFor(() -> {
            Emu.set(bolt, "x", 318);
            return Emu.num(claw(), "stunTimer") > 0;
        }, 5000);
    }

    @Test
    public void j_bonusCreatureHoldsTheTreasureUntilHit() {
        enter(true);
        run(false);
        Emu.set(scene, "level", (byte) 1); // a bonus stage in the trial
        steps(4, 5, 6);
        Object[] s = sprites();
        Object creature = s[0];
        assertEquals("Creature", creature.getClass().getSimpleName());
        for (int k = 1; k < s.length; k++) {
            assertFalse(b(s[k], "active"));
        }
        run(true);
        Emu.sleep(500);
        assertFalse(b(scene, "finished"));
        settle();
        Emu.key(53);
        Emu.waitFor(() -> {
            Emu.call(creature, "setPosition", Emu.num(claw(), "cx"), Emu.num(claw(), "cy"));
            Emu.call(creature, "setCenter", Emu.num(claw(), "cx"), Emu.num(claw(), "cy"));
            return Emu.num(creature, "energy") < 5;
        }, 3000);
        assertEquals(-1, Emu.num(claw(), "phase")); // bounced
        Emu.waitFor(() -> Emu.num(creature, "timer") > 0, 5000);
        int out = 0;
        for (int k = 1; k < s.length; k++) {
            out += b(s[k], "active") ? 1 : 0;
        }
        assertTrue(out + "", out == Emu.num(creature, "timer") && out <= 2);
    }

    @Test
    public void k_unpaidTrialStopsOnLevelTwo() {
        enter(true);
        run(false);
        Emu.set(scene, "level", (byte) 2);
        steps(4, 5, 6, 9);
        run(true);
        int secs = Emu.num(scene, "seconds");
        Emu.sleep(1500);
        assertEquals(secs, Emu.num(scene, "seconds")); // no clock for the unpaid
        Emu.key(53); // the first key asks for the fee instead of firing
        Emu.waitState(203, 3000);
        assertEquals(0, Emu.num(claw(), "phase"));
    }
}
