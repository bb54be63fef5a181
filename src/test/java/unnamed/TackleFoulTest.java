package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;

// Tackles and fouls (FIRE against a CPU holder), a foul near the CPU's box (the wall, the user's set-piece meter).
public class TackleFoulTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      // A long match, so the half does not end while the tests wait for the CPU to hold the ball.
      System.setProperty("option.1", "30");
   }

   /** A match left mid-kick or a player short by another test holds the set-up back. */
   @Before
   public void freshMatch() throws Exception {
      screen = newMatch();
   }

   /** Nobody is tackling, sliding, fallen or shooting (a contact in progress blocks a slide). */
   static boolean calm() {
      for (int i = 0; i < 20; i++) {
         int k = piece(i).getKind();
         if (k == 29 || k == 22 || k == 26 || k == 3 || k == 4 || k == 19) {
            return false;
         }
      }
      return true;
   }

   /**
    * Open play, nobody in a contact, CPU piece 14 holding the ball at (x, z) facing z+, the user's player at z-dz.
    */
   static Piece[] cpuHolds(int x, int z, int dz, byte myFacing) throws Exception {
      controlled(screen);
      for (int i = 0; i < 3000 && !calm(); i++) {
         frames(1);
         controlled(screen);
      }
      for (int i = 0; i < 20; i++) {
         piece(i).setPosition(new int[] {500 + i * 450, 0, i < 10 ? 2000 : 13000});
      }
      frames(1);
      Piece holder = piece(14);
      Piece me = piece(selected(screen));
      holder.setPosition(new int[] {x, 0, z});
      holder.setFacing((byte)1);
      me.setPosition(new int[] {x, 0, z - dz});
      me.setFacing(myFacing);
      ball().team = 0;
      holds(14);
      return new Piece[] {holder, me};
   }

   @Test
   public void fireNextToTheCpuHolderTacklesAndWinsTheBall() throws Exception {
      // 200 in front of him, facing him: inside 350 a standing tackle, and facing the holder it always hits.
      Piece[] p = cpuHolds(5100, 7000, -200, (byte)0);
      press(-5, true);
      assertEquals(0, ball().holderTeam);
      assertEquals(selected(screen), ball().index);
      assertEquals(22, p[1].getKind());
      assertEquals(26, p[0].getKind());
      assertEquals(11, state());
   }

   @Test
   public void aSlideFromOutOfReachIsAFoulWhistledWhenTheLungeEnds() throws Exception {
      // 450 behind the holder (z-), he faces away: a slide (350..550) that falls short of his reach.
      Piece[] p = cpuHolds(5100, 7000, 450, (byte)1);
      press(-5, true);
      assertEquals(29, p[1].getKind());
      assertEquals(1, ball().holderTeam);
      framesWhile(11, 60, 4);
      assertEquals(6, currentStep());
      assertEquals(0, ball().mode);
      // In midfield the foul is zone 11: after the banner play goes on from where the ball lies.
      framesWhile(4, 100, 11);
      assertEquals(-1, currentStep());
      // The ball lies loose, at nobody's feet (no tackle on the fouled player takes it); the nearest player takes it.
      assertEquals(-1, ball().holderTeam);
      assertTrue(!ball().atFeet);
      for (int i = 0; i < 200 && ball().mode != 6 && state() == 11; i++) {
         frames(1);
      }
      assertEquals(6, ball().mode);
      assertEquals(piece(ball().index).side, ball().holderTeam);
   }

   @Test
   public void theFoulBannerSaysWhatHappenedAndASecondBookingSendsThePlayerOff() throws Exception {
      // Fouls until a user's player is booked the second time (the booking roll decides).
      Piece me = null;
      for (int i = 0; i < 80 && (me == null || me.getCards() < 2); i++) {
         me = cpuHolds(5100, 7000, 450, (byte)1)[1];
         int cards = me.getCards();
         press(-5, true);
            framesWhile(11, 60, 4);
         assertEquals(6, currentStep());
         String text = banner(screen);
         if (me.getCards() == 2) {
            assertEquals(me.name + " is sent off!", text);
         } else if (me.getCards() > cards) {
            assertEquals(me.name + " is warned by the referee.", text);
         } else {
            assertTrue(text, text.equals("Foul! Careful with those tackles.") || text.equals(me.name + " is warned by the referee."));
         }
      }
      assertEquals(2, me.getCards());
      assertEquals(me, screen.getSelectedPiece());
      int index = screen.getSelectedIndex();
      // After the banner he leaves the pitch; the user controls another player.
      framesWhile(4, 100);
      assertTrue(me.inactive);
      assertEquals(2 * BattleScreen.boardSize[1], me.position[2]);
      assertTrue(selected(screen) != index);
   }

   /**
    * The user's player holds the ball at (5100, z), a CPU player 450 behind him until his slide roll: a foul.
    */
   static Piece userFouledAt(int z) throws Exception {
      controlled(screen);
      for (int i = 0; i < 20; i++) {
         piece(i).setPosition(new int[] {500 + i * 450, 0, i < 10 ? 9000 : 13000});
         piece(i).setAction((byte)0);
      }
      // His index is taken once: the selection may lapse to -1 while the set-up holds him.
      int mine = selected(screen);
      Piece me = piece(mine);
      Piece cpu = piece(14);
      for (int i = 0; i < 4000 && state() == 11; i++) {
         if (cpu.getKind() != 29) {
            me.setPosition(new int[] {5100, 0, z});
            me.setFacing((byte)0);
            me.setAction((byte)0);
            cpu.setPosition(new int[] {5100, 0, z + 450});
            holds(mine);
         }
         frames(1);
      }
      assertEquals(4, state());
      return me;
   }

   /** A foul at 3800 (zone 7): the free kick with a wall, then the user's meter (state 20). */
   static Piece freeKick() throws Exception {
      Piece me = userFouledAt(3800);
      framesWhile(4, 100, 7);
      int[] ball = ball().position;
      int wall = 0;
      for (int i = 10; i < 20; i++) {
         Piece p = piece(i);
         if (Math.abs(p.position[2] - (ball[2] - 1275)) < 300 && Math.abs(p.position[0] - ball[0]) < 1000) {
            wall++;
         }
      }
      assertTrue("wall of " + wall, wall >= 1 && wall <= 3);
      framesWhile(7, 200, 20);
      return me;
   }

   @Test
   public void aFoulNearTheBoxGivesAFreeKickWithAWallAndTheMeterKicksItBackIntoPlay() throws Exception {
      Piece me = freeKick();
      assertEquals(me, screen.getTargetPiece());
      frames(10);
      press(-5, true);
      frames(10);
      press(-5, true);
      assertEquals(1, me.getKind());
      framesWhile(20, 100, 11);
      assertTrue(ball().mode == 1 || ball().mode == 2 || ball().mode == 7);
   }

   @Test
   public void theMeterKicksByItselfAfter200Frames() throws Exception {
      freeKick();
      frames(150);
      assertEquals(20, state());
      framesWhile(20, 150, 11);
      assertTrue(ball().mode == 1 || ball().mode == 2 || ball().mode == 7);
   }
}
