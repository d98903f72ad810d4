/**
 * The values that the guards of Board, GraphicsHelper and GameCanvas compare their sentinel
 * fields with.
 */
public final class Checksums
{
	/**
	 * Entries 14 to 19 hold the sentinels of Board (sentinelA to sentinelD) and GraphicsHelper
	 * (stringGuard, drawGuard); they are read before init runs.
	 */
	public static int[] values =
	{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		14347, 44323, 33140, 19388, 0x6B37, 0xAD23
	};

	/**
	 * Entries 0 to 7 hold the values of GameCanvas._DD0 to _DD7 once init has run.
	 */
	public static int[] expected = new int[8];

	/**
	 * Fills expected; called by the GameCanvas constructor.
	 */
	public static void init()
	{
		expected[0] = 32063;
		expected[1] = 26782;
		expected[2] = 32063;
		expected[3] = 12002;
		expected[4] = 35812;
		expected[5] = 19388;
		expected[6] = 5915;
		expected[7] = 14081;
	}
}
