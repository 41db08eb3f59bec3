package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The generated files read back through the game's own readers, as the emulator loads them. */
public class ResourcesTest {

    @BeforeClass
    public static void boot() {
        Emu.start();
        Emu.waitState(5, 40000); // through the splash and the boot loading, every pack opened
    }

    /** Page k of the database pack, as TextPager reads it. */
    static List<String> page(int k) {
        Object pager = Emu.make("app.text.TextPager");
        Emu.call(pager, "readPages", Emu.call(Emu.call("app.sprite.Sprite", "open", "database", -1), "openFrame", k));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < (Integer) Emu.call(pager, "getLineCount"); i++) {
            lines.add((String) Emu.call(pager, "getLine", i));
        }
        return lines;
    }

    static Image image(int id, int frame) {
        return (Image) Emu.call(Emu.call("app.res.MediaCache", "getMedia", id), "getImage", frame);
    }

    @Test
    public void imagesHaveTheFramesTheCodeIndexes() {
        for (int id : (int[]) Emu.get("app.resource.ImageTable", "imageIds")) {
            assertNotNull("image " + id, image(id, 0));
        }
        for (int f = 0; f < 5; f++) {
            assertNotNull(image(1, f)); // the hook's frames, turned by RotationCache
        }
        assertEquals(image(54, 5).getWidth(), 2 * image(54, 5).getHeight()); // dialog corner and edge
        assertEquals(0, image(52, 2).getWidth() % 11); // digit strips
        assertEquals(0, image(82, 1).getWidth() % 10);
        assertEquals(0, image(82, 2).getWidth() % 10);
        for (int id = 101; id <= 105; id++) {
            assertEquals(640 * 360, image(id, 0).getWidth() * image(id, 0).getHeight()); // stage backgrounds
        }
        List<String> files = new ArrayList<>(List.of("logores/0.png", "logores/1.png", "logores/2.png", "box.png"));
        for (int i = 0; i < 18; i++) {
            files.add("moregame/" + i + ".png");
        }
        for (String f : files) {
            try {
                Image.createImage("/" + f);
            } catch (Exception e) {
                throw new AssertionError(f, e);
            }
        }
    }

    @Test
    public void animationRowsReachLayoutsAndArt() {
        // {page, columns, fsId column, layoutId column, fewest steps}
        int[][] tables = {{0, 6, 2, 5, 24}, {2, 5, 1, 4, 1}, {3, 10, 1, 4, 1}, {6, 5, 1, 4, 1}};
        for (int[] t : tables) {
            for (String row : page(t[0])) {
                String[] f = row.split("\\|");
                assertEquals(row, t[1], f.length);
                int fs = Integer.parseInt(f[t[2]]), anim = Integer.parseInt(f[t[2] + 1]), layout = Integer.parseInt(f[t[3]]);
                assertTrue(row, (Integer) Emu.call(Emu.call("app.res.ImageCache", "getDataFile", fs), "getFrameOffset", anim) >= 0);
                int[] frames = (int[]) Emu.get(Emu.call("app.ui.sprite.SpriteRenderer", "loadSprite", fs, anim), "frameIds");
                assertTrue(row, frames.length >= t[4]);
                Object layouts = Emu.call("app.res.ImageCache", "getSprite", layout);
                for (int frame : frames) {
                    assertTrue(row, (Integer) Emu.call(Emu.call("app.res.ImageCache", "getDataFile", layout), "getFrameOffset", frame) >= 0);
                    Object entry = Emu.call(layouts, "getEntry", frame);
                    int[] media = (int[]) Emu.get(entry, "types"), tiles = (int[]) Emu.get(entry, "tileIds");
                    for (int i = 0; i < media.length; i++) {
                        assertTrue(row, media[i] == 99 || image(media[i], tiles[i] & 0xFFF) != null);
                    }
                }
            }
        }
        List<String> strings = page(7);
        assertTrue(strings.size() >= 61);
        assertEquals(strings.get(15), Emu.call("app.res.GameResources", "getString", 15));
    }

    @Test
    public void rawAnglesAndSounds() throws Exception {
        int[][] angles = {{1, 0, 0}, {1000, 17, 1}, {1, 1, 45}, {-1, 1, 135}, {1, -1, 315}, {100, 5000, 89}, {0, 5, 90}};
        for (int[] a : angles) {
            assertEquals(a[0] + "," + a[1], a[2], Emu.call("app.popup.MainCanvas", "angleOf", a[0], a[1]));
        }
        int[] limits = (int[]) Emu.get("app.popup.MainCanvas", "tangentLimits");
        for (int i = 1; i < limits.length; i++) {
            assertTrue(limits[i - 1] <= limits[i]);
        }
        Object sounds = Emu.get("app.popup.Events", "loader");
        for (int id = 0; id <= 21; id++) {
            DataInputStream in = (DataInputStream) Emu.call(sounds, "openFrame", id);
            assertEquals(0, in.read()); // WAV, as SoundPlayer reads the format byte
            assertEquals(0x52494646, in.readInt()); // "RIFF"
        }
    }

    @Test
    public void everyStageVariantHasTreasures() {
        int[] variants = (int[]) Emu.get("app.map.Camera", "tileSizes");
        for (int stage = 1; stage <= 5; stage++) {
            for (int v = 0; v < variants[stage - 1]; v++) {
                Object camera = Emu.make("app.map.Camera");
                Emu.call(camera, "loadLevel", stage, v);
                int[][] tiles = (int[][]) Emu.call(camera, "getTiles");
                int treasures = 0;
                for (int[] t : tiles) {
                    assertTrue(t[2] == 96 || t[2] == 98 || t[2] == 97 && t == tiles[0]);
                    assertTrue(t[0] >= 0 && t[0] < 640 && t[1] >= 0 && t[1] < 360);
                    treasures += t[2] == 97 ? 0 : 1;
                }
                assertTrue(treasures >= 5);
                // bonus maps: the creature is the last entry, so object slot 0
                assertEquals(stage + "/" + v, v == 4 || stage == 1 && v == 1, tiles[0][2] == 97);
            }
        }
    }

    @Test
    public void aLevelLoadsItsMapWithTreasures() {
        Object scene = Emu.scene();
        Emu.set(scene, "mode", (byte) 1);
        for (int c = 2; c <= 6; c++) {
            Emu.call(scene, "handleCommand", c);
        }
        Object[] sprites = (Object[]) Emu.get(scene, "sprites");
        int treasures = 0;
        for (Object s : sprites) {
            if (s != null && s.getClass().getName().equals("game.Enemy")) {
                int level = (Integer) Emu.call(s, "getLevel");
                assertTrue(level >= 1 && level <= 26);
                assertTrue((Integer) Emu.call(s, "getScore") > 0); // its row of page 3
                assertNotNull(Emu.call(s, "getCell"));
                treasures++;
            }
        }
        assertEquals(8, treasures); // stage 1, variant 0: eight treasures on the map
    }
}
