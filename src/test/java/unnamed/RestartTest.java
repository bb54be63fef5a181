package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.*;

// The ball going out of play: throw-ins, corners, goal kicks and the keeper's ball.
public class RestartTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      System.setProperty("option.1", "90");
   }

   /** A restart left half-settled by another test holds the line checks back. */
   @Before
   public void freshMatch() throws Exception {
      screen = newMatch();
   }

   /** Piece p kicks the ball along the ground, nobody else within 1000, so it reaches the line untouched. */
   static void kick(int p, int x, int z, int dir) {
      for (int i = 0; i < 20; i++) {
         if (i != p && Math.abs(piece(i).position[0] - x) < 1000 && Math.abs(piece(i).position[2] - z) < 1000) {
            piece(i).setPosition(new int[] {5100, 0, piece(i).position[2]});
         }
      }
      Emulator.kick(p, x, z, dir, true);
   }

   /** Piece p plays the ball over an end line: the goal kick runs to the keeper's ball (14). */
   static void keepersBall(int p, int z, int dir) throws Exception {
      openPlay(screen);
      kick(p, 3000, z, dir);
      framesWhile(11, 30);
      framesWhile(44, 100);
      framesWhile(24, 100, 14);
   }

   /** The n-th nearest (0 first) active piece of a side to the ball, farther than 100 from it. */
   static int nearest(int side, int n) {
      int found = -1;
      int floor = 100 * 100;
      for (int k = 0; k <= n; k++) {
         int min = Integer.MAX_VALUE;
         for (int i = 0; i < 20; i++) {
            int d = Cursor.distanceSq(piece(i).position, ball().position);
            if (piece(i).side == side && !piece(i).inactive && d > floor && d < min) {
               min = d;
               found = i;
            }
         }
         floor = min;
      }
      return found;
   }

   @Test
   public void theUserThrowsInWithFireToTheTeamMatePickedWithStar() throws Exception {
      openPlay(screen);
      kick(15, 300, 8000, 3);
      framesWhile(11, 30, 23);
      framesWhile(23, 100, 35);
      assertEquals(-50, ball().position[0]);
      assertEquals(0, piece(ball().index).side);
      press(Canvas.KEY_STAR, true);
      int second = nearest(0, 1);
      press(-5, true);
      framesWhile(27, 5, 11);
      assertEquals(7, ball().mode);
      assertEquals(second, ball().receiver);
   }

   @Test
   public void theSideThatDidNotPlayItOutThrowsIn() throws Exception {
      // The user's player plays it out: the CPU throws at once to one of its own.
      openPlay(screen);
      kick(3, 300, 8000, 3);
      framesWhile(11, 30);
      framesWhile(23, 100);
      framesWhile(27, 5, 11);
      assertTrue(ball().receiver >= 10);
      // Its rank-0 players run a step above the band of the ball's depth (z 8000: 3), the user's a step below.
      for (int i = 0; i < 20; i++) {
         if (piece(i).formationRank == 0) {
            assertEquals(60 + 6 * (piece(i).side == 1 ? 4 : 2), piece(i).speed);
         }
      }
      // The CPU plays it out: the user's thrower, left alone, throws by himself after 200 frames.
      openPlay(screen);
      kick(15, 9900, 8000, 2);
      framesWhile(11, 30);
      framesWhile(11, 30);
      framesWhile(23, 100, 35);
      assertEquals(10250, ball().position[0]);
      frames(190);
      assertEquals(35, state());
      framesWhile(35, 20);
      framesWhile(27, 5, 11);
      assertTrue(ball().receiver >= 0 && ball().receiver <= 9);
   }

   @Test
   public void theBallGoingOutRestartsByTheLineItCrossed() throws Exception {
      // Over the CPU's end line off the user's attacker: a goal kick, the ball at the CPU's keeper.
      openPlay(screen);
      kick(3, 3000, 300, 0);
      framesWhile(11, 30, 44);
      assertEquals(8, ball().mode);
      assertTrue(ball().position[2] < 500 && Math.abs(ball().position[0] - 5100) < 1000);
      // The CPU keeper kicks it out two frames after his ball (state 14).
      framesWhile(44, 100);
      framesWhile(24, 100, 14);
      framesWhile(14, 5, 11);
      assertEquals(1, ball().holderTeam);
      // Over the user's end line off his own defender, right of centre: a CPU corner, right flag.
      openPlay(screen);
      kick(3, 8000, 15100, 1);
      framesWhile(11, 30, 28);
      assertEquals(10200, ball().position[0]);
      assertEquals(15400, ball().position[2]);
      assertTrue(screen.getTargetIndex() >= 10);
   }

   @Test
   public void theUserTakesACornerWithTheMeterAndHisAttackerHeadsTheCross() throws Exception {
      openPlay(screen);
      for (int i = 0; i < 20; i++) {
         piece(i).setPosition(new int[] {500 + i * 450, 0, i < 10 ? 9000 : 13000});
      }
      piece(3).setPosition(new int[] {1500, 0, 2500});
      piece(5).setPosition(new int[] {5300, 0, 2600});
      // What a pass in open play leaves (out of shooting range) does not limit the corner's options.
      screen.shotZone = 3;
      // A CPU defender plays it over his own line, left of centre: the user's corner, left flag.
      kick(12, 3000, 300, 0);
      framesWhile(11, 30, 28);
      assertEquals(0, ball().position[0]);
      assertEquals(0, ball().position[2]);
      assertEquals(3, screen.getTargetIndex());
      for (int i = 0; i < 200 && getInt(screen, "phase") == 20; i++) {
         frames(1);
      }
      frames(2);
      // '*' twice: past the two nearest team-mates to the cross, which runs the meter.
      press(Canvas.KEY_STAR, true);
      press(Canvas.KEY_STAR, true);
      assertEquals(1, getInt(screen, "phase"));
      frames(4);
      press(-5, true);
      frames(5);
      press(-5, true);
      for (int i = 0; i < 100 && ball().mode != 7; i++) {
         frames(1);
      }
      // The cross goes to the attacker nearest the CPU's keeper, at the penalty spot's depth.
      assertEquals(28, state());
      assertEquals(5, ball().receiver);
      assertEquals(Controller.ballSpots[1][2], piece(5).position[2]);
      framesWhile(28, 100);
      // His header is a shot.
      assertEquals(11, state());
      assertTrue(ball().mode == 1 || ball().mode == 2);
   }

   @Test
   public void theUserKeeperThrowsToTheTeamMatePickedWithStarOrKicksLong() throws Exception {
      // A CPU attacker plays it over the user's end line: the user's keeper has the ball.
      keepersBall(15, 15100, 1);
      press(Canvas.KEY_STAR, true);
      int second = nearest(0, 1);
      press(-5, true);
      assertEquals(11, state());
      assertEquals(second, ball().receiver);
      assertEquals(0, ball().holderTeam);
      // A press held past 350 ms kicks it long to a midfielder or forward.
      keepersBall(15, 15100, 1);
      press(-5, false);
      Thread.sleep(400);
      release(-5);
      framesWhile(14, 5, 11);
      assertEquals(0, ball().holderTeam);
      int r = ball().receiver;
      assertTrue(r == -1 || piece(r).formationRank == 1 || piece(r).formationRank == 2);
   }

   @Test
   public void theUserKeepersThrowOverHisOwnLineGivesTheCpuACorner() throws Exception {
      keepersBall(15, 15100, 1);
      // His nearest team-mate stands just past the line (as a slide leaves him); '*' round the three nearest marks him again.
      int mate = nearest(0, 0);
      piece(mate).setPosition(new int[] {ball().position[0] + 1500, 0, 15430});
      for (int i = 0; i < 3; i++) {
         press(Canvas.KEY_STAR, true);
      }
      press(-5, true);
      assertEquals(mate, ball().receiver);
      // The throw rolls over the line off the user's side: a CPU corner.
      framesWhile(11, 30, 28);
      assertTrue(screen.getTargetIndex() >= 10);
   }
}
