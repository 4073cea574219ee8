public class ScoreTrack extends BaseActor
{
	public void initBattle()
	{
		// Only slots 30 to 51 are set; every other slot stays 0.
		stats = new short[53];
		stats[30] = (short) attrs[15];
		stats[31] = (short) attrs[16];
		stats[32] = (short) attrs[17];
		stats[33] = (short) attrs[18];
		stats[34] = (short) 0;
		stats[35] = (short) attrs[19];
		// Converts minutes to frames: 2 minutes at 50 ms per frame gives 2400. The short cast
		// wraps once the result passes 32767 frames.
		stats[36] = (short) (attrs[20] * 60000 / GameCanvas.frameDuration);
		stats[37] = (short) attrs[21];
		stats[38] = (short) attrs[22];
		stats[39] = (short) attrs[23];
		stats[40] = (short) attrs[24];
		stats[41] = (short) attrs[25];
		stats[42] = (short) attrs[26];
		stats[43] = (short) 0;
		stats[44] = (short) attrs[27];
		stats[45] = (short) (attrs[28] * 60000 / GameCanvas.frameDuration);
		stats[46] = (short) attrs[29];
		stats[47] = (short) attrs[30];
		stats[48] = (short) attrs[31];
		stats[49] = (short) attrs[32];
		stats[50] = (short) attrs[33];
		stats[51] = (short) attrs[34];
		initAttributes(16);
	}
	public void updateStats(int eventType, boolean allowRepeat)
	{
	}
	public byte act()
	{
		return 0;
	}
	public byte[][] getTileLayout()
	{
		return (byte[][]) null;
	}
	public void updateAnim()
	{
	}
}
