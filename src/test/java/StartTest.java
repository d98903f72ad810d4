import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The program's start: the splash leaves for the intro picture, and menu entry "quit" fades out
 * and ends the MIDlet.
 */
public class StartTest
{
	@Test
	public void splashLeadsOnAndQuitEndsTheMidlet()
	{
		Phone.start("Init");
		Phone.waitUntil(() -> Phone.state() != 0);
		assertEquals(1, Phone.state());
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 2);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);

		Phone.choose(7);
		Phone.waitUntil(() -> !GameCanvas.gameThread.isAlive());
		assertNull(MIDletBridge.getMIDletContext(GameCanvas.midlet));
	}
}
