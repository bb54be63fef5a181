/*
 * Draws a scrolling top-down view of a pitch and runs a camera that follows points on it. Game
 * positions are integer 3D coordinates divided by scale into pixels: axis 0 is screen x, axis 2 is
 * screen y, and axis 1 is a height that lifts a point up the screen. Each update moves the camera,
 * sets a frame and screen offset for all 22 markers and places the ball. paint then draws stripes,
 * lines, goals, shadows, markers, the ball and two arrows from that state. setTarget and
 * setTargetAndMode choose how the camera moves, and paint records arrow visibility for
 * isOriginOnScreen and isDestOnScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridBoard
{
    private Widget goalSprite;
    private Widget ballSprite;

    private Marker[] pitchSprites;//все маркеры: 0-9 команда 1; 10-19 команда 2; 20 и 21 отдельные маркеры
    private Canvas canvas;
    private Game game;

    public static final int[] scale = { 30, 30, 30 };//делители координат по осям
    /**
     * The second entry uses scale[2], the divisor scaleAxis applies to axis 2, which this
     * class draws as screen y.
     */
    public final int[] pitchSize = { (Game.size[0] / scale[0]), (Game.size[1] / scale[2]) };//размер сетки
    /**
     * Height of one of the 20 grass bands the pitch depth is split into; a depth of 400 gives
     * bands of 20 pixels.
     */
    private final int stripeHeight = pitchSize[1] / 20;
    /**
     * paint picks a colour by band number modulo 2, so the two greens alternate.
     */
    private final int[] stripeColors = { 0x7CC601, 0x63AD00 };
    /**
     * Set once the ball has been painted in the current paint, so it is painted at most once per
     * frame.
     */
    private boolean ballDrawn;
    /**
     * World-coordinate points: index 0 gets a ring and an arrow, index 1 only an arrow, and a null
     * entry draws nothing. The setters keep the caller's arrays, so later changes to their
     * contents show on the next paint.
     */
    private int[][] arrowPoints = new int[2][];

    /**
     * For each arrow, an outer colour and the colour of the triangle drawn one pixel inside it.
     */
    private final int[][] arrowColors = new int[][]{{0xFF9C2F, 0xFF6121}, {0x3AB5FF, 0x29ECFF}};
    /**
     * Arrow triangle width and height in pixels.
     */
    private final byte[] arrowSize = { 9, 10 };

    /**
     * Colours of the origin ring's three nested ellipses, rotated every three ticks.
     */
    private final int[] ringColors = new int[]{0xFED897,0xFF9C2F,0xFF6A11};
    /**
     * Outer ring width and height; each inner ellipse is 2 pixels smaller on both.
     */
    private final byte[] ringSize = { 12, 8 };
    /**
     * How far the camera centre may go past the pitch edge, x first, then depth.
     */
    public final int[] scrollLimits = { 50, 30 };
    /**
     * Camera centre in scaled units as x, height, and depth minus height; getOffset reads only
     * indices 0 and 2.
     */
    private int[] currentPos = new int[3];
    /**
     * Camera goal that mode 1 recomputes on each call, or reuses when destination is null.
     */
    private int[] targetPos;
    /**
     * World point the camera follows in modes 1 and 3; it is read again on every call, so changing
     * its contents moves the camera.
     */
    public int[] destination;
    /**
     * Read by moveTowardTarget: 1 glides toward destination and 3 snaps to it each tick, while 0,
     * or the 2 that setTarget sets, leaves the centre in place apart from clamping.
     */
    public byte mode;
    /**
     * Per-tick glide step on x (index 0) and depth (index 2); index 1 is not used.
     */
    private int[] moveStep = new int[3];
    /**
     * Half the canvas in pixels, so getOffset yields the view's top-left corner rather than its
     * centre.
     */
    private int[] halfSize = new int[2];
    /**
     * Corner flag cloth width and pole height; the cloth is a third of the pole tall.
     */
    private final byte[] flagSize = { 7, 15 };
    /**
     * Pole colour, then cloth colour.
     */
    private final int[] flagColors = { 0xFFFFFF, 0xFFFC00 };
    //видны ли на экране стрелки над точками arrowPoints
    private boolean[] arrowOnScreen = new boolean[2];

    //-----------------------------------------------------------------------------

    public GridBoard(Game game)
    {
        canvas = (Canvas) ((Host) game).canvas;
        this.game = game;
        // Taken once here; nothing in this class recomputes it if the canvas size changes.
        halfSize[0] = (canvas.getWidth() / 2);
        halfSize[1] = (canvas.getHeight() / 2);
        // Must follow the two assignments above, since loading reports progress through game and
        // builds widgets on canvas.
        loadSprites();
    }

    //-----------------------------------------------------------------------------

    public final void release()
    {
        // After this, update and paint would reach these nulled fields, so neither may run again.
        canvas = null;
        game = null;
        currentPos = null;
        targetPos = null;
        destination = null;
        moveStep = null;
        halfSize = null;

        goalSprite.release();
        goalSprite = null;

        for (int k = 0; k < pitchSprites.length; k++)
            if (pitchSprites[k] != null)
            {
                pitchSprites[k].release();
                pitchSprites[k] = null;
            }
        pitchSprites = null;

        ballSprite.release();
        ballSprite = null;

        Canvas.releaseFrames(arrowPoints);
        arrowPoints = null;

        // Runs last, after each marker has been released on its own.
        Marker.releaseAll();
    }

    //-----------------------------------------------------------------------------

    public final void loadSprites()
    {
        //загрузка ресурсов маркеров
        Marker.loadAll(canvas);

        // k is the team and n the widget slot, so progress is reported as 50, 55, 60 and 65.
        for (int k = 0; k < 2; k++)
        {
            for (int n = 0; n < 2; n++)
            {
                //загрузка виджетов
                game.setProgress(50 + k * 10 + n * 5);
                // Each team's set is built from Level coordinate tables picked through
                // canvas.pageMap for that team, then registered under cA for team 0 and cB for
                // team 1.
                Widget teamSheet = canvas.createWidget(
                    "c" + n, 1, 1, new byte[]{ 1, 2, 4, 3 },
                    new int[][]  { Level.xCoords[ canvas.pageMap[k][0] ], Level.xStart, Level.xCoords[ canvas.pageMap[k][1] ], Level.xEnd },
                    new int[][]  { Level.yCoords[ canvas.pageMap[k][0] ], Level.yStart, Level.yCoords[ canvas.pageMap[k][1] ], Level.yEnd });
                Marker.register("c" + (k == 0 ? "A" : "B"), 2, n, teamSheet);
            }
        }

        //создание маркеров
        pitchSprites = new Marker[22];
        for (int k = 0; k < 20; k++)//0-9 команда 1; 10-19 команда 2
        {
            if (k <= 9)
                pitchSprites[k] = new Marker("cA", "c", (byte)0, false, 2);
            else
                pitchSprites[k] = new Marker("cB", "c", (byte)1, false, 2);
        }
        // Start on frames 32 and 33, the frames updateKeeperSprites gives kind 0.
        pitchSprites[20] = new Marker("cA", "c", (byte) 32, false, 2);
        pitchSprites[21] = new Marker("cA", "c", (byte) 33, false, 2);

        // Progress continues at 70, 80 and 90 as the ball and goal widgets are created.
        game.setProgress(70);
        ballSprite = canvas.createWidget("4", 2, 1);
        game.setProgress(80);
        goalSprite = canvas.createWidget("5", 2, 1);
        game.setProgress(90);
    }

    //-----------------------------------------------------------------------------

    public final void update()
    {
        // While paused nothing moves, so paint keeps drawing the last positions.
        if (!game.paused)
        {
            // Runs first so the markers and the ball below are placed against this tick's camera
            // offset.
            moveTowardTarget();

            for (int k = 0; k < 20; k++)
            {
                // stopPiece is called before updateSprite, so the frame chosen below is read from
                // the piece as it is after that call.
                if (game.pieces[k].kind == 3 || game.pieces[k].kind == 19)
                    if (pitchSprites[k].marked)
                        game.stopPiece(k);

                updateSprite(k);
            }
            updateKeeperSprites();

            // Each marker's own update runs only after its frame and offsets for this tick are
            // set.
            for (int k = 0; k < pitchSprites.length; k++)
                pitchSprites[k].update();

            // The ball is centred on its x, and its bottom sits on its depth row raised by the
            // scaled height. For pos (300, 60, 900) that is x 10 - offset - width/2, with the
            // bottom at 30 - 2 - offset.
            ballSprite.setPosition(scaleAxis(0, game.cursor.pos) - getOffset(0) - ballSprite.width / 2, scaleAxis(2, game.cursor.pos) - getOffset(1) - ballSprite.height - scaleAxis(1, game.cursor.pos));
            // The ball animates only while the cursor timer runs, holding each frame for two
            // ticks; with 4 frames, ticks 0 to 7 give 0,0,1,1,2,2,3,3, then repeat.
            if (game.cursor.timer > 0)
                ballSprite.setFrame(((game.tick() % (ballSprite.getFrames() * 2)) / 2));
        }
    }

    //-----------------------------------------------------------------------------

    public final void setTarget(int[] target)
    {
        // The camera jumps straight to target. moveTowardTarget has no case for mode 2, so the
        // centre stays there, clamped only.
        mode = 2;
        destination = target;
        currentPos = toScreenCoords(target);
        // Taking depth minus height centres the view on the point as the ball and arrows draw it,
        // raised by its height.
        currentPos[2] -= currentPos[1];
    }

    //-----------------------------------------------------------------------------

    public final void setTargetAndMode(int[] destination, boolean force)
    {
        this.destination = destination;
        // Mode 3 locks the camera to destination every tick. Mode 1 glides there first, and
        // moveTowardTarget switches it to mode 3 on arrival.
        if (force)
            mode = 3;
        else
            mode = 1;
    }

    //-----------------------------------------------------------------------------

    public final int getOffset(int axis) { return currentPos[axis * 2] - halfSize[axis]; }

    public final void moveTowardTarget()
    {
        switch (mode)
        {
            case 1:
                // Recomputed each call so a destination changed by its owner is tracked. With a
                // null destination, the last targetPos is reused.
                if (destination != null)
                {
                    targetPos = toScreenCoords(destination);
                    targetPos[2] -= targetPos[1];
                }

                // True while a whole step still fits toward the goal on x or on depth. The test
                // uses last tick's steps, which start at 0.
                if ((currentPos[0] + moveStep[0] <= targetPos[0]) || (currentPos[0] - moveStep[0] >= targetPos[0]) || (currentPos[2] + moveStep[2] <= targetPos[2]) || (currentPos[2] - moveStep[2] >= targetPos[2]))
                {
                    moveStep[2] = 50;
                    {
                        // The x step scales with the ratio of x distance to depth distance, so
                        // both axes arrive together. From (0,0) to (100,200) it is 50*100/200 =
                        // 25; from (25,50) the next tick it is 25 again.
                        if (targetPos[2] != currentPos[2])
                        {
                            if (targetPos[2] - currentPos[2] != 0)
                                moveStep[0] = Math.abs((moveStep[2] * (targetPos[0] - currentPos[0])) / (targetPos[2] - currentPos[2]));
                        }
                        else
                            moveStep[0] = 50;
                    }

                    // On each axis, a whole step is taken when it fits, otherwise the centre snaps
                    // onto the goal, so it never overshoots.
                    if (currentPos[0] + moveStep[0] <= targetPos[0])
                        currentPos[0] += moveStep[0];
                    else if (currentPos[0] - moveStep[0] >= targetPos[0])
                        currentPos[0] -= moveStep[0];
                    else
                        currentPos[0] = targetPos[0];

                    if (currentPos[2] + moveStep[2] <= targetPos[2])
                        currentPos[2] += moveStep[2];
                    else if (currentPos[2] - moveStep[2] >= targetPos[2])
                        currentPos[2] -= moveStep[2];
                    else
                        currentPos[2] = targetPos[2];
                }
                else
                {
                    // Arrived: with a destination the camera keeps following it in mode 3; with
                    // none it stops in mode 0.
                    if (destination != null)
                    {
                        mode = 3;
                        System.arraycopy(targetPos, 0, currentPos, 0, currentPos.length);
                    }
                    else
                    {
                        mode = 0;
                        System.arraycopy(targetPos, 0, currentPos, 0, currentPos.length);
                    }
                }
                break;

            case 3:
                // Re-read every tick, so the view moves together with the point.
                currentPos = toScreenCoords(destination);
                currentPos[2] -= currentPos[1];
                break;
        }

        // The view centre may go past the field by scrollLimits: x stays in [-50, pitchSize[0]+50] and
        // depth in [-30, pitchSize[1]+30], whatever the mode.
        currentPos[0] = Math.max(-scrollLimits[0], Math.min(pitchSize[0] + scrollLimits[0], currentPos[0]));
        currentPos[2] = Math.max(-scrollLimits[1], Math.min(pitchSize[1] + scrollLimits[1], currentPos[2]));
    }

    //-----------------------------------------------------------------------------

    private void updateKeeperSprites()//маркеры 20 и 21
    {
        // Markers 20 and 21 show pieces 0 and 1. Each kind maps to a pair of frames, even for
        // piece 0 and odd for piece 1; kind 3 gives 46 and 47.
        for (int k = 0; k < 2; k++)
        {
            // Placed at the piece's ground position, without the height lift.
            pitchSprites[ 20 + k ].offsetX = scaleAxis(0, game.getPiece(k).pos) - getOffset(0);
            pitchSprites[ 20 + k ].offsetY = scaleAxis(2, game.getPiece(k).pos) - getOffset(1);

            int frame = 0;
            boolean flipX = false;

            //кадр зависит от состояния фишки
            switch (game.getPiece(k).kind)
            {
                case 0:
                    frame = 32 + k;
                    break;
                case 1:
                    frame = 42 + k;
                    break;
                case 2:
                    frame = 44 + k;
                    break;
                case 3:
                    frame = 46 + k;
                    break;
                case 4:
                case 9:
                    frame = 50 + k;
                    break;
                case 5:
                    frame = 48 + k;
                    break;
                case 6:
                case 10:
                    frame = 52 + k;
                    break;
                case 7:
                    frame = 36 + k;
                    break;
                case 8:
                    frame = 34 + k;
                    flipX = true;
                    break;
                case 11:
                    frame = 40 + k;
                    break;
                case 12:
                    frame = 38 + k;
                    break;
                // Unlisted kinds fall back to frame 0.
                default:
                  break;
            }

            // flipX is true only for kind 8, whose frames 34 and 35 no other kind uses, so a
            // change of flip always comes with a change of frame.
            if (pitchSprites[ 20 + k ].frame != frame)
                pitchSprites[ 20 + k ].setFrame((byte) frame, flipX);
        }
    }

    //-----------------------------------------------------------------------------

    private void updateSprite(int id)//кадр и позиция маркера фишки
    {
        // Direction values as held in the piece's from and to fields.
        final byte N = 0, E = 1, S = 2, W = 3;
        byte frame = N;
        boolean horizontalFlip = false;

        byte from = game.pieces[id].from;
        byte to = game.pieces[id].to;
        byte kind = game.pieces[id].kind;

        // A kind 1 piece whose direction changes gets one of the turn frames 20 to 23, chosen by
        // old and new direction, and setDir(to) is called on it. N to E gives 21, and E to W gives
        // 23.
        if ((from != to) && (kind == 1))
        {
            if (from == N)
            {
                if (to == S)
                    frame = 4 * 5;
                else
                    frame = 4 * 5 + 1;
            }
            else if (from == E)
            {
                if (to == W)
                    frame = 4 * 5 + 3;
                else
                    frame = 4 * 5 + 2;
            }
            else if (from == S)
            {
                if (to == E)
                    frame = 4 * 5;
                else
                    frame = 4 * 5 + 2;
            }
            else if (from == W)
            {
                if (to == N)
                    frame = 4 * 5 + 1;
                else
                    frame = 4 * 5 + 3;
            }
            game.pieces[id].setDir(to);
        }
        else
        {
            // Other cases build the frame from kind and often from the direction to. Kind 0 facing
            // W (3) is frame 3; kind 9 facing S (2) is 12 + 2 + 2 = 16.
            switch (kind)
            {
                case 10:
                case 17:
                    if (to == N)
                        frame = 8;
                    else
                        frame = 9;
                    break;

                // Kinds 3 and 19 keep frame 0 and take only the team shift below.
                case 3:
                case 19:
                    break;
                case 4:
                    frame = 1;
                    break;
                case 0:
                case 13:
                case 15:
                case 16:
                    frame = (byte) (0 + to);
                    break;

                case 9:
                    frame = (byte) (4 * 3 + 2 + to);
                    break;

                case 1:
                case 14:
                    // Only these kinds are drawn mirrored.
                    horizontalFlip = true;
                    frame = (byte) (4 + to);
                    break;

                case 27:
                    // Chosen by which half of the field the piece's x is in: the right half gives
                    // 30, the left half or the centre gives 31.
                    if (game.pieces[id].pos[0] > (Game.size[0] / 2))
                        frame = (byte) (4 * 7 + 2);
                    else
                        frame = (byte) (4 * 7 + 3);
                    break;

                case 26:
                    frame = (byte) (4 * 6 + to);
                    break;
                case 22:
                    // South or west gives 18 and turns the piece to N through setDir; north or
                    // east gives 19.
                    if ((to == S) || (to == W))
                    {
                        frame = (byte) (4 * 4 + 2);
                        game.pieces[id].setDir(N);
                    }
                    else
                        frame = (byte) (4 * 4 + 3);
                    break;
                case 29:
                    if (to == N)
                        frame = (byte) (4 * 7);
                    else
                        frame = (byte) (4 * 7 + 1);
                    break;
            }

            //для этих состояний кадр смещается по команде
            if ((kind == 3) || (kind == 19) || (kind == 4))
            {
                // Team 1 adds 10 and team 2 adds 12, so kind 3 shows 10 or 12, and kind 4 shows 11
                // or 13.
                if (id <= 9)//фишки первой команды
                    frame += 4 * 2 + 2;
                else//второй
                    frame += 4 * 3;
            }
        }

        if (pitchSprites[id].frame != frame)
            pitchSprites[id].setFrame(frame, horizontalFlip);

        // Ground position with no height lift, relative to the view's top-left.
        pitchSprites[id].offsetX = scaleAxis(0, game.pieces[id].pos) - getOffset(0);
        pitchSprites[id].offsetY = scaleAxis(2, game.pieces[id].pos) - getOffset(1);
    }

    //-----------------------------------------------------------------------------

    public final void setOriginPos(int[] coords)
    {
        // Keeps the array itself and paint projects it every frame; passing null removes the ring
        // and the arrow.
        arrowPoints[0] = coords;
    }

    public final void setDestPos(int[] coords)
    {
        arrowPoints[1] = coords;
    }

    /**
     * Divides all three axes by scale into a new array, truncating toward zero; (300, 60, 900)
     * becomes (10, 2, 30).
     */
    public final int[] toScreenCoords(int[] coords) { return new int[] { (coords[0] / scale[0]), (coords[1] / scale[1]), (coords[2] / scale[2]) }; }

    public final int scaleAxis(int axis, int[] coords) { return (coords[axis] / scale[axis]); }

    public final void paint(Graphics g)
    {
        int row, k, j;
        // Finds the first grass band whose top is at or above the screen top. With band height 20
        // and a vertical offset of 45, row is 2 and k is -5, so drawing starts 5 pixels above the
        // screen.
        for (row = Math.max(getOffset(1) / stripeHeight, 0), k = (stripeHeight * row - getOffset(1)); k > 0; k -= stripeHeight, row++);
        // Bands are stacked down to the bottom edge, coloured by row parity and clipped to the
        // screen.
        for (; k < canvas.getHeight(); k += stripeHeight, row++)
        {
            g.setColor(stripeColors[row % 2]);
            fillClippedRect(g, 0, k, canvas.getWidth(), stripeHeight);
        }

        // The top goal is drawn only when the view reaches above the pitch, and before the lines
        // and markers so they cover it.
        if (getOffset(1) < 0)
            drawGoalEnd(g, true);

        drawPitchLines(g);

        // Shadows for all 22 markers go under everything else; ballDrawn is reset here for this
        // frame.
        for (ballDrawn = false, k = 0; k < pitchSprites.length; k++)
            paintShadow(g, pitchSprites[k]);

        // The ball's shadow ignores its height, so it stays on the grass while the ball rises.
        drawDot(g, scaleAxis(0, game.cursor.pos) - getOffset(0), scaleAxis(2, game.cursor.pos) - getOffset(1) - ballSprite.height, ballSprite.width);

        // Three nested ellipses at the origin's ground point. The colour index shifts by (tick %
        // 9) / 3, so at tick 4 the outer ellipse takes colour 1, the middle one colour 2 and the
        // inner one colour 0.
        if (arrowPoints[0] != null)
        {
            int[] pt = toScreenCoords(arrowPoints[0]);
            for (j = 0; j < ringColors.length; j++)
            {
                g.setColor(ringColors[(j + (((game.tick() % (ringColors.length * 3)) / 3))) % ringColors.length]);
                Canvas.fillArc(g, (pt[0] - ringSize[0] / 2 - getOffset(0)) + j, (pt[2] - ringSize[1] / 2 - getOffset(1)) + j, ringSize[0] - 2 * j, ringSize[1] - 2 * j, 0, 360);
            }
        }

        // Two passes call draw with layer 1, then layer 2, in this order: marker 20, the markers
        // in game.highlighted, then marker 21. Markers 0 to 19 appear only if listed there. The
        // ball is painted once, at the first check where its depth is less than the piece's, so
        // later markers cover it.
        for (byte layer = 1; layer <= 2; layer++)
        {
            if (!ballDrawn && game.cursor.pos[2] < game.getPiece(1).pos[2])
                    {
                ballSprite.paint(g);
                ballDrawn = true;
            }
            if (intersectsScreen(pitchSprites[20].position()[0] - pitchSprites[20].width() / 2, pitchSprites[20].position()[1], pitchSprites[20].width(), pitchSprites[20].height()))
                pitchSprites[20].draw(g, layer);

            for (j = 0; j < game.highlighted.length; j++)
            {
                if (!ballDrawn && (game.cursor.pos[2] < game.pieces[ game.highlighted[j] ].pos[2]))
                    {
                    ballSprite.paint(g);
                    ballDrawn = true;
                }
                if (intersectsScreen(pitchSprites[ game.highlighted[j] ].position()[0], pitchSprites[ game.highlighted[j] ].position()[1], pitchSprites[ game.highlighted[j] ].width(), pitchSprites[ game.highlighted[j] ].height()))
                    pitchSprites[ game.highlighted[j] ].draw(g, layer);
            }

            if (!ballDrawn && (game.cursor.pos[2] <= game.getPiece(0).pos[2]))
                    {
                            ballSprite.paint(g);
                            ballDrawn = true;
                    }

            if (intersectsScreen(pitchSprites[21].position()[0], pitchSprites[21].position()[1], pitchSprites[21].width(), pitchSprites[21].height()))
                pitchSprites[21].draw(g, layer);
        }

        //стрелки над точками arrowPoints
        for (k = 0; k < arrowPoints.length; k++)
        {
            // Records whether each arrow was on screen this frame; isOriginOnScreen and
            // isDestOnScreen read it.
            arrowOnScreen[k] = false;
            // Each arrow points down at its point raised by its height, with the tip 25 pixels
            // above that point; visibility is tested on its 9 by 10 bounding box.
            if (arrowPoints[k] != null)
            {
                int[] pt = toScreenCoords(arrowPoints[k]);
                int offsetY = 25;
                if (intersectsScreen(pt[0] - getOffset(0) - arrowSize[0] / 2, pt[2] - pt[1] - getOffset(1) - arrowSize[1] - offsetY, arrowSize[0], arrowSize[1]))
                {
                    arrowOnScreen[k] = true;
                    // The second fill is one pixel narrower on each side and one pixel higher, so
                    // the outer colour shows as an edge.
                    for (int c = 0; c < 2; c++)
                    {
                        g.setColor(arrowColors[k][c]);
                        g.fillTriangle(pt[0] - getOffset(0), pt[2] - pt[1] - getOffset(1) - offsetY - c, pt[0] - getOffset(0) - arrowSize[0] / 2 + c, pt[2] - pt[1] - getOffset(1) - arrowSize[1] - offsetY - c, pt[0] - getOffset(0) + arrowSize[0] / 2 - c, pt[2] - pt[1] - getOffset(1) - arrowSize[1] - offsetY - c);
                    }
                }
            }
        }

        // A ball that no check placed is drawn last, over the markers and arrows.
        if (!ballDrawn)
            ballSprite.paint(g);

        // The bottom goal is drawn when the view reaches within 22 pixels of the bottom line, last
        // so it covers markers near it.
        if ((getOffset(1) + canvas.getHeight()) > pitchSize[1] - 22)
            drawGoalEnd(g, false);
    }

    //-----------------------------------------------------------------------------

    public final boolean isOriginOnScreen()
    {
        // Reflects the last paint; false until a paint has drawn the origin arrow on screen.
        return arrowOnScreen[0];
    }

    //-----------------------------------------------------------------------------

    public final boolean isDestOnScreen()
    {
        return arrowOnScreen[1];
    }

    //-----------------------------------------------------------------------------

    private void drawPitchLines(Graphics g)
    {
        // All lines are 1-pixel white rectangles in pitch pixels, shifted by the view offset and
        // clipped by fillClippedRect.
        g.setColor(0xFFFFFF);
        //Стены
        fillClippedRect(g, 0 - getOffset(0), 0 - getOffset(1), 1, pitchSize[1]);
        fillClippedRect(g, pitchSize[0] - 1 - getOffset(0), 0 - getOffset(1), 1, pitchSize[1]);
        fillClippedRect(g, 0 - getOffset(0), 0 - getOffset(1), pitchSize[0], 1);
        fillClippedRect(g, 0 - getOffset(0), pitchSize[1] - 1 - getOffset(1), pitchSize[0], 1);
        //Средняя линия
        fillClippedRect(g, 0 - getOffset(0), (pitchSize[1]) / 2 - 0 - getOffset(1), pitchSize[0], 1);

        // Each bracket is two uprights, sideLength long from top, joined by a bar at crossY. These
        // small boxes span 3/8 to 5/8 of the width, x 90 to 150 on a 240-wide pitch, and 1/20 of
        // the depth; the bottom box has its bar at its upper edge.
        drawBracket(g, pitchSize[0] * 3 / 8, pitchSize[0] * 5 / 8, 0, pitchSize[1] / 20 - 0, pitchSize[0] / 4, pitchSize[1] / 20);
        drawBracket(g, pitchSize[0] * 3 / 8, pitchSize[0] * 5 / 8, pitchSize[1] - (pitchSize[1] / 20) - 0, pitchSize[1] - (pitchSize[1] / 20) - 0, pitchSize[0] / 4, pitchSize[1] / 20);

        // The larger boxes span 9/40 to 31/40 of the width, with a bar 11/20 wide (54 to 186 on a
        // 240-wide pitch), and reach 3/20 of the depth.
        drawBracket(g, pitchSize[0] * 9 / 40, pitchSize[0] * 31 / 40, 0, pitchSize[1] * 3 / 20 - 0, pitchSize[0] * 11 / 20, pitchSize[1] * 3 / 20);
        drawBracket(g, pitchSize[0] * 9 / 40, pitchSize[0] * 31 / 40, pitchSize[1] - (pitchSize[1] * 3 / 20) - 0, pitchSize[1] - (pitchSize[1] * 3 / 20) - 0, pitchSize[0] * 11 / 20, pitchSize[1] * 3 / 20);

        //эта проверка ничего не рисует
        if (((getOffset(0) + canvas.getWidth()) >= pitchSize[0] * 3 / 8 - 0) && (getOffset(0) < pitchSize[0] * 5 / 8 + 0))
        {
            if (((getOffset(1) + canvas.getHeight()) >= pitchSize[1] * 9 / 60 - 0) && (getOffset(1) < pitchSize[1] * 11 / 60 + 0))
            {
                int y = 0;
            }
            else
            {
                canvas.getHeight();
                int y = 0;
            }
        }

        //точки на вертикальной оси поля
        if (((getOffset(0) + canvas.getWidth()) >= pitchSize[0] / 2 - 1) && (getOffset(0) < pitchSize[0] / 2 + 1))
        {
            // Spots 2 by 2 pixels at 1/10 and 9/10 of the depth.
            if (((getOffset(1) + canvas.getHeight()) >= pitchSize[1] / 10 - 1) && (getOffset(1) < pitchSize[1] / 10 + 1))//верхняя
                Canvas.fillArc(g, pitchSize[0] / 2 - 1 - getOffset(0), pitchSize[1] / 10 - 1 - getOffset(1), 2, 2, 0, 360);

            if (((getOffset(1) + canvas.getHeight()) >= pitchSize[1] * 9 / 10 - 1) && (getOffset(1) < pitchSize[1] * 9 / 10 + 1))//нижняя
                Canvas.fillArc(g, pitchSize[0] / 2 - 1 - getOffset(0), pitchSize[1] * 9 / 10 - 1 - getOffset(1), 2, 2, 0, 360);
        }

        //круг посередине
        if (((getOffset(1) + canvas.getHeight()) >= pitchSize[1] / 2 - pitchSize[1] / 12 - 0) && (getOffset(1) < pitchSize[1] / 2 + pitchSize[1] / 12 + 0))
        {
            if (((getOffset(0) + canvas.getWidth()) >= pitchSize[0] / 2 - pitchSize[0] / 8 - 0) && (getOffset(0) < pitchSize[0] / 2 + pitchSize[0] / 8 + 0))
                    {
                // thickness is 1, so the loop draws a single ellipse with half-axes W/8 and H/12
                // around the pitch centre.
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                        g.drawArc(pitchSize[0] / 2 - pitchSize[0] / 8 - getOffset(0) - i, pitchSize[1] / 2 - pitchSize[1] / 12 - getOffset(1) - i, (pitchSize[0] / 8 + i) * 2, (pitchSize[1] / 12 + i) * 2, 0, 360);
            }
        }

        //Угловые дуги
        if (((getOffset(1) + canvas.getHeight()) >= 0) && (getOffset(1) < pitchSize[1] / 90 + 0))
        {
            //Верх Лев
            if (((getOffset(0) + canvas.getWidth()) >= 0) && (getOffset(0) < pitchSize[0] / 60 + 0))
            {
                // Each corner gets a quarter ellipse with radii W/60 and H/90, centred on the
                // corner. The start angle picks the quarter inside the pitch: 270 here, 180 top
                // right, 90 bottom right and 0 bottom left.
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(0 - pitchSize[0] / 60 - getOffset(0) - i + 0, -pitchSize[1] / 90 - getOffset(1) - i + 0, (pitchSize[0] / 60 + i) * 2, (pitchSize[1] / 90 + i) * 2, 270, 90);
            }
            //Верх Прав
            if (((getOffset(0) + canvas.getWidth()) >= pitchSize[0] - pitchSize[0] / 60 - 0) && (getOffset(0) < pitchSize[0]))
            {
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(pitchSize[0] - pitchSize[0] / 60 - getOffset(0) - i - 0, -pitchSize[1] / 90 - getOffset(1) - i + 0, (pitchSize[0] / 60 + i) * 2, (pitchSize[1] / 90 + i) * 2, 180, 90);
            }
        }
        if (((getOffset(1) + canvas.getHeight()) >= pitchSize[1] - pitchSize[1] / 90 - 0) && (getOffset(1) < pitchSize[1]))
        {
            //Низ Прав
            if (((getOffset(0) + canvas.getWidth()) >= pitchSize[0] - pitchSize[0] / 60 - 0) && (getOffset(0) < pitchSize[0]))
            {
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(pitchSize[0] - pitchSize[0] / 60 - getOffset(0) - i - 0, pitchSize[1] - pitchSize[1] / 90 - getOffset(1) - i - 0, (pitchSize[0] / 60 + i) * 2, (pitchSize[1] / 90 + i) * 2, 90, 90);
            }
            //Низ Лев
            if (((getOffset(0) + canvas.getWidth()) >= 0) && (getOffset(0) < pitchSize[0] / 60 + 0))
            {
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(-pitchSize[0] / 60 - getOffset(0) - i + 0, pitchSize[1] - pitchSize[1] / 90 - getOffset(1) - i - 0, (pitchSize[0] / 60 + i) * 2, (pitchSize[1] / 90 + i) * 2, 0, 90);
            }
        }
    }

    //-----------------------------------------------------------------------------

    private void drawGoalEnd(Graphics g, boolean top)
    {
        int y = top ? 0 : pitchSize[1], height = top ? goalSprite.height : 22;
        if (intersectsScreen((pitchSize[0] - goalSprite.width) / 2 - getOffset(0), y - height - getOffset(1), goalSprite.width, goalSprite.height))
        {
            // Frame 0 is used for the top end and frame 1 for the bottom end.
            goalSprite.setFrame(top ? 0 : 1);
            goalSprite.setPosition((pitchSize[0] - goalSprite.width) / 2 - getOffset(0), y - height - getOffset(1));
            goalSprite.paint(g);
        }

        // Flags at x 0 and at the pitch width: a 15-pixel pole ending on the line, with a 7 by 5
        // cloth at its top reaching right at both corners, drawn without fillClippedRect.
        y = top ? 0 : 1;
        for (int k = 0; k < 2; k++)
        {
            g.setColor(flagColors[1]);
            g.fillRect(pitchSize[0] * k - getOffset(0), pitchSize[1] * y - getOffset(1) - flagSize[1], flagSize[0], flagSize[1] / 3);
            g.setColor(flagColors[0]);
            g.drawLine(pitchSize[0] * k - getOffset(0), pitchSize[1] * y - getOffset(1) - flagSize[1], pitchSize[0] * k - getOffset(0), pitchSize[1] * y - getOffset(1));
        }
    }

    //-----------------------------------------------------------------------------

    public final int[] getGoalBounds(boolean top)
    {
        // Screen rectangle of a goal as x, y, width and height for the current camera offset, so
        // it changes as the camera moves.
        int y = top ? 0 : pitchSize[1], height = top ? goalSprite.height : 22;
        // The bottom height is 22, the lift drawGoalEnd uses, not the panel height.
        return new int[] { (pitchSize[0] - goalSprite.width) / 2 - getOffset(0), y - height - getOffset(1), goalSprite.width, height };
    }

    //-----------------------------------------------------------------------------

    private boolean fillClippedRect(Graphics g, int x, int y, int width, int height)
    {
        // Trims the rectangle to the canvas and reports whether any of it is left. x -5 with width
        // 20 becomes x 0 with width 15; an x past the right edge leaves a width of 0 or less and
        // returns false.
        if (x < 0)
            width += x;

        if (y < 0)
            height += y;

        x = Math.max(0, x);
        y = Math.max(0, y);
        if (x + width > canvas.getWidth())
            width = canvas.getWidth() - x;

        if (y + height > canvas.getHeight())
            height = canvas.getHeight() - y;

        if ((width > 0) && (height > 0))
        {
            // A null Graphics makes this a pure visibility test, which is how intersectsScreen
            // uses it.
            if (g != null)
                g.fillRect(x, y, width, height);
            return true;
        }
        return false;
    }

    //-----------------------------------------------------------------------------

    private void drawBracket(Graphics g, int left, int right, int top, int crossY, int crossWidth, int sideLength)
    {
        //Левая вертикальная линия
        fillClippedRect(g, left - 0 - getOffset(0), top - getOffset(1), 1, sideLength + 0);
        //Поперечная линия
        fillClippedRect(g, left - getOffset(0), crossY - getOffset(1), crossWidth, 1);
        //Правая вертикальная линия
        fillClippedRect(g, right - 0 - getOffset(0), top - getOffset(1), 1, sideLength + 0);
    }

    //-----------------------------------------------------------------------------

    private void paintShadow(Graphics g, Marker marker)
    {
        // Only markers whose box meets the screen get a shadow, centred on marker.position().
        if (intersectsScreen(marker.position()[0], marker.position()[1], marker.width(), marker.height()))
            drawDot(g, marker.position()[0], marker.position()[1], marker.width());
    }

    //-----------------------------------------------------------------------------

    private void drawDot(Graphics g, int x, int y, int size)
    {
        // A dark grey ellipse size wide and 30% of that tall, centred on (x, y). Size 20 gives 20
        // by 6 with its top-left at (x-10, y-3), held to at least (1, 1).
        g.setColor(0x444444);
        Canvas.fillArc(g, Math.max(x - size / 2, 1), Math.max(y - (size * 30 / 100) / 2, 1), size, (size * 30 / 100), 0, 360);
    }

    //-----------------------------------------------------------------------------

    private boolean intersectsScreen(int x, int y, int width, int height)
    {
        return fillClippedRect(null, x, y, width, height);
    }

    //-----------------------------------------------------------------------------

    public final boolean isMarked(int index) { return pitchSprites[index].marked; }
}
