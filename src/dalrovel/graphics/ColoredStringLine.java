/*
 * Builds one line of text as consecutive segments, each with its own color and font, and parses
 * inline bracket tags into such segments. The four-map of scans the string with formatPattern,
 * emits the text between tags in the current format, applies each tag's key:value pairs, keeps a
 * stack of earlier formats for format:@before, and can store the resulting format under a name for
 * later tags. Adjacent text in one format is merged through addCoalesce.
 */
package dalrovel.graphics;

import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.IToString;
import dalrovel.Logger;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/*
* Collection of colored strings, on a single line.
*/
public class ColoredStringLine {
	/**
	 * Segments in drawing order; toString joins their texts with nothing between them.
	 */
	public ArrayList<ColoredString> strings;
	
	public ColoredStringLine() {
		this.strings = new ArrayList<>();
	}
	
	public ColoredStringLine(ColoredString string) {
		this.strings = new ArrayList<>();
		strings.add(string);
	}
	
	public ColoredStringLine(Collection<ColoredString> strings) {
		this.strings = new ArrayList<>(strings);
	}
	
	public ColoredStringLine(String s, Color color, Font font) {
		this.strings = new ArrayList<>();
		strings.add(new ColoredString(s, color, font));
	}
	
	@Override
	public String toString() {
		return strings.stream().map(s -> s.text).collect(Collectors.joining());
	}
	
	public boolean isEmpty() {
		// Also true for a line with no segments, since allMatch on an empty stream is true.
		return strings.stream().allMatch(ColoredString::isEmpty);
	}
	
	public void add(ColoredString coloredString) {
		strings.add(coloredString);
	}
	
	public void add(ColoredStringLine coloredStringLine) {
		strings.addAll(coloredStringLine.strings);
	}
	
	public void add(String s, Color color, Font font) {
		strings.add(new ColoredString(s, color, font));
	}
	
	/**
	 * Merges with the last segment when color and font are equal, so adding "ab" then "c" in one
	 * format leaves a single "abc" segment instead of two.
	 */
	public void addCoalesce(String s, Color color, Font font) {
		if (strings.isEmpty()) {
			add(s, color, font);
			return;
		}
		int lastIndex = strings.size() - 1;
		var last = strings.get(lastIndex);
		if (last.color.equals(color) && last.font.equals(font)) {
			// Same format, merge into the last string
			var newLast = last.coalesce(s);
			strings.set(lastIndex, newLast);
		} else {
			add(s, color, font);
		}
	}

	// Regex pattern to find `[ ...formatting specifications separated by commas... ; format definition specification ]`
	public static final Pattern formatPattern = Pattern.compile("\\[(\\w++:[#\\@\\w]++)((?:,\\w++:[#\\@\\w]++)*+)(?:;(\\w++))?\\]"); 

