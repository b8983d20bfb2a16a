/*
 * Reads an enchantments XML document, either from a path under "modules/" when
 * GameSettings.outsideLoad is set or through the file cache, and turns each entry into an
 * Enchantment registered in EnchantmentBank under its key. Each enchantment first gets its
 * potencies placed by tier, then its bonus string is split into lines routed to either stat
 * modifiers or status effects for each listed item type. Both bonus handlers walk the
 * enchantment's potency array and skip empty tiers, so potencies must be filled before bonuses are
 * parsed. Stat names and status effect keys are resolved at load time, so StatModifierTypes and
 * StatusEffectBank must already hold them or loading throws.
 */
package dot.loading.fileloader;

import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.StatusEffectDefinition;
import dot.data.debug.GameSettings;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.enchantments.EnchantmentItem;
import dot.data.enchantments.EnchantmentItemPotency;
import dot.data.enchantments.EnchantmentItemType;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.enchantments.EnchantmentType;
import dot.data.statuseffects.StatusEffectBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.enchantments.EnchantmentPotencyXml;
import dot.loading.xml.enchantments.EnchantmentXml;
import dot.loading.xml.enchantments.EnchantmentsXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class EnchantmentsFileLoader implements IFileLoader {
    /**
     * Path of the XML file: prefixed with "modules/" when loading from outside, otherwise passed
     * to the cache as is.
     */
    private String file;

    public EnchantmentsFileLoader(String file) {
        this.file = file;
    }

    public EnchantmentsFileLoader() {
    }

    public String getFile() {
        return file;
    }

    public void load() {
        EnchantmentsXml data = null;


        if (GameSettings.outsideLoad)
            data = StringUtils.readXmlOutside("modules/%s".formatted(file), EnchantmentsXml.class);
        else data = CacheLoadUtil.loadXmlFile(file, EnchantmentsXml.class);

        loadEnchantments(data);
    }

    private void loadEnchantments(EnchantmentsXml enchantmentsXml) {
        for (EnchantmentXml enchantmentXml : enchantmentsXml.enchantments) {
            loadEnchantment(enchantmentXml);
        }
    }
    private void loadEnchantment(EnchantmentXml enchantmentXml) {
        Enchantment newEnchantment = new Enchantment();

        newEnchantment.name = enchantmentXml.name;
        newEnchantment.nameText = LocalizableText.T(enchantmentXml.name);
        newEnchantment.key = enchantmentXml.key;
        newEnchantment.type = EnchantmentType.fromString(enchantmentXml.type);
        // When the XML omits isUnique, the Enchantment keeps its own default.
        if (enchantmentXml.isUnique != null)
            newEnchantment.isUnique = enchantmentXml.isUnique;

        for (EnchantmentPotencyXml potencyXml : enchantmentXml.potencies) {
            EnchantmentPotency enchantmentPotency = new EnchantmentPotency();
            enchantmentPotency.ingredients = LoadUtil.readIngredients(potencyXml.ingredients);
            enchantmentPotency.requiredLevel = potencyXml.requiredLevel;
            enchantmentPotency.tier = potencyXml.tier;

            // Tier 1 lands at index 0; a tier of 0 or one past the array length throws an index
            // exception, and a repeated tier replaces the earlier potency.
            newEnchantment.potencies[potencyXml.tier-1] = enchantmentPotency; //Tier starts at 1
        }

        // Bonuses are separated by ';', each as "stat or STATUS_EFFECT>item types>values per tier"
        ArrayList<String> lines = LoadUtil.readStrings(enchantmentXml.bonuses, ";");

        for (String line : lines) {
            ArrayList<String> parts = LoadUtil.readStrings(line, ">");

            // Each line must split into exactly three '>' parts, such as "stat>types>values";
            // anything else aborts the whole load.
            if (parts.size() != 3) throw new RuntimeException("Invalid enchantment bonus " + line);

            String firstPart = parts.get(0);
            ArrayList<String> equipTypesStr = LoadUtil.readStrings(parts.get(1));

            // This is a prefix match, so any first part beginning with STATUS_EFFECT is treated as
            // a status line and the rest of that part is not read.
            if (firstPart.startsWith("STATUS_EFFECT")) {
                ArrayList<String> statusEffects = LoadUtil.readStrings(parts.get(2));
                loadEnchantmentLineStatus(newEnchantment, equipTypesStr, statusEffects);
            } else {
                ArrayList<Double> amounts = LoadUtil.readDoubles(parts.get(2));
                loadEnchantmentLineStat(newEnchantment, firstPart, equipTypesStr, amounts);
            }
        }

        EnchantmentBank.instance.put(newEnchantment.key, newEnchantment);
    }

    /**
     * Resolves the stat, then for each item type assigns the amounts in order to the defined
     * potency tiers only. Example: potencies at tiers 1 and 3 (indices 0 and 2) with amounts
     * "5,10": 5 goes to index 0, index 1 is empty and skipped, 10 goes to index 2; a third amount
     * would hit the end and be dropped.
     */
    private void loadEnchantmentLineStat(Enchantment newEnchantment, String firstPart, ArrayList<String> equipTypesStr, ArrayList<Double> amounts) {
        StatModifierType statModifierType = StatModifierTypes.instance.getSafe(firstPart);

        if (statModifierType == null) throw new RuntimeException("Unrecognized stat "+firstPart);

        for (String equipTypeStr : equipTypesStr) {
            EnchantmentItemType itemType = EnchantmentItemType.fromString(equipTypeStr);

            if (itemType == null) throw new RuntimeException("Unrecognized enchantment item type "+equipTypeStr);

            // Items are reused so several bonus lines for the same item type accumulate on one
            // EnchantmentItem.
            EnchantmentItem item = newEnchantment.supportedItems.get(itemType);

            if (item == null) {
                item = new EnchantmentItem();
                newEnchantment.supportedItems.put(itemType, item);
            }

            // The tier walk restarts for each item type, so every type gets the same
            // amount-to-tier alignment.
            int tier = 0;
            for (Double amount : amounts) {
                //Tier adjustment because of null tiers
                while (tier < newEnchantment.potencies.length && newEnchantment.potencies[tier] == null) {
                    tier++;
                }

                // Amounts past the last potency tier are ignored.
                if (tier >= newEnchantment.potencies.length) break;

                EnchantmentItemPotency itemPotency = item.potencies[tier];
                if (itemPotency == null) {
                    itemPotency = new EnchantmentItemPotency();
                    item.potencies[tier] = itemPotency;
                }

                // Modifiers are appended, so a tier can carry modifiers from several stat lines.
                itemPotency.modifiers.add(new StatModifier(statModifierType, amount));
                tier++;
            }
        }
    }

    /**
     * Same tier walk as the stat handler, but each defined tier receives one status effect per key
     * in order; a later status line for the same item type replaces the effect already stored at
     * that tier.
     */
    private void loadEnchantmentLineStatus(Enchantment newEnchantment,  ArrayList<String> equipTypesStr, ArrayList<String> statusEffectKeys) {
        for (String equipTypeStr : equipTypesStr) {
            EnchantmentItemType itemType = EnchantmentItemType.fromString(equipTypeStr);

            if (itemType == null) throw new RuntimeException("Unrecognized enchantment item type "+equipTypeStr);

            EnchantmentItem item = newEnchantment.supportedItems.get(itemType);

            if (item == null) {
                item = new EnchantmentItem();
                newEnchantment.supportedItems.put(itemType, item);
            }

            int tier = 0;
            for (String statusEffectKey : statusEffectKeys) {
                //Tier adjustment because of null tiers
                while (tier < newEnchantment.potencies.length && newEnchantment.potencies[tier] == null) {
                    tier++;
                }

                // Keys beyond the last defined tier are ignored, as with stat amounts.
                if (tier >= newEnchantment.potencies.length) break;

                EnchantmentItemPotency itemPotency = item.potencies[tier];
                if (itemPotency == null) {
                    itemPotency = new EnchantmentItemPotency();
                    item.potencies[tier] = itemPotency;
                }

                StatusEffectDefinition statusEffect = StatusEffectBank.instance.get(statusEffectKey);

                if (statusEffect == null) throw new RuntimeException("Unrecognized status effect " + statusEffectKey);

                // Only status effects marked as enchantment sources may be attached here; any
                // other aborts the load.
                if (statusEffect.isEnchantmentSource == false) throw new RuntimeException("Status effects applied via enchantments must have isEnchantmentSource set to true");

                itemPotency.statusEffect = statusEffect;

                tier++;
            }
        }
    }
}
