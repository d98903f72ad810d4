import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game: an 8x8 Board whose columns and rows the player shifts by one cell, wrapping round, to
 * make runs of three or more. Runs show highlighted, vanish, the tiles above fall and new ones drop
 * in, again while runs form. A level ends after scoreThreshold runs and a game when no move is
 * left. The demo screen plays a second board by itself through the same steps.
 */
public final class GameState
{
	/** Tile kinds dealt: 6 at a game's start, in mode 1 one more each level, up to 8. */
	public static short tileKindCount = 6;

	/** Runs that finish a level. */
	public static short scoreThreshold = 20;

	/** Sound tracks the game loads: the match effect. */
	public static int sfxChannels = 1;

	/** Milliseconds a frame while the game or the demo runs. */
	public static int frameDelay = 50;

	/** The demo board, null while the demo screen is not showing. */
	public static Board levelCache;

	/** Set to 1 when a game pauses or ends, so the menu silences the sound. */
	public static int musicRequest;

	/** Frames the runs of a move show highlighted. */
	private static final int FLASH_FRAMES = 6;

	/** Frames the tiles take to fall into the cleared cells. */
	private static final int FALL_FRAMES = 4;

	/** Frames the demo waits before each move. */
	private static final int DEMO_WAIT = 10;

	/** Tile colours by kind, 1 to 8; 0 and 9 (a cleared cell) are black. */
	private static final int[] COLORS = {0, 0xE03030, 0x30C030, 0x3060F0, 0xF0D020, 0xC040D0, 0x30D0D0, 0xF08020, 0xF0F0F0, 0};

	/** Default names of the score tables. */
	private static final String[] NAMES = {"ANNA", "BEN", "CLARA", "DAVID", "EMMA", "FELIX", "GRETA", "HANS", "IDA", "JONAS"};

	/** The canvas that the game reports its end to. */
	private static GameCanvas canvas;

	/** The game, made by GameCanvas; its board is the play board. */
	static GameState game;

	/** The demo, made with each new demo board. */
	private static GameState demo;

	/** The screen size, the status line's height, a tile's size and the board's top left corner. */
	private static int screenWidth, screenHeight, lineHeight, cell, boardX, boardY;

	/** The mode of the game: 0 and 1 keep scores, 1 adds a tile kind each level, 2 starts each level half done. */
	private static int mode;

	/** The level of the game, from 1. */
	private static int level;

	/** The cell under the cursor. */
	private static int cursor;

	/** The picked cell, -1 when none is picked. */
	private static int picked = -1;

	/** Set while the game is paused. */
	private static boolean paused;

	/** Frames left before the demo's next move. */
	private static int demoWait;

	/** Track number of the match effect, -1 when it cannot be played. */
	private static int matchSound = -1;

	/** The board this instance plays. */
	Board board;

	/** 0 waiting for a move, 1 runs highlighted, 2 tiles falling. */
	private int stage;

	/** Frames left in the stage. */
	private int timer;

	/** Cells each tile still falls, by cell, while the tiles fall. */
	private short[] fall = new short[64];

	/**
	 * The game, drawn on the given canvas of the given size.
	 */
	public GameState(GameCanvas canvas, int width, int height)
	{
		GameState.canvas = canvas;
		game = this;
		setSize(width, height);
	}

	/**
	 * A demo playing the given board.
	 */
	private GameState(Board board)
	{
		this.board = board;
	}

	/**
	 * Makes the play board and loads the match effect.
	 */
	public void init()
	{
		board = new Board(8, 8, this);
		matchSound = GameCanvas.sound.loadTrack("/ma.wav");
	}

