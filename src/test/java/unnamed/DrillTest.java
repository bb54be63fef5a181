package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** J26 drills: game mode 2 with option.1 = 0, the shot-charge drill (state 37). The whole drill runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrillTest {
   /** The link's other end (link mode 1). */
   private static ServerSocket peer;

   @BeforeClass
   public static void settings() throws Exception {
      System.setProperty("gameMode", "2");
      System.setProperty("option.1", "0");
      System.setProperty("link.mode", "1");
      peer = new ServerSocket(0);
      peer.setSoTimeout(10000);
      System.setProperty("link.address", "socket://127.0.0.1:" + peer.getLocalPort());
   }

   @AfterClass
   public static void close() throws Exception {
      peer.close();
   }

   /** A fresh drill with its opening message skipped: the first shooting task. */
   private static BattleScreen firstTask() throws Exception {
      BattleScreen screen = newMatch();
      assertEquals(37, state());
      assertEquals(40, currentStep());
      press(-7, true);
      frames(1);
      assertEquals(41, currentStep());
      assertEquals(GameCanvas2.exitLabel, screen.leftSoftKey);
      assertEquals(GameCanvas2.nextLabel, screen.rightSoftKey);
      return screen;
   }

   /** Holds FIRE for ms, lets go and waits for the drill to judge the shot (a popup). */
   private static void shoot(BattleScreen screen, long ms) throws Exception {
      press(-5, false);
      Thread.sleep(ms);
      release(-5);
      for (int f = 0; f < 80 && screen.popupText == null; f++) {
         frames(1);
      }
   }

   /** Shoots inside the charge window (350..500 ms), again if the timing slipped. */
   private static void shootInWindow(BattleScreen screen, int stage) throws Exception {
      for (int i = 0; i < 3 && currentStep() == stage; i++) {
         if (screen.popupText != null) {
            press(-5, true);
         }
         shoot(screen, 460);
      }
      assertEquals(stage + 1, currentStep());
      assertEquals(GameCanvas2.taskDoneText, screen.popupText);
   }

   @Test
   public void aShotOutsideTheChargeWindowRepeatsTheTaskWithTheRetryPopup() throws Exception {
      BattleScreen screen = firstTask();
      // A tap: the ball only rolls forward; the drill is set up again.
      shoot(screen, 0);
      assertEquals(GameCanvas2.retryText, screen.popupText);
      assertEquals(41, currentStep());
      // Any key closes the popup; a key tapped to close it does not eat the next FIRE.
      press(-5, true);
      assertNull(screen.popupText);
      // Held too long: the kick clears the soft keys, the shot goes wide, the task again.
      shoot(screen, 750);
      assertEquals(GameCanvas2.retryTitle, screen.popupTitle);
      assertEquals(41, currentStep());
      // The retried task has its first try's keys: Next skips it.
      press(-5, true);
      assertEquals(GameCanvas2.exitLabel, screen.leftSoftKey);
      assertEquals(GameCanvas2.nextLabel, screen.rightSoftKey);
      press(-7, true);
      frames(1);
      assertEquals(42, currentStep());
   }

   @Test
   public void exitAsksYesOrNoAndNextSkipsTheTask() throws Exception {
      BattleScreen screen = firstTask();
      press(-6, true);
      assertEquals(GameCanvas2.yesLabel, screen.leftSoftKey);
      assertEquals(GameCanvas2.noLabel, screen.rightSoftKey);
      press(-7, true);
      assertEquals(GameCanvas2.exitLabel, screen.leftSoftKey);
      assertEquals(41, currentStep());
      press(-7, true);
      frames(1);
      assertEquals(42, currentStep());
      assertEquals(GameCanvas2.skipLabel, screen.rightSoftKey);
   }

   @Test
   public void exitThenYesSendsTheLinkModePacketAndLeaves() throws Exception {
      BattleScreen screen = firstTask();
      // What follows the drill (a menu in the whole game): here a new screen, so the MIDlet lives on.
      BaseScreen next = new BattleScreen("next", canvas);
      screen.nextScreen = next;
      press(-6, true);
      press(-6, true);
      assertSame(next, canvas.getScreen());
      assertEquals("n", packet(peer, GameCanvas2.peerId));
   }

   @Test
   public void wholeShotDrillRunsFromItsGameModeToItsEnd() throws Exception {
      BattleScreen screen = firstTask();
      shootInWindow(screen, 41);
      press(-5, true);
      assertEquals(GameCanvas2.skipLabel, screen.rightSoftKey);
      press(-7, true);
      frames(1);
      assertEquals(43, currentStep());
      shootInWindow(screen, 43);
      press(-5, true);
      // Skipping the closing message leaves the drill, and its packet "g" goes out whatever the link mode.
      press(-7, true);
      assertNull(canvas.getScreen());
      assertEquals("g", packet(peer, GameCanvas2.peerId));
   }
}
