import java.util.Random;

public final class Board
{
	/** Hosting game state. */
	private GameState host;

	/** Random tile generator. */
	private Random rng;

	/** Last value handed out, used to avoid immediate repeats. */
	private short lastRandom = 0;

	/** Board mode: decides how the move counter is set when the board is rebuilt (0, 1 or 2). */
	public short mode = 0;

	/** Threshold taken from the game state; half of it is the move count in mode 2. */
	private short threshold = 0;

	/** Accumulated points. */
	public int score;

	/** Whether matches are currently scored. */
	private boolean scoring = false;

	/** Number of tile kinds rolled when new tiles are spawned. */
	private short tileKinds = 0;

	/** Cell-plus-direction pairs of the possible moves found by the move scan. */
	private short[] pendingMatches = null;

	/** Per-cell drop depth of the tiles spawned by the last collapse (0 for untouched cells). */
	public short[] marks = null;

	/** Per-cell count of matched cells below each unmatched cell of the same column. */
	public short[] weights = null;

	/** Cells that are part of a recorded match. */
	private short[] blockedCells = new short[0];

	/** Kind used to mark eliminated tiles. */
	private short emptyTile;

	/** Number of rows of the board. */
	private short rows;

	/** Number of columns of the board. */
	private short cols;

	/** Playing field cells. */
	public short[] grid;

	/** Move counter. */
	public int moves = 0;

	/** Shapes dropped when the board is rebuilt. */
	private short dropCount = 5;

	/** Packed list of matched runs: -1, the run's tile kind, then its cells. */
	public short[] runs = new short[0];

	/**
	 * Shapes that can be dropped or searched for. The first two entries are the shape's width and height, -1 wraps to
	 * the next row, 0 is a blank and every positive entry is a shape cell. An entry larger than 1 marks the cell that
	 * completes the shape together with the shift direction that brings it into place.
	 */
	private static final short[][] SHAPES = {
	{ 3, 2, 0, 0, 3, -1, 1, 1, 0 }, { 3, 2, 1, 1, 0, -1, 0, 0, 2 }, { 3, 2, 0, 1, 1, -1, 2, 0, 0 },
	{ 3, 2, 3, 0, 0, -1, 0, 1, 1 }, { 3, 2, 0, 3, 0, -1, 1, 0, 1 }, { 3, 2, 1, 0, 1, -1, 0, 2, 0 },
	{ 2, 3, 0, 1, -1, 5, 0, -1, 0, 1 }, { 2, 3, 1, 0, -1, 0, 4, -1, 1, 0 }, { 2, 3, 0, 4, -1, 1, 0, -1, 1, 0 },
	{ 2, 3, 5, 0, -1, 0, 1, -1, 0, 1 }, { 2, 3, 1, 0, -1, 1, 0, -1, 0, 4 }, { 2, 3, 0, 1, -1, 0, 1, -1, 5, 0 },
	{ 3, 1, 5, 1, 1 }, { 3, 1, 1, 1, 4 }, { 1, 3, 3, -1, 1, -1, 1 }, { 1, 3, 1, -1, 1, -1, 2 }
	};

	/** Set when the move scan found no possible move. */
	public boolean deadlocked = false;

	/** 10x10 scan grid: the board surrounded by its wrapped-around opposite edges. */
	public short[] scratch = new short[100];

	// sentinel fields
	/** Integrity sentinel. */
	public static int sentinelA = 14347;
	/** Integrity sentinel. */
	public static int sentinelB = 44323;
	/** Integrity sentinel. */
	public static int sentinelC = 33140;
	/** Integrity sentinel. */
	public static int sentinelD = 19388;

	/**
	 * Instantiates a new board.
	 *
	 * @param width  number of columns
	 * @param height number of rows
	 * @param host   the hosting game state
	 */
	public Board(int width, int height, GameState host)
	{
		this.host = host;
		this.rows = (short) height;
		this.cols = (short) width;
		// Field initialization
		this.grid = new short[this.rows * this.cols];
		// Random is created without a seed, so each run builds a different board.
		this.rng = new Random();
	}

