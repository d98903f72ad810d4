/*
 * Drives one game through the headless phone and checks Board's rules against results computed
 * here. The test methods run in name order and share the game that start opens once, so each one
 * starts from the screen, mode and board the one before left. runs and shifted recompute a shift's
 * expected result from a copy of the grid, independently of Board. test2 compares those numbers
 * with the score and moves the game reaches. The last two tests build their own Board, so they set
 * every cell they rely on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game: the mode choice, shifting lines by the keys, levels, the end, pausing, and the Board
 * rules it rests on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	@BeforeClass
	public static void start()
	{
		Phone.startToMenu(1);
	}

	/** The number of cells in runs of three or more, and the number of runs, in a grid. */
	static int[] runs(short[] grid)
	{
		// found[0] sums the cells in runs of three or more; found[1] counts the runs.
		int[] found = new int[2];
		for (int line = 0; line < 16; line++)
		{
			int length = 1;
			// i goes to 8 only to close the line's last run: the short-circuit on i < 8 keeps grid
			// from being read at the out-of-range cell the column formula gives there. For
			// example, a row 5,5,5,5,1,2,3,4 flushes length 4 at i = 4, so found becomes {4, 1}.
			for (int i = 1; i <= 8; i++)
			{
				// lines 0 to 7 are rows, 8 to 15 columns
				int cell = (line < 8) ? (line * 8) + i : ((i * 8) + line - 8);
				int prev = (line < 8) ? cell - 1 : cell - 8;
				if ((i < 8) && (grid[cell] == grid[prev])) length++;
				else
				{
					if (length >= 3)
					{
						found[0] += length;
						found[1]++;
					}
					length = 1;
				}
			}
		}
		return found;
	}

	/** The grid after shifting the line through the cell, as the game does. */
	static short[] shifted(short[] grid, int cell, int direction)
	{
		short[] out = grid.clone();
		// Directions 2 and 3 move a column, so neighbours are 8 apart; 4 and 5 move a row.
		int step = (direction < 4) ? 8 : 1;
		int first = (direction < 4) ? cell % 8 : cell - (cell % 8);
		// A rotation by 7 of 8 is one place the other way. For row 0 with direction 4, out[0] =
		// grid[1] and out[7] = grid[0]; with direction 5, out[0] = grid[7].
		int by = ((direction == 2) || (direction == 4)) ? 1 : 7;
		for (int i = 0; i < 8; i++) out[first + (i * step)] = grid[first + (((i + by) % 8) * step)];
		return out;
	}

	static int key(int direction)
	{
		// Maps directions 2 to 5 onto the up, down, left and right keys, in the order shifted
		// uses.
		return new int[] {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT}[direction - 2];
	}

	static int gameInt(String name)
	{
		return ((Integer) Phone.get(GameState.class, name)).intValue();
	}

	static void moveCursorTo(int cell)
	{
		while (gameInt("cursor") / 8 != cell / 8) Phone.press(Phone.DOWN);
		while (gameInt("cursor") % 8 != cell % 8) Phone.press(Phone.RIGHT);
	}

	/** Starts a game in the given mode from the menu or the paused game. */
	static void startMode(int mode)
	{
		// Screen 6 is the game; the right soft key there goes back to the menu, screen 3.
		if (Phone.state() == 6) Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> Phone.state() == 3);
		Phone.choose(1);
		// The mode list opens on its first mode, so mode DOWN presses pick mode number mode.
		for (int i = 0; i < mode; i++) Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 6);
	}

	@Test
	public void test1ModeChoiceStartsAFreshBoard()
	{
		// Menu entry 1 opens the mode list on "Classic". UP goes to "Back", which returns to the
		// menu, so the two FIRE presses open the list again and start Classic.
		Phone.choose(1);
		assertEquals("Classic", Phone.get("statusText"));
		Phone.press(Phone.UP);
		assertEquals("Back", Phone.get("statusText"));
		Phone.press(Phone.FIRE);
		assertEquals("Start", Phone.get("statusText"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 6);
		Board b = Phone.board();
		assertEquals(0, runs(b.grid)[1]);
		assertEquals(0, b.score);
		assertEquals(0, b.moves);
	}

	@Test
	public void test2LegalShiftScoresItsRunsOnceThenClearsUntilNoneIsLeft()
	{
		Board b = Phone.board();
		int cell = 0;
		int direction = 2;
		// Tries directions 2 to 5 at each cell in turn and stops at the first shift that makes a
		// run.
		while (!b.hasMatchIn(cell, direction)) if (++direction > 5)
		{
			direction = 2;
			cell++;
		}
		moveCursorTo(cell);
		Phone.press(Phone.FIRE);
		// The expectation is taken from the grid before the key is sent, since the game changes
		// b.grid in place.
		int[] expected = runs(shifted(b.grid, cell, direction));
		Phone.canvas.keyPressed(key(direction));
		Phone.waitUntil(() -> b.score != 0);
		// Only the shift's own runs are counted: 10 points per cell and one move per run. The
		// later clearing must not add to them.
		assertEquals(10 * expected[0], b.score);
		assertEquals(expected[1], b.moves);
		Phone.waitUntil(() -> ((Integer) Phone.field(GameState.class, GameState.game, "stage")).intValue() == 0);
		assertEquals(0, runs(b.grid)[1]);
		assertEquals(0, b.runs.length);
		assertEquals(-1, gameInt("picked"));
	}

	@Test
	public void test3RefusedShiftChangesNothing()
	{
		Board b = Phone.board();
		int cell = 0;
		while (b.hasMatchIn(cell, 5)) cell += 8;
		moveCursorTo(cell);
		Phone.press(Phone.FIRE);
		short[] before = b.grid.clone();
		int score = b.score;
		Phone.press(Phone.RIGHT);
		assertArrayEquals(before, b.grid);
		assertEquals(score, b.score);
		assertEquals(cell, gameInt("picked"));
		Phone.press(Phone.FIRE);
		// A second FIRE drops the picked cell, and -1 marks none.
		assertEquals(-1, gameInt("picked"));
	}

	@Test
	public void test4LevelUpDealsTheNextBoardWithTheScoreKept()
	{
		Board b = Phone.board();
		int score = b.score;
		// Reaching scoreThreshold moves raises the level. In mode 0 that resets moves to 0, keeps
		// the score and leaves 6 tile kinds; in mode 1 it gives 7 kinds.
		b.moves = GameState.scoreThreshold;
		Phone.waitUntil(() -> gameInt("level") == 2);
		assertEquals(0, b.moves);
		assertEquals(score, b.score);
		assertEquals(6, GameState.tileKindCount);

		startMode(1);
		Phone.board().moves = GameState.scoreThreshold;
		Phone.waitUntil(() -> gameInt("level") == 2);
		assertEquals(7, GameState.tileKindCount);

		startMode(2);
		// Mode 2 counts down from half the threshold, both at its start and after a level.
		assertEquals(GameState.scoreThreshold / 2, Phone.board().moves);
		Phone.board().moves = GameState.scoreThreshold;
		Phone.waitUntil(() -> gameInt("level") == 2);
		assertEquals(GameState.scoreThreshold / 2, Phone.board().moves);
	}

	@Test
	public void test5DeadlockInModeTwoEndsInTheMenu()
	{
		// Runs in the mode 2 game test4 left open.
		Phone.board().deadlocked = true;
		Phone.waitUntil(() -> Phone.state() == 3);
		assertEquals((byte) 0, Phone.get("canContinue"));
	}

	@Test
	public void test6BackPausesAndResumeContinuesTheSameGame()
	{
		startMode(0);
		Board b = Phone.board();
		b.score = 123;
		short[] grid = b.grid.clone();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> Phone.state() == 3);
		assertEquals("Resume", Phone.get("statusText"));
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 6);
		assertEquals(123, b.score);
		assertArrayEquals(grid, b.grid);

		// Hiding the canvas marks the game paused, and showing it again leads to the menu, not
		// straight back into play.
		Phone.canvas.hideNotify();
		assertEquals((byte) 1, Phone.get("gamePaused"));
		Phone.canvas.showNotify();
		Phone.waitUntil(() -> Phone.state() == 3);
	}

	/** A board with no runs: kinds 1 to 4 in diagonal stripes. */
	static Board stripedBoard()
	{
		Board b = new Board(8, 8, GameState.game);
		b.startGame();
		// The kind is (column + 2·row) mod 4 + 1. Row neighbours differ by 1 and column neighbours
		// by 2 (mod 4), so no two adjacent cells match: cell 0 is 1, cell 1 is 2, cell 8 is 3.
		for (int i = 0; i < 64; i++) b.grid[i] = (short) ((((i % 8) + (2 * (i / 8))) % 4) + 1);
		return b;
	}

	@Test
	public void test7EachRunScoresOnce()
	{
		Board b = stripedBoard();
		for (int i = 0; i < 4; i++) b.grid[i] = 5;
		assertTrue(b.findMatches());
		assertEquals(40, b.score);
		assertEquals(1, b.moves);

		b = stripedBoard();
		// Cells 18 to 20 form a run along row 2, and 18, 26 and 34 form one down column 2. These
		// five cells score 60, so the shared cell 18 counts once in each of the two runs.
		b.grid[18] = b.grid[19] = b.grid[20] = b.grid[26] = b.grid[34] = 5;
		assertTrue(b.findMatches());
		assertEquals(60, b.score);
		assertEquals(2, b.moves);
	}

	@Test
	public void test8EachPhaseSetsItsCountOnResetBoard()
	{
		Board b = stripedBoard();
		b.moves = 7;
		// In mode 0 moves go to 0. In mode 2 a second argument of 0 gives half the threshold and 4
		// gives 4. In mode 1 the first argument 500 becomes the score and moves stay 0.
		b.resetBoard(0, 0);
		assertEquals(0, b.moves);
		b.mode = 2;
		b.resetBoard(0, 0);
		assertEquals(GameState.scoreThreshold / 2, b.moves);
		b.resetBoard(0, 4);
		assertEquals(4, b.moves);
		b.mode = 1;
		b.resetBoard(500, 9);
		assertEquals(0, b.moves);
		assertEquals(500, b.score);
	}
}
