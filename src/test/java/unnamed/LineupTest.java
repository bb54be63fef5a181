// Line-up and substitutions (J19): the pause menu's line-up list, its other view, and the changes applied at the next stoppage.
package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import org.junit.*;

public class LineupTest {
   private BattleScreen screen;
   /** Row focused in the line-up list. */
   private int focus;
   /** Unit ids in line-up order when the match started. */
   private int[] ids;

   @Before
   public void openPlay() throws Exception {
      this.screen = newMatch();
      controlled(this.screen);
      this.ids = canvas.getUnitIds();
      this.focus = 0;
   }

   private int idOf(int row) {
      return canvas.unitRows[this.ids[row]][0];
   }

   /** Left soft key "menu", down to Line-up, fire. */
   private void openLineUp() throws Exception {
      press(-6, true);
      press(-2, true);
      press(-5, true);
   }

   /** Fire on row a, then on row b: the two rows change places. */
   private void swap(int a, int b) throws Exception {
      moveTo(a);
      press(-5, true);
      moveTo(b);
      press(-5, true);
   }

   private void moveTo(int row) throws Exception {
      for (; this.focus < row; this.focus++) {
         press(-2, true);
      }
      for (; this.focus > row; this.focus--) {
         press(-1, true);
      }
   }

   /** "menu" back to the pause menu (focus on Continue), fire continues. */
   private void continuePlay() throws Exception {
      press(-6, true);
      press(-5, true);
      assertFalse(this.screen.paused);
   }

   private void stoppage() {
      controller().enterState((byte) 24);
      frames(1);
   }

   @Test
   public void aSubstitutionChosenInTheListComesOnAtTheNextStoppage() throws Exception {
      int out = idOf(1);
      int in = idOf(11);
      int shirt = canvas.unitRows[this.ids[11]][1];
      int second = idOf(12);
      openLineUp();
      assertEquals(32, state());
      assertEquals(GameCanvas2.menuLabel, this.screen.leftSoftKey);
      assertEquals(GameCanvas2.otherViewLabel, this.screen.rightSoftKey);
      press(-7, true);
      assertEquals(33, state());
      assertEquals(GameCanvas2.backLabel, this.screen.rightSoftKey);
      press(-7, true);
      assertEquals(32, state());
      assertEquals(GameCanvas2.otherViewLabel, this.screen.rightSoftKey);
      swap(1, 11);
      assertEquals(this.ids[11], canvas.getUnitIds()[1]);
      continuePlay();
      frames(5);
      assertEquals(out, piece(1).playerId);

      stoppage();
      assertEquals(in, piece(1).playerId);
      assertTrue(GameCanvas2.substitutedSlots[1]);
      // He plays under his own name and shirt number (what the HUD's player panel shows).
      assertEquals(canvas.getText("PN" + in), piece(1).name);
      assertEquals(shirt, piece(1).number);
      // Play restarts, but stays frozen while the out/in panel shows (60 ticks).
      controller().enterState((byte) 11);
      int clock = controller().clock;
      frames(50);
      assertEquals(clock, controller().clock);
      for (int i = 0; i < 300 && controller().clock == clock; i++) {
         frames(1);
      }
      assertTrue(controller().clock > clock);
      // The substitute (renumbered to row 1) can himself be substituted at the next stoppage.
      Emulator.openPlay(this.screen);
      openLineUp();
      swap(1, 12);
      continuePlay();
      stoppage();
      assertEquals(second, piece(1).playerId);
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
      controller().enterState((byte) 24);
      int[] at2 = (int[]) piece(2).position.clone();
      int[] at3 = (int[]) piece(3).position.clone();
      frames(1);
      assertEquals(third, piece(2).playerId);
      assertEquals(second, piece(3).playerId);
      assertArrayEquals(at3, piece(2).position);
      assertArrayEquals(at2, piece(3).position);
      // The keeper and the outfield player trade places in the team sheet.
      assertEquals(keeper, piece(4).playerId);
      assertTrue(fourth != keeper);
      for (int i = 0; i < GameCanvas2.substitutedSlots.length; i++) {
         assertFalse(GameCanvas2.substitutedSlots[i]);
      }
   }

   @Test
   public void atMostThreeSubstitutionsAreMade() throws Exception {
      int[] before = new int[4];
      for (int i = 0; i < 4; i++) {
         before[i] = piece(i).playerId;
      }
      openLineUp();
      for (int i = 0; i < 4; i++) {
         swap(i, 11 + i);
      }
      continuePlay();
      int[] bench = {idOf(11), idOf(12), idOf(13)};
      stoppage();
      int used = 0;
      for (int i = 0; i < GameCanvas2.substitutedSlots.length; i++) {
         used += GameCanvas2.substitutedSlots[i] ? 1 : 0;
      }
      assertEquals(3, used);
      for (int i = 0; i < 3; i++) {
         assertEquals(bench[i], piece(i).playerId);
      }
      assertEquals(before[3], piece(3).playerId);
   }
}
