package dot.text;

import dot.data.debug.GameSettings;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.graphics.ColoredStringLine;

import java.util.ArrayDeque;

/**
 * Lines of one log, oldest first. Only the newest GameSettings.textHistoryMaxSize lines are kept.
 */
public class TextHistory {

	public ArrayDeque<ColoredStringLine> lines = new ArrayDeque<>();

	public void add(ColoredStringLine line) {
		lines.addLast(line);
		while (lines.size() > GameSettings.textHistoryMaxSize) {
			lines.removeFirst();
		}
	}

	public void add(String line) {
		add(asColoredStringLine(line));
	}

	/**
	 * Plain text as one line in the normal text colour; format tags are not interpreted.
	 */
	public static ColoredStringLine asColoredStringLine(String text) {
		return new ColoredStringLine(text, DefinedColors.NormalText, DefinedFonts.Text16);
	}

}
