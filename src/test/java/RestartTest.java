import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A start after an earlier run: the stored language, sound setting, name and scores hold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest
{
	@BeforeClass
	public static void start()
	{
		Phone.start("SeededInit");
	}

	@Test
	public void test1IntroGoesStraightToTheMenuInTheStoredLanguageWithSoundOff()
	{
		Phone.waitUntil(() -> Phone.state() == 1);
		Phone.waitUntil(() -> ((Integer) Phone.get("titleMusicId")).intValue() >= 0);
		int title = ((Integer) Phone.get("titleMusicId")).intValue();
		Phone.waitUntil(() -> Phone.state() != 1);
		assertEquals(3, Phone.state());
		Phone.waitUntil(() -> Phone.get("statusText") != null);
		assertEquals("English", LanguageText.selected());
		assertEquals("Start", Phone.get("statusText"));
		// with sound off the menu track is not even loaded and the title track never plays
		assertEquals(-1, Phone.get("menuMusicId"));
		assertNotEquals(Player.STARTED, Phone.trackState(title));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals("Sound off", Phone.get("statusText"));
	}

	@Test
	public void test2NameAndScoresHold()
	{
		assertEquals("ZED", Phone.get("playerName"));
		assertEquals("OLD", GameCanvas.scoreTables[0].nameAt(1));
		assertEquals(5000, GameCanvas.scoreTables[0].scoreAt(1));
	}
}
