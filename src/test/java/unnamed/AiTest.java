package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The opponent AI in open play: a CPU holder at the user's goal line, a loose ball far from everyone.
public class AiTest {
   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
   }

   @Test
   public void aCpuHolderAtTheUsersGoalLineDoesNotStandStill() throws Exception {
      BattleScreen screen = Emulator.newMatch();
      Emulator.openPlay(screen);
      // CPU piece 15 (side 1 attacks z 15400) with the ball where he was seen to stop, users far away.
      for (int i = 0; i < 10; i++) {
         screen.pieces[i].setPosition(new int[] {screen.pieces[i].position[0], 0, 6000});
      }
      screen.pieces[15].setPosition(new int[] {5100, 0, 15264});
      screen.cursor.index = 15;
      screen.cursor.holderTeam = 1;
      screen.cursor.mode = 6;
      boolean released = false;
      for (int f = 0; f < 200 && !released; f++) {
         Emulator.frames(1);
         released = screen.cursor.index != 15 || screen.cursor.mode != 6;
      }
      assertTrue("the CPU holder keeps the ball at the line", released);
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
}
