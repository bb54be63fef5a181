package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridBoard
{
    private Widget infoPanel;
    private Widget hintLabel;

    private Marker[] markers;//все маркеры: 0-9 команда 1; 10-19 команда 2; 20 и 21 отдельные маркеры
    private Canvas canvas;
    private Game game;

    public static final int[] cellScale = { 30, 30, 30 };//делители координат по осям
    /**
     * The second entry uses cellScale[2], the divisor scaleCoord applies to axis 2, which this
     * class draws as screen y.
     */
    public final int[] viewSize = { (Game.size[0] / cellScale[0]), (Game.size[1] / cellScale[2]) };//размер сетки
    /**
     * Must be positive: paint divides by it and steps its stripe loops by it.
     */
    private final int gridStep = viewSize[1] / 20;
    private final int[] gridColors = { 0x7CC601, 0x63AD00 };
    private boolean overlayDrawn;
    private int[][] pathPoints = new int[2][];

    private final int[][] arrowColors = new int[][]{{0xFF9C2F, 0xFF6121}, {0x3AB5FF, 0x29ECFF}};
    private final byte[] arrowSize = { 9, 10 };

    private final int[] ringColors = new int[]{0xFED897,0xFF9C2F,0xFF6A11};
    private final byte[] ringSize = { 12, 8 };
    public final int[] panelSize = { 50, 30 };
    private int[] currentPos = new int[3];
    private int[] targetPos;
    public int[] destination;
    public byte mode;
    private int[] moveStep = new int[3];
    private int[] halfSize = new int[2];
    private final byte[] barSize = { 7, 15 };
    private final int[] barColors = { 0xFFFFFF, 0xFFFC00 };
    //видны ли на экране стрелки над точками pathPoints
    private boolean[] hovered = new boolean[2];

    //-----------------------------------------------------------------------------

    public GridBoard(Game game)
    {
        // game must also be a Host, or this cast throws.
        canvas = (Canvas) ((Host) game).canvas;
        this.game = game;
        // Taken once here; a later change in canvas size does not reach getOffset.
        halfSize[0] = (canvas.getWidth() / 2);
        halfSize[1] = (canvas.getHeight() / 2);
        loadSprites();
    }

    //-----------------------------------------------------------------------------

    public final void release()
    {
        canvas = null;
        game = null;
        currentPos = null;
        targetPos = null;
        destination = null;
        moveStep = null;
        halfSize = null;

        // Markers are released one by one before Marker.releaseAll frees what they share. The
        // object is unusable afterwards.
        infoPanel.release();
        infoPanel = null;

        for (int k = 0; k < markers.length; k++)
            if (markers[k] != null)
            {
                markers[k].release();
                markers[k] = null;
            }
        markers = null;

        hintLabel.release();
        hintLabel = null;

        Canvas.releaseFrames(pathPoints);
        pathPoints = null;

        Marker.releaseAll();
    }

    //-----------------------------------------------------------------------------

    public final void loadSprites()
    {
        //загрузка ресурсов маркеров
        Marker.loadAll(canvas);

        for (int k = 0; k < 2; k++)
        {
            for (int n = 0; n < 2; n++)
            {
                //загрузка виджетов
                game.setProgress(50 + k * 10 + n * 5);
                Widget arrowWidget = canvas.createWidget(
                    "c" + n, 1, 1, new byte[]{ 1, 2, 4, 3 },
                    new int[][]  { Level.xCoords[ canvas.pageMap[k][0] ], Level.xStart, Level.xCoords[ canvas.pageMap[k][1] ], Level.xEnd },
                    new int[][]  { Level.yCoords[ canvas.pageMap[k][0] ], Level.yStart, Level.yCoords[ canvas.pageMap[k][1] ], Level.yEnd });
                Marker.register("c" + (k == 0 ? "A" : "B"), 2, n, arrowWidget);
            }
        }

        //создание маркеров
        markers = new Marker[22];
        // Markers 0-9 use the "cA" set and 10-19 the "cB" set; update and paint index them by
        // piece number.
        for (int k = 0; k < 20; k++)//0-9 команда 1; 10-19 команда 2
        {
            if (k <= 9)
                markers[k] = new Marker("cA", "c", (byte)0, false, 2);
            else
                markers[k] = new Marker("cB", "c", (byte)1, false, 2);
        }
        // Start on frames 32 and 33, the frames updateArrows gives kind 0.
        markers[20] = new Marker("cA", "c", (byte) 32, false, 2);
        markers[21] = new Marker("cA", "c", (byte) 33, false, 2);

        game.setProgress(70);
        hintLabel = canvas.createWidget("4", 2, 1);
        game.setProgress(80);
        infoPanel = canvas.createWidget("5", 2, 1);
        game.setProgress(90);
    }

    //-----------------------------------------------------------------------------

    public final void update()
    {
        if (!game.paused)
        {
            moveTowardTarget();

            for (int k = 0; k < 20; k++)
            {
                // stopPiece is called before updateMarker, so the frame chosen below is read from
                // the piece as it is after that call.
                if (game.pieces[k].kind == 3 || game.pieces[k].kind == 19)
                    if (markers[k].marked)
                        game.stopPiece(k);

                updateMarker(k);
            }
            updateArrows();

            for (int k = 0; k < markers.length; k++)
                markers[k].update();

            // Centred over the cursor, above its shadow, and lifted by the cursor's height.
            hintLabel.setPosition(scaleCoord(0, game.cursor.pos) - getOffset(0) - hintLabel.width / 2, scaleCoord(2, game.cursor.pos) - getOffset(1) - hintLabel.height - scaleCoord(1, game.cursor.pos));
            // The frame advances every 2 ticks: with 4 frames, ticks 0..7 give 0,0,1,1,2,2,3,3.
            if (game.cursor.timer > 0)
                hintLabel.setFrame(((game.tick() % (hintLabel.getFrames() * 2)) / 2));
        }
    }

    //-----------------------------------------------------------------------------

    public final void setTarget(int[] target)
    {
        // Mode 2 has no case in moveTowardTarget, so the view jumps here once and then holds even
        // if the destination moves.
        mode = 2;
        destination = target;
        currentPos = scaleCoords(target);
        // Screen y is depth minus height, so a raised point is drawn higher up.
        currentPos[2] -= currentPos[1];
    }

    //-----------------------------------------------------------------------------

    public final void setTargetAndMode(int[] destination, boolean force)
    {
        this.destination = destination;
        if (force)
            mode = 3;
        else
            mode = 1;
    }

    //-----------------------------------------------------------------------------

    public final int getOffset(int axis) { return currentPos[axis * 2] - halfSize[axis]; }

    public final void moveTowardTarget()
    {
        // Mode 1 glides to the target, mode 3 locks onto destination each frame, and modes 0 and 2
        // leave the view where it is apart from the clamp below.
        switch (mode)
        {
            case 1:
                // When destination is null, targetPos must already hold a target from an earlier
                // call; nothing else sets it here.
                if (destination != null)
                {
                    targetPos = scaleCoords(destination);
                    targetPos[2] -= targetPos[1];
                }

                // Still more than one step from the target on some axis. On the first glide
                // moveStep is all zero, so this test always passes and the steps get set below.
                if ((currentPos[0] + moveStep[0] <= targetPos[0]) || (currentPos[0] - moveStep[0] >= targetPos[0]) || (currentPos[2] + moveStep[2] <= targetPos[2]) || (currentPos[2] - moveStep[2] >= targetPos[2]))
                {
                    // Depth moves 50 a frame and x is scaled so both axes arrive together: 200
                    // left in x and 100 in depth gives an x step of |50*200/100| = 100. With no
                    // depth left, x moves 50. Both are recomputed every frame from the distance
                    // still left.
                    moveStep[2] = 50;
                    {
                        if (targetPos[2] != currentPos[2])
                        {
                            if (targetPos[2] - currentPos[2] != 0)
                                moveStep[0] = Math.abs((moveStep[2] * (targetPos[0] - currentPos[0])) / (targetPos[2] - currentPos[2]));
                        }
                        else
                            moveStep[0] = 50;
                    }

                    // Snap to the target once it is within one step, so the view never overshoots
                    // and jitters around it.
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
                    // On arrival, a glide with a destination switches to following it every frame
                    // (mode 3); without one the view stops (mode 0).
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
                currentPos = scaleCoords(destination);
                currentPos[2] -= currentPos[1];
                break;
        }

        // The view centre may go past the field by panelSize: x stays in [-50, viewSize[0]+50] and
        // depth in [-30, viewSize[1]+30], whatever the mode.
        currentPos[0] = Math.max(-panelSize[0], Math.min(viewSize[0] + panelSize[0], currentPos[0]));
        currentPos[2] = Math.max(-panelSize[1], Math.min(viewSize[1] + panelSize[1], currentPos[2]));
    }

    //-----------------------------------------------------------------------------

    private void updateArrows()//маркеры 20 и 21
    {
        for (int k = 0; k < 2; k++)
        {
            markers[ 20 + k ].offsetX = scaleCoord(0, game.getPiece(k).pos) - getOffset(0);
            markers[ 20 + k ].offsetY = scaleCoord(2, game.getPiece(k).pos) - getOffset(1);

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
                default:
                  break;
            }

            // Same rule here: flipX takes effect only when the frame changes.
            if (markers[ 20 + k ].frame != frame)
                markers[ 20 + k ].setFrame((byte) frame, flipX);
        }
    }

    //-----------------------------------------------------------------------------

    private void updateMarker(int marker)//кадр и позиция маркера фишки
    {
        final byte N = 0, E = 1, S = 2, W = 3;
        byte frame = N;
        boolean horizontalFlip = false;

        byte from = game.pieces[marker].from;
        byte to = game.pieces[marker].to;
        byte kind = game.pieces[marker].kind;

        // A turn shows frames 20-23, chosen from where the piece came from and where it goes. They
        // show only while from and to differ.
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
            game.pieces[marker].setDir(to);
        }
        else
        {
            // Kinds not listed keep frame 0 (N).
            switch (kind)
            {
                case 10:
                case 17:
                    if (to == N)
                        frame = 8;
                    else
                        frame = 9;
                    break;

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
                    horizontalFlip = true;
                    frame = (byte) (4 + to);
                    break;

                case 27:
                    // Picks the frame by which half of the field, in unscaled x, the piece is on.
                    if (game.pieces[marker].pos[0] > (Game.size[0] / 2))
                        frame = (byte) (4 * 7 + 2);
                    else
                        frame = (byte) (4 * 7 + 3);
                    break;

                case 26:
                    frame = (byte) (4 * 6 + to);
                    break;
                case 22:
                    // Headings S and W give frame 18 and the piece is set to face N.
                    if ((to == S) || (to == W))
                    {
                        frame = (byte) (4 * 4 + 2);
                        game.pieces[marker].setDir(N);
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
                // For kinds 3, 19 and 4 team 1 adds 10 and team 2 adds 12: kind 4 on team 2 gives
                // 1+12 = 13.
                if (marker <= 9)//фишки первой команды
                    frame += 4 * 2 + 2;
                else//второй
                    frame += 4 * 3;
            }
        }

        // The flip is applied only together with a frame change; a new flip on the same frame has
        // no effect.
        if (markers[marker].frame != frame)
            markers[marker].setFrame(frame, horizontalFlip);

        markers[marker].offsetX = scaleCoord(0, game.pieces[marker].pos) - getOffset(0);
        markers[marker].offsetY = scaleCoord(2, game.pieces[marker].pos) - getOffset(1);
    }

    //-----------------------------------------------------------------------------

    public final void setPathStart(int[] coords)
    {
        pathPoints[0] = coords;
    }

    public final void setPathEnd(int[] coords)
    {
        pathPoints[1] = coords;
    }

    public final int[] scaleCoords(int[] coords) { return new int[] { (coords[0] / cellScale[0]), (coords[1] / cellScale[1]), (coords[2] / cellScale[2]) }; }

    public final int scaleCoord(int axis, int[] coords) { return (coords[axis] / cellScale[axis]); }

    public final void paint(Graphics g)
    {
        int row, k, j;
        // Walks back until k is at or above the screen top. Stepping k back while row goes up
        // keeps the row parity, which is all the colour pick uses: step 10 and offset -15 give row
        // 0 at k 15, ending at row 2 with k -5, still even.
        for (row = Math.max(getOffset(1) / gridStep, 0), k = (gridStep * row - getOffset(1)); k > 0; k -= gridStep, row++);
        for (; k < canvas.getHeight(); k += gridStep, row++)
        {
            g.setColor(gridColors[row % 2]);
            fillRectClipped(g, 0, k, canvas.getWidth(), gridStep);
        }

        // The top bar is painted before the lines and sprites, which lie over it; the bottom bar
        // is painted last, over everything.
        if (getOffset(1) < 0)
            drawBar(g, true);

        drawBoard(g);

        // All shadows go down before any sprite, so no shadow covers a sprite.
        for (overlayDrawn = false, k = 0; k < markers.length; k++)
            drawMarker(g, markers[k]);

        drawDot(g, scaleCoord(0, game.cursor.pos) - getOffset(0), scaleCoord(2, game.cursor.pos) - getOffset(1) - hintLabel.height, hintLabel.width);

        if (pathPoints[0] != null)
        {
            int[] pt = scaleCoords(pathPoints[0]);
            for (j = 0; j < ringColors.length; j++)
            {
                // The colour order rotates one place every 3 ticks; each ring is 2 px smaller and
                // 1 px further in: 12x8, 10x6, 8x4.
                g.setColor(ringColors[(j + (((game.tick() % (ringColors.length * 3)) / 3))) % ringColors.length]);
                Canvas.fillArc(g, (pt[0] - ringSize[0] / 2 - getOffset(0)) + j, (pt[2] - ringSize[1] / 2 - getOffset(1)) + j, ringSize[0] - 2 * j, ringSize[1] - 2 * j, 0, 360);
            }
        }

        // Both layers are drawn in the order 20, highlighted markers, 21. The label goes in before
        // the first sprite lying deeper (larger pos[2]) than the cursor, so that sprite covers it.
        for (byte layer = 1; layer <= 2; layer++)
        {
            if (!overlayDrawn && game.cursor.pos[2] < game.getPiece(1).pos[2])
                    {
                hintLabel.paint(g);
                overlayDrawn = true;
            }
            if (isVisible(markers[20].position()[0] - markers[20].width() / 2, markers[20].position()[1], markers[20].width(), markers[20].height()))
                markers[20].draw(g, layer);

            for (j = 0; j < game.highlighted.length; j++)
            {
                if (!overlayDrawn && (game.cursor.pos[2] < game.pieces[ game.highlighted[j] ].pos[2]))
                    {
                    hintLabel.paint(g);
                    overlayDrawn = true;
                }
                if (isVisible(markers[ game.highlighted[j] ].position()[0], markers[ game.highlighted[j] ].position()[1], markers[ game.highlighted[j] ].width(), markers[ game.highlighted[j] ].height()))
                    markers[ game.highlighted[j] ].draw(g, layer);
            }

            if (!overlayDrawn && (game.cursor.pos[2] <= game.getPiece(0).pos[2]))
                    {
                            hintLabel.paint(g);
                            overlayDrawn = true;
                    }

            if (isVisible(markers[21].position()[0], markers[21].position()[1], markers[21].width(), markers[21].height()))
                markers[21].draw(g, layer);
        }

        //стрелки над точками pathPoints
        for (k = 0; k < pathPoints.length; k++)
        {
            // Records whether each arrow was on screen this frame; isLeftHovered and
            // isRightHovered read it.
            hovered[k] = false;
            if (pathPoints[k] != null)
            {
                int[] pt = scaleCoords(pathPoints[k]);
                int offsetY = 25;
                if (isVisible(pt[0] - getOffset(0) - arrowSize[0] / 2, pt[2] - pt[1] - getOffset(1) - arrowSize[1] - offsetY, arrowSize[0], arrowSize[1]))
                {
                    hovered[k] = true;
                    for (int c = 0; c < 2; c++)
                    {
                        g.setColor(arrowColors[k][c]);
                        // The second pass is 1 px smaller and 1 px higher, leaving a rim of the
                        // first colour.
                        g.fillTriangle(pt[0] - getOffset(0), pt[2] - pt[1] - getOffset(1) - offsetY - c, pt[0] - getOffset(0) - arrowSize[0] / 2 + c, pt[2] - pt[1] - getOffset(1) - arrowSize[1] - offsetY - c, pt[0] - getOffset(0) + arrowSize[0] / 2 - c, pt[2] - pt[1] - getOffset(1) - arrowSize[1] - offsetY - c);
                    }
                }
            }
        }

        // Nothing lay deeper than the cursor, so the label goes on top of everything.
        if (!overlayDrawn)
            hintLabel.paint(g);

        // The bottom bar shows once the view comes within 22 px of the far end of the field.
        if ((getOffset(1) + canvas.getHeight()) > viewSize[1] - 22)
            drawBar(g, false);
    }

    //-----------------------------------------------------------------------------

    public final boolean isLeftHovered()
    {
        return hovered[0];
    }

    //-----------------------------------------------------------------------------

    public final boolean isRightHovered()
    {
        return hovered[1];
    }

    //-----------------------------------------------------------------------------

    private void drawBoard(Graphics g)
    {
        g.setColor(0xFFFFFF);
        //Стены
        fillRectClipped(g, 0 - getOffset(0), 0 - getOffset(1), 1, viewSize[1]);
        fillRectClipped(g, viewSize[0] - 1 - getOffset(0), 0 - getOffset(1), 1, viewSize[1]);
        fillRectClipped(g, 0 - getOffset(0), 0 - getOffset(1), viewSize[0], 1);
        fillRectClipped(g, 0 - getOffset(0), viewSize[1] - 1 - getOffset(1), viewSize[0], 1);
        //Средняя линия
        fillRectClipped(g, 0 - getOffset(0), (viewSize[1]) / 2 - 0 - getOffset(1), viewSize[0], 1);

        // Each end gets a small and a large box. On a 240x400 field the small box spans x 90..150,
        // with its crossbar 20 from each end.
        drawGridLines(g, viewSize[0] * 3 / 8, viewSize[0] * 5 / 8, 0, viewSize[1] / 20 - 0, viewSize[0] / 4, viewSize[1] / 20);
        // For the far end minY equals crossY, so the side lines run from the crossbar to the end
        // line.
        drawGridLines(g, viewSize[0] * 3 / 8, viewSize[0] * 5 / 8, viewSize[1] - (viewSize[1] / 20) - 0, viewSize[1] - (viewSize[1] / 20) - 0, viewSize[0] / 4, viewSize[1] / 20);

        drawGridLines(g, viewSize[0] * 9 / 40, viewSize[0] * 31 / 40, 0, viewSize[1] * 3 / 20 - 0, viewSize[0] * 11 / 20, viewSize[1] * 3 / 20);
        drawGridLines(g, viewSize[0] * 9 / 40, viewSize[0] * 31 / 40, viewSize[1] - (viewSize[1] * 3 / 20) - 0, viewSize[1] - (viewSize[1] * 3 / 20) - 0, viewSize[0] * 11 / 20, viewSize[1] * 3 / 20);

        //эта проверка ничего не рисует
        if (((getOffset(0) + canvas.getWidth()) >= viewSize[0] * 3 / 8 - 0) && (getOffset(0) < viewSize[0] * 5 / 8 + 0))
        {
            if (((getOffset(1) + canvas.getHeight()) >= viewSize[1] * 9 / 60 - 0) && (getOffset(1) < viewSize[1] * 11 / 60 + 0))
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
        if (((getOffset(0) + canvas.getWidth()) >= viewSize[0] / 2 - 1) && (getOffset(0) < viewSize[0] / 2 + 1))
        {
            if (((getOffset(1) + canvas.getHeight()) >= viewSize[1] / 10 - 1) && (getOffset(1) < viewSize[1] / 10 + 1))//верхняя
                Canvas.fillArc(g, viewSize[0] / 2 - 1 - getOffset(0), viewSize[1] / 10 - 1 - getOffset(1), 2, 2, 0, 360);

            if (((getOffset(1) + canvas.getHeight()) >= viewSize[1] * 9 / 10 - 1) && (getOffset(1) < viewSize[1] * 9 / 10 + 1))//нижняя
                Canvas.fillArc(g, viewSize[0] / 2 - 1 - getOffset(0), viewSize[1] * 9 / 10 - 1 - getOffset(1), 2, 2, 0, 360);
        }

        //круг посередине
        if (((getOffset(1) + canvas.getHeight()) >= viewSize[1] / 2 - viewSize[1] / 12 - 0) && (getOffset(1) < viewSize[1] / 2 + viewSize[1] / 12 + 0))
        {
            if (((getOffset(0) + canvas.getWidth()) >= viewSize[0] / 2 - viewSize[0] / 8 - 0) && (getOffset(0) < viewSize[0] / 2 + viewSize[0] / 8 + 0))
                    {
                // At 1 the loop draws a single ring; each extra unit adds a ring 1 px further out.
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                        g.drawArc(viewSize[0] / 2 - viewSize[0] / 8 - getOffset(0) - i, viewSize[1] / 2 - viewSize[1] / 12 - getOffset(1) - i, (viewSize[0] / 8 + i) * 2, (viewSize[1] / 12 + i) * 2, 0, 360);
            }
        }

        //Угловые дуги
        if (((getOffset(1) + canvas.getHeight()) >= 0) && (getOffset(1) < viewSize[1] / 90 + 0))
        {
            //Верх Лев
            if (((getOffset(0) + canvas.getWidth()) >= 0) && (getOffset(0) < viewSize[0] / 60 + 0))
            {
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(0 - viewSize[0] / 60 - getOffset(0) - i + 0, -viewSize[1] / 90 - getOffset(1) - i + 0, (viewSize[0] / 60 + i) * 2, (viewSize[1] / 90 + i) * 2, 270, 90);
            }
            //Верх Прав
            if (((getOffset(0) + canvas.getWidth()) >= viewSize[0] - viewSize[0] / 60 - 0) && (getOffset(0) < viewSize[0]))
            {
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(viewSize[0] - viewSize[0] / 60 - getOffset(0) - i - 0, -viewSize[1] / 90 - getOffset(1) - i + 0, (viewSize[0] / 60 + i) * 2, (viewSize[1] / 90 + i) * 2, 180, 90);
            }
        }
        if (((getOffset(1) + canvas.getHeight()) >= viewSize[1] - viewSize[1] / 90 - 0) && (getOffset(1) < viewSize[1]))
        {
            //Низ Прав
            if (((getOffset(0) + canvas.getWidth()) >= viewSize[0] - viewSize[0] / 60 - 0) && (getOffset(0) < viewSize[0]))
            {
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(viewSize[0] - viewSize[0] / 60 - getOffset(0) - i - 0, viewSize[1] - viewSize[1] / 90 - getOffset(1) - i - 0, (viewSize[0] / 60 + i) * 2, (viewSize[1] / 90 + i) * 2, 90, 90);
            }
            //Низ Лев
            if (((getOffset(0) + canvas.getWidth()) >= 0) && (getOffset(0) < viewSize[0] / 60 + 0))
            {
                int thickness = 2 - 1;
                for (int i = 0; i < thickness; i++)
                    g.drawArc(-viewSize[0] / 60 - getOffset(0) - i + 0, viewSize[1] - viewSize[1] / 90 - getOffset(1) - i - 0, (viewSize[0] / 60 + i) * 2, (viewSize[1] / 90 + i) * 2, 0, 90);
            }
        }
    }

    //-----------------------------------------------------------------------------

    private void drawBar(Graphics g, boolean top)
    {
        // The top panel sits just above depth 0, using frame 0; the bottom one sits 22 px above
        // the far end, using frame 1.
        int y = top ? 0 : viewSize[1], height = top ? infoPanel.height : 22;
        if (isVisible((viewSize[0] - infoPanel.width) / 2 - getOffset(0), y - height - getOffset(1), infoPanel.width, infoPanel.height))
        {
            infoPanel.setFrame(top ? 0 : 1);
            infoPanel.setPosition((viewSize[0] - infoPanel.width) / 2 - getOffset(0), y - height - getOffset(1));
            infoPanel.paint(g);
        }

        y = top ? 0 : 1;
        for (int k = 0; k < 2; k++)
        {
            g.setColor(barColors[1]);
            // At each side line, a 15 px post ends at the field end, with a 7x5 flag at its top.
            g.fillRect(viewSize[0] * k - getOffset(0), viewSize[1] * y - getOffset(1) - barSize[1], barSize[0], barSize[1] / 3);
            g.setColor(barColors[0]);
            g.drawLine(viewSize[0] * k - getOffset(0), viewSize[1] * y - getOffset(1) - barSize[1], viewSize[0] * k - getOffset(0), viewSize[1] * y - getOffset(1));
        }
    }

    //-----------------------------------------------------------------------------

    public final int[] getBarBounds(boolean top)
    {
        int y = top ? 0 : viewSize[1], height = top ? infoPanel.height : 22;
        // The bottom height is 22, the lift drawBar uses, not the panel height.
        return new int[] { (viewSize[0] - infoPanel.width) / 2 - getOffset(0), y - height - getOffset(1), infoPanel.width, height };
    }

    //-----------------------------------------------------------------------------

    private boolean fillRectClipped(Graphics g, int x, int y, int width, int height)
    {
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
            if (g != null)
                g.fillRect(x, y, width, height);
            return true;
        }
        return false;
    }

    //-----------------------------------------------------------------------------

    private void drawGridLines(Graphics g, int minX, int maxX, int minY, int crossY, int crossWidth, int height)
    {
        //Левая вертикальная линия
        fillRectClipped(g, minX - 0 - getOffset(0), minY - getOffset(1), 1, height + 0);
        //Поперечная линия
        fillRectClipped(g, minX - getOffset(0), crossY - getOffset(1), crossWidth, 1);
        //Правая вертикальная линия
        fillRectClipped(g, maxX - 0 - getOffset(0), minY - getOffset(1), 1, height + 0);
    }

    //-----------------------------------------------------------------------------

    private void drawMarker(Graphics g, Marker marker)
    {
        // Shadow only; the sprite itself is drawn in paint's layer passes.
        if (isVisible(marker.position()[0], marker.position()[1], marker.width(), marker.height()))
            drawDot(g, marker.position()[0], marker.position()[1], marker.width());
    }

    //-----------------------------------------------------------------------------

    private void drawDot(Graphics g, int x, int y, int size)
    {
        g.setColor(0x444444);
        // A shadow 30% as tall as wide, centred on the point: size 20 gives 20x6. Its corner never
        // goes left of or above 1 px.
        Canvas.fillArc(g, Math.max(x - size / 2, 1), Math.max(y - (size * 30 / 100) / 2, 1), size, (size * 30 / 100), 0, 360);
    }

    //-----------------------------------------------------------------------------

    private boolean isVisible(int x, int y, int width, int height)
    {
        return fillRectClipped(null, x, y, width, height);
    }

    //-----------------------------------------------------------------------------

    public final boolean isMarked(int index) { return markers[index].marked; }
}
