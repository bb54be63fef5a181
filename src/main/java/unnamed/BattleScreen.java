package unnamed;

import java.util.Vector;

public final class BattleScreen extends BaseScreen {
   /**
    * Every position table below is derived from these two values, so changing them moves all
    * lanes, spawns and velocities. It must stay the first static field.
    */
   public static final int[] boardSize = new int[]{10200, 15400};
   public static final int[] BALL_SIZE = new int[]{2600, 844};
   public static final int[] CURSOR_SIZE = new int[]{5600, 2380};
   /**
    * Midpoints with a margin: {5100, 5400} and {7700, 7800}.
    */
   private final int[][] sideOffsets = new int[][]{{boardSize[0] / 2, boardSize[0] / 2 + 300}, {boardSize[1] / 2, boardSize[1] / 2 + 100}};
   /**
    * 75% and 30% of the board: 7650 and 4620.
    */
   private final int[] anchorPoints = new int[]{boardSize[0]*15/20, boardSize[1]*6/20};
   public static final int[] speedSteps = new int[]{1200, 500, 180};
   /**
    * Each side has six rows whose third value is 15300 for side 0 and 100 for side 1, 100 inside
    * each end of the board.
    */
   public static final int[][][] laneData = new int[][][]{
        new int[][]{{4500, 400, boardSize[1] - 100},
                    {5100, 300, boardSize[1] - 100}, 
                    {5700, 400, boardSize[1] - 100}, 
                    {4500, 75, boardSize[1] - 100},
                    {5100, 125, boardSize[1] - 100},
                    {5700, 75, boardSize[1] - 100}},
        new int[][]{{4500, 400, 100},
                    {5100, 300, 100},
                    {5700, 400, 100},
                    {4500, 75, 100},
                    {5100, 125, 100},
                    {5700, 75, 100}}};
   /**
    * Static fields initialize in text order, and spawnTable reads this value, so it must stay
    * after speedSteps and before spawnTable; 180 * 2 = 360.
    */
   private static final int maxSpeed = speedSteps[2] * 2;
   /**
    * Each side has rows of three values. Side 0 rows sit at z 15400 and side 1 rows at 0; the last
    * two rows are pushed past the edge by maxSpeed, to 15760 and -360.
    */
   public static final int[][][] spawnTable = new int[][][]{
        new int[][]{{4000, 350, boardSize[1]},
                    {4000, 250, boardSize[1]},
                    {4700, 1000, boardSize[1]},
                    {4700, 1000, boardSize[1]},
                    {6200, 350, boardSize[1]},
                    {6200, 250, boardSize[1]},
                    {4300, 1000, boardSize[1]},
                    {5200, 1000, boardSize[1]},
                    {3800, 350, boardSize[1] + maxSpeed},
                    {6400, 250, boardSize[1] + maxSpeed}},
        new int[][]{{4000, 350, 0},
                    {4000, 250, 0},
                    {4700, 1000, 0},
                    {5500, 1000, 0},
                    {6200, 350, 0},
                    {6200, 250, 0},
                    {4300, 1000, 0},
                    {5200, 1000, 0},
                    {3800, 350, -maxSpeed}, 
                    {6400, 350, -maxSpeed}}};
   /**
    * {5100, 0, 15150} and {5100, 0, 250}, 250 inside each end.
    */
   private final int[][] laneBounds = new int[][]{{boardSize[0] / 2, 0, boardSize[1] - 250}, {boardSize[0] / 2, 0, 250}};
   /**
    * Board centre at a height of 90: {5100, 90, 7700}.
    */
   private final int[] arrowCenter = new int[]{boardSize[0] / 2, 90, boardSize[1] / 2};
   private int pendingOffset = 0;
   private BottomBar bottomBar;
   public Animator opponent;
   /**
    * release() walks all 20 slots and calls release on each, so loadLevel must fill every one.
    */
   public Piece[] pieces = new Piece[20];
   private CardSlot[] slots = new CardSlot[2];
   public Cursor cursor;
   /**
    * loadLevel fills this with the identity 0..19 before sortByHeight reorders it.
    */
   public int[] order = new int[20];
   private final int[][] homePositions = new int[][]{{-3, -3}, {-4, -4}, {-3, -2, -4}, {-4, -2, -3}};
   public Controller controller;
   private Dialog dialog;
   private int tick;
   private String[] labels2;
   private boolean paused;
   private boolean armed2 = false;
   private boolean done;
   private int selected;
   private int[] targetHeights;
   private Font font;
   private int[] fadeCurrent;
   private int[] fadeTarget;
   private int[] buffer;
   private String[] hints = null;
   private int[][] cellTable = (int[][])null;
   public final int[][] palettes;
   /**
    * Static, so the value is shared by every instance and survives release.
    */
   public static int actionMode = -1;
   private final int[] colors;
   private final byte[] markerSizes;
   private Sprite[] sprites;
   private String[] labels3;
   private int[] blockerIds;
   private int[] homePosition;
   private int level;
   private byte modeCode;
   public int originIndex;
   private final int[] hudBounds;
   private int sceneIndex;
   public int actionType;
   private int leaderIndex;
   private boolean guardActive;
   private byte lastAction;
   private int aimCounter;
   private boolean moving;
   private int waitLimit;
   private boolean canMove;
   private int activeIndex;
   public static int sequenceNo = 0;
   private Sprite[] ballSprites;
   private String[] messages;
   private Animation[] animations;
   private int[] selection;
   private byte zoneCode;
   private boolean turnedAround;
   private int stage;
   public int difficulty;
   private boolean dragging;
   private int extra;
   private int activeIndex2;
   private boolean turnDone;
   private int frameCount2;
   private boolean needRetarget;
   private boolean bonusReady;
   private int idleTicks;
   private boolean cleared;
   private boolean alerted;
   private boolean skipNextAdjust;
   private boolean needReroute;
   private boolean pendingReset;
   private int counter;
   private boolean jumping;
   private int lastTarget;
   private boolean frozen;
   private int[] pair;
   private long startTime;
   private long durationMs;
   private boolean timing;
   private boolean fastMode;
   private boolean touchPending;
   private byte phase;
   private final byte[] animationFrames;
   private int phaseX;
   private int phaseY;
   private int phaseTimer;
   private int fallbackIndex;
   private int blinkPhase;
   private byte shotType;
   private boolean facingLeft;
   private boolean actionPending;
   private boolean hitPending;
   private boolean hitDone;
   private boolean blocked;
   private int actionCount;
   private byte moveType;
   private boolean specialFound;
   private final byte[] chances;
   private final byte defaultChance;
   private int chaseIndex;
   private int currentIndex;
   public byte actionPoints;
   private boolean highlighted;
   private boolean forceEnd;
   private boolean capturing;
   private boolean carrying;
   private boolean fireRequested;
   private boolean hasThreat;
   private boolean gameOver;
   private int pendingSprite;
   public Vector lostIndices;
   public Vector gainedIndices;
   private boolean fading;
   public static final String[] soundFiles = new String[]{"c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav",
            "s.wav", "ch2.wav", "e.mid"};
   private byte savedState;
   private String lastMessage;
   private boolean aiDone;
   private int roundStep;
   public SoundPlayer audio;
   private Sprite background;
   private int[] gaugeBounds;
   private int[] previousPositions;
   private int[] currentPositions;
   private boolean cancelled;
   private boolean introShown;
   private int introTicks;
   private int timeLimit;
   private boolean reviewFlag;
   private boolean chosen;
   private boolean charging;
   private final int costScale;
   private String infoText;
   private int statusX;
   private int holdWindow;
   private boolean hasSecondary;
   private boolean ended;
   public boolean dirty;
   private int leftCount;
   private int rightCount;
   private boolean armed;
   private int spareChance;
   private int leadChance;
   private int luck;
   private int aiRateAttack;
   private int aiRateDefend;
   private int bestScore;
   private int baseY;
   private int powerWidth;
   private int aiDelay;
   private int cursorX;
   private int rollCount;
   private int bonusMultiplier;
   private int hitChance;
   private int missChance;
   private int heightOffset;
   public static boolean debugMode = false;
   public String expansionText;
   public byte difficulty2;
   private int[][] terrainSteps;
   private int[] windVector;
   private int tankSpacing;
   private final int[] forwardVelocity;
   private final int[] lobVelocity;
   private final int[] runVelocity;
   private final int[] rightVelocity;
   private final int[] leftVelocity;
   private final int[] hopVelocity;
   private final int[] bounceVelocity;
   private final int[] dropVelocity;
   private boolean canSkip;
   private boolean canRetreat;
   private int[][] arrowTargets;
   private int arrowScale;
   private final int[] arrowColors;
   private final short[] shortTable;
   private int[] tempPositions;
   private boolean firstTurn;
   private final String[][] labels;
   private Sprite[] messageSprites;
   private Sprite messageSprite;
   private int progress;
   private int slideTarget;
   private boolean hasInputHandler;
   private final int[] dialogBox;
   private final int[][][] layoutTable;
   private final int cardSpacing;
   private int turnCount;
   private final byte[] stepTable;

