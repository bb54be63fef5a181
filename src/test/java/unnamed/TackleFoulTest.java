package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Tackles and fouls (FIRE against a CPU holder), played in the MIDlet's match.
public class TackleFoulTest {
   static BattleScreen screen;

   @BeforeClass
   public static void start() throws Exception {
      // A long match, so the half does not end while the tests wait for the CPU to hold the ball.
      System.setProperty("option.1", "30");
      Emulator.start();
      screen = newMatch();
   }


   /** Nobody is tackling, sliding, fallen or shooting (a contact in progress blocks a slide). */
   static boolean calm() {
      for (int i = 0; i < 20; i++) {
         int k = screen.pieces[i].getKind();
         if (k == 29 || k == 22 || k == 26 || k == 3 || k == 4 || k == 19) {
            return false;
         }
      }
      return true;
   }

   /**
    * Open play (the intro skipped with the right soft key), nobody in a contact, and the CPU's piece 14
    * holding the ball at (x, z) facing z+, just won from the user (whose touch was the last); the user's
    * player dz in front of him (z-dz), everybody else well away.
    */
   static Piece[] cpuHolds(int x, int z, int dz, byte myFacing) throws Exception {
      controlled(screen);
      for (int i = 0; i < 3000 && !calm(); i++) {
         frames(1);
         controlled(screen);
      }
      for (int i = 0; i < 20; i++) {
         screen.pieces[i].setPosition(new int[] {500 + i * 450, 0, i < 10 ? 2000 : 13000});
      }
      // One frame for the screen to see that no contact is going on any more.
      frames(1);
      Piece holder = screen.pieces[14];
      Piece me = screen.pieces[selected(screen)];
      holder.setPosition(new int[] {x, 0, z});
      holder.setFacing((byte)1);
      me.setPosition(new int[] {x, 0, z - dz});
      me.setFacing(myFacing);
      screen.cursor.index = 14;
      screen.cursor.holderTeam = 1;
      screen.cursor.team = 0;
      screen.cursor.mode = 6;
      screen.cursor.follow(holder.position, holder.facing, holder.getKind());
      return new Piece[] {holder, me};
   }

   @Test
   public void fireNextToTheCpuHolderTacklesAndWinsTheBall() throws Exception {
      // 200 in front of him, facing him: inside 350 a standing tackle, and facing the holder it always hits.
      Piece[] p = cpuHolds(5100, 7000, -200, (byte)0);
      press(-5, true);
      assertEquals(0, screen.cursor.holderTeam);
      assertEquals(selected(screen), screen.cursor.index);
      assertEquals(22, p[1].getKind());
      assertEquals(26, p[0].getKind());
      assertEquals(11, screen.controller.state);
   }

   @Test
   public void aSlideFromOutOfReachIsAFoulWhistledWhenTheLungeEnds() throws Exception {
      // 450 behind the holder (z-), he faces away: a slide (350..550) that falls short of his reach.
      Piece[] p = cpuHolds(5100, 7000, 450, (byte)1);
      press(-5, true);
      assertEquals(29, p[1].getKind());
      assertEquals(1, screen.cursor.holderTeam);
      framesWhile(11, 60);
      assertEquals(4, screen.controller.state);
      assertEquals(6, screen.controller.currentMode());
      assertEquals(0, screen.cursor.mode);
      // In midfield the foul is zone 11: after the banner play goes on from where the ball lies.
      framesWhile(4, 100);
      assertEquals(11, screen.controller.state);
      assertEquals(-1, screen.controller.currentMode());
      // The ball lies loose like any other: held by nobody, at nobody's feet (so no tackle on the fouled
      // player takes it), and the nearest player goes and takes it.
      assertEquals(-1, screen.cursor.holderTeam);
      assertTrue(!screen.cursor.assist);
      for (int i = 0; i < 200 && screen.cursor.mode != 6 && screen.controller.state == 11; i++) {
         frames(1);
      }
      assertEquals(6, screen.cursor.mode);
      assertEquals(screen.pieces[screen.cursor.index].side, screen.cursor.holderTeam);
   }

   @Test
   public void theFoulBannerSaysWhatHappenedAndASecondBookingSendsThePlayerOff() throws Exception {
      // Fouls from out of reach until one of the user's players is booked the second time (the booking roll decides).
      // The match is the test's own: the other tests get a fresh one with nobody sent off.
      screen = newMatch();
      Piece me = null;
      for (int i = 0; i < 80 && (me == null || me.getCards() < 2); i++) {
         me = cpuHolds(5100, 7000, 450, (byte)1)[1];
         int cards = me.getCards();
         press(-5, true);
            framesWhile(11, 60);
         assertEquals(4, screen.controller.state);
         assertEquals(6, screen.controller.currentMode());
         String text = banner(screen);
         if (me.getCards() == 2) {
            assertEquals(me.name + " is sent off!", text);
         } else if (me.getCards() > cards) {
            assertEquals(me.name + " is booked.", text);
         } else {
            // No card: the foul's own banner, or (the second roll) the booking banner.
            assertTrue(text, text.equals("Foul! Careful with those tackles.") || text.equals(me.name + " is booked."));
         }
      }
      assertEquals(2, me.getCards());
      assertEquals(me, screen.getSelectedPiece());
      int index = screen.getSelectedIndex();
      // After the sending-off banner he leaves the pitch and the user controls another player.
      framesWhile(4, 100);
      assertTrue(me.inactive);
      assertEquals(2 * BattleScreen.boardSize[1], me.position[2]);
      assertTrue(selected(screen) != index);
      screen = newMatch();
   }

   @Test
   public void theFoulZoneDecidesPenaltyFreeKickOrPlayOn() throws Exception {
      Piece user = cpuHolds(5100, 7000, 2000, (byte)0)[1];
      int cpu = 14;
      // The fouled player is the selection's target; the CPU (attackDirection 0) attacks the z = 15400 end.
      screen.setSelection(selected(screen), cpu);
      int[][] spots = {{5100, 14000}, {1500, 14000}, {5100, 11500}, {1000, 11500}, {5100, 7700}, {5100, 1000}};
      int[] zones = {6, 7, 7, 11, 11, 11};
      for (int i = 0; i < spots.length; i++) {
         screen.pieces[cpu].setPosition(new int[] {spots[i][0], 0, spots[i][1]});
         assertEquals("spot " + i, zones[i], screen.classifyZone());
      }
      // Mirrored for the user's side (attackDirection 1), attacking the z = 0 end.
      screen.setSelection(cpu, selected(screen));
      user.setPosition(new int[] {5100, 0, 1400});
      assertEquals(6, screen.classifyZone());
      user.setPosition(new int[] {5100, 0, 4000});
      assertEquals(7, screen.classifyZone());
      user.setPosition(new int[] {5100, 0, 14000});
      assertEquals(11, screen.classifyZone());
   }
}
