/*
 * Implements st.core.GameCallback by forwarding each callback into the game. State changes go
 * through GameCanvas.setNextState, drawing calls go to the canvas's GameScreen or the static
 * GameScreen helpers with MainCanvas.graphics, and purchase results go to the LevelController.
 * Constructing a bridge is what installs GameCanvas.effects, a MoreGameScreen that is handed this
 * bridge.
 */
package app.game;

import app.cache.scene.GameScreen;
import app.popup.MainCanvas;
import st.core.GameCallback;
import st.core.MoreGameScreen;

final class GameBridge implements GameCallback {
   private final GameCanvas canvas;

   public GameBridge(GameCanvas canvas) {
      this.canvas = canvas;
      // GameCanvas.onTick and paint skip effects while it is null, so effects only run once a
      // bridge has been built.
      GameCanvas.effects = new MoreGameScreen(this);
   }

   public final void setMode(int mode) {
      GameCanvas.setNextState(mode, true);
   }

   public final void showText(String text) {
      // The text argument is not passed on. Only the screen's graphics are.
      this.canvas.hud.drawFeeLeftKey(MainCanvas.graphics);
   }

   public final void setTitle(String title) {
      GameScreen.drawFeeRightKey(MainCanvas.graphics, title);
   }

   public final void setVisible(boolean visible) {
      MainCanvas.setSuspended(visible);
   }

   public final void show() {
      GameCanvas.setNextState(3, true);
   }

   public final void setLoading(boolean success, int code) {
      this.canvas.scene.onPurchase(success, code);
   }

   public final int getState() {
      return GameCanvas.state;
   }

   public final void showMessage(int x, int y, String text) {
      this.canvas.hud.showMessage(x, y, text);
   }

   public final void setPosition(int x, int y) {
      this.canvas.hud.drawFeePanel(MainCanvas.graphics, x, y);
   }

   public final void hide() {
      GameCanvas.effects.initRankTable();
   }
}
