package app.cache.scene;

import app.game.Config;
import app.game.GameCanvas;
import app.game.STA;
import app.graphics.CellState;
import app.graphics.ImageRotator;
import app.popup.DialogManager;
import app.popup.MainCanvas;
import app.popup.Events;
import app.res.GameResources;
import app.text.TextLayout;
import app.text.TextPager;
import app.text.TextUtil;
import app.util.GraphicsUtil;
import game.Claw;
import game.net.AppInfo;
import game.net.Constants;
import game.net.GameView;
import game.net.Resources;
import game.net.ServerClient;
import game.net.client.model.ChallengeInfo;
import st.LevelController;
import st.core.MoreGameScreen;
import st.core.Paginator;
import st.core.PaymentClient;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The HUD and menu screens on top of the scene: the settings it saves, the boot and pause
 * screens, the fee panel's frame and soft keys, the online screens, score digits and the scene's
 * overlays.
 */
public final class GameScreen {

    // Save-block addresses (offset << 4 | size) of the bytes nobody else uses.
    private static final int MIRRORED_ADDR = 1 << 4 | 1;
    /**
     * 29 << 4 | 1 is 465: offset 29, size 1 byte.
     */
    private static final int SOUND_ADDR = 29 << 4 | 1;
    /**
     * This is 0x0FFFFFFF, which no key test here matches. key() returns it while a dialog is open,
     * so the screens ignore that input.
     */
    private static final int NONE = 268435455;
    private static final int WHITE = 0xFFFFFF;
    private static final int GOLD = 0xFFCC33;
    // Loading steps: scene.handleCommand for states 10 and 17, then for state 8 (modes 3 and 4).
    private static final int[] LEVEL_STEPS = new int[]{2, 3, 4, 5, 6, 9, 10};
    private static final int[] SHORT_STEPS = new int[]{4, 6, 10, 20};
    // Powers of the pre-level shop in the order they are unlocked (dialogs 50-57), and their
    // prices in diamonds; 6-9 are the four super items that fee item 4 makes free.
    private static final byte[] POWERS = new byte[]{1, 2, 3, 5, 6, 7, 8, 9};
    /**
     * Must stay the same length as POWERS, which also caps shopSize.
     */
    private static final int[] POWER_PRICES = new int[]{10, 15, 15, 20, 30, 30, 30, 30};
    // Fee items offered by the paid-items shop of state 16.
    private static final int[] FEE_ITEMS = new int[]{1, 2, 4};
    private static final int MENU_MUSIC = 12;

    private GameCanvas canvas;
    private MenuGrid mainPanel;
    private boolean mirrored;
    private boolean soundOff;
    private int step;
    private int cursor;
    private int page;
    /**
     * The start and end levels the loading map's marker moves between; the array is passed to
     * scene.writeFrame in states 10 and 17.
     */
    private byte[] levels = new byte[2];
    private int shownScore;
    /**
     * Stays -1 until showHint first runs.
     */
    private int hintItem = -1;
    private int hintSide;
    private int hintTime;
    private long timerStart;
    private TextPager text;
    private TextLayout layout;
    private EdgeSwinger arrows;

