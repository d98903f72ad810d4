/*
 * Checks the score screen, name entry after a game, and ScoreTable's ranking and storage, on one
 * program start in English. The tests run in name order, and those that end games change the mode
 * 0 table. By the time test3 runs, the 550 row from test2 is stored. Ranks and row numbers in
 * nameAt and scoreAt start at 1, while highlightRow starts at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The score screen, name entry after a game, and ScoreTable's ranking and record.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest
{
	@BeforeClass
	public static void start()
	{
		Phone.startToMenu(1);
	}

	/** Starts a game in mode 0 and ends it with the given score, as a deadlock does. */
	private static void endGameWith(int score)
	{
		// Menu entry 1 then FIRE starts the first mode, Classic, which is mode 0.
		Phone.choose(1);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 6);
		Phone.board().score = score;
		// A deadlock ends the game: the next screen is 7, name entry, when the score ranks, and 8,
		// the table, when it doesn't.
		Phone.board().deadlocked = true;
		Phone.waitUntil(() -> Phone.state() != 6);
		Phone.pause(300);
	}

	@Test
	public void test1ScoreScreenShowsBothTables()
	{
		// Menu entry 5 is the score screen, which opens on the full ten-row Classic table. RIGHT
		// and LEFT switch between the two modes' tables.
		Phone.choose(5);
		Phone.waitUntil(() -> Phone.state() == 8);
		assertEquals("Classic", Phone.get("scoreTitle"));
		assertEquals(10, GameCanvas.currentTable.count());
		assertEquals("ANNA", GameCanvas.currentTable.nameAt(1));
		Phone.press(Phone.RIGHT);
		assertEquals("Colours", Phone.get("scoreTitle"));
		Phone.press(Phone.LEFT);
		assertEquals("Classic", Phone.get("scoreTitle"));
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
	}

	@Test
	public void test2EnteringScoreOpensNameEntryAndStoresTheRow()
	{
		// 550 takes rank 6, which is highlightRow 5.
		endGameWith(550);
		assertEquals(7, Phone.state());
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.UP);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 8);
		assertEquals(5, Phone.get("highlightRow"));
		assertEquals("TJMA!", GameCanvas.scoreTables[0].nameAt(6));
		assertEquals(550, GameCanvas.scoreTables[0].scoreAt(6));
		assertEquals("TJMA!", Phone.get("playerName"));
		// A fresh table read from "HiS0" holds the row too, so the name was written to storage.
		assertEquals("TJMA!", new ScoreTable("HiS0", 10).nameAt(6));
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
	}

	@Test
	public void test3BackLeavesNameEntryWithoutStoring()
	{
		// 950 would rank 2nd, yet the old row 2 stays, so leaving by the back key stores nothing.
		endGameWith(950);
		assertEquals(7, Phone.state());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> Phone.state() == 3);
		assertEquals("BEN", GameCanvas.scoreTables[0].nameAt(2));
	}

	@Test
	public void test4ScoreThatDoesNotEnterGoesToTheTable()
	{
		endGameWith(50);
		assertEquals(8, Phone.state());
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
	}

	@Test
	public void test5RankAtTheEdges()
	{
		ScoreTable table = new ScoreTable("edges", 3);
		// An empty table takes any score at rank 1. For the full table 300, 200, 100, a score
		// equal to the last gives 0, because ties rank below. So 150 and 200 both give 3, and 301
		// gives 1.
		assertEquals(1, table.rank(0));
		table.record("A", 300);
		table.record("C", 100);
		table.record("B", 200);
		assertEquals(0, table.rank(50));
		assertEquals(0, table.rank(100));
		assertEquals(3, table.rank(150));
		assertEquals(3, table.rank(200));
		assertEquals(1, table.rank(301));
		// a tie goes below the same score, and the last entry drops out
		table.record("D", 200);
		assertEquals(3, table.count());
		assertEquals("B", table.nameAt(2));
		assertEquals("D", table.nameAt(3));
		// 100 ranks 0 in the full table, so the record changes nothing.
		table.record("E", 100);
		assertEquals("D", table.nameAt(3));
	}

	@Test
	public void test6RecordRoundTrip()
	{
		ScoreTable table = new ScoreTable("trip", 3);
		// Writing and reading back keeps the order by score and the non-ASCII name.
		table.record("中文", 70);
		table.record("B", 90);
		table.write();
		ScoreTable read = new ScoreTable("trip", 3);
		assertEquals(2, read.count());
		assertEquals("B", read.nameAt(1));
		assertEquals(90, read.scoreAt(1));
		assertEquals("中文", read.nameAt(2));
		assertEquals(70, read.scoreAt(2));
	}
}
