package dot.interaction.statuseffects;

import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StanceStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Predicate that tests a {@link ActiveStatusEffect}.
 *
 */
public class StatusEffectPredicate implements Predicate<ActiveStatusEffect>
{
	/** The ActiveStatusEffect will either have turns or not<br>
	 * null = don't care */
	public Boolean hasTurns;
	/** The ActiveStatusEffect's {@link ActiveStatusEffect#shouldHide} value<br>
	 * null = don't care */
	public Boolean isHidden;
	/** The ActiveStatusEffect will either be a Stance or not<br>
	 * null = don't care */
	public Boolean isStance;
	/** The ActiveStatusEffect will either be negative or not<br>
	 * null = don't care */
	public Boolean isNegative;
	/** The ActiveStatusEffect's {@link ActiveStatusEffect#isFirstTurnAdded} value<br>
	 * null = don't care */
	public Boolean isNew;
	/** The ActiveStatusEffect will either be a 'wound like' effect or not<br>
	 * null = don't care */
	public Boolean isWoundLike;

	/**
	 * The ActiveStatusEffect's {@link ActiveStatusEffect#key} value must be one of these.<br>
	 * null = don't care<br>
	 * Use {@link #addKey(String)}, {@link #addKeys(String[])} to change the value.<br>
	 * @see #keyRegex
	 */
	public ArrayList<String> keys;
	/**
	 * The ActiveStatusEffect's {@link ActiveStatusEffect#key} value must match this regex.<br>
	 * null = don't care<br>
	 * @see #keys
	 */
	public String keyRegex;
	/**
	 * Set to true to consider the Capitalization of {@link #keys}.<br>
	 * {@link #fromParams(Params)} does not set this, so it stays false for leniency.<br>
	 * @see #typeCaseSensitive
	 */
	public boolean keyCaseSensitive;
	/**
	 * Set to true to only check the start of the ActiveStatusEffect's {@link ActiveStatusEffect#key}.<br>
	 * If true: {@link #keys} uses {@link StringUtils#startsWith(String, String)}<br>
	 * If true: {@link #keyRegex} uses {@link Matcher#lookingAt()}<br>
	 * If false: {@link #keys} uses {@link StringUtils#isEqual}<br>
	 * If false: {@link #keyRegex} uses {@link Matcher#matches()}<br>
	 */
	public boolean keyStartsWith;

	/**
	 * The ActiveStatusEffect's {@link ActiveStatusEffect#statusType} value must be one of these.<br>
	 * null = don't care<br>
	 * Use {@link #addType(String)}, {@link #addTypes(String[])} to change the value.<br>
	 * @see #typeRegex
	 */
	public ArrayList<String> types;
	/**
	 * The ActiveStatusEffect's {@link ActiveStatusEffect#statusType} value must match this regex.<br>
	 * null = don't care<br>
	 * @see #types
	 */
	public String typeRegex;
	/**
	 * Set to true to consider the Capitalization of {@link #types}.<br>
	 * {@link #fromParams(Params)} does not set this, so it stays false for leniency.<br>
	 * @see #keyCaseSensitive
	 */
	public boolean typeCaseSensitive;
	/**
	 * Uses the same rules as {@link #keyStartsWith}.
	 */
	public boolean typeStartsWith;

	/**
	 * With every filter unset, the predicate accepts any non-null effect.
	 */
	public StatusEffectPredicate() { }

	public StatusEffectPredicate(Params params)
	{
		fromParams(params);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Adds the separator only once something has been written, so the result never starts with
		// a comma.
		Runnable comma = ()->
		{
			if (!sb.isEmpty()) { sb.append(", "); }
		};
		if (hasTurns != null)
		{
			comma.run();
			sb.append("hasTurns: ").append(hasTurns);
		}
		if (keys != null || keyRegex != null)
		{
			if (keys != null)
			{
				comma.run();
				sb.append("keys: ").append(keys);
			}
			if (keyRegex != null)
			{
				comma.run();
				sb.append("keyRegex: ").append(keyRegex);
			}
			// keyStartsWith is printed only alongside keys or keyRegex, because it has no effect
			// without them.
			if (keyStartsWith)
			{
				comma.run();
				sb.append("keyStartsWith: ").append(keyStartsWith);
			}
		}
		
		return sb.toString();
	}

