package unnamed;

import java.util.Vector;

// Main battle loop; the core battlefield and AI flow live here.
public final class BattleScreen extends BaseScreen
{
	public static final int[]	boardSize					= { 10200, 15400 };
	public static final int[]	BALL_SIZE					= { 2600, 844 };
	public static final int[]	CURSOR_SIZE					= { 5600, 2380 };
	/**
	 * Works out to x {5100, 5400} and depth {7700, 7800}. layoutPieces puts its two picks 300
	 * apart on x, at depth 7800 for mode 0 and 7700 otherwise.
	 */
	private final int[][]		sideOffsets					= { { boardSize[0] / 2, boardSize[0] / 2 + 300 }, { boardSize[1] / 2, boardSize[1] / 2 + 100 } };
	/**
	 * Works out to {7650, 4620}.
	 */
	private final int[]			anchorPoints				= { boardSize[0] * 15 / 20, boardSize[1] * 6 / 20 };
	public static final int[]	speedSteps					= { 1200, 500, 180 };
	/**
	 * 180 * 2 = 360.
	 */
	private static final int	maxSpeed					= BattleScreen.speedSteps[2] * 2;
	/**
	 * Works out to {5100, 0, 15150} and {5100, 0, 250}. Each slot gets one row via setBounds.
	 */
	private final int[][]		laneBounds				= new int[][] { { boardSize[0] / 2, 0, boardSize[1] - 250 }, { boardSize[0] / 2, 0, 250 } };
	private BottomBar					bottomBar;
	public Piece[]				pieces						= new Piece[20];
	private CardSlot[]			slots							= new CardSlot[2];
	public Cursor				cursor;
	public int[]					order							= new int[20];
	public Controller			controller;
	

	private int tick;
	private String[] labels2;
	
	private int selected;
	private int[] buffer;
	
	public static int actionMode = -1;
	private int leaderIndex;
	private boolean guardActive;
	private byte lastAction;
	private int[] selection;
	private int stage;
	public int		difficulty;
	private boolean dragging;
	private int activeIndex2;
	private int frameCount2;
	private boolean needRetarget;
	private boolean bonusReady;
	private boolean cleared;
	private boolean alerted;
	private int counter;
	private boolean jumping;
	private boolean frozen;
	private boolean fastMode;
	private byte phase;
	private int fallbackIndex;
	private int blinkPhase;
	private int chaseIndex;
	private boolean forceEnd;
	private boolean capturing;	
	private boolean carrying;
	private int pendingSprite;
	private int roundStep;
	private boolean setupDone;
	private int aiRateAttack;
	private int aiRateDefend;
	private int aiDelay;
	private int rollCount;
	private int bonusMultiplier;		
	public byte difficulty2;
	private boolean isPathClear(int[] target) {
		for (int index = 0; index < 10; index++) {
			if (pieces[index].done)
				continue;

			// 250000 is 500 squared, so any live piece among indices 0..9 within 500 units blocks
			// the target.
			if (cursor.distanceSq(target, pieces[index].pos) <= 250000)
				return false;
		}
		return true;
	}

	private boolean findChaser(int start) {
		for (int index = start; index < 20; index++) {
			if (pieces[index].done)
				continue;

			if ((pieces[cursor.index].pos[2] - pieces[index].pos[2]) < 0) {
				// 20250000 is 4500 squared. Only pieces deeper than the cursor's piece and within
				// 4500 units qualify.
				if (cursor.distanceSq(pieces[cursor.index].pos, pieces[index].pos) < 20250000
					&& isPathClear(pieces[index].pos)) 
				{
					boolean blocked = false;

					// The larger aiDelay, the more often tryPlaceCard gets a chance to veto this
					// chaser.
					if (aiDelay >= Util.randomInt(100))
						blocked = tryPlaceCard(pieces[index], index, true);

					if (!blocked) {
						chaseIndex = index;
						return true;
					}
				}

				// Reset only for a rejected piece with larger pos[2]. When no such piece exists,
				// chaseIndex keeps its earlier value, and chooseAiMove tests that value before
				// findTargetAbove.
				chaseIndex = -1;
			}
		}
		return false;
	}

