/*
 * Builds the game's resource files from whitespace-separated text tables in the data directory and
 * writes them into the output directory. main runs the generators in a fixed order. images must
 * come before layouts, because images fills the shared sizes map that layouts reads by media id.
 * Each generator builds its frames as big-endian byte arrays with DataOutputStream. It then stores
 * them through pack as a single file, or through filePack as a header file plus one file per
 * frame. Input goes through lines, which drops blank and comment lines and splits the rest on runs
 * of whitespace.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes every resource file the game opens, from the plain text in the data directory.
 * Usage: java ResourceGen.java <data dir> <output dir>. Pack layouts follow app.sprite.Sprite:
 * u8 type; types 0/3/5: u8 version(0), u16 entries, entries x s32 offsets (last = payload length),
 * payload; type 1: u16 last index, u8 0, u16 0, and each frame in its own file name_NNN.
 */
public class ResourceGen {
    /**
     * Set once by main from the two arguments; every reader and writer resolves its file name
     * against these.
     */
    static Path data, out;
    /** media id -> per-frame {w, h} */
    static final Map<Integer, int[][]> sizes = new HashMap<>();

    public static void main(String[] args) throws IOException {
        data = Path.of(args[0]);
        out = Path.of(args[1]);
        // Must precede layouts: sizes.get(media) there has no entry until images has stored that
        // media id.
        images();
        layouts();
        anims();
        pages();
        maps();
        font();
        raw();
        palette();
        sounds();
    }

    static List<String[]> lines(String file) throws IOException {
        List<String[]> l = new ArrayList<>();
        for (String s : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            // Only lines whose very first character is '#' count as comments, since trimming
            // happens after the test.
            if (!s.isBlank() && !s.startsWith("#")) l.add(s.trim().split("\\s+"));
        }
        return l;
    }

    static void write(String name, byte[] b) throws IOException {
        Path p = out.resolve(name);
        // Creating the parent directories lets an output name contain subdirectories.
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    /** A type 0, 3 or 5 pack of the given frames. */
    static byte[] pack(int type, List<byte[]> frames) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeByte(type);
        o.writeByte(0);
        // The count is one more than the frames because the offset table starts with 0 and then
        // holds each frame's end offset. For example, frames of 3 and 5 bytes give count 3 and
        // offsets 0, 3, 8, the last being the payload length.
        o.writeShort(frames.size() + 1);
        int off = 0;
        o.writeInt(0);
        for (byte[] f : frames) o.writeInt(off += f.length);
        for (byte[] f : frames) o.write(f);
        return bo.toByteArray();
    }

    /** A type 1 pack: a header file and one file per frame. */
    static void filePack(String name, List<byte[]> frames) throws IOException {
        // Bytes are the type 1, the u16 last index (high byte 0, low byte frames minus one), the
        // u8 0 and the u16 0. With 22 sounds the low byte is 21, and the frame files are tsnd_000
        // to tsnd_021.
        write(name, new byte[] {1, 0, (byte) (frames.size() - 1), 0, 0, 0});
        for (int i = 0; i < frames.size(); i++) write(name + String.format("_%03d", i), frames.get(i));
    }

