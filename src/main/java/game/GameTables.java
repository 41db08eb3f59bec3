/*
 * Holds static lookup tables: two byte sequences with their lengths precomputed as bytes, and a
 * nine-row table of two short values per entry.
 */
package game;

public final class GameTables {
   public static final byte[] sequence = new byte[]{2, 3, 5, 1, 4};
   public static final byte[] altSequence = new byte[]{7, 6, 8, 9};
   public static final byte sequenceLength = (byte)GameTables.sequence.length;
   public static final byte altSequenceLength = (byte)GameTables.altSequence.length;
   public static final short[][] priceTable = new short[][]{{1, 3000}, {1, 1000}, {1, 1000}, {0, 2}, {1, 2000}, {0, 10}, {0, 10}, {0, 10},
         {0, 10}};
}
