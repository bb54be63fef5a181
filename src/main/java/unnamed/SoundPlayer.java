// SoundPlayer: plays the match's sound files (.wav effects, .mid music) through MMAPI, one at a time: the phone has
// one sound channel, so a new sound or any SoundPlayer's stop ends the one playing.
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
   /** The phone's one sound channel, shared by every SoundPlayer. */
   private static Player player;
   /** The channel plays music (a .mid file). */
   private static boolean music;

   public SoundPlayer() {
   }

   /** Plays file once, or over and over when loop is set. */
   public final void play(String file, Object unused, boolean loop) {
      this.start(file, loop ? -1 : 1);
   }

   /** Plays file count times. */
   public final void play(String file, int count) {
      this.start(file, count);
   }

   public final void play(String file) {
      this.start(file, 1);
   }

   /**
    * Stops the sound playing, if any, and starts file; an effect with the sound setting off, music with the
    * music setting off, stays silent and leaves the channel as it is; so does a sound the device cannot play.
    */
   private void start(String file, int count) {
      boolean isMusic = file.endsWith(".mid");
      if (!(isMusic ? GameCanvas2.musicOn : GameCanvas2.hasSound)) {
         return;
      }
      this.stopAll();
      try {
         player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + file),
               isMusic ? "audio/midi" : "audio/x-wav");
         music = isMusic;
         player.realize();
         player.prefetch();
         player.setLoopCount(count);
         player.start();
      } catch (Exception e) {
         this.stopAll();
      }
   }

   /** Stops the channel if it plays music. */
   public final void stopMusic() {
      if (music) {
         this.stopAll();
      }
   }

   public final void stopAll() {
      if (player != null) {
         try {
            player.stop();
         } catch (Exception e) {
         }
         player.close();
         player = null;
         music = false;
      }
   }

   public final void close() {
      this.stopAll();
   }
}
