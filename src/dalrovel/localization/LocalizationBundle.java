/*
 * Holds one language's text for localization keys and resolves keys to display text. Each bundle
 * keeps two maps: localizationDataMap, with a full record per key used by updateKey and writeOut,
 * and localizationMap, with only the display text that localize reads. loadValues fills both from
 * parsed XML, updateKey records keys with their root text, and writeOut saves a changed bundle
 * back to XML in a shared key order. A lookup that misses goes down the fallback chain, or in
 * developer mode shows a transliterated root text, and at the end of the chain the key itself is
 * used.
 */
package dalrovel.localization;

import dot.data.debug.GameSettings;
import dot.data.localization.LocalizationBundleBank;
import dot.deployment.localization.LocalizationSupportUtil;
import dot.loading.xml.localization.LocalizationBundleHeaderXml;
import dot.loading.xml.localization.LocalizationBundleXml;
import dot.loading.xml.localization.LocalizationValueXml;

import dalrovel.Logger;
import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.util.Map.entry;

/**
 * Serializable, but the three counters are transient, so wasUpdated and the confirmation counts
 * are not written and come back as false and zero.
 */
public class LocalizationBundle implements Serializable, Comparable<LocalizationBundle> {

    private static final long serialVersionUID = 20250413L;

    /**
     * Bundles built with the five-argument constructor use their language tag as key; the
     * no-argument constructor pairs this key with an empty tag, and the empty tag is what
     * updateKey and writeOut test to treat a bundle as the root.
     */
    public static final String rootKey = "root";

    @NotNull
    public final String key;

    @NotNull
    public final Locale locale;

    @NotNull
    public final String languageTag;

    @NotNull
    public final String name;

    @NotNull
    public final String sortKey;

    /**
     * Next bundle asked by localize when this one has no non-empty text for a key; null ends the
     * chain, and the key itself is then used.
     */
    public final LocalizationBundle fallback;

    @NotNull
    public final String comment;

    /**
     * Maps each rule's from value to its to value, filled by loadFontRules; a repeated from keeps
     * the last rule read.
     */
    @NotNull
    public final HashMap<String, String> fontRules = new HashMap<>();

    /**
     * Stays empty when loadValues runs with trimming, so compileOrderMap then returns an empty
     * map.
     */
    @NotNull
    public final HashMap<String, LocalizationValue> localizationDataMap = new HashMap<>();

    /**
     * Holds entries only for non-empty local values; setLanguage clears it when a non-root bundle
     * is left.
     */
    @NotNull
    public final HashMap<String, String> localizationMap = new HashMap<>();

    /**
     * Set by every updateKey call, even one that hits a known key; while it is false, writeOut
     * writes no file.
     */
    public transient boolean wasUpdated = false;

    public transient int confirmedCount = 0;

    public transient int totalCount = 0;

    public LocalizationBundle() {
        this.key = rootKey;
        this.locale = Locale.ROOT;
        this.languageTag = "";
        this.name = "English";
        this.sortKey = "";
        this.fallback = null;
        this.comment = "";
    }

    public LocalizationBundle(@NotNull String languageTag,
                              @NotNull String name, @NotNull String sortKey,
                              LocalizationBundle fallback, @NotNull String comment) {
        this.key = languageTag;
        // Locale.forLanguageTag does not reject a malformed tag; it builds a locale from whatever
        // parts it can parse.
        this.locale = Locale.forLanguageTag(languageTag);
        this.languageTag = languageTag;
        this.name = name;
        this.sortKey = sortKey;
        this.fallback = fallback;
        this.comment = comment;
    }

    /**
     * Orders by sortKey alone, so bundles with equal sort keys compare as equal; the root's empty
     * sortKey puts it ahead of any bundle with a non-empty one.
     */
    @Override
    public int compareTo(LocalizationBundle another) {
        return this.sortKey.compareTo(another.sortKey);
    }

    /**
     * Merges one key with its root text: a known key gets a new usage on the root bundle and a new
     * value and description on any other bundle, and an unknown key gets a fresh record.
     */
    public void updateKey(@NotNull String key, @NotNull String rootValue,
                          String description, LocalizationUsage usage) {
        this.wasUpdated = true;
        String valueNoFormat = LocalizationSupportUtil.normalizeRemoveFormat(rootValue);
        // True when the text has content but nothing is left once formatting is removed; such a
        // value needs no translation.
        boolean isOnlyFormat = !rootValue.isBlank() && valueNoFormat.isBlank();

        LocalizationValue value = localizationDataMap.get(key);
        if (value != null) {
            if (this.languageTag.isEmpty()) {
                value.addUsage(rootValue, description, usage);
            } else {
                value.updateValueDescription(rootValue, description);
            }
            return;
        }

        LocalizationValue newValue;
        // In the root bundle the root text is also the local text, and it counts as confirmed only
        // when it is not blank.
        if (this.languageTag.isEmpty()) {
            newValue = new LocalizationValue(key, description, rootValue, rootValue, !rootValue.isBlank(), "");
            newValue.addUsage(rootValue, description, usage);

        } else {
            if (isOnlyFormat) {
                newValue = new LocalizationValue(key, description, rootValue, rootValue, true,
                        "Format-only values require no translation and are vacuously confirmed.");
            } else {
                // add without a local value
                newValue = new LocalizationValue(key, description, rootValue, "", false, "");
            }
        }
        localizationDataMap.put(key, newValue);
    }

