package unnamed;

import javax.microedition.lcdui.Display;

public final class BattleScreen extends BaseScreen {

    /**
     * Index 0 bounds position[0] and index 1 bounds position[2] (depth) throughout this class.
     */
    public static final int[] boardSize = {10200, 15400};
    public static final int[] speedSteps = {1200, 500, 180};
    /**
     * 180 * 2 = 360.
     */
    private static final int maxSpeed = BattleScreen.speedSteps[2] * 2;
    private int pendingOffset = 0;
    private BottomBar bottomBar;
    public Animator opponent;
    public Piece[] pieces = new Piece[20];
    private CardSlot[] slots = new CardSlot[2];
    public Cursor cursor;
    public Controller controller;
    private int tick;
    private boolean paused;
    private int selected;
    private final int[] colors;
    private int[] blockerIds;
    public int originIndex;
    private final int[] buffer2;
    private int hoverCount;
    public int actionType;
    private int leaderIndex;
    private boolean guardActive;
    private boolean canMove;
    public static int frameCount = 0;
    private int stage;
    public int difficulty;
    private int extra;
    private int activeIndex2;
    private boolean turnDone;
    private int frameCount2;
    private boolean needRetarget;
    private boolean bonusReady;
    private int attackCount;
    private boolean needReroute;
    private int counter;
    private boolean jumping;
    private int lastTarget;
    private boolean frozen;
    private int[] pair;
    private long startTime;
    private boolean timing;
    private boolean fastMode;
    private byte shotType;
    private int fallbackIndex;
    private int blinkPhase;
    private boolean hitPending;
    private boolean hitDone;
    private boolean blocked;
    private int actionCount;
    private boolean specialFound;
    private int currentIndex;
    public byte actionPoints;
    private boolean forceEnd;
    private boolean capturing;
    private boolean fireRequested;
    private boolean fading;
    private boolean aiDone;
    private boolean cancelled;
    private boolean introShown;
    private int introTicks;
    private int timeLimit;
    private boolean pendingReset;
    private boolean chosen;
    private boolean charging;
    private final int costScale;
    private boolean hasSecondary;
    private boolean ended;
    private boolean armed;
    private int bestScore;
    private int cursorX;
    private int rollCount;
    private int bonusMultiplier;
    private boolean canSkip;
    private boolean canRetreat;

    // Resolves an attack of one piece on another by facing, distance and a random roll; true on a hit.
    private boolean tryEngage(Piece attacker, Piece target, int attackerIndex, int targetIndex, boolean ranged) {
        int roll = GameCanvas2.random(100);
        int chance = 0;
        int range;
        int hitChance;
        if (ranged) {
            // Ranged base is 40 and melee base is 20, plus 0.7 of the attacker's skill minus half
            // the target's. For example, skills 60 against 40 give 40 + (60 - 20) * 0.7 = 68
            // ranged or 48 melee. The result can go below 0 or above 100.
            hitChance = (int) (40.0 + (attacker.getSkill(10) - (target.getSkill(10) / 2)) * 0.7);
            // Only ranged attacks carry the bestScore fallback. For melee, chance stays 0, so the
            // forceEnd branches below never fire.
            chance = bestScore;
            range = 275;
        } else {
            hitChance = (int) (20.0 + (attacker.getSkill(10) - (target.getSkill(10) / 2)) * 0.7);
            range = 350;
        }
        if (target.facing == 0) {
            // Facings 0 and 1 are checked along the depth axis (position[2]), and facings 2 and up
            // along position[0]. An attacker facing the opposite way inside the range always hits,
            // without a roll.
            if (attacker.position[2] <= target.position[2] + range) {
                if (attacker.facing == 1) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                if (hitChance > roll) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                // A missed roll inside the range can still end the exchange by a second,
                // independent roll against chance.
                if (chance != 0 && chance >= GameCanvas2.random(100)) {
                    forceEnd = true;
                }
            } else {
                // Out of range, a ranged attacker with a nonzero chance always ends the exchange,
                // with no roll.
                if (chance != 0) {
                    checkHitChance(targetIndex);
                    forceEnd = true;
                }
            }
        } else if (target.facing == 1) {
            if (attacker.position[2] >= target.position[2] - range) {
                if (attacker.facing == 0) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                if (hitChance > roll) {
                    applyHit(attacker, target, attackerIndex);
                    return true;
                }
                if (chance != 0 && chance >= GameCanvas2.random(100)) {
                    forceEnd = true;
                }
            } else {
                if (chance != 0) {
                    checkHitChance(targetIndex);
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
                    if (hitChance > roll) {
                        applyHit(attacker, target, attackerIndex);
                        return true;
                    }
                    if (chance != 0 && chance >= GameCanvas2.random(100)) {
                        forceEnd = true;
                    }
                } else {
                    if (chance != 0) {
                        checkHitChance(targetIndex);
                        forceEnd = true;
                    }
                }
            } else {
                if (attacker.position[0] >= target.position[0] - range) {
                    if (attacker.facing == 2) {
                        applyHit(attacker, target, attackerIndex);
                        return true;
                    }
                    if (hitChance > roll) {
                        applyHit(attacker, target, attackerIndex);
                        return true;
                    }
                    if (chance != 0 && chance >= GameCanvas2.random(100)) {
                        forceEnd = true;
                    }
                } else {
                    if (chance != 0) {
                        checkHitChance(targetIndex);
                        forceEnd = true;
                    }
                }
            }
        }
        // forceEnd is a field that this method sets but never clears, so a value still true from
        // an earlier call also puts the target into state 26 here. Only resetTurn clears it, and
        // only while capturing.
        if (forceEnd) {
            target.setState((byte) 26);
            target.stateTimer++;
            setSelection(targetIndex, (int) cursor.holder);
        }
        return false;
    }

