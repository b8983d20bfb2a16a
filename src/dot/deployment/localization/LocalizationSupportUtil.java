/*
 * Converts localization data between JSON files and Java values, and strips display markup from
 * text so texts can be compared. Reading turns the tokens [U], [D] and [UD] into arrow characters
 * before Jackson parses the text. Writing pretty-prints with the shared mapper and printer, turns
 * those arrows back into tokens and drops zero-width spaces. Files therefore keep the bracket
 * form, while loaded values hold the arrows.
 */
package dot.deployment.localization;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dalrovel.StringUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

public class LocalizationSupportUtil
{
	/**
	 * Separates a name from its disambiguating suffix; removeDisambiguation cuts the mark and
	 * everything after it on the line.
	 */
	public static final String DISAMBIGUATION_MARK = "_::_";
	
	public static final ObjectMapper objectMapper;
	
	static
	{
		objectMapper = new ObjectMapper();
	}
	
	private static DefaultPrettyPrinter getArrayPrettyPrinter()
	{
		DefaultPrettyPrinter arrayPrettyPrinter = new DefaultPrettyPrinter();
		// Only arrays get this indenter: two spaces and a newline, so each array item sits on its
		// own line.
		arrayPrettyPrinter.indentArraysWith(new DefaultIndenter("  ", "\n"));
		return arrayPrettyPrinter;
	}
	
	public static final DefaultPrettyPrinter arrayPrettyPrinter = getArrayPrettyPrinter();
	
	public static <T> T readFromJson(Path path, TypeReference<T> typeReference) throws IOException
	{
		String jsonEdited = Files.readString(path);

		final String BRACKET_UP = "[U]"; // up arrow
		final String BRACKET_DOWN = "[D]"; // down arrow
		final String BRACKET_UPDOWN = "[UD]"; // combine for up-down
		
		String json = jsonEdited;
		json = json.replace(BRACKET_UP, "\u2191"); // up arrow
		json = json.replace(BRACKET_DOWN, "\u2193"); // down arrow
		json = json.replace(BRACKET_UPDOWN, "\u2B83"); // combine for up-down

		T result = objectMapper.readValue(json, typeReference);
		return result;
	}
	
	public static String writeToJson(JsonNode jsonNode) throws IOException
	{
		String json = objectMapper.writer(arrayPrettyPrinter).writeValueAsString(jsonNode);
		
		final String BRACKET_UP = "[U]"; // up arrow
		final String BRACKET_DOWN = "[D]"; // down arrow
		final String BRACKET_UPDOWN = "[UD]"; // combine for up-down

		String jsonEdited = json;

		jsonEdited = jsonEdited.replace("\u2191", BRACKET_UP); // up arrow
		jsonEdited = jsonEdited.replace("\u2193", BRACKET_DOWN); // down arrow
		jsonEdited = jsonEdited.replace("\u2B83", BRACKET_UPDOWN); // combine for up-down
		// Zero-width spaces are dropped only on write; reading never adds them back.
		jsonEdited = jsonEdited.replace("\u200B", "");

		return jsonEdited;
	}
	
	public static String writeToJson(Object object) throws IOException
	{
		String json = objectMapper.writer(arrayPrettyPrinter).writeValueAsString(object);
		
		final String BRACKET_UP = "[U]"; // up arrow
		final String BRACKET_DOWN = "[D]"; // down arrow
		final String BRACKET_UPDOWN = "[UD]"; // combine for up-down

		String jsonEdited = json;

		jsonEdited = jsonEdited.replace("\u2191", BRACKET_UP); // up arrow
		jsonEdited = jsonEdited.replace("\u2193", BRACKET_DOWN); // down arrow
		jsonEdited = jsonEdited.replace("\u2B83", BRACKET_UPDOWN); // combine for up-down
		jsonEdited = jsonEdited.replace("\u200B", "");

		return jsonEdited;
	}
	
	public static void writeToJson(Path path, JsonNode jsonNode) throws IOException
	{
		String jsonEdited = writeToJson(jsonNode);
		Files.writeString(path, jsonEdited);
	}
	
	public static void writeToJson(Path path, Object object) throws IOException
	{
		String jsonEdited = writeToJson(object);
		Files.writeString(path, jsonEdited);
	}
	
	private static Pattern formatPattern = Pattern.compile(""
			+ "(?x) # free-spacing\n"
			+ "\u2191 | \u2193 | \u2B83 |\n"
			+ "\\{\\{(?s:.)*?\\}\\} | # dynamic values, allowed to span newlines\n"
			+ "\\[(?:\n"
			+ "/?b | /?i | /?small | /?u |\n"
			+ "(?:\\w++:[\\#@\\w]++) (?:,\\w++:[\\#@\\w]++)*+ (?:;\\w++)?\n"
			+ ")\\]\n"
		);
	
	// this function removes format-related stuff and cleans up white-spaces
	public static String normalizeRemoveFormat(String text)
	{
		if(text == null) return null;

		String textNoFormat = text;
		
		textNoFormat = formatPattern.matcher(textNoFormat).replaceAll("");
		
		String result = textNoFormat;
		// A single line break between two visible characters becomes a space, so "Hello\n  world"
		// becomes "Hello world". This runs before the [n] expansion so that explicit newlines are
		// not joined.
		result = result.replaceAll("(?<=\\S)\\h*+\\R\\h*+(?=\\S)", " "); // keep newline only in the middle of empty lines
		result = result.replaceAll("\\[(?:n|newline)\\]", "\n");
		result = result.replaceAll("\\s*+\\[p\\]\\s*+", "\n\n");
		// Any run of two or more line breaks, with the whitespace after it, shrinks to one blank
		// line; a single break from [n] is kept.
		result = result.replaceAll("(\\h*+\\R){2,}\\s*+", "\n\n");
		result = result.replaceAll("\\h++", " ");
		
		result = result.trim();
		return result;
	}
	
	/**
	 * Matches "DEVELOPMENT AI-BASED TRANSLATION" followed by any one character, and "PROOFREAD BY"
	 * with the rest of its line, each together with the whitespace after it.
	 */
	private static final Pattern specialCommentPattern = Pattern.compile("DEVELOPMENT AI-BASED TRANSLATION.\\s*+|PROOFREAD BY\\V*+\\s*+");
	
	/**
	 * Removes those markers from comment, puts additionalComment first with a blank line between,
	 * and passes the joined text to StringUtils.normalizeMultiline with 100.
	 */
	public static String updateAdditionalComment(String comment, String additionalComment)
	{
		String baseComment = comment;
		baseComment = specialCommentPattern.matcher(baseComment).replaceAll("");
		
		String jointComment = additionalComment + "\n\n" + baseComment;
		String result = StringUtils.normalizeMultiline(jointComment, 100);
		
		return result;
	}
	
	public static String removeDisambiguation(String name)
	{
		if(name == null) return null;
		// The mark holds no regex metacharacters, so it can be joined into the pattern as is:
		// "Sword_::_weapon" gives "Sword".
		String result = name.replaceAll(DISAMBIGUATION_MARK + ".*+$", "");
		return result;
	}
}
