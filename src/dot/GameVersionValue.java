/*
 * Turns version strings such as "0.5.17-beta3" into values ordered by number, pre-release tag and
 * trailing text. of() parses through versionPattern, caches each valid result by its exact string,
 * and returns null for input it rejects. The constructor builds a six-element sort key, and
 * compareTo compares two keys element by element. isNewerThan and isOlderThan are thin wrappers
 * over compareTo.
 */
package dot;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameVersionValue implements Comparable<GameVersionValue>{
	/**
	 * Key layout is major, minor, patch, tag rank, tag number, trailing text; the first five are
	 * Integers and the last is a String, so each position compares with its own type.
	 */
	public final Comparable<?>[] versionSortKey;
	/**
	 * of() returns null above this length before the regex is tried.
	 */
	private final static int MAX_VERSION_LENGTH = 100;
	public final String version;
	
	/**
	 * Group 1 is major, 3 minor, 5 patch, 7 the tag word, 8 its digits and 9 any trailing word
	 * characters or hyphens; "1.2.3.4.5" fails because '.' is outside the group 9 character class.
	 */
	public static final Pattern versionPattern = Pattern.compile("(\\d++)(\\.(\\d++)(\\.(\\d++))?)?(-(dev|rc|alpha|beta)(\\d*+))?([\\w-]*+)");
	
	public static GameVersionValue v0_5_17_beta() {return Holder._v0_5_17_beta;}
	public static GameVersionValue v0_5_17() {return Holder._v0_5_17;}
	public static GameVersionValue v0_5_19_dev() {return Holder._v0_5_19_dev;}
	public static GameVersionValue v0_5_20_dev() {return Holder._v0_5_20_dev;}
	public static GameVersionValue v0_6_0_dev() {return Holder._v0_6_0_dev;}
	public static GameVersionValue v0_6_1_dev() {return Holder._v0_6_1_dev;}
	
	public boolean isNewerThan(GameVersionValue compare) {
		return this.compareTo(compare) > 0;
	}
	
	public boolean isOlderThan(GameVersionValue compare) {
		return this.compareTo(compare) < 0;
	}
	
	/**
	 * The constants are built on first access to any accessor, through the same cache as of().
	 */
	private static class Holder {
		static final GameVersionValue _v0_5_17_beta = GameVersionValue.of("0.5.17-beta");
		static final GameVersionValue _v0_5_17 = GameVersionValue.of("0.5.17");
		static final GameVersionValue _v0_5_19_dev = GameVersionValue.of("0.5.19-dev");
		static final GameVersionValue _v0_5_20_dev = GameVersionValue.of("0.5.20-dev");
		static final GameVersionValue _v0_6_0_dev = GameVersionValue.of("0.6.0-dev");
		static final GameVersionValue _v0_6_1_dev = GameVersionValue.of("0.6.1-dev");
	}
	
	/**
	 * Key is the exact input text, so "0.6" and "0.6.0" are cached separately.
	 */
	private static final HashMap<String, GameVersionValue> gameVersionMap = new HashMap<>();
	/** 
	 * Returns null if the version string is invalid.
	 */
	public static GameVersionValue of(String version) {
		if (version == null || version.isBlank() || version.length() > MAX_VERSION_LENGTH) return null;
		// A null result from computeIfAbsent stores no entry, so a rejected string is parsed
		// again, and warns again, on every call; a digit run too large for int throws
		// NumberFormatException and also ends as null.
		return gameVersionMap.computeIfAbsent(version, v -> {
			try {
				return new GameVersionValue(v);
			} catch (RuntimeException e) {
				return null;
			}
		});
	}
	private GameVersionValue(String version) {
		this.version = version;
		// Every element here is at or below the lowest value a parsed string can produce.
		if (version == null) {
			versionSortKey = new Comparable[] {
					Integer.MIN_VALUE,
					Integer.MIN_VALUE,
					Integer.MIN_VALUE,
					Integer.MIN_VALUE,
					Integer.MIN_VALUE,
					""
			};
		} else {
			Matcher matcher = versionPattern.matcher(version);
			if (!matcher.matches()) {
				Logger.warning("Version string '" + version + "' is malformed.");
				throw new RuntimeException("Unsupported version string format '" + version + "'.");
			}
			Integer major = Integer.valueOf(matcher.group(1));
			String minorString = matcher.group(3);
			// A missing part becomes -1, so "0.6" gives [0, 6, -1, ...] and sorts before "0.6.0"
			// with patch 0.
			int minor = minorString == null ? -1 : Integer.parseInt(minorString);
			String patchString = matcher.group(5);
			int patch = patchString == null ? -1 : Integer.parseInt(patchString);
			// Rank 1 for no tag puts a release above every tagged build: "0.5.17" is
			// [0,5,17,1,0,""] and "0.5.17-beta" is [0,5,17,0,0,""].
			Integer specialPostfix = 1;
			int specialNumber = 0;
			{
				String specialType = matcher.group(7);
				if (specialType != null) {
					specialPostfix = switch (specialType) {
						// Ranks order the tags dev < rc < alpha < beta < none.
						case "dev" -> Integer.MIN_VALUE / 2;
						case "rc" -> -2;
						case "alpha" -> -1;
						case "beta" -> 0;
						default -> throw new RuntimeException("Unexpected '" + specialType + "'.");
					};
					String specialValue = matcher.group(8);
					// Group 8 is present whenever group 7 is, but may be empty; then the number
					// stays 0, so "-dev" sorts before "-dev1".
					if (!specialValue.isBlank()) {
						specialNumber = Integer.valueOf(specialValue);
					}
				}
			}
			// Group 9 is not optional, so it is never null, only empty; "0.5.16b" has "b" and
			// sorts after "0.5.16" with "".
			String revisionPostfix = matcher.group(9);
			versionSortKey = new Comparable[] {
					major,
					minor,
					patch,
					specialPostfix,
					specialNumber,
					revisionPostfix
			};
		}
	}
	
	@Override
	public String toString() {
		// Prints the key, e.g. "0.5.17-beta3" gives "[0, 5, 17, 0, 3, ]".
		return Arrays.toString(versionSortKey);
	}
	
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public int compareTo(GameVersionValue another) {
		// The first unequal position decides; the raw cast works because both keys hold Integer or
		// String at the same index.
		return Arrays.compare(this.versionSortKey, another.versionSortKey, (a,b) -> ((Comparable) a).compareTo(b));
	}
	
	/**
	 * The list is in ascending order, and every earlier entry must compare below every later one;
	 * the asserts run only with assertions enabled.
	 */
	public static void testOrdering() {
		String[] versions = {
				"0.5.16-dev",
				"0.5.16",
				"0.5.16b",
				"0.5.17-beta",
				"0.5.17-beta3",
				"0.5.17",
				"0.5.17a",
				"0.5.18",
				"0.5.18d",
				"0.5.19-dev",
				"0.5.19-dev1",
				"0.5.19-rc",
				"0.5.19-alpha",
				"0.5.19-beta",
				"0.5.19",
				"0.6",
				"0.6.0",
				"0.6.1",
		};
		GameVersionValue[] versionValues = Arrays.stream(versions)
				.map(GameVersionValue::of)
				.toArray(GameVersionValue[]::new);
		for(int i = 0; i < versionValues.length; i++) {
			GameVersionValue versionValue = versionValues[i];
			assert(versionValue.compareTo(versionValue) == 0);
			System.out.println(versions[i] + " -> " + versionValue);
		}
		for(int i = 1; i < versionValues.length; i++) {
			for(int j = 0; j < i; j++) {
				GameVersionValue versionA = versionValues[j];
				GameVersionValue versionB = versionValues[i];
				assert(versionA.compareTo(versionB) < 0);
				assert(versionB.compareTo(versionA) > 0);
			}
		}
		assert(of("invalid-version") == null);
		assert(of("1.2.3.4.5") == null);
		assert(of(null) == null);
		assert(of("".repeat(MAX_VERSION_LENGTH+1)) == null);
	}
	
	public static void main(String[] args) {
		testOrdering();
	}
}
