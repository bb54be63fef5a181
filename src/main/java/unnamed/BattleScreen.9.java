package unnamed;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {
	public static final int[] FIELD_SIZE = new int[] { 10200, 15400 };

	public static final int[] VIEW_SIZE = new int[] { 5600, 2380 };

	/**
	 * Evaluates to {7650, 4620}.
	 */
	private final int[] anchorPoints = { FIELD_SIZE[0] * 15 / 20,
			FIELD_SIZE[1] * 6 / 20 };

	public static final int[] SPEED_STEPS = new int[] { 1200, 500, 180 };

	/**
	 * Twice the last step, 360.
	 */
	private static final int MAX_SPEED = SPEED_STEPS[2] * 2;

	/**
	 * Evaluates to {5100, 90, 7700}, the middle of the field in x and z.
	 */
	private final int[] fieldCenter = { FIELD_SIZE[0] / 2, 90,
			FIELD_SIZE[1] / 2 };

	private BottomBar bottomBar;

	public Opponent opponent;

	public Piece[] pieces = new Piece[20];

	private CardSlot[] slots = new CardSlot[2];

	public Cursor cursor;

	public int[] order = new int[20];

	private final int[][] homePositions;

	public Controller controller;

	private Dialog dialog;

	private int tick;

	private String[] labels2;

	private boolean paused;

	private boolean done;

	private boolean bonusReady;

	private int selected;

	private Font font;

	public static int actionMode = -1;

	private Sprite[] sprites;

	private String[] labels3;

	private String[] messages;

	private Animation[] animations;

	private int fallbackIndex;

	public int targetIndex;

	private int savedIndex;

	private boolean cardSelected;

	private boolean jumping;

	private int lastTarget;

	private long startTime;

	private boolean timing;

	private int activeIndex2;

	private boolean blocked;

	private int currentIndex;

	public byte difficulty2;

	private int[][] arrowTargets;

	// 箭頭位置換算比例（百分比）
	private int zoom;

	private final int[] arrowColors;

	private final short[] margins;

	private int[] choices;

	private boolean firstTurn;

	private int slidePos;

	private int slideTarget;

	/**
	 * 對目標施放效果
	 * 
	 * @param attacker
	 * @param target
	 * @param val
	 *            數值
	 * @param play
	 */
	private void tryAttack(Piece attacker, Piece target, int val, int play) {
		// 只對敵方且不在狀態5至12的目標，並依目標方向判斷攻擊者的相對位置
		if (attacker.team != target.team
				&& (target.getState() < 5 || target.getState() > 12)
				&& (target.direction == 1 && attacker.pos[2] > target.pos[2]
						|| target.direction == 0
						&& attacker.pos[2] < target.pos[2]
						|| target.direction == 2
						&& attacker.pos[0] > target.pos[0]
						|| target.direction == 3
						&& attacker.pos[0] < target.pos[0])) {
			// 與目標的距離判斷
			int distance = cursor.distance(attacker.pos, target.pos);
			// Engages only a target other than the selected piece, and only when not blocked, the
			// cursor zone is not 7 and the distance is at most 122500.
			if (play != selected && !blocked && cursor.zone != 7
					&& distance <= 122500) {
				jumping = tryEngage(attacker, target, val, play, false);
				attacker.setAction((byte) 22);
				// Records the target's index so later steps know which piece was engaged last.
				lastTarget = play;
			}
		}
	}

	/**
	 * 判斷矩行碰撞
	 * 
	 * @param size0
	 * @param size1
	 * @param pos0
	 * @param pos1
	 * @return 兩矩行是否碰撞
	 */
	private boolean boxesOverlap(int size0[], int size1[], int pos0[],
			int pos1[]) {
		// Sizes act as half-extents: the boxes collide when the centre gap on each axis is at most
		// the sum of the two sizes, so touching counts. size[0] pairs with x (pos[0]) and size[1]
		// with z (pos[2]).
		return Math.abs(pos0[0] - pos1[0]) <= size0[0] + size1[0]
				&& Math.abs(pos0[2] - pos1[2]) <= size0[1] + size1[1];
	}

	/**
	 * 依z坐標調整繪製順序
	 * 
	 * @param index
	 * @param direction
	 *            0為往前移，1為往後移
	 */
	private void sortUnits(int index, byte direction) {
		// Moves one entry of order by adjacent swaps until its z fits, which keeps order sorted by
		// ascending z only if the rest is already sorted. index must be the entry's current slot,
		// and every neighbour it passes must be a non-null piece.
		boolean flag = false;
		if (direction == 0) {
			do {
				flag = false;
				// 如果z坐標小的畫在前方
				if (index > 0 && pieces[order[index]].pos[2] < pieces[order[index - 1]].pos[2]) {
					// 儲存附帶索引
					pieces[order[index]].index = index - 1;
					// Keeps pieces[order[k]].index == k for both swapped entries.
					pieces[order[index - 1]].index = index;
					// 交換
					int temp = order[index - 1];
					order[index - 1] = order[index];
					order[index] = temp;
					index--;
					flag = true;
				}
			} while (flag);
			return;
		}
		// Used after z grows; the walk stops at the last slot of order.
		if (direction == 1) {
			do {
				flag = false;
				// 如果z坐標大的畫在後方
				if (index < order.length - 1
						&& pieces[order[index]].pos[2] > pieces[order[index + 1]].pos[2]) {
					// 儲存附帶索引
					pieces[order[index]].index = index + 1;
					pieces[order[index + 1]].index = index;
					// 交換
					int temp = order[index + 1];
					order[index + 1] = order[index];
					order[index] = temp;
					index++;
					flag = true;
				}
			} while (flag);
		}
	}

	/**
	 * @return 指定的卡牌
	 */
	public final CardSlot getMarker(int index) {
		// index is 0 or 1, matching origin codes 20 and 21.
		return slots[index];
	}

	/**
	 * @return 游戏的遊戲板
	 */
	public final Board getBoard() {
		return bottomBar.board;
	}

	/**
	 * 重新開始計時
	 */
	public final void resetTick() {
		tick = 0;
	}

	/**
	 * 更新方向指示箭頭
	 */
	public final void updateArrows() {
		// 原點與目標點
		int[][] points = new int[2][];
		int destIndex = targetIndex;
		int side;
		// Origin codes: 0 to 19 is a piece, 20 to 21 is a card slot, -1 means no origin arrow.
		// States 20 and 28 use the target piece only when it is on team 0.
		if (controller.state != 20 && controller.state != 28) {
			// States 21, 42 and 43 use the target piece if it is on team 0, otherwise card slot 0.
			if (controller.state != 21 && controller.state != 42
					&& controller.state != 43) {
				if (controller.state == 14 && cardSelected) {
					side = 20;
				} else {
					side = selected;
				}
			} else if (getTargetPiece().team == 0) {
				side = getTargetIndex();
			} else {
				side = 20;
			}
		} else if (getTargetPiece().team == 0) {
			side = getTargetIndex();
		} else {
			side = -1;
		}
		// 原點為棋子
		if (side >= 0 && side <= 19) {
			points[0] = pieces[side].pos;
		} else
		// 為卡牌
		if (side >= 20 && side <= 21) {
			points[0] = slots[side - 20].pos;
		}
		// Can be null when side is out of both ranges.
		bottomBar.origin = points[0];
		// In these states the arrow points at activeIndex2 instead of targetIndex.
		if (controller.state == 20 || controller.state == 28
				|| controller.state == 35 || controller.state == 14) {
			destIndex = activeIndex2;
		}
		if (cursor.kind == 0) {
			// 目標為棋子
			if (destIndex >= 0 && destIndex <= 19) {
				points[1] = pieces[destIndex].pos;
				// 目標為卡牌
			} else if (destIndex >= 20 && destIndex <= 21) {
				points[1] = slots[destIndex - 20].pos;
			}
		}
		bottomBar.target = points[1];
		// 棋塊中心點
		int[] centre = getBoard().position;

		for (int i = 0; i < points.length; i++) {
			if (points[i] == null) {
				arrowTargets[i][2] = -1;
				continue;
			}
			// 計算點與棋塊中心點差
			int[] vtr = new int[] { points[i][0] - centre[0],
					points[i][2] - centre[2] };
			// 向量長度
			int len = vtr[0] * vtr[0] + vtr[1] * vtr[1];
			// A sum of squares that wraps past the int range turns negative, and such a point gets
			// no arrow.
			if (len < 0) {
				arrowTargets[i][2] = -1;
				continue;
			}
			// 轉換向量至邊緣座標
			if (Math.abs(vtr[0]) < Math.abs(vtr[1])) {
				if (vtr[1] < 0) {
					arrowTargets[i][2] = 0;
				} else {
					arrowTargets[i][2] = 1;
				}
				// Projects the point onto the edge, scaled by zoom percent. With width 240, height
				// 320, dx 100, dy -400 and zoom 100: 120 + 100*160/400 = 160.
				arrowTargets[i][0] = canvas.getWidth() / 2
						+ vtr[0] * (canvas.getHeight() / 2)
						/ Math.abs(vtr[1] * zoom / 100);
			} else if (Math.abs(vtr[0]) > Math.abs(vtr[1])) {
				if (vtr[0] < 0) {
					arrowTargets[i][2] = 3;
				} else {
					arrowTargets[i][2] = 2;
				}
				arrowTargets[i][1] = canvas.getHeight() / 2
						+ vtr[1] * (canvas.getWidth() / 2)
						/ Math.abs(vtr[0] * zoom / 100);
			} else {
				arrowTargets[i][2] = -1;
			}
		}
	}

	/**
	 * 繪製方向箭頭
	 * 
	 * @param g
	 */
	public final void drawArrows(Graphics g) {
		// Arrows are drawn only in controller state 11; slot 0 is the origin arrow, slot 1 the
		// target arrow.
		if (controller.state != 11) {
			return;
		}
		for (int i = 0; i < arrowTargets.length; i++) {
			if (i == 0 && bottomBar.leftHidden) {
				continue;
			}
			if (i == 1 && bottomBar.rightHidden) {
				continue;
			}
			// 設定顏色
			g.setColor(arrowColors[i]);
			switch (arrowTargets[i][2]) {
			case 0:
				g.fillTriangle(arrowTargets[i][0], 16,
						arrowTargets[i][0] - 5, 26,
						arrowTargets[i][0] + 5, 26);
				break;

			case 1:
				g.fillTriangle(arrowTargets[i][0],
						canvas.getHeight() - ((GameCanvas2) canvas).getBarHeight(),
						arrowTargets[i][0] - 5, canvas.getHeight()
								- 10 - ((GameCanvas2) canvas).getBarHeight(),
						arrowTargets[i][0] + 5, canvas.getHeight()
								- 10 - ((GameCanvas2) canvas).getBarHeight());
				break;

			case 2:
				g.fillTriangle(canvas.getWidth(), arrowTargets[i][1],
						canvas.getWidth() - 10, arrowTargets[i][1] - 5,
						canvas.getWidth() - 10, arrowTargets[i][1] + 5);
				break;

			case 3:
				g.fillTriangle(0, arrowTargets[i][1], 10,
						arrowTargets[i][1] - 5, 10, arrowTargets[i][1] + 5);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 結束後統計動画
	 * 
	 * @param g
	 * @param type
	 *            0顯示訊息，1顯示比分
	 * @param delay
	 *            延遲
	 * @param cancel
	 */
	public final void drawSummary(Graphics g, byte type, int delay,
			boolean cancel) {
		int[] players = ((GameCanvas2) canvas).getPlayers();
		// tick drives phases: 0 sets up, 1 to 999 plays the first clip, 1000 to 1999 waits out
		// delay, above 2000 plays the second clip and then tears down after delay.
		if (!paused) {
			// 第一次畫面 産生動画
			if (tick == 0) {
				animations = new Animation[] { new Animation("909", (byte) 0,
						(byte) 1, false) };
				animations[0].setPosition(canvas.getWidth() / 2,
						canvas.getHeight() / 2);
				// 產生文字
				messages = new String[5];
				messages[0] = ((GameCanvas2) canvas).getText("SN" + players[0]);
				switch (GameCanvas2.getDifficulty()) {
				case 0:
					messages[1] = ((GameCanvas2) canvas).getText("MT0");
					break;

				case 1:
					messages[1] = ((GameCanvas2) canvas).getText("MT1");
					break;

				case 2:
					messages[1] = ((GameCanvas2) canvas).getText("MT2");
					break;

				default:
					break;
				}
				messages[2] = ((GameCanvas2) canvas).getText("TS" + players[0]);
				messages[3] = ((GameCanvas2) canvas).getText("TS" + players[1]);
				messages[4] = ((GameCanvas2) canvas).getText("M30");
			} else if (tick > 0 && tick < 1000) {
				// 動畫更新
				animations[0].update();
				// 是否結束
				if (animations[0].finished) {
					// Type 0 waits in the delay phase before the second clip; type 1 starts it at
					// once.
					if (type == 0) {
						tick = 1000;
					} else if (type == 1) {
						animations[0].play((byte) 1, (byte) 0, (byte) 1);
						tick = 2000;
					}
				}
			} else if (tick > 1000 && tick < 2000) {
				if (tick > 1000 + delay) {
					animations[0].play((byte) 1, (byte) 0, (byte) 1);
					tick = 2000;
				}
			} else if (tick > 2000) {
				// 100000 forces the clip to be treated as finished so teardown can run.
				if (tick < 100000 && !animations[0].finished) {
					// 動畫更新
					animations[0].update();
				} else if (tick > 2000 + delay) {
					GameCanvas2.releaseStrings(messages);
					messages = null;
					GameCanvas2.releaseAnimations(animations);
					animations = null;
					tick = 0;
					controller.release();
					return;
				}
			}

			// Runs before drawing, so the frame after a phase jump draws with tick 1001 or 2001.
			tick++;
			// 繪製動畫
			animations[0].draw(g);
			if (tick > 1000) {
				String message = messages[0];
				if (tick > 2000) {
					message = messages[1];
					if (animations[0].finished) {
						g.setColor(0xFF6B97);
						g.drawLine(0, canvas.getHeight() / 2,
								canvas.getWidth(), canvas.getHeight() / 2);
						if (type == 0) {
							font.drawString(g, messages[4], (canvas.getWidth() - font
									.stringWidth(messages[4])) / 2,
									(canvas.getHeight() - font.getHeight()) / 2);
						} else if (type == 1) {
							// 比分
							String string;
							// Scores are shown with the first player's side first.
							if (((GameCanvas2) canvas).getPlayers()[0] == 0) {
								string = ((GameCanvas2) canvas).scores[0]
										+ ":" + ((GameCanvas2) canvas).scores[1];
							} else {
								string = ((GameCanvas2) canvas).scores[1]
										+ ":" + ((GameCanvas2) canvas).scores[0];
							}
							font.drawString(g, string, (canvas.getWidth() - font
									.stringWidth(string)) / 2,
									(canvas.getHeight() - font.getHeight()) / 2);
						}
					}
				}
				font.drawString(g, message, margins[0]
						+ (margins[2] - font.stringWidth(message)) / 2,
						(canvas.getHeight() - animations[0].getHeight()) / 2
								+ margins[1] + (margins[3] - font.getHeight())
								/ 2);
				sprites[0].setValue(players[0]);
				sprites[0].setPosition(25,
						(canvas.getHeight() - sprites[0].height) / 2);
				sprites[0].draw(g);
				font.drawString(g, messages[2], sprites[0].x
						+ (sprites[0].width - font.stringWidth(messages[2]))
						/ 2, sprites[0].y + sprites[0].height + 6);

				sprites[0].setValue(players[1]);
				sprites[0].setPosition(
						canvas.getWidth() - 25 - sprites[0].width,
						(canvas.getHeight() - sprites[0].height) / 2);
				sprites[0].draw(g);
				font.drawString(g, messages[3], sprites[0].x
						+ (sprites[0].width - font.stringWidth(messages[3]))
						/ 2, sprites[0].y + sprites[0].height + 6);
			}
		}

	}

	/**
	 * 對話
	 * 
	 * @param g
	 * @param hand
	 * @param type
	 * @param delay
	 * @param row
	 * @param playerFirst
	 */
	public final void drawTurn(Graphics g, int hand, byte type, int delay,
			int row, boolean playerFirst) {
		if (!paused) {
			scrollTo(GameCanvas2.offsetX, GameCanvas2.offsetY);
			if (tick == 0) {
				showMessage((byte) 0, playerFirst ? (byte) 1 : (byte) 2);
			} else if (tick < 1000) {
				animateSlide();
				// 移動動畫結束
				if (slidePos == slideTarget) {
					tick = 1000;
					int[][] roster = ((GameCanvas2) canvas).getRoster(hand);
					String list[] = new String[roster.length];
					int[] portraits = new int[roster.length];
					for (int j = 0; j < roster.length; j++) {
						list[j] = ((GameCanvas2) canvas)
								.getText("PN" + roster[j][0]);
						if (hand == 0) {
							portraits[j] = ((GameCanvas2) canvas).getLineIds()[j];
						} else {
							// Computer hands number portraits in blocks of 11 from 22; hand 2, row
							// 3 gives 3 + 22 + 11 = 36.
							portraits[j] = j + 22 + (hand - 1) * 11;
						}
					}
					choices = dialog.choose(
							(GameCanvas2) canvas,
							list,
							portraits,
							dialog.defaultIndex, hand, true, true);
					dialog.setMode(1);
				}
			} else if (tick >= 1000 && tick <= 2000 && tick >= 1020) {
				tick = 2000;
			}
			tick++;
			// Ends the scene once the delay after 2000 has run out or the 100000 sentinel is
			// reached.
			if (tick >= 100000 || tick >= 2000 + delay) {
				choices = null;
				dialog.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				dialog.close();
				dismissMessage();
				tick = 0;
				controller.release();
				return;
			}
			if (tick >= 1000 && tick <= 2000 + delay) {
				if (!paused) {
					dialog.draw((GameCanvas2) canvas, g, 0, true, true, false);
				}
				if (tick >= 1000 && tick <= 1020) {
					// Restores the full clip after the dialog draws during its first ticks.
					g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
				}
			}
			if (tick <= 2000 + delay) {
				drawSlide(g);
			}
		}
	}

	/**
	 * 繪製以回合開始等固定畫面拉開顯示的動畫
	 * 
	 * @param g
	 */
	public final void drawOpening(Graphics g) {
		if (!paused) {
			scrollTo(GameCanvas2.offsetX, GameCanvas2.offsetY);
			// 100000 also rebuilds the clip, so the scene can be restarted with the sentinel.
			if (tick == 0 || tick == 100000) {
				animations = new Animation[] { new Animation("012", (byte) 0,
						(byte) 1, false) };
				animations[0].setPosition(canvas.getWidth() / 2,
						canvas.getHeight() / 2);
				if (difficulty2 == 0) {
					// 隨機選擇回合開始訊息
					int message = GameCanvas2.randomInt(100) / 34;
					if (((GameCanvas2) canvas).isPlayerTurn()) {
						message += 103;
					} else {
						message += 100;
					}
					showMessage((byte) 1, (byte) message);
				}
			}
			tick++;
			if (tick < 100000) {
				animations[0].update();
				animateSlide();
			}
			// 結束
			if (tick >= 100000 || animations[0].finished) {
				dismissMessage();
				GameCanvas2.releaseAnimations(animations);
				animations = null;
				tick = 0;
				controller.release();
				return;
			}
			// 繪製動畫
			animations[0].draw(g);
			drawSlide(g);
		}
	}

	/**
	 * Ignores its arguments and only resets tick and releases control.
	 */
	private void finishScene(Graphics g, byte result, int delay) {
		tick = 0;
		controller.release();
	}

	/**
	 * 繪製以遊戲進行狀態上顯示的動畫
	 * 
	 * @param g
	 * @param aniId
	 * @param panel
	 */
	public final void drawEvent(Graphics g, byte aniId, int panel) {
		if (!paused) {
			scrollTo(GameCanvas2.offsetX, GameCanvas2.offsetY);
			if (tick == 0) {
				switch (aniId) {
				case 0: {
					// Positive when scores[1] leads.
					int diff = ((GameCanvas2) canvas).scores[1]
							- ((GameCanvas2) canvas).scores[0];
					if (diff > 0) {
						showMessage((byte) 0, (byte) 8);
					} else if (diff == 0) {
						showMessage((byte) 0, (byte) 9);
					} else {
						int rand = GameCanvas2.randomInt(100);
						if (((GameCanvas2) canvas).hasBonus()) {
							// rand / 51 picks 118 or 119 and rand / 34 picks 115 to 117, for rand
							// from 0 to 99.
							showMessage((byte) 1, (byte) (118 + rand / 51));
						} else {
							showMessage((byte) 1, (byte) (115 + rand / 34));
						}
					}
					break;
				}

				case 1:
					if (getSelectedPiece().team == 0) {
						showMessage((byte) 1, (byte) 106);
					} else {
						showMessage((byte) 1, (byte) 107);
					}
					break;

				case 2:
					if (getTargetPiece().team == 0) {
						showMessage((byte) 1, (byte) 108);
					} else {
						showMessage((byte) 0, (byte) 14);
					}
					break;

				case 3:
					showMessage((byte) 0, (byte) 15);
					break;

				case 6:
					showMessage((byte) 0, (byte) 21);
					break;

				case 7:
					showMessage((byte) 0, (byte) 22);
					break;

				case 8:
					showMessage((byte) 0, (byte) 24);
					break;

				case 10:
					showMessage((byte) 0, (byte) 34);
					break;

				case 11:
					if (((GameCanvas2) canvas).scores[0] == ((GameCanvas2) canvas).scores[1]) {
						showMessage((byte) 0, (byte) 9);
					} else {
						showMessage((byte) 0, (byte) 4);
					}
					break;

				case 12: {
					int rand = GameCanvas2.randomInt(100);
					if (((GameCanvas2) canvas).mode != 4
							&& ((GameCanvas2) canvas).mode != 5) {
						if (pieces[currentIndex].team == 0) {
							// 第一回合有機率顯示訊息
							if (firstTurn) {
								if (rand < 50) {
									showMessage((byte) 1, (byte) 110);
								}
								firstTurn = false;
							}
						} else if (actionMode == 0 && cursor.ready
								&& rand < 30) {
							showMessage((byte) 1, (byte) 111);
						}
					}
					if (cursor.phase == 2) {
						// Phase 2 makes the scene end on its first frame without drawing.
						tick = 100000;
					}
					break;
				}

				case 13:
					showMessage((byte) 0, (byte) 80);
					break;

				case 14:
					showMessage((byte) 0, (byte) 81);
					break;

				default:
					break;
				}
				// 動畫產生
				animations = new Animation[] { new Animation("012", (byte) 0,
						(byte) 1, false) };
				if (aniId == 0) {
					animations[0].play((byte) 2, (byte) 0, (byte) 1);
				} else if (aniId == 2) {
					animations[0].play((byte) 3, (byte) 0, (byte) 1);
				} else if (aniId == 3) {
					animations[0].play((byte) 4, (byte) 0, (byte) 1);
				} else if (aniId == 6) {
					animations[0].play((byte) 5, (byte) 0, (byte) 1);
				} else if (aniId == 7) {
					animations[0].play((byte) 6, (byte) 0, (byte) 1);
				} else if (aniId == 8) {
					animations[0].play((byte) 7, (byte) 0, (byte) 1);
				} else if (aniId == 1 || aniId == 13 || aniId == 14) {
					animations[0].play((byte) 10, (byte) 0, (byte) 1);
				} else if (aniId == 10) {
					animations[0].play((byte) 8, (byte) 0, (byte) 1);
				} else if (aniId == 11) {
					animations[0].play((byte) 9, (byte) 0, (byte) 1);
				} else if (aniId == 12) {
					animations[0].play((byte) 11, (byte) 0, (byte) 1);
				}
				animations[0].setPosition(canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			} else if (tick < 1000) {
				animateSlide();
				// 移動動畫結束
				if (slidePos == slideTarget) {
					tick = 1000;
				}
			} else {
				// 動畫更新
				animations[0].update();
			}
			tick++;
			if (tick >= 100000
					|| (tick >= 1000 && animations[0].finished)) {
				dismissMessage();
				GameCanvas2.releaseAnimations(animations);
				animations = null;
				tick = 0;
				controller.release();
				return;
			}
			// 繪製動畫
			if (tick >= 1000 && !animations[0].finished) {
				animations[0].draw(g);
			}
			if (!animations[0].finished) {
				drawSlide(g);
			}
		}
	}

	public final void drawLines(Graphics g) {
		if (done) {
			((GameCanvas2) canvas).drawPanel(g, font.getHeight()
					* (labels2.length + 2));
			for (int i = 0; i < labels2.length; i++) {
				font.drawString(g, labels2[i], (canvas.getWidth() - font
						.stringWidth(labels2[i])) / 2, (canvas.getHeight() - font
						.getHeight()
						* labels2.length) / 2 + font.getHeight() * i);
			}
		}
	}

}
