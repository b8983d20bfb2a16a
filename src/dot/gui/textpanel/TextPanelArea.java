/*
 * Shows a scrollable message log: a TextPanel with a strip of tab buttons below it, one for each
 * log group (World and Xp). Incoming colored lines are word-wrapped to the panel width and
 * appended to a group's history. The panel redraws only when that group is the one on display, and
 * picking a tab swaps the history the panel shows. Hovering reveals the buttons, the shaded
 * background and the scrollbar. Dragging moves the whole area unless the pointer is over the
 * scrollbar.
 */
package dot.gui.textpanel;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.text.TextLogGroup;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.ColoredString;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizationService;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPanelArea extends UxConcreteElement implements ScreenSizeDependent, UxScalingElement {

	private static final int defaultWidth = 500;
	private static final int defaultHeight = 170;
	private static final int defaultButtonHeight = 26;

	private int buttonHeight = defaultButtonHeight;

	private ArrayList<TextLogGroup> groups;
	private ArrayList<ComplexButton> topButtons;

	private ScreenInfo info;

	public TextLogGroup activeGroup;

	private TextPanel textPanel;

	private Point dragStart;

	private final Color buttonBackgroundColor = DefinedColors.PanelContentArea;
	private final Color buttonBackgroundColorHighlight = new Color(0x24404c);

	public TextPanelArea(ScreenInfo info, int x, int y, TextLogGroup startGroup) {
		super(new Rectangle(x, y, defaultWidth, defaultHeight));

		this.activeGroup = startGroup;
		this.info = info;
		refresh();
		GuiManager.Instance.snapToScreen(this);

	}

	/**
	 * Order matters here. The text panel must exist before addGroups, whose clear() queues a panel
	 * redraw. It must also exist before addButtons, whose setActiveGroup hands the panel a
	 * history.
	 */
	private void refresh() {
		childItems.clear();

		shape.width = Utils.uiScale(defaultWidth);
		shape.height = Utils.uiScale(defaultHeight);
		buttonHeight = Utils.uiScale(defaultButtonHeight);

		addTextPanel();
		addGroups();
		addButtons();
	}

	private void addTextPanel() {

		textPanel = new TextPanel(info, shape.x, shape.y, shape.width, shape.height - buttonHeight);
		childItems.add(textPanel);

	}

	private void addGroups() {

		groups = new ArrayList<>();
		groups.add(TextLogGroup.World);
		groups.add(TextLogGroup.Xp);

		clear();

	}

	private void addButtons() {

		topButtons = new ArrayList<>();

		int xAt = shape.x;
		int yAt = shape.y + shape.height - buttonHeight;

		// The width of 100 does not last, because styleLogButton resizes each button to fit its
		// text. The next button's x is read only after that styling.
		ComplexButton worldButton = new ComplexButton(GameContextService.serviceLocator, xAt, yAt, 100,
				GameContextService.L("World"), null);
		worldButton.action = () -> {
			setActiveGroup(TextLogGroup.World, true);
		};
		worldButton.setVisible(false);
		styleLogButton(worldButton);
		childItems.add(worldButton);
		topButtons.add(worldButton);
		xAt += worldButton.shape.width;

		ComplexButton xpButton = new ComplexButton(GameContextService.serviceLocator, xAt, yAt, 100,
				GameContextService.L("Xp"), null);
		xpButton.action = () -> {
			setActiveGroup(TextLogGroup.Xp, true);
		};
		xpButton.setVisible(false);
		styleLogButton(xpButton);
		childItems.add(xpButton);
		topButtons.add(xpButton);

		// A null start group falls back to World. This call also highlights the matching button
		// and gives the panel its history.
		if (activeGroup == null) {
			activeGroup = TextLogGroup.World;
		}

		setActiveGroup(activeGroup, false);

	}

	private void styleLogButton(ComplexButton button) {

		int buttonTextPadding = Utils.uiScale(20);
		button.textFont = Utils.uiScale(DefinedFonts.Text15);
		button.shape.height = buttonHeight;
		button.backgroundColor = buttonBackgroundColor;
		button.borderColor = Color.black;
		button.textColor = DefinedColors.FadedMoreText;
		button.textOffsetY = Utils.uiScale(19);

		button.shape.width = buttonTextPadding + GraphicsUtility.getWidth(button.text, button.textFont);

	}

	/**
	 * Highlights each button whose text equals the group's title and resets all the others. It
	 * then points the text panel at the group's history; the panel skips the redraw if that
	 * history is already shown.
	 */
	public void setActiveGroup(TextLogGroup group, boolean playSound) {

		activeGroup = group;

		for (ComplexButton button : topButtons) {
			if (StringUtils.isEqual(button.text, group.title)) {
				button.backgroundColor = buttonBackgroundColorHighlight;
			} else {
				button.backgroundColor = buttonBackgroundColor;
			}
		}

		if (playSound) {
			GameContextService.serviceLocator.soundService.playSound("ui_tight_26");
		}

		textPanel.setHistory(activeGroup.history);

	}

	@Override
	public void resetScale() {

		// Rebuilds the panel and buttons at the new scale and carries the hover state over. Unlike
		// refresh, it does not call addGroups, so the histories are kept.
		boolean uiOn = textPanel.drawHighlight;
		boolean isMouseInside = textPanel.isMouseInside;
		childItems.clear();
		shape.width = Utils.uiScale(defaultWidth);
		shape.height = Utils.uiScale(defaultHeight);
		buttonHeight = Utils.uiScale(defaultButtonHeight);
		addTextPanel();
		addButtons();
		if (uiOn) {
			uiOn();
		}
		// The flag is restored on the new panel because its redraw hides the scrollbar whenever
		// this flag is false.
		textPanel.isMouseInside = isMouseInside;
	}

	@Override
	public void resize() {
		GuiManager.Instance.snapToScreen(this);
	}

	public void addLine(ColoredStringLine line) {
		addLine(line, TextLogGroup.World);
	}

	public void addLine(String line) {
		addLine(line, TextLogGroup.World);
	}

	/**
	 * Wraps the line into rows no wider than the panel width minus 10 pixels and appends each row
	 * to the group's history. A null line is ignored.
	 */
	public void addLine(ColoredStringLine line, TextLogGroup group) {

		if (line == null) {
			return;
		}

		ArrayList<ColoredStringLine> splitLines = wrapColoredString(line, textPanel.shape.width - 10);

		for (ColoredStringLine splitLine : splitLines) {
			group.history.add(splitLine);
		}

		if (group == activeGroup) {
			textPanel.refreshPanel();
		}
	}

	public void addLine(String newLine, TextLogGroup group) {

		// This overload does not call wrapColoredString; the history receives the string as given.
		group.history.add(newLine);

		if (group == activeGroup) {
			textPanel.refreshPanel();
		}

	}

	public void clear() {
		// Empties every group in groups, not just the active one, then queues a single redraw.
		for (TextLogGroup group : groups) {
			group.history.lines.clear();
		}
		textPanel.refreshPanel();
	}

	private void uiOn() {
		for (ComplexButton button : topButtons) {
			button.setVisible(true);
		}

		textPanel.drawHighlight = true;
		textPanel.showScrollBar();
	}

	private void uiOff() {
		for (ComplexButton button : topButtons) {
			button.setVisible(false);
		}

		textPanel.drawHighlight = false;
		textPanel.hideScrollBar();
	}

	@Override
	protected boolean _mouseEntered(int x, int y) {
		uiOn();
		return false;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		uiOff();
		return false;
	}

	@Override
	public boolean _mouseWheelMoved(int x, int y, int amount, boolean isConsumed) {

		// Wheel events outside the area are ignored. Events inside it, including over the buttons,
		// scroll the text panel.
		if (!shape.contains(x, y)) {
			return false;
		}

		return textPanel._mouseWheelMoved(x, y, amount, isConsumed);

	}

	@Override
	protected boolean _mouseDragged(int x, int y) {

		if (!textPanel.isMouseInside) {
			return false;
		}

		// A drag starts only when the pointer is over the text panel and left of its scrollbar,
		// with a 2-pixel margin, so dragging the scrollbar still scrolls. The test uses the last
		// recorded mouse x, not the x argument.
		int scrollBarWidth = textPanel.getScrollBarWidth();
		int edgeForDragging = shape.x + textPanel.shape.width - scrollBarWidth - 2;
		int lastMouseX = GameContextService.serviceLocator.mouseStatus.mouse_x;
		if (lastMouseX > edgeForDragging) {
			return false;
		}

		GuiManager.Instance.drag(this, x, y);

		return true;

	}

	@Override
	protected void _draw(Graphics2D g) {
	}

	/**
	 * Each match is optional leading whitespace (group 1) followed by one token (group 2). The
	 * alternatives are tried in order: an opening bracket fused to the next CJ glyph, then a run
	 * of non-space non-CJ characters, then a CJ glyph fused to a closing mark, then a lone CJ
	 * glyph, then nothing. The empty alternative lets trailing whitespace still match with an
	 * empty token. Without it, the possessive \s*+ would leave trailing spaces unmatched, and they
	 * would not end the current word.
	 */
	private static final Pattern wordPattern = Pattern.compile("""
			(?x) # free-spacing
			(\\s*+)(

			# CJ with preceeding punctuation, undesirable to break apart.
			# List of CJ punctuation referenced from ChatGPT.
			([(\\[〈《「『【（][\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]) |

			# Non-CJ, non-whitespace sequence.
			[^\\s\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]++ |

			# CJ with succeeding punctuiation, undesirable to break apart.
			([\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}][!),;?\\]、。〉》」』】！），．：；？]) |

			# Just a CJ character, final alternative.
			([\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]) |

			# Need this empty group here for correctness, please do not remove.
			(?:)
			)
			""");

	// Word wrapping code that will work with mixed text.
	public static ArrayList<ColoredStringLine> wrapColoredString(ColoredStringLine text, int availableWidth) {

		// The 1x1 image exists only to supply a Graphics2D for font metrics; nothing is drawn on
		// it.
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		// Measuring starts with the scaled default font. A part with no font of its own keeps
		// whatever font was last switched to.
		Font fontBase = DefinedFonts.Text16;
		Font font = Utils.uiScale(fontBase);
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();

		ArrayList<ColoredStringLine> words = new ArrayList<>();

		// Collects the parts of the current word.
		ColoredStringLine wordText = new ColoredStringLine();

		// A word can span several colored strings. When there is no whitespace between the end of
		// one string and the start of the next, they stay in one word, with one part per color.
		for (ColoredString coloredString : text.strings) {

			Matcher matcher = wordPattern.matcher(coloredString.text);

			while (matcher.find()) {

				String spaceStr = matcher.group(1);
				String wordStr = matcher.group(2);
				// matcher.group(3) is for CJ with preceding punctuation.
				// matcher.group(4) is for CJ with succeeding punctuation.
				// matcher.group(5) is for CJ w/o preceding and succeeding punctuation.
				// One of the three groups is not null for CJ text; it's divided for legibility.
				boolean isCJ = matcher.group(3) != null || matcher.group(4) != null || matcher.group(5) != null;

				// If there were spaces before the match, or it is a CJ glyph, this is a new word.
				// Retire the previous word collection.
				if ((!spaceStr.isEmpty() || isCJ)) {
					// Each CJ token starts a new word, so lines can break between glyphs. A non-CJ
					// run that follows a CJ glyph with no space joins that glyph's word. Example:
					// "ab cd漢字" yields the words "ab", "cd", "漢" and "字".
					if (!wordText.strings.isEmpty()) {
						words.add(wordText);
						wordText = new ColoredStringLine();
					}
				}

				// Add the word character(s) to its destination collection.
				if (!wordStr.isBlank()) {
					wordText.add(wordStr, coloredString.color, coloredString.font);
				}

			}

		}

		// Add the final word part.
		if (!wordText.strings.isEmpty()) {
			words.add(wordText);
		}

		ArrayList<ColoredStringLine> lines = new ArrayList<>();
		ArrayList<ColoredString> line = new ArrayList<>();
		int lineWidth = 0;
		boolean noSpaceWrapping = LocalizationService.noSpaceWrapping();

		for (ColoredStringLine word : words) {

			int wordWidth = 0;
			ArrayList<ColoredString> wordParts = word.strings;
			int wordPartCount = word.strings.size();
			ColoredString firstWordPart = wordParts.get(0);

			if (!line.isEmpty() && !noSpaceWrapping) {
				// Add a space to the beginning of the word where needed.
				firstWordPart.text = " " + firstWordPart.text;
			}

			for (int i = 0; i < wordPartCount; ++i) {

				ColoredString wordPart = wordParts.get(i);

				// If the word part has a specific font set, switch to it.
				if (wordPart.font != null && wordPart.font != fontBase) {
					fontBase = wordPart.font;
					font = Utils.uiScale(fontBase);
					g.setFont(font);
					metrics = g.getFontMetrics();
				}

				int wordPathWidth = metrics.stringWidth(wordPart.text);
				wordWidth += wordPathWidth;

			}

			// A word moves to a new line only if the current line already has content. So a word
			// wider than availableWidth is never split; it sits alone on an overflowing line.
			// Example with width 100: "hello" is 40, then " world" adds 50 for 90 and fits. "
			// again" at 45 would make 135, so "again" starts a new line at 40 once its space is
			// dropped.
			if (!line.isEmpty() && lineWidth + wordWidth > availableWidth) {

				// End the current line and start a new one.
				lines.add(new ColoredStringLine(line));
				line.clear();
				line.addAll(wordParts);
				if (firstWordPart.text.startsWith(" ")) {
					// No space because this is a new line.
					// Remove the space character and shrink the word width respectively.

					int widthWithSpace = metrics.stringWidth(firstWordPart.text);
					firstWordPart.text = firstWordPart.text.substring(1);
					int widthWithoutSpace = metrics.stringWidth(firstWordPart.text);

					wordWidth += (widthWithoutSpace - widthWithSpace);

				}
				lineWidth = wordWidth;
				continue;
			}

			// Add the word to the current line.
			line.addAll(wordParts);
			lineWidth += wordWidth;

		}

		// Add the final line.
		if (!line.isEmpty()) {
			lines.add(new ColoredStringLine(line));
		}

		g.dispose();

		return lines;

	}

}
