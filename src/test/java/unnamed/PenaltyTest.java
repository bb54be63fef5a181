package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

/** J11: a foul in the box gives a penalty; the user takes it with the meter, or keeps goal with FIRE/RIGHT/LEFT. */
public class PenaltyTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
   }

   static int get(String name) throws Exception {
      Field f = BattleScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      return ((Number) f.get(screen)).intValue();
   }

   /** A fresh match, played to open play; then the taker is fouled in the box (as resetTurn does) and play runs to the penalty (21). */
   static Piece penalty(boolean userTakes) throws Exception {
      screen = Emulator.newMatch();
      for (int i = 0; screen.controller.state != 11 && i < 1000; i++) {
         if (screen.controller.state == 1 && i % 10 == 0) {
            Emulator.press(-7, true);
         } else {
            Emulator.frames(1);
         }
      }
      int taker = userTakes ? get("selected") : 19;
      screen.pieces[taker].setPosition(new int[] {5100, 0, userTakes ? 1500 : 13900});
      screen.setSelection(userTakes ? 19 : get("selected"), taker);
      Field capturing = BattleScreen.class.getDeclaredField("capturing");
      capturing.setAccessible(true);
      capturing.set(screen, Boolean.TRUE);
      for (int i = 0; screen.controller.state != 21 && i < 400; i++) {
         Emulator.frames(1);
      }
      assertEquals(21, screen.controller.state);
      assertEquals(taker, screen.getTargetIndex());
      return screen.pieces[taker];
   }

   /**
    * Runs until the kick is resolved and checks it against the roll (actionMode): 4 scores (the banner,
    * state 8 or 9), 0 is held by the keeper and 3 goes wide (both dead balls, no goal). Returns the mode.
    */
   static int outcome(int team) throws Exception {
      int[] scores = screen.canvas.scores;
      int before = scores[team];
      boolean struck = false;
      for (int i = 0; i < 300 && screen.cursor.mode != 8 && scores[team] == before; i++) {
         Emulator.frames(1);
         struck |= screen.cursor.mode == 2 || screen.cursor.mode == 1;
      }
      assertTrue(struck);
      int mode = get("actionMode");
      if (mode == 4) {
         assertEquals(before + 1, scores[team]);
         assertEquals(8 + team, screen.controller.state);
      } else {
         assertEquals(mode == 0 ? 2 : 4, screen.cursor.kind);
         assertEquals(8, screen.cursor.mode);
         assertEquals(before, scores[team]);
      }
      return mode;
   }

   @Test
   public void theUserTakesThePenaltyWithThePowerAndAimMeter() throws Exception {
      // The outcome is rolled: penalties are taken until one scores and one does not.
      boolean[] seen = new boolean[2];
      for (int tries = 0; tries < 16 && !(seen[0] && seen[1]); tries++) {
         seen[userPenalty() == 4 ? 1 : 0] = true;
      }
      assertTrue("a goal and a penalty that did not score", seen[0] && seen[1]);
   }

   static int userPenalty() throws Exception {
      Piece taker = penalty(true);
      assertEquals(Controller.ballSpots[1][2], screen.cursor.position[2]);
      Emulator.frames(2);
      // FIRE while the power bar is in its green band, then FIRE to fix the aim; the taker runs up and shoots.
      for (int i = 0; i < 200; i++) {
         int power = get("phaseX") * 10;
         if (power > get("timeLimit") + get("holdWindow") / 4 && power <= get("timeLimit") + get("holdWindow") * 3 / 4) {
            break;
         }
         Emulator.frames(1);
      }
      Emulator.press(-5, true);
      assertEquals(2, get("phase"));
      Emulator.frames(3);
      Emulator.press(-5, true);
      assertEquals(3, get("phase"));
      for (int i = 0; i < 100 && taker.getKind() != 3; i++) {
         Emulator.frames(1);
      }
      assertEquals(3, taker.getKind());
      return outcome(0);
   }

   @Test
   public void againstACpuTakerTheUsersKeeperDivesWhereTheKeySays() throws Exception {
      boolean[] seen = new boolean[2];
      for (int tries = 0; tries < 16 && !(seen[0] && seen[1]); tries++) {
         seen[cpuPenalty() == 4 ? 1 : 0] = true;
      }
      assertTrue("a goal and a penalty that did not score", seen[0] && seen[1]);
   }

   static int cpuPenalty() throws Exception {
      penalty(false);
      Field slots = BattleScreen.class.getDeclaredField("slots");
      slots.setAccessible(true);
      CardSlot keeper = ((CardSlot[]) slots.get(screen))[0];
      Emulator.press(-4, true);
      assertEquals("RIGHT: a dive to +x", 4, keeper.keys & 12);
      assertEquals(2, keeper.getChoice() % 3);
      Emulator.press(-3, true);
      assertEquals("LEFT replaces it", 8, keeper.keys & 12);
      assertEquals(0, keeper.getChoice() % 3);
      return outcome(1);
   }

   @Test
   public void aWeakPenaltyRollsIntoTheKeepersHands() throws Exception {
      Piece taker = penalty(true);
      Emulator.frames(2);
      // FIRE while the power bar is still below its green band (a weak kick), then FIRE to fix the aim.
      for (int i = 0; i < 200 && get("phaseX") * 10 > get("timeLimit") / 2; i++) {
         Emulator.frames(1);
      }
      Emulator.press(-5, true);
      Emulator.frames(3);
      Emulator.press(-5, true);
      assertEquals(3, get("phase"));
      for (int i = 0; i < 100 && screen.cursor.mode != 7; i++) {
         Emulator.frames(1);
      }
      assertEquals("the weak kick rolls toward goal", 7, screen.cursor.mode);
      int[] scores = screen.canvas.scores;
      int before = scores[0];
      for (int i = 0; i < 100 && screen.cursor.mode == 7; i++) {
         Emulator.frames(1);
      }
      assertEquals(before, scores[0]);
      assertEquals("dead in the keeper's hands", 8, screen.cursor.mode);
      assertEquals(1, screen.cursor.restartType);
      // The keeper's ball: play goes on from his hands.
      for (int i = 0; i < 200 && screen.controller.state != 14; i++) {
         Emulator.frames(1);
      }
      assertEquals(14, screen.controller.state);
   }
}
