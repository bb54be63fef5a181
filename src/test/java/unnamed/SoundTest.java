// Sound, music and vibration (J29): the kick sound at load and kick-off, the intro's music, the silent ids, the slide's vibration.
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest {
   /** Durations the game asked the phone to vibrate for. */
   private static final Vector vibrations = new Vector();

   @BeforeClass
   public static void recordVibrations() throws Exception {
      // Option 1 picks the drill in game mode 2: 3 = the tackle drill.
      System.setProperty("option.1", "3");
      Emulator.start();
      final Device device = DeviceFactory.getDevice();
      DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
            new InvocationHandler() {
               public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                  if (m.getName().equals("vibrate")) {
                     vibrations.addElement(args[0]);
                  }
                  return m.invoke(device, args);
               }
            }));
   }

   private static BattleScreen newScreen(int gameMode) throws Exception {
      Emulator.start().gameMode = (byte) gameMode;
      return Emulator.newMatch();
   }

   @Test
   public void theMatchPlaysTheKickAtLoadTheMusicAtTheIntroEndAndTheKickOff() throws Exception {
      BattleScreen screen = newScreen(0);
      assertEquals("k.wav", screen.audio.lastPlayed);
      assertEquals(1, screen.audio.playCount);
      for (int i = 0; i < 60 && screen.controller.state == 1; i++) {
         Emulator.press(-7, true);
         Emulator.frames(5);
      }
      assertEquals("e.mid", screen.audio.lastPlayed);
      assertEquals(2, screen.audio.playCount);
      // Kick-off: the whistle is silent, the kick plays.
      for (int i = 0; i < 100 && screen.controller.state != 11; i++) {
         Emulator.frames(1);
      }
      assertEquals("k.wav", screen.audio.lastPlayed);
      assertEquals(3, screen.audio.playCount);
   }

   @Test
   public void onlyTheKickSoundPlaysAndOnlyWithSoundOn() throws Exception {
      BattleScreen screen = newScreen(0);
      int count = screen.audio.playCount;
      for (int id = 0; id < BattleScreen.soundFiles.length; id++) {
         screen.playSoundOnce((byte) id, false);
      }
      assertEquals(count + 1, screen.audio.playCount);
      assertEquals("k.wav", screen.audio.lastPlayed);
      Emulator.canvas.setSound(false);
      screen.playSoundOnce((byte) 3, false);
      Emulator.canvas.setSound(true);
      assertEquals(count + 1, screen.audio.playCount);
   }

   @Test
   public void aSlideVibratesForHalfASecondOnlyWithVibrationOn() throws Exception {
      BattleScreen screen = newScreen(2);
      assertEquals(40, screen.controller.state);
      vibrations.removeAllElements();
      Emulator.canvas.vibrationEnabled = false;
      slideAtStage(screen, 72);
      assertEquals(29, screen.pieces[0].getKind());
      assertEquals(0, vibrations.size());
      Emulator.canvas.vibrationEnabled = true;
      slideAtStage(screen, 74);
      assertEquals(29, screen.pieces[0].getKind());
      assertEquals(1, vibrations.size());
      assertEquals(new Integer(500), vibrations.elementAt(0));
   }

   /** Skips the drill's messages to a tackle stage, then slides in at helper 10 from 450 away. */
   private static void slideAtStage(BattleScreen screen, int stage) throws Exception {
      for (int i = 0; i < 30 && screen.controller.currentMode() != stage; i++) {
         Emulator.press(-7, true);
         Emulator.frames(3);
      }
      assertEquals(stage, screen.controller.currentMode());
      Emulator.frames(5);
      int[] at = screen.pieces[10].position;
      screen.pieces[0].setPosition(new int[] {at[0], at[1], at[2] - 450});
      Emulator.press(-5, true);
   }
}
