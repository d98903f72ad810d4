import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The back key (right soft key) on the splash quits.
 */
public class SplashBackTest
{
	@Test
	public void backOnTheSplashEndsTheMidlet()
	{
		Phone.start("Init");
		Phone.canvas.keyPressed(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> MIDletBridge.getMIDletContext(GameCanvas.midlet) == null);
		assertEquals(0, Phone.state());
	}
}