    /**
     * Sorts the records by their own natural order and maps each key to its position, so the first
     * key maps to 0.
     */
    public HashMap<String, Integer> compileOrderMap() {
        HashMap<String, Integer> orderMap = new HashMap<>();
        var localizationKeys = this.localizationDataMap.values().stream().sorted()
                .map(v -> v.key).toArray(String[]::new);
        for (int i = 0; i < localizationKeys.length; i++) {
            orderMap.put(localizationKeys[i], i);
        }
        return orderMap;
    }

    /**
     * Pass null to get an order map back: from the written XML when the bundle changed, or from
     * compileOrderMap when it did not. A map returned this way can be passed to later calls so
     * other bundles are written in the same order.
     */
    public HashMap<String, Integer> writeOut(HashMap<String, Integer> orderMap) {
        if (!this.wasUpdated) {
            if (orderMap == null) {
                orderMap = compileOrderMap();
            }
            return orderMap;
        }

        String xmlFileName;
        if (this.languageTag.isEmpty()) {
            xmlFileName = "root_localization.xml";
        } else {
            xmlFileName = "localization_" + languageTag + ".xml";
        }
        String xmlFilePath = "src/modules/localization/data/" + xmlFileName;
        LocalizationBundleXml localizationBundleXml = new LocalizationBundleXml(this, orderMap);
        StringUtils.writeXml(xmlFilePath, localizationBundleXml);

        // The order is read back from the XML object's values, so it follows the order in which
        // the file was written.
        if (orderMap == null) {
            orderMap = new HashMap<>();
            LocalizationValueXml[] localizationValueXmls = localizationBundleXml.localizationValues;
            for (int i = 0; i < localizationValueXmls.length; i++) {
                orderMap.put(localizationValueXmls[i].key, i);
            }
        }

        return orderMap;
    }

    public HashMap<String, Integer> writeOut() {
        return this.writeOut(null);
    }

    public void loadFontRules(LocalizationBundleHeaderXml.FontRuleXml[] fontRuleXmls) {
        if (fontRuleXmls == null) {
            return;
        }

        for (LocalizationBundleHeaderXml.FontRuleXml fontRuleXml : fontRuleXmls) {
            this.fontRules.put(fontRuleXml.from, fontRuleXml.to);
        }
    }

    /**
     * With trimLocalizationData set, only display text is kept and no full records are built.
     */
    public void loadValues(LocalizationValueXml[] localizationValueXmls, boolean trimLocalizationData) {
        if (localizationValueXmls == null) {
            return;
        }

        for (LocalizationValueXml localizationValueXml : localizationValueXmls) {
            boolean valueWasAdded = false;
            if (!trimLocalizationData) {
                LocalizationValue localizationValue = new LocalizationValue(localizationValueXml);
                this.localizationDataMap.put(localizationValue.key, localizationValue);
                valueWasAdded = true;
            }

            String localValue = localizationValueXml.localValue;
            // An empty local value adds nothing to localizationMap, so localize falls through to
            // the fallback for that key.
            if (!localValue.isEmpty()) {
                String localValueText = StringUtils.loadXmlText(localValue);
                this.localizationMap.put(localizationValueXml.key, localValueText);
                valueWasAdded = true;
            }

            // A value counts toward totalCount only if it went into at least one map; with
            // trimming, untranslated values are not counted at all. A duplicate key is counted
            // again even though its map entry is replaced.
            if (valueWasAdded) {
                this.totalCount++;
                if (localizationValueXml.confirmed) {
                    this.confirmedCount++;
                }
            }
        }
    }

    /**
     * Maps each Latin lowercase letter to a Cyrillic letter; the vowels a, e, i, o and u also get
     * a combining mark after the letter.
     */
    private static final Map<Character, String> transliterationRussianMap = Map.ofEntries(
            entry('a', "а\u0363"), entry('b', "б"), entry('c', "ц"), entry('d', "д"),
            entry('e', "е\u0364"), entry('f', "ф"), entry('g', "г"), entry('h', "х"),
            entry('i', "и\u0365"), entry('j', "ж"), entry('k', "к"), entry('l', "л"), entry('m', "м"), entry('n', "н"),
            entry('o', "о\u0366"), entry('p', "п"), entry('q', "ч"), entry('r', "р"), entry('s', "с"), entry('t', "т"),
            entry('u', "у\u0367"), entry('v', "в"), entry('w', "й"), entry('x', "ъ"), entry('y', "ы"), entry('z', "з")
    );
    /**
     * Only these lowercase Cyrillic letters trigger the warning in localize; uppercase Cyrillic in
     * the root text does not.
     */
    private static final Set<Integer> transliterationRussianSet = ("абвгдеёжзийклмнопрстуфхцчшщъыьэюя")
            .chars().mapToObj(Integer::valueOf).collect(Collectors.toSet());
    /**
     * Group 2 captures a Cyrillic conversion letter plus one optional combining mark, so a
     * transliterated vowel such as the one for e matches as one unit.
     */
    private static final Pattern transliteratedSpecifierPattern =
            Pattern.compile("%(\\d+\\$)?[-#+0,(<]*\\d*(?:\\.\\d+)?(\\p{IsCyrillic}\\p{Mn}?)");

