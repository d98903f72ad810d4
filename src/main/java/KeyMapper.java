import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;

/**
 * Turns key codes into the program's keys: the direction keys and their number-pad twins 2, 8, 4
 * and 6, OK (fire or 5) and the two soft keys.
 */
public final class KeyMapper
{
	/** The key held down now, 0 when none; cleared when the canvas is hidden or shown. */
	public static int heldKey;

	/** The canvas whose game actions the key codes are looked up in. */
	private static Canvas canvas;

	/**
	 * Looks key codes up in the given canvas.
	 */
	public KeyMapper(GameCanvas canvas)
	{
		KeyMapper.canvas = canvas;
	}

	/**
	 * Notes a key going down.
	 */
	public void pressed(int key)
	{
		heldKey = key;
	}

	/**
	 * Notes a key going up; another key held meanwhile stays noted.
	 */
	public void released(int key)
	{
		if (heldKey == key) heldKey = 0;
	}

	/**
	 * The game action of a key code, 0 for a key that has none.
	 */
	private static int action(int key)
	{
		try
		{
			return canvas.getGameAction(key);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** Up, or 2. */
	public static boolean isUp(int key)
	{
		return (key == Canvas.KEY_NUM2) || (action(key) == Canvas.UP);
	}

	/** Down, or 8. */
	public static boolean isDown(int key)
	{
		return (key == Canvas.KEY_NUM8) || (action(key) == Canvas.DOWN);
	}

	/** Left, or 4. */
	public static boolean isLeft(int key)
	{
		return (key == Canvas.KEY_NUM4) || (action(key) == Canvas.LEFT);
	}

	/** Right, or 6. */
	public static boolean isRight(int key)
	{
		return (key == Canvas.KEY_NUM6) || (action(key) == Canvas.RIGHT);
	}

	/** Fire, or 5. */
	public static boolean isOk(int key)
	{
		return (key == Canvas.KEY_NUM5) || (action(key) == Canvas.FIRE);
	}

	/** The left soft key, under the OK labels drawn bottom-left. */
	public static boolean isOkAlt(int key)
	{
		return key == FullCanvas.LEFT_SOFT_KEY;
	}

	/** The right soft key, under the menu and cancel labels drawn bottom-right. */
	public static boolean isBack(int key)
	{
		return key == FullCanvas.RIGHT_SOFT_KEY;
	}

	/**
	 * Whether the phone has a fire key, which the running game then receives for every OK.
	 */
	public static boolean hasAlt()
	{
		return altKey() != 0;
	}

	/**
	 * The key code of the fire key, 0 when there is none.
	 */
	public static int altKey()
	{
		try
		{
			return canvas.getKeyCode(Canvas.FIRE);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
