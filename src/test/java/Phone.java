import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.microemu.app.Headless;

/**
 * Starts the program in MicroEmulator's headless phone, as the README's start command starts it
 * in the window, and drives the one GameCanvas through its keys.
 */
final class Phone
{
	static GameCanvas canvas;

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the given MIDlet class and waits for its canvas. */
	static void start(String midlet)
	{
		Headless.main(new String[] {"--appclassloader", "system", midlet});
		waitUntil(() -> (GameCanvas.midlet != null) && (Display.getDisplay(GameCanvas.midlet).getCurrent() instanceof GameCanvas));
		canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
	}

	/** Starts the program and goes through the intro picture and the language list to the menu in the given language. */
	static void startToMenu(int language)
	{
		start("Init");
		waitUntil(() -> state() == 1);
		press(FIRE);
		waitUntil(() -> state() == 2);
		while (((Integer) get("languageIndex")).intValue() < language) press(DOWN);
		press(FIRE);
		waitUntil(() -> state() == 3);
	}

	/** The screen shown, 0 to 9. */
	static int state()
	{
		return ((Integer) get("screenState")).intValue();
	}

	/** A static field of GameCanvas. */
	static Object get(String name)
	{
		return get(GameCanvas.class, name);
	}

	/** A static field of a class. */
	static Object get(Class type, String name)
	{
		return field(type, null, name);
	}

	/** A field of an object, or a static one when the object is null. */
	static Object field(Class type, Object target, String name)
	{
		try
		{
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The state of a track of the program's SoundPlayer. */
	static int trackState(int id)
	{
		return ((Player[]) field(SoundPlayer.class, GameCanvas.sound, "players"))[id].getState();
	}

	/** The play board. */
	static Board board()
	{
		return GameState.game.board;
	}

	/** Presses and releases a key and waits until the game thread has handled it and drawn a frame. */
	static void press(int key)
	{
		waitUntil(() -> ((Integer) get("pendingKey")).intValue() == 0);
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		waitUntil(() -> ((Integer) get("pendingKey")).intValue() == 0);
		pause(250);
	}

	/** Moves the menu's highlight to the given entry and presses OK on it. */
	static void choose(int item)
	{
		while (((Integer) get("menuItem")).intValue() != item) press(DOWN);
		press(FIRE);
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	/** Waits up to ten seconds for the condition. */
	static void waitUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(20);
		}
	}
}
