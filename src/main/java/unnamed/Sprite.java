// Sprite: an image cut into a grid of equal frames, drawn one frame at a time.
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
   private Image image;
   private final int cols;
   /** Frame size in pixels. */
   public int width;
   public int height;
   /** Top-left corner on screen. */
   public int x;
   public int y;
   /** Horizontal anchor shift that callers add to x (0 for whole frames). */
   public int offsetX;
   private int frame;
   private boolean flip;

   public Sprite(Image img, int cols, int rows) {
      this.image = img;
      this.cols = cols;
      this.width = img.getWidth() / cols;
      this.height = img.getHeight() / rows;
      this.offsetX = 0;
   }

   public final void setOffset(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /** Frames are numbered left to right, then top to bottom. */
   public final void setFrame(int frame) {
      this.frame = frame;
   }

   /** true draws the frame mirrored left to right. */
   public final void setFlip(boolean flip) {
      this.flip = flip;
   }

   public final void paint(Graphics g) {
      g.drawRegion(this.image, this.frame % this.cols * this.width, this.frame / this.cols * this.height, this.width, this.height,
            this.flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            this.x, this.y, Graphics.TOP | Graphics.LEFT);
   }

   public final void release() {
      this.image = null;
   }
}
