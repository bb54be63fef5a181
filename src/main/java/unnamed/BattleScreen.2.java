package unnamed;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen
    extends BaseScreen
{

    /**
     * Index 0 is the x extent and index 1 the extent along z (position[2]). Clamping pairs them
     * with size[0] and size[1].
     */
    public static final int boardSize[] = {
        10200, 15400
    };
    public static final int innerAreaSize[] = {
        2600, 844
    };
    public static final int CURSOR_SIZE[] = {
        5600, 2380
    };
    /**
     * 7650 and 4620.
     */
    private final int[] anchorPoints = {
        (boardSize[0] * 15) / 20, (boardSize[1] * 6) / 20
    };
    public static final int[] speedSteps = {
        1200, 500, 180
    };
    /**
     * 360, twice the slowest step.
     */
    private static final int maxSpeed = speedSteps[2] * 2;
    private BottomBar bottomBar;
    public Piece tanks[] = new Piece[20];
    private CardSlot slots[] = new CardSlot[2];
    public Cursor cursor;
    public int turnOrder[] = new int[20];
    public Controller controller;
    private int tick;
    private boolean paused;
    private int selected;
    private Font font;
    private int[] buffer;
    private final int[] colors;
    private Sprite sprites[];
    public int shotLevel;
    private int cursorTimer;
    private int counter;
    public static int frameCount = 0;
    public int difficulty;
    private boolean dragging;
    private int draggedIndex;
    private boolean cleared;
    private boolean alerted;
    private byte phase;
    private final byte meterLimits[];
    private int phaseX;
    private int phaseY;
    private int phaseTimer;
    private int pendingIndex;
    private int blinkPhase;
    private byte shotType;
    private boolean facingLeft;
    private boolean released;
    public byte actionPoints;
    private boolean locked;
    private boolean gameOver;
    private boolean aiDone;
    private Sprite background;
    private int barRect[];
    private int timeLimit;
    private boolean waiting;
    private boolean chosen;
    private String message;
    private int messageX;
    private int holdWindow;
    private boolean ended;
    private boolean settled;
    public boolean dirty;
    private int powerWidth;
    private int isoTiles[][];
    private int tankPositions[];
    private int tankSpacing;

    /**
     * A cursor left in mode 5 goes back to mode 0, with its timer and shotLevel cleared, before
     * the turn is reset.
     */
    private void prepareCursor()
    {
        if(cursor.mode == 5)
        {
            cursor.mode = 0;
            cursor.restarted = true;
            cursorTimer = 0;
            shotLevel = -1;
        }
        resetTurn();
    }

    public final void arrangePlay()
    {
        pendingIndex = -1;
        frameCount = 0;
        resetState();
        for(int index = 0; index < slots.length; index++)
            slots[index].reset();

        int targetIndex = getTargetIndex();
        prepareCursor();
        // States 6, 42 and 43 take the last branch, which puts kicker and ball on the fixed spots.
        // States 7 and 26 have their own set-ups. Any other state gets only the common reset
        // below.
        if(controller.state != 6 && controller.state != 42 && controller.state != 43)
        {
            if(controller.state == 7)
            {
                cursor.setPosition(new int[] {
                    cursor.position[0], 0, cursor.position[2]
                });
                // The x offset runs from -500 at the left edge to +500 at the right, e.g. ball at
                // x 7650 gives (500 * 2550) / 5100 = 250. The z offset puts the target 500 to one
                // side of the ball, chosen by facing.
                int offset[] = {
                    (500 * (cursor.position[0] - boardSize[0] / 2)) / (boardSize[0] / 2), getTargetPiece().facing == 1 ? 500 : -500
                };
                getTargetPiece().setPosition(new int[] {
                    cursor.position[0] + offset[0], 0, cursor.position[2] + offset[1]
                });
                // Each axis is handled on its own. A piece inside the 2550-wide square around the
                // ball moves 1275 further away along x and along z, or +1275 when exactly level.
                // It is then clamped to 0..boardSize - size. Every piece, target included, gets
                // action 0 afterwards.
                for(int index = 0; index < tanks.length; index++)
                {
                    // push pieces near the ball out to a distance of 1275
                    if(index != targetIndex && tanks[index].position[0] >= cursor.position[0] - 1275 && tanks[index].position[0] <= cursor.position[0] + 1275
                            && tanks[index].position[2] >= cursor.position[2] - 1275 && tanks[index].position[2] <= cursor.position[2] + 1275)
                    {
                        if(tanks[index].position[0] - cursor.position[0] != 0)
                            tanks[index].setCoordinate(0, tanks[index].position[0] + ((tanks[index].position[0] - cursor.position[0]) * 1275) / Math.abs(tanks[index].position[0] - cursor.position[0]));
                        else
                            tanks[index].setCoordinate(0, tanks[index].position[0] + 1275);
                        if(tanks[index].position[0] < 0)
                            tanks[index].setCoordinate(0, 0);
                        else
                        if(tanks[index].position[0] > boardSize[0] - tanks[index].size[0])
                            tanks[index].setCoordinate(0, boardSize[0] - tanks[index].size[0]);
                        if(tanks[index].position[2] - cursor.position[2] != 0)
                            tanks[index].setCoordinate(2, tanks[index].position[2] + ((tanks[index].position[2] - cursor.position[2]) * 1275) / Math.abs(tanks[index].position[2] - cursor.position[2]));
                        else
                            tanks[index].setCoordinate(2, tanks[index].position[2] + 1275);
                        if(tanks[index].position[2] < 0)
                            tanks[index].setCoordinate(2, 0);
                        else
                        if(tanks[index].position[2] > boardSize[1] - tanks[index].size[1])
                            tanks[index].setCoordinate(2, boardSize[1] - tanks[index].size[1]);
                    }
                    tanks[index].setAction((byte)0);
                }

                int count = isoTiles[isoTiles.length - 1][1];
                // isoTiles rows hold a z threshold and a piece count. The first row the ball has
                // passed wins; the last row is only the fallback count. Side 1 measures thresholds
                // from the far end, as boardSize[1] - threshold.
                for(int row = 0; row < isoTiles.length - 1; row++)
                    if(tanks[targetIndex].side == 0 && cursor.position[2] > isoTiles[row][0] || tanks[targetIndex].side == 1 && cursor.position[2] < boardSize[1] - isoTiles[row][0])
                    {
                        count = isoTiles[row][1];
                        break;
                    }

                if(count > 0)
                {
                    // line up that many pieces of the other team in front of the ball
                    int remaining = count;
                    int sign = tanks[targetIndex].facing == 1 ? -1 : 1;
                    // origin[0] is the leftmost slot: the row is centred on the ball, then shifted
                    // against the target's offset from the centre line, scaled by
                    // tankPositions[0]. origin[1] is 1275 from the ball on the side set by facing,
                    // reduced by up to tankPositions[1] as the target nears a side edge.
                    int origin[] = {
                        cursor.position[0] - (count - 1) * tankSpacing - (tankPositions[0] * (tanks[targetIndex].position[0] - boardSize[0] / 2)) / (boardSize[0] / 2),
                        cursor.position[2] + sign * (1275 - (tankPositions[1] * Math.abs(tanks[targetIndex].position[0] - boardSize[0] / 2)) / (boardSize[0] / 2))
                    };
                    int spare = 0;
                    for(int order = 0; order < turnOrder.length; order++)
                    {
                        int pieceIndex = turnOrder[order];
                        if(tanks[targetIndex].facing == 1)
                            pieceIndex = turnOrder[turnOrder.length - 1 - order];
                        if(tanks[pieceIndex].team != tanks[targetIndex].team)
                        {
                            // The first opposing piece found takes the rightmost slot, (count - 1)
                            // * tankSpacing right of origin, and each later one moves one spacing
                            // left. If fewer than count opposing pieces exist, the loop ends with
                            // slots left empty.
                            tanks[pieceIndex].setCoordinate(0, origin[0] + (remaining - 1) * tankSpacing);
                            // Integer arithmetic evaluated left to right: tankPositions[1] * |x -
                            // centre| / boardSize[0] / 2 * order / count. Each piece steps further
                            // along z the further the target is from the centre line. order counts
                            // every turnOrder entry visited, teammates skipped included, not only
                            // the pieces placed.
                            tanks[pieceIndex].setCoordinate(2, origin[1] + (tanks[targetIndex].facing == 1 ? 1 : -1) * tankPositions[1]
                                    * Math.abs(tanks[targetIndex].position[0] - boardSize[0] / 2) / boardSize[0] / 2 * order / count);
                            remaining--;
                        }
                        if(remaining <= 0)
                            break;
                    }

                }
                actionPoints = findUnitWithin(getTargetIndex());
            } else
            if(controller.state == 26)
            {
                cursor.team = shotType;
                cursor.setPosition(new int[] {
                    facingLeft ? 0 : boardSize[0] - 0, 0, shotType == 0 ? 0 : boardSize[1] - 0
                });
                adjustSpeeds(shotType, cursor.position[2]);
                assignSlot(shotType == 0 ? 10 : 0, findPieceIndex(shotType, cursor.position, 0, 0));
                released = false;
                controller.setState((byte)28);
                phase = 20;
                getTargetPiece().setTarget(new int[] {
                    cursor.position[0] + (facingLeft ? -1 : 1) * 500, 0, cursor.position[2]
                });
                blinkPhase = -1;
                tanks[findPieceIndex(shotType, getMarker(shotType == 0 ? 1 : 0).position, 0, 0)].setCoordinate(2, Controller.ballSpots[shotType == 0 ? 1 : 0][2]);
            }
        } else
        {
            getTargetPiece().setPosition(Controller.kickerSpots[getSelectedPiece().team]);
            getTargetPiece().setOrientation(getTargetPiece().facing == 1 ? (byte)0 : (byte)1);
            cursor.setPosition(Controller.ballSpots[getSelectedPiece().team]);
            // Clear zone in front of the kicker: x from (10200 - 5600) / 2 = 2300, 5600 wide, 2975
            // deep (2380 * 5 / 4), at z 0 or at 15400 - 2380 = 13020. Pieces inside move out
            // sideways toward their own half. On the right they land one piece-width clear of the
            // zone.
            int area[];
            (area = new int[4])[0] = (boardSize[0] - CURSOR_SIZE[0]) / 2;
            area[1] = tanks[targetIndex].facing == 1 ? 0 : boardSize[1] - CURSOR_SIZE[1];
            area[2] = CURSOR_SIZE[0];
            area[3] = (CURSOR_SIZE[1] * 5) / 4;
            for(int index = 0; index < tanks.length; index++)
            {
                if(index != targetIndex && tanks[index].position[0] >= area[0] && tanks[index].position[0] <= area[0] + area[2]
                        && tanks[index].position[2] >= area[1] && tanks[index].position[2] <= area[1] + area[3])
                {
                    if(tanks[index].position[0] <= boardSize[0] / 2)
                        tanks[index].setCoordinate(0, area[0] - tanks[index].size[0]);
                    else
                        tanks[index].setCoordinate(0, area[0] + area[2] + tanks[index].size[0]);
                }
            }

            cursor.holder = (byte)targetIndex;
            cursor.team = tanks[targetIndex].team;
            blinkPhase = 2;
        }
        for(int index = 0; index < slots.length; index++)
            slots[index].refresh();

        resetOthers(-1);
        syncTankPositions();
        sortByHeight();
        cursor.offset = 0;
        frameCount = 0;
        settled = false;
        ended = false;
    }

    public final void clearDirty()
    {
        dirty = false;
    }

    public final void syncTankPositions()
    {
        for(int index = 0; index < tanks.length; index++)
            tanks[index].faceToward(cursor.position);
    }

    public final void updatePhase()
    {
        Piece piece;
        if(controller.state == 38)
            piece = tanks[selected];
        else
            piece = getTargetPiece();
        // Phases 0 to 2 time out after 200 frames unless the game is over. With blinkPhase 2 the
        // meter is forced (phaseX 0, phaseY randomised unless already 0) and the run-up starts.
        // Otherwise phase 10 sends the piece straight to the ball.
        if((phase == 0 || phase == 1 || phase == 2) && frameCount > 200 && !gameOver)
        {
            if(blinkPhase == 2)
            {
                if(phaseX != 0)
                    phaseX = 0;
                if(phaseY != 0)
                    phaseY = GameCanvas2.random(100);
                phase = 2;
                advancePhase();
            } else
            {
                phase = 10;
                advancePhase();
            }
        }
        if(phase == 0)
        {
            if(blinkPhase == -1)
            {
                blinkPhase = 0;
                cursor.team = getTargetPiece().team;
                difficulty = findPieceIndex(cursor.team, getTargetPiece().position, 0, blinkPhase);
                return;
            }
        } else
        {
            if(phase == 1)
            {
                // phaseX wraps back to 0 at meterLimits[0]. phaseY below bounces between 0 and
                // meterLimits[0], reversing at each end.
                phaseX = (phaseX + phaseTimer) % meterLimits[0];
                return;
            }
            if(phase == 2)
            {
                phaseY += phaseTimer;
                if(phaseY > meterLimits[0])
                {
                    phaseY = meterLimits[0];
                    phaseTimer = -phaseTimer;
                    return;
                }
                if(phaseY <= 0)
                {
                    phaseY = 0;
                    phaseTimer = -phaseTimer;
                    return;
                }
            } else
            if(phase != 3 && phase != 11 && phase != 20)
            {
                if(phase == 30)
                {
                    if(piece.approach(cursor.position, 8))
                    {
                        advancePhase();
                        return;
                    }
                } else
                if(phase == 21 && cursor.distanceSquared(tanks[difficulty].position, cursor.position) < 722500)
                {
                    tanks[difficulty].setAction((byte)28);
                    int power;
                    if((power = phaseX * 10) >= timeLimit && power <= timeLimit + powerWidth)
                        chosen = false;
                    else
                        chosen = true;
                    shotLevel = phaseY / 34;
                }
            } else
            if(piece.arriveAt(cursor.position))
            {
                advancePhase();
                return;
            }
        }
    }

    /**
     * Phase steps: 0 starts the meter, 1 fixes phaseX and moves on to phaseY, 2 starts the run-up
     * (3), 10 heads for the ball (11). 20 waits for input (0) on team 0, otherwise heads for the
     * ball. 11 hands over with state 11, and 3 or 30 resolves the shot. Each path that resolves a
     * shot leaves phase at -1.
     */
    public final void advancePhase()
    {
        Piece piece;
        if(controller.state == 38)
            piece = tanks[selected];
        else
            piece = getTargetPiece();
        if(phase == 0)
        {
            phaseX = 0;
            phaseY = meterLimits[0] / 2;
            phase = 1;
            phaseTimer = 8;
            return;
        }
        if(phase == 1)
        {
            phase = 2;
            phaseTimer = 8;
            return;
        }
        if(phase == 2)
        {
            piece.setTarget(cursor.position);
            piece.setAction((byte)1);
            phase = 3;
            return;
        }
        if(phase != 3 && phase != 30)
        {
            if(phase == 10)
            {
                piece.setTarget(cursor.position);
                phase = 11;
                return;
            }
            if(phase == 11)
            {
                if(difficulty != -1 && getTargetIndex() != -1)
                {
                    boolean swapped = false;
                    if(controller.state == 28)
                    {
                        draggedIndex = getTargetIndex();
                        dragging = true;
                        cleared = true;
                        alerted = false;
                        swapped = true;
                    }
                    controller.setState((byte)11);
                    moveCard(getTargetIndex(), difficulty, swapped, false);
                } else
                {
                    controller.setState((byte)11);
                }
                if(cursor.followMode && difficulty <= 10 && difficulty >= 0)
                {
                    selected = difficulty;
                    tanks[difficulty].setAction((byte)0);
                }
                phase = -1;
                return;
            }
            if(phase == 20)
            {
                if(getTargetPiece().team == 0)
                {
                    phase = 0;
                    getTargetPiece().setAnchor(cursor.position);
                    return;
                }
                blinkPhase = 2;
                if(blinkPhase == 2)
                    difficulty = findPieceIndex(shotType, getMarker(shotType == 0 ? 1 : 0).position, 0, 0);
                else
                    difficulty = findPieceIndex(cursor.team, getTargetPiece().position, 0, blinkPhase);
                phase = 11;
                if(controller.state == 28)
                {
                    getTargetPiece().setTarget(new int[] {
                        cursor.position[0] + (facingLeft ? -1 : 1) * getTargetPiece().size[0], cursor.position[1], cursor.position[2]
                    });
                    return;
                }
                getTargetPiece().setTarget(cursor.position);
            }
            return;
        }
        if(controller.state == 28)
        {
            piece.setAction((byte)27);
            difficulty = findPieceIndex(shotType, getMarker(shotType == 0 ? 1 : 0).position, 0, 0);
            if(difficulty != -1 && getTargetIndex() != -1)
            {
                moveCard(getTargetIndex(), difficulty, true, false);
                draggedIndex = getTargetIndex();
                dragging = true;
                cleared = true;
                alerted = false;
            }
            phase = 21;
            return;
        }
        // This puts phaseX, the percent drawn by drawPowerBar, on the same 0..1000 scale as
        // timeLimit, holdWindow and powerWidth.
        int power = phaseX * 10;
        if(getTargetPiece().team == 0 && power <= timeLimit)
        {
            piece.setOrientation((byte)0);
            scanAhead(true, piece.role);
            if(controller.state != 42 && controller.state != 43)
            {
                if(controller.state != 38)
                    controller.setState((byte)11);
                else
                    showMessage((String)null, (String)null);
            }
        } else
        {
            // Bands for team 0, with holdWindow 200 and timeLimit 400: power 401..500 gives phaseY
            // / 34 + 3, 501..600 gives phaseY / 34 and clears chosen, above 600 sets chosen.
            // phaseY / 34 maps 0..33 to 0, 34..67 to 1 and 68..101 to 2.
            shotLevel = -1;
            if(getTargetPiece().team == 0)
            {
                if(power > timeLimit && power <= timeLimit + holdWindow / 2)
                {
                    if(controller.state == 20 || controller.state == 38)
                        aiDone = true;
                    shotLevel = Math.max(0, phaseY / 34) + 3;
                } else
                if(power > timeLimit + holdWindow / 2 && power <= timeLimit + holdWindow)
                {
                    if(controller.state == 20 || controller.state == 38)
                    {
                        aiDone = true;
                        chosen = false;
                    }
                    shotLevel = Math.max(0, phaseY / 34);
                    chosen = false;
                } else
                if(power > timeLimit + holdWindow)
                {
                    chosen = true;
                    aiDone = true;
                }
            }
            piece.setAction((byte)3);
        }
        phase = -1;
    }

    private void drawSideButtons(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(barRect[0] - 15, barRect[1] + (barRect[3] - 15) / 2, 15, 15);
        graphics.setColor(16737126);
        graphics.fillRect(barRect[0] - 14, barRect[1] + (barRect[3] - 15) / 2 + 1, 13, 13);
        // The labels blink, shown on frames 0 to 4 of every 10.
        if(frameCount % 10 / 5 == 0)
            font.drawString(graphics, "L", barRect[0] - 15 + (15 - font.stringWidth("L")) / 2,
                    barRect[1] + (barRect[3] - 15) / 2 + (15 - font.getHeight()) / 2);
        graphics.setColor(0);
        graphics.fillRect(barRect[0] + barRect[2], barRect[1] + (barRect[3] - 15) / 2, 15, 15);
        graphics.setColor(16737126);
        graphics.fillRect(barRect[0] + barRect[2] + 1, barRect[1] + (barRect[3] - 15) / 2 + 1, 13, 13);
        if(frameCount % 10 / 5 == 0)
            font.drawString(graphics, "R", barRect[0] + barRect[2] + (15 - font.stringWidth("R")) / 2,
                    barRect[1] + (barRect[3] - 15) / 2 + (15 - font.getHeight()) / 2);
        int bounds[] = bottomBar.getBounds(true);
        font.drawString(graphics, "L", bounds[0] - font.stringWidth("L") - 3, bounds[1] + (bounds[3] - font.getHeight()) / 2);
        font.drawString(graphics, "R", bounds[0] + bounds[2], bounds[1] + (bounds[3] - font.getHeight()) / 2);
    }

    public final void drawOverlay(Graphics graphics, int x, int y)
    {
        int barWidth = 0;
        int barHeight = 0;
        // The meter shows only in phases 1 and 2, for target index 0..9, outside modes 50 and 52.
        // Otherwise only the phase 30 key hints can show.
        if(phase != 1 && phase != 2 || getTargetIndex() > 9 || getTargetIndex() < 0 || controller.getMode() == 50 || controller.getMode() == 52)
        {
            if(phase == 30)
            {
                short keys = slots[getSelectedPiece().team].keys;
                // which of the three key hints to show, -2 shows all of them
                int hint = -2;
                // Checked in this order: bit 3 shows only key 4, bit 2 only key 6, bit 0 or 1 only
                // key 5.
                if((keys >> 3 & 1) == 1)
                    hint = 0;
                else
                if((keys >> 2 & 1) == 1)
                    hint = 2;
                else
                if((keys >> 0 & 1) == 1 || (keys >> 1 & 1) == 1)
                    hint = 1;
                int sizes[];
                // Size cycles 13, 15, 17, changing every 4 frames (a 12-frame cycle), centred in a
                // 17-pixel cell. Cells are 37 pixels apart starting at x - 45 and are labelled 4,
                // 5 and 6.
                int size = (sizes = new int[] {
                    13, 15, 17
                })[frameCount % (4 * sizes.length) / 4];
                for(int key = 0; key < 3; key++)
                    if(hint == key || hint == -2)
                    {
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
            // A 103 by 10 bar, 17 pixels from the right edge, placed sprites[2] height plus 27
            // pixels above the bottom.
            barRect[0] = super.canvas.getWidth() - 103 - 17;
            barRect[1] = super.canvas.getHeight() - sprites[2].height - 10 - 17;
            barRect[2] = 103;
            barRect[3] = 10;
            drawPowerBar(graphics, phaseX);
            // drawPowerBar returns with the clip narrowed to the filled part of the bar. Without
            // this reset the marker and side buttons would be cut off.
            graphics.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
            if(phase >= 2)
            {
                // The marker sits phaseY percent along the bar, centred on that point.
                background.setPosition(barRect[0] + barRect[2] * phaseY / 100 - background.width / 2, barRect[1] + (barRect[3] - background.height) / 2);
                background.paint(graphics);
                drawSideButtons(graphics);
            }
        }
        if((controller.state == 20 || controller.state == 28) && getTargetPiece().team == 0)
            drawScrollingText(graphics);
    }

    private void drawScrollingText(Graphics graphics)
    {
        int textWidth;
        if((textWidth = font.stringWidth(message)) > super.canvas.getWidth())
            messageX = super.canvas.getWidth() - frameCount % ((textWidth + super.canvas.getWidth()) / 2) * 2 % (textWidth + super.canvas.getWidth());
        else
            messageX = (super.canvas.getWidth() - textWidth) / 2;
        font.drawString(graphics, message, messageX, super.canvas.getHeight() - ((GameCanvas2) super.canvas).getBarHeight() - 5 - font.getHeight());
    }

    public final void drawPowerBar(Graphics graphics, int percent)
    {
        int barWidth = 0;
        int barHeight = 0;
        int lowWidth;
        int goodWidth;
        if(controller.state == 28)
        {
            // timeLimit is set here, during drawing, and advancePhase and updatePhase read it to
            // judge the shot. The bar must therefore be drawn with the current window before a
            // power is evaluated. The window is centred on 500 of the 0..1000 power scale, so
            // powerWidth 200 gives 400..600.
            timeLimit = 500 - powerWidth / 2;
            lowWidth = barRect[2] * timeLimit / 1000;
            goodWidth = barRect[2] * powerWidth / 1000;
        } else
        {
            timeLimit = 500 - holdWindow / 2;
            // With barRect[2] 103 and holdWindow 200, the three bands are 41, 20 and 42 pixels
            // wide.
            lowWidth = barRect[2] * timeLimit / 1000;
            goodWidth = barRect[2] * holdWindow / 1000;
        }
        graphics.setColor(13747456);
        graphics.fillRect(barRect[0], barRect[1], lowWidth, barRect[3]);
        graphics.setColor(44825);
        graphics.fillRect(barRect[0] + lowWidth, barRect[1], goodWidth, barRect[3]);
        graphics.setColor(14297090);
        graphics.fillRect(barRect[0] + goodWidth + lowWidth, barRect[1], barRect[2] - lowWidth - goodWidth, barRect[3]);
        graphics.setColor(0);
        graphics.drawRect(barRect[0], barRect[1], barRect[2], barRect[3]);
        // the filled part is drawn again in darker colours
        graphics.setClip(barRect[0], barRect[1], barRect[2] * percent / 100, barRect[3]);
        graphics.setColor(6906368);
        graphics.fillRect(barRect[0], barRect[1], lowWidth, barRect[3]);
        graphics.setColor(22541);
        graphics.fillRect(barRect[0] + lowWidth, barRect[1], goodWidth, barRect[3]);
        graphics.setColor(7214337);
        graphics.fillRect(barRect[0] + goodWidth + lowWidth, barRect[1], barRect[2] - lowWidth - goodWidth, barRect[3]);
    }

}
