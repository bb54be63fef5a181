// CardSlot: a goalkeeper on his goal line (tracking, dives and saves, penalty keys, distribution).
package unnamed;

public final class CardSlot extends Piece {
   /** Reach of the goal line either side of the centre. */
   private static final int GOAL_HALF = 800;
   /** Shots are read once the ball is this close to the line. */
   private static final int DIVE_RANGE = 1400;
   /** A ball this close to him in x, and to his line in z, is in his hands (a rolling ball covers 300 a frame). */
   private static final int REACH = 400;
   /** Below this height he holds the ball (Cursor tips higher shots over the bar). */
   private static final int HOLD_HEIGHT = 300;

   /** Keeper action drawn by Track: 0 ready, 1/2 holding low/high, 3/4/9 dives to -x, 5/6/10 dives to +x,
    * 7 restart while holding, 8 down, 11 kick out, 12 throw out. */
   public byte kind;
   /** Penalty keys: bit 0/1 high/low (fire, random), bit 2 right, bit 3 left. */
   public short keys;
   public boolean distributing;
   private final BattleScreen game;
   private int choice;
   private int timer;
   private int lastBallZ;

   public CardSlot(BattleScreen game, int[] home, byte attackDirection, int side, int[] row, String name) {
      super(home, (byte)0, attackDirection, new int[]{2 * GOAL_HALF, 500}, new int[]{home[0] - GOAL_HALF, 0}, row, name, new boolean[]{true, true});
      this.game = game;
      this.side = (byte)side;
      this.number = 1;
      --Piece.created;
      this.choice = GameCanvas2.randomInt(6);
   }

   public final void setAction(byte a) {
      this.kind = a;
      this.timer = 0;
   }

   /** Penalty save input: keyBit 0/1 height, 2 right, 3 left. */
   public final void applyKey(byte keyBit, int keyStates, boolean down) {
      if(down) {
         this.keys |= 1 << keyBit;
      } else {
         this.keys &= ~(1 << keyBit);
      }
   }

   /** Chosen dive as a goalTargets row: 0..2 high, 3..5 low; columns left (x-), centre, right (x+). */
   public final int getChoice() {
      if(this.keys == 0) {
         return this.choice;
      }
      int column = (this.keys >> 3 & 1) == 1 ? 0 : (this.keys >> 2 & 1) == 1 ? 2 : 1;
      return ((this.keys >> 1 & 1) == 1 ? 3 : 0) + column;
   }

   /** Before a set-piece lay-out; a distribution under way keeps its pose. */
   public final void reset() {
      super.reset();
      this.keys = 0;
      this.timer = 0;
      if(!this.distributing) {
         this.kind = 0;
      }
   }

   /** After a set-piece lay-out: new dive choice, no keys. */
   public final void refresh() {
      this.keys = 0;
      this.choice = GameCanvas2.randomInt(6);
      this.kind = 0;
      this.timer = 0;
   }

   public final void clear() {
      this.keys = 0;
      this.kind = 0;
      this.distributing = false;
      this.timer = 0;
   }

   public final void standAt(int[] p) {
      this.setPosition(p);
      this.kind = 0;
   }

   /** An outfield piece takes the keeper's place (line-up swap). */
   public final void takePlaceOf(Piece p) {
      this.swapPlayer(p);
   }

   public final void show() {
      this.visible = true;
   }

   /** Per frame: follow the ball along the line; while a shot is on its way to this goal, dive for it; take a soft ball that reaches him. */
   public final void update(boolean released) {
      Cursor ball = this.game.ball;
      int[] b = ball.position;
      int lineZ = this.homePosition[2];
      boolean coming = Math.abs(b[2] - lineZ) < Math.abs(this.lastBallZ - lineZ);
      this.lastBallZ = b[2];
      ++this.timer;
      if(this.distributing) {
         if(this.timer > 10) {
            this.distributing = false;
            this.kind = 0;
         }
         return;
      }
      if(this.kind == 0) {
         int tx = Math.max(this.homePosition[0] - GOAL_HALF, Math.min(this.homePosition[0] + GOAL_HALF, b[0]));
         int dx = Math.max(-40, Math.min(40, tx - this.position[0]));
         this.setCoordinate(0, this.position[0] + dx);
         this.setCoordinate(2, lineZ);
         this.setFacing(this.attackDirection == 1 ? (byte)0 : (byte)1);
         if(released && coming && (ball.mode == 1 || ball.mode == 2) && Math.abs(b[2] - lineZ) < DIVE_RANGE) {
            this.dive(b);
         } else if(released && coming && ball.mode == 7 && ball.index != -1 && this.game.pieces[ball.index].side != this.side
               && b[1] < HOLD_HEIGHT && Math.abs(b[0] - this.position[0]) <= REACH && Math.abs(b[2] - lineZ) <= REACH) {
            // A soft ball kicked by the other side (a pass or a weak kick, no shot) that reaches him is his;
            // the restart gives the ball to the keeper facing the last touch's team.
            ball.team = this.game.pieces[ball.index].side;
            ball.deadBall((byte)1);
            this.setAction((byte)1);
         }
      } else if(this.kind >= 3 && this.kind <= 6 || this.kind == 9 || this.kind == 10) {
         // Stretch toward the ball during the dive.
         int dx = Math.max(-80, Math.min(80, b[0] - this.position[0]));
         if(Math.abs(this.position[0] + dx - this.homePosition[0]) <= GOAL_HALF + 300) {
            this.setCoordinate(0, this.position[0] + dx);
         }
         if(this.timer > 40 && !released) {
            this.kind = 0;
         }
      }
   }

   /** Pick the dive: the user's keys in a penalty, otherwise where the ball is going. */
   private void dive(int[] b) {
      boolean high;
      int dir;
      if(this.keys != 0) {
         high = (this.keys >> 1 & 1) == 0;
         dir = (this.keys >> 3 & 1) == 1 ? -1 : (this.keys >> 2 & 1) == 1 ? 1 : 0;
      } else {
         high = b[1] > 200;
         int dx = b[0] - this.position[0];
         dir = Math.abs(dx) < 250 ? 0 : dx > 0 ? 1 : -1;
      }
      if(dir == 0) {
         this.setAction(high ? (byte)2 : (byte)1);
      } else if(dir > 0) {
         this.setAction(high ? (byte)6 : (byte)5);
      } else {
         this.setAction(high ? (byte)4 : (byte)3);
      }
   }
}