	private boolean findTargetAbove() {
		for (int index = 10; index < 20; index++) {
			if (pieces[index].done)
				continue;

			if ((pieces[cursor.index].pos[2] - pieces[index].pos[2]) >= 0
				&& cursor.distanceSq(pieces[cursor.index].pos, pieces[index].pos) < 5290000
				&& isPathClear(pieces[index].pos))
			{
				chaseIndex = index;
				return true;
			}
		}
		return false;
	}

	private void chooseAiMove() {
		if (isPathClear(pieces[cursor.index].pos)) {
			if (Util.randomInt(aiRateDefend) == 0 && findChaser(10)) {
				moveCard(cursor.index, chaseIndex, false, false);
				pieces[cursor.index].halt();
			}
		} else if (Util.randomInt(aiRateAttack) == 0) {
			if (findChaser(10)) {
				moveCard(cursor.index, chaseIndex, false, false);
				pieces[cursor.index].halt();
			} else if (chaseIndex != -1 && findTargetAbove()) {
				moveCard(cursor.index, chaseIndex, false, false);
				pieces[cursor.index].halt();
			}

		}
	}

	private void updateScene() {
		if (this.controller.state == 20
			|| this.controller.state == 21
			|| this.controller.state == 28
			|| this.controller.state == 38
			|| this.controller.state == 42
			|| this.controller.state == 43) {
			this.lastAction = -1;

			if (this.phase == 20 || this.phase == 11 || this.phase == 3 || this.phase == 21 || this.phase == -1) {
				this.bottomBar.track.follow(this.cursor.target, true);
				return;
			}

			if (this.phase == 30) {
				this.bottomBar.track.follow(this.slots[this.getSelectedPiece().type].pos, true);
				return;
			}

			// lastAction was reset to -1 above, so passing through these states re-arms the
			// latches in the switch below.
			if (this.fallbackIndex != -1) {
				int[] lock;

				// indices from 20 up refer to the card slots
				if (this.fallbackIndex < 20)
					lock = this.pieces[this.fallbackIndex].pos;
				else
					lock = this.slots[this.fallbackIndex - 20].pos;

				this.bottomBar.track.follow(lock, false);
				return;
			}

			this.bottomBar.track.follow(this.cursor.target, true);
			return;
		}

		if (this.controller.state == 35 || (this.controller.state == 14 && bonusReady)) {
			// Unlike the branch above, fallbackIndex is used here directly as a piece index, so it
			// must be 0..19.
			this.bottomBar.track.follow(this.pieces[this.fallbackIndex].pos, false);
			return;
		}

		if (this.controller.state == 31) {
			this.bottomBar.track.follow(this.pieces[0].pos, true);
			return;
		}

		switch (this.cursor.mode) {
		case 0:
		case 1:
		case 2:
		case 7:
			this.lastAction = -1;
			this.bottomBar.track.follow(this.cursor.target, true);
			break;
		case 4:
		case 5:
			// lastAction works as a latch: -2 makes the offset reset happen once per stay in mode
			// 4 or 5.
			if (this.lastAction == -2)
				break;

			this.lastAction = -2;
			this.bottomBar.track.offset = 0;
			break;
		case 6:
			// Refocus only when the cursor moves to a different piece, not on every frame.
			if (this.lastAction == this.cursor.index)
				break;

			this.lastAction = this.cursor.index;

			if (this.pieces[this.cursor.index].type == 0)
				this.selected = this.cursor.index;

			this.bottomBar.track.follow(this.pieces[this.cursor.index].pos, false);
			break;
		default:
			break;
		}
	}

