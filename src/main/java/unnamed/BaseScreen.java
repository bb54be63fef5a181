// Abstract screen: soft-key labels, load progress and the callbacks the canvas calls every frame.
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
   public GameCanvas2 canvas;
   public String title;
   public int loadProgress;
   public String leftSoftKey;
   public String rightSoftKey;
   public String defaultRightLabel;
   public String statusText;
   public BaseScreen nextScreen;
   /** Modal notice drawn by the canvas until a key is pressed; null = none. */
   String popupTitle;
   String popupText;

   public BaseScreen(String title, String left, String right, GameCanvas2 canvas) {
      this.title = title;
      this.leftSoftKey = left;
      this.rightSoftKey = right;
      this.canvas = canvas;
      this.defaultRightLabel = GameCanvas2.skipLabel;
   }

   public void setSoftKeys(String left, String right) {
      this.leftSoftKey = left;
      this.rightSoftKey = right;
   }

   /** Soft key pressed (id -6 left, -7 right, label = that key's label), or MSG_LINE with a status text. */
   public void onMessage(int id, String label) {
      if (id == GameCanvas2.MSG_LINE) {
         this.statusText = label;
      }
   }

   public void onKeys(int[] pressed) {
   }

   public void onKeysReleased(int[] released) {
   }

   public void update() {
   }

   public void render(Graphics g) {
   }

   public void loadLevel() {
   }

   public void release() {
   }

   public void resume() {
   }

   public void handleInput() {
   }

   public void onShow(Message message) {
   }

   public abstract void setState(int state);

   /** A drill notice. The retry notice sets the task up again: the kick cleared the soft keys, and the task gets back its first try's exit and next. */
   public void showPopup(String title, String text) {
      this.popupTitle = title;
      this.popupText = text;
      if(GameCanvas2.retryTitle.equals(title)) {
         this.setSoftKeys(GameCanvas2.exitLabel, GameCanvas2.nextLabel);
      }
   }
}
