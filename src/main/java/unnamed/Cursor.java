// Cursor: the ball; its holder, flight (through Animator), pickups at the end of a pass, shot outcomes and restarts.
package unnamed;

public final class Cursor {
   /** Ball offset from its holder's feet per facing (0 toward z-, 1 toward z+, 2 +x, 3 -x). */
   public static final int[][] ballOffsets = new int[][] {{0, 0, -80}, {0, 0, 80}, {80, 0, 0}, {-80, 0, 0}};
   /** Goal mouth: posts at x 4500 and 5700, bar at 500, net 180 deep (BattleScreen.goalSize). */
   private static final int POST_LEFT = BattleScreen.boardSize[0] / 2 - BattleScreen.goalSize[0] / 2;
   private static final int POST_RIGHT = BattleScreen.boardSize[0] / 2 + BattleScreen.goalSize[0] / 2;
   private static final int BAR = BattleScreen.goalSize[1];
   private static final int NET = BattleScreen.goalSize[2];

   public int[] position = new int[3];
   /** Holder, or last piece to kick; -1 none. */
   public byte index = -1;
   /** Team in possession, -1 none. */
   public byte holderTeam = -1;
   /** Last-touch / restart / scoring team. */
   public byte team = 0;
   /**
    * 0 loose, 1 lofted shot, 2 ground shot, 3-5 and 9 still, 6 held by index, 7 pass or kick in flight,
    * 8 dead ball (out or restart).
    */
   public byte mode = 0;
   /** Holder's action, stored by follow. */
   public int holderAction = 0;
   /** Pass receiver, -1 none. */
   public int receiver = -1;
   /** 0 none, 1 keeper caught a ground shot, 2 keeper caught a lob, 3 goal, 4 goal kick, 5 keeper tipped it out. */
   public byte restartType = 0;
   public boolean restartPending = false;
   /** The ball hit something this frame (BattleScreen plays the hit sound, then calls clearHit). */
   public boolean hitPending = false;
   /** Ball live at someone's feet; false after a kick. */
   public boolean active = false;
   public boolean visible = true;
   /** The ball has left a foot (shot or pass in flight); keepers react to it. */
   public boolean released = false;
   /** A lob has landed once. */
   public boolean bounced = false;
   public boolean lofted = false;
   /** Control goes to the pass receiver. */
   public boolean canSelect = false;
   /** Ball stuck to its holder. */
   public boolean atFeet = false;
   /** Shot kind: 2 saved, 3 on target, 4 off target. */
   public byte shotResult = 0;
   /** Curl on a shot's flight. */
   public boolean spin = false;
   /** Landing point of the last lob. */
   public int[] aimPoint = new int[3];
   public int offset = 0;
   public boolean restarted = false;
   /** Half extents {x, z} for pickup overlap. */
   public int[] size = new int[] {60, 60};
   private Animator motion;

   public Cursor(int[] start, Animator motion) {
      System.arraycopy(start, 0, this.position, 0, 3);
      this.motion = motion;
   }

   /** Put the ball at a point. */
   public final void putAt(int[] p) {
      System.arraycopy(p, 0, this.position, 0, 3);
   }

   /** The team that takes the restart; side is the line it is taken from (2 or 3). */
   public final void setSide(byte team, int side) {
      this.team = team;
   }

   public final void setActive(boolean a) {
      this.active = a;
   }

   /** Squared ground (x, z) distance. */
   public static int distanceSq(int[] a, int[] b) {
      int dx = a[0] - b[0];
      int dz = a[2] - b[2];
      return dx * dx + dz * dz;
   }

   /** Ball at rest: no flight left. */
   public final boolean isReady() {
      return this.motion.framesLeft <= 0;
   }

   /** Keep the ball at the holder's feet; a loose or flying ball does not follow the last kicker. */
   public final void follow(int[] pos, byte facing, int action) {
      if(this.mode != 6)
         return;
      this.position[0] = pos[0] + ballOffsets[facing][0];
      this.position[1] = 0;
      this.position[2] = pos[2] + ballOffsets[facing][2];
      this.holderAction = action;
      this.atFeet = true;
   }

   /**
    * Pass to a receiver: along the ground when it waits for a ground ball, else lofted. goesAstray: the pass goes
    * astray by up to 500 units and the ball ends loose.
    */
   public final void passTo(Piece p, int idx, boolean ground, boolean goesAstray) {
      int[] to = new int[] {p.position[0], 0, p.position[2]};
      if(goesAstray) {
         to[0] += GameCanvas2.randomInt(1001) - 500;
         to[2] += GameCanvas2.randomInt(1001) - 500;
         this.receiver = -1;
      } else
         this.receiver = idx;
      this.canSelect = p.side == 0;
      if(ground)
         this.motion.moveTo(this.position, to, 300, false, true);
      else
         this.motion.lobTo(this.position, to, this.groundDistance(to) / 5, 90, false, this.aimPoint, 250);
      this.kick(!ground);
   }

   /** Throw to receiver idx standing at pos. */
   public final void throwTo(int[] pos, int idx) {
      this.receiver = idx;
      this.canSelect = false;
      this.motion.lobTo(this.position, new int[] {pos[0], 0, pos[2]}, this.groundDistance(pos) / 6, 90, false, this.aimPoint, 200);
      this.kick(true);
   }

