// Animator: the ball trajectory; a straight ground path (moveTo) or a lob (lobTo), stepped once a frame by Cursor.
package unnamed;

public final class Animator {
   /** Frames of motion left; 0 or less means the ball is still. */
   public int framesLeft = 0;
   /** Set by BattleScreen: 1 after a pickup or a pass, 0 when reset. */
   public int mode = 0;
   /** True while the current path is a lob. */
   public boolean lob = false;
   private int[] from = new int[3];
   private int[] to = new int[3];
   private int total = 0;
   private int height = 0;
   /** Sideways bend at mid path (board units, + to the left of the travel direction). */
   private int bend = 0;
   private boolean curl = false;

   /**
    * Ground path from `from` to `to` at `speed` units a frame; height goes linearly from from[1] to to[1].
    * curl bends the path sideways like a lob with spin. The ball rests at `to` at the end (every caller passes
    * stop = true).
    */
   public final void moveTo(int[] from, int[] to, int speed, boolean curl, boolean stop) {
      this.start(from, to, speed);
      this.lob = false;
      this.height = 0;
      this.curl = curl;
      this.bend = this.distance() / 30;
   }

   /**
    * Lob from `from` to `to` peaking `height` above the straight line, at `speed` units a frame along the ground.
    * angle: 90 flies straight, 60 bends to +x side of the travel, 120 to the other (by (90 - angle) / 900 of
    * the distance). The bend applies when curl is set or when Cursor passes its spin. aim, if given, receives
    * the landing point.
    */
   public final void lobTo(int[] from, int[] to, int height, int angle, boolean curl, int[] aim, int speed) {
      this.start(from, to, speed);
      this.lob = true;
      this.height = height;
      this.curl = curl;
      this.bend = (90 - angle) * this.distance() / 900;
      if(aim != null)
         System.arraycopy(to, 0, aim, 0, 3);
   }

   /** Move pos one frame along the path; spin asks for the bend. */
   public final void step(int[] pos, boolean spin) {
      if(this.framesLeft <= 0)
         return;
      this.framesLeft--;
      int k = this.total - this.framesLeft;
      for(int i = 0; i < 3; i++)
         pos[i] = this.from[i] + (this.to[i] - this.from[i]) * k / this.total;
      // 4k(n-k)/n^2 is 0 at both ends and 1 at mid path.
      int arc = 4 * k * (this.total - k);
      int sq = this.total * this.total;
      if(this.lob)
         pos[1] += this.height * arc / sq;
      if((this.curl || spin) && this.bend != 0) {
         int len = this.distance();
         if(len > 0) {
            int off = this.bend * arc / sq;
            pos[0] += -(this.to[2] - this.from[2]) * off / len;
            pos[2] += (this.to[0] - this.from[0]) * off / len;
         }
      }
   }

   /** Stop the motion where the ball is. */
   public final void stop() {
      this.framesLeft = 0;
   }

   public final void release() {
      this.from = null;
      this.to = null;
   }

   private void start(int[] from, int[] to, int speed) {
      System.arraycopy(from, 0, this.from, 0, 3);
      System.arraycopy(to, 0, this.to, 0, 3);
      this.total = Math.max(1, this.distance() / speed);
      this.framesLeft = this.total;
   }

   /** Ground distance of the current path. */
   private int distance() {
      long dx = this.to[0] - this.from[0];
      long dz = this.to[2] - this.from[2];
      return (int)Math.sqrt(dx * dx + dz * dz);
   }
}
