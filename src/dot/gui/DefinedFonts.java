/*
 * Keeps the game's fonts in mutable public static fields and swaps them when the language setting
 * changes. fontMap maps names to loaded faces, and getFont and forText draw on it. initializeFonts
 * snapshots the current value of every public static Font field. localizeFonts first restores each
 * snapshot and then replaces it with the face that the current localization bundle's font rules
 * name, at the same size. It then empties get's reflection cache and bumps a change marker that
 * readers can compare to notice the swap. initializeFonts must run before localizeFonts; with an
 * empty snapshot, localizeFonts changes no field.
 */
package dot.gui;

import dot.GameContextService;
import dot.data.debug.GameSettings;

import dalrovel.localization.LocalizationBundle;
import dalrovel.localization.LocalizationService;

import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class DefinedFonts {
    /**
     * Keyed by name; forText walks these keys in sorted order and localizeFonts looks up rule
     * targets here.
     */
    public static final HashMap<String, Font> fontMap = new HashMap<>();

    public static Font getFont(String fontName) {
        return fontMap.get(fontName);
    }

    /**
     * A text the given font cannot draw, such as a language's own name in the language list, takes
     * the first loaded face (by name) that can draw it, at the same size. E.g. "Thai (ไทย)" in
     * English is drawn with the Thai face.
     */
    public static Font forText(Font font, String text) {
        // canDisplayUpTo returns -1 only when every character of the text can be drawn.
        if (font.canDisplayUpTo(text) == -1) {
            return font;
        }
        // Sorting by key makes the choice independent of HashMap order; transformed faces are
        // skipped, deriveFont(float) keeps only the size, and the original font is returned when
        // no loaded face can draw the text.
        return fontMap.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(Map.Entry::getValue)
                .filter(loadedFont -> !loadedFont.isTransformed() && loadedFont.canDisplayUpTo(text) == -1)
                .findFirst().map(loadedFont -> loadedFont.deriveFont(font.getSize2D())).orElse(font);
    }

    /**
     * These fields start as null and are read by reflection in get and initializeFonts, so their
     * current values at call time are what is captured.
     */
    public static Font Text26;
    public static Font Text24;
    public static Font Text24Bold;
    public static Font Text32;

    public static Font Text22;
    public static Font Text22Bold;
    public static Font Text20;
    public static Font Text20Bold;
    public static Font Text20Italics;
    public static Font Text18;
    public static Font Text18Bold;
    public static Font Text18Italics;
    public static Font Text17;
    public static Font Text17Bold;
    public static Font Text17Italics;
    public static Font Text16;
    public static Font Text16Bold;
    public static Font Text16Italics;
    public static Font Text15;
    public static Font Text15Bold;
    public static Font Text15Italics;
    public static Font Text14;
    public static Font Text14Half;
    public static Font Text14Italics;
    public static Font Text14Bold;
    public static Font PaneTitle;

    public static Font FanwoodRegular;
    public static Font FanwoodItalic;
    public static Font FanwoodTextItalic;
    public static Font FanwoodTextRegular;

    public static Font RiseOfKingdom18;
    public static Font RiseOfKingdom20;
    public static Font RiseOfKingdom21;
    public static Font RiseOfKingdom22;
    public static Font RiseOfKingdom23;
    public static Font RiseOfKingdom24;
    public static Font RiseOfKingdom25;
    public static Font RiseOfKingdom26;
    public static Font RiseOfKingdom28;

    public static Font MedievalSharpBook;

    public static Font CormorantGaramondMedium;
    public static Font CormorantGaramondMediumItalic;

    public static Font CormorantSCMedium;

    public static Font NotoSansSimplifiedChineseRegular;
    public static Font NotoSansSimplifiedChineseBold;

    public static Font NotoSansJapaneseRegular;
    public static Font NotoSansJapaneseBold;
    public static Font NotoSansKoreanRegular;
    public static Font NotoSansKoreanBold;

    public static Font NotoSansThaiRegular;
    public static Font NotoSansThaiBold;

    // lookup for performance so we don't have to use reflection every time
    private static final HashMap<String, Font> fontLookupMap = new HashMap<>();

    /**
     * The value of each public static Font field at the first initializeFonts call, keyed by its
     * Field, so that localizeFonts can restore it before applying a language.
     */
    private static final Map<Field, Font> initialFonts = new HashMap<>();
    /**
     * "root" marks that no language has been applied; localizeFonts does nothing while the setting
     * equals this key.
     */
    private static String localizationKey = "root";
    /**
     * Starts at 1 and rises by one on each localization that actually runs, so a reader holding an
     * older value knows the fonts changed.
     */
    private static long fontChangeMarker = 1;

    /**
     * Lazily maps each public static Font field name to its value; fontMap is a HashMap field, so
     * the type check keeps it out.
     */
    public static Font get(String fieldName) {
        if (fontLookupMap.isEmpty()) {
            Field[] fields = DefinedFonts.class.getDeclaredFields();

            for (Field field : fields) {
                int modifiers = field.getModifiers();

                if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                    continue;
                }

                Class<?> type = field.getType();
                if (type != Font.class) {
                    continue;
                }

                try {
                    String name = field.getName();
                    Object value = field.get(null);
                    // Uses put rather than putIfAbsent, since only this class is scanned and field
                    // names are unique.
                    fontLookupMap.put(name, (Font) value);
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            }
        }

        return fontLookupMap.get(fieldName);
    }

    // must be called once after all fonts are loaded, since it captures the current field values
    public static void initializeFonts() {
        // Resetting the key lets the next localizeFonts apply the setting again even when it names
        // the same language as before.
        localizationKey = "root";

        // Later calls keep the first snapshot, so a field reassigned afterwards is not recaptured.
        if (!initialFonts.isEmpty()) {
            return;
        }

        Field[] fields = DefinedFonts.class.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();

            if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                continue;
            }

            Class<?> type = field.getType();
            if (type == Font.class) {
                try {
                    Object value = field.get(null);
                    initialFonts.put(field, (Font) value);
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            }
        }
    }

    public static void localizeFonts() {
        GameContextService service = GameContextService.serviceLocator;
        LocalizationService localizationService = service.localizationService;

        // Returns early when localization is disabled or the key has not changed, which leaves
        // every field as it is and makes repeated calls cheap.
        if (GameSettings.localizationDisabled || GameSettings.localizationKey.equals(localizationKey)) {
            return;
        }

        localizationKey = GameSettings.localizationKey;

        LocalizationBundle localizationBundle = localizationService.getBundle(localizationKey);

        for (Map.Entry<Field, Font> initialFont : initialFonts.entrySet()) {
            Field field = initialFont.getKey();
            Font font = initialFont.getValue();

            try {
                // The original is restored first, so a font with no rule in the new language
                // returns to its original face rather than keeping the previous language's face.
                field.set(null, font);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }

            String fontName = font.getFontName();

            // Rules are keyed by the original face name and give a fontMap key. For example, a
            // 16-point field whose face has a rule naming a face present in fontMap becomes that
            // face at 16 points; a missing rule or a missing face leaves the original.
            String localFontName = localizationBundle.fontRules.get(fontName);
            if (localFontName == null) {
                continue;
            }

            Font localFont = fontMap.get(localFontName);
            if (localFont == null) {
                continue;
            }

            float size = font.getSize2D();
            Font requiredFont = localFont.deriveFont(size);

            try {
                field.set(null, requiredFont);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }

        // The reflection cache holds the old field values, so it is emptied here and get rebuilds
        // it from the new ones.
        fontLookupMap.clear();
        fontChangeMarker += 1;
    }

    public static long getFontChangeMarker() {
        return fontChangeMarker;
    }
}
