/*
 * Wraps text in two ways. wrapText breaks one paragraph into lines by measured pixel width in the
 * Graphics2D font, and it strips BBCode before measuring so that tags take no width.
 * wrapParagraphs breaks text by character count: it splits the text into paragraphs and lines with
 * the instance's splitter functions, wraps each line, and rejoins the parts with its separators.
 * bbcodeWrapper splits on tags and rejoins with "[p]\n" and "[n]". whitespaceWrapper splits
 * paragraphs on blank-line runs.
 */
package dalrovel;

import dalrovel.localization.LocalizationService;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.function.Function;
import java.util.regex.Pattern;

public class TextWrapper {
	public Function<String, String[]> paragraphSplitter;
	public Function<String, String[]> newlineSplitter;
	public String paragraphSeparator;
	public String newlineSeparator;

	/**
	 * Group 1 is the text before a bracketed tag and group 3 is the tag; backslash escapes are
	 * allowed in both. The possessive quantifiers stop backtracking.
	 */
	public static final Pattern BBCODE_PATTERN = Pattern.compile("((\\\\.|[^\\[])*+)(\\[(\\\\.|[^\\]])*+\\])");
	/**
	 * Matches two or more line breaks, each possibly preceded by horizontal whitespace, plus any
	 * whitespace after them, so one split happens per blank-line gap.
	 */
	public static final Pattern multiNewlineRegexp = Pattern.compile("(\\h*+\\R){2,}\\s*+");

	public static final TextWrapper bbcodeWrapper = getBBCodeWrapper();
	public static final TextWrapper whitespaceWrapper = getWhitespaceWrapper();

	public TextWrapper() {

	}
	
	public static TextWrapper getBBCodeWrapper() {
		TextWrapper result = new TextWrapper();
		result.paragraphSplitter = StringUtils::splitByParagraphTags;
		result.newlineSplitter = StringUtils::splitByNewlineTags;
		result.paragraphSeparator = "[p]\n";
		result.newlineSeparator = "[n]";
		return result;
	}

	public static TextWrapper getWhitespaceWrapper() {
		TextWrapper result = new TextWrapper();
		result.paragraphSplitter = string -> multiNewlineRegexp.split(string);
		result.newlineSplitter = StringUtils::splitByNewlineTags;
		result.paragraphSeparator = "\n";
		result.newlineSeparator = "[n]";
		return result;
	}

	/**
	 * xAt is the pixel width used on the current line. Example with a 100 px limit and 40 px
	 * words, where a space adds 4: "a" reaches 40, " b" reaches 84, and " c" would reach 128, so
	 * "c" starts a new line at hang_indent + 40. A word wider than the limit still gets a line of
	 * its own.
	 */
	public static ArrayList<String> wrapText(Graphics2D g, int width_maximum, int hang_indent, String paragraph) {
		ArrayList<String> lines = new ArrayList<>();
		FontMetrics fm = g.getFontMetrics();
		int xAt = 0;

		String[] words = StringUtils.splitWhitespaceAndCJ(paragraph);
		StringBuilder currentLine = new StringBuilder(); // Include BBCode
		StringBuilder currentLineVisible = new StringBuilder(); // Without BBCode (so widths are compared properly)

		boolean isFirst = true;
		// When this is set, words are appended exactly as split, with no added space and with any
		// zero-width marker kept.
		boolean noSpaceWrapping = LocalizationService.noSpaceWrapping();
		for (String word : words) {
			if (!StringUtils.stringExists(word)) {
				continue;
			}
			
			String useWord = word;
			if (!isFirst && !noSpaceWrapping) {
				if (word.charAt(0) == '\u200B') {
					// A leading zero-width space marks a word joined without a space.
					useWord = word.substring(1);
				} else {
					useWord = ' ' + word;
				}
			}
			isFirst = false;
			
			String visibleWord = removeBBCode(useWord);
			int width_word = fm.stringWidth(visibleWord);
			int width_line = xAt + width_word;

			if (width_line <= width_maximum) {
				// The word fits
				xAt += width_word;
				currentLine.append(useWord);
				currentLineVisible.append(visibleWord);
			} else {
				// The word doesn't fit, so it starts a new line
				if (currentLine.length() > 0) {
					lines.add(currentLine.toString());
				}
				
				// A new line starts from the raw word, which drops the added space or the stripped
				// marker.
				currentLine = new StringBuilder(word);
				currentLineVisible = new StringBuilder(removeBBCode(word));
				// Every wrapped line after the first starts hang_indent pixels in.
				xAt = hang_indent + fm.stringWidth(currentLineVisible.toString());
			}
		}

		if (currentLine.length() > 0) {
			lines.add(currentLine.toString());
		}

		return lines;
	}

