/*
 * Expands {{type}} or {{type -> params}} placeholders inside text into live game values. execute
 * scans the text, and processPlaceholder splits each placeholder into a type and Params. It
 * handles the C:, Q: and G: prefixes directly and otherwise dispatches to a ValueResolver looked
 * up by lowercase type in the resolvers map. The built-in resolvers read from the shared
 * GameContextService (player, abilities, status effects, flags, calculators, key bindings) and
 * fall back to "0" or an empty string when inputs are missing. Unrecognized types are written back
 * as placeholders.
 */
package dot.data.dynamicvalues;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class DynamicValueReplacer {

    /**
     * Keyed by lowercase type because processPlaceholder lowercases the type before lookup;
     * built-in keys containing capitals are lowercased on insert for that reason.
     */
    private Map<String, ValueResolver> resolvers;
    private GameContextService service;

    public DynamicValueReplacer(GameContextService service) {
        this.service = service;
        this.resolvers = new HashMap<>();

        resolvers.put("stat", params -> getStatValue(params));
        resolvers.put("dynamic", params -> getDynamicValue(params));
        resolvers.put("global_flag", params -> getGlobalFlagValue(params));
        resolvers.put("behavior_data", params -> getBehaviourData(params));
        resolvers.put("cooldown", params -> getCooldownValue(params));
        resolvers.put("abilityStatusCooldown".toLowerCase(), params -> getAbilityStatusCooldownValue(params));
        resolvers.put("conditional", params -> getConditionalValue(params));
        resolvers.put("upgrade_text", params -> getUpgradeText(params));
        resolvers.put("HeShe".toLowerCase(), params -> getHeSheText(params));
        resolvers.put("calculator", params -> getCalculatorValue(params));
        resolvers.put("key_binding", params -> getKeyBindingValue(params));
    }

    /**
     * Runs the named calculator with a 0.0 default, passing the entity from entityId and the full
     * params. With display set to percent the value is scaled and trimmed to zero decimals, e.g.
     * 0.25 becomes 25 before display, and then a "%" is appended. If pluralize is given, its text
     * is returned instead and no "%" is added.
     */
    private String getCalculatorValue(Params params) {
        var calculatorService = service.calculatorService;

        var entityId = params.getInt("entityId", -1);
        var entity = EntityManager.instance.getEntity(entityId);

        var calculatorKey = params.getStr("key", null);

        if (calculatorKey == null) {
            return "0";
        }

        var value = calculatorService.calculate(calculatorKey, Double.valueOf(0.0), entity, params);

        var display = params.getStr("display", null);

        if (StringUtils.isEqual(display, "percent")) {
            value = value * 100.0;
            value = Utils.trimDecimal(value, 0);
        }

        var pluralize = params.getStr("pluralize", null);

        if (pluralize != null) {
            return pluralize(pluralize, value);
        }

        var result = StringUtils.friendlyDisplay(value);

        if (StringUtils.isEqual(display, "percent")) {
            result += "%";
        }

        return result;
    }

    /**
     * Picks the he or she wording; each can be overridden through params and is localized. She is
     * chosen when either the NPC component or the sprite body component reports HumanFemale. A
     * missing entityId, a missing entity or any other physique yields he.
     */
    private String getHeSheText(Params params) {
        var he = GameContextService.L(params.getStr("he", JavaScanner.M("He")));
        var she = GameContextService.L(params.getStr("she", JavaScanner.M("She")));

        Integer entityId = params.getInt("entityId", null);

        if (entityId == null) {
            return he;
        }

        var entity = EntityManager.instance.getEntity(entityId);

        if (entity == null) {
            return he;
        }

        var npcComponent = entity.npcComponent;

        if (npcComponent != null) {
            if (npcComponent.physique == SpriteBodypartPhysique.HumanFemale) {
                return she;
            }
        }

        var spriteBodyComponent = entity.spriteBodyComponent;

        if (spriteBodyComponent != null) {
            if (spriteBodyComponent.physique == SpriteBodypartPhysique.HumanFemale) {
                return she;
            }
        }

        return he;
    }

    /**
     * Resolves the ability from AbilityBank and replaces it with the player's most upgraded
     * version. It then builds a bold name line followed by either the params text or the ability
     * description with the arrow glyphs removed. A missing key or ability gives an empty string.
     */
    private String getUpgradeText(Params params) {
        var playerAbilities = service.playerAbilities;

        var abilityKey = params.getStr("ability", null);

        if (abilityKey == null) {
            return "";
        }

        var ability = AbilityBank.instance.getSafe(abilityKey);

        if (ability == null) {
            return "";
        }

        ability = playerAbilities.getMostUpgraded(ability);

        if (ability == null) {
            return "";
        }

        var text = "[b]" + GameContextService.L(ability.nameText) + "[/b]" + StringUtils.lineSeparator;

        var customText = GameContextService.L(params.getStr("text", null));

        if (customText != null) {
            return text + customText;
        }

        var abilityDescription = GameContextService.L(ability.descriptionText);

        if (abilityDescription == null) {
            return text;
        }

        abilityDescription = abilityDescription.replace("\u2b83", "");
        abilityDescription = abilityDescription.replace("↓", "");
        abilityDescription = abilityDescription.replace("↑", "");

        text += abilityDescription;

        return text;
    }

    /**
     * Returns the localized text only when isConditionalTrue holds; otherwise, or when no text is
     * given, returns empty.
     */
    private String getConditionalValue(Params params) {
        var isConditionalTrue = isConditionalTrue(params);

        if (!isConditionalTrue) {
            return "";
        }

        var text = params.getStr("text", null);

        if (text == null) {
            return "";
        }

        return GameContextService.L(text);
    }

    /**
     * unlocked_ability is checked first and decides alone when present, so global_data is ignored
     * in that case; with neither key the condition is false.
     */
    private boolean isConditionalTrue(Params params) {
        var playerAbilities = service.playerAbilities;
        var globalDataService = service.globalDataService;

        var abilityKey = params.getStr("unlocked_ability", null);

        if (abilityKey != null) {
            return playerAbilities.isAbilityUnlocked(abilityKey);
        }

        var globalData = params.getStr("global_data", null);

        if (globalData != null) {
            return globalDataService.hasData(globalData, true);
        }

        return false;
    }

    /**
     * Order matters: a locked ability or a missing status key shows the default, and a status
     * absent from the player shows ready. A turn-based status with positive turns shows those
     * turns. Example: default 3, ability unlocked, status present with 2 turns gives "Cooldown: 2
     * turns"; with the status gone it gives "Cooldown: ready".
     */
    private String getAbilityStatusCooldownValue(Params params) {

        var entity = service.player;
        var playerAbilities = service.playerAbilities;
        var statusEffectsService = service.statusEffectsService;

        var defaultCooldown = params.getInt("default", 0);
        var abilityKey = params.getStr("ability", null);
        var statusEffectKey = params.getStr("status", null);

        if (abilityKey != null) {
            var isUnlocked = playerAbilities.isAbilityUnlocked(abilityKey);

            if (!isUnlocked) {
                return formatCooldownText(defaultCooldown);
            }
        }

        if (statusEffectKey == null) {
            return formatCooldownText(defaultCooldown);
        }

        var statusEffect = statusEffectsService.getFirstByKey(entity, statusEffectKey);

        if (statusEffect == null) {
            return formatCooldownText(0);
        }

        // Effects that are not turn-based, and zero or negative turns, fall through to the
        // default.
        if (statusEffect instanceof TurnActiveStatusEffect turnActive) {
            int turns = turnActive.turns;

            if (turns > 0) {
                return formatCooldownText(turns);
            }
        }

        return formatCooldownText(defaultCooldown);
    }

    /**
     * Zero maps to the ready text; any other count, including the default, uses the turns format.
     */
    private String formatCooldownText(int turns) {
        if (turns == 0) {
            return GameContextService.L("Cooldown: ready");
        }

        String localized = GameContextService.L("Cooldown: %1$s turns",
                Integer.valueOf(turns));

        return localized;
    }

    /**
     * Prints the binding for the given action key without spaces, or returns empty when no key is
     * given.
     */
    private String getKeyBindingValue(Params params) {
        var keyBindings = service.keyBindings;

        var defaultReturnValue = "";

        String key = params.getStr("key", null);

        if (key == null) {
            return defaultReturnValue;
        }

        var keyText = keyBindings.printKeyNoSpace(key);

        return keyText;
    }

    /**
     * Unlike getAbilityStatusCooldownValue, this shows nothing unless the player has the status as
     * a turn-based effect with non-zero turns. It prefixes the text with a [p] tag.
     */
    private String getCooldownValue(Params params) {
        var entity = service.player;
        var statusEffectsService = service.statusEffectsService;

        var defaultReturnValue = "";

        var statusEffectKey = params.getStr("statusEffect", null);

        if (statusEffectKey == null) {
            return defaultReturnValue;
        }

        var statusEffect = statusEffectsService.getFirstByKey(entity, statusEffectKey);

        if (statusEffect == null) {
            return defaultReturnValue;
        }

        if (statusEffect instanceof TurnActiveStatusEffect turnActive) {
            int turns = turnActive.turns;

            if (turns == 0) {
                return defaultReturnValue;
            }

            var textCooldown = GameContextService.L("Cooldown: %1$s",
                    GameContextService.LocalizationDescription.__description__("%1$s is the number of turns, e.g. \"5\".\n" +
                            "E.g. \"Cooldown: 5\".\n"),
                    new Object[]{Integer.valueOf(turns)});

            return "[p]" + textCooldown;
        }

        return defaultReturnValue;
    }

    /**
     * Expands without an entity, so no entityId param is added to placeholders.
     */
    public String execute(String text) {
        return execute(text, -1);
    }

    /**
     * Uses the same scan as the entity-aware overload, but each trimmed placeholder body goes to
     * the caller's processor instead of the built-in types and resolvers.
     */
    public String execute(final String text, Function<String, String> placeholderProcessor) {
        StringBuilder result = new StringBuilder();
        int index = 0;

        while (index < text.length()) {
            int startIndex = text.indexOf("{{", index);

            if (startIndex == -1) {
                // No more placeholders
                result.append(text.substring(index));
                break;
            }

            // Add the text before the placeholder
            result.append(text.substring(index, startIndex));

            // The search for the closing braces starts at the opening ones, so the first }} after
            // them ends the placeholder; an unclosed {{ and everything after it is copied
            // unchanged.
            int endIndex = text.indexOf("}}", startIndex);

            if (endIndex == -1) {
                // No closing brackets found, append the remaining text as is
                result.append(text.substring(startIndex));
                break;
            }

            // Extract the placeholder content
            String placeholder = text.substring(startIndex + 2, endIndex).trim();

            // Process the placeholder
            String replacement = placeholderProcessor.apply(placeholder);
            result.append(replacement);

            // Move the index past the closing brackets
            index = endIndex + 2;
        }

        // Trimming removes leading and trailing whitespace from the whole result, including any
        // produced by replacements.
        return result.toString().trim();
    }

    /**
     * Copies text between placeholders verbatim and replaces each {{...}} body. Example: "Hit
     * {{calculator}} now" becomes "Hit " + replacement + " now". An entityId above -1 is injected
     * into each placeholder's params.
     */
    public String execute(final String text, int entityId) {
        StringBuilder result = new StringBuilder();
        int index = 0;

        while (index < text.length()) {
            int startIndex = text.indexOf("{{", index);

            if (startIndex == -1) {
                // No more placeholders
                result.append(text.substring(index));
                break;
            }

            // Add the text before the placeholder
            result.append(text.substring(index, startIndex));

            int endIndex = text.indexOf("}}", startIndex);

            if (endIndex == -1) {
                // No closing brackets found, append the remaining text as is
                result.append(text.substring(startIndex));
                break;
            }

            // Extract the placeholder content
            String placeholder = text.substring(startIndex + 2, endIndex).trim();

            // Process the placeholder
            String replacement = processPlaceholder(placeholder, entityId);
            result.append(replacement);

            // Move the index past the closing brackets
            index = endIndex + 2;
        }

        var finalResult = result.toString();

        finalResult = finalResult.trim();

        return finalResult;
    }

    /**
     * A missing key or a null or empty flag value both read as "0".
     */
    private String getGlobalFlagValue(Params params) {
        String key = params.getStr("key", null);

        if (key == null) {
            return "0";
        }

        String value = service.getFlag(key);

        if (StringUtils.nullOrEmpty(value)) {
            return "0";
        }

        return value;
    }

    /**
     * Reads a numeric value from the entity's behavior data, defaulting to 0.0. entityId must be
     * in params, either from the placeholder text or injected by execute. Each missing piece gives
     * "0".
     */
    private String getBehaviourData(Params params) {
        String key = params.getStr("key", null);

        if (key == null) {
            return "0";
        }

        Integer entityId = params.getInt("entityId", null);

        if (entityId == null) {
            return "0";
        }

        var entity = EntityManager.instance.getEntity(entityId);

        if (entity == null) {
            return "0";
        }

        var behaviorData = entity.getBehaviorData();

        if (behaviorData == null) {
            return "0";
        }

        var data = behaviorData.getDouble(key, 0.0);

        return StringUtils.friendlyDisplay(data);
    }

    /**
     * Text before "->" is the type and text after it is parsed into Params; without "->" the whole
     * body is the type with empty params.
     */
    private String processPlaceholder(String placeholder, int entityId) {
        var calculatorService = service.calculatorService;
        var quantifierService = service.quantifierService;

        var type = "";
        var params = new Params();

        int paramsIndex = placeholder.indexOf("->");
        if (paramsIndex != -1) {
            // Custom parameters are provided
            type = placeholder.substring(0, paramsIndex).trim();
            String paramString = placeholder.substring(paramsIndex + 2).trim();

            params = LoadUtil.readParamsSafe(paramString);
        } else {
            // No custom parameters
            type = placeholder.trim();
            params = new Params();
        }

        // Added after parsing so resolvers that need an entity can find it; -1 means no entity.
        if (entityId > -1) {
            params.add("entityId", entityId);
        }

        // Prefix checks are case-sensitive and run before the resolver lookup; the rest of the
        // type after the two-character prefix is the key.
        if (type.startsWith("C:")) {
            var calculatorKey = type.substring(2);

            var entity = EntityManager.instance.getEntity(entityId);

            // Uses the three-argument calculate, so placeholder params are not passed here, unlike
            // in the calculator resolver.
            var value = calculatorService.calculate(calculatorKey, 0.0, entity);

            var sValue = StringUtils.friendlyDisplay(value);

            return sValue;
        } else if (type.startsWith("Q:")) {
            var quantifierKey = type.substring(2);

            var entity = EntityManager.instance.getEntity(entityId);

            var value = quantifierService.getValue(quantifierKey, entity);

            // A null quantifier result prints as "0".
            if (value == null) {
                return "0";
            }

            var sValue = StringUtils.friendlyDisplay(value.doubleValue());

            return sValue;
        } else if (type.startsWith("G:")) {
            var globalKey = type.substring(2);

            // Same lookup and "0" fallback as the global_flag resolver.
            var value = service.getFlag(globalKey);

            if (StringUtils.nullOrEmpty(value)) {
                return "0";
            }

            return value;
        }

        // Resolver types are matched case-insensitively. Unknown types are rewritten as {{body}}
        // with the trimmed body, e.g. "{{ foo }}" comes back as "{{foo}}".
        ValueResolver resolver = resolvers.get(type.toLowerCase());
        if (resolver != null) {
            return resolver.resolve(params);
        } else {
            return "{{" + placeholder + "}}";  // Return the placeholder as is if no resolver is found
        }
    }

    /**
     * Adds or replaces the resolver stored under type exactly as given; the lookup in
     * processPlaceholder uses the lowercased type.
     */
    public void registerResolver(String type, ValueResolver resolver) {
        resolvers.put(type, resolver);
    }

    /**
     * Starts from the integer add param and then adds exactly one source, tried in order: the
     * ability's passive modifiers, a status effect on the player, a status effect template from
     * StatusEffectBank, or else the player's stat total. Example: add 2 and an ability whose
     * matching modifiers total 3 gives 5, formatted by the stat type. A missing key, unknown stat
     * or absent player returns pluralize of 0.0, which is "0.0" without a pluralize param.
     */
    private String getStatValue(Params params) {
        double amount = 0.0;

        String pluralize = params.getStr("pluralize", null);

        String statName = params.getStr("key", null);

        if (statName == null) {
            return pluralize(pluralize, amount);
        }

        StatModifierType modifierType = StatModifierTypes.instance.getSafeWithWarning(statName);

        if (modifierType == null) {
            return pluralize(pluralize, amount);
        }

        var entity = service.player;

        if (entity == null) {
            return pluralize(pluralize, amount);
        }

        int add = params.getInt("add", 0);

        amount += add;

        var abilityKey = params.getStr("ability", null);

        if (abilityKey != null) {
            var amountFromAbility = getAmountFromAbility(abilityKey, modifierType);
            amount += amountFromAbility;

            if (pluralize != null) {
                return pluralize(pluralize, amount);
            }
            var text = modifierType.getFormattedTextText(amount);
            return GameContextService.L(text);
        }

        var statusKey = params.getStr("status_effect", null);

        if (statusKey != null) {
            var amountFromStatus = getAmountFromStatusEffect(statusKey, modifierType);
            amount += amountFromStatus;

            if (pluralize != null) {
                return pluralize(pluralize, amount);
            }
            var text = modifierType.getFormattedTextText(amount);
            return GameContextService.L(text);
        }

        var statusKey2 = params.getStr("status_effect_from_bank", null);

        if (statusKey2 != null) {
            var amountFromStatus = getAmountFromStatusEffectFromBank(statusKey2, modifierType);
            amount += amountFromStatus;

            if (pluralize != null) {
                return pluralize(pluralize, amount);
            }
            var text = modifierType.getFormattedTextText(amount);
            return GameContextService.L(text);
        }

        amount += entity.statsComponent.getTotal(modifierType);

        if (pluralize != null) {
            return pluralize(pluralize, amount);
        }

        // showDescription and showPlus only affect this last branch; the ability and status
        // branches format with defaults.
        var showDescription = params.getBoolean("showDescription", false);
        var showPlus = params.getBoolean("showPlus", false);

        {
            var text = modifierType.getFormattedTextText(amount, showDescription, showPlus);
            return GameContextService.L(text);
        }
    }

    /**
     * Without a pattern the raw double is concatenated, so 3 prints as "3.0".
     */
    private String pluralize(String pluralize, double amount) {
        if (pluralize == null) {
            return "" + amount;
        }

        return StringUtils.pluralizeLocal(amount, pluralize);
    }

    /**
     * Reads the status effect definition from StatusEffectBank, so it works even when the player
     * does not have the effect. It sums getStatTotal for each modifier whose type is the same
     * instance as modifierType.
     */
    private double getAmountFromStatusEffectFromBank(String statusKey, StatModifierType modifierType) {
        var refreshStatsService = service.refreshStatsService;
        var entity = service.player;
        var statusEffect = StatusEffectBank.instance.getSafe(statusKey);

        if (statusEffect == null) {
            return 0;
        }

        if (statusEffect.modifiers == null) {
            return 0;
        }

        double totalAmount = statusEffect.modifiers.stream()
                .filter(x -> x.type == modifierType)
                .mapToDouble(x -> refreshStatsService.getStatTotal(entity, x, null))
                .sum();

        return totalAmount;
    }

    /**
     * Uses the first matching status effect currently on the player; without one the contribution
     * is 0.
     */
    private double getAmountFromStatusEffect(String statusKey, StatModifierType modifierType) {
        var refreshStatsService = service.refreshStatsService;

        var statusEffectService = service.statusEffectsService;
        var entity = service.player;
        var statusEffect = statusEffectService.getFirstByKey(entity, statusKey);

        if (statusEffect == null) {
            return 0;
        }

        if (statusEffect.modifiers == null) {
            return 0;
        }

        double totalAmount = statusEffect.modifiers.stream()
                .filter(x -> x.type == modifierType)
                .mapToDouble(x -> refreshStatsService.getStatTotal(entity, x, null))
                .sum();

        return totalAmount;
    }

    /**
     * Sums the player's totals for the matching modifiers of the ability's passive; no ability or
     * no passive gives 0.
     */
    private double getAmountFromAbility(String abilityKey, StatModifierType modifierType) {
        var refreshStatsService = service.refreshStatsService;
        var entity = service.player;
        var ability = AbilityBank.instance.getSafe(abilityKey);

        if (ability == null) {
            return 0;
        }

        if (ability.passive == null) {
            return 0;
        }

        double totalAmount = ability.passive.modifiers.stream()
                .filter(x -> x.type == modifierType)
                .mapToDouble(x -> refreshStatsService.getStatTotal(entity, x, null))
                .sum();

        return totalAmount;
    }

    /**
     * The double is printed by String.valueOf, e.g. a life percent of 0.5 gives "50.0". An unknown
     * key makes DynamicValue.Get throw, which is caught and returned as "0".
     */
    private String getDynamicValue(Params params) {
        String key = params.getStr("key", null);

        if (key == null) {
            return "0";
        }

        try {
            DynamicValue dynamicValue = DynamicValue.Get(key);
            double value = DynamicValue.getValue(dynamicValue, service);
            return String.valueOf(value);
        } catch (Exception e) {
            return "0";
        }
    }
}