   public BattleScreen(String title, GameCanvas2 gameCanvas) {
      super(title, null, null, gameCanvas);
      boolean[] sideFlags = new boolean[]{true, true};
      int[] teamColors = new int[]{13995560, 16754176};
      byte[] margins = new byte[]{10, 5};
      this.palettes = new int[][]{((GameCanvas2)super.canvas).palette[0], ((GameCanvas2)super.canvas).palette[1]};
      this.targetHeights = new int[]{boardSize[1] / 2, 0};
      this.fadeCurrent = new int[2];
      this.fadeTarget = new int[2];
      this.buffer = new int[2];
      this.hints = null;
      this.cellTable = (int[][])null;
      this.colors = new int[]{16252416, 524543, 16777215, 15748121, 0};
      this.markerSizes = new byte[]{2, 5};
      this.sprites = new Sprite[8];
      this.labels3 = new String[3];
      this.blockerIds = new int[]{-1, -1};
      this.homePosition = new int[3];
      this.originIndex = -1;
      this.hudBounds = new int[]{135, 16, 37, 55};
      int[] scoreRect = new int[]{77, 275, 85, 12};
      int[] timeRect = new int[]{154, 278, 86, 13};
      int[] headerRect = new int[]{0, 0, 240, 17};
      int[] titleRect = new int[]{88, 6, 66, 14};
      int[] titleOffset = new int[]{43, 6};
      int[] iconRect = new int[]{0, 4, 37, 18};
      int[] footerPos = new int[]{108, 255};
      this.sceneIndex = 0;
      this.actionType = -1;
      this.leaderIndex = -1;
      this.guardActive = false;
      this.lastAction = 0;
      this.moving = false;
      this.waitLimit = 30;
      this.ballSprites = null;
      this.messages = null;
      this.animations = null;
      byte[][] frameRects = new byte[][]{{36, 51, 43, 75, 0, 0}, 
                                    {36, 6, 43, 45, -24, 28}, 
                                    {0, 22, 36, 104, -26, -35}, {0, 0, 17, 22, -24, -49}, {17, 0, 17, 22, -24, -49}};
      this.selection = new int[]{-1, -1};
      this.zoneCode = 0;
      this.turnedAround = false;
      this.dragging = false;
      this.extra = 0;
      this.activeIndex2 = -1;
      this.turnDone = true;
      this.frameCount2 = -1;
      this.needRetarget = true;
      this.bonusReady = false;
      this.cleared = false;
      this.alerted = false;
      this.skipNextAdjust = false;
      this.needReroute = false;
      this.pendingReset = false;
      this.counter = 0;
      this.jumping = false;
      this.lastTarget = -1;
      this.frozen = false;
      this.pair = new int[]{-1, -1};
      this.durationMs = 0L;
      this.timing = false;
      this.fastMode = false;
      this.touchPending = false;
      this.phase = -1;
      this.animationFrames = new byte[]{100, 5};
      this.phaseX = 0;
      // Half of the first frame value: 100 / 2 = 50.
      this.phaseY = this.animationFrames[0] / 2;
      this.phaseTimer = 0;
      this.fallbackIndex = -1;
      this.blinkPhase = 0;
      this.actionPending = false;
      this.hitPending = false;
      this.hitDone = false;
      this.blocked = false;
      this.actionCount = 0;
      this.specialFound = false;
      this.chances = new byte[]{7, 2};
      // Takes the first entry, 7, so chances must be assigned before this line.
      this.defaultChance = this.chances[0];
      this.highlighted = false;
      this.forceEnd = false;
      this.capturing = false;
      this.carrying = false;
      this.fireRequested = false;
      this.hasThreat = false;
      this.gameOver = false;
      this.pendingSprite = -1;
      this.lostIndices = new Vector();
      this.gainedIndices = new Vector();
      this.fading = true;
      this.savedState = -1;
      this.aiDone = false;
      this.roundStep = 0;
      this.background = null;
      this.previousPositions = null;
      this.currentPositions = null;
      this.cancelled = true;
      this.introShown = false;
      this.introTicks = 0;
      this.reviewFlag = false;
      this.chosen = false;
      this.charging = true;
      // 15400 * 3 / 5 = 9240.
      this.costScale = boardSize[1] * 3 / 5;
      this.infoText = null;
      this.statusX = 0;
      this.hasSecondary = false;
      this.ended = false;
      this.dirty = false;
      this.leftCount = 0;
      this.rightCount = 0;
      this.armed = false;
      this.expansionText = null;
      this.difficulty2 = 0;
      // Height thresholds with their step counts: 7700 gives 1, 5775 gives 2, 3850 gives 3.
      this.terrainSteps = new int[][]{{boardSize[1] / 2, 1}, {boardSize[1] * 3 / 8, 2}, {boardSize[1] / 4, 3}};
      this.windVector = new int[]{750, 250};
      this.tankSpacing = 250;
      // Integer division truncates: {6800, 0, 2566}.
      this.forwardVelocity = new int[]{boardSize[0] * 2 / 3, 0, boardSize[1] / 6};
      this.lobVelocity = new int[]{boardSize[0] / 2, 0, boardSize[1] / 5};
      this.runVelocity = new int[]{boardSize[0] / 2, 0, boardSize[1] / 2};
      // {5600, 0, 7200}.
      this.rightVelocity = new int[]{boardSize[0] / 2 + 500, 0, boardSize[1] / 2 - 500};
      // {6300, 0, 3200}.
      this.leftVelocity = new int[]{boardSize[0] / 2 + 1200, 0, boardSize[1] / 2 - 4500};
      this.hopVelocity = new int[]{boardSize[0] / 2, 0, boardSize[1] / 2};
      // {5333, 0, 7467}; dropVelocity below gives {5466, 0, 7334}.
      this.bounceVelocity = new int[]{boardSize[0] / 2 + 233, 0, boardSize[1] / 2 - 233};
      this.dropVelocity = new int[]{boardSize[0] / 2 + 366, 0, boardSize[1] / 2 - 366};
      this.canSkip = false;
      this.canRetreat = false;
      this.arrowTargets = new int[2][3];
      this.arrowScale = 100;
      this.arrowColors = new int[]{16736545, 2747647};
      this.shortTable = new short[]{11, 12, 154, 14};
      this.tempPositions = null;
      String[] tutorialKeys = new String[]{"905", "912", "912", "912", "912"};
      byte[] tutorialTypes = new byte[]{0, 0, 1, 0, 2};
      boolean[] tutorialFlags = new boolean[]{true, false, false, false, false};
      String[] hintKeys = new String[]{"906", "907"};
      this.firstTurn = false;
      this.labels = new String[][]{{"053"}, {"054", "055"}};
      byte[][][] labelSteps = new byte[][][]{{{2, 1}}, {{2, 1}, {6, 4}}};
      byte[][][] labelOffsets = new byte[][][]{{{0, -2}}, {{0, -2}, {0, 0}}};
      this.messageSprites = null;
      this.messageSprite = null;
      this.progress = 0;
      this.slideTarget = 0;
      this.hasInputHandler = false;
      this.dialogBox = new int[]{150, 100};
      // z values 7875 and 7525, 175 either side of the centre, at x -1000 or -2000.
      this.layoutTable = new int[][][]{{{-1000, 0, boardSize[1] / 2 + 175},
                                        {-1000, 0, boardSize[1] / 2 - 175}}, {{-2000, 0, boardSize[1] / 2 + 175}, {-2000, 0, boardSize[1] / 2 - 175}}};
      // 10200 / 15 = 680.
      this.cardSpacing = boardSize[0] / 15;
      this.turnCount = 0;
      this.stepTable = new byte[]{10, 15};
      this.audio = new SoundPlayer();
   }