    /**
     * Built inside the MainCanvas constructor, before its slots, random and the resources exist, so
     * nothing here may touch them.
     */
    public GameScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.mainPanel = new MenuGrid();
    }

    public final void load() {
        // Any non-zero byte reads as true.
        this.mirrored = MainCanvas.readByte(MIRRORED_ADDR) != 0;
        this.soundOff = MainCanvas.readByte(SOUND_ADDR) != 0;
    }

    /** GameCanvas marks a new save ready before saving it; nothing here depends on that. */
    public final void setReady(boolean ready) {
    }

    public final void save() {
        MainCanvas.writeByte((byte) (this.mirrored ? 1 : 0), MIRRORED_ADDR);
        MainCanvas.writeByte((byte) (this.soundOff ? 1 : 0), SOUND_ADDR);
        MainCanvas.saveRecord();
    }

    /** Sound on or off: both volumes, Config.soundOn, and the setting saved. */
    final void setSound(boolean on) {
        this.soundOff = !on;
        Config.soundOn = on;
        // Both volumes are 30 when sound is on and 0 when off.
        Events.setVolumes(on ? 30 : 0, on ? 30 : 0);
        save();
    }

    /** Runs on every state change after the new state is set; GameCanvas.lastState is the old one. */
    public final void exitState() {
        if (GameCanvas.lastState == 3) {
            // Leaving the menu drops the help or about pager. enterState sets page back to 0, so
            // the pager is rebuilt next time.
            this.text = null;
        }
    }

    public final void enterState() {
        // Every state starts with its step, cursor and page at 0.
        this.step = 0;
        this.cursor = 0;
        this.page = 0;
        LevelController scene = this.canvas.scene;
        switch (GameCanvas.state) {
        case 3:
            Events.playLoop(MENU_MUSIC);
            break;
        case 5:
            // The cursor starts on the current setting: row 0 for on, row 1 for off.
            this.cursor = this.soundOff ? 1 : 0;
            break;
        case 10:
        case 17:
            scene.writeFrame(this.levels);
            break;
        case 11:
            scene.clearPowers();
            break;
        case 14:
            resetTimer();
            break;
        case 19:
            // Clamped so that only dialogs 50-57 open, whatever unlocked() returns.
            scene.showDialog(50 + Math.max(0, Math.min(7, unlocked())));
            break;
        case 7:
            // The HUD count starts at the current score rather than rolling up from an old value.
            this.shownScore = scene.getScore();
            this.hintTime = 0;
        }
    }

    /** Runs every frame in every state, after the state's own drawing. */
    public final void paint(Graphics g) {
        // Counted here once per painted frame; the loading pace and the tip arrow's blink depend
        // on it.
        ++GameCanvas.frameCount;
        switch (GameCanvas.state) {
        case 3:
            paintMenu(g);
            break;
        case 5:
            backdrop(g);
            title(s(14));
            // Either soft key also decides: right (-7) always turns sound off, and left takes the
            // row under the cursor.
            if (list(g, new String[]{s(17), s(18)}, 200, false) >= 0 || key() == -6 || key() == -7) {
                setSound(key() != -7 && this.cursor == 0);
                GameCanvas.playSound(3);
            }
            softKeys(s(17), s(18));
            break;
        case 8:
        case 10:
        case 17:
            paintLoading(g);
            break;
        case 11:
            paintShop(g);
            break;
        case 12:
            dimPlay(g);
            title(s(8));
            // Rows are resume, sound, left-handed HUD, dialog 7 and dialog 11.
            String[] rows = new String[]{s(65), s(13) + (this.soundOff ? s(18) : s(17)), s(this.mirrored ? 67 : 66), s(70), s(97)};
            int row = list(g, rows, 80, true);
            if (row == 0 || key() == -7) {
                GameCanvas.playSound(7);
            } else if (row == 1) {
                // Passing soundOff toggles the setting: off becomes on and on becomes off.
                setSound(this.soundOff);
            } else if (row == 2) {
                this.mirrored = !this.mirrored;
                save();
            } else if (row >= 3) {
                this.canvas.scene.showDialog(row == 3 ? 7 : 11);
            }
            softKeys(s(15), s(65));
            break;
        case 14:
            paintResult(g);
            break;
        case 16:
            paintFeeShop(g);
            break;
        case 18:
        case 20:
            backdrop(g);
            title(s(GameCanvas.state == 18 ? 77 : 78));
            lines(GameCanvas.state == 18 ? s(25) + " " + this.canvas.scene.getScore() : st.core.Config.tips[0], 150);
            softKeys(s(GameCanvas.state == 18 ? 75 : 96), s(70));
            switch (key()) {
            case -6:
            case -5:
            case 53:
                // The ending goes on into the next world; the trial's end asks for the activation again.
                if (GameCanvas.state == 18) {
                    this.canvas.scene.setMode((byte) 2);
                } else {
                    GameCanvas.effects.requestFee(0);
                }
                break;
            case -7:
                this.canvas.scene.setMode((byte) 4);
            }
            break;
        case 19:
        case 203:
            dimPlay(g);
            break;
        case 60000:
        case 60003:
        case 60004:
        case 60005:
            paintOnline(g);
        }
    }

    /** The main menu, and help and about as paged text. */
    private void paintMenu(Graphics g) {
        if (AppInfo.online) {
            paintPortal(g);
            return;
        }
        backdrop(g);
        title(s(61));
        if (this.page > 0) {
            if (this.text == null) {
                this.text = new TextPager();
                this.text.setOrigin(WHITE, WHITE);
                // Page 1 is help (62) and page 2 is about (63). The text is built once and kept
                // until the page or the state changes.
                StringBuffer body = new StringBuffer(s(this.page == 1 ? 62 : 63));
                // Help goes on with the hints 39-44 and 48.
                if (this.page == 1) {
                    for (int i = 39; i <= 44; ++i) {
                        // "\\n" is the two characters backslash and n, the same separator passed
                        // to wrapLinesAt.
                        body.append("\\n").append(s(i));
                    }
                    body.append("\\n").append(s(48));
                }
                this.text.setText(body.toString());
                this.text.wrapLinesAt(540, 210, true, 0, "\\n", null, false, true);
                this.layout = new TextLayout();
                this.arrows = new EdgeSwinger();
                this.arrows.setMaxOffset(5);
                this.arrows.setSpeed(1);
            }
            panel(40, 60, 560, 230, 65);
            this.layout.drawLinesWithFont(this.text, 60, 70, 20, true, 520, 1, true, false, 3, null);
            int count = this.text.getPageCount(true, 1, 0);
            int number = this.text.getPageNumber(true, 1, 0);
            this.arrows.setVisibility(!this.text.isFirstPage(0), !this.text.isLastPageAt(true, 1, 0, false, 0));
            this.arrows.draw(0, 0, 0);
            text(number + "/" + count, 320, 352, Graphics.BOTTOM | Graphics.HCENTER, WHITE);
            softKeys(null, s(20));
            if (key() == -7 || key() == -6) {
                this.page = 0;
                this.text = null;
            }
            return;
        }
        String[] rows = new String[]{s(LevelController.isNewSave() ? 0 : 1), s(2), s(3), s(13) + (this.soundOff ? s(18) : s(17)), s(4), s(64), s(5)};
        switch (list(g, rows, 76, true)) {
        case 0:
            this.canvas.scene.startGame();
            break;
        case 1:
        case 2:
            // Choosing row 1 or 2 leaves the cursor on it, so page becomes 1 or 2.
            this.page = this.cursor;
            break;
        case 3:
            setSound(this.soundOff);
            Events.playLoop(MENU_MUSIC);
            break;
        case 4:
            GameCanvas.playSound(202);
            break;
        case 5:
            this.canvas.scene.showDialog(58);
            break;
        case 6:
            this.canvas.scene.showDialog(6);
        }
        // The players' list and the portal are beside the menu: left and right, or a tap.
        for (int i = 0; i < 2; ++i) {
            // The left button sits at x 30 and the right one at x 450.
            button(g, s(98 + i), 30 + 420 * i, 160, 160, false);
            // Slots -3 and -4 give a tap the left and right key codes, which are handled just
            // below.
            MainCanvas.registerSlot(-3 - i, 30 + 420 * i, 160, 160, 32);
        }
        // 52 and 54 are the keypad's 4 and 6 (Canvas.KEY_NUM4 and KEY_NUM6).
        if (key() == -3 || key() == 52) {
            openList();
        } else if (key() == -4 || key() == 54) {
            AppInfo.instance.getStatusView().showMessage("");
            GameCanvas.effects.entryData.start();
        }
        softKeys(s(15), null);
    }

    /**
     * The portal's server page over the menu while the SDK is online: texts, images, links, inputs
     * and options in a column, the cursor on the ones that act. A link sends its own request, an
     * input is edited in the phone's text box, an option turns to its next choice; back leaves.
     */
    private void paintPortal(Graphics g) {
        GameView view = AppInfo.instance.getGameView();
        ServerClient client = GameCanvas.effects.entryData.client;
        backdrop(g);
        title(s(99));
        int n = view.items.size();
        int key = key();
        // The page may now hold fewer items than before.
        if (this.cursor >= n) {
            this.cursor = 0;
        }
        // Up steps back (n - 1 is -1 modulo n); a cursor on a text moves on to the next that acts.
        int move = 0;
        if (key == -1 || key == 50) {
            move = n - 1;
        } else if (key == -2 || key == 56 || (n > 0 && !acts(kind(item(view, this.cursor))))) {
            move = 1;
        }
        // At most n - 1 items are tried; when none acts, the cursor stays where it is.
        for (int i = 1; move > 0 && i < n; ++i) {
            if (acts(kind(item(view, (this.cursor + i * move) % n)))) {
                this.cursor = (this.cursor + i * move) % n;
                break;
            }
        }
        int y = 56;
        int image = 0;
        for (int i = 0; i < n; ++i) {
            Hashtable item = item(view, i);
            int kind = kind(item);
            String label = ServerClient.getString(item, "text");
            // The image counter advances before the skip test, so items scrolled off still use up
            // their image and later items stay matched to theirs.
            Image picture = kind == 5 && image < Resources.images.size() ? (Image) Resources.images.elementAt(image++) : null;
            // Only items from 7 above the cursor down to y 290 are drawn.
            if (i < this.cursor - 7 || y > 290) {
                continue;
            } else if (picture != null) {
                g.drawImage(picture, 40, y, Graphics.TOP | Graphics.LEFT);
                y += picture.getHeight() + 4;
                continue;
            } else if (kind == 2) {
                label += ": " + ServerClient.getString(item, "value");
            } else if (kind == 8) {
                String[] options = TextUtil.splitLines(label, "|");
                label = "< " + options[option(item, options.length)] + " >";
            }
            if (acts(kind)) {
                button(g, null, 30, y, 580, i == this.cursor);
                MainCanvas.registerSlot(100 + i, 30, y, 580, 32);
            }
            text(label, 40, y + 16, Graphics.VCENTER | Graphics.LEFT, kind == 0 || i == this.cursor ? WHITE : GOLD);
            y += 34;
        }
        if (client.state == 1) {
            progress(g, client.progress, 200);
        } else if (n == 0) {
            lines(view.message, 150);
        }
        text(AppInfo.instance.getStatusView().message, 320, 352, Graphics.BOTTOM | Graphics.HCENTER, GOLD);
        softKeys(s(15), s(20));
        // A tap moves the cursor first, so the action below uses the tapped item.
        if (key >= 100 && key < 100 + n) {
            this.cursor = key - 100;
        }
        // Nothing acts while a request is in flight (client state 1) and not yet done.
        if ((client.state != 1 || client.done) && n > 0 && (key >= 100 && key < 100 + n || key == -5 || key == 53 || key == -6)) {
            Hashtable item = item(view, this.cursor);
            int kind = kind(item);
            if (kind == 1) {
                view.follow(item, client);
            } else if (kind == 2) {
                edit(item);
            } else if (kind == 8) {
                int count = TextUtil.splitLines(ServerClient.getString(item, "text"), "|").length;
                // Moves to the next choice, wrapping to the first.
                item.put("value", String.valueOf((option(item, count) + 1) % count));
            }
        } else if (key == -7) {
            AppInfo.online = false;
        }
    }

    private static Hashtable item(GameView view, int i) {
        return (Hashtable) view.items.elementAt(i);
    }

    /** The item's type: its index in Constants.typeNames. */
    private static int kind(Hashtable item) {
        return Constants.indexOf(ServerClient.getString(item, "type"));
    }

    /** Links, inputs and options act. */
    private static boolean acts(int kind) {
        return kind == 1 || kind == 2 || kind == 8;
    }

    /** The choice of an option of count choices, modulo count; a value that is no number is 0. */
    private static int option(Hashtable item, int count) {
        try {
            // The double modulo keeps negatives in range: -1 with 3 choices gives 2.
            return (ServerClient.getInt(item, "value", 0) % count + count) % count;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An input of the portal's page, edited in the phone's own text box, then back to the game. */
    private static void edit(final Hashtable item) {
        final Display display = Display.getDisplay(STA.instance);
        final Displayable game = display.getCurrent();
        final String value = ServerClient.getString(item, "value");
        // A MIDP TextBox rejects text longer than its maximum size, so the size grows with the
        // value; a minimum of 32 leaves room to type.
        final TextBox box = new TextBox(ServerClient.getString(item, "text"), value, Math.max(32, value.length()), TextField.ANY);
        box.addCommand(new Command(s(15), Command.OK, 1));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                item.put("value", box.getString());
                display.setCurrent(game);
                MainCanvas.setSuspended(true);
                // Hiding the game paused the music, and onResume, which resumes it, does not
                // run on this way back.
                Events.resume();
            }
        });
        // The box hides the game without the "paused" screen.
        MainCanvas.setSuspended(false);
        display.setCurrent(box);
    }

    /**
     * The online screens MoreGameScreen enters: 60003 the players' list, 60004 a challenge's
     * result, 60005 giving it up, 60000 the timeout. Result 0 waits for the server; a cancel and
     * the timeout go back through onNetCancel to the menu, the results back to the list, read anew.
     */
    private void paintOnline(Graphics g) {
        MoreGameScreen fx = GameCanvas.effects;
        int state = GameCanvas.state;
        // 2 stands in for the timeout screen 60000, which has no result field.
        int result = state == 60003 ? fx.smsResult : state == 60004 ? fx.challengeIndex : state == 60005 ? fx.purchaseType : 2;
        int key = key();
        backdrop(g);
        title(s(state == 60003 ? 98 : state == 60004 ? 101 : state == 60005 ? 102 : 61));
        // Result 0 means the server has not answered yet.
        if (result == 0) {
            progress(g, fx.entryData.client.progress, 200);
            softKeys(null, s(16));
            if (key == -7) {
                fx.onNetCancel(0);
            }
        } else if (state == 60003 && result == 1) {
            paintRankList(g, fx, key);
            return;
        } else {
            // The texts are 104 for 60003, 105-107 for 60004, 108-109 for 60005 and 103 for 60000.
            boolean challenged = state == 60004 && result != 2 && fx.entryData.channel != null;
            panel(120, 110, 400, 120, 65);
            lines(s((state == 60003 ? 102 : state == 60004 ? 104 : state == 60005 ? 107 : 101) + result) + (challenged ? String.valueOf(fx.entryData.channel.score) : ""), 150);
            softKeys(challenged ? s(102) : null, s(20));
            if (challenged && key == -6) {
                fx.onRequestList(0);
            } else if (key == -7 && (state == 60004 || state == 60005)) {
                openList();
            } else if (key == -7) {
                fx.onNetCancel(0);
            }
        }
    }

    /**
     * The players' list, from the menu or back from a result. The user's info comes first: its
     * reply (7) asks for the feed of all players, and the uploads after it know whether a
     * challenge is open.
     */
    private static void openList() {
        PaymentClient.busy = 1;
        GameCanvas.playSound(60003);
        GameCanvas.effects.entryData.client.sendRequest(1001);
    }

    /**
     * State 60003's rows as MoreGameScreen.initRankTable sets its Paginator up: perPage rows of
     * 26 pixels, the name and score columns 60/40 of the width. Up and down move the selection,
     * left and right (or the arrows) a page; a row (tap, 5 or the left soft key) is challenged.
     */
    private void paintRankList(Graphics g, MoreGameScreen fx, int key) {
        Paginator table = fx.rankTable;
        ChallengeInfo[] rows = fx.entryData.shopItems;
        int rowH = Paginator.defaultPageSize;
        // Up and down move one row, and left and right move a page. pageOffset is the selected
        // row; currentPage is the first row shown.
        int move = key == -1 || key == 50 ? -1 : key == -2 || key == 56 ? 1 : key == -3 || key == 52 ? -table.perPage : key == -4 || key == 54 ? table.perPage : 0;
        boolean tap = key >= 100 && key < 100 + table.total;
        if (table.total > 0 && (move != 0 || tap)) {
            table.alignPage(tap ? key - 100 : table.pageOffset + move);
        }
        // The name column takes weights[0] percent of 600 pixels: 60 puts the split at x 380.
        int split = 20 + 600 * table.weights[0] / 100;
        text(s(100), 30, 70, Graphics.VCENTER | Graphics.LEFT, GOLD);
        text(s(25), split + 10, 70, Graphics.VCENTER | Graphics.LEFT, GOLD);
        for (int i = 0; table.total > 0 && i < table.perPage && table.currentPage + i < table.total; ++i) {
            int row = table.currentPage + i;
            // Rows start below the 25-pixel header row at y 57.
            int top = 57 + 25 + i * rowH;
            g.setColor(row == table.pageOffset ? 0x8A5A10 : 0x302418);
            g.fillRect(20, top, 600, rowH - 2);
            text(rows[row].dataValue, 30, top + rowH / 2, Graphics.VCENTER | Graphics.LEFT, WHITE);
            text(String.valueOf(rows[row].score), split + 10, top + rowH / 2, Graphics.VCENTER | Graphics.LEFT, WHITE);
            MainCanvas.registerSlot(100 + row, 20, top, 600, rowH - 2);
        }
        g.setColor(GOLD);
        if (table.currentPage > 0) {
            g.fillTriangle(600, 60, 590, 76, 610, 76);
            // The arrow slots use the left and right codes, so a tap pages like the keys.
            MainCanvas.registerSlot(-3, 560, 57, 80, 25);
        }
        if (table.currentPage + table.perPage < table.total) {
            int bottom = 57 + 25 + table.perPage * rowH;
            g.fillTriangle(600, bottom + 18, 590, bottom + 2, 610, bottom + 2);
            MainCanvas.registerSlot(-4, 560, bottom, 80, 25);
        }
        if (table.total == 0) {
            lines(s(112), 150);
        } else {
            // Shows the 1-based position of the selected row.
            text(table.pageOffset + 1 + "/" + table.total, 320, 352, Graphics.BOTTOM | Graphics.HCENTER, WHITE);
        }
        softKeys(table.total > 0 ? s(101) : null, s(20));
        if (table.total > 0 && (tap || key == -6 || key == -5 || key == 53)) {
            fx.onChallengeRequest(table.pageOffset, 0);
        } else if (key == -7) {
            fx.onNetCancel(0);
        }
    }

    /** A bar of the progress, 0 to 100, at y under the loading text. */
    private static void progress(Graphics g, int percent, int y) {
        g.setColor(WHITE);
        g.drawRect(160, y, 320, 10);
        // At 50 percent the bar fills 160 pixels; a value above 100 runs past the frame.
        g.fillRect(160, y, 320 * percent / 100, 10);
        text(s(87), 320, y - 4, Graphics.BOTTOM | Graphics.HCENTER, WHITE);
    }

    /**
     * States 10, 17 and 8: one scene command every getFrameDelay frames, with the level map (10),
     * the level behind once it is built, and in 17 the tutorial board until the player starts.
     */
    private void paintLoading(Graphics g) {
        LevelController scene = this.canvas.scene;
        int state = GameCanvas.state;
        int[] steps = state == 8 ? SHORT_STEPS : LEVEL_STEPS;
        MainCanvas.fillScreen(0x201810);
        // The level is drawn once five commands have run (step above 4), and always in state 8.
        if (state == 8 || this.step > 4) {
            scene.renderLayer(g, GameCanvas.frameCount);
        }
        if (this.step < steps.length) {
            // At most one command runs per frame, and only on frames that are a multiple of
            // getFrameDelay.
            if (GameCanvas.frameCount % scene.getFrameDelay() == 0) {
                scene.handleCommand(steps[this.step++]);
            }
        } else if (state == 17) {
            panel(60, 60, 520, 200, 65);
            lines(s(30) + "\\n" + s(24) + " " + scene.getGoal(), 80);
            text(s(88), 320, 240, Graphics.BOTTOM | Graphics.HCENTER, GOLD);
            // A full-screen -5 slot makes a tap anywhere start play like fire.
            MainCanvas.registerSlot(-5, 0, 0, 640, 360);
            int key = key();
            if (key == -5 || key == 53 || key == -6) {
                scene.handleCommand(20);
            }
            // No map or progress bar is drawn over the tutorial board.
            return;
        }
        if (state == 10) {
            // The stage's five levels, with the marker moving from the last level to this one.
            panel(120, 110, 400, 140, 65);
            text(s(22) + (scene.getStage() + 1) + "-" + (this.levels[1] + 1) + s(23), 320, 130, Graphics.TOP | Graphics.HCENTER, GOLD);
            for (int i = 0; i < 5; ++i) {
                g.setColor(i <= this.levels[1] ? GOLD : 0x606060);
                g.fillArc(160 + i * 70, 180, 40, 40, 0, 360);
            }
            // The marker moves from levels[0] to levels[1] as step runs to the step count; 180 is
            // the first circle's centre. Going from 1 to 2 at step 3 of 7 gives 180 + 70 + 70 * 3
            // / 7 = 280.
            int x = 180 + this.levels[0] * 70 + (this.levels[1] - this.levels[0]) * 70 * this.step / steps.length;
            g.setColor(0xFF3030);
            g.fillTriangle(x, 176, x - 8, 160, x + 8, 160);
        }
        // 3 of 7 steps shows 42.
        progress(g, 100 * this.step / steps.length, 320);
    }

    /** State 11: the goal and the powers for diamonds (tap or 5 buys, again sells back), then play. */
    private void paintShop(Graphics g) {
        LevelController scene = this.canvas.scene;
        backdrop(g);
        text(s(24) + " " + scene.getGoal(), 20, 10, Graphics.TOP | Graphics.LEFT, GOLD);
        text(s(28) + " " + scene.getCoins(), 620, 10, Graphics.TOP | Graphics.RIGHT, GOLD);
        int count = shopSize();
        String[] rows = new String[count + 1];
        for (int i = 0; i < count; ++i) {
            rows[i] = s(79 + i) + "  " + (scene.hasPower(POWERS[i]) ? s(71) : String.valueOf(powerPrice(i)));
        }
        int strength = scene.getStrength();
        // Hook strength tops out at 4; the next level's price is column 1 of rewardTable.
        rows[count] = s(72) + "  " + (strength >= 4 ? s(71) : String.valueOf(Claw.rewardTable[strength + 1][1]));
        Image portrait = scene.getPortrait();
        if (portrait != null) {
            g.drawImage(portrait, 80, 180, Graphics.VCENTER | Graphics.HCENTER);
        }
        // With leftSelects false, the left soft key starts play instead of buying the row.
        int row = list(g, rows, 40, false);
        if (row >= 0) {
            buy(row);
        }
        softKeys(s(73), null);
        if (key() == -6) {
            scene.saveMoney();
            scene.setMode((byte) 3);
        }
    }

    /** Rows of the pre-level shop unlocked so far: all from the second world on. */
    final int shopSize() {
        LevelController scene = this.canvas.scene;
        int n = scene.getWorld() > 0 ? POWERS.length : unlocked();
        // Clamped to 0..8, whatever unlocked() returns.
        return Math.max(0, Math.min(POWERS.length, n));
    }

    /**
     * The unlock of this level in the first world: levels 0-4 of the first stage, then the last
     * level of each later stage.
     */
    private int unlocked() {
        LevelController scene = this.canvas.scene;
        return scene.getStage() == 0 ? LevelController.getUnlockedLevel() : 4 + scene.getStage();
    }

    final int powerPrice(int row) {
        return row >= 4 && GameCanvas.effects.isPaid(4) ? 0 : POWER_PRICES[row];
    }

    /** Buys the power of the row, or sells it back; the last row strengthens the hook for good. */
    final void buy(int row) {
        LevelController scene = this.canvas.scene;
        if (row < shopSize()) {
            if (scene.hasPower(POWERS[row])) {
                scene.removePower(POWERS[row]);
                // The refund is the current price, which is 0 for rows 4-7 once fee item 4 is
                // paid.
                scene.addCoins(powerPrice(row));
            } else if (scene.getCoins() >= powerPrice(row)) {
                scene.addCoins(-powerPrice(row));
                scene.addPower(POWERS[row]);
            }
        } else if (scene.getStrength() < 4) {
            int price = Claw.rewardTable[scene.getStrength() + 1][1];
            if (scene.getCoins() >= price) {
                scene.addCoins(-price);
                scene.addStrength();
                // The strength is saved at once; powers are not saved here.
                scene.saveStrength();
            }
        }
        // Played for every row, even when nothing could be bought.
        LevelController.playSoundEffect(8);
    }

    /**
     * State 14: won or lost, the level's score counted up, then on with scene.nextLevel(), or the
     * score uploaded once (step 1) with the server's message (MoreGameScreen.messagePanel).
     */
    private void paintResult(Graphics g) {
        LevelController scene = this.canvas.scene;
        MoreGameScreen fx = GameCanvas.effects;
        dimPlay(g);
        boolean won = scene.getScore() >= scene.getGoal();
        title(s(won ? 46 : 47));
        // The score counts up linearly over one second: 500 ms into a score of 800 shows 400. The
        // long product keeps elapsed time times score from overflowing.
        long shown = Math.min(scene.getLevelScore(), (System.currentTimeMillis() - this.timerStart) * scene.getLevelScore() / 1000L);
        panel(160, 56, 320, 120, 65);
        text(s(25) + " " + shown, 320, 68, Graphics.TOP | Graphics.HCENTER, WHITE);
        text(s(24) + " " + scene.getGoal(), 320, 102, Graphics.TOP | Graphics.HCENTER, WHITE);
        text(s(28) + " " + scene.getCoins(), 320, 136, Graphics.TOP | Graphics.HCENTER, GOLD);
        // After the upload is sent, this shows the waiting text, the fallback s(111), or the
        // server's message.
        if (this.step == 1) {
            panel(10, 180, 620, 58, 65);
            if (fx.entryData.client.state == 1 || fx.messagePanel == null) {
                lines(s(fx.entryData.client.state == 1 ? 87 : 111), 190);
            } else {
                TextLayout.drawLines(fx.messagePanel, 320, 184, Graphics.TOP | Graphics.HCENTER, true, 5, true, false, 0);
            }
        }
        int row = list(g, new String[]{s(won ? 75 : 76), s(110)}, 244, true);
        softKeys(s(15), s(70));
        if (row == 0) {
            scene.nextLevel();
        } else if (row == 1 && this.step == 0) {
            this.step = 1;
            fx.messagePanel = null;
            fx.handleUpload(4, String.valueOf(scene.getLevelScore()));
        } else if (key() == -7) {
            scene.showDialog(7);
        }
    }

    /** State 16: the paid items; a row opens the fee panel (203), which comes back here. */
    private void paintFeeShop(Graphics g) {
        dimPlay(g);
        title(s(68));
        String[] rows = new String[FEE_ITEMS.length];
        for (int i = 0; i < rows.length; ++i) {
            rows[i] = s(89 + i) + (GameCanvas.effects.isPaid(FEE_ITEMS[i]) ? "  " + s(71) : "");
        }
        int row = list(g, rows, 90, true);
        // Shows the tip for the row under the cursor, not just the chosen one.
        lines(st.core.Config.tips[FEE_ITEMS[this.cursor]], 250);
        if (row >= 0) {
            GameCanvas.effects.requestFee(FEE_ITEMS[row]);
        } else if (key() == -7) {
            GameCanvas.playSound(7);
        }
        softKeys(s(21), s(20));
    }

    public final void resetTimer() {
        this.timerStart = System.currentTimeMillis();
    }

    /** Boot loading screen: frame runs from -1 to 124 in steps of 5; only the system font exists yet. */
    public final void drawBootLoading(Graphics g, int frame) {
        MainCanvas.fillScreen(0);
        // Clamped to 0..120, so frames past 120 show a full bar.
        int done = frame < 0 ? 0 : frame > 120 ? 120 : frame;
        g.setColor(WHITE);
        g.drawRect(160, 300, 320, 12);
        // Frame 60 fills 158 of the 316 inner pixels and reads 50%.
        g.fillRect(162, 302, 316 * done / 120, 9);
        g.setFont(MainCanvas.smallFont);
        g.drawString(done * 100 / 120 + "%", 320, 296, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** Pause screen while the game is hidden: play resumes on the left soft key (-6). */
    public final void drawPauseScreen(Graphics g) {
        MainCanvas.fillScreen(0);
        g.setColor(WHITE);
        g.setFont(MainCanvas.smallFont);
        g.drawString(s(8), 320, 180, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString(s(65), 4, 356, Graphics.BOTTOM | Graphics.LEFT);
        // A -6 slot over the whole screen, so any tap resumes.
        MainCanvas.registerSlot(-6, 0, 0, 640, 360);
    }

    /** Left soft key of the fee panel: "retry" after a failed request (action 11), else "OK". */
    public final void drawFeeLeftKey(Graphics g) {
        String label = GameCanvas.effects.actionCode == 11 ? "\u91cd\u8bd5" : "\u786e\u5b9a";
        softKey(label, false, true);
    }

    /** Right soft key of the fee panel. */
    public static void drawFeeRightKey(Graphics g, String label) {
        softKey(label, true, true);
    }

    /** A soft key's label in its corner, and its slot (-6 left, -7 right) when touch is on; none for null. */
    private static void softKey(String label, boolean right, boolean touch) {
        if (label == null) {
            return;
        }
        text(label, right ? 632 : 8, 352, Graphics.BOTTOM | (right ? Graphics.RIGHT : Graphics.LEFT), WHITE);
        if (touch) {
            // Touch areas are 120x50 in the bottom corners.
            MainCanvas.registerSlot(right ? -7 : -6, right ? 520 : 0, 310, 120, 50);
        }
    }

    /**
     * Puts the fee panel's text into the pager, wrapped to 440 pixels, with a 200-pixel page so
     * that the panel's isLastPage test can page through it.
     */
    public final void showMessage(int code, int channel, String text) {
        TextPager pager = GameCanvas.effects.pager;
        pager.setText(text);
        pager.wrapText(440, 200);
    }

    /** The fee panel: a translucent box with the paged text (mode 3 also pages on the keys). */
    public final void drawFeePanel(Graphics g, int code, int channel) {
        panel(80, 60, 480, 240, 80);
        TextLayout.drawLines(GameCanvas.effects.pager, 320, 80, Graphics.TOP | Graphics.HCENTER, true, 5, true, false, 3);
        // A tap on the upper or lower half of the text pages like up and down.
        MainCanvas.registerSlot(-1, 80, 60, 480, 120);
        MainCanvas.registerSlot(-2, 80, 180, 480, 120);
    }

    /** The shop row of in-game item 0, 1 or 2; [1] is its price in diamonds. */
    public final short[] getShopEntry(int item) {
        return Claw.bonusTable[item];
    }

    /** Left-handed HUD: the item column on the left (x 100) instead of the right (x 540). */
    public final boolean isMirrored() {
        return this.mirrored;
    }

    /**
     * In-game HUD, drawn inside the scene's render: goal, score, diamonds and clock on top, the
     * three item buttons with their prices at the scene's rows, the soft keys once the game is
     * paid (the scene only takes them then).
     */
    public final void draw(Graphics g) {
        LevelController scene = this.canvas.scene;
        boolean touch = !DialogManager.isActive();
        // Rolls a third of the gap per frame, rounded up when rising: a gap of 10 closes by 4, 2,
        // 2, 1, 1. A fall of 1 to 4 never closes here; updateScore clamps it.
        this.shownScore += (scene.getScore() - this.shownScore + 2) / 3;
        GraphicsUtil.fillPattern(0, 0, 640, 28, 0, 50);
        text(s(24) + " " + scene.getGoal(), 8, 4, Graphics.TOP | Graphics.LEFT, WHITE);
        text(s(25) + " " + this.shownScore, 180, 4, Graphics.TOP | Graphics.LEFT, this.shownScore < scene.getScore() ? GOLD : WHITE);
        text(s(28) + " " + scene.getCoins(), 370, 4, Graphics.TOP | Graphics.LEFT, GOLD);
        text(s(26) + " " + scene.getSeconds(), 632, 4, Graphics.TOP | Graphics.RIGHT, scene.getSeconds() <= 10 ? 0xFF4040 : WHITE);
        int x = this.mirrored ? 100 : 540;
        for (int i = 0; i < 3; ++i) {
            // Item rows sit at y 102, 183 and 264; drawTips and the hint use the same rows.
            int y = 102 + 81 * i;
            g.setColor(0x303030);
            g.fillRoundRect(x - 36, y - 34, 72, 68, 14, 14);
            // The frame turns gold when the diamonds cover the price.
            g.setColor(scene.getCoins() >= getShopEntry(i)[1] ? GOLD : 0x808080);
            g.drawRoundRect(x - 36, y - 34, 72, 68, 14, 14);
            text(s(93 + i), x, y - 4, Graphics.BOTTOM | Graphics.HCENTER, WHITE);
            text(String.valueOf(getShopEntry(i)[1]), x, y + 4, Graphics.TOP | Graphics.HCENTER, GOLD);
            if (touch) {
                // Slots 49-51 are the keypad codes of 1, 2 and 3, so a tap acts like those keys.
                MainCanvas.registerSlot(49 + i, x - 40, y - 40, 80, 80);
            }
        }
        if (this.hintTime > 0) {
            --this.hintTime;
            // Side 1 puts the note left-aligned right of x 160; otherwise it is right-aligned left
            // of x 480. Item 0 uses text 74 and the others text 9.
            text(s(this.hintItem == 0 ? 74 : 9), this.hintSide == 1 ? 160 : 480, 102 + 81 * this.hintItem, Graphics.VCENTER | (this.hintSide == 1 ? Graphics.LEFT : Graphics.RIGHT), 0xFF4040);
        }
        if (GameCanvas.effects.isPaid(0) && touch) {
            softKeys(s(68), s(69));
        }
    }

    public final void updateScore() {
        // The score rolls up to the new value in draw.
        this.shownScore = Math.min(this.shownScore, this.canvas.scene.getScore());
    }

    /**
     * The board of the first open tip, with an arrow to the item button whose key closes it
     * (tips 3, 1 and 7, 2 go with items 0, 1, 2).
     */
    public final void drawTips(Graphics g, CellState tips) {
        for (int i = 0; i < 9; ++i) {
            if (tips.isFlaggedAt(i)) {
                panel(120, 250, 400, 90, 65);
                lines(s(30 + i), 262);
                int item = i == 3 ? 0 : i == 1 || i == 7 ? 1 : i == 2 ? 2 : -1;
                // The arrow blinks: shown for 4 frames, hidden for 4.
                if (item >= 0 && GameCanvas.frameCount / 4 % 2 == 0) {
                    // Placed beside the item column (x 100 or 540) and pointing towards it.
                    int x = this.mirrored ? 150 : 490;
                    int y = 102 + 81 * item;
                    g.setColor(GOLD);
                    g.fillTriangle(x + (this.mirrored ? -12 : 12), y, x, y - 10, x, y + 10);
                }
                // Only the first flagged tip is shown.
                return;
            }
        }
    }

    public final void hideHint() {
        this.hintTime = 0;
    }

    /** A short note beside item row: 0 the hook is not strong enough, 1 not enough diamonds. */
    public final void showHint(int item, int side) {
        this.hintItem = item;
        this.hintSide = side;
        // 30 frames, counted down in draw.
        this.hintTime = 30;
    }

    public final MenuGrid getMainPanel() {
        return this.mainPanel;
    }

    // ---- drawing helpers of the screens ----

    private static String s(int index) {
        return GameResources.getString(index);
    }

    private static int key() {
        return DialogManager.isActive() ? NONE : MainCanvas.lastKey;
    }

    private static void text(String t, int x, int y, int anchor, int color) {
        MainCanvas.graphics.setColor(color);
        TextUtil.drawText(t, x, y, anchor);
    }

    /** A box of black at alpha percent with a gold frame. */
    private static void panel(int x, int y, int w, int h, int alpha) {
        GraphicsUtil.fillPattern(x, y, w, h, 0, alpha);
        MainCanvas.graphics.setColor(GOLD);
        // w - 1 and h - 1 keep the frame inside the w x h box.
        MainCanvas.graphics.drawRect(x, y, w - 1, h - 1);
    }

    private static void backdrop(Graphics g) {
        MainCanvas.fillScreen(0x201810);
        g.setColor(0x3A2A18);
        for (int y = 40; y < 360; y += 40) {
            g.drawLine(0, y, 640, y);
        }
    }

    /** The level behind a dimmed screen (the scene draws it in its play modes 1 and 3). */
    private void dimPlay(Graphics g) {
        MainCanvas.fillScreen(0x201810);
        this.canvas.scene.renderLayer(g, 100);
        // Black on every other row rather than fillPattern: MicroEmulator's drawRGB drops the
        // alpha, so a fill there is opaque, which a panel may be but which would hide the level.
        g.setColor(0);
        for (int y = 0; y < 360; y += 2) {
            g.drawLine(0, y, 640, y);
        }
    }

    private static void title(String t) {
        text(t, 320, 20, Graphics.TOP | Graphics.HCENTER, GOLD);
    }

    /** Wrapped text centred from y down, 520 pixels wide. */
    private static void lines(String t, int y) {
        String[] rows = TextUtil.wrapPlain(t, "\\n", 520, true);
        for (int i = 0; i < rows.length; ++i) {
            // Rows are 22 pixels apart.
            text(rows[i], 320, y + i * 22, Graphics.TOP | Graphics.HCENTER, WHITE);
        }
    }

    private static void softKeys(String left, String right) {
        softKey(left, false, !DialogManager.isActive());
        softKey(right, true, !DialogManager.isActive());
    }

    /**
     * A column of rows from y with the cursor, moved by up and down; a tap on a row gives 100 +
     * row. Returns the row chosen this frame (tap, 5, fire or the left soft key when it selects),
     * else -1.
     */
    private int list(Graphics g, String[] rows, int y, boolean leftSelects) {
        int key = key();
        if (key == -1 || key == 50) {
            this.cursor = MainCanvas.previousIndex(this.cursor, rows.length, true);
        } else if (key == -2 || key == 56) {
            this.cursor = MainCanvas.nextIndex(this.cursor, rows.length, true);
        }
        for (int i = 0; i < rows.length; ++i) {
            int top = y + i * 36;
            // Rows are 36 apart: 32 pixels high with a 4-pixel gap.
            button(g, rows[i], 220, top, 200, i == this.cursor);
            if (!DialogManager.isActive()) {
                MainCanvas.registerSlot(100 + i, 220, top, 200, 32);
            }
        }
        // mainPanel.row follows the cursor every frame.
        this.mainPanel.row = this.cursor;
        if (key >= 100 && key < 100 + rows.length) {
            this.cursor = key - 100;
            return this.cursor;
        }
        // && binds tighter than ||: 5 and fire always select, the left soft key only when
        // leftSelects is set.
        return key == -5 || key == 53 || key == -6 && leftSelects ? this.cursor : -1;
    }

    /** A row button 32 high, its label centred (none for null), lit when selected. */
    private static void button(Graphics g, String label, int x, int y, int w, boolean selected) {
        g.setColor(selected ? 0x8A5A10 : 0x302418);
        g.fillRoundRect(x, y, w, 32, 12, 12);
        g.setColor(selected ? GOLD : 0x705030);
        g.drawRoundRect(x, y, w, 32, 12, 12);
        if (label != null) {
            text(label, x + w / 2, y + 16, Graphics.VCENTER | Graphics.HCENTER, WHITE);
        }
    }

    /**
     * Draws the decimal digits of value from x rightwards, each glyphW wide plus gap; digit d is
     * the cell at d * glyphW of the strip. The callers always pass false and 0 for the last two.
     */
    public static void drawNumber(Image strip, int value, int x, int y, int glyphW, int gap, boolean flag, int mode) {
        if (strip == null) {
            return;
        }
        // The sign is dropped: -42 draws as 42.
        String digits = String.valueOf(Math.abs(value));
        for (int i = 0; i < digits.length(); ++i) {
            MainCanvas.drawImageClipped(strip, x, y, (digits.charAt(i) - '0') * glyphW, 0, glyphW, strip.getHeight());
            x += glyphW + gap;
        }
    }

    /** Outline of the sweep cone from the claw at (x, y) between angles a0 and a1 (degrees, clockwise from the right). */
    public static void drawSweep(Graphics g, int x, int y, int a0, int a1) {
        final int r = 400;
        g.setColor(WHITE);
        // The >> 16 removes the 65536 scale of ImageRotator's values.
        g.drawLine(x, y, x + (ImageRotator.cos(a0) * r >> 16), y + (ImageRotator.sin(a0) * r >> 16));
        g.drawLine(x, y, x + (ImageRotator.cos(a1) * r >> 16), y + (ImageRotator.sin(a1) * r >> 16));
        // MIDP arcs run counter-clockwise from 3 o'clock, so the clockwise span from a0 to a1
        // starts at -a1 and covers a1 - a0.
        g.drawArc(x - r, y - r, r << 1, r << 1, -a1, a1 - a0);
    }

    /** Spin effect at the hooked object, frames 0 to 4: four spokes turning and growing. */
    public static void drawRotor(int x, int y, int frame) {
        Graphics g = MainCanvas.graphics;
        // The radius grows from 16 at frame 0 to 40 at frame 4; each spoke runs from half the
        // radius out to the full radius.
        int r = 16 + frame * 6;
        g.setColor(frame % 2 == 0 ? WHITE : GOLD);
        // Four spokes 90 degrees apart, turned a further 22 degrees each frame.
        for (int a = frame * 22; a < 360 + frame * 22; a += 90) {
            g.drawLine(x + (ImageRotator.cos(a) * (r >> 1) >> 16), y + (ImageRotator.sin(a) * (r >> 1) >> 16), x + (ImageRotator.cos(a) * r >> 16), y + (ImageRotator.sin(a) * r >> 16));
        }
    }
}