	public final int layoutPieces(byte mode) {
		byte[] picks = new byte[2];

		if (mode == 0) {
			picks[1] = 0;
		} else {
			picks[1] = 10;
		}

		for (int half = 1; half >= 0; half--) {
			// For mode 0 the bound is max(10, start + 10); for mode 1 it is max(20, start + 10).
			// Example, mode 0 with pieces 0 and 1 done: the first pass gives picks[1] = 2 and
			// seeds picks[0] = 3. The second pass starts at 3 and stores the next piece not done
			// there.
			for (int index = picks[half]; index < Math.max(mode == 0 ? 10 : 20, picks[half] + 10); index++) {
				if (!this.pieces[index].done) {
					// Seeds the second pass just past the first pick. If that pass finds nothing,
					// picks[0] stays at picks[1] + 1.
					picks[0] = (byte) (index + 1);
					picks[half] = (byte) index;
					break;
				}
			}
		}

		for (int i = 0; i < this.pieces.length; i++)
			this.pieces[i].release();

		refreshLayout();
		sortByHeight();

		if (mode == 0) {
			this.pieces[picks[0]].setCoord(0, this.sideOffsets[0][0]);
			this.pieces[picks[0]].setCoord(1, this.pieces[picks[0]].pos[1]);
			this.pieces[picks[0]].setCoord(2, this.sideOffsets[1][1]);
			this.pieces[picks[1]].setCoord(0, this.sideOffsets[0][1]);
			this.pieces[picks[1]].setCoord(1, this.pieces[picks[1]].pos[1]);
			this.pieces[picks[1]].setCoord(2, this.sideOffsets[1][1]);
		} else {
			this.pieces[picks[0]].setCoord(0, this.sideOffsets[0][0]);
			this.pieces[picks[0]].setCoord(1, this.pieces[picks[0]].pos[1]);
			this.pieces[picks[0]].setCoord(2, this.sideOffsets[1][0]);
			this.pieces[picks[1]].setCoord(0, this.sideOffsets[0][1]);
			this.pieces[picks[1]].setCoord(1, this.pieces[picks[1]].pos[1]);
			this.pieces[picks[1]].setCoord(2, this.sideOffsets[1][0]);
		}

		for (int i = 0; i < 2; i++) {
			this.slots[i].setMode((byte) 0);
			this.slots[i].setBounds(this.laneBounds[i]);
		}

		this.pieces[picks[1]].setMode((byte) 10);
		this.cursor.mode = 6;
		this.cursor.setPosition(this.pieces[picks[0]].pos, this.pieces[picks[0]].dir, this.pieces[picks[0]].getSize());
		this.cursor.index = picks[0];
		this.cursor.kind = mode;
		// Returns picks[1], the piece put in mode 10, while the cursor sits on picks[0].
		this.setupDone = false;
		return picks[1];
	}

	public final void selectPiece(int index) {
		this.cursor.select(this.pieces[index], index, this.pieces[index].getSize() == 10, false);
		this.guardActive = false;
		this.guardActive = false;
	}

	public final void startRound(byte mode) {
		selectPiece(layoutPieces(mode));
		syncTankPositions();
	}

	public final void resetPieces() {
		for (int i = 0; i < 20; i++) {
			this.pieces[i].release();
		}

		sortByHeight();
		refreshLayout();
	}

	// Bubble-sorts the draw order by depth (pos[2]) and keeps each piece's orderIndex in step.
	public final void sortByHeight() {
		for (int pass = 1; pass < this.order.length; pass++) {
			for (int index = 0; index < this.order.length - pass; index++) {
				// Strict > leaves pieces of equal depth in their current order. orderIndex is
				// updated only for the swapped pair, so order[p.orderIndex] == p must already hold
				// before the call.
				if (this.pieces[this.order[index]].pos[2] > this.pieces[this.order[index + 1]].pos[2]) {
					this.pieces[this.order[index]].orderIndex = index + 1;
					this.pieces[this.order[index + 1]].orderIndex = index;
					int swap = this.order[index + 1];
					this.order[index + 1] = this.order[index];
					this.order[index] = swap;
				}
			}
		}
	}

	private void dispatchMove(int side, int unit) {
		int first = side == 0 ? 0 : 10;
		int target = unit;

		if (unit == -1) {
			Vector candidates = new Vector();

			for (; first < this.pieces.length; first++) {
				if (this.pieces[first].type == side) {
					if (this.slots[side].type == 12) {
						if (this.pieces[first].state == 0)
							candidates.addElement(new Integer(first));
						continue;
					}

					if (this.slots[side].type == 11
						&& (this.pieces[first].state == 2 || this.pieces[first].state == 1)
						&& !this.pieces[first].done)
					{
						candidates.addElement(new Integer(first));
					}
				}
			}

			// Candidates come only from slot type 12 (state 0) or type 11 (state 1 or 2, not
			// done). The scan runs to the end of pieces, filtered by type == side.
			target = ((Integer) candidates.elementAt(Util.randomInt(candidates.size()))).intValue();
			candidates.removeAllElements();
		}

		this.slots[this.cursor.side == 0 ? 1 : 0].pending = true;
		this.cursor.mode = 7;
		this.cursor.kind = this.pieces[target].type;

		if (this.fastMode) {
			sendPiece(target, this.cursor.target, this.slots[this.cursor.side == 0 ? 1 : 0].pos[0], false);
		} else {
			sendPiece(target, this.cursor.target, this.slots[this.cursor.side == 0 ? 1 : 0].pos[0], true);
		}

		// Checked against the opposite side with the target's size.
		boolean attacked = canAttack(this.cursor.side == 0 ? 1 : 0, this.pieces[target].getSize(), target, true);
		this.cursor.select(this.pieces[target], target, this.pieces[target].getSize() == 10, attacked);
		this.controller.command((byte) 11);
		playSoundOnce((byte) 3, false);
	}