    private int findClosestUnit(int i, int[] npos, int key, int stage) {
        // key is a plain distance and is squared to match distanceSquared. key 100 skips every
        // piece within 100 units, and key 0 skips only a piece at exactly the same point.
        return findUnitWithin(i, npos, key * key, stage);
    }

    // Nearest active piece of the given team farther than max; each extra stage skips the next closest.
    private int findUnitWithin(int i, int[] npos, int max, int stage) {
        // Starts at the squared board depth, 15400 * 15400 = 237,160,000, which still fits in an
        // int. Returns -1 when no piece of team i lies beyond max.
        int min = boardSize[1] * boardSize[1];
        int foundKey = -1;
        int dis = 0;

        for (int j = 0; j < pieces.length; j++) {
            if (pieces[j].inactive || pieces[j].team != i) {
                continue;
            }
            dis = cursor.distanceSquared(pieces[j].position, npos);
            if (dis < min && dis > max) {
                min = dis;
                foundKey = j;
            }
        }
        if (stage <= 0) {
            return foundKey;
        }
        // Each recursion uses the last distance found as the new lower bound. Stage 1 therefore
        // returns the second-nearest piece, and -1 once the candidates run out.
        return findUnitWithin(i, npos, min, stage - 1);
    }

    private void pickNearestTarget() {
        // Only pieces 0 to 9 are searched, and the piece at frameCount2 is skipped. If none
        // qualify, selected keeps its old value.
        int shortest = Integer.MAX_VALUE;
        int dis = 0;
        int[] ret = {0, 0, 0};
        if (cursor.mode == 7 || cursor.mode == 6) {
            // ret refers to the cursor's own position array. Outside modes 6 and 7 the distance is
            // measured from the origin.
            ret = cursor.position;
        }

        for (int i = 0; i < 10; i++) {
            if (pieces[i].inactive || frameCount2 == i) {
                continue;
            }
            dis = cursor.distanceSquared(ret, pieces[i].position);
            if (dis - shortest < 0) {
                shortest = dis;
                selected = i;
            }
        }
    }

    private boolean shouldRetarget() {
        // Checked only on every 10th frame, and only while a piece holds the cursor (mode 6) and a
        // target is selected.
        if (frameCount % 10 != 0 || selected == -1 || cursor.mode != 6) {
            return false;
        }
        // Retargets once the holder is 750 or more units deeper than the selected piece, or, for a
        // team 1 holder, 750 or more apart sideways.
        if (pieces[cursor.holder].position[2] - pieces[selected].position[2] >= 750
                || (Math.abs(pieces[cursor.holder].position[0] - pieces[selected].position[0]) >= 750
                && cursor.holderTeam == 1)) {
            return true;
        }
        return false;
    }

    private void vibrateDevice() {
        if (((GameCanvas2) super.canvas).vibrationEnabled) {
            // The vibration lasts 500 ms and happens only when the canvas has vibration enabled.
            Display.getDisplay(((Midlet) super.canvas).midlet).vibrate(500);
        }
    }

