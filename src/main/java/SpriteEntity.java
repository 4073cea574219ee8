/*
 * An actor that only draws: its battle, animation and stat hooks do nothing, act hides it, and
 * drawSprite draws the current frame, mirrored when direction is 1.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteEntity extends BaseActor
{
	public byte[][] getTileLayout()
	{
		return new byte[][] { BaseActor.defaultLayout, null };
	}

	public void initBattle()
	{
	}

	public void updateAnim()
	{
	}

	public void updateStats(int level, boolean reset)
	{
	}

	public byte act()
	{
		setVisible(false);
		return 0;
	}

	public void drawSprite(Graphics g, int screenX, int screenY)
	{
		Sprite sprite = getSprite();
		if (sprite == null)
		{
			return;
		}
		sprite.draw(g, attrs[7], frameData[0], screenX, screenY, attrs[15] == 1);
	}
}
