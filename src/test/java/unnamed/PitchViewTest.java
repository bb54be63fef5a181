package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

// The pitch view (Track) of the MIDlet's match: the end of a kick animation, the camera.
public class PitchViewTest {
   static BattleScreen screen;
   static Track track;

   @BeforeClass
   public static void start() throws Exception {
      screen = (BattleScreen) Emulator.start().getScreen();
      track = (Track) get(screen, BattleScreen.class, "bottomBar");
   }

   static Object get(Object o, Class c, String name) throws Exception {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   @Test
   public void theShotAnimationEndsAndLaunchesTheBallWithTheCameraFollowing() throws Exception {
      for (int i = 0; i < 100 && screen.controller.state != 11; i++) {
         if (screen.controller.state == 1 && screen.controller.currentMode() != 4) {
            Emulator.press(-7, true);
         } else {
            Emulator.frames(1);
         }
      }
      assertEquals(11, screen.controller.state);
      for (int i = 10; i < 20; i++) {
         screen.pieces[i].inactive = true;
         screen.pieces[i].setPosition(new int[] {-9000, 0, -9000});
      }
      Emulator.frames(2);
      int shooter = screen.cursor.index;
      Piece p = screen.pieces[shooter];
      // Running at goal with the ball: past 844 from the goal line between the posts' band, he shoots.
      p.setPosition(new int[] {5100, 0, 1500});
      Emulator.press(-1, false);
      for (int i = 0; i < 20 && p.getKind() != 3; i++) {
         Emulator.frames(1);
      }
      Emulator.release(-1);
      assertEquals(3, p.getKind());
      // The camera followed him up the pitch.
      assertTrue("camera on the shooter", Math.abs(screen.getBoard().position[2] - p.position[2]) < 1500);
      // The kick launches on the frame the view reports the animation's last frame.
      int i = 0;
      while (i++ < 40 && !track.isAnimationDone(shooter)) {
         assertEquals(shooter, screen.cursor.index);
         Emulator.frames(1);
      }
      assertTrue(track.isAnimationDone(shooter));
      Emulator.frames(1);
      assertEquals(-1, screen.cursor.index);
      assertTrue("the ball is in flight", !screen.cursor.isReady());
   }
}
