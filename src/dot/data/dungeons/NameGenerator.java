/*
 * Builds random localizable names for places. Gremlin names join one random first part to one
 * random second part, while general names join a start, a middle, sometimes an extra middle and an
 * ending. The burrow, fortress, castle and crypt methods put a given base name, or a freshly
 * generated one, into a fixed template: burrow and fortress use gremlin names, castle and crypt
 * general names. The string tables are turned once, at class load, into matching LocalizableText
 * arrays from which the random picks are made.
 */
package dot.data.dungeons;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Arrays;

public class NameGenerator {

    /**
     * The base name fills the template's first argument.
     */
    public static LocalizableText burrowNameText(@NotNull LocalizableText gremlinNameText) {
        return LocalizableText.T("%1$s Burrow", gremlinNameText);
    }

    /**
     * The no-argument variants generate a new base name on every call.
     */
    public static LocalizableText burrowNameText() {
        LocalizableText baseNameText = gremlinNameText();
        return burrowNameText(baseNameText);
    }

    public static LocalizableText fortressNameText(@NotNull LocalizableText gremlinNameText) {
        return LocalizableText.T("%1$s Fortress", gremlinNameText);
    }

    public static LocalizableText fortressNameText() {
        LocalizableText baseNameText = gremlinNameText();
        return fortressNameText(baseNameText);
    }

    public static LocalizableText castleNameText(@NotNull LocalizableText baseNameText) {
        return LocalizableText.T("%1$s Castle", baseNameText);
    }

    /**
     * Castle and crypt take their base from nameText rather than from gremlin names.
     */
    public static LocalizableText castleNameText() {
        LocalizableText baseNameText = NameGenerator.nameText();
        return castleNameText(baseNameText);
    }

    public static LocalizableText cryptNameText(@NotNull LocalizableText baseNameText) {
        return LocalizableText.T("%1$s Crypt", baseNameText);
    }

    public static LocalizableText cryptNameText() {
        LocalizableText baseNameText = NameGenerator.nameText();
        return cryptNameText(baseNameText);
    }

    private static final String[] gremlinFirstParts = {
        "Grim", "Bog", "Snot", "Muck", "Grub",
            "Kob", "Snag", "Brack", "Grit", "Skulk", "Grunt",
            "Tusk", "Crag", "Scrim", "Flint",
            "Jum", "Rum", "Fum", "Soot",
    };

    /**
     * The last four entries begin with a space, unlike the rest of either table.
     */
    private static final String[] gremlinSecondParts = {
        "lint", "grot", "snarl", "og", "oo",
            "jumble", "rumble", "fumble",
            "thorn", "wretch", "splat", "fang", "nose", "gnaw", "squint",
            "spike", "scrap", " Pike", " Tooth", " Knuckle", " Claw",
    };

    /**
     * The getters return clones, so callers cannot change the tables; the text arrays are built
     * once and would not follow such changes anyway.
     */
    public static String[] getGremlinFirstParts() {
        return gremlinFirstParts.clone();
    }
    public static String[] getGremlinSecondParts() {
        return gremlinSecondParts.clone();
    }

    /**
     * Static fields initialize in textual order, so these text arrays must stay below the string
     * tables they read.
     */
    private static final LocalizableText[] gremlinFirstPartTexts = Arrays
        .stream(gremlinFirstParts)
        .map(LocalizableText::new)
        .toArray(LocalizableText[]::new);

    private static final LocalizableText[] gremlinSecondPartTexts = Arrays
        .stream(gremlinSecondParts)
        .map(LocalizableText::new)
        .toArray(LocalizableText[]::new);

    /**
     * Each part is drawn on its own, giving 19 first parts times 21 second parts, 399 possible
     * pairs.
     */
    public static LocalizableText gremlinNameText() {
        LocalizableText start = Utils.randomItem(gremlinFirstPartTexts);
        LocalizableText end = Utils.randomItem(gremlinSecondPartTexts);
        return LocalizableText.Tc(start, end);
    }

