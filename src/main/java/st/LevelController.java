/*
 * Runs one level of a claw game. update reads the last key, tick moves the claw, enemies, boss
 * target and clock, and render draws the scene, overlays and tips. The host calls handleCommand in
 * order: build the hero and overlay pool, reset the claw, load the stage and its sprites, then
 * start the clock. newGame must run before any of this, since update, tick and resetClaw use the
 * claw, the tip board and the slots array it creates. Score, coins, goal, strength and unlocked
 * level are written to the MainCanvas record by the save methods, and writeFrame moves on to the
 * next level, stage or world.
 */
package st;

import app.cache.scene.GameScreen;
import app.map.Camera;
import app.map.ObjectUpdater;
import app.res.GameResources;
import app.popup.DialogManager;
import app.popup.MainCanvas;
import app.popup.Events;

import game.Boss;
import game.Enemy;
import game.Item;
import game.Claw;
import game.Creature;
import game.ShooterTurret;
import game.Sprite;

import app.graphics.CellState;
import app.graphics.ImageRotator;
import app.game.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelController {
    private GameCanvas engine;
    /**
     * Mode chosen by setMode. Modes 1, 2 and 5 share the full command set in handleCommand, mode 3
     * accepts only commands 4, 6 and 20, and mode 4 only command 10.
     */
    private byte mode;
    /**
     * Written with its full package name because its simple name is the same as this class's. It
     * supplies the screen offset, the stage layout and the sprite placement.
     */
    private app.graphics.LevelController camera;
    private ShooterTurret hero;
    private Claw claw;
    /**
     * Sprites of the current level, sized by the camera state in command 6. Enemy tags are passed
     * straight back as indices into this array and into effects, so each tag must equal its
     * sprite's slot. When slot 0 holds a Creature, it releases the other slots over time.
     */
    private Sprite[] sprites;
    /**
     * Same length as sprites. spawnEffect writes at the sprite's index, so each sprite has at most
     * one running effect, and a new one replaces the old.
     */
    private Item[] effects;
    /**
     * Pool of 30 floating items. Loops stop at the first null and removeSlot shifts entries left,
     * so the used entries always form an unbroken prefix.
     */
    private Item[] overlays;
    /**
     * Kind 9 item that travels out along the claw line after a purchase with key 50. tick moves
     * it, and when it arrives it transforms or removes the hooked enemy.
     */
    private Item bonus;
    private Item banner;
    private Item hint;
    /**
     * Boss object chosen by stage id in command 5: kind 21 for ids 1 and 2, 22 for id 3, 23 for id
     * 4, 24 for id 5. On stage id 1 it is created only on level 2 of world 0.
     */
    private Boss target;
    /**
     * Tip state. It is queried with isFlaggedAt, isRevealed and isEmpty, and changed with markHit
     * and markMissed. update uses it to block keys while a tip is open.
     */
    private CellState slotBoard;
    /**
     * Maps a stage index, 0 to 4, to a stage id, 1 to 5. Images, music, tile counts and the boss
     * kind are all chosen by the id, not by the index.
     */
    public static final byte[] stageOrder = new byte[] { 1, 4, 5, 2, 3 };
    private byte world;
    private byte stage;
    private byte level;
    /**
     * Tile index for each of the five levels in the current stage, filled by shuffleSlots or
     * loadProgress. The camera starts each level on slots[level].
     */
    private byte[] slots;
    /**
     * Sprite indices picked by the cone sweep. They are pulled in by tick and cleared once every
     * one of them is hidden.
     */
    private int[] targets;
    private int score;
    private int goal;
    private int coins;
    /**
     * Score at the last exitState, so getLevelScore returns only the points earned since then.
     */
    private int scoreBase;
    /**
     * lastTick, now and remainder carry the wall-clock countdown. remainder keeps the milliseconds
     * left over after whole seconds are taken from seconds.
     */
    private long lastTick;
    private long now;
    private long remainder;
    private int seconds;
    private boolean paused;
    /**
     * Decremented each tick on level 2 of the first world and stage while unpaid and not yet
     * allowed to act. update acts on a key there only once it has reached 0 or below.
     */
    private int cooldown;
    /**
     * Ticks to wait before the claw launches by itself while playing is set. resetDelay picks 10
     * to 19, and a failed catch sets 40.
     */
    private int delay;
    /**
     * Spawn point saved by setAnchor while playing is set. capture puts a caught enemy back here
     * so it reappears.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Frames drawn of the spin rotor. setSpin sets it to 0, and renderWorld unpauses the claw when
     * it reaches 5.
     */
    private int frame;
    /**
     * Shuffled sprite indices 1 to length-1. The Creature in slot 0 activates them in this order,
     * and its timer is the read cursor.
     */
    private int[] order;
    private boolean sweepActive;
    /**
     * Set by setPaused while a dialog is open. While it is true, tick only updates the boss target
     * and the hero.
     */
    private boolean pendingAction;
    private boolean finished;
    /**
     * While true, addScore ignores points, tips are not shown, the claw launches itself after
     * delay, and caught enemies respawn at the anchor.
     */
    private boolean playing;
    private boolean shaking;
    private int shakeCount;
    private int shakeX;
    private int shakeY;
    private boolean flash;
    private int flashColor;
    /**
     * Last pointer position set by setCursor. trackCursor compares new positions against it, and a
     * negative pair means no reference point yet.
     */
    public static int lastX;
    public static int lastY;
    /**
     * Direction bits from trackCursor: 1 left, 2 right, 4 up, 8 down.
     */
    private byte inputFlags;

    /**
     * Only the engine and the camera are created here. The claw, tip board and slots come from
     * newGame, and the hero and overlays come from command 3.
     */
    public LevelController(GameCanvas engine) {
        this.engine = engine;
        this.camera = new app.graphics.LevelController();
    }

    /**
     * Handles one key per frame from MainCanvas.lastKey. Open tips are checked first; they may
     * discard the key by overwriting it with 268435455, a value no case in the key switch below
     * matches. Key codes 49, 50 and 51 each buy one item, and -5 or 53 fire the claw or aim the
     * sweep.
     */
    public final void update() {
        if (DialogManager.isActive()) {
            return;
        }
        // On level 2 of the first world and stage while unpaid, any real key switches to self-play
        // and requests fee 0 instead of being handled. The method returns here even when the key
        // is the discard value.
        if (this.world == 0 && this.stage == 0 && this.level == 2 && !GameCanvas.effects.isPaid(0) && this.canAct()) {
            if (MainCanvas.lastKey != 268435455) {
                this.setPlaying(true);
                GameCanvas.effects.requestFee(0);
            }
            return;
        }

        // an open tip swallows every key except the one that closes it
        tips:
        if (this.slotBoard.isFlagged()) {
            // Tip 0 lets only -5 or 53 through. That key resumes the claw and clock, and it is not
            // discarded, so it also reaches the fire case below.
            if (this.slotBoard.isFlaggedAt(0)) {
                if (MainCanvas.lastKey != -5 && MainCanvas.lastKey != 53) {
                    MainCanvas.lastKey = 268435455;
                } else {
                    this.claw.setPaused(false);
                    this.paused = false;
                    this.slotBoard.markMissed((byte) 0);
                }
                break tips;
            }

            // Tips 1 and 7 close on key 50, tip 3 on 49 and tip 2 on 51, the same keys that buy
            // the matching items. Each test steps aside while a higher tip is both flagged and
            // revealed. The closing key is kept, so the same press goes on to make the purchase.
            if (this.slotBoard.isFlaggedAt(1) && (!this.slotBoard.isFlaggedAt(3) || !this.slotBoard.isRevealed(3)) && (!this.slotBoard.isFlaggedAt(2) || !this.slotBoard.isRevealed(2))) {
                if (MainCanvas.lastKey == 50) {
                    if (this.slotBoard.isRevealed(1)) {
                        this.claw.setPaused(false);
                        this.paused = false;
                    }

                    this.slotBoard.markMissed((byte) 1);
                    break tips;
                }
                if (this.slotBoard.isRevealed(1)) {
                    MainCanvas.lastKey = 268435455;
                    break tips;
                }
            }

            if (this.slotBoard.isFlaggedAt(7) && (!this.slotBoard.isFlaggedAt(3) || !this.slotBoard.isRevealed(3)) && (!this.slotBoard.isFlaggedAt(2) || !this.slotBoard.isRevealed(2))) {
                if (MainCanvas.lastKey == 50) {
                    if (this.slotBoard.isRevealed(7)) {
                        this.claw.setPaused(false);
                        this.paused = false;
                    }

                    this.slotBoard.markMissed((byte) 7);
                    break tips;
                }
                if (this.slotBoard.isRevealed(7)) {
                    MainCanvas.lastKey = 268435455;
                    break tips;
                }
            }

            if (this.slotBoard.isFlaggedAt(3) && (!this.slotBoard.isFlaggedAt(1) || !this.slotBoard.isRevealed(1)) && (!this.slotBoard.isFlaggedAt(7) || !this.slotBoard.isRevealed(7)) && (!this.slotBoard.isFlaggedAt(2) || !this.slotBoard.isRevealed(2))) {
                if (MainCanvas.lastKey == 49) {
                    if (this.slotBoard.isRevealed(3)) {
                        this.claw.setPaused(false);
                        this.paused = false;
                    }

                    this.slotBoard.markMissed((byte) 3);
                    break tips;
                }
                if (this.slotBoard.isRevealed(3)) {
                    MainCanvas.lastKey = 268435455;
                    break tips;
                }
            }

            if (this.slotBoard.isFlaggedAt(2) && (!this.slotBoard.isFlaggedAt(3) || !this.slotBoard.isRevealed(3)) && (!this.slotBoard.isFlaggedAt(1) || !this.slotBoard.isRevealed(1)) && (!this.slotBoard.isFlaggedAt(7) || !this.slotBoard.isRevealed(7))) {
                if (MainCanvas.lastKey == 51) {
                    if (this.slotBoard.isRevealed(2)) {
                        this.claw.setPaused(false);
                        this.paused = false;
                    }

                    this.slotBoard.markMissed((byte) 2);
                    break tips;
                }
                if (this.slotBoard.isRevealed(2)) {
                    MainCanvas.lastKey = 268435455;
                    break tips;
                }
            }

            // Tip 4 closes on -7, and tips 5 and 8 close on -5 or 53. These tips do not discard
            // other keys.
            if (this.slotBoard.isFlaggedAt(4) && MainCanvas.lastKey == -7) {
                this.slotBoard.markMissed((byte) 4);
            } else {
                if (this.slotBoard.isFlaggedAt(5) && (MainCanvas.lastKey == -5 || MainCanvas.lastKey == 53)) {
                    this.slotBoard.markMissed((byte) 5);
                }

                if (this.slotBoard.isFlaggedAt(8) && (MainCanvas.lastKey == -5 || MainCanvas.lastKey == 53)) {
                    this.slotBoard.markMissed((byte) 8);
                }
            }
        }

        if (this.finished) {
            return;
        }
        switch (MainCanvas.lastKey) {
        case -7:
            // The -7 and -6 keys act only after fee 0 has been paid. Each plays effect 8 and
            // passes 12 or 16 to GameCanvas.playSound.
            if (GameCanvas.effects.isPaid(0)) {
                playSoundEffect(8);
                GameCanvas.playSound(12);
            }
            break;
        case -6:
            if (GameCanvas.effects.isPaid(0)) {
                playSoundEffect(8);
                GameCanvas.playSound(16);
            }
            break;
        case -5:
        case 53:
            // Fire only acts while the claw is in phase 0. Without a sweep it launches the claw by
            // setting phase 1; with a sweep it pauses the claw and picks the enemies to pull in.
            if (this.claw.isPhase(0)) {
                if (this.sweepActive) {
                    if (this.sprites != null) {
                        this.claw.setPaused(true);
                        this.startShake(1, 1);
                        // The cone is the claw direction plus or minus 30. For example, with
                        // direction 90 the cone is 60 to 120; an enemy at angle 100 with spread 10
                        // covers 90 to 110, so it overlaps and is picked.
                        int minAngle = this.claw.getCurrentY() - 30;
                        int maxAngle = this.claw.getCurrentY() + 30;
                        int[] found = new int[this.sprites.length];
                        int count = 0;

                        // collect every enemy that lies inside the 60 degree cone
                        for (int i = 0; i < this.sprites.length; ++i) {
                            if (this.sprites[i] != null && this.sprites[i] instanceof Enemy && this.sprites[i].isVisible() && this.sprites[i].isActive()) {
                                Enemy enemy = (Enemy) this.sprites[i];
                                // Enemy centres are taken as position plus armor and ammo, which
                                // serve as the centre offsets everywhere in this class.
                                int cx = enemy.getX() + enemy.getArmor();
                                int cy = enemy.getY() + enemy.getAmmo();
                                int distSq = (cx - this.claw.getX()) * (cx - this.claw.getX()) + (cy - this.claw.getY()) * (cy - this.claw.getY());
                                int angle = MainCanvas.angleOf(cx - this.claw.getX(), cy - this.claw.getY());
                                // distSq minus radius squared is the tangent length squared. If
                                // the claw is inside the radius, this goes negative and sqrt
                                // returns NaN.
                                int spread = MainCanvas.angleOf((int) Math.sqrt((double) (distSq - enemy.getRadius() * enemy.getRadius())), enemy.getRadius());
                                // The enemy is picked when its angular interval, angle plus or
                                // minus spread, overlaps the cone at all, not only when its centre
                                // lies inside.
                                if (angle - spread <= maxAngle && angle + spread >= minAngle) {
                                    found[count] = i;
                                    ++count;
                                }
                            }
                        }

                        // found is sized for every sprite. Copying it into an array of exactly
                        // count entries lets tick loop over targets without a terminator.
                        this.targets = new int[count];

                        for (int i = 0; i < this.targets.length; ++i) {
                            this.targets[i] = found[i];
                        }
                    }
                } else {
                    this.claw.setPhase(1);
                }
            }
            break;
        case 49:
            // Key 49 buys 60 seconds, capped at 3600, and only while the clock runs. resetClock
            // restarts timing so the purchase frame does not lose time.
            if (this.slotBoard.isEmpty(3) && this.isClockRunning()) {
                playSoundEffect(8);
                // When the item is not free and coins fall short, overlay 17 appears by the price
                // column and tip 42 opens. Otherwise the cost from shop entry 0, index 1, is taken
                // and shown as a kind 61 price label in row 102.
                if (!this.isFree(0)) {
                    if (this.coins < this.engine.hud.getShopEntry(0)[1]) {
                        this.spawnAt(17, this.engine.hud.isMirrored() ? 100 : 540, 102);
                        this.showTip((byte) 42);
                        break;
                    }

                    this.addCoins(-this.engine.hud.getShopEntry(0)[1]);
                    this.spawnAt(61, 102, this.engine.hud.getShopEntry(0)[1]);
                }

                // The added-time label is kind 12 or 41 depending on whether the HUD is mirrored.
                this.spawnAt(this.engine.hud.isMirrored() ? 12 : 41, 320, 180);
                this.seconds += 60;
                this.seconds = Math.min(this.seconds, 3600);
                this.resetClock();
            }
            break;
        case 50:
            // Key 50 needs tip 1 or tip 7 not empty and a hooked enemy. The bonus item starts at
            // the hero and pauses the claw and clock until tick brings it to the claw.
            if ((this.slotBoard.isEmpty(1) || this.slotBoard.isEmpty(7)) && this.claw.getTargetId() >= 0) {
                playSoundEffect(8);
                if (!this.isFree(1)) {
                    if (this.coins < this.engine.hud.getShopEntry(1)[1]) {
                        this.spawnAt(17, this.engine.hud.isMirrored() ? 100 : 540, 183);
                        this.showTip((byte) 42);
                        break;
                    }

                    this.addCoins(-this.engine.hud.getShopEntry(1)[1]);
                    this.spawnAt(61, 183, this.engine.hud.getShopEntry(1)[1]);
                }

                if (this.bonus == null || !this.bonus.isVisible()) {
                    this.bonus.setPosition(this.hero.getX(), this.hero.getY());
                    this.bonus.setVisible(true);
                    this.bonus.setTag(0);
                    this.claw.setPaused(true);
                    this.paused = true;
                }
            }
            break;
        case 51:
            // Key 51 starts the cone sweep, only while the claw is idle and no sweep is running.
            // setSweepActive also opens tip 8.
            if (this.slotBoard.isEmpty(2) && this.claw.isPhase(0) && !this.sweepActive) {
                playSoundEffect(8);
                if (!this.isFree(2)) {
                    if (this.coins < this.engine.hud.getShopEntry(2)[1]) {
                        this.spawnAt(17, this.engine.hud.isMirrored() ? 100 : 540, 264);
                        this.showTip((byte) 42);
                        break;
                    }

                    this.addCoins(-this.engine.hud.getShopEntry(2)[1]);
                    this.spawnAt(61, 264, this.engine.hud.getShopEntry(2)[1]);
                }

                this.setSweepActive(true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Advances the level by one frame. It checks for a cleared field, runs self-play, moves the
     * claw, the bonus item and the sweep targets, updates sprites, detects claw hits, and counts
     * down the clock. It stops early while a dialog is open or once the field is cleared.
     */
    public final void tick() {
        if (this.pendingAction) {
            this.updateTarget();
            this.hero.update();
            return;
        }

        boolean cleared = true;
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null && this.sprites[i] instanceof Enemy) {
                    Enemy enemy = (Enemy) this.sprites[i];
                    // The level counts as cleared when no visible enemy is left, apart from type
                    // 23. Type 22 enemies are ignored once the claw is weak and has fewer than
                    // 20 coins, so they cannot block the end.
                    if (enemy.isVisible() && !enemy.isLevel(23)) {
                        if (enemy.isLevel(22) && this.claw.getStrength() < 4 && this.coins < 20) {
                            continue;
                        }

                        cleared = false;
                        break;
                    }
                }
            }
        }

        // A cleared field ends the level. finishLevel returns without a result until the overlays
        // drain, so this branch runs again each tick until the result appears.
        if (cleared) {
            this.updateTarget();
            this.hero.update();
            this.finishLevel();
            return;
        }

        // In self-play the claw fires by itself once delay reaches 0. resetDelay and a failed
        // catch set delay again.
        if (this.playing) {
            if (this.delay > 0) {
                --this.delay;
            } else if (this.claw.isPhase(0)) {
                this.claw.setPhase(1);
            }
        }

        this.claw.update();
        // The dirty flag also drives updateTarget, which moves a kind 22 boss up 30 and clears the
        // flag. The combo is broken here first, in the same tick.
        if (this.claw.isDirty()) {
            this.updateCombo(false);
        }

        switch (this.claw.getPhase()) {
        case 0:
            // A claw back in phase 0 while still holding a target means it has reeled the catch
            // in, so it is scored and the spin stops.
            if (this.claw.getTargetId() >= 0) {
                this.capture(this.claw.getTargetId());
                this.setSpin(false);
            }
            break;
        default:
            break;
        }

        if (this.claw.getTargetId() >= 0) {
            int hooked = this.claw.getTargetId();
            if (this.sprites != null && this.sprites[hooked] != null && this.sprites[hooked].isVisible()) {
                // Power 7 reels any hooked enemy except level 21 at speed 20.
                if (this.hasPower((byte) 7) && !((Enemy) this.sprites[hooked]).isLevel(21)) {
                    this.claw.setSpeed(20);
                    this.claw.moveInDirection(this.claw.getCurrentY());
                }

                // A hooked enemy copies the claw's velocity so it travels with the line.
                this.sprites[hooked].setVx(this.claw.getVx());
                this.sprites[hooked].setVy(this.claw.getVy());
            }
        }

        if (this.bonus != null && this.bonus.isVisible()) {
            // The bonus advances 15 pixels per tick from the pivot along the claw direction until
            // it is within 15 of claw speed plus 10. The shift by 16 scales the sin and cos
            // results back to pixels.
            if (Math.abs(this.bonus.getTag() - (this.claw.getSpeed() + 10)) > 15) {
                this.bonus.setTag(this.bonus.getTag() + 15);
                int sin = ImageRotator.sin(this.claw.getCurrentY());
                int cos = ImageRotator.cos(this.claw.getCurrentY());
                this.bonus.setPosition(this.claw.getPivotX() + (this.bonus.getTag() * cos >> 16), this.claw.getPivotY() + (this.bonus.getTag() * sin >> 16));
            } else {
                this.bonus.setVisible(false);
                this.claw.setPaused(false);
                this.paused = false;
                this.spawnEffect(this.claw.getTargetId(), 7, this.claw.getX(), this.claw.getY());
                playSoundEffect(1);
                Enemy caught = (Enemy) this.sprites[this.claw.getTargetId()];
                // A level 21 catch turns into level 11 to 13 when the draw mod 100 is below 70,
                // and into 16 to 19 otherwise. The claw rebinds and respins, and its speed is
                // reset to the new distance to the pivot minus the claw bonus.
                if (caught.isLevel(21)) {
                    if (MainCanvas.randomMasked(9999) % 100 < 70) {
                        caught.setLevel(11 + MainCanvas.randomMasked(998) % 3);
                    } else {
                        caught.setLevel(16 + MainCanvas.randomMasked(999) % 4);
                    }

                    this.claw.bindTarget(caught);
                    int dx = caught.getX() + caught.getArmor() - this.claw.getPivotX();
                    int dy = caught.getY() + caught.getAmmo() - this.claw.getPivotY();
                    this.claw.setSpeed((int) Math.sqrt((double) (dx * dx + dy * dy)) - this.claw.getBonus());
                    this.claw.moveInDirection(this.claw.getCurrentY());
                    caught.stopEffect();
                    caught.setShield(100);
                    caught.setPosition(this.claw.getCx() - caught.getArmor(), this.claw.getCy() - caught.getAmmo());
                    this.setSpin(true);
                } else {
                    // Any other caught enemy is hidden and released, with effect 8 shown only for
                    // levels up to 3.
                    if (caught.getLevel() <= 3) {
                        this.spawnEffect(caught.getTag(), 8, caught.getX() + caught.getArmor(), caught.getY() + caught.getAmmo());
                    }

                    caught.setVisible(false);
                    this.claw.clearTarget();
                }
            }
        }

        // pull every targeted enemy towards the hook until it is caught
        if (!this.finished && this.sweepActive && this.targets != null && this.sprites != null) {
            for (int i = 0; i < this.targets.length; ++i) {
                if (this.sprites[this.targets[i]] != null && this.sprites[this.targets[i]].isVisible() && this.sprites[this.targets[i]].isActive()) {
                    Enemy enemy = (Enemy) this.sprites[this.targets[i]];
                    int cx = enemy.getX() + enemy.getArmor();
                    int cy = enemy.getY() + enemy.getAmmo();
                    int distSq = (cx - this.claw.getX()) * (cx - this.claw.getX()) + (cy - this.claw.getY()) * (cy - this.claw.getY());
                    int angle = MainCanvas.angleOf(cx - this.claw.getX(), cy - this.claw.getY());
                    // The pull accelerates. timer grows by 2 each tick and is taken off the
                    // current distance, so an enemy 50 pixels away is placed at 50, 48, 44, 38 and
                    // so on, and is caught once below 3.
                    int dist = (int) Math.max(Math.sqrt((double) distSq) - (double) enemy.getTimer(), 0.0D);
                    int sin = ImageRotator.sin(angle);
                    int cos = ImageRotator.cos(angle);
                    enemy.setPosition(this.claw.getX() + (dist * cos >> 16) - enemy.getArmor(), this.claw.getY() + (dist * sin >> 16) - enemy.getAmmo());
                    enemy.setTimer(enemy.getTimer() + 2);
                    enemy.setShield(100);
                    enemy.stopEffect();
                    // Caught once it is within 3 pixels of the claw.
                    if (dist < 3) {
                        this.capture(enemy.getTag());
                        this.startShake(1, 1);
                    }
                }
            }

            boolean allCaught = true;
            for (int i = 0; i < this.targets.length; ++i) {
                if (this.sprites[this.targets[i]] != null && this.sprites[this.targets[i]].isVisible()) {
                    allCaught = false;
                    break;
                }
            }

            // When every picked enemy is hidden, the sweep ends and the claw is unpaused. The
            // clock was not paused by the sweep.
            if (allCaught) {
                this.claw.setPaused(false);
                this.setSweepActive(false);
                this.targets = null;
            }
        }

        this.updateTarget();
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null) {
                    if (!this.sprites[i].isVisible()) {
                        // A hidden Creature shows tip 2, but only when the claw is idle and no
                        // bonus sweep is running.
                        if (this.sprites[i] instanceof Creature && this.claw.isPhase(0) && !this.sweepActive) {
                            this.showTip((byte) 2);
                        }
                    } else if (this.sprites[i] instanceof Enemy) {
                        if (this.sprites[i].isActive()) {
                            ((Enemy) this.sprites[i]).update();
                            if (this.target != null) {
                                if (this.target.isKind(21)) {
                                    // Near a kind 21 boss, an enemy within 20 pixels horizontally
                                    // whose shield is 0 gets shield 50.
                                    if (this.sprites[i].getX() - this.target.getX() >= -20 && this.sprites[i].getX() - this.target.getX() < 20 && ((Enemy) this.sprites[i]).getShield() == 0) {
                                        ((Enemy) this.sprites[i]).setShield(50);
                                    }
                                } else if (this.target.isKind(22) && this.sprites[i].getY() >= this.target.getY() - 30 && (this.claw.getTargetId() < 0 || this.claw.getTargetId() != this.sprites[i].getTag())) {
                                    this.sprites[i].setVisible(false);
                                    this.spawnEffect(this.sprites[i].getTag(), 18, this.sprites[i].getX() + ((Enemy) this.sprites[i]).getArmor(), this.sprites[i].getY() + ((Enemy) this.sprites[i]).getAmmo());
                                }
                            }
                        }
                    } else if (this.sprites[i] instanceof Creature) {
                        ((Creature) this.sprites[i]).update();
                        // Creature objects are pushed back 50..69 pixels above the target line
                        // before their animation reaches frame 7.
                        if (this.target != null && this.target.isKind(22) && ((Creature) this.sprites[i]).getCell().getStep() < 7 && this.sprites[i].getY() > this.target.getY() - 30) {
                            this.sprites[i].setY(this.target.getY() - 50 - MainCanvas.randomMasked(999) % 20);
                        }
                    }
                }
            }
        }

        // Hit tests run only while the claw is out in phase 1, and at most one sprite is handled
        // per tick because every handled hit breaks the loop.
        if (this.claw.isPhase(1) && this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null && this.sprites[i].isVisible() && this.sprites[i].isActive() && Sprite.circleHit(this.claw, this.sprites[i])) {
                    if (this.sprites[i] instanceof Enemy) {
                        // Power 8 captures any enemy below level 7 on contact, with no grab rules.
                        if (this.hasPower((byte) 8) && ((Enemy) this.sprites[i]).getLevel() < 7) {
                            this.updateCombo(true);
                            this.spawnEffect(this.sprites[i].getTag(), 2, this.sprites[i].getX() + ((Enemy) this.sprites[i]).getArmor(), this.sprites[i].getY() + ((Enemy) this.sprites[i]).getAmmo());
                            this.capture(this.sprites[i].getTag());
                            break;
                        }

                        Enemy enemy = (Enemy) this.sprites[i];
                        grab:
                        if (!enemy.isLevel(3) || this.claw.getStrength() != 0 || enemy.getCell().getStep() <= 3) {
                            this.claw.bindTarget(enemy);
                            int dx = enemy.getX() + enemy.getArmor() - this.claw.getPivotX();
                            int dy = enemy.getY() + enemy.getAmmo() - this.claw.getPivotY();
                            this.claw.setSpeed((int) Math.sqrt((double) (dx * dx + dy * dy)) - this.claw.getBonus());
                            this.claw.moveInDirection(this.claw.getCurrentY());
                            // Each break grab skips the shared attach steps below, but still
                            // reaches onCatch. Levels 6 and 7 need strength above 0 and above 2;
                            // below that they show tip 41 and stay unattached, and onCatch sends
                            // the claw back empty.
                            switch (enemy.getLevel()) {
                            case 2:
                                this.setAnchor(enemy);
                                this.showTip((byte) 7);
                                enemy.stopEffect();
                                enemy.setPosition(this.claw.getCx() - enemy.getArmor(), this.claw.getCy() - enemy.getAmmo());
                                enemy.setShield(100);
                                break grab;
                            case 3:
                                if (this.claw.getStrength() > 0) {
                                    this.setAnchor(enemy);
                                    this.showTip((byte) 7);
                                    enemy.stopEffect();
                                    enemy.setPosition(this.claw.getCx() - enemy.getArmor(), this.claw.getCy() - enemy.getAmmo());
                                    enemy.setShield(100);
                                    break grab;
                                }
                                this.showTip((byte) 41);
                                break grab;
                            case 6:
                                if (this.claw.getStrength() <= 0) {
                                    this.showTip((byte) 41);
                                    break grab;
                                }
                                break;
                            case 7:
                                if (this.claw.getStrength() <= 2) {
                                    this.showTip((byte) 41);
                                    break grab;
                                }
                                break;
                            case 14:
                            case 15:
                                this.setAnchor(enemy);
                                enemy.stopEffect();
                                enemy.setPosition(this.claw.getCx() - enemy.getArmor(), this.claw.getCy() - enemy.getAmmo());
                                enemy.setShield(100);
                                break grab;
                            case 21:
                                this.showTip((byte) 1);
                                break;
                            default:
                                break;
                            }

                            this.setAnchor(enemy);
                            enemy.stopEffect();
                            enemy.setPosition(this.claw.getCx() - enemy.getArmor(), this.claw.getCy() - enemy.getAmmo());
                            enemy.setShield(100);
                        }

                        this.onCatch(enemy);
                        break;
                    }

                    // Any other sprite type ends the scan. A Creature of type 2 is passed over, and
                    // the scan continues.
                    if (!(this.sprites[i] instanceof Creature)) {
                        break;
                    }

                    if (!((Creature) this.sprites[i]).isSpeed(2)) {
                        this.updateCombo(true);
                        // A Creature hit bounces the line back.
                        this.claw.setPhase(-1);
                        ((Creature) this.sprites[i]).hurt();
                        playSoundEffect(6);
                        if (((Creature) this.sprites[i]).getEnergy() <= 0) {
                            // Effect 15, when the Creature's energy is spent, releases every
                            // remaining enemy once it finishes in render. Effect 14 releases one
                            // or two.
                            this.spawnEffect(0, 15, this.sprites[i].getX(), this.sprites[i].getY());
                        } else {
                            this.spawnEffect(0, 14, this.sprites[i].getX(), this.sprites[i].getY());
                        }

                        this.startShake(2, 2);
                        int color = 16777215;
                        if (!this.flash) {
                            this.flash = true;
                            this.flashColor = color;
                        }
                        break;
                    }
                }
            }
        }

        this.hero.update();
        // Elapsed time is carried in remainder. With 1300 ms elapsed and 800 carried, 2100 takes 2
        // seconds off and leaves 100. lastTick moves even while paused, so paused time is dropped.
        if (this.isClockRunning()) {
            this.now = System.currentTimeMillis();
            if (!this.paused) {
                this.seconds = (int) ((long) this.seconds - (this.now - this.lastTick + this.remainder) / 1000L);
                this.remainder = (this.now - this.lastTick + this.remainder) % 1000L;
            }

            this.lastTick = this.now;
            if (this.seconds <= 0) {
                this.seconds = 0;
                this.finishLevel();
            } else if (this.seconds == 15 && this.score < this.goal) {
                this.showTip((byte) 3);
            }
        }

        if (!GameCanvas.effects.isPaid(0) && this.world == 0 && this.stage == 0 && this.level == 2) {
            if (!this.canAct()) {
                --this.cooldown;
            }
        }
    }

    /**
     * Draws one frame and also changes state: it advances the shake, releases enemies when
     * Creature effects finish, credits score when popup and combo animations reach set steps, and
     * removes finished overlays.
     */
    public final void render(Graphics graphics) {
        // x flips sign every frame, and y is positive only on every third frame. Both amplitudes
        // drop by 1 each 10 frames, so startShake(1, 1) lasts 10 frames and startShake(2, 2) lasts
        // 20.
        if (this.shaking) {
            if (this.shakeCount % 2 == 0) {
                this.camera.setOffset(-this.camera.getOffsetX(), 0);
                this.camera.setOffset(this.shakeX, 0);
            } else {
                this.camera.setOffset(-this.camera.getOffsetX(), 0);
                this.camera.setOffset(-this.shakeX, 0);
            }

            if (this.shakeCount % 3 == 0) {
                this.camera.setOffset(0, -this.camera.getOffsetY());
                this.camera.setOffset(0, this.shakeY);
            } else {
                this.camera.setOffset(0, -this.camera.getOffsetY());
                this.camera.setOffset(0, -this.shakeY);
            }

            ++this.shakeCount;
            if (this.shakeCount % 10 == 0) {
                --this.shakeX;
                --this.shakeY;
            }

            // The shake ends as soon as either amplitude reaches 0, and the remaining offset is
            // removed.
            if (this.shakeX == 0 || this.shakeY == 0) {
                this.shaking = false;
                this.camera.setOffset(-this.camera.getOffsetX(), -this.camera.getOffsetY());
            }
        }

        this.renderWorld(graphics);
        if (this.banner != null) {
            this.camera.placeSprite(this.banner);
        }

        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null && this.sprites[i].isVisible() && this.sprites[i] instanceof Creature) {
                    this.camera.placeSprite(this.sprites[i]);
                }
            }
        }

        this.claw.paint(graphics);
        // Power 9 draws a white aiming line from the claw to 300 pixels out from the pivot along
        // the claw direction.
        if (this.hasPower((byte) 9)) {
            graphics.setColor(16777215);
            int sin = ImageRotator.sin(this.claw.getCurrentY());
            int cos = ImageRotator.cos(this.claw.getCurrentY());
            graphics.drawLine(this.claw.getX(), this.claw.getY(), this.claw.getPivotX() + (cos * 300 >> 16), this.claw.getPivotY() + (sin * 300 >> 16));
        }

        if (this.sweepActive) {
            GameScreen.drawSweep(graphics, this.claw.getX(), this.claw.getY(), this.claw.getCurrentY() - 30, this.claw.getCurrentY() + 30);
        }

        if (this.target != null) {
            this.camera.placeSprite(this.target);
        }

        this.renderHero(graphics);
        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                if (this.effects[i] != null) {
                    this.camera.placeSprite(this.effects[i]);
                    if (this.effects[i].getCell().isFinished()) {
                        // release further enemies in shuffled order
                        if (this.effects[i].isKind(14)) {
                            // The Creature's timer counts the enemies released so far. With timer
                            // 2 and a draw of 2, order[2] and order[3] are activated and the timer
                            // becomes 4.
                            int released = 1 + MainCanvas.randomMasked(999) % 2;

                            for (int k = 0; k < released; ++k) {
                                this.sprites[this.order[((Creature) this.sprites[0]).getTimer() + k]].setActive(true);
                            }

                            ((Creature) this.sprites[0]).setTimer(((Creature) this.sprites[0]).getTimer() + released);
                        } else if (this.effects[i].isKind(15)) {
                            // Effect 15 activates every entry from the cursor to the end: length -
                            // 1 - timer entries.
                            for (int k = 0; k < this.sprites.length - 1 - ((Creature) this.sprites[0]).getTimer(); ++k) {
                                this.sprites[this.order[((Creature) this.sprites[0]).getTimer() + k]].setActive(true);
                            }
                        }

                        this.effects[i].dispose();
                        this.effects[i] = null;
                    } else if (this.effects[i].isKind(15) && !this.shaking) {
                        this.startShake(2, 2);
                    }
                }
            }
        }

        if (this.bonus != null && this.bonus.isVisible()) {
            this.camera.placeSprite(this.bonus);
        }

        this.engine.hud.draw(graphics);
        if (this.overlays != null) {
            for (int i = 0; i < this.overlays.length && this.overlays[i] != null; ++i) {
                this.camera.placeSprite(this.overlays[i]);
                if (this.overlays[i].getCell().isFinished()) {
                    // A win overlay (kind 10) plays 19 when unlocksNext holds and 14 otherwise. A
                    // loss overlay (kind 11) plays 14. Either can be skipped by a key once its
                    // animation passes step 14 or step 7.
                    if (this.overlays[i].isKind(10) || this.overlays[i].isKind(11)) {
                        GameCanvas.playSound(this.overlays[i].isKind(10) && this.unlocksNext() ? 19 : 14);
                    }

                    // removeSlot shifts the next entry into i, and --i makes the loop visit that
                    // entry next.
                    removeSlot(this.overlays, i);
                    --i;
                } else if (this.overlays[i].isKind(5) && this.overlays[i].getCell().getStep() == 9) {
                    this.addScore(this.overlays[i].getTag());
                    this.engine.hud.updateScore();
                    playSoundEffect(2);
                } else if (this.overlays[i].isKind(10) && this.overlays[i].getCell().getStep() > 14) {
                    if (MainCanvas.lastKey != 268435455) {
                        GameCanvas.playSound(this.unlocksNext() ? 19 : 14);
                        removeSlot(this.overlays, i);
                        --i;
                    }
                } else if (this.overlays[i].isKind(11) && this.overlays[i].getCell().getStep() > 7 && MainCanvas.lastKey != 268435455) {
                    GameCanvas.playSound(14);
                    removeSlot(this.overlays, i);
                    --i;
                }
            }
        }

        if (this.hint != null) {
            this.camera.placeSprite(this.hint);
            // A combo hint pays (counter - 1) * 10 at step 4. A counter of 3 gives 20 points.
            if (this.hint.isKind(19) && this.hint.getCell() != null && this.hint.getCell().getStep() == 4) {
                int comboScore = (this.claw.getCounter() - 1) * 10;
                this.addScore(comboScore);
                this.showScorePopup(comboScore, true, false);
            }
        }

        if (this.slotBoard.isFlagged()) {
            this.engine.hud.drawTips(graphics, this.slotBoard);
        }

        // The flash fills the screen for a single frame and is cleared at once.
        if (this.flash) {
            MainCanvas.fillScreen(this.flashColor);
            this.flash = false;
        }
    }

    /**
     * In modes 1 and 3 at layers 11 and above, every enemy's shield is set to 100. It is 60 on
     * layers 12 to 16 and 0 on layer 20 when a banner exists. The world and hero are then drawn.
     */
    public final void renderLayer(Graphics graphics, int layer) {
        if (this.mode == 1 || this.mode == 3) {
            if (layer >= 11) {
                int speed = 100;
                if (layer > 11 && layer < 17) {
                    if (this.banner != null) {
                        speed = 60;
                    }
                } else if (layer == 20 && this.banner != null) {
                    speed = 0;
                }

                if (this.sprites != null) {
                    for (int i = 0; i < this.sprites.length; ++i) {
                        if (this.sprites[i] != null && this.sprites[i] instanceof Enemy) {
                            ((Enemy) this.sprites[i]).setShield(speed);
                        }
                    }
                }

                this.renderWorld(graphics);
                this.renderHero(graphics);
            }
        }
    }

    /**
     * Mode 1 falls through to 10 unless it is level 0 or 2 of the first world and stage, which
     * pass 17. Modes 2 and 5 pass 10, and all other modes pass 8.
     */
    public final void setMode(byte newMode) {
        this.mode = newMode;
        switch (this.mode) {
        case 1:
            if (this.world == 0 && this.stage == 0 && this.level == 0) {
                GameCanvas.playSound(17);
                return;
            }

            if (this.world == 0 && this.stage == 0 && this.level == 2) {
                GameCanvas.playSound(17);
                return;
            }
        case 2:
        case 5:
            GameCanvas.playSound(10);
            return;
        default:
            GameCanvas.playSound(8);
        }
    }

    /**
     * In the play modes, the score is saved as the level base on tutorial entries and mode 3, so
     * getLevelScore later counts only new points. The tip-0 check shows the first tip when its
     * slot is not empty.
     */
    private void exitState() {
        switch (this.mode) {
        case 1:
        case 2:
        case 5:
            if (!this.slotBoard.isEmpty(0)) {
                this.showTip((byte) 0);
            }

            if (this.world == 0 && this.stage == 0 && this.level == 0) {
                this.scoreBase = this.score;
                GameCanvas.playSound(7);
            } else if (this.mode == 1 && this.world == 0 && this.stage == 0 && this.level == 2) {
                this.scoreBase = this.score;
                GameCanvas.playSound(7);
            } else {
                GameCanvas.playSound(11);
            }

            this.finished = false;
            break;
        case 3:
            this.scoreBase = this.score;
            GameCanvas.playSound(7);
            break;
        case 4:
            GameCanvas.playSound(3);
        }
    }

    /**
     * Commands have to arrive in order. 3 creates the hero that 4 needs for the claw pivot, and 5
     * starts the camera that 6 reads to build sprites. Mode 3 accepts only commands 4, 6 and 20,
     * and mode 4 only 10.
     */
    public final void handleCommand(int command) {
        switch (this.mode) {
        case 1:
        case 2:
        case 5:
            switch (command) {
            case 2:
                if (this.mode == 1) {
                    // On a failed retry while unpaid and past level 1, the checkpoint is reloaded.
                    // The in-memory coins are then added to the stored amount, so coins earned
                    // this try are kept.
                    if (!GameCanvas.effects.isPaid(0) && MainCanvas.readByte(81) >= 2) {
                        int money = this.coins;
                        this.loadCheckpoint();
                        this.addCoins(money);
                    } else {
                        this.level = 0;
                        // A new save gets fresh slots, sets the record's byte 1 to 1 so isNewSave
                        // is false next time, and writes full progress. Otherwise progress is
                        // loaded.
                        if (isNewSave()) {
                            this.shuffleSlots();
                            MainCanvas.writeByte((byte) 1, 1);
                            this.slotBoard.saveCounts();
                            this.saveProgress();
                        } else {
                            this.loadProgress();
                        }
                    }

                    this.saveCheckpoint();
                } else if (this.mode == 2) {
                    // After a win, every full 1000 points of level score gives one coin: 4500
                    // gives 4. writeFrame has already moved on, so level 0 here means a new stage,
                    // which gets new slots.
                    this.addCoins(this.getLevelScore() / 1000);
                    if (this.level == 0) {
                        this.shuffleSlots();
                        this.saveProgress();
                    } else {
                        this.saveMoney();
                    }

                    this.saveCheckpoint();
                } else if (this.mode == 5) {
                    this.loadCheckpoint();
                }
                break;
            case 3:
                if (this.hero == null) {
                    this.hero = new ShooterTurret();
                }

                this.hero.setPosition(ShooterTurret.offsets[0], ShooterTurret.offsets[1]);
                this.hero.setMode(1);
                this.overlays = new Item[30];
                this.bonus = new Item();
                this.bonus.setKind(9);
                this.bonus.setVisible(false);
                break;
            case 4:
                this.resetClaw();
                this.setSweepActive(false);
                this.targets = null;
                break;
            case 5:
                // Starts the stage by stage id and this level's tile. A banner is created only
                // together with a kind 21 boss.
                this.camera.start(stageOrder[this.stage], this.slots[this.level]);
                this.target = null;
                if (this.banner != null) {
                    this.banner.dispose();
                    this.banner = null;
                }

                switch (stageOrder[this.stage]) {
                case 1:
                    if (this.world == 0 && this.level == 2) {
                        this.target = new Boss();
                        this.target.setKind(21);
                        this.banner = new Item();
                        this.banner.setKind(25);
                        this.banner.setPosition(490, 75);
                    }
                    break;
                case 2:
                    this.target = new Boss();
                    this.target.setKind(21);
                    this.banner = new Item();
                    this.banner.setKind(25);
                    this.banner.setPosition(490, 75);
                    break;
                case 3:
                    this.target = new Boss();
                    this.target.setKind(22);
                    if (this.world == 0) {
                        this.showTip((byte) 6);
                    }
                    break;
                case 4:
                    this.target = new Boss();
                    this.target.setKind(23);
                    break;
                case 5:
                    this.target = new Boss();
                    this.target.setKind(24);
                }
                break;
            case 6:
                this.sprites = new Sprite[this.camera.getState()];
                this.camera.buildSprites(this.sprites, this.isBonusStage());
                this.camera.apply(new ObjectUpdater(this.sprites));
                this.effects = new Item[this.camera.getState()];
                // Only a Creature in slot 0 gets a release order. The order is shuffled from the
                // back: each step picks an index below length - i and swaps it into position
                // length - 1 - i.
                if (this.sprites[0] instanceof Creature) {
                    // Slot 0 holds the Creature, so order lists indices 1..length-1. These are the
                    // objects it releases over time.
                    this.order = new int[this.sprites.length - 1];

                    for (int i = 0; i < this.order.length; ++i) {
                        this.order[i] = i + 1;
                    }

                    // shuffle the release order of the remaining objects
                    for (int i = 0; i < this.order.length; ++i) {
                        int pick = MainCanvas.randomMasked((this.order.length - i) * 80 - 1) % (this.order.length - i);
                        if (pick != this.order.length - 1 - i) {
                            int swap = this.order[pick];
                            this.order[pick] = this.order[this.order.length - 1 - i];
                            this.order[this.order.length - 1 - i] = swap;
                        }
                    }

                    if (this.world == 0) {
                        this.showTip((byte) 5);
                    }

                    if (((Creature) this.sprites[0]).isMode(4)) {
                        this.spawnAt(26, 320, 360);
                    }
                }

                int total = 0;

                for (int i = 0; i < this.sprites.length; ++i) {
                    if (this.sprites[i] != null && this.sprites[i] instanceof Enemy) {
                        total += ((Enemy) this.sprites[i]).getScore();
                    }
                }

                // Each load adds a goal rounded to 100: 90 percent of the enemy total in world 0,
                // and 100 plus 10 per world past the first otherwise. A total of 1234 in world 0
                // gives 1110, then 1160, so 1100. In world 2 it gives 1357, so 1400.
                this.goal += (total * (this.world > 0 ? 100 + (this.world - 1) * 10 : 90) / 100 + 50) / 100 * 100;
                this.applyTargetEffect();
                break;
            case 9:
                this.seconds = 60;
                this.resetClock();
                this.setPlaying(false);
                break;
            case 10:
                if (GameCanvas.state != 17) {
                    this.exitState();
                }
                break;
            case 20:
                this.exitState();
            }
            break;
        case 3:
            if (command == 4) {
                this.resetClaw();
            } else if (command == 6) {
                // With power 6, command 6 in mode 3 raises every enemy of level 3 or below to
                // level 6.
                if (this.hasPower((byte) 6) && this.sprites != null) {
                    for (int i = 0; i < this.sprites.length; ++i) {
                        if (this.sprites[i] != null && this.sprites[i] instanceof Enemy && ((Enemy) this.sprites[i]).getLevel() <= 3) {
                            ((Enemy) this.sprites[i]).setLevel(6);
                        }
                    }
                }

                this.applyTargetEffect();
            } else if (command == 20) {
                this.exitState();
            }
            break;
        case 4:
            if (command == 10) {
                this.exitState();
            }
        }
    }

    /**
     * Modes 1, 2, 3 and 5 return 5, and the others return 10.
     */
    public final int getFrameDelay() {
        switch (this.mode) {
        case 1:
        case 2:
        case 5:
            if (GameCanvas.state == 17) {
                return 5;
            }
        case 3:
            return 5;
        default:
            return 10;
        }
    }

    /**
     * Writes the level to leave and the level to enter into levels[0] and levels[1]. In mode 2
     * this advances play: level 4 rolls over to level 0 of the next stage, and the fifth stage
     * rolls over to stage 0 of the next world.
     */
    public final void writeFrame(byte[] levels) {
        switch (this.mode) {
        case 1:
            levels[0] = this.level;
            levels[1] = (byte) Math.max(this.level - 1, 0);
            break;
        case 2:
            levels[0] = this.level;
            ++this.level;
            levels[1] = this.level;
            if (this.level >= 5) {
                levels[1] = 0;
                levels[0] = 0;
                this.level = 0;
                ++this.stage;
                if (this.stage >= stageOrder.length) {
                    this.stage = 0;
                    ++this.world;
                }

                this.saveUnlocked();
            }

            // A record ahead of the saved unlocked level is written. saveUnlocked ignores worlds
            // past 0.
            if (this.level > MainCanvas.readByte(81)) {
                this.saveUnlocked();
            }
            break;
        case 5:
            levels[0] = (byte) (this.level - 1);
            levels[1] = this.level;
        case 3:
        case 4:
        }
    }

    /**
     * The claw's pivot is the hero's position, so command 3 must already have created the hero.
     */
    private void resetClaw() {
        if (this.claw == null) {
            this.claw = new Claw();
        }

        this.claw.setPivot(this.hero.getX(), this.hero.getY());
        this.claw.reset();
        // The claw stays inactive in mode 3, on the first tutorial level, and on tutorial levels
        // 2 and up when entered from mode 1.
        if (this.mode != 3 && (this.world != 0 || this.stage != 0 || this.level != 0) && (this.mode != 1 || this.world != 0 || this.stage != 0 || this.level < 2)) {
            this.claw.activate();
        }
    }

    /**
     * A kind 21 boss zeroes every enemy's shield, and a kind 24 boss starts each enemy's effect.
     * This is the only lasting work of kind 24, because updateTarget disposes it on its first
     * call.
     */
    private void applyTargetEffect() {
        if (this.sprites != null && this.target != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null && this.sprites[i] instanceof Enemy) {
                    if (this.target.isKind(21)) {
                        ((Enemy) this.sprites[i]).setShield(0);
                    } else if (this.target.isKind(24)) {
                        ((Enemy) this.sprites[i]).startEffect();
                    }
                }
            }
        }
    }

    /**
     * True for a level whose tile is 4, or for tile 1 on the first world and stage while unpaid.
     * shuffleSlots always puts 4 into slots[4], so the fifth level of each stage is a bonus stage.
     */
    private boolean isBonusStage() {
        return this.slots[this.level] == 4 || this.slots[this.level] == 1 && this.stage == 0 && this.world == 0 && !GameCanvas.effects.isPaid(0);
    }

    private void renderWorld(Graphics graphics) {
        drawTiles(graphics, this.stage, -this.camera.getOffsetX(), -this.camera.getOffsetY());
        if (this.claw.isFlipped()) {
            // While spinning, the rotor is drawn on the hooked enemy for 5 frames, and the claw
            // is then unlocked.
            GameScreen.drawRotor(this.sprites[this.claw.getTargetId()].getX() + ((Enemy) this.sprites[this.claw.getTargetId()]).getArmor(), this.sprites[this.claw.getTargetId()].getY() + ((Enemy) this.sprites[this.claw.getTargetId()]).getAmmo(), this.frame);
            ++this.frame;
            if (this.frame == 5) {
                this.claw.setPaused(false);
                this.paused = false;
            }
        }

        this.camera.stop();
        if (!DialogManager.isActive() && GameCanvas.state == 7) {
            // Two touch areas are registered each frame while no dialog is open in state 7, under
            // key codes 53 and -5. The second moves to the other side when the HUD is mirrored.
            MainCanvas.registerSlot(53, 100, 0, 440, 360);
            MainCanvas.registerSlot(-5, this.engine.hud.isMirrored() ? 540 : 0, 60, 100, 200);
        }
    }

    private void renderHero(Graphics graphics) {
        this.camera.notifyTarget(this.hero);
    }

    /**
     * Draws a stage background of one to three images side by side, starting at x. Anchor 20 is
     * Graphics.TOP | Graphics.LEFT, and each image is offset by the width of the one before.
     */
    public static void drawTiles(Graphics graphics, int stageIndex, int x, int y) {
        int tiles = 0;
        switch (stageOrder[stageIndex]) {
        case 1:
            tiles = 2;
            break;
        case 2:
            tiles = 2;
            break;
        case 3:
            tiles = 3;
            break;
        case 4:
            tiles = 2;
            break;
        case 5:
            tiles = 1;
        }

        for (int i = 0; i < tiles; ++i) {
            Image image = GameResources.loadImage(101 + stageOrder[stageIndex] - 1, i);
            graphics.drawImage(image, x, y, 20);
            x += image.getWidth();
        }
    }

    /**
     * Scores and removes a visible enemy. Hidden enemies are ignored, so a second capture of the
     * same index does nothing. Levels up to 3, 22 and 23 use hero mode 2 and sound 0; the others
     * use mode 3 and sound 4.
     */
    private void capture(int index) {
        if (this.sprites != null && this.sprites[index] != null) {
            if (!this.sprites[index].isVisible()) {
                return;
            }

            if (((Enemy) this.sprites[index]).getLevel() <= 3) {
                this.hero.setMode(2);
                playSoundEffect(0);
            } else if (((Enemy) this.sprites[index]).isLevel(22)) {
                this.hero.setMode(2);
                playSoundEffect(0);
            } else if (((Enemy) this.sprites[index]).isLevel(23)) {
                this.hero.setMode(2);
                playSoundEffect(0);
            } else {
                this.hero.setMode(3);
                playSoundEffect(4);
            }

            int amount;
            if (((Enemy) this.sprites[index]).isLevel(20)) {
                // Level 20 pays 100 to 999, plus 500 with power 5. Other enemies pay their score,
                // raised 20 percent by power 1, so 250 becomes 300. Enemies with score 0 give no
                // popup.
                amount = (this.hasPower((byte) 5) ? 500 : 0) + 100 + MainCanvas.randomMasked(44999) % 900;
                this.showScorePopup(amount, true, true);
            } else if (((Enemy) this.sprites[index]).getScore() > 0) {
                amount = ((Enemy) this.sprites[index]).getScore() * (100 + (this.hasPower((byte) 1) ? 20 : 0)) / 100;
                this.showScorePopup(amount, true, true);
            }

            this.sprites[index].setVisible(false);
            this.claw.clearTarget();
            Enemy enemy = (Enemy) this.sprites[index];
            // In self-play the enemy comes back at once at its anchor, still, so the field never
            // empties.
            if (this.playing) {
                enemy.setPosition(this.anchorX, this.anchorY);
                enemy.setVx(0);
                enemy.setVy(0);
                enemy.setShield(0);
                enemy.setVisible(true);
                this.resetDelay();
            }

            // A catch closes tip 1, or tip 7 when tip 1 is not flagged.
            if (this.slotBoard.isFlaggedAt(1)) {
                this.slotBoard.markMissed((byte) 1);
            } else if (this.slotBoard.isFlaggedAt(7)) {
                this.slotBoard.markMissed((byte) 7);
            }
        }
    }

    /**
     * A kind 23 boss stuns the claw on its first rectangle overlap. A kind 22 boss rises 30 pixels
     * each time the claw is dirty. A kind 21 boss that has left the screen after the level ends is
     * hidden and no longer reset.
     */
    private void updateTarget() {
        if (this.target != null) {
            if (this.target.isKind(23)) {
                if (!this.claw.isStunned() && Sprite.rectHit(this.claw, this.target)) {
                    this.claw.stun();
                    this.spawnAt(13, this.claw.getCx(), this.claw.getCy());
                }
            } else {
                if (this.target.isKind(24)) {
                    this.target.dispose();
                    this.target = null;
                    return;
                }

                if (this.target.isKind(22)) {
                    if (this.claw.isDirty()) {
                        this.target.setY(this.target.getY() - 30);
                        this.claw.setDirty(false);
                    }
                } else if (this.target.isKind(21) && this.finished && (this.target.getX() < -20 || this.target.getX() >= 640)) {
                    if (this.target.isVisible()) {
                        this.target.setVisible(false);
                    }

                    return;
                }
            }

            this.target.reset();
        }
    }

    /**
     * Resolves a grab by enemy level. A weak claw on levels 3, 6 and 7 breaks the combo, shows
     * overlay 16 and drops the target. Level 22 detonates unless the claw has finished step 4, and
     * level 23 detonates every visible level 22 enemy.
     */
    private void onCatch(Enemy enemy) {
        switch (enemy.getLevel()) {
        case 1:
        case 2:
            this.updateCombo(true);
            this.spawnEffect(enemy.getTag(), 1, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
            break;
        case 3:
            if (this.claw.getStrength() > 0) {
                this.updateCombo(true);
                this.spawnEffect(enemy.getTag(), 1, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
            } else if (enemy.getCell().getStep() < 4) {
                this.updateCombo(false);
                this.spawnAt(16, this.claw.getCx(), this.claw.getCy());
                // A failed level 3 grab moves the enemy's animation 2 steps on. Once it passes
                // step 3, it can no longer be grabbed with strength 0 and is captured instead.
                enemy.getCell().setStep(enemy.getCell().getStep() + 2);
                this.spawnEffect(enemy.getTag(), 1, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
                this.claw.clearTarget();
            } else {
                this.updateCombo(true);
                this.spawnEffect(enemy.getTag(), 8, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
                this.capture(enemy.getTag());
            }
            break;
        case 4:
        case 5:
            this.updateCombo(true);
            this.spawnEffect(enemy.getTag(), 2, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
            break;
        case 6:
            if (this.claw.getStrength() > 0) {
                this.updateCombo(true);
                this.spawnEffect(enemy.getTag(), 2, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
            } else {
                this.updateCombo(false);
                this.spawnAt(16, this.claw.getCx(), this.claw.getCy());
                this.spawnEffect(enemy.getTag(), 1, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
                this.claw.clearTarget();
            }
            break;
        case 7:
            if (this.claw.getStrength() > 2) {
                this.updateCombo(true);
                this.spawnEffect(enemy.getTag(), 2, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
            } else {
                this.updateCombo(false);
                this.spawnAt(16, this.claw.getCx(), this.claw.getCy());
                this.spawnEffect(enemy.getTag(), 1, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
                this.claw.clearTarget();
            }
            break;
        case 22:
            if (this.claw.isFinished(4)) {
                this.updateCombo(true);
                this.spawnEffect(enemy.getTag(), 1, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
            } else {
                this.updateCombo(false);
                this.spawnEffect(enemy.getTag(), 6, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
                enemy.setState(0);
                this.capture(enemy.getTag());
                playSoundEffect(1);
                this.explode(enemy.getTag());
            }
            break;
        case 23:
            this.updateCombo(false);
            enemy.setState(0);
            this.capture(enemy.getTag());
            if (this.sprites != null) {
                for (int i = 0; i < this.sprites.length; ++i) {
                    if (this.sprites[i] != null && this.sprites[i].isVisible() && this.sprites[i].isActive() && this.sprites[i] instanceof Enemy && ((Enemy) this.sprites[i]).isLevel(22)) {
                        this.spawnEffect(this.sprites[i].getTag(), 6, this.sprites[i].getX() + ((Enemy) this.sprites[i]).getArmor(), this.sprites[i].getY() + ((Enemy) this.sprites[i]).getAmmo());
                        playSoundEffect(1);
                        this.explode(this.sprites[i].getTag());
                        this.sprites[i].setVisible(false);
                    }
                }
            }
            break;
        default:
            this.updateCombo(true);
            this.spawnEffect(enemy.getTag(), 3, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
        }

        playSoundEffect(5);
    }

    /**
     * The kind 4 popup near the hero only shows the amount. When withTotal is set, the kind 5 copy
     * at the centre credits the score later in render.
     */
    private void showScorePopup(int amount, boolean atHero, boolean withTotal) {
        Item popup;
        (popup = new Item()).setKind(4);
        popup.setPosition(this.hero.getX() + 50, this.hero.getY() - 30);
        popup.setTag(amount);
        addSlot(this.overlays, popup);
        if (withTotal) {
            Item total;
            (total = new Item()).setKind(5);
            total.setPosition(320, 180);
            total.setTag(amount);
            addSlot(this.overlays, total);
        }
    }

    private void spawnEffect(int index, int type, int x, int y) {
        if (this.effects != null) {
            this.effects[index] = new Item();
            this.effects[index].setKind(type);
            this.effects[index].setPosition(x, y);
        }
    }

    /**
     * Kind 16 is clamped to x 148 to 492: x 100 becomes 148. Kind 17, after fee 0 is paid, opens
     * dialog 9 instead of showing an overlay.
     */
    private void spawnAt(int type, int x, int y) {
        Item item;
        (item = new Item()).setKind(type);
        if (item.isKind(16)) {
            if (x - 68 < 80) {
                x = 148;
            } else if (x + 68 > 560) {
                x = 492;
            }
        } else if (item.isKind(17)) {
            if (GameCanvas.effects.isPaid(0)) {
                this.showDialog(9);
                return;
            }
        } else if (item.isKind(61) || item.isKind(62)) {
            // price label: the third argument is the amount, the second the row
            item.setTag(y);
            // The row moves into y and x goes to the price column, so spawnAt(61, 102, 30) gives
            // tag 30 at (100 or 540, 102).
            y = x;
            x = this.engine.hud.isMirrored() ? 100 : 540;
        }

        item.setPosition(x, y);
        addSlot(this.overlays, item);
    }

    /**
     * Fills the first empty entry. When all entries are used, the item is dropped.
     */
    private static void addSlot(Item[] slots, Item item) {
        if (slots != null) {
            for (int i = 0; i < slots.length; ++i) {
                if (slots[i] == null) {
                    slots[i] = item;
                    return;
                }
            }
        }
    }

    /**
     * Shifts the run after index one place left, ending at the first null. With [A, B, C, null],
     * removing index 1 gives [A, C, null, null].
     */
    private static void removeSlot(Item[] slots, int index) {
        if (slots != null) {
            if (index >= 0 && index < slots.length) {
                for (int i = index; i < slots.length; ++i) {
                    slots[i] = null;
                    if (i + 1 >= slots.length || slots[i + 1] == null) {
                        break;
                    }

                    slots[i] = slots[i + 1];
                }
            }
        }
    }

    /**
     * A success raises the claw counter, and from 2 up shows hint kind 19 tagged with counter - 1.
     * A failure shows hint kind 20 if a combo was running, resets the counter, and holds self-play
     * for 40 ticks.
     */
    private void updateCombo(boolean success) {
        if (this.hint == null) {
            this.hint = new Item();
            this.hint.setPosition(this.hero.getX() + 80, this.hero.getY() + 10);
        }

        if (this.hint.getCell() != null) {
            this.hint.dispose();
        }

        if (success) {
            this.claw.incrementCounter();
            if (this.claw.getCounter() > 1) {
                this.hint.setKind(19);
                this.hint.setTag(this.claw.getCounter() - 1);
            }
        } else {
            if (this.claw.getCounter() > 1) {
                this.hint.setKind(20);
            }

            this.claw.resetCounter();
            this.delay = 40;
        }
    }

    /**
     * Widens the exploding sprite to radius 60 and destroys every other active visible enemy below
     * level 22 whose circle touches it.
     */
    private void explode(int index) {
        this.sprites[index].setRadius(60);

        for (int i = 0; i < this.sprites.length; ++i) {
            Enemy enemy;
            if (this.sprites[i] != null && this.sprites[i].isVisible() && this.sprites[i].isActive() && this.sprites[i] instanceof Enemy && index != i && (enemy = (Enemy) this.sprites[i]).getLevel() < 22 && Sprite.circleHit(this.sprites[index], enemy)) {
                enemy.setVisible(false);
                this.spawnEffect(enemy.getTag(), 18, enemy.getX() + enemy.getArmor(), enemy.getY() + enemy.getAmmo());
            }
        }
    }

    /**
     * Sets finished and pauses the claw at once. The win or loss overlay waits until the hero has
     * no result yet, every overlay in use is kind 26, and no kind 21 boss is still visible. tick
     * calls this again until those hold.
     */
    private void finishLevel() {
        this.finished = true;
        this.slotBoard.clearFlags();
        if (!this.claw.isPaused()) {
            this.claw.setPaused(true);
        }

        if (!this.hero.isMode(4) && !this.hero.isMode(5)) {
            boolean ready = true;
            if (this.overlays != null) {
                for (int i = 0; i < this.overlays.length && this.overlays[i] != null; ++i) {
                    if (!this.overlays[i].isKind(26)) {
                        ready = false;
                        break;
                    }
                }
            }

            if (!ready) {
                return;
            }

            if (this.target == null || !this.target.isKind(21) || !this.target.isVisible()) {
                if (this.shaking) {
                    this.camera.setOffset(-this.camera.getOffsetX(), 0);
                    this.camera.setOffset(0, -this.camera.getOffsetY());
                    this.shaking = false;
                }

                this.flash = false;
                Item result;
                // Reaching the goal shows overlay 10 and hero mode 4, and falling short shows
                // overlay 11 and mode 5. On a bonus stage, a visible Creature in slot 0 is frozen
                // in both cases.
                if (this.score >= this.goal) {
                    if (this.isBonusStage() && this.sprites != null && this.sprites[0] != null && this.sprites[0].isVisible() && this.sprites[0] instanceof Creature) {
                        ((Creature) this.sprites[0]).setPaused(true);
                    }

                    this.hero.setMode(4);
                    (result = new Item()).setKind(10);
                    result.setPosition(320, 180);
                    addSlot(this.overlays, result);
                    Events.playOnce(21);
                } else {
                    if (this.isBonusStage() && this.sprites != null && this.sprites[0] != null && this.sprites[0].isVisible() && this.sprites[0] instanceof Creature) {
                        ((Creature) this.sprites[0]).setPaused(true);
                    }

                    this.hero.setMode(5);
                    (result = new Item()).setKind(11);
                    result.setPosition(320, 180);
                    addSlot(this.overlays, result);
                    Events.playOnce(13);
                }
            }
        }
    }

    /**
     * After a win, play moves on, except on level 4 of the last stage, which passes 18 instead.
     * After a loss, the order is dialog 60 once fee 3 is paid, a fee 3 request once fee 0 is paid,
     * and a plain retry otherwise.
     */
    public final void nextLevel() {
        if (this.score >= this.goal) {
            if (this.stage == stageOrder.length - 1 && this.level == 4) {
                GameCanvas.playSound(18);
            } else {
                this.setMode((byte) 2);
            }
        } else if (GameCanvas.effects.isPaid(3)) {
            this.showDialog(60);
        } else if (GameCanvas.effects.isPaid(0)) {
            GameCanvas.effects.requestFee(3);
        } else {
            this.setMode((byte) 1);
        }
    }

    /**
     * Only world 0 unlocks. On stage 0 the saved unlocked level must equal the current level; on
     * later stages it must also be level 4 of a stage before the last.
     */
    private boolean unlocksNext() {
        if (this.world > 0) {
            return false;
        } else if (this.level == MainCanvas.readByte(81)) {
            return this.stage > 0 ? this.level == 4 && this.stage < stageOrder.length - 1 : true;
        } else {
            return false;
        }
    }

    /**
     * A shake already running is not restarted or strengthened.
     */
    private void startShake(int x, int y) {
        if (!this.shaking) {
            this.shaking = true;
            this.shakeCount = 0;
            this.shakeX = x;
            this.shakeY = y;
        }
    }

    /**
     * Tips are skipped in self-play and when already flagged. Tips 41 and 42 show a HUD hint only
     * after fee 0 is paid and then flag tip 4. Tips 3, 1 or 7, and 2 pause play unless a tip they
     * defer to is flagged, in which case nothing is flagged.
     */
    private void showTip(byte tip) {
        if (!this.playing) {
            if (!this.slotBoard.isFlaggedAt(tip)) {
                this.engine.hud.hideHint();
                // Tip 0 always pauses play and locks the claw.
                if (tip == 0) {
                    this.claw.setPaused(true);
                    this.paused = true;
                } else if (tip != 41 && tip != 42) {
                    if (tip == 3 && !this.slotBoard.isEmpty(tip)) {
                        if (this.slotBoard.isFlaggedAt(1) || this.slotBoard.isFlaggedAt(7) || this.slotBoard.isFlaggedAt(2)) {
                            return;
                        }

                        this.claw.setPaused(true);
                        this.paused = true;
                    } else if ((tip == 1 || tip == 7) && !this.slotBoard.isEmpty(tip)) {
                        if (this.slotBoard.isFlaggedAt(3) || this.slotBoard.isFlaggedAt(2)) {
                            return;
                        }

                        this.claw.setPaused(true);
                        this.paused = true;
                    } else if (tip == 2 && !this.slotBoard.isEmpty(tip)) {
                        if (this.slotBoard.isFlaggedAt(3) || this.slotBoard.isFlaggedAt(1) || this.slotBoard.isFlaggedAt(7)) {
                            return;
                        }

                        this.claw.setPaused(true);
                        this.paused = true;
                    }

                    // Every other tip is marked missed before it is marked hit.
                    this.slotBoard.markMissed(tip);
                } else {
                    if (!GameCanvas.effects.isPaid(0)) {
                        return;
                    }

                    this.engine.hud.showHint(tip - 41, this.engine.hud.isMirrored() ? 1 : 0);
                    tip = 4;
                    if (this.slotBoard.isFlaggedAt(tip)) {
                        return;
                    }
                }

                this.slotBoard.markHit(tip);
            }
        }
    }

    public final void playStageMusic() {
        if (this.isBonusStage()) {
            Events.playLoop(11);
        } else {
            playSound(this.stage);
        }
    }

    public static void playSound(int stageIndex) {
        switch (stageOrder[stageIndex]) {
        case 1:
            Events.playLoop(15);
            break;
        case 2:
            Events.playLoop(16);
            break;
        case 3:
            Events.playLoop(17);
            break;
        case 4:
            Events.playLoop(18);
            break;
        case 5:
            Events.playLoop(19);
        }
    }

    /**
     * Sets pendingAction, which makes tick skip the game, freezes a bonus-stage Creature in slot
     * 0, and drops the registered touch areas when pausing.
     */
    private void setPaused(boolean paused) {
        this.pendingAction = paused;
        if (this.isBonusStage() && this.sprites != null && this.sprites[0] != null && this.sprites[0].isVisible() && this.sprites[0] instanceof Creature) {
            ((Creature) this.sprites[0]).setPaused(paused);
        }

        if (paused) {
            MainCanvas.clearSlots();
        }
    }

    /**
     * Pauses play while in state 7, then opens a dialog. Ids 6, 7, 11 and 60 use two buttons, and
     * the listed ids use item lists. Id 9 depends on whether fee 0 is paid, and id 58 uses strings
     * 17 and 19.
     */
    public final void showDialog(int id) {
        if (GameCanvas.state == 7) {
            this.setPaused(true);
        }

        DialogManager.setTextSize(5);
        DialogManager.setVisible(true);
        switch (id) {
        case 6:
        case 7:
        case 11:
        case 60:
            this.openDialog(id, true);
            break;
        case 8:
        case 10:
        case 31:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 59:
            this.openDialog(id, false);
            break;
        case 9:
            if (GameCanvas.effects.isPaid(0)) {
                DialogManager.showConfirm(id, GameResources.getString(id) + GameResources.getString(12), GameResources.getString(21), GameResources.getString(16));
            } else {
                DialogManager.showItems(id, GameResources.getString(id) + "\uff01", -1, 0, 0);
            }
            break;
        case 58:
            openConfirm(id, GameResources.getString(17), GameResources.getString(19));
        }

        MainCanvas.clearSlots();
        playSoundEffect(10);
    }

    private void openDialog(int id, boolean confirm) {
        if (confirm) {
            openConfirm(id, GameResources.getString(15), GameResources.getString(16));
        } else {
            DialogManager.showItems(id, GameResources.getString(id), -1, 0, 0);
        }
    }

    private static void openConfirm(int id, String yes, String no) {
        DialogManager.showConfirm(id, GameResources.getString(id), yes, no);
    }

    /**
     * Resetting lastTick after the dialog keeps the time it was open from coming off the clock.
     */
    public final void onDialogConfirm(int id) {
        if (GameCanvas.state == 7) {
            this.setPaused(false);
            this.lastTick = System.currentTimeMillis();
        }

        switch (id) {
        case 6:
            GameCanvas.effects.enter();
            break;
        case 7:
            this.setMode((byte) 4);
            break;
        case 9:
            if (GameCanvas.effects.isPaid(0)) {
                GameCanvas.effects.requestFee(2);
            }
            break;
        case 11:
            this.newGame(true);
            this.setMode((byte) 4);
            break;
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
            GameCanvas.playSound(14);
            break;
        case 58:
            GameCanvas.playSound(201);
            break;
        case 60:
            this.setMode((byte) 5);
        }
    }

    public final void onDialogCancel(int id) {
        if (GameCanvas.state == 7) {
            this.setPaused(false);
            this.lastTick = System.currentTimeMillis();
        }

        switch (id) {
        case 60:
            this.setMode((byte) 1);
        }
    }

    /**
     * Purchase 0 adds 50 coins, resets the clock and leaves self-play. Purchase 1 sets strength 4,
     * adds 50 coins and sends the claw off again with its catch. Purchase 2 adds 500 coins, and
     * purchases 3 and 4 add 50.
     */
    public final void onPurchase(boolean success, int item) {
        MainCanvas.setSuspended(true);
        switch (item) {
        case 0:
            if (success) {
                this.resetClock();
                this.addCoins(50);
                this.saveMoney();
                this.setPlaying(false);
                this.claw.resetCounter();
                GameCanvas.playSound(7);
            } else {
                this.setPlaying(false);
                GameCanvas.playSound(20);
            }
            break;
        case 1:
            if (success) {
                this.claw.setStrength(4);
                this.addCoins(50);
                this.saveStrength();
                this.saveMoney();
                this.claw.resume();
                this.claw.moveInDirection(this.claw.getCurrentY());
                if (this.claw.getTargetId() >= 0) {
                    this.sprites[this.claw.getTargetId()].setPosition(this.claw.getCx() - ((Enemy) this.sprites[this.claw.getTargetId()]).getArmor(), this.claw.getCy() - ((Enemy) this.sprites[this.claw.getTargetId()]).getAmmo());
                }
            }

            GameCanvas.playSound(GameCanvas.lastState);
            break;
        case 2:
            if (success) {
                this.addCoins(500);
                this.saveMoney();
            }

            GameCanvas.playSound(GameCanvas.lastState);
            break;
        case 3:
            if (success) {
                this.addCoins(50);
                this.saveMoney();
                // After state 14, a purchase 3 moves to mode 5 when it succeeds and to mode 1 when
                // it fails.
                if (GameCanvas.lastState == 14) {
                    this.setMode((byte) 5);
                } else {
                    GameCanvas.playSound(GameCanvas.lastState);
                }
            } else if (GameCanvas.lastState == 14) {
                this.setMode((byte) 1);
            } else {
                GameCanvas.playSound(GameCanvas.lastState);
            }
            break;
        case 4:
            if (success) {
                this.addCoins(50);
                this.saveMoney();
            }

            GameCanvas.playSound(GameCanvas.lastState);
        }
    }

    public final void resumeClock() {
        this.lastTick = System.currentTimeMillis();
    }

    public static void setCursor(int x, int y) {
        lastX = x;
        lastY = y;
    }

    /**
     * A move of more than 10 pixels sets one bit per axis: 80 pixels right and 5 pixels down sets
     * only bit 2.
     */
    public final void trackCursor(int x, int y) {
        this.inputFlags = 0;
        if (lastX >= 0 || lastY >= 0) {
            if (Math.abs(x - lastX) > 10) {
                if (x - lastX > 0) {
                    this.inputFlags = (byte) (this.inputFlags | 2);
                } else {
                    this.inputFlags = (byte) (this.inputFlags | 1);
                }
            }

            if (Math.abs(y - lastY) > 10) {
                if (y - lastY > 0) {
                    this.inputFlags = (byte) (this.inputFlags | 8);
                } else {
                    this.inputFlags = (byte) (this.inputFlags | 4);
                }
            }
        }
    }

    /**
     * Level 1 of the first world and stage runs the clock only after fee 0 is paid, and level 2
     * only when fee 0 is paid and self-play is off.
     */
    public final boolean isClockRunning() {
        if (this.world == 0 && this.stage == 0) {
            if (this.level == 1) {
                if (!GameCanvas.effects.isPaid(0)) {
                    return false;
                }
            } else if (this.level == 2) {
                return GameCanvas.effects.isPaid(0) && !this.playing;
            }
        }

        return true;
    }

    /**
     * World 0 uses tiles 0 to 4 in order. Later worlds keep tile 4 last, which needs at least 5
     * tiles, and fill slots 0 to 3 with four other tiles, each drawn from the part of the pool not
     * yet used.
     */
    private void shuffleSlots() {
        if (this.world == 0) {
            for (byte i = 0; i < 5; ++i) {
                this.slots[i] = i;
            }
        } else {
            byte stageId = stageOrder[this.stage];
            int count = Camera.tileSizes[stageId - 1];
            byte[] pool = new byte[count];

            for (byte i = 0; i < count; ++i) {
                pool[i] = i;
            }

            byte swap = pool[4];
            pool[4] = pool[count - 1];
            pool[count - 1] = swap;

            for (int i = 0; i < 4; ++i) {
                int pick = MainCanvas.randomMasked((count - 1 - i) * 50) % (count - 1 - i);
                if (pick != count - 2 - i) {
                    byte other = pool[pick];
                    pool[pick] = pool[count - 2 - i];
                    pool[count - 2 - i] = other;
                }
            }

            for (int i = 0; i < 5; ++i) {
                this.slots[this.slots.length - 1 - i] = pool[pool.length - 1 - i];
            }
        }
    }

    public final int getLevelScore() {
        return this.score - this.scoreBase;
    }

    private void resetClock() {
        this.lastTick = System.currentTimeMillis();
        this.remainder = 0L;
    }

    public final void syncClock() {
        this.lastTick = System.currentTimeMillis();
    }

    public final void activateClaw() {
        if (this.claw != null) {
            this.claw.activate();
        }
    }

    /**
     * Queues a short effect unless the canvas state is 203.
     */
    public static void playSoundEffect(int id) {
        if (GameCanvas.state != 203) {
            Events.queueShort(id);
        }
    }

    /**
     * Unpaid players who unlocked level 2 or later start on level 2 in self-play, and everyone
     * else starts on level 0.
     */
    public final void startGame() {
        if (!GameCanvas.effects.isPaid(0) && MainCanvas.readByte(81) >= 2) {
            this.level = 2;
        } else {
            this.level = 0;
        }

        this.setMode((byte) 1);
    }

    public static boolean isNewSave() {
        return MainCanvas.readByte(1) < 1;
    }

    /**
     * Replaces the claw and tip board with fresh ones and zeroes progress. With reset, it keeps
     * the saved strength and coins, sets the new-save byte and unlocked level back to 0, and
     * writes the cleared progress.
     */
    public final void newGame(boolean reset) {
        this.world = 0;
        this.stage = 0;
        this.level = 0;
        this.score = 0;
        this.coins = 0;
        this.goal = 0;
        if (this.claw != null) {
            this.claw.release();
        }

        this.claw = null;
        this.claw = new Claw();
        this.slots = null;
        this.slots = new byte[5];
        if (this.slotBoard != null) {
            this.slotBoard.release();
        }

        this.slotBoard = null;
        this.slotBoard = new CellState();
        if (reset) {
            this.claw.setStrength(MainCanvas.readByte(97));
            this.coins = MainCanvas.readPacked(180, 0);
            MainCanvas.writeByte((byte) 0, 1);
            MainCanvas.writeByte(this.level, 81);
            this.slotBoard.saveCounts();
            this.saveProgress();
        }
    }

    /**
     * Progress uses separate record fields from the checkpoint, which stores only strength, score
     * and goal.
     */
    private void saveProgress() {
        MainCanvas.writeByte(this.world, 49);
        MainCanvas.writeByte(this.stage, 65);
        MainCanvas.writeByte((byte) this.claw.getStrength(), 97);
        MainCanvas.writePacked(this.score, 116, 0);
        MainCanvas.writePacked(this.coins, 180, 0);
        MainCanvas.writePacked(this.goal, 244, 0);

        for (int i = 0; i < 5; ++i) {
            MainCanvas.writePacked(this.slots[i], 305, i);
        }

        MainCanvas.saveRecord();
    }

    public final void loadProgress() {
        this.world = MainCanvas.readByte(49);
        this.stage = MainCanvas.readByte(65);
        this.claw.setStrength(MainCanvas.readByte(97));
        this.score = MainCanvas.readPacked(116, 0);
        this.coins = MainCanvas.readPacked(180, 0);
        this.goal = MainCanvas.readPacked(244, 0);

        for (int i = 0; i < 5; ++i) {
            this.slots[i] = (byte) MainCanvas.readPacked(305, i);
        }

        this.slotBoard.loadCounts();
    }

    private void saveCheckpoint() {
        MainCanvas.writeByte((byte) this.claw.getStrength(), 385);
        MainCanvas.writePacked(this.score, 404, 0);
        MainCanvas.writePacked(this.goal, 532, 0);
        MainCanvas.saveRecord();
    }

    private void loadCheckpoint() {
        this.claw.setStrength(MainCanvas.readByte(385));
        this.score = MainCanvas.readPacked(404, 0);
        // The coins are read from the main progress record, not the checkpoint, because they are
        // saved only there.
        this.coins = MainCanvas.readPacked(180, 0);
        this.goal = MainCanvas.readPacked(532, 0);
    }

    public final void saveStrength() {
        MainCanvas.writeByte((byte) this.claw.getStrength(), 97);
        MainCanvas.saveRecord();
    }

    /**
     * Coins are stored only after fee 0 is paid. Unpaid runs keep them in memory only.
     */
    public final void saveMoney() {
        if (GameCanvas.effects.isPaid(0)) {
            MainCanvas.writePacked(this.coins, 180, 0);
            MainCanvas.saveRecord();
        }
    }

    private void saveUnlocked() {
        if (this.world <= 0) {
            MainCanvas.writeByte(this.level, 81);
            MainCanvas.saveRecord();
        }
    }

    // items cost nothing in the first tutorial levels or while their tip is open
    private boolean isFree(int item) {
        boolean tipOpen = false;
        if (item == 0) {
            if (this.slotBoard.isFlaggedAt(3) && this.slotBoard.isRevealed(3)) {
                tipOpen = true;
            }
        } else if (item == 1) {
            if (this.slotBoard.isFlaggedAt(1) && this.slotBoard.isRevealed(1)) {
                tipOpen = true;
            } else if (this.slotBoard.isFlaggedAt(7) && this.slotBoard.isRevealed(7)) {
                tipOpen = true;
            }
        } else if (item == 2 && this.slotBoard.isFlaggedAt(2) && this.slotBoard.isRevealed(2)) {
            tipOpen = true;
        }

        // Items are also free on levels 0 and 1 of the first world and stage while unpaid.
        return !GameCanvas.effects.isPaid(0) && this.world == 0 && this.stage == 0 && this.level < 2 || tipOpen;
    }

    public final int getSeconds() {
        return this.seconds;
    }

    /**
     * Points are dropped in self-play, so the demonstration never changes the score.
     */
    public final void addScore(int amount) {
        if (!this.playing) {
            this.score += amount;
        }
    }

    public final int getGoal() {
        return this.goal;
    }

    public final int getScore() {
        return this.score;
    }

    public final void addCoins(int amount) {
        this.coins += amount;
    }

    public final int getCoins() {
        return this.coins;
    }

    public final void clearPowers() {
        this.claw.resetSlots();
    }

    public final void addPower(byte power) {
        this.claw.addSlot(power);
    }

    public final void removePower(byte power) {
        this.claw.removeSlot(power);
    }

    public final byte[] getPowers() {
        return this.claw.getSlots();
    }

    public final boolean hasPower(byte power) {
        return this.claw.hasSlot(power);
    }

    public final int getStageId() {
        return stageOrder[this.stage];
    }

    public final int getStage() {
        return this.stage;
    }

    public static int getUnlockedLevel() {
        return MainCanvas.readByte(81);
    }

    public final int getWorld() {
        return this.world;
    }

    public final Image getPortrait() {
        return this.claw.getImage();
    }

    public final Image getPowerIcon(int index) {
        return this.claw.getFrameImage(index);
    }

    public final int getStrength() {
        return this.claw.getStrength();
    }

    public final void addStrength() {
        this.claw.setStrength(this.claw.getStrength() + 1);
    }

    /**
     * Starting a sweep opens tip 8. Ending it only clears the flag.
     */
    private void setSweepActive(boolean active) {
        this.sweepActive = active;
        if (this.sweepActive) {
            this.showTip((byte) 8);
        }
    }

    public final CellState getTips() {
        return this.slotBoard;
    }

    public final void clearInput() {
        this.inputFlags = 0;
    }

    private boolean canAct() {
        return this.cooldown <= 0;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (playing) {
            this.resetDelay();
        }
    }

    private void resetDelay() {
        int wait = 10 + MainCanvas.randomMasked(999) % 10;
        this.delay = wait;
    }

    private void setAnchor(Enemy enemy) {
        if (this.playing) {
            this.anchorX = enemy.getX();
            this.anchorY = enemy.getY();
        }
    }

    /**
     * Spinning pauses the claw and clock and restarts the rotor count. renderWorld unpauses them
     * after 5 frames, and setSpin(false) does not.
     */
    private void setSpin(boolean spin) {
        this.claw.setFlipped(spin);
        if (this.claw.isFlipped()) {
            this.claw.setPaused(true);
            this.paused = true;
            this.frame = 0;
        }
    }
}
