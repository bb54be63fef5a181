package unnamed;

public final class BattleScreen extends BaseScreen {

    public static final int[] boardSize = {10200, 15400};

    public static final int[] BALL_SIZE = {2600, 844};
    public static final int[] CURSOR_SIZE = {5600, 2380};
    /**
     * With boardSize {10200, 15400} this gives {7650, 4620}, which is 15/20 of the width and 6/20
     * of the height.
     */
    private final int[] anchorPoints = {boardSize[0] * 15 / 20, boardSize[1] * 6 / 20};

    public static final int[] speedSteps = {1200, 500, 180};

    /**
     * 180 * 2 = 360.
     */
    private static final int doubleSlowStep = speedSteps[2] * 2;

    private Track bottomBar;

    public Opponent opponent;

    public Sprite[] pieces = new Sprite[20];

    private Vehicle[] slots = new Vehicle[2];

    public Cursor cursor;

    public int[] order = new int[20];

    private final int[][] homePositions;

    public Controller controller;

    private Dialog dialog;

    private int tick;

    private String[] labels2;

    private boolean paused;

    /**
     * 已弹出确认选项，等待确认/取消。
     */
    private boolean armed2;

    private boolean done;

    private int selected;

    private int[] targetHeights;

    private int[][] cellTable;

    public static int actionMode = -1;

    private final int[] colors;

    private int[] blockerIds;

    public int actionType;

    private int leaderIndex;

    private boolean guardActive;

    private boolean canMove;

    private int activeIndex;

    private int stage;

    private boolean dragging;

    private int extra;

    private int activeIndex2;

    private boolean cleared;

    private boolean alerted;

    private int counter;

    private boolean jumping;

    private int lastTarget;

    private long startTime;

    private long durationMs;

    private boolean timing;

    private boolean blocked;

    private int currentIndex;

    public byte actionPoints;

    private boolean highlighted;

    private boolean forceEnd;

    private boolean capturing;

    private boolean carrying;

    private boolean hasThreat;

    private int pendingSprite;

    private String lastMessage;

    private boolean aiDone;

    private boolean introShown;

    private boolean timerArmed;

    private boolean chosen;

    private boolean charging;

    private boolean ended;

    private int spareChance;

    private int leadChance;

    private int luck;

    private int cursorX;

    private boolean firstTurn;

    private boolean hasInputHandler;