   private void setEasyParams() {
      this.spareChance = 60;
      this.leadChance = 45;
      this.aiRateAttack = 45;
      this.aiRateDefend = 45;
      this.luck = 30;
      this.bestScore = 40;
      this.baseY = 600;
      this.powerWidth = 300;
      this.aiDelay = 50;
      this.cursorX = 20;
      this.rollCount = 50;
      this.hitChance = 30;
      this.missChance = 10;
      this.bonusMultiplier = 7;
   }

   private void setMediumParams() {
      this.spareChance = 45;
      this.leadChance = 45;
      this.aiRateAttack = 30;
      this.aiRateDefend = 38;
      this.luck = 15;
      this.bestScore = 55;
      this.baseY = 500;
      this.powerWidth = 250;
      this.aiDelay = 65;
      this.cursorX = 25;
      this.rollCount = 65;
      this.hitChance = 35;
      this.missChance = 10;
      this.bonusMultiplier = 5;
   }

   private void setHardParams() {
      this.spareChance = 30;
      this.leadChance = 45;
      this.aiRateAttack = 15;
      this.aiRateDefend = 30;
      this.luck = 10;
      this.bestScore = 70;
      this.baseY = 400;
      this.powerWidth = 200;
      this.aiDelay = 80;
      this.cursorX = 30;
      this.rollCount = 80;
      this.hitChance = 40;
      this.missChance = 10;
      this.bonusMultiplier = 4;
   }

