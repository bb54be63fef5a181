/*
 * Runs one match screen on a 10200 by 15400 board with twenty field pieces in two sides of ten,
 * two keeper slots (CardSlot) and a ball cursor whose mode tells held (6), loose (0), in flight
 * after a pass or kick (7), shot (2) or awaiting restart (8). loadLevel builds pieces, keepers,
 * ball, camera track and controller, and must run before any other method; release tears them down
 * for good. Each frame, update drives play according to controller.state: it calls stepPiece for
 * every piece, then updateBall, the camera, the controller and the off-screen arrows, while render
 * draws the pitch, HUD, meters, dialogs and arrows. onKeys and onKeysReleased turn key codes into
 * moves, charges, passes, tackles and menu actions, and playStep runs the scripted steps (banners,
 * fades, intros, messages) counted by tick. Much state is shared through fields rather than
 * arguments: selected, the selection pair, phase and kickChoice for set pieces, the key-hold timer
 * fields, and the static sequenceNo frame counter.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {
   /**
    * Board extent as {x width, z depth}. Every position in this class is {x, y, z}, with y the
    * height. This pair frames all clamps, zones, spot tables and the scaled minimap; the halves
    * are 5100 and 7700, and many spots below are derived from it.
    */
   public static final int[] boardSize = new int[]{10200, 15400};
   /**
    * Width and depth of the goal-mouth box. leftEdge and rightEdge centre the width, giving x
    * 3800..6400. getLowerLimit and getUpperLimit use the depth, 844, as the z margin at each end
    * line for chooseAction and for the automatic shot in stepPiece.
    */
   public static final int[] GOAL_AREA_SIZE = new int[]{2600, 844};
   /**
    * Width and depth of the larger box. Centred, the width spans x 2300..7900. classifyZone tests
    * z against 2380 at either end, and arrangePlay clears an area of the same width that is 2975
    * deep (2380 * 5 / 4) before a penalty.
    */
   public static final int[] PENALTY_AREA_SIZE = new int[]{5600, 2380};
   /**
    * Row 0 holds the two kick-off x values, 5100 and 5400, and row 1 the two z values, 7700 and
    * 7800. layoutPieces puts the ball holder on the first x and the other starter on the second,
    * both at z 7800 when team 0 kicks off and at 7700 otherwise.
    */
   private final int[][] kickoffSpots = new int[][]{{boardSize[0] / 2, boardSize[0] / 2 + 300}, {boardSize[1] / 2, boardSize[1] / 2 + 100}};
   /**
    * Width and depth of the outer attacking zone, 7650 by 4620. Centred, the width spans x
    * 1275..8925, which classifyZone uses for zone 7 and chooseAction's z tests mirror.
    */
   private final int[] outerZoneSize = new int[]{boardSize[0]*15/20, boardSize[1]*6/20};
   /**
    * Only the third entry, 180, is read in this class; it is doubled into twiceNetDepth below.
    */
   public static final int[] goalSize = new int[]{1200, 500, 180};
   /**
    * Shot targets {x, y, z}, picked as [attackDirection == 1 ? 1 : 0][aimSpot]. Side 0 rows lie at
    * z 15300 and side 1 rows at z 100, each 100 inside its end line. Rows 0 to 2 are the high row
    * (y 400, 300, 400) and rows 3 to 5 the low row (y 75, 125, 75), each over x 4500, 5100 and
    * 5700, so pickDirection adds 3 for a low shot and aimSpot % 3 is the column.
    */
   public static final int[][][] goalTargets = new int[][][]{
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
    * Static fields initialize in text order, and missTargets reads this value, so it must stay
    * after goalSize and before missTargets; 180 * 2 = 360.
    */
   private static final int twiceNetDepth = goalSize[2] * 2;
   /**
    * Each side has rows of three values. Side 0 rows sit at z 15400 and side 1 rows at 0; the last
    * two rows are pushed past the edge by twiceNetDepth, to 15760 and -360.
    */
   public static final int[][][] missTargets = new int[][][]{
        new int[][]{{4000, 350, boardSize[1]},
                    {4000, 250, boardSize[1]},
                    {4700, 1000, boardSize[1]},
                    {5500, 1000, boardSize[1]},
                    {6200, 350, boardSize[1]},
                    {6200, 250, boardSize[1]},
                    {4300, 1000, boardSize[1]},
                    {5200, 1000, boardSize[1]},
                    {3800, 350, boardSize[1] + twiceNetDepth},
                    {6400, 250, boardSize[1] + twiceNetDepth}},
        new int[][]{{4000, 350, 0},
                    {4000, 250, 0},
                    {4700, 1000, 0},
                    {5500, 1000, 0},
                    {6200, 350, 0},
                    {6200, 250, 0},
                    {4300, 1000, 0},
                    {5200, 1000, 0},
                    {3800, 350, -twiceNetDepth}, 
                    {6400, 350, -twiceNetDepth}}};
   /**
    * Keeper spots at x 5100: slot 0 at z 15150 and slot 1 at z 250, each 250 inside its end line.
    * loadLevel gives row side to keepers[side], and layoutPieces stands each slot back on its row
    * at every kick-off.
    */
   private final int[][] keeperSpots = new int[][]{{boardSize[0] / 2, 0, boardSize[1] - 250}, {boardSize[0] / 2, 0, 250}};
   /**
    * Spot handed to the Cursor constructor: the board centre at a height of 90. loadLevel then
    * puts the ball on the ground at the same x and z.
    */
   private final int[] centreSpot = new int[]{boardSize[0] / 2, 90, boardSize[1] / 2};
   /**
    * Frame counter for controller state 13 in update. The first frame plays a sound, the count
    * then rises to 20, and on the next frame the ball is released and the counter returns to 0 for
    * the next use.
    */
   private int kickoffDelay = 0;
   private Track pitchView;
   /**
    * Flight animator shared with the ball cursor. releaseShot aims shots through moveTo or lobTo;
    * throws, pickups and a short release set its mode to 1, and the offside reset in update sets
    * it to 0.
    */
   public Animator ballFlight;
   /**
    * The twenty field pieces. loadLevel fills them side by side, side 0 first, and the many index
    * <= 9 tests in this class take indices 0 to 9 as side 0 and 10 to 19 as side 1.
    */
   public Piece[] pieces = new Piece[20];
   /**
    * One CardSlot per side, built from row 10 of that side's piece table. Where focusIndex or an
    * arrow origin holds 20 or 21, it stands for keepers[0] or keepers[1].
    */
   private CardSlot[] keepers = new CardSlot[2];
   public Cursor ball;
   /**
    * Draw order by depth: order[slot] is a piece number, kept sorted by position[2]. The reverse
    * link is Piece.index, which after sortByHeight holds the piece's slot here rather than its
    * number, so code holding a Piece maps back with order[piece.index], as winBall and tryStep do.
    */
   public int[] order = new int[20];
   private final int[][] homePositions = new int[][]{{-3, -3}, {-4, -4}, {-3, -2, -4}, {-4, -2, -3}};
   public Controller controller;
   private Dialog dialog;
   /**
    * Frame counter for the scripted steps (banners, fades, intros, panels). Those methods use 0
    * for setup, jump to 1000 and 2000 to mark later stages and treat 100000 as a forced end, which
    * the skip soft key sets through onMessage.
    */
   private int tick;
   private String[] exitPromptLines;
   /**
    * Set when the pause dialog opens. While it is set, update skips all game logic and onKeys
    * routes keys to the pause and line-up dialogs.
    */
   boolean paused;
   private boolean confirmingExit = false;
   private boolean done;
   /**
    * Index of the piece the user steers, or -1. Charge, pass and tackle code reads
    * pieces[selected] without a check in several places, and updateCamera moves selection to any
    * side-0 piece that gains the ball.
    */
   private int selected;
   /**
    * Depth targets handed to think and steer as {0, z}: entry 0 for pieces on pieces[0]'s side and
    * entry 1 for the others. updateHeights recomputes them every tenth frame from the ball and its
    * holder.
    */
   private int[] targetHeights;
   private Font font;
   /**
    * fadeCurrent, fadeTarget and fadeStep share a layout: index 1 holds the black band's current
    * height, target height and per-frame step in drawFade; index 0 only ever receives the screen
    * width.
    */
   private int[] fadeCurrent;
   private int[] fadeTarget;
   private int[] fadeStep;
   private String[] hints = null;
   private int[][] cellTable = null;
   public final int[][] palettes;
   /**
    * Static shot outcome, also returned by getResult. releaseShot flies to a goalTargets row on 4,
    * to the same row moved 250 further along z on 0, and to a missTargets row on 3; chooseAction
    * sets 3 at the end line and updateBall sets 5 for a queued restart. Being static, the value
    * outlives this screen.
    */
   public static int actionMode = -1;
   /**
    * Minimap colours: entries 0 and 1 by side, entry 2 for the ball, and entries 3 and 4 for the
    * outline of the selected piece by side (3 + side).
    */
   private final int[] colors;
   /**
    * Minimap marker sizes in pixels: 2 for ordinary markers and the ball, 5 for the selected
    * piece.
    */
   private final byte[] markerSizes;
   /**
    * Sprite slots. Slot 0 holds the crests of showTeamBanner, 2 the ends of the name plate, 3 the
    * HUD crests and 6 the minimap background; dismissMessage compares against slot 5, and release
    * clears slots 4 and 5 before freeing the array.
    */
   private Sprite[] sprites;
   private String[] labels3;
   /**
    * Pieces sent for the ball, one per side ([0] from 0..9, [1] from 10..19), passed to think as
    * its blocker flag. update sets them while the ball flies or lies loose, and resetMarkers sets
    * both to -1.
    */
   private int[] blockerIds;
   /**
    * Restart spot {x, y, z} written by crossedSideline, 50 outside the crossed line at the ball's
    * depth. startThrowIn moves the ball and the taker there, and findNearest uses it after a
    * sideline exit.
    */
   private int[] throwInSpot;
   /**
    * Which line the ball crossed: 3 for x below 0 and 2 for x above 10200. chooseMoveCode maps 3
    * to action 24 and anything else to 25, and ball.setSide receives the value.
    */
   private int throwInLine;
   private byte throwInAction;
   /**
    * Piece caught by checkOffside, or -1. restartAfterOffside copies its position as the restart
    * spot and clears it, and update drops the ball to mode 0 while it is set and the ball is
    * ready.
    */
   public int originIndex;
   private final int[] mapBounds;
   private int pickupTries;
   /**
    * Target row for a shot: 0..5 into goalTargets, up to 9 into missTargets, or -1 while unchosen.
    * releaseShot fills a -1 before use, and tickState derives it as aimPercent / 34 during a
    * corner.
    */
   public int aimSpot;
   /**
    * Last piece whose think call reported arrival, or -1. Its position is handed to the other
    * thinkers, winBall sets it to the tackler, and handlePiece attaches this piece to the holder
    * when its collision scan hits.
    */
   private int leaderIndex;
   /**
    * Lets a held ball be charged or kicked. stepPiece sets it while the ball is held in mode 6;
    * kickBall, passBall, selectPiece, winBall and a pending tackle animation clear it.
    */
   private boolean kickReady;
   /**
    * Camera latch: -1 after following the ball, -2 while ball mode is 4 or 5, or the index of the
    * holder last focused in mode 6.
    */
   private byte lastFollowed;
   /**
    * Frame timer shared by updateBall's restart paths: it counts the 30-frame show of restartType
    * 5, is forced to 6 to run the one-time keeper placement, and afterwards counts up to
    * waitLimit.
    */
   private int restartTicks;
   private boolean offsideCalled;
   private int waitLimit;
   /**
    * Copy of ball.isReady taken at the start of each update; stepPiece uses it to return pieces in
    * kinds 5, 6, 7, 9, 15 and 16 to kind 0.
    */
   private boolean canMove;
   /**
    * Side credited for the last shot: 0 when the kicker index is 0..9, else 1, or the owner's side
    * when the ball crosses an end line. processGoal picks the scorer and the follow-up state from
    * it.
    */
   private int kickerSide;
   /**
    * Static frame counter, incremented once per update even while paused. Blinks, scrolling text,
    * meter timeouts and drill waits read it, and many events zero it; being static, it is shared
    * by every instance.
    */
   public static int sequenceNo = 0;
   private Sprite[] ballSprites;
   private String[] messages;
   private Animation[] animations;
   /**
    * {selected index, target index} pair for set pieces, banners and messages, read through
    * getSelectedPiece and getTargetPiece. Either entry may be -1, which winBall writes after a
    * tackle.
    */
   private int[] selection;
   private byte zoneCode;
   private boolean ballOverSideline;
   /**
    * Piece that last kicked or passed, or -1. Its frameCount runs a short timer in update (state
    * 11) that returns it to kind 0 once the count passes 8.
    */
   int kickerIndex;
   /**
    * Intended receiver of the next pass, throw or keeper distribution, chosen by findClosestUnit,
    * findPassTarget, findNearest or cycleNearestPlayer depending on the situation.
    */
   public int passReceiver;
   /**
    * takerWaiting, cleared and alerted drive a restart taker: stepPiece counts 8 frames while
    * cleared, then sets alerted and sends the taker back onto the board, and handlePiece ends the
    * sequence once he is 150 inside.
    */
   private boolean takerWaiting;
   private int throwInWait;
   /**
    * Piece taking a throw-in or offside restart, or -1 once handlePiece sees it back inside the
    * board; the blocker search in update skips it.
    */
   private int restartTaker;
   private boolean turnDone;
   private int previousSelected;
   /**
    * Set when the selected piece should be chosen again on the next open-play frame: after a star
    * press while the other side holds the ball, after winBall takes the ball from side 0, and from
    * construction.
    */
   private boolean needRetarget;
   /**
    * True while the side-0 keeper slot holds the ball in state 14: fire throws or kicks, star
    * picks the receiver, and update simulates a fire press after more than 100 idle frames.
    */
   private boolean userKeeperHolds;
   /**
    * Frame counter for state 14: it times the automatic press while the user's keeper holds and
    * the two-frame wait before the other slot distributes.
    */
   private int idleTicks;
   private boolean cleared;
   private boolean alerted;
   private boolean skipNextAdjust;
   private boolean needReroute;
   /**
    * Queues a keeper restart after the ball crosses an end line; updateBall turns it into
    * restartType 4 on a later frame.
    */
   private boolean pendingReset;
   /**
    * Done reports counted across all pieces in kind 22; two reports end the kind, as updateTackle
    * notes.
    */
   private int tackleDoneCount;
   /**
    * Result of the last tackle attempt: set by winBall and tryEngage, cleared each held-ball frame
    * in state 11 and when a pass is in flight with no holder.
    */
   private boolean tackleWon;
   /**
    * Piece that last won or tried a tackle, or -1; while set, a held ball cannot be kicked until
    * pitchView reports its animation done.
    */
   private int lastTackler;
   private boolean frozen;
   private int[] pair;
   /**
    * startTime, durationMs and timing form the key-hold timer: durationMs 1000 marks a shot charge
    * and 700 a pass or keeper press. clearPending resets timing and durationMs together with
    * chargingShot.
    */
   private long startTime;
   private long durationMs;
   private boolean timing;
   /**
    * Chosen before a keeper distribution: true passes false as setReceiverAction's in-air flag, so
    * the receiver always takes action 10; false lets a distant receiver take 17.
    */
   private boolean fastMode;
   private boolean touchPending;
   /**
    * Set-piece step read by tickState and advancePhase: 0 choosing, 1 power meter, 2 aim meter, 3
    * run-up, 10 and 11 run to the ball and pass, 20 taker walking in, 21 corner in flight, 30
    * side-1 penalty run-up, -1 none.
    */
   private byte phase;
   private final byte[] animationFrames;
   /**
    * powerPercent and aimPercent run over 0..animationFrames[0], which is 100; meterStep is the
    * per-frame change, 8 while a meter runs. advancePhase multiplies powerPercent by 10 to compare
    * it with timeLimit.
    */
   private int powerPercent;
   private int aimPercent;
   private int meterStep;
   /**
    * What the camera and the destination arrow lock onto during restarts: 0..19 for pieces, 20 or
    * 21 for the keeper slots, -1 for the ball.
    */
   private int focusIndex;
   /**
    * Set-piece choice: 0 and 1 pick the nearest or second-nearest teammate through
    * findClosestUnit's skip count, 2 means the meter (a shot), and -1 means nothing chosen yet.
    */
   private int kickChoice;
   /**
    * cornerTeam is the side taking the corner and leftCorner tells whether the ball sits at x 0;
    * arrangePlay places the ball from both.
    */
   private byte cornerTeam;
   private boolean leftCorner;
   /**
    * Set when an end-line crossing starts a corner, so updateBall does not act on the same
    * crossing again; arrangePlay clears it once the corner is laid out.
    */
   private boolean actionPending;
   /**
    * Pass targets found during the current hold: the short one in a wide cone, the long one in a
    * narrow cone between 3000 and 4500 away. Releasing fire spends them.
    */
   private boolean shortPassFound;
   private boolean longPassFound;
   /**
    * True while any piece is in kind 22, 26, 29, 3, 4 or 19, which bars further tackles and
    * slides; a fire release in state 11 also sets it until the next open-play frame re-checks.
    */
   private boolean blocked;
   /**
    * Throw countdown: executeMove sets 1, state 27 in update counts it up each frame, and at 3
    * throwBall runs and it returns to 0.
    */
   private int actionCount;
   /**
    * Side taking the current throw-in: 1 when ball.index is 0..9, else 0. Side 0 waits for the
    * user's fire in state 35; side 1 throws at once.
    */
   private byte throwInTeam;
   private boolean specialFound;
   /**
    * Top-left of the HUD crest block, {7, 2}.
    */
   private final byte[] scoreOrigin;
   private final byte hudMargin;
   /**
    * Piece picked by findChaser or findTargetAbove for a side-1 pass, or -1 after a failed deeper
    * candidate.
    */
   private int chaseIndex;
   /**
    * Piece whose shot releaseShot last launched; processGoal credits it, and update's deflection
    * test skips it.
    */
   private int currentIndex;
   /**
    * Result of chooseAction: 0 in shooting range, 1 and 2 near the end line by side of x, 5 and 6
    * at the line itself, 3 too far out, which makes fire pass instead of shoot.
    */
   public byte shotZone;
   /**
    * Chooses the high row (aimSpot 0..2) over the low row (3..5) in pickDirection.
    */
   private boolean highShot;
   /**
    * A failed slide sets forceEnd; when the slide ends, updateTackle turns it into foulPending,
    * and callFoul acts on that on the next update.
    */
   private boolean forceEnd;
   private boolean foulPending;
   /**
    * Set by winBall when a tackle takes the ball; updateTackle reads and clears it when the slide
    * ends.
    */
   private boolean carrying;
   /**
    * Drill retry flags: each makes startDrill show the retry popup and is cleared when the drill
    * restarts; powerDrillStarted stops tickState's 200-frame timeout in the power drill.
    */
   private boolean shootingRetry;
   private boolean powerRetry;
   private boolean powerDrillStarted;
   /**
    * Previous holder after a tackle, or -1; completeTackle and updateTackle push it 250 away from
    * the tackler and then clear it.
    */
   private int tackledIndex;
   /**
    * Unit ids entering and leaving in the last line-up change, filled by rearrangePieces and
    * listed by drawRankings; entry m of each list belongs together.
    */
   public Vector incomingUnits;
   public Vector outgoingUnits;
   /**
    * Cleared while the substitution panel shows, which stops onKeys from reaching the game
    * branches.
    */
   private boolean keysEnabled;
   /**
    * Sound names indexed by the soundId given to playSound. playSound only ever plays index 3;
    * loadLevel plays 3 and tickIntro plays 10 directly through audio.
    */
   public static final String[] soundFiles = new String[]{"c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav",
            "s.wav", "ch2.wav", "e.mid"};
   /**
    * Controller state captured when the pause menu handles a key, restored by the resume button.
    */
   private byte savedState;
   private String lastMessage;
   /**
    * Makes releaseShot use lobTo toward goalTargets (or a far missTargets row on a miss) instead
    * of a straight moveTo; releaseShot clears it.
    */
   private boolean loftedShot;
   /**
    * Frame count inside finishRound: 1 after sending pieces home, up to 20, then back to 0.
    */
   private int roundStep;
   public SoundPlayer audio;
   private Sprite gaugeMarker;
   /**
    * {x, y, width, height} of the meter bar, recomputed before each draw: 103 by 10, 17 px from
    * the right edge and raised by sprite 2's height plus 27.
    */
   private int[] gaugeBounds;
   /**
    * previousPositions is the line-up last applied and currentPositions the one chosen in the
    * list; rearrangePieces compares them slot by slot and then copies current into previous.
    */
   private int[] previousPositions;
   private int[] currentPositions;
   /**
    * False from the first line-up list opening until rearrangePieces applies a valid layout in one
    * of the restart states listed in update.
    */
   private boolean lineUpApplied;
   /**
    * The substitution panel shows while substitutionsShown is set; update counts substitutionTicks
    * past 60 with keys disabled, then clears it.
    */
   private boolean substitutionsShown;
   private int substitutionTicks;
   /**
    * Start of the good band: milliseconds for hold timing or 0..1000 units for the meter.
    * drawPowerBar, onKeys, startDrill, callFoul and checkOffside set it.
    */
   private int timeLimit;
   /**
    * True from the start of a shot charge until the charge is released or cleared; the limit is
    * computed only once per charge.
    */
   private boolean chargingShot;
   private boolean offTarget;
   /**
    * Widens chooseAction's end-line margin from 500 to 1000 while true; a shot begun from a run
    * clears it and releaseShot sets it again.
    */
   private boolean charging;
   /**
    * Depth that maps to a timeLimit of 1000: 15400 * 3 / 5 = 9240, so a piece at z 2310 gets 250.
    */
   private final int timeLimitDepth;
   private String infoText;
   private int statusX;
   /**
    * Width of the good band after timeLimit: split in halves for low and high shots, with anything
    * beyond it going off target.
    */
   private int holdWindow;
   /**
    * refereeWarning and sentOff choose the banner for step 6 in playStep; checkHitChance sets them
    * and arrangePlay clears them.
    */
   private boolean refereeWarning;
   private boolean sentOff;
   public boolean dirty;
   /**
    * Send-offs per side; the fourth on either side sets cardsSuspended, which stops checkHitChance
    * from booking.
    */
   private int leftCount;
   private int rightCount;
   private boolean cardsSuspended;
   /**
    * Difficulty table filled by applyDifficulty. The odds fields are divisors in randomInt(odds)
    * == 0 tests, so lower means more often; the chance fields are percentages compared with
    * randomInt(100); maxHoldWindow and cornerWindow are band widths on the 0..1000 timing scale;
    * userKeeperWeight is tenths of keeper skill.
    */
   private int cpuSlideOdds;
   private int userSlideOdds;
   private int offTargetChance;
   private int markedPassOdds;
   private int unmarkedPassOdds;
   private int slideFoulChance;
   private int maxHoldWindow;
   private int cornerWindow;
   private int offsideCheckChance;
   private int penaltySaveChance;
   private int freeKickAccuracy;
   private int userKeeperWeight;
   private int bookingChance;
   private int warningChance;
   /**
    * Depth offset for side 0's line in updateHeights, set from option 5 to 0, 1000 or -1000.
    */
   private int heightOffset;
   public static boolean debugMode = false;
   public String substitutionTitle;
   /**
    * Copy of canvas.gameMode taken at load and again when an extra period starts; 4 and 5 send
    * restarts to states 42 and 43, and 6 to 9 stop music on release.
    */
   public byte matchMode;
   private int[][] wallSizes;
   private int[] wallSkew;
   /**
    * x gap between wall members in arrangePlay.
    */
   private int wallSpacing;
   private final int[] shootingDrillSpot;
   private final int[] powerDrillSpot;
   private final int[] passerDrillSpot;
   private final int[] nearReceiverSpot;
   private final int[] farReceiverSpot;
   private final int[] tacklerDrillSpot;
   private final int[] nearOpponentSpot;
   private final int[] farOpponentSpot;
   private boolean passReleased;
   private boolean drillAttempted;
   /**
    * Per arrow (0 origin, 1 destination): screen x, screen y and the edge to draw on (0 top, 1
    * bottom, 2 right, 3 left, -1 none), set by updateArrows.
    */
   private int[][] arrowTargets;
   private int arrowScale;
   private final int[] arrowColors;
   private final short[] bannerTextRect;
   /**
    * Result of the team-intro list, scrolled in state 1 and cleared when the intro ends.
    */
   private int[] tempPositions;
   /**
    * Set after every shot that does not fly with actionMode 4; showBanner case 12 consumes it.
    */
   private boolean firstTurn;
   private final String[][] messageSpriteNames;
   private Sprite[] messageSprites;
   private Sprite messageSprite;
   /**
    * progress is the current height of the message window and slideTarget its full height;
    * animateSlide moves one toward the other.
    */
   private int progress;
   private int slideTarget;
   /**
    * True while a message box is up; drawSlide draws only then, and onKeys forwards keys to the
    * dialog outside state 11.
    */
   private boolean hasInputHandler;
   private final int[] dialogBox;
   /**
    * Start spots for lineUpPlayers, by layout (option 2) and then row: x -1000 or -2000, left of
    * the board, at z 7875 for row 0 and 7525 for row 1.
    */
   private final int[][][] lineUpOrigins;
   private final int lineUpSpacing;
   /**
    * Turn counter of the shootout, copied into controller.turn by the three turn-timer methods.
    */
   private int turnCount;
   private final byte[] cardMarkerSize;

   /**
    * Sets starting values for every flag and table only; loadLevel must run before other methods,
    * because it builds the pieces, keepers, ball, track and controller they read.
    */
   public BattleScreen(String title, GameCanvas2 gameCanvas) {
      super(title, null, null, gameCanvas);
      this.palettes = new int[][]{super.canvas.palette[0], super.canvas.palette[1]};
      this.targetHeights = new int[]{boardSize[1] / 2, 0};
      this.fadeCurrent = new int[2];
      this.fadeTarget = new int[2];
      this.fadeStep = new int[2];
      this.hints = null;
      this.cellTable = null;
      this.colors = new int[]{16252416, 524543, 16777215, 15748121, 0};
      this.markerSizes = new byte[]{2, 5};
      this.sprites = new Sprite[8];
      this.labels3 = new String[3];
      this.blockerIds = new int[]{-1, -1};
      this.throwInSpot = new int[3];
      this.originIndex = -1;
      this.mapBounds = new int[]{135, 16, 37, 55};
      this.pickupTries = 0;
      this.aimSpot = -1;
      this.leaderIndex = -1;
      this.kickReady = false;
      this.lastFollowed = 0;
      this.offsideCalled = false;
      this.waitLimit = 30;
      this.ballSprites = null;
      this.messages = null;
      this.animations = null;
      this.selection = new int[]{-1, -1};
      this.zoneCode = 0;
      this.ballOverSideline = false;
      this.takerWaiting = false;
      this.throwInWait = 0;
      this.restartTaker = -1;
      this.turnDone = true;
      this.previousSelected = -1;
      this.needRetarget = true;
      this.userKeeperHolds = false;
      this.cleared = false;
      this.alerted = false;
      this.skipNextAdjust = false;
      this.needReroute = false;
      this.pendingReset = false;
      this.tackleDoneCount = 0;
      this.tackleWon = false;
      this.lastTackler = -1;
      this.frozen = false;
      this.pair = new int[]{-1, -1};
      this.durationMs = 0L;
      this.timing = false;
      this.fastMode = false;
      this.touchPending = false;
      this.phase = -1;
      this.animationFrames = new byte[]{100, 5};
      this.powerPercent = 0;
      // Starts the aim meter centred: 100 / 2 = 50.
      this.aimPercent = this.animationFrames[0] / 2;
      this.meterStep = 0;
      this.focusIndex = -1;
      this.kickChoice = 0;
      this.actionPending = false;
      this.shortPassFound = false;
      this.longPassFound = false;
      this.blocked = false;
      this.actionCount = 0;
      this.specialFound = false;
      this.scoreOrigin = new byte[]{7, 2};
      // Takes the first entry, 7, so scoreOrigin must be assigned before this line.
      this.hudMargin = this.scoreOrigin[0];
      this.highShot = false;
      this.forceEnd = false;
      this.foulPending = false;
      this.carrying = false;
      this.shootingRetry = false;
      this.powerRetry = false;
      this.powerDrillStarted = false;
      this.tackledIndex = -1;
      this.incomingUnits = new Vector();
      this.outgoingUnits = new Vector();
      this.keysEnabled = true;
      this.savedState = -1;
      this.loftedShot = false;
      this.roundStep = 0;
      this.gaugeMarker = null;
      this.previousPositions = null;
      this.currentPositions = null;
      // Starts as applied, so the first opening of the line-up list snapshots previousPositions
      // from the dialog.
      this.lineUpApplied = true;
      this.substitutionsShown = false;
      this.substitutionTicks = 0;
      this.chargingShot = false;
      this.offTarget = false;
      this.charging = true;
      // 15400 * 3 / 5 = 9240.
      this.timeLimitDepth = boardSize[1] * 3 / 5;
      this.infoText = null;
      this.statusX = 0;
      this.refereeWarning = false;
      this.sentOff = false;
      this.dirty = false;
      this.leftCount = 0;
      this.rightCount = 0;
      this.cardsSuspended = false;
      this.substitutionTitle = null;
      this.matchMode = 0;
      // z thresholds with the wall's size: past 7700 one player, past 5775 two, otherwise three.
      this.wallSizes = new int[][]{{boardSize[1] / 2, 1}, {boardSize[1] * 3 / 8, 2}, {boardSize[1] / 4, 3}};
      this.wallSkew = new int[]{750, 250};
      this.wallSpacing = 250;
      // Drill spots in {x, y, z}: shooting at {6800, 0, 2566}, power at {5100, 0, 3080}, and
      // passer at the centre {5100, 0, 7700}.
      this.shootingDrillSpot = new int[]{boardSize[0] * 2 / 3, 0, boardSize[1] / 6};
      this.powerDrillSpot = new int[]{boardSize[0] / 2, 0, boardSize[1] / 5};
      this.passerDrillSpot = new int[]{boardSize[0] / 2, 0, boardSize[1] / 2};
      // Receivers for the passing drill: near at {5600, 0, 7200} and far at {6300, 0, 3200}.
      this.nearReceiverSpot = new int[]{boardSize[0] / 2 + 500, 0, boardSize[1] / 2 - 500};
      this.farReceiverSpot = new int[]{boardSize[0] / 2 + 1200, 0, boardSize[1] / 2 - 4500};
      this.tacklerDrillSpot = new int[]{boardSize[0] / 2, 0, boardSize[1] / 2};
      // {5333, 0, 7467}; farOpponentSpot below gives {5466, 0, 7334}.
      this.nearOpponentSpot = new int[]{boardSize[0] / 2 + 233, 0, boardSize[1] / 2 - 233};
      this.farOpponentSpot = new int[]{boardSize[0] / 2 + 366, 0, boardSize[1] / 2 - 366};
      this.passReleased = false;
      this.drillAttempted = false;
      // Two arrow rows of {x, y, edge}; updateArrows writes them each frame.
      this.arrowTargets = new int[2][3];
      this.arrowScale = 100;
      this.arrowColors = new int[]{16736545, 2747647};
      this.bannerTextRect = new short[]{11, 12, 154, 14};
      this.tempPositions = null;
      this.firstTurn = false;
      this.messageSpriteNames = new String[][]{{"053"}, {"054", "055"}};
      this.messageSprites = null;
      this.messageSprite = null;
      this.progress = 0;
      this.slideTarget = 0;
      this.hasInputHandler = false;
      this.dialogBox = new int[]{150, 100};
      // Row 0 is pieces 0 to 9 and row 1 pieces 10 to 19 in lineUpPlayers.
      this.lineUpOrigins = new int[][][]{{{-1000, 0, boardSize[1] / 2 + 175},
                                        {-1000, 0, boardSize[1] / 2 - 175}}, {{-2000, 0, boardSize[1] / 2 + 175}, {-2000, 0, boardSize[1] / 2 - 175}}};
      // 10200 / 15 = 680 between neighbours in a line-up row.
      this.lineUpSpacing = boardSize[0] / 15;
      this.turnCount = 0;
      this.cardMarkerSize = new byte[]{10, 15};
      this.audio = new SoundPlayer();
   }

   /**
    * Easy table. Next to medium and hard it gives the CPU fewer slide tries (1 in 60 frames),
    * rarer CPU passes when marked (1 in 45), more off-target shots (30%), fewer slide fouls, wider
    * timing windows, lower offside vetoes and penalty saves, and weights the user's keeper at 7
    * tenths of its skill.
    */
   private void setEasyParams() {
      this.cpuSlideOdds = 60;
      this.userSlideOdds = 45;
      this.markedPassOdds = 45;
      this.unmarkedPassOdds = 45;
      this.offTargetChance = 30;
      this.slideFoulChance = 40;
      this.maxHoldWindow = 600;
      this.cornerWindow = 300;
      this.offsideCheckChance = 50;
      this.penaltySaveChance = 20;
      this.freeKickAccuracy = 50;
      this.bookingChance = 30;
      this.warningChance = 10;
      this.userKeeperWeight = 7;
   }

   /**
    * Medium table: the CPU slides on 1 in 45 frames, and keeper saves use 5 tenths of the user's
    * keeper skill; userSlideOdds stays 45 at every level.
    */
   private void setMediumParams() {
      this.cpuSlideOdds = 45;
      this.userSlideOdds = 45;
      this.markedPassOdds = 30;
      this.unmarkedPassOdds = 38;
      this.offTargetChance = 15;
      this.slideFoulChance = 55;
      this.maxHoldWindow = 500;
      this.cornerWindow = 250;
      this.offsideCheckChance = 65;
      this.penaltySaveChance = 25;
      this.freeKickAccuracy = 65;
      this.bookingChance = 35;
      this.warningChance = 10;
      this.userKeeperWeight = 5;
   }

   /**
    * Hard table: the CPU slides on 1 in 30 frames, passes when marked on 1 in 15, and misses only
    * 10% of shots, while the user's keeper counts for 4 tenths of its skill.
    */
   private void setHardParams() {
      this.cpuSlideOdds = 30;
      this.userSlideOdds = 45;
      this.markedPassOdds = 15;
      this.unmarkedPassOdds = 30;
      this.offTargetChance = 10;
      this.slideFoulChance = 70;
      this.maxHoldWindow = 400;
      this.cornerWindow = 200;
      this.offsideCheckChance = 80;
      this.penaltySaveChance = 30;
      this.freeKickAccuracy = 80;
      this.bookingChance = 40;
      this.warningChance = 10;
      this.userKeeperWeight = 4;
   }

   private void applyDifficulty() {
      // Only 0, 1 and 2 set the parameters; any other option value leaves them as they were, all
      // zero on a fresh screen. From easy to hard, offsideCheckChance rises 50, 65, 80 and
      // userKeeperWeight falls 7, 5, 4.
      switch(super.canvas.getOption((byte)3)) {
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

   /**
    * Option 5 picks the side-0 depth offset read by updateHeights: 0, 1000 or -1000. Any other
    * value leaves the field as it was, 0 on a fresh screen.
    */
   private void applyDriftBias() {
      switch(super.canvas.getOption((byte)5)) {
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

   /**
    * Builds the whole match in a fixed order: difficulty, piece tables, the twenty pieces, draw
    * order, keepers, dialog, sprites, ball, camera track, send-offs and controller, then the steps
    * after the try block. Any exception becomes a RuntimeException naming the loadProgress value
    * reached.
    */
   public final void loadLevel() {
      try {
         // matchMode is copied once here; decideShootout copies it again when an extra period
         // starts.
         this.matchMode = super.canvas.gameMode;
         super.canvas.sendCommand((byte)20);
         if(this.matchMode == 0) {
            super.canvas.reset();
            super.canvas.menuIndex = 0;
         }

         this.font = super.canvas.font;
         // loadProgress marks progress through the block: 10, 20, 30, 40 and finally 100. A failed load
         // is thrown on with the state it stopped at.
         loadProgress = 10;
         this.applyDifficulty();
         this.applyDriftBias();
         int[] levelInfo = super.canvas.getLevelInfo();
         // Side 0 uses table 0. Side 1 uses levelInfo[0] when that is non-zero, otherwise
         // levelInfo[1]. Each table needs at least 11 rows, since row 10 feeds the keeper slot.
         int[][][] pieceTables = new int[][][]{
            super.canvas.getPieceTable(0), 
            super.canvas.getPieceTable(levelInfo[0] == 0?levelInfo[1]:levelInfo[0])};
         int pieceIndex = 0;

         // Create the pieces of both sides and number them in creation order
         for(int side = 0; side < 2; ++side) {
            int tableIndex = 0;

            // Ranks run from the last down to 0, so pieces of the highest rank get the lowest
            // indices of their side, and tableIndex walks the table rows in the same creation
            // order.
            for(int rank = GameCanvas2.unitCounts[super.canvas.formationTypes[side]].length - 1; rank >= 0; --rank) {
               for(int count = 0; count < GameCanvas2.unitCounts[super.canvas.formationTypes[side]][rank]; ++count) {
                  // Side 0 gets attackDirection 1, which aims its shots at goalTargets[1] near z
                  // 100, and side 1 the reverse.
                  this.pieces[pieceIndex] = this.createPiece((byte)rank, count, GameCanvas2.unitCounts[super.canvas.formationTypes[side]][rank], side == 0?(byte)1:(byte)0, 
                                                                                                           pieceTables[side][tableIndex], tableIndex, super.canvas.formationTypes[side]);
                  ++tableIndex;
                  // index starts as the creation number, which equals the draw slot because
                  // order[i] = i is set in the same pass; sortByHeight relies on that before it
                  // reorders.
                  this.pieces[pieceIndex].index = pieceIndex;
                  this.pieces[pieceIndex].side = side == 0?(byte)0:(byte)1;
                  if(side == 0) {
                     // Side-0 pieces start hidden.
                     this.pieces[pieceIndex].visible = false;
                  }

                  this.order[pieceIndex] = pieceIndex;
                  ++pieceIndex;
               }
            }
         }

         // Needs order[p.index] == p for every piece, which the loop above guarantees.
         this.sortByHeight();
         loadProgress = 20;

         for(int side = 0; side < 2; ++side) {
            // Keeper slots take row 10 of each table and the text "PN" followed by that row's
            // first value as their name, as field pieces do in createPiece.
            this.keepers[side] = new CardSlot(this, this.keeperSpots[side], side == 0?(byte)1:(byte)0, side, pieceTables[side][10], 
                                            super.canvas.getText(new StringBuffer().append("PN").append(pieceTables[side][10][0]).toString()));
         }

         this.dialog = Dialog.create(this.font, super.canvas.getWidth());
         loadProgress = 30;
         this.sprites[0] = super.canvas.loadSprite("004", ".png", 4, 4);
         this.sprites[2] = super.canvas.loadSprite("057", ".png");
         this.sprites[3] = super.canvas.loadSprite("152", ".png", 4, 4);
         this.sprites[6] = super.canvas.loadSprite("155", ".png");
         // Places the HUD sprite at (135, 16) from mapBounds.
         this.sprites[6].setOffset(this.mapBounds[0], this.mapBounds[1]);
         this.ballFlight = new Animator();
         this.ball = new Cursor(this.centreSpot, this.ballFlight);
         this.selected = -1;
         // The ball goes down to the ground (y 0) at the board centre.
         this.ball.putAt(new int[]{boardSize[0] / 2, 0, boardSize[1] / 2});
         loadProgress = 40;
         // Option 2 also chooses the line-up layout in lineUpPlayers and tickIntro.
         this.pitchView = new Track(this, super.canvas.getOption((byte)2));
         int[] unitIds = super.canvas.getUnitIds();

         // Entry unit of getUnitIds is taken to belong to pieces[unit]; units whose state is 2
         // start the match sent off.
         for(int unit = 0; unit < unitIds.length; ++unit) {
            if(GameCanvas2.getUnitState(unitIds[unit]) == 2) {
               this.sendOffPiece(unit);
            }
         }

         this.controller = new Controller(this, super.canvas.getOption((byte)1));
         this.controller.start();
         // The exit prompt is wrapped once here to the screen width and drawn by drawLines.
         this.exitPromptLines = this.font.wrap(super.canvas.getText("EP"), super.canvas.getWidth());
         loadProgress = 100;
      } catch (Exception e) {
         throw new RuntimeException("loading stopped at state " + loadProgress + ": " + e);
      }

      // This runs once the try block completed. The calls below use pitchView, which exists only
      // once loadProgress has reached 40.
      this.turnPiecesToBall();
      this.audio.play(soundFiles[3], null, false);
      this.gaugeBounds = new int[4];
      this.gaugeMarker = super.canvas.loadSprite("041", ".png");
      // Shifts the camera view by -100 on y.
      this.pitchView.offsets = new int[]{0, -100, 0};
      this.updateCamera();
      this.infoText = super.canvas.getText("IG0");
      // Both line-up arrays are sized to the unit list; rearrangePieces compares the first 11
      // entries and counts all of them.
      this.previousPositions = new int[super.canvas.getUnitIds().length];
      this.currentPositions = new int[this.previousPositions.length];
      this.substitutionTitle = super.canvas.getText("EXP");
   }

   /**
    * Writes the loading state kept by the base screen.
    */
   public final void setState(int state) {
      this.loadProgress = state;
   }

   public final void release() {
      super.canvas.sendCommand((byte)20);
      // This tears the screen down for good. The final tables lose their rows below, and loadLevel
      // reads keeperSpots rows, so this instance cannot be loaded again.
      this.selection = null;
      GameCanvas2.release(this.cellTable);
      this.cellTable = null;
      GameCanvas2.release(this.hints);
      this.hints = null;
      this.incomingUnits.removeAllElements();
      this.incomingUnits = null;
      this.outgoingUnits.removeAllElements();
      this.outgoingUnits = null;
      // stopAll runs only with sound on, but the player is closed in every case.
      if(super.canvas.hasSound) {
         this.audio.stopAll();
      }

      this.audio.close();
      this.audio = null;
      GameCanvas2.release(this.labels3);
      this.labels3 = null;

      // kickoffSpots is final, so its rows are cleared instead of the field.
      for(int index = 0; index < this.kickoffSpots.length; ++index) {
         this.kickoffSpots[index] = null;
      }

      // Slots 4 and 5 are nulled so releaseSprites does not free them with the rest.
      this.sprites[4] = null;
      this.sprites[5] = null;
      GameCanvas2.releaseSprites(this.sprites);
      this.sprites = null;

      // Assumes all twenty pieces exist, which holds after a completed loadLevel.
      for(int index = 0; index < 20; ++index) {
         this.pieces[index].release();
         this.pieces[index] = null;
      }

      this.pieces = null;

      for(int index = 0; index < 2; ++index) {
         this.keepers[index].release();
         this.keepers[index] = null;
      }

      this.keepers = null;
      this.ball.release();
      this.ball = null;
      this.dialog.close();
      this.dialog = null;

      for(int index = 0; index < this.keeperSpots.length; ++index) {
         this.keeperSpots[index] = null;
      }

      this.pitchView.release();
      this.pitchView = null;
      this.ballFlight.release();
      this.ballFlight = null;
      this.order = null;

      for(int index = 0; index < this.homePositions.length; ++index) {
         this.homePositions[index] = null;
      }

      // The controller is stopped before its reference is dropped.
      this.controller.stop();
      this.controller = null;

      for(int index = 0; index < this.exitPromptLines.length; ++index) {
         this.exitPromptLines[index] = null;
      }

      this.exitPromptLines = null;
      this.targetHeights = null;
      this.font = null;
      this.fadeCurrent = null;
      this.fadeTarget = null;
      this.blockerIds = null;
      this.throwInSpot = null;
      this.ballSprites = null;
      this.messages = null;
      this.animations = null;
      this.fadeStep = null;
      this.pair = null;
      this.gaugeBounds = null;
      this.gaugeMarker = null;
      this.infoText = null;
      this.releaseTables();
      System.gc();
      // Music is stopped only for match modes 6 to 9.
      if(this.matchMode == 6 || this.matchMode == 7 || this.matchMode == 8 || this.matchMode == 9) {
         super.canvas.stopMusic();
      }

      Animation.releaseAll();
   }

   /**
    * Frees the ball sprite table and the banner message texts.
    */
   public final void releaseTables() {
      GameCanvas2.releaseSprites(this.ballSprites);
      this.ballSprites = null;
      GameCanvas2.release(this.messages);
      this.messages = null;
   }

   /**
    * Puts every piece except keepIndex on layer 0; -1 resets all twenty.
    */
   public final void resetOthers(int keepIndex) {
      for(int index = 0; index < this.pieces.length; ++index) {
         if(index != keepIndex) {
            this.pieces[index].setLayer((byte)0);
         }
      }

   }

   /**
    * Starts a free kick for the target piece: state 20 with phase 0, from which tickState and the
    * keys walk the meter. shotZone, set by arrangePlay or checkOffside, decides whether the power
    * meter starts at once.
    */
   public final void startFreeKick() {
      this.controller.enterState((byte)20);
      this.phase = 0;
      // The phase advances unless shotZone is exactly 3.
      if(this.shotZone != 3) {
         this.advancePhase();
      }

   }

   /**
    * State 6 becomes 21; shootout states 42 and 43 stay. A side-0 taker gets the power meter from
    * phase 1; a side-1 taker runs up at once and then waits in phase 30 while the user picks a
    * dive with the keys.
    */
   public final void startPenalty() {
      if(this.controller.state == 6) {
         this.controller.enterState((byte)21);
      }

      if(this.getTargetPiece().side == 0) {
         this.phase = 0;
         this.advancePhase();
      } else if(this.getTargetPiece().side == 1) {
         this.phase = 2;
         this.advancePhase();
         // advancePhase runs while phase is 2. Only afterwards are powerPercent and aimPercent randomized
         // and the phase set to 30, so advancePhase does not see these values.
         this.powerPercent = GameCanvas2.randomInt(100);
         this.aimPercent = GameCanvas2.randomInt(100);
         this.phase = 30;
      }

   }


    /**
     * A ball left in mode 5 goes back to mode 0, with its timer and aimSpot cleared, before
     * the turn is reset.
     */
    private void prepareCursor()
    {
        if(ball.mode == 5)
        {
            ball.mode = 0;
            ball.restarted = true;
            restartTicks = 0;
            aimSpot = -1;
        }
        // Runs any foul queued by a failed slide before the set piece is laid out.
        callFoul();
    }

    /**
     * Lays out a set piece from controller.state: state 7 clears room around the ball and builds
     * the wall, state 26 sets up a corner, and states 6, 42 and 43 take the penalty branch. Every
     * path then refreshes the keepers, resets layers, turns pieces to the ball and re-sorts the
     * draw order.
     */
    public final void arrangePlay()
    {
        focusIndex = -1;
        sequenceNo = 0;
        resetCounters();
        for(int index = 0; index < keepers.length; index++)
            keepers[index].reset();

        // The target index is read before prepareCursor, so a foul resolved there does not change
        // which piece takes the kick.
        int targetIndex = getTargetIndex();
        prepareCursor();
        if(controller.state != 6 && controller.state != 42 && controller.state != 43)
        {
            if(controller.state == 7)
            {
                ball.putAt(new int[] {
                    ball.position[0], 0, ball.position[2]
                });
                // x offset = 500 * (ball x - 5100) / 5100, so a ball at x 7650 gives 250 and one
                // at x 0 gives -500. The z offset puts the taker 500 behind the ball as seen from
                // his attack.
                int offset[] = {
                    (500 * (ball.position[0] - boardSize[0] / 2)) / (boardSize[0] / 2), getTargetPiece().attackDirection == 1 ? 500 : -500
                };
                getTargetPiece().setPosition(new int[] {
                    ball.position[0] + offset[0], 0, ball.position[2] + offset[1]
                });
                for(int index = 0; index < pieces.length; index++)
                {
                    // push pieces near the ball out to a distance of 1275
                    if(index != targetIndex && pieces[index].position[0] >= ball.position[0] - 1275 && pieces[index].position[0] <= ball.position[0] + 1275
                            && pieces[index].position[2] >= ball.position[2] - 1275 && pieces[index].position[2] <= ball.position[2] + 1275)
                    {
                        // Each axis is pushed by 1275 on its own, so a piece 300 off on x ends
                        // 1575 off, not exactly 1275. A piece level with the ball on an axis moves
                        // +1275, and both results are clamped to the board minus the piece size.
                        if(pieces[index].position[0] - ball.position[0] != 0)
                            pieces[index].setCoordinate(0, pieces[index].position[0] + ((pieces[index].position[0] - ball.position[0]) * 1275) / Math.abs(pieces[index].position[0] - ball.position[0]));
                        else
                            pieces[index].setCoordinate(0, pieces[index].position[0] + 1275);
                        if(pieces[index].position[0] < 0)
                            pieces[index].setCoordinate(0, 0);
                        else
                        if(pieces[index].position[0] > boardSize[0] - pieces[index].size[0])
                            pieces[index].setCoordinate(0, boardSize[0] - pieces[index].size[0]);
                        if(pieces[index].position[2] - ball.position[2] != 0)
                            pieces[index].setCoordinate(2, pieces[index].position[2] + ((pieces[index].position[2] - ball.position[2]) * 1275) / Math.abs(pieces[index].position[2] - ball.position[2]));
                        else
                            pieces[index].setCoordinate(2, pieces[index].position[2] + 1275);
                        if(pieces[index].position[2] < 0)
                            pieces[index].setCoordinate(2, 0);
                        else
                        if(pieces[index].position[2] > boardSize[1] - pieces[index].size[1])
                            pieces[index].setCoordinate(2, boardSize[1] - pieces[index].size[1]);
                    }
                    // Every piece, the taker included, is set to action 0.
                    pieces[index].setAction((byte)0);
                }

                int wallSize = wallSizes[wallSizes.length - 1][1];
                // wallSizes rows hold a z threshold and a wall size. The first row the ball has
                // passed wins; the last row is only the fallback. Side 1 measures thresholds
                // from the far end, as boardSize[1] - threshold.
                for(int row = 0; row < wallSizes.length - 1; row++)
                    if(pieces[targetIndex].side == 0 && ball.position[2] > wallSizes[row][0] || pieces[targetIndex].side == 1 && ball.position[2] < boardSize[1] - wallSizes[row][0])
                    {
                        wallSize = wallSizes[row][1];
                        break;
                    }

                if(wallSize > 0)
                {
                    // line up that many pieces of the other team in front of the ball
                    int remaining = wallSize;
                    // sign -1 puts the wall at lower z for a taker with attackDirection 1, that is
                    // between the ball and the goal he attacks.
                    int sign = pieces[targetIndex].attackDirection == 1 ? -1 : 1;
                    // origin[0] is the leftmost slot: the row is centred on the ball, then shifted
                    // against the target's offset from the centre line, scaled by
                    // wallSkew[0]. origin[1] is 1275 from the ball on the side set by facing,
                    // reduced by up to wallSkew[1] as the target nears a side edge.
                    int origin[] = {
                        ball.position[0] - (wallSize - 1) * wallSpacing - (wallSkew[0] * (pieces[targetIndex].position[0] - boardSize[0] / 2)) / (boardSize[0] / 2),
                        ball.position[2] + sign * (1275 - (wallSkew[1] * Math.abs(pieces[targetIndex].position[0] - boardSize[0] / 2)) / (boardSize[0] / 2))
                    };
                    for(int orderSlot = 0; orderSlot < this.order.length; orderSlot++)
                    {
                        int pieceIndex = this.order[orderSlot];
                        // With attackDirection 1 the loop walks order from its far end, taking the
                        // deepest pieces first.
                        if(pieces[targetIndex].attackDirection == 1)
                            pieceIndex = this.order[this.order.length - 1 - orderSlot];
                        if(pieces[pieceIndex].side != pieces[targetIndex].side)
                        {
                            // The first opposing piece found takes the rightmost slot, (wallSize - 1)
                            // * wallSpacing right of origin, and each later one moves one spacing
                            // left. If fewer than wallSize opposing pieces exist, the loop ends with
                            // slots left empty.
                            pieces[pieceIndex].setCoordinate(0, origin[0] + (remaining - 1) * wallSpacing);
                            // Integer arithmetic evaluated left to right: wallSkew[1] * |x -
                            // centre| / boardSize[0] / 2 * orderSlot / wallSize. Each piece steps further
                            // along z the further the target is from the centre line. order counts
                            // every this.order entry visited, teammates skipped included, not only
                            // the pieces placed.
                            pieces[pieceIndex].setCoordinate(2, origin[1] + (pieces[targetIndex].attackDirection == 1 ? 1 : -1) * wallSkew[1]
                                    * Math.abs(pieces[targetIndex].position[0] - boardSize[0] / 2) / boardSize[0] / 2 * orderSlot / wallSize);
                            remaining--;
                        }
                        if(remaining <= 0)
                            break;
                    }

                }
                // Read after the wall is placed; it decides whether the taker gets the meter or
                // the pass choice.
                shotZone = chooseAction(getTargetIndex());
            } else
            if(controller.state == 26)
            {
                // The ball goes to a corner: x 0 or 10200 by leftCorner, z 0 for cornerTeam 0 and
                // 15400 otherwise.
                ball.team = cornerTeam;
                ball.putAt(new int[] {
                    leftCorner ? 0 : boardSize[0] - 0, 0, cornerTeam == 0 ? 0 : boardSize[1] - 0
                });
                adjustSpeeds(cornerTeam, ball.position[2]);
                // Selection pairs a piece of the other side (0 or 10) with the cornerTeam piece
                // nearest the corner as taker.
                setSelection(cornerTeam == 0 ? 10 : 0, findClosestUnit(cornerTeam, ball.position, 0, 0));
                // As for a free kick: the taker's options ('*' reaches the cross only when this is
                // not 3), instead of what the last pass in open play left here.
                shotZone = chooseAction(getTargetIndex());
                actionPending = false;
                controller.enterState((byte)28);
                phase = 20;
                // The taker starts 500 beyond the corner, outside the board, and walks in during
                // phase 20.
                getTargetPiece().setTarget(new int[] {
                    ball.position[0] + (leftCorner ? -1 : 1) * 500, 0, ball.position[2]
                });
                kickChoice = -1;
                // The cornerTeam piece nearest the other side's keeper slot is set to that side's
                // depth in Controller.ballSpots.
                pieces[findClosestUnit(cornerTeam, getMarker(cornerTeam == 0 ? 1 : 0).position, 0, 0)].setCoordinate(2, Controller.ballSpots[cornerTeam == 0 ? 1 : 0][2]);
            }
        } else
        {
            // Penalty: taker and ball go to the spots listed for the selected piece's side, the
            // taker facing his attack.
            getTargetPiece().setPosition(Controller.kickerSpots[getSelectedPiece().side]);
            getTargetPiece().setFacing(getTargetPiece().attackDirection == 1 ? (byte)0 : (byte)1);
            ball.putAt(Controller.ballSpots[getSelectedPiece().side]);
            int area[];
            (area = new int[4])[0] = (boardSize[0] - PENALTY_AREA_SIZE[0]) / 2;
            area[1] = pieces[targetIndex].attackDirection == 1 ? 0 : boardSize[1] - PENALTY_AREA_SIZE[1];
            area[2] = PENALTY_AREA_SIZE[0];
            area[3] = (PENALTY_AREA_SIZE[1] * 5) / 4;
            for(int index = 0; index < pieces.length; index++)
            {
                if(index != targetIndex && pieces[index].position[0] >= area[0] && pieces[index].position[0] <= area[0] + area[2]
                        && pieces[index].position[2] >= area[1] && pieces[index].position[2] <= area[1] + area[3])
                {
                    if(pieces[index].position[0] <= boardSize[0] / 2)
                        pieces[index].setCoordinate(0, area[0] - pieces[index].size[0]);
                    else
                        pieces[index].setCoordinate(0, area[0] + area[2] + pieces[index].size[0]);
                }
            }

            ball.index = (byte)targetIndex;
            ball.team = pieces[targetIndex].side;
            // kickChoice 2 makes tickState run the meter and force a shot if the taker waits more
            // than 200 frames.
            kickChoice = 2;
        }
        for(int index = 0; index < keepers.length; index++)
            keepers[index].refresh();

        resetOthers(-1);
        turnPiecesToBall();
        sortByHeight();
        ball.offset = 0;
        sequenceNo = 0;
        sentOff = false;
        refereeWarning = false;
    }

    public final void clearDirty()
    {
        dirty = false;
    }

    public final void turnPiecesToBall()
    {
        for(int index = 0; index < pieces.length; index++)
            pieces[index].faceToward(ball.position);
    }

    /**
     * Runs the set-piece step once per frame for the taker (pieces[selected] in drill state 38,
     * otherwise the target piece): meters move, walks end in advancePhase, and phase 21 judges the
     * corner on arrival.
     */
    public final void tickState()
    {
        Piece piece;
        if(controller.state == 38)
            piece = pieces[selected];
        else
            piece = getTargetPiece();
        // Phases 0 to 2 time out after 200 frames unless the power drill has started. With kickChoice 2 the
        // meter is forced (powerPercent 0, aimPercent randomised unless already 0) and the run-up starts.
        // Otherwise phase 10 sends the piece straight to the ball.
        if((phase == 0 || phase == 1 || phase == 2) && sequenceNo > 200 && !powerDrillStarted)
        {
            if(kickChoice == 2)
            {
                if(powerPercent != 0)
                    powerPercent = 0;
                if(aimPercent != 0)
                    aimPercent = GameCanvas2.randomInt(100);
                phase = 2;
                advancePhase();
            } else
            {
                phase = 10;
                advancePhase();
            }
        }
        // In phase 0 with no choice made yet, the nearest teammate becomes the receiver;
        // minDistance 0 excludes the taker himself, standing at distance 0.
        if(phase == 0)
        {
            if(kickChoice == -1)
            {
                kickChoice = 0;
                ball.team = getTargetPiece().side;
                passReceiver = findClosestUnit(ball.team, getTargetPiece().position, 0, kickChoice);
                return;
            }
        } else
        {
            if(phase == 1)
            {
                // powerPercent wraps back to 0 at animationFrames[0]. aimPercent below bounces between 0 and
                // animationFrames[0], reversing at each end.
                powerPercent = (powerPercent + meterStep) % animationFrames[0];
                return;
            }
            // With meterStep 8 the aim runs 50, 58, ... 98, 106, is clamped to 100 and reverses,
            // later bouncing off 0 the same way.
            if(phase == 2)
            {
                aimPercent += meterStep;
                if(aimPercent > animationFrames[0])
                {
                    aimPercent = animationFrames[0];
                    meterStep = -meterStep;
                    return;
                }
                if(aimPercent <= 0)
                {
                    aimPercent = 0;
                    meterStep = -meterStep;
                    return;
                }
            } else
            if(phase != 3 && phase != 11 && phase != 20)
            {
                if(phase == 30)
                {
                    if(piece.approach(ball.position, 8))
                    {
                        advancePhase();
                        return;
                    }
                } else
                if(phase == 21 && ball.distanceSq(pieces[passReceiver].position, ball.position) < 722500)
                {
                    pieces[passReceiver].setAction((byte)28);
                    int power;
                    if((power = powerPercent * 10) >= timeLimit && power <= timeLimit + cornerWindow)
                        offTarget = false;
                    else
                        offTarget = true;
                    aimSpot = aimPercent / 34;
                }
            } else
            if(piece.arriveAt(ball.position))
            {
                advancePhase();
                return;
            }
        }
    }

    /**
     * Phase steps: 0 starts the meter, 1 fixes powerPercent and moves on to aimPercent, 2 starts the run-up
     * (3), 10 heads for the ball (11). 20 waits for input (0) on team 0, otherwise heads for the
     * ball. 11 hands over with state 11, and 3 or 30 resolves the shot. Each path that resolves a
     * shot leaves phase at -1.
     */
    public final void advancePhase()
    {
        Piece piece;
        if(controller.state == 38)
            piece = pieces[selected];
        else
            piece = getTargetPiece();
        if(phase == 0)
        {
            // The meter restarts at power 0 and aim 50 with step 8.
            powerPercent = 0;
            aimPercent = animationFrames[0] / 2;
            phase = 1;
            meterStep = 8;
            return;
        }
        if(phase == 1)
        {
            phase = 2;
            meterStep = 8;
            return;
        }
        if(phase == 2)
        {
            piece.setTarget(ball.position);
            piece.setAction((byte)1);
            phase = 3;
            return;
        }
        if(phase != 3 && phase != 30)
        {
            if(phase == 10)
            {
                piece.setTarget(ball.position);
                phase = 11;
                return;
            }
            if(phase == 11)
            {
                // State 28 marks the pass as a corner: skipInterceptRoll is set (swapped) and the
                // taker starts the walk-back sequence.
                if(passReceiver != -1 && getTargetIndex() != -1)
                {
                    boolean swapped = false;
                    if(controller.state == 28)
                    {
                        restartTaker = getTargetIndex();
                        takerWaiting = true;
                        cleared = true;
                        alerted = false;
                        swapped = true;
                    }
                    controller.enterState((byte)11);
                    passBall(getTargetIndex(), passReceiver, swapped, false);
                } else
                {
                    controller.enterState((byte)11);
                }
                // A receiver with index 0..10 becomes the selected piece when the ball allows it,
                // and is set to action 0.
                if(ball.canSelect && passReceiver <= 10 && passReceiver >= 0)
                {
                    selected = passReceiver;
                    pieces[passReceiver].setAction((byte)0);
                }
                phase = -1;
                return;
            }
            if(phase == 20)
            {
                // A side-0 taker stops at phase 0 for the user; a side-1 taker picks a receiver
                // and walks to the ball in phase 11.
                if(getTargetPiece().side == 0)
                {
                    phase = 0;
                    getTargetPiece().setAnchor(ball.position);
                    return;
                }
                // kickChoice is set to 2 just before the test, so the receiver is the cornerTeam
                // piece nearest the other side's keeper slot.
                kickChoice = 2;
                if(kickChoice == 2)
                    passReceiver = findClosestUnit(cornerTeam, getMarker(cornerTeam == 0 ? 1 : 0).position, 0, 0);
                else
                    passReceiver = findClosestUnit(ball.team, getTargetPiece().position, 0, kickChoice);
                phase = 11;
                // In a corner the taker stands one piece width outside the ball instead of on it.
                if(controller.state == 28)
                {
                    getTargetPiece().setTarget(new int[] {
                        ball.position[0] + (leftCorner ? -1 : 1) * getTargetPiece().size[0], ball.position[1], ball.position[2]
                    });
                    return;
                }
                getTargetPiece().setTarget(ball.position);
            }
            return;
        }
        // In state 28 the shot phases deliver the corner as a pass, with no interception roll, and
        // phase 21 then waits for arrival in tickState.
        if(controller.state == 28)
        {
            piece.setAction((byte)27);
            passReceiver = findClosestUnit(cornerTeam, getMarker(cornerTeam == 0 ? 1 : 0).position, 0, 0);
            if(passReceiver != -1 && getTargetIndex() != -1)
            {
                passBall(getTargetIndex(), passReceiver, true, false);
                restartTaker = getTargetIndex();
                takerWaiting = true;
                cleared = true;
                alerted = false;
            }
            phase = 21;
            return;
        }
        // This puts powerPercent, the percent drawn by drawPowerBar, on the same 0..1000 scale as
        // timeLimit, holdWindow and cornerWindow.
        int power = powerPercent * 10;
        // Team 0 at or below timeLimit is short of the band, so the taker gets a plain short kick
        // facing 0 instead of a shot; outside states 42 and 43 play returns to state 11, while
        // drill state 38 stays and clears the soft keys.
        if(getTargetPiece().side == 0 && power <= timeLimit)
        {
            piece.setFacing((byte)0);
            kickBallDefault(true, piece.facing);
            if(controller.state != 42 && controller.state != 43)
            {
                if(controller.state != 38)
                    controller.enterState((byte)11);
                else
                    setSoftKeys(null, null);
            }
        } else
        {
            // Bands for team 0, with holdWindow 200 and timeLimit 400: power 401..500 gives aimPercent
            // / 34 + 3, 501..600 gives aimPercent / 34 and clears offTarget, above 600 sets offTarget.
            // aimPercent / 34 maps 0..33 to 0, 34..67 to 1 and 68..101 to 2.
            aimSpot = -1;
            if(getTargetPiece().side == 0)
            {
                if(power > timeLimit && power <= timeLimit + holdWindow / 2)
                {
                    if(controller.state == 20 || controller.state == 38)
                        loftedShot = true;
                    aimSpot = Math.max(0, aimPercent / 34) + 3;
                } else
                if(power > timeLimit + holdWindow / 2 && power <= timeLimit + holdWindow)
                {
                    if(controller.state == 20 || controller.state == 38)
                    {
                        loftedShot = true;
                        offTarget = false;
                    }
                    aimSpot = Math.max(0, aimPercent / 34);
                    offTarget = false;
                } else
                if(power > timeLimit + holdWindow)
                {
                    offTarget = true;
                    loftedShot = true;
                }
            }
            // Side 1 skips the bands and keeps aimSpot -1, which releaseShot treats as not yet
            // chosen.
            piece.setAction((byte)3);
        }
        phase = -1;
    }

    /**
     * Draws a 15 px L box just left of the gauge and an R box just right of it, letters shown on 5
     * of every 10 frames, then steady L and R beside the goal bounds from pitchView.
     */
    private void drawSideButtons(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(gaugeBounds[0] - 15, gaugeBounds[1] + (gaugeBounds[3] - 15) / 2, 15, 15);
        graphics.setColor(16737126);
        graphics.fillRect(gaugeBounds[0] - 14, gaugeBounds[1] + (gaugeBounds[3] - 15) / 2 + 1, 13, 13);
        if(sequenceNo % 10 / 5 == 0)
            font.drawString(graphics, "L", gaugeBounds[0] - 15 + (15 - font.stringWidth("L")) / 2,
                    gaugeBounds[1] + (gaugeBounds[3] - 15) / 2 + (15 - font.getHeight()) / 2);
        graphics.setColor(0);
        graphics.fillRect(gaugeBounds[0] + gaugeBounds[2], gaugeBounds[1] + (gaugeBounds[3] - 15) / 2, 15, 15);
        graphics.setColor(16737126);
        graphics.fillRect(gaugeBounds[0] + gaugeBounds[2] + 1, gaugeBounds[1] + (gaugeBounds[3] - 15) / 2 + 1, 13, 13);
        if(sequenceNo % 10 / 5 == 0)
            font.drawString(graphics, "R", gaugeBounds[0] + gaugeBounds[2] + (15 - font.stringWidth("R")) / 2,
                    gaugeBounds[1] + (gaugeBounds[3] - 15) / 2 + (15 - font.getHeight()) / 2);
        int bounds[] = pitchView.getGoalBounds(true);
        font.drawString(graphics, "L", bounds[0] - font.stringWidth("L") - 3, bounds[1] + (bounds[3] - font.getHeight()) / 2);
        font.drawString(graphics, "R", bounds[0] + bounds[2], bounds[1] + (bounds[3] - font.getHeight()) / 2);
    }

    /**
     * Draws the power and aim meter while phase is 1 or 2 with a target index of 0..9, outside
     * steps 50 and 52. Otherwise, in phase 30, it draws key boxes for the keeper. States 20 and 28
     * with a side-0 taker add the scrolling info text.
     */
    public final void drawGauge(Graphics graphics, int x, int y)
    {
        if(phase != 1 && phase != 2 || getTargetIndex() > 9 || getTargetIndex() < 0 || controller.currentStep() == 50 || controller.currentStep() == 52)
        {
            if(phase == 30)
            {
                // Bit 3 of the keeper's keys shows only box 0, bit 2 only box 2, and bits 0 or 1
                // only box 1; with none set all three boxes show.
                short keys = keepers[getSelectedPiece().side].keys;
                // which of the three key hints to show, -2 shows all of them
                int hint = -2;
                if((keys >> 3 & 1) == 1)
                    hint = 0;
                else
                if((keys >> 2 & 1) == 1)
                    hint = 2;
                else
                if((keys >> 0 & 1) == 1 || (keys >> 1 & 1) == 1)
                    hint = 1;
                int sizes[];
                // Box size cycles 13, 15, 17, changing every 4 frames (sequenceNo % 12 / 4), each
                // box kept centred in a 17 px cell.
                int size = (sizes = new int[] {
                    13, 15, 17
                })[sequenceNo % (4 * sizes.length) / 4];
                for(int key = 0; key < 3; key++)
                    if(hint == key || hint == -2)
                    {
                        // Cells sit at x - 45, x - 8 and x + 29, and carry the labels 4, 5 and 6
                        // (key + 4).
                        int left = x - 45 + key * 37 + (17 - size) / 2;
                        int top = y + (17 - size) / 2;
                        graphics.setColor(0);
                        graphics.fillRect(left, top, size, size);
                        graphics.setColor(16737126);
                        graphics.fillRect(left + 1, top + 1, size - 2, size - 2);
                        font.drawString(graphics, new StringBuffer().append("").append(key + 4).toString(),
                                left + (size - font.stringWidth(new StringBuffer().append("").append(key + 4).toString())) / 2,
                                top + (size - font.getHeight()) / 2);
                    }

            }
        } else
        {
            gaugeBounds[0] = super.canvas.getWidth() - 103 - 17;
            gaugeBounds[1] = super.canvas.getHeight() - sprites[2].height - 10 - 17;
            gaugeBounds[2] = 103;
            gaugeBounds[3] = 10;
            drawPowerBar(graphics, powerPercent);
            // drawPowerBar leaves the clip narrowed to the filled part, so it is reset before the
            // marker draws.
            graphics.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
            if(phase >= 2)
            {
                // The marker sits aimPercent percent along the bar, centred on that point.
                gaugeMarker.setOffset(gaugeBounds[0] + gaugeBounds[2] * aimPercent / 100 - gaugeMarker.width / 2, gaugeBounds[1] + (gaugeBounds[3] - gaugeMarker.height) / 2);
                gaugeMarker.paint(graphics);
                drawSideButtons(graphics);
            }
        }
        if((controller.state == 20 || controller.state == 28) && getTargetPiece().side == 0)
            drawScrollingText(graphics);
    }

    private void drawScrollingText(Graphics graphics)
    {
        int textWidth;
        // Text wider than the screen scrolls 2 px left per frame: on a 176 px screen with 300 px
        // of text, sequenceNo 10 gives x = 176 - 20 = 156, and the cycle repeats after (300 + 176)
        // / 2 = 238 frames.
        if((textWidth = font.stringWidth(infoText)) > super.canvas.getWidth())
            statusX = super.canvas.getWidth() - sequenceNo % ((textWidth + super.canvas.getWidth()) / 2) * 2 % (textWidth + super.canvas.getWidth());
        else
            statusX = (super.canvas.getWidth() - textWidth) / 2;
        font.drawString(graphics, infoText, statusX, super.canvas.getHeight() - super.canvas.getBarHeight() - 5 - font.getHeight());
    }

    public final void drawPowerBar(Graphics graphics, int percent)
    {
        int lowWidth;
        int goodWidth;
        if(controller.state == 28)
        {
            // timeLimit is set here, during drawing, and advancePhase and tickState read it to
            // judge the shot. The bar must therefore be drawn with the current window before a
            // power is evaluated. The window is centred on 500 of the 0..1000 power scale, so
            // cornerWindow 200 gives 400..600.
            timeLimit = 500 - cornerWindow / 2;
            lowWidth = gaugeBounds[2] * timeLimit / 1000;
            goodWidth = gaugeBounds[2] * cornerWindow / 1000;
        } else
        {
            timeLimit = 500 - holdWindow / 2;
            // With gaugeBounds[2] 103 and holdWindow 200, the three bands are 41, 20 and 42 pixels
            // wide.
            lowWidth = gaugeBounds[2] * timeLimit / 1000;
            goodWidth = gaugeBounds[2] * holdWindow / 1000;
        }
        // Each band is painted light over the full bar first; the clip below then repaints the
        // filled part darker.
        graphics.setColor(13747456);
        graphics.fillRect(gaugeBounds[0], gaugeBounds[1], lowWidth, gaugeBounds[3]);
        graphics.setColor(44825);
        graphics.fillRect(gaugeBounds[0] + lowWidth, gaugeBounds[1], goodWidth, gaugeBounds[3]);
        graphics.setColor(14297090);
        graphics.fillRect(gaugeBounds[0] + goodWidth + lowWidth, gaugeBounds[1], gaugeBounds[2] - lowWidth - goodWidth, gaugeBounds[3]);
        graphics.setColor(0);
        graphics.drawRect(gaugeBounds[0], gaugeBounds[1], gaugeBounds[2], gaugeBounds[3]);
        // the filled part is drawn again in darker colours
        graphics.setClip(gaugeBounds[0], gaugeBounds[1], gaugeBounds[2] * percent / 100, gaugeBounds[3]);
        graphics.setColor(6906368);
        graphics.fillRect(gaugeBounds[0], gaugeBounds[1], lowWidth, gaugeBounds[3]);
        graphics.setColor(22541);
        graphics.fillRect(gaugeBounds[0] + lowWidth, gaugeBounds[1], goodWidth, gaugeBounds[3]);
        graphics.setColor(7214337);
        graphics.fillRect(gaugeBounds[0] + goodWidth + lowWidth, gaugeBounds[1], gaugeBounds[2] - lowWidth - goodWidth, gaugeBounds[3]);
    }


    /**
     * Two-band bar without a window: the halves are painted light, then the first progress percent
     * is repainted darker through a clip that the caller resets.
     */
    public final void drawBar(final Graphics g, final int progress) {
        final int half = gaugeBounds[2] / 2;
        g.setColor(13747456);
        g.fillRect(gaugeBounds[0], gaugeBounds[1], half, gaugeBounds[3]);
        g.setColor(14297090);
        g.fillRect(gaugeBounds[0] + half, gaugeBounds[1], gaugeBounds[2] - half, gaugeBounds[3]);
        g.setColor(0);
        g.drawRect(gaugeBounds[0], gaugeBounds[1], gaugeBounds[2], gaugeBounds[3]);
        g.setClip(gaugeBounds[0], gaugeBounds[1], gaugeBounds[2] * progress / 100, gaugeBounds[3]);
        g.setColor(6906368);
        g.fillRect(gaugeBounds[0], gaugeBounds[1], half, gaugeBounds[3]);
        g.setColor(7214337);
        g.fillRect(gaugeBounds[0] + half, gaugeBounds[1], gaugeBounds[2] - half, gaugeBounds[3]);
    }

    /**
     * Draws the key-hold timer only while timing runs: 700 ms uses the two-band bar, 1000 ms the
     * banded power bar with the L and R boxes; other durations draw nothing but still reset the
     * clip.
     */
    public final void drawTimerBar(final Graphics g, final int x0, final int y0) {
        if (timing && durationMs > 0L) {
            // Elapsed time is capped at durationMs, so the bar stops at 100: 350 ms into 700 gives
            // 50.
            final int progress = (int) (Math.min(durationMs, System.currentTimeMillis() - startTime) * 100L / durationMs);
            gaugeBounds[0] = super.canvas.getWidth() - 103 - 17;
            gaugeBounds[1] = super.canvas.getHeight() - sprites[2].height - 10 - 17;
            gaugeBounds[2] = 103;
            gaugeBounds[3] = 10;
            if (durationMs == 700L) {
                drawBar(g, progress);
            } else if (durationMs == 1000L) {
                drawSideButtons(g);
                drawPowerBar(g, progress);
            }
            g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
        }
    }

    /**
     * Returns the squared distance when fromPos lies on facingDir's half relative to toPos (facingDir
     * 0: z >=, 1: z <=, 2: x <=, 3: x >=) and inside the cone set by coneSlope. For facingDir 0 and
     * 1 that means dz*p[0] >= dx*p[1]. dx 300 and dz 400 give 250000. Otherwise forNearest
     * returns MAX_VALUE so it never wins a minimum, else 0.
     */
    private int coneDistanceSq(final int[] fromPos, final int[] toPos, final int facingDir, final int[] coneSlope, final boolean forNearest) {
        int gapX = 0;
        int gapZ = 0;
        if ((facingDir == 0 && fromPos[2] >= toPos[2]) || (facingDir == 2 && fromPos[0] <= toPos[0]) || (facingDir == 3 && fromPos[0] >= toPos[0]) || (facingDir == 1 && fromPos[2] <= toPos[2])) {
            gapX = Math.abs(fromPos[0] - toPos[0]);
            gapZ = Math.abs(fromPos[2] - toPos[2]);
            if (((facingDir == 0 || facingDir == 1) && gapZ * coneSlope[0] - gapX * coneSlope[1] >= 0) || ((facingDir == 2 || facingDir == 3) && gapX * coneSlope[0] - gapZ * coneSlope[1] >= 0)) {
                return gapX * gapX + gapZ * gapZ;
            }
        }
        if (forNearest) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    /**
     * speedBand is the band of restartZ, 15400/6 = 2566 units each, clamped to 1..4, so y 7000 gives
     * 2. After the ±1, a speed can be 0 or 5.
     */
    private void adjustSpeeds(final byte restartingTeam, final int restartZ) {
        int speedBand;
        if ((speedBand = restartZ / (boardSize[1] / 6)) > 4) {
            speedBand = 4;
        } else if (speedBand < 1) {
            speedBand = 1;
        }
        // Rank 0 of the restarting team gets band + 1 and of the other team band - 1; rank 1 gets
        // the band; rank 2 is the reverse of rank 0. With band 2 that gives 3, 2 and 1 for the
        // restarting team.
        int pieceSpeed = 0;
        for (int i = 0; i < 20; ++i) {
            if (this.pieces[i].formationRank == 0) {
                if ((restartingTeam == 0 && this.pieces[i].side == 0) || (restartingTeam == 1 && this.pieces[i].side == 1)) {
                    pieceSpeed = speedBand + 1;
                } else {
                    pieceSpeed = speedBand - 1;
                }
            } else if (this.pieces[i].formationRank == 1) {
                pieceSpeed = speedBand;
            } else if (this.pieces[i].formationRank == 2) {
                if ((restartingTeam == 0 && this.pieces[i].side == 0) || (restartingTeam == 1 && this.pieces[i].side == 1)) {
                    pieceSpeed = speedBand - 1;
                } else {
                    pieceSpeed = speedBand + 1;
                }
            }
            this.pieces[i].setSpeed(pieceSpeed);
        }
        // Keeper slots are cleared, then the draw order and the held ball are brought back in line
        // after the speed change.
        keepers[0].clear();
        keepers[1].clear();
        sortByHeight();
        refreshPositions();
    }

    /**
     * Searches firstIndex..lastIndex inclusive and skips done pieces. If none qualifies, restartTaker and
     * passReceiver keep their old values. The second pass measures from the chosen piece after it
     * has moved.
     */
    public final void findNearest(final int firstIndex, final int lastIndex, final int[] restartSpot) {
        int min = Integer.MAX_VALUE;
        int dist = 0;
        for (int j = firstIndex; j <= lastIndex; ++j) {
            if (!this.pieces[j].inactive && (dist = this.ball.distanceSq(this.pieces[j].position, restartSpot)) < min) {
                min = dist;
                this.restartTaker = j;
            }
        }
        min = Integer.MAX_VALUE;
        // The taker is moved onto the spot (throwInSpot after a sideline exit) before the second
        // search, so the receiver is the active piece nearest the taker's new place.
        if (this.ballOverSideline) {
            this.pieces[this.restartTaker].setPosition(this.throwInSpot);
        } else {
            this.pieces[this.restartTaker].setPosition(restartSpot);
        }
        for (int j = firstIndex; j <= lastIndex; ++j) {
            if (!this.pieces[j].inactive && j != this.restartTaker && (dist = this.ball.distanceSq(this.pieces[j].position, this.pieces[this.restartTaker].position)) < min) {
                min = dist;
                this.passReceiver = j;
            }
        }
    }

    private void chooseMoveCode() {
        if (throwInLine == 3) {
            pieces[restartTaker].setAction((byte) 24);
        } else
            pieces[restartTaker].setAction((byte) 25);
        throwInAction = pieces[restartTaker].getKind();
    }

    /**
     * throwInTeam is 1 when ball.index is 0..9. adjustSpeeds reads ball.position[2] before the
     * ball moves home, so speeds follow where the turn began.
     */
    public final void startThrowIn() {
        ball.mode = 0;
        this.throwInTeam = (byte) ((ball.index <= 9) ? 1 : 0);
        adjustSpeeds(throwInTeam, ball.position[2]);
        ball.putAt(throwInSpot);
        // The taker is the nearest active throwInTeam piece to the spot; minDistance 0 skips only
        // a piece standing exactly on it.
        restartTaker = findClosestUnit(throwInTeam, this.ball.position, 0, 0);
        pieces[restartTaker].setPosition(throwInSpot);
        ball.index = (byte) restartTaker;
        ball.holderTeam = pieces[restartTaker].side;

        // These flags start the walk-in in stepPiece: the taker waits 8 frames, then walks back,
        // and once alerted handlePiece does not clamp him until he is 150 inside the board.
        takerWaiting = true;
        ballOverSideline = false;
        cleared = true;
        alerted = false;

        refreshPositions();

        // kickChoice 1 is toggled to 0 by updateTarget, so the first receiver is the nearest
        // throwInTeam piece more than 100 from the ball.
        kickChoice = 1;
        updateTarget();
        throwInWait = 0;

        chooseMoveCode();

        // throwInTeam 1 resolves at once, while throwInTeam 0 sends 35.
        if (throwInTeam == 0) {
            controller.enterState((byte) 35);
        } else {
            executeMove();
        }
    }

    /**
     * Toggles kickChoice between 0 and 1. The values 2 and -1 set by markBusy and chooseAction map
     * to 1 and 0.
     */
    private void updateTarget() {
        kickChoice = (kickChoice + 1) % 2;
        passReceiver = findClosestUnit(throwInTeam, ball.position, 100, kickChoice);
        focusIndex = passReceiver;
    }

    /**
     * Starts the throw countdown. Side 1 sets the receiver's action and the taker's throw action
     * at once; side 0 gives the user control of the taker and idles everyone but taker and
     * receiver. Both enter state 27, where update throws on the third frame.
     */
    private void executeMove() {
        actionCount = 1;
        if (throwInTeam == 1) {
            setReceiverAction(passReceiver, ball.position, pieces[passReceiver].position[0], true);
            ball.setSide(pieces[passReceiver].side, this.throwInLine);
            if (pieces[this.restartTaker].getKind() == 25) {
                pieces[this.restartTaker].setAction((byte) 20);
            } else
                pieces[this.restartTaker].setAction((byte) 23);
            controller.enterState((byte) 27);
        } else {
            resetOthers(-1);
            this.selected = this.restartTaker;
            for (int i = 0; i < 20; i++) {
                if (i != this.restartTaker && i != this.passReceiver) {
                    pieces[i].setAction((byte) 0);
                }
            }
            ball.setSide(pieces[this.restartTaker].side, this.throwInLine);
            controller.enterState((byte) 27);
        }
    }

    /**
     * Restarts play after an offside call. The side opposite the offender takes it from the
     * offender's spot, with speeds, taker and receiver chosen around that spot.
     */
    public final void restartAfterOffside(final int offenderIndex) {
        ball.mode = 0;
        int lastIndex, takingTeam;
        int firstIndex;
        if (offenderIndex <= 9) {
            lastIndex = 19;
            firstIndex = 10;
            takingTeam = 1;
        } else {
            lastIndex = 9;
            firstIndex = 0;
            takingTeam = 0;
        }
        final int[] restartSpot = new int[3];
        // The spot is copied so later moves of the offender do not shift it; originIndex must
        // still point at the offender here.
        System.arraycopy(pieces[this.originIndex].position, 0, restartSpot, 0, restartSpot.length);
        adjustSpeeds((byte) takingTeam, restartSpot[2]);
        this.originIndex = -1;
        findNearest(firstIndex, lastIndex, restartSpot);
        ball.index = (byte) this.restartTaker;
        ball.holderTeam = pieces[this.restartTaker].side;
        ball.mode = 6;
        ball.putAt(pieces[this.restartTaker].position);
        refreshPositions();
        // An offender from side 0 gives side 1 an immediate pass with an interception roll; an
        // offender from side 1 gives the user a free kick with selection {offender, taker}.
        if (offenderIndex <= 9) {
            pieces[this.restartTaker].setAction((byte) 9);
            setReceiverAction(passReceiver, ball.position, pieces[this.passReceiver].position[0], true);

            final boolean hit = passGoesAstray(this.restartTaker, pieces[this.passReceiver].getKind(), this.passReceiver, false);
            ball.passTo(pieces[this.passReceiver], this.passReceiver, pieces[this.passReceiver].getKind() == 10, hit);
            pieces[this.restartTaker].frameCount += 1;
            ball.setActive(false);
            ball.mode = 7;
            controller.enterState((byte) 11);
        } else {
            resetOthers(-1);
            this.selected = this.restartTaker;
            setSelection(offenderIndex, this.restartTaker);
            startFreeKick();
        }
        sequenceNo = 0;
        offsideCalled = false;
    }

    /**
     * Returns true when the pass goes astray; one meant for a side-0 receiver also makes that
     * receiver selected. For action 10 the pass stays on course while 50 + getSkill(10)/2 >= roll: a
     * skill of 40 gives 70, so rolls up to 70 keep it. Other actions stay on course while
     * getSkill(10)*3/4 >= roll, so 40 gives 30. Action 10 from a keeper never goes astray.
     */
    private boolean passGoesAstray(final int passerIndex, final byte receiverAction, final int receiverIndex, final boolean fromSlot) {

        final int roll = GameCanvas2.randomInt(100);
        if (receiverAction == 10) {
            if (!fromSlot) {
                if (50 + pieces[passerIndex].getSkill(10) / 2 >= roll) {
                    return false;
                }
                if (pieces[receiverIndex].side == 0) {
                    this.selected = receiverIndex;
                }
                return true;
            } else {
                return false;
            }
        } else {
            int threshold;
            if (!fromSlot) {
                threshold = this.pieces[passerIndex].getSkill(10) * 3 / 4;
            } else {
                // With fromSlot, passerIndex indexes keepers, so it must be 0 or 1.
                threshold = this.keepers[passerIndex].getSkill(10) * 3 / 4;
            }
            if (threshold >= roll) {
                return false;
            }
            if (this.pieces[receiverIndex].side == 0) {
                this.selected = receiverIndex;
            }
            return true;
        }
    }

    public final void setSelection(final int selectedIndex, final int targetIndex) {
        this.selection[0] = selectedIndex;
        this.selection[1] = targetIndex;
    }

    /**
     * The selection getters return raw entries; getSelectedPiece and getTargetPiece index pieces
     * with them directly, so an entry of -1 must not reach them.
     */
    public final int getSelectedIndex() {
        return this.selection[0];
    }

    public final Piece getSelectedPiece() {
        return this.pieces[this.getSelectedIndex()];
    }

    public final int getTargetIndex() {
        return this.selection[1];
    }

    public final Piece getTargetPiece() {
        return this.pieces[this.getTargetIndex()];
    }

    /**
     * Zone 6 is tested before 7 because its area lies inside zone 7's. Zone 6 needs x in
     * 2300..7900 and z <= 2380 for owner 1, or z >= 13020 for owner 0. Zone 7 needs x in
     * 1275..8925 and z <= 4620 (owner 1) or z >= 10780 (owner 0). Anything else is 11. ball.mode
     * ends as 6 for zones 6 and 7, and 0 otherwise.
     */
    public final byte classifyZone() {
        final int targetIndex = this.getTargetIndex();
        resetOthers(-1);
        ball.mode = 0;
        if (this.pieces[targetIndex].position[0] >= (BattleScreen.boardSize[0] - BattleScreen.PENALTY_AREA_SIZE[0]) / 2 && this.pieces[targetIndex].position[0] <= BattleScreen.boardSize[0] - (BattleScreen.boardSize[0] - BattleScreen.PENALTY_AREA_SIZE[0]) / 2 && ((this.pieces[targetIndex].position[2] <= BattleScreen.PENALTY_AREA_SIZE[1] && this.pieces[targetIndex].attackDirection == 1) || (this.pieces[targetIndex].position[2] >= BattleScreen.boardSize[1] - BattleScreen.PENALTY_AREA_SIZE[1] && this.pieces[targetIndex].attackDirection == 0))) {
            ball.mode = 6;
            return this.zoneCode = 6;
        }
        if (this.pieces[targetIndex].position[0] >= (BattleScreen.boardSize[0] - this.outerZoneSize[0]) / 2 && this.pieces[targetIndex].position[0] <= BattleScreen.boardSize[0] - (BattleScreen.boardSize[0] - this.outerZoneSize[0]) / 2 && ((this.pieces[targetIndex].position[2] <= this.outerZoneSize[1] && this.pieces[targetIndex].attackDirection == 1) || (this.pieces[targetIndex].position[2] >= BattleScreen.boardSize[1] - this.outerZoneSize[1] && this.pieces[targetIndex].attackDirection == 0))) {
            ball.mode = 6;
            return this.zoneCode = 7;
        }
        return this.zoneCode = 11;
    }

    /**
     * Applies a line-up change chosen in the paused list. A valid new layout (no value twice) is
     * compared with the old one to find swapped places and substituted units, the swaps move
     * pieces, up to the free substitution slots bring on new players, and the new layout becomes
     * the baseline.
     */
    public final void rearrangePieces() {
        incomingUnits.removeAllElements();
        outgoingUnits.removeAllElements();
        final Vector queuedSwaps = new Vector();
        // One counter per unit value, so every entry of currentPositions must be 0..21.
        final byte[] counts = new byte[22];
        for (int i = 0; i < this.currentPositions.length; ++i) {
            ++counts[currentPositions[i]];
        }
        // a position taken twice means the layout is not valid yet
        for (int j = 0; j < counts.length; ++j) {
            if (counts[j] > 1) {
                // Returning here leaves incomingUnits and outgoingUnits empty and previousPositions
                // untouched, so the next call compares against the same old layout.
                return;
            }
        }
        // Example: the old layout 0, 1, 2, 3... with slots 2 and 3 exchanged. current[2] = 3 is
        // found at old slot 3, so {3, 2} is queued; current[3] = 2 is found at old slot 2, but a
        // pair ending in 2 is queued already, so one swap results.
        for (int k = 0; k < 11; ++k) {
            int currentMisses = 0;
            for (int l = 0; l < 11; ++l) {
                if (currentPositions[k] == previousPositions[l] && k != l) {
                    int found = 0;
                    for (int n = 0; n < queuedSwaps.size(); ++n) {
                        final int[] queuedSwap = (int[]) queuedSwaps.elementAt(n);
                        if (queuedSwap[1] == currentPositions[k]) {
                            found = 1;
                            break;
                        }
                    }
                    if (found == 0) {
                        queuedSwaps.addElement(new int[]{currentPositions[k], previousPositions[k]});
                    }
                    break;
                }
                if (currentPositions[k] != previousPositions[l]) {
                    ++currentMisses;
                }
            }
            // A value missing from the whole old layout is new. With current[5] = 14 and no 14
            // before, 14 goes to incomingUnits; if old[5] = 5 is missing from the new layout, 5
            // goes to outgoingUnits.
            if (currentMisses == 11) {
                incomingUnits.addElement(new Integer(currentPositions[k]));
            }
            int previousMisses = 0;
            for (int currentSlot = 0; currentSlot < 11; ++currentSlot) {
                if (previousPositions[k] == currentPositions[currentSlot] && k != currentSlot) {
                    break;
                }
                if (previousPositions[k] != currentPositions[currentSlot]) {
                    ++previousMisses;
                }

            }
            if (previousMisses == 11) {
                outgoingUnits.addElement(new Integer(previousPositions[k]));
            }
        }
        for (int swapIndex = 0; swapIndex < queuedSwaps.size(); ++swapIndex) {
            final int[] swap;
            // Value 10 stands for keepers[0] rather than a piece. When exactly one side is 10, the
            // keeper takes the other piece.
            if ((swap = (int[]) queuedSwaps.elementAt(swapIndex))[0] == 10 && swap[1] != 10) {
                keepers[0].takePlaceOf(pieces[swap[1]]);
            } else if (swap[0] != 10 && swap[1] == 10) {
                keepers[0].takePlaceOf(pieces[swap[0]]);
            } else {
                pieces[swap[0]].swapPlayer(pieces[swap[1]]);
                // Both positions are copied before either piece moves, so the second move still
                // sees the first piece's old spot.
                final int[] firstPos = new int[3];
                final int[] secondPos = new int[3];
                System.arraycopy(pieces[swap[0]].position, 0, firstPos, 0, firstPos.length);
                System.arraycopy(pieces[swap[1]].position, 0, secondPos, 0, secondPos.length);
                pieces[swap[0]].setPosition(secondPos);
                pieces[swap[1]].setPosition(firstPos);
            }
        }
        // At most three changes are applied, and each set substitutedSlots entry uses one up. With one
        // flag set, only the first two new values are applied.
        int freeSlots = 3;
        for (int flagIndex = 0; flagIndex < GameCanvas2.substitutedSlots.length; ++flagIndex) {
            if (GameCanvas2.substitutedSlots[flagIndex]) {
                --freeSlots;
            }
        }
        // Entry changeIndex is read from both lists, so outgoingUnits must hold at least as many
        // entries as are applied.
        for (int changeIndex = 0; changeIndex < Math.min(freeSlots, incomingUnits.size()); ++changeIndex) {
            substitutionsShown = true;
            final int[] change = {(Integer) incomingUnits.elementAt(changeIndex), (Integer) outgoingUnits.elementAt(changeIndex)};
            // The dropped value indexes substitutedSlots and pieces, and the new value indexes the canvas
            // unit tables.
            GameCanvas2.substitutedSlots[change[1]] = true;
            final int[] statsRow = super.canvas.substituteRow(super.canvas.unitRows[change[0]], super.canvas.unitFitness[change[0]]);
            if (change[1] == 10) {
                keepers[0].bringOn(statsRow, super.canvas.shirtNumbers[change[0]]);
            } else {
                pieces[change[1]].bringOn(statsRow, super.canvas.shirtNumbers[change[0]]);
            }
        }
        // The new layout becomes the baseline and goes to the canvas; lineUpApplied lets the next
        // list opening take a fresh snapshot.
        System.arraycopy(this.currentPositions, 0, this.previousPositions, 0, this.previousPositions.length);
        super.canvas.applyLineUp(this.currentPositions);
        queuedSwaps.removeAllElements();
        lineUpApplied = true;
    }

    /**
     * Throws from the restart taker to passReceiver: the receiver's action is set, the ball flies
     * in mode 7, and a side-0 receiver becomes the selected piece before play returns to state 11.
     */
    private void throwBall(final boolean ignored) {
        ballFlight.mode = 1;
        setReceiverAction(passReceiver, ball.position, pieces[passReceiver].position[0], true);
        ball.throwTo(pieces[passReceiver].position, passReceiver);
        pieces[restartTaker].frameCount += 1;
        ball.setActive(false);
        ball.mode = 7;
        if (pieces[passReceiver].side == 0) {
            selected = passReceiver;
        }
        controller.enterState((byte) 11);
        playSoundOnce((byte) 8, false);
    }

    /**
     * In free-kick and penalty states (7, 6, 42, 43) a shooting chance sets kickChoice 2, so the
     * taker gets the meter.
     */
    private void markBusy() {
        if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43) {
            kickChoice = 2;
        }
    }

    /**
     * Returns 1 or 2 (x at or below, or above, 5100) when the ball is within 1000 of the piece's
     * limit in the far zone. These rise to 6 or 5 within edgeMargin of the end line, which also
     * sets the static actionMode to 3. Otherwise returns 0 when z <= 4620 (owner 1) or z >= 10780
     * (others), else 3.
     */
    private byte chooseAction(final int index) {
        int result = 0;
        // edgeMargin is how close to the end line counts as at the line for results 5 and 6: 500,
        // or 1000 while charging.
        int edgeMargin = 500;
        if (charging) {
            edgeMargin = 1000;
        }
        if (pieces[index].attackDirection == 1) {
            // getLowerLimit returns 844 whatever it is given, so this band is z below 1844, with
            // team 0 owning the ball and the piece's last x at or left of 5100.
            if (ball.position[2] < getLowerLimit(pieces[index].facing) + 1000 && ball.holderTeam == 0 && pieces[index].lastPos[0] <= BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (ball.position[2] <= edgeMargin) {
                    actionMode = 3;
                    result = 6;
                } else {
                    result = 1;
                }
            } else if (ball.position[2] < getLowerLimit(pieces[index].facing) + 1000 && ball.holderTeam == 0 && pieces[index].lastPos[0] > BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (ball.position[2] <= edgeMargin) {
                    actionMode = 3;
                    result = 5;
                } else {
                    result = 2;
                }
            } else if (ball.position[2] <= BattleScreen.boardSize[1] * 3 / 10) {
                markBusy();
                result = 0;
            } else {
                if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43) {
                    kickChoice = -1;
                }
                result = 3;
            }
        } else {
            if (ball.position[2] >= getUpperLimit(pieces[index].facing) - 1000 && ball.holderTeam == 1 && pieces[index].lastPos[0] <= BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (ball.position[2] >= BattleScreen.boardSize[1] - edgeMargin) {
                    actionMode = 3;
                    result = 6;
                } else {
                    result = 1;
                }
            } else if (ball.position[2] >= getUpperLimit(pieces[index].facing) - 1000 && ball.holderTeam == 1 && pieces[index].lastPos[0] >= BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (ball.position[2] >= BattleScreen.boardSize[1] - edgeMargin) {
                    actionMode = 3;
                    result = 5;
                } else {
                    result = 2;
                }
            } else if (ball.position[2] >= BattleScreen.boardSize[1] * 7 / 10) {
                markBusy();
                result = 0;
            } else {
                if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43) {
                    kickChoice = -1;
                }
                result = 3;
            }
        }
        return (byte) result;
    }

    /**
     * The low spots are the high ones plus 3. shotZone 5 and 6 set spots 9
     * and 8 and set offTarget. Other values outside 0, 1, 2, 5 and 6 leave aimSpot unchanged.
     */
    public final byte pickDirection(final int index) {
        // shotZone 0 with facing 0 or 1 forces facing 0 and picks a random column; facing 2 and 3
        // fix the right or left column.
        if (shotZone == 0) {
            if (pieces[index].facing == 0 || pieces[index].facing == 1) {
                pieces[index].setFacing((byte) 0);
                if (highShot) {
                    aimSpot = GameCanvas2.randomInt(3);
                } else {
                    aimSpot = GameCanvas2.randomInt(3) + 3;
                }
            } else if (pieces[index].facing == 2) {
                if (highShot) {
                    aimSpot = 2;
                } else {
                    aimSpot = 5;
                }
            } else {
                if (highShot) {
                    aimSpot = 0;
                } else {
                    aimSpot = 3;
                }
            }
        } else if (shotZone == 1) {
            if (highShot) {
                aimSpot = 0;
            } else {
                aimSpot = 3;
            }
        } else if (shotZone == 2) {
            if (highShot) {
                aimSpot = 2;
            } else {
                aimSpot = 5;
            }
        } else if (shotZone == 6) {
            aimSpot = 8;
            offTarget = true;
        } else if (shotZone == 5) {
            aimSpot = 9;
            offTarget = true;
        }
        return shotZone;
    }

    /**
     * Plays once through playSound, whose rules decide whether anything sounds.
     */
    public final void playSoundOnce(final byte soundId, final boolean flag) {
        playSound(soundId, flag, 1);
    }

    /**
     * Only soundId 3 plays, and only when hasSound, once. flag and count have no effect, so other
     * ids such as 5 and 8 stay silent.
     */
    public final void playSound(final byte soundId, final boolean flag, final int count) {
        if (super.canvas.hasSound && soundId == 3) {
            audio.play(BattleScreen.soundFiles[soundId], 1);
        }
    }

    /**
     * The slider lands beyond ballHolder, half their gap further from where he starts. Slider x 1000
     * and ballHolder x 3000 give 4000. Only x and z change; y stays at ballHolder's value. Division
     * truncates toward zero.
     */
    private void startSlide(final Piece slider, final Piece ballHolder) {
        final int[] position = new int[3];
        System.arraycopy(ballHolder.position, 0, position, 0, position.length);
        position[0] += (ballHolder.position[0] - slider.position[0]) / 2;
        position[2] += (ballHolder.position[2] - slider.position[2]) / 2;
        slider.moveTo(position);
        playSoundOnce((byte) 5, false);
    }

    private void computeHoldWindow() {
        // Equals maxHoldWindow at z 0 and falls linearly to 0 at z 6160, going negative beyond it. maxHoldWindow
        // 100 and z 3080 give 50. Multiplying before dividing keeps precision.
        this.holdWindow = this.maxHoldWindow - pieces[this.selected].position[2] * this.maxHoldWindow / (boardSize[1] * 2 / 5);
    }

    /**
     * After the base resume, the controller is suspended if it is not already, so play does not
     * restart on its own.
     */
    public final void resume() {
        super.resume();
        if (!controller.suspended) {
            controller.suspend();
        }
    }

    public final void handleInput() {
        // This check comes first, so state 1 shows the idle message even when confirmingExit is false.
        if (controller.state == 1) {
            onMessage(-7, GameCanvas2.skipLabel);
            return;
        }
        if (!confirmingExit) {
            onMessage(-6, GameCanvas2.menuLabel);
            return;
        }
    }


	/**
	 * Dispatches pressed key codes. Unpaused, drill states 37 to 40 take the fire code (-5) first,
	 * then, with keysEnabled, the open-play, restart and set-piece branches read keys[0] or scan
	 * the whole array. Paused, states 32 and 33 drive the line-up lists and any other state the
	 * pause menu. Direction codes are then forwarded to every piece whatever happened above.
	 */
	public final void onKeys(int[] keys) {
		if (!paused) {
			// ---------- 蓄力: 按下开火键开始计时 ----------
			if (controller.state == 37) {
				// Shooting drill, steps 41 and 43: one press per attempt. Out of range (shotZone
				// 3) the press only uses up the attempt; otherwise a 1000 ms charge starts with a
				// 300 window.
				if ((controller.currentStep() == 41
						|| controller.currentStep() == 43)
						&& keys[0] == -5 && !drillAttempted) {
					shotZone = chooseAction(selected);
					if (shotZone != 3) {
						startTime = System.currentTimeMillis();
						durationMs = 1000L;
						timing = true;
						if (!chargingShot) {
							// Integer division, so fractions of a millisecond are dropped. For
							// example, position[2] = 4620 with timeLimitDepth 9240 gives 500 ms. This is
							// computed only while chargingShot is false, and a release in state
							// 11 clears that flag, so one charge keeps one limit.
							timeLimit = pieces[selected].position[2] * 1000
									/ timeLimitDepth;
							chargingShot = true;
							holdWindow = 300;
						}
					}
					drillAttempted = true;
					sequenceNo = 0;
				}
			}
			else if (controller.state == 39) {
				// Passing drill: the press starts a 700 ms timer; onKeysReleased decides the pass
				// from the hold time.
				if ((controller.currentStep() == 62
						|| controller.currentStep() == 64) && keys[0] == -5
						&& !drillAttempted) {
					startTime = System.currentTimeMillis();
					durationMs = 700L;
					timing = true;
					drillAttempted = true;
				}
			}
			else if (controller.state == 38) {
				// Power drill: the first press locks power and starts the aim meter, the second
				// starts the run-up and ends the attempt.
				if (controller.currentStep() == 51
						&& keys[0] == -5 && !drillAttempted) {
					if (phase == 1) {
						phase = 2;
						meterStep = 8;
					} else if (phase == 2) {
						pieces[selected].setTarget(ball.position);
						pieces[selected].setAction((byte) 1);
						phase = 3;
						drillAttempted = true;
					}
					sequenceNo = 0;
				}
			}
			else if (controller.state == 40) {
				if ((controller.currentStep() == 72
						|| controller.currentStep() == 74)
						&& keys[0] == -5 && !drillAttempted) {
					int distance;
					// 122500 is 350 squared and 302500 is 550 squared: within 350 the tackle
					// succeeds at once; between 350 and 550 it becomes a slide; farther away
					// nothing happens but the attempt is used.
					if ((distance = ball.distanceSq(pieces[selected].position,
							pieces[ball.index].position)) <= 122500) {
						pieces[selected].setAction((byte) 22);
						completeTackle(selected);
						ball.putAt(pieces[selected].position);
					} else if (distance >= 122500
							&& distance <= 302500) {
						startSlide(pieces[selected], pieces[ball.index]);
						// With ball mode 7 the hit is skipped, but the vibration and action 29
						// still happen.
						if (!blocked && ball.mode != 7) {
							pieces[selected].setAction((byte) 22);
							applyHit(pieces[selected], pieces[10],
									order[pieces[selected].index]);
						}
						// 设备振动
						vibrateDevice();
						pieces[selected].setAction((byte) 29);
					}
					drillAttempted = true;
					sequenceNo = 0;
				}
			}
			if (keysEnabled) {
				// Star during open play asks update to pick a new piece: a retarget while side 1
				// holds the ball, a reroute when the ball is loose or in flight with no side-0
				// holder.
				if (controller.state == 11
						&& selected != -1) {
					for (int i = 0; i < keys.length; i++) {
						if (keys[i] != Canvas.KEY_STAR) {
							continue;
						}
						// ball.holderTeam is the team in possession, not the last-touch team:
						// after a CPU tackle the last touch is still the user's.
						if (ball.holderTeam == 1 && ball.mode == 6) {
							previousSelected = selected;
							needRetarget = true;
						} else if (ball.holderTeam != 0
								&& (ball.mode == 7 || ball.mode == 0)) {
							previousSelected = selected;
							needReroute = true;
						}
						break;
					}
					// While side 1 holds the ball and the selected piece is not sliding, the first
					// fire code tries a standing tackle within 350 or a slide within 550; a slide
					// always vibrates and ends in action 29.
					if (ball.mode == 6
							&& ball.holderTeam == 1
							&& pieces[selected].getKind() != 29) {
						for (int m = 0; m < keys.length; m++) {
							if (keys[m] == -5) {
								int distance;
								if ((distance = ball.distanceSq(
										pieces[selected].position,
										pieces[ball.index].position)) <= 122500) {
									pieces[selected].setAction((byte) 22);
									tackleWon = tryEngage(pieces[selected],
											pieces[ball.index],
											order[pieces[selected].index],
											selected, false);
									break;
								}
								if (distance >= 122500
										&& distance <= 302500) {
									vibrateDevice();
									startSlide(pieces[selected],
											pieces[ball.index]);
									if (!blocked) {
										tackleWon = tryEngage(pieces[selected],
												pieces[ball.index],
												order[pieces[selected].index],
												selected, true);
									}
									pieces[selected].setAction((byte) 29);
								}
								// 不再处理其他键
								break;
							}
						}
					}
					// && binds tighter than ||, so the frameCount and state tests only qualify
					// kind 14; kinds 0, 1 and 13 pass on their own.
					if (pieces[selected].getKind() == 0
							|| pieces[selected].getKind() == 1
							|| pieces[selected].getKind() == 13
							|| pieces[selected].getKind() == 14
									&& pieces[selected].frameCount == 0
									&& controller.state == 11) {
						// ---------- 移动任何方向 ----------
						for (int m = 0; m < keys.length; m++) {
							switch (keys[m]) {
							case -4:
							case -3:
							case -2:
							case -1:
							case Canvas.KEY_NUM1:
							case Canvas.KEY_NUM3:
							case Canvas.KEY_NUM7:
							case Canvas.KEY_NUM9:
								// Any of the eight direction codes listed in Piece.KEY_CODES
								// starts the selected piece moving and clears its flag.
								for (int n = 0; n <= 7; n++) {
									if (keys[m] == Piece.KEY_CODES[n]) {
										pieces[selected].setAction((byte) 1);
										pieces[selected].flagged = false;
										break;
									}
								}
								break;
							default:
								break;
							}
						}

						// kickBall clears kickReady and sets ball mode 7, so a charge cannot
						// start again until both are reset.
						if (kickReady && ball.holderTeam == 0 && !timing
								&& ball.mode != 7) {
							// Fire starts timing the hold: a 1000 ms shot charge when a shot is
							// possible, with the window from computeHoldWindow, or a 700 ms pass
							// timer when shotZone is 3.
							for (int m = 0; m < keys.length; m++) {
								if (keys[m] == -5) {
									startTime = System.currentTimeMillis();
									shotZone = chooseAction(selected);
									if (shotZone != 3) {
										durationMs = 1000L;
										if (!chargingShot) {
											timeLimit = pieces[selected].position[2] * 1000
													/ timeLimitDepth;
											chargingShot = true;
											computeHoldWindow();
										}
									} else {
										durationMs = 700L;
									}
									timing = true;
									break;
								}
							}
						}
					}
				}
				else if (controller.state != 21
						&& controller.state != 42
						&& controller.state != 43) {
					if (controller.state != 20 && controller.state != 28) {
						// Side-0 keeper holding: fire starts a 700 ms press measured on release,
						// star cycles the receiver among the three nearest side-0 pieces.
						if (controller.state == 14 && userKeeperHolds) {
							if (keys[0] == -5) {
								// 记录按下时间
								startTime = System.currentTimeMillis();
								timing = true;
								durationMs = 700L;
								touchPending = true;
							} else if (keys[0] == Canvas.KEY_STAR) {
								cycleNearestPlayer();
							}
						}
						else if (controller.state == 35) {
							// Side-0 throw-in: fire throws through executeMove and switches the
							// taker's action, 25 to 20 or 24 to 23; star moves to the other of the
							// two nearest receivers.
							if (throwInTeam == 0) {
								if (keys[0] == -5) {
									executeMove();
									pieces[restartTaker].setAction(throwInAction);
									actionCount++;
									if (pieces[restartTaker].getKind() == 25) {
										pieces[restartTaker].setAction((byte) 20);
									} else if (pieces[restartTaker].getKind() == 24) {
										pieces[restartTaker].setAction((byte) 23);
									}
									throwInAction = pieces[restartTaker].getKind();
								} else if (keys[0] == Canvas.KEY_STAR) {
									updateTarget();
								}
							}
						}
						else if (controller.state == 1
								&& (controller.currentStep() == 0 || controller.currentStep() == 16)
								&& tempPositions != null
								&& (keys[0] == -1
										|| keys[0] == -2)) {
							// In the intro list (steps 0 and 16) the direction codes -1 and -2
							// scroll tempPositions.
							dialog.handleListKey(canvas, keys[0], tempPositions,
									true);
						}
					} else if (getTargetPiece().side == 0 && phase != 20
							&& phase != 3 && phase != 11) {
						// User free kick or corner: fire with kickChoice 2 advances the meter, and
						// any other choice sends the taker to the ball to pass. Star, outside the
						// aim phase, cycles the choice and restarts at phase 0.
						if (keys[0] == -5) {
							if (kickChoice == 2) {
								advancePhase();
							} else {
								phase = 10;
								advancePhase();
							}
						} else if (keys[0] == Canvas.KEY_STAR && phase != 2) {
							if (shotZone == 3) {
								// The mode cycles 0..1 when shotZone is 3, and 0..2 otherwise.
								// Mode 2 advances instead of picking a teammate.
								kickChoice = (kickChoice + 1) % 2;
							} else {
								kickChoice = (kickChoice + 1) % 3;
							}
							phase = 0;
							if (kickChoice == 2) {
								advancePhase();
							} else {
								passReceiver = findClosestUnit(getTargetPiece().side,
										getTargetPiece().position, 100, kickChoice);
							}
						}
					}
				} else if (getTargetPiece().side == 0) {
					// Side-0 taker in states 21, 42 and 43: fire advances the meter.
					if (keys[0] == -5) {
						advancePhase();
					}
				} else if (getTargetPiece().side == 1 && phase == 30) {
					// Side-1 penalty in phase 30: the keys choose the user's dive. Every key also
					// sets slot 0 or 1 at random, and -4 and -3 add slots 2 and 3.
					for (int i = 0; i < keys.length; i++) {
						// The keepers are reset once, before the first key, so the later keys in the
						// same batch add up rather than overwrite each other.
						if (i == 0) {
							// 重置技能槽状态
							for (int m = 0; m <= 3; m++) {
								keepers[getSelectedPiece().side].applyKey(
										(byte) m, 0, false);
							}
						}
						switch (keys[i]) {
						case -5:
							if (GameCanvas2.randomInt(2) == 0) {
								keepers[getSelectedPiece().side].applyKey(
										(byte) 0, 0, true);
								break;
							}
							keepers[getSelectedPiece().side].applyKey(
									(byte) 1, 0, true);
							break;
						case -4:
							keepers[getSelectedPiece().side].applyKey(
									(byte) 2, 0, true);
							if (GameCanvas2.randomInt(2) == 0) {
								keepers[getSelectedPiece().side].applyKey(
										(byte) 0, 0, true);
								break;
							}
							keepers[getSelectedPiece().side].applyKey(
									(byte) 1, 0, true);
							break;
						case -3:
							keepers[getSelectedPiece().side].applyKey(
									(byte) 3, 0, true);
							if (GameCanvas2.randomInt(2) == 0) {
								keepers[getSelectedPiece().side].applyKey(
										(byte) 0, 0, true);
								break;
							}
							keepers[getSelectedPiece().side].applyKey(
									(byte) 1, 0, true);
							break;
						default:
							break;
						}
					}
				}
			}
			if (controller.state != 11 && hasInputHandler) {
				// Outside open play, keys also reach the message dialog while one is shown.
				dialog.handleKeys(keys);
			}
		}

		// 暂停状态下，按键事件交给暂停对话框处理
		else if (controller.state == 32) {
			// Line-up list: the key moves the list, and -1, -2, -5 or star stores the chosen
			// layout in currentPositions and on the canvas for rearrangePieces.
			dialog.pressKey(keys[0]);
			// handleListKey receives a fresh copy, not the array returned by getUnitIds.
			int[] unitIdsCopy = new int[canvas.getUnitIds().length];
			System.arraycopy(canvas.getUnitIds(), 0, unitIdsCopy, 0,
					unitIdsCopy.length);
			if (keys[0] == -1 || keys[0] == -2
					|| keys[0] == -5
					|| keys[0] == Canvas.KEY_STAR) {
				currentPositions = dialog.handleListKey(canvas,
						keys[0], unitIdsCopy, true);
				canvas.setLineUp(currentPositions);
			}
		}

		else if (controller.state == 33) {
			// The other list view only moves its cursor.
			dialog.pressKey(keys[0]);
			dialog.handleKey(canvas, keys[0]);
		} else if (!confirmingExit) {
			// Pause menu by button type: 0 resumes, 1 opens the line-up list, 2 switches sound, 3
			// switches music, 4 asks to confirm exit.
			int buttonIndex = dialog.handleMenuKey(keys[0]);
			// The state is captured before suspend() and written back afterwards, so play resumes in
			// the state that was active when paused.
			savedState = controller.state;
			// The index from handleMenuKey is used unchecked as an array index.
			if (dialog.buttonTypes[buttonIndex] == 0) {
				// Resume restores the state saved above, replays the last status line and zeroes
				// sequenceNo.
				if (keys[0] == -5) {
					// 继续
					if (!controller.suspended) {
						controller.suspend();
					}
					paused = false;
					controller.enterState(savedState);
					resume();
					onMessage(GameCanvas2.MSG_LINE, lastMessage);
					sequenceNo = 0;
				}
			} else if (dialog.buttonTypes[buttonIndex] == 1) {
				if (keys[0] == -5) {
					if (controller.state != 32) {
						controller.enterState((byte) 32);
					}
					// A fresh snapshot is taken only when the last change was applied, so a
					// pending change keeps comparing against the layout before it.
					if (lineUpApplied) {
						previousPositions = dialog
								.fillList(canvas,
										canvas.getLineUpNames(),
										canvas.getUnitIds(),
										dialog.defaultIndex, 0, true, true);
						lineUpApplied = false;
					} else {
						dialog.fillList(canvas,
								canvas.getLineUpNames(),
								canvas.getUnitIds(),
								dialog.defaultIndex, 0, true, true);
					}
					onMessage(GameCanvas2.MSG_LINE, null);
					// The list's soft keys, as the "back" key from the other view sets them.
					setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.otherViewLabel);
				}
			} else if (dialog.buttonTypes[buttonIndex] == 2) {
				// 音效开关
				if (dialog.getButtonParams()[buttonIndex][0] == 0) {
					// The button's first parameter selects on (0) or off (1).
					canvas.setSound(true);
				} else if (dialog.getButtonParams()[buttonIndex][0] == 1) {
					canvas.setSound(false);
				}
			} else if (dialog.buttonTypes[buttonIndex] == 3) {
				// 音乐开关
				if (dialog.getButtonParams()[buttonIndex][0] == 0) {
					canvas.musicOn = true;
				} else if (dialog.getButtonParams()[buttonIndex][0] == 1) {
					canvas.musicOn = false;
				}
			} else if (dialog.buttonTypes[buttonIndex] == 4 && keys[0] == -5) {
				// 退出
				confirmingExit = true;
				setSoftKeys(GameCanvas2.yesLabel, GameCanvas2.noLabel);
			}
		}
		// 方向键按下: 更新所有角色的按键状态
		for (int i = 0; i < keys.length; i++) {
			// Direction codes are forwarded to all pieces with the current key states, paused or
			// not.
			switch (keys[i]) {
			case -4:
			case -3:
			case -2:
			case -1:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM9:
				for (int m = 0; m <= 7; m++) {
					if (keys[i] == Piece.KEY_CODES[m]) {
						for (int n = 0; n < pieces.length; n++) {
							pieces[n].applyKey((byte) m,
									canvas.getKeyStates(), true);
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}

		if (paused && debugMode) {
			// Debug keys work only while paused with debugMode set.
			if (keys[0] == Canvas.KEY_NUM1) {
				canvas.showNotice(0, 0, controller.clock,
						"CHEAT");
				// KEY_NUM1 returns early, so KEY_NUM3 is not checked in the same call.
				return;
			}
			if (keys[0] == Canvas.KEY_NUM3) {
				canvas.showNotice(1, 10, controller.clock,
						"CHEAT");
			}
		}
	}

	/**
	 * Handles released key codes: it resolves a shot or pass charged with fire, finishes the
	 * passing drill and the keeper's press, releases dialog keys in the line-up states, and clears
	 * direction keys on every piece.
	 */
	public final void onKeysReleased(int[] keys) {
		// ---------- 蓄力. 停止蓄力. ----------
		if (controller.state == 37) {
			if (keys[0] == -5 && timing) {
				// The hold time is reduced by 40 ms before it is compared with the bands.
				long holdMs = System.currentTimeMillis() - startTime + -40L;
				// Bands relative to timeLimit, using holdWindow = 300 as an example. From 0 to 150
				// ms past the limit, the shot is low. From 150 to 300 ms past, it is
				// high. Before the limit there is no shot, only the default action. Beyond
				// 300 ms it is off target and high, and shootingRetry stays true.
				if (timeLimit <= holdMs
						&& holdMs <= timeLimit + holdWindow / 2) {
					highShot = false;
					pickDirection(selected);
					pieces[selected].setAction((byte) 3);
					shootingRetry = false;
					offTarget = false;
				} else if (holdMs > timeLimit + holdWindow / 2
						&& holdMs <= timeLimit + holdWindow) {
					highShot = true;
					pickDirection(selected);
					pieces[selected].setAction((byte) 3);
					shootingRetry = false;
					offTarget = false;
				} else if (timeLimit > holdMs) {
					// 未蓄满
					kickBallDefault(true, (byte) 0);
					pieces[selected].setFacing((byte) 0);
					pieces[selected].faceToward(ball.position);
					shootingRetry = true;
					sequenceNo = 0;
				} else {
					offTarget = true;
					highShot = true;
					pickDirection(selected);
					pieces[selected].setAction((byte) 3);
					shootingRetry = true;
				}
				clearPending();
			}
		}
		else if (controller.state == 39 && keys[0] == -5 && !passReleased) {
			if (controller.currentStep() == 62) {
				// Step 62: a tap of up to 350 ms is a ground pass from piece 0 to piece 1 with no
				// interception roll, and a longer hold a long kick.
				if (System.currentTimeMillis() - startTime <= 350L) {
					// 短按
					passBall(0, 1, true, true);
				} else {
					// 长按
					ballFlight.mode = 1;
					kickBallDefault(false, pieces[selected].facing);
				}
				passReleased = true;
			}
			else if (controller.currentStep() == 64) {
				// Step 64 reverses it: a long hold passes in the air and a tap kicks short.
				if (System.currentTimeMillis() - startTime > 350L) {
					passBall(0, 1, true, false);
				} else {
					kickBallDefault(true, pieces[selected].facing);
				}
				passReleased = true;
			}
			sequenceNo = 0;
			clearPending();
		}
		if (controller.state == 11) {
			if (selected != -1) {
				if (pieces[selected].getKind() == 0
						|| pieces[selected].getKind() == 1
						|| pieces[selected].getKind() == 13
						|| (pieces[selected].getKind() == 14 && controller.state != 27)) {
					for (int i = 0; i < keys.length; i++) {
						switch (keys[i]) {
						case -5:
							// A fire release counts only if a charge or pass timer runs while side
							// 0 holds the ball and it is not already in flight.
							if (kickReady && ball.holderTeam == 0 && timing
									&& ball.mode != 7) {
								long holdMs = System.currentTimeMillis() - startTime
										+ -40L;
								blocked = true;
								// 蓄力方式发球
								if (shotZone != 3 && timeLimit <= holdMs) {
									// A shot needs shotZone other than 3 and a hold of at least
									// timeLimit; the bands then give a low, a high, or an
									// off-target high shot.
									if (timeLimit <= holdMs
											&& holdMs <= timeLimit
													+ holdWindow / 2) {
										highShot = false;
										pickDirection(selected);
										pieces[selected].setAction((byte) 3);
									} else if (holdMs > timeLimit
											+ holdWindow / 2
											&& holdMs <= timeLimit + holdWindow) {
										highShot = true;
										pickDirection(selected);
										pieces[selected].setAction((byte) 3);
									} else {
										offTarget = true;
										highShot = true;
										pickDirection(selected);
										pieces[selected].setAction((byte) 3);
									}
								}
								else {
									// 短按
									if (System.currentTimeMillis()
											- startTime <= 350L) {
										// On a short press with a short pass found, the ball goes to
										// passReceiver. Selection follows it only if the ball
										// allows selecting.
										if (shortPassFound) {
											// A tap of up to 350 ms passes to the short target if
											// one was found, otherwise kicks short; a longer hold
											// passes to the long target or kicks long.
											passBall(ball.index,
													passReceiver, false, false);
											if (ball.canSelect) {
												selected = passReceiver;
												pieces[passReceiver]
														.setAction((byte) 0);
											}
										} else {
											kickBallDefault(true,
													pieces[selected].facing);
										}
										shortPassFound = false;
									} else if (longPassFound) {
										passBall(ball.index,
												passReceiver, false, false);
										if (ball.canSelect) {
											selected = passReceiver;
											pieces[passReceiver]
													.setAction((byte) 0);
										}
									} else {
										kickBallDefault(false,
												pieces[selected].facing);
									}
									longPassFound = false;
								}
								// The charge ends either way; clearPending below also stops the
								// timer.
								chargingShot = false;
							}
							clearPending();
							break;
						default:
							break;
						}
					}
					// A piece still moving after fire is released gets its flag set.
					if (pieces[selected].isMoving()) {
						pieces[selected].flagged = true;
					}
				}
				else if (pieces[selected].getKind() == 21) {
				}
			} else {
				clearPending();
			}
		}
		else if (controller.state == 14
				&& userKeeperHolds) {
			if (keys[0] == -5 && touchPending) {
				// Keeper release: a tap of up to 350 ms is action 12 with a fast pass to
				// passReceiver; a longer press is action 11 with no pass here.
				if (System.currentTimeMillis() - startTime <= 350L) {
					idleTicks++;
					keepers[0].setAction((byte) 12);
					userKeeperHolds = false;
					fastMode = true;
					dispatchMove(0, passReceiver);
				} else {
					idleTicks++;
					keepers[0].setAction((byte) 11);
					userKeeperHolds = false;
					fastMode = false;
				}
				touchPending = false;
				clearPending();
			}
		} else if (controller.state == 32
				|| controller.state == 33) {
			// Dialog keys released in the line-up states.
			dialog.releaseKey(keys[0]);
		}

		// 方向键松开: 清除所有角色的按键状态
		for (int i = 0; i < keys.length; i++) {
			// Released direction codes clear that key on every piece.
			switch (keys[i]) {
			case -4:
			case -3:
			case -2:
			case -1:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM9:
				for (int m = 0; m <= 7; m++) {
					if (keys[i] == Piece.KEY_CODES[m]) {
						for (int n = 0; n < pieces.length; n++) {
							pieces[n].applyKey((byte) m, 0, false);
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Takes a piece off: a side-0 loss moves selection to the nearest side-0 piece more than 100
	 * away; per-side counts suspend cards at four; the piece becomes inactive and goes to z 30800,
	 * twice the board depth.
	 */
	public final void sendOffPiece(int pieceIndex) {
		if (pieces[pieceIndex].side == 0) {
			int near = findClosestUnit(pieces[pieceIndex].side,
					pieces[pieceIndex].position, 100, 0);
			if (near != -1) {
				selected = near;
			}
		}
		// 0..9 为一方, 其余为另一方
		if (pieceIndex <= 9) {
			leftCount++;
			if (leftCount == 4) {
				cardsSuspended = true;
			}
		} else {
			rightCount++;
			if (rightCount == 4) {
				cardsSuspended = true;
			}
		}

		pieces[pieceIndex].inactive = true;
		pieces[pieceIndex].setCoordinate(2, boardSize[1] * 2);
		// Only left-side pieces update the canvas flag, because the index is also used into
		// getUnitIds.
		if (pieceIndex <= 9) {
			// Only indices 0..9 touch the canvas flag, through the matching getUnitIds entry.
			GameCanvas2.setUnitRemoved(
					canvas.getUnitIds()[pieceIndex], true);
		}
	}

	/**
	 * Kicks the ball from the kicker's feet in direction kickDir; shortKick and reboundKick go to
	 * launchFrom.
	 */
	private void kickBall(boolean shortKick, byte kickDir, int actionTime,
			boolean reboundKick) {
		// In ball mode 2 the holder acts instead of the selected piece.
		if (ball.mode == 2) {
			kickerIndex = currentIndex;
		} else {
			kickerIndex = selected;
		}
		// A new kick cannot start until stepPiece sees the ball held again.
		kickReady = false;
		pieces[kickerIndex].setAction((byte) 9);
		ball.launchFrom(pieces[kickerIndex].position, kickDir, shortKick, reboundKick);
		ball.setActive(false);
		ball.mode = 7;
		// frameCount 1 starts the kicker's timer in update; at 0 the kicker would be released at
		// once.
		pieces[kickerIndex].frameCount = pieces[kickerIndex].frameCount + 1;
		playSoundOnce((byte) 3, false);
	}

	private void kickBallDefault(boolean shortKick, byte kickDir) {
		kickBall(shortKick, kickDir, 150, false);
	}

	/**
	 * Nothing happens when this screen is shown.
	 */
	public final void onShow(Message prevScreen) {}


    /**
     * Handles soft-key messages, with -6 from the left key. Drill states 37 to 40 use exit with a
     * yes/no confirmation; the line-up states return to the pause menu; otherwise the menu label
     * opens the pause dialog, and yes after exit ends the match. Other ids handle the line-up
     * views, skip, no and next.
     */
    public final void onMessage(int messageId, String arg) {
        if (messageId == -6) {
            if (controller.state == 37 || controller.state == 38 ||
                    controller.state == 39 ||
                    controller.state == 40) {
                // In drills the exit label only asks to confirm; a later yes ends the match.
                if (GameCanvas2.exitLabel.equals(arg)) {
                    setSoftKeys(GameCanvas2.yesLabel, GameCanvas2.noLabel);
                    this.confirmingExit = true;
                } else if (this.confirmingExit && GameCanvas2.yesLabel.equals(arg)) {

                    this.confirmingExit = false;

                    super.canvas.endMatch();
                    // The payload depends on the link mode, as in the exit branch below.
                    int p = GameCanvas2.getLinkMode();
                    if (p >= 0 && p <= 2) {
                        super.canvas.send((new Message(2,
                                GameCanvas2.peerId, new String[]{"a", "n", "2"}[p].getBytes(), null)));
                    }

                    super.canvas.switchTo((nextScreen));
                }
            } else if (controller.state == 32
                    || controller.state == 33) {
                // From either line-up view, the menu label goes back to the pause dialog in state
                // 11.
                if (GameCanvas2.menuLabel.equals(arg)) {
                    this.paused = true;
                    controller.enterState((byte) 11);
                    dialog.open(super.canvas,
                            controller.state == 11);
                    setSoftKeys(GameCanvas2.menuLabel, null);
                    return;
                }
            } else if (GameCanvas2.menuLabel.equals(arg)) {
                // The status line is kept so resume can show it again.
                this.lastMessage = super.statusText;
                if (!controller.suspended) {
                    // The controller is suspended here only if it is not already, and suspended
                    // again after the dialog is set up.
                    controller.suspend();
                }
                this.paused = true;
                dialog.open(super.canvas,
                        controller.state == 11);
                dialog.setBounds(0, 0, super.canvas.getWidth(),
                        super.canvas.getHeight());
                setSoftKeys(GameCanvas2.menuLabel, null);
                controller.suspend();
                return;

            } else if (this.confirmingExit && GameCanvas2.yesLabel.equals(arg)) {
                // Link modes 0, 1 and 2 each send a different one-letter payload before switching
                // screens; other modes send nothing.
                this.confirmingExit = false;

                super.canvas.endMatch();
                switch (GameCanvas2.getLinkMode()) {
                    case 0:
                        super.canvas.send((new Message(2,
                                GameCanvas2.peerId, "a"
                                .getBytes(), null)));
                        break;
                    case 1:
                        super.canvas.send((new Message(2,
                                GameCanvas2.peerId, "n"
                                .getBytes(), null)));
                        break;
                    case 2:
                        super.canvas.send((new Message(2,
                                GameCanvas2.peerId, "2"
                                .getBytes(),
                                null)));
                        break;
                }

                super.canvas.switchTo((nextScreen));
            }
        } else if (controller.state == 32) {
            // The other-view label switches the list to state 33, and the back label returns to
            // state 32 and refills the list.
            if (GameCanvas2.otherViewLabel.equals(arg)) {
                controller.enterState((byte) 33);
                setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.backLabel);

                dialog.showAlternate(super.canvas);
            }
        } else if (controller.state == 33) {
            if (GameCanvas2.backLabel.equals(arg)) {
                controller.enterState((byte) 32);

                dialog.fillList(super.canvas, null, super.canvas.getUnitIds(),
                        dialog.defaultIndex, 0, true, true);

                setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.otherViewLabel);
            }
        } else if (GameCanvas2.skipLabel.equals(arg)) {
            // Skip jumps tick to 100000, which the scripted step on screen treats as a forced end,
            // and hides the message.
            checkTransition();
            this.tick = 1000 * 100;
            this.hasInputHandler = false;
        } else if (this.confirmingExit && GameCanvas2.noLabel.equals(arg)) {
            // No cancels the exit prompt: drills get their exit and next keys back, and elsewhere
            // the pause dialog reopens.
            this.confirmingExit = false;
            if (controller.state == 38 ||
                    controller.state == 39 ||
                    controller.state == 37 ||
                    controller.state == 40) {

                setSoftKeys(GameCanvas2.exitLabel, GameCanvas2.nextLabel);
                return;
            }

            this.paused = true;
            dialog.open(super.canvas,
                    controller.state == 11);

            setSoftKeys(GameCanvas2.menuLabel, null);

        } else if (GameCanvas2.nextLabel.equals(arg)) {
            // Next moves the controller to its next step.
            controller.advance();
        }
    }

    /**
     * After a skip, steps 40, 42, 50, 61, 63, 71 and 73 restore the exit and next keys, and steps
     * 44, 52, 65 and 75 leave the match.
     */
    private void checkTransition() {
        switch (controller.currentStep()) {
            case 40:
            case 42:
            case 50:
            case 61:
            case 63:
            case 71:
            case 73:
                setSoftKeys(GameCanvas2.exitLabel, GameCanvas2.nextLabel);
                break;
            case 44:
            case 52:
            case 65:
            case 75:
                leaveMatch();
            default:
                break;
        }
    }

    /**
     * Sends off the kick of piece index when its kick animation ends. Indices 0 to 9 are one side and 10 to 19 the other, which
     * drives kickerSide and resetFormation below.
     */
    public final void releaseShot(int index) {
        currentIndex = index;
        // The kicker is first made the ball's holder through passTo with itself.
        selectPiece(currentIndex);
        // A piece flagged by its own run gets its miss rolled here, and aimSpot is cleared so it
        // is chosen below.
        if (pieces[index].pendingShot) {
            // offTarget is set when offTargetChance is at least the roll, so a higher offTargetChance makes offTarget more
            // likely.
            if (offTargetChance >= GameCanvas2.randomInt(100)) {
                offTarget = true;
            } else {
                offTarget = false;
            }
            // -1 means no action type has been picked yet. The aimSpot == -1 block below fills it in.
            aimSpot = -1;
            pieces[index].clearPendingShot();
        }
        // Shooting drill: a miss is mode 3; otherwise mode 4 at row 0 for step 43 and row 1 for
        // the other steps.
        if (controller.state == 37) {
            setSoftKeys(null, null);
            if (offTarget) {
                actionMode = 3;
                offTarget = false;
            } else {
                actionMode = 4;
                if (controller.currentStep() == 43) {
                    aimSpot = 0;
                } else {
                    aimSpot = 1;
                }
            }
        } else if (controller.state == 38) {
            setSoftKeys(null, null);
            if (offTarget) {
                actionMode = 3;
                powerRetry = true;
                offTarget = false;
            } else {
                actionMode = 4;
            }
        } else if (controller.state != 21 && controller.state != 42 && controller.state != 43) {
            rollShotResult(index);
        } else if (getTargetPiece().side == 1) {
            if (!offTarget) {
                if (penaltySaveChance >= GameCanvas2.randomInt(100)) {
                    actionMode = 0;
                } else {
                    actionMode = 4;
                }
            } else {
                actionMode = 3;
            }
        } else if (aimSpot == keepers[0].getChoice()) {
            actionMode = 0;
        } else if (GameCanvas2.randomInt(100) < 50) {
            actionMode = 3;
        } else {
            actionMode = 4;
        }
        // In state 20 the type is drawn from six values. Elsewhere it comes from chooseAction and
        // pickDirection.
        if (aimSpot == -1) {
            if (controller.state == 20) {
                aimSpot = GameCanvas2.randomInt(6);
            } else {
                shotZone = chooseAction(currentIndex);
                highShot = GameCanvas2.randomInt(2) != 0;
                pickDirection(index);
            }
        }
        // In mode 0 a middle-column aim (1 or 4) sets spin; any other aim clears it half the time
        // and otherwise leaves it as it was.
        if (actionMode == 0) {
            if (aimSpot != 1 && aimSpot != 4) {
                if (GameCanvas2.randomInt(2) == 0) {
                    ball.spin = false;
                }
            } else {
                ball.spin = true;
            }
        }
        if (currentIndex <= 9) {
            kickerSide = 0;
        } else {
            kickerSide = 1;
        }
        // In the corner state the kicker returns to action 0 instead of 4.
        if (controller.state == 28) {
            ball.team = pieces[currentIndex].side;
            pieces[currentIndex].setAction((byte) 0);
        } else {
            pieces[currentIndex].setAction((byte) 4);
            ball.team = pieces[currentIndex].side;
        }
        // The ball now belongs to nobody until a piece picks it up.
        ball.index = -1;
        ball.holderTeam = -1;
        done = false;
        // Lob time is the Manhattan distance over 5: a piece at (5100, 7700) aiming at {5100, 300,
        // 100} gives 7600 / 5 = 1520. The middle column peaks at 60 or 120 at random, the right
        // column at 60 and the left at 120.
        if (loftedShot) {
            if (actionMode == 3) {
                // Mode 3 here aims at one of missTargets columns 6 or 7 on the piece's side.
                ballFlight.moveTo(ball.position,
                        missTargets[pieces[currentIndex].attackDirection == 1 ? 1 : 0][GameCanvas2.randomInt(2) + 6], 350, false, true);
                ball.mode = 2;
                ball.shotResult = 4;
            } else if (actionMode == 0 || actionMode == 4) {
                if (actionMode == 0) {
                    ball.shotResult = 2;
                } else {
                    ball.shotResult = 3;
                }
                // aimSpot indexes a goalTargets row, so it is clamped to 0..5 first.
                aimSpot = Math.min(5, Math.max(0, aimSpot));
                if (aimSpot != 0 && aimSpot != 3) {
                    if (aimSpot != 2 && aimSpot != 5) {
                        ballFlight.lobTo(ball.position, goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot],
                                (Math.abs(pieces[index].position[0] - goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot][0])
                                + Math.abs(pieces[index].position[2] - goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot][2])) / 5,
                                GameCanvas2.randomInt(2) == 0 ? 60 : 120, false, ball.aimPoint, 250);
                    } else {
                        ballFlight.lobTo(ball.position, goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot],
                                (Math.abs(pieces[index].position[0] - goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot][0])
                                + Math.abs(pieces[index].position[2] - goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot][2])) / 5, 60, false,
                                ball.aimPoint, 250);
                    }
                } else {
                    ballFlight.lobTo(ball.position, goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot],
                            (Math.abs(pieces[index].position[0] - goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot][0])
                            + Math.abs(pieces[index].position[2] - goalTargets[pieces[index].attackDirection == 1 ? 1 : 0][aimSpot][2])) / 5, 120, false,
                            ball.aimPoint, 250);
                }
                ball.mode = 1;
            }
        } else if (actionMode == 0) {
            int[] target = new int[3];
            // The target is copied so that the 250 shift in z does not change the shared
            // goalTargets row. attackDirection 1 shifts by +250 and the other side by -250.
            System.arraycopy(goalTargets[pieces[currentIndex].attackDirection == 1 ? 1 : 0][aimSpot], 0, target, 0, target.length);
            if (pieces[currentIndex].attackDirection == 1) {
                target[2] += 250;
            } else {
                target[2] -= 250;
            }
            ballFlight.moveTo(ball.position, target, 350, false, true);
            ball.mode = 2;
            ball.shotResult = 2;
        } else if (actionMode == 4) {
            ballFlight.moveTo(ball.position, goalTargets[pieces[currentIndex].attackDirection == 1 ? 1 : 0][aimSpot], 350, false, true);
            ball.mode = 2;
            ball.shotResult = 3;
        } else if (actionMode == 3) {
            ballFlight.moveTo(ball.position, missTargets[pieces[currentIndex].attackDirection == 1 ? 1 : 0][aimSpot], 350, false, true);
            ball.mode = 2;
            ball.shotResult = 4;
        }
        // Every outcome but mode 4 arms firstTurn for the banner of step 31.
        if (actionMode != 4) {
            firstTurn = true;
        }
        // A side-0 kick clears the flag of pieces 0 to 9.
        if (currentIndex <= 9) {
            resetFormation();
        }
        charging = true;
        offTarget = false;
        loftedShot = false;
        playSoundOnce((byte) 3, false);
        clearPending();
        if (controller.state != 37 && controller.state != 38 && controller.state != 39
                && controller.state != 40 && controller.state != 42 && controller.state != 43) {
            controller.enterState((byte) 11);
        }
    }

    /**
     * A receiver more than 2300 from the ball on either axis takes action 17 when inAir is set;
     * all others take action 10.
     */
    private void setReceiverAction(int receiverIndex, int[] ballPos, int duration, boolean inAir) {
        if ((inAir) && ((Math.abs(ballPos[2] - pieces[receiverIndex].position[2]) > 2300) || (Math.abs(ballPos[0] - pieces[receiverIndex].position[0]) > 2300))) {
            pieces[receiverIndex].setAction((byte) 17);
        } else {
            pieces[receiverIndex].setAction((byte) 10);
        }
    }

    /**
     * 棋盘横向居中、宽 GOAL_AREA_SIZE[0] 的区间左边界 x。
     */
    private int leftEdge() {
        // (10200 - 2600) / 2 = 3800.
        return (boardSize[0] - GOAL_AREA_SIZE[0]) / 2;
    }

    /**
     * 同一区间的右边界 x。
     */
    private int rightEdge() {
        // (10200 + 2600) / 2 = 6400.
        return (boardSize[0] + GOAL_AREA_SIZE[0]) / 2;
    }

    private boolean tackleAnimationDone(int tacklerIndex) {
        // True only when pitchView reports this sprite done and a tackle was won. The pending
        // timers are cleared in that case.
        if (pitchView.isAnimationDone(tacklerIndex) && tackleWon) {
            clearPending();
            return true;
        }
        return false;
    }

    /**
     * Takes the ball for the selected piece: the holder takes action 26 and its timer starts,
     * winBall moves the ball, and the selected piece goes to action 22.
     */
    private void completeTackle(int tacklerIndex) {
        // This reads pieces[ball.index], so ball.index must not be -1 when this is called.
        pieces[ball.index].setAction((byte) 26);
        pieces[ball.index].frameCount++;

        winBall(pieces[selected],
                pieces[ball.index],
                order[pieces[selected].index]);

        pieces[selected].setAction((byte) 22);

        // The tackled piece is pushed apart only if it is a different, active piece within 250 of
        // the selected one (62500 = 250²).
        if ((tackledIndex != tacklerIndex)
                && (tackledIndex != -1)
                && (!pieces[tackledIndex].inactive)
                && (ball.distanceSq(pieces[tackledIndex].position,
                pieces[selected].position) < 62500)) {

            separatePieces(tackledIndex, tacklerIndex);
        }

        // The tackled piece is cleared whether or not a separation happened.
        tackledIndex = -1;
    }

    /**
     * Runs one piece for one frame. The selected piece follows the keys, may shoot on its own or
     * tackle the side-1 holder; other pieces think, walk back from restarts or try CPU slides.
     * Then collisions, bounds, the ball flag, short action timers and the tackle end run, and
     * commit applies the frame. ballBand is the ball's depth in sixths, passed to think.
     */
    private void stepPiece(int pieceNo, int ballBand) {
        if (pieces[pieceNo].inactive) {
            return;
        }

        // While done is set, only the ball flag, the frame timers, updateTackle and commit run.
        if (!done) {
            if (pieceNo == selected) {
                //选中棋子移动

                pieces[selected].controlled = true;

                // Once the ball is ready, kinds 15 and 16 return to kind 0.
                if ((pieces[selected].getKind() == 16 || pieces[selected].getKind() == 15) && canMove) {
                    pieces[selected].setAction((byte) 0);
                }
                //移动

                if (pieces[selected].autoMove) {
                    pieces[selected].move(ball.holderTeam, true);
                } else {
                    pieces[selected].steer(new int[]{0, targetHeights[pieces[pieceNo].side == pieces[0].side ? 0 : 1]},
                            ball.holderTeam);
                }

                if ((pieceNo == ball.index) && (pieces[pieceNo].getKind() != 29)
                        && pieces[pieceNo].getKind() != 22) {
                    pieces[pieceNo].setCarrying(true);
                }

                if ((pieceNo == ball.index) && (ball.mode == 6)) {

                    // The selected holder shoots on his own past his end's 844 margin (z under 844
                    // for team 0, over 14556 for team 1) between x 3800 and 6400, unless already
                    // shooting.
                    boolean pastZoneLimit = (((pieces[selected].position[2] < getLowerLimit(pieces[selected].facing)) &&
                            (ball.holderTeam == 0)) ||
                            ((pieces[selected].position[2] > getUpperLimit(pieces[selected].facing)) &&
                                    (ball.holderTeam == 1)));

                    boolean insideLeftEdge = (pieces[selected].position[0] >= leftEdge());
                    boolean insideRightEdge = (pieces[selected].position[0] <= rightEdge());
                    boolean notShooting = (pieces[selected].getKind() != 3);


                    if (pastZoneLimit && insideLeftEdge && insideRightEdge && notShooting) {
                        offTarget = false;
                        aimSpot = -1;
                        pieces[selected].setAction((byte) 3);
                        charging = false;

                        clearPending();
                    }
                }

                // Without a key press, the selected piece takes the ball from a side-1 holder
                // within 250 (62500 = 250 squared).
                if ((pieceNo != ball.index) && (ball.holderTeam == 1)
                        && (ball.mode == 6) && (!blocked) && (pieces[selected].getKind() != 26)) {
                    //传球
                    if ((ball.distanceSq(pieces[pieceNo].position, pieces[ball.index].position) <= 62500)) {
                        completeTackle(pieceNo);
                    }
                }

                // A charge held past 1000 ms becomes an off-target high shot.
                if (chargingShot && ((System.currentTimeMillis() - startTime) > 1000)) {
                    offTarget = true;
                    highShot = true;

                    pieces[selected].setAction((byte) 3);

                    clearPending();

                } else {

                    // A 700 ms pass timer that has run out kicks long in the piece's facing.
                    if (timing && (durationMs == 700)) {

                        if (System.currentTimeMillis() - startTime > 700) {
                            clearPending();
                            kickBallDefault(false, pieces[selected].facing);
                        }

                    }
                }
            } else {
                // The waiting taker counts 8 frames, then walks toward the ball.
                if (cleared && pieceNo == restartTaker) {
                    pieces[restartTaker].frameCount++;
                    if (pieces[restartTaker].frameCount >= 8) {
                        alerted = true;
                        pieces[restartTaker].frameCount = 0;

                        takerWaiting = false;
                        cleared = false;

                        pieces[restartTaker].setAction((byte) 1);
                        pieces[restartTaker].faceToward(ball.position);
                    }
                }
                if ((pieceNo == ball.index) && (ball.holderTeam == 1)) {
                    // Only pieces 0 to 9 are candidates. The holder steers at the first active one
                    // whose coneDistanceSq is within 250000.
                    for (int f = 0; f < 10; f++) {
                        if (!pieces[f].inactive && coneDistanceSq(
                                pieces[pieceNo].position,
                                pieces[f].position,
                                1,
                                new int[]{1, 2}, true) <= 250000) {
                            pieces[pieceNo].steer(pieces[f].position, pieces[f].heading);
                            break;
                        }
                    }
                }
                //非选中棋子移动
                switch (pieces[pieceNo].getKind()) {
                    // Kinds 0 to 2 think; an arrival makes this piece the leader.
                    case 0:
                    case 1:
                    case 2: {

                        boolean isBlocker = false;
                        if (blockerIds[0] == pieceNo ||
                                blockerIds[1] == pieceNo) {
                            isBlocker = true;
                        }

                        //自动移动
                        boolean arrived = pieces[pieceNo].think(
                                pieceNo == ball.index,
                                ball.holderTeam,
                                ball.position,
                                ballBand,
                                new int[]{0, targetHeights[pieces[pieceNo].side == pieces[0].side ? 0 : 1]},
                                leaderIndex == -1 ? new int[]{-1} : pieces[leaderIndex].position,
                                ball.mode == 6,
                                isBlocker);

                        if (arrived) {
                            leaderIndex = pieceNo;
                        }
                        if (pieces[pieceNo].getKind() == 3) {
                            // A CPU holder shoots from his run (Piece.think): the margins of the
                            // user's auto-shot.
                            charging = false;
                        }

                        break;
                    }
                    // These kinds end once the ball is ready, returning the piece to kind 0; state
                    // 14 then becomes state 11.
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 15:
                    case 16: {
                        if (canMove) {
                            kickReady = false;
                            pieces[pieceNo].setAction((byte) 0);
                            pieces[pieceNo].frameCount = 0;
                            controller.enterState(controller.state == 14 ?
                                    (byte) 11 : controller.state);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // Every piece outside the done state tracks the ball.
            pieces[pieceNo].track(ball.position);

            // The walking taker approaches the ball on frame 0 of his count and is handled with
            // bounds clamping off.
            if (alerted && ((restartTaker != -1) && (restartTaker == pieceNo))) {
                if (pieces[pieceNo].frameCount == 0) {
                    pieces[pieceNo].approach(ball.position);
                }
                handlePiece(pieces[pieceNo], pieces[pieceNo].stepped, alerted, pieceNo);
            } else {
                // With the ball held, receivers in kinds 17 and 10 return to 0, and a kick becomes
                // possible.
                if (ball.mode == 6) {
                    if (pieces[pieceNo].getKind() == 17 || pieces[pieceNo].getKind() == 10) {
                        pieces[pieceNo].setAction((byte) 0);
                    }
                    kickReady = true;
                }

                // Pieces outside the moving kinds 0, 1, 13 and 14 idle; moving ones may try a
                // slide on the holder and then run collisions.
                if ((pieces[pieceNo].getKind() != 1) &&
                        (pieces[pieceNo].getKind() != 0) &&
                        (pieces[pieceNo].getKind() != 13) &&
                        (pieces[pieceNo].getKind() != 14)) {
                    pieces[pieceNo].idle(false, false, false);
                } else {
                    if ((ball.index != -1) && (ball.mode == 6) && (!blocked) &&
                            (pieces[pieceNo].side != pieces[ball.index].side) &&
                            (selected != pieceNo)) {
                        //拦截
                        int dice;
                        // Team 0 rolls against userSlideOdds and the other team against cpuSlideOdds.
                        // An intercept is tried only when the roll comes up 0.
                        if (pieces[pieceNo].side == 0) {
                            dice = userSlideOdds;
                        } else {
                            dice = cpuSlideOdds;
                        }

                        if (GameCanvas2.randomInt(dice) == 0) {
                            int holderDistSq = ball.distanceSq(pieces[pieceNo].position, pieces[ball.index].position);
                            // A slide needs the holder between 350 and 550 away.
                            if (holderDistSq > 122500 && holderDistSq <= 302500) {

                                startSlide(pieces[pieceNo], pieces[ball.index]);
                                tryStep(pieces[pieceNo], pieces[ball.index].index, 2, pieceNo);

                                tackleWon = tryEngage(
                                        pieces[pieceNo],
                                        pieces[ball.index],
                                        order[pieces[pieceNo].index],
                                        pieceNo,
                                        true);

                                pieces[pieceNo].setAction((byte) 29);
                                if (tackleWon) lastTackler = pieceNo;
                            }
                        }
                    }

                    handlePiece(pieces[pieceNo], pieces[pieceNo].stepped, alerted, pieceNo);
                }
            }
        }

        // Only the holder gets the ball flag; ball.index -1 clears it for all.
        if (ball.index == pieceNo && (ball.index != -1)) {
            pieces[pieceNo].setHasBall(true);
        } else {
            pieces[pieceNo].setHasBall(false);
        }

        // Kinds 26, 19 and 4 last 8 frames, then return to 0.
        if (pieces[pieceNo].getKind() == 26 ||
                pieces[pieceNo].getKind() == 19 ||
                pieces[pieceNo].getKind() == 4) {
            pieces[pieceNo].frameCount++;
            if (pieces[pieceNo].frameCount >= 8) {
                pieces[pieceNo].setAction((byte) 0);
                pieces[pieceNo].frameCount = 0;
            }
        }

        updateTackle(pieceNo);

        pieces[pieceNo].commit();
    }

    /**
     * Zeroes every piece's frame timer.
     */
    public final void resetCounters() {
        for (int i = 0; i < 20; i++) {
            pieces[i].frameCount = 0;
        }
    }

    /**
     * Ends tackle and slide actions: kind 22 ends after two done reports, and kind 29 ends when
     * the piece reaches its destination, resolving the foul, the tackled piece and the drill ball.
     */
    private void updateTackle(int pieceNo) {
        if (pieces[pieceNo].getKind() == 22) {

            if (pitchView.isAnimationDone(pieceNo)) {
                // tackleDoneCount is a single field shared by all pieces. Two done reports end action 22,
                // even if they come from different pieces.
                tackleDoneCount++;
                if (tackleDoneCount >= 2) {
                    tackleDoneCount = 0;
                    pieces[pieceNo].setAction((byte) 0);
                }
            }
        }

        // The slide ends at its destination: a failed slide queues a foul, the piece returns to 0,
        // and a won tackle lets a side-1 new holder steer at the tackled piece; otherwise the
        // holder becomes the tackled piece to push away.
        if (pieces[pieceNo].getKind() == 29) {
            if ((pieces[pieceNo].position[0] == pieces[pieceNo].destination[0]) &&
                    (pieces[pieceNo].position[1] == pieces[pieceNo].destination[1]) &&
                    (pieces[pieceNo].position[2] == pieces[pieceNo].destination[2])) {


                if (forceEnd) {
                    foulPending = true;
                    forceEnd = false;
                }

                pieces[pieceNo].setAction((byte) 0);

                if (carrying) {
                    if (ball.index == pieceNo &&
                            pieces[pieceNo].side ==
                                    1 && tackledIndex != -1) {
                        pieces[pieceNo].steer(pieces[tackledIndex].position,
                                pieces[tackledIndex].heading);
                    }
                } else {
                    tackledIndex = ball.index;
                }
                if ((tackledIndex != pieceNo) && (tackledIndex != -1) && (!pieces[tackledIndex].inactive)
                        && (ball.distanceSq(
                        pieces[tackledIndex].position, pieces[pieceNo].position) < 62500)) {
                    separatePieces(tackledIndex, pieceNo);
                }

                tackledIndex = -1;
                carrying = false;

                // In tackling drill step 74 the ball is put on the slider.
                if (controller.currentStep() == 74) {
                    ball.putAt(pieces[pieceNo].position);
                }
            } else {
                pieces[pieceNo].approach(ball.position);
            }
        }
    }

    /**
     * Stops the key-hold timer and any shot charge.
     */
    public final void clearPending() {
        timing = false;

        durationMs = 0;
        chargingShot = false;
    }

    /**
     * 把精灵 A 在 x、z 两个方向上各推到精灵 B 的 250 之外。
     */
    private void separatePieces(int movedIndex, int fixedIndex) {

        // Each axis is set to exactly fixed ± 250; the >= test sends a tie to +250, so a gap of
        // 100 on x becomes 250.
        if (pieces[movedIndex].position[0] >= pieces[fixedIndex].position[0]) {
            pieces[movedIndex].setCoordinate(0, pieces[fixedIndex].position[0] + 250);
        } else {
            pieces[movedIndex].setCoordinate(0, pieces[fixedIndex].position[0] - 250);
        }

        if (pieces[movedIndex].position[2] >= pieces[fixedIndex].position[2]) {
            pieces[movedIndex].setCoordinate(2, pieces[fixedIndex].position[2] + 250);
        } else {
            pieces[movedIndex].setCoordinate(2, pieces[fixedIndex].position[2] - 250);
        }
    }

    private boolean crossedNearLine(int[] position) {
        // A negative z counts as below ground and switches the ball off.
        if (position[2] < 0) {
            // Clears the ball's active flag as it crosses.
            ball.active = false;
            return true;
        }
        return false;
    }


    /**
     * Tests only the far end, z beyond 15400. On a crossing it also clears ball.active before
     * returning true.
     */
    private boolean crossedFarLine(int[] pos) {
        if (pos[2] > boardSize[1]) {
            ball.active = false;
            return true;
        }
        return false;
    }

    // Stores the restart position when the ball leaves over a sideline.
    private boolean crossedSideline(int[] pos) {
        if (pos[2] < boardSize[1] && pos[2] > 0) {
            if (pos[0] < 0) {
                throwInSpot[0] = -50;
                throwInSpot[1] = 0;
                throwInSpot[2] = pos[2];
                throwInLine = 3;
                if (pos[2] >= boardSize[1]) {
                    throwInSpot[2] = boardSize[1] - 2000;
                } else if (pos[2] <= 0) {
                    throwInSpot[2] = boardSize[1] + 2000;
                }
                return true;
            }
            if (pos[0] > boardSize[0] + 0) {
                throwInSpot[0] = boardSize[0] + 50;
                throwInSpot[1] = 0;
                throwInSpot[2] = pos[2];
                throwInLine = 2;
                if (pos[2] >= boardSize[1]) {
                    throwInSpot[2] = boardSize[1] - 2000;
                } else if (pos[2] <= 0) {
                    throwInSpot[2] = boardSize[1] + 2000;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * -1 marks both blockerIds as unset.
     */
    private void resetMarkers() {
        blockerIds[0] = -1;
        blockerIds[1] = -1;
    }

    /**
     * Ends a goal: the ball stops and resets, both keepers return to action 0 and show, pending
     * timers clear, and the goal is recorded for the credited piece before the controller moves on
     * to a goal state.
     */
    private void processGoal() {
        ball.stop();
        ball.reset();
        ball.visible = true;
        clearPending();
        for (int i = 0; i < 2; i++) {
            keepers[i].setAction((byte) 0);
            keepers[i].show();
        }
        resetOthers(-1);
        // The goal banners name the team of the target piece (as the throw-in banner does): a
        // piece of the side credited with the goal. A tackle leaves the target at -1.
        setSelection(getSelectedIndex(), ball.team == 0 ? 0 : 10);
        // This reads ball.position after the reset above. Team 0 finishing beyond z 7700, or
        // team 1 below it, credits the ball owner and goes to state 36. Every other case credits
        // currentIndex.
        if (kickerSide == 0 && ball.position[2] > boardSize[1] / 2) {
            super.canvas.recordGoal(ball.team, kickerSide, controller.clock, pieces[ball.index].playerId);
            controller.enterState((byte) 36);
            return;
        }
        if (kickerSide == 1 && ball.position[2] < boardSize[1] / 2) {
            super.canvas.recordGoal(ball.team, kickerSide, controller.clock, pieces[ball.index].playerId);
            controller.enterState((byte) 36);
            return;
        }
        if (kickerSide == 0) {
            super.canvas.recordGoal(ball.team, kickerSide, controller.clock, pieces[currentIndex].playerId);
            controller.enterState((byte) 8);
            // In game mode 1 a side-0 goal adds 10 to the canvas bonus.
            if (super.canvas.gameMode == 1) {
                super.canvas.bonus = super.canvas.bonus + 10;
                return;
            }
        } else {
            super.canvas.recordGoal(ball.team, kickerSide, controller.clock, pieces[currentIndex].playerId);
            controller.enterState((byte) 9);
        }
    }

    /**
     * Tells the peer with a one-letter payload, then leaves the screen.
     */
    public final void leaveMatch() {
        super.canvas.send(new Message(2, GameCanvas2.peerId, "g".getBytes(), null));
        super.canvas.switchTo(nextScreen);
    }

    /**
     * Advances the ball each frame and reacts to where it went. Drill states 37 and 38 end or
     * repeat attempts. Otherwise it plays the hit sound, starts throw-ins from the sidelines, runs
     * keeper restarts and goals for a ball in mode 8 or a queued restart, and starts corners,
     * restarts or goals when an end line is crossed.
     */
    private void updateBall() {
        ball.update(pieces);
        if (controller.state == 37) {
            if (ball.mode == 8) {
                // An attempt ending in mode 8 repeats the drill, or, if no retry is pending, shows
                // the done popup first.
                if (shootingRetry) {
                    startDrill((byte) 37);
                } else {
                    // The kick cleared the soft keys; the coming message needs skip.
                    setSoftKeys(null, GameCanvas2.skipLabel);
                    controller.clear();
                    showPopup(null, GameCanvas2.taskDoneText);
                    startDrill((byte) 37);
                }
            }
            // A ball in state 7 restarts the drill only once sequenceNo reaches 25. A kick that
            // has already stopped (loose, still released) counts the same.
            if ((ball.mode == 7 || ball.mode == 0 && ball.released) && sequenceNo >= 25) {
                startDrill((byte) 37);
                return;
            }
        } else if (controller.state == 38) {
            if (ball.mode == 8) {
                if (powerRetry) {
                    startDrill((byte) 38);
                    return;
                }
                controller.clear();
                showPopup(null, GameCanvas2.taskDoneText);
                startDrill((byte) 38);
                return;
            }
            if ((ball.mode == 7 || ball.mode == 0 && ball.released) && sequenceNo >= 25) {
                powerRetry = true;
                startDrill((byte) 38);
                return;
            }
        } else {
            if (ball.hitPending) {
                playSoundOnce((byte) 1, false);
                ball.clearHit();
            }
            // The order of the tests matters. crossedSideline writes throwInSpot and runs
            // before the moving test, so the position is updated even while moving is set.
            // ballOverSideline stops this from firing again.
            if (!ballOverSideline && !takerWaiting && crossedSideline(ball.position) && !offsideCalled) {
                // The ball stops, every piece idles, and the selection pairs the last holder with
                // a piece of the other side (10 or 0) before state 23.
                ballOverSideline = true;
                clearPending();
                ball.mode = 0;
                for (int i = 0; i < 20; i++) {
                    pieces[i].setAction((byte) 0);
                }
                setSelection(ball.index, ball.index <= 9 ? 10 : 0);
                controller.enterState((byte) 23);
                ball.active = false;
            }
            // On the first frame of restartType 5, the opposite slot is shown and the ball hidden.
            // After 30 frames the restartTicks resets and the slot's action returns to 0.
            if (ball.restartType == 5) {
                if (restartTicks == 0) {
                    keepers[ball.team == 0 ? 1 : 0].show();
                    ball.visible = false;
                    restartTicks++;
                } else if (restartTicks < 30) {
                    restartTicks++;
                } else {
                    restartTicks = 0;
                    keepers[ball.team == 0 ? 1 : 0].setAction((byte) 0);
                }
            }
            if (ball.mode == 8 || pendingReset) {
                if (ball.restartPending && actionMode != 0 && actionMode != 4) {
                    for (int i = 0; i < 20; i++) {
                        pieces[i].halt();
                    }
                    restartTicks = 0;
                    resetMarkers();
                    ball.restartPending = false;
                    skipNextAdjust = true;
                    // Timer 6 sends the next frame into the one-time placement branch below.
                    // skipNextAdjust keeps that placement from moving the ball sideways.
                    restartTicks = 6;
                    timing = false;
                    durationMs = 0L;
                    return;
                }
                // A queued restart becomes a type-4 restart with restartPending set. The next
                // frame then goes through the halt block above, because actionMode 5 is neither 0
                // nor 4.
                if (pendingReset) {
                    pendingReset = false;
                    ball.mode = 8;
                    ball.restartPending = true;
                    ball.restartType = 4;
                    ball.team = pieces[ball.index].side;
                    actionMode = 5;
                    return;
                }
                // Types 1, 2 and 4 are keeper restarts; type 3 is a goal.
                switch (ball.restartType) {
                    case 1:
                    case 2:
                    case 4:
                        // Runs once per restart. Here restartTicks moves on to 7, and later frames only
                        // count up towards waitLimit.
                        if (restartTicks == 6) {
                            clearPending();
                            ball.active = false;
                            restartTicks++;
                            // Keeper kinds other than 1 and 2 put the ball on the ground 100 in
                            // front of the keeper slot, shifted 100 sideways unless
                            // skipNextAdjust; kinds 1 and 2 take action 7 with the ball held at
                            // height 200.
                            if (keepers[ball.team == 0 ? 1 : 0].kind != 1 && keepers[ball.team == 0 ? 1 : 0].kind != 2) {
                                int[] pos = new int[3];
                                System.arraycopy(keepers[ball.team == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                pos[1] = 0;
                                if (ball.team == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                if (!skipNextAdjust) {
                                    if (keepers[ball.team == 0 ? 1 : 0].kind != 10 && keepers[ball.team == 0 ? 1 : 0].kind != 5
                                            && keepers[ball.team == 0 ? 1 : 0].kind != 6) {
                                        pos[0] = keepers[ball.team == 0 ? 1 : 0].position[0] - 100;
                                    } else {
                                        pos[0] = keepers[ball.team == 0 ? 1 : 0].position[0] + 100;
                                    }
                                } else {
                                    skipNextAdjust = false;
                                }
                                ball.putAt(pos);
                            } else {
                                keepers[ball.team == 0 ? 1 : 0].setAction((byte) 7);
                                int[] pos = new int[3];
                                System.arraycopy(keepers[ball.team == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                pos[1] = 200;
                                if (ball.team == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                ball.putAt(pos);
                            }
                            // Except for match types 4 and 5, the restart passes to state 44 at
                            // once and the restartTicks wait below is skipped.
                            if (matchMode != 4 && matchMode != 5) {
                                controller.enterState((byte) 44);
                                keepers[ball.team == 0 ? 1 : 0].setAction((byte) 0);
                                return;
                            }
                            break;
                        }
                        // Waits waitLimit frames, then sets waitLimit back to 30 for the next
                        // restart.
                        if (controller.state != 44) {
                            if (restartTicks < waitLimit) {
                                restartTicks++;
                                return;
                            }
                            if (matchMode == 4) {
                                controller.enterState((byte) 42);
                                syncTurnTimer();
                            } else if (matchMode == 5) {
                                controller.enterState((byte) 43);
                                syncTurnTimer();
                            } else {
                                controller.enterState((byte) 14);
                            }
                            chargingShot = false;
                            restartTicks = 0;
                            waitLimit = 30;
                            // Ball team 1 means the side-0 keeper slot restarts: the user holds
                            // it, the receiver starts as the nearest side-0 piece and side 0 owns
                            // the ball. Otherwise the side-1 slot takes action 11.
                            if (ball.team == 1) {
                                userKeeperHolds = true;
                                ball.restartType = 0;
                                keepers[0].setAction((byte) 0);
                                kickChoice = -1;
                                cycleNearestPlayer();
                                ball.holderTeam = 0;
                                return;
                            }
                            userKeeperHolds = false;
                            keepers[1].setAction((byte) 11);
                            ball.restartType = 0;
                            return;
                        }
                        // In state 44 the ball is kept on the ground each frame.
                        ball.putAt(new int[]{ball.position[0], 0, ball.position[2]});
                        break;
                    case 3:
                        processGoal();
                        ball.restartType = 0;
                        return;
                    default:
                        break;
                }
                return;
            }
            if (ball.mode == 7 || ball.mode == 6) {
                // Near line (z below 0): a goal credits team 0. Otherwise restartType 5 and a
                // side-1 owner start a corner for team 0 on the ball's half of x, and a side-0
                // owner queues a keeper restart.
                if (crossedNearLine(ball.position) && !actionPending && !offsideCalled) {
                    clearPending();
                    originIndex = -1;
                    ball.mode = 0;
                    // When nobody owns the ball, kickerSide falls back to 0 at this line and to 1
                    // at the far line.
                    if (ball.isGoal()) {
                        ball.team = 0;
                        if (ball.index != -1) {
                            kickerSide = pieces[ball.index].side;
                        } else {
                            kickerSide = 0;
                        }
                        currentIndex = ball.index;
                        processGoal();
                        return;
                    }
                    if (controller.state != 42 && controller.state != 43) {
                        setSelection(ball.index, ball.index <= 9 ? 0 : 10);
                        ball.setOut(true);
                        ball.active = false;
                        ball.lofted = false;
                        if (ball.restartType == 5) {
                            if (ball.position[0] <= boardSize[0] / 2) {
                                beginRestart((byte) 0, (byte) 3);
                            } else {
                                beginRestart((byte) 0, (byte) 2);
                            }
                            controller.enterState((byte) 26);
                            actionPending = true;
                            return;
                        }
                        // When the owner is on team 0, the restart is only queued. The
                        // pendingReset branch handles it on a later frame.
                        if (pieces[ball.index].side == 0) {
                            pendingReset = true;
                            return;
                        }
                        if (ball.position[0] <= boardSize[0] / 2) {
                            beginRestart((byte) 0, (byte) 3);
                            controller.enterState((byte) 26);
                            actionPending = true;
                            return;
                        }
                        beginRestart((byte) 0, (byte) 2);
                        controller.enterState((byte) 26);
                        actionPending = true;
                        return;
                    }
                } else if (crossedFarLine(ball.position) && !actionPending && !offsideCalled) {
                    clearPending();
                    originIndex = -1;
                    ball.mode = 0;
                    if (ball.isGoal()) {
                        ball.team = 1;
                        if (ball.index != -1) {
                            kickerSide = pieces[ball.index].side;
                        } else {
                            kickerSide = 1;
                        }
                        currentIndex = ball.index;
                        processGoal();
                        return;
                    }
                    if (controller.state != 42 && controller.state != 43) {
                        setSelection(ball.index, ball.index <= 9 ? 10 : 0);
                        if (ball.restartType == 5) {
                            if (ball.position[0] <= boardSize[0] / 2) {
                                beginRestart((byte) 1, (byte) 3);
                            } else {
                                beginRestart((byte) 1, (byte) 2);
                            }
                            controller.enterState((byte) 26);
                            actionPending = true;
                            return;
                        }
                        if (pieces[ball.index].side == 0) {
                            if (ball.position[0] <= boardSize[0] / 2) {
                                beginRestart((byte) 1, (byte) 3);
                                controller.enterState((byte) 26);
                                actionPending = true;
                                return;
                            }
                            beginRestart((byte) 1, (byte) 2);
                            controller.enterState((byte) 26);
                            actionPending = true;
                            return;
                        }
                        pendingReset = true;
                    }
                }
            }
        }
    }

    /**
     * Sets up one drill attempt: piece 0 is the user, pieces 1 to 19 are parked off the board, and
     * the kind picks spots, roles and meters. The ball then goes 80 in front of the holder.
     */
    public final void startDrill(byte kind) {
        this.selected = 0;
        resetActors();
        pieces[this.selected].setAction((byte) 0);
        pieces[1].setAction((byte) 0);
        ball.mode = 0;
        drillAttempted = false;
        if (kind == 37) {
            if (shootingRetry) {
                showPopup(GameCanvas2.retryTitle, GameCanvas2.retryText);
            }
            pieces[this.selected].setPosition(shootingDrillSpot);
            shootingRetry = false;
            // Steps 42 and 43 give the shooter role 3; the other steps give role 0.
            if (controller.currentStep() != 42 && controller.currentStep() != 43) {
                pieces[this.selected].setRole((byte) 0);
            } else {
                pieces[this.selected].setRole((byte) 3);
            }
            ball.reset();
        } else if (kind == 38) {
            // Three side-1 pieces line up at z 2200 (15400 / 7): at x 5100 and one piece 10 extent
            // either side of it.
            int[][] spots = {{boardSize[0] / 2, 0, boardSize[1] / 7}, {boardSize[0] / 2 - pieces[10].extent[0], 0, boardSize[1] / 7},
                    {boardSize[0] / 2 + pieces[10].extent[0], 0, boardSize[1] / 7}};
            if (powerRetry) {
                showPopup(GameCanvas2.retryTitle, GameCanvas2.retryText);
            }
            holdWindow = 300;
            kickChoice = 2;
            powerPercent = 0;
            aimPercent = animationFrames[0] / 2;
            phase = 1;
            meterStep = 8;
            setSelection(10, this.selected);
            powerRetry = false;
            powerDrillStarted = true;
            pieces[this.selected].setPosition(powerDrillSpot);
            pieces[this.selected].setAction((byte) 0);
            pieces[this.selected].setRole((byte) 0);
            ball.reset();
            for (int i = 10; i < 13; i++) {
                pieces[i].setPosition(spots[i - 10]);
                pieces[i].setAction((byte) 0);
                pieces[i].setRole((byte) 1);
            }
            // timeLimit is per-mille of timeLimitDepth. For example, z 4620 with a timeLimitDepth of 9240 gives 500.
            timeLimit = pieces[this.selected].position[2] * 1000 / timeLimitDepth;
        } else if (kind == 39) {
            // Piece 1 receives. Steps 60 and 62 use the near receiver, 63 and 64 the far one;
            // steps 62 and 64 are repeats and show the retry popup.
            passReceiver = 1;
            if (controller.currentStep() != 60 && controller.currentStep() != 62) {
                if (controller.currentStep() == 63 || controller.currentStep() == 64) {
                    pieces[this.selected].setPosition(passerDrillSpot);
                    pieces[1].setPosition(farReceiverSpot);
                }
            } else {
                pieces[this.selected].setPosition(passerDrillSpot);
                pieces[1].setPosition(nearReceiverSpot);
            }
            if (controller.currentStep() == 62 || controller.currentStep() == 64) {
                showPopup(GameCanvas2.retryTitle, GameCanvas2.retryText);
            }
            passReleased = false;
        } else if (kind == 40) {
            // Steps 70 and 72 put piece 10 at the near spot, 73 and 74 at the far one.
            if (controller.currentStep() != 72 && controller.currentStep() != 70) {
                if (controller.currentStep() == 74 || controller.currentStep() == 73) {
                    pieces[10].setPosition(farOpponentSpot);
                }
            } else {
                pieces[10].setPosition(nearOpponentSpot);
            }
            pieces[10].setRole((byte) 1);
            pieces[this.selected].setPosition(tacklerDrillSpot);
            pieces[this.selected].setRole((byte) 0);
            drillAttempted = false;
        }
        int index;
        // In steps 70 to 74 of the tackling drill piece 10 holds the ball; otherwise the user
        // does.
        if (kind == 40) {
            if (controller.currentStep() != 74 && controller.currentStep() != 73 && controller.currentStep() != 72 && controller.currentStep() != 70) {
                index = this.selected;
            } else {
                index = 10;
            }
        } else {
            index = this.selected;
        }
        int[] pos = new int[3];
        ball.index = (byte) index;
        ball.holderTeam = pieces[index].side;
        System.arraycopy(pieces[index].position, 0, pos, 0, pos.length);
        // Facing 0 puts the ball 80 lower in z and facing 3 80 lower in x; other facings leave it
        // at the holder's position.
        if (pieces[index].facing == 0) {
            pos[2] -= 80;
        } else if (pieces[index].facing == 3) {
            pos[0] -= 80;
        }
        ball.putAt(pos);
    }

    /**
     * Sets controller state 26 and actionPending itself. Side 3 means leftCorner.
     */
    private void beginRestart(byte restartTeam, byte side) {
        this.cornerTeam = restartTeam;
        leftCorner = side == 3;
        controller.enterState((byte) 26);
        actionPending = true;
    }

    /**
     * Every tenth frame moves the two depth lines in targetHeights. A loose ball puts both 2566
     * behind it, clamped between 1283 and 6416. With a holder, his side's line follows his top
     * edge and the other side's line follows the ball by bands, and the holder side's line is
     * clamped to 1283..6417.
     */
    public final void updateHeights() {
        byte team;
        int other = (team = ball.holderTeam) == 0 ? 1 : 0;
        if (sequenceNo % 10 == 0) {
            if (team == -1) {
                if (ball.position[2] >= boardSize[1] / 6 && ball.position[2] <= boardSize[1] * 2 / 3) {
                    targetHeights[0] = targetHeights[1] = ball.position[2] - boardSize[1] / 6;
                    return;
                }
                if (ball.position[2] < boardSize[1] / 6) {
                    targetHeights[0] = targetHeights[1] = boardSize[1] / 12;
                    return;
                }
                if (ball.position[2] > boardSize[1] * 2 / 3) {
                    targetHeights[0] = targetHeights[1] = boardSize[1] * 5 / 12;
                    return;
                }
            } else if (ball.index > -1) {
                int ownerTop = pieces[ball.index].position[2] - pieces[ball.index].anchor[1] - pieces[ball.index].frameSize[1] / 2;
                if (team == 1) {
                    // Side 1's line sits 1500 past the holder's top edge; side 0 adds heightOffset
                    // unless it is 1000.
                    targetHeights[team] = ownerTop + 1500;
                } else if (heightOffset != 1000) {
                    targetHeights[team] = ownerTop + heightOffset;
                } else {
                    targetHeights[team] = ownerTop;
                }
                if (other == 1) {
                    // Ball past z 8983: side 1's line is ball z - 7700; at or below 1283 it is 0;
                    // otherwise 1283.
                    if (boardSize[1] * 7 / 12 < ball.position[2]) {
                        targetHeights[other] = ball.position[2] - boardSize[1] / 2;
                    } else if (ball.position[2] <= boardSize[1] / 12) {
                        targetHeights[other] = 0;
                    } else {
                        targetHeights[other] = boardSize[1] / 12;
                    }
                } else if (other == 0) {
                    // Side 0's line drops to the ball when it lies deeper than a ball below 6416;
                    // with heightOffset 1000 it first steps 1000 at a time while under 4133. A
                    // ball at or past 14116 sets 7700, anything else 5133.
                    if (targetHeights[other] > ball.position[2] && ball.position[2] < boardSize[1] * 5 / 12) {
                        if (heightOffset == 1000) {
                            if (targetHeights[other] < boardSize[1] / 3 - heightOffset) {
                                targetHeights[other] += heightOffset;
                            } else {
                                targetHeights[other] = ball.position[2];
                            }
                        } else {
                            targetHeights[other] = ball.position[2];
                        }
                    } else if (ball.position[2] >= boardSize[1] * 11 / 12) {
                        targetHeights[other] = boardSize[1] / 2;
                    } else {
                        targetHeights[other] = boardSize[1] / 3;
                    }
                }
                targetHeights[team] = Math.max(boardSize[1] / 12, targetHeights[team]);
                targetHeights[team] = Math.min(boardSize[1] / 2 - boardSize[1] / 12, targetHeights[team]);
            }
        }
    }

    /**
     * Rolls a booking, then a warning, for the foul by index, unless cards are suspended. A
     * booking that book() refuses becomes a send-off flag; a warning flags the piece. Side-0
     * pieces also store their stats.
     */
    private void checkHitChance(int index) {
        if (!cardsSuspended) {
            if (bookingChance >= GameCanvas2.randomInt(100)) {
                if (pieces[index].book()) {
                    refereeWarning = true;
                    dirty = true;
                } else {
                    sentOff = true;
                }
            } else if (warningChance >= GameCanvas2.randomInt(100)) {
                pieces[index].flagged = true;
                dirty = true;
                refereeWarning = true;
            }
            if (index <= 9) {
                GameCanvas2.storeStats(super.canvas.playerRecords()[index], pieces[index].snapshot());
            }
        }
    }

    private boolean findPassTarget(boolean nearest, int[] direction, boolean forCurrent) {
        return findPassTarget(nearest, direction, forCurrent, 2300);
    }

    // Picks a teammate of the ball holder: the nearest within maxDistance, or else one in a fixed distance band.
    private boolean findPassTarget(boolean nearest, int[] direction, boolean forCurrent, int maxDistance) {
        int best = -1;
        boolean found = false;
        if (ball.index != -1) {
            int bestScore;
            if (nearest) {
                bestScore = Integer.MAX_VALUE;
            } else {
                bestScore = 0;
            }
            // Only pieces 0 to 9 are candidates, whichever team the holder is on.
            for (int k = 0; k < 10; k++) {
                if (ball.index != k && !pieces[k].inactive) {
                    int score = coneDistanceSq(pieces[ball.index].position, pieces[k].position, pieces[ball.index].facing, direction, nearest);
                    if (nearest) {
                        // Nearest mode keeps the closest in-cone piece under maxDistance: 2300 by
                        // default, 2300 squared is 5,290,000.
                        if (score - bestScore < 0 && score < maxDistance * maxDistance) {
                            bestScore = score;
                            best = k;
                            found = true;
                        }
                    } else if (score - bestScore > 0 && score < 20250000 && score > 9000000) {
                        bestScore = score;
                        best = k;
                        found = true;
                    }
                }
            }
            // When nothing qualifies, best stays -1 and is still written to selected or
            // passReceiver. With no ball owner, neither field is touched.
            if (forCurrent) {
                selected = best;
            } else {
                passReceiver = best;
            }
        }
        return found;
    }

    /**
     * Gives the ball to attacker through winBall, then puts the victim in action 26 and starts its
     * timer.
     */
    private void applyHit(Piece attacker, Piece victim, int winnerIndex) {
        winBall(attacker, victim, winnerIndex);
        victim.setAction((byte) 26);
        victim.frameCount++;
    }


    // Resolves an attack of one piece on another by facing, distance and a random roll; true on a hit.
    private boolean tryEngage(Piece attacker, Piece target, int attackerIndex, int tacklerIndex, boolean ranged) {
        int roll = GameCanvas2.randomInt(100);
        int chance = 0;
        int range;
        int successChance;
        if (ranged) {
            // Skill 60 against 40 gives 40 + (60 - 20) * 0.7 = 68 for a slide and 20 + 28 = 48 for
            // a standing tackle.
            successChance = (int) (40.0 + (attacker.getSkill(10) - (target.getSkill(10) / 2)) * 0.7);
            // Only ranged attacks carry the slideFoulChance fallback. For melee, chance stays 0, so the
            // forceEnd branches below never fire.
            chance = slideFoulChance;
            range = 275;
        } else {
            successChance = (int) (20.0 + (attacker.getSkill(10) - (target.getSkill(10) / 2)) * 0.7);
            range = 350;
        }
        // The attacker must be on the side the target faces, within range; an attacker facing
        // straight back at the target wins outright, otherwise successChance must beat the roll. A
        // slide from the wrong side is a foul roll and forces the end.
        if (target.facing == 0) {
            if (attacker.position[2] <= target.position[2] + range) {
                if (attacker.facing == 1) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                if (successChance > roll) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                if (chance != 0 && chance >= GameCanvas2.randomInt(100)) {
                    forceEnd = true;
                }
            } else {
                if (chance != 0) {
                    checkHitChance(tacklerIndex);
                    forceEnd = true;
                }
            }
        } else if (target.facing == 1) {
            if (attacker.position[2] >= target.position[2] - range) {
                if (attacker.facing == 0) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                if (successChance > roll) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                if (chance != 0 && chance >= GameCanvas2.randomInt(100)) {
                    forceEnd = true;
                }
            } else {
                if (chance != 0) {
                    checkHitChance(tacklerIndex);
                    forceEnd = true;
                }
            }
        } else {
            if (target.facing == 2) {
                if (attacker.position[0] >= target.position[0] - range) {
                    if (attacker.facing == 3) {
                        applyHit(attacker, target, attackerIndex);
                        return true;
                    }
                    if (successChance > roll) {
                        applyHit(attacker, target, attackerIndex);
                        return true;
                    }
                    if (chance != 0 && chance >= GameCanvas2.randomInt(100)) {
                        forceEnd = true;
                    }
                } else {
                    if (chance != 0) {
                        checkHitChance(tacklerIndex);
                        forceEnd = true;
                    }
                }
            } else {
                if (attacker.position[0] <= target.position[0] + range) {
                    if (attacker.facing == 2) {
                        applyHit(attacker, target, attackerIndex);
                        return true;
                    }
                    if (successChance > roll) {
                        applyHit(attacker, target, attackerIndex);
                        return true;
                    }
                    if (chance != 0 && chance >= GameCanvas2.randomInt(100)) {
                        forceEnd = true;
                    }
                } else {
                    if (chance != 0) {
                        checkHitChance(tacklerIndex);
                        forceEnd = true;
                    }
                }
            }
        }
        // forceEnd is a field that this method sets but never clears, so a value still true from
        // an earlier call also puts the target into state 26 here. Only callFoul clears it, and
        // only while capturing.
        if (forceEnd) {
            target.setAction((byte) 26);
            target.frameCount++;
            setSelection(tacklerIndex, ball.index);
        }
        return false;
    }

    private int findClosestUnit(int unitTeam, int[] npos, int minDistance, int nearestSkipped) {
        // minDistance is a plain distance and is squared to match distanceSquared. minDistance 100 skips every
        // piece within 100 units, and minDistance 0 skips only a piece at exactly the same point.
        return findUnitWithin(unitTeam, npos, minDistance * minDistance, nearestSkipped);
    }

    // Nearest active piece of the given team farther than minDistanceSq; each one more in nearestSkipped skips the next closest.
    private int findUnitWithin(int unitTeam, int[] npos, int minDistanceSq, int nearestSkipped) {
        // Starts at the squared board depth, 15400 * 15400 = 237,160,000, which still fits in an
        // int. Returns -1 when no piece of team unitTeam lies beyond minDistanceSq.
        int bestDistanceSq = boardSize[1] * boardSize[1];
        int nearestUnit = -1;
        int distSquared = 0;

        for (int j = 0; j < pieces.length; j++) {
            if (pieces[j].inactive || pieces[j].side != unitTeam) {
                continue;
            }
            distSquared = ball.distanceSq(pieces[j].position, npos);
            if (distSquared < bestDistanceSq && distSquared > minDistanceSq) {
                bestDistanceSq = distSquared;
                nearestUnit = j;
            }
        }
        if (nearestSkipped <= 0) {
            return nearestUnit;
        }
        // Each recursion uses the last distance found as the new lower bound. nearestSkipped 1 therefore
        // returns the second-nearest piece, and -1 once the candidates run out.
        return findUnitWithin(unitTeam, npos, bestDistanceSq, nearestSkipped - 1);
    }

    /**
     * Chooses the nearest active piece from 0 to 9 other than previousSelected as selected.
     */
    private void pickNearestTarget() {
        // Only pieces 0 to 9 are searched, and the piece at previousSelected is skipped. If none
        // qualify, selected keeps its old value.
        int shortest = Integer.MAX_VALUE;
        int distSquared = 0;
        int[] measureFrom = {0, 0, 0};
        if (ball.mode == 7 || ball.mode == 6) {
            // measureFrom refers to the ball's own position array. Outside modes 6 and 7 the distance is
            // measured from the origin.
            measureFrom = ball.position;
        }

        for (int i = 0; i < 10; i++) {
            if (pieces[i].inactive || previousSelected == i) {
                continue;
            }
            distSquared = ball.distanceSq(measureFrom, pieces[i].position);
            if (distSquared - shortest < 0) {
                shortest = distSquared;
                selected = i;
            }
        }
    }

    private boolean shouldRetarget() {
        // Checked only on every 10th frame, and only while a piece holds the ball (mode 6) and a
        // target is selected.
        if (sequenceNo % 10 != 0 || selected == -1 || ball.mode != 6) {
            return false;
        }
        // A retarget is due when the holder is 750 or more deeper than the selected piece, or 750
        // or more across while side 1 holds the ball.
        if (pieces[ball.index].position[2] - pieces[selected].position[2] >= 750
                || (Math.abs(pieces[ball.index].position[0] - pieces[selected].position[0]) >= 750
                && ball.holderTeam == 1)) {
            return true;
        }
        return false;
    }

    /**
     * Vibrates for 500 ms, only when the canvas allows vibration.
     */
    private void vibrateDevice() {
        if (super.canvas.vibrationEnabled) {
            Display.getDisplay(super.canvas.midlet).vibrate(500);
        }
    }

    private void resetActors() {
        // Pieces 1 to 19 are parked at x 0, y 5000 and z 21000, 22000 and so on, beyond the
        // board's depth.
        int[] parkSpot = {0, 5000, 20000};
        for (int i = 1; i < 20; i++) {
            parkSpot[2] += 1000;
            pieces[i].setPosition(parkSpot);
        }
    }

    /**
     * Advances the game one frame. Unpaused and outside state 41, it runs the logic for the
     * current controller state, then updateBall, the offside ball reset, the track, finishRound in
     * state 29, the controller, camera and arrows, and any pending line-up change. While the
     * substitution panel shows, it only counts it down.
     */
    public final void update() {
        canMove = ball.isReady();
        // State 41 and pause freeze all game logic, but sequenceNo below still advances.
        if (!paused && controller.state != 41) {
            if (!substitutionsShown) {
                // In drill state 38 the meters run before anything else.
                if (controller.state == 38) {
                    tickState();
                }
                // Soft keys follow the state: state 1 only the right default, state 11 only the
                // menu, and the drill states keep whatever is set.
                if (controller.state == 1) {
                    setSoftKeys(null, super.defaultRightLabel);
                } else if (controller.state == 11) {
                    setSoftKeys(GameCanvas2.menuLabel, null);
                } else if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
                    setSoftKeys(GameCanvas2.menuLabel, super.defaultRightLabel);
                }

                // State 14: a keeper restart. The user's keeper auto-presses after 100 idle
                // frames; the other slot distributes after a short wait.
                if (controller.state == 14) {
                    if (userKeeperHolds) {
                        idleTicks++;
                        if (idleTicks > 100) {
                            idleTicks = 0;
                            // After more than 100 idle frames with the user's keeper holding, a press and
                            // release of key code -5 is simulated.
                            onKeys(new int[] {-5});
                            onKeysReleased(new int[] {-5});
                        }
                    } else {
                        // Waits two frames, then hands the move to the side opposite the ball.
                        // fastMode is true only when that side's slot is in state 12.
                        if (idleTicks < 2) {
                            idleTicks++;
                        } else if (keepers[ball.team == 0 ? 1 : 0].kind == 12) {
                            idleTicks = 0;
                            fastMode = true;
                            dispatchMove(ball.team == 0 ? 1 : 0, -1);
                            playSoundOnce((byte) 3, false);
                            ball.setActive(false);
                            keepers[0].reset();
                            keepers[1].reset();
                            aimSpot = -1;
                        } else if (idleTicks < 2) {
                            idleTicks++;
                        } else {
                            idleTicks = 0;
                            fastMode = false;
                            dispatchMove(ball.team == 0 ? 1 : 0, -1);
                            keepers[0].reset();
                            keepers[1].reset();
                            playSoundOnce((byte) 3, false);
                            ball.setActive(false);
                            aimSpot = -1;
                        }
                    }
                }

                // State 11, open play: holder side, kicker timer, pass candidates, deflections,
                // pickups, selection changes, the blocked flag, every piece's step, AI passes,
                // keepers, fouls and depth lines, in that order.
                if (controller.state == 11) {
                    if (ball.mode == 6) {
                        ball.holderTeam = pieces[ball.index].side;
                    }

                    if (kickerIndex != -1) {
                        if (pieces[kickerIndex].getKind() != 26 && pieces[kickerIndex].getKind() != 22 && pieces[kickerIndex].getKind() != 29
                                && pieces[kickerIndex].getKind() != 3 && pieces[kickerIndex].getKind() != 4 && pieces[kickerIndex].getKind() != 19) {
                            // A timer of 0 releases the piece at once. Otherwise the timer counts
                            // up until it passes 8, and then the piece returns to state 0 and
                            // kickerIndex is cleared. Pieces in states 26, 22, 29, 3, 4 and 19 are left
                            // alone.
                            if (pieces[kickerIndex].frameCount == 0 || pieces[kickerIndex].frameCount > 8) {
                                pieces[kickerIndex].frameCount = 0;
                                pieces[kickerIndex].setAction((byte) 0);
                                kickerIndex = -1;
                            } else {
                                pieces[kickerIndex].frameCount = pieces[kickerIndex].frameCount + 1;
                            }
                        }
                    }

                    // While side 0 holds the ball, a fire press held 350 ms or more looks for a
                    // long pass in a narrow cone (dz at least 2 dx); shorter presses look for a
                    // short pass in a wide cone (3 dz at least dx).
                    if (ball.holderTeam == 0 && ball.mode == 6) {
                        if (timing && (System.currentTimeMillis() - startTime) >= 350L) {
                            longPassFound = findPassTarget(false, new int[] {1, 2}, false);
                            shortPassFound = false;
                        } else {
                            shortPassFound = findPassTarget(true, new int[] {3, 1}, false);
                        }

                        if (longPassFound || shortPassFound) {
                            turnDone = false;
                        } else {
                            turnDone = true;
                        }
                    } else if (ball.holderTeam == -1 && ball.mode == 7) {
                        turnDone = true;
                        tackleWon = false;
                        lastTackler = -1;
                    } else if (!turnDone) {
                        turnDone = true;
                    }

                    if (ball.mode == 2) {
                        // A piece counts as hit when the ball is within one piece 0 width of it
                        // on x and on depth, and no higher than four fifths of its height. Only
                        // the first such piece is taken.
                        int hitWidth = pieces[0].size[0] * 2;
                        for (int p = 0; p < 20; p++) {
                            if (p == currentIndex) {
                                continue;
                            }
                            if ((pieces[p].getKind() == 3 || pieces[p].getKind() == 4
                                    || pieces[p].getKind() == 19 || pieces[p].getKind() == 28)
                                    || Math.abs(ball.position[0] - pieces[p].position[0]) > hitWidth / 2
                                    || ball.position[1] > (pieces[p].size[1] * 4) / 5
                                    || Math.abs(ball.position[2] - pieces[p].position[2]) > hitWidth / 2) {
                                continue;
                            }

                            keepers[0].reset();
                            keepers[1].reset();
                            clearPending();
                            if (pieces[currentIndex].variant == 1) {
                                kickBall(true, (byte) 1, 350, true);
                                pieces[currentIndex].setAction((byte) 0);
                            } else {
                                kickBall(true, (byte) 0, 350, true);
                                pieces[currentIndex].setAction((byte) 0);
                            }
                            // currentIndex takes kickerIndex, which may be -1.
                            currentIndex = kickerIndex;
                            break;
                        }
                    }

                    if (ball.isReady()) {
                        // A ready ball syncs the turn timer and puts the ball back at its holder's
                        // feet.
                        syncTurnTimer();
                        refreshPositions();
                    }

                    // Ball in flight: the nearest piece of each side becomes its blocker, and the
                    // first piece close enough that is not receiving picks it up.
                    if (ball.mode == 7) {
                        int shortest = Integer.MAX_VALUE;
                        for (int p = 0; p < 20; p++) {
                            // The second half of the pieces is searched separately.
                            if (p == 10) {
                                shortest = Integer.MAX_VALUE;
                            }
                            if (pieces[p].inactive) {
                                continue;
                            }
                            int distSquared = ball.distanceSq(pieces[p].position, ball.position);
                            if (p == restartTaker) {
                                continue;
                            }
                            if (distSquared - shortest < 0) {
                                if (p < 10) {
                                    blockerIds[0] = p;
                                } else if (p != kickerIndex && p != currentIndex) {
                                    blockerIds[1] = p;
                                    pieces[blockerIds[1]].frameCount = 0;
                                }
                                shortest = distSquared;
                            }

                            // 22500 is 150 squared, so the pickup radius is 150 units. Pickup also
                            // needs the ball no higher than 50 and the piece outside states 9,
                            // 10 and 17.
                            if (distSquared <= 22500) {
                                if (pieces[p].getKind() == 9 || pieces[p].getKind() == 10
                                        || pieces[p].getKind() == 17) {
                                    continue;
                                }
                                if (ball.position[1] > 50) {
                                    continue;
                                }
                                // After more than two pickup tries the piece's timer is forced to
                                // 0 so the pickup cannot stall.
                                pickupTries++;
                                if (pickupTries > 2) {
                                    pieces[p].frameCount = 0;
                                }
                                if (pieces[p].frameCount != 0) {
                                    continue;
                                }
                                // Every piece's saved state is restored and any leftover state 26
                                // is cleared before the ball changes hands.
                                for (int k = 0; k < 20; k++) {
                                    pieces[k].restore(pieces[k].savedAction);
                                    if (pieces[k].getKind() == 26) {
                                        pieces[k].setAction((byte) 0);
                                    }
                                }
                                pickupTries = 0;
                                ball.index = (byte) p;
                                ball.holderTeam = pieces[p].side;
                                ball.mode = 6;
                                // A pickup ends the kicker's action; with no kicker, the nearest
                                // side-0 piece becomes selected.
                                if (kickerIndex != -1) {
                                    pieces[kickerIndex].setAction((byte) 0);
                                } else {
                                    int near;
                                    if ((near = findClosestUnit(0, ball.position, 0, 0)) != -1) {
                                        selected = near;
                                    }
                                }

                                ball.released = false;
                                ball.bounced = false;
                                ballFlight.mode = 1;

                                ball.setActive(true);
                                refreshPositions();
                                break;
                            }
                        }
                    }

                    // Reroute after a star press: the nearest side-0 piece other than the old one
                    // is selected.
                    if (needReroute) {
                        pickNearestTarget();
                        if (pieces[selected].getKind() != 26 && pieces[selected].getKind() != 30
                                && pieces[selected].getKind() != 31) {
                            pieces[selected].setAction((byte) 0);
                        }
                        needReroute = false;
                    }

                    // Retarget: a teammate in a cone of 5 dz against dx within 3000 of the holder
                    // is tried first, then the nearest piece.
                    if (needRetarget || shouldRetarget()) {
                        if (!findPassTarget(true, new int[] {5, 1}, true, 3000)) {
                            pickNearestTarget();
                        }
                        // A selected piece that is also the previousSelected piece is replaced by the
                        // nearest team 0 piece more than 100 units from it, if there is one.
                        if (previousSelected == selected && previousSelected != -1) {
                            int near;
                            if ((near = findClosestUnit(0, pieces[previousSelected].position, 100, 0)) != -1) {
                                selected = near;
                            }
                        }

                        if (pieces[selected].getKind() != 26 && pieces[selected].getKind() != 30
                                && pieces[selected].getKind() != 31) {
                            pieces[selected].setAction((byte) 0);
                        }
                        needRetarget = false;
                    }

                    // One piece in a tackle, slide or shot kind blocks new tackles for this frame.
                    for (int p = 0; p < 20; p++) {
                        if (pieces[p].getKind() == 29 || pieces[p].getKind() == 22 || pieces[p].getKind() == 26
                                || pieces[p].getKind() == 3 || pieces[p].getKind() == 4 || pieces[p].getKind() == 19) {
                            blocked = true;
                            specialFound = true;
                            break;
                        }

                        specialFound = false;
                    }

                    if (!specialFound) {
                        blocked = false;
                    }

                    // Pieces step only while the ball is loose, held or in flight.
                    if (ball.mode == 0 || ball.mode == 6
                            || ball.mode == 7) {
                        int depthBand = ball.position[2] / (boardSize[1] / 6);
                        if (ball.mode == 0) {
                            // A loose ball: the nearest piece of each team goes for it, as the
                            // blockers picked for a ball in flight do.
                            blockerIds[0] = findClosestUnit(0, ball.position, 0, 0);
                            blockerIds[1] = findClosestUnit(1, ball.position, 0, 0);
                        }
                        if (leaderIndex != -1 && ball.index != -1) {
                            pieces[leaderIndex].lookDirection = pieces[ball.index].facing;
                        }

                        if (ball.mode == 6 && ball.holderTeam != -1) {
                            if (lastTackler != -1) {
                                kickReady = false;
                                if (tackleAnimationDone(lastTackler)) {
                                    lastTackler = -1;
                                }
                            }
                            tackleWon = false;
                        }

                        for (int p = 0; p < 20; p++) {
                            // While frozen, the pair walks with the camera following one of them
                            // until pair[1] passes x 1020, then all pieces reset and play resumes
                            // in state 11.
                            if (!frozen) {
                                stepPiece(p, depthBand);

                            } else {
                                if (pieces[pair[0]].position[0] <= -boardSize[0] / 10 + boardSize[0] / 20) {
                                    getBoard().follow(pieces[pair[1]].position, true);
                                } else {
                                    getBoard().follow(pieces[pair[0]].position, true);
                                }

                                if (pair[0] == p) {
                                    pieces[pair[0]].followTarget(ball.position);
                                } else if (pair[1] == p) {
                                    pieces[pair[1]].followTarget(ball.position);
                                }

                                if (pieces[pair[1]].position[0] >= boardSize[0] / 10) {
                                    for (int k = 0; k < 20; k++) {
                                        pieces[k].reset();
                                    }
                                    sortByHeight();
                                    refreshPositions();
                                    frozen = false;
                                    controller.enterState((byte) 11);
                                }
                            }

                            // A loose ball touching a piece's radius box becomes held by that
                            // piece; the holder's ball follows his feet.
                            if (ball.holderTeam == -1 && ball.mode == 0
                                    && boxesOverlap(new int[] {pieces[p].radius, pieces[p].radius},
                                    ball.size, pieces[p].position, ball.position)) {
                                ball.index = (byte) p;
                                ball.holderTeam = pieces[p].side;
                                ball.mode = 6;
                            } else if (p == ball.index) {
                                ball.follow(pieces[p].position, pieces[p].facing, pieces[p].getKind());

                            }
                        }
                        // A side-1 holder in kind 0 or 1 may pass on this frame.
                        if (ball.mode == 6) {
                            ball.holderTeam = pieces[ball.index].side;
                            if (ball.holderTeam == 1 && (pieces[ball.index].getKind() == 0 || pieces[ball.index].getKind() == 1)) {
                                chooseAiMove();
                            }
                        }
                    }

                    // Both keeper slots update; a ready ball hides the slot opposite the ball's
                    // team.
                    for (int s = 0; s < 2; s++) {
                        keepers[s].update(ball.released);
                    }

                    if (ball.isReady()) {
                        keepers[ball.team == 0 ? 1 : 0].visible = false;
                    }

                    callFoul();
                    updateHeights();
                } else if (controller.state == 13) {
                    // The sound plays on the first frame. After 20 frames the holder goes to state
                    // 9 and the receiver to state 10, and the ball flies in mode 7.
                    if (kickoffDelay == 0) {
                        playSoundOnce((byte) 6, false);
                        kickoffDelay++;
                    } else {
                        if (kickoffDelay < 20) {
                            kickoffDelay++;
                        } else {
                            aimSpot = -1;

                            pieces[ball.index].setAction((byte) 9);
                            ball.mode = 7;
                            pieces[ball.receiver].setAction((byte) 10);
                            controller.enterState((byte) 11);
                            kickoffDelay = 0;
                            playSoundOnce((byte) 3, false);
                        }
                    }
                } else if (controller.state == 21 || controller.state == 42
                        || controller.state == 43) {
                    // Shootout steps 33 and 34 kick in the order the canvas gives; step 35 decides
                    // the result.
                    if (controller.state == 42 || controller.state == 43) {
                        switch (controller.currentStep()) {
                            case 33:
                                if (super.canvas.getShootoutOrder()[0] == 0) {
                                    runShootoutKick((byte) 0);
                                } else {
                                    runShootoutKick((byte) 1);
                                }
                                break;
                            case 34:
                                if (super.canvas.getShootoutOrder()[1] == 0) {
                                    runShootoutKick((byte) 0);
                                } else {
                                    runShootoutKick((byte) 1);
                                }
                                break;
                            case 35:
                                decideShootout();
                                break;

                            default:
                                break;
                        }
                    }
                    tickState();
                } else if (controller.state == 20 || controller.state == 28) {
                    // A side-1 free-kick taker walks to the ball and then passes to his nearest
                    // teammate when out of range, or shoots.
                    if (!(getTargetPiece().side == 0)) {
                        if (controller.state == 28) {
                            tickState();
                        } else {
                            cornerTeam = -1;
                            getTargetPiece().moveToward(ball.position);
                            if (getTargetPiece().hasReached(ball.position)) {
                                if (shotZone == 3) {
                                    passBall(getTargetIndex(),
                                            findClosestUnit(getTargetPiece().side, getTargetPiece().position, 0, 0), false, false);
                                } else {
                                    // offTarget ends up false whenever freeKickAccuracy is at least the
                                    // roll, so a higher freeKickAccuracy makes offTarget rarer.
                                    if (freeKickAccuracy >= GameCanvas2.randomInt(100)) {
                                        offTarget = false;
                                    } else {
                                        offTarget = true;
                                    }
                                    loftedShot = true;
                                    getTargetPiece().setAction((byte) 3);
                                    // Rolled here: no turn is left for releaseShot to roll again.
                                    getTargetPiece().clearPendingShot();
                                }
                                controller.enterState((byte) 11);
                            }
                        }
                    } else {
                        // Side-0 taker: the camera locks on the receiver, or on keeper slot 21
                        // when a shot is chosen.
                        if (kickChoice == 2) {
                            // This branch runs only for team 0, so with kickChoice 2 the index is
                            // always 20 + 1 = 21.
                            focusIndex = 20 + (getTargetPiece().side + 1) % 2;
                        } else {
                            focusIndex = passReceiver;
                        }

                        turnDone = false;
                        tickState();
                    }
                } else if (controller.state == 27) {
                    // The throw happens on the third frame after executeMove sets 1.
                    if (actionCount == 3) {
                        throwBall(false);
                        actionCount = 0;
                    } else if (actionCount != 0) {
                        actionCount++;
                    }
                } else if (controller.state == 35) {
                    throwInWait++;
                    // throwInWait is not reset here, so executeMove repeats every frame after 200 until
                    // the state changes.
                    if (throwInWait >= 200) {
                        executeMove();
                    }
                } else if (controller.state == 39) {
                    // The passing drill resets after 60 frames, or sooner when the receiver
                    // reaches kind 15 or 16.
                    if ((controller.currentStep() == 62
                            || controller.currentStep() == 64)
                            && passReleased && (sequenceNo > 60
                                    || pieces[1].getKind() == 15
                                    || pieces[1].getKind() == 16)) {
                        if (!ball.released) {
                            setSoftKeys(null, GameCanvas2.skipLabel);
                            controller.clear();
                        }
                        startDrill((byte) 39);
                    }
                } else if (controller.state == 40) {
                    if (controller.currentStep() == 72
                            || controller.currentStep() == 74) {
                        if (drillAttempted) {
                            // Retreat ends only after frame 25, but updateTackle runs on every frame
                            // while retreat is allowed.
                            if (sequenceNo >= 25) {
                                controller.clear();
                                setSoftKeys(null, GameCanvas2.skipLabel);
                                startDrill((byte) 40);
                            }
                            updateTackle(selected);
                        }
                    }
                }

                // The ball moves after the pieces; an offside call then resets it once the ball is
                // ready.
                updateBall();
                if (originIndex != -1 && ball.isReady()) {
                    ball.mode = 0;
                    ballFlight.mode = 0;
                    resetOthers(-1);
                }

                pitchView.update();
                if (controller.state == 29) {
                    finishRound();
                }

                controller.update();
                updateCamera();
                updateArrows();
                // A pending line-up change is applied only in these restart states.
                if ((controller.state == 30 || controller.state == 28 || controller.state == 20
                        || controller.state == 24 || controller.state == 27
                        || controller.state == 21 || controller.state == 14) && !lineUpApplied) {
                    rearrangePieces();
                }
            } else {
                // The substitution panel holds for a little over 60 frames with keys disabled.
                if (substitutionTicks == 0) {
                    keysEnabled = false;
                    substitutionTicks++;
                } else if (substitutionTicks > 60) {
                    substitutionsShown = false;
                    substitutionTicks = 0;
                    keysEnabled = true;
                } else {
                    substitutionTicks++;
                }
            }
        }
        sequenceNo++;
    }

    /**
     * Turns a queued foul into a free kick: timers and the ball stop, the limit and window are
     * computed from the target piece's depth, and the controller enters state 4.
     */
    private void callFoul() {
        if (foulPending) {
            foulPending = false;

            forceEnd = false;
            clearPending();
            ball.mode = 0;
            // The depth is scaled by 1000 / timeLimitDepth. For example, depth 7700 with timeLimitDepth 9240
            // gives 833.
            timeLimit = getTargetPiece().position[2] * 1000 / timeLimitDepth;
            computeHoldWindow();
            resetOthers(-1);
            controller.enterState((byte) 4);
            playSoundOnce((byte) 6, false);

        }
    }


	/**
	 * True when no active side-0 piece stands within 500 of target (250000 = 500 squared).
	 */
	private boolean isPathClear(int[] target) {
		for (int index = 0; index < 10; index++) {
			if (pieces[index].inactive)
				continue;

			if (ball.distanceSq(target, pieces[index].position) <= 250000)
				return false;
		}
		return true;
	}

	/**
	 * Looks from start on for an active piece deeper than the holder, within 4500 and with no
	 * side-0 piece within 500, that passes the optional offside check; it is stored in chaseIndex.
	 */
	private boolean findChaser(int start) {
		for (int index = start; index < 20; index++) {
			if (pieces[index].inactive)
				continue;

			if ((pieces[ball.index].position[2] - pieces[index].position[2]) < 0) {
				// 20250000 is 4500 squared. Only pieces deeper than the ball's piece and within
				// 4500 units qualify.
				if (ball.distanceSq(pieces[ball.index].position, pieces[index].position) < 20250000
					&& isPathClear(pieces[index].position)) 
				{
					boolean blocked = false;

					// The larger offsideCheckChance, the more often checkOffside gets a chance to veto this
					// chaser.
					if (offsideCheckChance >= GameCanvas2.randomInt(100))
						blocked = checkOffside(pieces[index], index, true);

					if (!blocked) {
						chaseIndex = index;
						return true;
					}
				}

				chaseIndex = -1;
			}
		}
		return false;
	}

	/**
	 * Looks among pieces 10 to 19 for one at or behind the holder's depth, within 2300 (5,290,000
	 * = 2300 squared) and clear of side-0 pieces.
	 */
	private boolean findTargetAbove() {
		for (int index = 10; index < 20; index++) {
			if (pieces[index].inactive)
				continue;

			if ((pieces[ball.index].position[2] - pieces[index].position[2]) >= 0
				&& ball.distanceSq(pieces[ball.index].position, pieces[index].position) < 5290000
				&& isPathClear(pieces[index].position))
			{
				chaseIndex = index;
				return true;
			}
		}
		return false;
	}

	/**
	 * Side-1 holder decisions: unmarked, a 1 in unmarkedPassOdds chance per frame to pass to a
	 * deeper piece; marked, a 1 in markedPassOdds chance to pass deeper, else back if a deeper
	 * piece was examined. Each pass stops the passer.
	 */
	private void chooseAiMove() {
		if (isPathClear(pieces[ball.index].position)) {
			if (GameCanvas2.randomInt(unmarkedPassOdds) == 0 && findChaser(10)) {
				passBall(ball.index, chaseIndex, false, false);
				pieces[ball.index].halt();
			}
		} else if (GameCanvas2.randomInt(markedPassOdds) == 0) {
			if (findChaser(10)) {
				passBall(ball.index, chaseIndex, false, false);
				pieces[ball.index].halt();
			} else if (chaseIndex != -1 && findTargetAbove()) {
				passBall(ball.index, chaseIndex, false, false);
				pieces[ball.index].halt();
			}

		}
	}

	/**
	 * Chooses what the camera follows: the ball or keeper during set pieces, the focus piece
	 * during throw-ins and keeper holds, piece 0 in state 31, and otherwise by ball mode.
	 */
	private void updateCamera() {
		if (this.controller.state == 20
			|| this.controller.state == 21
			|| this.controller.state == 28
			|| this.controller.state == 38
			|| this.controller.state == 42
			|| this.controller.state == 43) {
			this.lastFollowed = -1;

			if (this.phase == 20 || this.phase == 11 || this.phase == 3 || this.phase == 21 || this.phase == -1) {
				this.pitchView.camera.follow(this.ball.position, true);
				return;
			}

			if (this.phase == 30) {
				this.pitchView.camera.follow(this.keepers[this.getSelectedPiece().side].position, true);
				return;
			}

			// lastFollowed was reset to -1 above, so passing through these states re-arms the
			// latches in the switch below.
			if (this.focusIndex != -1) {
				int[] lock;

				// indices from 20 up refer to the keepers
				if (this.focusIndex < 20)
					lock = this.pieces[this.focusIndex].position;
				else
					lock = this.keepers[this.focusIndex - 20].position;

				this.pitchView.camera.follow(lock, false);
				return;
			}

			this.pitchView.camera.follow(this.ball.position, true);
			return;
		}

		if (this.controller.state == 35 || (this.controller.state == 14 && userKeeperHolds)) {
			// Unlike the branch above, focusIndex is used here directly as a piece index, so it
			// must be 0..19.
			this.pitchView.camera.follow(this.pieces[this.focusIndex].position, false);
			return;
		}

		if (this.controller.state == 31) {
			this.pitchView.camera.follow(this.pieces[0].position, true);
			return;
		}

		switch (this.ball.mode) {
		case 0:
		case 1:
		case 2:
		case 7:
			this.lastFollowed = -1;
			this.pitchView.camera.follow(this.ball.position, true);
			break;
		case 4:
		case 5:
			// lastFollowed works as a latch: -2 makes the offset reset happen once per stay in mode
			// 4 or 5.
			if (this.lastFollowed == -2)
				break;

			this.lastFollowed = -2;
			this.pitchView.camera.mode = 0;
			break;
		case 6:
			// Refocus only when the ball moves to a different piece, not on every frame.
			if (this.lastFollowed == this.ball.index)
				break;

			this.lastFollowed = this.ball.index;

			if (this.pieces[this.ball.index].side == 0)
				this.selected = this.ball.index;

			this.pitchView.camera.follow(this.pieces[this.ball.index].position, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Lays out a kick-off for kickoffTeam and returns the piece set to action 10. Every piece
	 * resets, two active pieces of that side go to the kick-off spots, the keepers go to their
	 * spots, and the ball is held by picks[0].
	 */
	public final int layoutPieces(byte kickoffTeam) {
		byte[] picks = new byte[2];

		if (kickoffTeam == 0) {
			picks[1] = 0;
		} else {
			picks[1] = 10;
		}

		for (int half = 1; half >= 0; half--) {
			// For kickoffTeam 0 the bound is min(10, start + 10); for kickoffTeam 1 it is min(20, start + 10).
			// Example, kickoffTeam 0 with pieces 0 and 1 done: the first pass gives picks[1] = 2 and
			// seeds picks[0] = 3. The second pass starts at 3 and stores the next piece not done
			// there.
			for (int index = picks[half]; index < Math.min(kickoffTeam == 0 ? 10 : 20, picks[half] + 10); index++) {
				if (!this.pieces[index].inactive) {
					picks[0] = (byte) (index + 1);
					picks[half] = (byte) index;
					break;
				}
			}
		}

		for (int i = 0; i < this.pieces.length; i++)
			this.pieces[i].reset();

		refreshPositions();
		sortByHeight();

		if (kickoffTeam == 0) {
			this.pieces[picks[0]].setCoordinate(0, this.kickoffSpots[0][0]);
			this.pieces[picks[0]].setCoordinate(1, this.pieces[picks[0]].position[1]);
			this.pieces[picks[0]].setCoordinate(2, this.kickoffSpots[1][1]);
			this.pieces[picks[1]].setCoordinate(0, this.kickoffSpots[0][1]);
			this.pieces[picks[1]].setCoordinate(1, this.pieces[picks[1]].position[1]);
			this.pieces[picks[1]].setCoordinate(2, this.kickoffSpots[1][1]);
		} else {
			this.pieces[picks[0]].setCoordinate(0, this.kickoffSpots[0][0]);
			this.pieces[picks[0]].setCoordinate(1, this.pieces[picks[0]].position[1]);
			this.pieces[picks[0]].setCoordinate(2, this.kickoffSpots[1][0]);
			this.pieces[picks[1]].setCoordinate(0, this.kickoffSpots[0][1]);
			this.pieces[picks[1]].setCoordinate(1, this.pieces[picks[1]].position[1]);
			this.pieces[picks[1]].setCoordinate(2, this.kickoffSpots[1][0]);
		}

		for (int i = 0; i < 2; i++) {
			this.keepers[i].setAction((byte) 0);
			this.keepers[i].standAt(this.keeperSpots[i]);
		}

		this.pieces[picks[1]].setAction((byte) 10);
		this.ball.mode = 6;
		this.ball.follow(this.pieces[picks[0]].position, this.pieces[picks[0]].facing, this.pieces[picks[0]].getKind());
		this.ball.index = picks[0];
		this.ball.holderTeam = kickoffTeam;
		// Returns picks[1], the piece put in mode 10, while the ball sits on picks[0].
		this.refereeWarning = false;
		return picks[1];
	}

	/**
	 * Makes index the ball's holder through passTo; kickReady clears until stepPiece sees the ball
	 * held again.
	 */
	public final void selectPiece(int index) {
		this.ball.passTo(this.pieces[index], index, this.pieces[index].getKind() == 10, false);
		this.kickReady = false;
	}

	public final void startRound(byte kickoffTeam) {
		// The user's kick-off receiver is his own player: the retarget armed at load (meant for a CPU
		// holder) would take control away from him on the first frame of play.
		if (kickoffTeam == 0)
			this.needRetarget = false;
		selectPiece(layoutPieces(kickoffTeam));
		turnPiecesToBall();
	}

	/**
	 * Resets every piece, then re-sorts the draw order and puts the ball at its holder's feet.
	 */
	public final void resetPositions() {
		for (int i = 0; i < 20; i++) {
			this.pieces[i].reset();
		}

		sortByHeight();
		refreshPositions();
	}

	// Bubble-sorts the draw order by depth (pos[2]) and keeps each piece's orderIndex in step.
	public final void sortByHeight() {
		for (int pass = 1; pass < this.order.length; pass++) {
			for (int index = 0; index < this.order.length - pass; index++) {
				// Strict > leaves pieces of equal depth in their current order. orderIndex is
				// updated only for the swapped pair, so order[p.index] == p must already hold
				// before the call.
				if (this.pieces[this.order[index]].position[2] > this.pieces[this.order[index + 1]].position[2]) {
					this.pieces[this.order[index]].index = index + 1;
					this.pieces[this.order[index + 1]].index = index;
					int swap = this.order[index + 1];
					this.order[index + 1] = this.order[index];
					this.order[index] = swap;
				}
			}
		}
	}

	/**
	 * Keeper distribution by side: with receiverIndex -1 a receiver is drawn at random, rank 0
	 * pieces when the slot is kind 12, active rank 1 and 2 pieces when it is kind 11. The ball
	 * then flies in mode 7 with an interception roll on the keeper slot's skill, and play returns
	 * to state 11.
	 */
	private void dispatchMove(int side, int receiverIndex) {
		int first = side == 0 ? 0 : 10;
		int target = receiverIndex;

		if (receiverIndex == -1) {
			Vector candidates = new Vector();

			for (; first < this.pieces.length; first++) {
				if (this.pieces[first].side == side) {
					if (this.keepers[side].kind == 12) {
						if (this.pieces[first].formationRank == 0)
							candidates.addElement(new Integer(first));
						continue;
					}

					if (this.keepers[side].kind == 11
						&& (this.pieces[first].formationRank == 2 || this.pieces[first].formationRank == 1)
						&& !this.pieces[first].inactive)
					{
						candidates.addElement(new Integer(first));
					}
				}
			}

			target = ((Integer) candidates.elementAt(GameCanvas2.randomInt(candidates.size()))).intValue();
			candidates.removeAllElements();
		}

		this.keepers[this.ball.team == 0 ? 1 : 0].distributing = true;
		this.ball.mode = 7;
		this.ball.holderTeam = this.pieces[target].side;
		// The keeper is no piece: his throw or kick-out is his side's, through its receiver, so a ball
		// that goes out of play names that side (not -1 after a shot, nor the other side's last kicker).
		this.ball.index = (byte) target;

		if (this.fastMode) {
			setReceiverAction(target, this.ball.position, this.keepers[this.ball.team == 0 ? 1 : 0].position[0], false);
		} else {
			setReceiverAction(target, this.ball.position, this.keepers[this.ball.team == 0 ? 1 : 0].position[0], true);
		}

		boolean attacked = passGoesAstray(this.ball.team == 0 ? 1 : 0, this.pieces[target].getKind(), target, true);
		this.ball.passTo(this.pieces[target], target, this.pieces[target].getKind() == 10, attacked);
		this.controller.enterState((byte) 11);
		playSoundOnce((byte) 3, false);
	}

	/**
	 * Cycles the side-0 receiver through the nearest, second and third nearest to the ball, and
	 * locks the camera on it.
	 */
	private void cycleNearestPlayer() {
		this.kickChoice = (this.kickChoice + 1) % 3;
		this.passReceiver = findClosestUnit(0, this.ball.position, 0, this.kickChoice);
		this.focusIndex = this.passReceiver;
	}

	/**
	 * Sidesteps piece away from the piece at order slot other: action C when piece's side holds
	 * the ball, action B otherwise, with direction 2 when piece lies right of the other and 3 when
	 * left.
	 */
	private void resolveOverlap(Piece piece, int other, int unusedA, int unusedB) {
		if (this.order[piece.index] != this.ball.index
			&& this.order[other] != this.ball.index
			&& this.order[piece.index] != this.order[other])
		{
			if (this.ball.holderTeam == piece.side) {
				piece.setAction(piece.actionC, piece.position[0] > this.pieces[this.order[other]].position[0] ? (byte) 2 : (byte) 3);
				return;
			}

			piece.setAction(piece.actionB, piece.position[0] > this.pieces[this.order[other]].position[0] ? (byte) 2 : (byte) 3);
			return;
		}

		if (this.ball.index == this.order[other] && this.ball.holderTeam == piece.side
			&& this.order[piece.index] != this.order[other])
		{
			piece.setAction(piece.actionC, piece.position[0] > this.pieces[this.order[other]].position[0] ? (byte) 2 : (byte) 3);
		}
	}

	/**
	 * Handles a collision with the piece at order slot orderPos: sidestep unless pinned against
	 * the holder, mark the collision for step (0 behind, 1 ahead, 2 side), and try an attack when
	 * the other is the holder with the ball at his feet. Always returns true.
	 */
	private boolean tryStep(Piece piece, int orderPos, int step, int moverIndex) {
		if (this.ball.index != -1) {
			if (!boxesOverlap(piece.size, this.pieces[this.ball.index].size, piece.position, this.pieces[this.ball.index].position)
				|| !piece.canMove)
			{
				resolveOverlap(piece, orderPos, step, moverIndex);
			}
		} else {
			resolveOverlap(piece, orderPos, step, moverIndex);
		}

		piece.setCollision(step, true);

		if (this.ball.atFeet && this.order[orderPos] == this.ball.index) {
			if (this.ball.holderTeam != 1 || this.selected != moverIndex)
				tryAttack(piece, this.pieces[this.order[orderPos]], this.order[piece.index], moverIndex);
		}

		return true;
	}

	/**
	 * Walks order upward from piece's slot; since order is sorted by depth, it stops once the
	 * depth gap passes the sum of both sizes. The first overlap with the last depth is handled.
	 */
	private boolean scanAhead(boolean found, Piece piece, int moverIndex) {
		int index = piece.index + 1;
		int[] box = new int[] { piece.position[0], piece.position[1], piece.lastPos[2] };

		for (; index < this.order.length; index++) {
			if (!this.pieces[this.order[index]].isActive())
				continue;

			if (this.pieces[this.order[index]].position[2] - piece.lastPos[2] >= piece.size[1] + this.pieces[this.order[index]].size[1]) {
				break;
			}

			if (boxesOverlap(piece.size, this.pieces[this.order[index]].size, box, this.pieces[this.order[index]].position)) {
				found = found || tryStep(piece, index, 1, moverIndex);
				break;
			}
		}

		return found;
	}

	/**
	 * The same walk downward through order.
	 */
	private boolean scanBehind(boolean found, Piece piece, int moverIndex) {
		int index = piece.index - 1;
		int[] box = new int[] { piece.position[0], piece.position[1], piece.lastPos[2] };

		for (; index >= 0; index--) {
			if (!this.pieces[this.order[index]].isActive())
				continue;

			if (piece.lastPos[2] - this.pieces[this.order[index]].position[2] >= piece.size[1] + this.pieces[this.order[index]].size[1]) {
				break;
			}

			if (boxesOverlap(piece.size, this.pieces[this.order[index]].size, box, this.pieces[this.order[index]].position)) {
				found = found || tryStep(piece, index, 0, moverIndex);
				break;
			}
		}

		return found;
	}

	/**
	 * Side collisions: facing other than 1 scans lower slots, then facing other than 0 scans
	 * higher slots if nothing was found. The box uses the last x, and the current depth when
	 * blocked on x or y.
	 */
	private boolean scanAround(Piece piece, int side) {
		boolean found = false;
		int index = piece.index - 1;
		int[] box = new int[3];

		if (piece.blocked[0] || piece.blocked[1]) {
			box[0] = piece.lastPos[0];
			box[1] = piece.position[1];
			box[2] = piece.position[2];
		} else {
			box[0] = piece.lastPos[0];
			box[1] = piece.position[1];
			box[2] = piece.lastPos[2];
		}

		if (piece.facing != 1) {
			for (; index >= 0; index--) {
				if (!this.pieces[this.order[index]].isActive())
					continue;

				if (piece.lastPos[2] - this.pieces[this.order[index]].position[2] >= piece.size[1] + this.pieces[this.order[index]].size[1]) {
					break;
				}

				if (boxesOverlap(piece.size, this.pieces[this.order[index]].size, box, this.pieces[this.order[index]].position)) {
					found = tryStep(piece, index, 2, side);
					break;
				}
			}
		}

		if (piece.facing != 0 && !found) {
			for (int next = piece.index + 1; next < this.order.length; next++) {
				if (!this.pieces[this.order[next]].isActive())
					continue;

				if (this.pieces[this.order[next]].position[2] - piece.lastPos[2] >= piece.size[1] + this.pieces[this.order[next]].size[1]) {
					return found;
				}

				if (boxesOverlap(piece.size, this.pieces[this.order[next]].size, box, this.pieces[this.order[next]].position)) {
					return found || tryStep(piece, next, 2, side);
				}
			}
		}

		return found;
	}

	/**
	 * Sends every piece home at the end of a round: targets are set on the first frame, pieces
	 * step for 19 more, then the controller moves on.
	 */
	public final void finishRound() {
		if (this.roundStep == 0) {
			for (int i = 0; i < 20; i++) {
				this.pieces[i].setTarget(this.pieces[i].homePosition);
				this.pieces[i].setAction((byte) 1);
			}

			this.roundStep++;
		}

		if (this.roundStep < 20) {
			for (int i = 0; i < 20; i++) {
				this.pieces[i].moveToward(this.ball.position, 50);
			}

			this.roundStep++;
			return;
		}

		this.roundStep = 0;

		// matchMode 4 and 5 end with commands 42 and 43 plus syncTurnTimer; any other value issues 30.
		if (this.matchMode == 4) {
			this.controller.enterState((byte) 42);
			syncTurnTimer();
			return;
		}

		if (this.matchMode == 5) {
			this.controller.enterState((byte) 43);
			syncTurnTimer();
			return;
		}

		this.controller.enterState((byte) 30);
	}

	/**
	 * Resolves a moving piece's collisions and board limits and updates its blocked flags and draw
	 * slot; a still piece only checks overlap with the holder.
	 */
	private void handlePiece(Piece piece, boolean moving, boolean checkBounds, int moverIndex) {
		if (moving) {
			boolean hit = false;

			if (piece.isActive()) {
				// Facing 0 scans lower slots, facing 1 higher ones, and every facing then scans
				// sideways unless already hit.
				if (piece.facing == 0) {
					hit = scanBehind(hit, piece, moverIndex);
				} else if (piece.facing == 1) {
					hit = scanAhead(hit, piece, moverIndex);
				}

				hit = hit || scanAround(piece, moverIndex);
			}

			if (hit && this.order[piece.index] == leaderIndex && this.ball.atFeet && this.ball.index != -1)
				piece.attachTo(this.pieces[this.ball.index].position, this.pieces[this.ball.index].facing, this.pieces[this.ball.index].size);

			boolean[] axisInBounds = new boolean[] { true, true, true };
			int[] lastPos = piece.lastPos;

			if (moverIndex == restartTaker && checkBounds) {
				// Once lastPos is 150 inside both x edges and within the depth range, the entering
				// moverIndex stops being exempt and normal clamping applies from then on.
				if (lastPos[0] > 150 && lastPos[0] < boardSize[0] - 150 && lastPos[2] > 0 && lastPos[2] < boardSize[1]) {
					this.cleared = false;
					this.alerted = false;
					this.takerWaiting = false;
					this.restartTaker = -1;
				}
			} else if (!this.frozen && (this.ball.index != this.selected || this.ball.index == -1)) {
				if (lastPos[2] < getMinDepth(piece.facing)) {
					axisInBounds[2] = false;
					piece.undoMove();
					lastPos[2] = getMinDepth(piece.facing);
				} else if (lastPos[2] > getMaxDepth(piece.facing)) {
					axisInBounds[2] = false;
					piece.undoMove();
					lastPos[2] = getMaxDepth(piece.facing);
				}

				if (lastPos[0] < -Cursor.ballOffsets[piece.facing][0]) {
					axisInBounds[0] = false;
					piece.undoMove();
					lastPos[0] = -Cursor.ballOffsets[piece.facing][0];
				} else if (lastPos[0] > boardSize[0] - Cursor.ballOffsets[piece.facing][0]) {
					axisInBounds[0] = false;
					piece.undoMove();
					lastPos[0] = boardSize[0] - Cursor.ballOffsets[piece.facing][0];
				}
			}

			// A first hit sets blocked[2] and re-sorts, the next clears the flags, and a hit while
			// blocked on x or y sets blocked[0]. A free move settles the piece; a clamp marks the
			// blocked axes.
			if (hit) {
				if (!piece.blocked[0] && !piece.blocked[1]) {
					if (!piece.blocked[2]) {
						piece.setBlocked(false, false, true);
						sortUnits(piece.index, piece.facing);
					} else {
						piece.setBlocked(false, false, false);
					}
				} else if (piece.blocked[2]) {
					piece.setBlocked(false, false, false);
				} else {
					piece.setBlocked(true, false, false);
				}
			} else if (axisInBounds[0] && axisInBounds[1] && axisInBounds[2]) {
				piece.settle();
				sortUnits(piece.index, piece.facing);
			} else {
				piece.setBlocked(axisInBounds[0], axisInBounds[1], axisInBounds[2]);
				sortUnits(piece.index, piece.facing);
			}
		} else {
			// A still piece that overlaps the holder steps aside and, with the ball at his feet,
			// attaches to him.
			if (this.ball.mode == 6 && this.ball.index != -1 && this.ball.index != moverIndex) {
				if (boxesOverlap(piece.size, this.pieces[this.ball.index].size, piece.position, this.pieces[this.ball.index].position)
					&& this.pieces[this.ball.index].isActive())
				{
					if (tryStep(piece, this.pieces[this.ball.index].index, 2, moverIndex) && this.ball.atFeet)
						piece.attachTo(this.pieces[this.ball.index].position, this.pieces[this.ball.index].facing, this.pieces[this.ball.index].size);
				}
			}

			piece.setBlocked(false, false, false);
		}
	}

	private int getLowerLimit(byte mode) {
		// Returns 844 whatever the mode.
		return GOAL_AREA_SIZE[1];
	}

	private int getUpperLimit(byte mode) {
		// Returns 15400 - 844 = 14556 whatever the mode.
		return boardSize[1] - GOAL_AREA_SIZE[1];
	}

	private int getMinDepth(byte facingDir) {
		// Depth limits for a piece by facing: the board edges less the ball offset of that facing.
		return -Cursor.ballOffsets[facingDir][2];
	}

	private int getMaxDepth(byte facingDir) {
		return boardSize[1] - Cursor.ballOffsets[facingDir][2];
	}

	/**
	 * Gives the ball to piece: the tackle counts as won, timers clear, side 0 losing the ball
	 * deselects and asks for a retarget, and the loser stops in action 0. Pending fouls are
	 * dropped, the draw order re-sorts, and an active selection pair is reset.
	 */
	private void winBall(Piece piece, Piece other, int leader) {
		this.tackleWon = true;
		this.carrying = true;
		clearPending();

		if (other.side == 0) {
			this.selected = -1;
			this.needRetarget = true;
		}

		// Keeps the previous ball piece before the ball switches to the tackler.
		this.tackledIndex = this.ball.index;
		this.ball.index = (byte) this.order[piece.index];
		this.ball.holderTeam = piece.side;
		piece.moveToward(other.position, other.speed);
		other.frameCount = 0;
		other.setAction((byte) 0);
		other.halt();
		this.forceEnd = false;
		this.foulPending = false;
		this.leaderIndex = leader;
		this.kickReady = false;
		this.ball.atFeet = false;
		sortByHeight();

		if (this.selection[0] != -1) {
			this.pieces[this.selection[0]].setAction((byte) 0);
			this.pieces[this.selection[1]].setAction((byte) 0);
			this.selection[1] = -1;
			this.selection[0] = -1;
		}
	}

	/**
	 * 對目標施放效果
	 * 
	 * @param attacker
	 * @param target
	 * @param attackerPieceIndex
	 *            數值
	 * @param tacklerIndex
	 */
	private void tryAttack(Piece attacker, Piece target, int attackerPieceIndex, int tacklerIndex) {
		// 只對敵方且不在狀態5至12的目標，並依目標方向判斷攻擊者的相對位置
		if (attacker.side != target.side
				&& (target.getKind() < 5 || target.getKind() > 12)
				&& (target.facing == 1 && attacker.position[2] > target.position[2]
						|| target.facing == 0
						&& attacker.position[2] < target.position[2]
						|| target.facing == 2
						&& attacker.position[0] > target.position[0]
						|| target.facing == 3
						&& attacker.position[0] < target.position[0])) {
			// 與目標的距離判斷
			int distance = ball.distanceSq(attacker.position, target.position);
			// Engages only a target other than the selected piece, and only when not blocked, the
			// ball zone is not 7 and the distance is at most 122500.
			if (tacklerIndex != selected && !blocked && ball.mode != 7
					&& distance <= 122500) {
				tackleWon = tryEngage(attacker, target, attackerPieceIndex, tacklerIndex, false);
				attacker.setAction((byte) 22);
				// Records the tackler's index so later steps know which piece was engaged last.
				lastTackler = tacklerIndex;
			}
		}
	}

	/**
	 * 判斷矩行碰撞
	 * 
	 * @param size0
	 * @param size1
	 * @param pos0
	 * @param pos1
	 * @return 兩矩行是否碰撞
	 */
	private boolean boxesOverlap(int size0[], int size1[], int pos0[],
			int pos1[]) {
		// Sizes act as half-extents: pieces of size 100 overlap when their centres are within 200
		// on x and on depth.
		return Math.abs(pos0[0] - pos1[0]) <= size0[0] + size1[0]
				&& Math.abs(pos0[2] - pos1[2]) <= size0[1] + size1[1];
	}

	/**
	 * 依z坐標調整繪製順序
	 * 
	 * @param index
	 * @param direction
	 *            0為往前移，1為往後移
	 */
	private void sortUnits(int index, byte direction) {
		boolean movedOne = false;
		// Direction is the mover's facing, so facings 2 and 3 leave the order unchanged.
		if (direction == 0) {
			do {
				movedOne = false;
				// 如果z坐標小的畫在前方
				if (index > 0 && pieces[order[index]].position[2] < pieces[order[index - 1]].position[2]) {
					// 儲存附帶索引
					pieces[order[index]].index = index - 1;
					pieces[order[index - 1]].index = index;
					// 交換
					int temp = order[index - 1];
					order[index - 1] = order[index];
					order[index] = temp;
					index--;
					movedOne = true;
				}
			} while (movedOne);
			return;
		}
		if (direction == 1) {
			do {
				movedOne = false;
				// 如果z坐標大的畫在後方
				if (index < order.length - 1
						&& pieces[order[index]].position[2] > pieces[order[index + 1]].position[2]) {
					// 儲存附帶索引
					pieces[order[index]].index = index + 1;
					pieces[order[index + 1]].index = index;
					// 交換
					int temp = order[index + 1];
					order[index + 1] = order[index];
					order[index] = temp;
					index++;
					movedOne = true;
				}
			} while (movedOne);
		}
	}

	/**
	 * @return 指定的卡牌
	 */
	public final CardSlot getMarker(int index) {
		// Returns keeper slot index, 0 or 1.
		return keepers[index];
	}

	/**
	 * @return 游戏的遊戲板
	 */
	public final Board getBoard() {
		// The camera of the pitch track.
		return pitchView.camera;
	}

	/**
	 * 重新開始計時
	 */
	public final void resetTick() {
		tick = 0;
	}

	/**
	 * 更新方向指示箭頭
	 */
	public final void updateArrows() {
		// 原點與目標點
		int[][] points = new int[2][];
		// The destination defaults to passReceiver, the origin to the selected piece, the keeper
		// holding (20) or the set-piece taker.
		int destIndex = passReceiver;
		int originCode;
		if (controller.state != 20 && controller.state != 28) {
			if (controller.state != 21 && controller.state != 42
					&& controller.state != 43) {
				if (controller.state == 14 && userKeeperHolds) {
					originCode = 20;
				} else {
					originCode = selected;
				}
			} else if (getTargetPiece().side == 0) {
				originCode = getTargetIndex();
			} else {
				originCode = 20;
			}
		} else if (getTargetPiece().side == 0) {
			originCode = getTargetIndex();
		} else {
			originCode = -1;
		}
		// 原點為棋子
		if (originCode >= 0 && originCode <= 19) {
			points[0] = pieces[originCode].position;
		} else
		// 為卡牌
		if (originCode >= 20 && originCode <= 21) {
			points[0] = keepers[originCode - 20].position;
		}
		pitchView.originPos = points[0];
		// In these states the arrow points at focusIndex instead of passReceiver.
		if (controller.state == 20 || controller.state == 28
				|| controller.state == 35 || controller.state == 14) {
			destIndex = focusIndex;
		}
		// Only a side-0 team in possession gets a destination arrow.
		if (ball.holderTeam == 0) {
			// 目標為棋子
			if (destIndex >= 0 && destIndex <= 19) {
				points[1] = pieces[destIndex].position;
				// 目標為卡牌
			} else if (destIndex >= 20 && destIndex <= 21) {
				points[1] = keepers[destIndex - 20].position;
			}
		}
		pitchView.destPos = points[1];
		// 棋塊中心點
		int[] centre = getBoard().position;

		for (int i = 0; i < points.length; i++) {
			if (points[i] == null) {
				arrowTargets[i][2] = -1;
				continue;
			}
			// 計算點與棋塊中心點差
			int[] offsetVec = new int[] { points[i][0] - centre[0],
					points[i][2] - centre[2] };
			// 向量長度
			int lengthSq = offsetVec[0] * offsetVec[0] + offsetVec[1] * offsetVec[1];
			if (lengthSq < 0) {
				arrowTargets[i][2] = -1;
				continue;
			}
			// 轉換向量至邊緣座標
			if (Math.abs(offsetVec[0]) < Math.abs(offsetVec[1])) {
				if (offsetVec[1] < 0) {
					arrowTargets[i][2] = 0;
				} else {
					arrowTargets[i][2] = 1;
				}
				// Projects the point onto the edge, scaled by arrowScale percent. With width 240, height
				// 320, dx 100, dy -400 and arrowScale 100: 120 + 100*160/400 = 160.
				arrowTargets[i][0] = canvas.getWidth() / 2
						+ offsetVec[0] * (canvas.getHeight() / 2)
						/ Math.abs(offsetVec[1] * arrowScale / 100);
			} else if (Math.abs(offsetVec[0]) > Math.abs(offsetVec[1])) {
				if (offsetVec[0] < 0) {
					arrowTargets[i][2] = 3;
				} else {
					arrowTargets[i][2] = 2;
				}
				arrowTargets[i][1] = canvas.getHeight() / 2
						+ offsetVec[1] * (canvas.getWidth() / 2)
						/ Math.abs(offsetVec[0] * arrowScale / 100);
			} else {
				arrowTargets[i][2] = -1;
			}
		}
	}

	/**
	 * 繪製方向箭頭
	 * 
	 * @param g
	 */
	public final void drawArrows(Graphics g) {
		// Arrows show only in open play and only for points off the screen.
		if (controller.state != 11) {
			return;
		}
		for (int i = 0; i < arrowTargets.length; i++) {
			if (i == 0 && pitchView.originOnScreen) {
				continue;
			}
			if (i == 1 && pitchView.destOnScreen) {
				continue;
			}
			// 設定顏色
			g.setColor(arrowColors[i]);
			switch (arrowTargets[i][2]) {
			case 0:
				// Top arrows point up between y 16 and 26, below the HUD bar, which is 16 tall.
				g.fillTriangle(arrowTargets[i][0], 16,
						arrowTargets[i][0] - 5, 26,
						arrowTargets[i][0] + 5, 26);
				break;

			case 1:
				g.fillTriangle(arrowTargets[i][0],
						canvas.getHeight() - canvas.getBarHeight(),
						arrowTargets[i][0] - 5, canvas.getHeight()
								- 10 - canvas.getBarHeight(),
						arrowTargets[i][0] + 5, canvas.getHeight()
								- 10 - canvas.getBarHeight());
				break;

			case 2:
				g.fillTriangle(canvas.getWidth(), arrowTargets[i][1],
						canvas.getWidth() - 10, arrowTargets[i][1] - 5,
						canvas.getWidth() - 10, arrowTargets[i][1] + 5);
				break;

			case 3:
				g.fillTriangle(0, arrowTargets[i][1], 10,
						arrowTargets[i][1] - 5, 10, arrowTargets[i][1] + 5);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 結束後統計動画
	 * 
	 * @param g
	 * @param type
	 *            0顯示訊息，1顯示比分
	 * @param delay
	 *            延遲
	 * @param cancel
	 */
	public final void showTeamBanner(Graphics g, byte type, int delay,
			boolean cancel) {
		// Runs a banner over several frames: animation and texts on tick 0; playing to the end,
		// after which type 0 holds from 1000 and type 1 replays from 2000; after 2000 plus delay
		// it frees everything and advances the controller. From 1000 the crests and team texts are
		// drawn.
		int[] teamIdPair = canvas.getTeamIds();
		if (!paused) {
			// 第一次畫面 産生動画
			if (tick == 0) {
				animations = new Animation[] { new Animation("909", (byte) 0,
						(byte) 1, false) };
				animations[0].setPosition(canvas.getWidth() / 2,
						canvas.getHeight() / 2);
				// 產生文字
				messages = new String[5];
				messages[0] = canvas.getText("SN" + teamIdPair[0]);
				switch (GameCanvas2.getDifficulty()) {
				case 0:
					messages[1] = canvas.getText("MT0");
					break;

				case 1:
					messages[1] = canvas.getText("MT1");
					break;

				case 2:
					messages[1] = canvas.getText("MT2");
					break;

				default:
					break;
				}
				messages[2] = canvas.getText("TS" + teamIdPair[0]);
				messages[3] = canvas.getText("TS" + teamIdPair[1]);
				messages[4] = canvas.getText("M30");
			} else if (tick > 0 && tick < 1000) {
				// 動畫更新
				animations[0].update();
				// 是否結束
				if (animations[0].finished) {
					if (type == 0) {
						tick = 1000;
					} else if (type == 1) {
						animations[0].play((byte) 1, (byte) 0, (byte) 1);
						tick = 2000;
					}
				}
			} else if (tick > 1000 && tick < 2000) {
				if (tick > 1000 + delay) {
					animations[0].play((byte) 1, (byte) 0, (byte) 1);
					tick = 2000;
				}
			} else if (tick > 2000) {
				if (tick < 100000 && !animations[0].finished) {
					// 動畫更新
					animations[0].update();
				} else if (tick > 2000 + delay) {
					GameCanvas2.release(messages);
					messages = null;
					GameCanvas2.releaseAnimations(animations);
					animations = null;
					tick = 0;
					controller.advance();
					return;
				}
			}

			tick++;
			// 繪製動畫
			animations[0].draw(g);
			if (tick > 1000) {
				String message = messages[0];
				if (tick > 2000) {
					message = messages[1];
					if (animations[0].finished) {
						g.setColor(0xFF6B97);
						g.drawLine(0, canvas.getHeight() / 2,
								canvas.getWidth(), canvas.getHeight() / 2);
						if (type == 0) {
							font.drawString(g, messages[4], (canvas.getWidth() - font
									.stringWidth(messages[4])) / 2,
									(canvas.getHeight() - font.getHeight()) / 2);
						} else if (type == 1) {
							// 比分
							String scoreText;
							// Scores are shown in the order of the team ids, side 0 first when it
							// is team 0.
							if (canvas.getTeamIds()[0] == 0) {
								scoreText = canvas.scores[0]
										+ ":" + canvas.scores[1];
							} else {
								scoreText = canvas.scores[1]
										+ ":" + canvas.scores[0];
							}
							font.drawString(g, scoreText, (canvas.getWidth() - font
									.stringWidth(scoreText)) / 2,
									(canvas.getHeight() - font.getHeight()) / 2);
						}
					}
				}
				font.drawString(g, message, bannerTextRect[0]
						+ (bannerTextRect[2] - font.stringWidth(message)) / 2,
						(canvas.getHeight() - animations[0].getHeight()) / 2
								+ bannerTextRect[1] + (bannerTextRect[3] - font.getHeight())
								/ 2);
				sprites[0].setFrame(teamIdPair[0]);
				sprites[0].setOffset(25,
						(canvas.getHeight() - sprites[0].height) / 2);
				sprites[0].paint(g);
				font.drawString(g, messages[2], sprites[0].x
						+ (sprites[0].width - font.stringWidth(messages[2]))
						/ 2, sprites[0].y + sprites[0].height + 6);

				sprites[0].setFrame(teamIdPair[1]);
				sprites[0].setOffset(
						canvas.getWidth() - 25 - sprites[0].width,
						(canvas.getHeight() - sprites[0].height) / 2);
				sprites[0].paint(g);
				font.drawString(g, messages[3], sprites[0].x
						+ (sprites[0].width - font.stringWidth(messages[3]))
						/ 2, sprites[0].y + sprites[0].height + 6);
			}
		}

	}

	/**
	 * 對話
	 * 
	 * @param g
	 * @param introTeamId
	 * @param type
	 * @param delay
	 * @param row
	 * @param playerFirst
	 */
	public final void showTeamIntro(Graphics g, int introTeamId, byte type, int delay,
			int row, boolean playerFirst) {
		// Team intro: tick 0 slides a message in, and once it is fully out the roster list is
		// filled and shown. Ticks 1020..2000 jump to 2000, and the step ends at 2000 plus delay,
		// 2200 for a delay of 200.
		if (!paused) {
			setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.skipLabel);
			if (tick == 0) {
				showMessage((byte) 0, playerFirst ? (byte) 1 : (byte) 2);
			} else if (tick < 1000) {
				animateSlide();
				// 移動動畫結束
				if (progress == slideTarget) {
					tick = 1000;
					int[][] roster = canvas.getRoster(introTeamId);
					String playerNames[] = new String[roster.length];
					int[] portraits = new int[roster.length];
					for (int j = 0; j < roster.length; j++) {
						playerNames[j] = canvas
								.getText("PN" + roster[j][0]);
						if (introTeamId == 0) {
							portraits[j] = canvas.getLineIds()[j];
						} else {
							// Computer hands number portraits in blocks of 11 from 22; introTeamId 2, row
							// 3 gives 3 + 22 + 11 = 36.
							portraits[j] = j + 22 + (introTeamId - 1) * 11;
						}
					}
					tempPositions = dialog.fillList(
							canvas,
							playerNames,
							portraits,
							dialog.defaultIndex, introTeamId, true, true);
					dialog.setMode(1);
				}
			} else if (tick >= 1000 && tick <= 2000 && tick >= 1020) {
				tick = 2000;
			}
			tick++;
			if (tick >= 100000 || tick >= 2000 + delay) {
				tempPositions = null;
				dialog.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				dialog.close();
				dismissMessage();
				tick = 0;
				controller.advance();
				return;
			}
			if (tick >= 1000 && tick <= 2000 + delay) {
				if (!paused) {
					dialog.drawList(canvas, g, 0, true, true, false);
				}
				if (tick >= 1000 && tick <= 1020) {
					g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
				}
			}
			if (tick <= 2000 + delay) {
				drawSlide(g);
			}
		}
	}

	/**
	 * 繪製以回合開始等固定畫面拉開顯示的動畫
	 * 
	 * @param g
	 */
	public final void drawOpening(Graphics g) {
		// Opening animation with a random line: randomInt(100) / 34 picks 0 to 2, added to 103 on
		// the player's turn and to 100 otherwise; only match mode 0 shows a message. It ends when
		// the animation finishes or on skip.
		if (!paused) {
			setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.skipLabel);
			if (tick == 0 || tick == 100000) {
				animations = new Animation[] { new Animation("012", (byte) 0,
						(byte) 1, false) };
				animations[0].setPosition(canvas.getWidth() / 2,
						canvas.getHeight() / 2);
				if (matchMode == 0) {
					// 隨機選擇回合開始訊息
					int message = GameCanvas2.randomInt(100) / 34;
					if (canvas.isPlayerTurn()) {
						message += 103;
					} else {
						message += 100;
					}
					showMessage((byte) 1, (byte) message);
				}
			}
			tick++;
			if (tick < 100000) {
				animations[0].update();
				animateSlide();
			}
			// 結束
			if (tick >= 100000 || animations[0].finished) {
				dismissMessage();
				GameCanvas2.releaseAnimations(animations);
				animations = null;
				tick = 0;
				controller.advance();
				return;
			}
			// 繪製動畫
			animations[0].draw(g);
			drawSlide(g);
		}
	}

	/**
	 * Resets tick and advances at once; no cutscene is drawn.
	 */
	private void drawCutscene(Graphics g, byte result, int delay) {
		tick = 0;
		controller.advance();
	}

	/**
	 * 繪製以遊戲進行狀態上顯示的動畫
	 * 
	 * @param g
	 * @param aniId
	 * @param panel
	 */
	public final void showBanner(Graphics g, byte aniId, int panel) {
		// Status banner: the message depends on aniId and the scores (rand / 51 picks 118 or 119,
		// rand / 34 picks 115 to 117); the message slides in, then the clip plays; it ends when
		// the clip finishes or on skip.
		if (!paused) {
			setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.skipLabel);
			if (tick == 0) {
				switch (aniId) {
				case 0: {
					int diff = canvas.scores[1]
							- canvas.scores[0];
					if (diff > 0) {
						showMessage((byte) 0, (byte) 8);
					} else if (diff == 0) {
						showMessage((byte) 0, (byte) 9);
					} else {
						int rand = GameCanvas2.randomInt(100);
						if (canvas.hasBonus()) {
							showMessage((byte) 1, (byte) (118 + rand / 51));
						} else {
							showMessage((byte) 1, (byte) (115 + rand / 34));
						}
					}
					break;
				}

				case 1:
					if (getSelectedPiece().side == 0) {
						showMessage((byte) 1, (byte) 106);
					} else {
						showMessage((byte) 1, (byte) 107);
					}
					break;

				case 2:
					if (getTargetPiece().side == 0) {
						showMessage((byte) 1, (byte) 108);
					} else {
						showMessage((byte) 0, (byte) 14);
					}
					break;

				case 3:
					showMessage((byte) 0, (byte) 15);
					break;

				case 6:
					showMessage((byte) 0, (byte) 21);
					break;

				case 7:
					showMessage((byte) 0, (byte) 22);
					break;

				case 8:
					showMessage((byte) 0, (byte) 24);
					break;

				case 10:
					showMessage((byte) 0, (byte) 34);
					break;

				case 11:
					if (canvas.scores[0] == canvas.scores[1]) {
						showMessage((byte) 0, (byte) 9);
					} else {
						showMessage((byte) 0, (byte) 4);
					}
					break;

				case 12: {
					int rand = GameCanvas2.randomInt(100);
					if (canvas.gameMode != 4
							&& canvas.gameMode != 5) {
						if (pieces[currentIndex].side == 0) {
							// 第一回合有機率顯示訊息
							if (firstTurn) {
								if (rand < 50) {
									showMessage((byte) 1, (byte) 110);
								}
								firstTurn = false;
							}
						} else if (actionMode == 0 && ball.isReady()
								&& rand < 30) {
							showMessage((byte) 1, (byte) 111);
						}
					}
					// For aniId 12 with the ball already shot (mode 2) the banner ends at once.
					if (ball.mode == 2) {
						tick = 100000;
					}
					break;
				}

				case 13:
					showMessage((byte) 0, (byte) 80);
					break;

				case 14:
					showMessage((byte) 0, (byte) 81);
					break;

				default:
					break;
				}
				// 動畫產生
				animations = new Animation[] { new Animation("012", (byte) 0,
						(byte) 1, false) };
				if (aniId == 0) {
					animations[0].play((byte) 2, (byte) 0, (byte) 1);
				} else if (aniId == 2) {
					animations[0].play((byte) 3, (byte) 0, (byte) 1);
				} else if (aniId == 3) {
					animations[0].play((byte) 4, (byte) 0, (byte) 1);
				} else if (aniId == 6) {
					animations[0].play((byte) 5, (byte) 0, (byte) 1);
				} else if (aniId == 7) {
					animations[0].play((byte) 6, (byte) 0, (byte) 1);
				} else if (aniId == 8) {
					animations[0].play((byte) 7, (byte) 0, (byte) 1);
				} else if (aniId == 1 || aniId == 13 || aniId == 14) {
					animations[0].play((byte) 10, (byte) 0, (byte) 1);
				} else if (aniId == 10) {
					animations[0].play((byte) 8, (byte) 0, (byte) 1);
				} else if (aniId == 11) {
					animations[0].play((byte) 9, (byte) 0, (byte) 1);
				} else if (aniId == 12) {
					animations[0].play((byte) 11, (byte) 0, (byte) 1);
				}
				animations[0].setPosition(canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			} else if (tick < 1000) {
				animateSlide();
				// 移動動畫結束
				if (progress == slideTarget) {
					tick = 1000;
				}
			} else {
				// 動畫更新
				animations[0].update();
			}
			tick++;
			if (tick >= 100000
					|| (tick >= 1000 && animations[0].finished)) {
				dismissMessage();
				GameCanvas2.releaseAnimations(animations);
				animations = null;
				tick = 0;
				controller.advance();
				return;
			}
			// 繪製動畫
			if (tick >= 1000 && !animations[0].finished) {
				animations[0].draw(g);
			}
			if (!animations[0].finished) {
				drawSlide(g);
			}
		}
	}

	public final void drawLines(Graphics g) {
		// While the exit prompt is up, a panel with two extra lines of height is drawn and the
		// prompt lines are centred on the screen.
		if (confirmingExit) {
			canvas.drawPanel(g, font.getHeight()
					* (exitPromptLines.length + 2));
			for (int i = 0; i < exitPromptLines.length; i++) {
				font.drawString(g, exitPromptLines[i], (canvas.getWidth() - font
						.stringWidth(exitPromptLines[i])) / 2, (canvas.getHeight() - font
						.getHeight()
						* exitPromptLines.length) / 2 + font.getHeight() * i);
			}
		}
	}

    /**
     * Shows up to three rows, pairing entry m of incomingUnits with entry m of outgoingUnits, so
     * outgoingUnits must hold at least as many of those first rows. Each row sits 13 px below the
     * last; the second panel's rows are 35 + 10 px lower still.
     */
    public final void drawRankings(Graphics g) {
        int panelX = canvas.getWidth() / 36;
        int panelW = canvas.getWidth() * 2 / 3;

        int dx = panelX + panelW - dialog.arrowSprite.width * 2;
        int dy = canvas.getHeight() / 11 + 17 + 10 + 13 - font.getHeight() + 2;

        dialog.drawFrame(g, panelX, canvas.getHeight() / 12, 8, (byte) 1, 0);
        g.setColor(0xffffff);
        font.drawString(g, substitutionTitle, (dialog.frameWidth(8) - font.stringWidth(substitutionTitle)) / 2,
                canvas.getHeight() / 12 + canvas.getHeight() / 24 + 5 - font.getHeight());

        canvas.drawPanel(g, panelX, canvas.getHeight() / 6 + 10, panelX + panelW,
                canvas.getHeight() / 6 + 10 + 35, (byte) 0);
        canvas.drawPanel(g, panelX, canvas.getHeight() / 6 + 20 + 35, panelX + panelW,
                canvas.getHeight() / 6 + 20 + 70, (byte) 0);

        //[ total ]----------------------------------------------------------------------
        g.setColor(0xffffff);
        for (int m = 0; m < incomingUnits.size(); m++) {
            if (m < 3) {
                int[] entryIds = new int[]{((Integer) incomingUnits.elementAt(m)).intValue(), ((Integer) outgoingUnits.elementAt(m)).intValue()};
                String incomingLine = "" + canvas.entryNames[entryIds[0]] + "  " + canvas.entryValues[entryIds[0]];
                String outgoingLine = "" + canvas.entryNames[entryIds[1]] + "  " + canvas.entryValues[entryIds[1]];

                font.drawString(g, incomingLine, (panelX + panelW - font.stringWidth(incomingLine)) / 2, dy + 13 * m);
                dialog.arrowSprite.setFrame(5);
                dialog.arrowSprite.setFlip(false);
                dialog.arrowSprite.setOffset(dx + dialog.arrowSprite.offsetX, dy + 13 * m + 3);
                dialog.arrowSprite.paint(g);

                font.drawString(g, outgoingLine, (panelX + panelW - font.stringWidth(outgoingLine)) / 2, dy + 13 * m + 35 + 10);
                // The same arrow sprite marks both rows, mirrored for the outgoing row.
                dialog.arrowSprite.setFlip(true);
                dialog.arrowSprite.setOffset(dx + dialog.arrowSprite.offsetX, dy + 13 * m + 35 + 10 + 3);
                dialog.arrowSprite.paint(g);
            }
        }
    }

    /**
     * 描画をする。
     * @param g  Graphics
     */
    public final void render(Graphics g) {
        // Layers from the back: pitch, exit prompt, controller, HUD, substitution panel, meter,
        // timer bar, line-up lists or keeper hint, pause dialog, off-screen arrows, soft keys.
        pitchView.paint(g);
        drawLines(g);
        controller.draw(g);
        drawHud(g);

        // Rankings stay up only while substitutionTicks is 60 or less after the start.
        if (substitutionsShown && substitutionTicks <= 60) {
            drawRankings(g);
        }
        drawGauge(g, canvas.getWidth() / 2, canvas.getHeight() - 180);
        drawTimerBar(g, canvas.getWidth() / 2, canvas.getHeight() - 20);

        if (controller.state == 32) {
            dialog.drawList(canvas, g, 0, true, true, true);
        } else if (controller.state == 33) {
            dialog.drawList(canvas, g, 0, false, true, true);
        } else if (controller.state == 14 && userKeeperHolds) {
            drawHint(g);
        }
        if (paused && !confirmingExit && controller.state != 32) {
            dialog.drawPause(canvas, g, true, 0);
        }

        drawArrows(g);

        canvas.drawSoftKeys(g, leftSoftKey, super.rightSoftKey);

        if (debugMode) {
            g.setColor(0x00ff00);
            g.fillRect(canvas.getWidth() - 5, 0, 5, 5);
        }
    }

    /**
     * Returns actionMode, the shot outcome.
     */
    public final int getResult() {
        return actionMode;
    }

    // Compares the piece's stat against the opposing marker and a random roll.
    private void rollShotResult(int ballFlight)
    {
        if (!offTarget)
        {
            int onTargetChance;

            if (ballFlight > 9)
            {
                // Skill 50 against a keeper skill of 60 with weight 5 gives 20 + 50 - 30 = 40, so
                // rolls up to 40 give mode 4; a shooter with index 0..9 uses 7 tenths instead: 20
                // + 50 - 42 = 28.
                onTargetChance = 20 + pieces[ballFlight].getSkill(8) - keepers[pieces[ballFlight].side == 0 ? 1 : 0].getSkill(9) * userKeeperWeight / 10;
            }
            else
            {
                onTargetChance = 20 + pieces[ballFlight].getSkill(8) - keepers[pieces[ballFlight].side == 0 ? 1 : 0].getSkill(9) * 7 / 10;
            }
            if (onTargetChance >= GameCanvas2.randomInt(100))
            {
                actionMode = 4;
                return;
            }
            actionMode = 0;
            return;
        }
        actionMode = 3;
    }

    private Piece createPiece(byte id, int rankSlot, int rankSize, byte attackDir, int[] playerRow, int formationSlot, int formation)
    {
        // zoneStart x splits the width by rank slot: slot 2 of 4 gives 5100. The home x is a
        // formation percent of the width and the home z the centre moved by rank.
        int[] zoneStart = new int[]{boardSize[0] * rankSlot / rankSize, 0};
        int[] homeSpot = new int[]{boardSize[0] * GameCanvas2.formations[formation][formationSlot][0] / 100, 0, boardSize[1] / 2};
        switch (id) {
        // Rank 0 stands 6415 from centre (15400 / 12 * 5): z 1285 for attackDir 0, 14115 for 1.
        // Rank 1 stands 3850 off and rank 2 1400 (15400 / 11).
        case 0:
            if (attackDir == 0) {
                zoneStart[1] = 0;
                homeSpot[2] -= boardSize[1] / 12 * 5;
            } else {
                zoneStart[1] = boardSize[1] / 3;
                homeSpot[2] += boardSize[1] / 12 * 5;
            }
            break;
        case 1:
            zoneStart[1] = boardSize[1] / 6;
            if (attackDir == 0)	homeSpot[2] -= boardSize[1] / 4;
            else		homeSpot[2] += boardSize[1] / 4;
            break;
        case 2:
            if (attackDir == 0) {
                zoneStart[1] = boardSize[1] / 3;
                homeSpot[2] -= boardSize[1] / 11;
            } else {
                zoneStart[1] = 0;
                homeSpot[2] += boardSize[1] / 11;
            }
            break;
        default:
            break;
        }
        // Width divides before multiplying: with rankSize 10 it is 1020*4/3 = 1360. Height is
        // always 3850.
        return new Piece(homeSpot, id, attackDir, new int[]{boardSize[0] / rankSize * 4 / 3, boardSize[1] * 3 / 12}, zoneStart, playerRow,
                canvas.getText("PN" + playerRow[0]), new boolean[]{true, true});
    }

    /**
     * Opens a message box at the bottom: texts below 100 come from keys DL, others from PC, and
     * placeholders (1) to (4) are filled by message number. The window is 21 tall and slides in to
     * 31 plus the bar height.
     */
    public final void showMessage(byte portraitSet, byte message)
    {
        hasInputHandler = true;
        if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
            setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.skipLabel);
        }
        messageSprites = new Sprite[messageSpriteNames[portraitSet].length];
        messageSprite = null;
        progress = 0;
        slideTarget = 31 + canvas.getBarHeight();
        int[] boxRect = new int[]{5, canvas.getHeight() - slideTarget + 5, canvas.getWidth() - 0 - 10 - GameCanvas2.buttonRect[2], 21};
        int[] sideRect = new int[]{boxRect[0] + boxRect[2], boxRect[1], GameCanvas2.buttonRect[2], boxRect[3]};
        String talkText = (message < 100) ? canvas.getText("DL" + message) : canvas.getText("PC" + message);
        switch (message) {
            case 1:	{
                int teamSlot = canvas.getTeamIds()[0] == 0 ? 0 : 1;
                talkText = canvas.replace(talkText, "(1)", canvas.getText("T" + canvas.getTeamIds()[0]));
                talkText = canvas.replace(talkText, "(3)", canvas.getText("M" + (canvas.teamTactics[teamSlot] + 37)).toLowerCase());
                int formationType = canvas.formationTypes[teamSlot];
                talkText = canvas.replace(talkText, "(2)", GameCanvas2.unitCounts[formationType][0] + ":" + GameCanvas2.unitCounts[formationType][1] + ":" + GameCanvas2.unitCounts[formationType][2]);
                break;
            }
            case 2:	{
                int teamSlot = canvas.getTeamIds()[1] == 0 ? 0 : 1;
                talkText = canvas.replace(talkText, "(1)", canvas.getText("T" + canvas.getTeamIds()[1]));
                talkText = canvas.replace(talkText, "(3)", canvas.getText("M" + (canvas.teamTactics[teamSlot] + 37)).toLowerCase());
                int formationType = canvas.formationTypes[teamSlot];
                talkText = canvas.replace(talkText, "(2)", GameCanvas2.unitCounts[formationType][0] + ":" + GameCanvas2.unitCounts[formationType][1] + ":" + GameCanvas2.unitCounts[formationType][2]);
                break;
            }
            case 4: {
                if (canvas.scores[0] > canvas.scores[1]) {
                    talkText = canvas.replace(talkText, "(1)", teamNameOf(pieces[0]));
                    talkText = canvas.replace(talkText, "(2)", String.valueOf(canvas.scores[0]));
                    talkText = canvas.replace(talkText, "(3)", String.valueOf(canvas.scores[1]));
                }
                else {
                    talkText = canvas.replace(talkText, "(1)", teamNameOf(pieces[10]));
                    talkText = canvas.replace(talkText, "(2)", String.valueOf(canvas.scores[1]));
                    talkText = canvas.replace(talkText, "(3)", String.valueOf(canvas.scores[0]));
                }
                break;
            }
            case 7:	{
                talkText = canvas.replace(talkText, "(1)", teamNameOf(pieces[0]));
                talkText = canvas.replace(talkText, "(2)", teamNameOf(pieces[10]));
                talkText = canvas.replace(talkText, "(3)", String.valueOf(canvas.scores[0]));
                talkText = canvas.replace(talkText, "(4)", String.valueOf(canvas.scores[1]));
                break;
            }
            case 8:	{
                talkText = canvas.replace(talkText, "(1)", teamNameOf(pieces[10]));
                talkText = canvas.replace(talkText, "(2)", String.valueOf(canvas.scores[1]));
                talkText = canvas.replace(talkText, "(3)", String.valueOf(canvas.scores[0]));
                talkText = canvas.replace(talkText, "(4)", teamNameOf(pieces[0]));
                break;
            }
            case 10:	{
                talkText = canvas.replace(talkText, "(1)", getSelectedPiece().name);
                talkText = canvas.replace(talkText, "(2)", getTargetPiece().name);
                break;
            }
            case 14:
                talkText = canvas.replace(talkText, "(1)", teamNameOf(getTargetPiece()));break;
            case 15:
                talkText = canvas.replace(talkText, "(1)", teamNameOf(getTargetPiece()));break;
            case 16:
            case 17:
                talkText = canvas.replace(talkText, "(1)", pieces[currentIndex].name);break;
            case 21:
                talkText = canvas.replace(talkText, "(1)", teamNameOf(getSelectedPiece()));break;
            case 22:
                talkText = canvas.replace(talkText, "(1)", teamNameOf(getTargetPiece()));break;
            case 24:
                talkText = canvas.replace(talkText, "(1)", teamNameOf(getTargetPiece()));break;
            case 33:
                talkText = canvas.replace(talkText, "(1)", canvas.getText("T" + canvas.getTeamIds()[0]));
                break;
            case 34:
                talkText = canvas.replace(talkText, "(1)", teamNameOf(pieces[originIndex]));break;
            case 80:
                talkText = canvas.replace(talkText, "(1)", getSelectedPiece().name);break;
            case 81:
                talkText = canvas.replace(talkText, "(1)", getSelectedPiece().name);break;
            case 100:
            case 101:
            case 102:
            case 105:
            case 116:
                talkText = canvas.replace(talkText, "(1)", teamNameOf(pieces[10]));break;
            case 109:
                talkText = canvas.replace(talkText, "(1)", pieces[currentIndex].name);break;
            case 117:
            {
                // Fills (1) with the last item whose flag is 0, searching from the end.
                byte[] itemFlags = canvas.getItemFlags();
                String[] itemNames = canvas.getItemNames();
                for (int i = itemFlags.length - 1; i >= 0; i--) {
                    if (itemFlags[i] == 0) {
                        talkText = canvas.replace(talkText, "(1)", itemNames[i]);
                        break;
                    }
                }
                dialog.setText(talkText, boxRect, sideRect, false);
                this.playSoundOnce((byte) 4, false);
                return;
            }
            default:
                break;
        }
        dialog.setText(talkText, boxRect, sideRect, false);
        this.playSoundOnce((byte) 4, false);
    }

    /**
     * Side 0 is named by T0; other pieces by whichever of the two team ids is not team 0.
     */
    private String teamNameOf(Piece p) {
        String teamName = "";
        if (p.side == 0) {
            teamName = canvas.getText("T0");
        }
        else {
            if (canvas.getTeamIds()[0] == 0)
                teamName = canvas.getText("T" + canvas.getTeamIds()[1]);
            else
                teamName = canvas.getText("T" + canvas.getTeamIds()[0]);
        }
        return teamName;
    }

    public final void dismissMessage() {
        if (messageSprites != null) {
            if (messageSprites != null) {
                // Portraits that are sprite slot 5 are shared and not freed.
                if (messageSprites[0] != sprites[5]) {
                    GameCanvas2.releaseSprites(messageSprites);
                }
                messageSprites = null;
            }
        }
        if (messageSprite != null) {
            messageSprite.release();
            messageSprite = null;
        }
        hasInputHandler = false;
        if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
            setSoftKeys(GameCanvas2.menuLabel, null);
        }
    }

    /**
     * Moves progress 15 per frame toward slideTarget: 0, 15, 30, 45 for a target of 45.
     */
    public final void animateSlide()
    {
        if (progress > slideTarget)
        {
            progress = Math.max(slideTarget, progress - 15);
            return;
        }
        progress = Math.min(slideTarget, progress + 15);
    }

    /**
     * The window rises by progress; its text appears only once fully out.
     */
    public final void drawSlide(Graphics g)
    {
        if (hasInputHandler)
        {
            Dialog.drawWindow(g, 6, canvas.getHeight() - progress, canvas.getWidth() - 12, progress);
            if (progress == slideTarget && progress > 0)	dialog.drawText(g, true);
        }
    }

    public final void drawMap(Graphics g, int x, int y, int w, int h)
    {
        // A 2 px inset; positions scale to w and h, so x 5100 on a 33 px map lands 16 in.
        x += 2;
        y += 2;
        w -= 4;
        h -= 4;

        //---piece---------------------------------------
        sprites[6].paint(g);
        for (int i = 0; i < order.length; i++)
        {
            if (order[i] == selected || pieces[order[i]].inactive)	continue;
            g.setColor(colors[pieces[order[i]].side]);
            g.fillRect(x + pieces[order[i]].position[0] * w / boardSize[0] - markerSizes[0] / 2, y + pieces[order[i]].position[2] * h / boardSize[1] - markerSizes[0] / 2, markerSizes[0], markerSizes[0]);
        }
        //---piece : marker-----------------------------------------------
        for (int a = 0; a < 2; a++)
        {
            g.setColor(colors[a]);
            g.fillRect(x + getMarker(a).position[0] * w / boardSize[0] - markerSizes[0] / 2, y + getMarker(a).position[2] * h / boardSize[1] - markerSizes[0] / 2, markerSizes[0], markerSizes[0]);
        }
        //ball
        if (ball.mode == 6) {
            g.setColor(colors[2]);
            g.fillRect(x + ball.position[0] * w / boardSize[0] - markerSizes[0] / 2, y + ball.position[2] * h / boardSize[1] - markerSizes[0] / 2, markerSizes[0], markerSizes[0]);
        }
        //---piece : active------------------------------------------------
        if (selected != -1) {
            g.setColor(colors[pieces[selected].side]);
            g.fillRect(x + pieces[selected].position[0] * w / boardSize[0] - markerSizes[1] / 2, y + pieces[selected].position[2] * h / boardSize[1] - markerSizes[1] / 2, markerSizes[1], markerSizes[1]);
            g.setColor(colors[3 + pieces[selected].side]);
            g.drawRect(x + pieces[selected].position[0] * w / boardSize[0] - markerSizes[1] / 2, y + pieces[selected].position[2] * h / boardSize[1] - markerSizes[1] / 2, markerSizes[1], markerSizes[1]);
        }
        //ball
        if (ball.mode != 6) {
            g.setColor(colors[2]);
            g.fillRect(x + ball.position[0] * w / boardSize[0] - markerSizes[0] / 2, y + ball.position[2] * h / boardSize[1] - markerSizes[0] / 2, markerSizes[0], markerSizes[0]);
        }
        //---screen---------------------------------------------
        int vw = canvas.getWidth() * Track.scale[0] * w / boardSize[0];
        int vh = canvas.getHeight() * Track.scale[2] * h / boardSize[1];
        int vx = x + w * pitchView.cameraOffset(0) * Track.scale[0] / boardSize[0];
        int vy = y + h * pitchView.cameraOffset(1) * Track.scale[2] / boardSize[1];
        g.setColor(0xff0000);
        g.drawRect(vx, vy, vw, vh);
    }

    /**
     * Grows (isIn) or shrinks a black band centred on the screen, then advances the controller
     * once it is done; any exception draws an error line instead.
     */
    public final void drawFade(Graphics g, boolean isIn) {
        try {
            if (!paused) {
                // A tick of 0 starts a new fade. fadeCurrent is not reset, so the bar moves
                // from wherever the last fade left it, in steps of height/13 (about 13 frames end
                // to end).
                if (tick == 0)	{
                    fadeStep[1] = canvas.getHeight() / 13;
                    if (isIn)	fadeTarget[1] = canvas.getHeight();
                    else {
                        if (controller.state == 1)	{
                            getBoard().setMode(Controller.BASE_MODE);
                        }
                        fadeTarget[1] = 0;
                    }
                    fadeTarget[0] = canvas.getWidth();

                    fadeCurrent[0] = fadeTarget[0];
                }
                tick++;
                if (fadeCurrent[1] != fadeTarget[1]) {
                    if (fadeCurrent[1] < fadeTarget[1])	fadeCurrent[1] = Math.min(fadeCurrent[1] + fadeStep[1], fadeTarget[1]);
                    else					fadeCurrent[1] = Math.max(fadeCurrent[1] - fadeStep[1], fadeTarget[1]);
                }
            }
            g.setColor(0x000000);
            g.fillRect(0, (canvas.getHeight() - fadeCurrent[1]) / 2, canvas.getWidth(), fadeCurrent[1]);
            // While paused, or until the bar reaches its target, the controller is not advanced.
            // Once it gets there, tick returns to 0 so the next fade starts fresh.
            if (paused || fadeCurrent[1] != fadeTarget[1]) {
                return;
            }
            controller.advance();

            tick = 0;
            return;
        } catch (Exception e) {
            g.drawString("error : drawFadeInOut " + isIn, 0, 39, 20);
            return;
        }
    }

    public final void drawResultsPanel(Graphics g, int waitFrames) {
        if (!paused) {
            // With no items the panel reads SR, a blank line and NONE; otherwise one line per item
            // with its points.
            if (tick == 0)	{
                String[] items = canvas.getItemNames();
                String[] points = canvas.getItemPoints();
                String[] resultTxt = null;
                if (items.length < 1)	{
                    resultTxt = new String[3];
                    resultTxt[0] = canvas.getText("SR");
                    resultTxt[1] = "";
                    resultTxt[2] = canvas.getText("NONE");
                } else {
                    resultTxt = new String[2 + items.length];
                    resultTxt[0] = canvas.getText("SR");
                    resultTxt[1] = "";
                    for (int i = 0; i < items.length; i++)	resultTxt[2 + i] = items[i] + " " + points[i];
                }
                String text = "";
                for (int m = 0; m < resultTxt.length; m++) {
                    text += resultTxt[m];
                    if (m < resultTxt.length - 1) text += "\n";
                }
                dialog.setText(text, new int[]{(canvas.getWidth() - dialogBox[0]) / 2, (canvas.getHeight() - dialogBox[1]) / 2, dialogBox[0], dialogBox[1]}, new int[]{(canvas.getWidth() + dialogBox[0]) / 2, (canvas.getHeight() - dialogBox[1]) / 2, 3, dialogBox[1]}, true);
                // Jumping to 1000 means tick counts from 1000 rather than 0, so a later
                // frame is never mistaken for a new setup. The panel closes when tick
                // reaches 1000 + waitFrames, after about waitFrames calls, or at 100000 at the
                // latest.
                tick = 1000;
                hasInputHandler = true;
                setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.skipLabel);
            }
            tick++;
            if (tick >= 100000 || tick >= 1000 + waitFrames)	{
                dialog.close();
                setSoftKeys(GameCanvas2.menuLabel, null);
                hasInputHandler = false;
                controller.advance();
                tick = 0;
                return;
            }
        }
        canvas.drawBackdrop(g, dialogBox[1] + 2 * font.getHeight());
        dialog.drawText(g, true);
    }

    /**
     * Two rows of ten start left of the board with ±100 of jitter in x and z and walk to a centred
     * row: target x = 1700 + (9 - col) * 680, so col 0 heads for 7820 and col 9 for 1700.
     */
    public final void lineUpPlayers() {
        // Option 2 picks the row table, so it must be a valid first index into lineUpOrigins.
        byte layout = super.canvas.getOption((byte)2);
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 10; ++col) {
                int jitterX = GameCanvas2.randomInt(200) - 100;
                this.pieces[row * 10 + col].setCoordinate(0, this.lineUpOrigins[layout][row][0] - this.lineUpSpacing * col + jitterX);
                this.pieces[row * 10 + col].setCoordinate(1, this.lineUpOrigins[layout][row][1]);
                int jitterY = GameCanvas2.randomInt(200) - 100;
                this.pieces[row * 10 + col].setCoordinate(2, this.lineUpOrigins[layout][row][2] + jitterY);
                this.pieces[row * 10 + col].setTarget(new int[]{(BattleScreen.boardSize[0] - 10 * this.lineUpSpacing) / 2 + (10 - col - 1) * this.lineUpSpacing, 0, this.pieces[row * 10 + col].position[2]});
                this.pieces[row * 10 + col].setAction((byte)1);
            }
        }
        this.sortByHeight();
    }

    public final void tickIntro(Graphics graphics) {
        if (!this.paused) {
            this.setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.skipLabel);
            byte layout = super.canvas.getOption((byte)2);
            // Layout 0 holds for 60 extra frames, others for 20.
            int extraTicks = layout == 0 ? 60 : 20;
            // tick 0: lay out, 1000..1999: walk in until all have arrived, from 2000: hold, then end the intro
            if (this.tick == 0) {
                this.lineUpPlayers();
                this.tick = 1000;
            } else if (this.tick >= 1000 && this.tick < 2000) {
                boolean done = true;
                for (int side = 0; side < 2; ++side) {
                    for (int slot = 0; slot < 10; ++slot) {
                        boolean arrived = this.pieces[side * 10 + slot].approach(this.ball.position, 50, 50);
                        done &= arrived;
                        if (!arrived) continue;
                        this.pieces[side * 10 + slot].setAction((byte)0);
                    }
                }
                if (done) {
                    this.tick = 2000;
                    for (int side = 0; side < 2; ++side) {
                        for (int slot = 0; slot < 10; ++slot) {
                            this.pieces[side * 10 + slot].setTarget(this.pieces[side * 10 + slot].homePosition);
                        }
                    }
                }
            } else if (this.tick >= 2000) {
                for (int side = 0; side < 2; ++side) {
                    for (int slot = 0; slot < 10; ++slot) {
                        this.pieces[side * 10 + slot].follow(this.ball.position, 50);
                    }
                }
                if (this.tick >= 100000 || this.tick > 2000 + extraTicks) {
                    this.audio.play(soundFiles[10]);
                    this.controller.advance();
                    this.tick = 0;
                    return;
                }
            }
            ++this.tick;
        }
    }

    /**
     * Maps each controller step code to its scripted sequence: intros, fades, openings, banners,
     * messages, results and shootout waits. Steps 41, 43, 51, 62, 64, 72 and 74 draw nothing.
     */
    public final void playStep(Graphics graphics, byte action, int duration) {
        switch (action) {
            case 0: {
                this.showTeamIntro(graphics, super.canvas.getTeamIds()[0], (byte)0, 200, super.canvas.teamStyles[0], true);
                break;
            }
            case 16: {
                this.showTeamIntro(graphics, super.canvas.getTeamIds()[1], (byte)1, 200, super.canvas.teamStyles[1], false);
                break;
            }
            case 2: {
                this.drawFade(graphics, false);
                break;
            }
            case 25: {
                this.tickIntro(graphics);
                break;
            }
            case 3: {
                this.drawFade(graphics, true);
                break;
            }
            case 4:
            case 5: {
                this.drawOpening(graphics);
                break;
            }
            case 29: {
                this.showBanner(graphics, (byte)10, 200);
                break;
            }
            case 30: {
                this.showBanner(graphics, (byte)11, 200);
                break;
            }
            case 31: {
                this.showBanner(graphics, (byte)12, 200);
                break;
            }
            case 9: {
                this.showBanner(graphics, (byte)3, 200);
                break;
            }
            case 8: {
                this.showBanner(graphics, (byte)2, 200);
                break;
            }
            case 21: {
                this.showBanner(graphics, (byte)7, 200);
                break;
            }
            case 20: {
                this.showBanner(graphics, (byte)6, 200);
                break;
            }
            case 6: {
                // A send-off takes the banner before a warning, and either before the plain one.
                if (this.sentOff) {
                    this.showBanner(graphics, (byte)13, 200);
                    break;
                }
                if (this.refereeWarning) {
                    this.showBanner(graphics, (byte)14, 200);
                    break;
                }
                this.showBanner(graphics, (byte)1, 200);
                break;
            }
            case 10: {
                this.showTeamBanner(graphics, (byte)1, duration, true);
                break;
            }
            case 14: {
                this.showBanner(graphics, (byte)0, 200);
                break;
            }
            case 15: {
                this.showTeamBanner(graphics, (byte)0, duration, false);
                break;
            }
            case 27: {
                this.drawCutscene(graphics, (byte)3, 0);
                break;
            }
            case 12: {
                this.drawCutscene(graphics, (byte)1, 0);
                break;
            }
            case 26: {
                this.drawCutscene(graphics, (byte)2, 0);
                break;
            }
            case 13: {
                this.drawResultsPanel(graphics, 200);
                break;
            }
            case 40: {
                this.runPhase(graphics, (byte)0, (byte)40, 100000);
                break;
            }
            case 42: {
                this.runPhase(graphics, (byte)0, (byte)41, 100000);
                break;
            }
            case 44: {
                this.runPhase(graphics, (byte)0, (byte)42, 100000);
                break;
            }
            case 50: {
                this.runPhase(graphics, (byte)0, (byte)50, 100000);
                break;
            }
            case 52: {
                this.setSoftKeys(null, GameCanvas2.skipLabel);
                this.runPhase(graphics, (byte)0, (byte)51, 100000);
                break;
            }
            case 60: {
                this.runPhase(graphics, (byte)0, (byte)60, 100000);
                break;
            }
            case 61: {
                this.runPhase(graphics, (byte)0, (byte)61, 100000);
                break;
            }
            case 63: {
                this.runPhase(graphics, (byte)0, (byte)62, 100000);
                break;
            }
            case 65: {
                this.runPhase(graphics, (byte)0, (byte)63, 100000);
                break;
            }
            case 70: {
                this.runPhase(graphics, (byte)0, (byte)70, 100000);
                break;
            }
            case 71: {
                this.runPhase(graphics, (byte)0, (byte)71, 100000);
                break;
            }
            case 73: {
                this.runPhase(graphics, (byte)0, (byte)72, 100000);
                break;
            }
            case 75: {
                this.runPhase(graphics, (byte)0, (byte)73, 100000);
                break;
            }
            case 18: {
                this.runPhase(graphics, (byte)0, (byte)17, 200);
                break;
            }
            case 17: {
                this.runPhase(graphics, (byte)1, (byte)109, 200);
                break;
            }
            case 32: {
                this.runPhase(graphics, (byte)1, (byte)112, 100000);
                break;
            }
            case 22: {
                this.runPhase(graphics, (byte)0, (byte)23, 200);
                break;
            }
            case 23: {
                this.showBanner(graphics, (byte)8, 200);
                break;
            }
            case 11: {
                this.drawCutscene(graphics, (byte)0, GameCanvas2.randomInt(6));
                break;
            }
            case 36: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                this.resetPositions();
                this.controller.advance();
                this.tick = 0;
                break;
            }
            case 41: 
            case 43: 
            case 51: 
            case 62: 
            case 64: 
            case 72: 
            case 74: {
                break;
            }
        }
    }

    /**
     * turnCount counts shootout kicks and is copied to controller.turn.
     */
    public final void advanceTurnTimer() {
        ++this.turnCount;
        this.controller.turn = this.turnCount;
    }

    public final void syncTurnTimer() {
        this.controller.turn = this.turnCount;
    }

    public final void resetTurnTimer() {
        this.turnCount = 0;
        this.controller.turn = this.turnCount;
    }

    /**
     * One shootout kick: on tick 0 it selects the kicker, piece turn / 2 for side 0 or 10 + turn /
     * 2 for side 1 (turn 3 gives 1 or 11), lays out the penalty and starts it; after 300 frames it
     * moves to the next turn.
     */
    public final void runShootoutKick(byte kickerTeam) {
        if (this.paused) {
            return;
        }
        if (this.tick == 0) {
            if (kickerTeam == 0) {
                this.setSelection(10, this.controller.turn / 2);
            } else {
                this.setSelection(0, 10 + this.controller.turn / 2);
            }
            this.arrangePlay();
            this.startPenalty();
            this.selected = this.getTargetIndex();
            this.computeHoldWindow();
            this.kickChoice = 2;
            this.tick = 1000;
            // sequenceNo is static and shared. It is zeroed here, and the round ends once it
            // reaches 300.
            sequenceNo = 0;
        }
        ++this.tick;
        for (int i = 0; i < 2; ++i) {
            this.keepers[i].update(this.ball.released);
        }
        if (sequenceNo >= 300) {
            this.tick = 0;
            this.advanceTurnTimer();
            return;
        }
    }

    /**
     * After a round: in state 42 a leader wins or loses the match, while a tie starts an extra
     * period in state 43 with turns reset; in state 43 a tie only resets the turns.
     */
    public final void decideShootout() {
        if (this.paused) {
            return;
        }
        int[] scores = super.canvas.scores;
        if (this.controller.state == 42) {
            if (scores[0] > scores[1]) {
                this.controller.enterState((byte)10);
                super.canvas.endMatch();
                return;
            }
            if (scores[0] < scores[1]) {
                this.controller.enterState((byte)19);
                super.canvas.endMatch();
                return;
            }
            super.canvas.prepareExtraPeriod();
            this.matchMode = super.canvas.gameMode;
            this.controller.enterState((byte)43);
            this.resetTurnTimer();
            return;
        }
        if (scores[0] > scores[1]) {
            this.controller.enterState((byte)10);
            super.canvas.endMatch();
            return;
        }
        if (scores[0] < scores[1]) {
            this.controller.enterState((byte)19);
            super.canvas.endMatch();
            return;
        }
        this.resetTurnTimer();
    }

    /**
     * Shows message messageCode until tick reaches limit, then advances. Code 112 is the
     * end-of-match line chosen by score from team 0's side: 114 ahead, 113 level, 112 behind; with
     * no result to show the step ends at once.
     */
    public final void runPhase(Graphics graphics, byte portraitSet, byte messageCode, int limit) {
        if (!this.paused) {
            if (!(this.controller.state == 38 || this.controller.state == 39 || this.controller.state == 37 || this.controller.state == 40)) {
                this.setSoftKeys(GameCanvas2.menuLabel, GameCanvas2.skipLabel);
            }
            if (this.tick == 0) {
                if (messageCode != 112) {
                    this.showMessage(portraitSet, messageCode);
                } else if (this.controller.isMatchEnd()) {
                    if (this.controller.isScoreShown()) {
                        int diff = super.canvas.scores[1] - super.canvas.scores[0];
                        if (super.canvas.getTeamIds()[0] != 0) {
                            diff = -diff;
                        }
                        if (diff > 0) {
                            this.showMessage(portraitSet, (byte)114);
                        } else if (diff == 0) {
                            this.showMessage(portraitSet, (byte)113);
                        } else {
                            this.showMessage(portraitSet, (byte)112);
                        }
                    } else {
                        this.tick = 100000;
                    }
                } else {
                    this.tick = 100000;
                }
            } else if (this.tick < limit) {
                this.animateSlide();
            }
            ++this.tick;
            if (this.tick >= 100000 || this.tick >= limit) {
                this.dismissMessage();
                this.tick = 0;
                this.controller.advance();
                return;
            }
        }
        if (this.tick < limit) {
            this.drawSlide(graphics);
        }
    }

    /**
     * HUD: a 176 by 16 bar with both crests and the score, the clock or half text alternating
     * every 20 frames, and the mode name; the minimap in open play; and a name plate for the
     * controlled piece with a card marker when it has cards.
     */
    public final void drawHud(Graphics graphics) {
        graphics.setColor(13638957);
        graphics.fillRoundRect(0, 0, 176, 16, 4, 4);
        graphics.setColor(4259857);
        graphics.fillRoundRect(70, 2, 35, 12, 4, 4);
        this.sprites[3].setFrame(super.canvas.getTeamIds()[0]);
        this.sprites[3].setOffset(this.scoreOrigin[0], this.scoreOrigin[1]);
        this.sprites[3].paint(graphics);
        this.sprites[3].setFrame(super.canvas.getTeamIds()[1]);
        // The second crest is right-aligned within the 58-pixel span starting at scoreOrigin[0]. The
        // score text fills the gap between the two crests.
        this.sprites[3].setOffset(this.scoreOrigin[0] + 58 - this.sprites[3].width, this.scoreOrigin[1]);
        this.sprites[3].paint(graphics);
        this.drawScoreText(graphics, this.scoreOrigin[0] + this.sprites[3].width, this.scoreOrigin[1] + this.sprites[3].height / 2, 58 - 2 * this.sprites[3].width);
        String title = this.controller.clockText;
        // sequenceNo % 40 / 20 is 0 for the first 20 of every 40 frames, so the blink text
        // alternates with the title every 20 frames.
        if (this.controller.isBlinking() && sequenceNo % 40 / 20 == 0) {
            title = this.controller.halfText;
        }
        this.font.drawString(graphics, title, (super.canvas.getWidth() - this.font.stringWidth(title)) / 2, 1);
        this.font.drawString(graphics, GameCanvas2.modeNames[this.matchMode], super.canvas.getWidth() - this.hudMargin - this.font.stringWidth(GameCanvas2.modeNames[this.matchMode]), 1);
        if (this.controller.state == 11) {
            this.drawMap(graphics, this.mapBounds[0], this.mapBounds[1], this.mapBounds[2], this.mapBounds[3]);
        }
        if (!this.paused) {
            Piece piece = null;
            if (this.controller.state == 11) {
                if (this.selected != -1) {
                    piece = this.pieces[this.selected];
                }
            } else if (this.controller.state == 14){
                if (this.userKeeperHolds) {
                    piece = this.keepers[0];
                }
            } else if (this.controller.state == 20 || this.controller.state == 28) {
                // During set pieces only side-0 pieces 0..9 get a name plate.
                if (this.focusIndex >= 0 && this.focusIndex <= 9) {
                    piece = this.pieces[this.focusIndex];
                }
            } else if ((this.controller.state == 21 || this.controller.state == 42 || this.controller.state == 43) && this.getTargetPiece().side == 1) {
                piece = this.keepers[0];
            }

            if (piece != null) {
                String text = new StringBuffer().append(piece.getLabel(2)).append(" ").append(piece.number).toString();
                int width = this.font.stringWidth(text) + 2 * (this.sprites[2].width + 2);
                for (int k = 0; k < 2; ++k) {
                    this.sprites[2].setOffset(super.canvas.getWidth() - width + k * (width - this.sprites[2].width), super.canvas.getHeight() - this.sprites[2].height);
                    this.sprites[2].paint(graphics);
                }
                graphics.setColor(2380554);
                graphics.fillRect(super.canvas.getWidth() - width + this.sprites[2].width, super.canvas.getHeight() - this.sprites[2].height, width - 2 * this.sprites[2].width, this.sprites[2].height);
                this.font.drawString(graphics, text, super.canvas.getWidth() - width + this.sprites[2].width + 2, super.canvas.getHeight() - (this.sprites[2].height + this.font.getHeight()) / 2);
                if (piece.getCards() == 1) {
                    graphics.setColor(16776960);
                    graphics.fillRect(super.canvas.getWidth() - this.cardMarkerSize[0], super.canvas.getHeight() - this.sprites[2].height - this.cardMarkerSize[1], this.cardMarkerSize[0], this.cardMarkerSize[1]);
                } else if (piece.getCards() > 1) {
                    graphics.setColor(16711680);
                    graphics.fillRect(super.canvas.getWidth() - this.cardMarkerSize[0], super.canvas.getHeight() - this.sprites[2].height - this.cardMarkerSize[1], this.cardMarkerSize[0], this.cardMarkerSize[1]);
                }
            }
        }
    }

    /**
     * The score is centred in width, in the same team order as the crests.
     */
    private void drawScoreText(Graphics graphics, int x, int y, int width) {
        String scoreText;
        if (super.canvas.getTeamIds()[0] == 0) {
            scoreText = new StringBuffer().append(super.canvas.scores[0]).append(":").append(super.canvas.scores[1]).toString();
        } else {
            scoreText = new StringBuffer().append(super.canvas.scores[1]).append(":").append(super.canvas.scores[0]).toString();
        }
        this.font.drawString(graphics, scoreText, x + (width - this.font.stringWidth(scoreText)) / 2, y - this.font.getHeight() / 2);
    }

    // Looks up the target's and the holder's places in the sorted order and, when only
    // the other side stands between them, switches to state 22.
    private boolean checkOffside(Piece piece, int target, boolean probeOnly) {
        // The sort lets draw slots stand for depth order.
        this.sortByHeight();
        // Side-0 target: he is offside when no side-1 piece sits at a lower slot than his, and at
        // least one sits between him and the holder.
        if (target <= 9 && piece.attackDirection == 1) {
            int targetSlot = this.order.length - 1;
            int holderSlot = this.order.length - 1;
            for (int k = targetSlot; k >= 0; --k) {
                if (this.order[k] == target) {
                    targetSlot = k;
                }
                if (this.order[k] != this.ball.index) continue;
                holderSlot = k;
            }
            // For side 0 a target slot below the holder's means the target is deeper toward z 0.
            if (targetSlot < holderSlot) {
                boolean left = false;
                if (targetSlot > 0) {
                    for (int k = targetSlot - 1; k >= 0; --k) {
                        if (this.order[k] <= 9) continue;
                        left = true;
                    }
                } else {
                    left = false;
                }
                boolean mid = false;
                for (int k = holderSlot - 1; k > targetSlot; --k) {
                    if (this.order[k] <= 9) continue;
                    mid = true;
                }
                if (left == false && mid == true) {
                    this.originIndex = target;
                    this.setSelection(target, 16);
                    this.shotZone = 3;
                    this.kickChoice = -1;
                    // The time limit scales with the target's third coordinate: a coordinate of
                    // 4620 with timeLimitDepth 9240 gives 500.
                    this.timeLimit = this.pieces[target].position[2] * 1000 / this.timeLimitDepth;
                    this.resetOthers(-1);
                    this.offsideCalled = true;
                    this.controller.enterState((byte)22);
                    this.playSoundOnce((byte)6, false);
                    return false;
                }
            }
            return false;
        }
        // Side-1 target: the mirror of the test above, using higher slots; with probeOnly set, the
        // first side-0 piece between them returns true.
        if (target > 9 && piece.attackDirection == 0) {
            int targetSlot = this.order.length - 1;
            int holderSlot = this.order.length - 1;
            for (int k = targetSlot; k >= 0; --k) {
                if (this.order[k] == target) {
                    targetSlot = k;
                }
                if (this.order[k] != this.ball.index) continue;
                holderSlot = k;
            }
            if (holderSlot < targetSlot) {
                boolean right = false;
                if (targetSlot + 1 < this.order.length) {
                    for (int k = targetSlot + 1; k < this.order.length; ++k) {
                        if (this.order[k] > 9) continue;
                        right = true;
                    }
                } else {
                    right = false;
                }
                boolean mid = false;
                for (int k = targetSlot - 1; k > holderSlot; --k) {
                    if (this.order[k] > 9) continue;
                    // With probeOnly set, the first piece from 0 to 9 between holder and target
                    // returns true at once, before any state change. This is the only path that
                    // returns true.
                    if (probeOnly) {
                        return true;
                    }
                    mid = true;
                }
                if (right == false && mid == true) {
                    this.originIndex = target;
                    this.setSelection(target, 5);
                    this.shotZone = 3;
                    this.kickChoice = -1;
                    this.timeLimit = this.pieces[target].position[2] * 1000 / this.timeLimitDepth;
                    this.resetOthers(-1);
                    this.offsideCalled = true;
                    this.controller.enterState((byte)22);
                    this.playSoundOnce((byte)6, false);
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Passes from passerIndex to receiverIndex: the passer becomes holder and kicker, faces the
     * receiver, the receiver's action is set, the ball flies in mode 7 with or without an
     * interception roll, and offside is checked.
     */
    private void passBall(int passerIndex, int receiverIndex, boolean skipInterceptRoll, boolean groundPass) {
        this.kickReady = false;
        this.kickerIndex = passerIndex;
        // This must be set before checkOffside below, which compares order entries with
        // ball.index. The byte cast holds piece indices 0 to 19.
        this.ball.index = (byte)this.kickerIndex;
        this.pieces[this.kickerIndex].setAction((byte)9);
        // Facing is 1 when the piece at receiverIndex has a greater third coordinate than the new holder.
        if (this.pieces[receiverIndex].position[2] > this.pieces[this.kickerIndex].position[2]) {
            this.pieces[this.kickerIndex].setFacing((byte)1);
        } else {
            this.pieces[this.kickerIndex].setFacing((byte)0);
        }
        this.setReceiverAction(receiverIndex, this.ball.position, this.pieces[receiverIndex].position[0], true);
        this.ball.team = this.pieces[receiverIndex].side;
        if (skipInterceptRoll) {
            // Without the roll the pass never goes astray, and groundPass decides its kind.
            this.ball.passTo(this.pieces[receiverIndex], receiverIndex, groundPass, false);
        } else {
            boolean contested = this.passGoesAstray(passerIndex, this.pieces[receiverIndex].getKind(), receiverIndex, false);
            this.ball.passTo(this.pieces[receiverIndex], receiverIndex, this.pieces[receiverIndex].getKind() == 10, contested);
        }
        this.ball.setActive(false);
        this.ball.mode = 7;
        this.pieces[this.kickerIndex].frameCount += 1;
        this.checkOffside(this.pieces[receiverIndex], receiverIndex, false);
        this.playSoundOnce((byte)3, false);
    }

   /**
    * After pieces or the ball were moved, the ball goes back to its holder's feet.
    */
   private void refreshPositions() {
      if(this.ball.mode == 6 && this.ball.index > -1) {
         this.ball.follow(this.pieces[this.ball.index].position, this.pieces[this.ball.index].facing, this.pieces[this.ball.index].getKind());
      }
   }

   /**
    * After a kick by the user's side nobody of that side keeps running on the released FIRE.
    */
   private void resetFormation() {
      for(int index = 0; index < 10; ++index) {
         this.pieces[index].flagged = false;
      }
   }

   /**
    * The user's keeper holds the ball: how to throw, kick and pick the receiver.
    */
   private void drawHint(Graphics g) {
      if(this.hints == null) {
         this.hints = new String[]{super.canvas.getText("906"), super.canvas.getText("907")};
      }

      for(int index = 0; index < this.hints.length; ++index) {
         int y = super.canvas.getHeight() - super.canvas.getBarHeight() - 5 - (this.hints.length - index) * this.font.getHeight();
         this.font.drawString(g, this.hints[index], (super.canvas.getWidth() - this.font.stringWidth(this.hints[index])) / 2, y);
      }
   }
}
