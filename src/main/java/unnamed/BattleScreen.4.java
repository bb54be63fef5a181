package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleScreen extends BaseScreen {
	public static final int[] FIELD_SIZE = {10200, 15400};
	public static final int[] BALL_SIZE = {2600, 844};
	/**
	 * Derived from the field size with integer math: 10200*15/20 = 7650 and 15400*6/20 = 4620.
	 */
	private final int[] anchorPoints = {BattleScreen.FIELD_SIZE[0] * 15 / 20, BattleScreen.FIELD_SIZE[1] * 6 / 20};
	public static final int[] speedSteps = {1200, 500, 180};
	/**
	 * Twice the last speed step: 180*2 = 360.
	 */
	private static final int maxSpeed = BattleScreen.speedSteps[2] * 2;
	public Animator opponent;
	public Piece[] pieces = new Piece[20];
	private CardSlot[] slots = new CardSlot[2];
	public Cursor cursor;
	public int[] order = new int[20];
	public Controller controller;
	private Dialog dialog;
	private int stepCount;
	/** 暂停菜单是否打开 */
	private boolean paused;
	private boolean quitting;
	/** 当前操作角色ID */
	private int selected;
	private byte serveAction;
	private boolean canShoot;
	/**
	 * This is static, so every BattleScreen shares it. The handlers reset it to 0 whenever they
	 * start an action.
	 */
	public static int frameCount = 0;
	private int currentIndex;
	public int passTarget;
	private int serverIndex;
	private int switchIndex;
	private boolean needRetarget;
	private boolean counterReady;
	private int attackCount;
	private boolean needReroute;
	private boolean engaged;
	private long startTime;
	/** 持续时间（毫秒） */
	private long durationMs;
	private boolean timing;
	private boolean fastMode;
	private boolean touchPending;
	private byte phase;
	private int phaseTimer;
	private int aimMode;
	private boolean hitPending;
	private boolean hitDone;
	private boolean blocked;
	private int actionCount;
	private byte moveType;
	private int holderIndex;
	public byte actionPoints;
	private boolean highlighted;
	private boolean fireCapable;
	private boolean rallyOver;
	private boolean controlEnabled;
	private byte savedState;
	private String lastMessage;
	private int[] previousPositions;
	private int[] currentPositions;
	private boolean firstSave;
	private int timeLimit;
	private boolean countdownArmed;
	private boolean chosen;
	private final int costScale;
	private int holdWindow;
	private boolean roundStarted;
	private int leftCount;
	private int rightCount;
	private boolean sideExhausted;
	public static boolean debugMode = false;
	private boolean canSkip;
	private boolean canRetreat;
	private int[] choices;
	private boolean menuActive;

	public final void onKeys(int[] keys) {
		if (!paused) {
			// ---------- 蓄力: 按下开火键开始计时 ----------
			if (controller.state == 37) {
				if ((controller.getCode() == 41
						|| controller.getCode() == 43)
						&& keys[0] == -5 && !canRetreat) {
					actionPoints = chooseAction(selected);
					if (actionPoints != 3) {
						startTime = System.currentTimeMillis();
						durationMs = 1000L;
						timing = true;
						if (!countdownArmed) {
							// Integer division, so fractions of a millisecond are dropped. For
							// example, position[2] = 3 with costScale = 10 gives 300 ms. This is
							// computed only while countdownArmed is false, and a release in state
							// 11 clears that flag, so one charge keeps one limit.
							timeLimit = pieces[selected].position[2] * 1000
									/ costScale;
							countdownArmed = true;
							holdWindow = 300;
						}
					}
					// Once set, further fire presses in this state are ignored until the flag is
					// cleared again.
					canRetreat = true;
					frameCount = 0;
				}
			}
			else if (controller.state == 39) {
				if ((controller.getCode() == 62
						|| controller.getCode() == 64) && keys[0] == -5
						&& !canRetreat) {
					startTime = System.currentTimeMillis();
					durationMs = 700L;
					timing = true;
					canRetreat = true;
				}
			}
			else if (controller.state == 38) {
				if (controller.getCode() == 51
						&& keys[0] == -5 && !canRetreat) {
					// The first press only moves phase 1 to 2. The second press, at phase 2,
					// commits the target and locks out further presses.
					if (phase == 1) {
						phase = 2;
						phaseTimer = 8;
					} else if (phase == 2) {
						pieces[selected].setTarget(cursor.direction);
						pieces[selected].setAction((byte) 1);
						phase = 3;
						canRetreat = true;
					}
					frameCount = 0;
				}
			}
			else if (controller.state == 40) {
				if ((controller.getCode() == 72
						|| controller.getCode() == 74)
						&& keys[0] == -5 && !canRetreat) {
					int distance;
					// The first test is checked first, so a distance of exactly 122500 takes the
					// near branch. The far branch covers 122500 to 302500 inclusive, and anything
					// beyond that does nothing except set the lock flag.
					if ((distance = cursor.distance(pieces[selected].position,
							pieces[cursor.targetIndex].position)) <= 122500) {
						pieces[selected].setAction((byte) 22);
						finishPass(selected);
						cursor.moveTo(pieces[selected].position);
					} else if (distance >= 122500
							&& distance <= 302500) {
						moveHalfway(pieces[selected], pieces[cursor.targetIndex]);
						// With cursor mode 7 the hit is skipped, but the vibration and action 29
						// still happen.
						if (!blocked && cursor.mode != 7) {
							pieces[selected].setAction((byte) 22);
							applyHit(pieces[selected], pieces[10],
									order[pieces[selected].typeId]);
						}
						// 设备振动
						vibrateDevice();
						pieces[selected].setAction((byte) 29);
					}
					canRetreat = true;
					frameCount = 0;
				}
			}
			if (controlEnabled) {
				if (controller.state == 11
						&& selected != -1) {
					// Only the first key 42 in the batch counts. The loop breaks after it even if
					// no condition matched.
					for (int i = 0; i < keys.length; i++) {
						if (keys[i] != 42) {
							continue;
						}
						if (cursor.side == 1 && cursor.mode == 6) {
							switchIndex = selected;
							needRetarget = true;
						} else if (cursor.side != 0
								&& (cursor.mode == 7 || cursor.mode == 0)) {
							switchIndex = selected;
							needReroute = true;
						}
						break;
					}
					if (cursor.mode == 6
							&& cursor.side == 1
							&& pieces[selected].getState() != 29) {
						for (int m = 0; m < keys.length; m++) {
							if (keys[m] == -5) {
								int distance;
								if ((distance = cursor.distance(
										pieces[selected].position,
										pieces[cursor.targetIndex].position)) <= 122500) {
									pieces[selected].setAction((byte) 22);
									engaged = tryEngage(pieces[selected],
											pieces[cursor.targetIndex],
											order[pieces[selected].typeId],
											selected, false);
									break;
								}
								if (distance >= 122500
										&& distance <= 302500) {
									vibrateDevice();
									moveHalfway(pieces[selected],
											pieces[cursor.targetIndex]);
									if (!blocked) {
										engaged = tryEngage(pieces[selected],
												pieces[cursor.targetIndex],
												order[pieces[selected].typeId],
												selected, true);
									}
									pieces[selected].setAction((byte) 29);
								}
								// 不再处理其他键
								break;
							}
						}
					}
					// && binds tighter than ||, so the counter == 0 and state == 11 checks apply
					// only to state 14. States 0, 1 and 13 pass unconditionally.
					if (pieces[selected].getState() == 0
							|| pieces[selected].getState() == 1
							|| pieces[selected].getState() == 13
							|| pieces[selected].getState() == 14
									&& pieces[selected].counter == 0
									&& controller.state == 11) {
						// ---------- 移动任何方向 ----------
						for (int m = 0; m < keys.length; m++) {
							switch (keys[m]) {
							case -4:
							case -3:
							case -2:
							case -1:
							case 49:
							case 51:
							case 55:
							case 57:
								for (int n = 0; n <= 7; n++) {
									// This maps the key to its index 0..7 in Piece.KEY_CODES. Only
									// the first match is used.
									if (keys[m] == Piece.KEY_CODES[n]) {
										pieces[selected].setAction((byte) 1);
										// Pressing a direction clears the flag, and the release
										// handler sets it again if the piece is still moving.
										pieces[selected].flagged = false;
										break;
									}
								}
								break;
							default:
								break;
							}
						}

						// startAction clears canShoot and sets cursor mode 7, so a charge cannot
						// start again until both are reset.
						if (canShoot && cursor.side == 0 && !timing
								&& cursor.mode != 7) {
							for (int m = 0; m < keys.length; m++) {
								if (keys[m] == -5) {
									startTime = System.currentTimeMillis();
									actionPoints = chooseAction(selected);
									if (actionPoints != 3) {
										durationMs = 1000L;
										if (!countdownArmed) {
											timeLimit = pieces[selected].position[2] * 1000
													/ costScale;
											countdownArmed = true;
											computeOffsetY();
										}
									} else {
										// With action 3 there is no countdown, only the 700 ms
										// press window.
										durationMs = 700L;
									}
									timing = true;
									break;
								}
							}
						}
					}
				}
				else if (controller.state != 21
						&& controller.state != 42
						&& controller.state != 43) {
					if (controller.state != 20 && controller.state != 28) {
						// Press here starts a 700 ms window. On release, a press held 350 ms or
						// less takes the fast path.
						if (controller.state == 14 && counterReady) {
							if (keys[0] == -5) {
								// 记录按下时间
								startTime = System.currentTimeMillis();
								timing = true;
								durationMs = 700L;
								touchPending = true;
							} else if (keys[0] == 42) {
								cycleBlink();
							}
						}
						else if (controller.state == 35) {
							if (moveType == 0) {
								if (keys[0] == -5) {
									executeMove();
									pieces[serverIndex].setAction(serveAction);
									actionCount++;
									if (pieces[serverIndex].getState() == 25) {
										pieces[serverIndex].setAction((byte) 20);
									} else if (pieces[serverIndex].getState() == 24) {
										pieces[serverIndex].setAction((byte) 23);
									}
									serveAction = pieces[serverIndex].getState();
								} else if (keys[0] == 42) {
									updateTarget();
								}
							}
						}
						else if (controller.state == 1
								&& (controller.getCode() == 0 || controller.getCode() == 16)
								&& choices != null
								&& (keys[0] == -1
										|| keys[0] == -2)) {
							dialog.handleListKey((GameCanvas2) canvas, keys[0], choices,
									true);
						}
					} else if (getTargetPiece().team == 0 && phase != 20
							&& phase != 3 && phase != 11) {
						if (keys[0] == -5) {
							// In mode 2 the phase advances directly. In the other modes the phase
							// is first forced to 10.
							if (aimMode == 2) {
								advancePhase();
							} else {
								phase = 10;
								advancePhase();
							}
						} else if (keys[0] == 42 && phase != 2) {
							if (actionPoints == 3) {
								// The mode cycles 0..1 when actionPoints is 3, and 0..2 otherwise.
								// Mode 2 advances instead of picking a teammate.
								aimMode = (aimMode + 1) % 2;
							} else {
								aimMode = (aimMode + 1) % 3;
							}
							phase = 0;
							if (aimMode == 2) {
								advancePhase();
							} else {
								passTarget = pickTeammate(getTargetPiece().team,
										getTargetPiece().position, 100, aimMode);
							}
						}
					}
				} else if (getTargetPiece().team == 0) {
					if (keys[0] == -5) {
						advancePhase();
					}
				} else if (getTargetPiece().team == 1 && phase == 30) {
					for (int i = 0; i < keys.length; i++) {
						// The slots are reset once, before the first key, so the later keys in the
						// same batch add up rather than overwrite each other.
						if (i == 0) {
							// 重置技能槽状态
							for (int m = 0; m <= 3; m++) {
								slots[getSelectedPiece().team].applyKey(
										(byte) m, 0, false);
							}
						}
						switch (keys[i]) {
						case -5:
							// Each key also sets slot key 0 or 1, chosen at random with even odds.
							if (GameCanvas2.randomInt(2) == 0) {
								slots[getSelectedPiece().team].applyKey(
										(byte) 0, 0, true);
								break;
							}
							slots[getSelectedPiece().team].applyKey(
									(byte) 1, 0, true);
							break;
						case -4:
							slots[getSelectedPiece().team].applyKey(
									(byte) 2, 0, true);
							if (GameCanvas2.randomInt(2) == 0) {
								slots[getSelectedPiece().team].applyKey(
										(byte) 0, 0, true);
								break;
							}
							slots[getSelectedPiece().team].applyKey(
									(byte) 1, 0, true);
							break;
						case -3:
							slots[getSelectedPiece().team].applyKey(
									(byte) 3, 0, true);
							if (GameCanvas2.randomInt(2) == 0) {
								slots[getSelectedPiece().team].applyKey(
										(byte) 0, 0, true);
								break;
							}
							slots[getSelectedPiece().team].applyKey(
									(byte) 1, 0, true);
							break;
						default:
							break;
						}
					}
				}
			}
			if (controller.state != 11 && menuActive) {
				dialog.handleKeys(keys);
			}
		}

		// 暂停状态下，按键事件交给暂停对话框处理
		else if (controller.state == 32) {
			dialog.pressKey(keys[0]);
			// handleListKey receives a fresh copy, not the array returned by getPieceIds.
			int[] keys1 = new int[((GameCanvas2) canvas).getPieceIds().length];
			System.arraycopy(((GameCanvas2) canvas).getPieceIds(), 0, keys1, 0,
					keys1.length);
			if (keys[0] == -1 || keys[0] == -2
					|| keys[0] == -5
					|| keys[0] == 42) {
				currentPositions = dialog.handleListKey((GameCanvas2) canvas,
						keys[0], keys1, true);
				((GameCanvas2) canvas).setLabels(currentPositions);
			}
		}

		else if (controller.state == 33) {
			dialog.pressKey(keys[0]);
			dialog.handleKey((GameCanvas2) canvas, keys[0]);
		} else if (!quitting) {
			int buttonIndex = dialog.findButton(keys[0]);
			// The state is captured before reset() and written back afterwards, so play resumes in
			// the state that was active when paused.
			savedState = controller.state;
			// The index from findButton is used unchecked as an array index.
			if (dialog.buttonTypes[buttonIndex] == 0) {
				if (keys[0] == -5) {
					// 继续
					if (!controller.locked) {
						controller.reset();
					}
					paused = false;
					controller.setState(savedState);
					resume();
					onMessage(GameCanvas2.MSG_LINE, lastMessage);
					frameCount = 0;
				}
			} else if (dialog.buttonTypes[buttonIndex] == 1) {
				if (keys[0] == -5) {
					if (controller.state != 32) {
						controller.setState((byte) 32);
					}
					// Only the first save stores the returned options in previousPositions. Later
					// saves rebuild the options but discard the result.
					if (firstSave) {
						previousPositions = dialog
								.buildOptions((GameCanvas2) canvas,
										((GameCanvas2) canvas).getCurrentSlot(),
										((GameCanvas2) canvas).getPieceIds(),
										dialog.options, 0, true, true);
						firstSave = false;
					} else {
						dialog.buildOptions((GameCanvas2) canvas,
								((GameCanvas2) canvas).getCurrentSlot(),
								((GameCanvas2) canvas).getPieceIds(),
								dialog.options, 0, true, true);
					}
					onMessage(GameCanvas2.MSG_LINE, null);
				}
			} else if (dialog.buttonTypes[buttonIndex] == 2) {
				// 音效开关
				if (dialog.getButtonParams()[buttonIndex][0] == 0) {
					((GameCanvas2) canvas).setSound(true);
				} else if (dialog.getButtonParams()[buttonIndex][0] == 1) {
					((GameCanvas2) canvas).setSound(false);
				}
			} else if (dialog.buttonTypes[buttonIndex] == 3) {
				// 音乐开关
				if (dialog.getButtonParams()[buttonIndex][0] == 0) {
					((GameCanvas2) canvas).musicOn = true;
				} else if (dialog.getButtonParams()[buttonIndex][0] == 1) {
					((GameCanvas2) canvas).musicOn = false;
				}
			} else if (dialog.buttonTypes[buttonIndex] == 4 && keys[0] == -5) {
				// 退出
				quitting = true;
				setSelection(GameCanvas2.SELECT_ROW, GameCanvas2.SELECT_COL);
			}
		}
		// 方向键按下: 更新所有角色的按键状态
		for (int i = 0; i < keys.length; i++) {
			switch (keys[i]) {
			case -4:
			case -3:
			case -2:
			case -1:
			case 49:
			case 51:
			case 55:
			case 57:
				for (int m = 0; m <= 7; m++) {
					if (keys[i] == Piece.KEY_CODES[m]) {
						for (int n = 0; n < pieces.length; n++) {
							pieces[n].applyKey((byte) m,
									((GameCanvas) canvas).getKeyStates(), true);
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}

		if (paused && debugMode) {
			if (keys[0] == 49) {
				((GameCanvas2) canvas).showNotice(0, 0, controller.keyMode,
						"CHEAT");
				// Key 49 returns early, so key 51 is not checked in the same call.
				return;
			}
			if (keys[0] == 51) {
				((GameCanvas2) canvas).showNotice(1, 10, controller.keyMode,
						"CHEAT");
			}
		}
	}

	public final void onKeysReleased(int[] keys) {
		// ---------- 蓄力. 停止蓄力. ----------
		if (controller.state == 37) {
			if (keys[0] == -5 && timing) {
				// The elapsed hold time is shortened by 40 ms before it is compared with the
				// limit.
				long t = System.currentTimeMillis() - startTime + -40L;
				// Bands relative to timeLimit, using holdWindow = 300 as an example. From 0 to 150
				// ms past the limit, the shot is not highlighted. From 150 to 300 ms past, it is
				// highlighted. Before the limit there is no shot, only the default action. Beyond
				// 300 ms it is chosen and highlighted, and fireCapable stays true.
				if (timeLimit <= t
						&& t <= timeLimit + holdWindow / 2) {
					highlighted = false;
					performShot(selected);
					pieces[selected].setAction((byte) 3);
					fireCapable = false;
					chosen = false;
				} else if (t > timeLimit + holdWindow / 2
						&& t <= timeLimit + holdWindow) {
					highlighted = true;
					performShot(selected);
					pieces[selected].setAction((byte) 3);
					fireCapable = false;
					chosen = false;
				} else if (timeLimit > t) {
					// 未蓄满
					startActionDefault(true, (byte) 0);
					pieces[selected].setPose((byte) 0);
					pieces[selected].setDirection(cursor.direction);
					fireCapable = true;
					frameCount = 0;
				} else {
					chosen = true;
					highlighted = true;
					performShot(selected);
					pieces[selected].setAction((byte) 3);
					fireCapable = true;
				}
				clearPending();
			}
		}
		else if (controller.state == 39 && keys[0] == -5 && !canSkip) {
			if (controller.getCode() == 62) {
				// 350 ms separates a short press from a long one. Code 62 and code 64 map the two
				// lengths to opposite actions.
				if (System.currentTimeMillis() - startTime <= 350L) {
					// 短按
					moveCard(0, 1, true, true);
				} else {
					// 长按
					opponent.mode = 1;
					startActionDefault(false, pieces[selected].facing);
				}
				// This blocks any further release handling in this state until the flag is
				// cleared.
				canSkip = true;
			}
			else if (controller.getCode() == 64) {
				if (System.currentTimeMillis() - startTime > 350L) {
					moveCard(0, 1, true, false);
				} else {
					startActionDefault(true, pieces[selected].facing);
				}
				canSkip = true;
			}
			frameCount = 0;
			clearPending();
		}
		if (controller.state == 11) {
			if (selected != -1) {
				if (pieces[selected].getState() == 0
						|| pieces[selected].getState() == 1
						|| pieces[selected].getState() == 13
						|| (pieces[selected].getState() == 14 && controller.state != 27)) {
					for (int i = 0; i < keys.length; i++) {
						switch (keys[i]) {
						case -5:
							if (canShoot && cursor.side == 0 && timing
									&& cursor.mode != 7) {
								long t = System.currentTimeMillis() - startTime
										+ -40L;
								blocked = true;
								// 蓄力方式发球
								if (actionPoints != 3 && timeLimit <= t) {
									if (timeLimit <= t
											&& t <= timeLimit
													+ holdWindow / 2) {
										highlighted = false;
										performShot(selected);
										pieces[selected].setAction((byte) 3);
									} else if (t > timeLimit
											+ holdWindow / 2
											&& t <= timeLimit + holdWindow) {
										highlighted = true;
										performShot(selected);
										pieces[selected].setAction((byte) 3);
									} else {
										chosen = true;
										highlighted = true;
										performShot(selected);
										pieces[selected].setAction((byte) 3);
									}
								}
								else {
									// 短按
									if (System.currentTimeMillis()
											- startTime <= 350L) {
										// On a short press with a hit pending, the card moves to
										// passTarget. Selection follows it only if the cursor
										// allows selecting.
										if (hitPending) {
											moveCard(cursor.targetIndex,
													passTarget, false, false);
											if (cursor.canSelect) {
												selected = passTarget;
												pieces[passTarget]
														.setAction((byte) 0);
											}
										} else {
											startActionDefault(true,
													pieces[selected].facing);
										}
										hitPending = false;
									} else if (hitDone) {
										moveCard(cursor.targetIndex,
												passTarget, false, false);
										if (cursor.canSelect) {
											selected = passTarget;
											pieces[passTarget]
													.setAction((byte) 0);
										}
									} else {
										startActionDefault(false,
												pieces[selected].facing);
									}
									hitDone = false;
								}
								// This re-arms the countdown, so the next press computes a new
								// timeLimit.
								countdownArmed = false;
							}
							clearPending();
							break;
						default:
							break;
						}
					}
					// The flag marks a piece that is still moving after release. Pressing a
					// direction clears it again.
					if (pieces[selected].isMoving()) {
						pieces[selected].flagged = true;
					}
				}
				else if (pieces[selected].getState() == 21) {
				}
			} else {
				clearPending();
			}
		}
		else if (controller.state == 14
				&& counterReady) {
			if (keys[0] == -5 && touchPending) {
				if (System.currentTimeMillis() - startTime <= 350L) {
					// A press of 350 ms or less sets slot state 12 and dispatches a move. A longer
					// press sets state 11 and dispatches nothing.
					attackCount++;
					slots[0].setState((byte) 12);
					counterReady = false;
					fastMode = true;
					dispatchMove(0, passTarget);
				} else {
					attackCount++;
					slots[0].setState((byte) 11);
					counterReady = false;
					fastMode = false;
				}
				touchPending = false;
				clearPending();
			}
		} else if (controller.state == 32
				|| controller.state == 33) {
			dialog.releaseKey(keys[0]);
		}

		// 方向键松开: 清除所有角色的按键状态
		for (int i = 0; i < keys.length; i++) {
			switch (keys[i]) {
			case -4:
			case -3:
			case -2:
			case -1:
			case 49:
			case 51:
			case 55:
			case 57:
				for (int m = 0; m <= 7; m++) {
					if (keys[i] == Piece.KEY_CODES[m]) {
						for (int n = 0; n < pieces.length; n++) {
							pieces[n].applyKey((byte) m, 0, false);
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public final void activateUnit(int pieceIndex) {
		if (pieces[pieceIndex].team == 0) {
			selected = pickTeammate(pieces[pieceIndex].team,
					pieces[pieceIndex].position, 100, 0);
		}
		// 0..9 为一方, 其余为另一方
		if (pieceIndex <= 9) {
			leftCount++;
			if (leftCount == 4) {
				sideExhausted = true;
			}
		} else {
			rightCount++;
			if (rightCount == 4) {
				sideExhausted = true;
			}
		}

		pieces[pieceIndex].dirty = true;
		pieces[pieceIndex].setSpeed(2, FIELD_SIZE[1] * 2);
		// Only left-side pieces update the canvas flag, because the index is also used into
		// getPieceIds.
		if (pieceIndex <= 9) {
			GameCanvas2.setPieceActive(
					((GameCanvas2) canvas).getPieceIds()[pieceIndex], true);
		}
	}

	private void startAction(boolean isForce, byte speed, int actionTime,
			boolean cursorActive) {
		// In cursor mode 2 the holder acts instead of the selected piece.
		if (cursor.mode == 2) {
			currentIndex = holderIndex;
		} else {
			currentIndex = selected;
		}
		canShoot = false;
		pieces[currentIndex].setAction((byte) 9);
		cursor.launchFrom(pieces[currentIndex].position, speed, isForce, cursorActive);
		cursor.setActive(false);
		// The press handlers test for mode 7 to refuse a new shot or hit while this action runs.
		cursor.mode = 7;
		pieces[currentIndex].counter = pieces[currentIndex].counter + 1;
		playSoundOnce((byte) 3, false);
	}

	private void startActionDefault(boolean isForce, byte speed) {
		startAction(isForce, speed, 150, false);
	}

	public final void onShow(Message prevScreen) {}
}
