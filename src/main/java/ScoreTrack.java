public class ScoreTrack extends BaseActor
{
	public void setupTimings()
	{
		// Only slots 30 to 51 are set; every other slot stays 0.
		timings = new short[53];
		timings[30] = (short) settings[15];
		timings[31] = (short) settings[16];
		timings[32] = (short) settings[17];
		timings[33] = (short) settings[18];
		timings[34] = (short) 0;
		timings[35] = (short) settings[19];
		// Converts minutes to frames: 2 minutes at 50 ms per frame gives 2400. The short cast
		// wraps once the result passes 32767 frames.
		timings[36] = (short) (settings[20] * 60000 / GameState.frameDuration);
		timings[37] = (short) settings[21];
		timings[38] = (short) settings[22];
		timings[39] = (short) settings[23];
		timings[40] = (short) settings[24];
		timings[41] = (short) settings[25];
		timings[42] = (short) settings[26];
		timings[43] = (short) 0;
		timings[44] = (short) settings[27];
		timings[45] = (short) (settings[28] * 60000 / GameState.frameDuration);
		timings[46] = (short) settings[29];
		timings[47] = (short) settings[30];
		timings[48] = (short) settings[31];
		timings[49] = (short) settings[32];
		timings[50] = (short) settings[33];
		timings[51] = (short) settings[34];
		configure(16);
	}
	public void onEvent(int eventType, boolean allowRepeat)
	{
	}
	public byte getType()
	{
		return 0;
	}
	public byte[][] getTable()
	{
		return (byte[][]) null;
	}
	public void reset()
	{
	}
}
