/*
 * Maps named game actions to AWT key codes and answers whether a pressed key triggers one or more
 * actions. Each instance starts from getDefaultBindings, stored in the keys map indexed by action
 * name, and apply replaces or adds a binding. Every lookup goes through getCode, which yields -1
 * for unknown or unbound names. The isMatch overloads, the event form and keyPressMatcher all
 * reduce to comparing getCode results with a key code. The printKey family renders the bound key
 * beside label text for display.
 */
package dot.controls;

import dot.events.KeyPressedEvent;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.function.Predicate;

public class KeyBindings
{
    /**
     * Action name constants: each one declared here has an entry in getDefaultBindings, so hasCode
     * is true for all of them on a fresh instance.
     */
    public static final String ability1 = "ability1";
    public static final String ability2 = "ability2";
    public static final String ability3 = "ability3";
    public static final String ability4 = "ability4";
    public static final String ability5 = "ability5";
    public static final String ability6 = "ability6";
    public static final String ability7 = "ability7";
    public static final String ability8 = "ability8";
    public static final String ability9 = "ability9";
    public static final String ability0 = "ability0";

    public static final String abilityBarColumnSet2 = "abilityBarColumnSet2";
    public static final String abilityBarColumnSet3 = "abilityBarColumnSet3";
    public static final String abilityBarRow2       = "abilityBarRow2";
    public static final String abilityBarRow3       = "abilityBarRow3";

    public static final String dialog1 = "dialog1";
    public static final String dialog2 = "dialog2";
    public static final String dialog3 = "dialog3";
    public static final String dialog4 = "dialog4";
    public static final String dialog5 = "dialog5";
    public static final String dialog6 = "dialog6";
    public static final String dialog7 = "dialog7";

    public static final String uiEscape = "uiEscape";
    public static final String uiLeft = "uiLeft";
    public static final String uiRight = "uiRight";
    public static final String uiDown = "uiDown";
    public static final String uiUp = "uiUp";
    public static final String uiPrimary = "uiPrimary";
    public static final String uiConfirm = "uiConfirm";
    public static final String uiConfirmAlt = "uiConfirmAlt";

    public static final String escapeDungeon = "escapeDungeon";
    public static final String showAbilityPicker = "showAbilityPicker";
    public static final String inventoryPane = "inventoryPane";
    public static final String favoriteItem = "favoriteItem";
    public static final String swapWeapons = "swapWeapons";

    public static final String weaponMasteryPane = "weaponMasteryPane";
    public static final String skillsPane = "skillsPane";
    public static final String characterPane = "characterPane";
    public static final String magicPane = "magicPane";
    public static final String questPane = "questPane";
    public static final String reputationPane = "reputationPane";
    public static final String statsPane = "statsPane";

    public static final String salvagePane = "salvagePane";
    public static final String passTurn = "passTurn";
    public static final String passTurnAlt = "passTurnAlt";

    public static final String repairPane = "repairPane";
    public static final String recipesPane = "recipesPane";

    /**
     * The map keys are these string values, not the field names, so abilityBarUp and the three
     * constants after it are stored under "hotBar…" names.
     */
    public static final String abilityBarUp = "hotBarUp";
    public static final String abilityBarDown = "hotBarDown";
    public static final String abilityBarActivate = "hotBarActivate";
    public static final String abilityBarRemoveAbility = "hotBarRemoveAbility";

    public static final String factionOverlay = "factionOverlay";
    public static final String wildernessOverlay = "wildernessOverlay";

