/*
 * Checks that the difficulty setting decides which row of AI parameters a new match loads. The
 * class setup starts the game with option 3 at 2, and the test compares the twelve named fields
 * with the expected rows. It then rebuilds the match for difficulties 0 to 3 by writing the
 * options array directly.
 */
package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;

/** J24: option 3 (difficulty) picks the opponent AI's parameter row when the match loads. */
public class DifficultyTest {
   static final String[] NAMES = {"unmarkedPassOdds", "markedPassOdds", "offsideCheckChance", "cpuSlideOdds", "userSlideOdds", "slideFoulChance",
         "maxHoldWindow", "cornerWindow", "freeKickAccuracy", "penaltySaveChance", "offTargetChance", "userKeeperWeight"};
   /**
    * The row index is the difficulty; row 3 holds the zeros expected for a value outside 0..2.
    */
   static final int[][] ROWS = {
         {45, 45, 50, 60, 45, 40, 600, 300, 50, 20, 30, 7},
         {38, 30, 65, 45, 45, 55, 500, 250, 65, 25, 15, 5},
         {30, 15, 80, 30, 45, 70, 400, 200, 80, 30, 10, 4},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

   static BattleScreen started;

   @BeforeClass
   public static void hard() throws Exception {
      System.setProperty("option.3", "2");
      started = (BattleScreen) start().getScreen();
   }

   /**
    * The options array is changed before newMatch, because the parameter row is read when the
    * match is built.
    */
   static BattleScreen matchAt(int difficulty) throws Exception {
      ((byte[]) get(GameCanvas2.class, "options"))[3] = (byte) difficulty;
      return newMatch();
   }

   @Test
   public void eachDifficultyLoadsItsRowAndOtherValuesLeaveZeros() throws Exception {
      for (int n = 0; n < NAMES.length; n++) {
         assertEquals(NAMES[n], ROWS[2][n], getInt(started, NAMES[n]));
      }
      for (int d = 0; d <= 3; d++) {
         BattleScreen s = matchAt(d);
         for (int n = 0; n < NAMES.length; n++) {
            assertEquals(d + " " + NAMES[n], ROWS[d][n], getInt(s, NAMES[n]));
         }
      }
   }
}
