// Main game canvas: frame loop and key delivery, settings, texts, team data, drawing helpers and the link.
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Midlet implements Runnable {
   /** onMessage id that sets the screen's status text. */
   public static final int MSG_LINE = 1;
   /** Frame period of the loop in ms. */
   public static final int FRAME_MS = 50;
   /** Units in the user roster: 10 outfield, keeper (10), bench 11..15. Unit id = roster index. */
   public static final int ROSTER = 16;

   // Soft-key labels (filled from texts.txt; screens compare them with equals).
   public static String menuLabel;
   public static String skipLabel;
   public static String exitLabel;
   public static String nextLabel;
   public static String yesLabel;
   public static String noLabel;
   public static String otherViewLabel;
   public static String backLabel;
   // Drill popups.
   public static String taskDoneText;
   public static String retryTitle;
   public static String retryText;

   /** HUD name per gameMode. */
   public static final String[] modeNames = {"MATCH", "BONUS", "MATCH", "MATCH", "PENALTIES", "SUDDEN DEATH",
         "CUP", "CUP", "CUP", "CUP"};
   /** [2] = width of the button column beside the message box. */
   public static final int[] buttonRect = {0, 0, 16};
   /** Pieces per rank {defence, midfield, attack} for each formation type. */
   public static final int[][] unitCounts = {{4, 4, 2}, {4, 3, 3}, {3, 5, 2}, {5, 3, 2}};
   /** Home x in % of the width per formation type and table row (attackers, midfield, defence). */
   public static final int[][][] formations = buildFormations();
   /** Per line-up slot 0..10 (10 = keeper): substituted this match. */
   public static boolean[] substitutedSlots = new boolean[11];
   /** Id of the other end of the link (setting peer.id). */
   public static String peerId;

   private static final Random RANDOM = new Random();
   private static final byte[] options = new byte[6];
   private static int linkMode;
   private static String linkAddress;
   /** Per unit id: 2 = unavailable (sent off), 0 = available. */
   private static final int[] unitStates = new int[ROSTER];

   public byte gameMode;
   public int menuIndex;
   public Font font;
   /** Per side two kit indices into Piece.teamColors / Piece.teamTags. */
   public int[][] palette = {{0, 1}, {2, 3}};
   /** Formation type per side. */
   public int[] formationTypes = {0, 1};
   /** Tactic per side, text "M" + (value + 37). */
   public int[] teamTactics = {1, 0};
   public int[] teamStyles = {0, 0};
   public int[] scores = new int[2];
   public int bonus;
   /** Final score {side 0, side 1} stored by endMatch. */
   public int[] lastResult;
   /** Effects and music on (settings sound and music, the pause menu); the phone's one sound channel plays by them. */
   public static boolean hasSound;
   public static boolean musicOn;
   public boolean vibrationEnabled;
   /** By roster index: name and rating shown in the substitution panel. */
   public String[] entryNames;
   public int[] entryValues;
   /** By roster index: table row, fitness in %, shirt number of an incoming substitute. */
   public int[][] unitRows;
   public int[] unitFitness;
   public byte[] shirtNumbers;
   public final Console console = new Console();
   public volatile boolean running;

   private BaseScreen screen;
   private static final Hashtable texts = new Hashtable();
   /** Unit ids in line-up order: 0..9 pieces, 10 keeper, 11.. bench. */
   private int[] lineUp;
   /** The line-up array the match applied at a stoppage; renumbered with lineUp on the next read. */
   private int[] applied;
   private final int[][] opponentTable;
   private final Object[] records = new Object[10];
   private final Vector goals = new Vector();
   private final SoundPlayer player;
   private final Vector pressed = new Vector();
   private final Vector released = new Vector();
   /** Keys whose press closed a popup; their release is not delivered. */
   private final Vector swallowed = new Vector();

   public GameCanvas2(MIDlet midlet) {
      super(false);
      this.midlet = midlet;
      setFullScreenMode(true);
      loadTexts();
      menuLabel = getText("SKM");
      skipLabel = getText("SKS");
      exitLabel = getText("SKE");
      nextLabel = getText("SKN");
      yesLabel = getText("SKY");
      noLabel = getText("SKO");
      otherViewLabel = getText("SKV");
      backLabel = getText("SKB");
      taskDoneText = getText("FAIL");
      retryTitle = getText("RT");
      retryText = getText("RTX");

      this.gameMode = (byte) settingInt("gameMode", 0);
      options[1] = (byte) settingInt("option.1", 2);
      options[2] = (byte) settingInt("option.2", 0);
      options[3] = (byte) settingInt("option.3", 1);
      options[4] = (byte) settingInt("option.4", 0);
      options[5] = (byte) settingInt("option.5", 0);
      this.hasSound = settingOn("sound");
      this.musicOn = settingOn("music");
      this.vibrationEnabled = settingOn("vibration");
      linkMode = settingInt("link.mode", 3);
      linkAddress = setting("link.address", "socket://127.0.0.1:5555");
      peerId = setting("peer.id", "peer");

      this.font = new Font(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
            javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL));
      this.player = new SoundPlayer();

      this.unitRows = new int[ROSTER][];
      this.unitFitness = new int[ROSTER];
      this.shirtNumbers = new byte[ROSTER];
      this.entryNames = new String[ROSTER];
      this.entryValues = new int[ROSTER];
      this.lineUp = new int[ROSTER];
      fillRoster();
      this.opponentTable = new int[11][];
      for (int i = 0; i < 11; i++) {
         this.opponentTable[i] = makeRow(1, i, rankOf(this.formationTypes[1], i));
      }
      for (int i = 0; i < this.records.length; i++) {
         this.records[i] = new Vector();
      }
   }

   // ---------------------------------------------------------------- frame loop and keys

   public void run() {
      this.running = true;
      while (this.running) {
         long start = System.currentTimeMillis();
         tick();
         long rest = FRAME_MS - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(rest > 1 ? rest : 1);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /** One frame: key changes and soft keys to the screen, update, render, flush. */
   public synchronized void tick() {
      BaseScreen s = this.screen;
      if (s == null) {
         return;
      }
      Graphics g = getGraphics();
      int[] down = drain(this.pressed);
      int[] up = drain(this.released);
      if (s.loadProgress < 100) {
         drawLoading(g, s.loadProgress);
         flushGraphics();
         return;
      }
      if (s.popupText != null) {
         if (down.length > 0) {
            for (int i = 0; i < down.length; i++) {
               this.swallowed.addElement(new Integer(down[i]));
            }
            // A key let go in the same frame is already spent.
            for (int i = 0; i < up.length; i++) {
               this.swallowed.removeElement(new Integer(up[i]));
            }
            s.popupTitle = null;
            s.popupText = null;
         }
      } else {
         deliver(s, down, up);
         if (this.screen != s) {
            return;
         }
         // Music switched off in the menu stops at once.
         if (!musicOn) {
            this.player.stopMusic();
         }
         s.update();
      }
      if (this.screen != s) {
         return;
      }
      s.render(g);
      if (s.popupText != null) {
         drawPopup(g, s.popupTitle, s.popupText);
      }
      flushGraphics();
   }

   private void deliver(BaseScreen s, int[] down, int[] up) {
      int keys = 0;
      for (int i = 0; i < down.length; i++) {
         if (down[i] != -6 && down[i] != -7) {
            keys++;
         }
      }
      int[] keyCodes = new int[keys];
      keys = 0;
      for (int i = 0; i < down.length; i++) {
         if (down[i] != -6 && down[i] != -7) {
            keyCodes[keys++] = down[i];
         }
      }
      Vector rel = new Vector();
      for (int i = 0; i < up.length; i++) {
         Integer code = new Integer(up[i]);
         if (this.swallowed.contains(code)) {
            this.swallowed.removeElement(code);
         } else if (up[i] != -6 && up[i] != -7) {
            rel.addElement(code);
         }
      }
      if (keyCodes.length > 0) {
         s.onKeys(keyCodes);
         if (this.screen != s) {
            return;
         }
      }
      if (rel.size() > 0) {
         int[] relCodes = new int[rel.size()];
         for (int i = 0; i < relCodes.length; i++) {
            relCodes[i] = ((Integer) rel.elementAt(i)).intValue();
         }
         s.onKeysReleased(relCodes);
         if (this.screen != s) {
            return;
         }
      }
      for (int i = 0; i < down.length; i++) {
         if (down[i] == -6 || down[i] == -7) {
            String label = down[i] == -6 ? s.leftSoftKey : s.rightSoftKey;
            if (label != null) {
               s.onMessage(down[i], label);
               if (this.screen != s) {
                  return;
               }
            }
         }
      }
   }

   protected void keyPressed(int keyCode) {
      queueKey(this.pressed, keyCode);
   }

   protected void keyReleased(int keyCode) {
      queueKey(this.released, keyCode);
   }

   /** Turns a device key code into a game code (-1 up .. -5 fire, -6/-7 soft keys, digits and '*' as is). */
   private void queueKey(Vector queue, int keyCode) {
      int code = keyCode;
      if (keyCode != -6 && keyCode != -7 && keyCode != KEY_STAR && (keyCode < KEY_NUM0 || keyCode > KEY_NUM9)) {
         switch (getGameAction(keyCode)) {
         case UP:
            code = -1;
            break;
         case DOWN:
            code = -2;
            break;
         case LEFT:
            code = -3;
            break;
         case RIGHT:
            code = -4;
            break;
         case FIRE:
            code = -5;
            break;
         default:
            break;
         }
      }
      synchronized (queue) {
         queue.addElement(new Integer(code));
      }
   }

   private static int[] drain(Vector queue) {
      synchronized (queue) {
         int[] codes = new int[queue.size()];
         for (int i = 0; i < codes.length; i++) {
            codes[i] = ((Integer) queue.elementAt(i)).intValue();
         }
         queue.removeAllElements();
         return codes;
      }
   }

   // ---------------------------------------------------------------- screens and the MIDlet

   /** Leaves the current screen (release) and shows next (loadLevel); null ends the MIDlet. */
   public void switchTo(BaseScreen next) {
      BaseScreen old = this.screen;
      this.screen = null;
      if (old != null) {
         old.release();
      }
      if (next == null) {
         exit();
         return;
      }
      this.screen = next;
      next.loadLevel();
   }

   public BaseScreen getScreen() {
      return this.screen;
   }

   /** Stops the loop and ends the MIDlet. */
   public void exit() {
      this.running = false;
      this.midlet.notifyDestroyed();
   }

   // ---------------------------------------------------------------- settings

   private String setting(String key, String def) {
      String v = this.midlet.getAppProperty(key);
      if (v == null) {
         v = System.getProperty(key);
      }
      return v == null ? def : v.trim();
   }

   private int settingInt(String key, int def) {
      return Integer.parseInt(setting(key, String.valueOf(def)));
   }

   private boolean settingOn(String key) {
      String v = setting(key, "on");
      return !(v.equals("0") || v.equals("off") || v.equals("false"));
   }

   public byte getOption(byte i) {
      return options[i];
   }

   /** Shoot-out order from option 4: [0] taker at step 33, [1] at step 34; 0 = user side, 1 = CPU side. */
   public int[] getShootoutOrder() {
      int first = options[4] == 0 ? 0 : 1;
      return new int[]{first, 1 - first};
   }

   public static int getDifficulty() {
      return options[3];
   }

   /** Ball image: 2 = "300", else "301". */
   public static int getVariant() {
      return 1;
   }

   public static int getLinkMode() {
      return linkMode;
   }

   // ---------------------------------------------------------------- link

   /** Sends one packet over link.address: int type, UTF peer, int length, payload (the caller chooses by link mode). */
   public void send(Message m) {
      StreamConnection c = null;
      try {
         c = (StreamConnection) Connector.open(linkAddress);
         DataOutputStream out = c.openDataOutputStream();
         out.writeInt(m.type);
         out.writeUTF(m.peerId);
         out.writeInt(m.payload.length);
         out.write(m.payload);
         out.flush();
         out.close();
      } catch (IOException e) {
         System.out.println("link send failed: " + e);
      }
      if (c != null) {
         try {
            c.close();
         } catch (IOException e) {
            System.out.println("link close failed: " + e);
         }
      }
   }

   /** Link command; its meaning is unknown (always 20, at load and release), nothing is sent. */
   public void sendCommand(byte command) {
   }

   // ---------------------------------------------------------------- texts

   private void loadTexts() {
      try {
         InputStream in = getClass().getResourceAsStream("/texts.txt");
         InputStreamReader reader = new InputStreamReader(in, "UTF-8");
         StringBuffer line = new StringBuffer();
         int c;
         while ((c = reader.read()) != -1) {
            if (c == '\n') {
               addText(line.toString());
               line.setLength(0);
            } else if (c != '\r') {
               line.append((char) c);
            }
         }
         addText(line.toString());
         reader.close();
      } catch (IOException e) {
         throw new RuntimeException("texts.txt: " + e);
      }
   }

   private void addText(String line) {
      int eq = line.indexOf('=');
      if (eq > 0 && line.charAt(0) != '#') {
         texts.put(line.substring(0, eq), line.substring(eq + 1));
      }
   }

   public static String getText(String key) {
      return (String) texts.get(key);
   }

   /** Replaces every occurrence of token in s by v. */
   public String replace(String s, String token, String v) {
      StringBuffer out = new StringBuffer();
      int from = 0;
      int at;
      while ((at = s.indexOf(token, from)) >= 0) {
         out.append(s.substring(from, at)).append(v);
         from = at + token.length();
      }
      out.append(s.substring(from));
      return out.toString();
   }

   // ---------------------------------------------------------------- team data

   private static int[][][] buildFormations() {
      int[][][] f = new int[unitCounts.length][10][1];
      for (int t = 0; t < unitCounts.length; t++) {
         int row = 0;
         for (int rank = 2; rank >= 0; rank--) {
            int n = unitCounts[t][rank];
            for (int k = 0; k < n; k++) {
               f[t][row++][0] = (2 * k + 1) * 100 / (2 * n);
            }
         }
      }
      return f;
   }

   /** Rank of table row r for a formation type: 2 attack, 1 midfield, 0 defence, 3 keeper (row 10), bench by turns. */
   private static int rankOf(int type, int r) {
      if (r == 10) {
         return 3;
      }
      if (r > 10) {
         return (r - 11) % 3;
      }
      int attack = unitCounts[type][2];
      int mid = unitCounts[type][1];
      return r < attack ? 2 : r < attack + mid ? 1 : 0;
   }

   /**
    * Table row: [0] name id ("PN" + id), [1] shirt number, [2] speed, [3] passing, [4] dribbling, [5] stamina,
    * [6] heading, [7] control, [8] shooting, [9] keeping, [10] tackling; skills 0..100.
    */
   private static int[] makeRow(int team, int r, int rank) {
      int base = team == 0 ? 70 : 66;
      int[] row = new int[11];
      row[0] = team * 20 + r + 1;
      row[1] = r == 10 ? 1 : r + 2;
      for (int i = 2; i < 11; i++) {
         row[i] = base + (r * 37 + i * 13 + team * 11) % 15 - 7;
      }
      row[9] = 10;
      if (rank == 2) {
         row[8] += 15;
         row[10] -= 15;
      } else if (rank == 0) {
         row[8] -= 15;
         row[10] += 15;
         row[6] += 10;
      } else if (rank == 3) {
         row[9] = base + 12;
         row[8] = 20;
         row[10] = 30;
      }
      return row;
   }

   private static int rating(int[] row) {
      int sum = 0;
      for (int i = 2; i < 11; i++) {
         sum += row[i];
      }
      return row[9] > 50 ? row[9] : (sum - row[9]) / 8;
   }

   /** {0, opponent table id}: the opponent is read from [1] when [0] is 0. */
   public int[] getLevelInfo() {
      return new int[]{0, 1};
   }

   /** Rows 0..9 pieces in creation order, row 10 keeper. Id 0 = user team (current line-up). */
   public int[][] getPieceTable(int id) {
      if (id != 0) {
         return this.opponentTable;
      }
      int[][] table = new int[11][];
      for (int k = 0; k < 11; k++) {
         table[k] = this.unitRows[this.lineUp[k]];
      }
      return table;
   }

   /** Line-up rows of a team (teamId 0 = user). */
   public int[][] getRoster(int teamId) {
      return getPieceTable(teamId);
   }

   /** The team sheet in roster order: row i holds unit i (0..9 pieces, 10 keeper, 11.. bench). */
   private void fillRoster() {
      for (int i = 0; i < ROSTER; i++) {
         this.unitRows[i] = makeRow(0, i, rankOf(this.formationTypes[0], i));
         this.unitFitness[i] = 100;
         this.shirtNumbers[i] = (byte) this.unitRows[i][1];
         this.entryNames[i] = getText("PN" + this.unitRows[i][0]);
         this.entryValues[i] = rating(this.unitRows[i]);
         this.lineUp[i] = i;
      }
   }

   /**
    * The match applied the line-up (rearrangePieces): positions is the array it applied. The next
    * read of the line-up renumbers it (commitLineUp), after the out/in panel has read the old values.
    */
   public void applyLineUp(int[] positions) {
      this.applied = positions;
   }

   /**
    * Renumbers an applied line-up: the roster tables take line-up order and row k reads k again, so
    * rows 0..9 name their piece, 10 the keeper, 11.. the bench (what rearrangePieces reads).
    */
   private void commitLineUp() {
      if (this.applied == null) {
         return;
      }
      int[][] rows = new int[ROSTER][];
      int[] fitnessValues = new int[ROSTER];
      byte[] shirts = new byte[ROSTER];
      String[] names = new String[ROSTER];
      int[] values = new int[ROSTER];
      int[] states = new int[ROSTER];
      for (int k = 0; k < ROSTER; k++) {
         int u = this.lineUp[k];
         rows[k] = this.unitRows[u];
         fitnessValues[k] = this.unitFitness[u];
         shirts[k] = this.shirtNumbers[u];
         names[k] = this.entryNames[u];
         values[k] = this.entryValues[u];
         states[k] = unitStates[u];
      }
      System.arraycopy(rows, 0, this.unitRows, 0, ROSTER);
      System.arraycopy(fitnessValues, 0, this.unitFitness, 0, ROSTER);
      System.arraycopy(shirts, 0, this.shirtNumbers, 0, ROSTER);
      System.arraycopy(names, 0, this.entryNames, 0, ROSTER);
      System.arraycopy(values, 0, this.entryValues, 0, ROSTER);
      System.arraycopy(states, 0, unitStates, 0, ROSTER);
      for (int k = 0; k < ROSTER; k++) {
         this.lineUp[k] = k;
         this.applied[k] = k;
      }
      this.applied = null;
   }

   /** User roster unit ids in line-up order. */
   public int[] getUnitIds() {
      commitLineUp();
      int[] ids = new int[ROSTER];
      System.arraycopy(this.lineUp, 0, ids, 0, ROSTER);
      return ids;
   }

   /** User portrait ids in line-up order. */
   public int[] getLineIds() {
      return getUnitIds();
   }

   /** Names for the line-up list, in line-up order. */
   public String[] getLineUpNames() {
      commitLineUp();
      String[] names = new String[ROSTER];
      for (int j = 0; j < ROSTER; j++) {
         names[j] = this.entryNames[this.lineUp[j]];
      }
      return names;
   }

   /** Stores the edited line-up (unit ids in order). */
   public void setLineUp(int[] ids) {
      System.arraycopy(ids, 0, this.lineUp, 0, ROSTER);
   }

   /** Team id per side; side 0 is the user team 0. */
   public int[] getTeamIds() {
      return new int[]{0, 1};
   }

   /** Stats row of an incoming substitute: the skills of row scaled by fitness %. */
   public int[] substituteRow(int[] row, int fitness) {
      int[] out = new int[row.length];
      out[0] = row[0];
      out[1] = row[1];
      for (int i = 2; i < row.length; i++) {
         out[i] = row[i] * fitness / 100;
      }
      return out;
   }

   public static int getUnitState(int unitId) {
      return unitStates[unitId];
   }

   /** Marks a roster unit removed (sent off) or available again. */
   public static void setUnitRemoved(int unitId, boolean removed) {
      unitStates[unitId] = removed ? 2 : 0;
   }

   /** Per piece 0..9: a Vector of stat snapshots. */
   public Object[] playerRecords() {
      return this.records;
   }

   public static void storeStats(Object record, Object snapshot) {
      ((Vector) record).addElement(snapshot);
   }

   // ---------------------------------------------------------------- match result

   /** New match: clears scores, bonus, goal log, substitutions and send-offs; the team sheet again. */
   public void reset() {
      this.scores[0] = 0;
      this.scores[1] = 0;
      this.bonus = 0;
      this.goals.removeAllElements();
      for (int i = 0; i < substitutedSlots.length; i++) {
         substitutedSlots[i] = false;
      }
      for (int i = 0; i < ROSTER; i++) {
         unitStates[i] = 0;
      }
      this.applied = null;
      fillRoster();
   }

   /** Adds a goal for team and logs {team, kicking team, clock, scorer}. */
   public void recordGoal(int team, int kickingTeam, int clock, int playerId) {
      this.scores[team]++;
      this.goals.addElement(new int[]{team, kickingTeam, clock, playerId});
   }

   /** Stores the final score of the match. */
   public void endMatch() {
      this.lastResult = new int[]{this.scores[0], this.scores[1]};
      System.out.println("match result " + this.scores[0] + ":" + this.scores[1]);
   }

   /** A drawn shoot-out goes on as sudden death (game mode 5). */
   public void prepareExtraPeriod() {
      this.gameMode = 5;
   }

   /** Whether the user's side kicks off now: the match's kick-off side, side 0 before the first kick-off. */
   public boolean isPlayerTurn() {
      return !(this.screen instanceof BattleScreen) || ((BattleScreen) this.screen).controller.kickTeam == 0;
   }

   public boolean hasBonus() {
      return this.bonus > 0;
   }

   /** Results panel: win/draw, goals scored and bonus, each earned item with its points. */
   public String[] getItemNames() {
      int[] points = itemPoints();
      Vector names = new Vector();
      for (int i = 0; i < points.length; i++) {
         if (points[i] > 0) {
            names.addElement(getText("IT" + i));
         }
      }
      String[] out = new String[names.size()];
      names.copyInto(out);
      return out;
   }

   public String[] getItemPoints() {
      int[] points = itemPoints();
      Vector out = new Vector();
      for (int i = 0; i < points.length; i++) {
         if (points[i] > 0) {
            out.addElement("+" + points[i]);
         }
      }
      String[] s = new String[out.size()];
      out.copyInto(s);
      return s;
   }

   /** One flag per item of getItemNames: 0 = earned in this match. */
   public byte[] getItemFlags() {
      return new byte[getItemNames().length];
   }

   /** Points of items 0 win, 1 draw, 2 goals, 3 bonus. */
   private int[] itemPoints() {
      return new int[]{this.scores[0] > this.scores[1] ? 300 : 0, this.scores[0] == this.scores[1] ? 100 : 0,
            this.scores[0] * 50, this.bonus};
   }

   // ---------------------------------------------------------------- sound

   public void setSound(boolean on) {
      this.hasSound = on;
      if (!on) {
         this.player.stopAll();
      }
   }

   public void stopMusic() {
      this.player.stopAll();
   }

   public void showNotice(int kind, int value, int clock, String text) {
      this.console.log(text + " " + kind + " " + value + " @" + clock, 0);
   }

   // ---------------------------------------------------------------- images

   private Image loadImage(String file) {
      try {
         return Image.createImage("/" + file);
      } catch (IOException e) {
         throw new RuntimeException("image " + file + ": " + e);
      }
   }

   public Sprite loadSprite(String name, String ext) {
      return new Sprite(loadImage(name + ext), 1, 1);
   }

   public Sprite loadSprite(String name, String ext, int cols, int rows) {
      return new Sprite(loadImage(name + ext), cols, rows);
   }

   /** Loads the image and recolours every pixel whose RGB is keys[g][k] to colours[g][k] (first match wins). */
   public Sprite loadSprite(String name, String ext, int cols, int rows, byte[] opts, int[][] colours, int[][] keys) {
      Image img = loadImage(name + ext);
      int w = img.getWidth();
      int h = img.getHeight();
      int[] rgb = new int[w * h];
      img.getRGB(rgb, 0, w, 0, 0, w, h);
      for (int p = 0; p < rgb.length; p++) {
         int c = rgb[p] & 0xFFFFFF;
         boolean done = false;
         for (int g = 0; g < keys.length && !done; g++) {
            for (int k = 0; k < keys[g].length; k++) {
               if ((keys[g][k] & 0xFFFFFF) == c) {
                  rgb[p] = (rgb[p] & 0xFF000000) | (colours[g][k] & 0xFFFFFF);
                  done = true;
                  break;
               }
            }
         }
      }
      return new Sprite(Image.createRGBImage(rgb, w, h, true), cols, rows);
   }

   // ---------------------------------------------------------------- release helpers

   public static void release(int[][] a) {
      if (a != null) {
         for (int i = 0; i < a.length; i++) {
            a[i] = null;
         }
      }
   }

   public static void release(String[] a) {
      if (a != null) {
         for (int i = 0; i < a.length; i++) {
            a[i] = null;
         }
      }
   }

   public static void releaseSprites(Sprite[] a) {
      if (a != null) {
         for (int i = 0; i < a.length; i++) {
            if (a[i] != null) {
               a[i].release();
               a[i] = null;
            }
         }
      }
   }

   public static void releaseAnimations(Animation[] a) {
      if (a != null) {
         for (int i = 0; i < a.length; i++) {
            if (a[i] != null) {
               a[i].release();
               a[i] = null;
            }
         }
      }
   }

   public static void releaseArray(Sprite[][][] a) {
      if (a != null) {
         for (int i = 0; i < a.length; i++) {
            if (a[i] != null) {
               for (int j = 0; j < a[i].length; j++) {
                  releaseSprites(a[i][j]);
               }
               a[i] = null;
            }
         }
      }
   }

   public static void releaseArray(Sprite[][][][] a) {
      if (a != null) {
         for (int i = 0; i < a.length; i++) {
            releaseArray(a[i]);
            a[i] = null;
         }
      }
   }

   public static int randomInt(int n) {
      return RANDOM.nextInt(n);
   }

   // ---------------------------------------------------------------- drawing helpers

   public int getBarHeight() {
      return this.font.getHeight() + 4;
   }

   /** Soft-key labels in the bottom corners; null = no label. */
   public void drawSoftKeys(Graphics g, String left, String right) {
      int h = getBarHeight();
      int y = getHeight() - h;
      if (left != null) {
         int w = this.font.stringWidth(left) + 6;
         g.setColor(0x000000);
         g.fillRect(0, y, w, h);
         g.setColor(0xFFFFFF);
         this.font.drawString(g, left, 3, y + 2);
      }
      if (right != null) {
         int w = this.font.stringWidth(right) + 6;
         g.setColor(0x000000);
         g.fillRect(getWidth() - w, y, w, h);
         g.setColor(0xFFFFFF);
         this.font.drawString(g, right, getWidth() - w + 3, y + 2);
      }
   }

   /** Full-width panel of height h centred on the screen. */
   public void drawPanel(Graphics g, int h) {
      drawPanel(g, 4, (getHeight() - h) / 2, getWidth() - 4, (getHeight() + h) / 2, (byte) 0);
   }

   /** Panel from (x1, y1) to (x2, y2); style 0 blue, other styles black with a yellow border. */
   public void drawPanel(Graphics g, int x1, int y1, int x2, int y2, byte style) {
      g.setColor(style == 0 ? 0x183070 : 0x000000);
      g.fillRect(x1, y1, x2 - x1, y2 - y1);
      g.setColor(style == 0 ? 0xFFFFFF : 0xFFCC00);
      g.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
   }

   /** Dims a full-width band of height h centred on the screen. */
   public void drawBackdrop(Graphics g, int h) {
      int w = getWidth();
      int[] row = new int[w];
      for (int i = 0; i < w; i++) {
         row[i] = 0x99000000;
      }
      int top = (getHeight() - h) / 2;
      for (int y = 0; y < h; y++) {
         g.drawRGB(row, 0, w, 0, top + y, w, 1, true);
      }
   }

   private void drawLoading(Graphics g, int percent) {
      int w = getWidth();
      int h = getHeight();
      g.setColor(0x000000);
      g.fillRect(0, 0, w, h);
      int bw = w * 2 / 3;
      int bx = (w - bw) / 2;
      int by = h / 2 - 5;
      g.setColor(0xFFFFFF);
      g.drawRect(bx, by, bw, 10);
      g.fillRect(bx + 2, by + 2, (bw - 3) * percent / 100, 7);
      g.drawString(percent + "%", w / 2, by + 14, Graphics.TOP | Graphics.HCENTER);
   }

   private void drawPopup(Graphics g, String title, String text) {
      String[] lines = this.font.wrap(text, getWidth() - 20);
      int fh = this.font.getHeight();
      int n = lines.length + (title != null ? 1 : 0);
      int top = (getHeight() - (n + 1) * fh) / 2;
      drawPanel(g, 4, top, getWidth() - 4, top + (n + 1) * fh, (byte) 1);
      int y = top + fh / 2;
      g.setColor(0xFFFFFF);
      if (title != null) {
         this.font.drawString(g, title, (getWidth() - this.font.stringWidth(title)) / 2, y);
         y += fh;
      }
      for (int i = 0; i < lines.length; i++) {
         this.font.drawString(g, lines[i], (getWidth() - this.font.stringWidth(lines[i])) / 2, y);
         y += fh;
      }
   }

   /** Debug log: prints each line with the x position the caller asked for. */
   public static class Console {
      public void log(String text, int x) {
         System.out.println("[log x=" + x + "] " + text);
      }
   }
}