    private static String restoreFormatSpecifiers(String text) {
        return transliteratedSpecifierPattern.matcher(text).replaceAll(match -> {
            String letter = match.group(2);
            // For the match "%1$с" the letter starts at offset 3, so the prefix is "%1$" and the
            // result is "%1$s".
            String prefix = match.group().substring(0, match.start(2) - match.start());
            // The values are distinct, so the iteration order of the map does not change which key
            // is found; an uppercase letter is compared with the uppercased value and gives back
            // an uppercase Latin letter, as in "%S".
            for (Map.Entry<Character, String> mapping : transliterationRussianMap.entrySet()) {
                if (mapping.getValue().equals(letter)) {
                    return Matcher.quoteReplacement(prefix + mapping.getKey());
                }
                if (mapping.getValue().toUpperCase().equals(letter)) {
                    return Matcher.quoteReplacement(prefix + Character.toUpperCase(mapping.getKey()));
                }
            }
            // A Cyrillic letter that is not in the map is left as it was.
            return Matcher.quoteReplacement(match.group());
        });
    }

    /**
     * Returns null for null and returns blank keys unchanged; a key with non-empty text in
     * localizationMap returns that text.
     */
    public String localize(String key) {
        if (key == null) {
            return null;
        }
        if (key.isBlank()) {
            return key;
        }

        String value = this.localizationMap.get(key);
        if (value == null || value.isEmpty()) {
            // This branch depends on the global language setting, not on this bundle, and uses the
            // root text for the key, or the key itself when the root has none.
            if (GameSettings.developerMode && GameSettings.localizationTransliteration
                    && !GameSettings.localizationKey.equals(LocalizationBundle.rootKey)) {
                String text = LocalizationBundleBank.instance.get(rootKey).localizationMap.getOrDefault(key, key);
                // The lambda can only capture effectively final variables, so a holder is used;
                // the double-localization warning is logged at most once per call.
                var warningShown = new AtomicBoolean(false);
                IntFunction<String> transform = (codePoint) -> {
                    if (transliterationRussianSet.contains(codePoint)) {
                        if (!warningShown.get()) {
                            Logger.warning("Double-localization of '" + key + "'.");
                            warningShown.set(true);
                        }
                    }
                    char character = Character.toLowerCase((char) codePoint);
                    String result = transliterationRussianMap.getOrDefault(character, String.valueOf(character));
                    boolean isUpperCase = Character.isUpperCase(codePoint);
                    if (isUpperCase) {
                        result = result.toUpperCase();
                    }
                    return result;
                };

                // Splits before each opening bracket or brace and after each closing one, so
                // "Hello {name}!" becomes "Hello ", "{name}" and "!", and the braced part is left
                // untransliterated.
                String[] parts = text.split("(?=(\\[|\\{|\\{\\{))|(?<=(\\]|\\}|\\}\\}))");
                String transliteration = Arrays.stream(parts)
                        .map(part -> {
                            if (part.startsWith("[") || part.startsWith("{") || part.startsWith("{{")) {
                                return part;
                            }
                            String result = part.chars().mapToObj(transform).collect(Collectors.joining());
                            return result;
                        })
                        .collect(Collectors.joining());
                // The text is wrapped in a marker on both sides so untranslated text stands out on
                // screen. A "%1$s" becomes "%1$с" after transliteration, and restoreFormatSpecifiers
                // turns the conversion letter back.
                String result = restoreFormatSpecifiers("\u25AB" + transliteration + "\u25AB")   // restore format specifiers broken by transliteration
                        .replaceAll("(\\s++)▫\\z", "▫$1");  // keep trailing whitespace outside the end marker
                return result;
            } else if (this.fallback == null) {
                // End of the chain: the key itself is the text, passed through loadXmlText.
                return StringUtils.loadXmlText(key);
            } else {
                return this.fallback.localize(key);
            }
        }

        return value;
    }

    public double getConfirmedFraction() {
        // With nothing counted, a bundle reports itself fully confirmed; otherwise 3 confirmed of
        // 4 gives 0.75.
        if (this.totalCount <= 0) {
            return 1.0;
        }
        return (double) confirmedCount / this.totalCount;
    }

}
