package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The opponent AI in open play: a CPU holder near the goal, a loose ball far from everyone, a user
// holder who stands still.
public class AiTest {
   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
   }

   /** Open play (the intro skipped with the right soft key) with a user's player controlled. */
   static BattleScreen userControls() throws Exception {
      BattleScreen screen = Emulator.newMatch();
      for (int i = 0; i < 3000 && !(screen.controller.state == 11 && Emulator.selected(screen) >= 0); i++) {
         if (screen.controller.currentMode() != -1 && screen.controller.state == 1) {
            Emulator.press(-7, true);
         } else {
            Emulator.frames(1);
         }
      }
      return screen;
   }

   @Test
   public void aCpuHolderRunningIntoTheBoxShoots() throws Exception {
      BattleScreen screen = userControls();
      // CPU piece 15 (side 1 attacks z 15400) with the ball 1100 from the goal line, the users far away.
      for (int i = 0; i < 10; i++) {
         screen.pieces[i].setPosition(new int[] {screen.pieces[i].position[0], 0, 6000});
      }
      screen.pieces[15].setPosition(new int[] {5100, 0, 14300});
      screen.pieces[15].setFacing((byte)1);
      screen.cursor.index = 15;
      screen.cursor.holderTeam = 1;
      screen.cursor.mode = 6;
      screen.cursor.follow(screen.pieces[15].position, screen.pieces[15].facing, 0);
      boolean struck = false;
      for (int f = 0; f < 200 && !struck; f++) {
         Emulator.frames(1);
         // startPlay sends the ball at the goal (2) or lofts it (1).
         struck = screen.cursor.index == -1 && (screen.cursor.mode == 1 || screen.cursor.mode == 2);
      }
      assertTrue("the CPU holder kept the ball at the line", struck);
      assertEquals(4, screen.pieces[15].getKind());
      // The shot ends open play: a goal, the keeper's ball or a goal kick.
      for (int f = 0; f < 200 && screen.controller.state == 11; f++) {
         Emulator.frames(1);
      }
      assertTrue(screen.controller.state != 11);
   }

   @Test
   public void theNearestPlayersGoForALooseBall() throws Exception {
      BattleScreen screen = Emulator.newMatch();
      Emulator.openPlay(screen);
      screen.cursor.reset();
      screen.cursor.index = -1;
      screen.cursor.holderTeam = -1;
      screen.cursor.position[0] = 9500;
      screen.cursor.position[2] = 12000;
      // One player a side, each 3000 from the ball; the others are off the pitch.
      for (int i = 0; i < 20; i++) {
         screen.pieces[i].inactive = i != 5 && i != 15;
         screen.pieces[i].setPosition(screen.pieces[i].inactive ? new int[] {-9000, 0, -9000} : new int[] {9500, 0, 9000});
      }
      for (int f = 0; f < 60 && screen.cursor.mode == 0; f++) {
         Emulator.frames(1);
      }
      assertTrue("nobody went for the loose ball", screen.cursor.mode != 0);
   }

   @Test
   public void aCpuChaserAgainstAStillUserHolderTacklesOrLunges() throws Exception {
      BattleScreen screen = userControls();
      int me = Emulator.selected(screen);
      // The user's player holds the ball at (5100, 8000) facing z- and no key is pressed; CPU piece 14
      // comes at him from 1000 in front (where he was seen to stop short), the others are off the pitch.
      for (int i = 0; i < 20; i++) {
         screen.pieces[i].inactive = i != me && i != 14;
         screen.pieces[i].setPosition(screen.pieces[i].inactive ? new int[] {-9000, 0, -9000} : new int[] {5100, 0, i == me ? 8000 : 7000});
         screen.pieces[i].setAction((byte)0);
      }
      screen.pieces[me].setFacing((byte)0);
      screen.cursor.index = (byte)me;
      screen.cursor.holderTeam = 0;
      screen.cursor.mode = 6;
      screen.cursor.follow(screen.pieces[me].position, screen.pieces[me].facing, 0);
      boolean tackled = false;
      for (int f = 0; f < 300 && !tackled && screen.controller.state == 11; f++) {
         Emulator.frames(1);
         // 22: a contact tackle (tryAttack); 29: a slide from the lunge roll (spareChance).
         tackled = screen.pieces[14].getKind() == 22 || screen.pieces[14].getKind() == 29;
      }
      assertTrue("the CPU player stood against the holder", tackled);
   }
}