	private void cycleBlink() {
		// Cycles 0, 1, 2 and wraps.
		this.blinkPhase = (this.blinkPhase + 1) % 3;
		this.difficulty = findClosestUnit(0, this.cursor.target, 0, this.blinkPhase);
		this.fallbackIndex = this.difficulty;
	}

	private void resolveOverlap(Piece piece, int other, int unusedA, int unusedB) {
		if (this.order[piece.orderIndex] != this.cursor.index
			&& this.order[other] != this.cursor.index
			&& this.order[piece.orderIndex] != this.order[other])
		{
			if (this.cursor.kind == piece.type) {
				// 2 when the piece is right of the other on x, else 3.
				piece.setAction(piece.actionC, piece.pos[0] > this.pieces[this.order[other]].pos[0] ? (byte) 2 : (byte) 3);
				return;
			}

			piece.setAction(piece.actionB, piece.pos[0] > this.pieces[this.order[other]].pos[0] ? (byte) 2 : (byte) 3);
			return;
		}

		if (this.cursor.index == this.order[other] && this.cursor.kind == piece.type
			&& this.order[piece.orderIndex] != this.order[other])
		{
			piece.setAction(piece.actionC, piece.pos[0] > this.pieces[this.order[other]].pos[0] ? (byte) 2 : (byte) 3);
		}
	}

	private boolean tryStep(Piece piece, int orderPos, int step, int side) {
		if (this.cursor.index != -1) {
			if (!boxesOverlap(piece.size, this.pieces[this.cursor.index].size, piece.pos, this.pieces[this.cursor.index].pos)
				|| !piece.canMove)
			{
				resolveOverlap(piece, orderPos, step, side);
			}
		} else {
			resolveOverlap(piece, orderPos, step, side);
		}

		piece.setCollision(step, true);

		if (this.cursor.assist && this.order[orderPos] == this.cursor.index) {
			if (this.cursor.kind != 1 || this.selected != side)
				tryAttack(piece, this.pieces[this.order[orderPos]], this.order[piece.orderIndex], side);
		}

		return true;
	}

	private boolean scanAhead(boolean found, Piece piece, int side) {
		int index = piece.orderIndex + 1;
		int[] box = new int[] { piece.pos[0], piece.pos[1], piece.lastPos[2] };

		for (; index < this.order.length; index++) {
			if (!this.pieces[this.order[index]].isActive())
				continue;

			// order is sorted by ascending pos[2]. Once the depth gap reaches the two pieces'
			// combined size[1], no later entry can overlap, so the scan stops.
			if (this.pieces[this.order[index]].pos[2] - piece.lastPos[2] >= piece.size[1] + this.pieces[this.order[index]].size[1]) {
				break;
			}

			if (boxesOverlap(piece.size, this.pieces[this.order[index]].size, box, this.pieces[this.order[index]].pos)) {
				found = found || tryStep(piece, index, 1, side);
				break;
			}
		}

		return found;
	}

	private boolean scanBehind(boolean found, Piece piece, int side) {
		int index = piece.orderIndex - 1;
		int[] box = new int[] { piece.pos[0], piece.pos[1], piece.lastPos[2] };

		for (; index >= 0; index--) {
			if (!this.pieces[this.order[index]].isActive())
				continue;

			// Mirror of the forward cutoff: earlier entries in order only get shallower, so the
			// gap can only grow.
			if (piece.lastPos[2] - this.pieces[this.order[index]].pos[2] >= piece.size[1] + this.pieces[this.order[index]].size[1]) {
				break;
			}

			if (boxesOverlap(piece.size, this.pieces[this.order[index]].size, box, this.pieces[this.order[index]].pos)) {
				found = found || tryStep(piece, index, 0, side);
				break;
			}
		}

		return found;
	}

