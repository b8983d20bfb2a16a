/*
 * Static string helpers for the game's text: null-tolerant comparison, pluralization, number and
 * percent display, comma and line splitting, wrapping, and loading text from XML. The XML side
 * rests on one shared XmlMapper built by newXmlMapper, which wires in the nested classes so that
 * multiline text survives a write and a read. XmlPrettyPrinter indents multiline leaf text one
 * level deeper on output. XmlStringDeserializer and XmlJsonNodeFactory run deconvert to strip that
 * shared indentation on input, for String fields and JsonNode trees alike. Repeated elements in a
 * JsonNode tree are gathered into arrays. Several methods read the global GameSettings, so their
 * results depend on the active language settings.
 */
package dalrovel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.JsonNodeDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.util.DefaultXmlPrettyPrinter;

import dot.GameContextService;
import dot.data.debug.GameSettings;

import dalrovel.annotations.NotNull;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.LocalizableText;
import dalrovel.selection.StringConversion;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLStreamWriter2;

public class StringUtils {

    /**
     * Platform-dependent line break, used by replaceNewlineTags when no replacement is given; the
     * XML indentation code always joins with "\n" instead.
     */
    public static final String lineSeparator = System.lineSeparator();

    /**
     * Pretty printer used by newXmlMapper; only multiline, non-CDATA leaf text is rewritten, and
     * all other output is left to the default printer.
     */
    public static class XmlPrettyPrinter extends DefaultXmlPrettyPrinter {
        private static final long serialVersionUID = 20250413L;

        /**
         * Jackson asks for a fresh printer for each write, so this must return the subclass or the
         * multiline handling would be lost.
         */
        @Override
        public DefaultXmlPrettyPrinter createInstance() {
            return new XmlPrettyPrinter();
        }

        /**
         * Example at _nesting 1 with text "a\nb\n": the lines become "", "    a", "    b" and a
         * final "  ", giving "\n    a\n    b\n  ". The closing tag therefore sits at the element's
         * own indentation, and deconvert turns this back into "a\nb\n".
         */
        @Override
        public void writeLeafElement(XMLStreamWriter2 writer, String nsURI, String localName,
                                     String text, boolean isCData) throws XMLStreamException {
            // isSingleLine treats any line break as multiline, so "x\n" also takes this path.
            if (text != null && !isSingleLine(text) && !isCData) {
                // Multiline text is indented one level deeper than the element itself,
                // so that XmlStringDeserializer.deconvert can strip the common indentation again.

                var lines = splitLinesAsList(text, -1);
                // _nesting is the printer's current depth; each level is two spaces, matching the
                // rest of the pretty output.
                var indentation = "  ".repeat(_nesting);
                var indentationExtra = indentation + "  ";

                // Blank lines are left without any indentation.
                for (var i = 0; i < lines.size(); i++) {
                    var line = lines.get(i);
                    if (!line.isBlank()) {
                        lines.set(i, indentationExtra + line);
                    }
                }
                lines.add(0, ""); // Start the text on its own line.
                // Splitting with limit -1 keeps the trailing empty string, so the last element is
                // the blank line after the final newline and can safely be replaced.
                if (text.endsWith("\n")) {
                    // return indentation after ending newline.
                    lines.set(lines.size() - 1, indentation);
                }
                var adjustedText = String.join("\n", lines);

                super.writeLeafElement(writer, nsURI, localName, adjustedText, isCData);
            } else {
                super.writeLeafElement(writer, nsURI, localName, text, isCData);
            }
        }

    }

    /**
     * In addition to standard string deserialization:
     * Fix multi-line strings indentation.
     */
    public static class XmlStringDeserializer extends StringDeserializer {
        private static final long serialVersionUID = 20250413L;

        /**
         * Inverse to serializer, fix multi-line strings indentation.
        **/
        public static String deconvert(String text) {
            // Inverse of XmlPrettyPrinter.writeLeafElement. Single-line text passes through
            // unchanged, so only text that the printer could have reindented is touched.
            if (text == null || isSingleLine(text)) {
                return text;
            }
            // Since the text has a line break, the limit -1 split yields at least two elements;
            // the list stays non-empty after the first one is removed, which keeps the get(i)
            // below in range.
            var list = splitLinesAsList(text, -1);
            if (list.isEmpty()) {
                return "";
            }
            // Trim leading and trailing blank lines.
            if (list.get(0).isBlank()) {
                list.remove(0);
            }
            var i = list.size() - 1;
            // The last line is emptied rather than removed, so text ending in a newline keeps its
            // final "\n" after the join.
            if (list.get(i).isBlank()) {
                list.set(i, "");
            }
            // Find shared indentation prefix size of all strings.
            var lineAdjust = Integer.MAX_VALUE;
            for (var line : list) {
                if (line.isBlank()) {
                    // Nothing to do with empty lines.
                    continue;
                }
                // whitespaceRegexp can match the empty string, so lookingAt succeeds on every line
                // and end() is the width of its leading whitespace; a non-blank line with no
                // indentation gives 0, and nothing is stripped.
                var matcher = whitespaceRegexp.matcher(line);
                if (!matcher.lookingAt()) {
                    // Line doesn't start with whitespace
                    continue;
                }
                var index = matcher.end();
                lineAdjust = Math.min(lineAdjust, index);
            }
            if (lineAdjust == Integer.MAX_VALUE || lineAdjust <= 0) {
                // No indentation adjustments.
                return String.join("\n", list);
            }

            // Every non-blank line has at least this much leading whitespace, so substring removes
            // only whitespace; blank lines shorter than the cut become "". Example: "    a", "
            // b", "" with adjust 4 gives "a\n  b\n".
            var adjust = lineAdjust;
            var adjusted = list.stream()
                .map(l -> l.length() >= adjust ? l.substring(adjust) : "")
                .collect(Collectors.joining("\n"));
            return adjusted;
        }