	/**
	 * Sets up the board properties from the game state and builds a fresh board. Should be called before any other
	 * method.
	 */
	public final void startGame()
	{
		// Every method first compares one of the sentinel fields with an entry of
		// Checksums.values. On a mismatch it returns at once without touching the board, giving 0,
		// false or null where a value is expected.
		if (Board.sentinelB == Checksums.values[15])
		{
			// The kind of tile to use to mark an eliminated tile
			this.emptyTile = 9;
			this.tileKinds = GameState.tileKindCount;
			this.threshold = GameState.scoreThreshold;
			// marks must exist before resetBoard, because collapseColumns writes into it while the
			// board is being built.
			this.marks = new short[this.rows * this.cols];
			// Resetting points and moves
			this.score = 0;
			this.moves = 0;
			// Once properties are set, rebuilds the board
			this.resetBoard(0, 0);
			return;
		}
	}

	/**
	 * Builds a new board without matches. The move counter is set depending on the current mode.
	 * 
	 * @param points     score to restore, ignored when 0
	 * @param givenMoves move count to restore
	 */
	public final void resetBoard(int points, int givenMoves)
	{
		if (Board.sentinelD != Checksums.values[17])
		{
			return;
		}
		if (this.mode == 0)
		{
			// Non-zero counts are narrowed to short, so values above 32767 wrap to negative
			// numbers.
			this.moves = (givenMoves == 0 ? 0 : (short) givenMoves);
		}
		else if (this.mode == 1)
		{
			// Resets the moves and reloads the number of tile kinds
			this.moves = 0;
			this.tileKinds = GameState.tileKindCount;
		}
		else if (this.mode == 2)
		{
			// Uses the given move count, or half of the threshold when none is given
			this.moves = (givenMoves != 0 ? (short) givenMoves : (short) (this.threshold / 2));
		}
		// Fresh weight map
		this.weights = new short[8 * 8];
		// While building the board, matches are not scored
		this.scoring = false;
		this.deadlocked = false;
		// Updates score to the given value
		if (points != 0)
		{
			this.score = points;
		}
		this.fillGrid();
		// Scatters shaped tile groups on the board
		this.placeShapes(this.dropCount);
		// Clears matches and refills the board until no match is left
		while (this.findMatches())
		{
			// Each pass blanks the recorded runs and refills them. The loop ends only once a fresh
			// scan finds no run of three.
			this.clearMarked();
			this.collapseColumns();
		}
		// Blocked cells and runs collected while building are discarded, so they are neither
		// weighted nor reported as player matches.
		this.resetBlocked();
		// Scans for possible moves and updates the dead-lock state
		this.scanForMoves();
		this.resetRuns();
		// From this moment on, points should start accumulating
		this.scoring = true;
	}

	/** Fills the board row by row with random tiles. */
	private void fillGrid()
	{
		if (Board.sentinelC != Checksums.values[16])
		{
			return;
		}
		for (int y = 0; y < this.rows; y++)
		{
			for (int x = 0; x < this.cols; x++)
			{
				short coord = this.index(y, x);
				if (y == 0)
				{
					// Passing tileKinds + 1 yields kinds 1 to tileKinds. Since randomTile refuses
					// the value it last returned, a row-0 tile never equals its left neighbour.
					this.grid[coord] = this.randomTile(this.tileKinds + 1);
				}
				// The first tile of a row must not repeat the tile above it
				else if ((y > 0) && (x == 0))
				{
					// Seeding lastRandom with the tile above makes randomTile refuse it, so this
					// tile differs from the one above without a retry loop.
					this.lastRandom = this.grid[coord - this.cols];
					this.grid[coord] = this.randomTile(this.tileKinds + 1);
				}
				// Other tiles are rolled again until they differ from the tile above
				else
				{
					do
					{
						// Only the tile above is checked here; a retry refuses just the previous
						// roll.
						this.grid[coord] = this.randomTile(this.tileKinds + 1);
					}
					while (this.grid[coord] == this.grid[coord - this.cols]);
				}
			}
		}
	}

