package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartupTest {
   @Test
   public void theMidletLoadsTheMatchScreenWithItsSoftKeys() throws Exception {
      GameCanvas2 canvas = Emulator.start();
      BattleScreen screen = (BattleScreen) canvas.getScreen();
      assertEquals(100, screen.gameState);
      assertNotNull(screen.controller);
      assertEquals(1, screen.controller.state);
      Emulator.frames(3);
      assertEquals(GameCanvas2.menuLabel, screen.leftSoftKey);
      assertEquals(GameCanvas2.skipLabel, screen.rightSoftKey);
   }
}
