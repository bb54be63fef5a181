// Piece: an outfield player (movement, key control, AI, actions, stats and cards).
package unnamed;

import javax.microedition.lcdui.Canvas;

public class Piece {
   /** Direction keys in applyKey index order: up, down, left, right, 1, 3, 7, 9. */
   public static final int[] KEY_CODES = new int[]{-1, -2, -3, -4, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9};
   /** x and z step of each key of KEY_CODES (up is toward z-, left toward x-). */
   private static final int[] KEY_DX = new int[]{0, 0, -1, 1, -1, 1, -1, 1};
   private static final int[] KEY_DZ = new int[]{-1, 1, 0, 0, -1, -1, 1, 1};
   /** Kit colours per kit index; each replaces the colour of the same place in teamTags. */
   public static final int[][] teamColors = new int[][]{{0x1E50E6}, {0xF0F0F0}, {0xE02020}, {0xF0C810}};
   /** Colour keys of a kit: the placeholder tiles are flat 0xFF0000. */
   public static final int[][] teamTags = new int[][]{{0xFF0000}, {0xFF0000}, {0xFF0000}, {0xFF0000}};
   /** Skin colour per light variant (stateTags replace stateKeys). */
   public static final int[][] stateTags = new int[][]{{0xFFC090}, {0xB08060}};
   public static final int[][] stateKeys = new int[][]{{0xFFC090}, {0xFFC090}};
   /** Fixed group: outlines stay black. */
   public static final int[][] levelColors = new int[][]{{0x000000}};
   public static final int[][] levelKeys = new int[][]{{0x000000}};
   static int created = 0;

   public int index;
   public byte side;
   public boolean visible = true;
   public byte attackDirection;
   public byte formationRank;
   public int[] position;
   public int[] lastPos;
   public int[] homePosition;
   public int[] destination;
   public int[] size = new int[]{100, 150};
   public int[] extent = new int[]{250, 300};
   public int[] anchor = new int[]{0, 0};
   public int[] frameSize = new int[]{450, 600};
   public int radius = 100;
   public byte facing;
   public byte heading;
   public byte lookDirection;
   public byte actionB = 14;
   public byte actionC = 13;
   public int frameCount;
   public byte savedAction = -1;
   public int speed;
   public boolean autoMove;
   public boolean controlled;
   public boolean stepped;
   public boolean canMove = true;
   public boolean[] blocked = new boolean[3];
   public boolean flagged;
   public String name;
   public int number;
   public int playerId;
   public boolean inactive;
   public boolean pendingShot;
   public int variant;
   protected int[] row;
   protected int cards;
   private byte action;
   private byte lastFacing;
   private byte sideDir;
   private byte layer;
   private byte drillRole;
   private int[] prevPos;
   private int[] target;
   private int keyMask;
   private boolean moving;
   private boolean hasBall;
   private boolean carrying;
   private int dodge;

   public Piece(int[] home, byte rank, byte attackDirection, int[] zoneSize, int[] zoneOrigin, int[] tableRow, String name, boolean[] flags) {
      this.homePosition = new int[]{home[0], home[1], home[2]};
      this.position = new int[3];
      this.lastPos = new int[3];
      this.prevPos = new int[3];
      this.destination = new int[3];
      this.formationRank = rank;
      this.attackDirection = attackDirection;
      this.row = tableRow;
      this.name = name;
      this.playerId = tableRow[0];
      this.number = created % 10 + 2;
      ++created;
      this.setSpeed(2);
      this.reset();
   }

   // ---- heading history (Track) ----

   public final byte getLastFacing() {
      return this.lastFacing;
   }

   public final void syncLastFacing() {
      this.lastFacing = this.facing;
   }

   public final void setLastFacing(byte f) {
      this.lastFacing = f;
   }

   public final void setFacing(byte f) {
      this.facing = f;
      this.heading = f;
   }

