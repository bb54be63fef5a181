// Indicator: an animated pitch sprite (player, keeper or ball) with a ground shadow, placed by three axes.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Indicator {
   private Sprite image;
   private Sprite shadowImage;
   private boolean flip;
   /** Frame sequence: image frame numbers played in order. */
   private int[] frameSequence;
   /** Position in the frame sequence. */
   public int frame;
   /** Sequence step per update: 1 forward, 0 still. */
   private byte direction;
   /** 0 for moving poses, 1 while an action is shown (set by Track). */
   public byte layer;
   /** Last kind given to setType. */
   public byte type = -1;
   /** Last facing given to setType. */
   private byte facing = -1;
   public byte pieceState;
   public Indicator shadow;
   /** 0 screen x (left edge), 1 height above the ground, 2 screen y of the ground-level top edge. */
   private final int[] axes = new int[3];

   /** frameCount: frames in img, played in order until setSequence gives a sequence. */
   public Indicator(Sprite img, int frameCount, byte layer, byte direction, Sprite shadowImage) {
      this.image = img;
      this.layer = layer;
      this.direction = direction;
      this.shadowImage = shadowImage;
      this.frameSequence = new int[frameCount];
      for (int i = 0; i < frameCount; i++) {
         this.frameSequence[i] = i;
      }
   }

   /** A new sequence starts from its first frame; the same sequence keeps running. */
   public final void setSequence(int[] frames) {
      if (frames != this.frameSequence) {
         this.frameSequence = frames;
         this.frame = 0;
      }
   }

   public final void setDirection(byte direction) {
      this.direction = direction;
   }

   public final void setLayer(byte layer) {
      this.layer = layer;
   }

   /** Shows image img (frameCount frames) for action kind facing the given way; a new kind or facing restarts the sequence. */
   public final void setType(int kind, byte facing, Sprite img, int frameCount, boolean flip) {
      if (kind != this.type || facing != this.facing) {
         this.frame = 0;
      }
      this.type = (byte) kind;
      this.facing = facing;
      this.image = img;
      this.flip = flip;
   }

   public final int getFrameCount() {
      return this.frameSequence.length;
   }

   /** Steps forward through the sequence, wrapping at the end. */
   public final void update() {
      this.frame = (this.frame + this.direction) % this.frameSequence.length;
   }

   /** Steps backward through the sequence, wrapping at the start. */
   public final void stepBack() {
      this.frame = (this.frame - this.direction + this.frameSequence.length) % this.frameSequence.length;
   }

   public final void setFrame(int frame) {
      this.frame = frame;
   }

   /** Brings the position back into the sequence after a change to a shorter one. */
   public final void resetFrame() {
      if (this.frame >= this.frameSequence.length) {
         this.frame = 0;
      }
   }

   public final void setAxis(int a, int v) {
      this.axes[a] = v;
   }

   public final int getAxis(int a) {
      return this.axes[a];
   }

   public final int getWidth() {
      return this.image.width;
   }

   public final int getHeight() {
      return this.image.height;
   }

   /** First pass: the shadow on the ground under the feet. */
   public final void paint(Graphics g) {
      if (this.shadowImage != null) {
         this.shadowImage.setFrame(0);
         this.shadowImage.setFlip(false);
         this.shadowImage.setOffset(this.axes[0] + (this.image.width - this.shadowImage.width) / 2,
               this.axes[2] + this.image.height - this.shadowImage.height / 2);
         this.shadowImage.paint(g);
      }
   }

   /** Second pass: the body, raised by its height. */
   public final void paint(Graphics g, boolean unused) {
      this.image.setFrame(this.frameSequence[this.frame]);
      this.image.setFlip(this.flip);
      this.image.setOffset(this.axes[0], this.axes[2] - this.axes[1]);
      this.image.paint(g);
   }

   public final void release() {
      this.image = null;
      this.shadowImage = null;
      this.frameSequence = null;
      this.shadow = null;
   }
}
