/*
 * A turret whose mode selects an animation loaded through ServerClient.loadRecord. Modes 2 and 3
 * fall back to mode 1 once their animation finishes. paint bobs the sprite up and down over an
 * 8-frame cycle that advances only while the animation is not paused.
 */
package game;

import game.net.ServerClient;
import app.ui.sprite.AnimationPlayer;

public final class ShooterTurret extends Sprite {
   public static final int[] offsets = new int[]{328, 90};
   private int mode;
   private AnimationPlayer sprite;
   private int frame;

   public final void update() {
      switch(this.mode) {
      case 2:
      case 3:
         if(this.sprite.isFinished()) {
            this.setMode(1);
         }
      default:
      }
   }

   public final void paint(int offsetX, int offsetY) {
      if(this.sprite != null) {
         int bob = 0;
         if(!this.sprite.isPaused()) {
            ++this.frame;
            this.frame %= 8;
         }

         // Over frames 0 to 7 the vertical offset runs 0, -1, -2, -1, 0, 1, 2, 1.
         switch(this.frame) {
         case 2:
            bob = -2;
            break;
         case 6:
            bob = 2;
            break;
         case 1:
         case 3:
            bob = -1;
            break;
         case 5:
         case 7:
            bob = 1;
         case 4:
         }

         this.sprite.render(this.getX() - offsetX, this.getY() + bob - offsetY, 0, -1, 100);
      }
   }

   public final void setMode(int mode) {
      this.mode = mode;
      // Every call loads a new player, even when the mode is unchanged, which restarts the
      // animation.
      AnimationPlayer player = ServerClient.loadRecord(mode);
      this.sprite = player;
   }

   public final boolean isMode(int mode) {
      if(this.mode == mode) {
         return true;
      } else {
         return false;
      }
   }
}
