package unnamed;

public final class BattleScreen extends BaseScreen {
    /**
     * Index 0 is the width along x (position[0]). Index 1 is the length along z (position[2]).
     */
    public static final int[] FIELD_SIZE = {10200, 15400};
    public static final int[] PENALTY_AREA_SIZE = {5600, 2380};
    /**
     * Works out to {{5100, 5400}, {7700, 7800}}.
     */
    private final int[][] centerSpots = {{FIELD_SIZE[0] / 2, FIELD_SIZE[0] / 2 + 300},
            {FIELD_SIZE[1] / 2, FIELD_SIZE[1] / 2 + 100}};
    /**
     * Works out to {7650, 4620}.
     */
    private final int[] markSpots = {FIELD_SIZE[0] * 15 / 20, FIELD_SIZE[1] * 6 / 20};
    public static final int[] GOAL_SIZE = {1200, 500, 180};
    /**
     * 180 * 2 = 360.
     */
    private static final int GOAL_DEPTH_DOUBLED = GOAL_SIZE[2] * 2;
    private BottomBar bottomBar;
    public Animator animator;
    public Piece[] actors = new Piece[20];
    private CardSlot[] slots = new CardSlot[2];
    public Cursor cursor;
    public Controller controller;
    private int selection;
    private String[] texts;
    private int currentPlayer;
    private int[] viewOffsets;
    /**
     * Static, so the value is shared across screens and survives from one match to the next.
     */
    public static int playPhase = -1;
    private int[] markers;
    private int[] restartPosition;
    private int restartSide;
    public int pendingIndex;
    private int timer;
    private boolean paused;
    private int timerLimit;
    private int kickingTeam;
    public static int frameCount = 0;
    private boolean sidelineCrossed;
    private int auxValue;
    public int targetIndex;
    private boolean restartLocked;
    private int rangeValue;
    private int stepValue;
    private boolean awayRestart;
    private boolean skipOffset;
    private boolean restartQueued;
    private long timestamp;
    private boolean active;
    private byte direction;
    private final byte[] params;
    private int offsetX;
    private int offsetY;
    private int speed;
    private int phaseIndex;
    private byte restartTeam;
    private boolean leftSide;
    private boolean restartStarted;
    private int lastToucher;
    public byte matchMode;
    private boolean repeatFirstDrill;
    private boolean repeatSecondDrill;
    private boolean drillActive;
    private int progress;
    private boolean showNotice;
    private boolean showHint;
    private boolean showResult;
    private final int scale;
    private int countdown;
    private boolean eventHappened;
    private boolean lost;
    public boolean eventPending;
    private boolean eventsDisabled;
    private int firstChance;
    private int secondChance;
    private int cameraShift;
    public byte matchType;
    private final int[] drillStartA;
    private final int[] drillStartB;
    private final int[] drillStartC;
    private final int[] partnerStartA;
    private final int[] partnerStartB;
    private final int[] drillStartD;
    private final int[] helperStartA;
    private final int[] helperStartB;
    private boolean passCompleted;
    private boolean shotCompleted;

    /**
     * Tests only the far end, z beyond 15400. On a crossing it also clears cursor.inPlay before
     * returning true.
     */
    private boolean crossedFarLine(int[] pos) {
        if (pos[2] > FIELD_SIZE[1]) {
            cursor.inPlay = false;
            return true;
        }
        return false;
    }

