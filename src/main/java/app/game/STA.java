/*
 * Serves as the MIDlet entry point. The first startApp creates the MainCanvas, shows it and starts
 * it on its own thread; later startApp calls and every pauseApp call only send show or hide
 * notifications to that canvas.
 */
package app.game;

import app.popup.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {
   public static STA instance;
   private static MainCanvas canvas;

   public void startApp() {
      if (canvas != null) {
         canvas.showNotify();
      } else {
         instance = this;
         canvas = new MainCanvas();
         Display.getDisplay(this).setCurrent(canvas);
         (new Thread(canvas)).start();
      }
   }

   public void pauseApp() {
      if (canvas != null) {
         canvas.hideNotify();
      }

   }

   public void destroyApp(boolean unconditional) {
      canvas = null;
      instance = null;
   }
}
