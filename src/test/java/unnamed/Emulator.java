// Test helper: starts the game's MIDlet in MicroEmulator (headless, 240x320) and drives its frames and keys.
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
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

   /** Presses and lets go of a phone key the given number of times. */
   static void keys(int code, int times) throws Exception {
      for (int i = 0; i < times; i++) {
         press(code, true);
      }
   }

   static void release(int keyCode) throws Exception {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
      settle();
   }

   /** A field the game keeps to itself: o's, or a static one of the class o. */
   static java.lang.reflect.Field field(Object o, String name) throws Exception {
      java.lang.reflect.Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }

   static Object get(Object o, String name) throws Exception {
      return field(o, name).get(o);
   }

   static void set(Object o, String name, Object value) throws Exception {
      field(o, name).set(o, value);
   }

   static int getInt(Object o, String name) throws Exception {
      return ((Number) get(o, name)).intValue();
   }

   /** The screen's controlled piece (BattleScreen.selected). */
   static int selected(BattleScreen screen) throws Exception {
      return getInt(screen, "selected");
   }

   /** The text of the screen's message window (a banner's comment): its dialog's wrapped lines. */
   static String banner(BattleScreen screen) throws Exception {
      String[] lines = (String[]) get(get(screen, "dialog"), "lines");
      String text = lines[0];
      for (int i = 1; i < lines.length; i++) {
         text += " " + lines[i];
      }
      return text;
   }

   /** Plays on (skipping scenes with the right soft key) until someone holds the ball in open play. */
   static void openPlay(BattleScreen screen) throws Exception {
      for (int i = 0; i < 3000 && !(screen.controller.state == 11 && screen.ball.mode == 6); i++) {
         if (screen.controller.currentStep() != -1 && i % 10 == 0) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
      assertEquals(11, screen.controller.state);
   }

   /** Skips the intro's scenes with the right soft key until open play, with a player under the user's control. */
   static void controlled(BattleScreen screen) throws Exception {
      for (int i = 0; i < 3000 && !(screen.controller.state == 11 && selected(screen) >= 0); i++) {
         if (screen.controller.currentStep() != -1 && screen.controller.state == 1) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
      assertEquals(11, screen.controller.state);
   }

   /** The right soft key through the intro scenes up to the kick-off (state 13). */
   static void toKickOff(BattleScreen screen) throws Exception {
      for (int i = 0; i < 100 && screen.controller.state != 13; i++) {
         if (screen.controller.state == 1 && screen.controller.currentStep() != 4) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
      assertEquals(13, screen.controller.state);
   }

   static Controller controller() {
      return ((BattleScreen) canvas.getScreen()).controller;
   }

   static Cursor ball() {
      return ((BattleScreen) canvas.getScreen()).ball;
   }

   static Piece piece(int index) {
      return ((BattleScreen) canvas.getScreen()).pieces[index];
   }

   /** The state of the match on the canvas. */
   static int state() {
      return controller().state;
   }

   static int currentStep() {
      return controller().currentStep();
   }

   /** Runs frames while the match on the canvas is in state, at most max. */
   static void framesWhile(int state, int max) {
      for (int i = 0; i < max && state() == state; i++) {
         canvas.tick();
      }
   }

   /** Runs frames while the match is in state (at most max), and checks it went on to next. */
   static void framesWhile(int state, int max, int next) {
      framesWhile(state, max);
      assertEquals(next, state());
   }

   /** Runs frames until the match on the canvas is in state (at most max), and checks it. */
   static void waitFor(int state, int max) {
      for (int i = 0; i < max && state() != state; i++) {
         canvas.tick();
      }
      assertEquals(state, state());
   }

   /** Adds value to seen unless it is -1 or seen's last. */
   static void note(Vector seen, int value) {
      if (value != -1 && (seen.isEmpty() || value != ((Integer) seen.lastElement()).intValue())) {
         seen.addElement(new Integer(value));
      }
   }

   /** Piece p kicks the ball from (x, z) in direction dir (0 to z 0, 1 to z 15400, 2 to x 10200, 3 to x 0). */
   static void kick(int p, int x, int z, int dir, boolean ground) {
      Cursor ball = ball();
      ball.index = (byte)p;
      ball.holderTeam = -1;
      ball.mode = 7;
      ball.launchFrom(new int[] {x, 0, z}, (byte)dir, ground, false);
   }

   /** Puts the ball at piece p's feet, held by his side. */
   static void holds(int p) {
      Cursor ball = ball();
      ball.index = (byte)p;
      ball.holderTeam = piece(p).side;
      ball.mode = 6;
      ball.follow(piece(p).position, piece(p).facing, piece(p).getKind());
   }

   /** The screen as the canvas draws it, 240x320 pixels (RGB). */
   static int[] render(BattleScreen screen) {
      Image image = Image.createImage(240, 320);
      screen.render(image.getGraphics());
      int[] rgb = new int[240 * 320];
      image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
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

   /** White (text) pixels in rows top..320 next to a pixel of a box's colour fill. */
   static int marksOn(int[] rgb, int fill, int top) {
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

   /** The payload of the next link packet the peer gets: one packet (type 2, from peerId) a connection. */
   static String packet(ServerSocket peer, String peerId) throws Exception {
      Socket link = peer.accept();
      DataInputStream in = new DataInputStream(link.getInputStream());
      assertEquals(2, in.readInt());
      assertEquals(peerId, in.readUTF());
      byte[] payload = new byte[in.readInt()];
      in.readFully(payload);
      assertEquals(-1, in.read());
      link.close();
      return new String(payload, "UTF-8");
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
