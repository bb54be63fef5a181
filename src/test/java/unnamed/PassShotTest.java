package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** J6 passing and J7 shooting, played with FIRE in open play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PassShotTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      screen = (BattleScreen) Emulator.start().getScreen();
   }

   static boolean flag(String name) throws Exception {
      return ((Boolean) get(screen, name)).booleanValue();
   }

   /** Plays (skipping the intro with the right soft key) until the user's selected player has the ball. */
   static int userOnTheBall() throws Exception {
      for (int i = 0; i < 3000; i++) {
         if (state() == 11 && ball().mode == 6 && ball().holderTeam == 0
               && ball().index == selected(screen) && flag("kickReady")
               && piece(selected(screen)).getKind() <= 1) {
            // The opponents stand off behind the user's players, so nobody tackles or intercepts.
            for (int k = 10; k < 20; k++) {
               piece(k).setPosition(new int[] {500 + k * 400, 0, 14800});
            }
            return selected(screen);
         }
         if (state() == 1 && i % 10 == 0) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
      throw new AssertionError("the user never got the ball");
   }

   @Test
   public void aShortPressPassesTheBallToTheTeammateWhoReceivesIt() throws Exception {
      int passer = -1;
      int receiver = -1;
      // The interception roll (passGoesAstray) may send a pass astray: play until one goes to its receiver.
      boolean aimed = false;
      for (int tries = 0; tries < 10 && !aimed; tries++) {
         passer = userOnTheBall();
         Piece mate = piece(passer == 1 ? 2 : 1);
         int[] at = (int[]) piece(passer).position.clone();
         at[0] += Cursor.ballOffsets[piece(passer).facing][0] * 1500 / 80;
         at[2] += Cursor.ballOffsets[piece(passer).facing][2] * 1500 / 80;
         mate.setPosition(at);
         press(-5, false);
         assertTrue("a teammate in the facing cone is marked", flag("shortPassFound"));
         receiver = screen.passReceiver;
         release(-5);
         frames(1);
         assertEquals(9, piece(passer).getKind());
         aimed = ball().receiver == receiver || ball().mode == 6 && ball().index == receiver;
      }
      assertTrue(aimed);
      for (int i = 0; i < 40 && ball().mode != 6; i++) {
         frames(1);
      }
      assertEquals(6, ball().mode);
      assertEquals(receiver, ball().index);
      assertEquals(0, ball().holderTeam);
      assertEquals(receiver, selected(screen));
   }

   @Test
   public void bShotReleasedInTheGreenBandIsStruckAndScoresOrIsSaved() throws Exception {
      int shooter = -1;
      // A release that a busy machine delays past the band is off target: that shot is taken again.
      for (int tries = 0; tries < 3 && (tries == 0 || flag("offTarget")); tries++) {
         screen = newMatch();
         shooter = userOnTheBall();
         press(-1, false);
         for (int i = 0; i < 200 && piece(shooter).position[2] > 4300; i++) {
            frames(1);
         }
         release(-1);
         press(-5, false);
         assertEquals(1000, getInt(screen, "durationMs"));
         // The gauge drawn on that frame fixed the bands: green from timeLimit to timeLimit + holdWindow.
         int low = getInt(screen, "timeLimit");
         int window = getInt(screen, "holdWindow");
         long start = ((Long) get(screen, "startTime")).longValue();
         Thread.sleep(Math.max(0, start + 40 + low + window / 4 - System.currentTimeMillis()));
         release(-5);
         frames(1);
         assertEquals(3, piece(shooter).getKind());
      }
      assertFalse(flag("offTarget"));
      int[] scores = screen.canvas.scores;
      int before = scores[0];
      boolean struck = false;
      // A goal is settled in the frame the ball crosses the line (processGoal resets the ball).
      for (int i = 0; i < 200 && ball().mode != 8 && scores[0] == before; i++) {
         frames(1);
         struck |= ball().mode == 2 || ball().mode == 1;
      }
      assertTrue(struck);
      if (ball().shotResult == 3) {
         assertEquals(before + 1, scores[0]);
         assertEquals(8, state());
      } else {
         assertEquals("an on-target shot the keeper holds", 2, ball().shotResult);
         assertTrue(ball().restartType == 1 || ball().restartType == 2);
         assertEquals(before, scores[0]);
      }
   }

   @Test
   public void dALongPressLobsToAFarTeammateWhoStaysForTheBall() throws Exception {
      int receiver = -1;
      // The interception roll (passGoesAstray) may send a lob astray: play until one goes to its receiver.
      boolean aimed = false;
      for (int tries = 0; tries < 10 && !aimed; tries++) {
         screen = newMatch();
         int passer = userOnTheBall();
         press(-1, false);
         frames(5);
         // A teammate 3600 ahead walks back to his place while the passer runs up the pitch.
         Piece mate = piece(passer == 1 ? 2 : 1);
         mate.setPosition(new int[] {piece(passer).position[0] + 1500, 0, piece(passer).position[2] - 3600});
         frames(2);
         // FIRE held past 350 ms marks the far teammate; the run's key is let go before FIRE.
         press(-5, false);
         release(-1);
         Thread.sleep(450);
         frames(1);
         release(-5);
         frames(1);
         receiver = passer == 1 ? 2 : 1;
         assertEquals(receiver, selected(screen));
         aimed = ball().receiver == receiver;
      }
      assertTrue(aimed);
      for (int i = 0; i < 60 && ball().mode == 7; i++) {
         frames(1);
      }
      assertEquals(6, ball().mode);
      assertEquals(receiver, ball().index);
   }

   /** rollShotResult: off target when chosen; else on target when 20 + shot - keeper * 7 / 10 reaches the roll. */
   @Test
   public void cShotOutcomeRollWeighsTheShooterAgainstTheKeeper() throws Exception {
      Method plan = BattleScreen.class.getDeclaredMethod("rollShotResult", new Class[] {int.class});
      plan.setAccessible(true);
      Field row = Piece.class.getDeclaredField("row");
      row.setAccessible(true);
      Piece shooter = piece(5);
      Piece keeper = ((CardSlot[]) get(screen, "keepers"))[1];
      Object shooterRow = row.get(shooter);
      Object keeperRow = row.get(keeper);
      int[][] cases = {{100, 0, 4}, {0, 100, 0}};
      try {
         for (int c = 0; c < cases.length; c++) {
            row.set(shooter, skills(8, cases[c][0]));
            row.set(keeper, skills(9, cases[c][1]));
            for (int i = 0; i < 50; i++) {
               set(screen, "offTarget", Boolean.FALSE);
               plan.invoke(screen, new Object[] {new Integer(5)});
               assertEquals(cases[c][2], getInt(screen, "actionMode"));
            }
         }
         set(screen, "offTarget", Boolean.TRUE);
         plan.invoke(screen, new Object[] {new Integer(5)});
         assertEquals(3, getInt(screen, "actionMode"));
      } finally {
         set(screen, "offTarget", Boolean.FALSE);
         row.set(shooter, shooterRow);
         row.set(keeper, keeperRow);
      }
   }

   static int[] skills(int index, int value) {
      int[] r = new int[16];
      r[index] = value;
      return r;
   }
}
