/*
 * Holds the game's named AWT colors as constants and offers a lookup of a color by its field name.
 * The first call to get builds a shared name-to-color cache by reflection. It scans this class's
 * declared fields first and then those of java.awt.Color, keeping only public static fields
 * declared as Color. putIfAbsent lets a name defined here win over a Color constant of the same
 * name. For example, get("ORANGE") returns 0xffa500 rather than Color.ORANGE, while get("orange"),
 * being case-sensitive, still returns Color's own lowercase constant.
 */
package dot.gui;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

public class DefinedColors {
    /**
     * All four components are zero, so this is fully transparent black.
     */
    public static final Color BLACK_TRANSPARENT = new Color(0f, 0f, 0f, 0f);
    /**
     * Shadows java.awt.Color.ORANGE in the get lookup, because this class's fields are scanned
     * first.
     */
    public static final Color ORANGE = new Color(0xffa500);
    public static final Color WeaponSkillText = new Color(0xA35164);
    public static final Color NonCombatSkillText = new Color(0x9F6729);
    public static final Color MagicSkillText = new Color(0x61784e);
    public static final Color WeaponSkillMouseHover = new Color(0x71414c);
    public static final Color NonCombatSkillMouseHover = new Color(0x915f18);
    public static final Color MagicSkillMouseHover = new Color(0x61784e);
    public static final Color WeaponSkillStandard = new Color(0x55353c);
    public static final Color NonCombatSkillStandard = new Color(0x7f4e18);
    public static final Color MagicSkillStandard = new Color(0x455c31);
    public static final Color WisdomText = new Color(0xddab23);
    public static final Color SelectedControlBackgroundColor = new Color(0x655938);
    public static final Color SelectedControlBorderColor = new Color(0xddab23);
    public static final Color NormalText = new Color(0xdddddd);

    public static final Color FadedText = new Color(0xd7d7d7);
    public static final Color FadedMoreText = new Color(0xc7c7c7);
    public static final Color RecipeColor = new Color(0xe1a023);
    public static final Color AbilityColor = new Color(0x58ceff);
    public static final Color XpGainColor = new Color(0x85b5d7);
    public static final Color PassiveColor = new Color(0xe684d9);
    public static final Color LoadingBackground = new Color(0x111111);

    public static final Color ToolTipBackground = new Color(0x535353);
    public static final Color ToolTipBorder = new Color(0x8B8B8A);
    public static final Color ToolTipInnerBox = new Color(0x242c35);

    public static final Color StaminaColor = new Color(0x78ddb9);
    public static final Color LoadedColor = new Color(0xd7d7d7);
    public static final Color UnloadedColor = new Color(0xADADAD);

    public static final Color DamagedItem = new Color(0xf5b1b1);
    public static final Color ConditionBroken = new Color(0xe93535);
    public static final Color ConditionDamaged = new Color(0xf34e41);
    public static final Color ConditionWorn = new Color(0xe49e4d);
    public static final Color BuffedItemStat = new Color(0x93ffdd);
    public static final Color PoisonedItem = new Color(0x73e34e);
    public static final Color BolsteredItem = new Color(0x50DDDD);
    public static final Color WeaponBonusColor = new Color(0xdbd266);
    public static final Color CursedItem = new Color(0xb6cbcb);
    public static final Color BookReadColor = new Color(0x5ddc5d);

    public static final Color PanelBackground = new Color(0x455155);
    public static final Color PanelInnerBackground = new Color(0x3c4548);
    public static final Color PanelSeparator = new Color(0x8e936d);
    public static final Color FormControl = new Color(0x343c3e);
    /**
     * The one-argument int constructor ignores the top byte and sets alpha to 255, so this is
     * opaque black.
     */
    public static final Color PanelBorder = new Color(0x0);
    public static final Color PanelText = new Color(0xf1f1f1);
    public static final Color PanelTextDisabled = new Color(0xa0a0a0);
    public static final Color LinkText = new Color(0xf1f1f1);
    public static final Color LinkTextHover = new Color(0x00ff00);
    public static final Color LinkTextHighlight = new Color(0x00ff00);