    public static final String moveWest = "moveWest";
    public static final String moveWestAlt = "moveWestAlt";
    public static final String moveEast = "moveEast";
    public static final String moveEastAlt = "moveEastAlt";
    public static final String moveNorth = "moveNorth";
    public static final String moveNorthAlt = "moveNorthAlt";
    public static final String moveSouth = "moveSouth";
    public static final String moveSouthAlt = "moveSouthAlt";
    public static final String moveNorthEast = "moveNorthEast";
    public static final String moveNorthEastAlt = "moveNorthEastAlt";
    public static final String moveNorthWest = "moveNorthWest";
    public static final String moveNorthWestAlt = "moveNorthWestAlt";
    public static final String moveSouthEast = "moveSouthEast";
    public static final String moveSouthEastAlt = "moveSouthEastAlt";
    public static final String moveSouthWest = "moveSouthWest";
    public static final String moveSouthWestAlt = "moveSouthWestAlt";


    public static final String panNorth = "panNorth";
    public static final String panNorthAlt = "panNorthAlt";
    public static final String panEast = "panEast";
    public static final String panEastAlt = "panEastAlt";
    public static final String panWest = "panWest";
    public static final String panWestAlt = "panWestAlt";
    public static final String panSouth = "panSouth";
    public static final String panSouthAlt = "panSouthAlt";

    public static final String showNames = "showNames";
    public static final String openCloseDoor = "openCloseDoor";
    public static final String pickup = "pickup";
    public static final String talk = "talk";
    public static final String help = "help";
    public static final String interact = "interact";

    public static final String feed = "feed";

    public static final String quaff = "quaff";
    public static final String medicine = "medicine";

    public static final String quickSave = "quickSave";
    public static final String quickLoad = "quickLoad";

    public static final String forceMove = "forceMove";
    public static final String standGround = "standGround";
    public static final String compareItems = "compareItems";
    public static final String cycleTargetNext = "cycleTargetNext";
    public static final String cycleTargetPrevious = "cycleTargetPrevious";

    public static final String basicAttack = "basicAttack";
    public static final String basicAttackNearest = "basicAttackNearest";

    public static final String cameraZoomIn = "cameraZoomIn";
    public static final String cameraZoomOut = "cameraZoomOut";


    /**
     * Returns -1 when the name has no entry, but -1 is also the stored code for actions that exist
     * and are unbound by default (e.g. moveWestAlt), so callers cannot tell the two cases apart
     * from this result.
     */
    public int getCode(String value)
    {
        KeyBinding binding = keys.get(value);

        if (binding == null)
        {
            return -1;
        }

        return binding.keyCode;
    }

