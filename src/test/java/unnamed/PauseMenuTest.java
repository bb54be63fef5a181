// Pause menu (J20), its entries, the exit confirmation, and the pause on an interruption (J23).
package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;
import org.microemu.MIDletBridge;

public class PauseMenuTest {
   /** The MIDlet's own match screen (the one MatchMIDlet.pauseApp pauses). */
   private BattleScreen screen;

   @Before
   public void openPlay() throws Exception {
      this.screen = (BattleScreen) start().getScreen();
      controlled(this.screen);
      assertFalse(this.screen.paused);
   }

   private void assertFrozen(boolean frozen) {
      int clock = controller().clock;
      frames(30);
      assertEquals(frozen, clock == controller().clock);
   }

   @Test
   public void menuPausesExitAsksAndNoReturnsToTheMenu() throws Exception {
      press(-6, true);
      assertTrue(this.screen.paused);
      assertNull(this.screen.rightSoftKey);
      assertFrozen(true);
      keys(-2, 4);
      press(-5, true);
      assertEquals(GameCanvas2.yesLabel, this.screen.leftSoftKey);
      assertEquals(GameCanvas2.noLabel, this.screen.rightSoftKey);
      // Menu keys do nothing while the question is up.
      keys(-1, 4);
      press(-5, true);
      assertTrue(this.screen.paused);
      press(-7, true);
      assertTrue(this.screen.paused);
      assertEquals(GameCanvas2.menuLabel, this.screen.leftSoftKey);
      assertNull(this.screen.rightSoftKey);
      // The menu opens again on Continue.
      press(-5, true);
      assertFalse(this.screen.paused);
      assertEquals(11, state());
      assertFrozen(false);
   }

   @Test
   public void soundMusicAndLineUpEntriesAct() throws Exception {
      press(-6, true);
      keys(-2, 2);
      press(-5, true);
      assertFalse(canvas.hasSound);
      press(-4, true);
      assertTrue(canvas.hasSound);
      press(-2, true);
      press(-3, true);
      assertFalse(canvas.musicOn);
      press(-5, true);
      assertTrue(canvas.musicOn);
      keys(-1, 2);
      press(-5, true);
      assertEquals(32, state());
      // "menu" leaves the list for the menu, focused on Continue.
      press(-6, true);
      assertEquals(11, state());
      assertTrue(this.screen.paused);
      press(-5, true);
      assertFalse(this.screen.paused);
   }

   @Test
   public void anInterruptionPausesTheMatchUntilContinue() throws Exception {
      MIDletBridge.getMIDletAccess().pauseApp();
      MIDletBridge.getMIDletAccess().startApp();
      assertTrue(this.screen.paused);
      assertFrozen(true);
      // While the exit question is up, an interruption leaves it as it is.
      keys(-2, 4);
      press(-5, true);
      MIDletBridge.getMIDletAccess().pauseApp();
      assertEquals(GameCanvas2.yesLabel, this.screen.leftSoftKey);
      press(-7, true);
      press(-5, true);
      assertFalse(this.screen.paused);
      assertFrozen(false);
   }
}
