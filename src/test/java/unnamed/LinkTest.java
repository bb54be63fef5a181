package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import org.junit.*;

/** J22: leaving a match by menu -> exit -> yes sends the link packet of the link mode, then leaves. */
public class LinkTest {
   private static ServerSocket peer;

   @BeforeClass
   public static void settings() throws Exception {
      peer = new ServerSocket(0);
      peer.setSoTimeout(10000);
      System.setProperty("link.mode", "1");
      System.setProperty("link.address", "socket://127.0.0.1:" + peer.getLocalPort());
      System.setProperty("peer.id", "rival");
   }

   @AfterClass
   public static void close() throws Exception {
      peer.close();
   }

   @Test
   public void exitYesSendsTheLinkModePacketAndLeaves() throws Exception {
      BattleScreen screen = (BattleScreen) start().getScreen();
      frames(2);
      press(-6, true);
      assertTrue(screen.paused);
      // The pause menu wraps: up from "continue" focuses "exit", fire asks to confirm.
      press(-1, true);
      press(-5, true);
      assertEquals(GameCanvas2.yesLabel, screen.leftSoftKey);
      assertEquals(GameCanvas2.noLabel, screen.rightSoftKey);
      press(-6, true);

      assertEquals("n", packet(peer, "rival"));

      // endMatch stored the score; the match screen is gone and the MIDlet ended (the JVM lives on).
      assertNotNull(canvas.lastResult);
      assertNull(canvas.getScreen());
      assertTrue(!canvas.running);
   }
}
