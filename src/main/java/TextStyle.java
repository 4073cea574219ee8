import javax.microedition.lcdui.Font;

/**
 * The font the menus draw with and its measures.
 */
public class TextStyle {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int lineHeight = font.getHeight();
    public static final int charWidth = font.charWidth('\u4e2d');
    /** Added to a vertical centre to place a baseline-anchored line in the middle. */
    public static final int baselineOffset = font.getBaselinePosition() - font.getHeight() / 2;
}
