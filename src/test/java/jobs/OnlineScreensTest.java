package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online screens against the stand-in server, walked from the menu, then where each leads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineScreensTest {
    /**
     * Shared across the ordered tests. Each test starts from where the previous one left the game.
     */
    private static Object fx, table;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        String base = Emu.server();
        for (int i = 1; i <= 9; i++) {                 // nine other players: more than the list's 7 rows
            // Player i uploads a score of i * 100 named Pi, so P9 (900) is both the newest and the
            // highest. readAllBytes waits until the server has stored it.
            new URL(base + "invoke/uploadData.m?_uid=&_score=" + i * 100 + "&_dataValue=P" + i).openStream().readAllBytes();
        }
        Emu.start();
        Emu.waitState(5, 40000);
        // Set after start so every online screen uses this server.
        Emu.set("game.net.Config", "serverAddress", base);
        fx = Emu.get("app.game.GameCanvas", "effects");
        table = Emu.get(fx, "rankTable");
        Emu.sleep(300);
        Emu.key(53);
        Emu.waitState(3, 3000);
    }

    static void list() {
        Emu.key(-3);                                   // left beside the menu
        Emu.waitState(60003, 3000);
        // smsResult 1 marks the list as loaded.
        Emu.waitFor(() -> Emu.num(fx, "smsResult") == 1, 5000);
    }

    static Vector<?> page() {
        return (Vector<?>) Emu.get(Emu.call(Emu.get("game.net.AppInfo", "instance"), "getGameView"), "items");
    }

    static boolean pageSays(String start) {
        for (Object item : page()) {
            // String.valueOf turns an item without text into "null" instead of throwing.
            if (String.valueOf(((Hashtable<?, ?>) item).get("text")).startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names start a_, b_, c_ because NAME_ASCENDING runs them in that order. b_ reuses the menu
     * state a_ leaves, and c_ challenges the row b_ selects.
     */
    @Test
    public void a_walkListChallengeGiveUpUploadAndPortal() {
        list();
        assertTrue(Emu.get(Emu.get(fx, "entryData"), "player") != null);   // the user's info came first
        Object rows = Emu.get(Emu.get(fx, "entryData"), "shopItems");
        assertEquals(9, Emu.num(table, "total"));
        assertEquals("P9", Emu.get(Array.get(rows, 0), "dataValue"));   // the newest upload first
        Emu.key(-6);                                   // challenge the first row
        Emu.waitState(60004, 3000);
        Emu.waitFor(() -> Emu.num(fx, "challengeIndex") == 1, 5000);
        // The first row is P9, so the opponent's score is 900.
        assertEquals(900, Emu.num(Emu.get(Emu.get(fx, "entryData"), "channel"), "score"));
        Emu.key(-6);                                   // give up
        Emu.waitState(60005, 3000);
        Emu.waitFor(() -> Emu.num(fx, "purchaseType") == 1, 5000);
        Emu.key(-7);
        Emu.waitState(60003, 3000);
        Emu.key(-7);
        Emu.waitState(3, 3000);

        Emu.key(-4);                                   // right beside the menu: the portal
        Emu.waitFor(() -> pageSays("欢迎"), 5000);
        Emu.sleep(300);
        // 56 is the 8 key (down) and 53 the 5 key (select).
        Emu.key(56);                                   // from the first link to the second: profile
        Emu.key(53);
        Emu.waitFor(() -> pageSays("昵称"), 5000);
        Emu.key(-7);
        // Leaving the portal turns online mode off.
        assertEquals(false, Emu.get("game.net.AppInfo", "online"));

        assertTrue(upload(1234).contains("本次 1234 分"));
        assertEquals(14, Emu.state());
    }

    /** The level's result with this score, uploaded from its menu; gives the server's reply. */
    static String upload(int score) {
        Object scene = Emu.scene();
        // Cleared so the wait below sees only this upload's reply.
        Emu.set(fx, "messagePanel", null);
        // Added to scoreBase, so the level reports exactly the given score.
        Emu.set(scene, "score", (Integer) Emu.get(scene, "scoreBase") + score);
        ScreensTest.go(14);
        Emu.key(56);
        Emu.key(53);                                   // upload this level's score
        Emu.waitFor(() -> Emu.get(fx, "messagePanel") != null && Emu.get(Emu.get(fx, "messagePanel"), "pages") != null, 5000);
        return String.join("", (String[]) Emu.get(Emu.get(fx, "messagePanel"), "pages"));
    }

    @Test
    public void b_listPagesKeepingTheSelectionInView() {
        ScreensTest.go(3);
        list();
        // 360 - 57 - 25 - 25 = 253, 253 / 26 = 9 in integer division, and 9 - 2 = 7.
        assertEquals(7, Emu.num(table, "perPage"));    // (360 - 57 - 25 - 25) / 26 - 2
        // 54 is the 6 key. It pages forward 7 rows.
        Emu.key(54);                                   // a page on: row 7, the view stops at the end
        assertEquals(7, Emu.num(table, "pageOffset"));
        assertEquals(2, Emu.num(table, "currentPage"));
        Emu.key(56);
        Emu.key(56);                                   // no row after the last
        // With 9 rows counted from 0, row 8 is the last, so the second 56 does nothing.
        assertEquals(8, Emu.num(table, "pageOffset"));
        Emu.key(52);
        // The 4 key pages back 7 rows: 8 - 7 = 1.
        assertEquals(1, Emu.num(table, "pageOffset"));
        assertEquals(0, Emu.num(table, "currentPage"));
        Emu.key(56);
        Emu.key(56);
        Emu.key(56);                                   // row 4 sits mid-page
        assertEquals(1, Emu.num(table, "currentPage"));
    }

    @Test
    public void c_whereEachResultLeads() {
        Emu.key(53);                                   // challenge row 4
        Emu.waitFor(() -> Emu.num(fx, "challengeIndex") == 1, 5000);
        Emu.key(-7);                                   // a result goes back to the list, read anew
        Emu.waitState(60003, 3000);
        // Reloading the list puts the selection back on row 0.
        Emu.waitFor(() -> Emu.num(table, "pageOffset") == 0 && Emu.num(fx, "smsResult") == 1, 5000);
        assertEquals(1, Emu.num(Emu.get(Emu.get(fx, "entryData"), "player"), "status"));
        Emu.key(56);
        // Result code 2 is a failed give-up, shown as purchaseType 2.
        Emu.call(fx, "onRequestList", 2);              // a give-up that failed
        Emu.waitState(60005, 3000);
        Emu.key(-6);                                   // no give-up key on a failure
        assertEquals(60005, Emu.state());
        assertEquals(2, Emu.num(fx, "purchaseType"));
        Emu.key(-7);
        Emu.waitState(60003, 3000);
        Emu.waitFor(() -> Emu.num(table, "pageOffset") == 0 && Emu.num(fx, "smsResult") == 1, 5000);
        // Request 7 failing, or timing out, leads away from the list: first back to the menu, then
        // to state 60000.
        Emu.call(fx, "onNetResult", 7, true, "");      // the list's own failure and the timeout: the menu
        Emu.waitFor(() -> Emu.num(fx, "smsResult") == 2, 3000);
        Emu.key(-7);
        Emu.waitState(3, 3000);
        Emu.call(fx, "onNetTimeout", 7);
        Emu.waitState(60000, 3000);
        Emu.key(-7);
        Emu.waitState(3, 3000);
        Object opponent = Emu.get(Emu.get(fx, "entryData"), "channel");   // the challenge is still open
        // Row 4, counting from 0 in the newest-first list, is P5 with 500, so uploading 100 loses
        // 100:500.
        assertTrue(upload(100).contains("你输给了 玩家" + Emu.get(opponent, "uid") + " (100:500)"));
    }
}