	/**
	 * Lays out the status line at the top and the board below it, leaving the bottom line to the
	 * soft key label.
	 */
	public static void setSize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		cell = Math.min(width, height - (2 * lineHeight)) / 8;
		boardX = (width - (8 * cell)) / 2;
		boardY = lineHeight + ((height - (2 * lineHeight) - (8 * cell)) / 2);
	}

	/**
	 * Starts a new game in the given mode on a fresh board, at level 1.
	 */
	public static void startLevel(int newMode)
	{
		mode = newMode;
		tileKindCount = 6;
		game.board.mode = (short) newMode;
		game.board.startGame();
		game.stage = 0;
		level = 1;
		cursor = 0;
		picked = -1;
		paused = false;
	}

	/**
	 * Resumes the paused game as it was.
	 */
	public static void startGame()
	{
		paused = false;
	}

	/**
	 * Pauses the game.
	 */
	public static void pause()
	{
		paused = true;
		musicRequest = 1;
	}

	/**
	 * The game's frame step: the clearing of the runs, then a new level when enough runs were
	 * made, or the end when no move is left.
	 */
	public static void save()
	{
		if (game.advance()) return;
		Board b = game.board;
		if (b.moves >= scoreThreshold)
		{
			level++;
			if ((mode == 1) && (tileKindCount < 8)) tileKindCount++;
			b.resetBoard(b.score, 0);
		}
		else if (b.deadlocked)
		{
			musicRequest = 1;
			canvas.endGame(GameCanvas.currentTable != null, b.score);
		}
	}

	/**
	 * Moves the clearing on by one frame; false once it is over, or when none runs.
	 */
	private boolean advance()
	{
		if (stage == 0) return false;
		if (--timer > 0) return true;
		if (stage == 1)
		{
			clearRuns();
			stage = 2;
			timer = FALL_FRAMES;
			return true;
		}
		stage = 0;
		return checkRuns();
	}

	/**
	 * Looks for runs; when there are some, they are scored and shown highlighted.
	 */
	private boolean checkRuns()
	{
		if (!board.findMatches()) return false;
		stage = 1;
		timer = FLASH_FRAMES;
		if ((this == game) && (matchSound >= 0)) GameCanvas.sound.play(matchSound, 1);
		return true;
	}

	/**
	 * Removes the runs, lets the tiles above fall and drops new ones in, noting how far each tile
	 * falls for the drawing.
	 */
	private void clearRuns()
	{
		board.computeWeights();
		for (int i = 0; i < fall.length; i++) fall[i] = 0;
		for (int i = 0; i < fall.length; i++)
		{
			if (board.weights[i] > 0) fall[i + (8 * board.weights[i])] = board.weights[i];
		}
		board.clearMarked();
		board.collapseColumns();
		board.resetRuns();
		short[] dropped = new short[8];
		for (int i = 0; i < fall.length; i++)
		{
			if (board.marks[i] > 0) dropped[i % 8]++;
		}
		for (int i = 0; i < fall.length; i++)
		{
			if (board.marks[i] > 0) fall[i] = dropped[i % 8];
		}
	}

	/**
	 * Shifts the column (directions 2 up, 3 down) or row (4 left, 5 right) through the cell by one
	 * cell and starts clearing the runs that makes.
	 */
	private void shift(int cell, int direction)
	{
		board.shiftLine((short) ((direction < 4) ? (cell % 8) : (cell - (cell % 8))), direction);
		checkRuns();
	}

	/**
	 * A key in the running game: the direction keys move the cursor, OK picks its cell or drops
	 * the pick, and a direction with a cell picked shifts its line when that makes a run.
	 */
	public static void keyPressed(int key)
	{
		if (game.stage != 0) return;
		int direction = KeyMapper.isUp(key) ? 2 : KeyMapper.isDown(key) ? 3 : KeyMapper.isLeft(key) ? 4 : KeyMapper.isRight(key) ? 5 : 0;
		if (KeyMapper.isOk(key))
		{
			picked = (picked < 0) ? cursor : -1;
		}
		else if (direction == 0) return;
		else if (picked < 0)
		{
			int row = cursor / 8;
			int col = cursor % 8;
			if (direction == 2) row = (row + 7) % 8;
			else if (direction == 3) row = (row + 1) % 8;
			else if (direction == 4) col = (col + 7) % 8;
			else col = (col + 1) % 8;
			cursor = (row * 8) + col;
		}
		else if (game.board.hasMatchIn(picked, direction))
		{
			game.shift(picked, direction);
			picked = -1;
		}
	}

	/**
	 * Draws the game: the board, the cursor, a mark on the picked tile, the status line and the
	 * soft key label.
	 */
	public static void draw(Graphics g, boolean full)
	{
		Board b = game.board;
		game.drawBoard(g, full, LanguageText.text("gsc") + " " + b.score + "  " + LanguageText.text("glv") + " " + level + "  "
			+ LanguageText.text("gru") + " " + b.moves + "/" + scoreThreshold);
		int x = boardX + ((cursor % 8) * cell);
		int y = boardY + ((cursor / 8) * cell);
		GraphicsHelper.setColor(g, 0xFFFFFF);
		g.drawRect(x, y, cell - 1, cell - 1);
		g.drawRect(x + 1, y + 1, cell - 3, cell - 3);
		if (picked >= 0)
		{
			// a black square in the middle of the picked tile
			GraphicsHelper.setColor(g, 0x000000);
			g.fillRect(boardX + ((picked % 8) * cell) + (cell / 3), boardY + ((picked / 8) * cell) + (cell / 3), cell / 3, cell / 3);
		}
		if (full)
		{
			GraphicsHelper.setColor(g, 0xFFFFFF);
			GraphicsHelper.drawString(g, GameCanvas.softKeyLabel, GameCanvas.actionX, GameCanvas.actionY, 0);
		}
	}

	/**
	 * Draws the status line and the board, the tiles of the runs blinking while they show and the
	 * falling tiles on their way down; a full draw clears the whole screen first.
	 */
	private void drawBoard(Graphics g, boolean full, String status)
	{
		GraphicsHelper.setColor(g, 0x000000);
		if (full) g.fillRect(0, 0, screenWidth, screenHeight);
		else g.fillRect(0, 0, screenWidth, boardY + (8 * cell));
		GraphicsHelper.setFont(g, GameCanvas.baseFont);
		GraphicsHelper.setColor(g, 0xFFFFFF);
		GraphicsHelper.drawString(g, status, 0, 0, 1);

		boolean[] lit = new boolean[64];
		if ((stage == 1) && ((timer & 1) == 0))
		{
			for (int i = 0; i < board.runs.length; i++)
			{
				// each run is -1, its kind, then its cells
				if (board.runs[i] == -1) i++;
				else lit[board.runs[i]] = true;
			}
		}
		g.setClip(boardX, boardY, 8 * cell, 8 * cell);
		for (int i = 0; i < 64; i++)
		{
			int drop = (stage == 2) ? (fall[i] * cell * timer) / FALL_FRAMES : 0;
			GraphicsHelper.setColor(g, lit[i] ? 0xFFFFFF : COLORS[board.grid[i]]);
			g.fillRect(boardX + ((i % 8) * cell) + 1, boardY + ((i / 8) * cell) + 1 - drop, cell - 2, cell - 2);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Writes ten default entries into GameCanvas.currentTable and stores it.
	 */
	public static void initScores()
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			GameCanvas.currentTable.record(NAMES[i], (NAMES.length - i) * 100);
		}
		GameCanvas.currentTable.write();
	}

	/**
	 * Draws the paused game's score at the top of the menu; the menu's caption stays where it is.
	 */
	public static int drawInfo(Graphics g)
	{
		if (paused)
		{
			GraphicsHelper.setColor(g, 0xFFFFFF);
			GraphicsHelper.drawString(g, LanguageText.text("gsc") + " " + game.board.score, 0, 2, 0x81);
		}
		return 0;
	}

	/**
	 * The demo screen: a board of its own that plays itself, one move after a short pause each
	 * time the last one has cleared.
	 */
	public static void drawFrame(Graphics g, boolean full)
	{
		if (levelCache == null)
		{
			levelCache = new Board(8, 8, game);
			levelCache.startGame();
			demo = new GameState(levelCache);
			demoWait = DEMO_WAIT;
		}
		if (!demo.advance() && (--demoWait <= 0))
		{
			demoWait = DEMO_WAIT;
			demo.playItself();
		}
		demo.drawBoard(g, full, LanguageText.text("mga"));
	}

	/**
	 * Makes the first move that hasMatchIn accepts; a board with none is dealt again.
	 */
	private void playItself()
	{
		for (int i = 0; i < 64; i++)
		{
			for (int direction = 2; direction <= 5; direction++)
			{
				if (board.hasMatchIn(i, direction))
				{
					shift(i, direction);
					return;
				}
			}
		}
		board.resetBoard(0, 0);
	}

	/**
	 * Any key on the demo screen returns to the menu.
	 */
	public static void keyAction(int key)
	{
		canvas.returnToMenu();
	}
}
