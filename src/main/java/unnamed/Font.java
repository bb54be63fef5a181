// Font: the game's text font, a wrapper around an lcdui Font with word wrapping.
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Font {
   public javax.microedition.lcdui.Font font;
   /** The font's own text colour: its text shows in it whatever colour the Graphics holds. */
   public int colour = 0xFFFFFF;

   public Font(javax.microedition.lcdui.Font f) {
      this.font = f;
   }

   /** Breaks s into lines no wider than width; "\n" forces a break. */
   public final String[] wrap(String s, int width) {
      Vector lines = new Vector();
      int start = 0;
      while (start <= s.length()) {
         int end = s.indexOf('\n', start);
         if (end < 0) {
            end = s.length();
         }
         this.wrapParagraph(s.substring(start, end), width, lines);
         start = end + 1;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   private void wrapParagraph(String p, int width, Vector lines) {
      String line = "";
      int i = 0;
      while (i < p.length()) {
         int next = p.indexOf(' ', i);
         if (next < 0) {
            next = p.length();
         }
         String word = p.substring(i, next);
         String joined = line.length() == 0 ? word : line + " " + word;
         if (this.font.stringWidth(joined) <= width || line.length() == 0) {
            line = joined;
         } else {
            lines.addElement(line);
            line = word;
         }
         // A single word wider than the line is cut into pieces that fit.
         while (line.length() > 1 && this.font.stringWidth(line) > width) {
            int cut = line.length() - 1;
            while (cut > 1 && this.font.stringWidth(line.substring(0, cut)) > width) {
               cut--;
            }
            lines.addElement(line.substring(0, cut));
            line = line.substring(cut);
         }
         i = next + 1;
      }
      lines.addElement(line);
   }

   /** Draws s with its top-left corner at (x, y) in the font's colour; the Graphics keeps its own colour. */
   public final void drawString(Graphics g, String s, int x, int y) {
      int c = g.getColor();
      g.setFont(this.font);
      g.setColor(this.colour);
      g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
      g.setColor(c);
   }

   public final int stringWidth(String s) {
      return this.font.stringWidth(s);
   }

   public final int getHeight() {
      return this.font.getHeight();
   }
}