    public final void onMessage(int messageId, String arg) {
        if (messageId == -6) {
            // In states 37 to 40 the soft keys are exit/next. Exit arms a yes/no confirmation, and
            // only a yes given while armed ends the match.
            if (controller.actionState == 37 || controller.actionState == 38 ||
                    controller.actionState == 39 ||
                    controller.actionState == 40) {
                if (GameEngine.exitLabel.equals(arg)) {
                    switchScreen(GameEngine.yesLabel, GameEngine.noLabel);
                    this.armed2 = true;
                } else if (this.armed2 && GameEngine.yesLabel.equals(arg)) {

                    this.armed2 = false;

                    ((GameEngine) super.engine).endMatch();
                    // This branch always sends "a", whatever the link mode. Compare the branch at
                    // 183.
                    super.engine.send((new Message(2,
                            GameEngine.peerId, "a".getBytes(), null)));

                    super.engine.switchTo((nextScreen));
                }
            } else if (controller.actionState == 32
                    || controller.actionState == 33) {
                if (GameEngine.menuLabel.equals(arg)) {
                    this.paused = true;
                    // State 11 is set before dialog.open, so the flag passed to open is always
                    // true here.
                    controller.setState((byte) 11);
                    dialog.open((GameEngine) super.engine,
                            controller.actionState == 11);
                    switchScreen(GameEngine.menuLabel, null);
                    return;
                }
            } else if (GameEngine.menuLabel.equals(arg)) {
                // The status text is kept in lastMessage before the pause dialog opens over the
                // screen.
                this.lastMessage = super.statusText;
                if (!controller.suspended) {
                    // The controller is toggled only if it is not already suspended, and then
                    // toggled again after the dialog is set up.
                    controller.toggle();
                }
                this.paused = true;
                dialog.open((GameEngine) super.engine,
                        controller.actionState == 11);
                dialog.setBounds(0, 0, super.engine.getWidth(),
                        super.engine.getHeight());
                switchScreen(GameEngine.menuLabel, null);
                controller.toggle();
                return;

            } else if (this.armed2 && GameEngine.yesLabel.equals(arg)) {
                this.armed2 = false;

                ((GameEngine) super.engine).endMatch();
                // The payload depends on the link mode. For any mode other than 0, 1 or 2 nothing
                // is sent, but the match still ends and the screen still switches.
                int p = GameEngine.getLinkMode();
                switch (p) {
                    case 0:
                        super.engine.send((new Message(2,
                                GameEngine.peerId, "a"
                                .getBytes(), null)));
                        break;
                    case 1:
                        super.engine.send((new Message(2,
                                GameEngine.peerId, "n"
                                .getBytes(), null)));
                        break;
                    case 2:
                        super.engine.send((new Message(2,
                                GameEngine.peerId, "2"
                                .getBytes(),
                                null)));
                        break;
                }

                super.engine.switchTo((nextScreen));
            }
        } else if (controller.actionState == 32) {
            if (GameEngine.otherViewLabel.equals(arg)) {
                controller.setState((byte) 33);
                switchScreen(GameEngine.menuLabel, GameEngine.backLabel);

                dialog.showAlternate((GameEngine) super.engine);
            }
        } else if (controller.actionState == 33) {
            if (GameEngine.backLabel.equals(arg)) {
                controller.setState((byte) 32);

                dialog.showText(((GameEngine) super.engine), null, ((GameEngine) super.engine).getInfoText(),
                        dialog.textStyle, 0, true, true);

                switchScreen(GameEngine.menuLabel, GameEngine.otherViewLabel);
            }
        } else if (GameEngine.skipLabel.equals(arg)) {
            checkTransition();
            this.tick = 1000 * 100;
            this.hasInputHandler = false;
        } else if (this.armed2 && GameEngine.noLabel.equals(arg)) {
            this.armed2 = false;
            if (controller.actionState == 38 ||
                    controller.actionState == 39 ||
                    controller.actionState == 37 ||
                    controller.actionState == 40) {

                switchScreen(GameEngine.exitLabel, GameEngine.nextLabel);
                return;
            }

            this.paused = true;
            dialog.open((GameEngine) super.engine,
                    controller.actionState == 11);

            switchScreen(GameEngine.menuLabel, null);

        } else if (GameEngine.nextLabel.equals(arg)) {
            controller.advance();
        }
    }

    private void checkTransition() {
        int state = controller.getStage();

        switch (state) {
            case 40:
            case 42:
            case 50:
            case 61:
            case 63:
            case 71:
            case 73:
                // These stages only swap the soft keys to exit/next.
                switchScreen(GameEngine.exitLabel, GameEngine.nextLabel);
                break;
            case 44:
            case 52:
            case 65:
            case 75:
                // There is no break here, so this falls through into default, which only breaks.
                sendStartPacket();
            default:
                break;
        }
    }

