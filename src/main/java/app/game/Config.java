package app.game;

/**
 * Copies the platform, game and device ids from st.core.Config when the class is first used.
 * Sound starts off.
 */
public final class Config {
   public static String platformId;
   public static String gameId;
   public static String deviceModel;
   public static final boolean DEBUG;
   public static boolean soundOn;

   static {
      platformId = st.core.Config.platformId;
      gameId = st.core.Config.gameId;
      deviceModel = st.core.Config.deviceModel;
      DEBUG = false;
      soundOn = false;
   }
}
