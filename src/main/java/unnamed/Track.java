package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Track {
	public static final int[] scale = {15, 15, 15};
	private final int[][] spriteIds = {
										{
											800, 801, 802,//Blue tiles.
										  			  804, 805, 806,
										  			  807, 808, 809,
										  			  810, 811,
										  			  			816,
								  			  					817
										},
										{
											200, 201, 202,//Red tiles.
										  			  204, 205, 206,
										  			  207, 208, 209,
										  			  210, 211,
										  			  			216,
								  			  					217
										}
									};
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
	private final int[][][] frameIds = {{{500, 501}, {}}, {{}, {510, 511}}};
	private final int[][][] altFrameIds = {{{0}}};
	private Sprite[][][] tileImages, bonusImages, frameImages;
	private Sprite[][][][] stateImages;
	private final int[][] sizes = {{8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32},
									{8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}, {8, 4, 32}};
	private final int[][] frameSizes = {{8, 2, 16}, {8, 2, 16}};
	public Board camera;
	private final int[][] anchors = {
										{0}, {0, 1, 2, 3}, {4}, {5, 6, 7, 8}, {9, 10}, {11, 12, 13}, {14, 15, 16},
										{0, 1, 2, 3, 4}, {0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15},
										{0}, {17}, {18}, {19, 20, 21}, {0}, {0}, {0},
										{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15}, {16, 17, 18, 19, 20, 21, 22, 23},
										{24, 25, 26, 27}, {0}, {0}, {0}, {0}, {22},
										{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}
									};
	private final int[][][] overlays = {
										{{0}, {1, 2}, {3, 4}, {5, 6, 7, 8}, {9}, {10, 11, 12}, {13, 14, 15}},
										{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}}
									};
	private final int[][] flagSets = {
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
	private Sprite hudImage;
	private Indicator[] player;
	private Indicator[] shadows;
	public final int[] screenSize;
	private GameCanvas2 canvas;
	private BattleScreen game;
	private int frameCount = 0;
	private final int[] iconSize = new int[] {4, 2, 8};
	private final int stripeHeight;
	private final int[] stripeColors;
	private boolean frontDrawn = false;
	private Sprite iconImage, panel;
	private Sprite markerImage;
	public byte mode = 0;
	private Sprite cursorImage = null;
	private Indicator targetMarker = null;
	public int[] targetPos = null;
	private Indicator returnMarker = null;
	public int[] returnPos = null;
	private Animation waveSprite = null, corners[] = new Animation[4];
	private final byte[] waveOffsets = new byte[] {};
	private byte waveLeft = 65;
	private final byte[] cornerOffsets = new byte [] {15, 15};
	private final byte[] waveOffsets0 = {0, 100};
	private int BATTLE_SIZE = 75;
	public boolean targetHovered = false;
	public boolean returnHovered = false;
	public int[] offsets;
	/**Create a scrollable board.*/
	public Track(BattleScreen g, byte m)
	{
		this.screenSize = new int[] {BattleScreen.boardSize[0] / scale[0], BattleScreen.boardSize[1] / scale[2]};
		this.stripeHeight = this.screenSize[1] / 40;
		this.stripeColors = new int[] {0x7CC601, 0x63AD00};
		canvas = g.canvas;
		this.game = g;
		this.mode = m;
		this.camera = new Board(this, canvas.getWidth() / 2, canvas.getHeight() / 2);
		this.initSprites();
	}
	public final int cameraOffset(int c)
	{
		return this.camera.getOffset(c);
	}
	public final boolean isAnimationDone(int id)
	{
		if(this.player[id].frame == this.player[id].getFrameCount() - 1)
			return true;
		return false;
	}
	public final void release()
	{
		for(int i = 0; i < this.spriteIds.length; i++)
			this.spriteIds[i] = null;
		for(int i = 0; i < this.frameIds.length; i++)
			this.frameIds[i] = null;
		for(int i = 0; i < this.sizes.length; i++)
			this.sizes[i] = null;
		for(int i = 0; i < this.emptyRows.length; i++)
			this.emptyRows[i] = null;
		for(int i = 0; i < this.anchors.length; i++)
			this.anchors[i] = null;
		for(int i = 0; i < this.overlays.length; i++)
		{
			for(int j = 0; j < this.overlays[i].length; j++)
				this.overlays[i][j] = null;
			this.overlays[i] = null;
		}
		for(int i = 0; i < this.flagSets.length; i++)
			this.flagSets[i] = null;
		this.canvas = null;
		this.game = null;
		this.camera.release();
		this.camera = null;
		this.panel.release();
		this.panel = null;
		for(int i = 0; i < this.player.length; i++)
		{
			this.player[i].release();
			this.player[i] = null;
		}
		this.player = null;
		GameCanvas2.releaseArray(this.bonusImages);
		this.bonusImages = null;
		GameCanvas2.releaseArray(this.tileImages);
		this.tileImages = null;
		GameCanvas2.releaseArray(this.stateImages);
		this.stateImages = null;
		GameCanvas2.releaseArray(this.frameImages);
		this.frameImages = null;
		this.iconImage.release();
		this.iconImage = null;
		this.markerImage.release();
		this.markerImage = null;
		this.hudImage.release();
		this.hudImage = null;
		for(int i = 0; i < this.imageNames.length; i++)
			this.imageNames[i] = null;
		this.targetPos = this.returnPos = null;
		this.targetMarker.release();
		this.targetMarker = null;
		this.returnMarker.release();
		this.returnMarker = null;
		this.waveSprite.release();
		this.waveSprite = null;
		for(int i = 0; i < this.corners.length; i++)
		{
			this.corners[i].release();
			this.corners[i] = null;
		}
	}
	/**Load images and create an indicator for each piece, status frame, the cursor and the markers.*/
	public final void initSprites()
	{
		if(this.mode == 0)
		{
			this.scrollLimits[0] += 20;
			this.waveLeft += 20;
			this.BATTLE_SIZE += 20;
		}
		this.frameCount = 0;
		this.loadImages();
		this.player = new Indicator[23];//Tiles for the pieces, two status frames, and the cursor icon.
		this.game.setState(80);
		this.shadows = new Indicator[23];
		for(int i = 0; i < this.player.length - 3; i++)
			this.shadows[i] = null;
		for(int i = this.player.length - 3; i < this.player.length - 1; i++)
			this.shadows[i] = null;
		for(int i = 0; i < this.player.length - 3; i++)//tiles
		{
			this.player[i] = new Indicator(this.tileImages[this.game.pieces[i].side][this.game.pieces[i].pickFrame(3)][0], this.sizes[0][2], (byte)0, (byte)0, this.markerImage);
			this.player[i].setSequence(this.anchors[0]);
			this.player[i].setDirection((byte)1);
			this.player[i].shadow = this.shadows[i];
		}
		this.game.setState(85);
		for(int i = this.player.length - 3; i < this.player.length - 1; i++)//status frames
		{
			this.player[i] = new Indicator(this.frameImages[i % 2][this.game.getMarker(i % 2).pickFrame(3)][0], this.frameSizes[0][2], (byte)0, (byte)0, this.markerImage);
			this.player[i].setSequence(this.overlays[0][0]);
			this.player[i].setDirection((byte)1);
			this.player[i].setLayer((byte)1);
			this.player[i].shadow = this.shadows[i];
		}
		this.player[this.player.length - 1] = new Indicator(this.iconImage, this.iconSize[2], (byte)0, (byte)0, this.hudImage);//Cursor icon.
		this.player[this.player.length - 1].setDirection((byte)1);
		this.player[this.player.length - 1].setSequence(this.flagSets[0]);
		this.targetMarker = new Indicator(this.cursorImage, 6, (byte)0, (byte)0, null);
		this.targetMarker.setSequence(new int[] {0});
		this.returnMarker = new Indicator(this.cursorImage, 6, (byte)0, (byte)0, null);
		this.returnMarker.setSequence(new int[] {3});
		this.game.setState(90);
		for(int i = 0; i < this.corners.length; i++)
			this.corners[i] = new Animation("450", (byte)7, (byte)0, false, true);
		this.corners[0].setPosition(0, 0);
		this.corners[1].setPosition(this.screenSize[0], 0);
		this.corners[2].setPosition(0, this.screenSize[1]);
		this.corners[3].setPosition(this.screenSize[0], this.screenSize[1]);
		this.waveSprite = new Animation("450", (byte)13, (byte)2, true, true);
	}
	/**Update sprites according to their game state.*/
	public final void update()
	{
		if(!this.game.paused)
		{
		    this.frameCount++;
		    this.camera.update();
			for(int i = 0; i < this.player.length - 3; i++)
			{
				if(this.game.pieces[i].getKind() == 3 || this.game.pieces[i].getKind() == 19 || this.game.pieces[i].getKind() == 28)
				{
					if(this.player[i].frame == this.player[i].getFrameCount() - 1 && this.player[i].getFrameCount() - 1 != 0)
					{
						game.releaseShot(i);
					}
				}
				this.updateSprite(i);
				this.player[i].update();
			}

			for(int i = 0; i < 2; i++)//One status frame per side.
			{
				int j = i + 20;
				this.setSpriteType(j, i, this.game.getMarker(i).kind, this.game.getMarker(i).facing);
				this.player[j].setAxis(0, this.scaleAxis(0, this.game.getMarker(i).position) - this.player[j].getWidth() / 2 - this.camera.getOffset(0));
				this.player[j].setAxis(1, this.scaleAxis(1, this.game.getMarker(i).position));
			    this.player[j].setAxis(2, this.scaleAxis(2, this.game.getMarker(i).position) - this.player[j].getHeight() - this.camera.getOffset(1));
				this.player[j].update();
			}
			this.layoutPlayer(this.player.length - 1);
		}
	}
	/**Update a status frame. Select a new image when its kind changes.*/
	private void setSpriteType(int id, int side, byte category, byte frameSide)
	{
		if(category != this.player[id].type)
		{
			int imageRow = 0;
			boolean spriteFlip = false;
			switch(category)
			{
			case 0:
			case 1:
			case 2:
			case 8:
			case 11:
			case 12:
				imageRow = 0;
				spriteFlip = false;
				break;
			case 3:
			case 4:
			case 9:
				imageRow = 1;
				spriteFlip = true;
				break;
			case 5:
			case 6:
			case 10:
				imageRow = 1;
				spriteFlip = false;
				break;
			case 7:
				imageRow = 0;
				spriteFlip = true;
				break;
			default:
				break;
			}
			this.player[id].setType(category, frameSide, this.frameImages[side][this.game.getMarker(side).pickFrame(3)][imageRow], this.frameSizes[imageRow][2], spriteFlip);
	
			switch(category)
			{
			case 0:
				this.player[id].setSequence(this.overlays[0][0]);
				break;
			case 1:
				this.player[id].setSequence(this.overlays[0][1]);
				break;
			case 2:
				this.player[id].setSequence(this.overlays[0][2]);
				break;
			case 3:
			case 5:
				this.player[id].setSequence(this.overlays[1][0]);
				break;
			case 4:
			case 6:
				this.player[id].setSequence(this.overlays[1][1]);
				break;
			case 7:
				this.player[id].setSequence(this.overlays[0][4]);
				break;
			case 8:
				this.player[id].setSequence(this.overlays[0][3]);
				break;
			case 9:
			case 10:
				this.player[id].setSequence(this.overlays[1][2]);
				break;
			case 11:
				this.player[id].setSequence(this.overlays[0][6]);
				break;
			case 12:
				this.player[id].setSequence(this.overlays[0][5]);
				break;
			default:
				break;
			}
			if(category == 8)
				this.player[id].setLayer((byte)0);
			else
				this.player[id].setLayer((byte)1);
		}
	}
	/**Update the cursor icon.*/
	private void layoutPlayer(int id)
	{
		this.player[id].setAxis(0, this.scaleAxis(0, this.game.ball.position) - this.camera.getOffset(0) - this.player[id].getWidth() /2);
		this.player[id].setAxis(1, this.scaleAxis(1, this.game.ball.position));
	    this.player[id].setAxis(2, this.scaleAxis(2, this.game.ball.position) - this.camera.getOffset(1) - this.player[id].getHeight());
		if(this.game.ball.active && this.game.ballFlight.framesLeft <= 0)
		{
			this.player[id].setSequence(this.flagSets[0]);
			this.player[id].setFrame(0);
			return;
		}
		else if(this.game.ball.mode == 6 && this.game.ball.holderAction != 0 && this.game.ball.holderAction != 13
						&& this.game.ball.holderAction != 17 && this.game.ball.holderAction != 10)
		{
			switch(this.game.pieces[this.game.ball.index].facing)
			{
			case 3:
			case 2:
					this.player[id].setSequence(this.flagSets[2]);
						break;
			default:
					this.player[id].setSequence(this.flagSets[1]);
						break;
			}
			switch(this.game.pieces[this.game.ball.index].facing)
			{
			case 3:
			case 0:
			case 7:
			case 4:
				this.player[id].update();
				break;
			default:
				this.player[id].stepBack();
				break;
			}
			return;
		}
		else if(this.game.ball.mode == 0 || this.game.ball.mode == 6 || this.game.ball.mode == 8 || this.game.ball.mode == 9
						|| this.game.ball.mode == 3 || this.game.ball.mode == 4 || this.game.ball.mode == 5)
		{
			this.player[id].setSequence(this.flagSets[0]);
			this.player[id].setFrame(0);
			return;
		}
		this.player[id].setSequence(this.flagSets[1]);
		switch(this.player[id].pieceState)
		{
		case 3:
		case 0:
		case 7:
		case 4:
			this.player[id].update();
			break;
		default:
			this.player[id].stepBack();
			break;
		}
	}
	/**Update a piece's tile. Select a new image when its kind or facing changes.*/
	private void updateSprite(int id)
	{
		int dimension = 1;
		int newFrame = 0;
		boolean spriteFlip = false;
		this.player[id].setLayer((byte)0);
		if(this.game.pieces[id].getLastFacing() != this.game.pieces[id].facing && this.game.pieces[id].getKind() == 1)
		{
			//Turning.
			switch(this.game.pieces[id].getLastFacing())
			{
			case 0: newFrame = 12; break;
			case 1: newFrame = 13; break;
			case 3: spriteFlip = true;
				//Falls through.
			case 2:
				if(this.game.pieces[id].facing == 0)
					newFrame = 12;
				else
					newFrame = 13;
				break;
			default:
				break;
			}
			dimension = 2;
			this.game.pieces[id].syncLastFacing();
		}
		else
		{
			switch(this.game.pieces[id].facing)
			{
			case 0: dimension = 0; break;
			case 1: dimension = 1; break;
			case 2:
			case 3: dimension = 2; break;
			default: break;
			}
			switch(this.game.pieces[id].getKind())
			{
			case 0:
			case 13:
				switch(this.game.pieces[id].facing)
				{
				case 0:
				case 1: newFrame = 0; break;
				case 2:
				case 3: newFrame = 26; break;
				default: break;
				}
				break;
			case 1:
				switch(this.game.pieces[id].facing)
				{
				case 0:
				case 1: newFrame = 1; break;
				case 2: newFrame = 3; break;
				case 3: spriteFlip = true; newFrame = 3; break;
				default: break;
				}
				break;
			case 2: newFrame = 4; break;
			case 3:
			case 19:
				this.player[id].setLayer((byte)1);
				if(id <= 9)
					dimension = 3;
				else
					dimension = 4;
				newFrame = 7;
				break;
			case 4:
				this.player[id].setLayer((byte)1);
				if(id <= 9)
					dimension = 3;
				else
					dimension = 4;
				newFrame = 8;
				break;
			case 5: case 6: case 7: case 9: case 11:
				this.player[id].setLayer((byte)1);
				if(this.game.pieces[id].facing != 3 && this.game.pieces[id].facing != 2)
				{
					dimension = Math.min(dimension + 3, 4);
					newFrame = 9;
				}
				else
				{
					dimension = 7;
					newFrame = 21;
				}
				break;
			case 10:
			case 17:
				switch(this.game.pieces[id].facing)
				{
				case 0:
				case 1: newFrame = 0; break;
				case 2:
				case 3: newFrame = 2; break;
				default: break;
				}
				break;
			case 15:
				this.player[id].setLayer((byte)1);
				newFrame = 5;
				break;
			case 16:
				this.player[id].setLayer((byte)1);
				newFrame = 6;
				break;
			case 20:
				this.player[id].setLayer((byte)1);
				dimension = 5;
				newFrame = 9;
				break;
			case 22:
				newFrame = 10;
				this.player[id].setLayer((byte)1);
				if(this.game.pieces[id].facing != 3 && this.game.pieces[id].facing != 2)
					dimension = 1;
				else
				{
					dimension = 0;
					this.game.pieces[id].setLastFacing((byte) 0);
				}
				break;
			case 23:
				this.player[id].setLayer((byte)1);
				dimension = 5;
				newFrame = 9;
				spriteFlip = true;
				break;
			case 24:
				this.player[id].setLayer((byte)1);
				dimension = 5;
				newFrame = 14;
				spriteFlip = true;
				break;
			case 25:
				this.player[id].setLayer((byte)1);
				dimension = 5;
				newFrame = 14;
				break;
			case 26:
				this.player[id].setLayer((byte)1);
				dimension = 8;
				if(this.game.pieces[id].facing == 1)
					newFrame = 19;
				else if(this.game.pieces[id].facing == 0)
					newFrame = 18;
				else
					newFrame = 20;
				break;
			case 27:
				this.player[id].setLayer((byte)1);
				dimension = 7;
				newFrame = 27;
				if(this.game.pieces[id].facing == 1)
					spriteFlip = true;
				break;
			case 28:
				this.player[id].setLayer((byte)1);
				dimension = 6;
				newFrame = 28;
				break;
			case 29:
				newFrame = 29;
				this.player[id].setLayer((byte)1);
				if(this.game.pieces[id].facing == 0)
					dimension = 10;
				else
					dimension = 9;
				break;
			default:
				break;
			}
		}
		switch(this.game.pieces[id].getKind())
		{
		case 20:
		case 25:
			this.player[id].setType(this.game.pieces[id].getKind(), this.game.pieces[id].facing, this.tileImages[this.game.pieces[id].side][this.game.pieces[id].pickFrame(3)][dimension], this.sizes[dimension][2], false);
			break;
		default:
			this.player[id].setType(this.game.pieces[id].getKind(), this.game.pieces[id].facing, this.tileImages[this.game.pieces[id].side][this.game.pieces[id].pickFrame(3)][dimension], this.sizes[dimension][2], this.game.pieces[id].facing == 3 | spriteFlip);
			break;
		}
		this.player[id].setSequence(this.anchors[newFrame]);
		this.player[id].setAxis(0, this.scaleAxis(0, this.game.pieces[id].position) - this.player[id].getWidth() / 2 - this.camera.getOffset(0));
		this.player[id].setAxis(1, this.scaleAxis(1, this.game.pieces[id].position));
	    this.player[id].setAxis(2, this.scaleAxis(2, this.game.pieces[id].position) - this.player[id].getHeight() - this.camera.getOffset(1));
		if(this.game.pieces[id].getKind() == 1)
			this.player[id].resetFrame();
	}
	/**Scale logical coordinates down to screen ones.*/
	public final int[] toScreenCoords(int[] vector)
	{
		return new int[] {vector[0] / Track.scale[0], vector[1] / Track.scale[1], vector[2] / Track.scale[2]};
	}
	/**Scale one logical coordinate down to a screen one.*/
	public final int scaleAxis(int c, int[] vector)
	{
		return vector[c] / Track.scale[c];
	}
	/**Draw the field, the pieces and the markers.*/
	public final void paint(Graphics g)
	{
        this.drawBackground(g);
        this.drawGrid(g);

    	this.frontDrawn = false;

        //Status frames.
        this.paintSprite(g, this.player[this.player.length - 2]);
        this.paintSprite(g, this.player[this.player.length - 3]);

        for(int i = 0; i < this.game.order.length; i++)
        	this.paintSprite(g, this.player[this.game.order[i]]);

        //Cursor icon.
        this.paintSprite(g, this.player[this.player.length - 1]);

		if(this.game.ball.position[2] < this.game.getMarker(1).position[2])
		{
			this.player[this.player.length - 1].paint(g, false);
			this.frontDrawn = true;
		}

        for(int i = 0; i < this.game.order.length; i++)
        {
        	if(!this.frontDrawn && this.game.ball.position[2] < this.game.pieces[this.game.order[i]].position[2])
        	{
        		this.player[this.player.length - 1].paint(g, false);
        		this.frontDrawn = true;
        	}

        	this.paintSpritePair(g, this.player[this.game.order[i]], null);
        }
        if(this.mode == 0)
        {
        	if(this.game.kickerIndex == 25 && this.camera.getOffset(0) < 0)
        		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }

		if(!this.frontDrawn && this.game.ball.position[2] <= this.game.getMarker(0).position[2])
		{
			this.player[this.player.length - 1].paint(g, false);
			this.frontDrawn = true;
		}

        //Status frames.
        this.paintSpritePair(g, this.player[this.player.length - 2], this.shadows[this.player.length - 2]);
        this.paintSpritePair(g, this.player[this.player.length - 3], this.shadows[this.player.length - 3]);

        this.targetHovered = false;
        if(this.targetPos != null)
		{
            int[] coords = this.toScreenCoords(this.targetPos);
            this.targetMarker.setAxis(0, coords[0] - 10 - this.camera.getOffset(0));
            this.targetMarker.setAxis(1, coords[1] + 55);
            this.targetMarker.setAxis(2, coords[2] - 10 - this.camera.getOffset(1));
            if(this.intersectsScreen(this.targetMarker.getAxis(0) + 5, this.targetMarker.getAxis(2) - this.targetMarker.getAxis(1), 10, 10))
            {
            	this.targetHovered = true;
	            g.setColor(0xFF6121);
	            g.fillTriangle(this.targetMarker.getAxis(0) + 10, this.targetMarker.getAxis(2) - this.targetMarker.getAxis(1) + 10, this.targetMarker.getAxis(0) + 5, this.targetMarker.getAxis(2) - this.targetMarker.getAxis(1), this.targetMarker.getAxis(0) + 15, this.targetMarker.getAxis(2) - this.targetMarker.getAxis(1));
            }
        }
        this.returnHovered = false;
        if(this.returnPos != null)
		{
            int[] coords = this.toScreenCoords(this.returnPos);
            this.returnMarker.setAxis(0, coords[0] - 10 - this.camera.getOffset(0));
            this.returnMarker.setAxis(1, coords[1] + 55);
            this.returnMarker.setAxis(2, coords[2] - 10 - this.camera.getOffset(1));
            if(this.intersectsScreen(this.returnMarker.getAxis(0) + 5, this.returnMarker.getAxis(2) - this.returnMarker.getAxis(1), 10, 10))
            {
            	this.returnHovered = true;
            	g.setColor(0x29ECFF);
	            g.fillTriangle(this.returnMarker.getAxis(0) + 10, this.returnMarker.getAxis(2) - this.returnMarker.getAxis(1) + 10, this.returnMarker.getAxis(0) + 5, this.returnMarker.getAxis(2) - this.returnMarker.getAxis(1), this.returnMarker.getAxis(0) + 15, this.returnMarker.getAxis(2) - this.returnMarker.getAxis(1));
            }
        }
        if(!this.frontDrawn)//Draw only once.
        	this.player[this.player.length - 1].paint(g, false);
        this.drawPanelIfLow(g);
	}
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

		if(this.camera.getOffset(1) < 0)
			this.drawPanel(g, true);
		
		if(this.hasWaves())
		{
			this.waveSprite.forceDraw = true;
			if(this.camera.getOffset(0) < -this.scrollLimits[0])
			{
				for(int i = 0; i < this.waveOffsets.length; i++)
				{
					this.waveSprite.play((byte) (14 + i % 2), (byte)0, (byte)2);
					if(this.intersectsScreen(-this.waveLeft - this.camera.getOffset(0), this.screenSize[1] * this.waveOffsets[i] / 100 - this.waveSprite.getHeight() - this.camera.getOffset(1), this.waveSprite.getWidth(), this.waveSprite.getHeight()))
					{
						this.waveSprite.setPosition(-this.waveLeft - this.waveSprite.getWidth(), this.screenSize[1] * this.waveOffsets[i] / 100);
						this.waveSprite.draw(g, -this.camera.getOffset(0), -this.camera.getOffset(1));
					}
				}
			}
			if(this.camera.getOffset(0) > this.screenSize[0] + this.waveOffsets0[0] - this.canvas.getWidth())
			{
				this.waveSprite.play((byte)12, (byte)0, (byte)2);
				this.waveSprite.setPosition(this.screenSize[0] + this.waveOffsets0[0] - this.waveSprite.getWidth(), this.screenSize[1] / 2);
				this.waveSprite.draw(g, -this.camera.getOffset(0), -this.camera.getOffset(1));
			}
			this.waveSprite.forceDraw = false;
		}
	}
	private void drawGrid(Graphics g)
	{
		//Walls.
		g.setColor(0xFFFFFF);
		fillClippedRect(g, -this.camera.getOffset(0), -this.camera.getOffset(1), 3, this.screenSize[1]);
		fillClippedRect(g, this.screenSize[0] - 3 - this.camera.getOffset(0), -this.camera.getOffset(1), 3, this.screenSize[1]);
		fillClippedRect(g, -this.camera.getOffset(0), -this.camera.getOffset(1), this.screenSize[0], 3);
		fillClippedRect(g, -this.camera.getOffset(0), this.screenSize[1] - 3 - this.camera.getOffset(1), this.screenSize[0], 3);

		//Middle line.
		fillClippedRect(g, -this.camera.getOffset(0), this.screenSize[1] / 2 - 1 - this.camera.getOffset(1), this.screenSize[0], 3);
		//Square outlines.
		drawBracket(g, this.screenSize[0] * 3 / 8, this.screenSize[0] * 5 / 8, 1, this.screenSize[1] / 20 - 1, this.screenSize[0] / 4, this.screenSize[1] / 20);
		drawBracket(g, this.screenSize[0] * 3 / 8, this.screenSize[0] * 5 / 8, this.screenSize[1] - this.screenSize[1] / 20 - 1, this.screenSize[1] - this.screenSize[1] / 20 - 1, this.screenSize[0] / 4, this.screenSize[1] / 20);

		drawBracket(g, this.screenSize[0] * 9 / 40, this.screenSize[0] * 31 / 40, 1, this.screenSize[1] * 3 / 20 - 1, this.screenSize[0] * 11 / 20, this.screenSize[1] * 3 / 20);
		drawBracket(g, this.screenSize[0] * 9 / 40, this.screenSize[0] * 31 / 40, this.screenSize[1] - this.screenSize[1] * 3 / 20 - 1, this.screenSize[1] - this.screenSize[1] * 3 / 20 - 1, this.screenSize[0] * 11 / 20, this.screenSize[1] * 3 / 20);
		//Arcs in front of the large squares.
		if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.screenSize[0] * 3 / 8 - 1 && this.camera.getOffset(0) < this.screenSize[0] * 5 / 8 + 1)
		{
			if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.screenSize[1] * 9 / 60 - 1 && this.camera.getOffset(1) < this.screenSize[1] * 11 / 60 + 1)
			for(int i = -1; i < 1; i++)
	            g.drawArc(this.screenSize[0] / 2 - this.screenSize[0] / 8 - this.camera.getOffset(0), this.screenSize[1] / 60 - this.camera.getOffset(1) - i, this.screenSize[0] / 8 * 2, this.screenSize[1] / 12 * 2, 217, 106);
			else if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.screenSize[1] * 49 / 60 - 1 && this.camera.getOffset(1) < this.screenSize[1] * 51 / 60 + 1)
			for(int i = -1; i < 1; i++)
	            g.drawArc(this.screenSize[0] / 2 - this.screenSize[0] / 8 - this.camera.getOffset(0) - i, this.screenSize[1] * 49 / 60 - this.camera.getOffset(1) - i, (this.screenSize[0] / 8 + i) * 2, (this.screenSize[1] / 12 + i) * 2, 37, 106);
        }
        //Spots.
		if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.screenSize[0] / 2 - 3 && this.camera.getOffset(0) < this.screenSize[0] / 2 + 3)
		{
			if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.screenSize[1] / 10 - 3 && this.camera.getOffset(1) < this.screenSize[1] / 10 + 3)
				g.fillArc(this.screenSize[0] / 2 - 3 - this.camera.getOffset(0), this.screenSize[1] / 10 - 3 - this.camera.getOffset(1), 6, 6, 0, 360);
			if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.screenSize[1] * 9 / 10 - 3 && this.camera.getOffset(1) < this.screenSize[1] * 9 / 10 + 3)
				g.fillArc(this.screenSize[0] / 2 - 3 - this.camera.getOffset(0), this.screenSize[1] * 9 / 10 - 3 - this.camera.getOffset(1), 6, 6, 0, 360);
        }
        //Center circle.
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.screenSize[1] / 2 - this.screenSize[1] / 12 - 1 && this.camera.getOffset(1) < this.screenSize[1] / 2 + this.screenSize[1] / 12 + 1)
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.screenSize[0] / 2 - this.screenSize[0] / 8 - 1 && this.camera.getOffset(0) < this.screenSize[0] / 2 + this.screenSize[0] / 8 + 1)
				for(int i = 0; i < 3; i++)
	        	{
					g.drawArc(this.screenSize[0] / 2 - this.screenSize[0] / 8 - this.camera.getOffset(0) - i, this.screenSize[1] / 2 - this.screenSize[1] / 12 - this.camera.getOffset(1) - i, (this.screenSize[0] / 8 + i) * 2, (this.screenSize[1] / 12 + i) * 2, 0, 360);
	        	}
        //Field corners.
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= 0 && this.camera.getOffset(1) < this.screenSize[1] / 90 + 1)
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= 0 && this.camera.getOffset(0) < this.screenSize[0] / 60 + 1)
        		for(int i = 0; i < 3; i++)
            g.drawArc(0 - this.screenSize[0] / 60 - this.camera.getOffset(0) - i + 1, 0 - this.screenSize[1] / 90 - this.camera.getOffset(1) - i + 1, (this.screenSize[0] / 60 + i) * 2, (this.screenSize[1] / 90 + i) * 2, 270, 90);
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= 0 && this.camera.getOffset(1) < this.screenSize[1] / 90 + 1)
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.screenSize[0] - this.screenSize[0] / 60 - 1 && this.camera.getOffset(0) < this.screenSize[0])
        		for(int i = 0; i < 3; i++)
            g.drawArc(this.screenSize[0] - this.screenSize[0] / 60 - this.camera.getOffset(0) - i - 1, 0 - this.screenSize[1] / 90 - this.camera.getOffset(1) - i + 1, (this.screenSize[0] / 60 + i) * 2, (this.screenSize[1] / 90 + i) * 2, 180, 90);
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.screenSize[1] - this.screenSize[1] / 90 - 1 && this.camera.getOffset(1) < this.screenSize[1])
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= this.screenSize[0] - this.screenSize[0] / 60 - 1 && this.camera.getOffset(0) < this.screenSize[0])
        		for(int i = 0; i < 3; i++)
            g.drawArc(this.screenSize[0] - this.screenSize[0] / 60 - this.camera.getOffset(0) - i - 1, this.screenSize[1] - this.screenSize[1] / 90 - this.camera.getOffset(1) - i - 1, (this.screenSize[0] / 60 + i) * 2, (this.screenSize[1] / 90 + i) * 2, 90, 90);
        if(this.camera.getOffset(1) + this.canvas.getHeight() >= this.screenSize[1] - this.screenSize[1] / 90 - 1 && this.camera.getOffset(1) < this.screenSize[1])
			if(this.camera.getOffset(0) + this.canvas.getWidth() >= 0 && this.camera.getOffset(0) < this.screenSize[0] / 60 + 1)
        		for(int i = 0; i < 3; i++)
            g.drawArc(0 - this.screenSize[0] / 60 - this.camera.getOffset(0) - i + 1, this.screenSize[1] - this.screenSize[1] / 90 - this.camera.getOffset(1) - i - 1, (this.screenSize[0] / 60 + i) * 2, (this.screenSize[1] / 90 + i) * 2, 0, 90);
	}
	private void drawPanelIfLow(Graphics g)
	{
		if(this.camera.getOffset(1) + this.canvas.getHeight() > this.screenSize[1] - 45)
			this.drawPanel(g, false);
	}
	private void drawPanel(Graphics g, boolean top)//Top and bottom panels.
	{
		int centerY;
		if(top)
			centerY = 0;
		else
			centerY = this.screenSize[1];
		int sprYOffset;
		if(top)
			sprYOffset = this.panel.height;
		else
			sprYOffset = 45;
		int panelY = centerY - sprYOffset - this.camera.getOffset(1);

		if(intersectsScreen((this.screenSize[0] - this.panel.width) / 2 - this.camera.getOffset(0), panelY, this.panel.width, this.panel.height))
		{
			this.panel.setFrame(top? 0: 1);
			this.panel.setOffset((this.screenSize[0] - this.panel.width) / 2 - this.camera.getOffset(0), panelY);
			this.panel.paint(g);
		}
		
		for(int i = 0; i < this.corners.length; i++)
			if(top ^ i / 2 == 1)
				if(intersectsScreen(corners[i].getPosition()[0] - this.camera.getOffset(0), corners[i].getPosition()[1] - this.camera.getOffset(1), corners[i].getWidth(), corners[i].getHeight()))
				{
					corners[i].update();
					corners[i].draw(g, -this.camera.getOffset(0), -this.camera.getOffset(1));
				}
	}
	/**Return the bounds of the top or bottom panel.*/
	public final int[] getPanelBounds(boolean top)
	{
		int centerY;
		if(top)
			centerY = 0;
		else
			centerY = this.screenSize[1];
		int sprYOffset;
		if(top)
			sprYOffset = this.panel.height;
		else
			sprYOffset = 45;
		int panelY = centerY - sprYOffset - this.camera.getOffset(1);
		return new int[] {(this.screenSize[0] - this.panel.width) / 2 - this.camera.getOffset(0), panelY, this.panel.width, sprYOffset};
	}
	private void fillClippedRect(Graphics g, int x1, int y1, int w1, int h1)
	{
		if(x1 < 0)
		{
			w1 += x1;
			x1 = 0;
		}
		if(y1 < 0)
		{
			h1 += y1;
			y1 = 0;
		}
		if(x1 + w1 > this.canvas.getWidth())
			w1 = this.canvas.getWidth() - x1;
		if(y1 + h1 > this.canvas.getHeight())
			h1 = this.canvas.getHeight() - y1;

		if(w1 <= 0)
			return;
		if(h1 <= 0)
			return;

		g.fillRect(x1, y1, w1, h1);		
	}
	/**Draw three sides of a rectangle.*/
	private void drawBracket(Graphics g, int left, int right, int top, int bottom, int xLines, int yLines)
	{
		fillClippedRect(g, left - 1 - this.camera.getOffset(0), top - this.camera.getOffset(1), 3, yLines + 1);
		fillClippedRect(g, left - this.camera.getOffset(0), bottom - this.camera.getOffset(1), xLines, 3);
		fillClippedRect(g, right - 1 - this.camera.getOffset(0), top - this.camera.getOffset(1), 3, yLines + 1);
	}
	/**Return preloaded color set column.*/
	private int sideIndex(int side)
	{
		if(side == 1)
			return 1;
		return 0;
	}
	/**Load a tile image for a side.*/
	private void loadTileImage(int side, int light, int i)
	{
		if(light == 1)
		{
			this.tileImages[side][light][i] = null;
			return;
		}
		this.tileImages[side][light][i] = this.canvas.loadSprite(String.valueOf(this.spriteIds[this.sideIndex(side)][i]), ".png", this.sizes[i][0], this.sizes[i][1], new byte[] {}, new int[][] {Piece.teamColors[this.game.palettes[side][0]], Piece.stateTags[light], Piece.teamColors[this.game.palettes[side][1]], Piece.levelColors[0]}, new int[][] {Piece.teamTags[this.game.palettes[side][0]], Piece.stateKeys[light], Piece.teamTags[this.game.palettes[side][1]], Piece.levelKeys[0]});
	}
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
		boolean[] person1 = new boolean[2];
		for(int j = 0; j < 2; j++)
		{
			for(int i = 0; i < 20; i++)
				if(this.game.pieces[i].hasCard(j))
					person1[j] = true;
		}
		this.tileImages = new Sprite[2][2][this.spriteIds[0].length];
		for(int side = 0; side < 2; side++)
		{
			for(int light = 0; light < 2; light++)
			{
				for(int i = 0; i < this.spriteIds[0].length; i++)
				{
					if (this.spriteIds[side][i] == 716 || this.spriteIds[side][i] == 717 || this.spriteIds[side][i] == 816 || this.spriteIds[side][i] == 817)
					{
						if(side == 0 && person1[0] && (this.spriteIds[side][i] == 716 || this.spriteIds[side][i] == 816))
							this.loadTileImage(side, light, i);
						else if(side == 0 && person1[1] && (this.spriteIds[side][i] == 717 || this.spriteIds[side][i] == 817))
							this.loadTileImage(side, light, i);
					}
					else
						this.loadTileImage(side, light, i);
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
						if(person1[0] && (this.altSpriteIds[side][i] == 616 || this.altSpriteIds[side][i] == 666))
							this.clearBonusImage(side, light, i);
						else if(person1[1] && (this.altSpriteIds[side][i] == 617 || this.altSpriteIds[side][i] == 667))
							this.clearBonusImage(side, light, i);
					}
					else
						this.clearBonusImage(side, light, i);
				}
			}
		}
		this.game.setState(70);
		this.hudImage = this.canvas.loadSprite("418", ".png");
		this.markerImage = this.canvas.loadSprite("419", ".png");
		if(GameCanvas2.getVariant() == 2)
			this.iconImage = this.canvas.loadSprite("300", ".png", this.iconSize[0], this.iconSize[1]);
		else
			this.iconImage = this.canvas.loadSprite("301", ".png", this.iconSize[0], this.iconSize[1]);
		this.game.setState(73);
		this.frameImages = new Sprite[2][2][this.frameIds[0][0].length];
		try
		{
		for(int side = 0; side < 2; side++)
		{
			for(int light = 0; light < 2; light++)
			{
			for(int i = 0; i < this.frameIds[0][0].length; i++)
				if(light == 1)
				this.frameImages[side][light][i] = null;
				else
			this.frameImages[side][light][i] = this.canvas.loadSprite(String.valueOf(this.frameIds[sideIndex(side)][side][i]), ".png", this.frameSizes[i % 2][0], this.frameSizes[i % 2][1], new byte[] {}, new int[][] {Piece.teamColors[this.game.palettes[side][0]], Piece.stateTags[light], Piece.teamColors[this.game.palettes[side][1]], Piece.levelColors[0]}, new int[][] {Piece.teamTags[this.game.palettes[side][0]], Piece.stateKeys[light], Piece.teamTags[this.game.palettes[side][1]], Piece.levelKeys[0]});
			}
		}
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
		this.panel = this.canvas.loadSprite("400", ".png", 2, 1);
	}
	/**Draw a sprite and its shadow if it is on screen.*/
	private void paintSpritePair(Graphics g, Indicator s1, Indicator s2)
	{
		if(intersectsScreen(s1.getAxis(0), s1.getAxis(2), s1.getWidth(), s1.getHeight()))
		{
			s1.paint(g, false);
			if(s2 != null)
				s2.paint(g, false);
		}
	}
	private void paintSprite(Graphics g, Indicator s)
	{
		if(intersectsScreen(s.getAxis(0), s.getAxis(2), s.getWidth(), s.getHeight()) && s.getAxis(1) >= 0)
			s.paint(g);
	}
	private boolean intersectsScreen(int x1, int y1, int w, int h)
	{
		if(x1 < 0)
		{
			w += x1;
			x1 = 0;
		}
		if(y1 < 0)
		{
			h += y1;
			y1 = 0;
		}
		if(x1 + w > this.canvas.getWidth())
			w = this.canvas.getWidth() - x1;
		if(y1 + h > this.canvas.getHeight())
			h = this.canvas.getHeight() - y1;

		if(w <= 0)
			return false;
		if(h <= 0)
			return false;

		return true;
	
	}
	private boolean hasWaves()
	{
		return false;
	}
}
