/*
 * This is a Renderer whose update and draw do nothing, and the Boss argument is ignored.
 */
package game;

public class ActorFactory implements Renderer {
   public void update() {

   }

   public void draw(int offsetX, int offsetY) {
   }

   public ActorFactory(Boss boss) {
      this();
   }

   public ActorFactory() {
   }
}
