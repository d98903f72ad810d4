import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The demo screen, and the paused game's score on the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest
{
	@BeforeClass
	public static void start()
	{
		Phone.startToMenu(1);
	}

	@Test
	public void test1DemoPlaysItselfAndAnyKeyReturns()
	{
		Phone.choose(3);
		Phone.waitUntil(() -> GameState.levelCache != null);
		Board demo = GameState.levelCache;
		short[] dealt = demo.grid.clone();
		// Waiting for three runs means the demo has made moves, so its grid must differ from the
		// one dealt.
		Phone.waitUntil(() -> demo.moves >= 3);
		assertFalse(Arrays.equals(dealt, demo.grid));
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
		// Leaving the demo drops its board, so the next visit deals a new one, as checked below.
		assertNull(GameState.levelCache);
		Phone.choose(3);
		Phone.waitUntil(() -> GameState.levelCache != null);
		assertNotSame(demo, GameState.levelCache);
		// Any key leaves the demo, the left soft key as well as fire.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> Phone.state() == 3);
	}

	/** The number of lit pixels that drawInfo draws at the top of a black screen. */
	static int infoPixels()
	{
		Image image = Image.createImage(Phone.canvas.getWidth(), 40);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, image.getWidth(), 40);
		assertEquals(0, GameState.drawInfo(g));
		int[] pixels = new int[image.getWidth() * 40];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), 40);
		int lit = 0;
		// A pixel counts as lit when any colour part is set.
		for (int i = 0; i < pixels.length; i++) if ((pixels[i] & 0xFFFFFF) != 0) lit++;
		return lit;
	}

	@Test
	public void test2PausedGameShowsItsScoreOnTheMenu()
	{
		// No game has been paused yet, so drawInfo draws nothing.
		assertEquals(0, infoPixels());
		Phone.choose(1);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 6);
		Phone.board().score = 4321;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> Phone.state() == 3);
		assertTrue(infoPixels() > 0);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 6);
		// After the resume, paused is false again, so the score line is gone.
		assertEquals(0, infoPixels());
	}
}
