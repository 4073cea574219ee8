/**
 * Actor whose initBattle copies attrs[15..34] into slots 30-51 of a new 53-slot stats array,
 * zeroing slots 34 and 43, and then calls initAttributes(16); the other overrides do nothing or
 * return 0 or null.
 */
public class ScoreTrack extends BaseActor
{
	public void initBattle()
	{
		stats = new short[53];
		stats[30] = attrs[15];
		stats[31] = attrs[16];
		stats[32] = attrs[17];
		stats[33] = attrs[18];
		stats[34] = 0;
		stats[35] = attrs[19];
		// Scales the value by 60000 / frameDuration; attrs 2 with frameDuration 100 gives 1200.
		stats[36] = (short) (attrs[20] * 60000 / GameCanvas.frameDuration);
		stats[37] = attrs[21];
		stats[38] = attrs[22];
		stats[39] = attrs[23];
		stats[40] = attrs[24];
		stats[41] = attrs[25];
		stats[42] = attrs[26];
		stats[43] = 0;
		stats[44] = attrs[27];
		stats[45] = (short) (attrs[28] * 60000 / GameCanvas.frameDuration);
		stats[46] = attrs[29];
		stats[47] = attrs[30];
		stats[48] = attrs[31];
		stats[49] = attrs[32];
		stats[50] = attrs[33];
		stats[51] = attrs[34];
		initAttributes(16);
	}
	public void updateStats(int level, boolean reset)
	{
	}
	public byte act()
	{
		return 0;
	}
	public byte[][] getTileLayout()
	{
		return null;
	}
	public void updateAnim()
	{
	}
}