   /**
    * Kick from the kicker at `from` toward facing dir with nobody to receive: short = 2000 along the ground,
    * else a 4500 lob; rebound (a shot off a blocker) = 800 along the ground.
    */
   public final void launchFrom(int[] from, byte dir, boolean shortKick, boolean rebound) {
      int length = rebound ? 800 : (shortKick ? 2000 : 4500);
      this.position[0] = from[0] + ballOffsets[dir][0];
      this.position[2] = from[2] + ballOffsets[dir][2];
      int[] to = new int[] {this.position[0] + ballOffsets[dir][0] * length / 80, 0, this.position[2] + ballOffsets[dir][2] * length / 80};
      this.receiver = -1;
      this.canSelect = false;
      if(shortKick || rebound)
         this.motion.moveTo(this.position, to, rebound ? 200 : 300, false, true);
      else
         this.motion.lobTo(this.position, to, length / 5, 90, false, this.aimPoint, 250);
      this.kick(!shortKick && !rebound);
   }

   /** Is the ball past an end line inside the goal mouth and under the bar? */
   public final boolean isGoal() {
      return (this.position[2] < 0 || this.position[2] > BattleScreen.boardSize[1])
            && this.position[0] >= POST_LEFT && this.position[0] <= POST_RIGHT && this.position[1] <= BAR;
   }

   /** The ball went out over an end line: it stops there. */
   public final void setOut(boolean out) {
      if(out)
         this.motion.stop();
   }

   public final void clearHit() {
      this.hitPending = false;
   }

   public final void stop() {
      this.motion.stop();
   }

   /** Back to a plain loose ball, keeping its place, holder and team. */
   public final void reset() {
      this.motion.stop();
      this.mode = 0;
      this.restartType = 0;
      this.restartPending = false;
      this.hitPending = false;
      this.released = false;
      this.bounced = false;
      this.lofted = false;
      this.canSelect = false;
      this.receiver = -1;
      this.position[1] = 0;
   }

   /** One frame: move along the flight, then settle what the ball reached. */
   public final void update(Piece[] pieces) {
      if(this.motion.framesLeft > 0) {
         boolean wasIn = this.onPitch();
         this.released = true;
         this.motion.step(this.position, this.spin && (this.mode == 1 || this.mode == 2));
         if(this.motion.lob && !this.bounced && this.motion.framesLeft <= 0) {
            this.bounced = true;
            this.hitPending = true;
         }
         boolean out = wasIn && !this.onPitch();
         if(this.mode == 1 || this.mode == 2) {
            this.updateShot(out);
            return;
         }
         if(out) {
            // BattleScreen sees the crossing this frame and restarts play; the ball stays just past the line.
            this.motion.stop();
            return;
         }
      }
      if(this.motion.framesLeft > 0 || this.mode != 7)
         return;
      // End of a pass or kick: the receiver takes it if he is there, otherwise it lies loose.
      if(this.receiver != -1 && !pieces[this.receiver].inactive
            && distanceSq(this.position, pieces[this.receiver].position) <= 400 * 400) {
         this.index = (byte)this.receiver;
         this.holderTeam = pieces[this.receiver].side;
         this.team = this.holderTeam;
         this.mode = 6;
         this.active = true;
         this.released = false;
         this.follow(pieces[this.receiver].position, pieces[this.receiver].facing, pieces[this.receiver].getKind());
      } else {
         this.mode = 0;
         this.holderTeam = -1;
         this.position[1] = 0;
      }
      this.receiver = -1;
   }

   public final void release() {
      this.motion = null;
      this.position = null;
      this.aimPoint = null;
      this.size = null;
   }

   /** A shot (mode 1 lofted, 2 ground) reached its end or a line: goal, save, tip over or goal kick by kind. */
   private void updateShot(boolean out) {
      if(this.shotResult == 4) {
         if(out || this.motion.framesLeft <= 0)
            this.deadBall((byte)4);
         return;
      }
      if(this.motion.framesLeft > 0)
         return;
      boolean far = this.position[2] > BattleScreen.boardSize[1] / 2;
      if(this.shotResult == 3) {
         // Into the net.
         this.position[2] = far ? BattleScreen.boardSize[1] + NET / 2 : -NET / 2;
         this.deadBall((byte)3);
         return;
      }
      this.hitPending = true;
      if(this.mode == 1 && this.position[1] >= 300) {
         // Too high to hold: the keeper tips it over the bar, wide of the post, for a corner.
         this.position[1] = BAR + 50;
         int[] to = new int[] {this.position[0] <= BattleScreen.boardSize[0] / 2 ? POST_LEFT - 300 : POST_RIGHT + 300,
               BAR + 150, far ? BattleScreen.boardSize[1] + 600 : -600};
         this.motion.moveTo(this.position, to, 200, false, true);
         this.restartType = 5;
         this.mode = 7;
         return;
      }
      this.deadBall(this.mode == 2 ? (byte)1 : (byte)2);
   }

   /** The ball stops dead: type as restartType (1 also when a keeper takes a soft ball, CardSlot). */
   public final void deadBall(byte type) {
      this.motion.stop();
      this.mode = 8;
      this.restartType = type;
      this.restartPending = true;
      this.active = false;
   }

   /** Common start of a pass, throw or kick. */
   private void kick(boolean lob) {
      this.lofted = lob;
      this.released = true;
      this.bounced = false;
      this.atFeet = false;
      this.active = false;
      this.restartType = 0;
      this.restarted = false;
   }

   private boolean onPitch() {
      return this.position[0] >= 0 && this.position[0] <= BattleScreen.boardSize[0]
            && this.position[2] >= 0 && this.position[2] <= BattleScreen.boardSize[1];
   }

   private int groundDistance(int[] to) {
      return (int)Math.sqrt(distanceSq(this.position, to));
   }
}
