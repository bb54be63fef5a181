package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Battle view holding up to 20 pieces and two team markers. Positions are in board units
 * (BOARD_SIZE wide by high), and index 2 of a position is the vertical axis on the map.
 */
public final class BattleScreen extends BaseScreen {

    public static final int[] BOARD_SIZE = {10200, 15400};
    public static final int[] SMALL_AREA = {2600, 844};
    public static final int[] LARGE_AREA = {5600, 2380};
    /**
     * Centre region of the board: 10200*15/20 = 7650 wide and 15400*6/20 = 4620 high.
     */
    private final int[] innerArea = {BOARD_SIZE[0] * 15 / 20, BOARD_SIZE[1] * 6 / 20};
    public static final int[] RANGES = {1200, 500, 180};
    /**
     * Twice the shortest range: 180 * 2 = 360.
     */
    private static final int DOUBLE_RANGE = RANGES[2] * 2;
    private Track bottomBar;
    public Piece[] pieces = new Piece[20];
    private Marker[] slots = new Marker[2];
    public Cursor cursor;
    public int[] drawOrder = new int[20];
    public Controller controller;
    private Dialog dialog;
    private int frameCount;
    private boolean isPause;
    private boolean flow_flag;
    private int activePiece;
    private TextFont font;
    private int[] fadeCurrent;
    private int[] fadeTarget;
    private int[] fadeStep;
    public static int result = -1;
    private final int[] mapColors;
    private final byte[] dotSizes;
    private Sprite[] sprites;
    private int eventPiece;
    private int counter;
    private int timer;
    private boolean showHint;
    private int namedPiece;
    public Vector lostIndices;
    public Vector gainedIndices;
    private boolean isStart;
    private int rankingTimer;
    private boolean isFinisherCallback;
    private int pw;
    public static boolean debugMode = false;
    public String expansionText;
    private final String[][] labels;
    private Sprite[] sCurs;
    private Sprite sCur;
    private int slide;
    private int slideTarget;
    private boolean isMessageShow;
    private final int[] battleDialog;

    /**
     * Shows up to three rows, pairing entry m of lostIndices with entry m of gainedIndices, so
     * gainedIndices must hold at least as many of those first rows. Each row sits 13 px below the
     * last; the second panel's rows are 35 + 10 px lower still.
     */
    public final void drawRankings(Graphics g) {
        int x = 0;
        int y = 0;
        int no = 0;

        int pX = canvas.getWidth() / 36;
        int panelW = canvas.getWidth() * 2 / 3;

        int dx = pX + panelW - dialog.opponent.width * 2;
        int dy = canvas.getHeight() / 11 + 17 + 10 + 13 - font.getHeight() + 2;

        dialog.drawFrame(g, pX, canvas.getHeight() / 12, 8, (byte) 1, 0);
        g.setColor(0xffffff);
        font.drawString(g, expansionText, (dialog.frameWidth(8) - font.stringWidth(expansionText)) / 2,
                canvas.getHeight() / 12 + canvas.getHeight() / 24 + 5 - font.getHeight());

        ((GameCanvas2) canvas).drawPanel(g, pX, canvas.getHeight() / 6 + 10, pX + panelW,
                canvas.getHeight() / 6 + 10 + 35, (byte) 0);
        ((GameCanvas2) canvas).drawPanel(g, pX, canvas.getHeight() / 6 + 20 + 35, pX + panelW,
                canvas.getHeight() / 6 + 20 + 70, (byte) 0);

        //[ total ]----------------------------------------------------------------------
        g.setColor(0xffffff);
        for (int m = 0; m < lostIndices.size(); m++) {
            if (m < 3) {
                int[] mIdx = new int[]{((Integer) lostIndices.elementAt(m)).intValue(), ((Integer) gainedIndices.elementAt(m)).intValue()};
                GameCanvas2 gc = (GameCanvas2) canvas;
                String str1 = "" + gc.entryNames[mIdx[0]] + "  " + gc.entryValues[mIdx[0]];
                String str2 = "" + gc.entryNames[mIdx[1]] + "  " + gc.entryValues[mIdx[1]];

                font.drawString(g, str1, (pX + panelW - font.stringWidth(str1)) / 2, dy + 13 * m);
                dialog.opponent.setFrame(5);
                dialog.opponent.setFlip(false);
                dialog.opponent.setPosition(dx + dialog.opponent.offsetX, dy + 13 * m + 3);
                dialog.opponent.paint(g);

                font.drawString(g, str2, (pX + panelW - font.stringWidth(str2)) / 2, dy + 13 * m + 35 + 10);
                // The same opponent sprite marks both rows, mirrored for the gained row.
                dialog.opponent.setFlip(true);
                dialog.opponent.setPosition(dx + dialog.opponent.offsetX, dy + 13 * m + 35 + 10 + 3);
                dialog.opponent.paint(g);
            }
        }
    }