	/**
	 * A null list or regex skips that check. When both are set, both must pass. An empty list
	 * matches nothing, so it rejects every effect.
	 */
	private boolean testString(String string, Collection<String> testStrings, String testRegex, boolean caseSensitive,
		boolean startsWith)
	{
		if (testStrings != null)
		{
			boolean check = false;
			for (String testString : testStrings)
			{
				String checkTestString;
				String checkString;
				if (caseSensitive)
				{
					checkTestString = testString;
					checkString = string;
				}
				else
				{
					// Both sides are lowered, so "Stance" in the list matches the key "stance".
					checkTestString = StringUtils.toLowerCase(testString);
					checkString = StringUtils.toLowerCase(string);
				}
				if (startsWith)
				{
					check = StringUtils.startsWith(checkString, checkTestString);
				}
				else
				{
					check = StringUtils.isEqual(checkString, checkTestString);
				}

				if (check)
				{
					break;
				}
			}

			if (!check)
			{
				return false;
			}
		}

		if (testRegex != null)
		{
			// Pattern.matcher throws on null input, so a missing key or type fails the regex check
			// instead.
			if (string == null)
			{
				return false;
			}

			Pattern pattern;
			if (caseSensitive)
			{
				// The regex is compiled on every call, so an invalid pattern throws
				// PatternSyntaxException here at test time, not when it is assigned.
				pattern = Pattern.compile(testRegex);
			}
			else
			{
				// UNICODE_CASE extends case-insensitive matching to non-ASCII letters.
				pattern = Pattern.compile(testRegex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			}

			Matcher matcher = pattern.matcher(string);
			boolean match;
			if (startsWith)
			{
				// lookingAt anchors only at the start: "sta" accepts "stance". matches needs the
				// whole string.
				match = matcher.lookingAt();
			}
			else
			{
				match = matcher.matches();
			}
			if (!match)
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean test(ActiveStatusEffect effect)
	{
		if (effect==null)
		{
			return false;
		}

		if (hasTurns != null)
		{
			// An effect that is not a TurnActiveStatusEffect fails any hasTurns filter, whether
			// the filter is true or false.
			if (!(effect instanceof TurnActiveStatusEffect turnEffect))
			{
				return false;
			}
			else if (turnEffect.hasTurns != hasTurns)
			{
				return false;
			}
		}

		if (isHidden != null)
		{
			if (effect.shouldHide != isHidden)
			{
				return false;
			}
		}

		if (isStance != null)
		{
			boolean stance = effect instanceof StanceStatusEffect;
			if (stance != isStance)
			{
				return false;
			}
		}

		if (isNegative != null)
		{
			boolean negative = effect.isNegative();
			if (negative != isNegative)
			{
				return false;
			}
		}

		if (isNew != null)
		{
			if (effect.isFirstTurnAdded != isNew)
			{
				return false;
			}
		}

		if (isWoundLike != null)
		{
			boolean woundLike = effect.isWoundLike();
			if (woundLike != isWoundLike)
			{
				return false;
			}
		}

		{
			// Keys and types each use their own case and prefix flags.
			boolean testString = testString(effect.key, keys, keyRegex, keyCaseSensitive, keyStartsWith);
			if (!testString)
			{
				return false;
			}
		}

		{
			boolean testString = testString(effect.statusType, types, typeRegex, typeCaseSensitive, typeStartsWith);
			if (!testString)
			{
				return false;
			}
		}

		return true;
	}

	public void clear()
	{
		this.hasTurns = null;
		this.isHidden = null;
		this.isNegative = null;
		this.isNew = null;
		this.isStance = null;
		this.isWoundLike = null;
		this.keys = null;
		this.keyRegex = null;
		this.keyCaseSensitive = false;
		this.keyStartsWith = false;
		this.types = null;
		this.typeRegex = null;
		this.typeCaseSensitive = false;
		this.typeStartsWith = false;
	}

	/**
	 * Duplicates are allowed. They change nothing, because one match is enough.
	 */
	public void addKey(String key)
	{
		if (keys == null)
		{
			keys = new ArrayList<>();
		}
		keys.add(key);
	}

	public void addKeys(String[] keys)
	{
		if (this.keys == null)
		{
			this.keys = new ArrayList<>();
		}
		// Arrays.asList throws on a null array.
		this.keys.addAll(Arrays.asList(keys));
	}

	public void addType(String type)
	{
		if (types == null)
		{
			types = new ArrayList<>();
		}
		types.add(type);
	}

	public void addTypes(String[] types)
	{
		if (this.types == null)
		{
			this.types = new ArrayList<>();
		}
		this.types.addAll(Arrays.asList(types));
	}

	/**
	 * Returns the first result that isn't null, else returns null.
	 */
	private static Boolean getBooleanParam(Params params, String... paramKeys)
	{
		for (String paramKey : paramKeys)
		{
			Boolean paramValue = params.getBoolean(paramKey, null);
			if (paramValue != null)
			{
				return paramValue;
			}
		}

		return null;
	}

	/**
	 * Same as {@link #getBooleanParam(Params, String...)}, but returns the defaultValue if no result is found.
	 */
	private static boolean getBooleanParam(Params params, boolean defaultValue, String... paramKeys)
	{
		Boolean value = getBooleanParam(params, paramKeys);
		if (value != null) { return value; }

		return defaultValue;
	}

	/**
	 * Fills this Predicate from a set of params.<br>
	 * The following params are supported:<br>
	 * <ul>
	 * <li>hasTurns : Boolean</li>
	 * <li>isHidden : Boolean</li>
	 * <li>isNegative : Boolean</li>
	 * <li>isNew : Boolean</li>
	 * <li>isStance / is_stance : Boolean</li>
	 * <li>isWoundLike : Boolean</li>
	 * <li>key : String</li>
	 * <li>keys : String : Can contain multiple keys separated by comma</li>
	 * <li>keyRegex : String</li>
	 * <li>startsWith / starts_with : Boolean</li>
	 * <li>type : String</li>
	 * <li>types : String : Can contain multiple types separated by comma</li>
	 * <li>typeRegex : String</li>
	 * </ul>
	 */
	public void fromParams(Params params)
	{
		// fromParams never clears first, so calling it twice adds the keys and types from both
		// calls.
		this.hasTurns = params.getBoolean("hasTurns", null);
		this.isHidden = params.getBoolean("isHidden", null);
		this.isNegative = params.getBoolean("isNegative", null);
		this.isNew = params.getBoolean("isNew", null);

		// Either spelling works. "isStance" wins when both are present.
		this.isStance = getBooleanParam(params, "isStance", "is_stance");

		this.isWoundLike = params.getBoolean("isWoundLike", null);

		//Keys
		{
			String keyStr = params.getStr("key");
			if (keyStr != null)
			{
				addKey(keyStr);
			}

			String keysStr = params.getStr("keys");
			if (keysStr != null)
			{
				// split keeps surrounding spaces: "a, b" yields "a" and " b", and " b" never
				// equals "b". Trailing empty entries are dropped.
				addKeys(keysStr.split(","));
			}

			String keyRegex = params.getStr("keyRegex");
			if (keyRegex != null)
			{
				this.keyRegex = keyRegex;
			}

			// The prefix flag is set for keys only. typeStartsWith keeps its current value.
			this.keyStartsWith = getBooleanParam(params, false, "startsWith", "starts_with");
		}

		//Types
		{
			String typeStr = params.getStr("type");
			if (typeStr != null)
			{
				addType(typeStr);
			}

			String typesStr = params.getStr("types");
			if (typesStr != null)
			{
				addTypes(typesStr.split(","));
			}

			String typeRegex = params.getStr("typeRegex");
			if (typeRegex != null)
			{
				this.typeRegex = typeRegex;
			}
		}
	}
}