	/**
	 * Drops shaped groups of same-kind tiles on the existing playing field.
	 * 
	 * @param count number of shapes to drop
	 */
	private void placeShapes(short count)
	{
		if (Board.sentinelD != Checksums.values[17])
		{
			return;
		}
		// Only the two-dimensional shapes are dropped
		short flatShapes = (short) (Board.SHAPES.length - 4);
		// SHAPES minus its last four leaves indices 0 to 11, the 3x2 and 2x3 shapes.
		for (int i = 0; i < count; i++)
		{
			// Rolls for a shape and the cell of its top-left corner
			short figure = this.randomTile(flatShapes);
			short row = this.randomTile(this.rows);
			// The shape fits when its last column stays in the rolled row and its last row is on
			// the board. With 8 columns, a 3-wide shape needs a column of 5 or less.
			int tile = this.index(row, this.randomTile(this.cols));
			// Checks that the shape fits into the board
			if (((tile + Board.SHAPES[figure][0] - 1) < ((row + 1) * this.cols))
					&& ((tile + ((Board.SHAPES[figure][1] - 1) * this.cols)) < this.grid.length))
			{
				// All cells of the shape get the same kind
				short kind = this.randomTile(this.tileKinds + 1);
				for (int j = 2; j < Board.SHAPES[figure].length; j++)
				{
					if (Board.SHAPES[figure][j] > 0)
					{
						this.grid[tile] = kind;
					}
					else if (Board.SHAPES[figure][j] == -1)
					{
						// Wraps to the next row
						tile += this.cols - Board.SHAPES[figure][0] - 1;
					}
					// A -1 entry adds cols - width - 1 and this increment adds one more, so the
					// offset moves to the shape's first column on the next row. With width 3 and 8
					// columns: 3 + 4 + 1 = 8.
					tile++;
				}
			}
			// Retries when the shape doesn't fit
			else
			{
				// A shape that does not fit is rerolled without being counted, so the loop ends
				// only after all shapes were placed.
				i--;
			}
		}
	}

	/** Removes the eliminated tiles, lets the tiles above fall down and spawns new tiles at the top. */
	public final void collapseColumns()
	{
		if (Board.sentinelB != Checksums.values[15])
		{
			return;
		}
		// Number of eliminated tiles per column
		short[] cleared = new short[this.cols];
		// Rows are walked top-down and shifting only moves content into rows already visited, so
		// each eliminated tile is counted exactly once. The top cleared[j] cells of the column
		// keep stale copies and are overwritten below.
		for (int i = 0; i < this.rows; i++)
		{
			for (int j = 0; j < this.cols; j++)
			{
				int coord = (i * this.cols) + j;
				if (this.grid[coord] == this.emptyTile)
				{
					cleared[j]++;
					// Moves all tiles above the eliminated one down by one
					for (int k = i; k > 0; k--)
					{
						int cell = (k * this.cols) + j;
						this.grid[cell] = this.grid[cell - this.cols];
					}
				}
			}
		}
		// marks only describe the latest collapse, so they are zeroed first.
		for (int i = 0; i < this.marks.length; i++)
		{
			this.marks[i] = 0;
		}
		// Spawns new tiles in the freed top cells of each column
		for (int i = 0; i < cleared.length; i++)
		{
			if (cleared[i] != 0)
			{
				for (int k = 0; k < cleared[i]; k++)
				{
					short tile = this.index(k, i);
					this.grid[tile] = this.randomTile(this.tileKinds + 1);
					// The top cell gets mark 1, the one below 2 and so on; two tiles spawned in a
					// column give marks 1 and 2.
					this.marks[tile] = (short) (k + 1);
				}
				cleared[i] = 0;
			}
		}
		// The board has changed; the dead-lock state is updated
		this.deadlocked = this.scanForMoves();
	}

	/**
	 * Finds vertical and horizontal runs of at least three equal tiles and records them.
	 * 
	 * @return whether any run was found
	 */
	boolean findMatches()
	{
		if (Board.sentinelB != Checksums.values[15])
		{
			return false;
		}
		boolean eliminated = false;
		int eliminationLength, eliminationWidth;
		for (int y = 0; y < this.rows; y++)
		{
			for (int x = 0; x < this.cols; x++)
			{
				eliminationLength = 1;
				eliminationWidth = 1;
				// A run starts only where the cell above (downwards) or to the left (rightwards)
				// differs, so each run is scored once.
				int anchor = this.index(y, x);
				// Counts equal tiles downwards
				if ((y < (this.cols - 1)) && ((y == 0) || (this.grid[anchor] != this.grid[anchor - this.cols])))
				{
					// The vertical scan uses cols for both axes and a fixed step of 8, so it
					// matches the grid only on an 8x8 board.
					while (this.grid[anchor] == this.grid[anchor + this.cols])
					{
						eliminationLength++;
						anchor += 8;
						if (anchor + this.cols >= this.cols * this.cols)
						{
							break;
						}
					}
					if (eliminationLength >= 3)
					{
						this.markRun(y, x, 0, eliminationLength);
						eliminated = true;
					}
				}
				// Counts equal tiles to the right, within the row
				int alternateAnchor = this.index(y, x);
				if ((x < (this.cols - 1)) && ((x == 0) || (this.grid[alternateAnchor] != this.grid[alternateAnchor - 1])))
				{
					// The loop stops at the row's last cell, so a run never continues into the
					// next row.
					while (this.grid[alternateAnchor] == this.grid[alternateAnchor + 1])
					{
						eliminationWidth++;
						alternateAnchor++;
						if (alternateAnchor + 1 >= (y * this.cols) + this.cols)
						{
							break;
						}
					}
					if (eliminationWidth >= 3)
					{
						this.markRun(y, x, eliminationWidth, 0);
						eliminated = true;
					}
				}
			}
		}
		return eliminated;
	}