   public final void faceToward(int[] p) {
      int dx = p[0] - this.position[0];
      int dz = p[2] - this.position[2];
      if(dx == 0 && dz == 0) {
         return;
      }
      if(Math.abs(dz) >= Math.abs(dx)) {
         this.setFacing(dz < 0 ? (byte)0 : (byte)1);
      } else {
         this.setFacing(dx > 0 ? (byte)2 : (byte)3);
      }
   }

   // ---- actions ----

   public void setAction(byte a) {
      if(a != this.action) {
         this.frameCount = 0;
      }
      if(a == 3 && this.side == 1) {
         this.pendingShot = true;
      }
      this.action = a;
   }

   /** Sidestep: action a toward facing dir 2 (+x) or 3 (-x). */
   public final void setAction(byte a, byte dir) {
      this.setAction(a);
      this.sideDir = dir;
   }

   public final byte getKind() {
      return this.action;
   }

   public final void restore(byte a) {
      if(a != -1) {
         this.setAction(a);
         this.savedAction = -1;
      }
   }

   public final void clearPendingShot() {
      this.pendingShot = false;
   }

   public final void setRole(byte r) {
      this.drillRole = r;
   }

   public final void setLayer(byte l) {
      this.layer = l;
   }

   /** Back to the home spot, idle, before a new lay-out. Pieces out of play stay parked. */
   public void reset() {
      if(!this.inactive) {
         this.copy(this.homePosition, this.position);
      }
      this.copy(this.position, this.lastPos);
      this.copy(this.position, this.prevPos);
      this.copy(this.position, this.destination);
      this.action = 0;
      this.frameCount = 0;
      this.target = null;
      this.setFacing(this.attackDirection == 1 ? (byte)0 : (byte)1);
      this.lastFacing = this.facing;
      this.flagged = false;
      this.moving = false;
      this.stepped = false;
      this.hasBall = false;
      this.carrying = false;
      this.dodge = 0;
      this.savedAction = -1;
      this.blocked[0] = this.blocked[1] = this.blocked[2] = false;
   }

   public void release() {
      this.position = null;
      this.lastPos = null;
      this.prevPos = null;
      this.homePosition = null;
      this.destination = null;
      this.target = null;
      this.row = null;
      this.name = null;
   }

   // ---- placing ----

   public final void setPosition(int[] p) {
      this.copy(p, this.position);
      this.copy(p, this.lastPos);
      this.copy(p, this.prevPos);
   }

   public final void setCoordinate(int axis, int v) {
      this.position[axis] = v;
      this.lastPos[axis] = v;
      this.prevPos[axis] = v;
   }

   /** Lunge target: approach() then runs there. */
   public final void moveTo(int[] p) {
      this.copy(p, this.destination);
      this.target = this.destination;
   }

   public final void setTarget(int[] p) {
      this.target = new int[]{p[0], p[1], p[2]};
   }

   /** Hold where he stands, the point kept as the walk target. */
   public final void setAnchor(int[] p) {
      this.halt();
      this.setTarget(p);
   }

   public final void halt() {
      this.target = null;
      this.moving = false;
      this.copy(this.position, this.lastPos);
      if(this.action == 1) {
         this.setAction((byte)0);
      }
   }

   public final boolean isMoving() {
      return this.moving;
   }

   public final boolean isActive() {
      return !this.inactive;
   }

   /** Speed band 0..5 to units per frame. */
   public final void setSpeed(int level) {
      this.speed = 60 + level * 6;
   }

   // ---- walking ----

   public final boolean approach(int[] look) {
      return this.approach(look, this.action == 29 ? this.speed * 2 : this.speed);
   }

   /** Step toward the walk target (the look point when none), face look; true on arrival. */
   public final boolean approach(int[] look, int step) {
      int[] t = this.target == null ? look : this.target;
      boolean done = this.walk(t[0], t[2], step);
      this.faceToward(look);
      return done;
   }

