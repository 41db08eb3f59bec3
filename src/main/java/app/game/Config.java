package app.game;

/**
 * Copies its texts from st.core.Config when the class is first used. Sound starts off.
 */
public final class Config {
   public static String titleText;
   public static String helpText;
   public static String aboutText;
   public static final boolean DEBUG;
   public static boolean soundOn;

   static {
      titleText = st.core.Config.platformId;
      helpText = st.core.Config.gameId;
      aboutText = st.core.Config.deviceModel;
      DEBUG = false;
      soundOn = false;
   }
}