    /**
     * Starts a turn for piece index. Indices 0 to 9 are one side and 10 to 19 the other, which
     * drives activeIndex and resetFormation below.
     */
    public final void startPlay(int index) {
        currentIndex = index;
        selectPiece(currentIndex);
        if (pieces[index].pendingTurn) {
            // chosen is set when luck is at least the roll, so a higher luck makes chosen more
            // likely.
            if (luck >= GameEngine.random(100)) {
                chosen = true;
            } else {
                chosen = false;
            }
            // -1 means no action type has been picked yet. The block at 323 fills it in.
            actionType = -1;
            pieces[index].endTurn();
        }
        if (controller.actionState == 37) {
            switchScreen((String) null, (String) null);
            if (chosen) {
                actionMode = 3;
                chosen = false;
            } else {
                actionMode = 4;
                if (controller.getStage() == 43) {
                    actionType = 0;
                } else {
                    actionType = 1;
                }
            }
        } else if (controller.actionState == 38) {
            switchScreen((String) null, (String) null);
            if (chosen) {
                actionMode = 3;
                hasThreat = true;
                chosen = false;
            } else {
                actionMode = 4;
            }
        } else if (controller.actionState != 21 && controller.actionState != 42 && controller.actionState != 43) {
            planMove(index);
        } else if (getActivePiece().team == 1) {
            if (!chosen) {
                if (cursorX >= GameEngine.random(100)) {
                    actionMode = 0;
                } else {
                    actionMode = 4;
                }
            } else {
                actionMode = 3;
            }
        } else if (actionType == slots[0].getChoice()) {
            actionMode = 0;
        } else if (GameEngine.random(100) < 50) {
            actionMode = 3;
        } else {
            actionMode = 4;
        }
        // In state 20 the type is drawn from six values. Elsewhere it comes from chooseAction and
        // pickTarget.
        if (actionType == -1) {
            if (controller.actionState == 20) {
                actionType = GameEngine.random(6);
            } else {
                actionPoints = chooseAction(currentIndex);
                highlighted = GameEngine.random(2) != 0;
                pickTarget(index);
            }
        }
        // Types 1 and 4 always spin. Other types in mode 0 clear spin half the time and otherwise
        // leave it as it was.
        if (actionMode == 0) {
            if (actionType != 1 && actionType != 4) {
                if (GameEngine.random(2) == 0) {
                    cursor.spin = false;
                }
            } else {
                cursor.spin = true;
            }
        }
        if (currentIndex <= 9) {
            activeIndex = 0;
        } else {
            activeIndex = 1;
        }
        if (controller.actionState == 28) {
            cursor.team = pieces[currentIndex].team;
            pieces[currentIndex].setAction((byte) 0);
        } else {
            pieces[currentIndex].setAction((byte) 4);
            cursor.team = pieces[currentIndex].team;
        }
        cursor.holder = -1;
        cursor.direction = -1;
        done = false;
        if (aiDone) {
            if (actionMode == 3) {
                // Mode 3 here aims at one of kickTargets columns 6 or 7 on the piece's side.
                opponent.moveTo(cursor.position,
                        kickTargets[pieces[currentIndex].side == 1 ? 1 : 0][GameEngine.random(2) + 6], 350, false, true);
                cursor.state = 2;
                cursor.kind = 4;
            } else if (actionMode == 0 || actionMode == 4) {
                if (actionMode == 0) {
                    cursor.kind = 2;
                } else {
                    cursor.kind = 3;
                }
                // actionType indexes a moveTargets row, so it is clamped to 0..5 first.
                actionType = Math.min(5, Math.max(0, actionType));
                if (actionType != 0 && actionType != 3) {
                    if (actionType != 2 && actionType != 5) {
                        // The third argument is the x plus z distance to the target divided by 5.
                        // For example, from (1000, _, 2000) to (3000, _, 7000) it is (2000 + 5000)
                        // / 5 = 1400. Types 1 and 4 draw 60 or 120, types 2 and 5 use 60, and
                        // types 0 and 3 use 120.
                        opponent.lobTo(cursor.position, moveTargets[pieces[index].side == 1 ? 1 : 0][actionType],
                                (Math.abs(pieces[index].position[0] - moveTargets[pieces[index].side == 1 ? 1 : 0][actionType][0])
                                + Math.abs(pieces[index].position[2] - moveTargets[pieces[index].side == 1 ? 1 : 0][actionType][2])) / 5,
                                GameEngine.random(2) == 0 ? 60 : 120, false, cursor.aimPoint, 250);
                    } else {
                        opponent.lobTo(cursor.position, moveTargets[pieces[index].side == 1 ? 1 : 0][actionType],
                                (Math.abs(pieces[index].position[0] - moveTargets[pieces[index].side == 1 ? 1 : 0][actionType][0])
                                + Math.abs(pieces[index].position[2] - moveTargets[pieces[index].side == 1 ? 1 : 0][actionType][2])) / 5, 60, false,
                                cursor.aimPoint, 250);
                    }
                } else {
                    opponent.lobTo(cursor.position, moveTargets[pieces[index].side == 1 ? 1 : 0][actionType],
                            (Math.abs(pieces[index].position[0] - moveTargets[pieces[index].side == 1 ? 1 : 0][actionType][0])
                            + Math.abs(pieces[index].position[2] - moveTargets[pieces[index].side == 1 ? 1 : 0][actionType][2])) / 5, 120, false,
                            cursor.aimPoint, 250);
                }
                cursor.state = 1;
            }
        } else if (actionMode == 0) {
            int[] target = new int[3];
            // The target is copied so that the 250 shift in z does not change the shared
            // moveTargets row. Side 1 shifts by +250 and the other side by -250.
            System.arraycopy(moveTargets[pieces[currentIndex].side == 1 ? 1 : 0][actionType], 0, target, 0, target.length);
            if (pieces[currentIndex].side == 1) {
                target[2] += 250;
            } else {
                target[2] -= 250;
            }
            opponent.moveTo(cursor.position, target, 350, false, true);
            cursor.state = 2;
            cursor.kind = 2;
        } else if (actionMode == 4) {
            opponent.moveTo(cursor.position, moveTargets[pieces[currentIndex].side == 1 ? 1 : 0][actionType], 350, false, true);
            cursor.state = 2;
            cursor.kind = 3;
        } else if (actionMode == 3) {
            opponent.moveTo(cursor.position, kickTargets[pieces[currentIndex].side == 1 ? 1 : 0][actionType], 350, false, true);
            cursor.state = 2;
            cursor.kind = 4;
        }
        if (actionMode != 4) {
            firstTurn = true;
        }
        if (currentIndex <= 9) {
            resetFormation();
        }
        charging = true;
        chosen = false;
        aiDone = false;
        // The timers are cleared after the phase change, so no timeout from the previous turn
        // survives into this one.
        setPhase((byte) 3, false);
        clearPending();
        // States 37 to 40, 42 and 43 keep their own state. Every other state moves to 11.
        if (controller.actionState != 37 && controller.actionState != 38 && controller.actionState != 39
                && controller.actionState != 40 && controller.actionState != 42 && controller.actionState != 43) {
            controller.setState((byte) 11);
        }
    }

