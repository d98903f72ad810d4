import java.util.Hashtable;
import java.util.Vector;

/**
 * The program's texts in every language it ships. Language file i is the resource prefix + i,
 * read from 0 up to the first one missing: UTF-8 with a byte-order mark, one key=value a line, a
 * backslash followed by n in a value standing for a line break. Every file has the keys "name"
 * (its entry in the language list) and "wait" (shown while it loads).
 */
public final class LanguageText
{
	/** Index of the language highlighted when the list first opens. */
	public static int startIndex = 0;

	/** Each file's texts, by file number. */
	private static Vector tables = new Vector();

	/** Each file's "name", by file number. */
	private static Vector names = new Vector();

	/** The texts of the selected language, null until one is selected. */
	private static Hashtable current;

	/** The name of the selected language, null until one is selected. */
	private static String currentName;

	/**
	 * Reads every language file under the given prefix; the only one, when there is just one, is
	 * selected.
	 */
	public LanguageText(String prefix)
	{
		byte[] data;
		for (int i = 0; (data = GraphicsHelper.readResource(prefix + i)) != null; i++)
		{
			Hashtable table = parse(GraphicsHelper.decodeUtf(data));
			tables.addElement(table);
			names.addElement(table.get("name"));
		}
		if (count() == 1) select((String) names.elementAt(0));
	}

	/**
	 * Splits a file's text into its key=value lines; lines without '=' are skipped.
	 */
	private static Hashtable parse(String text)
	{
		Hashtable table = new Hashtable();
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0) end = text.length();
			String line = text.substring(start, end);
			if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
			int split = line.indexOf('=');
			if (split > 0) table.put(line.substring(0, split).trim(), unescape(line.substring(split + 1)));
			start = end + 1;
		}
		return table;
	}

	/**
	 * Turns each backslash-n of a value into a line break.
	 */
	private static String unescape(String value)
	{
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			if ((ch == '\\') && (i + 1 < value.length()) && (value.charAt(i + 1) == 'n'))
			{
				out.append('\n');
				i++;
			}
			else out.append(ch);
		}
		return out.toString();
	}

	/** The names of the languages, by file number. */
	public static Vector items()
	{
		return names;
	}

	/** The number of language files. */
	public static int count()
	{
		return names.size();
	}

	/**
	 * Makes the language of the given name the one text reads.
	 */
	public static void select(String name)
	{
		int i = names.indexOf(name);
		if (i < 0) return;
		current = (Hashtable) tables.elementAt(i);
		currentName = name;
	}

	/** The name of the selected language, null before a select. */
	public static String selected()
	{
		return currentName;
	}

	/** The selected language's text under the key, null when there is none. */
	public static String text(String key)
	{
		return (current == null) ? null : (String) current.get(key);
	}

	/** The waiting label of language file i, null when there is no such file. */
	public static String label(int i)
	{
		return ((i < 0) || (i >= count())) ? null : (String) ((Hashtable) tables.elementAt(i)).get("wait");
	}
}
