package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** J27 penalty shoot-out (game mode 4). The whole shoot-out runs last: its "next" ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShootoutTest {
   @BeforeClass
   public static void settings() {
      System.setProperty("gameMode", "4");
   }

   private static BattleScreen toFirstKick() throws Exception {
      BattleScreen screen = newMatch();
      for (int f = 0; f < 2000 && state() != 42 && state() != 43; f++) {
         if (GameCanvas2.skipLabel.equals(screen.rightSoftKey)) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
      return screen;
   }

   /**
    * Runs frames to step, recording each new kick step (33/34) and its kicker.
    */
   private static void runTo(BattleScreen screen, int step, Vector kicks, Vector kickers) {
      for (int f = 0; f < 9000 && currentStep() != step; f++) {
         int s = currentStep();
         boolean newKick = (s == 33 || s == 34) && (kicks.isEmpty() || s != ((Integer) kicks.lastElement()).intValue());
         if (newKick) {
            kicks.addElement(new Integer(s));
         }
         frames(1);
         if (newKick && kickers != null) {
            kickers.addElement(new Integer(screen.getTargetIndex()));
         }
      }
   }

   @Test
   public void aDrawAfterFivePairsGoesToSuddenDeathWhereALeadAfterAPairDecides() throws Exception {
      try {
         BattleScreen screen = toFirstKick();
         assertEquals(42, state());
         // The CPU's kick puts the user in goal: the key hints 4, 5 and 6 show on their pink squares (J11).
         for (int f = 0; f < 3000 && getInt(screen, "phase") != 30; f++) {
            frames(1);
         }
         assertEquals(30, getInt(screen, "phase"));
         assertTrue(marksOn(render(screen), 0xFF6666, 0) > 0);
         runTo(screen, 35, new Vector(), null);
         // Level after five pairs, whatever the kicks gave.
         canvas.scores[0] = 3;
         canvas.scores[1] = 3;
         frames(2);
         assertEquals(43, state());
         assertEquals(5, canvas.gameMode);
         assertEquals("SUDDEN DEATH", GameCanvas2.modeNames[screen.matchMode]);
         Vector kicks = new Vector();
         runTo(screen, 35, kicks, null);
         assertEquals(2, kicks.size());
         canvas.scores[0] = 3;
         canvas.scores[1] = 4;
         frames(1);
         assertEquals(19, state());
         assertArrayEquals(new int[] {3, 4}, canvas.lastResult);
      } finally {
         canvas.gameMode = 4;
      }
   }

   @Test
   public void wholeShootOutAlternatesFivePairsThenTheLeaderWinsAndNextLeaves() throws Exception {
      BattleScreen screen = toFirstKick();
      assertEquals(42, state());
      Vector kicks = new Vector();
      Vector kickers = new Vector();
      runTo(screen, 35, kicks, kickers);
      assertEquals("[33, 34, 33, 34, 33, 34, 33, 34, 33, 34]", kicks.toString());
      // The turn counts the kicks, scored or not: each pair brings the next player of each side.
      assertEquals("[0, 10, 1, 11, 2, 12, 3, 13, 4, 14]", kickers.toString());
      // Scores level after five pairs would go on to sudden death; make sure one side leads.
      if (canvas.scores[0] == canvas.scores[1]) {
         canvas.scores[0]++;
      }
      frames(1);
      assertEquals(canvas.scores[0] > canvas.scores[1] ? 10 : 19, state());
      assertArrayEquals(canvas.scores, canvas.lastResult);
      // The closing scenes, each skipped, then "next" leaves.
      Vector end = new Vector();
      for (int f = 0; f < 1000 && !GameCanvas2.nextLabel.equals(screen.rightSoftKey); f++) {
         note(end, currentStep());
         if (GameCanvas2.skipLabel.equals(screen.rightSoftKey)) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
      assertEquals("[14, 10, 32, 13]", end.toString());
      assertTrue(screen.controller.isMatchEnd());
      press(-7, true);
      assertNull(canvas.getScreen());
   }
}