   private void applyDifficulty() {
      // Only 0, 1 and 2 set the parameters; any other option value leaves them as they were, all
      // zero on a fresh screen. From easy to hard, the AI delay rises 50, 65, 80 and the bonus
      // multiplier falls 7, 5, 4.
      switch(((GameCanvas2)super.canvas).getOption((byte)3)) {
      case 0:
         this.setEasyParams();
         return;
      case 1:
         this.setMediumParams();
         return;
      case 2:
         this.setHardParams();
      default:
      }
   }

   private void applyDriftBias() {
      // 1 raises the offset by 1000 and 2 lowers it by 1000; any other value keeps the previous
      // offset.
      switch(((GameCanvas2)super.canvas).getOption((byte)5)) {
      case 0:
         this.heightOffset = 0;
         return;
      case 1:
         this.heightOffset = 1000;
         return;
      case 2:
         this.heightOffset = -1000;
      default:
      }
   }

   public final void loadLevel() {
      try {
         this.difficulty2 = ((GameCanvas2)super.canvas).gameMode;
         ((GameCanvas2)super.canvas).sendCommand((byte)20);
         if(this.difficulty2 == 0) {
            ((GameCanvas2)super.canvas).reset();
            ((GameCanvas2)super.canvas).menuIndex = 0;
         }

         this.font = ((GameCanvas2)super.canvas).font;
         // gameState marks progress through the block: 10, 20, 30, 40 and finally 100. The catch
         // swallows any exception, so a failed load shows up only as a state below 100.
         gameState = 10;
         this.applyDifficulty();
         this.applyDriftBias();
         int[] levelInfo = ((GameCanvas2)super.canvas).getLevelInfo();
         int[][][] pieceTables = new int[][][]{
            ((GameCanvas2)super.canvas).getPieceTable(0), 
            ((GameCanvas2)super.canvas).getPieceTable(levelInfo[0] == 0?levelInfo[1]:levelInfo[0])};
         int pieceIndex = 0;

         // Create the pieces of both sides and number them in creation order
         for(int side = 0; side < 2; ++side) {
            int tableIndex = 0;

            // Ranks run from the highest index down to 0, and tableIndex keeps counting across
            // ranks, so table rows are consumed in that order.
            for(int rank = GameCanvas2.unitCounts[((GameCanvas2)super.canvas).playerTypes[side]].length - 1; rank >= 0; --rank) {
               for(int count = 0; count < GameCanvas2.unitCounts[((GameCanvas2)super.canvas).playerTypes[side]][rank]; ++count) {
                  // The flag passed is 1 for side 0 and 0 for side 1, the reverse of the side
                  // value set below. The card slot loop uses the same inversion.
                  this.pieces[pieceIndex] = this.createPiece((byte)rank, count, GameCanvas2.unitCounts[((GameCanvas2)super.canvas).playerTypes[side]][rank], side == 0?(byte)1:(byte)0, 
                                                                                                           pieceTables[side][tableIndex], tableIndex, ((GameCanvas2)super.canvas).playerTypes[side]);
                  ++tableIndex;
                  this.pieces[pieceIndex].index = pieceIndex;
                  this.pieces[pieceIndex].side = side == 0?(byte)0:(byte)1;
                  if(side == 0) {
                     // The side 0 pieces start hidden.
                     this.pieces[pieceIndex].visible = false;
                  }

                  // At this point index, array position and initial order entry are always equal.
                  this.order[pieceIndex] = pieceIndex;
                  ++pieceIndex;
               }
            }
         }

         // This must run after both sides are created, once order holds all entries.
         this.sortByHeight();
         gameState = 20;

         for(int side = 0; side < 2; ++side) {
            // Row 10 of each piece table supplies the slot data and the "PN" text key. It stays
            // separate from the rows consumed by pieces only while a side has at most ten pieces.
            this.slots[side] = new CardSlot(this, this.laneBounds[side], side == 0?(byte)1:(byte)0, side, pieceTables[side][10], 
                                            ((GameCanvas2)super.canvas).getText(new StringBuffer().append("PN").append(pieceTables[side][10][0]).toString()));
         }

         this.dialog = Dialog.create(this.font, super.canvas.getWidth());
         gameState = 30;
         this.sprites[0] = ((GameCanvas2)super.canvas).loadSprite("004", ".png", 4, 4);
         this.sprites[2] = ((GameCanvas2)super.canvas).loadSprite("057", ".png");
         this.sprites[3] = ((GameCanvas2)super.canvas).loadSprite("152", ".png", 4, 4);
         this.sprites[6] = ((GameCanvas2)super.canvas).loadSprite("155", ".png");
         // Places the HUD sprite at (135, 16) from hudBounds.
         this.sprites[6].setOffset(this.hudBounds[0], this.hudBounds[1]);
         this.opponent = new Animator();
         this.cursor = new Cursor(this.arrowCenter, this.opponent);
         this.selected = -1;
         this.cursor.setTarget(new int[]{boardSize[0] / 2, 0, boardSize[1] / 2});
         gameState = 40;
         this.bottomBar = new BottomBar(this, ((GameCanvas2)super.canvas).getOption((byte)2));
         int[] unitIds = ((GameCanvas2)super.canvas).getUnitIds();

         for(int unit = 0; unit < unitIds.length; ++unit) {
            if(GameCanvas2.getUnitType(unitIds[unit]) == 2) {
               // This receives the position in unitIds, not the id itself.
               this.activateUnit(unit);
            }
         }

         this.controller = new Controller(this, ((GameCanvas2)super.canvas).getOption((byte)1));
         this.controller.start();
         this.labels2 = this.font.wrap(((GameCanvas2)super.canvas).getText("EP"), super.canvas.getWidth());
         gameState = 100;
      } catch (Exception ignored) {
         ;
      }

      // This runs whether or not the try block completed. The calls below use bottomBar, which
      // exists only once gameState has reached 40.
      this.syncTankPositions();
      this.audio.play(soundFiles[3], null, false);
      this.gaugeBounds = new int[4];
      this.background = ((GameCanvas2)super.canvas).loadSprite("041", ".png");
      this.bottomBar.offsets = new int[]{0, -100, 0};
      this.updateScene();
      this.infoText = ((GameCanvas2)super.canvas).getText("IG0");
      // One entry per unit id; currentPositions matches that length.
      this.previousPositions = new int[((GameCanvas2)super.canvas).getUnitIds().length];
      this.currentPositions = new int[this.previousPositions.length];
      this.expansionText = ((GameCanvas2)super.canvas).getText("EXP");
   }

