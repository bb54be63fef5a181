package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;

// Goals: the score, the banner, the walk home and the kick-off (game mode 1: +10 bonus per user goal).
public class GoalTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      System.setProperty("gameMode", "1");
      System.setProperty("option.1", "90");
      screen = newMatch();
   }

   /** An x in the goal mouth out of keeper k's reach (he takes a soft ball that reaches him). */
   static int wideOfKeeper(int k) throws Exception {
      return ((CardSlot[]) get(screen, "keepers"))[k].position[0] < 5100 ? 5650 : 4550;
   }

   @Test
   public void theUsersBallIntoTheNetScoresShowsTheBannerAndTheCpuKicksOff() throws Exception {
      openPlay(screen);
      // After a tackle nobody is the target of a restart: the goal banner must still name a side.
      screen.setSelection(-1, -1);
      int[] before = {canvas.scores[0], canvas.scores[1]};
      int bonus = canvas.bonus;
      kick(5, wideOfKeeper(1), 700, 0, true);
      framesWhile(11, 10, 8);
      assertEquals(8, currentStep());
      assertEquals(before[0] + 1, canvas.scores[0]);
      assertEquals(before[1], canvas.scores[1]);
      assertEquals(bonus + 10, canvas.bonus);
      frames(5);
      // The right soft key skips the banner; everyone walks home, then the CPU kicks off.
      press(-7, true);
      frames(1);
      assertEquals(29, state());
      framesWhile(29, 100, 13);
      assertEquals(1, ball().holderTeam);
      framesWhile(13, 100, 11);
   }

   @Test
   public void aKickStillRunningWhenTheBallGoesInLeavesTheGoalItsBannerWalkAndKickOff() throws Exception {
      openPlay(screen);
      // A teammate is in the middle of a kick (as at a volley) when the ball crosses the line.
      piece(3).setAction((byte)3);
      kick(5, wideOfKeeper(1), 200, 0, true);
      framesWhile(11, 10, 8);
      framesWhile(8, 100, 29);
      framesWhile(29, 100, 13);
   }

   @Test
   public void aGoalCountsForTheSideWhoseNetItIsNotInAndOnlyUnderTheBar() throws Exception {
      // The CPU scores: no bonus, and the user kicks off.
      openPlay(screen);
      int[] before = {canvas.scores[0], canvas.scores[1]};
      int bonus = canvas.bonus;
      kick(15, wideOfKeeper(0), 14700, 1, true);
      framesWhile(11, 10, 9);
      assertEquals(before[1] + 1, canvas.scores[1]);
      assertEquals(bonus, canvas.bonus);
      framesWhile(9, 100);
      framesWhile(29, 100, 13);
      assertEquals(0, ball().holderTeam);
      // A CPU defender puts it into his own net: an own goal, for the user, without the bonus.
      openPlay(screen);
      kick(12, 5100, 700, 0, true);
      framesWhile(11, 10, 36);
      assertEquals(8, currentStep());
      assertEquals(before[0] + 1, canvas.scores[0]);
      assertEquals(bonus, canvas.bonus);
      // A lob that crosses the line between the posts above the bar is a goal kick.
      openPlay(screen);
      kick(5, 5100, 2000, 0, false);
      framesWhile(11, 30, 44);
      assertEquals(before[0] + 1, canvas.scores[0]);
   }
}
