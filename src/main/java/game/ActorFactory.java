package game;

import app.ui.actors.Actor;
import app.ui.actors.ActorContext;
import app.ui.actors.DefaultActor;
import app.ui.actors.Kind1Actor;
import app.ui.actors.Kind2Actor;
import app.ui.actors.Kind3Actor;
import app.ui.actors.Kind4Actor;
import app.ui.actors.Kind6Actor;
import app.ui.actors.Kind7Actor;

public class ActorFactory implements Renderer {
   public void update() {

   }

   public void draw(int offsetX, int offsetY) {
   }

   /**
    * Types 0 and 8 to 12 all share DefaultActor, while 4 and 5 both build a Kind4Actor; any type
    * outside 0 to 12 yields null, so callers must handle a null result.
    */
   public static Actor createActor(ActorContext context, int type) {
      switch(type) {
      default:
         return null;
      case 0:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
         return new DefaultActor(context);
      case 1:
         return new Kind1Actor(context);
      case 2:
         return new Kind2Actor(context);
      case 3:
         return new Kind3Actor(context);
      case 4:
         return new Kind4Actor(context);
      case 5:
         return new Kind4Actor(context);
      case 6:
         return new Kind6Actor(context);
      case 7:
         return new Kind7Actor(context);
      }
   }

   public ActorFactory(Boss boss) {
      this();
   }

   public ActorFactory() {
   }
}
