/*
 * Paces a creature back and forth between two x bounds at speed 3, turning it at each end. In
 * speed mode 2 it instead plays a knock-off sequence keyed to the cell step: recovery at step 5 if
 * energy remains, an upward kick at 11, then a fall with gravity until the creature drops past
 * 370. changeState reloads the creature and sets vx to -3 or 3 by facing for state 1, or stops it
 * for state 2.
 */
package game;

public final class PatrolController implements Behavior {
   /**
    * The bounds are derived from the mode-1 width w: the left turn is at 180 + w and the right
    * turn at 460 - (197 - w). For example, w 20 gives 200 and 283.
    */
   private static final int[] xRange = new int[]{Creature.sizes[0][0], 197 - Creature.sizes[0][0]};
   private Creature player;

   public PatrolController(Creature player) {
      this.player = player;
      // The creature starts with 3 energy, which is checked at step 5.
      player.setEnergy((byte)3);
   }

   public final void draw(int offsetX, int offsetY) {
      if(this.player.getCell() != null) {
         this.player.getCell().render(this.player.getX() - offsetX, this.player.getY() - offsetY, 0, 0 + 6, 100);
      }

   }

   public final void update() {
      if(this.player.isSpeed(2)) {
         if(this.player.getCell().getStep() == 5) {
            if(this.player.getEnergy() > 0) {
               this.player.setSpeed(1);
            }

            return;
         }

         if(this.player.getCell().getStep() == 11) {
            this.player.setVy(-15);
            return;
         }

         if(this.player.getCell().getStep() > 11) {
            // The creature is deactivated once its top edge passes 370. Until then vy grows by 4
            // per frame after the -15 kick.
            if(this.player.getY() - Creature.sizes[this.player.getMode() - 1][1] > 370) {
               this.player.setActive(false);
               return;
            }

            this.player.setY(this.player.getY() + this.player.getVy());
            this.player.setVy(this.player.getVy() + 4);
            return;
         }
      } else {
         this.player.setX(this.player.getX() + this.player.getVx());
         switch(this.player.getState()) {
         case 1:
            if(this.player.getX() <= 180 + xRange[0]) {
               this.player.setX(180 + xRange[0]);
               this.player.setState(2);
               this.player.setVx(3);
            }
            break;
         case 2:
            if(this.player.getX() >= 460 - xRange[1]) {
               this.player.setX(460 - xRange[1]);
               this.player.setState(1);
               this.player.setVx(-3);
            }
         }

         this.player.setCenter(this.player.getX() + (this.player.isState(1)?1:-1) * this.player.getOffsetX(), this.player.getY() + this.player.getOffsetY());
      }

   }

   public final void changeState(int state) {
      PlayerData.loadPlayer(this.player);
      switch(state) {
      case 1:
         // In state 1 the creature faces left and moves at -3; otherwise it moves right at 3.
         this.player.setVx(this.player.isState(1)?-3:3);
         return;
      case 2:
         this.player.setVx(0);
         return;
      }
   }
}
