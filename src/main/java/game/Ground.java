/*
 * A Boss view placed at (320, 360) is drawn as a filled band from its screen y down to 360, with
 * its cell rendered on top, and update stops it from rising above y 240. The class also carries
 * static helpers for splitting and replacing strings, for reading an operator code and a device
 * identifier from system properties, and for choosing coins for an amount.
 */
package game;

import java.util.Vector;
import app.popup.MainCanvas;
import shop.coins.Coin;

public class Ground implements Renderer {
   private Boss view;

   public Ground(Boss view) {
      this.view = view;
      view.setPosition(320, 360);
   }

   public final void draw(int offsetX, int offsetY) {
      MainCanvas.graphics.setColor(14748680);
      // The band is 640 wide and as tall as the gap to 360. A view at screen y 300 fills rows 300
      // to 360.
      MainCanvas.graphics.fillRect(0, this.view.getY() - offsetY, 640, Math.abs(360 - (this.view.getY() - offsetY)));
      if(this.view.getCell() != null) {
         this.view.getCell().render(this.view.getX() - offsetX, this.view.getY() - offsetY, 0, -1, 100);
      }

   }

   public final void update() {
      this.view.setY(Math.max(240, this.view.getY()));
   }

   /**
    * Empty pieces are kept. For example, "a,,b" split on "," gives ["a", "", "b"], a trailing
    * separator adds a final "", and text without the separator gives one element.
    */
   public static String[] split(String text, String separator) {
      Vector parts = new Vector();
      int found = text.indexOf(separator);

      while(found >= 0) {
         parts.addElement(text.substring(0, found));
         text = text.substring(found + separator.length());
         found = text.indexOf(separator);
      }

      parts.addElement(text);
      String[] result = new String[parts.size()];
      if(parts.size() > 0) {
         for(int index = 0; index < parts.size(); ++index) {
            result[index] = (String)parts.elementAt(index);
         }

         return result;
      } else {
         return result;
      }
   }

   public static String getOperatorCode() {
      String smsc;
      // One of two fixed codes is returned, depending on whether the SMS service-centre property
      // starts with the prefix; a missing property gives the second code.
      if((smsc = System.getProperty("wireless.messaging.sms.smsc")) != null && smsc.startsWith("+861301")) {
         return "46001";
      } else {
         return "46000";
      }
   }

   public static String getImei() {
      // These vendor-specific property names are tried in order.
      String[] keys = new String[]{"com.nokia.mid.imei", "com.nokia.IMEI", "phone.imei", "com.samsung.imei", "com.sonyericsson.imei", "IMEI", "com.motorola.IMEI", "com.siemens.IMEI"};

      String imei = null;
      int index = 0;

      // stops at the first property that holds a non-blank value
      while(index < keys.length && ((imei = System.getProperty(keys[index])) == null || imei.trim().equals(""))) {
         ++index;
      }

      // The result is null when the last key is absent. When only the last key is present but
      // blank, that blank value is returned.
      return imei;
   }

   public static Coin[] chooseCoins(Coin[] coins, int amount) {
      // An empty coin array, or an amount no coin fits, also ends in null.
      if(amount == 0) {
         return null;
      } else {
         // The caller's array is sorted in place by ascending value, so the caller sees the order
         // change.
         if(coins.length > 1) {
            for(int first = 0; first < coins.length; ++first) {
               for(int second = first + 1; second < coins.length; ++second) {
                  if(coins[first].getValue() > coins[second].getValue()) {
                     Coin swap = coins[second];
                     coins[second] = coins[first];
                     coins[first] = swap;
                  }
               }
            }
         }

         Vector picked = new Vector();
         int remaining = amount;

         // Coins are taken greedily from the largest down. For example, 35 in coins of 5 and 10
         // gives three 10s, leaving 5, then one 5.
         for(int index = coins.length - 1; index >= 0; --index) {
            if(coins[index].getValue() <= remaining) {
               int count = remaining / coins[index].getValue();

               for(int left = count; left > 0; --left) {
                  picked.addElement(coins[index]);
               }

               remaining %= coins[index].getValue();
               if(remaining == 0) {
                  break;
               }
            }

            // Also when the smallest coin is larger than the remainder: 13 in coins of 5 and 10 gives
            // 10 and 5.
            if(index == 0 && remaining > 0) {
               picked.addElement(coins[0]);
            }
         }

         if(picked.size() > 0) {
            Coin[] result = new Coin[picked.size()];

            for(int index = 0; index < picked.size(); ++index) {
               result[index] = (Coin)picked.elementAt(index);
            }

            return result;
         } else {
            return null;
         }
      }
   }

   public static String replaceAll(String text, String target, String replacement) {
      // An empty target returns the text unchanged.
      int targetLength = target.length();
      int from = 0;

      int found;
      while(targetLength > 0 && from + targetLength <= text.length()) {
         if((found = text.indexOf(target, from)) == -1) {
            return text;
         }

         text = text.substring(0, found) + replacement + text.substring(found + targetLength, text.length());
         // continue after the inserted text so it is not searched again
         from = found + replacement.length();
      }

      return text;
   }

   public Ground() {
   }
}