    // Stores the restart position when the ball leaves over a sideline.
    private boolean crossedSideline(int[] pos) {
        // Only a ball strictly between the end lines counts here, so an exit past z 0 or 15400 is
        // left to the end-line checks.
        if (pos[2] < FIELD_SIZE[1] && pos[2] > 0) {
            if (pos[0] < 0) {
                // The restart spot is 50 units outside the crossed line: x -50 with side 3, or x
                // 10250 with side 2.
                restartPosition[0] = -50;
                restartPosition[1] = 0;
                restartPosition[2] = pos[2];
                restartSide = 3;
                if (pos[2] >= FIELD_SIZE[1]) {
                    restartPosition[2] = FIELD_SIZE[1] - 2000;
                } else if (pos[2] <= 0) {
                    restartPosition[2] = FIELD_SIZE[1] + 2000;
                }
                return true;
            }
            if (pos[0] > FIELD_SIZE[0] + 0) {
                restartPosition[0] = FIELD_SIZE[0] + 50;
                restartPosition[1] = 0;
                restartPosition[2] = pos[2];
                restartSide = 2;
                if (pos[2] >= FIELD_SIZE[1]) {
                    restartPosition[2] = FIELD_SIZE[1] - 2000;
                } else if (pos[2] <= 0) {
                    restartPosition[2] = FIELD_SIZE[1] + 2000;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * -1 marks both markers as unset.
     */
    private void resetMarkers() {
        markers[0] = -1;
        markers[1] = -1;
    }

    private void processGoal() {
        cursor.stop();
        cursor.reset();
        cursor.visible = true;
        resetPlay();
        for (int i = 0; i < 2; i++) {
            slots[i].setAction((byte) 0);
            slots[i].show();
        }
        setFocus(-1);
        // This reads cursor.position after the reset above. Team 0 finishing beyond z 7700, or
        // team 1 below it, credits the ball owner and goes to state 36. Every other case credits
        // lastToucher.
        if (kickingTeam == 0 && cursor.position[2] > FIELD_SIZE[1] / 2) {
            ((GameCanvas2) super.canvas).recordGoal(cursor.team, kickingTeam, controller.clock, actors[cursor.owner].playerId);
            controller.setState((byte) 36);
            return;
        }
        if (kickingTeam == 1 && cursor.position[2] < FIELD_SIZE[1] / 2) {
            ((GameCanvas2) super.canvas).recordGoal(cursor.team, kickingTeam, controller.clock, actors[cursor.owner].playerId);
            controller.setState((byte) 36);
            return;
        }
        if (kickingTeam == 0) {
            ((GameCanvas2) super.canvas).recordGoal(cursor.team, kickingTeam, controller.clock, actors[lastToucher].playerId);
            controller.setState((byte) 8);
            // The bonus of 10 is added only on the team-0 path, and only when gameMode is 1.
            if (GameCanvas2.gameMode() == 1) {
                ((GameCanvas2) super.canvas).bonus = ((GameCanvas2) super.canvas).bonus + 10;
                return;
            }
        } else {
            ((GameCanvas2) super.canvas).recordGoal(cursor.team, kickingTeam, controller.clock, actors[lastToucher].playerId);
            controller.setState((byte) 9);
        }
    }

    public final void leaveMatch() {
        // The packet goes out before the screen switch.
        super.canvas.send(new Packet(2, GameCanvas2.clientId, "g".getBytes(), null));
        super.canvas.show(previousScreen);
    }

    private void updateBall() {
        cursor.update(actors);
        if (controller.state == 37) {
            if (cursor.state == 8) {
                // With the repeat flag set, startDrill shows the retry popup itself, so the fail
                // popup is skipped.
                if (repeatFirstDrill) {
                    startDrill((byte) 37);
                } else {
                    controller.clear();
                    showPopup(null, GameCanvas2.failText);
                    startDrill((byte) 37);
                }
            }
            // A ball in state 7 restarts the drill only once frameCount reaches 25.
            if (cursor.state == 7 && frameCount >= 25) {
                startDrill((byte) 37);
                return;
            }
        } else if (controller.state == 38) {
            if (cursor.state == 8) {
                if (repeatSecondDrill) {
                    startDrill((byte) 38);
                    return;
                }
                controller.clear();
                showPopup(null, GameCanvas2.failText);
                startDrill((byte) 38);
                return;
            }
            if (cursor.state == 7 && frameCount >= 25) {
                // Setting the flag just before startDrill makes it show the retry popup.
                // startDrill then clears the flag.
                repeatSecondDrill = true;
                startDrill((byte) 38);
                return;
            }
        } else {
            if (cursor.hitPending) {
                signal((byte) 1, false);
                cursor.clearHit();
            }
            // The order of the tests matters. crossedSideline writes restartPosition and runs
            // before the paused test, so the position is updated even while paused.
            // sidelineCrossed stops this from firing again.
            if (!sidelineCrossed && !restartLocked && crossedSideline(cursor.position) && !paused) {
                sidelineCrossed = true;
                resetPlay();
                cursor.state = 0;
                for (int i = 0; i < 20; i++) {
                    actors[i].setAction((byte) 0);
                }
                // Control passes to the other group of ten: owners 0 to 9 hand it to 10, others to
                // 0.
                assignControl((int) cursor.owner, cursor.owner <= 9 ? 10 : 0);
                controller.setState((byte) 23);
                cursor.inPlay = false;
            }
            // On the first frame of restartType 5, the opposite slot is shown and the ball hidden.
            // After 30 frames the timer resets and the slot's action returns to 0.
            if (cursor.restartType == 5) {
                if (timer == 0) {
                    slots[cursor.team == 0 ? 1 : 0].show();
                    cursor.visible = false;
                    timer++;
                } else if (timer < 30) {
                    timer++;
                } else {
                    timer = 0;
                    slots[cursor.team == 0 ? 1 : 0].setAction((byte) 0);
                }
            }
            if (cursor.state == 8 || restartQueued) {
                if (cursor.restartPending && playPhase != 0 && playPhase != 4) {
                    for (int i = 0; i < 20; i++) {
                        actors[i].halt();
                    }
                    timer = 0;
                    resetMarkers();
                    cursor.restartPending = false;
                    skipOffset = true;
                    // Timer 6 sends the next frame into the one-time placement branch below.
                    // skipOffset keeps that placement from moving the ball sideways.
                    timer = 6;
                    active = false;
                    timestamp = 0L;
                    return;
                }
                // A queued restart becomes a type-4 restart with restartPending set. The next
                // frame then goes through the halt block above, because playPhase 5 is neither 0
                // nor 4.
                if (restartQueued) {
                    restartQueued = false;
                    cursor.state = 8;
                    cursor.restartPending = true;
                    cursor.restartType = 4;
                    cursor.team = actors[cursor.owner].team;
                    playPhase = 5;
                    return;
                }
                switch (cursor.restartType) {
                    case 1:
                    case 2:
                    case 4:
                        // Runs once per restart. Here timer moves on to 7, and later frames only
                        // count up towards timerLimit.
                        if (timer == 6) {
                            resetPlay();
                            cursor.inPlay = false;
                            timer++;
                            if (slots[cursor.team == 0 ? 1 : 0].state != 1 && slots[cursor.team == 0 ? 1 : 0].state != 2) {
                                int[] pos = new int[3];
                                System.arraycopy(slots[cursor.team == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                pos[1] = 0;
                                // The ball goes 100 units from the opposite slot along the length:
                                // +100 for team 0, -100 for team 1.
                                if (cursor.team == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                if (!skipOffset) {
                                    if (slots[cursor.team == 0 ? 1 : 0].state != 10 && slots[cursor.team == 0 ? 1 : 0].state != 5
                                            && slots[cursor.team == 0 ? 1 : 0].state != 6) {
                                        pos[0] = slots[cursor.team == 0 ? 1 : 0].position[0] - 100;
                                    } else {
                                        pos[0] = slots[cursor.team == 0 ? 1 : 0].position[0] + 100;
                                    }
                                } else {
                                    skipOffset = false;
                                }
                                cursor.setPosition(pos);
                            } else {
                                slots[cursor.team == 0 ? 1 : 0].setAction((byte) 7);
                                int[] pos = new int[3];
                                System.arraycopy(slots[cursor.team == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                // When the slot is in state 1 or 2, the ball is placed at height
                                // 200 instead of on the ground.
                                pos[1] = 200;
                                if (cursor.team == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                cursor.setPosition(pos);
                            }
                            // Except for match types 4 and 5, the restart passes to state 44 at
                            // once and the timer wait below is skipped.
                            if (matchType != 4 && matchType != 5) {
                                controller.setState((byte) 44);
                                slots[cursor.team == 0 ? 1 : 0].setAction((byte) 0);
                                return;
                            }
                            break;
                        }
                        // Waits timerLimit frames, then sets timerLimit back to 30 for the next
                        // restart.
                        if (controller.state != 44) {
                            if (timer < timerLimit) {
                                timer++;
                                return;
                            }
                            if (matchType == 4) {
                                controller.setState((byte) 42);
                                finishRound();
                            } else if (matchType == 5) {
                                controller.setState((byte) 43);
                                finishRound();
                            } else {
                                controller.setState((byte) 14);
                            }
                            showNotice = false;
                            timer = 0;
                            timerLimit = 30;
                            if (cursor.team == 1) {
                                awayRestart = true;
                                cursor.restartType = 0;
                                slots[0].setAction((byte) 0);
                                phaseIndex = -1;
                                prepareKickoff();
                                cursor.holderTeam = 0;
                                return;
                            }
                            awayRestart = false;
                            slots[1].setAction((byte) 11);
                            cursor.restartType = 0;
                            return;
                        }
                        // While the state is 44, the ball is held at height 0 every frame and
                        // keeps its x and z.
                        cursor.setPosition(new int[]{cursor.position[0], 0, cursor.position[2]});
                        break;
                    case 3:
                        processGoal();
                        cursor.restartType = 0;
                        return;
                    default:
                        break;
                }
                return;
            }
            // End-line checks apply only while the ball is in state 6 or 7.
            if (cursor.state == 7 || cursor.state == 6) {
                if (crossedNearLine(cursor.position) && !restartStarted && !paused) {
                    resetPlay();
                    pendingIndex = -1;
                    cursor.state = 0;
                    // When nobody owns the ball, kickingTeam falls back to 0 at this line and to 1
                    // at the far line.
                    if (cursor.isGoal()) {
                        cursor.team = 0;
                        if (cursor.owner != -1) {
                            kickingTeam = actors[cursor.owner].team;
                        } else {
                            kickingTeam = 0;
                        }
                        lastToucher = cursor.owner;
                        processGoal();
                        return;
                    }
                    if (controller.state != 42 && controller.state != 43) {
                        assignControl((int) cursor.owner, cursor.owner <= 9 ? 0 : 10);
                        cursor.setOut(true);
                        cursor.inPlay = false;
                        cursor.lofted = false;
                        if (cursor.restartType == 5) {
                            // The restart side depends on which half of the width the ball left
                            // from. x up to 5100 gives side 3, beyond that side 2.
                            if (cursor.position[0] <= FIELD_SIZE[0] / 2) {
                                beginRestart((byte) 0, (byte) 3);
                            } else {
                                beginRestart((byte) 0, (byte) 2);
                            }
                            controller.setState((byte) 26);
                            restartStarted = true;
                            return;
                        }
                        // When the owner is on team 0, the restart is only queued. The
                        // restartQueued branch handles it on a later frame.
                        if (actors[cursor.owner].team == 0) {
                            restartQueued = true;
                            return;
                        }
                        if (cursor.position[0] <= FIELD_SIZE[0] / 2) {
                            beginRestart((byte) 0, (byte) 3);
                            controller.setState((byte) 26);
                            restartStarted = true;
                            return;
                        }
                        beginRestart((byte) 0, (byte) 2);
                        controller.setState((byte) 26);
                        restartStarted = true;
                        return;
                    }
                } else if (crossedFarLine(cursor.position) && !restartStarted && !paused) {
                    resetPlay();
                    pendingIndex = -1;
                    cursor.state = 0;
                    if (cursor.isGoal()) {
                        cursor.team = 1;
                        if (cursor.owner != -1) {
                            kickingTeam = actors[cursor.owner].team;
                        } else {
                            kickingTeam = 1;
                        }
                        lastToucher = cursor.owner;
                        processGoal();
                        return;
                    }
                    if (controller.state != 42 && controller.state != 43) {
                        assignControl((int) cursor.owner, cursor.owner <= 9 ? 10 : 0);
                        if (cursor.restartType == 5) {
                            if (cursor.position[0] <= FIELD_SIZE[0] / 2) {
                                beginRestart((byte) 1, (byte) 3);
                            } else {
                                beginRestart((byte) 1, (byte) 2);
                            }
                            controller.setState((byte) 26);
                            restartStarted = true;
                            return;
                        }
                        if (actors[cursor.owner].team == 0) {
                            if (cursor.position[0] <= FIELD_SIZE[0] / 2) {
                                beginRestart((byte) 1, (byte) 3);
                                controller.setState((byte) 26);
                                restartStarted = true;
                                return;
                            }
                            beginRestart((byte) 1, (byte) 2);
                            controller.setState((byte) 26);
                            restartStarted = true;
                            return;
                        }
                        restartQueued = true;
                    }
                }
            }
        }
    }

    public final void startDrill(byte kind) {
        // Every drill starts with actor 0 as the current player.
        this.currentPlayer = 0;
        resetActors();
        actors[this.currentPlayer].setAction((byte) 0);
        actors[1].setAction((byte) 0);
        cursor.state = 0;
        shotCompleted = false;
        if (kind == 37) {
            if (repeatFirstDrill) {
                showPopup(GameCanvas2.retryTitle, GameCanvas2.retryText);
            }
            actors[this.currentPlayer].setPosition(drillStartA);
            repeatFirstDrill = false;
            if (controller.currentMode() != 42 && controller.currentMode() != 43) {
                actors[this.currentPlayer].setRole((byte) 0);
            } else {
                actors[this.currentPlayer].setRole((byte) 3);
            }
            cursor.reset();
        } else if (kind == 38) {
            // Helpers stand at z 2200 (15400 / 7): one at the width centre and one an extent to
            // either side.
            int[][] spots = {{FIELD_SIZE[0] / 2, 0, FIELD_SIZE[1] / 7}, {FIELD_SIZE[0] / 2 - actors[10].extent[0], 0, FIELD_SIZE[1] / 7},
                    {FIELD_SIZE[0] / 2 + actors[10].extent[0], 0, FIELD_SIZE[1] / 7}};
            if (repeatSecondDrill) {
                showPopup(GameCanvas2.retryTitle, GameCanvas2.retryText);
            }
            countdown = 300;
            phaseIndex = 2;
            offsetX = 0;
            offsetY = params[0] / 2;
            direction = 1;
            speed = 8;
            assignControl(10, this.currentPlayer);
            repeatSecondDrill = false;
            drillActive = true;
            actors[this.currentPlayer].setPosition(drillStartB);
            actors[this.currentPlayer].setAction((byte) 0);
            actors[this.currentPlayer].setRole((byte) 0);
            cursor.reset();
            for (int i = 10; i < 13; i++) {
                actors[i].setPosition(spots[i - 10]);
                actors[i].setAction((byte) 0);
                actors[i].setRole((byte) 1);
            }
            // progress is per-mille of scale. For example, z 7700 with a scale of 15400 gives 500.
            progress = actors[this.currentPlayer].position[2] * 1000 / scale;
        } else if (kind == 39) {
            targetIndex = 1;
            if (controller.currentMode() != 60 && controller.currentMode() != 62) {
                if (controller.currentMode() == 63 || controller.currentMode() == 64) {
                    actors[this.currentPlayer].setPosition(drillStartC);
                    actors[1].setPosition(partnerStartB);
                }
            } else {
                actors[this.currentPlayer].setPosition(drillStartC);
                actors[1].setPosition(partnerStartA);
            }
            if (controller.currentMode() == 62 || controller.currentMode() == 64) {
                showPopup(GameCanvas2.retryTitle, GameCanvas2.retryText);
            }
            passCompleted = false;
        } else if (kind == 40) {
            if (controller.currentMode() != 72 && controller.currentMode() != 70) {
                if (controller.currentMode() == 74 || controller.currentMode() == 73) {
                    actors[10].setPosition(helperStartB);
                }
            } else {
                actors[10].setPosition(helperStartA);
            }
            actors[10].setRole((byte) 1);
            actors[this.currentPlayer].setPosition(drillStartD);
            actors[this.currentPlayer].setRole((byte) 0);
            shotCompleted = false;
        }
        int index;
        // In drill 40 the ball starts with helper 10 for modes 70, 72, 73 and 74. Otherwise it
        // starts with the current player.
        if (kind == 40) {
            if (controller.currentMode() != 74 && controller.currentMode() != 73 && controller.currentMode() != 72 && controller.currentMode() != 70) {
                index = this.currentPlayer;
            } else {
                index = 10;
            }
        } else {
            index = this.currentPlayer;
        }
        int[] pos = new int[3];
        cursor.owner = (byte) index;
        cursor.holderTeam = actors[index].team;
        System.arraycopy(actors[index].position, 0, pos, 0, pos.length);
        // The ball goes 80 units off the holder: back along z for facing 0, back along x for
        // facing 3. Other facings leave it at the holder's position.
        if (actors[index].facing == 0) {
            pos[2] -= 80;
        } else if (actors[index].facing == 3) {
            pos[0] -= 80;
        }
        cursor.setPosition(pos);
    }

    /**
     * Sets controller state 26 and restartStarted itself. Side 3 means leftSide.
     */
    private void beginRestart(byte restartTeam, byte side) {
        this.restartTeam = restartTeam;
        leftSide = side == 3;
        controller.setState((byte) 26);
        restartStarted = true;
    }

    public final void updateCamera() {
        byte team;
        int other = (team = cursor.holderTeam) == 0 ? 1 : 0;
        // Offsets change only on every tenth frame, so the view moves in steps.
        if (frameCount % 10 == 0) {
            if (team == -1) {
                // With nobody holding the ball, both views follow z minus 2566 while z is in
                // 2566..10266. Below that band they pin to 1283, above it to 6416.
                if (cursor.position[2] >= FIELD_SIZE[1] / 6 && cursor.position[2] <= FIELD_SIZE[1] * 2 / 3) {
                    viewOffsets[0] = viewOffsets[1] = cursor.position[2] - FIELD_SIZE[1] / 6;
                    return;
                }
                if (cursor.position[2] < FIELD_SIZE[1] / 6) {
                    viewOffsets[0] = viewOffsets[1] = FIELD_SIZE[1] / 12;
                    return;
                }
                if (cursor.position[2] > FIELD_SIZE[1] * 2 / 3) {
                    viewOffsets[0] = viewOffsets[1] = FIELD_SIZE[1] * 5 / 12;
                    return;
                }
            } else if (cursor.owner > -1) {
                int ownerTop = actors[cursor.owner].position[2] - actors[cursor.owner].anchor[1] - actors[cursor.owner].frameSize[1] / 2;
                if (team == 1) {
                    viewOffsets[team] = ownerTop + 1500;
                } else if (cameraShift != 1000) {
                    viewOffsets[team] = ownerTop + cameraShift;
                } else {
                    viewOffsets[team] = ownerTop;
                }
                if (other == 1) {
                    // Past z 8983 this view trails the ball by 7700. At or below 1283 it is 0,
                    // otherwise 1283.
                    if (FIELD_SIZE[1] * 7 / 12 < cursor.position[2]) {
                        viewOffsets[other] = cursor.position[2] - FIELD_SIZE[1] / 2;
                    } else if (cursor.position[2] <= FIELD_SIZE[1] / 12) {
                        viewOffsets[other] = 0;
                    } else {
                        viewOffsets[other] = FIELD_SIZE[1] / 12;
                    }
                } else if (other == 0) {
                    // The limits work out to 6416 for five twelfths, 5133 for a third and 14116
                    // for eleven twelfths.
                    if (viewOffsets[other] > cursor.position[2] && cursor.position[2] < FIELD_SIZE[1] * 5 / 12) {
                        if (cameraShift == 1000) {
                            if (viewOffsets[other] < FIELD_SIZE[1] / 3 - cameraShift) {
                                viewOffsets[other] += cameraShift;
                            } else {
                                viewOffsets[other] = cursor.position[2];
                            }
                        } else {
                            viewOffsets[other] = cursor.position[2];
                        }
                    } else if (cursor.position[2] >= FIELD_SIZE[1] * 11 / 12) {
                        viewOffsets[other] = FIELD_SIZE[1] / 2;
                    } else {
                        viewOffsets[other] = FIELD_SIZE[1] / 3;
                    }
                }
                // Only the holder's view is clamped, to 1283..6417, where 6417 is 7700 minus 1283.
                viewOffsets[team] = Math.max(FIELD_SIZE[1] / 12, viewOffsets[team]);
                viewOffsets[team] = Math.min(FIELD_SIZE[1] / 2 - FIELD_SIZE[1] / 12, viewOffsets[team]);
            }
        }
    }

    private void rollEvents(int index) {
        if (!eventsDisabled) {
            // The second roll happens only when the first misses. A larger chance value makes its
            // branch likelier.
            if (firstChance >= GameCanvas2.random(100)) {
                if (actors[index].applyEvent()) {
                    eventHappened = true;
                    eventPending = true;
                } else {
                    lost = true;
                }
            } else if (secondChance >= GameCanvas2.random(100)) {
                actors[index].flagged = true;
                eventPending = true;
                eventHappened = true;
            }
            // Stats are stored only for indices 0 to 9.
            if (index <= 9) {
                GameCanvas2.storeStats(((GameCanvas2) super.canvas).playerRecords()[index], actors[index].snapshot());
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
        if (cursor.owner != -1) {
            int bestScore;
            if (nearest) {
                bestScore = Integer.MAX_VALUE;
            } else {
                bestScore = 0;
            }
            // Only actors 0 to 9 are candidates, whichever team the holder is on.
            for (int k = 0; k < 10; k++) {
                if (cursor.owner != k && !actors[k].inactive) {
                    int score = distanceScore(actors[cursor.owner].position, actors[k].position, actors[cursor.owner].facing, direction, nearest);
                    if (nearest) {
                        // Keeps the lowest score under maxDistance squared. With the default 2300
                        // that limit is 5,290,000.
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
            // When nothing qualifies, best stays -1 and is still written to currentPlayer or
            // targetIndex. With no ball owner, neither field is touched.
            if (forCurrent) {
                currentPlayer = best;
            } else {
                targetIndex = best;
            }
        }
        return found;
    }

    private void applyContact(Piece attacker, Piece victim, int strength) {
        // The contact is resolved before the victim's action changes and its hit count goes up.
        resolveContact(attacker, victim, strength);
        victim.setAction((byte) 26);
        victim.hitCount++;
    }
}
