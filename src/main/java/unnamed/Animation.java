// Animation: a clip player over an animation sheet "/<id>.png" (one clip per row of 32x32 frames).
package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
   /** Sheet layout: frames per clip (columns) and clips (rows). */
   private static final int COLS = 8;
   private static final int ROWS = 16;
   /** Updates each frame stays on screen. */
   private static final int FRAME_TICKS = 4;
   /** Sheets shared by all animations, by id, until releaseAll. */
   private static Hashtable sheets = new Hashtable();

   private Sprite sheet;
   private int clip;
   private int frame;
   private int ticks;
   /** Plays left: 0 loops forever, n plays the clip n more times. */
   private int repeat;
   private final boolean flip;
   /** Centre of the animation. */
   private int x;
   private int y;
   /** true once the last play of the clip has reached its last frame. */
   public boolean finished;
   /** Draw even when finished. */
   public boolean forceDraw;

   public Animation(String id, byte clip, byte repeat, boolean flip) {
      this(id, clip, repeat, flip, true);
   }

   /** shared: keep the sheet loaded for later animations with the same id (until releaseAll). */
   public Animation(String id, byte clip, byte repeat, boolean flip, boolean shared) {
      Image img = (Image) sheets.get(id);
      if (img == null) {
         try {
            img = Image.createImage("/" + id + ".png");
         } catch (java.io.IOException e) {
            throw new RuntimeException("image /" + id + ".png: " + e);
         }
         if (shared) {
            sheets.put(id, img);
         }
      }
      this.sheet = new Sprite(img, COLS, ROWS);
      this.flip = flip;
      this.play(clip, (byte) 0, repeat);
   }

   /** Starts clip at frame start; repeat 0 loops, n plays it n times. */
   public final void play(byte clip, byte start, byte repeat) {
      this.clip = clip;
      this.frame = start;
      this.ticks = 0;
      this.repeat = repeat;
      this.finished = false;
   }

   public final void update() {
      if (this.finished) {
         return;
      }
      this.ticks++;
      if (this.ticks < FRAME_TICKS) {
         return;
      }
      this.ticks = 0;
      if (this.frame < COLS - 1) {
         this.frame++;
      } else if (this.repeat == 0) {
         this.frame = 0;
      } else if (this.repeat > 1) {
         this.repeat--;
         this.frame = 0;
      } else {
         this.finished = true;
      }
   }

   public final void draw(Graphics g) {
      this.draw(g, 0, 0);
   }

   /** Draws the current frame centred on the position, shifted by (dx, dy). */
   public final void draw(Graphics g, int dx, int dy) {
      if (this.finished && !this.forceDraw) {
         return;
      }
      this.sheet.setFrame(this.clip * COLS + this.frame);
      this.sheet.setFlip(this.flip);
      this.sheet.setOffset(this.x - this.sheet.width / 2 + dx, this.y - this.sheet.height / 2 + dy);
      this.sheet.paint(g);
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final int[] getPosition() {
      return new int[]{this.x, this.y};
   }

   public final int getWidth() {
      return this.sheet.width;
   }

   public final int getHeight() {
      return this.sheet.height;
   }

   public final void release() {
      this.sheet = null;
   }

   /** Drops the shared sheets. */
   public static void releaseAll() {
      sheets.clear();
   }
}