	private boolean scanAround(Piece piece, int side) {
		boolean found = false;
		int index = piece.orderIndex - 1;
		int[] box = new int[3];

		if (piece.blocked[0] || piece.blocked[1]) {
			box[0] = piece.lastPos[0];
			box[1] = piece.pos[1];
			box[2] = piece.pos[2];
		} else {
			box[0] = piece.lastPos[0];
			box[1] = piece.pos[1];
			box[2] = piece.lastPos[2];
		}

		// dir 0 scans only shallower neighbours and dir 1 only deeper ones. Any other dir tries
		// shallower first, and deeper only when nothing was hit.
		if (piece.dir != 1) {
			for (; index >= 0; index--) {
				if (!this.pieces[this.order[index]].isActive())
					continue;

				if (piece.lastPos[2] - this.pieces[this.order[index]].pos[2] >= piece.size[1] + this.pieces[this.order[index]].size[1]) {
					break;
				}

				if (boxesOverlap(piece.size, this.pieces[this.order[index]].size, box, this.pieces[this.order[index]].pos)) {
					found = tryStep(piece, index, 2, side);
					break;
				}
			}
		}

		if (piece.dir != 0 && !found) {
			for (int next = piece.orderIndex + 1; next < this.order.length; next++) {
				if (!this.pieces[this.order[next]].isActive())
					continue;

				if (this.pieces[this.order[next]].pos[2] - piece.lastPos[2] >= piece.size[1] + this.pieces[this.order[next]].size[1]) {
					return found;
				}

				if (boxesOverlap(piece.size, this.pieces[this.order[next]].size, box, this.pieces[this.order[next]].pos)) {
					// tryStep always returns true, so this reports a hit on the first overlapping
					// piece ahead. With found already true, the || skips tryStep entirely.
					return found || tryStep(piece, next, 2, side);
				}
			}
		}

		return found;
	}

	public final void finishRound() {
		if (this.roundStep == 0) {
			for (int i = 0; i < 20; i++) {
				this.pieces[i].setHome(this.pieces[i].homeX);
				this.pieces[i].setMode((byte) 1);
			}

			int piece = this.roundStep;
			this.roundStep = piece + 1;
		}

		// The first call sets homes and moves once. Calls 1 through 19 each move the pieces once.
		// The 20th call resets roundStep and issues the end command.
		if (this.roundStep < 20) {
			for (int i = 0; i < 20; i++) {
				this.pieces[i].moveToward(this.cursor.target, 50);
			}

			int step = this.roundStep;
			this.roundStep = step + 1;
			return;
		}

		this.roundStep = 0;

		// difficulty2 4 and 5 end with commands 42 and 43 plus endTurn; any other value issues 30.
		if (this.difficulty2 == 4) {
			this.controller.command((byte) 42);
			endTurn();
			return;
		}

		if (this.difficulty2 == 5) {
			this.controller.command((byte) 43);
			endTurn();
			return;
		}

		this.controller.command((byte) 30);
	}