    /**
     * Builds a new map on every call. The map is indexed by action name, so several actions can
     * share one key code. VK_1 drives both ability1 and dialog1, VK_TAB both abilityBarActivate
     * and cycleTargetNext, and VK_MINUS both cycleTargetPrevious and cameraZoomOut. isMatch
     * answers true for each of them, so which action runs is decided by the caller.
     */
    public HashMap<String, KeyBinding> getDefaultBindings()
    {
        HashMap<String, KeyBinding> defaultKeys = new HashMap<>();

        // Panning has both WASD and arrow keys; the arrow keys are bound again to uiLeft, uiRight,
        // uiUp and uiDown further down.
        hashAdd(defaultKeys, new KeyBinding(panNorth, KeyEvent.VK_W));
        hashAdd(defaultKeys, new KeyBinding(panNorthAlt, KeyEvent.VK_UP));
        hashAdd(defaultKeys, new KeyBinding(panEast, KeyEvent.VK_D));
        hashAdd(defaultKeys, new KeyBinding(panEastAlt, KeyEvent.VK_RIGHT));
        hashAdd(defaultKeys, new KeyBinding(panSouth, KeyEvent.VK_S));
        hashAdd(defaultKeys, new KeyBinding(panSouthAlt, KeyEvent.VK_DOWN));
        hashAdd(defaultKeys, new KeyBinding(panWest, KeyEvent.VK_A));
        hashAdd(defaultKeys, new KeyBinding(panWestAlt, KeyEvent.VK_LEFT));

        // Movement uses the numeric keypad laid out by direction: 8 north, 6 east, 2 south, 4
        // west, and the corners on 7, 9, 3 and 1.
        hashAdd(defaultKeys, new KeyBinding(moveNorth, KeyEvent.VK_NUMPAD8));
        hashAdd(defaultKeys, new KeyBinding(moveNorthEast, KeyEvent.VK_NUMPAD9));
        hashAdd(defaultKeys, new KeyBinding(moveEast, KeyEvent.VK_NUMPAD6));
        hashAdd(defaultKeys, new KeyBinding(moveSouthEast, KeyEvent.VK_NUMPAD3));
        hashAdd(defaultKeys, new KeyBinding(moveSouth, KeyEvent.VK_NUMPAD2));
        hashAdd(defaultKeys, new KeyBinding(moveSouthWest, KeyEvent.VK_NUMPAD1));
        hashAdd(defaultKeys, new KeyBinding(moveWest, KeyEvent.VK_NUMPAD4));
        hashAdd(defaultKeys, new KeyBinding(moveNorthWest, KeyEvent.VK_NUMPAD7));
        hashAdd(defaultKeys, new KeyBinding(showNames, KeyEvent.VK_N));
        hashAdd(defaultKeys, new KeyBinding(openCloseDoor, KeyEvent.VK_C));
        hashAdd(defaultKeys, new KeyBinding(pickup, KeyEvent.VK_G));
        hashAdd(defaultKeys, new KeyBinding(talk, KeyEvent.VK_T));
        hashAdd(defaultKeys, new KeyBinding(interact, KeyEvent.VK_E));
        hashAdd(defaultKeys, new KeyBinding(feed, KeyEvent.VK_F));
        hashAdd(defaultKeys, new KeyBinding(quaff, KeyEvent.VK_Q));
        hashAdd(defaultKeys, new KeyBinding(medicine, KeyEvent.VK_M));

        // Alternate movement actions get an entry with code -1, so they exist in the map (hasCode
        // is true) yet match no key event, whose codes are non-negative; apply can bind them
        // later.
        hashAdd(defaultKeys, new KeyBinding(moveWestAlt, -1));
        hashAdd(defaultKeys, new KeyBinding(moveEastAlt, -1));
        hashAdd(defaultKeys, new KeyBinding(moveNorthAlt, -1));
        hashAdd(defaultKeys, new KeyBinding(moveSouthAlt, -1));
        hashAdd(defaultKeys, new KeyBinding(moveSouthWestAlt, -1));
        hashAdd(defaultKeys, new KeyBinding(moveNorthWestAlt, -1));
        hashAdd(defaultKeys, new KeyBinding(moveSouthEastAlt, -1));
        hashAdd(defaultKeys, new KeyBinding(moveNorthEastAlt, -1));

        hashAdd(defaultKeys, new KeyBinding(ability1, KeyEvent.VK_1));
        hashAdd(defaultKeys, new KeyBinding(ability2, KeyEvent.VK_2));
        hashAdd(defaultKeys, new KeyBinding(ability3, KeyEvent.VK_3));
        hashAdd(defaultKeys, new KeyBinding(ability4, KeyEvent.VK_4));
        hashAdd(defaultKeys, new KeyBinding(ability5, KeyEvent.VK_5));
        hashAdd(defaultKeys, new KeyBinding(ability6, KeyEvent.VK_6));
        hashAdd(defaultKeys, new KeyBinding(ability7, KeyEvent.VK_7));
        hashAdd(defaultKeys, new KeyBinding(ability8, KeyEvent.VK_8));
        hashAdd(defaultKeys, new KeyBinding(ability9, KeyEvent.VK_9));
        hashAdd(defaultKeys, new KeyBinding(ability0, KeyEvent.VK_0));

        // Modifier keys are bound like any other key; CONTROL, ALT and SHIFT are also used for
        // forceMove, compareItems and standGround below.
        hashAdd(defaultKeys, new KeyBinding(abilityBarColumnSet2, KeyEvent.VK_CONTROL));
        hashAdd(defaultKeys, new KeyBinding(abilityBarColumnSet3, KeyEvent.VK_ALT));
        hashAdd(defaultKeys, new KeyBinding(abilityBarRow2, KeyEvent.VK_SHIFT));
        hashAdd(defaultKeys, new KeyBinding(abilityBarRow3, KeyEvent.VK_BACK_SPACE));
        hashAdd(defaultKeys, new KeyBinding(dialog1, KeyEvent.VK_1));
        hashAdd(defaultKeys, new KeyBinding(dialog2, KeyEvent.VK_2));
        hashAdd(defaultKeys, new KeyBinding(dialog3, KeyEvent.VK_3));
        hashAdd(defaultKeys, new KeyBinding(dialog4, KeyEvent.VK_4));
        hashAdd(defaultKeys, new KeyBinding(dialog5, KeyEvent.VK_5));
        hashAdd(defaultKeys, new KeyBinding(dialog6, KeyEvent.VK_6));
        hashAdd(defaultKeys, new KeyBinding(dialog7, KeyEvent.VK_7));

        hashAdd(defaultKeys, new KeyBinding(uiEscape, KeyEvent.VK_ESCAPE));
        hashAdd(defaultKeys, new KeyBinding(uiLeft, KeyEvent.VK_LEFT));
        hashAdd(defaultKeys, new KeyBinding(uiRight, KeyEvent.VK_RIGHT));
        hashAdd(defaultKeys, new KeyBinding(uiUp, KeyEvent.VK_UP));
        hashAdd(defaultKeys, new KeyBinding(uiDown, KeyEvent.VK_DOWN));
        hashAdd(defaultKeys, new KeyBinding(uiPrimary, KeyEvent.VK_E));
        hashAdd(defaultKeys, new KeyBinding(uiConfirm, KeyEvent.VK_ENTER));
        hashAdd(defaultKeys, new KeyBinding(uiConfirmAlt, KeyEvent.VK_SPACE));

        hashAdd(defaultKeys, new KeyBinding(favoriteItem, KeyEvent.VK_K));
        hashAdd(defaultKeys, new KeyBinding(escapeDungeon, KeyEvent.VK_B));
        hashAdd(defaultKeys, new KeyBinding(showAbilityPicker, KeyEvent.VK_P));

        // passTurn shares VK_SPACE with uiConfirmAlt above.
        hashAdd(defaultKeys, new KeyBinding(passTurn, KeyEvent.VK_SPACE));
        hashAdd(defaultKeys, new KeyBinding(passTurnAlt, KeyEvent.VK_NUMPAD5));

        hashAdd(defaultKeys, new KeyBinding(abilityBarDown, -1));
        hashAdd(defaultKeys, new KeyBinding(abilityBarUp, KeyEvent.VK_V));
        hashAdd(defaultKeys, new KeyBinding(abilityBarActivate, KeyEvent.VK_TAB));
        hashAdd(defaultKeys, new KeyBinding(abilityBarRemoveAbility, KeyEvent.VK_DELETE));

        hashAdd(defaultKeys, new KeyBinding(basicAttack, KeyEvent.VK_Z));
        hashAdd(defaultKeys, new KeyBinding(basicAttackNearest, KeyEvent.VK_X));

        hashAdd(defaultKeys, new KeyBinding(weaponMasteryPane, KeyEvent.VK_F1));
        hashAdd(defaultKeys, new KeyBinding(skillsPane, KeyEvent.VK_F2));
        hashAdd(defaultKeys, new KeyBinding(statsPane, KeyEvent.VK_F3));
        hashAdd(defaultKeys, new KeyBinding(characterPane, KeyEvent.VK_F4));

        hashAdd(defaultKeys, new KeyBinding(magicPane, KeyEvent.VK_F6));
        hashAdd(defaultKeys, new KeyBinding(questPane, KeyEvent.VK_J));
        hashAdd(defaultKeys, new KeyBinding(reputationPane, KeyEvent.VK_U));
        hashAdd(defaultKeys, new KeyBinding(salvagePane, -1));
        hashAdd(defaultKeys, new KeyBinding(recipesPane, -1));
        hashAdd(defaultKeys, new KeyBinding(repairPane, -1));
        hashAdd(defaultKeys, new KeyBinding(inventoryPane, KeyEvent.VK_I));
        hashAdd(defaultKeys, new KeyBinding(swapWeapons, KeyEvent.VK_R));

        // These overlays share F and G with feed and pickup above; because entries are keyed by
        // action, neither overwrites the other.
        hashAdd(defaultKeys, new KeyBinding(factionOverlay, KeyEvent.VK_F));
        hashAdd(defaultKeys, new KeyBinding(wildernessOverlay, KeyEvent.VK_G));

        hashAdd(defaultKeys, new KeyBinding(quickSave, KeyEvent.VK_F5));
        hashAdd(defaultKeys, new KeyBinding(quickLoad, KeyEvent.VK_F9));

        hashAdd(defaultKeys, new KeyBinding(help, KeyEvent.VK_H));
        hashAdd(defaultKeys, new KeyBinding(forceMove, KeyEvent.VK_CONTROL));
        hashAdd(defaultKeys, new KeyBinding(compareItems, KeyEvent.VK_ALT));
        hashAdd(defaultKeys, new KeyBinding(standGround, KeyEvent.VK_SHIFT));

        hashAdd(defaultKeys, new KeyBinding(cycleTargetNext, KeyEvent.VK_TAB));
        hashAdd(defaultKeys, new KeyBinding(cycleTargetPrevious, KeyEvent.VK_MINUS));

        hashAdd(defaultKeys, new KeyBinding(cameraZoomIn, KeyEvent.VK_EQUALS));
        hashAdd(defaultKeys, new KeyBinding(cameraZoomOut, KeyEvent.VK_MINUS));

        return defaultKeys;
    }