    /**
     * 描画をする。
     * @param g  Graphics
     */
    public final void render(Graphics g) {
        // Later draws paint over earlier ones, so overlays and soft keys come last.
        bottomBar.draw(g);
        drawLines(g);
        controller.draw(g);
        drawHud(g);

        // Rankings stay up only while rankingTimer is 60 or less after the start.
        if (isStart && rankingTimer <= 60) {
            drawRankings(g);
        }
        drawGauge(g, canvas.getWidth() / 2, canvas.getHeight() - 180);
        drawTimerBar(g, canvas.getWidth() / 2, canvas.getHeight() - 20);

        if (controller.state == 32) {
            dialog.drawConfirm((GameCanvas2) canvas, g, 0, true, true, true);
        } else if (controller.state == 33) {
            dialog.drawConfirm((GameCanvas2) canvas, g, 0, false, true, true);
        } else if (controller.state == 14 && showHint) {
            drawHint(g);
        }
        // In state 32 the confirm box is already drawn, so the pause box is held back.
        if (isPause && !flow_flag && controller.state != 32) {
            dialog.drawPause((GameCanvas2) canvas, g, true, 0);
        }

        drawOverlay(g);

        ((GameCanvas2) canvas).drawSoftKeys(g, leftSoftKey, super.rightSoftKey);

        // Debug marker: a 5x5 green square in the top-right corner.
        if (debugMode) {
            g.setColor(0x00ff00);
            g.fillRect(canvas.getWidth() - 5, 0, 5, 5);
        }
    }

    public final int getResult() {
        return result;
    }

    // Compares the piece's stat against the opposing marker and a random roll.
    private void updateResult(int opponent)
    {
        if (!isFinisherCallback)
        {
            int nagare;

            if (opponent > 9)
            {
                // The marker taken is always the other team's: team 0 reads slot 1, any other team
                // reads slot 0.
                nagare = 20 + pieces[opponent].getStat(8) - slots[pieces[opponent].team == 0 ? 1 : 0].getValue(9) * pw / 10;
            }
            else
            {
                nagare = 20 + pieces[opponent].getStat(8) - slots[pieces[opponent].team == 0 ? 1 : 0].getValue(9) * 7 / 10;
            }
            if (nagare >= GameCanvas2.random(100))
            {
                result = 4;
                return;
            }
            result = 0;
            return;
        }
        result = 3;
    }

    /**
     * Builds a piece at a formation column (percent of board width) with a team-dependent row.
     * Rows start from the centre 7700. Id 0 moves 15400/12*5 = 6415 toward its own end (1285 or
     * 14115), id 1 moves 3850 (3850 or 11550), and id 2 moves 1400 (6300 or 9100). Other ids stay
     * at the centre.
     */
    private Piece createPiece(byte id, int homeX, int carryLimit, byte team, int[] emotionIds, int position, int formation)
    {
        int[] meter = new int[]{BOARD_SIZE[0] * homeX / carryLimit, 0};
        int[] param = new int[]{BOARD_SIZE[0] * GameCanvas2.formations[formation][position][0] / 100, 0, BOARD_SIZE[1] / 2};
        switch (id) {
        case 0:
            if (team == 0) {
                meter[1] = 0;
                param[2] -= BOARD_SIZE[1] / 12 * 5;
            } else {
                meter[1] = BOARD_SIZE[1] / 3;
                param[2] += BOARD_SIZE[1] / 12 * 5;
            }
            break;
        case 1:
            meter[1] = BOARD_SIZE[1] / 6;
            if (team == 0)	param[2] -= BOARD_SIZE[1] / 4;
            else		param[2] += BOARD_SIZE[1] / 4;
            break;
        case 2:
            if (team == 0) {
                meter[1] = BOARD_SIZE[1] / 3;
                param[2] -= BOARD_SIZE[1] / 11;
            } else {
                meter[1] = 0;
                param[2] += BOARD_SIZE[1] / 11;
            }
            break;
        default:
            break;
        }
        // Width divides before multiplying: with carryLimit 10 it is 1020*4/3 = 1360. Height is
        // always 3850.
        return new Piece(param, id, team, new int[]{BOARD_SIZE[0] / carryLimit * 4 / 3, BOARD_SIZE[1] * 3 / 12}, meter, emotionIds,
                ((GameCanvas2) canvas).getText("PN" + emotionIds[0]), new boolean[]{true, true});
    }

