package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The opponent AI in open play: a loose ball far from everyone.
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
}