    /**
     * Inserts under the binding's own action name; a second insert with the same name replaces the
     * first, so the last call for a name wins.
     */
    private void hashAdd(HashMap<String, KeyBinding> keys, KeyBinding keyBinding)
    {
        keys.put(keyBinding.key, keyBinding);
    }

    /**
     * Filled from the defaults for each instance as it is constructed. It is public and mutable,
     * so code outside this class can also change bindings. hashAdd works on its argument rather
     * than on this field, which lets it run during this initializer.
     */
    public HashMap<String, KeyBinding> keys = getDefaultBindings();

    /**
     * Same insert as hashAdd but on the live map, replacing any binding with the same action name.
     */
    private void add(KeyBinding keyBinding)
    {
        keys.put(keyBinding.key, keyBinding);
    }

    /**
     * Rebinds an existing action or adds a new action name. Binding to -1 keeps the action
     * present, but no key event matches it and the printKey methods show it as unbound.
     */
    public void apply(String key, int value)
    {
        add(new KeyBinding(key, value));
    }

    /**
     * True whenever the name has an entry, including entries bound to -1; use getCode to check for
     * an actual key.
     */
    public boolean hasCode(String code)
    {
        return keys.containsKey(code);
    }

    /**
     * Fixed-arity overloads take the action names before the key code; each one short-circuits on
     * the first matching name, in argument order.
     */
    public boolean isMatch(String value1, String value2, String value3, String value4, int keyCode)
    {
        return isMatch(value1, keyCode) || isMatch(value2, keyCode) || isMatch(value3, keyCode) || isMatch(value4, keyCode);
    }

