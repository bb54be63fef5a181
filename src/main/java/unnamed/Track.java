/*
 * Draws a scrolling top-down football pitch and keeps one Indicator per on-field piece in step
 * with BattleScreen's state. The constructor sizes the pitch by dividing BattleScreen.boardSize by
 * scale and centres a Board camera on the canvas. It then calls initSprites, which loads every
 * sheet through loadImages and builds 23 indicators: players at 0–19, keepers at 20–21 and the
 * ball at 22. Each unpaused frame, update() maps each piece's kind and facing to a sheet and frame
 * sequence and converts logical positions to screen positions minus the camera offset. paint()
 * then draws stripes, lines, shadows and pieces from back to front, with the ball slotted in by
 * depth. release() must come after initSprites, because it calls release on sprites that only
 * initSprites creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Track {
	/**
	 * Per-axis divisors from logical units to pixels, shared by every instance; with 15 on each
	 * axis, a logical 300 becomes 20 pixels.
	 */
	public static final int[] scale = {15, 15, 15};
	/**
	 * Row 0 is for side 0 and row 1 for side 1, chosen through sideIndex. Column i is also the
	 * sheet index used by updateSprite and the row of playerSheetSizes that gives its grid.
	 * loadImages loads 816 and 817 only when some piece holds the matching card.
	 */
	private final int[][] playerImageIds = {
										{
											800, 801, 802,//Blue kit players.
										  			  804, 805, 806,
										  			  807, 808, 809,
										  			  810, 811,
										  			  			816,
								  			  					817
										},
										{
											200, 201, 202,//Red kit players.
										  			  204, 205, 206,
										  			  207, 208, 209,
										  			  210, 211,
										  			  			216,
								  			  					217
										}
									};
	/**
	 * loadImages reads these ids only to decide which bonusImages slots to touch; it loads no
	 * image from them.
	 */
	private final int[][] altSpriteIds = {
										{
											600, 601, 602,
										  			  604, 605, 606,
										  			  607, 608, 609,
										  			  610, 611,
										  			  			616,
								  			  					617
										},
										{
											650, 651, 652,
										  			   654, 655, 656,
										  			   657, 658, 659,
										  			   660, 661,
										  			   			666,
								  			  			   667
										}
									};
	private final int[][] emptyRows = {};
	/**
	 * Indexed as [sideIndex(side)][side][i], so side 0 reads {500, 501} and side 1 reads {510,
	 * 511}. i is the keeper sheet index 0 or 1 and selects keeperSheetSizes[i % 2].
	 */
	private final int[][][] keeperImageIds = {{{500, 501}, {}}, {{}, {510, 511}}};
	/**
	 * The length of its first row sets the last dimension of stateImages.
	 */
	private final int[][][] altFrameIds = {{{0}}};
	/**
	 * playerImages and keeperImages are indexed [side][light][sheet], where light comes from a
	 * piece's pickFrame(3). Slots with light 1 are left null by the loaders.
	 */
	private Sprite[][][] playerImages, bonusImages, keeperImages;
	private Sprite[][][][] stateImages;
	/**
	 * One entry per player sheet: columns, rows, and their product (8 × 4 = 32). The first two go
	 * to loadSprite; the third goes to Indicator and setType.
	 */
	private final int[][] playerSheetSizes = {{8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32},
									{8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}};
	/**
	 * Keeper sheets are 8 columns by 2 rows, giving 16 frames.
	 */
	private final int[][] keeperSheetSizes = {{8, 2, 16}, {8, 2, 16}};
	public Board camera;
	/**
	 * Frame sequences picked by anchorIndex in updateSprite; 30 rows, indices 0–29. For example,
	 * index 8 is the eight-frame run 0–7, index 12 is the single frame 17, and index 21 runs
	 * frames 24–27.
	 */
	private final int[][] anchors = {
										{0}, {0, 1, 2, 3}, {4}, {5, 6, 7, 8}, {9, 10}, {11, 12, 13}, {14, 15, 16},
										{0, 1, 2, 3, 4}, {0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15},
										{0}, {17}, {18}, {19, 20, 21}, {0}, {0}, {0},
										{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15}, {16, 17, 18, 19, 20, 21, 22, 23},
										{24, 25, 26, 27}, {0}, {0}, {0}, {0}, {22},
										{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}
									};
	/**
	 * Row 0 holds sequences on keeper sheet 0 and row 1 holds sequences on sheet 1.
	 * updateKeeperSprite's second switch maps each keeper kind to one of them.
	 */
	private final int[][][] keeperAnchors = {
										{{0}, {1, 2}, {3, 4}, {5, 6, 7, 8}, {9}, {10, 11, 12}, {13, 14, 15}},
										{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}}
									};
	/**
	 * Row 0 is a single still frame; rows 1 and 2 are four-frame loops, chosen by the holder's
	 * facing or the ball's roll.
	 */
	private final int[][] ballAnchors = {
										{0},
										{0, 1, 2, 3},
										{4, 5, 6, 7},
										{8, 9, 10, 11}
									    };
	private final byte[][][] flagSets3 = {
									{
										{1, 1}, {1, 1}, {1, 1}, {2, 1}, {1, 1}
									},
									{
										{1, 1}, {1, 1}, {1, 1}, {2, 1}
									}
								};
	private final byte[] flagSets4 = 
		{
			  1, 28
		};
	private final String[][] imageNames = {
				{"401", "402"},
				{"403", "404"}
	};
	/**
	 * Element 0 is the camera x offset past which the left sideline sprites are drawn; in mode 0,
	 * initSprites raises it by 20.
	 */
	private byte[] scrollLimits = {50, 35};
	private final int[] flagSets5 = 
		{
			0, 0
		};
	private final int[] flagSets6 = 
		{
			0, 0
		};
	private final byte[] flagSets7 = 
		{
			12, 8
		};
	private final byte[] flagSets8 =
		{};
	private final byte[][] flagSets9 = {};
	private final byte[] flagSets10 = {};
	private final byte[][] flagSets11 = {};
	private byte[] scrollLimits0 = new byte[]{};
	private Sprite ballShadowImage;
	/**
	 * Slot layout: 0–19 players, 20–21 keepers, 22 ball. Loops throughout use length - 3 and
	 * length - 1 as these bounds.
	 */
	private Indicator[] pitchSprites;
	/**
	 * Same slot layout as pitchSprites. initSprites sets every slot to null, so paintSpritePair
	 * draws no second shadow for the keepers.
	 */
	private Indicator[] shadows;
	public final int[] pitchSize;
	private GameCanvas2 canvas;
	private BattleScreen game;
	/**
	 * Reset by initSprites and incremented once per unpaused update.
	 */
	private int frameCount = 0;
	/**
	 * Ball sheet is 4 columns by 2 rows, giving 8 frames.
	 */
	private final int[] ballSheetSize = new int[] {4, 2, 8};
	/**
	 * A fortieth of the pitch height, so the pitch shows 40 alternating stripes.
	 */
	private final int stripeHeight;
	private final int[] stripeColors;
	/**
	 * Reset at the start of each paint so the ball is drawn exactly once, at whichever depth test
	 * first lets it through.
	 */
	private boolean ballDrawn = false;
	private Sprite ballImage, goalSprite;
	private Sprite pieceShadowImage;
	/**
	 * Mode 0 widens the left scroll and sideline thresholds in initSprites, and in paint can
	 * restore a full-canvas clip.
	 */
	public byte mode = 0;
	private Sprite arrowImage = null;
	private Indicator originArrow = null;
	/**
	 * Logical positions of the origin and destination arrows. A null position hides that arrow;
	 * paint reports visibility through originOnScreen and destOnScreen.
	 */
	public int[] originPos = null;
	private Indicator destArrow = null;
	public int[] destPos = null;
	/**
	 * Four corner flags in the order top-left, top-right, bottom-left, bottom-right. drawGoalEnd
	 * picks the top pair or the bottom pair with i / 2.
	 */
	private Animation sidelineSprite = null, cornerFlags[] = new Animation[4];
	/**
	 * Percentages of the pitch height at which left sideline sprites go; drawBackground's loop
	 * runs once per entry.
	 */
	private final byte[] leftSidelineYPercents = new byte[] {};
	private byte leftSidelineGap = 65;
	private final byte[] cornerOffsets = new byte [] {15, 15};
	/**
	 * Element 0 is added to the pitch width to find where the right sideline sprite sits.
	 */
	private final byte[] rightSidelineOffsets = {0, 100};
	private int BATTLE_SIZE = 75;
	/**
	 * Rewritten on every paint: true only when that arrow's marker box overlaps the canvas.
	 */
	public boolean originOnScreen = false;
	public boolean destOnScreen = false;
	public int[] offsets;
	/**Create the scrollable pitch view.*/
	public Track(BattleScreen game, byte mode)
	{
		// Both the width and the height are divided by 15, so a 3600 × 6000 board gives a 240 ×
		// 400 pixel pitch with 10-pixel stripes.
		this.pitchSize = new int[] {BattleScreen.boardSize[0] / scale[0], BattleScreen.boardSize[1] / scale[2]};
		this.stripeHeight = this.pitchSize[1] / 40;
		this.stripeColors = new int[] {0x7CC601, 0x63AD00};
		canvas = game.canvas;
		this.game = game;
		this.mode = mode;
		// The camera starts centred on the canvas and gets this Track as its owner.
		this.camera = new Board(this, canvas.getWidth() / 2, canvas.getHeight() / 2);
		// Runs last because initSprites reads game, canvas, mode and pitchSize.
		this.initSprites();
	}
	public final int cameraOffset(int axis)
	{
		return this.camera.getOffset(axis);
	}
	/**
	 * True when the indicator shows the last frame of its current sequence; a one-frame sequence
	 * is always done, since frame 0 equals count - 1.
	 */
	public final boolean isAnimationDone(int id)
	{
		if(this.pitchSprites[id].frame == this.pitchSprites[id].getFrameCount() - 1)
			return true;
		return false;
	}
	/**
	 * Nulls the table rows, then releases the camera, goal, piece indicators, image arrays, ball
	 * and shadow sheets, arrows, sideline sprite and corner flags. Most of these are called on
	 * directly, so calling this before initSprites, or twice, reaches a null.
	 */
	public final void release()
	{
		for(int i = 0; i < this.playerImageIds.length; i++)
			this.playerImageIds[i] = null;
		for(int i = 0; i < this.keeperImageIds.length; i++)
			this.keeperImageIds[i] = null;
		for(int i = 0; i < this.playerSheetSizes.length; i++)
			this.playerSheetSizes[i] = null;
		for(int i = 0; i < this.emptyRows.length; i++)
			this.emptyRows[i] = null;
		for(int i = 0; i < this.anchors.length; i++)
			this.anchors[i] = null;
		for(int i = 0; i < this.keeperAnchors.length; i++)
		{
			for(int j = 0; j < this.keeperAnchors[i].length; j++)
				this.keeperAnchors[i][j] = null;
			this.keeperAnchors[i] = null;
		}
		for(int i = 0; i < this.ballAnchors.length; i++)
			this.ballAnchors[i] = null;
		this.canvas = null;
		this.game = null;
		this.camera.release();
		this.camera = null;
		this.goalSprite.release();
		this.goalSprite = null;
		for(int i = 0; i < this.pitchSprites.length; i++)
		{
			this.pitchSprites[i].release();
			this.pitchSprites[i] = null;
		}
		this.pitchSprites = null;
		GameCanvas2.releaseArray(this.bonusImages);
		this.bonusImages = null;
		GameCanvas2.releaseArray(this.playerImages);
		this.playerImages = null;
		GameCanvas2.releaseArray(this.stateImages);
		this.stateImages = null;
		GameCanvas2.releaseArray(this.keeperImages);
		this.keeperImages = null;
		this.ballImage.release();
		this.ballImage = null;
		this.pieceShadowImage.release();
		this.pieceShadowImage = null;
		this.ballShadowImage.release();
		this.ballShadowImage = null;
		for(int i = 0; i < this.imageNames.length; i++)
			this.imageNames[i] = null;
		this.originPos = this.destPos = null;
		this.originArrow.release();
		this.originArrow = null;
		this.destArrow.release();
		this.destArrow = null;
		this.sidelineSprite.release();
		this.sidelineSprite = null;
		for(int i = 0; i < this.cornerFlags.length; i++)
		{
			this.cornerFlags[i].release();
			this.cornerFlags[i] = null;
		}
	}
	/**Load images and create an indicator for each player, keeper, the ball and the arrows.*/
	public final void initSprites()
	{
		// Each call in mode 0 adds 20 again to the left scroll limit, the sideline gap and
		// BATTLE_SIZE.
		if(this.mode == 0)
		{
			this.scrollLimits[0] += 20;
			this.leftSidelineGap += 20;
			this.BATTLE_SIZE += 20;
		}
		this.frameCount = 0;
		// Images must exist before the indicators are built, because the constructors below read
		// playerImages, keeperImages and ballImage.
		this.loadImages();
		this.pitchSprites = new Indicator[23];//The 20 players, the two keepers and the ball.
		// setState gets rising values between steps (55 to 75 in loadImages, then 80 to 90 here).
		this.game.setState(80);
		this.shadows = new Indicator[23];
		for(int i = 0; i < this.pitchSprites.length - 3; i++)
			this.shadows[i] = null;
		for(int i = this.pitchSprites.length - 3; i < this.pitchSprites.length - 1; i++)
			this.shadows[i] = null;
		for(int i = 0; i < this.pitchSprites.length - 3; i++)//players
		{
			// Every player starts on sheet 0 of its side and light, with a 32-frame count and
			// anchors[0], a single still frame. updateSprite replaces this on the first update.
			this.pitchSprites[i] = new Indicator(this.playerImages[this.game.pieces[i].side][this.game.pieces[i].pickFrame(3)][0], this.playerSheetSizes[0][2], (byte)0, (byte)0, this.pieceShadowImage);
			this.pitchSprites[i].setSequence(this.anchors[0]);
			this.pitchSprites[i].setDirection((byte)1);
			this.pitchSprites[i].shadow = this.shadows[i];
		}
		this.game.setState(85);
		for(int i = this.pitchSprites.length - 3; i < this.pitchSprites.length - 1; i++)//keepers
		{
			// Slot 20 gives i % 2 = 0 and uses marker 0; slot 21 uses marker 1. Keepers start on
			// layer 1, above layer-0 players.
			this.pitchSprites[i] = new Indicator(this.keeperImages[i % 2][this.game.getMarker(i % 2).pickFrame(3)][0], this.keeperSheetSizes[0][2], (byte)0, (byte)0, this.pieceShadowImage);
			this.pitchSprites[i].setSequence(this.keeperAnchors[0][0]);
			this.pitchSprites[i].setDirection((byte)1);
			this.pitchSprites[i].setLayer((byte)1);
			this.pitchSprites[i].shadow = this.shadows[i];
		}
		this.pitchSprites[this.pitchSprites.length - 1] = new Indicator(this.ballImage, this.ballSheetSize[2], (byte)0, (byte)0, this.ballShadowImage);//Ball.
		this.pitchSprites[this.pitchSprites.length - 1].setDirection((byte)1);
		this.pitchSprites[this.pitchSprites.length - 1].setSequence(this.ballAnchors[0]);
		// paint uses the two arrow indicators only to hold positions; it draws filled triangles at
		// them rather than the indicators themselves.
		this.originArrow = new Indicator(this.arrowImage, 6, (byte)0, (byte)0, null);
		this.originArrow.setSequence(new int[] {0});
		this.destArrow = new Indicator(this.arrowImage, 6, (byte)0, (byte)0, null);
		this.destArrow.setSequence(new int[] {3});
		this.game.setState(90);
		// Each flag gets its own Animation from sheet 450, placed at one pitch corner in pixel
		// coordinates.
		for(int i = 0; i < this.cornerFlags.length; i++)
			this.cornerFlags[i] = new Animation("450", (byte)7, (byte)0, false, true);
		this.cornerFlags[0].setPosition(0, 0);
		this.cornerFlags[1].setPosition(this.pitchSize[0], 0);
		this.cornerFlags[2].setPosition(0, this.pitchSize[1]);
		this.cornerFlags[3].setPosition(this.pitchSize[0], this.pitchSize[1]);
		this.sidelineSprite = new Animation("450", (byte)13, (byte)2, true, true);
	}
	/**Update sprites according to their game state.*/
	public final void update()
	{
		if(!this.game.paused)
		{
		    this.frameCount++;
		    this.camera.update();
			for(int i = 0; i < this.pitchSprites.length - 3; i++)
			{
				// For kinds 3, 19 and 28, the check reads the frame left by the previous update.
				// releaseShot fires once the last frame of a sequence longer than one frame is
				// reached.
				if(this.game.pieces[i].getKind() == 3 || this.game.pieces[i].getKind() == 19 || this.game.pieces[i].getKind() == 28)
				{
					if(this.pitchSprites[i].frame == this.pitchSprites[i].getFrameCount() - 1 && this.pitchSprites[i].getFrameCount() - 1 != 0)
					{
						game.releaseShot(i);
					}
				}
				this.updateSprite(i);
				this.pitchSprites[i].update();
			}

			// Keeper slots 20 and 21 pair with markers 0 and 1.
			for(int i = 0; i < 2; i++)//One keeper per side.
			{
				int j = i + 20;
				this.updateKeeperSprite(j, i, this.game.getMarker(i).kind, this.game.getMarker(i).facing);
				// Axis 0 is screen x centred on the piece; axis 1 is the scaled height; axis 2 is
				// the screen depth of the sprite's top, found by subtracting the sprite height so
				// its feet sit on the ground point.
				this.pitchSprites[j].setAxis(0, this.scaleAxis(0, this.game.getMarker(i).position) - this.pitchSprites[j].getWidth() / 2 - this.camera.getOffset(0));
				this.pitchSprites[j].setAxis(1, this.scaleAxis(1, this.game.getMarker(i).position));
			    this.pitchSprites[j].setAxis(2, this.scaleAxis(2, this.game.getMarker(i).position) - this.pitchSprites[j].getHeight() - this.camera.getOffset(1));
				this.pitchSprites[j].update();
			}
			// The ball's animation step happens inside updateBallSprite and only in its moving
			// branches, so still frames never advance.
			this.updateBallSprite(this.pitchSprites.length - 1);
		}
	}
	/**Update a keeper sprite. Select a new image when its kind changes.*/
	private void updateKeeperSprite(int id, int side, byte keeperKind, byte keeperFacing)
	{
		if(keeperKind != this.pitchSprites[id].type)
		{
			int sheetIndex = 0;
			boolean spriteFlip = false;
			// Kinds 3, 4 and 9 use sheet 1 flipped, and 5, 6 and 10 use it unflipped. Kind 7 is
			// sheet 0 flipped. Any other kind keeps sheet 0 unflipped.
			switch(keeperKind)
			{
			case 0:
			case 1:
			case 2:
			case 8:
			case 11:
			case 12:
				sheetIndex = 0;
				spriteFlip = false;
				break;
			case 3:
			case 4:
			case 9:
				sheetIndex = 1;
				spriteFlip = true;
				break;
			case 5:
			case 6:
			case 10:
				sheetIndex = 1;
				spriteFlip = false;
				break;
			case 7:
				sheetIndex = 0;
				spriteFlip = true;
				break;
			default:
				break;
			}
			// The image comes from keeperImages[side][light][sheetIndex]; both keeper sheets
			// report 16 frames.
			this.pitchSprites[id].setType(keeperKind, keeperFacing, this.keeperImages[side][this.game.getMarker(side).pickFrame(3)][sheetIndex], this.keeperSheetSizes[sheetIndex][2], spriteFlip);
	
			// A kind missing from this switch keeps the previous sequence while taking the new
			// image.
			switch(keeperKind)
			{
			case 0:
				this.pitchSprites[id].setSequence(this.keeperAnchors[0][0]);
				break;
			case 1:
				this.pitchSprites[id].setSequence(this.keeperAnchors[0][1]);
				break;
			case 2:
				this.pitchSprites[id].setSequence(this.keeperAnchors[0][2]);
				break;
			case 3:
			case 5:
				this.pitchSprites[id].setSequence(this.keeperAnchors[1][0]);
				break;
			case 4:
			case 6:
				this.pitchSprites[id].setSequence(this.keeperAnchors[1][1]);
				break;
			case 7:
				this.pitchSprites[id].setSequence(this.keeperAnchors[0][4]);
				break;
			case 8:
				this.pitchSprites[id].setSequence(this.keeperAnchors[0][3]);
				break;
			case 9:
			case 10:
				this.pitchSprites[id].setSequence(this.keeperAnchors[1][2]);
				break;
			case 11:
				this.pitchSprites[id].setSequence(this.keeperAnchors[0][6]);
				break;
			case 12:
				this.pitchSprites[id].setSequence(this.keeperAnchors[0][5]);
				break;
			default:
				break;
			}
			// Only kind 8 is drawn on layer 0; every other kind sits on layer 1.
			if(keeperKind == 8)
				this.pitchSprites[id].setLayer((byte)0);
			else
				this.pitchSprites[id].setLayer((byte)1);
		}
	}
	/**Update the ball sprite.*/
	private void updateBallSprite(int id)
	{
		// Positioned like the pieces: x centred, height raw, depth raised by the sprite height.
		this.pitchSprites[id].setAxis(0, this.scaleAxis(0, this.game.ball.position) - this.camera.getOffset(0) - this.pitchSprites[id].getWidth() /2);
		this.pitchSprites[id].setAxis(1, this.scaleAxis(1, this.game.ball.position));
	    this.pitchSprites[id].setAxis(2, this.scaleAxis(2, this.game.ball.position) - this.camera.getOffset(1) - this.pitchSprites[id].getHeight());
		// The tests run in order. An active ball with no flight frames left shows the still frame
		// first, whatever its mode.
		if(this.game.ball.active && this.game.ballFlight.framesLeft <= 0)
		{
			this.pitchSprites[id].setSequence(this.ballAnchors[0]);
			this.pitchSprites[id].setFrame(0);
			return;
		}
		else if(this.game.ball.mode == 6 && this.game.ball.holderAction != 0 && this.game.ball.holderAction != 13
						&& this.game.ball.holderAction != 17 && this.game.ball.holderAction != 10)
		{
			switch(this.game.pieces[this.game.ball.index].facing)
			{
			case 3:
			case 2:
					this.pitchSprites[id].setSequence(this.ballAnchors[2]);
						break;
			default:
					this.pitchSprites[id].setSequence(this.ballAnchors[1]);
						break;
			}
			switch(this.game.pieces[this.game.ball.index].facing)
			{
			case 3:
			case 0:
			case 7:
			case 4:
				this.pitchSprites[id].update();
				break;
			default:
				this.pitchSprites[id].stepBack();
				break;
			}
			return;
		}
		else if(this.game.ball.mode == 0 || this.game.ball.mode == 6 || this.game.ball.mode == 8 || this.game.ball.mode == 9
						|| this.game.ball.mode == 3 || this.game.ball.mode == 4 || this.game.ball.mode == 5)
		{
			this.pitchSprites[id].setSequence(this.ballAnchors[0]);
			this.pitchSprites[id].setFrame(0);
			return;
		}
		// Any other mode rolls on loop 1, forward or backward according to the indicator's
		// pieceState.
		this.pitchSprites[id].setSequence(this.ballAnchors[1]);
		switch(this.pitchSprites[id].pieceState)
		{
		case 3:
		case 0:
		case 7:
		case 4:
			this.pitchSprites[id].update();
			break;
		default:
			this.pitchSprites[id].stepBack();
			break;
		}
	}
	/**Update a player's sprite. Select a new image when its kind or facing changes.*/
	private void updateSprite(int id)
	{
		int sheetIndex = 1;
		int anchorIndex = 0;
		boolean spriteFlip = false;
		this.pitchSprites[id].setLayer((byte)0);
		// A turn shows for one update only: syncLastFacing below makes the next call take the else
		// branch. For example, last facing 3 to facing 0 gives a flip, sheet 2 and anchor 12, the
		// single frame 17.
		if(this.game.pieces[id].getLastFacing() != this.game.pieces[id].facing && this.game.pieces[id].getKind() == 1)
		{
			//Turning.
			switch(this.game.pieces[id].getLastFacing())
			{
			case 0: anchorIndex = 12; break;
			case 1: anchorIndex = 13; break;
			case 3: spriteFlip = true;
				//Falls through.
			case 2:
				if(this.game.pieces[id].facing == 0)
					anchorIndex = 12;
				else
					anchorIndex = 13;
				break;
			default:
				break;
			}
			sheetIndex = 2;
			this.game.pieces[id].syncLastFacing();
		}
		else
		{
			// Facings 2 and 3 share sheet 2; facing 3 is mirrored by the flip test when setType is
			// called.
			switch(this.game.pieces[id].facing)
			{
			case 0: sheetIndex = 0; break;
			case 1: sheetIndex = 1; break;
			case 2:
			case 3: sheetIndex = 2; break;
			default: break;
			}
			switch(this.game.pieces[id].getKind())
			{
			case 0:
			case 13:
				switch(this.game.pieces[id].facing)
				{
				case 0:
				case 1: anchorIndex = 0; break;
				case 2:
				case 3: anchorIndex = 26; break;
				default: break;
				}
				break;
			case 1:
				switch(this.game.pieces[id].facing)
				{
				case 0:
				case 1: anchorIndex = 1; break;
				case 2: anchorIndex = 3; break;
				case 3: spriteFlip = true; anchorIndex = 3; break;
				default: break;
				}
				break;
			case 2: anchorIndex = 4; break;
			case 3:
			case 19:
				this.pitchSprites[id].setLayer((byte)1);
				// The sheet is chosen by slot rather than by side: pieces 0–9 use sheet 3 and
				// pieces 10–19 use sheet 4.
				if(id <= 9)
					sheetIndex = 3;
				else
					sheetIndex = 4;
				anchorIndex = 7;
				break;
			case 4:
				this.pitchSprites[id].setLayer((byte)1);
				if(id <= 9)
					sheetIndex = 3;
				else
					sheetIndex = 4;
				anchorIndex = 8;
				break;
			case 5: case 6: case 7: case 9: case 11:
				this.pitchSprites[id].setLayer((byte)1);
				if(this.game.pieces[id].facing != 3 && this.game.pieces[id].facing != 2)
				{
					// Facing 0 gives sheet 3 and facing 1 gives sheet 4; the min keeps the index
					// at 4 or below.
					sheetIndex = Math.min(sheetIndex + 3, 4);
					anchorIndex = 9;
				}
				else
				{
					sheetIndex = 7;
					anchorIndex = 21;
				}
				break;
			case 10:
			case 17:
				switch(this.game.pieces[id].facing)
				{
				case 0:
				case 1: anchorIndex = 0; break;
				case 2:
				case 3: anchorIndex = 2; break;
				default: break;
				}
				break;
			case 15:
				this.pitchSprites[id].setLayer((byte)1);
				anchorIndex = 5;
				break;
			case 16:
				this.pitchSprites[id].setLayer((byte)1);
				anchorIndex = 6;
				break;
			case 20:
				this.pitchSprites[id].setLayer((byte)1);
				sheetIndex = 5;
				anchorIndex = 9;
				break;
			case 22:
				anchorIndex = 10;
				this.pitchSprites[id].setLayer((byte)1);
				// For facings 2 and 3 it uses sheet 0 and sets last facing to 0, so a later kind-1
				// update compares against 0.
				if(this.game.pieces[id].facing != 3 && this.game.pieces[id].facing != 2)
					sheetIndex = 1;
				else
				{
					sheetIndex = 0;
					this.game.pieces[id].setLastFacing((byte) 0);
				}
				break;
			case 23:
				this.pitchSprites[id].setLayer((byte)1);
				sheetIndex = 5;
				anchorIndex = 9;
				spriteFlip = true;
				break;
			case 24:
				this.pitchSprites[id].setLayer((byte)1);
				sheetIndex = 5;
				anchorIndex = 14;
				spriteFlip = true;
				break;
			case 25:
				this.pitchSprites[id].setLayer((byte)1);
				sheetIndex = 5;
				anchorIndex = 14;
				break;
			case 26:
				this.pitchSprites[id].setLayer((byte)1);
				sheetIndex = 8;
				if(this.game.pieces[id].facing == 1)
					anchorIndex = 19;
				else if(this.game.pieces[id].facing == 0)
					anchorIndex = 18;
				else
					anchorIndex = 20;
				break;
			case 27:
				this.pitchSprites[id].setLayer((byte)1);
				sheetIndex = 7;
				anchorIndex = 27;
				if(this.game.pieces[id].facing == 1)
					spriteFlip = true;
				break;
			case 28:
				this.pitchSprites[id].setLayer((byte)1);
				sheetIndex = 6;
				anchorIndex = 28;
				break;
			case 29:
				anchorIndex = 29;
				this.pitchSprites[id].setLayer((byte)1);
				if(this.game.pieces[id].facing == 0)
					sheetIndex = 10;
				else
					sheetIndex = 9;
				break;
			default:
				break;
			}
		}
		// Kinds 20 and 25 are never mirrored, even when facing 3; all other kinds mirror when
		// facing 3 or when the switches asked for a flip.
		switch(this.game.pieces[id].getKind())
		{
		case 20:
		case 25:
			this.pitchSprites[id].setType(this.game.pieces[id].getKind(), this.game.pieces[id].facing, this.playerImages[this.game.pieces[id].side][this.game.pieces[id].pickFrame(3)][sheetIndex], this.playerSheetSizes[sheetIndex][2], false);
			break;
		default:
			this.pitchSprites[id].setType(this.game.pieces[id].getKind(), this.game.pieces[id].facing, this.playerImages[this.game.pieces[id].side][this.game.pieces[id].pickFrame(3)][sheetIndex], this.playerSheetSizes[sheetIndex][2], this.game.pieces[id].facing == 3 | spriteFlip);
			break;
		}
		this.pitchSprites[id].setSequence(this.anchors[anchorIndex]);
		this.pitchSprites[id].setAxis(0, this.scaleAxis(0, this.game.pieces[id].position) - this.pitchSprites[id].getWidth() / 2 - this.camera.getOffset(0));
		this.pitchSprites[id].setAxis(1, this.scaleAxis(1, this.game.pieces[id].position));
	    this.pitchSprites[id].setAxis(2, this.scaleAxis(2, this.game.pieces[id].position) - this.pitchSprites[id].getHeight() - this.camera.getOffset(1));
		// Kind 1 has its frame reset on every update.
		if(this.game.pieces[id].getKind() == 1)
			this.pitchSprites[id].resetFrame();
	}
	/**Scale logical coordinates down to screen ones.*/
	public final int[] toScreenCoords(int[] vector)
	{
		// Integer division truncates toward zero, so {100, 0, -20} becomes {6, 0, -1}.
		return new int[] {vector[0] / Track.scale[0], vector[1] / Track.scale[1], vector[2] / Track.scale[2]};
	}
	/**Scale one logical coordinate down to a screen one.*/
	public final int scaleAxis(int axis, int[] vector)
	{
		return vector[axis] / Track.scale[axis];
	}
	/**Draw the field, the pieces and the markers.*/
	public final void paint(Graphics g)
	{
        // All shadows are drawn before any body so no shadow covers a piece. The ball is drawn
        // before the first piece in game.order whose depth exceeds its own, which yields
        // back-to-front drawing when order runs from far to near.
        this.drawBackground(g);
        this.drawPitchLines(g);

    	this.ballDrawn = false;

        //Keepers.
        this.paintShadow(g, this.pitchSprites[this.pitchSprites.length - 2]);
        this.paintShadow(g, this.pitchSprites[this.pitchSprites.length - 3]);

        for(int i = 0; i < this.game.order.length; i++)
        	this.paintShadow(g, this.pitchSprites[this.game.order[i]]);

        //Ball.
        this.paintShadow(g, this.pitchSprites[this.pitchSprites.length - 1]);

		// Ball depth is compared with marker 1 before the players, and with marker 0 after them.
		// The keepers themselves are drawn after all players.
		if(this.game.ball.position[2] < this.game.getMarker(1).position[2])
		{
			this.pitchSprites[this.pitchSprites.length - 1].paint(g, false);
			this.ballDrawn = true;
		}

        for(int i = 0; i < this.game.order.length; i++)
        {
        	if(!this.ballDrawn && this.game.ball.position[2] < this.game.pieces[this.game.order[i]].position[2])
        	{
        		this.pitchSprites[this.pitchSprites.length - 1].paint(g, false);
        		this.ballDrawn = true;
        	}

        	this.paintSpritePair(g, this.pitchSprites[this.game.order[i]], null);
        }
        // In mode 0, with kickerIndex 25 and the camera scrolled left of the pitch, the clip is
        // reset to the whole canvas before the rest is drawn.
        if(this.mode == 0)
        {
        	if(this.game.kickerIndex == 25 && this.camera.getOffset(0) < 0)
        		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }

		if(!this.ballDrawn && this.game.ball.position[2] <= this.game.getMarker(0).position[2])
		{
			this.pitchSprites[this.pitchSprites.length - 1].paint(g, false);
			this.ballDrawn = true;
		}

        //Keepers.
        this.paintSpritePair(g, this.pitchSprites[this.pitchSprites.length - 2], this.shadows[this.pitchSprites.length - 2]);
        this.paintSpritePair(g, this.pitchSprites[this.pitchSprites.length - 3], this.shadows[this.pitchSprites.length - 3]);

        // Marker boxes are 10 × 10 starting at arrow x + 5 and depth minus height. For coords
        // {100, 0, 200} with zero offsets, axes are 90, 55 and 190, so the triangle points down to
        // (100, 145) from a base at 95–105, y 135.
        this.originOnScreen = false;
        if(this.originPos != null)
		{
            int[] coords = this.toScreenCoords(this.originPos);
            this.originArrow.setAxis(0, coords[0] - 10 - this.camera.getOffset(0));
            this.originArrow.setAxis(1, coords[1] + 55);
            this.originArrow.setAxis(2, coords[2] - 10 - this.camera.getOffset(1));
            if(this.intersectsScreen(this.originArrow.getAxis(0) + 5, this.originArrow.getAxis(2) - this.originArrow.getAxis(1), 10, 10))
            {
            	this.originOnScreen = true;
	            g.setColor(0xFF6121);
	            g.fillTriangle(this.originArrow.getAxis(0) + 10, this.originArrow.getAxis(2) - this.originArrow.getAxis(1) + 10, this.originArrow.getAxis(0) + 5, this.originArrow.getAxis(2) - this.originArrow.getAxis(1), this.originArrow.getAxis(0) + 15, this.originArrow.getAxis(2) - this.originArrow.getAxis(1));
            }
        }
        this.destOnScreen = false;
        if(this.destPos != null)
		{
            int[] coords = this.toScreenCoords(this.destPos);
            this.destArrow.setAxis(0, coords[0] - 10 - this.camera.getOffset(0));
            this.destArrow.setAxis(1, coords[1] + 55);
            this.destArrow.setAxis(2, coords[2] - 10 - this.camera.getOffset(1));
            if(this.intersectsScreen(this.destArrow.getAxis(0) + 5, this.destArrow.getAxis(2) - this.destArrow.getAxis(1), 10, 10))
            {
            	this.destOnScreen = true;
            	g.setColor(0x29ECFF);
	            g.fillTriangle(this.destArrow.getAxis(0) + 10, this.destArrow.getAxis(2) - this.destArrow.getAxis(1) + 10, this.destArrow.getAxis(0) + 5, this.destArrow.getAxis(2) - this.destArrow.getAxis(1), this.destArrow.getAxis(0) + 15, this.destArrow.getAxis(2) - this.destArrow.getAxis(1));
            }
        }
        // Reached when the ball lies in front of every piece and keeper.
        if(!this.ballDrawn)//Draw only once.
        	this.pitchSprites[this.pitchSprites.length - 1].paint(g, false);
        // The bottom goal end is drawn last so it covers pieces near the bottom line; the top end
        // is drawn with the background, beneath them.
        this.drawBottomGoalEnd(g);
	}
	/**
	 * Finds the first stripe row at the top of the screen; only row % 2 matters. With stripe
	 * height 10 and offset 25, row is 2 and y is -5. With offset -25, y starts at 25 and steps up
	 * to -5; the row count rises each step, which keeps parity the same as counting down.
	 */
	private void drawBackground(Graphics g)
	{
		//Stripes.
		int row = Math.max(this.camera.getOffset(1) / this.stripeHeight, 0);
		int y = row * this.stripeHeight - this.camera.getOffset(1);
		while(y > 0)
		{
			y -= this.stripeHeight;
			row++;
		}
		while(y < this.canvas.getHeight())
		{
			g.setColor(this.stripeColors[row % 2]);
			this.fillClippedRect(g, 0, y, this.canvas.getWidth(), this.stripeHeight);
			y += this.stripeHeight;
			row++;
		}

		// The top goal end is drawn here, under the pieces, only while the camera shows space
		// above the pitch.
		if(this.camera.getOffset(1) < 0)
			this.drawGoalEnd(g, true);
		
		if(this.hasSidelineSprites())
		{
			// forceDraw is set only while the sideline sprites are drawn here and cleared
			// afterwards.
			this.sidelineSprite.forceDraw = true;
			if(this.camera.getOffset(0) < -this.scrollLimits[0])
			{
				for(int i = 0; i < this.leftSidelineYPercents.length; i++)
				{
					this.sidelineSprite.play((byte) (14 + i % 2), (byte)0, (byte)2);
					// The y value is that entry's percentage of the pitch height, so 50 places the
					// sprite's foot at mid-pitch.
					if(this.intersectsScreen(-this.leftSidelineGap - this.camera.getOffset(0), this.pitchSize[1] * this.leftSidelineYPercents[i] / 100 - this.sidelineSprite.getHeight() - this.camera.getOffset(1), this.sidelineSprite.getWidth(), this.sidelineSprite.getHeight()))
					{
						this.sidelineSprite.setPosition(-this.leftSidelineGap - this.sidelineSprite.getWidth(), this.pitchSize[1] * this.leftSidelineYPercents[i] / 100);
						this.sidelineSprite.draw(g, -this.camera.getOffset(0), -this.camera.getOffset(1));
					}
				}
			}
			if(this.camera.getOffset(0) > this.pitchSize[0] + this.rightSidelineOffsets[0] - this.canvas.getWidth())
			{
				this.sidelineSprite.play((byte)12, (byte)0, (byte)2);
				this.sidelineSprite.setPosition(this.pitchSize[0] + this.rightSidelineOffsets[0] - this.sidelineSprite.getWidth(), this.pitchSize[1] / 2);
				this.sidelineSprite.draw(g, -this.camera.getOffset(0), -this.camera.getOffset(1));
			}
			this.sidelineSprite.forceDraw = false;
		}
	}
	/**
	 * Every line is 3 pixels thick and drawn through fillClippedRect, which trims it to the
	 * canvas. On a 240 × 400 pitch, the small boxes span x 90–150 and are 20 deep, and the large
	 * boxes span 54–186 and are 60 deep.
	 */
	private void drawPitchLines(Graphics g)
	{
		//Walls.
		g.setColor(0xFFFFFF);
		fillClippedRect(g, -this.camera.getOffset(0), -this.camera.getOffset(1), 3, this.pitchSize[1]);
		fillClippedRect(g, this.pitchSize[0] - 3 - this.camera.getOffset(0), -this.camera.getOffset(1), 3, this.pitchSize[1]);
		fillClippedRect(g, -this.camera.getOffset(0), -this.camera.getOffset(1), this.pitchSize[0], 3);
		fillClippedRect(g, -this.camera.getOffset(0), this.pitchSize[1] - 3 - this.camera.getOffset(1), this.pitchSize[0], 3);

		//Middle line.
		fillClippedRect(g, -this.camera.getOffset(0), this.pitchSize[1] / 2 - 1 - this.camera.getOffset(1), this.pitchSize[0], 3);
		//Square outlines.
		drawBracket(g, this.pitchSize[0] * 3 / 8, this.pitchSize[0] * 5 / 8, 1, this.pitchSize[1] / 20 - 1, this.pitchSize[0] / 4, this.pitchSize[1] / 20);
		drawBracket(g, this.pitchSize[0] * 3 / 8, this.pitchSize[0] * 5 / 8, this.pitchSize[1] - this.pitchSize[1] / 20 - 1, this.pitchSize[1] - this.pitchSize[1] / 20 - 1, this.pitchSize[0] / 4, this.pitchSize[1] / 20);

		drawBracket(g, this.pitchSize[0] * 9 / 40, this.pitchSize[0] * 31 / 40, 1, this.pitchSize[1] * 3 / 20 - 1, this.pitchSize[0] * 11 / 20, this.pitchSize[1] * 3 / 20);
		drawBracket(g, this.pitchSize[0] * 9 / 40, this.pitchSize[0] * 31 / 40, this.pitchSize[1] - this.pitchSize[1] * 3 / 20 - 1, this.pitchSize[1] - this.pitchSize[1] * 3 / 20 - 1, this.pitchSize[0] * 11 / 20, this.pitchSize[1] * 3 / 20);
		//Arcs in front of the large squares.
		if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.pitchSize[0] * 3 / 8 - 1 && this.camera.getOffset(0) < this.pitchSize[0] * 5 / 8 + 1)
		{
			if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.pitchSize[1] * 9 / 60 - 1 && this.camera.getOffset(1) < this.pitchSize[1] * 11 / 60 + 1)
			for(int i = -1; i < 1; i++)
	            g.drawArc(this.pitchSize[0] / 2 - this.pitchSize[0] / 8 - this.camera.getOffset(0), this.pitchSize[1] / 60 - this.camera.getOffset(1) - i, this.pitchSize[0] / 8 * 2, this.pitchSize[1] / 12 * 2, 217, 106);
			else if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.pitchSize[1] * 49 / 60 - 1 && this.camera.getOffset(1) < this.pitchSize[1] * 51 / 60 + 1)
			for(int i = -1; i < 1; i++)
	            g.drawArc(this.pitchSize[0] / 2 - this.pitchSize[0] / 8 - this.camera.getOffset(0) - i, this.pitchSize[1] * 49 / 60 - this.camera.getOffset(1) - i, (this.pitchSize[0] / 8 + i) * 2, (this.pitchSize[1] / 12 + i) * 2, 37, 106);
        }
        //Spots.
		if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.pitchSize[0] / 2 - 3 && this.camera.getOffset(0) < this.pitchSize[0] / 2 + 3)
		{
			if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.pitchSize[1] / 10 - 3 && this.camera.getOffset(1) < this.pitchSize[1] / 10 + 3)
				g.fillArc(this.pitchSize[0] / 2 - 3 - this.camera.getOffset(0), this.pitchSize[1] / 10 - 3 - this.camera.getOffset(1), 6, 6, 0, 360);
			if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.pitchSize[1] * 9 / 10 - 3 && this.camera.getOffset(1) < this.pitchSize[1] * 9 / 10 + 3)
				g.fillArc(this.pitchSize[0] / 2 - 3 - this.camera.getOffset(0), this.pitchSize[1] * 9 / 10 - 3 - this.camera.getOffset(1), 6, 6, 0, 360);
        }
        //Center circle.
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.pitchSize[1] / 2 - this.pitchSize[1] / 12 - 1 && this.camera.getOffset(1) < this.pitchSize[1] / 2 + this.pitchSize[1] / 12 + 1)
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.pitchSize[0] / 2 - this.pitchSize[0] / 8 - 1 && this.camera.getOffset(0) < this.pitchSize[0] / 2 + this.pitchSize[0] / 8 + 1)
				for(int i = 0; i < 3; i++)
	        	{
					g.drawArc(this.pitchSize[0] / 2 - this.pitchSize[0] / 8 - this.camera.getOffset(0) - i, this.pitchSize[1] / 2 - this.pitchSize[1] / 12 - this.camera.getOffset(1) - i, (this.pitchSize[0] / 8 + i) * 2, (this.pitchSize[1] / 12 + i) * 2, 0, 360);
	        	}
        //Field corners.
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= 0 && this.camera.getOffset(1) < this.pitchSize[1] / 90 + 1)
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= 0 && this.camera.getOffset(0) < this.pitchSize[0] / 60 + 1)
        		for(int i = 0; i < 3; i++)
            g.drawArc(0 - this.pitchSize[0] / 60 - this.camera.getOffset(0) - i + 1, 0 - this.pitchSize[1] / 90 - this.camera.getOffset(1) - i + 1, (this.pitchSize[0] / 60 + i) * 2, (this.pitchSize[1] / 90 + i) * 2, 270, 90);
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= 0 && this.camera.getOffset(1) < this.pitchSize[1] / 90 + 1)
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.pitchSize[0] - this.pitchSize[0] / 60 - 1 && this.camera.getOffset(0) < this.pitchSize[0])
        		for(int i = 0; i < 3; i++)
            g.drawArc(this.pitchSize[0] - this.pitchSize[0] / 60 - this.camera.getOffset(0) - i - 1, 0 - this.pitchSize[1] / 90 - this.camera.getOffset(1) - i + 1, (this.pitchSize[0] / 60 + i) * 2, (this.pitchSize[1] / 90 + i) * 2, 180, 90);
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.pitchSize[1] - this.pitchSize[1] / 90 - 1 && this.camera.getOffset(1) < this.pitchSize[1])
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.pitchSize[0] - this.pitchSize[0] / 60 - 1 && this.camera.getOffset(0) < this.pitchSize[0])
        		for(int i = 0; i < 3; i++)
            g.drawArc(this.pitchSize[0] - this.pitchSize[0] / 60 - this.camera.getOffset(0) - i - 1, this.pitchSize[1] - this.pitchSize[1] / 90 - this.camera.getOffset(1) - i - 1, (this.pitchSize[0] / 60 + i) * 2, (this.pitchSize[1] / 90 + i) * 2, 90, 90);
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.pitchSize[1] - this.pitchSize[1] / 90 - 1 && this.camera.getOffset(1) < this.pitchSize[1])
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= 0 && this.camera.getOffset(0) < this.pitchSize[0] / 60 + 1)
        		for(int i = 0; i < 3; i++)
            g.drawArc(0 - this.pitchSize[0] / 60 - this.camera.getOffset(0) - i + 1, this.pitchSize[1] - this.pitchSize[1] / 90 - this.camera.getOffset(1) - i - 1, (this.pitchSize[0] / 60 + i) * 2, (this.pitchSize[1] / 90 + i) * 2, 0, 90);
	}
	private void drawBottomGoalEnd(Graphics g)
	{
		// Drawn once the visible area reaches within 45 pixels of the bottom line.
		if(this.camera.getOffset(1) + this.canvas.getHeight() > this.pitchSize[1] - 45)
			this.drawGoalEnd(g, false);
	}
	private void drawGoalEnd(Graphics g, boolean top)//Goal and corner flags of the top or bottom end.
	{
		int endLineY;
		if(top)
			endLineY = 0;
		else
			endLineY = this.pitchSize[1];
		int heightAboveLine;
		if(top)
			heightAboveLine = this.goalSprite.height;
		else
			heightAboveLine = 45;
		int goalY = endLineY - heightAboveLine - this.camera.getOffset(1);

		if(intersectsScreen((this.pitchSize[0] - this.goalSprite.width) / 2 - this.camera.getOffset(0), goalY, this.goalSprite.width, this.goalSprite.height))
		{
			this.goalSprite.setFrame(top? 0: 1);
			this.goalSprite.setOffset((this.pitchSize[0] - this.goalSprite.width) / 2 - this.camera.getOffset(0), goalY);
			this.goalSprite.paint(g);
		}
		
		// == binds tighter than ^, so flags 0 and 1 pass when top is true and flags 2 and 3 when
		// it is false. A flag animates only while on screen.
		for(int i = 0; i < this.cornerFlags.length; i++)
			if(top ^ i / 2 == 1)
				if(intersectsScreen(cornerFlags[i].getPosition()[0] - this.camera.getOffset(0), cornerFlags[i].getPosition()[1] - this.camera.getOffset(1), cornerFlags[i].getWidth(), cornerFlags[i].getHeight()))
				{
					cornerFlags[i].update();
					cornerFlags[i].draw(g, -this.camera.getOffset(0), -this.camera.getOffset(1));
				}
	}
	/**Return the bounds of the top or bottom goal.*/
	public final int[] getGoalBounds(boolean top)
	{
		int endLineY;
		if(top)
			endLineY = 0;
		else
			endLineY = this.pitchSize[1];
		int heightAboveLine;
		if(top)
			heightAboveLine = this.goalSprite.height;
		else
			heightAboveLine = 45;
		int goalY = endLineY - heightAboveLine - this.camera.getOffset(1);
		return new int[] {(this.pitchSize[0] - this.goalSprite.width) / 2 - this.camera.getOffset(0), goalY, this.goalSprite.width, heightAboveLine};
	}
	/**
	 * Trims the rectangle to the canvas and skips it if nothing remains; x = -5 with width 10
	 * becomes x = 0, width 5.
	 */
	private void fillClippedRect(Graphics g, int x, int y, int width, int height)
	{
		if(x < 0)
		{
			width += x;
			x = 0;
		}
		if(y < 0)
		{
			height += y;
			y = 0;
		}
		if(x + width > this.canvas.getWidth())
			width = this.canvas.getWidth() - x;
		if(y + height > this.canvas.getHeight())
			height = this.canvas.getHeight() - y;

		if(width <= 0)
			return;
		if(height <= 0)
			return;

		g.fillRect(x, y, width, height);		
	}
	/**Draw three sides of a rectangle.*/
	private void drawBracket(Graphics g, int left, int right, int top, int crossY, int crossWidth, int sideLength)
	{
		fillClippedRect(g, left - 1 - this.camera.getOffset(0), top - this.camera.getOffset(1), 3, sideLength + 1);
		fillClippedRect(g, left - this.camera.getOffset(0), crossY - this.camera.getOffset(1), crossWidth, 3);
		fillClippedRect(g, right - 1 - this.camera.getOffset(0), top - this.camera.getOffset(1), 3, sideLength + 1);
	}
	/**Return the column of the image id tables for a side.*/
	private int sideIndex(int side)
	{
		if(side == 1)
			return 1;
		return 0;
	}
	/**Load a player image for a side.*/
	private void loadPlayerImage(int side, int light, int i)
	{
		if(light == 1)
		{
			this.playerImages[side][light][i] = null;
			return;
		}
		this.playerImages[side][light][i] = this.canvas.loadSprite(String.valueOf(this.playerImageIds[this.sideIndex(side)][i]), ".png", this.playerSheetSizes[i][0], this.playerSheetSizes[i][1], new byte[] {}, new int[][] {Piece.teamColors[this.game.palettes[side][0]], Piece.stateTags[light], Piece.teamColors[this.game.palettes[side][1]], Piece.levelColors[0]}, new int[][] {Piece.teamTags[this.game.palettes[side][0]], Piece.stateKeys[light], Piece.teamTags[this.game.palettes[side][1]], Piece.levelKeys[0]});
	}
	/**
	 * Only sides other than 0 are written.
	 */
	private void clearBonusImage(int side, int light, int i)
	{
		if(side != 0)
		{
			this.bonusImages[side][light][i] = null;	
		}
	}
	/**Load all images of the board.*/
	private void loadImages()
	{
		// anyHasCard[j] becomes true when any of the 20 players holds card j.
		boolean[] anyHasCard = new boolean[2];
		for(int j = 0; j < 2; j++)
		{
			for(int i = 0; i < 20; i++)
				if(this.game.pieces[i].hasCard(j))
					anyHasCard[j] = true;
		}
		this.playerImages = new Sprite[2][2][this.playerImageIds[0].length];
		for(int side = 0; side < 2; side++)
		{
			for(int light = 0; light < 2; light++)
			{
				for(int i = 0; i < this.playerImageIds[0].length; i++)
				{
					// Only side 0 is checked for these ids. The side-1 row contains none of the
					// four, so all of its sheets load.
					if (this.playerImageIds[side][i] == 716 || this.playerImageIds[side][i] == 717 || this.playerImageIds[side][i] == 816 || this.playerImageIds[side][i] == 817)
					{
						if(side == 0 && anyHasCard[0] && (this.playerImageIds[side][i] == 716 || this.playerImageIds[side][i] == 816))
							this.loadPlayerImage(side, light, i);
						else if(side == 0 && anyHasCard[1] && (this.playerImageIds[side][i] == 717 || this.playerImageIds[side][i] == 817))
							this.loadPlayerImage(side, light, i);
					}
					else
						this.loadPlayerImage(side, light, i);
				}
			}
		}
		this.game.setState(55);

		this.bonusImages = new Sprite[2][3][this.altSpriteIds[0].length];
		for(int side = 0; side < 2; side++)
		{
			for(int light = 0; light < 3; light++)
			{
				for(int i = 0; i < this.altSpriteIds[0].length; i++)
				{
					if(this.altSpriteIds[side][i] == 616 || this.altSpriteIds[side][i] == 666 || this.altSpriteIds[side][i] == 617 || this.altSpriteIds[side][i] == 667)
					{
						if(anyHasCard[0] && (this.altSpriteIds[side][i] == 616 || this.altSpriteIds[side][i] == 666))
							this.clearBonusImage(side, light, i);
						else if(anyHasCard[1] && (this.altSpriteIds[side][i] == 617 || this.altSpriteIds[side][i] == 667))
							this.clearBonusImage(side, light, i);
					}
					else
						this.clearBonusImage(side, light, i);
				}
			}
		}
		this.game.setState(70);
		this.ballShadowImage = this.canvas.loadSprite("418", ".png");
		this.pieceShadowImage = this.canvas.loadSprite("419", ".png");
		// The ball sheet is chosen by GameCanvas2.getVariant(): 300 when it returns 2, otherwise
		// 301.
		if(GameCanvas2.getVariant() == 2)
			this.ballImage = this.canvas.loadSprite("300", ".png", this.ballSheetSize[0], this.ballSheetSize[1]);
		else
			this.ballImage = this.canvas.loadSprite("301", ".png", this.ballSheetSize[0], this.ballSheetSize[1]);
		this.game.setState(73);
		this.keeperImages = new Sprite[2][2][this.keeperImageIds[0][0].length];
		// A failure while loading keepers or building stateImages is logged to the canvas console,
		// and loading goes on with the goal sprite.
		try
		{
		for(int side = 0; side < 2; side++)
		{
			for(int light = 0; light < 2; light++)
			{
			for(int i = 0; i < this.keeperImageIds[0][0].length; i++)
				if(light == 1)
				this.keeperImages[side][light][i] = null;
				else
			this.keeperImages[side][light][i] = this.canvas.loadSprite(String.valueOf(this.keeperImageIds[sideIndex(side)][side][i]), ".png", this.keeperSheetSizes[i % 2][0], this.keeperSheetSizes[i % 2][1], new byte[] {}, new int[][] {Piece.teamColors[this.game.palettes[side][0]], Piece.stateTags[light], Piece.teamColors[this.game.palettes[side][1]], Piece.levelColors[0]}, new int[][] {Piece.teamTags[this.game.palettes[side][0]], Piece.stateKeys[light], Piece.teamTags[this.game.palettes[side][1]], Piece.levelKeys[0]});
			}
		}
		// stateImages is indexed [j][side][light][frame]; only side-1 slots are written.
		this.stateImages = new Sprite[2][2][3][this.altFrameIds[0].length];
		for(int j = 0; j < 2; j++)
		{
			for(int side = 0; side < 2; side++)
			{
				for(int light = 0; light < 3; light++)
				{
					for(int i = 0; i < this.altFrameIds[0].length; i++)
					{
						if (side != 0)
							this.stateImages[j][side][light][i] = null;
					}
				}
			}
		}
		}
		catch(Exception e)
		{
			canvas.console.log(e.toString(), canvas.getWidth() - 50);
		}
		this.game.setState(75);
		this.goalSprite = this.canvas.loadSprite("400", ".png", 2, 1);
	}
	/**Draw a sprite and its shadow if it is on screen.*/
	private void paintSpritePair(Graphics g, Indicator mainSprite, Indicator shadowSprite)
	{
		if(intersectsScreen(mainSprite.getAxis(0), mainSprite.getAxis(2), mainSprite.getWidth(), mainSprite.getHeight()))
		{
			mainSprite.paint(g, false);
			if(shadowSprite != null)
				shadowSprite.paint(g, false);
		}
	}
	/**
	 * Draws the shadow only when it overlaps the canvas and its height axis is zero or above.
	 */
	private void paintShadow(Graphics g, Indicator s)
	{
		if(intersectsScreen(s.getAxis(0), s.getAxis(2), s.getWidth(), s.getHeight()) && s.getAxis(1) >= 0)
			s.paint(g);
	}
	/**
	 * Uses the same clipping as fillClippedRect and reports whether any area remains; x = -12 with
	 * w = 10 leaves w = -2, so the result is false.
	 */
	private boolean intersectsScreen(int x, int y, int w, int h)
	{
		if(x < 0)
		{
			w += x;
			x = 0;
		}
		if(y < 0)
		{
			h += y;
			y = 0;
		}
		if(x + w > this.canvas.getWidth())
			w = this.canvas.getWidth() - x;
		if(y + h > this.canvas.getHeight())
			h = this.canvas.getHeight() - y;

		if(w <= 0)
			return false;
		if(h <= 0)
			return false;

		return true;
	
	}
	private boolean hasSidelineSprites()
	{
		return false;
	}
}
