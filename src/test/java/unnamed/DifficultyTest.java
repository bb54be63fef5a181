package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.Test;

/** J24: option 3 (difficulty) picks the opponent AI's parameter row when the match loads. */
public class DifficultyTest {
   static final String[] NAMES = {"aiRateDefend", "aiRateAttack", "aiDelay", "spareChance", "leadChance", "bestScore",
         "baseY", "powerWidth", "rollCount", "cursorX", "luck", "bonusMultiplier"};
   static final int[][] ROWS = {
         {45, 45, 50, 60, 45, 40, 600, 300, 50, 20, 30, 7},
         {38, 30, 65, 45, 45, 55, 500, 250, 65, 25, 15, 5},
         {30, 15, 80, 30, 45, 70, 400, 200, 80, 30, 10, 4},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

   static BattleScreen started;

   @BeforeClass
   public static void hard() throws Exception {
      System.setProperty("option.3", "2");
      started = (BattleScreen) Emulator.start().getScreen();
   }

   static int get(BattleScreen s, String name) throws Exception {
      Field f = BattleScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      return ((Number) f.get(s)).intValue();
   }

   static void set(Object o, Class c, String name, Object v) throws Exception {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      f.set(o, v);
   }

   static BattleScreen matchAt(int difficulty) throws Exception {
      Field f = GameCanvas2.class.getDeclaredField("options");
      f.setAccessible(true);
      ((byte[]) f.get(null))[3] = (byte) difficulty;
      return Emulator.newMatch();
   }

   @Test
   public void eachDifficultyLoadsItsRowAndOtherValuesLeaveZeros() throws Exception {
      for (int n = 0; n < NAMES.length; n++) {
         assertEquals(NAMES[n], ROWS[2][n], get(started, NAMES[n]));
      }
      for (int d = 0; d <= 3; d++) {
         BattleScreen s = matchAt(d);
         for (int n = 0; n < NAMES.length; n++) {
            assertEquals(d + " " + NAMES[n], ROWS[d][n], get(s, NAMES[n]));
         }
      }
   }

   /** The shot's green band (computeOffsetY) is baseY at the goal line, half of it at z 3080: narrower on hard. */
   @Test
   public void theShotWindowNarrowsWithDifficulty() throws Exception {
      for (int d = 0; d <= 2; d++) {
         BattleScreen s = matchAt(d);
         Emulator.frames(1);
         set(s, BattleScreen.class, "selected", new Integer(3));
         s.pieces[3].setCoordinate(2, 3080);
         Method m = BattleScreen.class.getDeclaredMethod("computeOffsetY", new Class[0]);
         m.setAccessible(true);
         m.invoke(s, new Object[0]);
         assertEquals(ROWS[d][6] / 2, get(s, "holdWindow"));
      }
   }

   /** planMove for a CPU shooter: 20 + shot - keeper * bonusMultiplier / 10 against a 0..99 roll. */
   @Test
   public void theUsersKeeperCountsForLessAgainstCpuShotsOnHard() throws Exception {
      Field row = Piece.class.getDeclaredField("row");
      row.setAccessible(true);
      Method plan = BattleScreen.class.getDeclaredMethod("planMove", new Class[] {int.class});
      plan.setAccessible(true);
      int[] shot = new int[16];
      shot[8] = 30;
      int[] keep = new int[16];
      keep[9] = 100;
      int[] goals = new int[3];
      for (int d = 0; d <= 2; d += 2) {
         BattleScreen s = matchAt(d);
         row.set(s.pieces[15], shot);
         Field slots = BattleScreen.class.getDeclaredField("slots");
         slots.setAccessible(true);
         row.set(((CardSlot[]) slots.get(s))[0], keep);
         for (int i = 0; i < 300; i++) {
            set(s, BattleScreen.class, "chosen", Boolean.FALSE);
            plan.invoke(s, new Object[] {new Integer(15)});
            if (get(s, "actionMode") == 4) {
               goals[d]++;
            }
         }
      }
      // Easy: 20 + 30 - 70 < 0, never on target. Hard: 20 + 30 - 40 = 10, on target for rolls 0..10.
      assertEquals(0, goals[0]);
      assertTrue(goals[2] > 0);
   }
}