   public final boolean approach(int[] look, int stepX, int stepZ) {
      int[] t = this.target == null ? look : this.target;
      int dx = Math.max(-stepX, Math.min(stepX, t[0] - this.position[0]));
      int dz = Math.max(-stepZ, Math.min(stepZ, t[2] - this.position[2]));
      this.stepBy(dx, dz);
      this.faceToward(look);
      return this.position[0] == t[0] && this.position[2] == t[2];
   }

   public final boolean arriveAt(int[] p) {
      this.setTarget(p);
      boolean done = this.walk(p[0], p[2], this.speed);
      if(!done) {
         this.faceToward(p);
      }
      this.runPose(!done);
      return done;
   }

   public final void moveToward(int[] look) {
      this.moveToward(look, this.speed);
   }

   public final void moveToward(int[] look, int step) {
      int[] t = this.target == null ? look : this.target;
      boolean done = this.walk(t[0], t[2], step);
      this.faceToward(done ? look : t);
      this.runPose(!done);
   }

   public final boolean hasReached(int[] p) {
      return Math.abs(p[0] - this.position[0]) <= this.radius && Math.abs(p[2] - this.position[2]) <= this.radius;
   }

   /** Walk to the target facing the ball. */
   public final void follow(int[] look, int step) {
      int[] t = this.target == null ? this.position : this.target;
      boolean done = this.walk(t[0], t[2], step);
      this.faceToward(look);
      this.runPose(!done);
   }

   public final void followTarget(int[] p) {
      boolean done = this.walk(p[0], p[2], this.speed);
      this.faceToward(p);
      this.runPose(!done);
   }

   // ---- per-frame control (state 11) ----

   public void applyKey(byte keyIndex, int keyStates, boolean down) {
      if(down) {
         this.keyMask |= 1 << keyIndex;
      } else {
         this.keyMask &= ~(1 << keyIndex);
         // The last direction let go stops the run that a released FIRE kept going.
         if(this.keyMask == 0) {
            this.flagged = false;
         }
      }
   }

   /** Controlled piece: run by the keys. Otherwise dodge sideways away from p. */
   public final void steer(int[] p, int mode) {
      if(this.controlled) {
         this.runKeys();
      } else if(p.length > 2) {
         this.dodge = this.position[0] >= p[0] ? 1 : -1;
      }
   }

   public final void move(int possTeam, boolean auto) {
      this.runKeys();
   }

   /** AI for actions 0-2. True when a chaser reached the ball. */
   public final boolean think(boolean isHolder, int possTeam, int[] ball, int band, int[] line, int[] leader, boolean ballHeld, boolean isBlocker) {
      this.flagged = false;
      if(this.drillRole == 1) {
         return false;
      }
      int tx;
      int tz;
      int step = this.speed;
      boolean chase = false;
      if(isHolder) {
         // With the ball at his feet inside the user's auto-shot window (within 844 of the goal line,
         // x in the centre band) a CPU holder shoots; releaseShot rolls the shot (pendingShot).
         int toLine = this.attackDirection == 1 ? this.position[2] : BattleScreen.boardSize[1] - this.position[2];
         if(ballHeld && this.side == 1 && toLine < BattleScreen.GOAL_AREA_SIZE[1] && Math.abs(this.position[0] - BattleScreen.boardSize[0] / 2) <= BattleScreen.GOAL_AREA_SIZE[0] / 2) {
            this.setAction((byte)3);
            return false;
         }
         tz = this.attackDirection == 1 ? 0 : BattleScreen.boardSize[1];
         tx = this.position[0] + (BattleScreen.boardSize[0] / 2 - this.position[0]) / 8 + this.dodge * 400;
         step = step * 85 / 100;
         this.dodge = 0;
      } else if(isBlocker || possTeam != this.side && distSq(ball, this.position) < 1500 * 1500) {
         tx = ball[0];
         tz = ball[2];
         chase = true;
      } else {
         tx = this.homePosition[0] + (ball[0] - BattleScreen.boardSize[0] / 2) / 3;
         tz = line[line.length - 1] + this.homePosition[2] - (this.attackDirection == 1 ? BattleScreen.boardSize[1] / 2 : 0);
      }
      tx = Math.max(200, Math.min(BattleScreen.boardSize[0] - 200, tx));
      tz = Math.max(200, Math.min(BattleScreen.boardSize[1] - 200, tz));
      int dx = tx - this.position[0];
      int dz = tz - this.position[2];
      boolean there = dx * dx + dz * dz <= 60 * 60;
      if(!there) {
         this.walk(tx, tz, step);
         if(!isHolder || Math.abs(dz) >= Math.abs(dx)) {
            this.faceToward(new int[]{tx, 0, tz});
         }
      } else if(!isHolder) {
         this.faceToward(ball);
      }
      this.runPose(!there);
      // A held ball lies 80 in front of its holder, whose body stops a chaser a step outside both
      // boxes: there he has reached it, and the screen sets him against the holder to tackle.
      int reach = ballHeld && possTeam != this.side ? 2 * this.size[1] + 80 + step : 150;
      return chase && distSq(ball, this.position) <= reach * reach;
   }

