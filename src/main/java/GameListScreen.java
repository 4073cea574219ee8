/*
 * Loads a list of entries from a bundled binary resource and shows one entry at a time: its icon,
 * animated arrows and banner, a scrolling description and two soft-button labels. The constructor
 * fills records, and initData must run after it, because initData splits records into per-entry
 * icon names, descriptions and URLs, loads the images and wraps the first description. advance
 * then runs once per tick: it bumps frame, handles key input and rewraps the current description,
 * while paint draws from the same static state. persistState keeps a single-byte flag in the
 * "RMS-moregame" record store, and saveState sets that flag before a download URL is opened.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameListScreen
{
	public static final Font smallFont, boldFont;
	public static final int fontHeight;
	public static int screenWidth, screenHeight;
	/**
	 * Selected entry; handleInput wraps it around in both directions within 0..count-1.
	 */
	public static int index;
	/**
	 * frame grows by one per advance and drives both the three-frame animations (frame % 3) and
	 * the description scroll; it returns to 0 on navigation or once the scroll has finished.
	 */
	public static int count, frame;
	public static boolean hasEntries;
	@SuppressWarnings("unused")
	public static boolean extraFlag;
	/**
	 * Raw strings read from the resource: a leading image flag, then one icon name, description
	 * and URL per entry.
	 */
	public static String[] records;
	public static String[] descriptions;
	public static String[] iconNames;
	public static String[] downloadUrls;
	public static String[] wrappedLines;
	public static Image[] icons;
	public static Image[] bannerImages;
	public static Image[] arrowImages;
	public static Image[] uiImages;
	public static String imagesEnabled;
	public static boolean isWebsiteMode;
	public static final int[] indexPermutation;
	public static final int[] rotationAngles;
	@SuppressWarnings({ "unused", "rawtypes" })
	public static Vector cache;
	public static String resourcePath;
	/**
	 * Stays 0 until persistState loads a stored value or a save writes 1.
	 */
	public static byte storedState;

	static
	{
		screenWidth = 240;
		screenHeight = 320;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontHeight = smallFont.getHeight();
		resourcePath = "/bin/gamelist.bin";
		storedState = 0;
		indexPermutation = new int[]{
			0, 6, 3, 5, 2, 1, 7, 4
		};
		rotationAngles = new int[]{
			0, 90, 180, 270, 8192, 16384, 8282, 8462
		};
		cache = new Vector(1);
	}

	public GameListScreen()
	{
		loadGameList();
	}

	public static void saveState()
	{
		persistState(true);
	}

	private void loadGameList()
	{
		// The resource layout is an int count, that many UTF strings, then a boolean.
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
		try {
			int size = stream.readInt();
			records = new String[size];
			for (int i = 0; i < size; i++) {
				records[i] = stream.readUTF();
			}
			if (size > 0) {
				hasEntries = true;
			} else {
				hasEntries = false;
			}
			extraFlag = stream.readBoolean();
			stream.close();
			stream = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With save true, writes the 2-byte record {1, 0}; otherwise copies the first byte of the
	 * first enumerated record into storedState. Errors are swallowed, and the close runs in its
	 * own try so the store is closed even when the read or write fails.
	 */
	public static void persistState(boolean save)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("RMS-moregame", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if (save) {
				int recordSize = 2;
				byte[] data = new byte[recordSize];
				storedState = 1;
				data[0] = storedState;
				// Overwrites the first existing record instead of adding a new one, so repeated
				// saves don't grow the store.
				if (enumeration.hasNextElement()) {
					store.setRecord(enumeration.nextRecordId(), data, 0, recordSize);
				} else {
					store.addRecord(data, 0, recordSize);
				}
			} else if (enumeration.hasNextElement()) {
				byte[] existing = store.getRecord(enumeration.nextRecordId());
				storedState = existing[0];
			}
			enumeration.destroy();
			enumeration = null;
		}
		catch (Exception ex) {}
		try
		{
			if (store != null) {
				store.closeRecordStore();
			}
		}
		catch (Exception ex) {}
	}

	public static void initData()
	{
		// records[0] is the image flag, followed by icon name / description / URL triples
		imagesEnabled = records[0];
		// Integer division absorbs the leading flag. With 7 records, count is 2 and the triples
		// sit at 1-3 and 4-6.
		count = records.length / 3;
		iconNames = new String[count];
		icons = new Image[count];
		descriptions = new String[count];
		downloadUrls = new String[count];
		uiImages = new Image[5];
		arrowImages = new Image[3];
		bannerImages = new Image[3];
		int src1 = 1;
		int dst1 = 0;
		// Each of the three loops starts at the field's offset within a triple and steps by 3; the
		// URL loop, for example, reads records 3 and 6.
		while (src1 < records.length) {
			iconNames[dst1] = records[src1];
			src1 += 3;
			dst1++;
		}
		int src2 = 2;
		int dst2 = 0;
		while (src2 < records.length) {
			descriptions[dst2] = records[src2];
			src2 += 3;
			dst2++;
		}
		int src3 = 3;
		int dst3 = 0;
		while (src3 < records.length) {
			downloadUrls[dst3] = records[src3];
			src3 += 3;
			dst3++;
		}
		// Images load only for the exact string "true"; any other value leaves every image array
		// unfilled.
		if (imagesEnabled.equals("true")) {
			for (int i = 0; i < uiImages.length; i++) {
				uiImages[i] = Util.loadImage(new StringBuffer().append("320-").append(i + 1).toString());
			}
			for (int i = 0; i < arrowImages.length; i++) {
				// Three 11x19 arrow frames are cut side by side from uiImages[3] at x 0, 12 and
				// 24, with 1 px between them.
				arrowImages[i] = Image.createImage(uiImages[3], i * 12, 0, 11, 19, 0);
			}
			for (int i = 0; i < bannerImages.length; i++) {
				// Three 125x56 banner frames are stacked in uiImages[1] at y 0, 57 and 114.
				bannerImages[i] = Image.createImage(uiImages[1], 0, i * 57, 125, 56, 0);
			}
			for (int i = 0; i < count; i++) {
				icons[i] = Util.loadImage(iconNames[i]);
			}
		}
		index = 0;
		// Wraps only when no lines exist yet, because advance rewraps on every tick anyway.
		if (wrappedLines == null) {
			wrappedLines = wrapText(descriptions[index], boldFont, screenWidth - 30);
		}
	}

	public static void paint(Graphics graphics)
	{
		clearScreen(graphics, 0, screenWidth, screenHeight);
		// Anchor 17 centres the icon horizontally at its top; 20 is top-left and 33 is
		// bottom-centre.
		graphics.drawImage(icons[index], screenWidth >> 1, 10, 17);
		graphics.drawImage(uiImages[0], 0, 0, 20);
		graphics.drawImage(uiImages[4], screenWidth >> 1, screenHeight, 33);
		graphics.drawImage(arrowImages[frame % 3], 7, 71, 20);
		// Transform 2 is the mirror transform, so the same arrow frame is flipped and drawn on the
		// right at x 223.
		drawSprite(graphics, arrowImages[frame % 3], 0, 0, 11, 19, 223, 70, 2, 20);
		graphics.drawImage(bannerImages[frame % 3], screenWidth, 150, 24);
		graphics.drawImage(uiImages[2], 0, 150, 20);
		// Clips the description to the 65 px text window starting at y 240.
		graphics.setClip(0, 240, screenWidth, 65);
		// Scrolls only after frame 15, and only if the text, estimated at 20 px per line, is
		// taller than the window. Its top moves up 2 px per frame, so frame 16 puts it at 320 - 32
		// = 288.
		if (frame > 15 && wrappedLines.length * 20 > 65) {
			drawLines(graphics, wrappedLines, 41, screenHeight - frame * 2, 14143461, 0, 20);
		} else {
			drawLines(graphics, wrappedLines, 41, 239, 14143461, 0, 20);
		}
		// Restarts the cycle once the scroll passes the text height plus 100 px; 5 lines reset at
		// frame 100.
		if (frame * 2 - 100 >= wrappedLines.length * 20) {
			frame = 0;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (isWebsiteMode) {
			// The soft-button labels differ between website mode and download mode.
			drawButtons(graphics, "\u8bbf\u95ee\u7f51\u7ad9", "\u8fd4\u56de");
		} else {
			drawButtons(graphics, "\u4e0b\u8f7d", "\u53d6\u6d88");
		}
	}

	public static void advance()
	{
		// The order matters: frame is bumped first, input may then reset frame or change index,
		// and the rewrap uses the index that results.
		frame++;
		handleInput(count);
		wrappedLines = wrapText(descriptions[index], boldFont, screenWidth - 30);
	}

	public static void handleInput(int count)
	{
		if (Input.isPressed(5)) {
			frame = 0;
			// Wraps around: with count 4, stepping back from 0 gives 3 and stepping forward from 3
			// gives 0.
			index = index == 0 ? count - 1 : index - 1;
		} else if (Input.isPressed(10)) {
			frame = 0;
			index = index == count - 1 ? 0 : index + 1;
		}
		if (Input.isPressed(65536)) {
			// The flag is saved before the platform request, and a ConnectionNotFoundException
			// from that request is ignored.
			saveState();
			try {
				CMIDlet.instance.platformRequest(downloadUrls[index]);
			} catch (ConnectionNotFoundException ex) {}
		} else if (Input.isPressed(655360)) {
			if (isWebsiteMode) {
				GameCanvas.setGameState(GameCanvas.returnState);
			} else {
				GameCanvas.closeMoreGames();
			}
		}
	}

	public static void drawLines(Graphics graphics, String[] lines, int x, int y, int color, int shadow, int align)
	{
		for (int i = 0; i < lines.length; i++) {
			// Line i is drawn at y + fontHeight * i.
			drawText(graphics, lines[i], x, y + fontHeight * i, color, shadow, align);
		}
	}

	public static void drawText(Graphics graphics, String text, int x, int y, int color, int shadow, int align)
	{
		// An x of -1 centres the text across the screen by smallFont width.
		if (x == -1) {
			x = (screenWidth - smallFont.stringWidth(text)) / 2;
		}
		graphics.setFont(smallFont);
		// A non-negative shadow draws four copies offset by 1 px in the shadow colour as an
		// outline; a negative value skips the outline.
		if (shadow >= 0) {
			graphics.setColor(shadow);
			graphics.drawString(text, x + 1, y, align);
			graphics.drawString(text, x - 1, y, align);
			graphics.drawString(text, x, y + 1, align);
			graphics.drawString(text, x, y - 1, align);
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, align);
	}

	public static void drawButtons(Graphics graphics, String left, String right)
	{
		drawText(graphics, left, 0, screenHeight - fontHeight, 16777215, 0, 20);
		// Anchor 24 is top-right, so this label ends at the right screen edge one font height
		// above the bottom.
		drawText(graphics, right, screenWidth, screenHeight - fontHeight, 16777215, 0, 24);
	}

	public static void drawSprite(Graphics graphics, Image image, int srcX, int srcY, int srcWidth, int srcHeight,
			int destX, int destY, int transform, int anchor)
	{
		graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, destX, destY, anchor);
	}

	public static void clearScreen(Graphics graphics, int color, int unusedX, int unusedY)
	{
		graphics.setColor(color);
		// Always fills the whole screen; the last two parameters are not read.
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * A '|' forces a line break; otherwise a line breaks just before the character that would push
	 * its width past maxWidth. "ab|cd" gives {"ab", "cd"}, consecutive '|' give empty lines, and
	 * text with no output lines returns null.
	 */
	public static String[] wrapText(String text, Font font, int maxWidth)
	{
		Vector vector = new Vector(10, 5);
		int separator = 124;
		StringBuffer buffer = new StringBuffer();
		int length = text.length();
		int i;
		for (i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch == separator) {
				vector.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			} else {
				if (font.stringWidth(buffer.toString()) + font.charWidth(ch) > maxWidth) {
					vector.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				}
				buffer.append(ch);
			}
		}
		if (i == length && buffer.length() > 0) {
			vector.addElement(buffer.toString());
			buffer = null;
		}
		int size = vector.size();
		if (size > 0) {
			String[] lines = new String[size];
			for (int j = 0; j < size; j++) {
				lines[j] = (String) vector.elementAt(j);
			}
			return lines;
		}
		return null;
	}
}
