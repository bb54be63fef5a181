package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;

// Offside: a user's pass to a teammate with no defender beyond him, the whistle and the restart.
public class OffsideTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      System.setProperty("option.1", "30");
      Emulator.start();
      screen = newMatch();
   }

   /**
    * The user's player holds the ball at z 8000, his teammate (returned) at 6000, the CPU's at cpuZ[i - 10].
    */
   static int passSetUp(int[] cpuZ) throws Exception {
      controlled(screen);
      int me = selected(screen);
      int mate = me == 3 ? 4 : 3;
      for (int i = 0; i < 20; i++) {
         Piece p = piece(i);
         p.setAction((byte)0);
         if (i == me) {
            p.setPosition(new int[] {5100, 0, 8000});
         } else if (i == mate) {
            p.setPosition(new int[] {5100, 0, 6000});
         } else {
            p.setPosition(new int[] {500 + i * 450, 0, i < 10 ? 12000 : cpuZ[i - 10]});
         }
         p.halt();
      }
      piece(me).setFacing((byte)0);
      ball().team = 0;
      holds(me);
      frames(1);
      return mate;
   }

   /** A quick FIRE tap: the short pass to the nearest teammate ahead. */
   static void tapFire() throws Exception {
      press(-5, false);
      frames(1);
      release(-5);
      frames(1);
   }

   static int[] cpuAt(int z, int last) {
      int[] zs = new int[10];
      for (int i = 0; i < 10; i++) {
         zs[i] = z;
      }
      zs[9] = last;
      return zs;
   }

   @Test
   public void aPassToAnOffsideTeammateStopsPlayAndTheCpuRestartsFromHisSpot() throws Exception {
      // Every defender between the passer (8000) and the receiver (6000), none beyond him.
      int mate = passSetUp(cpuAt(7000, 7000));
      tapFire();
      assertEquals(22, state());
      assertEquals(mate, screen.originIndex);
      int[] spot = new int[] {piece(mate).position[0], 0, piece(mate).position[2]};
      framesWhile(22, 200);
      // The free kick the other way: a CPU player on the spot passes at once, and play is open again.
      assertEquals(11, state());
      assertTrue(ball().index >= 10);
      assertEquals(7, ball().mode);
      assertTrue(Cursor.distanceSq(piece(ball().index).position, spot) < 200 * 200);
   }

   @Test
   public void noOffsideWithADefenderBeyondTheReceiverOrNoneBetween() throws Exception {
      // One defender (z 5000) beyond the receiver keeps him onside.
      passSetUp(cpuAt(7000, 5000));
      tapFire();
      // The pass is on its way (or astray after the interception roll), play goes on.
      assertEquals(7, ball().mode);
      assertEquals(11, state());
      // All defenders behind the passer: nobody between, no offside either.
      passSetUp(cpuAt(9000, 9000));
      tapFire();
      assertEquals(7, ball().mode);
      assertEquals(11, state());
   }

   @Test
   public void anOffsideByTheCpuGivesTheUserAFreeKick() throws Exception {
      passSetUp(cpuAt(9000, 4000));
      // CPU piece 19 caught offside: the Controller restarts from his spot with restartAfterOffside.
      int z = piece(19).position[2];
      screen.originIndex = 19;
      screen.restartAfterOffside(19);
      assertEquals(20, state());
      Piece taker = screen.getTargetPiece();
      assertEquals(0, taker.side);
      assertEquals(z, taker.position[2]);
      assertEquals(screen.getTargetIndex(), ball().index);
   }
}
