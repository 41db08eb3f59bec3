/*
 * Drives the game's screens as a state machine over a static state number, and owns the splash,
 * the loading timer, the HUD and the scene. Callers queue a state with setNextState, and onTick
 * applies it on the next tick, keeps the old one in lastState and runs the entry steps. paint
 * draws the splash in state 0 or the scene in state 7, then the overlays. Loading runs in numbered
 * steps through loadStage, where step 4 relies on the scene that step 0 creates. Pointer, pause
 * and dialog events are passed on to the scene, Events and MainCanvas.
 */
package app.game;

import app.cache.scene.GameScreen;
import app.sprite.FrameRef;
import app.sprite.Sprite;
import app.effect.CustomFont;
import app.popup.DialogManager;
import app.popup.MainCanvas;
import app.popup.Events;
import app.popup.Scrollable;
import app.res.GameResources;
import app.text.TextUtil;
import app.util.GraphicsUtil;
import st.core.MoreGameScreen;
import st.LevelController;
import st.graphics.SplashScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas implements Scrollable {
   private SplashScreen splash;
   private ProgressTimer timerView;
   private MainCanvas canvas;
   public LevelController scene;
   private static Sprite font;
   public static int state;
   /**
    * -1 means nothing is queued; setNextState overwrites any earlier queued value, so only the
    * last request before a tick takes effect.
    */
   private static int pendingState = -1;
   public static int lastState = -1;
   public static int frameCount;
   public GameScreen hud;
   public static MoreGameScreen effects;
   /**
    * Passed to Events.setSoundIds; entries 8 and 9 hold 9 and 8, and every other entry equals its
    * index.
    */
   private int[] soundIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 8, 10};
   private static boolean debugFlag = true;
   /**
    * Six built-in entries; loadStage step 3 replaces this array with a copy two entries longer,
    * filled from the palette pack.
    */
   public static FrameRef[] palettes = new FrameRef[]{new FrameRef(16777215), new FrameRef(new int[]{3366522}, new int[]{4304700}), new FrameRef(new int[]{3366522}, new int[]{14439439}), new FrameRef(new int[]{3366522}, new int[]{3706803}), new FrameRef(new int[]{3366522}, new int[]{8927411}), new FrameRef(new int[]{16777215, 16773376, 15963904}, new int[]{16733525, 16733525, 16733525})};

   public GameCanvas(MainCanvas canvas) {
      this.canvas = canvas;
      setNextState(0, true);
      this.splash = new SplashScreen(this);
      this.timerView = new ProgressTimer(this);
      warnIfDebug();
      this.hud = new GameScreen(this);
      GraphicsUtil.init();
      new GameResources();
   }

   private static void warnIfDebug() {
      // reminds that the RMS name must not stay the template's placeholder
      if ("GoldMinerIII_v1".equals("gamename_v1")) {
         for(int i = 0; i < 50; ++i) {
            System.out.println("\u8bf7\u4fee\u6539RMS\u7684\u540d\u5b57\u3002");
         }
      }

   }

   public final void onConfirm() {
      this.scene.onDialogConfirm(DialogManager.getDialogId());
   }

   public final void onCancel() {
      this.scene.onDialogCancel(DialogManager.getDialogId());
   }

   public final void loadStage(int stage) throws IOException {
      // The tens digit picks the step. For example, stage 34 gives 3 (fonts and palettes), and any
      // stage of 50 or above does nothing.
      switch(stage / 10) {
      case 0:
         this.scene = new LevelController(this);
         DialogManager.init(this);
         // The bridge's constructor stores a new MoreGameScreen in effects, which onTick and paint
         // then call.
         new GameBridge(this);
         return;
      case 1:
         MainCanvas.loadRecord();
         MainCanvas.loadTables((font = Sprite.open("raw", 0)).openFrame(0));
         return;
      case 2:
         Events.init();
         Events.setSoundIds(this.soundIds);
         return;
      case 3:
         Sprite fontPack = Sprite.open("font", -1);

         for(int index = 0; index < 2; ++index) {
            try {
               InputStream stream = fontPack.openFrame(index);
               // Slot 0 is seeded with the current TextUtil.fontSet, so frame 0 is only read into
               // a new font when that was null; a font loaded into slot 0 then becomes the new
               // fontSet.
               if (TextUtil.fontSets == null) {
                  (TextUtil.fontSets = new CustomFont[2])[0] = TextUtil.fontSet;
               }

               if (index >= 0 && index < TextUtil.fontSets.length && TextUtil.fontSets[index] == null) {
                  TextUtil.fontSets[index] = new CustomFont();

                  try {
                     CustomFont loadedFont = TextUtil.fontSets[index];
                     byte[] data = new byte[stream.available()];
                     stream.read(data);
                     loadedFont.load(data);
                     stream.close();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  if (index == 0) {
                     TextUtil.fontSet = TextUtil.fontSets[index];
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         fontPack.release(true);
         Sprite palettePack = Sprite.open("palette", -1);
         // Example: with six built-in palettes the merged array has eight, and index 6 reads
         // palette frame 0 and index 7 reads frame 1, each as a count followed by that many source
         // ints and that many target ints.
         FrameRef[] merged = new FrameRef[palettes.length + 2];

         for(int index = 0; index < merged.length; ++index) {
            if (index < palettes.length) {
               merged[index] = palettes[index];
            } else {
               DataInputStream stream = palettePack.openFrame(index - palettes.length);
               int count = stream.readInt();
               int[] sourceColors = new int[count];
               int[] targetColors = new int[count];

               for(int i = 0; i < count; ++i) {
                  sourceColors[i] = stream.readInt();
               }

               for(int i = 0; i < count; ++i) {
                  targetColors[i] = stream.readInt();
               }

               merged[index] = new FrameRef(sourceColors, targetColors);
               stream.close();
            }
         }

         palettes = merged;
         palettePack.release(true);
         return;
      case 4:
         // An existing save loads scene progress and HUD data; a new save instead marks the HUD
         // ready and saves it at once.
         this.scene.newGame(false);
         if (!LevelController.isNewSave()) {
            this.scene.loadProgress();
            this.hud.load();
            return;
         }

         this.hud.setReady(true);
         this.hud.save();
      default:
      }
   }

   public final void onResume() {
      Events.resume();
      MainCanvas.clearSlots();
      switch(state) {
      case 7:
         this.scene.resumeClock();
         return;
      case 14:
         this.hud.resetTimer();
      }

   }

   public final void onPause() {
      Events.pause();
   }

   /**
    * Pointer events are dropped until loadStage step 0 creates the scene.
    */
   public final void onPointerPressed(int x, int y) {
      if (this.scene != null) {
         LevelController.setCursor(x, y);
      }

   }

   public final void onPointerReleased(int x, int y) {
      if (this.scene != null) {
         this.scene.trackCursor(x, y);
      }

   }

   /**
    * Example: '0'–'9' (codes 48–57) give 0–9, '*' (42) gives 10, '#' (35) gives 11, the listed
    * negative codes give 12–18, and any other code gives -1.
    */
   public static int keyToDigit(int keyCode) {
      if (keyCode >= 48 && keyCode <= 57) {
         return keyCode - 48;
      } else {
         switch(keyCode) {
         case -7:
            return 13;
         case -6:
            return 12;
         case -5:
            return 14;
         case -4:
            return 16;
         case -3:
            return 15;
         case -2:
            return 18;
         case -1:
            return 17;
         case 35:
            return 11;
         case 42:
            return 10;
         default:
            return -1;
         }
      }
   }

   public final void onTick() {
      // A negative pending value means nothing is queued. Any queued change flushes MainCanvas and
      // records the previous state.
      if (pendingState < 0) {
         return;
      }

      MainCanvas.clearSlots();
      lastState = state;
      state = pendingState;
      pendingState = -1;
      // setNextState always sets debugFlag, so a queued change runs the entry steps below:
      // frameCount restarts at 0, the HUD leaves its old state, state 0 starts the splash, and
      // state 7 syncs the clock and starts stage music. resetFrame then reads the new state, and
      // the HUD enters it.
      if (!debugFlag) {
         debugFlag = true;
      } else {
         frameCount = 0;
         this.hud.exitState();
         switch(state) {
         case 0:
            this.splash.init();
            break;
         case 7:
            this.scene.syncClock();
            this.scene.playStageMusic();
         }

         this.timerView.resetFrame();
         this.hud.enterState();
         if (effects != null) {
            effects.update();
         }
      }
   }

   public static void playSound(int nextState) {
      setNextState(nextState, true);
   }

   public static void setNextState(int nextState, boolean immediate) {
      debugFlag = true;
      pendingState = nextState;
   }

   public final void paint(Graphics graphics) {
      // Any screen size other than 640x360 gets only a black fill and a centered white message;
      // anchor 17 is HCENTER | TOP.
      if (this.canvas.getWidth() != 640 || this.canvas.getHeight() != 360) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         graphics.setColor(16777215);
         graphics.drawString("\u8be5\u6e38\u620f\u4ec5\u652f\u6301640X360\u6a2a\u5c4f\uff01", this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, 17);
      } else {
         switch(state) {
         case 0:
            this.splash.paint(graphics);
            break;
         case 7:
            this.scene.update();
            this.scene.tick();
            this.scene.render(graphics);
         }

         // tickFrame does nothing outside state 6, so calling it on every paint is what drives the
         // loading steps.
         ProgressTimer.tickFrame();
         this.hud.paint(graphics);
         if (effects != null) {
            effects.paint();
         }

         DialogManager.draw(graphics);
      }

   }
}