	private static String removeBBCode(String str) {
		// Drops each tag but keeps the text before it, then unescapes: "a[b]c" gives "ac", and
		// "\[x" gives "[x".
		return BBCODE_PATTERN.matcher(str).replaceAll("$1").replaceAll("\\\\(.)", "$1");
	}

	/**
	 * Greedy wrap by character count: with width 10, "aaaa bbbb cc" gives "aaaa bbbb" (9 chars),
	 * and then 9 + 1 + 2 = 12 forces "cc" onto the next line. A word longer than width is kept
	 * whole on its own line.
	 */
	public static String wrapSimple(String str, int width) {
		if (str == null) {
			return str;
		}
		
		StringBuilder resultBuilder = new StringBuilder();
		int lineLength = 0;
		String[] words = str.split("\\s+");
		for (String word : words) {
			int wordLength = word.length();
			
			if (lineLength > 0) {
				if (lineLength + 1 + wordLength > width) {
					resultBuilder.append('\n');
					lineLength = 0;
				} else {
					resultBuilder.append(' ');
					lineLength++;
				}
			}
			resultBuilder.append(word);
			lineLength += wordLength;
		}
		return resultBuilder.toString();
	}

	/**
	 * Each line is wrapped on its own. A separator is preceded by '\n' only when the piece before
	 * it is non-empty; with bbcodeWrapper, lines "ab" and "cd" join as "ab\n[n]cd".
	 */
	public String wrapParagraphs(String str, int width) {
		if (str == null) {
			return str;
		}
		
		StringBuilder resultBuilder = new StringBuilder();
		StringBuilder paragraphBuilder = new StringBuilder();
		String[] paragraphs = paragraphSplitter.apply(str);
		int paragraphCount = 0;
		String lastParagraph = "";
		for (String paragraph : paragraphs) {
			paragraphBuilder.setLength(0);
			String[] lines = newlineSplitter.apply(paragraph);
			
			int lineCount = 0;
			String lastLine = "";
			for (String line : lines) {
				String wrappedLine = wrapSimple(line, width);
				if (lineCount > 0) {
					if (!lastLine.isEmpty()) {
						paragraphBuilder.append('\n');
					}
					paragraphBuilder.append(newlineSeparator);
				}
				paragraphBuilder.append(wrappedLine);
				lineCount++;
				lastLine = wrappedLine;
			}

			String wrappedParagraph = paragraphBuilder.toString();
			if (paragraphCount > 0) {
				if (!lastParagraph.isEmpty()) {
					resultBuilder.append('\n');
				}
				resultBuilder.append(paragraphSeparator);
			}
			resultBuilder.append(wrappedParagraph);
			paragraphCount++;
			lastParagraph = wrappedParagraph;
		}
		
		return resultBuilder.toString();
	}

	public static String wrapBBParagraphs(String str, int width) {
		return bbcodeWrapper.wrapParagraphs(str, width);
	}

	public static String wrapWSParagraphs(String str, int width) {
		return whitespaceWrapper.wrapParagraphs(str, width);
	}
}
