import javax.microedition.lcdui.Display;

/**
 * What the program knows of the phone it runs on.
 */
public final class DeviceInfo
{
	/** The display the canvas is shown on. */
	private final Display display;

	/**
	 * Keeps the display of the MIDlet.
	 */
	public DeviceInfo(Display display)
	{
		this.display = display;
	}
}
