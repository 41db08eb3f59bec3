/*
 * Makes a creature vanish and reappear elsewhere. delay is passed as the last render argument and
 * stepped in 20s to fade the creature; it is not drawn below 10. While visible in speed mode 1,
 * timer counts down from 70, which changeState state 1 sets, and the last frames fade the creature
 * down before it hides and jumps to a random spot. Hidden, it counts down from 14, fades back in,
 * and reappears in speed mode 1. Speed mode 2 plays a hit sequence: fading at steps 2 to 4, a jump
 * at step 5 if energy remains, a kick at step 12, then a fall.
 */
package game;

import app.popup.MainCanvas;

public final class ScatterController implements Behavior {
   private static final int[] xRange = new int[]{Creature.sizes[2][0], 176 - Creature.sizes[2][0]};
   private static final int[] yRange = new int[]{Creature.sizes[2][1], 132 - Creature.sizes[2][1]};
   private Creature player;
   private int timer;
   private int delay;

   public ScatterController(Creature player) {
      this.player = player;
      player.setEnergy((byte)5);
      this.delay = 100;
   }

   public final void draw(int offsetX, int offsetY) {
      // Drawing is skipped while hidden, because delay 0 is below 10.
      if(this.delay >= 10) {
         if(this.player.getCell() != null) {
            this.player.getCell().render(this.player.getX() - offsetX, this.player.getY() - offsetY, 0, -1, this.delay);
         }

      }
   }

   public final void update() {
      if(!this.player.isVisible()) {
         --this.timer;
         if(this.timer < 0) {
            this.player.setSpeed(1);
            this.player.setVisible(true);
            this.delay = 100;
         } else if(this.timer < 6) {
            // The fade-in sets delay to 30 for timer 5 and 4, 50 for 3 and 2, and 70 for 1 and 0;
            // at -1 the creature shows at 100.
            this.delay = 70 - this.timer / 2 * 20;
         }

      } else {
         if(this.player.isSpeed(2)) {
            if(this.player.getCell().getStep() < 5) {
               if(this.player.getCell().getStep() > 1) {
                  if(this.player.getEnergy() > 0) {
                     // Steps 2, 3 and 4 give delay 70, 50 and 30.
                     this.delay = 70 - (this.player.getCell().getStep() - 2) * 20;
                  }

                  return;
               }

               return;
            }

            if(this.player.getCell().getStep() == 5) {
               if(this.player.getEnergy() > 0) {
                  this.player.setVisible(false);
                  this.delay = 0;
                  this.timer = 14;
                  this.randomizePosition();
               }

               return;
            }

            if(this.player.getCell().getStep() == 12) {
               this.player.setVy(-15);
               return;
            }

            if(this.player.getCell().getStep() > 12) {
               if(this.player.getY() - Creature.sizes[this.player.getMode() - 1][1] > 370) {
                  this.player.setActive(false);
                  return;
               }

               this.player.setY(this.player.getY() + this.player.getVy());
               this.player.setVy(this.player.getVy() + 4);
               return;
            }
         } else if(this.player.isSpeed(1)) {
            --this.timer;
            if(this.timer < 0) {
               this.player.setVisible(false);
               this.delay = 0;
               this.timer = 14;
               this.randomizePosition();
            } else if(this.timer < 6) {
               // The fade-out sets delay to 70 for timer 5 and 4, 50 for 3 and 2, and 30 for 1 and
               // 0; at -1 the creature hides.
               this.delay = 30 + this.timer / 2 * 20;
            }
         }

      }
   }

   public final void changeState(int state) {
      PlayerData.loadPlayer(this.player);
      switch(state) {
      case 1:
         this.player.setCenter(this.player.getX() + (this.player.isState(1)?1:-1) * this.player.getOffsetX(), this.player.getY() + this.player.getOffsetY());
         this.timer = 70;
         return;
      case 2:
         this.player.setVx(0);
         return;
      }
   }

   private void randomizePosition() {
      // The width left between the margins is split into 10 columns. x is a random column plus a
      // random offset within it, measured from 80 + xRange[0]. y goes up from 360 by a random one
      // of 10 rows of 15 plus an offset under 15, less the upper margin.
      int step = (480 - xRange[0] - xRange[1]) / 10;
      this.player.setX(80 + xRange[0] + (step * (MainCanvas.randomMasked(9999) % 10) + MainCanvas.randomMasked(step * 80 - 1) % step));
      this.player.setY(360 - (15 * (MainCanvas.randomMasked(9999) % 10) + MainCanvas.randomMasked(1199) % 15) - yRange[1]);
   }
}
