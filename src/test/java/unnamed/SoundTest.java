// Sound, music and vibration (J29), heard on PhoneSpeaker (.wav clips) and from the emulator's MIDI player's state.
package unnamed;

import static unnamed.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import javax.microedition.media.Player;
import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest {
   /** Durations the game asked the phone to vibrate for. */
   private static final Vector vibrations = new Vector();

   @BeforeClass
   public static void recordVibrations() throws Exception {
      // Option 1 picks the drill in game mode 2: 3 = the tackle drill.
      System.setProperty("option.1", "3");
      System.setProperty("javax.sound.sampled.Clip", PhoneSpeaker.class.getName());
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
      canvas.gameMode = (byte) gameMode;
      return newMatch();
   }

   /** What the phone sounds now: "wav" while a clip plays on the speaker, "midi" while a MIDI player is started. */
   private static String sounding() throws Exception {
      String s = PhoneSpeaker.playing.isEmpty() ? "" : "wav";
      List players = (List) get(MIDletBridge.class, "players");
      for (int i = 0; i < players.size(); i++) {
         if (((Player) players.get(i)).getState() == Player.STARTED) {
            s += "midi";
         }
      }
      return s;
   }

   /** Skips scenes with the right soft key until the music plays or the kick-off comes; asserts what sounds meanwhile. */
   private static void skipToTheMusic(BattleScreen screen, String meanwhile) throws Exception {
      for (int i = 0; i < 600 && state() != 11 && !sounding().equals("midi"); i++) {
         assertEquals(meanwhile, sounding());
         if (i % 5 == 0 && currentStep() != -1) {
            press(-7, true);
         } else {
            frames(1);
         }
      }
   }

   @Test
   public void theMatchPlaysTheKickAtLoadTheMusicAfterTheIntroAndTheKickAtTheKickOff() throws Exception {
      BattleScreen screen = newScreen(0);
      assertEquals("wav", sounding());
      skipToTheMusic(screen, "wav");
      assertEquals(1, state());
      assertEquals("midi", sounding());
      // Kick-off: the whistle is silent, the kick plays in place of the music.
      waitFor(11, 300);
      assertEquals("wav", sounding());
   }

   @Test
   public void onlyTheKickSoundPlays() throws Exception {
      BattleScreen screen = newScreen(0);
      Object kick = PhoneSpeaker.playing.firstElement();
      for (int id = 0; id < BattleScreen.soundFiles.length; id++) {
         if (id != 3) {
            screen.playSoundOnce((byte) id, false);
         }
      }
      assertEquals(1, PhoneSpeaker.playing.size());
      assertSame(kick, PhoneSpeaker.playing.firstElement());
      screen.playSoundOnce((byte) 3, false);
      assertEquals(1, PhoneSpeaker.playing.size());
      assertNotSame(kick, PhoneSpeaker.playing.firstElement());
   }

   @Test
   public void soundOffAndMusicOffInThePauseMenuSilenceWhatPlaysAndWhatComes() throws Exception {
      BattleScreen screen = newScreen(0);
      try {
         frames(1);
         assertEquals("wav", sounding());
         assertEquals(GameCanvas2.menuLabel, screen.leftSoftKey);
         // Out of play the menu reads Continue, Sound, Music, Exit.
         press(-6, true);
         press(-2, true);
         press(-5, true);
         assertEquals("", sounding());
         press(-1, true);
         press(-5, true);
         skipToTheMusic(screen, "");
         assertEquals("midi", sounding());
         press(-6, true);
         keys(-2, 2);
         press(-5, true);
         assertEquals("", sounding());
         keys(-2, 2);
         press(-5, true);
         waitFor(11, 300);
         assertEquals("", sounding());
         // The next match keeps both off.
         screen = newScreen(0);
         skipToTheMusic(screen, "");
         waitFor(11, 300);
         assertEquals("", sounding());
      } finally {
         canvas.hasSound = true;
         canvas.musicOn = true;
      }
   }

   @Test
   public void aSlideVibratesForHalfASecondOnlyWithVibrationOn() throws Exception {
      BattleScreen screen = newScreen(2);
      assertEquals(40, state());
      vibrations.removeAllElements();
      canvas.vibrationEnabled = false;
      slideAtStage(screen, 72);
      assertEquals(29, piece(0).getKind());
      assertEquals(0, vibrations.size());
      canvas.vibrationEnabled = true;
      slideAtStage(screen, 74);
      assertEquals(29, piece(0).getKind());
      assertEquals(1, vibrations.size());
      assertEquals(new Integer(500), vibrations.elementAt(0));
   }

   /** Skips the drill's messages to a tackle stage, then slides in at helper 10 from 450 away. */
   private static void slideAtStage(BattleScreen screen, int stage) throws Exception {
      for (int i = 0; i < 30 && currentStep() != stage; i++) {
         press(-7, true);
         frames(3);
      }
      assertEquals(stage, currentStep());
      frames(5);
      int[] at = piece(10).position;
      piece(0).setPosition(new int[] {at[0], at[1], at[2] - 450});
      press(-5, true);
   }
}