    public static final Color ErrorText = new Color(0xff3939);
    public static final Color WarningText = new Color(0xff9b47);
    public static final Color OverheadWarningText = new Color(0xfc802a);
    public static final Color DisabledText = new Color(0xcccccc);
    /**
     * The float constructor takes components from 0 to 1, so an alpha of 0.3 gives about 30%
     * opacity; the faded and forced variants below differ only in hue or alpha.
     */
    public static final Color PathHighlight = new Color(0.2f, 0.8f, 0.2f, 0.3f);
    public static final Color PathHighlightFaded = new Color(0.2f, 0.8f, 0.2f, 0.15f);
    public static final Color PathHighlightForced = new Color(0.85f, 0.69f, 0.58f, 0.3f);
    public static final Color PathHighlightTrap = new Color(0.85f, 0.1f, 0.1f, 0.4f);
    public static final Color PathHighlightForcedFaded = new Color(0.85f, 0.69f, 0.58f, 0.17f);
    public static final Color DamageHighlight = new Color(1f, 0.1f, 0.1f, 0.3f);

    public static final Color FormControlHighlight = new Color(0x516167);
    public static final Color FormControlBorderHighlight = new Color(0xadb188);
    public static final Color PanelBorderHighlight = new Color(0xf5a807);
    public static final Color PanelHighlight = new Color(0x5E513B);

    public static final Color PanelContentArea = new Color(0x1f2527);
    public static final Color UnexploredColor = new Color(0x181818);

    public static final Color PanelTitle = new Color(0xe7f3f1);

    /**
     * With hasalpha true, the top byte is alpha: 0x33 is 51/255, about 20% opaque, over pure blue
     * 0x0000ff.
     */
    public static final Color AbilityRangeHighlight = new Color(0x330000ff, true);

    public static final Color PanelBorderColor = new Color(0x2c2b29);
    public static final Color PanelColor = new Color(0x32383b);
    public static final Color PanelSectionBorderColor = new Color(0x6d6d6d);
    public static final Color PanelSectionColor = new Color(0x444d51);
    public static final Color PanelInnerSectionColor = new Color(0x2b3438);
    public static final Color HoverHighlight = new Color(1f, 1f, 1f, 0.1f);

    public static final Color AbilityUpgrade = new Color(0xf984e0);
    public static final Color AbilityDowngrade = new Color(0xf984e0);
    public static final Color AbilityUpgradeDescription = new Color(0xe3d78b);

    public static final Color TextSpecialHover = new Color(0x0AECC8);
    public static final Color TextSpecial = new Color(0xBEEDE6);

    public static final Color SelectionComponentHighlight = new Color(0xe2c500);

    public static final Color SuccessGreen = new Color(0x64fe55);
    public static final Color FailRed = new Color(0xfe5555);

    public static final Color TooltipText = new Color(0xefefef);

    public static final Color StunEffect = new Color(0.1f, 0.1f, 1.0f, 0.4f);
    public static final Color SleepEffect = new Color(1.0f, 0.75f, 0.75f, 0.4f);
    /**
     * The top byte 0x66 is alpha 102/255, about 40% opaque, over RGB 0x83562b.
     */
    public static final Color MovementDisabledEffect = new Color(0x6683562b, true);

    public static final Color HealthBadlyWounded = new Color(0xe1820f);
    public static final Color HealthNearDeath = new Color(0xe14b0f);

    /**
     * Filled on the first get and reused afterwards; an empty map means it has not been built yet.
     */
    private static final HashMap<String, Color> colorLookupMap = new HashMap<>();

    public static Color get(String fieldName) {
        // java.awt.Color declares public static Color fields, so the map is never empty after the
        // first build and is built only once.
        if (colorLookupMap.isEmpty()) {
            // DefinedColors comes before Color in the stream, which decides which value
            // putIfAbsent keeps for a duplicated name.
            List<Field> fields = Stream.of(DefinedColors.class, Color.class)
                    .flatMap(c -> Arrays.stream(c.getDeclaredFields()))
                    .toList();

            for (Field field : fields) {
                int modifiers = field.getModifiers();

                // Skips instance fields and private fields such as colorLookupMap itself.
                if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                    continue;
                }

                Class<?> type = field.getType();
                // An exact type match, so only fields declared with type Color are taken.
                if (type != Color.class) {
                    continue;
                }

                try {
                    String name = field.getName();
                    // Passing null to get is valid here because only static fields reach this
                    // point.
                    Object value = field.get(null);
                    colorLookupMap.putIfAbsent(name, (Color) value);
                } catch (Exception exception) {
                    // Reflection's checked exceptions are rethrown unchecked, which aborts the
                    // whole build.
                    throw new RuntimeException(exception);
                }
            }
        }

        // Returns null for any name that is not a public static Color field of either class.
        return colorLookupMap.get(fieldName);
    }
}
