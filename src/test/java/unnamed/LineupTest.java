// Line-up and substitutions (J19): the pause menu's line-up list, its other view, and the changes applied at the next stoppage.
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LineupTest {
   private GameCanvas2 canvas;
   private BattleScreen screen;
   /** Row focused in the line-up list. */
   private int focus;
   /** Unit ids in line-up order when the match started. */
   private int[] ids;

   @Before
   public void openPlay() throws Exception {
      Emulator.start();
      this.screen = Emulator.newMatch();
      this.canvas = Emulator.canvas;
      for (int i = 0; i < 60 && this.screen.controller.state != 11; i++) {
         Emulator.press(-7, true);
         Emulator.frames(5);
      }
      assertEquals(11, this.screen.controller.state);
      this.ids = this.canvas.getUnitIds();
      this.focus = 0;
   }

   private int idOf(int row) {
      return this.canvas.unitPositions[this.ids[row]][0];
   }

   /** Left soft key "menu", down to Line-up, fire. */
   private void openLineUp() throws Exception {
      Emulator.press(-6, true);
      Emulator.press(-2, true);
      Emulator.press(-5, true);
   }

   /** Fire on row a, then on row b: the two rows change places. */
   private void swap(int a, int b) throws Exception {
      moveTo(a);
      Emulator.press(-5, true);
      moveTo(b);
      Emulator.press(-5, true);
   }

   private void moveTo(int row) throws Exception {
      for (; this.focus < row; this.focus++) {
         Emulator.press(-2, true);
      }
      for (; this.focus > row; this.focus--) {
         Emulator.press(-1, true);
      }
   }

   /** "menu" back to the pause menu (focus on Continue), fire continues. */
   private void continuePlay() throws Exception {
      Emulator.press(-6, true);
      Emulator.press(-5, true);
      assertFalse(this.screen.paused);
   }

   private void stoppage() {
      this.screen.controller.setMode((byte) 24);
      Emulator.frames(1);
   }

   @Test
   public void aSubstitutionChosenInTheListComesOnAtTheNextStoppage() throws Exception {
      int out = idOf(1);
      int in = idOf(11);
      openLineUp();
      assertEquals(32, this.screen.controller.state);
      assertEquals(GameCanvas2.menuLabel, this.screen.leftSoftKey);
      assertEquals(GameCanvas2.otherViewLabel, this.screen.rightSoftKey);
      Emulator.press(-7, true);
      assertEquals(33, this.screen.controller.state);
      assertEquals(GameCanvas2.backLabel, this.screen.rightSoftKey);
      Emulator.press(-7, true);
      assertEquals(32, this.screen.controller.state);
      assertEquals(GameCanvas2.otherViewLabel, this.screen.rightSoftKey);
      swap(1, 11);
      assertEquals(this.ids[11], this.canvas.getUnitIds()[1]);
      continuePlay();
      Emulator.frames(5);
      assertEquals(out, this.screen.pieces[1].playerId);

      stoppage();
      assertEquals(in, this.screen.pieces[1].playerId);
      assertTrue(GameCanvas2.usedFlags[1]);
      // Play restarts, but stays frozen while the out/in panel shows (60 ticks).
      this.screen.controller.setMode((byte) 11);
      int clock = this.screen.controller.clock;
      Emulator.frames(50);
      assertEquals(clock, this.screen.controller.clock);
      Emulator.frames(40);
      assertTrue(this.screen.controller.clock > clock);
   }

   @Test
   public void aSubstituteCanBeSubstitutedOffAtTheNextStoppage() throws Exception {
      int first = idOf(11);
      int second = idOf(12);
      openLineUp();
      swap(1, 11);
      continuePlay();
      stoppage();
      assertEquals(first, this.screen.pieces[1].playerId);
      this.screen.controller.setMode((byte) 11);
      Emulator.frames(90);
      // The CPU may have shot meanwhile: the menu opens in open play.
      for (int i = 0; i < 60 && this.screen.controller.state != 11; i++) {
         Emulator.press(-7, true);
         Emulator.frames(5);
      }
      openLineUp();
      swap(1, 12);
      continuePlay();
      stoppage();
      assertEquals(second, this.screen.pieces[1].playerId);
      assertTrue(GameCanvas2.usedFlags[1]);
   }

   @Test
   public void swapsOnThePitchExchangePlayersAndUseNoSubstitution() throws Exception {
      int keeper = idOf(10);
      int second = idOf(2);
      int third = idOf(3);
      int fourth = idOf(4);
      openLineUp();
      swap(2, 3);
      swap(4, 10);
      continuePlay();
      this.screen.controller.setMode((byte) 24);
      int[] at2 = (int[]) this.screen.pieces[2].position.clone();
      int[] at3 = (int[]) this.screen.pieces[3].position.clone();
      Emulator.frames(1);
      assertEquals(third, this.screen.pieces[2].playerId);
      assertEquals(second, this.screen.pieces[3].playerId);
      assertArrayEquals(at3, this.screen.pieces[2].position);
      assertArrayEquals(at2, this.screen.pieces[3].position);
      // The keeper and the outfield player trade places in the team sheet.
      assertEquals(keeper, this.screen.pieces[4].playerId);
      assertTrue(fourth != keeper);
      for (int i = 0; i < GameCanvas2.usedFlags.length; i++) {
         assertFalse(GameCanvas2.usedFlags[i]);
      }
   }

   @Test
   public void atMostThreeSubstitutionsAreMade() throws Exception {
      int[] before = new int[4];
      for (int i = 0; i < 4; i++) {
         before[i] = this.screen.pieces[i].playerId;
      }
      openLineUp();
      for (int i = 0; i < 4; i++) {
         swap(i, 11 + i);
      }
      continuePlay();
      int[] bench = {idOf(11), idOf(12), idOf(13)};
      stoppage();
      int used = 0;
      for (int i = 0; i < GameCanvas2.usedFlags.length; i++) {
         used += GameCanvas2.usedFlags[i] ? 1 : 0;
      }
      assertEquals(3, used);
      for (int i = 0; i < 3; i++) {
         assertEquals(bench[i], this.screen.pieces[i].playerId);
      }
      assertEquals(before[3], this.screen.pieces[3].playerId);
   }
}