   public final void track(int[] ball) {
      if(this.action == 0 && !this.hasBall && !this.controlled) {
         this.faceToward(ball);
      }
      this.lookDirection = this.facing;
   }

   /** Busy in an action: no walking this frame. */
   public final void idle(boolean a, boolean b, boolean c) {
      this.copy(this.position, this.lastPos);
   }

   public final void setHasBall(boolean b) {
      this.hasBall = b;
   }

   public final void setCarrying(boolean b) {
      this.carrying = b;
   }

   /** Apply the frame: take the (clamped) tentative position, run the sidestep. */
   public final void commit() {
      this.copy(this.lastPos, this.position);
      if(this.action == 13 || this.action == 14) {
         this.position[0] += this.sideDir == 2 ? 30 : -30;
         this.copy(this.position, this.lastPos);
         if(++this.frameCount >= 6) {
            this.setAction((byte)0);
         }
      }
      this.copy(this.position, this.prevPos);
      // Moving is a run of the controlled piece: a teammate who walked by himself until FIRE handed
      // him the control (the receiver of a long pass) is not kept running on the released key.
      this.moving = this.stepped && this.controlled;
      this.stepped = false;
      this.controlled = false;
      this.carrying = false;
   }

   // ---- collisions (BattleScreen.updatePiece) ----

   public final void setBlocked(boolean x, boolean y, boolean z) {
      this.blocked[0] = x;
      this.blocked[1] = y;
      this.blocked[2] = z;
   }

   public final void settle() {
      this.setBlocked(false, false, false);
   }

   public final void undoMove() {
      this.copy(this.prevPos, this.lastPos);
      this.copy(this.prevPos, this.position);
   }

   /** Blocked by a neighbour: the step along the length is taken back. */
   public final void setCollision(int step, boolean hit) {
      if(hit) {
         this.lastPos[2] = this.prevPos[2];
         this.position[2] = this.prevPos[2];
      }
   }

   /** Stick to the ball holder, just in front of him. */
   public final void attachTo(int[] pos, byte dir, int[] holderSize) {
      int x = pos[0];
      int z = pos[2];
      switch(dir) {
      case 0:
         z -= holderSize[1] + this.size[1];
         break;
      case 1:
         z += holderSize[1] + this.size[1];
         break;
      case 2:
         x += holderSize[0] + this.size[0];
         break;
      default:
         x -= holderSize[0] + this.size[0];
         break;
      }
      this.lastPos[0] = this.position[0] = x;
      this.lastPos[2] = this.position[2] = z;
   }

   // ---- card data ----

   public final String getLabel(int i) {
      return this.name;
   }

   public final int getCards() {
      return this.cards;
   }

   public final int getSkill(int i) {
      return this.row[i];
   }

