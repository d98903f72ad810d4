import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the one GameCanvas, which runs the whole program on its own thread.
 */
public class Init extends MIDlet
{
	/** The canvas created at the first start; later starts leave it as it is. */
	private GameCanvas canvas;

	/**
	 * Creates the canvas the first time; the canvas shows itself and starts its thread.
	 */
	protected void startApp()
	{
		if (canvas == null) canvas = new GameCanvas(this, Display.getDisplay(this));
	}

	/**
	 * Nothing to do: the canvas pauses the game itself in hideNotify.
	 */
	protected void pauseApp()
	{
	}

	/**
	 * Ends the MIDlet.
	 */
	protected void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