    private void initUnitSpeeds() {
        // Piece 0 is left untouched. Pieces 1 to 19 are lined up at x 0 and y 5000, with depth
        // rising by 1000 per piece: 21000 for piece 1 up to 39000 for piece 19. The same array is
        // passed on every step with its depth already advanced.
        int[] speeds = {0, 5000, 20000};
        for (int i = 1; i < 20; i++) {
            speeds[2] += 1000;
            pieces[i].setPosition(speeds);
        }
    }

    public final void update() {
        canMove = cursor.isReady();
        // State 41 and pause freeze all game logic, but frameCount below still advances.
        if (!paused && controller.state != 41) {
            if (!introShown) {
                if (controller.state == 38) {
                    tickState();
                }
                if (controller.state == 1) {
                    scanAround(null, super.defaultOption);
                } else if (controller.state == 11) {
                    scanAround(GameCanvas2.selectOption, null);
                } else if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
                    scanAround(GameCanvas2.selectOption, super.defaultOption);
                }

                if (controller.state == 14) {
                    if (bonusReady) {
                        attackCount++;
                        if (attackCount > 100) {
                            attackCount = 0;
                            // After more than 100 idle frames with a bonus ready, a press and
                            // release of key code -5 is simulated.
                            onKeys(new int[] {-5});
                            onKeysReleased(new int[] {-5});
                        }
                    } else {
                        // Waits two frames, then hands the move to the side opposite the cursor.
                        // fastMode is true only when that side's slot is in state 12.
                        if (attackCount < 2) {
                            attackCount++;
                        } else if (slots[cursor.side == 0 ? 1 : 0].state == 12) {
                            attackCount = 0;
                            fastMode = true;
                            dispatchMove(cursor.side == 0 ? 1 : 0, -1);
                            playSoundOnce((byte) 3, false);
                            cursor.setActive(false);
                            slots[0].reset();
                            slots[1].reset();
                            actionType = -1;
                        } else if (attackCount < 2) {
                            attackCount++;
                        } else {
                            attackCount = 0;
                            fastMode = false;
                            dispatchMove(cursor.side == 0 ? 1 : 0, -1);
                            slots[0].reset();
                            slots[1].reset();
                            playSoundOnce((byte) 3, false);
                            cursor.setActive(false);
                            actionType = -1;
                        }
                    }
                }

                if (controller.state == 11) {
                    if (cursor.mode == 6) {
                        cursor.holderTeam = pieces[cursor.holder].team;
                    }

                    if (stage != -1) {
                        if (pieces[stage].getState() != 26 && pieces[stage].getState() != 22 && pieces[stage].getState() != 29
                                && pieces[stage].getState() != 3 && pieces[stage].getState() != 4 && pieces[stage].getState() != 19) {
                            // A timer of 0 releases the piece at once. Otherwise the timer counts
                            // up until it passes 8, and then the piece returns to state 0 and
                            // stage is cleared. Pieces in states 26, 22, 29, 3, 4 and 19 are left
                            // alone.
                            if (pieces[stage].stateTimer == 0 || pieces[stage].stateTimer > 8) {
                                pieces[stage].stateTimer = 0;
                                pieces[stage].setState((byte) 0);
                                stage = -1;
                            } else {
                                pieces[stage].stateTimer = pieces[stage].stateTimer + 1;
                            }
                        }
                    }

                    if (cursor.holderTeam == 0 && cursor.mode == 6) {
                        // Once 350 ms have passed since startTime while timing, the finished check
                        // replaces the pending one. The turn stays open while either check reports
                        // a sprite.
                        if (timing && (System.currentTimeMillis() - startTime) >= 350L) {
                            hitDone = findNearestSprite(false, new int[] {1, 2}, false);
                            hitPending = false;
                        } else {
                            hitPending = findNearestSprite(true, new int[] {3, 1}, false);
                        }

                        if (hitDone || hitPending) {
                            turnDone = false;
                        } else {
                            turnDone = true;
                        }
                    } else if (cursor.holderTeam == -1 && cursor.mode == 7) {
                        turnDone = true;
                        jumping = false;
                        lastTarget = -1;
                    } else if (!turnDone) {
                        turnDone = true;
                    }

                    if (cursor.mode == 2) {
                        // A piece counts as hit when the cursor is within one piece 0 width of it
                        // on x and on depth, and no higher than four fifths of its height. Only
                        // the first such piece is taken.
                        int rate = pieces[0].size[0] * 2;
                        for (int p = 0; p < 20; p++) {
                            if (p == currentIndex) {
                                continue;
                            }
                            if ((pieces[p].getState() == 3 || pieces[p].getState() == 4
                                    || pieces[p].getState() == 19 || pieces[p].getState() == 28)
                                    || Math.abs(cursor.position[0] - pieces[p].position[0]) > rate / 2
                                    || cursor.position[1] > (pieces[p].size[1] * 4) / 5
                                    || Math.abs(cursor.position[2] - pieces[p].position[2]) > rate / 2) {
                                continue;
                            }

                            slots[0].reset();
                            slots[1].reset();
                            clearPending();
                            if (pieces[currentIndex].variant == 1) {
                                startAction(true, (byte) 1, 350, true);
                                pieces[currentIndex].setState((byte) 0);
                            } else {
                                startAction(true, (byte) 0, 350, true);
                                pieces[currentIndex].setState((byte) 0);
                            }
                            // currentIndex takes stage, which may be -1.
                            currentIndex = stage;
                            break;
                        }
                    }

                    if (cursor.isReady()) {
                        advanceTurnPhase();
                        refreshState();
                    }

                    if (cursor.mode == 7) {
                        int shortest = Integer.MAX_VALUE;
                        for (int p = 0; p < 20; p++) {
                            if (pieces[p].inactive) {
                                continue;
                            }
                            int dis = cursor.distanceSquared(pieces[p].position, cursor.position);
                            if (p == activeIndex2) {
                                continue;
                            }
                            // The second half of the pieces is searched separately.
                            if (p == 10) {
                                shortest = Integer.MAX_VALUE;
                            }
                            if (dis - shortest < 0) {
                                if (p < 10) {
                                    blockerIds[0] = p;
                                } else if (p != stage && p != currentIndex) {
                                    blockerIds[1] = p;
                                    pieces[blockerIds[1]].stateTimer = 0;
                                }
                                shortest = dis;
                            }

                            // 22500 is 150 squared, so the pickup radius is 150 units. Pickup also
                            // needs the cursor no higher than 50 and the piece outside states 9,
                            // 10 and 17.
                            if (dis <= 22500) {
                                if (pieces[p].getState() == 9 || pieces[p].getState() == 10
                                        || pieces[p].getState() == 17) {
                                    continue;
                                }
                                if (cursor.position[1] > 50) {
                                    continue;
                                }
                                hoverCount++;
                                // After more than two hovers the piece's timer is forced to 0, so
                                // a piece waiting on its timer can still be picked up.
                                if (hoverCount > 2) {
                                    pieces[p].stateTimer = 0;
                                }
                                if (pieces[p].stateTimer != 0) {
                                    continue;
                                }
                                // Every piece's saved state is restored and any leftover state 26
                                // is cleared before the cursor changes hands.
                                for (int k = 0; k < 20; k++) {
                                    pieces[k].restore(pieces[k].savedState);
                                    if (pieces[k].getState() == 26) {
                                        pieces[k].setState((byte) 0);
                                    }
                                }
                                hoverCount = 0;
                                cursor.holder = (byte) p;
                                cursor.holderTeam = pieces[p].team;
                                cursor.mode = 6;
                                if (stage != -1) {
                                    pieces[stage].setState((byte) 0);
                                } else {
                                    int near;
                                    if ((near = findClosestUnit(0, cursor.position, 0, 0)) != -1) {
                                        selected = near;
                                    }
                                }

                                cursor.released = false;
                                cursor.bounced = false;
                                opponent.mode = 1;

                                cursor.setActive(true);
                                refreshState();
                                break;
                            }
                        }
                    }

                    if (needReroute) {
                        pickNearestTarget();
                        if (pieces[selected].getState() != 26 && pieces[selected].getState() != 30
                                && pieces[selected].getState() != 31) {
                            pieces[selected].setState((byte) 0);
                        }
                        needReroute = false;
                    }

                    if (needRetarget || shouldRetarget()) {
                        if (!findNearestSpriteWithin(true, new int[] {5, 1}, true, 3000)) {
                            pickNearestTarget();
                        }
                        // A selected piece that is also the frameCount2 piece is replaced by the
                        // nearest team 0 piece more than 100 units from it. This can yield -1.
                        if (frameCount2 == selected && frameCount2 != -1) {
                            selected = findClosestUnit(0, pieces[frameCount2].position, 100, 0);
                        }

                        if (pieces[selected].getState() != 26 && pieces[selected].getState() != 30
                                && pieces[selected].getState() != 31) {
                            pieces[selected].setState((byte) 0);
                        }
                        needRetarget = false;
                    }

                    for (int p = 0; p < 20; p++) {
                        // Ends with blocked true if any piece is in state 29, 22, 26, 3, 4 or 19.
                        // The break keeps specialFound true only in that case.
                        if (pieces[p].getState() == 29 || pieces[p].getState() == 22 || pieces[p].getState() == 26
                                || pieces[p].getState() == 3 || pieces[p].getState() == 4 || pieces[p].getState() == 19) {
                            blocked = true;
                            specialFound = true;
                            break;
                        }

                        specialFound = false;
                    }

                    if (!specialFound) {
                        blocked = false;
                    }

                    if (cursor.mode == 0 || cursor.mode == 6
                            || cursor.mode == 7) {
                        // The depth is cut into sixths of 15400, that is 2566 units each. For
                        // example, depth 7700 gives band 3.
                        int division = cursor.position[2] / (boardSize[1] / 6);
                        if (leaderIndex != -1 && cursor.holder != -1) {
                            pieces[leaderIndex].lookDirection = pieces[cursor.holder].facing;
                        }

                        if (cursor.mode == 6 && cursor.holderTeam != -1) {
                            if (lastTarget != -1) {
                                guardActive = false;
                                if (reachedTarget(lastTarget)) {
                                    lastTarget = -1;
                                }
                            }
                            jumping = false;
                        }

                        for (int p = 0; p < 20; p++) {
                            if (!frozen) {
                                stepSprite(p, division);

                            } else {
                                // The camera follows pair[1] once pair[0] reaches x -510 or less
                                // (-1020 + 510). The freeze ends when pair[1] reaches x 1020 or
                                // more.
                                if (pieces[pair[0]].position[0] <= -boardSize[0] / 10 + boardSize[0] / 20) {
                                    getBoard().centerOn(pieces[pair[1]].position, true);
                                } else {
                                    getBoard().centerOn(pieces[pair[0]].position, true);
                                }

                                if (pair[0] == p) {
                                    pieces[pair[0]].followTarget(cursor.position);
                                } else if (pair[1] == p) {
                                    pieces[pair[1]].followTarget(cursor.position);
                                }

                                if (pieces[pair[1]].position[0] >= boardSize[0] / 10) {
                                    for (int k = 0; k < 20; k++) {
                                        pieces[k].reset();
                                    }
                                    sortByHeight();
                                    refreshState();
                                    frozen = false;
                                    controller.setState((byte) 11);
                                }
                            }

                            if (cursor.holderTeam == -1 && cursor.mode == 0
                                    && boxesOverlap(new int[] {pieces[p].radius, pieces[p].radius},
                                    cursor.size, pieces[p].position, cursor.position)) {
                                cursor.holder = (byte) p;
                                cursor.holderTeam = pieces[p].team;
                                cursor.mode = 6;
                            } else if (p == cursor.holder) {
                                cursor.follow(pieces[p].position, pieces[p].facing, pieces[p].getState());

                            }
                        }
                        if (cursor.mode == 6) {
                            cursor.holderTeam = pieces[cursor.holder].team;
                            // The AI moves only for a team 1 holder that is in state 0 or 1.
                            if (cursor.holderTeam == 1 && (pieces[cursor.holder].getState() == 0 || pieces[cursor.holder].getState() == 1)) {
                                chooseAiMove();
                            }
                        }
                    }

                    for (int s = 0; s < 2; s++) {
                        slots[s].update(cursor.released);
                    }

                    if (cursor.isReady()) {
                        slots[cursor.side == 0 ? 1 : 0].visible = false;
                    }

                    resetTurn();
                    updateHeights();
                } else if (controller.state == 13) {
                    // The sound plays on the first frame. After 20 frames the holder goes to state
                    // 9 and the receiver to state 10, and the cursor flies in mode 7.
                    if (pendingOffset == 0) {
                        playSoundOnce((byte) 6, false);
                        pendingOffset++;
                    } else {
                        if (pendingOffset < 20) {
                            pendingOffset++;
                        } else {
                            actionType = -1;

                            pieces[cursor.holder].setState((byte) 9);
                            cursor.mode = 7;
                            pieces[cursor.receiver].setState((byte) 10);
                            controller.setState((byte) 11);
                            pendingOffset = 0;
                            playSoundOnce((byte) 3, false);
                        }
                    }
                } else if (controller.state == 21 || controller.state == 42
                        || controller.state == 43) {
                    if (controller.state == 42 || controller.state == 43) {
                        switch (controller.getSelection()) {
                            case 33:
                                if (((GameCanvas2) super.canvas).getOptions()[0] == 0) {
                                    applyOption((byte) 0);
                                } else {
                                    applyOption((byte) 1);
                                }
                                break;
                            case 34:
                                if (((GameCanvas2) super.canvas).getOptions()[1] == 0) {
                                    applyOption((byte) 0);
                                } else {
                                    applyOption((byte) 1);
                                }
                                break;
                            case 35:
                                finishBattle();
                                break;

                            default:
                                break;
                        }
                    }
                    tickState();
                } else if (controller.state == 20 || controller.state == 28) {
                    if (!(getTargetPiece().team == 0)) {
                        if (controller.state == 28) {
                            tickState();
                        } else {
                            shotType = -1;
                            getTargetPiece().moveToward(cursor.position);
                            if (getTargetPiece().hasReached(cursor.position)) {
                                if (actionPoints == 3) {
                                    moveCard(getTargetIndex(),
                                            findClosestUnit(getTargetPiece().team, getTargetPiece().position, 0, 0), false, false);
                                } else {
                                    // chosen ends up false whenever rollCount is at least the
                                    // roll, so a higher rollCount makes chosen rarer.
                                    if (rollCount >= GameCanvas2.random(100)) {
                                        chosen = false;
                                    } else {
                                        chosen = true;
                                    }
                                    aiDone = true;
                                    getTargetPiece().setState((byte) 3);
                                }
                                controller.setState((byte) 11);
                            }
                        }
                    } else {
                        if (blinkPhase == 2) {
                            // This branch runs only for team 0, so with blinkPhase 2 the index is
                            // always 20 + 1 = 21.
                            fallbackIndex = 20 + (getTargetPiece().team + 1) % 2;
                        } else {
                            fallbackIndex = difficulty;
                        }

                        turnDone = false;
                        tickState();
                    }
                } else if (controller.state == 27) {
                    // actionCount stays at 0 until it is set elsewhere. After that it counts one
                    // per frame up to 3 and then triggers the capture.
                    if (actionCount == 3) {
                        prepareCapture(false);
                        actionCount = 0;
                    } else if (actionCount != 0) {
                        actionCount++;
                    }
                } else if (controller.state == 35) {
                    extra++;
                    // extra is not reset here, so executeMove repeats every frame after 200 until
                    // the state changes.
                    if (extra >= 200) {
                        executeMove();
                    }
                } else if (controller.state == 39) {
                    if ((controller.getSelection() == 62
                            || controller.getSelection() == 64)
                            && canSkip && (frameCount > 60
                                    || pieces[1].getState() == 15
                                    || pieces[1].getState() == 16)) {
                        if (!cursor.released) {
                            scanAround(null, GameCanvas2.skipOption);
                            controller.close();
                        }
                        endState((byte) 39);
                    }
                } else if (controller.state == 40) {
                    if (controller.getSelection() == 72
                            || controller.getSelection() == 74) {
                        if (canRetreat) {
                            // Retreat ends only after frame 25, but updateGoal runs on every frame
                            // while retreat is allowed.
                            if (frameCount >= 25) {
                                controller.close();
                                scanAround(null, GameCanvas2.skipOption);
                                endState((byte) 40);
                            }
                            updateGoal(selected);
                        }
                    }
                }

                processInput();
                if (originIndex != -1 && cursor.isReady()) {
                    cursor.mode = 0;
                    opponent.mode = 0;
                    resetOthers(-1);
                }

                bottomBar.update();
                if (controller.state == 29) {
                    finishRound();
                }

                controller.update();
                updateScene();
                updateArrows();
                if ((controller.state == 30 || controller.state == 28 || controller.state == 20
                        || controller.state == 24 || controller.state == 27
                        || controller.state == 21 || controller.state == 14) && !cancelled) {
                    rearrangePieces();
                }
            } else {
                if (introTicks == 0) {
                    fading = false;
                    introTicks++;
                } else if (introTicks > 60) {
                    introShown = false;
                    introTicks = 0;
                    fading = true;
                } else {
                    introTicks++;
                }
            }
        }
        frameCount++;
    }

    private void resetTurn() {
        if (capturing) {
            capturing = false;

            forceEnd = false;
            clearPending();
            cursor.mode = 0;
            // The depth is scaled by 1000 / costScale. For example, depth 7700 with costScale 5000
            // gives 1540.
            timeLimit = getTargetPiece().position[2] * 1000 / costScale;
            computeOffsetY();
            resetOthers(-1);
            controller.setState((byte) 4);
            playSoundOnce((byte) 6, false);

        }
    }
}
