// The MIDlet MicroEmulator starts: shows the game canvas, loads the match screen and runs the frame loop.
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MatchMIDlet extends MIDlet {
   private GameCanvas2 canvas;
   private BattleScreen screen;

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new GameCanvas2(this);
         Display.getDisplay(this).setCurrent(this.canvas);
         this.screen = new BattleScreen(this.canvas.getText("TITLE"), this.canvas);
         this.canvas.switchTo(this.screen);
         new Thread(this.canvas).start();
      } else {
         Display.getDisplay(this).setCurrent(this.canvas);
      }
   }

   /** Interruption: the screen pauses itself. */
   protected void pauseApp() {
      synchronized (this.canvas) {
         this.screen.handleInput();
      }
   }

   protected void destroyApp(boolean unconditional) {
      if (this.canvas != null) {
         this.canvas.running = false;
      }
   }
}