    private void updateSprite(int index, int[] coords, int duration, boolean inAir) {
        // Action 17 applies only in the air when either the x or z gap exceeds 2300. Everything
        // else gets action 10.
        if ((inAir) && ((Math.abs(coords[2] - pieces[index].position[2]) > 2300) || (Math.abs(coords[0] - pieces[index].position[0]) > 2300))) {
            pieces[index].setAction((byte) 17);
        } else {
            pieces[index].setAction((byte) 10);
        }
    }

    /**
     * 棋盘横向居中、宽 BALL_SIZE[0] 的区间左边界 x。
     */
    private int leftEdge() {
        // With the current sizes this is (10200 - 2600) / 2 = 3800.
        return (boardSize[0] - BALL_SIZE[0]) / 2;
    }

    /**
     * 同一区间的右边界 x。
     */
    private int rightEdge() {
        // With the current sizes this is (10200 + 2600) / 2 = 6400.
        return (boardSize[0] + BALL_SIZE[0]) / 2;
    }

    private boolean tryPass(int jumpSprite) {
        // True only when bottomBar reports this sprite done and a jump is in progress. The pending
        // timers are cleared in that case.
        if (bottomBar.isDone((jumpSprite)) && jumping) {
            clearPending();
            return true;
        }
        return false;
    }

    private void finishPass(int jumpSprite) {
        // This reads pieces[cursor.holder], so cursor.holder must not be -1 when this is called.
        pieces[cursor.holder].setAction((byte) 26);
        pieces[cursor.holder].frameCount++;

        beginJump(pieces[selected],
                pieces[cursor.holder],
                order[pieces[selected].orderIndex]);

        pieces[selected].setAction((byte) 22);

        // The pending sprite is pushed apart only if it is a different, active piece within 250 of
        // the selected one (62500 = 250²).
        if ((pendingSprite != jumpSprite)
                && (pendingSprite != -1)
                && (!pieces[pendingSprite].inactive)
                && (cursor.distanceSq(pieces[pendingSprite].position,
                pieces[selected].position) < 62500)) {

            separateSprites(pendingSprite, jumpSprite);
        }

        // The pending sprite is cleared whether or not a separation happened.
        pendingSprite = -1;
    }

