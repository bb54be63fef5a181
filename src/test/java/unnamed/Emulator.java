// Test helper: starts the game's MIDlet in MicroEmulator (headless, 240x320) and drives its frames and keys.
package unnamed;

import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Emulator {
   static GameCanvas2 canvas;

   /** Starts MatchMIDlet once per test JVM, stops its frame thread so the test steps frames itself. */
   static synchronized GameCanvas2 start() throws Exception {
      if (canvas == null) {
         System.setProperty("java.awt.headless", "true");
         Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "unnamed.MatchMIDlet"});
         long end = System.currentTimeMillis() + 20000;
         while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            if (MIDletBridge.getCurrentMIDlet() != null && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas2) {
               canvas = (GameCanvas2) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
         }
         canvas.running = false;
         Thread.sleep(200);
      }
      return canvas;
   }

   /** A fresh match screen, shown the way MatchMIDlet shows the first one. */
   static BattleScreen newMatch() throws Exception {
      BattleScreen screen = new BattleScreen("test", start());
      canvas.switchTo(screen);
      return screen;
   }

   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         canvas.tick();
      }
   }

   /** Presses (and with release, lets go of) a phone key through the emulator, then runs one frame. */
   static void press(int keyCode, boolean release) throws Exception {
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      display.keyPressed(keyCode);
      settle();
      if (release) {
         display.keyReleased(keyCode);
         settle();
      }
      canvas.tick();
   }

   static void release(int keyCode) throws Exception {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
      settle();
   }

   /** The screen's controlled piece (BattleScreen.selected). */
   static int selected(BattleScreen screen) throws Exception {
      java.lang.reflect.Field f = BattleScreen.class.getDeclaredField("selected");
      f.setAccessible(true);
      return f.getInt(screen);
   }

   /** The text of the screen's message window (a banner's comment): its dialog's wrapped lines. */
   static String banner(BattleScreen screen) throws Exception {
      java.lang.reflect.Field d = BattleScreen.class.getDeclaredField("dialog");
      d.setAccessible(true);
      java.lang.reflect.Field f = Dialog.class.getDeclaredField("lines");
      f.setAccessible(true);
      String[] lines = (String[]) f.get(d.get(screen));
      String text = lines[0];
      for (int i = 1; i < lines.length; i++) {
         text += " " + lines[i];
      }
      return text;
   }

   /** Plays on (skipping scenes with the right soft key) until someone holds the ball in open play. */
   static void openPlay(BattleScreen screen) throws Exception {
      for (int i = 0; i < 3000 && !(screen.controller.state == 11 && screen.cursor.mode == 6); i++) {
         if (screen.controller.currentMode() != -1 && i % 10 == 0) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
      org.junit.Assert.assertEquals(11, screen.controller.state);
   }

   /** Waits until the emulator's event queue has handed on the key events queued before. */
   private static void settle() throws Exception {
      final boolean[] done = new boolean[1];
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
         public void run() {
            synchronized (done) {
               done[0] = true;
               done.notifyAll();
            }
         }
      });
      synchronized (done) {
         long end = System.currentTimeMillis() + 2000;
         while (!done[0] && System.currentTimeMillis() < end) {
            done.wait(50);
         }
      }
   }
}
