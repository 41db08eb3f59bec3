/*
 * Wraps a Camera that holds a level's tile rows. start creates and loads it, and every method
 * except stop needs start to have run first. buildSprites turns tile rows into player Creatures
 * and Enemies, and placeSprite and notifyTarget draw sprites shifted by the camera's offset minus
 * its origin.
 */
package app.graphics;

import app.map.Camera;
import app.map.ObjectUpdater;
import app.popup.MainCanvas;

import game.Enemy;
import game.Item;
import game.Creature;
import game.ShooterTurret;
import game.Slot;
import game.Sprite;

public final class LevelController {
   private Camera grid;

   public final void start(int level, int variant) {
      this.grid = new Camera();
      this.grid.loadLevel(level, variant);
   }

   public final void apply(ObjectUpdater updater) {
      this.grid.setObjectUpdater(updater);
   }

   public final void stop() {
      if (this.grid != null) {
         this.grid.update();
      }
   }

   public final void placeSprite(Sprite sprite) {
      if (sprite instanceof Creature) {
         Creature player = (Creature)sprite;
         // Only Creature and Item sprites are drawn; others are ignored.
         int dx = this.grid.getOffsetX() - this.grid.getOriginX();
         int dy = this.grid.getOffsetY() - this.grid.getOriginY();
         player.draw(dx, dy);
      } else {
         if (sprite instanceof Item) {
            Item item = (Item)sprite;
            int dx = this.grid.getOffsetX() - this.grid.getOriginX();
            int dy = this.grid.getOffsetY() - this.grid.getOriginY();
            item.draw(dx, dy);
         }

      }
   }

   public final void notifyTarget(ShooterTurret turret) {
      if (turret != null) {
         int dx = this.grid.getOffsetX() - this.grid.getOriginX();
         int dy = this.grid.getOffsetY() - this.grid.getOriginY();
         turret.paint(dx, dy);
      }
   }

   public final int getState() {
      return this.grid.getTileCount();
   }

   public final void buildSprites(Sprite[] sprites, boolean includePlayers) {
      // Row index matches sprite index, so tiles needs at least sprites.length rows. Columns 0–1
      // give the position, 2 the type, 4 an index and 5 a flag.
      int[][] tiles = this.grid.getTiles();
      // once a player is placed, the slots built after it start inactive
      boolean playerPlaced = false;

      for(int index = 0; index < sprites.length; ++index) {
         if (tiles[index][2] == 97) {
            // When includePlayers is false, player rows leave their array entry untouched.
            if (!includePlayers) {
               continue;
            }

            Creature player = new Creature();
            player.setMode(tiles[index][4] + 1);
            // A flag of 0 gives players state 1 and enemies state 2; any other flag swaps the two.
            player.setState(tiles[index][5] == 0 ? 1 : 2);
            // Players sit at the tile position plus the Creature.sizes entry picked by column 4.
            player.setPosition(tiles[index][0] + Creature.sizes[tiles[index][4]][0], tiles[index][1] + Creature.sizes[tiles[index][4]][1]);
            player.setSpeed(1);
            sprites[index] = player;
            playerPlaced = true;
         } else {
            Slot slot = null;
            switch(tiles[index][2]) {
            case 96:
               slot = new Enemy();
               slot.setPosition(tiles[index][0], tiles[index][1]);
               int level = 0;
               // Type 96 draws a random level from a band chosen by column 4 plus 1: 1 gives 1–7,
               // 2 gives 8–10, 3 gives 11–13, 4 gives 14–15, 5 gives 16–19 and 6 gives 1–21, for
               // non-negative random values. Any other value gives 0.
               switch(tiles[index][4] + 1) {
               case 1:
                  level = 1 + MainCanvas.randomMasked(776) % 7;
                  break;
               case 2:
                  level = 8 + MainCanvas.randomMasked(998) % 3;
                  break;
               case 3:
                  level = 11 + MainCanvas.randomMasked(998) % 3;
                  break;
               case 4:
                  level = 14 + MainCanvas.randomMasked(999) % 2;
                  break;
               case 5:
                  level = 16 + MainCanvas.randomMasked(999) % 4;
                  break;
               case 6:
                  level = 1 + MainCanvas.randomMasked(923) % 21;
                  break;
               default:
                  break;
               }

               slot.setLevel(level);
               break;
            case 98:
               slot = new Enemy();
               slot.setPosition(tiles[index][0], tiles[index][1]);
               // Type 98 takes its level from column 4 plus 1, so 2 gives level 3.
               slot.setLevel(1 + tiles[index][4]);
               break;
            case 99:
               // Type 99 rows leave their entry empty.
               continue;
            default:
               break;
            }

            slot.setState(tiles[index][5] == 0 ? 2 : 1);
            if (playerPlaced) {
               slot.setActive(false);
            }

            sprites[index] = slot;
         }

         if (sprites[index] != null) {
            sprites[index].setTag(index);
         }
      }

   }

   public final void setOffset(int x, int y) {
      this.grid.scroll(x, y);
   }

   public final int getOffsetX() {
      return this.grid.getOffsetX();
   }

   public final int getOffsetY() {
      return this.grid.getOffsetY();
   }
}