    private void stepSprite(int spriteId, int slot) {
        if (pieces[spriteId].inactive) {
            return;
        }

        // While done is set, only the ball flag, the frame timers, updateGoal and commit run.
        if (!done) {
            if (spriteId == selected) {
                //选中棋子移动

                pieces[selected].controlled = true;

                if ((pieces[selected].getAction() == 16 || pieces[selected].getAction() == 15) && canMove) {
                    pieces[selected].setAction((byte) 0);
                }
                //移动

                if (pieces[selected].autoMove) {
                    pieces[selected].move(cursor.direction, true);
                } else {
                    pieces[selected].steer(new int[]{0, targetHeights[pieces[spriteId].team == pieces[0].team ? 0 : 1]},
                            cursor.direction);
                }

                if ((spriteId == cursor.holder) && (pieces[spriteId].getAction() != 29)
                        && pieces[spriteId].getAction() != 22) {
                    pieces[spriteId].setCarrying(true);
                }

                if ((spriteId == cursor.holder) && (cursor.state == 6)) {

                    // All four must hold. The holder is past its zone limit in the direction of
                    // travel (below the lower limit going 0, above the upper going 1), its x is
                    // inside the centred band 3800..6400, and it is not already in action 3.
                    boolean c1 = (((pieces[selected].position[2] < getLowerLimit(pieces[selected].zone)) &&
                            (cursor.direction == 0)) ||
                            ((pieces[selected].position[2] > getUpperLimit(pieces[selected].zone)) &&
                                    (cursor.direction == 1)));

                    boolean c2 = (pieces[selected].position[0] >= leftEdge());
                    boolean c3 = (pieces[selected].position[0] <= rightEdge());
                    boolean c4 = (pieces[selected].getAction() != 3);


                    if (c1 && c2 && c3 && c4) {
                        chosen = false;
                        actionType = -1;
                        pieces[selected].setAction((byte) 3);
                        charging = false;

                        clearPending();
                    }
                }

                if ((spriteId != cursor.holder) && (cursor.direction == 1)
                        && (cursor.state == 6) && (!blocked) && (pieces[selected].getAction() != 26)) {
                    //传球
                    if ((cursor.distanceSq(pieces[spriteId].position, pieces[cursor.holder].position) <= 62500)) {
                        finishPass(spriteId);
                    }
                }

                // An armed timer that has run past 1000 ms forces action 3. Otherwise only a timer
                // of exactly 700 ms is checked here, and it falls back to the default action once
                // it elapses.
                if (timerArmed && ((System.currentTimeMillis() - startTime) > 1000)) {
                    chosen = true;
                    highlighted = true;

                    pieces[selected].setAction((byte) 3);

                    clearPending();

                } else {

                    if (timing && (durationMs == 700)) {

                        if (System.currentTimeMillis() - startTime > 700) {
                            clearPending();
                            startDefaultAction(false, pieces[selected].zone);
                        }

                    }
                }
            } else {
                if (cleared && spriteId == activeIndex2) {
                    pieces[activeIndex2].frameCount++;
                    // After 8 frames in the cleared state the piece turns alerted, faces the ball
                    // and takes action 1.
                    if (pieces[activeIndex2].frameCount >= 8) {
                        alerted = true;
                        pieces[activeIndex2].frameCount = 0;

                        dragging = false;
                        cleared = false;

                        pieces[activeIndex2].setAction((byte) 1);
                        pieces[activeIndex2].faceTowards(cursor.position);
                    }
                }
                if ((spriteId == cursor.holder) && (cursor.direction == 1)) {
                    // Only pieces 0 to 9 are candidates. The holder steers at the first active one
                    // whose moveCost is within 250000.
                    for (int f = 0; f < 10; f++) {
                        if (!pieces[f].inactive && moveCost(
                                pieces[spriteId].position,
                                pieces[f].position,
                                1,
                                new int[]{1, 2}, true) <= 250000) {
                            pieces[spriteId].steer(pieces[f].position, pieces[f].heading);
                            break;
                        }
                    }
                }
                //非选中棋子移动
                switch (pieces[spriteId].getAction()) {
                    case 0:
                    case 1:
                    case 2: {

                        boolean isBlocker = false;
                        if (blockerIds[0] == spriteId ||
                                blockerIds[1] == spriteId) {
                            isBlocker = true;
                        }

                        //自动移动
                        boolean arrived = pieces[spriteId].think(
                                spriteId == cursor.holder,
                                cursor.direction,
                                cursor.position,
                                slot,
                                new int[]{0, targetHeights[pieces[spriteId].team == pieces[0].team ? 0 : 1]},
                                leaderIndex == -1 ? new int[]{-1} : pieces[leaderIndex].position,
                                cursor.state == 6,
                                isBlocker);

                        if (arrived) {
                            leaderIndex = spriteId;
                        }

                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 15:
                    case 16: {
                        if (canMove) {
                            guardActive = false;
                            pieces[spriteId].setAction((byte) 0);
                            pieces[spriteId].frameCount = 0;
                            // Leaving these actions returns state 14 to 11. Any other state is
                            // kept.
                            controller.setState(controller.actionState == 14 ?
                                    (byte) 11 : controller.actionState);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            pieces[spriteId].track(cursor.position);

            if (alerted && ((activeIndex2 != -1) && (activeIndex2 == spriteId))) {
                if (pieces[spriteId].frameCount == 0) {
                    pieces[spriteId].approach(cursor.position);
                }
                handlePiece(pieces[spriteId], pieces[spriteId].role, alerted, spriteId);
            } else {
                if (cursor.state == 6) {
                    if (pieces[spriteId].getAction() == 17 || pieces[spriteId].getAction() == 10) {
                        pieces[spriteId].setAction((byte) 0);
                    }
                    guardActive = true;
                }

                if ((pieces[spriteId].getAction() != 1) &&
                        (pieces[spriteId].getAction() != 0) &&
                        (pieces[spriteId].getAction() != 13) &&
                        (pieces[spriteId].getAction() != 14)) {
                    pieces[spriteId].idle(false, false, false);
                } else {
                    if ((cursor.holder != -1) && (cursor.state == 6) && (!blocked) &&
                            (pieces[spriteId].team != pieces[cursor.holder].team) &&
                            (selected != spriteId)) {
                        //拦截
                        int dice;
                        // Team 0 rolls against leadChance and the other team against spareChance.
                        // An intercept is tried only when the roll comes up 0.
                        if (pieces[spriteId].team == 0) {
                            dice = leadChance;
                        } else {
                            dice = spareChance;
                        }

                        if (GameEngine.random(dice) == 0) {
                            int square = cursor.distanceSq(pieces[spriteId].position, pieces[cursor.holder].position);
                            // The squared distance must be above 350² and at most 550², so a piece
                            // already within 350 does not lunge.
                            if (square > 122500 && square <= 302500) {

                                moveHalfway(pieces[spriteId], pieces[cursor.holder]);
                                tryStep(pieces[spriteId], pieces[cursor.holder].orderIndex, 2, spriteId);

                                jumping = tryEngage(
                                        pieces[spriteId],
                                        pieces[cursor.holder],
                                        order[pieces[spriteId].orderIndex],
                                        spriteId,
                                        true);

                                pieces[spriteId].setAction((byte) 29);
                                if (jumping) lastTarget = spriteId;
                            }
                        }
                    }

                    handlePiece(pieces[spriteId], pieces[spriteId].role, alerted, spriteId);
                }
            }
        }

        if (cursor.holder == spriteId && (cursor.holder != -1)) {
            pieces[spriteId].setHasBall(true);
        } else {
            pieces[spriteId].setHasBall(false);
        }

        // Actions 26, 19 and 4 are timed. After 8 frames they fall back to action 0.
        if (pieces[spriteId].getAction() == 26 ||
                pieces[spriteId].getAction() == 19 ||
                pieces[spriteId].getAction() == 4) {
            pieces[spriteId].frameCount++;
            if (pieces[spriteId].frameCount >= 8) {
                pieces[spriteId].setAction((byte) 0);
                pieces[spriteId].frameCount = 0;
            }
        }

        updateGoal(spriteId);

        pieces[spriteId].commit();
    }

    public final void resetCounters() {
        // Assumes all 20 entries of pieces are set.
        for (int i = 0; i < 20; i++) {
            pieces[i].frameCount = 0;
        }
    }

    private void updateGoal(int spriteIndex) {
        if (pieces[spriteIndex].getAction() == 22) {

            if (bottomBar.isDone(spriteIndex)) {
                // counter is a single field shared by all pieces. Two done reports end action 22,
                // even if they come from different pieces.
                counter++;
                if (counter >= 2) {
                    counter = 0;
                    pieces[spriteIndex].setAction((byte) 0);
                }
            }
        }

        if (pieces[spriteIndex].getAction() == 29) {
            // Arrival needs exact equality on all three axes. A piece that never lands exactly on
            // its destination keeps approaching the ball.
            if ((pieces[spriteIndex].position[0] == pieces[spriteIndex].destination[0]) &&
                    (pieces[spriteIndex].position[1] == pieces[spriteIndex].destination[1]) &&
                    (pieces[spriteIndex].position[2] == pieces[spriteIndex].destination[2])) {


                if (forceEnd) {
                    capturing = true;
                    forceEnd = false;
                }

                pieces[spriteIndex].setAction((byte) 0);

                if (carrying) {
                    if (cursor.holder == spriteIndex &&
                            pieces[spriteIndex].team ==
                                    1 && pendingSprite != -1) {
                        pieces[spriteIndex].steer(pieces[pendingSprite].position,
                                pieces[pendingSprite].heading);
                    }
                } else {
                    // Outside a carry, the current holder becomes the candidate for the separation
                    // check below.
                    pendingSprite = cursor.holder;
                }
                if ((pendingSprite != spriteIndex) && (pendingSprite != -1) && (!pieces[pendingSprite].inactive)
                        && (cursor.distanceSq(
                        pieces[pendingSprite].position, pieces[spriteIndex].position) < 62500)) {
                    separateSprites(pendingSprite, spriteIndex);
                }

                pendingSprite = -1;
                carrying = false;

                if (controller.getStage() == 74) {
                    cursor.placeAt(pieces[spriteIndex].position);
                }
            } else {
                pieces[spriteIndex].approach(cursor.position);
            }
        }
    }

    public final void clearPending() {
        timing = false;

        durationMs = 0;
        timerArmed = false;
    }

    /**
     * 把精灵 A 在 x、z 两个方向上各推到精灵 B 的 250 之外。
     */
    private void separateSprites(int spriteIndexA, int spriteIndexB) {

        // Equal coordinates push A to the + side. For example, A at x 1000 and B at x 900 moves A
        // to 1150. Each axis is moved independently, so A can end up closer than 250 diagonally
        // only if it was already past 250 on one axis.
        if (pieces[spriteIndexA].position[0] >= pieces[spriteIndexB].position[0]) {
            pieces[spriteIndexA].setCoordinate(0, pieces[spriteIndexB].position[0] + 250);
        } else {
            pieces[spriteIndexA].setCoordinate(0, pieces[spriteIndexB].position[0] - 250);
        }

        if (pieces[spriteIndexA].position[2] >= pieces[spriteIndexB].position[2]) {
            pieces[spriteIndexA].setCoordinate(2, pieces[spriteIndexB].position[2] + 250);
        } else {
            pieces[spriteIndexA].setCoordinate(2, pieces[spriteIndexB].position[2] - 250);
        }
    }

    private boolean checkBelowGround(int[] position) {
        // A negative z counts as below ground and switches the cursor off.
        if (position[2] < 0) {
            cursor.active = false;
            return true;
        }
        return false;
    }

}
