/*
 * Plays music and short sound effects through SoundPlayer objects built from frames opened by the
 * loader that init sets up. Music runs on one currentPlayer, which playOnce and playLoop create
 * fresh and stopCurrent releases. Effects run on shortPlayer, which is either a preloaded entry of
 * players, filled by setSoundIds in step with soundIds, or a one-off player. Each channel starts
 * nothing while its volume is 0, and playShort and playLoop accept only ids 0 to 21. init must run
 * first, because every player creation reads loader and queueShort reads thread.
 */
package app.popup;

import app.sprite.Sprite;

public final class Events {

    /**
     * Kept within 0..60 by setVolumes; 0 blocks playOnce and playLoop.
     */
    private static int musicVolume = 30;
    /**
     * Stored unclamped by setVolumes; 0 blocks both playShort and stopShort.
     */
    private static int shortVolume = 30;
    /**
     * Preloaded effect ids; entry k matches players[k].
     */
    private static int[] soundIds = null;
    private static SoundPlayer currentPlayer;
    private static SoundPlayer shortPlayer;
    /**
     * Id last passed to playShort; stopShort checks it against soundIds to decide whether
     * shortPlayer must be released.
     */
    private static int shortId = -1;
    private static SoundPlayer[] players;
    /**
     * Id that resume restarts; pause copies loopingSound into it.
     */
    private static int currentSound = -1;
    /**
     * Id of the loop now playing, or -1; every stopCurrent resets it, so playOnce clears it too.
     */
    private static int loopingSound = -1;
    private static Sprite loader;
    private static TickThread thread = null;

    public static void pause() {
        // The copy must come first: stopCurrent resets loopingSound to -1, and reading it
        // afterwards would make resume start nothing.
        currentSound = loopingSound;
        stopCurrent();
        stopShort();
    }

    public static void resume() {
        // Goes through playLoop's checks, so a -1 saved by a pause with no loop, or music volume
        // 0, starts nothing.
        playLoop(currentSound);
    }

    public static int getMusicVolume() {
        return musicVolume;
    }

