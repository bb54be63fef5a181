// Test stand-in for the phone's loudspeaker: a Java Sound mixer (META-INF/services) whose clips keep only whether
// they play, so the tests hear the emulator's MMAPI .wav players on a machine with no sound card.
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Serves both as the mixer provider and as the invocation handler behind every proxy it makes, so
 * one invoke answers for the mixer and for each clip, told apart only by method name.
 */
public final class PhoneSpeaker extends MixerProvider implements InvocationHandler {
   /** The clips playing now: started (or looped), not yet stopped or closed. */
   static final Vector playing = new Vector();
   /**
    * The empty anonymous body is needed because the Mixer.Info constructor is protected.
    */
   private static final Mixer.Info INFO = new Mixer.Info("speaker", "tests", "the phone's loudspeaker", "1") {
   };
   private static final Mixer MIXER = (Mixer) proxy(Mixer.class);

   public Mixer.Info[] getMixerInfo() {
      return new Mixer.Info[] {INFO};
   }

   public Mixer getMixer(Mixer.Info info) {
      // The same single mixer is returned whatever info is asked for.
      return MIXER;
   }

   private static Object proxy(Class type) {
      // Each proxy gets a fresh handler, but handlers hold no state of their own; clip state lives
      // in the shared playing vector, keyed by the clip proxy.
      return Proxy.newProxyInstance(PhoneSpeaker.class.getClassLoader(), new Class[] {type}, new PhoneSpeaker());
   }

   public Object invoke(Object self, Method m, Object[] args) {
      String name = m.getName();
      Class type = m.getReturnType();
      if (name.equals("getMixerInfo")) {
         return INFO;
      } else if (name.equals("isLineSupported")) {
         // Only Clip lines are offered; asking for any other line class gets false.
         return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == Clip.class);
      } else if (name.equals("getLine")) {
         return proxy(Clip.class);
      } else if (name.equals("getMaxLines")) {
         return Integer.valueOf(AudioSystem.NOT_SPECIFIED);
      } else if (name.equals("equals")) {
         // Identity equality lets the Vector's contains and removeElement, which call equals,
         // match only the very same clip proxy.
         return Boolean.valueOf(self == args[0]);
      } else if (name.equals("toString")) {
         return "the phone's loudspeaker";
      } else if (name.equals("start") || name.equals("loop")) {
         // The check keeps a clip listed once even after both start and loop, so a single stop or
         // close removes it.
         if (!playing.contains(self)) {
            playing.addElement(self);
         }
      } else if (name.equals("stop") || name.equals("close")) {
         playing.removeElement(self);
      } else if (name.equals("isRunning") || name.equals("isActive")) {
         return Boolean.valueOf(playing.contains(self));
      }
      // Every call not answered above, the start and stop branches included, returns the zero
      // value of a primitive return type or null; void methods get null.
      return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) Integer.valueOf(0)
            : type == long.class ? (Object) Long.valueOf(0) : type == float.class ? (Object) Float.valueOf(0) : null;
   }
}
