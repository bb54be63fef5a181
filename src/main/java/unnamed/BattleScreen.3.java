package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {

    public static final int[] boardSize = new int[]{10200, 15400};
    public static final int[] BALL_SIZE = new int[]{2600, 844};
    public static final int[] CURSOR_SIZE = new int[]{5600, 2380};
    /**
     * Gives 7650 and 4620 on the 10200 x 15400 board. classifyZone uses them as the width and
     * depth of zone 7.
     */
    private final int[] anchorPoints = new int[]{((boardSize[0]) * 15 / 20), (boardSize[1] * 6) / 20};
    public static final int[] speedSteps = {1200, 500, 180};

    /**
     * Equals 360, twice the smallest speed step.
     */
    private static final int maxSpeed = speedSteps[2] * 2;

    public Animator opponent;
    public Piece[] pieces = new Piece[20];

    private CardSlot[] slots = new CardSlot[2];

    public Cursor cursor;
    public Controller controller;

    private int tick;
    private boolean armed2;
    private int selected;

    /**
     * Static, so it is shared across instances; chooseAction sets it to 3.
     */
    public static int actionMode = -1;

    private Sprite[] sprites;
    private int[] homePosition;
    private int level;

    private byte flags;
    public int originIndex;
    private final int[] buffer2;

    public int actionType;
    private boolean moving;
    public static int frameCount = 0;
    private int[] selection;
    private byte zoneCode;

    private boolean turnedAround;

    public int difficulty;

    private boolean dragging;
    private int extra;
    private int activeIndex2;
    private boolean cleared, alerted;
    private long startTime;
    private long durationMs;

    private boolean timing;
    private int fallbackIndex;
    private int blinkPhase;
    private int actionCount;
    private byte moveType;
    public byte actionPoints;

    private boolean highlighted, hasThreat2, gameOver;
    public Vector lostIndices, gainedIndices;

    private boolean fading;
    /**
     * Indexed by soundId.
     */
    public static final String[] soundFiles = {
            "c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav", "s.wav", "ch2.wav", "e.mid"
    };

    private boolean aiDone;
    public SoundPlayer audio;

    private int[] gaugeBounds;
    private int[] previousPositions, currentPositions;
    private boolean cancelled;
    private boolean introShown;
    private boolean finished;
    private boolean chosen;
    private boolean charging;
    private int holdWindow;
    private int baseY;

    public final void drawBar(final Graphics g, final int progress) {
        int fillWidth = 0;
        final int half = gaugeBounds[2] / 2;
        g.setColor(13747456);
        g.fillRect(gaugeBounds[0], gaugeBounds[1], half, gaugeBounds[3]);
        g.setColor(14297090);
        g.fillRect(gaugeBounds[0] + half, gaugeBounds[1], gaugeBounds[2] - half, gaugeBounds[3]);
        g.setColor(0);
        g.drawRect(gaugeBounds[0], gaugeBounds[1], gaugeBounds[2], gaugeBounds[3]);
        // The clip width scales with progress, so 103 wide at 50 gives 51 and the dark fill covers
        // only that part. The clip is left narrowed.
        g.setClip(gaugeBounds[0], gaugeBounds[1], gaugeBounds[2] * progress / 100, gaugeBounds[3]);
        g.setColor(6906368);
        g.fillRect(gaugeBounds[0], gaugeBounds[1], half, gaugeBounds[3]);
        g.setColor(7214337);
        g.fillRect(gaugeBounds[0] + half, gaugeBounds[1], gaugeBounds[2] - half, gaugeBounds[3]);
    }

    public final void drawTimerBar(final Graphics g, final int x0, final int y0) {
        if (timing && durationMs > 0L) {
            // Elapsed time is capped at durationMs, so progress is at most 100, and the durationMs
            // > 0 test keeps the division defined. 350 ms of 700 gives 50.
            final int progress = (int) (Math.min(durationMs, System.currentTimeMillis() - startTime) * 100L / durationMs);
            // The gauge is 103 x 10, placed 17 px from the right edge and sprites[2]'s height plus
            // 27 px above the bottom.
            gaugeBounds[0] = super.canvas.getWidth() - 103 - 17;
            gaugeBounds[1] = super.canvas.getHeight() - sprites[2].height - 10 - 17;
            gaugeBounds[2] = 103;
            gaugeBounds[3] = 10;
            // Only durations of 700 and 1000 ms draw a gauge.
            if (durationMs == 700L) {
                drawBar(g, progress);
            } else if (durationMs == 1000L) {
                drawArrowButtons(g);
                drawPowerGauge(g, progress);
            }
            // Restores the full-screen clip that drawBar left narrowed.
            g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
        }
    }

    /**
     * Returns the squared distance when translate lies on side's half relative to cursorPos (side
     * 0: z >=, 1: z <=, 2: x <=, 3: x >=) and inside the cone set by paratrooper. For sides 0 and
     * 1 that means dz*p[0] >= dx*p[1]. dx 300 and dz 400 give 250000. Otherwise underCursor
     * returns MAX_VALUE so it never wins a minimum, else 0.
     */
    private int moveCost(final int[] translate, final int[] cursorPos, final int side, final int[] paratrooper, final boolean underCursor) {
        int pixelDiff = 0;
        int action = 0;
        if ((side == 0 && translate[2] >= cursorPos[2]) || (side == 2 && translate[0] <= cursorPos[0]) || (side == 3 && translate[0] >= cursorPos[0]) || (side == 1 && translate[2] <= cursorPos[2])) {
            pixelDiff = Math.abs(translate[0] - cursorPos[0]);
            action = Math.abs(translate[2] - cursorPos[2]);
            if (((side == 0 || side == 1) && action * paratrooper[0] - pixelDiff * paratrooper[1] >= 0) || ((side == 2 || side == 3) && pixelDiff * paratrooper[0] - action * paratrooper[1] >= 0)) {
                return pixelDiff * pixelDiff + action * action;
            }
        }
        if (underCursor) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    /**
     * level is the band of effectiveY, 15400/6 = 2566 units each, clamped to 1..4, so y 7000 gives
     * 2. The local shadows the field level, which stays unchanged. After the ±1, a speed can be 0
     * or 5.
     */
    private void adjustSpeeds(final byte playerIndex, final int effectiveY) {
        int level;
        if ((level = effectiveY / (boardSize[1] / 6)) > 4) {
            level = 4;
        } else if (level < 1) {
            level = 1;
        }
        int pieceSpeed = 0;
        // All 20 pieces must be non-null.
        for (int i = 0; i < 20; ++i) {
            if (this.pieces[i].movePhase == 0) {
                if ((playerIndex == 0 && this.pieces[i].side == 0) || (playerIndex == 1 && this.pieces[i].side == 0)) {
                    pieceSpeed = level + 1;
                } else {
                    pieceSpeed = level - 1;
                }
            } else if (this.pieces[i].movePhase == 1) {
                pieceSpeed = level;
            } else if (this.pieces[i].movePhase == 2) {
                if ((playerIndex == 0 && this.pieces[i].side == 0) || (playerIndex == 1 && this.pieces[i].side == 0)) {
                    pieceSpeed = level - 1;
                } else {
                    pieceSpeed = level + 1;
                }
            }
            this.pieces[i].setSpeed(pieceSpeed);
        }
        slots[0].clear();
        slots[1].clear();
        sortByHeight();
        refreshPositions();
    }

    /**
     * Searches i..lastloop inclusive and skips done pieces. If none qualifies, activeIndex2 and
     * difficulty keep their old values. The second pass measures from the chosen piece after it
     * has moved.
     */
    public final void findNearest(final int i, final int lastloop, final int[] cursorPos) {
        int min = Integer.MAX_VALUE;
        int dist = 0;
        for (int j = i; j <= lastloop; ++j) {
            if (!this.pieces[j].done && (dist = this.cursor.distanceBetween(this.pieces[j].position, cursorPos)) < min) {
                min = dist;
                this.activeIndex2 = j;
            }
        }
        min = Integer.MAX_VALUE;
        if (this.turnedAround) {
            this.pieces[this.activeIndex2].setPosition(this.homePosition);
        } else {
            this.pieces[this.activeIndex2].setPosition(cursorPos);
        }
        for (int j = i; j <= lastloop; ++j) {
            if (!this.pieces[j].done && j != this.activeIndex2 && (dist = this.cursor.distanceBetween(this.pieces[j].position, this.pieces[this.activeIndex2].position)) < min) {
                min = dist;
                this.difficulty = j;
            }
        }
    }

    private void chooseMoveCode() {
        if (level == 3) {
            pieces[activeIndex2].setAction((byte) 24);
        } else
            pieces[activeIndex2].setAction((byte) 25);
        flags = pieces[activeIndex2].getAction();
    }

    /**
     * moveType is 1 when cursor.index is 0..9. adjustSpeeds reads cursor.position[2] before the
     * cursor moves home, so speeds follow where the turn began.
     */
    public final void startTurn() {
        cursor.type = 0;
        this.moveType = (byte) ((cursor.index <= 9) ? 1 : 0);
        adjustSpeeds(moveType, cursor.position[2]);
        cursor.setPosition(homePosition);
        activeIndex2 = findTarget(moveType, this.cursor.position, 0, 0);
        pieces[activeIndex2].setPosition(homePosition);
        cursor.index = (byte) activeIndex2;
        cursor.zone = pieces[activeIndex2].side;

        dragging = true;
        turnedAround = false;
        cleared = true;
        alerted = false;

        refreshPositions();

        // updateTarget flips this to 0 before searching.
        blinkPhase = 1;
        updateTarget();
        extra = 0;

        chooseMoveCode();

        // moveType 1 resolves at once, while moveType 0 sends 35.
        if (moveType == 0) {
            controller.send((byte) 35);
        } else {
            executeMove();
        }
    }

    /**
     * Toggles blinkPhase between 0 and 1. The values 2 and -1 set by markBusy and chooseAction map
     * to 1 and 0.
     */
    private void updateTarget() {
        blinkPhase = (blinkPhase + 1) % 2;
        difficulty = findTarget(moveType, cursor.position, 100, blinkPhase);
        fallbackIndex = difficulty;
    }

    private void executeMove() {
        actionCount = 1;
        if (moveType == 1) {
            lockTarget(difficulty, cursor.position, pieces[difficulty].position[0], true);
            cursor.setSide(pieces[difficulty].team, this.level);
            // Action 25 becomes 20. Anything else, including 24, becomes 23.
            if (pieces[this.activeIndex2].getAction() == 25) {
                pieces[this.activeIndex2].setAction((byte) 20);
            } else
                pieces[this.activeIndex2].setAction((byte) 23);
            controller.send((byte) 27);
        } else {
            resetOthers(-1);
            this.selected = this.activeIndex2;
            for (int i = 0; i < 20; i++) {
                if (i != this.activeIndex2 && i != this.difficulty) {
                    pieces[i].setAction((byte) 0);
                }
            }
            cursor.setSide(pieces[this.activeIndex2].team, this.level);
            controller.send((byte) 27);
        }
    }

    /**
     * A mover from pieces 0..9 picks among 10..19, and the reverse. originIndex must hold a valid
     * index on entry: its position is copied first, then it is set to -1, so it must be set again
     * before the next call.
     */
    public final void computerMove(final int i) {
        cursor.type = 0;
        int lastloop, dir;
        int flag;
        if (i <= 9) {
            lastloop = 19;
            flag = 10;
            dir = 1;
        } else {
            lastloop = 9;
            flag = 0;
            dir = 0;
        }
        final int[] cursorPos = new int[3];
        // The copy keeps the origin point fixed while pieces are moved below.
        System.arraycopy(pieces[this.originIndex].position, 0, cursorPos, 0, cursorPos.length);
        adjustSpeeds((byte) dir, cursorPos[2]);
        int index = -1;
        this.originIndex = index;
        findNearest(flag, lastloop, cursorPos);
        cursor.index = (byte) this.activeIndex2;
        cursor.zone = pieces[this.activeIndex2].side;
        cursor.type = 6;
        cursor.setPosition(pieces[this.activeIndex2].position);
        refreshPositions();
        if (i <= 9) {
            pieces[this.activeIndex2].setAction((byte) 9);
            lockTarget(difficulty, cursor.position, pieces[this.difficulty].position[0], true);

            final boolean hit = canAttack(this.activeIndex2, pieces[this.difficulty].getAction(), this.difficulty, false);
            cursor.placeCard(pieces[this.difficulty], this.difficulty, pieces[this.difficulty].getAction() == 10, hit);
            pieces[this.activeIndex2].attacks += 1;
            cursor.setActive(false);
            cursor.type = 7;
            controller.send((byte) 11);
        } else {
            resetOthers(-1);
            this.selected = this.activeIndex2;
            setSelection(i, this.activeIndex2);
            restartLevel();
        }
        frameCount = 0;
        moving = false;
    }

    /**
     * Returns true on success. A success against a side-0 target also makes that target selected.
     * For action 10 the attack fails while 50 + rollChance(10)/2 >= roll: a chance of 40 gives 70,
     * so rolls up to 70 fail. Other actions fail while rollChance(10)*3/4 >= roll, so 40 gives 30.
     * Action 10 from a slot always fails.
     */
    private boolean canAttack(final int attacker, final byte action, final int target, final boolean fromSlot) {

        final int roll = GameCanvas2.nextRandom(100);
        if (action == 10) {
            if (!fromSlot) {
                if (50 + pieces[attacker].rollChance(10) / 2 >= roll) {
                    return false;
                }
                if (pieces[target].side == 0) {
                    this.selected = target;
                }
                return true;
            } else {
                return false;
            }
        } else {
            int threshold;
            if (!fromSlot) {
                threshold = this.pieces[attacker].rollChance(10) * 3 / 4;
            } else {
                // With fromSlot, attacker indexes slots, so it must be 0 or 1.
                threshold = this.slots[attacker].rollChance(10) * 3 / 4;
            }
            if (threshold >= roll) {
                return false;
            }
            if (this.pieces[target].side == 0) {
                this.selected = target;
            }
            return true;
        }
    }

    public final void setSelection(final int selectedIndex, final int targetIndex) {
        this.selection[0] = selectedIndex;
        this.selection[1] = targetIndex;
    }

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
     * 1275..8925 and z <= 4620 (owner 1) or z >= 10780 (owner 0). Anything else is 11. cursor.type
     * ends as 6 for zones 6 and 7, and 0 otherwise.
     */
    public final byte classifyZone() {
        final int targetIndex = this.getTargetIndex();
        resetOthers(-1);
        cursor.type = 0;
        if (this.pieces[targetIndex].position[0] >= (BattleScreen.boardSize[0] - BattleScreen.CURSOR_SIZE[0]) / 2 && this.pieces[targetIndex].position[0] <= BattleScreen.boardSize[0] - (BattleScreen.boardSize[0] - BattleScreen.CURSOR_SIZE[0]) / 2 && ((this.pieces[targetIndex].position[2] <= BattleScreen.CURSOR_SIZE[1] && this.pieces[targetIndex].owner == 1) || (this.pieces[targetIndex].position[2] >= BattleScreen.boardSize[1] - BattleScreen.CURSOR_SIZE[1] && this.pieces[targetIndex].owner == 0))) {
            cursor.type = 6;
            return this.zoneCode = 6;
        }
        if (this.pieces[targetIndex].position[0] >= (BattleScreen.boardSize[0] - this.anchorPoints[0]) / 2 && this.pieces[targetIndex].position[0] <= BattleScreen.boardSize[0] - (BattleScreen.boardSize[0] - this.anchorPoints[0]) / 2 && ((this.pieces[targetIndex].position[2] <= this.anchorPoints[1] && this.pieces[targetIndex].owner == 1) || (this.pieces[targetIndex].position[2] >= BattleScreen.boardSize[1] - this.anchorPoints[1] && this.pieces[targetIndex].owner == 0))) {
            cursor.type = 6;
            return this.zoneCode = 7;
        }
        return this.zoneCode = 11;
    }

    /**
     * Compares currentPositions with previousPositions, reading both as 11 entries with values
     * 0..21 (counts has 22 cells). A value at the same index is unchanged. A value found at
     * another index is a swap. A value present on only one side is new or dropped.
     */
    public final void rearrangePieces() {
        lostIndices.removeAllElements();
        gainedIndices.removeAllElements();
        final Vector vector = new Vector();
        final byte[] counts = new byte[22];
        for (int i = 0; i < this.currentPositions.length; ++i) {
            ++counts[currentPositions[i]];
        }
        // a position taken twice means the layout is not valid yet
        for (int j = 0; j < counts.length; ++j) {
            if (counts[j] > 1) {
                // Returning here leaves lostIndices and gainedIndices empty and previousPositions
                // untouched, so the next call compares against the same old layout.
                return;
            }
        }
        for (int k = 0; k < 11; ++k) {
            int lostCount = 0;
            for (int l = 0; l < 11; ++l) {
                // A match at l == k is skipped, so only a value that moved to another index starts
                // a swap.
                if (currentPositions[k] == previousPositions[l] && k != l) {
                    int found = 0;
                    // If a queued pair already has current[k] as its second entry, it covers this
                    // exchange, so each two-way swap is queued once.
                    for (int n = 0; n < vector.size(); ++n) {
                        final int[] pair = (int[]) vector.elementAt(n);
                        if (pair[1] == currentPositions[k]) {
                            found = 1;
                            break;
                        }
                    }
                    if (found == 0) {
                        vector.addElement(new int[]{currentPositions[k], previousPositions[k]});
                    }
                    break;
                }
                if (currentPositions[k] != previousPositions[l]) {
                    ++lostCount;
                }
            }
            // Eleven mismatches mean currentPositions[k] appears nowhere in previousPositions.
            if (lostCount == 11) {
                lostIndices.addElement(new Integer(currentPositions[k]));
            }
            int gainedCount = 0;
            for (int n2 = 0; n2 < 11; ++n2) {
                if (previousPositions[k] == currentPositions[n2] && k != n2) {
                    break;
                }
                if (previousPositions[k] != currentPositions[n2]) {
                    ++gainedCount;
                }

            }
            // Likewise, previousPositions[k] appears nowhere in currentPositions. With distinct
            // values on both sides the two lists end up equal in length, and the pairing below
            // relies on that.
            if (gainedCount == 11) {
                gainedIndices.addElement(new Integer(previousPositions[k]));
            }
        }
        for (int n3 = 0; n3 < vector.size(); ++n3) {
            final Object emptyPair = null;
            final int[] swap;
            // Value 10 stands for slots[0] rather than a piece. When exactly one side is 10, the
            // slot takes the other piece.
            if ((swap = (int[]) vector.elementAt(n3))[0] == 10 && swap[1] != 10) {
                slots[0].setCard(pieces[swap[1]]);
            } else if (swap[0] != 10 && swap[1] == 10) {
                slots[0].setCard(pieces[swap[0]]);
            } else {
                pieces[swap[0]].engage(pieces[swap[1]]);
                final int[] firstPos = new int[3];
                final int[] secondPos = new int[3];
                // Both positions are copied before either piece is moved, so the exchange never
                // reads a position that was already overwritten.
                System.arraycopy(pieces[swap[0]].position, 0, firstPos, 0, firstPos.length);
                System.arraycopy(pieces[swap[1]].position, 0, secondPos, 0, secondPos.length);
                pieces[swap[0]].setPosition(secondPos);
                pieces[swap[1]].setPosition(firstPos);
            }
        }
        // At most three changes are applied, and each set usedFlags entry uses one up. With one
        // flag set, only the first two new values are applied.
        int freeSlots = 3;
        for (int n5 = 0; n5 < GameCanvas2.usedFlags.length; ++n5) {
            if (GameCanvas2.usedFlags[n5]) {
                --freeSlots;
            }
        }
        for (int n6 = 0; n6 < Math.min(freeSlots, lostIndices.size()); ++n6) {
            introShown = true;
            final Object emptyChange = null;
            final int[] change = {(Integer) lostIndices.elementAt(n6), (Integer) gainedIndices.elementAt(n6)};
            // The dropped value indexes usedFlags and pieces, and the new value indexes the canvas
            // unit tables.
            GameCanvas2.usedFlags[change[1]] = true;
            final GameCanvas2 gameCanvas2 = (GameCanvas2) super.canvas;
            final GameCanvas2 gameCanvas;
            final int[] computeBounds = (gameCanvas = gameCanvas2).computeBounds(gameCanvas2.unitPositions[change[0]], gameCanvas.unitSizes[change[0]]);
            if (change[1] == 10) {
                slots[0].setCard(computeBounds, gameCanvas.facings[change[0]]);
            } else {
                pieces[change[1]].setCard(computeBounds, gameCanvas.facings[change[0]]);
            }
        }
        // Saving the layout makes the next call report only changes made after this one.
        System.arraycopy(this.currentPositions, 0, this.previousPositions, 0, this.previousPositions.length);
        vector.removeAllElements();
        cancelled = true;
    }

    private void prepareCapture(final boolean ignored) {
        opponent.mode = 1;
        lockTarget(difficulty, cursor.position, pieces[difficulty].position[0], true);
        cursor.placeAt(pieces[difficulty].position, difficulty);
        pieces[activeIndex2].attacks += 1;
        cursor.setActive(false);
        cursor.type = 7;
        if (pieces[difficulty].side == 0) {
            selected = difficulty;
        }
        controller.send((byte) 11);
        playSoundOnce((byte) 8, false);
    }

    private void markBusy() {
        if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43) {
            blinkPhase = 2;
        }
    }

    /**
     * Returns 1 or 2 (x at or below, or above, 5100) when the cursor is within 1000 of the piece's
     * limit in the far zone. These rise to 6 or 5 within edgeMargin of the end line, which also
     * sets the static actionMode to 3. Otherwise returns 0 when z <= 4620 (owner 1) or z >= 10780
     * (others), else 3.
     */
    private byte chooseAction(final int index) {
        int result = 0;
        int edgeMargin = 500;
        if (charging) {
            // Charging doubles the edge margin from 500 to 1000.
            edgeMargin = 1000;
        }
        if (pieces[index].owner == 1) {
            if (cursor.position[2] < getLowerLimit(pieces[index].kind) + 1000 && cursor.zone == 0 && pieces[index].lastPos[0] <= BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (cursor.position[2] <= edgeMargin) {
                    actionMode = 3;
                    result = 6;
                } else {
                    result = 1;
                }
            } else if (cursor.position[2] < getLowerLimit(pieces[index].kind) + 1000 && cursor.zone == 0 && pieces[index].lastPos[0] > BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (cursor.position[2] <= edgeMargin) {
                    actionMode = 3;
                    result = 5;
                } else {
                    result = 2;
                }
            } else if (cursor.position[2] <= BattleScreen.boardSize[1] * 3 / 10) {
                markBusy();
                result = 0;
            } else {
                if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43) {
                    blinkPhase = -1;
                }
                result = 3;
            }
        } else {
            if (cursor.position[2] >= getUpperLimit(pieces[index].kind) - 1000 && cursor.zone == 1 && pieces[index].lastPos[0] <= BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (cursor.position[2] >= BattleScreen.boardSize[1] - edgeMargin) {
                    actionMode = 3;
                    result = 6;
                } else {
                    result = 1;
                }
            } else if (cursor.position[2] >= getUpperLimit(pieces[index].kind) - 1000 && cursor.zone == 1 && pieces[index].lastPos[0] >= BattleScreen.boardSize[0] / 2) {
                markBusy();
                if (cursor.position[2] >= BattleScreen.boardSize[1] - edgeMargin) {
                    actionMode = 3;
                    result = 5;
                } else {
                    result = 2;
                }
            } else if (cursor.position[2] >= BattleScreen.boardSize[1] * 7 / 10) {
                markBusy();
                result = 0;
            } else {
                if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43) {
                    blinkPhase = -1;
                }
                result = 3;
            }
        }
        return (byte) result;
    }

    /**
     * The unhighlighted types are the highlighted ones plus 3. actionPoints 5 and 6 set types 9
     * and 8 and set chosen. Other values outside 0, 1, 2, 5 and 6 leave actionType unchanged.
     */
    public final byte pickDirection(final int index) {
        if (actionPoints == 0) {
            if (pieces[index].kind == 0 || pieces[index].kind == 1) {
                pieces[index].setFacing((byte) 0);
                if (highlighted) {
                    actionType = GameCanvas2.nextRandom(3);
                } else {
                    actionType = GameCanvas2.nextRandom(3) + 3;
                }
            } else if (pieces[index].kind == 2) {
                if (highlighted) {
                    actionType = 2;
                } else {
                    actionType = 5;
                }
            } else {
                if (highlighted) {
                    actionType = 0;
                } else {
                    actionType = 3;
                }
            }
        } else if (actionPoints == 1) {
            if (highlighted) {
                actionType = 0;
            } else {
                actionType = 3;
            }
        } else if (actionPoints == 2) {
            if (highlighted) {
                actionType = 2;
            } else {
                actionType = 5;
            }
        } else if (actionPoints == 6) {
            actionType = 8;
            chosen = true;
        } else if (actionPoints == 5) {
            actionType = 9;
            chosen = true;
        }
        return actionPoints;
    }

    public final void playSoundOnce(final byte soundId, final boolean flag) {
        playSound(soundId, flag, 1);
    }

    /**
     * Only soundId 3 plays, and only in fastMode, once. flag and count have no effect, so other
     * ids such as 5 and 8 stay silent.
     */
    public final void playSound(final byte soundId, final boolean flag, final int count) {
        if (((GameCanvas2) super.canvas).fastMode && soundId == 3) {
            audio.play(BattleScreen.soundFiles[soundId], 1);
        }
    }

    /**
     * The capturing piece lands beyond piece, half their gap further from capture. Capture x 1000
     * and piece x 3000 give 4000. Only x and z change; y stays at piece's value. Division
     * truncates toward zero.
     */
    private void moveHalfway(final Piece capture, final Piece piece) {
        final int[] position = new int[3];
        System.arraycopy(piece.position, 0, position, 0, position.length);
        position[0] += (piece.position[0] - capture.position[0]) / 2;
        position[2] += (piece.position[2] - capture.position[2]) / 2;
        capture.moveTo(position);
        playSoundOnce((byte) 5, false);
    }

    private void computeOffsetY() {
        // Equals baseY at z 0 and falls linearly to 0 at z 6160, going negative beyond it. baseY
        // 100 and z 3080 give 50. Multiplying before dividing keeps precision.
        this.holdWindow = this.baseY - pieces[this.selected].position[2] * this.baseY / (boardSize[1] * 2 / 5);
    }

    public final void resume() {
        super.resume();
        if (!controller.ready) {
            controller.refresh();
        }
    }

    public final void handleInput() {
        // This check comes first, so state 1 shows the idle message even when armed2 is false.
        if (controller.state == 1) {
            showMessage(-7, GameCanvas2.idleMessage);
            return;
        }
        if (!armed2) {
            showMessage(-6, GameCanvas2.busyMessage);
            return;
        }
    }

}
