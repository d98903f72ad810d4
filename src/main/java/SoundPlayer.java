import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The program's tracks, each a Player made from a resource. While silenced nothing plays; the
 * volume, 0 to 100, applies to every track.
 */
public final class SoundPlayer
{
	/** The loaded tracks, by track number. */
	private final Player[] players;

	/** The number of tracks loaded. */
	private int count;

	/** The volume set last. */
	private int volume = 100;

	/** Set while sound is off. */
	private boolean silenced;

	/**
	 * Makes room for the given number of tracks.
	 */
	public SoundPlayer(int channels)
	{
		players = new Player[channels];
	}

	/**
	 * Loads the resource as a track, its content type taken from the file name's extension.
	 * Returns the track number, or -1 when there is no room, no such resource, or the phone
	 * cannot play it.
	 */
	public int loadTrack(String path)
	{
		if (count >= players.length) return -1;
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			if (in == null) return -1;
			Player player = Manager.createPlayer(in, contentType(path));
			// a player that could not be opened comes back closed
			if ((player == null) || (player.getState() == Player.CLOSED)) return -1;
			player.realize();
			player.prefetch();
			players[count] = player;
			applyVolume(player);
			return count++;
		}
		catch (Throwable e)
		{
			return -1;
		}
	}

	/**
	 * The content type of a track by its file name.
	 */
	private static String contentType(String path)
	{
		if (path.endsWith(".mid")) return "audio/midi";
		if (path.endsWith(".wav")) return "audio/x-wav";
		if (path.endsWith(".mp3")) return "audio/mpeg";
		if (path.endsWith(".mmf")) return "application/vnd.smaf";
		return "application/octet-stream";
	}

	/**
	 * Starts the track from its beginning, played loops times (-1 for ever); nothing while
	 * silenced.
	 */
	public void play(int id, int loops)
	{
		if (silenced || (id < 0) || (id >= count)) return;
		try
		{
			Player player = players[id];
			player.stop();
			player.setMediaTime(0);
			player.setLoopCount(loops);
			player.start();
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Stops the track.
	 */
	public void stop(int id)
	{
		if ((id < 0) || (id >= count)) return;
		try
		{
			players[id].stop();
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Sets the volume of every track, 0 to 100.
	 */
	public void setVolume(int level)
	{
		volume = level;
		for (int i = 0; i < count; i++) applyVolume(players[i]);
	}

	/**
	 * Gives a player the current volume, where it has a volume control.
	 */
	private void applyVolume(Player player)
	{
		try
		{
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) control.setLevel(volume);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * True silences: every track stops and play does nothing until false is set.
	 */
	public void setEnabled(boolean flag)
	{
		silenced = flag;
		if (silenced) for (int i = 0; i < count; i++) stop(i);
	}

	/**
	 * Stops every track and frees what it holds of the phone's sound; a later play loads it again.
	 */
	public void release()
	{
		for (int i = 0; i < count; i++)
		{
			stop(i);
			try
			{
				players[i].deallocate();
			}
			catch (Throwable e)
			{
			}
		}
	}
}