	/**
	 * For "[color:Name,font:Big;hdr]" group 1 is "color:Name", group 2 is ",font:Big" (empty with
	 * only one pair) and group 3 is "hdr" (null without a ';'). Brackets that don't match the
	 * pattern stay as plain text.
	 */
	public static ColoredStringLine of(String string, Map<String, Color> colorMap, Map<String, Font> fontMap, Map<String, Tuple<Color, Font>> formatMap) {
        if (string == null) {
            return null;
        }
        var result = new ColoredStringLine();
        var stringToParse = StringUtils.replaceWhitespace(string, " "); // Ensure single spaces
        var currentColor = DefinedColors.PanelText; // Default color
        var currentFont = DefinedFonts.Text16; // Default font
        // The shorter overloads pass Collections.emptyMap(), which cannot be written to, so
        // ';name' definitions go into this copy and never reach the caller's map.
        var currentFormatMap = new HashMap<String, Tuple<Color, Font>>(formatMap); // Local copy of the given mapping, which may be changed during execution
        var formatStack = new ArrayDeque<Tuple<Color, Font>>();
    
        var matcher = formatPattern.matcher(stringToParse);
        int currentIndex = 0; // Needs to be outside, since we need to track where we are in the string between regex matches
    
        while (matcher.find()) {
            int matchStartIndex = matcher.start();
            int matchEndIndex = matcher.end();
    
            // Text between the previous tag and this one takes the format in effect before this
            // tag; the tag itself adds no text.
            if (matchStartIndex > currentIndex) {
                String text = stringToParse.substring(currentIndex, matchStartIndex);
                result.addCoalesce(text, currentColor, currentFont);
            }
    
            ArrayList<String> keyValueStrings = Utils.arrayListOf(new String[]{matcher.group(1)});
            String keyValueMore = matcher.group(2);
            if (!keyValueMore.isEmpty()) {
                // For example ",font:Big,color:Name" becomes the two pairs "font:Big" and
                // "color:Name".
                String[] moreStrings = keyValueMore.substring(1).split(","); // Remove leading comma
                keyValueStrings.addAll(Arrays.asList(moreStrings));
            }
    
            // Store current color and font onto the stack, but ONLY if new specifications are given
            var currentFormat = new Tuple<>(currentColor, currentFont);
            // currentFormat holds the format before any pair of this tag applies; the flag records
            // whether a color, font or named format pair appeared.
            boolean newFormatFlag = false;
    
            for (String keyValueString : keyValueStrings) {
                // Neither key nor value can hold ':' under formatPattern, so the split always
                // yields exactly two parts.
                String[] keyValue = keyValueString.split(":");
                String key = keyValue[0];
                String value = keyValue[1];
    
                switch (key) {
                    case "color":
                        newFormatFlag = true;
                        if (value.startsWith("#")) { // Custom color
                            currentColor = GraphicsUtility.readColor(value);
                        } else { // Predefined color
                            // A name in colorMap overrides the DefinedColors entry of that name;
                            // when both give null the color stays as it was, yet the flag is
                            // already set, so the old format is still pushed.
                            Color defaultColor = DefinedColors.get(value);
                            Color color = colorMap.getOrDefault(value, defaultColor);
                            if (color == null) {
                                Logger.warning("Invalid color specification '" + value + "'.");
                            } else {
                                currentColor = color;
                            }
                        }
                        break;
                    case "font":
                        newFormatFlag = true;
                        Font defaultFont = DefinedFonts.get(value);
                        Font font = fontMap.getOrDefault(value, defaultFont);
                        if (font == null) {
                            Logger.warning("Invalid font specification '" + value + "'.");
                        } else {
                            currentFont = font;
                        }
                        break;
                    case "format":
                        // @before pops without setting the flag, so
                        // "[color:Name]a[format:@before]b" draws a in Name and b in the earlier
                        // format, leaving the stack as before.
                        if (value.equals("@before")) { // Reset to previous format
                            // Set current color and font to the values on top of the stack and pop that. If stack is empty, do nothing and log a warning.
                            if (formatStack.isEmpty()) {
                                Logger.warning("@before format specification with empty format stack.");
                            } else {
                                Tuple<Color, Font> colorFont = formatStack.pop();
                                currentColor = colorFont.x;
                                currentFont = colorFont.y;
                            }
                        } else { // Named configuration
                            newFormatFlag = true;
                            // Looks in the copied map, so a name defined by an earlier tag's
                            // ';name' in the same string is usable here.
                            Tuple<Color, Font> colorFont = currentFormatMap.get(value);
                            if (colorFont == null) {
                                Logger.warning("Invalid format specification '" + value + "'.");
                            } else {
                                currentColor = colorFont.x;
                                currentFont = colorFont.y;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
    
            // One push per tag however many pairs it changed, so a single @before undoes the whole
            // tag.
            if (newFormatFlag) {
                formatStack.push(currentFormat);
            }
    
            String formatKey = matcher.group(3);
            // Saves the format in effect after this tag's pairs; reusing a name overwrites the
            // earlier entry.
            if (formatKey != null) {
                currentFormatMap.put(formatKey, new Tuple<>(currentColor, currentFont));
            }

            currentIndex = matchEndIndex;
        }
    
        // Text after the last tag, or the whole string when no tag matched.
        if (currentIndex < stringToParse.length()) {
            String text = stringToParse.substring(currentIndex);
            result.addCoalesce(text, currentColor, currentFont);
        }
    
        return result;
    }

	/**
	 * Each shorter overload passes empty maps for the ones it omits.
	 */
	public static ColoredStringLine of(String string, Map<String, Color> colorMap, Map<String, Font> fontMap) {
        return of(string, colorMap, fontMap, Collections.emptyMap());
	}

	public static ColoredStringLine of(String string, Map<String, Color> colorMap) {
        return of(string, colorMap, Collections.emptyMap(), Collections.emptyMap());
	}

	public static ColoredStringLine of(String string) {
        return of(string, Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
	}

    /**
     * Formats any IToString through its toString, such as a FormatTaggedString; null yields null.
     */
    public static ColoredStringLine of(IToString iToString, Map<String, Color> colorMap, Map<String, Font> fontMap, Map<String, Tuple<Color, Font>> formatMap) {
		if (iToString == null) {
			return null;
		}
        String string = iToString.toString();
        return of(string, colorMap, fontMap, formatMap);
	}    
}
