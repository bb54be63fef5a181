/*
 * Checks that the emulated MIDlet loads a match screen in state 1 at step 0 with its soft keys. It
 * also checks that a removed unit and the score carry into a new match in game mode 1 but are
 * reset in game mode 0, and that key presses reach the intro list and the scene. Tests share the
 * emulator's static canvas and run in name order.
 */
package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** J1 loading and the key / soft-key delivery through GameCanvas2; the first test sees the MIDlet's own screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
   @Test
   public void theMidletLoadsTheMatchScreenWithItsSoftKeys() throws Exception {
      BattleScreen screen = (BattleScreen) start().getScreen();
      assertEquals(100, screen.loadProgress);
      assertEquals(1, state());
      assertEquals(0, currentStep());
      frames(3);
      assertEquals(GameCanvas2.menuLabel, screen.leftSoftKey);
      assertEquals(GameCanvas2.skipLabel, screen.rightSoftKey);
   }

   @Test
   public void theSentOffUnitStaysOffThePitchUnlessGameModeZeroStartsAFreshMatch() throws Exception {
      start();
      int unit = canvas.getUnitIds()[3];
      // Slot 3's unit is marked removed, so in game mode 1 its piece stays inactive, parked at
      // twice the board's z size.
      GameCanvas2.setUnitRemoved(unit, true);
      canvas.scores[0] = 2;
      canvas.gameMode = 1;
      BattleScreen kept = newMatch();
      assertEquals(100, kept.loadProgress);
      assertTrue(kept.pieces[3].inactive);
      assertEquals(BattleScreen.boardSize[1] * 2, kept.pieces[3].position[2]);
      assertEquals(2, canvas.scores[0]);

      // Game mode 0 clears both the removal and the score.
      canvas.gameMode = 0;
      BattleScreen fresh = newMatch();
      assertFalse(fresh.pieces[3].inactive);
      assertEquals(0, GameCanvas2.getUnitState(unit));
      assertEquals(0, canvas.scores[0]);
   }

   @Test
   public void theUpDownKeysScrollTheIntroListAndTheSoftKeyEndsTheScene() throws Exception {
      BattleScreen screen = newMatch();
      frames(30);
      assertEquals(0, listFocus(screen));
      // Two downs move focus from 0 to 2; one up brings it back to 1.
      press(-2, true);
      press(-2, true);
      assertEquals(2, listFocus(screen));
      press(-1, true);
      assertEquals(1, listFocus(screen));
      // The right soft key goes to onMessage ("skip"), not to the list.
      press(-7, true);
      assertEquals(1, listFocus(screen));
      assertEquals(16, currentStep());
   }

   private static int listFocus(BattleScreen screen) throws Exception {
      // Reads the private dialog field reflectively.
      return ((Dialog) get(screen, "dialog")).defaultIndex;
   }
}
