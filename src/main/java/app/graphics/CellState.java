/*
 * Tracks the cells' state: markHit flags a cell and resets its level, and advance raises the
 * level. markMissed clears the flag and, if the cell still has a count, uses one up and writes all
 * nine counts to the record. Counts start at 1, so each cell can be used once before isEmpty
 * reports it.
 */
package app.graphics;

import app.popup.MainCanvas;

/**
 * Nine cells, each with a remaining count, a flag, a level and a revealed bit. The counts are kept
 * in persistent storage through MainCanvas.
 */
public final class CellState {
   private byte[] counts;
   private byte[] flags;
   private byte[] levels;
   private boolean[] revealed;

   public CellState() {
      this.init();
   }

   private void init() {
      this.release();
      this.counts = new byte[9];

      for(int i = 0; i < 9; ++i) {
         this.counts[i] = 1;
      }

      this.flags = new byte[9];
      this.levels = new byte[9];
      this.revealed = new boolean[9];
   }

   /**
    * index must be 0–8. isFlaggedAt returns false outside that range, but the writes below would
    * then throw. An already flagged cell keeps its level.
    */
   public final void markHit(byte index) {
      if (!this.isFlaggedAt(index)) {
         this.flags[index] = 1;
         this.levels[index] = 0;
      }
   }

   public final void markMissed(byte index) {
      // Example: a count of 1 drops to 0, is saved and the cell reads as revealed; a second miss
      // finds it empty and leaves it unrevealed.
      if (!this.isEmpty(index)) {
         this.counts[index]--;
         this.saveCounts();
         this.revealed[index] = true;
      } else {
         this.revealed[index] = false;
      }

      this.flags[index] = 0;
   }

   public final void clearFlags() {
      if (this.isFlagged()) {
         for(int i = 0; i < 9; ++i) {
            this.flags[i] = 0;
         }

      }
   }

   public final void saveCounts() {
      for(int i = 0; i < 9; ++i) {
         MainCanvas.writePacked(this.counts[i], 593, i);
      }

      MainCanvas.saveRecord();
   }

   public final void loadCounts() {
      for(int i = 0; i < 9; ++i) {
         this.counts[i] = (byte)MainCanvas.readPacked(593, i);
      }

   }

   public final boolean isFlagged() {
      for(int i = 0; i < 9; ++i) {
         if (this.isFlaggedAt(i)) {
            return true;
         }
      }

      return false;
   }

   public final boolean isFlaggedAt(int index) {
      if (index >= 0 && index < this.flags.length) {
         return this.flags[index] > 0;
      } else {
         return false;
      }
   }

   public final boolean isEmpty(int index) {
      return this.counts[index] <= 0;
   }

   public final boolean isBelowLimit(int index) {
      return this.levels[index] < 4;
   }

   public final void advance(int index, boolean wrap) {
      this.levels[index]++;
      // With wrap the level cycles through 0–6, so 6 becomes 0. Without it the level keeps rising,
      // and isBelowLimit holds only for levels under 4.
      if (wrap) {
         this.levels[index] %= 7;
      }

   }

   public final int levelAt(int index) {
      return this.levels[index];
   }

   public final boolean isRevealed(int index) {
      return this.revealed[index];
   }

   public final void release() {
      this.counts = null;
      this.flags = null;
      this.levels = null;
      this.revealed = null;
   }
}
