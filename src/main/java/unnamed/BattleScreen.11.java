package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {
    public static final int[] boardSize = {10200, 15400};
    public static final int[] CURSOR_SIZE = {5600, 2380};
    /**
     * Gives 7650 and 4620: three quarters of the board width and three tenths of its length.
     */
    private final int[] anchorPoints = {BattleScreen.boardSize[0] * 15 / 20, BattleScreen.boardSize[1] * 6 / 20};
    private static final int maxSpeed = BattleScreen.speedSteps[2] * 2;
    /**
     * Gives {5100, 0, 15150} and {5100, 0, 250}: centred in x and 250 in from either end of the
     * length.
     */
    private final int[][] laneBounds = {{BattleScreen.boardSize[0] / 2, 0, BattleScreen.boardSize[1] - 250}, {BattleScreen.boardSize[0] / 2, 0, 250}};
    public Opponent opponent;
    /**
     * Pieces 0 to 9 form one side and 10 to 19 the other. The code splits sides on index <= 9, and
     * the loops assume exactly 20 pieces.
     */
    public Piece[] pieces = new Piece[20];
    private CardSlot[] slots = new CardSlot[2];
    public Cursor cursor;
    /**
     * Holds piece indices in sorted order as refreshed by sortByHeight. tryPlaceCard reads it
     * right after sorting.
     */
    public int[] order = new int[20];
    private final int[][] homePositions;
    public Controller controller;
    private int tick;
    private boolean paused;
    private boolean done;
    private int selected;
    private Font font;
    private Sprite[] sprites;
    private byte flags;
    public int originIndex;
    private final int[] buffer2;
    private boolean guardActive;
    private boolean moving;
    /**
     * This counter is static and shared by all instances. It drives HUD blinking and the 300-frame
     * end of a round.
     */
    public static int frameCount = 0;
    private Animation[] animations;
    private int stage;
    private int activeIndex2;
    private int frameCount2;
    private boolean bonusReady;
    private int fallbackIndex;
    private int blinkPhase;
    private boolean hitPending;
    private boolean hitDone;
    private boolean blocked;
    private final byte[] hudPos;
    private final byte marginRight;
    public byte actionPoints;
    /**
     * Index 10 is played when the intro ends.
     */
    public static final String[] soundFiles = {"c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav", "s.wav", "ch2.wav", "e.mid"};
    public SoundPlayer audio;
    private boolean cancelled;
    private int timeLimit;
    private final int costScale;
    private boolean hasSecondary;
    private boolean ended;
    public byte difficulty2;
    private final int[][][] layoutTable;
    private final int cardSpacing;
    private int turnCount;
    private final byte[] markerSize;

    public final void layoutCards() {
        // Option 2 picks the row table, so it must be a valid first index into layoutTable.
        byte layout = ((GameEngine)((BaseScreen)this).game).getOption((byte)2);
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 10; ++col) {
                int jitterX = GameEngine.random(200) - 100;
                // x starts at the row origin from the layout table, moves one spacing further left
                // per column, and adds a jitter of about ±100.
                this.pieces[row * 10 + col].setCoord(0, this.layoutTable[layout][row][0] - this.cardSpacing * col + jitterX);
                this.pieces[row * 10 + col].setCoord(1, this.layoutTable[layout][row][1]);
                int jitterY = GameEngine.random(200) - 100;
                this.pieces[row * 10 + col].setCoord(2, this.layoutTable[layout][row][2] + jitterY);
                // Targets centre the ten columns across the board width, with column 0 rightmost.
                // With a spacing of 1000, (10200 - 10000) / 2 = 100, so column 9 aims at 100 and
                // column 0 at 9100. Depth keeps the jittered value.
                this.pieces[row * 10 + col].setTarget(new int[]{(BattleScreen.boardSize[0] - 10 * this.cardSpacing) / 2 + (10 - col - 1) * this.cardSpacing, 0, this.pieces[row * 10 + col].position[2]});
                this.pieces[row * 10 + col].setAnimation((byte)1);
            }
        }
        // Depths have just changed, so order is sorted again.
        this.sortByHeight();
    }

    public final void tickIntro(Graphics graphics) {
        if (!this.paused) {
            this.setLayers(GameEngine.primaryLayer, GameEngine.overlayLayer);
            byte layout = ((GameEngine)((BaseScreen)this).game).getOption((byte)2);
            // Hold after all pieces arrive: tick runs from 2000 until it exceeds 2060 on layout 0,
            // or 2020 otherwise.
            int extraTicks = layout == 0 ? 60 : 20;
            // tick 0: lay out, 1000..1999: walk in until all have arrived, from 2000: hold, then end the intro
            if (this.tick == 0) {
                this.layoutCards();
                this.tick = 1000;
            } else if (this.tick >= 1000 && this.tick < 2000) {
                boolean done = true;
                for (int side = 0; side < 2; ++side) {
                    for (int slot = 0; slot < 10; ++slot) {
                        // Each arrived piece is set to animation 0 every frame. done stays true
                        // only if all 20 pieces arrived this frame.
                        boolean arrived = this.pieces[side * 10 + slot].approach(this.cursor.position, 50, 50);
                        done &= arrived;
                        if (!arrived) continue;
                        this.pieces[side * 10 + slot].setAnimation((byte)0);
                    }
                }
                if (done) {
                    this.tick = 2000;
                    // Home targets are set once, on the frame the last piece arrives.
                    for (int side = 0; side < 2; ++side) {
                        for (int slot = 0; slot < 10; ++slot) {
                            this.pieces[side * 10 + slot].setTarget(this.pieces[side * 10 + slot].homePosition);
                        }
                    }
                }
            } else if (this.tick >= 2000) {
                for (int side = 0; side < 2; ++side) {
                    for (int slot = 0; slot < 10; ++slot) {
                        this.pieces[side * 10 + slot].follow(this.cursor.position, 50);
                    }
                }
                if (this.tick >= 100000 || this.tick > 2000 + extraTicks) {
                    this.audio.play(soundFiles[10]);
                    this.controller.nextStep();
                    // Returning skips the increment below, so the next step starts with tick 0.
                    this.tick = 0;
                    return;
                }
            }
            ++this.tick;
        }
    }

    public final void playStep(Graphics graphics, byte action, int duration) {
        // Each action code maps to one step. Codes 41, 43, 51, 62, 64, 72 and 74 draw nothing and
        // leave tick unchanged.
        switch (action) {
            case 0: {
                this.showTeamIntro(graphics, ((GameEngine)((BaseScreen)this).game).getTeams()[0], (byte)0, 200, ((GameEngine)((BaseScreen)this).game).teamStyles[0], true);
                break;
            }
            case 16: {
                this.showTeamIntro(graphics, ((GameEngine)((BaseScreen)this).game).getTeams()[1], (byte)1, 200, ((GameEngine)((BaseScreen)this).game).teamStyles[1], false);
                break;
            }
            case 2: {
                this.drawField(graphics, false);
                break;
            }
            case 25: {
                this.tickIntro(graphics);
                break;
            }
            case 3: {
                this.drawField(graphics, true);
                break;
            }
            case 4:
            case 5: {
                this.drawOverlay(graphics);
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
                if (this.ended) {
                    this.showBanner(graphics, (byte)13, 200);
                    break;
                }
                if (this.hasSecondary) {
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
                this.drawCountdown(graphics, 200);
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
                // The null primary layer lasts only in states 37 to 40, because runPhase sets both
                // layers again in any other state.
                this.setLayers(null, GameEngine.overlayLayer);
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
                this.drawCutscene(graphics, (byte)0, GameEngine.random(6));
                break;
            }
            case 36: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, ((BaseScreen)this).game.getWidth(), ((BaseScreen)this).game.getHeight());
                // Blanks the screen, resets positions and advances, all in one frame, leaving tick
                // at 0 for the next step.
                this.resetPositions();
                this.controller.nextStep();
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
     * Each of these three methods keeps controller.turn equal to turnCount.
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

    public final void startRound2(byte isAttack) {
        if (this.paused) {
            return;
        }
        // Setup runs once per round, when tick is 0. Tick then jumps to 1000 so later calls skip
        // it.
        if (this.tick == 0) {
            if (isAttack == 0) {
                // turn / 2 moves the selection by one every two turns: turn 5 gives index 2 here,
                // or 12 in the other branch.
                this.setSelection(10, this.controller.turn / 2);
            } else {
                this.setSelection(0, 10 + this.controller.turn / 2);
            }
            this.runTurn();
            this.checkPhase();
            this.selected = this.getTargetIndex();
            this.computeOffsetY();
            this.blinkPhase = 2;
            this.tick = 1000;
            // frameCount is static and shared. It is zeroed here, and the round ends once it
            // reaches 300.
            frameCount = 0;
        }
        ++this.tick;
        for (int i = 0; i < 2; ++i) {
            this.slots[i].update(this.cursor.area);
        }
        if (frameCount >= 300) {
            // Zeroing tick makes the next call set up a fresh round.
            this.tick = 0;
            this.advanceTurnTimer();
            return;
        }
    }

    public final void resolveRound() {
        if (this.paused) {
            return;
        }
        int[] scores = ((GameEngine)((BaseScreen)this).game).scores;
        // In state 42 a draw starts the extra period (state 43) and copies the game's difficulty
        // for the HUD. In any other state a draw only resets the turn counter.
        if (this.controller.state == 42) {
            // State 10 is set when scores[0] leads and state 19 when scores[1] leads. endMatch
            // follows the state change.
            if (scores[0] > scores[1]) {
                this.controller.setState((byte)10);
                ((GameEngine)((BaseScreen)this).game).endMatch();
                return;
            }
            if (scores[0] < scores[1]) {
                this.controller.setState((byte)19);
                ((GameEngine)((BaseScreen)this).game).endMatch();
                return;
            }
            ((GameEngine)((BaseScreen)this).game).prepareExtraPeriod();
            this.difficulty2 = ((GameEngine)((BaseScreen)this).game).difficulty;
            this.controller.setState((byte)43);
            this.resetTurnTimer();
            return;
        }
        if (scores[0] > scores[1]) {
            this.controller.setState((byte)10);
            ((GameEngine)((BaseScreen)this).game).endMatch();
            return;
        }
        if (scores[0] < scores[1]) {
            this.controller.setState((byte)19);
            ((GameEngine)((BaseScreen)this).game).endMatch();
            return;
        }
        this.resetTurnTimer();
    }

    public final void runPhase(Graphics graphics, byte maxTicks, byte bottomMargin, int limit) {
        if (!this.paused) {
            // States 37 to 40 keep whatever layers are already set.
            if (!(this.controller.state == 38 || this.controller.state == 39 || this.controller.state == 37 || this.controller.state == 40)) {
                this.setLayers(GameEngine.primaryLayer, GameEngine.overlayLayer);
            }
            if (this.tick == 0) {
                // Message 112 is shown only at match end with the score shown. Otherwise tick
                // jumps to the 100000 sentinel and the phase ends on this same frame.
                if (bottomMargin != 112) {
                    this.showMessage(maxTicks, bottomMargin);
                } else if (this.controller.isMatchEnd()) {
                    if (this.controller.isScoreShown()) {
                        // The difference is taken from the side of team id 0. Scores {3, 1} with
                        // getTeams()[0] == 0 give -2 and message 112, a draw gives 113, and a
                        // positive difference gives 114.
                        int diff = ((GameEngine)((BaseScreen)this).game).scores[1] - ((GameEngine)((BaseScreen)this).game).scores[0];
                        if (((GameEngine)((BaseScreen)this).game).getTeams()[0] != 0) {
                            diff = -diff;
                        }
                        if (diff > 0) {
                            this.showMessage(maxTicks, (byte)114);
                        } else if (diff == 0) {
                            this.showMessage(maxTicks, (byte)113);
                        } else {
                            this.showMessage(maxTicks, (byte)112);
                        }
                    } else {
                        this.tick = 100000;
                    }
                } else {
                    this.tick = 100000;
                }
            } else if (this.tick < limit) {
                this.updateMessage();
            }
            ++this.tick;
            // Either the sentinel or the per-call limit ends the phase. Resetting tick to 0 lets
            // the next step run its own setup branch.
            if (this.tick >= 100000 || this.tick >= limit) {
                this.finishMessage();
                this.tick = 0;
                this.controller.nextStep();
                return;
            }
        }
        // Drawing happens even while paused, and also on the frame the phase finishes, since tick
        // is then 0.
        if (this.tick < limit) {
            this.drawMessage(graphics);
        }
    }

    public final void drawHud(Graphics graphics) {
        graphics.setColor(13638957);
        // The bar width is fixed at 176 rather than taken from getWidth.
        graphics.fillRoundRect(0, 0, 176, 16, 4, 4);
        graphics.setColor(4259857);
        graphics.fillRoundRect(70, 2, 35, 12, 4, 4);
        this.sprites[3].setFrame(((GameEngine)((BaseScreen)this).game).getTeams()[0]);
        this.sprites[3].setPosition(this.hudPos[0], this.hudPos[1]);
        this.sprites[3].paint(graphics);
        this.sprites[3].setFrame(((GameEngine)((BaseScreen)this).game).getTeams()[1]);
        // The second crest is right-aligned within the 58-pixel span starting at hudPos[0]. The
        // score text fills the gap between the two crests.
        this.sprites[3].setPosition(this.hudPos[0] + 58 - this.sprites[3].width, this.hudPos[1]);
        this.sprites[3].paint(graphics);
        this.drawTimerText(graphics, this.hudPos[0] + this.sprites[3].width, this.hudPos[1] + this.sprites[3].height / 2, 58 - 2 * this.sprites[3].width);
        String title = this.controller.titleText;
        // frameCount % 40 / 20 is 0 for the first 20 of every 40 frames, so the blink text
        // alternates with the title every 20 frames.
        if (this.controller.isBlinking() && frameCount % 40 / 20 == 0) {
            title = this.controller.blinkText;
        }
        this.font.drawString(graphics, title, (((BaseScreen)this).game.getWidth() - this.font.stringWidth(title)) / 2, 1);
        this.font.drawString(graphics, GameEngine.difficultyNames[this.difficulty2], ((BaseScreen)this).game.getWidth() - this.marginRight - this.font.stringWidth(GameEngine.difficultyNames[this.difficulty2]), 1);
        if (this.controller.state == 11) {
            this.drawSelectionBox(graphics, this.buffer2[0], this.buffer2[1], this.buffer2[2], this.buffer2[3]);
        }
        if (!this.paused) {
            Piece piece = null;
            if (this.controller.state == 11) {
                if (this.selected != -1) {
                    piece = this.pieces[this.selected];
                }
            } else if (this.controller.state == 14){
                if (this.bonusReady) {
                    piece = this.slots[0];
                }
            } else if (this.controller.state == 20 || this.controller.state == 28) {
                // In states 20 and 28 only indices 0 to 9 get a panel; any other value shows none.
                if (this.fallbackIndex >= 0 && this.fallbackIndex <= 9) {
                    piece = this.pieces[this.fallbackIndex];
                }
            } else if ((this.controller.state == 21 || this.controller.state == 42 || this.controller.state == 43) && this.getActivePiece().side == 1) {
                piece = this.slots[0];
            }

            if (piece != null) {
                String text = new StringBuffer().append(piece.getLabel(2)).append(" ").append(piece.number).toString();
                // Panel width is the text plus a cap sprite and 2 pixels on each side. The two
                // caps are drawn at its left and right ends.
                int width = this.font.stringWidth(text) + 2 * (this.sprites[2].width + 2);
                for (int k = 0; k < 2; ++k) {
                    this.sprites[2].setPosition(((BaseScreen)this).game.getWidth() - width + k * (width - this.sprites[2].width), ((BaseScreen)this).game.getHeight() - this.sprites[2].height);
                    this.sprites[2].paint(graphics);
                }
                graphics.setColor(2380554);
                graphics.fillRect(((BaseScreen)this).game.getWidth() - width + this.sprites[2].width, ((BaseScreen)this).game.getHeight() - this.sprites[2].height, width - 2 * this.sprites[2].width, this.sprites[2].height);
                this.font.drawString(graphics, text, ((BaseScreen)this).game.getWidth() - width + this.sprites[2].width + 2, ((BaseScreen)this).game.getHeight() - (this.sprites[2].height + this.font.getHeight()) / 2);
                // One card gives a yellow marker, more than one a red marker, and zero no marker.
                if (piece.getCards() == 1) {
                    graphics.setColor(16776960);
                    graphics.fillRect(((BaseScreen)this).game.getWidth() - this.markerSize[0], ((BaseScreen)this).game.getHeight() - this.sprites[2].height - this.markerSize[1], this.markerSize[0], this.markerSize[1]);
                } else if (piece.getCards() > 1) {
                    graphics.setColor(16711680);
                    graphics.fillRect(((BaseScreen)this).game.getWidth() - this.markerSize[0], ((BaseScreen)this).game.getHeight() - this.sprites[2].height - this.markerSize[1], this.markerSize[0], this.markerSize[1]);
                }
            }
        }
    }

    private void drawTimerText(Graphics graphics, int x, int y, int width) {
        String s;
        // The score of team id 0 always comes first, whichever slot it holds. This matches the
        // difference computed in runPhase.
        if (((GameEngine)((BaseScreen)this).game).getTeams()[0] == 0) {
            s = new StringBuffer().append(((GameEngine)((BaseScreen)this).game).scores[0]).append(":").append(((GameEngine)((BaseScreen)this).game).scores[1]).toString();
        } else {
            s = new StringBuffer().append(((GameEngine)((BaseScreen)this).game).scores[1]).append(":").append(((GameEngine)((BaseScreen)this).game).scores[0]).toString();
        }
        this.font.drawString(graphics, s, x + (width - this.font.stringWidth(s)) / 2, y - this.font.getHeight() / 2);
    }

    // Looks up the target's and the holder's places in the sorted order and, when only
    // the other side stands between them, switches to state 22.
    private boolean tryPlaceCard(Piece piece, int target, boolean check) {
        // Sorting first keeps order in step with the current heights, since both scans below read
        // it.
        this.sortByHeight();
        if (target <= 9 && piece.attackDirection == 1) {
            // Both positions default to the last slot when not found. The downward scan keeps
            // overwriting them, so each ends at the lowest slot in order that matches.
            int ctarget = this.order.length - 1;
            int cprev = this.order.length - 1;
            for (int k = ctarget; k >= 0; --k) {
                if (this.order[k] == target) {
                    ctarget = k;
                }
                if (this.order[k] != this.cursor.holderIndex) continue;
                cprev = k;
            }
            // Acts only when the target sorts before the holder, no piece from 10 to 19 sorts
            // ahead of the target, and at least one of them sorts between the two.
            if (ctarget < cprev) {
                boolean left = false;
                if (ctarget > 0) {
                    for (int k = ctarget - 1; k >= 0; --k) {
                        if (this.order[k] <= 9) continue;
                        left = true;
                    }
                } else {
                    left = false;
                }
                boolean mid = false;
                for (int k = cprev - 1; k > ctarget; --k) {
                    if (this.order[k] <= 9) continue;
                    mid = true;
                }
                if (left == false && mid == true) {
                    this.originIndex = target;
                    this.setSelection(target, 16);
                    this.actionPoints = 3;
                    this.blinkPhase = -1;
                    // The time limit scales with the target's third coordinate: a coordinate of
                    // 5000 with costScale 250 gives 20000.
                    this.timeLimit = this.pieces[target].position[2] * 1000 / this.costScale;
                    this.selectPlayer(-1);
                    this.moving = true;
                    this.controller.setState((byte)22);
                    this.playEffect((byte)6, false);
                    // Returns false even after switching to state 22, so callers cannot tell from
                    // the result whether the state changed.
                    return false;
                }
            }
            return false;
        }
        // This mirrors the branch above for targets 10 to 19 with direction 0. Here the target
        // must sort after the holder, with no piece from 0 to 9 after it.
        if (target > 9 && piece.attackDirection == 0) {
            int ctarget = this.order.length - 1;
            int cprev = this.order.length - 1;
            for (int k = ctarget; k >= 0; --k) {
                if (this.order[k] == target) {
                    ctarget = k;
                }
                if (this.order[k] != this.cursor.holderIndex) continue;
                cprev = k;
            }
            if (cprev < ctarget) {
                boolean right = false;
                if (ctarget + 1 < this.order.length - 1) {
                    for (int k = ctarget + 1; k < this.order.length; ++k) {
                        if (this.order[k] > 9) continue;
                        right = true;
                    }
                } else {
                    right = false;
                }
                boolean mid = false;
                for (int k = ctarget - 1; k > cprev; --k) {
                    if (this.order[k] > 9) continue;
                    // With check set, the first piece from 0 to 9 between holder and target
                    // returns true at once, before any state change. This is the only path that
                    // returns true.
                    if (check) {
                        return true;
                    }
                    mid = true;
                }
                if (right == false && mid == true) {
                    this.originIndex = target;
                    this.setSelection(target, 5);
                    this.actionPoints = 3;
                    this.blinkPhase = -1;
                    this.timeLimit = this.pieces[target].position[2] * 1000 / this.costScale;
                    this.selectPlayer(-1);
                    this.moving = true;
                    this.controller.setState((byte)22);
                    this.playEffect((byte)6, false);
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    private void moveCard(int target, int index, boolean smallOffset, boolean flagA) {
        this.guardActive = false;
        this.stage = target;
        // This must be set before tryPlaceCard below, which compares order entries with
        // holderIndex. The byte cast holds piece indices 0 to 19.
        this.cursor.holderIndex = (byte)this.stage;
        this.pieces[this.stage].setAnimation((byte)9);
        // Facing is 1 when the piece at index has a greater third coordinate than the new holder.
        if (this.pieces[index].position[2] > this.pieces[this.stage].position[2]) {
            this.pieces[this.stage].setFacing((byte)1);
        } else {
            this.pieces[this.stage].setFacing((byte)0);
        }
        this.setTargetMarker(index, this.cursor.position, this.pieces[index].position[0], true);
        this.cursor.side = this.pieces[index].side;
        if (smallOffset) {
            this.cursor.attach(this.pieces[index], index, flagA, false);
        } else {
            boolean flagB = this.checkOpening(target, this.pieces[index].getKind(), index, false);
            this.cursor.attach(this.pieces[index], index, this.pieces[index].getKind() == 10, flagB);
        }
        this.cursor.setActive(false);
        this.cursor.mode = 7;
        this.pieces[this.stage].touches += 1;
        // The result is ignored. This call may still switch the controller to state 22.
        this.tryPlaceCard(this.pieces[index], index, false);
        this.playEffect((byte)3, false);
    }


}
