package dalrovel.graphics;

import java.awt.Color;
import java.awt.Font;

public class ColoredString {

	/**
	 * The String held by this object.
	 */
	public String text;

	/**
	 * The color used to draw this string on the screen.
	 */
	public Color color;
	
	/**
	 * The font used to draw this string on the screen.
	 */
	public final Font font;
	
	public ColoredString(String text, Color color, Font font) {
		this.text = text;
		this.color = color;
		// font is fixed, but text and color can be replaced.
		this.font = font;
	}
	
	@Override
	public String toString() {
		return text;
	}
	
	/**
	 * The text of this string is empty.
	 * @return Whether the text is empty.
	 */
	public boolean isEmpty() {
		return text.isEmpty();
	}
	
	/**
	 * Non-mutating
	 * @param moreText The text to append.
	 * @return Instance containing this instance's text with addition of the provided one.
	 */
	public ColoredString coalesce(String moreText) {
		// Java string concatenation appends "null" when moreText is null.
		var newText = this.text + moreText;
		// This object is left untouched. The new one shares its color and font.
		return new ColoredString(newText, this.color, this.font);
	}
}
