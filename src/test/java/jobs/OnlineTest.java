/*
 * Drives the game's online client over HTTP against the server from Emu.server(). It covers user
 * info and the feed of other players, challenges and their settlement by an upload, the
 * leaderboard, the portal page, session variables, the reply parser and the request timeout. The
 * server address, the effects object, its entryData and that entry's client are set up once and
 * shared, so feed entries and challenge state carry between tests. Tests therefore find players by
 * name, and those that change the address or the online flag put them back.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each online call through the real transport to the stand-in server, then the reply rules. */
public class OnlineTest {
    private static String base;
    private static Object fx, pc, client;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        base = Emu.server();
        Emu.start();
        Emu.waitState(5, 40000);
        Emu.set("game.net.Config", "serverAddress", base);
        fx = Emu.get("app.game.GameCanvas", "effects");
        pc = Emu.get(fx, "entryData");
        client = Emu.get(pc, "client");
    }

    /** Another player, who uploads a score straight to the server. */
    private static void otherPlayer(String name, int score) throws Exception {
        // An empty _uid keeps the upload apart from the game's own user; _dataValue carries the
        // name the feed helpers match, and reading the reply makes the upload finish before the
        // test goes on.
        new URL(base + "invoke/uploadData.m?_uid=&_score=" + score + "&_dataValue=" + name).openStream().readAllBytes();
    }

    private static void busy(int b) {
        Emu.set("st.core.PaymentClient", "busy", b);
    }

    private static Object feedEntry(String name) {
        Object list = Emu.get(pc, "shopItems");
        // A null shopItems, before any feed has arrived, gives null, so waitFor can poll this.
        for (int i = 0; list != null && i < Array.getLength(list); i++) {
            if (name.equals(Emu.get(Array.get(list, i), "dataValue"))) {
                return Array.get(list, i);
            }
        }
        return null;
    }

    private static int feedIndex(Object entry) {
        Object list = Emu.get(pc, "shopItems");
        for (int i = 0; i < Array.getLength(list); i++) {
            // Matches by identity, so the entry must come from the current shopItems array.
            if (Array.get(list, i) == entry) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Object pager) {
        String[] pages = pager == null ? null : (String[]) Emu.get(pager, "pages"); // filled while the game runs
        // A null pager or null pages give an empty string, so contains checks keep failing until
        // the text arrives.
        return pages == null ? "" : String.join("", pages);
    }

    private static Object loadFeed(String name) {
        busy(1);
        // onSmsRequest(4, 0) asks for the feed; the wait ends as soon as the named entry is in it.
        Emu.call(fx, "onSmsRequest", 4, 0);
        Emu.waitFor(() -> feedEntry(name) != null, 5000);
        return feedEntry(name);
    }

    @Test
    public void userInfoThenFeedOfOtherPlayersScores() throws Exception {
        otherPlayer("Bob", 1200);
        otherPlayer("Cy", 800);
        busy(1);
        // One 1001 request fills both the player and the feed; the wait is on Cy, the later
        // upload.
        Emu.call(client, "sendRequest", 1001);
        Emu.waitFor(() -> feedEntry("Cy") != null, 5000);
        Object me = Emu.get(pc, "player");
        // The player's uid must equal the session's _uid held in the client's vars.
        assertEquals(((Hashtable<?, ?>) Emu.get(client, "vars")).get("_uid"), Emu.get(me, "uid"));
        assertEquals(1200, Emu.get(feedEntry("Bob"), "score"));
        assertEquals(800, Emu.get(feedEntry("Cy"), "score"));
        Object list = Emu.get(pc, "shopItems");
        // No feed row may carry the player's own uid.
        for (int i = 0; i < Array.getLength(list); i++) {
            assertFalse(Emu.get(me, "uid").equals(Emu.get(Array.get(list, i), "uid")));
        }
        Emu.waitState(60003, 2000);
        assertEquals(1, Emu.get(fx, "smsResult"));
    }

    @Test
    public void challengeJoinUploadToSettleAndGiveUp() throws Exception {
        otherPlayer("Dee", 900);
        Object dee = loadFeed("Dee");
        // challengeIndex 1 marks a joined challenge; the opponent's uid and score are then in
        // channel.
        Emu.call(fx, "onChallengeRequest", feedIndex(dee), 0);
        Emu.waitFor(() -> (Integer) Emu.get(fx, "challengeIndex") == 1, 5000);
        Object opp = Emu.get(pc, "channel");
        assertEquals(Emu.get(dee, "uid"), Emu.get(opp, "uid"));
        assertEquals(900, Emu.get(opp, "score"));
        Emu.call(fx, "onChallengeRequest", feedIndex(dee), 0);   // already challenging: code -1
        Emu.waitFor(() -> (Integer) Emu.get(fx, "challengeIndex") == 3, 5000);

        busy(0);
        Emu.call(client, "sendRequest", 1001);
        // The user refresh must show status 1 before submitScore, and the upload's message must
        // carry the score 950 and the challenge result text.
        Emu.waitFor(() -> Emu.get(client, "lastUser") != null && (Integer) Emu.get(Emu.get(client, "lastUser"), "status") == 1, 5000);
        Emu.call(pc, "submitScore", 950, "k", "Me", "");
        Emu.waitFor(() -> text(Emu.get(fx, "messagePanel")).contains("950"), 5000);
        assertTrue(text(Emu.get(fx, "messagePanel")).contains("你战胜了"));

        Emu.call(fx, "onChallengeRequest", feedIndex(dee), 0);   // the upload settled it: a new one
        Emu.waitFor(() -> (Integer) Emu.get(fx, "challengeIndex") == 1, 5000);
        Emu.call(fx, "onRequestList", 0);                        // give up
        // The first onRequestList(0) gives up and sets purchaseType 1; the second finds nothing
        // open and sets 2.
        Emu.waitFor(() -> (Integer) Emu.get(fx, "purchaseType") == 1, 5000);
        Emu.call(fx, "onRequestList", 0);                        // nothing left to give up
        Emu.waitFor(() -> (Integer) Emu.get(fx, "purchaseType") == 2, 5000);
    }

    @Test
    public void uploadWithoutChallengeAndLeaderboard() throws Exception {
        otherPlayer("Eve", 3000);
        busy(0);
        Emu.call(pc, "submitScore", 2500, "k", "Me", "");
        Emu.waitFor(() -> text(Emu.get(fx, "messagePanel")).contains("本次 2500 分"), 5000);
        // lastText is cleared so the wait can end only on the leaderboard's reply.
        Emu.set(fx, "lastText", null);
        Emu.call(pc, "setStage", 3);
        Emu.call(client, "sendRequest", 2003);
        Emu.waitFor(() -> Emu.get(fx, "lastText") != null, 5000);
        // Rows are split on the literal |#|; each must start "n. " counting from 1, with scores
        // never rising, so 3000, the highest score these tests upload, is first.
        String[] rows = ((String) Emu.get(fx, "lastText")).split("\\|#\\|");
        assertTrue(rows.length >= 2);
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < rows.length; i++) {
            assertTrue(rows[i], rows[i].startsWith((i + 1) + ". "));
            // The score is the text after the last space, so names with spaces still parse.
            int score = Integer.parseInt(rows[i].substring(rows[i].lastIndexOf(' ') + 1));
            assertTrue(score <= last);
            last = score;
        }
        assertTrue(rows[0].endsWith(" 3000"));
    }

    @Test
    public void portalPageAndRedirect() {
        Object view = Emu.call(Emu.get("game.net.AppInfo", "instance"), "getGameView");
        // The same Vector is polled, so the page must fill it in place rather than replace it.
        Vector<?> items = (Vector<?>) Emu.get(view, "items");
        try {
            Emu.call(pc, "start");
            Emu.waitFor(() -> items.size() >= 8, 5000);
            assertEquals("text", ((Hashtable<?, ?>) items.get(0)).get("type"));
            assertTrue(((String) ((Hashtable<?, ?>) items.get(0)).get("text")).startsWith("欢迎"));
            assertEquals(1, ((Vector<?>) Emu.get("game.net.Resources", "images")).size());
            Emu.call(client, "sendRequest", 101);                 // login.m answers with a redirect to index.m
            // The redirect shows as a pending request to index.m with the uid, after which the
            // page fills again.
            Emu.waitFor(() -> Emu.get(view, "pendingRequest") != null, 5000);
            assertTrue(((String) Emu.get(Emu.get(view, "pendingRequest"), "url")).startsWith("index.m?_uid="));
            Emu.waitFor(() -> items.size() >= 8, 5000);
        } finally {
            // Runs even on a failed assertion, so later tests do not stay online.
            Emu.set("game.net.AppInfo", "online", false);
        }
    }

    @Test
    public void sessionVariablesComeBackAndVerifyCounts() {
        Hashtable<?, ?> vars = (Hashtable<?, ?>) Emu.get(client, "vars");
        busy(0);
        Emu.call(client, "sendRequest", 1003);
        Emu.waitFor(() -> vars.get("_sid") != null, 5000);
        Object uid = vars.get("_uid");
        // lastUser is cleared first so the wait ends only on the new reply.
        Emu.set(client, "lastUser", null);
        Emu.call(client, "sendRequest", 1001);                 // the server knows the same user again
        Emu.waitFor(() -> Emu.get(client, "lastUser") != null, 5000);
        assertEquals(uid, Emu.get(Emu.get(client, "lastUser"), "uid"));
        String before = (String) vars.get("_vertifyValue");
        Emu.call(client, "sendRequest", 18);
        Emu.waitFor(() -> !before.equals(vars.get("_vertifyValue")), 5000);
        // After request 18 _vertifyValue must be the old value plus one, for example "5" becoming
        // "6".
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), vars.get("_vertifyValue"));
    }

    private static Hashtable<String, String> item(String... pairs) {
        // Pairs are key then value; an odd count makes the last key read past the end and throw.
        Hashtable<String, String> h = new Hashtable<>();
        for (int i = 0; i < pairs.length; i += 2) {
            h.put(pairs[i], pairs[i + 1]);
        }
        return h;
    }

    @Test
    public void replyRules() {
        List<Object[]> results = new ArrayList<>();
        Class<?> listener = Emu.cls("game.net.client.model.Listener");
        // A Proxy implements the listener and records each callback's arguments, so results holds
        // one Object[] per call in order, with the id first.
        Object sdk = Emu.make("game.net.ServerClient", Proxy.newProxyInstance(
                listener.getClassLoader(), new Class<?>[] {listener}, (p, m, a) -> results.add(a)));
        Emu.call(sdk, "handleResponses", (Object) new Hashtable<?, ?>[] {
            item("type", "record", "id", "7", "uid", "a"), item("type", "result", "id", "7", "code", "0"),
            item("type", "result", "id", "7", "code", "0"), item("type", "record", "id", "7", "uid", "b"),
            item("type", "record", "id", "9", "uid", "x"), item("type", "record", "id", "9", "uid", "y"),
            item("type", "result", "id", "9", "code", "3", "subCode", "4", "msg", "m"),
            item("type", "result", "id", "12", "code", "no number"), item("type", "result", "id", "13", "msg", "only")});
        // Nine replies give five callbacks, one per result; the repeated id 7 result is delivered
        // again.
        assertEquals(5, results.size());
        assertEquals(7, results.get(1)[0]);
        assertEquals("a", Emu.get(Emu.get(sdk, "lastUser"), "uid"));   // b came after its result
        // getRankList keeps x and y, the two id 9 records.
        assertEquals(2, Array.getLength(Emu.call(sdk, "getRankList")));
        assertTrue(((Vector<?>) Emu.get(sdk, "records")).isEmpty());   // id 9 cleared them, the list kept
        Object r9 = results.get(2)[1];
        assertEquals(3, Emu.call(r9, "getCode"));
        // A code that is not a number and a missing code both read as -1, while msg still comes
        // through.
        assertEquals(-1, Emu.call(results.get(3)[1], "getCode"));      // not a number
        assertEquals(-1, Emu.call(results.get(4)[1], "getCode"));      // missing
        assertEquals("only", Emu.call(results.get(4)[1], "getMessage"));

        Object address = Emu.get("game.net.Config", "serverAddress");
        // A var reply named game_server overwrites Config.serverAddress, which is restored at
        // once.
        Emu.call(sdk, "handleResponses", (Object) new Hashtable<?, ?>[] {item("type", "var", "name", "game_server", "value", "http://x/")});
        assertEquals("http://x/", Emu.get("game.net.Config", "serverAddress"));
        Emu.set("game.net.Config", "serverAddress", address);
        assertNull(Emu.get(sdk, "lastOpponent"));
    }

    @Test
    public void noReplyTimesOutAfter300Ticks() throws Exception {
        // This loopback socket is never read or answered, so the request can only end by timing
        // out; try-with-resources closes it.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Emu.set("game.net.Config", "serverAddress", "http://localhost:" + silent.getLocalPort() + "/");
            busy(0);
            Emu.call(client, "sendRequest", 1003);
            Emu.waitFor(() -> (Integer) Emu.get(client, "progress") > 0, 3000);   // the frames tick it
            assertEquals(1, Emu.get(client, "state"));
            // Setting timeoutCount to 300 jumps to the limit: the next frames end the request,
            // setting state 0 and done and moving the game to state 60000.
            Emu.set(client, "timeoutCount", 300);
            Emu.waitState(60000, 3000);
            assertEquals(0, Emu.get(client, "state"));
            assertEquals(true, Emu.get(client, "done"));
        } finally {
            Emu.set("game.net.Config", "serverAddress", base);
        }
    }
}