	/**
	 * Scores a run and appends it to the run list; its cells are added to the blocked cells.
	 * 
	 * @param tileY  row of the run's first cell
	 * @param tileX  column of the run's first cell
	 * @param length horizontal run length
	 * @param height vertical run length
	 */
	private void markRun(int tileY, int tileX, int length, int height)
	{
		if (Board.sentinelA != Checksums.values[14])
		{
			return;
		}
		short lineStart = this.index(tileY, tileX);
		// Callers pass the horizontal length with a height of 0, or the reverse. A horizontal run
		// of 3 starting at row 2, column 1 on 8 columns appends -1, kind, 17, 18, 19.
		if (length >= 3)
		{
			this.addScore(length);
			boolean unblocked = true;
			this.runs = Board.grow(this.runs, length + 2);
			int offset = this.runs.length - (length + 2);
			// -1 separates the runs from one another
			this.runs[offset++] = -1;
			// The run's tile kind
			this.runs[offset++] = this.grid[lineStart];
			for (int i = offset; i < (offset + length); i++)
			{
				// Skips cells that are already blocked
				for (int h = 0; h < this.blockedCells.length; h++)
				{
					// A cell shared by a horizontal and a vertical run is kept once in
					// blockedCells but appears in both runs.
					if (lineStart == this.blockedCells[h])
					{
						unblocked = false;
					}
				}
				if (unblocked)
				{
					this.blockedCells = Board.grow(this.blockedCells, 1);
					this.blockedCells[this.blockedCells.length - 1] = lineStart;
				}
				this.runs[i] = lineStart++;
				unblocked = true;
			}
		}
		else if (height >= 3)
		{
			this.addScore(height);
			boolean unblocked = true;
			// Same for a vertical run
			this.runs = Board.grow(this.runs, height + 2);
			int offset = this.runs.length - (height + 2);
			this.runs[offset++] = -1;
			this.runs[offset++] = this.grid[lineStart];
			for (int i = offset; i < (offset + height); i++)
			{
				for (int h = 0; h < this.blockedCells.length; h++)
				{
					if (lineStart == this.blockedCells[h])
					{
						unblocked = false;
					}
				}
				if (unblocked)
				{
					this.blockedCells = Board.grow(this.blockedCells, 1);
					this.blockedCells[this.blockedCells.length - 1] = lineStart;
				}
				this.runs[i] = lineStart;
				// Vertical runs step by 8, tying them to an 8-column board.
				lineStart += 8;
				unblocked = true;
			}
		}
	}

	/** Rebuilds the weight map from the blocked cells and then clears them. */
	public final void computeWeights()
	{
		if (Board.sentinelB != Checksums.values[15])
		{
			return;
		}
		// A column with blocked rows 5 and 6 gives rows 0 to 4 a weight of 2; blocked cells
		// themselves stay 0.
		this.weights = new short[8 * 8];
		int current;
		for (int i = 0; i < this.cols; i++)
		{
			for (int h = 0; h < this.rows; h++)
			{
				current = this.index(h, i);
				for (int j = 0; j < this.blockedCells.length; j++)
				{
					if (current == this.blockedCells[j])
					{
						// Every unblocked cell above a blocked one gets its weight raised
						for (int k = h - 1; k >= 0; k--)
						{
							int above = this.index(k, i);
							boolean unblocked = true;
							for (int n = 0; n < this.blockedCells.length; n++)
							{
								if (above == this.blockedCells[n])
								{
									unblocked = false;
								}
							}
							if (unblocked)
							{
								this.weights[above]++;
							}
						}
					}
				}
			}
		}
		// blockedCells are consumed here, so weights reflect only runs found since the last reset.
		this.resetBlocked();
	}

