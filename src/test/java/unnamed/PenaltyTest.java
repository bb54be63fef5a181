package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;

/** J11: a foul in the box gives a penalty; the user takes it with the meter, or keeps goal with FIRE/RIGHT/LEFT. */
public class PenaltyTest {
   static BattleScreen screen;

   static int get(String name) throws Exception {
      return getInt(screen, name);
   }

   /** In open play the taker is fouled in the box (as callFoul does) and play runs to the penalty (21). */
   static Piece penalty(boolean userTakes) throws Exception {
      screen = newMatch();
      controlled(screen);
      int taker = userTakes ? get("selected") : 19;
      piece(taker).setPosition(new int[] {5100, 0, userTakes ? 1500 : 13900});
      screen.setSelection(userTakes ? 19 : get("selected"), taker);
      set(screen, "foulPending", Boolean.TRUE);
      waitFor(21, 400);
      assertEquals(taker, screen.getTargetIndex());
      return piece(taker);
   }

   /**
    * Checks the kick against the roll (actionMode): 4 scores, 0 is held, 3 goes wide; returns it.
    */
   static int outcome(int team) throws Exception {
      int[] scores = screen.canvas.scores;
      int before = scores[team];
      boolean struck = false;
      for (int i = 0; i < 300 && ball().mode != 8 && scores[team] == before; i++) {
         frames(1);
         struck |= ball().mode == 2 || ball().mode == 1;
      }
      assertTrue(struck);
      int mode = get("actionMode");
      if (mode == 4) {
         assertEquals(before + 1, scores[team]);
         assertEquals(8 + team, state());
      } else {
         assertEquals(mode == 0 ? 2 : 4, ball().shotResult);
         assertEquals(8, ball().mode);
         assertEquals(before, scores[team]);
      }
      return mode;
   }

   /** FIRE while the power bar is in its green band (weak: still below half of it), then FIRE to fix the aim. */
   static void meter(boolean weak) throws Exception {
      frames(2);
      for (int i = 0; i < 200; i++) {
         int power = get("powerPercent") * 10;
         if (weak ? power <= get("timeLimit") / 2
               : power > get("timeLimit") + get("holdWindow") / 4 && power <= get("timeLimit") + get("holdWindow") * 3 / 4) {
            break;
         }
         frames(1);
      }
      press(-5, true);
      assertEquals(2, get("phase"));
      frames(3);
      press(-5, true);
      assertEquals(3, get("phase"));
   }

   @Test
   public void theUserTakesThePenaltyWithThePowerAndAimMeter() throws Exception {
      scoredAndNot(true);
   }

   /** The outcome is rolled: penalties (the user's or the CPU's) until one scores and one does not. */
   static void scoredAndNot(boolean user) throws Exception {
      boolean[] seen = new boolean[2];
      for (int tries = 0; tries < 16 && !(seen[0] && seen[1]); tries++) {
         seen[(user ? userPenalty() : cpuPenalty()) == 4 ? 1 : 0] = true;
      }
      assertTrue("a goal and a penalty that did not score", seen[0] && seen[1]);
   }

   static int userPenalty() throws Exception {
      Piece taker = penalty(true);
      assertEquals(Controller.ballSpots[1][2], ball().position[2]);
      meter(false);
      for (int i = 0; i < 100 && taker.getKind() != 3; i++) {
         frames(1);
      }
      assertEquals(3, taker.getKind());
      return outcome(0);
   }

   @Test
   public void againstACpuTakerTheUsersKeeperDivesWhereTheKeySays() throws Exception {
      scoredAndNot(false);
   }

   static int cpuPenalty() throws Exception {
      penalty(false);
      CardSlot keeper = ((CardSlot[]) Emulator.get(screen, "keepers"))[0];
      press(-4, true);
      assertEquals("RIGHT: a dive to +x", 4, keeper.keys & 12);
      assertEquals(2, keeper.getChoice() % 3);
      press(-3, true);
      assertEquals("LEFT replaces it", 8, keeper.keys & 12);
      assertEquals(0, keeper.getChoice() % 3);
      return outcome(1);
   }

   @Test
   public void aWeakPenaltyRollsIntoTheKeepersHands() throws Exception {
      Piece taker = penalty(true);
      meter(true);
      for (int i = 0; i < 100 && ball().mode != 7; i++) {
         frames(1);
      }
      assertEquals("the weak kick rolls toward goal", 7, ball().mode);
      int[] scores = screen.canvas.scores;
      int before = scores[0];
      for (int i = 0; i < 100 && ball().mode == 7; i++) {
         frames(1);
      }
      assertEquals(before, scores[0]);
      assertEquals("dead in the keeper's hands", 8, ball().mode);
      assertEquals(1, ball().restartType);
      waitFor(14, 200);
   }
}
