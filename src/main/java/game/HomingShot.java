/*
 * Makes an enemy wander near a spawn point. Each tick counts a cooldown down. When the cooldown
 * runs out, or the enemy leaves the x range 80 to 560 or the area above y 170, or drifts 85 or
 * more from spawn (7225 is 85 squared), a new random point is chosen. That point lies under 85
 * from spawn at a random angle, and aimAt sets a velocity of 2 toward it. The enemy then moves by
 * its velocity and its centre is updated from the armor and ammo offsets.
 */
package game;

import app.popup.MainCanvas;
import app.graphics.ImageRotator;

final class HomingShot {
   private int spawnX;
   private int spawnY;
   private int cooldown;
   private final Enemy target;

   static void tick(HomingShot shot) {
      --shot.cooldown;
      int dx;
      int dy;
      if(shot.cooldown > 0) {
         dx = shot.target.getX() - shot.spawnX;
         dy = shot.target.getY() - shot.spawnY;
         if(shot.target.getX() + shot.target.getArmor() - shot.target.getRadius() < 80 || shot.target.getX() + shot.target.getArmor() + shot.target.getRadius() > 560 || shot.target.getY() < 170 || dx * dx + dy * dy >= 7225) {
            shot.cooldown = 20;
            // The distance is 0 to 84, and the angle is (0 to 35) * 10 + (0 to 9), which covers 0
            // to 359.
            shot.aimAt(MainCanvas.randomMasked(1019) % 85, MainCanvas.randomMasked(1079) % 36 * 10 + MainCanvas.randomMasked(999) % 10);
         }
      } else {
         shot.cooldown = 20;
         shot.aimAt(MainCanvas.randomMasked(1019) % 85, MainCanvas.randomMasked(1079) % 36 * 10 + MainCanvas.randomMasked(999) % 10);
      }

      shot.target.setX(shot.target.getX() + shot.target.getVx());
      shot.target.setY(shot.target.getY() + shot.target.getVy());
      shot.target.setCenter(shot.target.getX() + shot.target.getArmor(), shot.target.getY() + shot.target.getAmmo());
   }

   // steers the target towards a point at the given distance and angle from the spawn point
   private void aimAt(int distance, int angle) {
      int dx = this.target.getX() - this.spawnX;
      int dy = this.target.getY() - this.spawnY;
      int currentDistance = (int)Math.sqrt((double)(dx * dx + dy * dy));
      int currentAngle = MainCanvas.angleOf(dx, dy);
      // If the chosen point equals the enemy's current polar position there is no direction to
      // head in, so the choice is re-rolled.
      if(distance == currentDistance && angle == currentAngle) {
         this.aimAt(MainCanvas.randomMasked(1019) % 85, MainCanvas.randomMasked(1079) % 36 * 10 + MainCanvas.randomMasked(999) % 10);
      } else {
         int sin = ImageRotator.sin(angle);
         int cos = ImageRotator.cos(angle);
         int pointX = this.spawnX + (distance * cos >> 16);
         int pointY = this.spawnY + (distance * sin >> 16);
         int heading;
         int headingSin = ImageRotator.sin(heading = MainCanvas.angleOf(pointX - this.target.getX(), pointY - this.target.getY()));
         int headingCos = ImageRotator.cos(heading);
         // The heading's 16.16 sin and cos are scaled to a speed of 2.
         this.target.setVx(headingCos * 2 >> 16);
         this.target.setVy(headingSin * 2 >> 16);
      }
   }

   private HomingShot(Enemy target, int spawnX, int spawnY, byte flag) {
      this.target = target;
      this.spawnX = spawnX;
      this.spawnY = spawnY;
   }

   HomingShot(Enemy target, int spawnX, int spawnY) {
      this(target, spawnX, spawnY, (byte)0);
   }
}
