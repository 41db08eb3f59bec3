/*
 * Controls a swinging claw hung from a pivot. The claw's lane index bounces between 0 and
 * maxIndex, and getLaneY turns that index into an angle. moveInDirection then places the claw at a
 * distance of speed along that angle. Phase 0 swings the claw, phase 1 extends it until speed
 * reaches 310, and phase -1 retracts it until speed falls back to 20. Retraction runs at rates
 * that depend on the bound target, the combo and any power-ups. Power-up slots are kept as an
 * ordered list plus a per-id flag array, and applyPowerUps reads slots 2 and 3. reset and resume
 * both reapply power-ups and rebuild the rotation cache.
 */
package game;

import game.net.ByteReader;
import app.graphics.ImageRotator;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Claw extends Sprite {
   private static final int[][] pitchTable = new int[][]{{23, 8}, {24, 8}, {29, 11}, {34, 13}, {29, 9}};
   public static final short[][] rewardTable = new short[][]{{0, 0}, {0, 30}, {0, 100}, {0, 500}, {0, 1000}};
   public static final short[][] bonusTable = new short[][]{{0, 10}, {0, 5}, {0, 20}};
   /**
    * This is the distance from the pivot. adjustSpeed holds it within 20 to 310 while the phase is
    * 1 or -1.
    */
   private int speed = 20;
   /**
    * This is the angle step between lanes. setSpacing recomputes maxIndex from it.
    */
   private int spacing = 3;
   private int index;
   private int maxIndex;
   private byte direction = 1;
   private int strength;
   private int combo;
   /**
    * Phase 0 swings, phase 1 extends and phase -1 retracts.
    */
   private int phase;
   private int posX;
   private int posY;
   /**
    * The bonus is added only to the distance used for the centre, not to the drawn position.
    */
   private int bonus;
   /**
    * A value of -1 means no target is bound.
    */
   private int targetId;
   private int hits;
   private int kind;
   /**
    * This flag is raised when extension reaches its maximum, and update clears it at the start of
    * the next update. It is therefore visible only between those two updates unless setDirty sets
    * it.
    */
   private boolean dirty;
   private int stunTimer;
   private int counter;
   private boolean flipped;
   private RotationCache sprites;
   /**
    * slots holds up to 8 ids in order. slotFlags is indexed by id, so ids must stay below 10.
    */
   private byte[] slots;
   private byte[] slotFlags;
   private byte slotCount;

   /**
    * Speed and phase are restored before applyPowerUps runs. Because slot 2 increments combo on
    * every call, repeated resets keep raising combo unless setCombo resets it.
    */
   public final void reset() {
      this.speed = 20;
      this.phase = 0;
      ByteReader.attach(this);
      this.applyPowerUps();
      if(this.sprites == null) {
         // The cache object is created once and reused across resets, and only the release method
         // drops it.
         this.sprites = new RotationCache(this);
      }

      RotationCache.build(this.sprites);
      this.targetId = -1;
      this.setPaused(false);
      this.dirty = false;
      this.flipped = false;
      this.counter = 0;
   }

   /**
    * Makes the claw live after reset.
    */
   public final void activate() {
      this.setActive(true);
   }

   private void applyPowerUps() {
      if(this.hasSlot((byte)2)) {
         ++this.combo;
      }

      if(this.hasSlot((byte)3)) {
         this.setSpacing(6);
      }

   }

   public final void resume() {
      // The current angle is read before applyPowerUps, because setSpacing inside it recentres the
      // index. The index is then recovered from that angle. For example, spacing 3 and index 20
      // give angle 75; after spacing becomes 6, index becomes (75 - 15) / 6 = 10.
      int currentY = this.getCurrentY();
      ByteReader.attach(this);
      this.applyPowerUps();
      this.index = (currentY - 15) / this.spacing;
      if(this.sprites == null) {
         this.sprites = new RotationCache(this);
      }

      RotationCache.build(this.sprites);
   }

   public final void paint(Graphics graphics) {
      int startX = this.posX;
      int startY = this.posY;
      int endX = this.getX();
      int endY = this.getY();

      // The rope is drawn as four one-pixel lines offset from -2 to +1 around the line from pivot
      // to claw. The two middle lines get their own colours, and the claw sprite is drawn over
      // them.
      for(int line = 0; line < 4; ++line) {
         int color = 10244874;
         if(line == 1) {
            color = 16687360;
         } else if(line == 2) {
            color = 13862400;
         }

         graphics.setColor(color);
         graphics.drawLine(startX - 2 + line, startY, endX - 2 + line, endY);
      }

      RotationCache.draw(this.sprites, graphics);
   }

   public final void update() {
      if(this.dirty) {
         this.dirty = false;
      }

      if(!this.isPaused()) {
         if(this.isStunned()) {
            --this.stunTimer;
         } else {
            if(this.isPhase(1)) {
               // Extension speeds up by 10 + (combo - 1) per frame. With combo 1 it goes from 20
               // to 310 in 29 frames.
               this.adjustSpeed(10 + 1 * (this.combo - 1));
            } else if(this.isPhase(-1)) {
               // Retraction rates work as follows. An empty claw retracts at 10 + 3(combo - 1).
               // Kind 21, or kind 3 while strength is below 4, crawls at 2. Other targets retract
               // at 10 + 4(combo + 2 when flipped - 1) - 2*hits. For example, combo 1, not flipped
               // and hits 3 gives 10 - 6 = 4 per frame.
               if(this.targetId < 0) {
                  this.adjustSpeed(-(10 + 3 * (this.combo - 1)));
               } else if(this.kind == 21) {
                  this.adjustSpeed(-2);
               } else if(this.kind == 3 && this.strength < 4) {
                  this.adjustSpeed(-2);
               } else {
                  this.adjustSpeed(-(10 + 4 * (this.combo + (this.flipped?2:0) - 1) - 2 * this.hits));
               }
            } else {
               // The index bounces between the ends, and direction flips on the frame the index
               // reaches maxIndex or 0, so both end lanes are visited.
               this.index += this.direction;
               if(this.direction > 0) {
                  if(this.index >= this.maxIndex) {
                     this.direction = -1;
                  }
               } else if(this.index <= 0) {
                  this.direction = 1;
               }
            }

            int currentY = this.getCurrentY();
            int oldX = this.getX();
            int oldY = this.getY();
            this.moveInDirection(currentY);
            // Velocity is recorded as this frame's displacement, which lets other code read how
            // the claw moved.
            this.setVx(this.getX() - oldX);
            this.setVy(this.getY() - oldY);
         }
      }
   }

   private void adjustSpeed(int delta) {
      this.speed += delta;
      // Reaching either limit clamps the speed and changes phase: 20 while retracting returns to
      // swinging, and 310 while extending starts retraction and raises the dirty flag.
      switch(this.phase) {
      case -1:
         if(this.speed <= 20) {
            this.speed = 20;
            this.phase = 0;
         }
         break;
      case 1:
         if(this.speed >= 310) {
            this.speed = 310;
            this.phase = -1;
            this.dirty = true;
         }
      }

   }

   public final void setPaused(boolean paused) {
      super.setPaused(paused);
      if(this.isPaused()) {
         this.setVx(0);
         this.setVy(0);
      }

   }

   public final void moveInDirection(int angle) {
      // The shift by 16 treats sin and cos as 16.16 fixed point. For an angle whose cos is 65536,
      // speed 20 puts x at posX + 20.
      int sin = ImageRotator.sin(angle);
      int cos = ImageRotator.cos(angle);
      this.setPosition(this.posX + (this.speed * cos >> 16), this.posY + (this.speed * sin >> 16));
      this.setCenter(this.posX + ((this.speed + this.bonus) * cos >> 16), this.posY + ((this.speed + this.bonus) * sin >> 16));
   }

   /**
    * Binding copies the target's tag, level and weight and starts retraction, so update applies
    * the target-specific rates.
    */
   public final void bindTarget(Enemy enemy) {
      this.targetId = enemy.getTag();
      this.kind = enemy.getLevel();
      this.hits = enemy.getWeight();
      this.phase = -1;
   }

   /**
    * resetSlots must run before addSlot, because addSlot writes into these arrays.
    */
   public final void resetSlots() {
      this.slots = null;
      this.slots = new byte[8];
      this.slotFlags = null;
      this.slotFlags = new byte[10];
      this.slotCount = 0;
   }

   public final void addSlot(byte slot) {
      // Nothing is checked here: ids must be below 10, and at most 8 may be added. Adding the same
      // id twice stores two entries but only one flag.
      this.slots[this.slotCount] = slot;
      this.slotFlags[slot] = 1;
      ++this.slotCount;
   }

   public final void removeSlot(byte slot) {
      int position = -1;

      for(int i = 0; i < this.slotCount; ++i) {
         if(this.slots[i] == slot) {
            position = i;
            break;
         }
      }

      if(position < 0) {
         return;
      }

      // This shifts the later entries left by one place, stopping at slotCount or a zero entry.
      // For example, removing 3 from [2, 3, 5] leaves [2, 5, 0].
      for(int i = position; i < this.slotCount; ++i) {
         this.slots[i] = 0;
         if(i + 1 >= this.slotCount || this.slots[i + 1] == 0) {
            break;
         }

         this.slots[i] = this.slots[i + 1];
      }

      this.slotFlags[slot] = 0;
      --this.slotCount;
   }

   public final boolean hasSlot(byte slot) {
      // This returns false before resetSlots has run or after release.
      if(this.slotFlags == null) {
         return false;
      } else {
         return this.slotFlags[slot] > 0;
      }
   }

   public final int getCurrentY() {
      return this.getLaneY(this.index);
   }

   public final int getLaneY(int lane) {
      // With spacing 3 and maxIndex 50, lanes span angles 15 to 165.
      return 15 + this.spacing * lane;
   }

   public final void setSpacing(int spacing) {
      this.spacing = spacing;
      // Spacing must be nonzero. Spacing 6 gives maxIndex 25 and a starting index of 12, which is
      // angle 87, and the claw is moved there at once.
      this.maxIndex = 150 / spacing;
      this.direction = 1;
      this.index = this.maxIndex >> 1;
      this.moveInDirection(this.getCurrentY());
   }

   public final void release() {
      // Unlike releaseSprites, this also drops the cache reference, so the next reset or resume
      // creates a new cache.
      this.slots = null;
      this.slotFlags = null;
      if(this.sprites != null) {
         RotationCache.dispose(this.sprites);
         this.sprites = null;
      }

   }

   /**
    * Unlike release, this keeps the cache reference so build can reuse it.
    */
   public final void releaseSprites() {
      this.slots = null;
      this.slotFlags = null;
      if(this.sprites != null) {
         RotationCache.dispose(this.sprites);
      }

   }

   public final int getPivotX() {
      return this.posX;
   }

   public final int getPivotY() {
      return this.posY;
   }

   public final void setPivot(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final int getStrength() {
      return this.strength;
   }

   public final void setStrength(int strength) {
      this.strength = strength;
   }

   public final boolean isFinished(int state) {
      // This is true only at strength 4.
      if(this.strength == 4) {
         return true;
      } else {
         return false;
      }
   }

   public final int getSpeed() {
      return this.speed;
   }

   public final void setSpeed(int speed) {
      this.speed = speed;
   }

   public final int getPhase() {
      return this.phase;
   }

   public final void setPhase(int phase) {
      this.phase = phase;
   }

   public final boolean isPhase(int phase) {
      if(this.phase == phase) {
         return true;
      } else {
         return false;
      }
   }

   public final int getBonus() {
      return this.bonus;
   }

   public final void setBonus(int bonus) {
      this.bonus = bonus;
   }

   public final void setCombo(int combo) {
      this.combo = combo;
   }

   public final int getTargetId() {
      return this.targetId;
   }

   public final void clearTarget() {
      this.targetId = -1;
   }

   public final boolean isDirty() {
      return this.dirty;
   }

   public final void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public final void stun() {
      // A claw that is already stunned keeps its running timer. Otherwise update skips movement
      // for the next 20 calls.
      if(!this.isStunned()) {
         this.stunTimer = 20;
         this.setVx(0);
         this.setVy(0);
      }

   }

   public final int getCounter() {
      return this.counter;
   }

   public final void resetCounter() {
      this.counter = 0;
   }

   public final void incrementCounter() {
      ++this.counter;
   }

   public final boolean isStunned() {
      if(this.stunTimer > 0) {
         return true;
      } else {
         return false;
      }
   }

   public final byte[] getSlots() {
      return this.slots;
   }

   public final Image getImage() {
      // The frame is chosen by the current strength.
      return this.getFrameImage(this.strength);
   }

   public final Image getFrameImage(int frame) {
      return RotationCache.frameImage(this.sprites, frame);
   }

   public final boolean isFlipped() {
      return this.flipped;
   }

   public final void setFlipped(boolean flipped) {
      this.flipped = flipped;
   }

   /**
    * These static accessors give package code read access to private state.
    */
   static int getMaxIndexOf(Claw player) {
      return player.maxIndex;
   }

   static int getStrengthOf(Claw player) {
      return player.strength;
   }

   static int[][] getPitchTable() {
      return pitchTable;
   }

   static int getIndexOf(Claw player) {
      return player.index;
   }
}