    private static final String[] nameStarts = {
        "Cr", "Mor", "Cot", "Nas",
            "Del",  "K", "Ol",
            "Dr", "In", "Att",
            "Ed", "V"
    };

    private static final String[] nameMiddles = {
        "eb", "ed", "or", "od",
            "on", "is", "id", "ir"
    };

    private static final String[] nameMiddleExtras = {
        "oth", "erk", "ana"
            , "ult", "ey", "as", "ogr"
    };

    /**
     * "ard" is listed twice, so it has two entries among those a pick chooses from.
     */
    private static final String[] nameEnds = {
        "ard", "elyn",
            "inas", "mos", "ewar", "ard",
            "enth", "adu", "u", "o", "ah",
            "" // no ending
    };

    public static String[] getNameStarts() {
        return nameStarts.clone();
    }
    public static String[] getNameMiddles() {
        return nameMiddles.clone();
    }
    public static String[] getNameMiddleExtras() {
        return nameMiddleExtras.clone();
    }
    public static String[] getNameEnds() {
        return nameEnds.clone();
    }

    private static final LocalizableText[] nameStartTexts = Arrays
        .stream(nameStarts)
        .map(LocalizableText::new)
        .toArray(LocalizableText[]::new);

    private static final LocalizableText[] nameMiddleTexts = Arrays
        .stream(nameMiddles)
        .map(LocalizableText::new)
        .toArray(LocalizableText[]::new);

    private static final LocalizableText[] nameMiddleExtraTexts = Arrays
        .stream(nameMiddleExtras)
        .map(LocalizableText::new)
        .toArray(LocalizableText[]::new);

    private static final LocalizableText[] nameEndTexts = Arrays
        .stream(nameEnds)
        .map(LocalizableText::new)
        .toArray(LocalizableText[]::new);

    public static LocalizableText nameText() {
        // Parts are collected in the order start, middle, optional extra, ending and handed to Tc
        // in that order. Example: picks "Mor", "ed", a failed roll and "ard" give the parts Mor,
        // ed, ard.
        ArrayList<Comparable<?>> partList = new ArrayList<>();

        LocalizableText start = Utils.randomItem(nameStartTexts);
        partList.add(start);

        LocalizableText middle = Utils.randomItem(nameMiddleTexts);
        partList.add(middle);

        // When the roll fails, the name has two or three parts, depending on the ending; when it
        // succeeds, three or four.
        if (Utils.roll(0.3)) {
            LocalizableText middleExtra = Utils.randomItem(nameMiddleExtraTexts);
            partList.add(middleExtra);
        }

        LocalizableText end = Utils.randomItem(nameEndTexts);
        // An ending with a blank key is left out of the parts instead of being passed to Tc.
        if (!end.isBlankKey()) {
            partList.add(end);
        }

        return LocalizableText.Tc(partList);
    }

    /**
     * nameList must not be null. An empty list always gives a generated name inside
     * postfixTemplate, whatever postfixAlways says; otherwise one entry is drawn with
     * randomItemAndTakeOut and the template is applied only when postfixAlways is true.
     */
    public static LocalizableText randomNameText(ArrayList<String> nameList, String postfixTemplate, boolean postfixAlways) {
        if (nameList.isEmpty()) {
            // Generate Random Name
            LocalizableText baseNameText = NameGenerator.nameText();
            return LocalizableText.T(postfixTemplate, baseNameText);
        }

        // Get Item From List
        String baseName = Utils.randomItemAndTakeOut(nameList);
        // The drawn string is used as a template with no arguments.
        LocalizableText baseNameText = LocalizableText.T(baseName);

        if (postfixAlways) {
            return LocalizableText.T(postfixTemplate, baseNameText);
        }
        return baseNameText;
    }

    /**
     * With postfixAlways false, names from the list come back without the template, while
     * generated names still get it.
     */
    public static LocalizableText randomNameText(ArrayList<String> nameList, String postfixTemplate) {
        return randomNameText(nameList, postfixTemplate, false);
    }


}