   public final void setState(int state) {
      this.gameState = state;
   }

   public final void release() {
      ((GameCanvas2)super.canvas).sendCommand((byte)20);
      // This tears the screen down for good. The final tables lose their rows below, and loadLevel
      // reads laneBounds rows, so this instance cannot be loaded again.
      this.selection = null;
      GameCanvas2.release(this.cellTable);
      this.cellTable = (int[][])null;
      GameCanvas2.release(this.hints);
      this.hints = null;
      this.lostIndices.removeAllElements();
      this.lostIndices = null;
      this.gainedIndices.removeAllElements();
      this.gainedIndices = null;
      // Sounds are stopped only when sound is enabled, but the player is closed in every case.
      if(((GameCanvas2)super.canvas).hasSound) {
         this.audio.stopAll();
      }

      this.audio.close();
      this.audio = null;
      GameCanvas2.release(this.labels3);
      this.labels3 = null;

      // sideOffsets is final, so its rows are cleared instead of the field.
      for(int index = 0; index < this.sideOffsets.length; ++index) {
         this.sideOffsets[index] = null;
      }

      // Slots 4 and 5 are cleared before releaseSprites, so it does not receive them.
      this.sprites[4] = null;
      this.sprites[5] = null;
      GameCanvas2.releaseSprites(this.sprites);
      this.sprites = null;

      for(int index = 0; index < 20; ++index) {
         this.pieces[index].release();
         this.pieces[index] = null;
      }

      this.pieces = null;

      for(int index = 0; index < 2; ++index) {
         this.slots[index].release();
         this.slots[index] = null;
      }

      this.slots = null;
      this.cursor.release();
      this.cursor = null;
      this.dialog.close();
      this.dialog = null;

      for(int index = 0; index < this.laneBounds.length; ++index) {
         this.laneBounds[index] = null;
      }

      this.bottomBar.release();
      this.bottomBar = null;
      this.opponent.release();
      this.opponent = null;
      this.order = null;

      for(int index = 0; index < this.homePositions.length; ++index) {
         this.homePositions[index] = null;
      }

      this.controller.stop();
      this.controller = null;

      for(int index = 0; index < this.labels2.length; ++index) {
         this.labels2[index] = null;
      }

      this.labels2 = null;
      this.targetHeights = null;
      this.font = null;
      this.fadeCurrent = null;
      this.fadeTarget = null;
      this.blockerIds = null;
      this.homePosition = null;
      this.ballSprites = null;
      this.messages = null;
      this.animations = null;
      this.buffer = null;
      this.pair = null;
      this.gaugeBounds = null;
      this.background = null;
      this.infoText = null;
      this.releaseTables();
      System.gc();
      // Music is stopped only for game modes 6 to 9.
      if(this.difficulty2 == 6 || this.difficulty2 == 7 || this.difficulty2 == 8 || this.difficulty2 == 9) {
         ((GameCanvas2)super.canvas).stopMusic();
      }

      // This is a static call, not tied to this instance.
      Animation.releaseAll();
   }