	private void updatePiece(Piece piece, boolean moving, boolean checkBounds, int side) {
		if (moving) {
			boolean hit = false;

			if (piece.isActive()) {
				if (piece.dir == 0) {
					hit = scanBehind(hit, piece, side);
				} else if (piece.dir == 1) {
					hit = scanAhead(hit, piece, side);
				}

				// The || skips scanAround once scanBehind or scanAhead reported a hit, so a piece
				// resolves at most one collision per update.
				hit = hit || scanAround(piece, side);
			}

			if (hit && this.order[piece.orderIndex] == leaderIndex && this.cursor.assist && this.cursor.index != -1)
				piece.attachTo(this.pieces[this.cursor.index].pos, this.pieces[this.cursor.index].dir, this.pieces[this.cursor.index].size);

			boolean[] zs = new boolean[] { true, true, true };
			int[] lastPos = piece.lastPos;

			if (side == activeIndex2 && checkBounds) {
				// Once lastPos is 150 inside both x edges and within the depth range, the entering
				// side stops being exempt and normal clamping applies from then on.
				if (lastPos[0] > 150 && lastPos[0] < boardSize[0] - 150 && lastPos[2] > 0 && lastPos[2] < boardSize[1]) {
					this.cleared = false;
					this.alerted = false;
					this.dragging = false;
					this.activeIndex2 = -1;
				}
			} else if (!this.frozen && (this.cursor.index != this.selected || this.cursor.index == -1)) {
				if (lastPos[2] < getMinY(piece.dir)) {
					zs[2] = false;
					piece.undoMove();
					lastPos[2] = getMinY(piece.dir);
				} else if (lastPos[2] > getMaxY(piece.dir)) {
					zs[2] = false;
					piece.undoMove();
					lastPos[2] = getMaxY(piece.dir);
				}

				if (lastPos[0] < -Cursor.dirBounds[piece.dir][0]) {
					zs[0] = false;
					piece.undoMove();
					lastPos[0] = -Cursor.dirBounds[piece.dir][0];
				} else if (lastPos[0] > boardSize[0] - Cursor.dirBounds[piece.dir][0]) {
					zs[0] = false;
					piece.undoMove();
				}
			}

			if (hit) {
				// Hit progression: nothing blocked becomes depth-blocked; depth-blocked clears; x
				// or y blocked together with depth clears; x or y alone becomes x-blocked.
				if (!piece.blocked[0] && !piece.blocked[1]) {
					if (!piece.blocked[2]) {
						piece.setBlocked(false, false, true);
						setSelection(piece.orderIndex, piece.dir);
					} else {
						piece.setBlocked(false, false, false);
					}
				} else if (piece.blocked[2]) {
					piece.setBlocked(false, false, false);
				} else {
					piece.setBlocked(true, false, false);
				}
			} else if (zs[0] && zs[1] && zs[2]) {
				piece.settle();
				setSelection(piece.orderIndex, piece.dir);
			} else {
				piece.setBlocked(zs[0], zs[1], zs[2]);
				setSelection(piece.orderIndex, piece.dir);
			}
		} else {
			if (this.cursor.mode == 6 && this.cursor.index != -1 && this.cursor.index != side) {
				if (boxesOverlap(piece.size, this.pieces[this.cursor.index].size, piece.pos, this.pieces[this.cursor.index].pos)
					&& this.pieces[this.cursor.index].isActive())
				{
					if (tryStep(piece, this.pieces[this.cursor.index].orderIndex, 2, side) && this.cursor.assist)
						piece.attachTo(this.pieces[this.cursor.index].pos, this.pieces[this.cursor.index].dir, this.pieces[this.cursor.index].size);
				}
			}

			piece.setBlocked(false, false, false);
		}
	}

	private int getLowerLimit(byte mode) {
		// mode is ignored; the limit is always 844, and the upper one is 15400 - 844 = 14556.
		return BALL_SIZE[1];
	}

	private int getUpperLimit(byte mode) {
		return boardSize[1] - BALL_SIZE[1];
	}

	private int getMinY(byte mode) {
		return -Cursor.dirBounds[mode][2];
	}

	private int getMaxY(byte mode) {
		return boardSize[1] - Cursor.dirBounds[mode][2];
	}

	private void beginJump(Piece piece, Piece other, int leader) {
		this.jumping = true;
		this.carrying = true;
		clearPending();

		if (other.type == 0) {
			this.selected = -1;
			this.needRetarget = true;
		}

		// Keeps the previous cursor piece before the cursor switches to the jumping piece.
		this.pendingSprite = this.cursor.index;
		// The byte cast is lossless for piece indices below 20.
		this.cursor.index = (byte) this.order[piece.orderIndex];
		this.cursor.kind = piece.type;
		piece.moveToward(other.pos, other.speed);
		other.timer = 0;
		other.setMode((byte) 0);
		other.halt();
		this.forceEnd = false;
		this.capturing = false;
		this.leaderIndex = leader;
		this.guardActive = false;
		this.guardActive = false;
		this.cursor.assist = false;
		// Re-sorted so order and each orderIndex match pos[2] after the move toward other.
		sortByHeight();

		// selection[0] == -1 means nothing is selected. Both entries are reset after their pieces
		// return to mode 0.
		if (this.selection[0] != -1) {
			this.pieces[this.selection[0]].setMode((byte) 0);
			this.pieces[this.selection[1]].setMode((byte) 0);
			int[] sel = this.selection;
			this.selection[1] = -1;
			sel[0] = -1;
		}
	}

}