    /**
     * Builds the message from "DL" text for ids below 100 and "PC" text otherwise, then fills the
     * "(n)" placeholders. Any placeholder not listed for an id is left as written.
     */
    public final void showMessage(byte team, byte message)
    {
        isMessageShow = true;
        // In states 37 to 40 the soft keys are left as they are.
        if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
            setSoftKeys(GameCanvas2.leftKey, GameCanvas2.rightKey);
        }
        sCurs = new Sprite[labels[team].length];
        sCur = null;
        // The window slides open from 0 each time, up to 31 px plus the soft-key height.
        slide = 0;
        slideTarget = 31 + ((GameCanvas2) canvas).softKeyHeight();
        // Text box runs from x = 5 to just left of the button column. The flag rectangle sits
        // directly to its right at the same height.
        int[] mgn = new int[]{5, canvas.getHeight() - slideTarget + 5, canvas.getWidth() - 0 - 10 - GameCanvas2.buttonRect[2], 21};
        int[] flag = new int[]{mgn[0] + mgn[2], mgn[1], GameCanvas2.buttonRect[2], mgn[3]};
        String t_talk = (message < 100) ? ((GameCanvas2) canvas).getText("DL" + message) : ((GameCanvas2) canvas).getText("PC" + message);
        switch (message) {
            case 1:	{
                int atId = ((GameCanvas2) canvas).getTeamIds()[0] == 0 ? 0 : 1;
                t_talk = canvas.replace(t_talk, "(1)", ((GameCanvas2) canvas).getText("T" + ((GameCanvas2) canvas).getTeamIds()[0]));
                t_talk = canvas.replace(t_talk, "(3)", ((GameCanvas2) canvas).getText("M" + (((GameCanvas2) canvas).teamModes[atId] + 37)).toLowerCase());
                int atHP = ((GameCanvas2) canvas).teamTimes[atId];
                t_talk = canvas.replace(t_talk, "(2)", GameCanvas2.timeTable[atHP][0] + ":" + GameCanvas2.timeTable[atHP][1] + ":" + GameCanvas2.timeTable[atHP][2]);
                break;
            }
            case 2:	{
                int atId = ((GameCanvas2) canvas).getTeamIds()[1] == 0 ? 0 : 1;
                t_talk = canvas.replace(t_talk, "(1)", ((GameCanvas2) canvas).getText("T" + ((GameCanvas2) canvas).getTeamIds()[1]));
                t_talk = canvas.replace(t_talk, "(3)", ((GameCanvas2) canvas).getText("M" + (((GameCanvas2) canvas).teamModes[atId] + 37)).toLowerCase());
                int atHP = ((GameCanvas2) canvas).teamTimes[atId];
                t_talk = canvas.replace(t_talk, "(2)", GameCanvas2.timeTable[atHP][0] + ":" + GameCanvas2.timeTable[atHP][1] + ":" + GameCanvas2.timeTable[atHP][2]);
                break;
            }
            case 4: {
                // A tie goes to the else branch, so piece 10's side is named as the leader.
                if (((GameCanvas2) canvas).scores[0] > ((GameCanvas2) canvas).scores[1]) {
                    t_talk = canvas.replace(t_talk, "(1)", describePiece(pieces[0]));
                    t_talk = canvas.replace(t_talk, "(2)", String.valueOf(((GameCanvas2) canvas).scores[0]));
                    t_talk = canvas.replace(t_talk, "(3)", String.valueOf(((GameCanvas2) canvas).scores[1]));
                }
                else {
                    t_talk = canvas.replace(t_talk, "(1)", describePiece(pieces[10]));
                    t_talk = canvas.replace(t_talk, "(2)", String.valueOf(((GameCanvas2) canvas).scores[1]));
                    t_talk = canvas.replace(t_talk, "(3)", String.valueOf(((GameCanvas2) canvas).scores[0]));
                }
                break;
            }
            case 7:	{
                t_talk = canvas.replace(t_talk, "(1)", describePiece(pieces[0]));
                t_talk = canvas.replace(t_talk, "(2)", describePiece(pieces[10]));
                t_talk = canvas.replace(t_talk, "(3)", String.valueOf(((GameCanvas2) canvas).scores[0]));
                t_talk = canvas.replace(t_talk, "(4)", String.valueOf(((GameCanvas2) canvas).scores[1]));
                break;
            }
            case 8:	{
                t_talk = canvas.replace(t_talk, "(1)", describePiece(pieces[10]));
                t_talk = canvas.replace(t_talk, "(2)", String.valueOf(((GameCanvas2) canvas).scores[1]));
                t_talk = canvas.replace(t_talk, "(3)", String.valueOf(((GameCanvas2) canvas).scores[0]));
                t_talk = canvas.replace(t_talk, "(4)", describePiece(pieces[0]));
                break;
            }
            case 10:	{
                t_talk = canvas.replace(t_talk, "(1)", getSelectedPiece().name);
                t_talk = canvas.replace(t_talk, "(2)", getTargetPiece().name);
                break;
            }
            case 14:
                t_talk = canvas.replace(t_talk, "(1)", describePiece(getTargetPiece()));break;
            case 15:
                t_talk = canvas.replace(t_talk, "(1)", describePiece(getTargetPiece()));break;
            case 16:
            case 17:
                t_talk = canvas.replace(t_talk, "(1)", pieces[namedPiece].name);break;
            case 21:
                t_talk = canvas.replace(t_talk, "(1)", describePiece(getSelectedPiece()));break;
            case 22:
                t_talk = canvas.replace(t_talk, "(1)", describePiece(getTargetPiece()));break;
            case 24:
                t_talk = canvas.replace(t_talk, "(1)", describePiece(getTargetPiece()));break;
            case 33:
                t_talk = canvas.replace(t_talk, "(1)", ((GameCanvas2) canvas).getText("T" + ((GameCanvas2) canvas).getTeamIds()[0]));
                break;
            case 34:
                t_talk = canvas.replace(t_talk, "(1)", describePiece(pieces[eventPiece]));break;
            case 80:
                t_talk = canvas.replace(t_talk, "(1)", getSelectedPiece().name);break;
            case 81:
                t_talk = canvas.replace(t_talk, "(1)", getSelectedPiece().name);break;
            case 100:
            case 101:
            case 102:
            case 105:
            case 116:
                t_talk = canvas.replace(t_talk, "(1)", describePiece(pieces[10]));break;
            case 109:
                t_talk = canvas.replace(t_talk, "(1)", pieces[namedPiece].name);break;
            case 117:
            {
                byte[] orView = ((GameCanvas2) canvas).getItemFlags();
                String[] idView = ((GameCanvas2) canvas).getItemNames();
                // Uses the last item whose flag is 0. If none is 0, "(1)" stays in the text.
                for (int i = orView.length - 1; i >= 0; i--) {
                    if (orView[i] == 0) {
                        t_talk = canvas.replace(t_talk, "(1)", idView[i]);
                        break;
                    }
                }
                dialog.setText(t_talk, mgn, flag, false);
                this.playSoundOnce((byte) 4, false);
                return;
            }
            default:
                break;
        }
        dialog.setText(t_talk, mgn, flag, false);
        this.playSoundOnce((byte) 4, false);
    }

    /**
     * Returns only a team name, never the piece's own name. For team 0 it is always "T0". For any
     * other team it is the team id that is not 0 when ids[0] is 0, and ids[0] otherwise.
     */
    private String describePiece(Piece p) {
        String ret = "";
        if (p.team == 0) {
            ret = ((GameCanvas2) canvas).getText("T0");
        }
        else {
            if (((GameCanvas2) canvas).getTeamIds()[0] == 0)
                ret = ((GameCanvas2) canvas).getText("T" + ((GameCanvas2) canvas).getTeamIds()[1]);
            else
                ret = ((GameCanvas2) canvas).getText("T" + ((GameCanvas2) canvas).getTeamIds()[0]);
        }
        return ret;
    }

    public final void dismissMessage() {
        if (sCurs != null) {
            if (sCurs != null) {
                // The cursor set is released only when its first sprite is not sprites[5], so
                // sprites[5] is never released through it.
                if (sCurs[0] != sprites[5]) {
                    GameCanvas2.releaseSprites(sCurs);
                }
                sCurs = null;
            }
        }
        if (sCur != null) {
            sCur.release();
            sCur = null;
        }
        isMessageShow = false;
        if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
            setSoftKeys(GameCanvas2.leftKey, null);
        }
    }

    /**
     * Moves 15 px per call toward slideTarget and stops exactly on it from either direction.
     */
    public final void animateSlide()
    {
        if (slide > slideTarget)
        {
            slide = Math.max(slideTarget, slide - 15);
            return;
        }
        slide = Math.min(slideTarget, slide + 15);
    }

    public final void drawSlide(Graphics g)
    {
        if (isMessageShow)
        {
            Dialog.drawWindow(g, 6, canvas.getHeight() - slide, canvas.getWidth() - 12, slide);
            // Text appears only once the window is fully open and has some height.
            if (slide == slideTarget && slide > 0)	dialog.drawText(g, true);
        }
    }

    public final void drawMap(Graphics g, int x, int y, int w, int h)
    {
        // Insets the map by 2 px on every side before scaling. A piece at x 5100 on a 100 px wide
        // map lands at 50.
        x += 2;
        y += 2;
        w -= 4;
        h -= 4;

        //---piece---------------------------------------
        sprites[6].paint(g);
        // The active piece is skipped here and drawn later, larger and outlined, so it stays on
        // top. Removed pieces are not drawn.
        for (int i = 0; i < drawOrder.length; i++)
        {
            if (drawOrder[i] == activePiece || pieces[drawOrder[i]].removed)	continue;
            g.setColor(mapColors[pieces[drawOrder[i]].team]);
            g.fillRect(x + pieces[drawOrder[i]].position[0] * w / BOARD_SIZE[0] - dotSizes[0] / 2, y + pieces[drawOrder[i]].position[2] * h / BOARD_SIZE[1] - dotSizes[0] / 2, dotSizes[0], dotSizes[0]);
        }
        //---piece : marker-----------------------------------------------
        for (int a = 0; a < 2; a++)
        {
            g.setColor(mapColors[a]);
            g.fillRect(x + getMarker(a).position[0] * w / BOARD_SIZE[0] - dotSizes[0] / 2, y + getMarker(a).position[2] * h / BOARD_SIZE[1] - dotSizes[0] / 2, dotSizes[0], dotSizes[0]);
        }
        //cursor
        if (cursor.mode == 6) {
            g.setColor(mapColors[2]);
            g.fillRect(x + cursor.position[0] * w / BOARD_SIZE[0] - dotSizes[0] / 2, y + cursor.position[2] * h / BOARD_SIZE[1] - dotSizes[0] / 2, dotSizes[0], dotSizes[0]);
        }
        //---piece : active------------------------------------------------
        if (activePiece != -1) {
            g.setColor(mapColors[pieces[activePiece].team]);
            g.fillRect(x + pieces[activePiece].position[0] * w / BOARD_SIZE[0] - dotSizes[1] / 2, y + pieces[activePiece].position[2] * h / BOARD_SIZE[1] - dotSizes[1] / 2, dotSizes[1], dotSizes[1]);
            g.setColor(mapColors[3 + pieces[activePiece].team]);
            g.drawRect(x + pieces[activePiece].position[0] * w / BOARD_SIZE[0] - dotSizes[1] / 2, y + pieces[activePiece].position[2] * h / BOARD_SIZE[1] - dotSizes[1] / 2, dotSizes[1], dotSizes[1]);
        }
        //cursor
        if (cursor.mode != 6) {
            g.setColor(mapColors[2]);
            g.fillRect(x + cursor.position[0] * w / BOARD_SIZE[0] - dotSizes[0] / 2, y + cursor.position[2] * h / BOARD_SIZE[1] - dotSizes[0] / 2, dotSizes[0], dotSizes[0]);
        }
        //---screen---------------------------------------------
        int vw = canvas.getWidth() * Track.SCALE[0] * w / BOARD_SIZE[0];
        int vh = canvas.getHeight() * Track.SCALE[2] * h / BOARD_SIZE[1];
        int vx = x + w * bottomBar.getOffset(0) * Track.SCALE[0] / BOARD_SIZE[0];
        int vy = y + h * bottomBar.getOffset(1) * Track.SCALE[2] / BOARD_SIZE[1];
        g.setColor(0xff0000);
        g.drawRect(vx, vy, vw, vh);
    }

    public final void drawFade(Graphics g, boolean isIn) {
        try {
            if (!isPause) {
                // A frameCount of 0 starts a new fade. fadeCurrent is not reset, so the bar moves
                // from wherever the last fade left it, in steps of height/13 (about 13 frames end
                // to end).
                if (frameCount == 0)	{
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
                frameCount++;
                if (fadeCurrent[1] != fadeTarget[1]) {
                    if (fadeCurrent[1] < fadeTarget[1])	fadeCurrent[1] = Math.min(fadeCurrent[1] + fadeStep[1], fadeTarget[1]);
                    else					fadeCurrent[1] = Math.max(fadeCurrent[1] - fadeStep[1], fadeTarget[1]);
                }
            }
            g.setColor(0x000000);
            // The black bar is centred vertically and grows or shrinks from the middle.
            g.fillRect(0, (canvas.getHeight() - fadeCurrent[1]) / 2, canvas.getWidth(), fadeCurrent[1]);
            // While paused, or until the bar reaches its target, the controller is not advanced.
            // Once it gets there, frameCount returns to 0 so the next fade starts fresh.
            if (isPause || fadeCurrent[1] != fadeTarget[1]) {
                return;
            }
            controller.advance();

            frameCount = 0;
            return;
        } catch (Exception e) {
            g.drawString("error : drawFadeInOut " + isIn, 0, 39, 20);
            return;
        }
    }

    public final void drawResultsPanel(Graphics g, int waitFrames) {
        if (!isPause) {
            if (frameCount == 0)	{
                String[] items = ((GameCanvas2) canvas).getItemNames();
                String[] points = ((GameCanvas2) canvas).getItemPoints();
                String[] resultTxt = null;
                // With no items the panel still shows a "NONE" line under the heading.
                if (items.length < 1)	{
                    resultTxt = new String[3];
                    resultTxt[0] = ((GameCanvas2) canvas).getText("SR");
                    resultTxt[1] = "";
                    resultTxt[2] = ((GameCanvas2) canvas).getText("NONE");
                } else {
                    resultTxt = new String[2 + items.length];
                    resultTxt[0] = ((GameCanvas2) canvas).getText("SR");
                    resultTxt[1] = "";
                    for (int i = 0; i < items.length; i++)	resultTxt[2 + i] = items[i] + " " + points[i];
                }
                String text = "";
                // Lines are joined with "\n" and no trailing newline.
                for (int m = 0; m < resultTxt.length; m++) {
                    text += resultTxt[m];
                    if (m < resultTxt.length - 1) text += "\n";
                }
                // The text box is centred on screen, with a 3 px wide flag strip along its right
                // edge.
                dialog.setText(text, new int[]{(canvas.getWidth() - battleDialog[0]) / 2, (canvas.getHeight() - battleDialog[1]) / 2, battleDialog[0], battleDialog[1]}, new int[]{(canvas.getWidth() + battleDialog[0]) / 2, (canvas.getHeight() - battleDialog[1]) / 2, 3, battleDialog[1]}, true);
                // Jumping to 1000 means frameCount counts from 1000 rather than 0, so a later
                // frame is never mistaken for a new setup. The panel closes when frameCount
                // reaches 1000 + waitFrames, after about waitFrames calls, or at 100000 at the
                // latest.
                frameCount = 1000;
                isMessageShow = true;
                setSoftKeys(GameCanvas2.leftKey, GameCanvas2.rightKey);
            }
            frameCount++;
            if (frameCount >= 100000 || frameCount >= 1000 + waitFrames)	{
                dialog.clear();
                setSoftKeys(GameCanvas2.leftKey, null);
                isMessageShow = false;
                controller.advance();
                frameCount = 0;
                return;
            }
        }
        ((GameCanvas2) canvas).drawBackdrop(g, battleDialog[1] + 2 * font.getHeight());
        dialog.drawText(g, true);
    }
}
