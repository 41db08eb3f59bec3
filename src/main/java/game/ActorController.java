/*
 * Runs one creature's per-frame behaviour. When the creature's speed mode is 2, update plays a
 * knock-off sequence keyed to the animation cell's step; otherwise it moves the creature along
 * repeated hops that reverse between x 170 and x 470. draw picks a frame from the facing state.
 * changeState reloads the creature through PlayerData, saving the cell's step and tick on state 2
 * and restoring them on state 1. The values restored are those captured by the most recent state 2
 * call, or zero if there was none.
 */
package game;

public class ActorController implements Behavior {
   private Creature actor;
   private int savedType;
   private int savedLevel;

   public ActorController(Creature actor) {
      this.actor = actor;
      // The creature starts with 5 energy; update checks that energy at step 4 before returning it
      // to speed mode 1.
      actor.setEnergy((byte)5);
   }

   public final void draw(int offsetX, int offsetY) {
      // Frame 0 is drawn while in state 1, and frame 2 otherwise.
      int frame = this.actor.isState(1)?0:2;
      if(this.actor.getCell() != null) {
         this.actor.getCell().render(this.actor.getX() - offsetX, this.actor.getY() - offsetY, frame, -1, 100);
      }

   }

   public final void changeState(int state) {
      switch(state) {
      case 1:
         PlayerData.loadPlayer(this.actor);
         this.actor.getCell().setStep(this.savedType);
         this.actor.getCell().setTick(this.savedLevel);
         return;
      case 2:
         this.actor.setVx(0);
         this.actor.setVy(0);
         // The snapshot is taken before loadPlayer, so a later state 1 call can put the animation
         // back where it was.
         this.savedType = this.actor.getCell().getStep();
         this.savedLevel = this.actor.getCell().getTick();
         PlayerData.loadPlayer(this.actor);
         return;
      default:
      }
   }

   public final void update() {
      if(this.actor.isSpeed(2)) {
         // At step 4, a creature with energy left recovers to speed mode 1. With no energy it
         // stays in mode 2, so the later steps play the fall.
         if(this.actor.getCell().getStep() == 4) {
            if(this.actor.getEnergy() > 0) {
               this.actor.setSpeed(1);
            }

            return;
         }

         if(this.actor.getCell().getStep() == 7) {
            // The upward kick of -15 is followed by gravity of 4 per frame: vy runs -15, -11, -7,
            // -3, 1, and so on.
            this.actor.setVy(-15);
            return;
         }

         if(this.actor.getCell().getStep() > 7) {
            // The creature is deactivated once its top edge, y minus the height for its mode,
            // passes 370.
            if(this.actor.getY() - Creature.sizes[this.actor.getMode() - 1][1] > 370) {
               this.actor.setActive(false);
               return;
            }

            this.actor.setY(this.actor.getY() + this.actor.getVy());
            this.actor.setVy(this.actor.getVy() + 4);
            return;
         }
      } else {
         switch(this.actor.getState()) {
         // Each hop follows the cell step. Before step 10 the creature rises by 10 per frame, at
         // step 10 it holds level, and from step 11 it falls by 10. At step 21 it lands, snaps x
         // and turns around. Horizontal speed stays at 10 throughout.
         case 1:
            this.actor.setVx(-10);
            if(this.actor.getCell().getStep() < 10) {
               this.actor.setVy(-10);
            } else if(this.actor.getCell().getStep() > 10) {
               if(this.actor.getCell().getStep() == 21) {
                  this.actor.setX(170);
                  this.actor.setState(2);
                  this.actor.setVx(0);
                  this.actor.setVy(0);
               } else {
                  this.actor.setVy(10);
               }
            } else {
               this.actor.setVy(0);
            }
            break;
         case 2:
            this.actor.setVx(10);
            if(this.actor.getCell().getStep() < 10) {
               this.actor.setVy(-10);
            } else if(this.actor.getCell().getStep() > 10) {
               if(this.actor.getCell().getStep() == 21) {
                  this.actor.setX(470);
                  this.actor.setState(1);
                  this.actor.setVx(0);
                  this.actor.setVy(0);
               } else {
                  this.actor.setVy(10);
               }
            } else {
               this.actor.setVy(0);
            }
         }

         this.actor.setX(this.actor.getX() + this.actor.getVx());
         this.actor.setY(this.actor.getY() + this.actor.getVy());
         // The x offset of the centre is mirrored by facing: it is added in state 1 and subtracted
         // in state 2.
         this.actor.setCenter(this.actor.getX() + (this.actor.isState(1)?1:-1) * this.actor.getOffsetX(), this.actor.getY() + this.actor.getOffsetY());
      }

   }

   public ActorController() {
   }
}
