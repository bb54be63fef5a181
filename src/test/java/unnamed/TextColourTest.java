// Texts drawn on the HUD's coloured boxes (J30 player panel, J11 keeper's key hints) show in the font's own colour.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TextColourTest {
   /** The screen as the canvas draws it, 240x320 pixels (RGB). */
   private static int[] render(BattleScreen screen) {
      Image image = Image.createImage(240, 320);
      screen.render(image.getGraphics());
      int[] rgb = new int[240 * 320];
      image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
      for (int i = 0; i < rgb.length; i++) {
         rgb[i] &= 0xFFFFFF;
      }
      return rgb;
   }

   /** The same colour as the screen's 16-bit pixels show it. */
   private static boolean near(int a, int b) {
      for (int shift = 0; shift < 24; shift += 8) {
         if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 8) {
            return false;
         }
      }
      return true;
   }

   /** White (text) pixels in rows top..320 next to a pixel of the box's colour fill. */
   private static int marksOn(int[] rgb, int fill, int top) {
      int marks = 0;
      for (int y = top; y < 320; y++) {
         for (int x = 1; x < 239; x++) {
            int p = y * 240 + x;
            if (near(rgb[p], 0xFFFFFF) && (near(rgb[p - 1], fill) || near(rgb[p + 1], fill))) {
               marks++;
            }
         }
      }
      return marks;
   }

   @Test
   public void thePlayerPanelAndTheKeepersKeyHintsShowTheirText() throws Exception {
      GameCanvas2 canvas = Emulator.start();
      BattleScreen screen = Emulator.newMatch();
      Emulator.openPlay(screen);
      // The controlled player's name and number, on the panel's dark green at the bottom right.
      assertTrue(marksOn(render(screen), 0x24530A, 280) > 0);
      try {
         // In the shoot-out the CPU's kick puts the user in goal: the keys 4, 5 and 6 on pink squares.
         canvas.gameMode = 4;
         screen = Emulator.newMatch();
         Field phase = BattleScreen.class.getDeclaredField("phase");
         phase.setAccessible(true);
         for (int f = 0; f < 3000 && phase.getInt(screen) != 30; f++) {
            if (GameCanvas2.skipLabel.equals(screen.rightSoftKey) && screen.controller.state == 1) {
               Emulator.press(-7, true);
            } else {
               Emulator.frames(1);
            }
         }
         assertEquals(30, phase.getInt(screen));
         assertTrue(marksOn(render(screen), 0xFF6666, 0) > 0);
      } finally {
         canvas.gameMode = 0;
      }
   }
}
