// Dialog: the match's boxes: pause menu, line-up list, message box, title frames and their arrows.
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
   /** Pause menu labels by button type: 0 continue, 1 line-up, 2 sound, 3 music, 4 exit. */
   private static final String[] BUTTON_LABELS = {"Continue", "Line-up", "Sound", "Music", "Exit"};
   /** Toggle labels by button parameter: 0 on, 1 off. */
   private static final String[] SWITCH_LABELS = {"On", "Off"};
   private static final int WINDOW_FILL = 0x10205A;
   private static final int TITLE_FILL = 0x5A1020;
   private static final int BORDER = 0xFFFFFF;
   private static final int FOCUS_FILL = 0x3060C0;
   private static final int TEXT = 0xFFFFFF;
   private static final int BENCH_TEXT = 0xA0A0A0;
   private static final int MARK_TEXT = 0xFFD800;
   /** Arrow frames of arrowSprite: 0 up, 1 down, 2 up pressed, 3 down pressed, 4 left, 5 right. */
   private static final int ARROW = 8;
   /** Rows 0..10 of the line-up are on the pitch, the rest on the bench. */
   private static final int PITCH_ROWS = 11;

   private final Font font;
   /** Width of one frame column (frameWidth). */
   private final int cell;
   /** Arrow sprite, also drawn by BattleScreen beside the substitution rows (frame 5). */
   public Sprite arrowSprite;
   /** Area the menu and the list are centred in: x, y, w, h. */
   private final int[] bounds = new int[4];

   /** Pause menu: button types, parameters ([i][0]: 0 on, 1 off) and focused button. */
   public int[] buttonTypes;
   private int[][] buttonParams;
   private int buttonFocus;

   /** Line-up list: names by item, item ids (values), the shown order of values, focus, first shown row and marked row. */
   private String[] names;
   private int[] itemIds;
   private int[] values;
   private String[] altTexts;
   private int focus;
   private int top;
   private int mark = -1;
   /** Row focused when a list opens. */
   public int defaultIndex;
   /** 0 the list can be edited, 1 it is only shown. */
   private int mode;
   /** Key held down, for the pressed arrow. */
   private int pressed;

   /** Message box: wrapped lines, first shown line, text and flag rectangles, centring. */
   private String[] lines;
   private int scroll;
   private int[] textRect;
   private int[] flagRect;
   private boolean centred;

   private Dialog(Font font, int width) {
      this.font = font;
      this.cell = width / 12;
      this.arrowSprite = new Sprite(createArrows(), 6, 1);
   }

   public static Dialog create(Font font, int width) {
      return new Dialog(font, width);
   }

   /** Builds the arrow frames pixel by pixel: white arrows, yellow when pressed. */
   private static Image createArrows() {
      int[] rgb = new int[6 * ARROW * ARROW];
      for (int f = 0; f < 6; f++) {
         int colour = f == 2 || f == 3 ? 0xFFFFD800 : 0xFFFFFFFF;
         for (int py = 0; py < ARROW; py++) {
            for (int px = 0; px < ARROW; px++) {
               // Up arrow: row r spans columns 3 - r/2 .. 4 + r/2; the others are turned copies.
               int r;
               int c;
               if (f == 0 || f == 2) {
                  r = py;
                  c = px;
               } else if (f == 1 || f == 3) {
                  r = ARROW - 1 - py;
                  c = px;
               } else if (f == 4) {
                  r = px;
                  c = py;
               } else {
                  r = ARROW - 1 - px;
                  c = py;
               }
               if (c >= 3 - r / 2 && c <= 4 + r / 2) {
                  rgb[py * 6 * ARROW + f * ARROW + px] = colour;
               }
            }
         }
      }
      return Image.createRGBImage(rgb, 6 * ARROW, ARROW, true);
   }

   // ---- pause menu ------------------------------------------------------------------------

   /** Opens the pause menu; the line-up button is offered only during open play. */
   public final void open(GameCanvas2 canvas, boolean inPlay) {
      this.buttonTypes = inPlay ? new int[]{0, 1, 2, 3, 4} : new int[]{0, 2, 3, 4};
      this.buttonParams = new int[this.buttonTypes.length][1];
      for (int i = 0; i < this.buttonTypes.length; i++) {
         if (this.buttonTypes[i] == 2) {
            this.buttonParams[i][0] = canvas.hasSound ? 0 : 1;
         } else if (this.buttonTypes[i] == 3) {
            this.buttonParams[i][0] = canvas.musicOn ? 0 : 1;
         }
      }
      this.buttonFocus = 0;
      this.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
   }

   public final int[][] getButtonParams() {
      return this.buttonParams;
   }

   /** Up/down move the focus, left/right/fire switch a sound or music button; returns the focused button. */
   public final int handleMenuKey(int key) {
      int n = this.buttonTypes.length;
      int type = this.buttonTypes[this.buttonFocus];
      if (key == -1) {
         this.buttonFocus = (this.buttonFocus + n - 1) % n;
      } else if (key == -2) {
         this.buttonFocus = (this.buttonFocus + 1) % n;
      } else if ((key == -3 || key == -4 || key == -5) && (type == 2 || type == 3)) {
         this.buttonParams[this.buttonFocus][0] = 1 - this.buttonParams[this.buttonFocus][0];
      }
      return this.buttonFocus;
   }

   public final void drawPause(GameCanvas2 canvas, Graphics g, boolean unused, int unused2) {
      int lh = this.font.getHeight() + 4;
      int w = this.frameWidth(8);
      int h = this.buttonTypes.length * lh + 8;
      int x = this.bounds[0] + (this.bounds[2] - w) / 2;
      int y = this.bounds[1] + (this.bounds[3] - h) / 2;
      drawWindow(g, x, y, w, h);
      for (int i = 0; i < this.buttonTypes.length; i++) {
         int type = this.buttonTypes[i];
         String label = BUTTON_LABELS[type];
         if (type == 2 || type == 3) {
            label = label + ": " + SWITCH_LABELS[this.buttonParams[i][0]];
         }
         int rowY = y + 4 + i * lh;
         if (i == this.buttonFocus) {
            g.setColor(FOCUS_FILL);
            g.fillRect(x + 2, rowY, w - 3, lh);
         }
         g.setColor(TEXT);
         this.font.drawString(g, label, x + (w - this.font.stringWidth(label)) / 2, rowY + 2);
      }
   }

   // ---- frames and windows ----------------------------------------------------------------

   /** Width of a frame of cols columns (12 columns span the screen). */
   public final int frameWidth(int cols) {
      return cols * this.cell;
   }

   /** A title frame of cols columns; style 1 is the title colour, other styles the window colour. */
   public final void drawFrame(Graphics g, int x, int y, int cols, byte style, int unused) {
      int w = this.frameWidth(cols);
      int h = this.font.getHeight() + 10;
      g.setColor(style == 1 ? TITLE_FILL : WINDOW_FILL);
      g.fillRect(x, y, w, h);
      g.setColor(BORDER);
      g.drawRect(x, y, w - 1, h - 1);
   }

   /** The message window: a filled box with a light border. */
   public static void drawWindow(Graphics g, int x, int y, int w, int h) {
      g.setColor(WINDOW_FILL);
      g.fillRect(x, y, w, h);
      g.setColor(BORDER);
      g.drawRect(x, y, w - 1, h - 1);
   }

   public final void setBounds(int x, int y, int w, int h) {
      this.bounds[0] = x;
      this.bounds[1] = y;
      this.bounds[2] = w;
      this.bounds[3] = h;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   /** Drops the list and the message; the dialog can be filled again. */
   public final void close() {
      this.names = null;
      this.itemIds = null;
      this.values = null;
      this.altTexts = null;
      this.lines = null;
      this.mark = -1;
      this.mode = 0;
      this.pressed = 0;
   }

   // ---- line-up list ----------------------------------------------------------------------

   /**
    * Fills the list: names[i] belongs to ids[i]; null names keep the names of the last fill (the
    * ids are then the same items in a new order). Focuses row focusRow. Returns a copy of ids.
    */
   public final int[] fillList(GameCanvas2 canvas, String[] names, int[] ids, int focusRow, int hand, boolean unused, boolean unused2) {
      if (names != null) {
         this.names = names;
         this.itemIds = new int[ids.length];
         System.arraycopy(ids, 0, this.itemIds, 0, ids.length);
      }
      this.values = new int[ids.length];
      System.arraycopy(ids, 0, this.values, 0, ids.length);
      this.focus = focusRow;
      this.top = 0;
      this.mark = -1;
      this.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      int[] result = new int[ids.length];
      System.arraycopy(ids, 0, result, 0, ids.length);
      return result;
   }

   /**
    * Up/down move the focus; in an editable list fire marks a row, and fire on a second row swaps
    * the two; * drops the mark. ids is the current order; it is changed in place and returned.
    */
   public final int[] handleListKey(GameCanvas2 canvas, int key, int[] ids, boolean wrap) {
      this.values = ids;
      if (key == -1 || key == -2) {
         this.moveFocus(key == -1 ? -1 : 1, wrap);
      } else if (key == -5 && this.mode == 0) {
         if (this.mark < 0) {
            this.mark = this.focus;
         } else {
            int v = ids[this.mark];
            ids[this.mark] = ids[this.focus];
            ids[this.focus] = v;
            this.mark = -1;
         }
      } else if (key == Canvas.KEY_STAR) {
         this.mark = -1;
      }
      return ids;
   }

   /** Keys on the other view: up/down move the focus. */
   public final void handleKey(GameCanvas2 canvas, int key) {
      if (key == -1 || key == -2) {
         this.moveFocus(key == -1 ? -1 : 1, true);
      }
   }

   private void moveFocus(int step, boolean wrap) {
      int n = this.values.length;
      this.focus += step;
      if (wrap) {
         this.focus = (this.focus + n) % n;
      } else {
         this.focus = Math.max(0, Math.min(n - 1, this.focus));
      }
      this.defaultIndex = this.focus;
   }

   /** Switches to the other view: each row also shows the player's rating. */
   public final void showAlternate(GameCanvas2 canvas) {
      this.altTexts = new String[this.values.length];
      for (int i = 0; i < this.values.length; i++) {
         this.altTexts[i] = "" + canvas.entryValues[this.values[i]];
      }
      this.mark = -1;
   }

   public final void pressKey(int key) {
      this.pressed = key;
   }

   public final void releaseKey(int key) {
      if (this.pressed == key) {
         this.pressed = 0;
      }
   }

   /** Draws the list (first) or the other view, with scroll arrows; the pressed arrow lights up. */
   public final void drawList(GameCanvas2 canvas, Graphics g, int unused, boolean first, boolean unused2, boolean unused3) {
      int x = this.bounds[0] + 8;
      int y = this.bounds[1] + 8;
      int w = this.bounds[2] - 16;
      int h = this.bounds[3] - 16 - canvas.getBarHeight();
      int lh = this.font.getHeight() + 2;
      int rows = Math.max(1, (h - 2 * ARROW - 8) / lh);
      if (this.focus < this.top) {
         this.top = this.focus;
      } else if (this.focus >= this.top + rows) {
         this.top = this.focus - rows + 1;
      }
      g.setClip(x, y, w, h);
      drawWindow(g, x, y, w, h);
      int rowY = y + ARROW + 4;
      for (int r = this.top; r < this.values.length && r < this.top + rows; r++) {
         if (r == this.focus) {
            g.setColor(FOCUS_FILL);
            g.fillRect(x + 2, rowY, w - 3, lh);
         }
         if (r == PITCH_ROWS && r > this.top) {
            g.setColor(BENCH_TEXT);
            g.drawLine(x + 4, rowY, x + w - 5, rowY);
         }
         String text = this.nameOf(this.values[r]);
         if (!first) {
            text = text + "  " + this.altTexts[r];
         }
         this.font.colour = r == this.mark ? MARK_TEXT : (r < PITCH_ROWS ? TEXT : BENCH_TEXT);
         this.font.drawString(g, text, x + 6, rowY + 1);
         rowY += lh;
      }
      this.font.colour = TEXT;
      if (this.top > 0) {
         this.arrowSprite.setFrame(this.pressed == -1 ? 2 : 0);
         this.arrowSprite.setFlip(false);
         this.arrowSprite.setOffset(x + (w - ARROW) / 2, y + 2);
         this.arrowSprite.paint(g);
      }
      if (this.top + rows < this.values.length) {
         this.arrowSprite.setFrame(this.pressed == -2 ? 3 : 1);
         this.arrowSprite.setFlip(false);
         this.arrowSprite.setOffset(x + (w - ARROW) / 2, y + h - ARROW - 2);
         this.arrowSprite.paint(g);
      }
      g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
   }

   private String nameOf(int value) {
      for (int k = 0; k < this.itemIds.length; k++) {
         if (this.itemIds[k] == value) {
            return this.names[k];
         }
      }
      return "";
   }

   // ---- message box -----------------------------------------------------------------------

   /** Wraps text into textRect (x, y, w, h); flagRect holds the "more" arrow; centred centres the lines. */
   public final void setText(String text, int[] textRect, int[] flagRect, boolean centred) {
      this.textRect = textRect;
      this.flagRect = flagRect;
      this.centred = centred;
      this.lines = this.font.wrap(text, textRect[2] - 4);
      this.scroll = 0;
   }

   private int visibleLines() {
      return Math.max(1, this.textRect[3] / this.font.getHeight());
   }

   /** Up scrolls the message back a line, down or fire forward. */
   public final void handleKeys(int[] keys) {
      int last = Math.max(0, this.lines.length - this.visibleLines());
      for (int i = 0; i < keys.length; i++) {
         if (keys[i] == -1) {
            this.scroll = Math.max(0, this.scroll - 1);
         } else if (keys[i] == -2 || keys[i] == -5) {
            this.scroll = Math.min(last, this.scroll + 1);
         }
      }
   }

   /** Draws the shown lines of the message; with flag, a down arrow in flagRect while more lines follow. */
   public final void drawText(Graphics g, boolean flag) {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      int fh = this.font.getHeight();
      int shown = Math.min(this.visibleLines(), this.lines.length - this.scroll);
      int y = this.textRect[1];
      if (this.centred) {
         y += (this.textRect[3] - shown * fh) / 2;
      }
      g.setClip(this.textRect[0], this.textRect[1], this.textRect[2], this.textRect[3]);
      g.setColor(TEXT);
      for (int i = 0; i < shown; i++) {
         String line = this.lines[this.scroll + i];
         int x = this.textRect[0] + 2;
         if (this.centred) {
            x = this.textRect[0] + (this.textRect[2] - this.font.stringWidth(line)) / 2;
         }
         this.font.drawString(g, line, x, y + i * fh);
      }
      g.setClip(cx, cy, cw, ch);
      if (flag && this.scroll + shown < this.lines.length) {
         this.arrowSprite.setFrame(1);
         this.arrowSprite.setFlip(false);
         this.arrowSprite.setOffset(this.flagRect[0] + (this.flagRect[2] - ARROW) / 2, this.flagRect[1] + (this.flagRect[3] - ARROW) / 2);
         this.arrowSprite.paint(g);
      }
   }
}
