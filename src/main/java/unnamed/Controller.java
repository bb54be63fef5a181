// Controller: the match state machine; runs the scripted scenes, the match clock, the drills and the shoot-out.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Controller {
   /** Camera mode the intro fade gives the board (Board: 0 = hold the view). */
   public static final byte BASE_MODE = 0;
   /** Penalty spots by defending team: [0] in front of the z = 15400 goal, [1] in front of the z = 0 goal. */
   public static final int[][] ballSpots = new int[][]{{5100, 0, 13860}, {5100, 0, 1540}};
   /** Penalty taker's spot by defending team: 350 behind the ball, on the side he runs up from. */
   public static final int[][] kickerSpots = new int[][]{{5100, 0, 13510}, {5100, 0, 1890}};

   // Scripts (step codes shown one after another by BattleScreen.playStep).
   private static final byte[] INTRO = {0, 16, 3, 2, 25, 15};
   private static final byte[] END = {14, 10, 32, 13};
   // Drill stages per drill state 37..40.
   private static final byte[][] DRILLS = {{40, 41, 42, 43, 44}, {50, 51, 52}, {60, 61, 62, 63, 64, 65},
         {70, 71, 72, 73, 74, 75}};
   /** Ticks the summary scenes (steps 10 and 15) stay up after their animation. */
   private static final int DURATION = 60;

   // What happens when a script ends (or at once, on the next update).
   private static final int A_NONE = 0;
   private static final int A_KICKOFF = 1;
   private static final int A_WHISTLE = 2;
   private static final int A_FOUL = 3;
   private static final int A_PENALTY = 4;
   private static final int A_FREE_KICK = 5;
   private static final int A_OFFSIDE = 6;
   private static final int A_THROW_IN = 7;
   private static final int A_CORNER = 8;
   private static final int A_KEEPER = 9;
   private static final int A_WALK = 10;
   private static final int A_REGROUPED = 11;
   private static final int A_SECOND_HALF = 12;
   private static final int A_WAIT_EXIT = 13;
   private static final int A_DRILL = 14;

   // Why the players walk home (state 29).
   private static final int AFTER_GOAL = 0;
   private static final int AFTER_HALF = 1;
   private static final int AFTER_FULL = 2;

   public byte state;
   /** Match time in seconds of play; runs only in open play (state 11). */
   public int clock;
   /** Shoot-out turn, kept by BattleScreen. */
   public int turn;
   /** Set by a pause or hide; the next update restarts the clock's count without counting that frame. */
   public boolean suspended;
   public String clockText;
   public String halfText;

   private BattleScreen screen;
   /** Match length in minutes of game clock (option 1); two halves of half that. */
   private int matchLength;
   private int frames;
   private int half;
   /** The side that kicks off now (0 the user); GameCanvas2.isPlayerTurn answers from it. */
   public byte kickTeam;
   private byte firstKickTeam;
   private int afterWalk;
   private int[] seenScores;

   private int step = -1;
   private byte[] script;
   private int scriptPos;
   private int endAction;
   private int dueAction;

   private byte[] drill;
   private boolean shootOut;
   private int kicks;
   private int lastTurn;
   private boolean resolving;
   private boolean matchEnd;
   private boolean scoreShown;
   private boolean waitingExit;

   public Controller(BattleScreen screen, byte matchLength) {
      this.screen = screen;
      this.matchLength = matchLength;
      this.half = 1;
      this.clockText = "00:00";
      this.halfText = "1st";
   }

   /** Called once the screen is loaded: drills in game mode 2, the shoot-out in 4 and 5, a match otherwise. */
   public void start() {
      byte gameMode = this.screen.canvas.gameMode;
      int[] scores = this.screen.canvas.scores;
      this.seenScores = new int[]{scores[0], scores[1]};
      this.firstKickTeam = this.screen.canvas.isPlayerTurn() ? (byte)0 : (byte)1;
      this.kickTeam = this.firstKickTeam;
      if(gameMode == 2) {
         // Game mode 2 runs one drill, picked by option 1: 0..3 -> states 37..40.
         this.state = (byte)(37 + this.matchLength % 4);
         this.drill = DRILLS[this.state - 37];
         this.step = this.drill[0];
         this.screen.startDrill(this.state);
         this.screen.setSoftKeys(null, GameCanvas2.skipLabel);
         return;
      }
      this.state = 1;
      this.play(INTRO, gameMode == 4 || gameMode == 5 ? A_WALK : A_KICKOFF);
   }

   public void stop() {
      this.screen = null;
      this.script = null;
      this.drill = null;
      this.seenScores = null;
   }

   public void enterState(byte s) {
      if(s == this.state)
         return;
      byte old = this.state;
      this.state = s;
      switch(s) {
      case 4:
         this.play(new byte[]{6}, A_FOUL);
         break;
      case 8:
      case 9:
      case 36: {
         // The ball is dead: a kick still running would launch it from the net when its animation
         // ends (Track then calls releaseShot, which goes on to open play).
         for(int i = 0; i < this.screen.pieces.length; i++)
            this.screen.pieces[i].setAction((byte)0);
         // The canvas has already counted the goal: the side whose score went up scored.
         int[] scores = this.screen.canvas.scores;
         int scorer = scores[0] != this.seenScores[0] ? 0 : 1;
         this.seenScores[0] = scores[0];
         this.seenScores[1] = scores[1];
         this.kickTeam = (byte)(1 - scorer);
         this.afterWalk = AFTER_GOAL;
         if(this.shootOut) {
            // A kick that scores ends before runShootoutKick counts it: the screen's turn counts it here.
            this.kicks++;
            this.screen.advanceTurnTimer();
            // The kick's count is still running; the banner sets itself up from tick 0.
            this.screen.resetTick();
         }
         this.play(new byte[]{scorer == 0 ? (byte)8 : (byte)9}, A_WALK);
         break;
      }
      case 22:
         this.play(new byte[]{29}, A_OFFSIDE);
         break;
      case 23:
         this.play(new byte[]{23}, A_THROW_IN);
         break;
      case 26:
         this.now(A_CORNER);
         break;
      case 44:
         this.play(new byte[]{31}, A_KEEPER);
         break;
      case 30:
         this.now(A_REGROUPED);
         break;
      case 42:
      case 43:
         // A draw after the five kicks each (42) starts sudden death (43) with a fresh count.
         if(s == 43 && old == 42)
            this.kicks = 0;
         // Each entry sets a kick up from tick 0 (a skip during the walk leaves it at 100000). The
         // first kick is set up at once: the screen's arrows read its kicker this same frame.
         this.screen.resetTick();
         if(!this.shootOut)
            this.screen.runShootoutKick((byte)this.screen.canvas.getShootoutOrder()[0]);
         this.shootOut = true;
         this.lastTurn = this.turn;
         this.now(A_NONE);
         this.nextKick();
         break;
      case 10:
      case 19:
         // Shoot-out decided; BattleScreen has called endMatch.
         this.matchEnd = true;
         this.play(END, A_WAIT_EXIT);
         break;
      default:
         break;
      }
   }

   /** The current script step (playStep code), or -1 when no scene runs. */
   public int currentStep() {
      return this.step;
   }

   /** Next scripted step; the scenes call it when they end, the "next" soft key in drills and at the end. */
   public void advance() {
      if(this.waitingExit) {
         this.waitingExit = false;
         // The end of a match or shoot-out sends no packet.
         this.screen.canvas.switchTo(this.screen.nextScreen);
         return;
      }
      if(this.drill != null) {
         this.nextStage(true);
         return;
      }
      if(this.script == null)
         return;
      if(this.step == 14)
         this.scoreShown = true;
      this.scriptPos++;
      if(this.scriptPos < this.script.length) {
         this.step = this.script[this.scriptPos];
      } else {
         this.script = null;
         this.step = -1;
         this.dueAction = this.endAction;
      }
   }

   /** A drill task was done: on to the next stage (BattleScreen sets the drill up again itself). */
   public void clear() {
      if(this.drill != null && isPlayStage(this.step))
         this.nextStage(false);
   }

   public void suspend() {
      this.suspended = true;
   }

   public boolean isMatchEnd() {
      return this.matchEnd;
   }

   public boolean isScoreShown() {
      return this.scoreShown;
   }

   /** The clock is stopped during a match: the HUD alternates the time with the half. */
   public boolean isBlinking() {
      return this.drill == null && !this.shootOut && !this.matchEnd && this.state != 11;
   }

   /** Per frame, from BattleScreen.update after the state's own work. */
   public void update() {
      if(this.suspended) {
         this.suspended = false;
      } else if(this.state == 11 && this.drill == null && !this.shootOut) {
         this.runClock();
      }
      if(this.shootOut && (this.state == 42 || this.state == 43)) {
         if(this.step == 35) {
            // decideShootout ran this frame and left a draw in sudden death: another pair.
            if(this.resolving) {
               this.resolving = false;
               this.kicks = 0;
               this.nextKick();
            } else {
               this.resolving = true;
            }
         } else if(this.turn > this.lastTurn) {
            // runShootoutKick counted a finished kick.
            this.kicks++;
            this.nextKick();
         }
         this.lastTurn = this.turn;
      }
      int action = this.dueAction;
      this.dueAction = A_NONE;
      this.run(action);
   }

   public void draw(Graphics g) {
      if(this.step != -1)
         this.screen.playStep(g, (byte)this.step, DURATION);
   }

   private void runClock() {
      this.frames++;
      this.clock = this.frames * GameCanvas2.FRAME_MS / 1000;
      int seconds = this.clock % 60;
      int minutes = this.clock / 60;
      this.clockText = (minutes < 10 ? "0" : "") + minutes + (seconds < 10 ? ":0" : ":") + seconds;
      if(this.clock >= this.half * this.matchLength * 60 / 2) {
         // End of the half: the ball stops and everyone walks home.
         this.screen.ball.reset();
         this.afterWalk = this.half == 1 ? AFTER_HALF : AFTER_FULL;
         this.enterState((byte)29);
      }
   }

   private void run(int action) {
      switch(action) {
      case A_KICKOFF:
         this.screen.startRound(this.kickTeam);
         this.play(new byte[]{this.half == 1 ? (byte)4 : (byte)5}, A_WHISTLE);
         break;
      case A_WHISTLE:
         this.enterState((byte)13);
         break;
      case A_FOUL: {
         // A second booking (banner 13) sends the fouler, the selection, off the pitch.
         Piece fouler = this.screen.getSelectedPiece();
         if(fouler.getCards() > 1 && !fouler.inactive)
            this.screen.sendOffPiece(this.screen.getSelectedIndex());
         byte zone = this.screen.classifyZone();
         if(zone == 6) {
            this.enterState((byte)6);
            this.screen.arrangePlay();
            this.play(new byte[]{21}, A_PENALTY);
         } else if(zone == 7) {
            this.enterState((byte)7);
            this.screen.arrangePlay();
            // The ball is the taker's, as at a penalty: the fouled holder may have kicked it on meanwhile.
            this.screen.ball.index = (byte)this.screen.getTargetIndex();
            this.play(new byte[]{20}, A_FREE_KICK);
         } else {
            // Play on: the ball lies loose, held by nobody and at nobody's feet, for the nearest player to take.
            this.screen.ball.holderTeam = -1;
            this.screen.ball.atFeet = false;
            this.enterState((byte)11);
         }
         break;
      }
      case A_PENALTY:
         this.screen.startPenalty();
         break;
      case A_FREE_KICK:
         this.screen.startFreeKick();
         break;
      case A_OFFSIDE:
         // The offside player is the selection; his opponents restart from his spot.
         this.screen.restartAfterOffside(this.screen.getSelectedIndex());
         break;
      case A_THROW_IN:
         this.screen.startThrowIn();
         break;
      case A_CORNER:
         this.screen.arrangePlay();
         break;
      case A_KEEPER:
         // Leaving 44 lets BattleScreen count its 30 frames and give the keeper the ball (14).
         this.enterState((byte)24);
         break;
      case A_WALK:
         this.enterState((byte)29);
         break;
      case A_REGROUPED:
         if(this.afterWalk == AFTER_GOAL) {
            this.screen.startRound(this.kickTeam);
            this.enterState((byte)13);
         } else if(this.afterWalk == AFTER_HALF) {
            this.play(new byte[]{30}, A_SECOND_HALF);
         } else {
            this.matchEnd = true;
            this.screen.canvas.endMatch();
            this.play(END, A_WAIT_EXIT);
         }
         break;
      case A_SECOND_HALF:
         this.half = 2;
         this.halfText = "2nd";
         this.kickTeam = (byte)(1 - this.firstKickTeam);
         this.run(A_KICKOFF);
         break;
      case A_WAIT_EXIT:
         // BattleScreen rewrites the soft keys every frame; its default right label becomes "next",
         // and the next advance (that key) leaves the match.
         this.screen.defaultRightLabel = GameCanvas2.nextLabel;
         this.waitingExit = true;
         break;
      case A_DRILL:
         this.screen.startDrill(this.state);
         this.screen.setSoftKeys(null, GameCanvas2.skipLabel);
         break;
      default:
         break;
      }
   }

   private void play(byte[] steps, int action) {
      // A scene that follows play starts from tick 0: a skip pressed with no scene running left it at 100000.
      if(this.step == -1)
         this.screen.resetTick();
      this.script = steps;
      this.scriptPos = 0;
      this.step = steps[0];
      this.endAction = action;
      this.dueAction = A_NONE;
   }

   /** Drops any script and runs action on the next update. */
   private void now(int action) {
      this.script = null;
      this.step = -1;
      this.dueAction = action;
   }

   /** Shoot-out step: 33 first kicker of a pair, 34 second, 35 decide after 5 pairs (42) or 1 pair (43). */
   private void nextKick() {
      this.resolving = false;
      if(this.kicks >= (this.state == 42 ? 10 : 2))
         this.step = 35;
      else
         this.step = this.kicks % 2 == 0 ? 33 : 34;
   }

   private void nextStage(boolean setUp) {
      int i = 0;
      while(this.drill[i] != this.step)
         i++;
      if(i + 1 >= this.drill.length)
         return;
      boolean fromPlay = isPlayStage(this.step);
      this.step = this.drill[i + 1];
      // A task skipped with "next": set the drill up for the coming stage.
      if(fromPlay && setUp)
         this.dueAction = A_DRILL;
   }

   private static boolean isPlayStage(int code) {
      return code == 41 || code == 43 || code == 51 || code == 62 || code == 64 || code == 72 || code == 74;
   }
}
