package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The opponent AI in open play: a loose ball far from everyone, a user holder who stands still.
public class AiTest {
   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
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
      BattleScreen screen = Emulator.newMatch();
      for (int i = 0; i < 3000 && !(screen.controller.state == 11 && Emulator.selected(screen) >= 0); i++) {
         if (screen.controller.currentMode() != -1 && screen.controller.state == 1) {
            Emulator.press(-7, true);
         } else {
            Emulator.frames(1);
         }
      }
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
