package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.*;

// Kick-off, the controlled player's keys, '*' switching, team drift and the pitch view (Track), played in the MIDlet's match.
public class MovementTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      System.setProperty("option.5", "2");
   }

   static void toKickOff() throws Exception {
      screen = newMatch();
      Emulator.toKickOff(screen);
   }

   /** The user's kick-off played, the CPU team parked off the pitch. */
   static Piece kickOff() throws Exception {
      toKickOff();
      framesWhile(13, 100);
      frames(1);
      for (int i = 10; i < 20; i++) {
         piece(i).inactive = true;
         piece(i).setPosition(new int[] {-9000, 0, -9000});
      }
      return piece(ball().index);
   }

   @Test
   public void kickOffTapPassHandsTheUserTheBall() throws Exception {
      toKickOff();
      Piece kicker = piece(ball().index);
      int receiver = ball().receiver;
      assertEquals(0, kicker.side);
      assertEquals(10, piece(receiver).getKind());
      assertEquals(BattleScreen.boardSize[1] / 2, kicker.position[2], 200);
      assertEquals(BattleScreen.boardSize[1] / 2, piece(receiver).position[2], 200);
      frames(19);
      assertEquals(13, state());
      frames(2);
      assertEquals(11, state());
      assertEquals(receiver, ball().index);
      assertEquals(6, ball().mode);
      // His name and number show (J30) in white on the panel's dark green.
      assertTrue(marksOn(render(screen), 0x24530A, 280) > 0);
      // Control is the receiver's: RIGHT moves him away from the middle, where his AI would steer.
      int x = piece(receiver).position[0];
      press(-4, false);
      frames(2);
      release(-4);
      assertTrue(piece(receiver).position[0] > x + 150);
   }

   @Test
   public void theControlledPlayerRunsInEightDirectionsWithTheBall() throws Exception {
      Piece holder = kickOff();
      // Out in open space, clear of the teammates (who would block a step).
      holder.setPosition(new int[] {5100, 0, 3000});
      frames(1);
      int[] keys = {-1, -2, -3, -4, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9};
      int[] dx = {0, 0, -1, 1, -1, 1, -1, 1};
      int[] dz = {-1, 1, 0, 0, -1, -1, 1, 1};
      for (int k = 0; k < keys.length; k++) {
         int x = holder.position[0];
         int z = holder.position[2];
         press(keys[k], false);
         frames(3);
         release(keys[k]);
         String key = "key " + keys[k];
         assertEquals(key, dx[k], Integer.signum(holder.position[0] - x));
         assertEquals(key, dz[k], Integer.signum(holder.position[2] - z));
         assertTrue(key, Math.abs(holder.position[0] - x) + Math.abs(holder.position[2] - z) >= 200);
         assertEquals(key, holder, piece(ball().index));
         assertTrue(key, Cursor.distanceSq(holder.position, ball().position) <= 100 * 100);
      }
   }

   @Test
   public void teamDriftTwoHoldsTheLineAThousandAheadOfTheHolder() throws Exception {
      Piece holder = kickOff();
      // Teammates off the ball steer to the holder's line minus 1000.
      holder.setPosition(new int[] {5100, 0, 5000});
      frames(150);
      int line = Math.max(BattleScreen.boardSize[1] / 12, 5000 - holder.anchor[1] - holder.frameSize[1] / 2 - 1000);
      int near = 0;
      for (int i = 0; i < 10; i++) {
         Piece p = piece(i);
         int z = Math.max(200, line + p.homePosition[2] - BattleScreen.boardSize[1] / 2);
         if (p != holder && Math.abs(p.position[2] - z) <= 100) {
            near++;
         }
      }
      assertEquals(5000, holder.position[2]);
      assertTrue("teammates on the drifted line: " + near, near >= 6);
   }

   @Test
   public void starSwitchesAwayFromTheFallenPlayerWhenTheCpuHasTheBall() throws Exception {
      cpuWinsTheBall();
      // The tackled player, once up, would win the ball straight back: he lies out of reach.
      for (int i = 0; i < 10; i++) {
         if (Cursor.distanceSq(piece(i).position, ball().position) < 1000 * 1000) {
            piece(i).setPosition(new int[] {piece(i).position[0], 0, piece(i).position[2] + 2000});
         }
      }
      frames(12);
      while (BattleScreen.sequenceNo % 10 != 4) {
         frames(1);
      }
      assertEquals(11, state());
      assertEquals(1, ball().holderTeam);
      int[] before = marked();
      press(Canvas.KEY_STAR, true);
      assertNotSame(before, marked());
   }

   @Test
   public void afterTheCpuWinsTheBallTheUserControlsAPlayerWhoseFireTackles() throws Exception {
      cpuWinsTheBall();
      // The switch after losing the ball (winBall -> retarget) gives the user a player at once.
      frames(1);
      int sel = selected(screen);
      assertTrue("selected " + sel, sel >= 0 && sel < 10);
      Piece holder = piece(ball().index);
      piece(sel).setPosition(new int[] {holder.position[0] + 200, 0, holder.position[2]});
      press(-5, true);
      assertEquals(22, piece(sel).getKind());
   }

   @Test
   public void afterTheCpuWinsTheBallFireFromAfarLeavesHisBallAlone() throws Exception {
      cpuWinsTheBall();
      // Until the user controls a player on his feet (the tackled one lies down for a while).
      for (int i = 0; i < 100 && !(selected(screen) >= 0 && piece(selected(screen)).getKind() == 0); i++) {
         frames(1);
      }
      int sel = selected(screen);
      assertEquals(0, piece(sel).getKind());
      assertEquals(1, ball().holderTeam);
      Piece holder = piece(ball().index);
      // 800 from the CPU holder, out of tackle reach: FIRE is for the side that has the ball.
      piece(sel).setPosition(new int[] {holder.position[0] + 800, 0, holder.position[2]});
      press(-5, true);
      assertTrue(piece(sel).getKind() != 9);
      assertTrue(Cursor.distanceSq(ball().position, piece(sel).position) > 600 * 600);
   }

   @Test
   public void theShotAnimationEndsAndLaunchesTheBallWithTheCameraFollowing() throws Exception {
      Piece p = kickOff();
      assertEquals(11, state());
      int shooter = ball().index;
      Track track = (Track) get(screen, "pitchView");
      // Running at goal past 844 from the line between the posts, he shoots.
      p.setPosition(new int[] {5100, 0, 1500});
      press(-1, false);
      for (int i = 0; i < 20 && p.getKind() != 3; i++) {
         frames(1);
      }
      release(-1);
      assertEquals(3, p.getKind());
      assertTrue("camera on the shooter", Math.abs(screen.getBoard().position[2] - p.position[2]) < 1500);
      // The kick launches on the frame the view reports the animation's last frame.
      int i = 0;
      while (i++ < 40 && !track.isAnimationDone(shooter)) {
         assertEquals(shooter, ball().index);
         frames(1);
      }
      assertTrue(track.isAnimationDone(shooter));
      frames(1);
      assertEquals(-1, ball().index);
      assertTrue("the ball is in flight", !ball().isReady());
   }

   /** After the kick-off, runs at the CPU midfield until it wins the ball. */
   static void cpuWinsTheBall() throws Exception {
      toKickOff();
      frames(22);
      press(-1, false);
      for (int i = 0; i < 200 && ball().holderTeam != 1; i++) {
         frames(1);
      }
      release(-1);
      assertEquals(1, ball().holderTeam);
   }

   static int[] marked() throws Exception {
      return ((Track) get(screen, "pitchView")).originPos;
   }
}
