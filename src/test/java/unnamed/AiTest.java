package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;

// The opponent AI in open play: a CPU holder near the goal, a loose ball far from everyone, a user
// holder who stands still.
public class AiTest {
   @Test
   public void aCpuHolderRunningIntoTheBoxShoots() throws Exception {
      BattleScreen screen = newMatch();
      controlled(screen);
      // CPU piece 15 (side 1 attacks z 15400) with the ball 1100 from the goal line, the users far away.
      for (int i = 0; i < 10; i++) {
         piece(i).setPosition(new int[] {piece(i).position[0], 0, 6000});
      }
      piece(15).setPosition(new int[] {5100, 0, 14300});
      piece(15).setFacing((byte)1);
      holds(15);
      boolean struck = false;
      for (int f = 0; f < 200 && !struck; f++) {
         frames(1);
         // releaseShot sends the ball at the goal (2) or lofts it (1).
         struck = ball().index == -1 && (ball().mode == 1 || ball().mode == 2);
      }
      assertTrue("the CPU holder kept the ball at the line", struck);
      assertEquals(4, piece(15).getKind());
      // The shot ends open play: a goal, the keeper's ball or a goal kick.
      framesWhile(11, 200);
      assertTrue(state() != 11);
   }

   @Test
   public void theNearestPlayersGoForALooseBall() throws Exception {
      BattleScreen screen = newMatch();
      openPlay(screen);
      ball().reset();
      ball().index = -1;
      ball().holderTeam = -1;
      ball().position[0] = 9500;
      ball().position[2] = 12000;
      // One player a side, each 3000 from the ball; the others are off the pitch.
      for (int i = 0; i < 20; i++) {
         piece(i).inactive = i != 5 && i != 15;
         piece(i).setPosition(piece(i).inactive ? new int[] {-9000, 0, -9000} : new int[] {9500, 0, 9000});
      }
      for (int f = 0; f < 60 && ball().mode == 0; f++) {
         frames(1);
      }
      assertTrue("nobody went for the loose ball", ball().mode != 0);
   }

   @Test
   public void aCpuChaserAgainstAStillUserHolderTacklesOrLunges() throws Exception {
      BattleScreen screen = newMatch();
      controlled(screen);
      int me = selected(screen);
      // The user's player holds the ball at (5100, 8000) facing z- and no key is pressed; CPU piece 14
      // comes at him from 1000 in front (where he was seen to stop short), the others are off the pitch.
      for (int i = 0; i < 20; i++) {
         piece(i).inactive = i != me && i != 14;
         piece(i).setPosition(piece(i).inactive ? new int[] {-9000, 0, -9000} : new int[] {5100, 0, i == me ? 8000 : 7000});
         piece(i).setAction((byte)0);
      }
      piece(me).setFacing((byte)0);
      holds(me);
      boolean tackled = false;
      for (int f = 0; f < 300 && !tackled && state() == 11; f++) {
         frames(1);
         // 22: a contact tackle (tryAttack); 29: a slide from the lunge roll (cpuSlideOdds).
         tackled = piece(14).getKind() == 22 || piece(14).getKind() == 29;
      }
      assertTrue("the CPU player stood against the holder", tackled);
   }
}
