// Board: the match camera; glides to or locks onto a point of the pitch and gives Track the view offset in screen px.
package unnamed;

public final class Board {
   /** Followed point in board units (the view centre); read for the edge arrows. */
   public int[] position = new int[3];
   /** 0 hold the view, 1 glide to the target, 3 lock onto the target every frame. */
   public byte mode = 0;
   private Track track;
   /** View centre in screen px: [0] x, [1] depth minus height. */
   private int[] center = new int[2];
   private int[] half = new int[2];
   private int[] margin = new int[] {50, 35};
   private int[] target;
   private int[] step = new int[2];

   public Board(Track track, int halfW, int halfH) {
      this.track = track;
      this.half[0] = halfW;
      this.half[1] = halfH;
      // Layout 0 lets the view go 20 px further past the side lines (Track.initSprites widens its scroll limit the same way).
      if(track.mode == 0)
         this.margin[0] += 20;
      this.center[0] = track.pitchSize[0] / 2;
      this.center[1] = track.pitchSize[1] / 2;
      this.syncPosition();
   }

   /** Left (axis 0) or top (axis 1) edge of the view in screen px. */
   public final int getOffset(int axis) {
      return this.center[axis] - this.half[axis];
   }

   /** Follow p: lock onto it at once, or glide to it first and then lock. */
   public final void follow(int[] p, boolean lock) {
      this.target = p;
      this.mode = lock ? (byte)3 : (byte)1;
   }

   public final void setMode(byte m) {
      this.mode = m;
   }

   public final void update() {
      if(this.mode == 3) {
         this.center[0] = this.screenX(this.target);
         this.center[1] = this.screenY(this.target);
      } else if(this.mode == 1) {
         int tx = this.screenX(this.target);
         int ty = this.screenY(this.target);
         // Depth moves 50 px a frame and x is scaled so that both axes arrive together.
         this.step[1] = 50;
         if(ty != this.center[1])
            this.step[0] = Math.abs(this.step[1] * (tx - this.center[0]) / (ty - this.center[1]));
         else
            this.step[0] = 50;
         if(Math.abs(tx - this.center[0]) <= this.step[0] && Math.abs(ty - this.center[1]) <= this.step[1]) {
            this.center[0] = tx;
            this.center[1] = ty;
            this.mode = 3;
         } else {
            this.center[0] += this.approach(tx - this.center[0], this.step[0]);
            this.center[1] += this.approach(ty - this.center[1], this.step[1]);
         }
      }
      this.center[0] = Math.max(-this.margin[0], Math.min(this.track.pitchSize[0] + this.margin[0], this.center[0]));
      this.center[1] = Math.max(-this.margin[1], Math.min(this.track.pitchSize[1] + this.margin[1], this.center[1]));
      this.syncPosition();
   }

   public final void release() {
      this.track = null;
      this.target = null;
      this.center = null;
      this.half = null;
      this.step = null;
      this.margin = null;
   }

   private int approach(int d, int s) {
      if(d > s)
         return s;
      if(d < -s)
         return -s;
      return d;
   }

   private int screenX(int[] p) {
      return p[0] / Track.scale[0];
   }

   /** Screen y: depth minus height, so a raised point is drawn higher up. */
   private int screenY(int[] p) {
      return p[2] / Track.scale[2] - p[1] / Track.scale[1];
   }

   private void syncPosition() {
      this.position[0] = this.center[0] * Track.scale[0];
      this.position[1] = 0;
      this.position[2] = this.center[1] * Track.scale[2];
   }
}