        // Override deserialize method
        @Override
        public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Use standard deserialization
            String value = super.deserialize(jp, ctxt);
            // Runs after the standard String handling, so every String-typed property read through
            // the mapper gets the same unindenting.
            var adjusted = deconvert(value);
            // Return the refined string
            return adjusted;
        }
    }

    /**
     * Registered for JsonNode targets in newXmlMapper, because XML repeats an element name for a
     * list where JSON would use an array.
     */
    public static class XmlJsonNodeDeserializer extends JsonNodeDeserializer {
        private static final long serialVersionUID = 20250413L;

        /**
        * Duplicate element keys in the same object are collected into arrays
        * instead of being treated as an error.
        **/
        @Override
        protected void _handleDuplicateField(JsonParser p, DeserializationContext ctxt,
                                             JsonNodeFactory nodeFactory,
                                             String fieldName, ObjectNode objectNode,
                                             JsonNode oldValue, JsonNode newValue)
                {
        	ArrayNode arrayNode;
        	
        	// Example: three <item> elements with texts a, b and c. The second turns "a" into the
        	// array [a, b]; the third finds that array and appends c. An existing array value is
        	// extended, not nested.
        	if (oldValue instanceof ArrayNode n) {
        		arrayNode = n;
        	} else {
                arrayNode = nodeFactory.arrayNode();
                arrayNode.add(oldValue);
            }
            arrayNode.add(newValue);
            objectNode.set(fieldName, arrayNode);
        }
    }

    /**
     * Installed as the mapper's node factory, so text nodes built while reading a JsonNode tree
     * are unindented like String fields.
     */
    public static class XmlJsonNodeFactory extends JsonNodeFactory {
        private static final long serialVersionUID = 20250413L;

        @Override
        public TextNode textNode(String text) {
            String useText = XmlStringDeserializer.deconvert(text);
            return super.textNode(useText);
        }
    }

    /**
     * The text is first split at line breaks, then each line is wrapped by TextWrapper.wrapText
     * using the graphics context's metrics. The pieces are appended in order. Interior empty lines
     * remain as empty entries, but trailing line breaks are dropped by splitLines.
     */
    public static java.util.ArrayList<String> wrap(Graphics2D g2d, String s,
                                                   int maxWidth, int hangIndent) {
        String[] srcStrings = splitLines(s);
        java.util.ArrayList<String> list = new java.util.ArrayList<String>();
        var wrapper = new TextWrapper();
        for (var str : srcStrings) {
            java.util.ArrayList<String> lines =
                    TextWrapper.wrapText(g2d, maxWidth, hangIndent, str);
            list.addAll(lines);
        }
        return list;
    }

    /**
     * Same as the four-argument form with a hang indent of 0.
     */
    public static java.util.ArrayList<String> wrap(Graphics2D g2d, String s,
                                                   int maxWidth) {
        return wrap(g2d, s, maxWidth, 0);
    }

    /**
     * Two nulls are equal; null never equals a non-null string, whatever the argument order.
     */
    public static boolean isEqualIgnoreCase(String s1, String s2) {

        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equalsIgnoreCase(s2);
        }
    }

    /**
     * Same null rule as isEqualIgnoreCase, with case-sensitive comparison.
     */
    public static boolean isEqual(String s1, String s2) {

        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }

    /**
     * Null-safe string contains
     */
    public static boolean contains(String s1, String s2) {

        // A null on either side counts as no match rather than throwing.
        if (s1 == null || s2 == null) {
            return false;
        }
        return (s1.contains(s2));
    }

    /**
     * Null-safe string startsWith
     */
    public static boolean startsWith(String s1, String s2) {

        // Same null rule as contains.
        if (s1 == null || s2 == null) {
            return false;
        }
        return (s1.startsWith(s2));
    }

    /**
     * Orders null before any non-null string and treats two nulls as equal; otherwise uses the
     * natural order of String.
     */
    public static int compare(String s1, String s2) {

        if (s1 != null) {
            if (s2 == null) {
                return 1;
            }
            return s1.compareTo(s2);
        } else {
            if (s2 == null) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Evaluates the expression with the JavaScript script engine, building a new manager and
     * engine on each call, then parses the result's text as a double. Only a ScriptException is
     * mapped to 0.
     */
    public static double evaluate(String str) {
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        double result = 0;
        try {
            result = Double.parseDouble(engine.eval(str).toString());
        } catch (ScriptException e) {
            result = 0;
        }

        return result;
    }

    /**
     * Line breaks and tabs are deleted outright, then any other whitespace runs collapse to one
     * space. Example: "a\tb  c\n" becomes "ab c".
     */
    public static String removeWhitespace(String str) {

        if (str == null)
            return null;

        if (str.isEmpty())
            return str;

        // Deleting these first means "x\ny" joins as "xy"; replaceWhitespace alone would have
        // turned it into "x y".
        str = str.replace("\n", "");
        str = str.replace("\r", "");
        str = str.replace("\t", "");
        str = StringUtils.replaceWhitespace(str, " ");

        return str;
    }

    /**
     * Builds the mapper used by readXml and writeXml; reading and writing depend on the same
     * configuration so that multiline text round-trips.
     */
    public static XmlMapper newXmlMapper() {
        // Turning off the default wrapper lets repeated sibling elements map straight onto a List
        // field, with no enclosing element.
        JacksonXmlModule module = new JacksonXmlModule();

        // Ensure correct handling of sets of elements into Lists<>
        module.setDefaultUseWrapper(false);

        XmlMapper mapper = new XmlMapper(module);

        // Load custom deserializers for whitespace handling.
        var customMod = new SimpleModule();
        // Replaces the standard String handling so that all String fields are unindented by
        // deconvert.
        customMod.addDeserializer(String.class, new XmlStringDeserializer());
        // Collects duplicate element names into arrays when reading into a JsonNode.
        customMod.addDeserializer(JsonNode.class, new XmlJsonNodeDeserializer());
        mapper.registerModule(customMod);

        // Custom node factory to add deconvert everywhere.
        var nodeFactory = new XmlJsonNodeFactory();
        // The factory covers text that ends up in JsonNode trees, which the String deserializer
        // does not reach.
        mapper.setNodeFactory(nodeFactory);

        // The pretty printer needs some help to avoid extra indenting nested multiline texts.
        var customPP = new XmlPrettyPrinter();

        // Without INDENT_OUTPUT Jackson does not use a pretty printer, so the custom printer below
        // would have no effect.
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Null fields are left out of the written XML rather than written as empty elements.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.setDefaultPrettyPrinter(customPP);

        return mapper;
    }

    /**
     * Shared by all readXml and writeXml overloads, so they all use the configuration above.
     */
    public static final XmlMapper xmlMapper = newXmlMapper();

    /**
     * Exceptions from parsing propagate as IOException; the path-based overloads turn them into
     * RuntimeException.
     */
    public static <T> T readXml(java.io.InputStream inputStream, Class<T> clazz) throws IOException {

        return xmlMapper.readValue(inputStream, clazz);
    }

    public static <T> T readXml(String filepath, Class<T> clazz) {

        try {
            // The stream is opened from the given path, which is resolved against the working
            // directory when relative.
            FileInputStream fileInputStream = new FileInputStream(filepath);
            return readXml(fileInputStream, clazz);
        } catch (IOException e) {
            // The message carries the file path and the parser's own message, with the cause
            // attached.
            throw new RuntimeException("Failed to parse XML file " + filepath + " " + e.getMessage(), e);
        } catch (NullPointerException e) {
            // Null errors raised while opening or parsing are also reported with the path.
            throw new RuntimeException("Null error parsing file  " + filepath, e);
        }
    }

    /**
     * Goes through the String overload, so errors carry the file's path text.
     */
    public static <T> T readXml(java.io.File file, Class<T> clazz) {
        return readXml(file.toString(), clazz);
    }

    /**
     * Same as the File overload, for NIO paths.
     */
    public static <T> T readXml(java.nio.file.Path file, Class<T> clazz) {
        return readXml(file.toString(), clazz);
    }

    /**
     * Turns a resource-style path into one under "src/" relative to the working directory.
     * Example: "data//a.xml" becomes "src/data/a.xml".
     */
    public static <T> T readXmlOutside(String filepath, Class<T> clazz) {

        filepath = filepath.replace("//", "/");
        // Collapses a doubled "modules/modules" segment into a single one.
        filepath = filepath.replace("modules/modules", "modules/");
        filepath = "src/" + filepath;

        return readXml(filepath, clazz);
    }

    /**
     * Any failure, including I/O errors, is rethrown unchecked with the original as the cause.
     */
    public static <T> void writeXml(String filepath, T object) {

        File file = new File(filepath);

        try {
            xmlMapper.writeValue(file, object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates through the path text, like the File overload of readXml.
     */
    public static <T> void writeXml(java.io.File file, T object) {

        writeXml(file.toString(), object);
    }

    /**
     * Same as the File overload, for NIO paths.
     */
    public static <T> void writeXml(java.nio.file.Path file, T object) {

        writeXml(file.toString(), object);
    }

    /**
     * English-only plural: "gold" in any case stays unchanged, a word already ending in lowercase
     * "s" is kept, and anything else gets "s". Example: "Sword" becomes "Swords".
     */
    public static String pluralize(String str) {

        if (str == null) return str;

        if (str.toLowerCase().equals("gold")) {
            return str;
        }

        if (!str.endsWith("s")) {
            str = str + "s";
        }
        return str;
    }

    /**
     * Pluralizes only when the language key is "root"; for any other language the text is returned
     * unchanged.
     */
    public static String pluralizeLocal(String str) {

        if (GameSettings.localizationKey.equals("root")) {
            return pluralize(str);
        }

        return str;
    }

    /**
     * Returns the key alone, pluralized for any count other than exactly 1, including 0 and
     * fractions such as 1.5.
     */
    public static String pluralize2(double val, String key) {

        String result = key;

        if (val != 1) {
            return pluralize(result);
        }

        return result;
    }

    /**
     * Unlike pluralize2, the count is prefixed using friendlyDisplay, and pluralize then applies
     * to the whole "count key" text.
     */
    public static String pluralize(double val, String key) {

        String full = friendlyDisplay(val) + " " + key;

        if (val != 1) {
            return pluralize(full);
        }

        return full;
    }

    /**
     * Under the root language the key is pluralized as raw text; otherwise it is only localized
     * through GameContextService.L, whatever the count.
     */
    public static String pluralize2Local(double val, String keyLocal) {

        if (GameSettings.localizationKey.equals("root")) {
            return pluralize2(val, keyLocal);
        }

        return GameContextService.L(keyLocal);
    }

    /**
     * Under root the raw key is pluralized without going through L; otherwise the localized key
     * follows the count with no plural rule.
     */
    public static String pluralizeLocal(double val, String keyLocal) {

        if (GameSettings.localizationKey.equals("root")) {
            return pluralize(val, keyLocal);
        }

        String localizedKey = GameContextService.L(keyLocal);
        String valueStr = friendlyDisplay(val);

        return valueStr + " " + localizedKey;
    }

    /**
     * Unlike the String overload, the key is localized first in every case, and only the root
     * language then adds the English plural.
     */
    public static String pluralizeLocal(double val, ILocalizable keyLocal) {

        String localizedKey = GameContextService.L(keyLocal);

        if (GameSettings.localizationKey.equals("root")) {
            return pluralize(val, localizedKey);
        }
        String valueStr = friendlyDisplay(val);

        return valueStr + " " + localizedKey;
    }

    /**
     * Reads the lower bound of a range such as "2-5", giving 2; a single value such as "3" is both
     * bounds. Null or blank means 1.
     */
    public static int getMinimum(String amountRange) {

        if (amountRange == null || amountRange.isBlank()) {
            return 1;
        }
        String[] vals = amountRange.split("-");
        return Utils.parseInt(vals[0]);
    }

    /**
     * Upper bound of the same format: "2-5" gives 5, "3" gives 3, and null or blank gives 1.
     */
    public static int getMaximum(String amountRange) {

        if (amountRange == null || amountRange.isBlank()) {
            return 1;
        }
        String[] vals = amountRange.split("-");
        if (vals.length > 1) {
            return Utils.parseInt(vals[1]);
        }
        return Utils.parseInt(vals[0]);
    }

    /**
     * Matches a [n] or [newline] tag together with the whitespace on both sides, so "a [n] b"
     * becomes "a", a break, "b" with no stray spaces.
     */
    public static final java.util.regex.Pattern newlineTagRegexp =
            java.util.regex.Pattern.compile("\\s*+\\[(n|newline)\\]\\s*+");

    /**
     * Every tag is replaced; the replacement is a regex replacement string, so "$" and "\" in it
     * have special meaning.
     */
    public static String replaceNewlineTags(@NotNull String str, @NotNull String replacement) {
        return newlineTagRegexp.matcher(str).replaceAll(replacement);
    }

    /**
     * Uses the platform line separator as the replacement.
     */
    public static String replaceNewlineTags(@NotNull String str) {
        return replaceNewlineTags(str, lineSeparator);
    }

    /**
     * Because the surrounding whitespace is consumed, "a [n] b" splits into "a" and "b"; trailing
     * empty pieces are dropped.
     */
    public static String[] splitByNewlineTags(@NotNull String str) {
        return newlineTagRegexp.split(str);
    }

    /**
     * limitSplitNum follows Pattern.split: a positive value caps the number of pieces and -1 keeps
     * trailing empty ones.
     */
    public static String[] splitByNewlineTags(@NotNull String str, int limitSplitNum) {
        return newlineTagRegexp.split(str, limitSplitNum);
    }

    /**
     * Same shape as newlineTagRegexp, for the [p] tag.
     */
    public static final java.util.regex.Pattern paragraphTagRegexp =
            java.util.regex.Pattern.compile("\\s*+\\[p\\]\\s*+");

    /**
     * Same replacement rules as replaceNewlineTags.
     */
    public static String replaceParagraphTags(@NotNull String str, @NotNull String replacement) {
        return paragraphTagRegexp.matcher(str).replaceAll(replacement);
    }

    /**
     * Splits into paragraphs, dropping the whitespace around each tag.
     */
    public static String[] splitByParagraphTags(@NotNull String str) {
        return paragraphTagRegexp.split(str);
    }

    /**
     * Limit semantics as in splitByNewlineTags.
     */
    public static String[] splitByParagraphTags(@NotNull String str, int limitSplitNum) {
        return paragraphTagRegexp.split(str, limitSplitNum);
    }

    /**
     * All blank lines at the start of the input.
     */
    public static final java.util.regex.Pattern leadingBlankLinesRegexp =
            java.util.regex.Pattern.compile("\\A(?:\\h*+\\R)++");

    /**
     * Fully multiline-enabled xml string deserialization and fix.
     */
    public static String loadXmlString(String xmlString) {
        // Used for translation keys, so inner whitespace and line breaks are kept exactly.
        // Example: "\n  \nKey text\n\n  " becomes "Key text\n".
        if (xmlString == null) {
            return null;
        }
        // Remove leading blank lines
        xmlString = leadingBlankLinesRegexp.matcher(xmlString).replaceAll("");
        // Collapse trailing blank lines into a single newline.
        return xmlString.replaceAll("\\R\\s*+\\z", "\n");
    }

    /**
     * Matches only whitespace runs with a non-whitespace character on both sides, so leading and
     * trailing whitespace is left alone; runs containing line breaks match too.
     */
    public static final java.util.regex.Pattern innerNonEmptyWhitespaceRegexp =
            java.util.regex.Pattern.compile("(?<=\\S)\\s++(?=\\S)");

    /**
     * Fully multiline-enabled xml text deserialization and fix.
     */
    public static String loadXmlText(String xmlString) {
        // Example: "\n  Hello\n  world[n]Bye  \n" becomes "  Hello world", a line separator, then
        // "Bye". Indentation on the first kept line survives because only fully blank lines are
        // removed.
        if (xmlString == null) {
            return null;
        }

        // With localization disabled, only the part before the "_::_" separator is used.
        if (GameSettings.localizationDisabled) {
            // Only the first "_::_" splits; any later separators stay in the kept text.
            var splitBy = xmlString.split("_::_", 2);
            if (splitBy.length > 1) {
                xmlString = splitBy[0];
            }
        }

        // Remove leading blank lines
        xmlString = leadingBlankLinesRegexp.matcher(xmlString).replaceAll("");
        // Cut down inner whitespace runs to single spaces.
        xmlString = innerNonEmptyWhitespaceRegexp.matcher(xmlString).replaceAll(" ");
        // Replace all newline tags with system newline characters.
        xmlString = replaceNewlineTags(xmlString);
        // Collapsing runs before replacing [n] tags matters, since otherwise the inserted
        // separators would be flattened back into spaces; only trailing whitespace is cut here.
        xmlString = xmlString.stripTrailing();

        return xmlString;
    }

    /**
     * Fully multiline-enabled etc. of xml terms and locs loading.
     */
    public static LocalizableText loadXmlLocalizableText(String xmlString) {
        // Returns null for null input; otherwise both branches build the result with
        // LocalizableText.T and differ only in how the text is normalized.
        if (xmlString == null) {
            return null;
        }
        // Reads the global setting on each call, so the same XML loads differently depending on
        // GameSettings.
        if (GameSettings.localizationDisabled) {
            // Nothing is translated, so the text can be normalized fully.
            var text = loadXmlText(xmlString);
            return LocalizableText.T(text);
        } else {
            // Otherwise the text is used as the translation key and is kept as is,
            // apart from leading and trailing blank lines.
            var key = loadXmlString(xmlString);
            return LocalizableText.T(key);
        }
    }

    /**
     * Only the first letter decides, compared against lowercase vowels. Example: "Apple" gives "an
     * Apple". The item must be non-empty, since charAt(0) throws otherwise.
     */
    public static String getIndefiniteArticle(String item) {
        char firstLetter = item.toLowerCase().charAt(0);
        if (isVowel(firstLetter)) {
            return "an " + item;
        } else {
            return "a " + item;
        }
    }

    /**
     * Same first-letter test as getIndefiniteArticle, without building the text.
     */
    public static boolean isIndefiniteArticleAn(String item) {
        char firstLetter = item.toLowerCase().charAt(0);
        return isVowel(firstLetter);
    }

    /**
     * Expects an already lowercased character; uppercase vowels are not in the list.
     */
    private static boolean isVowel(char c) {
        return "aeiou".indexOf(c) != -1;
    }

    /**
     * Lowercases everything, then uppercases the first letter at the start and after each
     * whitespace or "." character. Example: "hELLO wORLD.foo" becomes "Hello World.Foo".
     */
    public static String capitalizeString(String str) {
        if (str == null) return null;
        char[] chars = str.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            // found stays false until a letter appears, so leading symbols are skipped: "(abc"
            // becomes "(Abc".
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.') {
                // Only whitespace and "." start a new word; after "o'neil" the letter following
                // the apostrophe stays lowercase.
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Only the first letter of the whole string is raised and the rest stays lowercased:
     * "mcDONALD" becomes "Mcdonald".
     */
    public static String capitalizeWord(String s) {
        if (s == null) return null;
        char[] chars = s.toLowerCase().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                break;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Null-tolerant wrapper using the default locale's lowercase rules.
     */
    public static String toLowerCase(String s) {

        if (s == null) {
            return null;
        }

        return s.toLowerCase();
    }

    /**
     * Literal replacement of every occurrence; null text stays null.
     */
    public static String replace(String text, CharSequence target, CharSequence replacement) {

        if (text == null) {
            return null;
        }

        text = text.replace(target, replacement);
        return text;
    }

    /**
     * Unlike replace, target is a regex and replacement a regex replacement string.
     */
    public static String replaceAll(String text, String target, String replacement) {

        if (text == null) {
            return null;
        }

        text = text.replaceAll(target, replacement);
        return text;
    }

    /**
     * Turns an underscore key into a title. Example: "sword_of_the_king" becomes "Sword of the
     * King". A leading "the" keeps its capital, since only words preceded by a space are lowered.
     */
    public static String titleParse(String s) {
        s = s.replace("_", " ");
        s = capitalizeString(s);
        // The \b stops longer words such as "Often" from being lowered.
        s = s.replaceAll(" Of\\b", " of");
        s = s.replaceAll(" The\\b", " the");
        return s;
    }

    /**
     * Each trimmed, non-empty piece is converted; pieces for which the converter returns null are
     * dropped, so the result can be shorter than the input list.
     */
    public static <T> ArrayList<T> commaSplit(String val, StringConversion<T> c) {
        var result = new ArrayList<T>();
        var split = commaSplit(val);
        for (var str : split) {
            var item = c.convert(str);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Example: " a, ,b ," gives ["a", "b"].
     */
    public static ArrayList<String> commaSplit(String val) {
        return split(val, ",");
    }

    /**
     * The separator is a regex, so characters such as "." or "|" must be escaped by the caller.
     * Null or empty input gives a new empty list.
     */
    public static ArrayList<String> split(String val, String regex) {
        if (val == null) {
            return new ArrayList<String>();
        }

        if (val.isEmpty()) {
            return new ArrayList<String>();
        }

        String[] strItems = val.split(regex);
        var items = new ArrayList<String>();

        // Each piece is trimmed and empty pieces are discarded, so blanks between separators never
        // reach the result.
        for (String strItem : strItems) {
            if (strItem != null) {
                strItem = strItem.trim();
                if (!strItem.isEmpty()) {

                    items.add(strItem);
                }
            }
        }
        return items;
    }

    /**
     * True only for non-null text that contains something other than whitespace.
     */
    public static boolean stringExists(String value) {
        if (value == null) return false;

        return !value.isBlank();
    }

    /**
     * Unlike stringExists, whitespace-only text counts as present here.
     */
    public static boolean nullOrEmpty(String val) {
        if (val == null) {
            return true;
        }
        if (val.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Formats a signed bonus: a positive value gets "+", a negative one "-", and zero is "0" with
     * no sign.
     */
    public static String plusOrMinus(double val, boolean decimal) {

        if (!decimal) {
            // The cast truncates toward zero: 2.9 gives "+2" and -0.7 gives "0".
            int valInt = (int) val;
            if (valInt < 0) {
                return "-" + Math.abs(valInt);
            } else if (valInt > 0) {
                return "+" + Math.abs(valInt);
            } else {
                return "0";
            }
        } else {
            // Uses Double's text form, so 2.5 gives "+2.5" and 2.0 gives "+2.0"; -0.0 compares
            // equal to 0 and gives "0".
            if (val < 0) {
                return "-" + Math.abs(val);
            } else if (val > 0) {
                return "+" + Math.abs(val);
            } else {
                return "0";
            }
        }
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". A dot at index 0 does not
     * count, so ".hidden" and "noext" both give "".
     */
    public static String getFileExtension(String name) {
        String ext = "";
        int i = name.lastIndexOf('.');
        if (i > 0) {
            ext = name.substring(i + 1);
        }
        return ext;
    }

    /**
     * Only the first character changes; the rest keeps its case, so "hELLO" becomes "HELLO".
     */
    public static String upperCaseFirst(String val) {

        if (val == null) return null;

        if (val.length() == 0) {
            return val;
        }

        if (val.length() == 1) {
            return val.toUpperCase();
        }

        return val.substring(0, 1).toUpperCase() + val.substring(1);

    }

    /**
     * Removes every "(Potent)" marker, then trims the gap it leaves: "Sword (Potent)" becomes
     * "Sword".
     */
    public static String removePotentFromName(String name) {

        if (name == null) return null;

        name = name.replace("(Potent)", "");
        return name.trim();
    }

    /**
     * After Utils.trimDecimal, a whole value prints without a fraction ("3" rather than "3.0") and
     * any other value prints in Double's text form.
     */
    public static String friendlyDisplay(double amt, int decimals) {
        amt = Utils.trimDecimal(amt, decimals);

        if (amt % 1 == 0) {
            return ("" + (int) amt);
        } else {
            return "" + amt;
        }
    }

    /**
     * Same as the two-argument form with one decimal.
     */
    public static String friendlyDisplay(double amt) {

        amt = Utils.trimDecimal(amt, 1);

        if (amt % 1 == 0) {
            return ("" + (int) amt);
        } else {
            return "" + amt;
        }
    }

    /**
     * Collapses duplicates into counted entries in first-appearance order. Example: ["Potion",
     * "Sword", "Potion"] gives ["2x Potion", "Sword"]. Null names are ignored.
     */
    public static ArrayList<String> getCountedList(List<String> names) {

        List<String> distinctNames = names.stream().filter(x -> x != null).distinct()
                .collect(Collectors.toList());
        ArrayList<String> finalNames = new ArrayList<String>();

        for (String distinctName : distinctNames) {
            // The list is rescanned for each distinct name, so the cost grows with list size times
            // distinct names.
            long amt = names.stream().filter(x -> x != null).filter(x -> x.equals(distinctName)).
                    count();

            if (amt <= 1) {
                finalNames.add(distinctName);
            } else {
                finalNames.add(amt + "x " + distinctName);
            }
        }

        return finalNames;
    }

    /**
     * Scales a fraction to a rounded whole percent: 0.256 gives "26%", or "+26%" as a bonus; zero
     * shows as "0%" either way.
     */
    public static String displayAsPercent(double val, boolean showAsBonus) {
        val = val * 100;
        int valInt = (int) Math.round(val);

        String valString = "" + valInt;

        if (showAsBonus) {
            valString = plusOrMinus(valInt, false);
        }

        return valString + "%";
    }

    /**
     * The sign goes on when showing a bonus or for negative values, never for zero; the magnitude
     * is printed separately, so it appears once.
     */
    public static String displayAsPercent(double val, int decimals, boolean showAsBonus) {
        val = val * 100;
        val = Utils.trimDecimal(val, decimals);

        String sign = "";

        if ((showAsBonus || val < 0) && val != 0) {
            if (val > 0) {
                sign = "+";
            } else {
                sign = "-";
            }
        }

        // A whole trimmed value prints without ".0": if the trimmed value is 50.0, the bonus form
        // is "+50%".
        if (Math.floor(val) == val) {
            return sign + (int) Math.abs(val) + "%";
        }

        return sign + Math.abs(val) + "%";
    }

    /**
     * Plain rounded percent with no sign rule: 0.333 gives "33%".
     */
    public static String displayAsPercent(double val) {

        return Math.round(val * 100) + "%";
    }

    /**
     * Signed percent with one decimal, with ".0" removed from the text, so a rounded value of 25.0
     * shows as "+25".
     */
    public static String specialPercent(double val) {
        double valShifted = Utils.round(val * 100, 1);

        String valString = plusOrMinus(valShifted, true);
        valString = valString.replace(".0", "");

        return valString;

    }

    /**
     * Null becomes "", and an exception thrown by the object's toString also gives "".
     */
    public static String safeCastToString(Object obj) {
        try {
            return obj != null ? String.valueOf(obj) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces each {{name}} with the value stored under that name, and missing keys with "".
     * Example: with gold=5, "You have {{gold}} coins" becomes "You have 5 coins".
     */
    public static String replaceParams(HashMap<String, ?> flags, String text) {
        // Text with no placeholder returns at once, before a regex is compiled.
        if (!text.contains("{{")) {
            return text;
        }

        // Regex to match variables in double curly braces: {{variableName}}
        Pattern pattern = Pattern.compile("\\{\\{(.*?)\\}\\}");
        Matcher matcher = pattern.matcher(text);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String varName = matcher.group(1); // Extract variable name without {{ }}
            // Placeholder names are taken as written between the braces, with no trimming, so "{{
            // gold }}" looks up " gold ".
            Object replacementObj = flags.get(varName); // Get value associated with varName
            String replacement = safeCastToString(replacementObj);

            if (replacement == null) {
                replacement = "";
            }
            // Escape any potential special characters for appendReplacement
            replacement = replacement.replace("\\", "\\\\").replace("$", "\\$");
            // The backslashes and dollar signs escaped above make appendReplacement insert the
            // value literally rather than read it as a group reference.
            matcher.appendReplacement(result, replacement);
        }

        matcher.appendTail(result); // Append any remaining text
        return result.toString();
    }

    /**
     * Null becomes an empty field. Example: a value made of a quoted hi, a comma and ok becomes
     * one quoted field with each inner quote doubled.
     */
    public static String escapeForCSV(String value) {

        if (value == null) return "";

        var needQuotes = false;
        // A comma, newline or quote forces the field into quotes; any other value is returned
        // unquoted.
        if (value.contains(",") || value.contains("\n") || value.contains("\"")) {
            needQuotes = true;
        }

        value = value.replace("\"", "\"\""); // Escape inner quotes

        // Enclose in quotes if necessary
        if (needQuotes) {
            value = "\"" + value + "\"";
        }

        return value;
    }

    /**
     * US grouping is fixed, whatever the default locale: 1234567 gives "1,234,567".
     */
    public static String displayCommas(int value) {
        var numberFormat = NumberFormat.getInstance(Locale.US);
        return numberFormat.format(value);
    }

    /**
     * Removes at most one leading start and one trailing end: "[x]" with "[" and "]" gives "x".
     */
    public static String stripStartAndEnd(String str, String start, String end) {

        if (str == null) return str;

        if (str.startsWith(start)) {
            str = str.substring(start.length());
        }

        if (str.endsWith(end)) {
            str = str.substring(0, str.length() - end.length());
        }
        return str;

    }

    /**
     * Example: "data/Fire Sword.xml" gives "fire_sword"; only the last extension is cut, so
     * "a.b.xml" gives "a.b".
     */
    public static String getKeyFromFileName(String path) {

        String fileName = Paths.get(path).getFileName().toString();
        String key = fileName.replaceAll("\\.[^.]+$", "");
        key = key.toLowerCase();
        key = key.replace(" ", "_");
        return key;
    }

    /**
     * Splits a line into text and tag pieces using the groups of TextWrapper.BBCODE_PATTERN,
     * skipping empty text pieces and removing one level of backslash escaping from every piece.
     */
    public static ArrayList<String> splitBBCode(String line) {
        ArrayList<String> parts = new ArrayList<>();

        Matcher matcher = TextWrapper.BBCODE_PATTERN.matcher(line);
        int lastEnd = 0;

        while (matcher.find()) {
            // Extract the part before BBCode
            String texttt = matcher.group(1);
            // Extract the BBCode tag
            String bbcode = matcher.group(3);
            // The unescape turns a backslash plus any character into that character, so an escaped
            // bracket reaches the output as a plain bracket.
            if (!texttt.isEmpty()) {
                // Unescape the text only once
                texttt = texttt.replaceAll("\\\\(.)", "$1");
                parts.add(texttt);
            }
            // Unescape the BBCode only once and add it
            bbcode = bbcode.replaceAll("\\\\(.)", "$1");
            parts.add(bbcode);

            // Update the last index after the BBCode
            lastEnd = matcher.end();
        }

        // Add any remaining text after the last BBCode
        if (lastEnd < line.length()) {
            // Text after the last tag, or the whole line when no tag matched.
            String remaining = line.substring(lastEnd);
            remaining = remaining.replaceAll("\\\\(.)", "$1"); // Unescape remaining text
            parts.add(remaining);
        }

        // Reached only when no piece was added, which happens for an empty line; the result is
        // then a single empty string, so the list is never empty.
        if (parts.isEmpty()) {
            parts.add(line.replaceAll("\\\\(.)", "$1"));
        }

        return parts;
    }

    /**
     * Works on a copy, so the given list is left unchanged; each element gets a literal replace of
     * every occurrence.
     */
    public static List<String> replaceEach(List<String> list, String oldStr, String newStr) {
        List<String> mutableList = new ArrayList<>(list);
        for (int i = 0; i < mutableList.size(); i++) {
            mutableList.set(i, mutableList.get(i).replace(oldStr, newStr));
        }
        return mutableList;
    }

    /**
     * Null sorts before any string; the rest use natural, case-sensitive order.
     */
    public static final Comparator<String> nullSafeComparator = Comparator.nullsFirst(Comparator.naturalOrder());
    /**
     * Compares lowercased text first, then breaks ties by natural order, so "A" and "a" have a
     * fixed order ("A" first) instead of comparing equal.
     */
    public static final Comparator<String> caseInsensitiveComparator =
        Comparator.nullsFirst(Comparator.<String, String>comparing(String::toLowerCase).thenComparing(Comparator.naturalOrder()));
    /**
     * Compares stripped text case-insensitively, then the full text: "a" and " a" tie when
     * stripped, and the full comparison puts " a" first.
     */
    public static final Comparator<String> stripCaseInsensitiveComparator =
        Comparator.nullsFirst(Comparator.comparing(String::strip, caseInsensitiveComparator)
        .thenComparing(caseInsensitiveComparator));

    // Returns whether the regex matches anywhere in the string.
    public static boolean find(@NotNull String regex, @NotNull String str) {
        // The regex is compiled on each call.
        return java.util.regex.Pattern.compile(regex).matcher(str).find();
    }

    /**
     * \R matches "\r\n" as one break, as well as "\n", "\r" and other Unicode line breaks.
     */
    public static final java.util.regex.Pattern newlineRegexp = java.util.regex.Pattern.compile("\\R");

    /**
     * A trailing break counts too, so "abc\n" is multiline.
     */
    public static boolean isMultiLine(@NotNull String str) {
        return newlineRegexp.matcher(str).find();
    }

    public static boolean isSingleLine(@NotNull String str) {
        return !isMultiLine(str);
    }

    /**
     * Trailing empty strings are dropped: "a\nb\n" gives ["a", "b"].
     */
    public static String[] splitLines(@NotNull String str) {
        return newlineRegexp.split(str);
    }

    /**
     * With -1, trailing empty strings are kept: "a\nb\n" gives ["a", "b", ""].
     */
    public static String[] splitLines(@NotNull String str, int limitSplitNum) {
        return newlineRegexp.split(str, limitSplitNum);
    }

    /**
     * Callers such as deconvert and writeLeafElement change the returned list in place.
     */
    public static java.util.ArrayList<String> splitLinesAsList(@NotNull String str) {
        var splitArray = splitLines(str);
        return Utils.arrayListOf(splitArray);
    }

    public static java.util.ArrayList<String> splitLinesAsList(@NotNull String str, int limitSplitNum) {
        var splitArray = splitLines(str, limitSplitNum);
        return Utils.arrayListOf(splitArray);
    }

    /**
     * Makes multiline text end with a line break. Example: "a\nb" gets "\n" and "a\nb\n" is
     * unchanged. Single-line text is never changed, since the index check needs at least two
     * pieces.
     */
    public static String standardMultiline(@NotNull String str) {
        var split = splitLines(str, -1);
        var i = split.length - 1;
        // A blank last piece, such as the whitespace after the final break in "a\n  ", counts as
        // already terminated.
        if (i > 0 && !split[i].isBlank()) {
            return str + "\n";
        }
        return str;
    }

    /**
     * Wraps BBCode text with TextWrapper.wrapBBParagraphs and makes the ending consistent:
     * multiline results end with a break, and single-line results only when needed.
     */
    public static String normalizeMultilineBB(@NotNull String str, int lineLimit, int oneLineLimit) {
        boolean multiPreInitial = isMultiLine(str);

        String wrapped = TextWrapper.wrapBBParagraphs(str, lineLimit);

        var result = wrapped;
        if (isSingleLine(wrapped)) {
            // A single line gets a closing break if the input had line breaks or the line is
            // longer than oneLineLimit. Example: a 20-character line with oneLineLimit 10 gains
            // "\n".
            if (multiPreInitial || wrapped.length() > oneLineLimit) {
                // Close with newline.
                result = wrapped + "\n";
            }
            return result;
        }

        // Ensures the wrapped multiline text ends with a break.
        result = standardMultiline(result);

        return result;
    }

    /**
     * Integer.MAX_VALUE as oneLineLimit means length alone never adds a closing break.
     */
    public static String normalizeMultilineBB(@NotNull String str, int lineLimit) {
        return normalizeMultilineBB(str, lineLimit, Integer.MAX_VALUE);
    }

    /**
     * Both limits are Integer.MAX_VALUE.
     */
    public static String normalizeMultilineBB(@NotNull String str) {
        return normalizeMultilineBB(str, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Same ending rules as normalizeMultilineBB, but wrapping goes through
     * TextWrapper.wrapWSParagraphs.
     */
    public static String normalizeMultiline(@NotNull String str, int lineLimit, int oneLineLimit) {
        boolean multiPreInitial = isMultiLine(str);

        String wrapped = TextWrapper.wrapWSParagraphs(str, lineLimit);

        var result = wrapped;
        if (isSingleLine(wrapped)) {
            if (multiPreInitial || wrapped.length() > oneLineLimit) {
                // Close with newline.
                result = wrapped + "\n";
            }
            return result;
        }

        result = standardMultiline(result);

        return result;
    }

    /**
     * Integer.MAX_VALUE as oneLineLimit, as in the BB form.
     */
    public static String normalizeMultiline(@NotNull String str, int lineLimit) {
        return normalizeMultiline(str, lineLimit, Integer.MAX_VALUE);
    }

    /**
     * Both limits are Integer.MAX_VALUE.
     */
    public static String normalizeMultiline(@NotNull String str) {
        return normalizeMultiline(str, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * One or more whitespace characters, matched possessively; used for splitting and replacing
     * whitespace runs.
     */
    public static final java.util.regex.Pattern nonEmptyWhitespaceRegexp =
            java.util.regex.Pattern.compile("\\s++");

    /**
     * Leading whitespace gives an empty first element, so " a b" splits into "", "a" and "b";
     * trailing empty pieces are dropped.
     */
    public static String[] splitWhitespace(@NotNull String str) {
        return nonEmptyWhitespaceRegexp.split(str);
    }

    /**
     * Tokenizes text for wrapping. The alternatives are tried in order at each position, so CJ
     * characters joined to listed punctuation are kept whole before a lone CJ character is taken.
     * A non-CJ run stops at the next CJ character, so each CJ character is a separate break
     * opportunity.
     */
    public static final java.util.regex.Pattern nonWhitespaceOrCJRegexp =
            java.util.regex.Pattern.compile("""
                    (?x) # free-spacing

                    # CJ with preceeding punctuation, undesirable to break apart.
                    # List of CJ punctuation referenced from ChatGPT.
                    [(\\[\u3008\u300a\u300c\u300e\u3010\uff08][\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}] |

                    # Non-CJ, non-whitespace sequence, which may start from a zero-width space which can be used to
                    # signify possible line breaks inside continuous word character runs, like in Thai.
                    \u200b*+[^\\s\u200b\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]++ |

                    # CJ with succeeding punctuiation, undesirable to break apart.
                    [\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}][!),;?\\]\u3001\u3002\u3009\u300b\u300d\u300f\u3011\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f] |

                    # Just a CJ character, final alternative.
                    [\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]
                    """);

    /**
     * Collects matches instead of splitting, so the result never holds empty strings, and empty or
     * all-whitespace input gives an empty array.
     */
    public static String[] splitWhitespaceAndCJ(@NotNull String str) {
        var splitList = new ArrayList<String>();
        var matcher = nonWhitespaceOrCJRegexp.matcher(str);
        while (matcher.find()) {
            var group = matcher.group();
            splitList.add(group);
        }
        return splitList.toArray(String[]::new);
    }

    /**
     * Replaces every whitespace run, line breaks included, with the replacement; a null
     * replacement removes whitespace entirely.
     */
    public static String replaceWhitespace(String str, String replacement) {
        if (str == null) {
            return null;
        }

        if (replacement == null) {
            replacement = "";
        }

        return nonEmptyWhitespaceRegexp.matcher(str).replaceAll(replacement);
    }

    /**
     * Matches the empty string too, so isWhitespace("") is true and lookingAt in deconvert always
     * succeeds.
     */
    public static final java.util.regex.Pattern whitespaceRegexp =
            java.util.regex.Pattern.compile("\\s*+");

    /**
     * True for empty or all-whitespace text.
     */
    public static boolean isWhitespace(@NotNull String str) {
        return whitespaceRegexp.matcher(str).matches();
    }

    /**
     * Any formatting exception is logged with the pattern and arguments, and the pattern is
     * returned as it is. Example: "Gold: %d" with "x" returns "Gold: %d".
     */
    public static String format(String str, Object... args) {
        if (str == null) {
            return null;
        }
        try {
            return String.format(str, args);
        } catch (Exception exception) {
            Logger.warning("String format exception: '" + str + "', " + Arrays.toString(args) + ".");
            Logger.exception(exception);
            return str;
        }
    }

    /**
     * Puts a line break after each unescaped ";" unless one already follows or the ";" is last.
     * Example: "a=1;b=2;" becomes "a=1;\nb=2;". Text without ";" returns at once.
     */
    public static String formatScriptString(String str) {
        if (str == null || str.isEmpty() || !str.contains(";")) {
            return str;
        }

        StringBuilder formattedString = new StringBuilder();
        boolean insideQuote = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            // A backslash escapes the next character
            if (c == '\\' && !insideQuote) {
                // The flag covers only the next character, so "\;" is copied with no break added.
                insideQuote = true;
                formattedString.append(c);
            } else if (c == ';' && !insideQuote) {
                // The ";" is always copied; only the added break depends on what follows.
                formattedString.append(c);
                // Add newline if not already followed by one
                if (i + 1 < str.length() && str.charAt(i + 1) != '\n') {
                    formattedString.append('\n');
                }
            } else {

                if (insideQuote) {
                    // The escape only applies to this character
                    insideQuote = false;
                }
                formattedString.append(c);
            }
        }

        return formattedString.toString();
    }

    /**
     * Writes strings through formatScriptString, so script text comes out with one statement per
     * line.
     */
    public static class ScriptStringSerializer extends JsonSerializer<String> {
        private static final long serialVersionUID = 20250622L;

        @Override
        public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            // Null is written as null, not passed to the formatter.
            if (value == null) {
                // Write null values as null.
                gen.writeNull();
                return;
            }

            // Apply the formatting logic
            String formatted = formatScriptString(value);
            // Written as a plain string; escaping is left to the generator.
            gen.writeString(formatted);
        }
    }

    /**
     * True only for a text field with non-blank content. A missing field, or one holding an object
     * or array (as when duplicates were gathered into an array), has no text value and counts as
     * absent.
     */
    public static boolean xmlFieldExists(JsonNode node, String fieldName) {
        var field = node.get(fieldName);
        if (field == null) {
            return false;
        }
        return stringExists(field.textValue());
    }

}
