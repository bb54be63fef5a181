// SoundPlayer: plays the match's sound files (.wav effects, .mid music) through MMAPI, one at a time.
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
   private Player player;
   /** File of the last sound started (null before the first). */
   public String lastPlayed;
   /** Plays requested, counted whether or not the device could play them. */
   public int playCount;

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

   /** Stops the sound playing, if any, and starts file; a sound the device cannot play stays silent. */
   private void start(String file, int count) {
      this.stopAll();
      this.lastPlayed = file;
      this.playCount++;
      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + file),
               file.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
         this.player.realize();
         this.player.prefetch();
         this.player.setLoopCount(count);
         this.player.start();
      } catch (Exception e) {
         this.stopAll();
      }
   }

   public final void stopAll() {
      if (this.player != null) {
         try {
            this.player.stop();
         } catch (Exception e) {
         }
         this.player.close();
         this.player = null;
      }
   }

   public final void close() {
      this.stopAll();
   }
}
