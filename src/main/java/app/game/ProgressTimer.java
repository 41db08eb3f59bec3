/*
 * Runs the staged loading shown in state 6. Each tickFrame call draws the HUD loading screen for
 * the current frame, and on even frames it records that frame as the step and starts a ScrollTask
 * thread; loadNow passes the step to GameCanvas.loadStage. On odd frames it waits until stopWorker
 * marks the worker finished.
 */
package app.game;

import app.popup.MainCanvas;
import app.popup.ScrollTask;

public final class ProgressTimer {
   private static GameCanvas owner;
   private static int elapsed = 0;
   private static int step = 0;
   private static volatile boolean finished = true;
   private static ScrollTask worker;
   private static int frame = 0;

   public ProgressTimer(GameCanvas owner) {
      int[] sectionOffsets = new int[]{5898289, 2293861, 1835040, 4259920};
      int[] sizeTable = new int[]{5374004, 2424927, 2293796, 4259913};
      int[] fullTable = new int[]{360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
      int[] tailTable = new int[]{3801145, 3932220, 5111869, 2752585, 2490440};
      ProgressTimer.owner = owner;
      elapsed = 0;
   }

   public final void resetFrame() {
      switch(GameCanvas.state) {
      case 6:
         frame = -1;
         return;
      default:
      }
   }

   /**
    * Trace: resetFrame sets -1, so steps start at frames 4, 14, 24, 34 and 44 (loadStage steps
    * 0–4). At frame 124 it queues state 5 and sets elapsed to -100, after which loadNow does
    * nothing.
    */
   public static void tickFrame() {
      switch(GameCanvas.state) {
      case 6:
         owner.hud.drawBootLoading(MainCanvas.graphics, frame);

         try {
            if (frame % 2 == 0) {
               runWorker(frame);
            } else if (!finished) {
               return;
            }
         } catch (Exception e) {
         }

         if (frame >= 120) {
            GameCanvas.playSound(5);
            elapsed = -100;
         }

         frame += 5;
      default:
      }
   }

   public static void drawPauseScreen() {
      owner.hud.drawPauseScreen(MainCanvas.graphics);
   }

   private static synchronized void runWorker(int nextStep) {
      step = nextStep;
      finished = false;
      worker = new ScrollTask();
      (new Thread(worker)).start();
   }

   public static synchronized void stopWorker() {
      finished = true;
      step = -1;
      worker = null;
   }

   public static final synchronized void loadNow() {
      if (elapsed >= -1) {
         try {
            owner.loadStage(step);
         } catch (Exception e) {
         }
      }

   }
}