    static int[] wh(String s) {
        // Parses "WxH", so "16x24" gives {16, 24}.
        String[] p = s.split("x");
        return new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1])};
    }

    // ---- images: flat one-colour paletted PNGs ----

    static void images() throws IOException {
        for (String[] l : lines("images.txt")) {
            // Fields are media id or "-", output name, hex colour, frame count and default size.
            // Any further tokens override sizes as "a-b:WxH" or "a:WxH".
            int colour = Integer.parseInt(l[2], 16), n = Integer.parseInt(l[3]);
            int[][] sz = new int[n][];
            int[] size = wh(l[4]);
            for (int i = 0; i < n; i++) sz[i] = size;
            for (int k = 5; k < l.length; k++) {
                String[] r = l[k].split(":"), ab = r[0].split("-");
                // A single index has no '-', so the range runs from that index to itself;
                // "2-4:8x8" sets frames 2, 3 and 4.
                for (int i = Integer.parseInt(ab[0]); i <= Integer.parseInt(ab[ab.length - 1]); i++) sz[i] = wh(r[1]);
            }
            List<byte[]> frames = new ArrayList<>();
            for (int[] s : sz) frames.add(png(s[0], s[1], colour));
            // A "-" entry writes its first frame as a bare PNG and records no sizes, so no layout
            // can refer to it.
            if (l[0].equals("-")) {
                write(l[1], frames.get(0));
            } else {
                sizes.put(Integer.parseInt(l[0]), sz);
                write(l[1], pack(0, frames));
            }
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ih = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ih);
        d.writeInt(w);
        d.writeInt(h);
        // Bit depth 8, colour type 3 (indexed), then default compression, filter and no interlace.
        d.write(new byte[] {8, 3, 0, 0, 0});
        chunk(o, "IHDR", ih.toByteArray());
        // A one-entry palette, so index 0 is the given colour.
        chunk(o, "PLTE", new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        Deflater z = new Deflater(9);
        // Each row is a filter byte 0 plus w palette indices, all zero, so the image is the single
        // colour; 4x2 gives 10 bytes.
        z.setInput(new byte[(w + 1) * h]);
        z.finish();
        byte[] buf = new byte[65536];
        ByteArrayOutputStream zo = new ByteArrayOutputStream();
        while (!z.finished()) zo.write(buf, 0, z.deflate(buf));
        chunk(o, "IDAT", zo.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return bo.toByteArray();
    }

    static void chunk(DataOutputStream o, String type, byte[] b) throws IOException {
        // The CRC covers the type and the data but not the length, as PNG requires.
        CRC32 c = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        c.update(t);
        c.update(b);
        o.writeInt(b.length);
        o.write(t);
        o.write(b);
        o.writeInt((int) c.getValue());
    }

    // ---- layout packs: box, pivot, one tile per record ----

    static void layouts() throws IOException {
        Map<String, List<byte[]>> packs = new LinkedHashMap<>();
        for (String[] l : lines("layouts.txt")) {
            // Fields are pack name, media id, first frame, frame count and pivot code. Lines with
            // the same pack name append to one pack in first-seen order.
            int media = Integer.parseInt(l[1]), first = Integer.parseInt(l[2]), n = Integer.parseInt(l[3]);
            List<byte[]> recs = packs.computeIfAbsent(l[0], k -> new ArrayList<>());
            for (int f = first; f < first + n; f++) {
                int w = sizes.get(media)[f][0], h = sizes.get(media)[f][1];
                // "t" gives pivot (0,0), "c" gives (w/2,h/2), "b" gives (w/2,h), and any other
                // code gives (w/2,0); a 32x48 frame with "b" has its pivot at (16,48).
                int px = l[4].equals("t") ? 0 : w / 2, py = l[4].equals("c") ? h / 2 : l[4].equals("b") ? h : 0;
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(bo);
                o.writeByte(1);
                o.writeShort(w);
                o.writeShort(h);
                o.writeShort(px);
                o.writeShort(py);
                // Each record names its source frame and media id, so the layout points back into
                // the image pack.
                o.writeShort(f);
                o.writeByte(media);
                o.writeShort(0);
                o.writeShort(0);
                recs.add(bo.toByteArray());
            }
        }
        for (Map.Entry<String, List<byte[]>> e : packs.entrySet()) write(e.getKey(), pack(5, e.getValue()));
    }

    // ---- animation packs: every step shows one layout frame ----

    static void anims() throws IOException {
        Map<String, List<int[]>> packs = new LinkedHashMap<>();
        for (String[] l : lines("anims.txt")) {
            List<int[]> a = packs.computeIfAbsent(l[0], k -> new ArrayList<>());
            // Fields are pack name, first and last record index, step count and a step byte. An
            // optional layout frame follows; without it each record uses its own index.
            int last = Integer.parseInt(l[2]);
            while (a.size() <= last) a.add(null);
            for (int i = Integer.parseInt(l[1]); i <= last; i++) {
                a.set(i, new int[] {Integer.parseInt(l[3]), Integer.parseInt(l[4]), l.length > 5 ? Integer.parseInt(l[5]) : i});
            }
        }
        for (Map.Entry<String, List<int[]>> e : packs.entrySet()) {
            List<byte[]> recs = new ArrayList<>();
            for (int[] a : e.getValue()) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(bo);
                // Eight zero bytes come before the step count.
                o.write(new byte[8]);
                o.writeShort(a[0]);
                // Each step is 8 bytes: u16 frame, u8 step byte, u8 0 and s32 0. All steps of a
                // record are identical.
                for (int s = 0; s < a[0]; s++) {
                    o.writeShort(a[2]);
                    o.writeByte(a[1]);
                    o.writeByte(0);
                    o.writeInt(0);
                }
                recs.add(bo.toByteArray());
            }
            write(e.getKey(), pack(5, recs));
        }
    }

    // ---- database: text pages in TextPager's layout ----

    static void pages() throws IOException {
        List<List<String>> pages = new ArrayList<>();
        for (String s : Files.readAllLines(data.resolve("pages.txt"), StandardCharsets.UTF_8)) {
            if (s.isBlank() || s.startsWith("#")) continue;
            // A line starting with "page " opens a new page, so every text line must come after
            // one.
            if (s.startsWith("page ")) pages.add(new ArrayList<>());
            else pages.get(pages.size() - 1).add(s);
        }
        List<byte[]> frames = new ArrayList<>();
        for (List<String> p : pages) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            // The layout is u16 line count, one u8 character length per line, s32 byte count, then
            // the lines joined with no separator as UTF-8.
            o.writeShort(p.size());
            StringBuilder all = new StringBuilder();
            for (String s : p) {
                if (s.length() > 255) throw new IOException("line too long: " + s);
                o.writeByte(s.length());
                all.append(s);
            }
            byte[] b = all.toString().getBytes(StandardCharsets.UTF_8);
            o.writeInt(b.length);
            o.write(b);
            frames.add(bo.toByteArray());
        }
        write("database", pack(3, frames));
    }

    // ---- map_data: one layer record per stage variant ----

    static void maps() throws IOException {
        List<byte[]> frames = new ArrayList<>();
        for (String[] l : lines("maps.txt")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            // The layer count is the number of tokens after the two leading numbers.
            o.writeByte(l.length - 2);
            o.writeShort(Integer.parseInt(l[0]));
            o.writeShort(Integer.parseInt(l[1]));
            o.writeInt(0);
            for (int k = 2; k < l.length; k++) {
                // An entry such as "3.12@40,80" splits into type 3, 12, 40 and 80; a leading "d"
                // marks a decoration.
                String[] e = l[k].split("[.@,]");
                boolean deco = e[0].equals("d");
                o.writeShort(Integer.parseInt(e[1]));
                o.writeByte(deco ? 107 : 0);
                // Decorations write 107 and 0xFF (-1 as a byte); other entries write 0 and their
                // type number.
                o.writeByte(deco ? -1 : Integer.parseInt(e[0]));
                o.writeShort(Integer.parseInt(e[2]));
                o.writeShort(Integer.parseInt(e[3]));
            }
            frames.add(bo.toByteArray());
        }
        if (frames.size() != 68) throw new IOException("map_data needs 68 records, has " + frames.size());
        write("map_data", pack(3, frames));
    }

    // ---- font: see app.effect.CustomFont for the frame layout ----

    static void font() throws IOException {
        List<String[]> heads = new ArrayList<>(), glyphs = new ArrayList<>();
        // Lines starting with "frame" become frame headers (cell, second byte, advance, scale).
        // Every other line is a glyph shared by all frames: its character ("sp" for space), then
        // seven rows of five characters.
        for (String[] l : lines("font.txt")) (l[0].equals("frame") ? heads : glyphs).add(l);
        List<byte[]> frames = new ArrayList<>();
        for (String[] h : heads) {
            int cell = Integer.parseInt(h[1]), adv = Integer.parseInt(h[3]), sc = Integer.parseInt(h[4]);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.writeByte(cell);
            o.writeByte(Integer.parseInt(h[2]));
            o.writeShort(glyphs.size());
            for (String[] g : glyphs) {
                o.writeShort(g[0].equals("sp") ? ' ' : g[0].charAt(0));
                o.writeByte(adv);
            }
            for (String[] g : glyphs) {
                // One bit per cell pixel, most significant bit first, rounded up to whole bytes.
                byte[] bits = new byte[(cell * cell + 7) / 8];
                for (int y = 0; y < 7 * sc; y++) {
                    for (int x = 0; x < 5 * sc; x++) {
                        if (g[1 + y / sc].charAt(x / sc) == '#') {
                            // The glyph sits one pixel in from the top-left corner. With cell 16
                            // and scale 2, pixel (3,0) is bit 20, which is byte 2, mask 0x08.
                            int i = (y + 1) * cell + x + 1;
                            bits[i >> 3] |= 0x80 >> (i & 7);
                        }
                    }
                }
                o.write(bits);
            }
            frames.add(bo.toByteArray());
        }
        filePack("font", frames);
    }

    // ---- raw: angle table and tangent limits for MainCanvas.loadTables / angleOf ----

    static void raw() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        // 91 shorts holding 0 to 90 in order.
        for (int a = 0; a <= 90; a++) o.writeShort(a);
        for (int a = 0; a < 90; a++) {
            // The tangent at each half-degree midpoint times 1024, capped at 65535. A value of 44
            // gives tan 44.5° = 0.9827, stored as 1006; 89 gives about 117339, stored as 65535.
            o.writeShort((int) Math.min(65535, Math.round(1024 * Math.tan(Math.toRadians(a + 0.5)))));
        }
        write("raw", pack(3, List.of(bo.toByteArray())));
    }

    // ---- palette: two colour remaps (count, sources, targets) ----

    static void palette() throws IOException {
        List<byte[]> frames = new ArrayList<>();
        for (int dst : new int[] {0xC0C0C0, 0xFFD700}) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            // One remap per frame: count 1, the source colour, then the target. The two frames
            // differ only in their target.
            o.writeInt(1);
            o.writeInt(0x335E7A);
            o.writeInt(dst);
            frames.add(bo.toByteArray());
        }
        write("palette", pack(3, frames));
    }

    // ---- tsnd: sound ids 0-21, each a format byte (0 = WAV) and a short tone ----

    static void sounds() throws IOException {
        List<byte[]> frames = new ArrayList<>();
        for (int id = 0; id <= 21; id++) {
            // Ids 11 to 21 last 2400 samples (0.3 s at 8000 Hz); the others last 960 samples (0.12
            // s).
            int rate = 8000, n = id >= 11 ? 2400 : 960;
            byte[] pcm = new byte[n];
            for (int i = 0; i < n; i++) {
                // The envelope ramps up over the first 80 samples and down over the last 80.
                double env = Math.min(1, Math.min(i, n - i) / 80.0);
                // Unsigned 8-bit samples centred on 128 with amplitude 60, at 330 + 45 × id Hz:
                // 330 Hz for id 0, 1275 Hz for id 21.
                pcm[i] = (byte) (128 + 60 * env * Math.sin(2 * Math.PI * (330 + 45 * id) * i / rate));
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.writeByte(0);
            o.writeBytes("RIFF");
            // WAV fields are little-endian while DataOutputStream writes big-endian, hence
            // reverseBytes. 36 + n covers "WAVE", the 24-byte fmt chunk, the 8-byte data header
            // and n samples.
            o.writeInt(Integer.reverseBytes(36 + n));
            o.writeBytes("WAVEfmt ");
            o.writeInt(Integer.reverseBytes(16));
            o.writeShort(Short.reverseBytes((short) 1));
            o.writeShort(Short.reverseBytes((short) 1));
            o.writeInt(Integer.reverseBytes(rate));
            // The byte rate equals the sample rate for one 8-bit channel, and the block align
            // below is 1.
            o.writeInt(Integer.reverseBytes(rate));
            o.writeShort(Short.reverseBytes((short) 1));
            o.writeShort(Short.reverseBytes((short) 8));
            o.writeBytes("data");
            o.writeInt(Integer.reverseBytes(n));
            o.write(pcm);
            frames.add(bo.toByteArray());
        }
        filePack("tsnd", frames);
    }
}
