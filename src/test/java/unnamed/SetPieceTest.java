package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

// A foul near the CPU's box: whistle, the wall, the user's set-piece meter, and play going on.
public class SetPieceTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      System.setProperty("option.1", "30");
      Emulator.start();
   }


   /**
    * In open play the user's player holds the ball at (5100, z) facing the CPU's goal (z 0) and a CPU
    * player stays 450 behind him until the CPU's slide-tackle roll makes him lunge: he falls short, a foul.
    */
   static Piece userFouledAt(int z) throws Exception {
      screen = newMatch();
      controlled(screen);
      for (int i = 0; i < 20; i++) {
         screen.pieces[i].setPosition(new int[] {500 + i * 450, 0, i < 10 ? 9000 : 13000});
         screen.pieces[i].setAction((byte)0);
      }
      // His index is taken once: the selection may lapse to -1 while the set-up holds him.
      int mine = selected(screen);
      Piece me = screen.pieces[mine];
      Piece cpu = screen.pieces[14];
      for (int i = 0; i < 2000 && screen.controller.state == 11; i++) {
         // Held in place until he lunges (action 29); then the lunge runs its course.
         if (cpu.getKind() != 29) {
            me.setPosition(new int[] {5100, 0, z});
            me.setFacing((byte)0);
            // He only holds the ball: no kick of his may start meanwhile.
            me.setAction((byte)0);
            cpu.setPosition(new int[] {5100, 0, z + 450});
            screen.cursor.index = (byte)mine;
            screen.cursor.holderTeam = 0;
            screen.cursor.mode = 6;
            screen.cursor.follow(me.position, me.facing, me.getKind());
         }
         frames(1);
      }
      assertEquals(4, screen.controller.state);
      return me;
   }

   /** The user fouled at 3800, zone 7: the free kick with a wall, then the meter (state 20) for the user's taker. */
   static Piece freeKick() throws Exception {
      Piece me = userFouledAt(3800);
      framesWhile(4, 100);
      assertEquals(7, screen.controller.state);
      int[] ball = screen.cursor.position;
      int wall = 0;
      for (int i = 10; i < 20; i++) {
         Piece p = screen.pieces[i];
         if (Math.abs(p.position[2] - (ball[2] - 1275)) < 300 && Math.abs(p.position[0] - ball[0]) < 1000) {
            wall++;
         }
      }
      assertTrue("wall of " + wall, wall >= 1 && wall <= 3);
      framesWhile(7, 200);
      assertEquals(20, screen.controller.state);
      return me;
   }

   @Test
   public void aFoulNearTheBoxGivesAFreeKickWithAWallAndTheMeterKicksItBackIntoPlay() throws Exception {
      Piece me = freeKick();
      assertEquals(me, screen.getTargetPiece());
      // FIRE fixes the power, FIRE fixes the aim, and the taker runs up and kicks.
      frames(10);
      press(-5, true);
      frames(10);
      press(-5, true);
      assertEquals(1, me.getKind());
      framesWhile(20, 100);
      assertEquals(11, screen.controller.state);
      assertTrue(screen.cursor.mode == 1 || screen.cursor.mode == 2 || screen.cursor.mode == 7);
   }

   @Test
   public void theMeterKicksByItselfAfter200Frames() throws Exception {
      freeKick();
      frames(150);
      assertEquals(20, screen.controller.state);
      framesWhile(20, 150);
      assertEquals(11, screen.controller.state);
      assertTrue(screen.cursor.mode == 1 || screen.cursor.mode == 2 || screen.cursor.mode == 7);
   }
}
