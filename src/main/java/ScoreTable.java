import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A high-score table of a fixed capacity, highest score first, stored as one record: the entry
 * count, then each entry's name and score.
 */
public final class ScoreTable
{
	/** The name of the record the table is stored under. */
	private final String recordName;

	/** The names and scores of the entries, highest score first. */
	private final String[] names;
	private final int[] scores;

	/** The number of entries. */
	private int count;

	/**
	 * Loads the table stored under the record name; a missing or unreadable record gives an
	 * empty table.
	 */
	public ScoreTable(String recordName, int capacity)
	{
		this.recordName = recordName;
		names = new String[capacity];
		scores = new int[capacity];
		byte[] data = GraphicsHelper.loadRecord(recordName);
		if (data == null) return;
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int stored = in.readInt();
			for (int i = 0; (i < stored) && (i < capacity); i++)
			{
				names[i] = in.readUTF();
				scores[i] = in.readInt();
				count = i + 1;
			}
		}
		catch (Exception e)
		{
		}
	}

	/** The number of entries. */
	public int count()
	{
		return count;
	}

	/**
	 * The 1-based place the score would take, below the entries with the same or a higher score;
	 * 0 when that place is past the capacity.
	 */
	public int rank(int score)
	{
		int place = 0;
		while ((place < count) && (scores[place] >= score)) place++;
		return (place < names.length) ? place + 1 : 0;
	}

	/** The name of entry i, counted from 1. */
	public String nameAt(int i)
	{
		return names[i - 1];
	}

	/** The score of entry i, counted from 1. */
	public int scoreAt(int i)
	{
		return scores[i - 1];
	}

	/**
	 * Inserts the entry at its rank; the last entry drops out of a full table. A score that does
	 * not enter changes nothing.
	 */
	public void record(String name, int score)
	{
		int place = rank(score) - 1;
		if (place < 0) return;
		if (count < names.length) count++;
		for (int i = count - 1; i > place; i--)
		{
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[place] = name;
		scores[place] = score;
	}

	/**
	 * Stores the table under its record name.
	 */
	public void write()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			GraphicsHelper.saveRecord(recordName, bytes.toByteArray());
		}
		catch (Exception e)
		{
		}
	}
}