	/** Marks every cell listed in the run list as eliminated. */
	public final void clearMarked()
	{
		if (Board.sentinelC != Checksums.values[16])
		{
			return;
		}
		int index = 0;
		while (index < this.runs.length)
		{
			// Skips the separator and the tile kind
			if (this.runs[index] == -1)
			{
				// Assumes runs starts with -1 and every run has at least one cell, as markRun
				// writes them; an empty list skips the loop.
				index += 2;
			}
			while (this.runs[index] != -1)
			{
				this.grid[this.runs[index]] = this.emptyTile;
				index++;
				if (index >= this.runs.length)
				{
					return;
				}
			}
		}
	}

	/**
	 * Searches the board for shapes that one line shift would turn into a match and records those moves.
	 * 
	 * @return whether no move was found
	 */
	private boolean scanForMoves()
	{
		if (Board.sentinelC != Checksums.values[16])
		{
			return false;
		}
		// Copies the board into the scratch grid, surrounded by the wrapped-around opposite edges; corners are unused
		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				if (j == 0)
				{
					if ((i == 0) || (i == 9))
					{
						continue;
					}
					// Board cell (r, c) lands at scratch (r+1, c+1) and the border holds the
					// opposite edge. For example, scratch 10 holds grid 7, the last cell of row 0.
					// The skipped corners keep earlier values, and the fixed 8 and 10 require an
					// 8x8 board.
					this.scratch[i * 10] = this.grid[8 * i - 1];
				}
				else if (j == 9)
				{
					if ((i == 0) || (i == 9))
					{
						continue;
					}
					this.scratch[((i + 1) * 10) - 1] = this.grid[((i - 1) * this.cols)];
				}
				else if (i == 0)
				{
					this.scratch[j] = this.grid[((this.rows - 1) * this.cols) + j - 1];
				}
				else if (i == 9)
				{
					this.scratch[(10 * i) + j] = this.grid[j - 1];
				}
				else
				{
					this.scratch[(10 * i) + j] = this.grid[(8 * (i - 1)) + j - 1];
				}
			}
		}
		boolean noMove = true;
		// Shift direction of the last found move
		short direction = 0;
		// Cell of the last found move
		short probeCoord = 0;
		int slot = 0;
		this.pendingMatches = new short[0];
		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				for (int k = 0; k < Board.SHAPES.length; k++)
				{
					// Skips positions where the shape can't be placed
					if (!((Board.SHAPES[k][0] == 3) && (Board.SHAPES[k][1] == 2) && (j > 0) && (j < 7) && (i < 8))
							&& !((Board.SHAPES[k][0] == 2) && (Board.SHAPES[k][1] == 3) && (i > 0) && (i < 7) && (j < 8))
							&& !((Board.SHAPES[k][0] == 3) && (Board.SHAPES[k][1] == 1) && (i > 0) && (i < 9) && (j < 8)
									&& ((Board.SHAPES[k][2] != 1) && (j == 0) || ((Board.SHAPES[k][4] != 1) && (j == 7))))
							&& !((Board.SHAPES[k][0] == 1) && (Board.SHAPES[k][1] == 3) && (j > 0) && (j < 9) && (i < 8)
									&& ((Board.SHAPES[k][2] != 1) && (i == 0) || ((Board.SHAPES[k][6] != 1) && (i == 7)))))
					{
						continue;
					}
					// Number of kind changes along the shape's cells
					int kindChanges = 0;
					// lastKind starts at -1, so the first shape cell always counts one change;
					// kindChanges below 2 means every shape cell holds the same kind.
					short cursor = (short) ((i * 10) + j);
					short lastKind = -1;
					for (int l = 2; l < Board.SHAPES[k].length; l++)
					{
						if (Board.SHAPES[k][l] > 0)
						{
							if (lastKind != this.scratch[cursor])
							{
								kindChanges++;
							}
							if (Board.SHAPES[k][l] != 1)
							{
								// Each shape has exactly one entry above 1, so a recorded move
								// always takes its cell and direction from the shape just tested.
								direction = Board.SHAPES[k][l];
								probeCoord = cursor;
							}
							lastKind = this.scratch[cursor];
						}
						else if (Board.SHAPES[k][l] == -1)
						{
							// Wraps to the next row
							cursor += (10 - Board.SHAPES[k][0]) - 1;
						}
						cursor++;
					}
					// All cells of the shape have the same kind: a move is possible
					if (kindChanges < 2)
					{
						noMove = false;
						this.pendingMatches = Board.grow(this.pendingMatches, 2);
						// Converts the scratch coordinate into a board cell
						if (probeCoord >= 90)
						{
							// Bottom border cells map to row 0: scratch 93 gives index(8, 2) - 64
							// = 2.
							probeCoord = (short) (index((probeCoord / 10) - 1, (probeCoord - (probeCoord / 10 * 10)) - 1) - 64);
						}
						else if (probeCoord < 10)
						{
							// Top border cells map to row 7: scratch 3 gives cell 58.
							probeCoord = this.index(7, probeCoord - 1);
						}
						else if ((probeCoord / 10 * 10) + 9 == probeCoord)
						{
							// Right border cells hold column 0 of their row, and index(r - 2, 8)
							// lands there: scratch 39 gives 16, row 2 column 0.
							probeCoord = this.index((probeCoord / 10) - 2, (probeCoord - (probeCoord / 10 * 10)) - 1);
						}
						else if (((probeCoord / 10) * 10) == probeCoord)
						{
							// Left border cells hold column 7: scratch 30 gives index(2, 7) = 23.
							probeCoord = this.index((probeCoord / 10) - 1, 7);
						}
						else
						{
							probeCoord = this.index((probeCoord / 10) - 1, (probeCoord - (probeCoord / 10 * 10)) - 1);
						}
						this.pendingMatches[slot] = probeCoord;
						this.pendingMatches[slot + 1] = direction;
						slot += 2;
					}
				}
			}
		}
		// True means no move was found.
		this.deadlocked = noMove;
		return noMove;
	}

	/**
	 * Checks whether shifting the line through the given cell in the given direction leads to a match.
	 * 
	 * @param cell    cell on the line
	 * @param bearing shift direction: 2 and 3 for the column, 4 and 5 for the row
	 */
	public final boolean hasMatchIn(int cell, int bearing)
	{
		if (Board.sentinelD != Checksums.values[17])
		{
			return false;
		}
		boolean found = false;
		switch (bearing)
		{
			case 3:
			{
				// Walks down the column of the cell
				int cursor = cell - (cell / this.rows * this.rows);
				while (cursor < this.grid.length)
				{
					// pendingMatches is null until the first scan, so this must follow startGame.
					// Any recorded move on the line with the same bearing counts.
					for (int i = 0; i < this.pendingMatches.length; i += 2)
					{
						if (cursor == this.pendingMatches[i] && bearing == this.pendingMatches[i + 1])
						{
							found = true;
						}
					}
					cursor += this.rows;
				}
				break;
			}
			case 2:
			{
				int cursor = cell - (cell / this.rows * this.rows);
				while (cursor < this.grid.length)
				{
					for (int i = 0; i < this.pendingMatches.length; i += 2)
					{
						if (cursor == this.pendingMatches[i] && bearing == this.pendingMatches[i + 1])
						{
							found = true;
						}
					}
					cursor += this.rows;
				}
				break;
			}
			case 4:
			{
				// Walks along the row of the cell
				short rowAnchorCoord = (short) (cell / this.rows * this.rows);
				int cursor = rowAnchorCoord;
				while (cursor < (rowAnchorCoord + this.rows))
				{
					for (int i = 0; i < this.pendingMatches.length; i += 2)
					{
						if (cursor == this.pendingMatches[i] && bearing == this.pendingMatches[i + 1])
						{
							found = true;
						}
					}
					cursor++;
				}
				break;
			}
			case 5:
			{
				short rowAnchorCoord = (short) (cell / this.rows * this.rows);
				int cursor = rowAnchorCoord;
				while (cursor < (rowAnchorCoord + this.rows))
				{
					for (int i = 0; i < this.pendingMatches.length; i += 2)
					{
						if (cursor == this.pendingMatches[i] && bearing == this.pendingMatches[i + 1])
						{
							found = true;
						}
					}
					cursor++;
				}
				break;
			}
		}
		return found;
	}

	/**
	 * Rotates a column or a row of the board by one cell, wrapping around.
	 * 
	 * @param start     first cell of the column or row
	 * @param direction 2 = column up, 3 = column down, 4 = row left, 5 = row right
	 */
	public final void shiftLine(short start, int direction)
	{
		if (Board.sentinelB != Checksums.values[15])
		{
			return;
		}
		short carried;
		// Directions other than 2 to 5 leave the grid unchanged. start must be a row-0 cell for
		// columns or a row's first cell for rows, and the board must be square.
		switch (direction)
		{
			case 2:
			{
				// With start 3: grid[3] takes grid[11], and so on, until grid[59] takes the old
				// grid[3].
				carried = this.grid[start];
				for (int i = start; i < (this.grid.length - this.rows); i += this.rows)
				{
					this.grid[i] = this.grid[i + this.rows];
				}
				this.grid[start + ((this.rows - 1) * this.rows)] = carried;
				break;
			}
			case 3:
			{
				carried = this.grid[start + ((this.rows - 1) * this.rows)];
				for (int i = start + ((this.rows - 1) * this.rows); i > start; i -= this.rows)
				{
					this.grid[i] = this.grid[i - this.rows];
				}
				this.grid[start] = carried;
				break;
			}
			case 4:
			{
				carried = this.grid[start];
				for (int i = start; i < (start + this.rows) - 1; ++i)
				{
					this.grid[i] = this.grid[i + 1];
				}
				this.grid[start + this.rows - 1] = carried;
				break;
			}
			case 5:
			{
				carried = this.grid[start + this.rows - 1];
				for (int i = start + this.rows - 1; i > start; --i)
				{
					this.grid[i] = this.grid[i - 1];
				}
				this.grid[start] = carried;
				break;
			}
		}
	}

	/**
	 * Adds points for a run and counts a move, while scoring is on.
	 * 
	 * @param count run length
	 */
	private void addScore(int count)
	{
		if (Board.sentinelC != Checksums.values[16])
		{
			return;
		}
		if (this.scoring)
		{
			// Each tile of a run scores 10, so a run of 4 adds 40 and one move.
			this.score += 10 * count;
			this.moves++;
		}
	}

	/**
	 * Returns a random value in 1..bound - 1 that differs from the previous one.
	 * 
	 * @param bound exclusive upper bound
	 */
	private short randomTile(int bound)
	{
		if (Board.sentinelA != Checksums.values[14])
		{
			return 0;
		}
		short result;
		// >>> 1 clears the sign bit, so the remainder lies in 0 to bound - 1. Rejecting 0 and the
		// last value means bound must leave another value; bound 2 after a 1 never ends.
		while (((result = (short) ((rng.nextInt() >>> 1) % bound)) == lastRandom) || (result == 0))
		{
			continue;
		}
		// The stored value makes the next call refuse it, whichever method calls.
		lastRandom = result;
		return result;
	}

	/**
	 * Returns the array offset of the given row and column.
	 * 
	 * @param row    row
	 * @param column column
	 */
	public final short index(int row, int column)
	{
		if (Board.sentinelC != Checksums.values[16])
		{
			return 0;
		}
		// With 8 columns, row 2 column 3 gives 19.
		return (short) ((row * this.cols) + column);
	}

	/**
	 * Returns a copy of the given array enlarged by the given number of elements.
	 * 
	 * @param array  array to copy
	 * @param length number of elements to add
	 */
	private static short[] grow(short[] array, int length)
	{
		if (Board.sentinelD != Checksums.values[17])
		{
			return null;
		}
		// The new tail is zero-filled; callers write it at once.
		short[] combined = new short[array.length + length];
		System.arraycopy(array, 0, combined, 0, array.length);
		return combined;
	}

	/** Clears the blocked cells. */
	private void resetBlocked()
	{
		if (Board.sentinelC != Checksums.values[16])
		{
			return;
		}
		blockedCells = new short[0];
	}

	/** Clears the run list. */
	public final void resetRuns()
	{
		if (Board.sentinelA != Checksums.values[14])
		{
			return;
		}
		this.runs = new short[0];
	}
}
