// Canvas layer between GameCanvas and GameCanvas2 that holds the running MIDlet.
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class Midlet extends GameCanvas {
   public MIDlet midlet;

   protected Midlet(boolean suppressKeyEvents) {
      super(suppressKeyEvents);
   }
}