   /** Booking: true for a first card, false when it is the second (sent off). */
   public final boolean book() {
      ++this.cards;
      return this.cards < 2;
   }

   public final int[] snapshot() {
      return new int[]{this.playerId, this.cards};
   }

   /** Swap card data (position swap in the line-up). */
   public final void swapPlayer(Piece other) {
      int[] r = this.row;
      this.row = other.row;
      other.row = r;
      String n = this.name;
      this.name = other.name;
      other.name = n;
      int v = this.number;
      this.number = other.number;
      other.number = v;
      v = this.playerId;
      this.playerId = other.playerId;
      other.playerId = v;
      v = this.cards;
      this.cards = other.cards;
      other.cards = v;
   }

   /** A substitute comes on: his stats row, name and shirt number. */
   public final void bringOn(int[] row, int shirt) {
      this.row = row;
      this.name = GameCanvas2.getText("PN" + row[0]);
      this.playerId = row[0];
      this.number = shirt;
      this.cards = 0;
   }

   public final int pickFrame(int i) {
      return 0;
   }

   public final boolean hasCard(int j) {
      return false;
   }

   // ---- helpers ----

   private void runKeys() {
      if(this.action != 0 && this.action != 1 && this.action != 13 && this.action != 14) {
         return;
      }
      int dx = 0;
      int dz = 0;
      for(int m = 0; m < KEY_CODES.length; ++m) {
         if((this.keyMask >> m & 1) == 1) {
            dx += KEY_DX[m];
            dz += KEY_DZ[m];
         }
      }
      dx = Math.max(-1, Math.min(1, dx));
      dz = Math.max(-1, Math.min(1, dz));
      if(dx == 0 && dz == 0 && this.flagged) {
         dz = this.facing == 0 ? -1 : this.facing == 1 ? 1 : 0;
         dx = this.facing == 2 ? 1 : this.facing == 3 ? -1 : 0;
      }
      if(dx == 0 && dz == 0) {
         if(this.action == 1) {
            this.setAction((byte)0);
         }
         return;
      }
      int step = this.speed + 20;
      if(this.hasBall) {
         step = step * 85 / 100;
      }
      if(dx != 0 && dz != 0) {
         step = step * 7 / 10;
      }
      this.stepBy(dx * step, dz * step);
      if(dz != 0) {
         this.setFacing(dz < 0 ? (byte)0 : (byte)1);
      } else {
         this.setFacing(dx > 0 ? (byte)2 : (byte)3);
      }
      if(this.action == 0) {
         this.setAction((byte)1);
      }
   }

   /** Idle and run poses follow the walking; other actions are left alone. */
   private void runPose(boolean walking) {
      if(walking && this.action == 0) {
         this.setAction((byte)1);
      } else if(!walking && this.action == 1) {
         this.setAction((byte)0);
      }
   }

   /** One step of at most step units toward (tx, tz); true when there. */
   private boolean walk(int tx, int tz, int step) {
      int dx = tx - this.position[0];
      int dz = tz - this.position[2];
      if(dx * dx + dz * dz <= step * step) {
         this.stepBy(dx, dz);
         return true;
      }
      double d = Math.sqrt((double)dx * dx + (double)dz * dz);
      this.stepBy((int)(dx * step / d), (int)(dz * step / d));
      return false;
   }

   private void stepBy(int dx, int dz) {
      this.copy(this.position, this.prevPos);
      this.position[0] += dx;
      this.position[2] += dz;
      this.copy(this.position, this.lastPos);
      if(dx != 0 || dz != 0) {
         this.stepped = true;
      }
   }

   private void copy(int[] from, int[] to) {
      to[0] = from[0];
      to[1] = from[1];
      to[2] = from[2];
   }

   private static int distSq(int[] a, int[] b) {
      int dx = a[0] - b[0];
      int dz = a[2] - b[2];
      return dx * dx + dz * dz;
   }
}