    public boolean isMatch(String value1, String value2, String value3, int keyCode)
    {
        return isMatch(value1, keyCode) || isMatch(value2, keyCode) || isMatch(value3, keyCode);
    }

    public boolean isMatch(String value1, String value2, int keyCode)
    {
        return isMatch(value1, keyCode) || isMatch(value2, keyCode);
    }

    /**
     * The core check behind every overload. With the defaults, isMatch(inventoryPane,
     * KeyEvent.VK_I) is true. isMatch(salvagePane, k) is false for any real key code because
     * getCode yields -1.
     */
    public boolean isMatch(String value, int keyCode)
    {
        int code = getCode(value);
        return code == keyCode;
    }

    /**
     * Key-code-first overloads for two and three names; for those counts Java chooses them over
     * the varargs form, with the same result.
     */
    public boolean isMatch(int keyCode, String value1, String value2)
    {
        return isMatch(value1, keyCode) || isMatch(value2, keyCode);
    }

    public boolean isMatch(int keyCode, String value1, String value2, String value3)
    {
        return isMatch(value1, keyCode) || isMatch(value2, keyCode) || isMatch(value3, keyCode);
    }

    /**
     * Checks the names in order and returns true on the first match; with no names it returns
     * false.
     */
    public boolean isMatch(int keyCode, String... values)
    {
        for (String value: values)
        {
            int code = getCode(value);

            if (code == keyCode)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * A null event gives false instead of reading a key code; otherwise this is the same as the
     * key-code form.
     */
    public boolean isMatch(KeyPressedEvent event, String... values)
    {
        if (event == null)
        {
            return false;
        }

        int keyCode = event.keyEvent.getKeyCode();
        return isMatch(keyCode, values);
    }

    /**
     * Bindings are read each time the predicate is tested, not when it is built, so later apply
     * calls take effect. It reads the event's key code without a null check, so it expects
     * non-null events.
     */
    public Predicate<KeyPressedEvent> keyPressMatcher(String... values)
    {
        return event ->
        {
            int code = event.keyEvent.getKeyCode();
            return isMatch(code, values);
        };
    }

    /**
     * Returns the key label alone, or empty text when the action is unknown or unbound (code <= 0
     * covers the -1 default).
     */
    public String printKeyPlain(String key)
    {
        int code = getCode(key);

        if (code <= 0)
        {
            return "";
        }

        return Utils.getKeyDisplay(code);
    }
    /**
     * Appends the key label in brackets. With the defaults, printKey("Inventory", inventoryPane)
     * gives "Inventory [" plus the VK_I label plus "]". For an unbound action such as salvagePane,
     * the text comes back unchanged.
     */
    public String printKey(String text, String key)
    {
        int code = getCode(key);

        if (code <= 0)
        {
            return text;
        }

        String codeStr = Utils.getKeyDisplay(code);

        return text + " [" + codeStr + "]";
    }

    /**
     * Suffix form: a leading space and the bracketed label, or empty text, so the result can be
     * appended to any label.
     */
    public String printKey(String key)
    {
        int code = getCode(key);

        if (code <= 0)
        {
            return "";
        }

        return " [" + Utils.getKeyDisplay(code) + "]";
    }

    /**
     * Same as the suffix form but without the leading space.
     */
    public String printKeyNoSpace(String key)
    {
        int code = getCode(key);

        if (code <= 0)
        {
            return "";
        }

        return "[" + Utils.getKeyDisplay(code) + "]";
    }

    /**
     * Localized counterpart of printKey(text, key). The text is wrapped with LocalizableText.T,
     * and the bracketed key suffix is joined through Tc only when a key is bound; otherwise the
     * wrapped text alone is returned.
     */
    public LocalizableText printKeyText(String text, String key)
    {
        LocalizableText textText = LocalizableText.T(text);

        int code = getCode(key);

        if (code <= 0)
        {
            return textText;
        }

        String codeStr = Utils.getKeyDisplay(code);

        String codeText = " [" + codeStr + "]";

        LocalizableText result = LocalizableText.Tc(textText, codeText);

        return result;
    }
}
