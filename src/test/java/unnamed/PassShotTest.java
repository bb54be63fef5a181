package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J6 passing and J7 shooting, played with FIRE in open play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PassShotTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      screen = (BattleScreen) Emulator.start().getScreen();
   }

   static Object get(Class c, Object o, String name) throws Exception {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   static Object get(String name) throws Exception {
      return get(BattleScreen.class, screen, name);
   }

   static void set(String name, Object v) throws Exception {
      Field f = BattleScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(screen, v);
   }

   static int selected() throws Exception {
      return ((Integer) get("selected")).intValue();
   }

   /** Plays (skipping the intro with the right soft key) until the user's selected player has the ball. */
   static int userOnTheBall() throws Exception {
      for (int i = 0; i < 3000; i++) {
         if (screen.controller.state == 11 && screen.cursor.mode == 6 && screen.cursor.holderTeam == 0
               && screen.cursor.index == selected() && ((Boolean) get("guardActive")).booleanValue()
               && screen.pieces[selected()].getKind() <= 1) {
            // The opponents stand off behind the user's players, so nobody tackles or intercepts.
            for (int k = 10; k < 20; k++) {
               screen.pieces[k].setPosition(new int[] {500 + k * 400, 0, 14800});
            }
            return selected();
         }
         if (screen.controller.state == 1 && i % 10 == 0) {
            Emulator.press(-7, true);
         } else {
            Emulator.frames(1);
         }
      }
      throw new AssertionError("the user never got the ball");
   }

   @Test
   public void aShortPressPassesTheBallToTheTeammateWhoReceivesIt() throws Exception {
      int passer = -1;
      int receiver = -1;
      // The interception roll (canAttack) may send a pass astray: play until one goes to its receiver.
      boolean aimed = false;
      for (int tries = 0; tries < 10 && !aimed; tries++) {
         passer = userOnTheBall();
         // A teammate stands 1500 ahead in the way the passer faces.
         Piece mate = screen.pieces[passer == 1 ? 2 : 1];
         int[] at = (int[]) screen.pieces[passer].position.clone();
         at[0] += Cursor.dirBounds[screen.pieces[passer].facing][0] * 1500 / 80;
         at[2] += Cursor.dirBounds[screen.pieces[passer].facing][2] * 1500 / 80;
         mate.setPosition(at);
         Emulator.press(-5, false);
         assertTrue("a teammate in the facing cone is marked", ((Boolean) get("hitPending")).booleanValue());
         receiver = screen.difficulty;
         Emulator.release(-5);
         Emulator.frames(1);
         assertEquals(9, screen.pieces[passer].getKind());
         aimed = screen.cursor.receiver == receiver || screen.cursor.mode == 6 && screen.cursor.index == receiver;
      }
      assertTrue(aimed);
      for (int i = 0; i < 40 && screen.cursor.mode != 6; i++) {
         Emulator.frames(1);
      }
      assertEquals(6, screen.cursor.mode);
      assertEquals(receiver, screen.cursor.index);
      assertEquals(0, screen.cursor.holderTeam);
      assertEquals(receiver, selected());
   }

   @Test
   public void bShotReleasedInTheGreenBandIsStruckAndScoresOrIsSaved() throws Exception {
      int shooter = -1;
      // A release that a busy machine delays past the band is off target: that shot is taken again.
      for (int tries = 0; tries < 3 && (tries == 0 || ((Boolean) get("chosen")).booleanValue()); tries++) {
         screen = Emulator.newMatch();
         shooter = userOnTheBall();
         Emulator.press(-1, false);
         for (int i = 0; i < 200 && screen.pieces[shooter].position[2] > 4300; i++) {
            Emulator.frames(1);
         }
         Emulator.release(-1);
         Emulator.press(-5, false);
         assertEquals(1000L, ((Long) get("durationMs")).longValue());
         // The gauge drawn on that frame fixed the bands: green from timeLimit to timeLimit + holdWindow.
         int low = ((Integer) get("timeLimit")).intValue();
         int window = ((Integer) get("holdWindow")).intValue();
         long start = ((Long) get("startTime")).longValue();
         Thread.sleep(Math.max(0, start + 40 + low + window / 4 - System.currentTimeMillis()));
         Emulator.release(-5);
         Emulator.frames(1);
         assertEquals(3, screen.pieces[shooter].getKind());
      }
      assertFalse(((Boolean) get("chosen")).booleanValue());
      int[] scores = screen.canvas.scores;
      int before = scores[0];
      boolean struck = false;
      // A goal is settled in the frame the ball crosses the line (processGoal resets the ball).
      for (int i = 0; i < 200 && screen.cursor.mode != 8 && scores[0] == before; i++) {
         Emulator.frames(1);
         struck |= screen.cursor.mode == 2 || screen.cursor.mode == 1;
      }
      assertTrue(struck);
      if (screen.cursor.kind == 3) {
         assertEquals(before + 1, scores[0]);
         assertEquals(8, screen.controller.state);
      } else {
         assertEquals("an on-target shot the keeper holds", 2, screen.cursor.kind);
         assertTrue(screen.cursor.restartType == 1 || screen.cursor.restartType == 2);
         assertEquals(before, scores[0]);
      }
   }

   @Test
   public void dALongPressLobsToAFarTeammateWhoStaysForTheBall() throws Exception {
      int receiver = -1;
      // The interception roll (canAttack) may send a lob astray: play until one goes to its receiver.
      boolean aimed = false;
      for (int tries = 0; tries < 10 && !aimed; tries++) {
         screen = Emulator.newMatch();
         int passer = userOnTheBall();
         Emulator.press(-1, false);
         Emulator.frames(5);
         // A teammate 3600 ahead walks back to his place while the passer runs up the pitch.
         Piece mate = screen.pieces[passer == 1 ? 2 : 1];
         mate.setPosition(new int[] {screen.pieces[passer].position[0] + 1500, 0, screen.pieces[passer].position[2] - 3600});
         Emulator.frames(2);
         // FIRE held past 350 ms marks the far teammate; the run's key is let go before FIRE.
         Emulator.press(-5, false);
         Emulator.release(-1);
         Thread.sleep(450);
         Emulator.frames(1);
         Emulator.release(-5);
         Emulator.frames(1);
         receiver = passer == 1 ? 2 : 1;
         assertEquals(receiver, selected());
         aimed = screen.cursor.receiver == receiver;
      }
      assertTrue(aimed);
      for (int i = 0; i < 60 && screen.cursor.mode == 7; i++) {
         Emulator.frames(1);
      }
      assertEquals(6, screen.cursor.mode);
      assertEquals(receiver, screen.cursor.index);
   }

   /** planMove: off target when chosen; else on target when 20 + shot - keeper * 7 / 10 reaches the roll. */
   @Test
   public void cShotOutcomeRollWeighsTheShooterAgainstTheKeeper() throws Exception {
      Method plan = BattleScreen.class.getDeclaredMethod("planMove", new Class[] {int.class});
      plan.setAccessible(true);
      Field row = Piece.class.getDeclaredField("row");
      row.setAccessible(true);
      Piece shooter = screen.pieces[5];
      Piece keeper = ((CardSlot[]) get("slots"))[1];
      Object shooterRow = row.get(shooter);
      Object keeperRow = row.get(keeper);
      int[][] cases = {{100, 0, 4}, {0, 100, 0}};
      try {
         for (int c = 0; c < cases.length; c++) {
            row.set(shooter, skills(8, cases[c][0]));
            row.set(keeper, skills(9, cases[c][1]));
            for (int i = 0; i < 50; i++) {
               set("chosen", Boolean.FALSE);
               plan.invoke(screen, new Object[] {new Integer(5)});
               assertEquals(cases[c][2], ((Integer) get("actionMode")).intValue());
            }
         }
         set("chosen", Boolean.TRUE);
         plan.invoke(screen, new Object[] {new Integer(5)});
         assertEquals(3, ((Integer) get("actionMode")).intValue());
      } finally {
         set("chosen", Boolean.FALSE);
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
