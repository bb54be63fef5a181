package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.*;
import org.junit.runners.MethodSorters;

/**
 * J2 intro, J21 skip, J28 game modes, J17 clock and halves, J18 results panel. A one-minute match (option.1 = 1).
 * The whole match runs last: its "next" leaves the match and ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchFlowTest {
   @BeforeClass
   public static void settings() {
      System.setProperty("option.1", "1");
   }

   @Test
   public void gameModeTwoStartsTheDrillAndFiveWalksFromTheIntroToSuddenDeath() throws Exception {
      start();
      try {
         canvas.gameMode = 2;
         // In game mode 2 option.1 picks the drill: 1 is the free kick over a wall.
         assertEquals(38, newMatch().controller.state);
         canvas.gameMode = 5;
         BattleScreen screen = newMatch();
         Vector states = new Vector();
         for (int f = 0; f < 3000 && state() != 43; f++) {
            note(states, state());
            frames(1);
         }
         assertEquals("[1, 29]", states.toString());
         assertEquals(43, state());
      } finally {
         canvas.gameMode = 0;
      }
   }

   @Test
   public void introPlaysItsScenesInOrderThenTheKickOff() throws Exception {
      BattleScreen screen = newMatch();
      Vector steps = new Vector();
      for (int f = 0; f < 3000 && state() == 1; f++) {
         note(steps, currentStep());
         frames(1);
      }
      assertEquals("[0, 16, 3, 2, 25, 15, 4]", steps.toString());
      assertEquals(13, state());
   }

   @Test
   public void skipEndsEachIntroSceneAtOnceButNotTheFades() throws Exception {
      BattleScreen screen = newMatch();
      Vector skipped = new Vector();
      for (int f = 0; f < 100 && state() == 1; f++) {
         int step = currentStep();
         // Steps 2 and 3, the black bar fades, run their 13 frames whatever the key.
         if (step != -1 && step != 2 && step != 3 && GameCanvas2.skipLabel.equals(screen.rightSoftKey)) {
            press(-7, true);
            assertTrue(currentStep() != step);
            skipped.addElement(new Integer(step));
         } else {
            frames(1);
         }
      }
      assertEquals("[0, 16, 25, 15, 4]", skipped.toString());
      assertEquals(13, state());
   }

   @Test
   public void wholeMatchRunsTwoHalvesToTheResultsPanelAndNextLeaves() throws Exception {
      BattleScreen screen = newMatch();
      Controller c = screen.controller;
      Vector end = new Vector();
      int resultsFrames = 0;
      int secondHalfAt = -1;
      // The kick-off comments of the halves (steps 4 and 5), as they stand in the scene's last frame.
      String[] kickOffs = new String[6];
      for (int f = 0; f < 20000 && !GameCanvas2.nextLabel.equals(screen.rightSoftKey); f++) {
         if (secondHalfAt < 0 && "2nd".equals(c.halfText)) {
            secondHalfAt = c.clock;
         }
         int step = c.currentStep();
         if (step == 4 || step == 5) {
            kickOffs[step] = banner(screen);
         }
         if (c.isMatchEnd()) {
            note(end, step);
         }
         if (step == 13) {
            resultsFrames++;
         }
         if (step == 32) {
            // The closing comment stays until it is skipped.
            press(-7, true);
         } else {
            frames(1);
         }
      }
      // Two halves of 30 s of game clock; the clock only runs in open play.
      // The user kicks off the first half, the CPU the second.
      assertTrue(kickOffs[4], kickOffs[4].startsWith("You") || kickOffs[4].startsWith("Your"));
      assertTrue(kickOffs[5], kickOffs[5].startsWith("City Rovers"));
      assertEquals(30, secondHalfAt);
      assertEquals(60, c.clock);
      assertEquals("01:00", c.clockText);
      assertEquals("[14, 10, 32, 13]", end.toString());
      assertTrue(c.isScoreShown());
      assertEquals(200, resultsFrames, 2);
      assertArrayEquals(canvas.scores, canvas.lastResult);

      press(-7, true);
      assertNull(canvas.getScreen());
   }
}