   public final void releaseTables() {
      GameCanvas2.releaseSprites(this.ballSprites);
      this.ballSprites = null;
      GameCanvas2.release(this.messages);
      this.messages = null;
   }

   public final void resetOthers(int keepIndex) {
      // A keepIndex outside 0..19, such as -1, resets every piece to layer 0.
      for(int index = 0; index < this.pieces.length; ++index) {
         if(index != keepIndex) {
            this.pieces[index].setLayer((byte)0);
         }
      }

   }

   public final void restartLevel() {
      this.controller.setMode((byte)20);
      this.phase = 0;
      // The phase advances unless actionPoints is exactly 3.
      if(this.actionPoints != 3) {
         this.advancePhase();
      }

   }

   public final void checkPhase() {
      if(this.controller.state == 6) {
         this.controller.setMode((byte)21);
      }

      // A piece on neither side leaves the phase unchanged. getTargetPiece is called up to twice,
      // so it must return the same piece both times.
      if(this.getTargetPiece().side == 0) {
         this.phase = 0;
         this.advancePhase();
      } else if(this.getTargetPiece().side == 1) {
         this.phase = 2;
         this.advancePhase();
         // advancePhase runs while phase is 2. Only afterwards are phaseX and phaseY randomized
         // and the phase set to 30, so advancePhase does not see these values.
         this.phaseX = GameCanvas2.randomInt(100);
         this.phaseY = GameCanvas2.randomInt(100);
         this.phase = 30;
      }

   }

}
