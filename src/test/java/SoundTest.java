/*
 * Checks the menu and title tracks, the sound menu entry and hiding, then SoundPlayer alone. The
 * tests run in name order on one program start. test2 picks English, turns sound off, stores that
 * in byte 5 of "Cfg" and turns it back on, so test3 plays with sound on. Tracks are reached
 * through SoundPlayer's players array to read each Player's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu and title tracks, the menu entry "sound", hiding the program, and SoundPlayer's
 * silencing and missing tracks. The tests' phone has a silent sound device, so tracks open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest
{
	@BeforeClass
	public static void start()
	{
		Phone.start("Init");
	}

	@Test
	public void test1MenuTrackPlaysWhileLoadingAndTitleTrackWithThePicture()
	{
		// The menu track plays on the splash, screen 0, and stops at the intro. The title track
		// then plays until the language list opens.
		Phone.waitUntil(() -> ((Integer) Phone.get("menuMusicId")).intValue() >= 0);
		int menu = ((Integer) Phone.get("menuMusicId")).intValue();
		Phone.waitUntil(() -> Phone.trackState(menu) == Player.STARTED);
		assertEquals(0, Phone.state());
		Phone.waitUntil(() -> Phone.state() == 1);
		Phone.waitUntil(() -> Phone.trackState(menu) != Player.STARTED);
		Phone.waitUntil(() -> ((Integer) Phone.get("titleMusicId")).intValue() >= 0);
		int title = ((Integer) Phone.get("titleMusicId")).intValue();
		Phone.waitUntil(() -> Phone.trackState(title) == Player.STARTED);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 2);
		Phone.waitUntil(() -> Phone.trackState(title) != Player.STARTED);
	}

	@Test
	public void test2SoundEntryTogglesCaptionAndStoresIt()
	{
		// DOWN from index 0 picks language 1.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
		// Menu entry 4 toggles sound; the caption and Cfg byte 5 change together, 1 meaning off.
		Phone.choose(4);
		assertEquals("Sound off", Phone.get("statusText"));
		// the "Cfg" record: a marker byte, the language index, then the sound flag
		assertEquals(1, GraphicsHelper.loadRecord("Cfg")[5]);
		// With sound off, play leaves the track stopped.
		GameCanvas.sound.play(0, 1);
		assertNotEquals(Player.STARTED, Phone.trackState(0));
		Phone.press(Phone.FIRE);
		assertEquals("Sound on", Phone.get("statusText"));
		assertEquals(0, GraphicsHelper.loadRecord("Cfg")[5]);
	}

	@Test
	public void test3HidingSilencesAndShowingRestoresTheVolume()
	{
		GameCanvas.sound.play(0, 1);
		Phone.canvas.hideNotify();
		assertNotEquals(Player.STARTED, Phone.trackState(0));
		// Hiding stops the track and sets the volume field to 0; showing restores it to 40.
		assertEquals(0, Phone.field(SoundPlayer.class, GameCanvas.sound, "volume"));
		Phone.canvas.showNotify();
		assertEquals(40, Phone.field(SoundPlayer.class, GameCanvas.sound, "volume"));
	}

	@Test
	public void test4SilencedPlayerPlaysNothingUntilEnabled()
	{
		SoundPlayer sound = new SoundPlayer(1);
		int id = sound.loadTrack("/bj.mid");
		Player player = ((Player[]) Phone.field(SoundPlayer.class, sound, "players"))[id];
		sound.play(id, 1);
		assertEquals(Player.STARTED, player.getState());
		// setEnabled(true) stops the track and blocks play, and setEnabled(false) lets play start
		// it again.
		sound.setEnabled(true);
		assertNotEquals(Player.STARTED, player.getState());
		sound.play(id, 1);
		assertNotEquals(Player.STARTED, player.getState());
		sound.setEnabled(false);
		sound.play(id, 1);
		assertEquals(Player.STARTED, player.getState());
		sound.release();
	}

	@Test
	public void test5TrackThatCannotBeHadGivesMinusOne()
	{
		SoundPlayer sound = new SoundPlayer(2);
		// A missing or unreadable track gives -1 and takes no slot, so /de.mid still gets 0. With
		// room for two tracks, a third load gives -1.
		assertEquals(-1, sound.loadTrack("/none.mid"));
		assertEquals(-1, sound.loadTrack("/bad.mid"));
		assertEquals(0, sound.loadTrack("/de.mid"));
		assertEquals(1, sound.loadTrack("/bj.mid"));
		assertEquals(-1, sound.loadTrack("/de.mid"));
		// play and stop accept -1 and do nothing.
		sound.play(-1, 1);
		sound.stop(-1);
		sound.release();
	}
}