    /**
     * Shares the music channel with loops: it replaces any loop, and because loopingSound ends at
     * -1 a later playLoop of the old id restarts it.
     */
    public static void playOnce(int id) {
        if (musicVolume != 0) {
            stopCurrent();

            try {
                if ((currentPlayer = createPlayer(id, 0)) != null) {
                    currentPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Linear search of soundIds; false for a null or empty set.
     */
    private static boolean containsId(int id) {
        if (soundIds == null) {
            return false;
        } else if (soundIds.length <= 0) {
            return false;
        } else {
            for (int j = 0; j < soundIds.length; ++j) {
                if (soundIds[j] == id) {
                    return true;
                }
            }

            return false;
        }
    }

    // mode 0 is music, mode 1 a short sound reusing a preloaded player when available
    private static SoundPlayer createPlayer(int id, int mode) {
        SoundPlayer result = null;
        int index;
        if (mode == 0) {
            result = newPlayer(id, mode);
        } else {
            if (mode != 1) {
                return null;
            }

            // A preloaded id reuses its slot, building the player lazily when the preload left it
            // null, and only refreshes its volume, so the same object comes back on every call.
            if (containsId(id)) {
                index = -1;

                for (int k = 0; k < soundIds.length; ++k) {
                    if (soundIds[k] == id) {
                        index = k;
                        break;
                    }
                }

                if (index == -1) {
                    return null;
                }

                if (players[index] == null) {
                    players[index] = newPlayer(id, mode);
                }

                players[index].setVolume(mode == 0 ? musicVolume : shortVolume);
                result = players[index];
            } else {
                (new StringBuffer()).append("new SoundPlayer::::::::::::::::::::  ").append(id).toString();
                // Ids outside the set get a new player each call, which stopShort releases
                // afterwards.
                result = newPlayer(id, mode);
            }
        }

        return result;
    }

    /**
     * Builds a player from loader.openFrame(id) and prepares it at its channel's volume; a false
     * prepare or any exception yields null, which callers treat as nothing to play.
     */
    private static SoundPlayer newPlayer(int id, int mode) {
        try {
            SoundPlayer player;
            if (!(player = new SoundPlayer(loader.openFrame(id))).prepare(mode == 0 ? musicVolume : shortVolume)) {
                return null;
            } else {
                return player;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: setVolumes(75, 20) stores music 60 and effect 20; setVolumes(-5, 0) stores music 0,
     * stopping any music that was audible, and stops the current effect.
     */
    public static void setVolumes(int m, int s) {
        int volume = m;
        if (m < 0) {
            volume = 0;
        }

        if (volume > 60) {
            volume = 60;
        }

        if (currentPlayer == null) {
            musicVolume = volume;
        } else if (musicVolume != 0 && volume == 0) {
            musicVolume = volume;
            stopCurrent();
        } else {
            musicVolume = volume;
            currentPlayer.setVolume(musicVolume);
        }

        if (s <= 0) {
            // stop before storing the new volume, stopShort does nothing at volume 0
            stopShort();
            shortVolume = s;
        } else {
            shortVolume = s;
            if (players != null) {
                for (int i = 0; i < players.length; ++i) {
                    // An entry whose preload failed stays null until createPlayer rebuilds it.
                    if (players[i] != null) {
                        players[i].setVolume(shortVolume);
                    }
                }
            }
        }

    }

    /**
     * Release errors are ignored, and loopingSound is cleared even when no player exists.
     */
    private static void stopCurrent() {
        if (currentPlayer != null) {
            try {
                currentPlayer.release();
            } catch (Exception e) {
            }

            currentPlayer = null;
        }

        loopingSound = -1;
    }

    /**
     * A null or empty array leaves the previous set and its players in place.
     */
    public static void setSoundIds(int[] ids) {
        if (ids != null && ids.length > 0) {
            // The previous set's players are released before the new set replaces them.
            for (int i = 0; players != null && i < players.length; ++i) {
                if (players[i] != null) {
                    players[i].release();
                }
            }

            soundIds = ids;
            players = new SoundPlayer[ids.length];

            // An exception ends the loop, so the remaining entries stay null until createPlayer
            // fills them on demand.
            try {
                for (int i = 0; i < players.length; ++i) {
                    players[i] = new SoundPlayer(loader.openFrame(soundIds[i]));
                    players[i].prepare(shortVolume);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Must precede the other calls: queueShort needs thread and every player creation needs
     * loader.
     */
    public static void init() {
        loader = Sprite.open("tsnd", 0);
        (thread = new TickThread()).start();
    }

    /**
     * Delegates to the TickThread started by init; before init, thread is null and this throws.
     */
    public static void queueShort(int id) {
        thread.trigger(id);
    }

    protected static void playShort(int id) {
        if (shortVolume != 0) {
            if (id >= 0 && id <= 21) {
                stopShort();

                try {
                    // shortId is set before createPlayer, so stopShort can classify the player
                    // later even when creation returns null.
                    shortId = id;
                    if ((shortPlayer = createPlayer(id, 1)) != null) {
                        shortPlayer.play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private static void stopShort() {
        if (shortVolume != 0) {
            if (shortPlayer != null) {
                try {
                    if (shortPlayer.player != null) {
                        // Preloaded players are only stopped, so they stay reusable.
                        shortPlayer.player.stop();
                    }

                    // A player made for an id outside the preloaded set is released.
                    if (!containsId(shortId)) {
                        shortPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shortPlayer = null;
            }
        }
    }

    public static void playLoop(int id) {
        if (musicVolume != 0) {
            if (id >= 0 && id <= 21) {
                // Asking for the loop already playing does nothing, so repeated calls don't
                // restart it.
                if (loopingSound != id) {
                    stopCurrent();

                    try {
                        if ((currentPlayer = createPlayer(id, 0)) != null) {
                            (currentPlayer.player).setLoopCount(10000);
                            currentPlayer.player.start();
                            // Recorded only after start succeeds, so a failed creation leaves -1
                            // and the next call tries again.
                            loopingSound = id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Unlike pause, this leaves currentSound unchanged, so a later resume replays whatever id it
     * held before.
     */
    public static void stopAll() {
        stopCurrent();
        stopShort();
    }
}
